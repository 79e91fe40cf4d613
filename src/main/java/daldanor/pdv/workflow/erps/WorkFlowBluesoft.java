/*
 * Connects point-of-sale tender events to a remote benefits service for three kinds of tender:
 * credit vouchers, agreement (convênio) accounts and tenders with a per-customer limit. The
 * constructor turns the configured comma-separated tender codes into lists, controle() subscribes
 * to four events, and doNotificaEventoLocal routes each event to a handler. Before a tender is
 * registered, the handler for its kind prompts the operator, reserves the amount remotely and
 * stores the identifiers it used as documents on the FinalizadoraValor. Cancellation handlers read
 * those documents back to release the reservation, and closing a sale confirms voucher
 * reservations. A code listed under several kinds is handled only as the first match in voucher,
 * convênio, limit order.
 */
package daldanor.pdv.workflow.erps;

import static daldanor.common.utils.StringUtil.lpad;
import static daldanor.common.utils.StringUtil.nullOrEmpty;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.UtilEnv;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Venda;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.ClienteConvenioEmpenho;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.ClienteConvenioLimite;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.ClienteConvenioLimiteItem;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.ClienteConvenioSenha;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.ConsultaVoucherResponse;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.EmpenhaVoucherCredito;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.EmpenhoFinalizadoraCliente;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.LimiteFinalizadoraCliente;
import daldanor.integracao.bluesoft.BeneficiosBlueSoftService.VoucherCredito;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowEvento;
import daldanor.pdv.workflow.WorkFlowGson;
import daldanor.pdv.workflow.WorkFlowServiceLocal;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowBluesoft extends WorkFlowServiceLocal {
        
    /**
     * Field initializers run after the superclass constructor, so this reads the store code once
     * when the object is built. Every remote query and reservation below sends this value.
     */
    private int codigoLoja = pdvDaldanor.getCodigoLoja();
    private List<Integer> finalizadorasVoucherCredito;
    private List<Integer> finalizadorasConvenio;
    private List<Integer> finalizadorasControlaLimite;
    private BeneficiosBlueSoftService beneficiosBlueSoftService;
    /**
     * Put in front of the plain password before hashing in validaSenhaConvenio, so it must match
     * what the remote side expects for the checksum to pass.
     */
    private String palavraChave;
        
    public WorkFlowBluesoft(ConfigServicoApiBluesoft config) {
        this.beneficiosBlueSoftService = new BeneficiosBlueSoftService(config);
        this.finalizadorasVoucherCredito = extraiFinalizadoras(config.getFinalizadorasVoucherCredito());
        this.finalizadorasConvenio = extraiFinalizadoras(config.getFinalizadorasConvenio());
        this.finalizadorasControlaLimite = extraiFinalizadoras(config.getFinalizadorasControlaLimite());
        this.palavraChave = config.getPalavraChave();
    }
    
    /**
     * Parses each comma-separated piece as an int, and logs and skips any piece that fails. For
     * example "1,x,3" gives [1, 3]. Integer.parseInt does not trim, so "1, 2" logs an error for "
     * 2" and keeps only [1]. A null or empty string gives an empty list, so no tender matches that
     * kind.
     */
    private List<Integer> extraiFinalizadoras(String str) {
        List<Integer> ret = new ArrayList<>();
        if (!nullOrEmpty(str)) {
            // The regex is an escaped comma, which matches a literal comma.
            String[] parts = str.split("\\,");
            for (String s: parts) {
                try {
                    ret.add(Integer.parseInt(s));
                } catch (Exception e) {
                    DaldanorLogger.error("Falha na configuração de finalizadoras BlueSoft", e);
                }
            }
        }
        return ret;
    }

    /**
     * These four events are the only ones routed to doNotificaEventoLocal. Adding a handler there
     * without subscribing it here leaves it unreached.
     */
    @Override
    protected List<WorkFlowEvento> controle() {
        List<WorkFlowEvento> ret = new ArrayList<>();
        WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_FINALIZADORA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_FINALIZADORA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null , true);
        ret.add(ev);
        return ret;
    }

    /**
     * Only the pre-registration event can veto, through processaFinaliz's result. The after-events
     * always return true, even when their remote call reported an error.
     */
    @Override
    protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
        switch (evento) {
            case REGISTRO_FINALIZADORA_ANTES: return processaFinaliz(valorInformado);
            case ENCERRAMENTO_VENDA_APOS: encerraVenda(valorInformado); break;
            case CANCELAMENTO_VENDA_APOS: cancelaVenda(valorInformado); break;
            case CANCELAMENTO_FINALIZADORA_APOS: cancelaFinaliz (valorInformado); break;               
        }
        return true;
    }

    @Override
    public String getAlias() {
        return "bluesoft";
    }

    /**
     * All three checks compare the tender's code against the lists parsed in the constructor.
     */
    private boolean isVoucherCredito(FinalizadoraValor fv) {
        Finalizadora fz = fv.getFinalizadora();
        return finalizadorasVoucherCredito.contains(fz.getCodigo());
    }
    
    private boolean isConvenio(FinalizadoraValor fv) {
        Finalizadora fz = fv.getFinalizadora();
        return finalizadorasConvenio.contains(fz.getCodigo());
    }
    
    private boolean isControlaLimite(FinalizadoraValor fv) {
        Finalizadora fz = fv.getFinalizadora();
        return finalizadorasControlaLimite.contains(fz.getCodigo());
    }
    
    /**
     * The if-chain order sets the precedence when a code appears in more than one list. Tenders in
     * no list pass through with true and no remote call.
     */
    private boolean processaFinaliz(Object valorInformado) {
        FinalizadoraValor fv = (FinalizadoraValor) valorInformado;
        if (isVoucherCredito(fv)) {
            return empenhaVoucherCredito(fv);
        } else if (isConvenio(fv)) {
            return empenhaConvenio(fv);
        } else if (isControlaLimite(fv)) {
            return empenhaLimiteFinalizadora(fv);
        }
        return true;
    }
    
    /**
     * Only voucher reservations are confirmed at sale close. Convênio and limit reservations get
     * no call here. Cancelled tenders are skipped because the CANCELAMENTO_FINALIZADORA_APOS
     * handler has already released their reservation.
     */
    private void encerraVenda(Object valorInformado) {
        Venda vd = (Venda) valorInformado;
        for (FinalizadoraValor fv: vd.getFinalizadoras()) {
            if (!fv.isCancelado()) {
                if (isVoucherCredito(fv)) {
                    confirmaVoucherCredito(fv);
                }
            }
        }
    }
    
    private void cancelaVenda(Object valorInformado) {
        // This is the only handler that tolerates a null event value. The others cast and
        // dereference it directly.
        if(valorInformado == null)
            return;
        Venda vd = (Venda) valorInformado;
        // Uses the same kind precedence as processaFinaliz, so each live tender is released
        // through the same kind it was reserved under.
        for (FinalizadoraValor fv: vd.getFinalizadoras()) {
            if (!fv.isCancelado()) {
                if (isVoucherCredito(fv)) {
                    cancelaVoucherCredito(fv);
                } else if (isConvenio(fv)) {
                    cancelaEmpenhoConvenio(fv);
                } else if (isControlaLimite(fv)) {
                    cancelaEmpenhoFinalizadora(fv);
                }
            }
        }
    }

    private void cancelaFinaliz(Object valorInformado){
        FinalizadoraValor fv = (FinalizadoraValor) valorInformado;
        if(isVoucherCredito(fv)){
            cancelaVoucherCredito(fv);
        } else if (isConvenio(fv)) {
            cancelaEmpenhoConvenio(fv);
        } else if (isControlaLimite(fv)) {
            cancelaEmpenhoFinalizadora(fv);
        }
    }     
    
    
    /**
     * A null from the prompt means the operator gave no code, and the tender is refused.
     * validaVoucher returns a message describing why the voucher does not fit this tender.
     * Throwing that message lets validation failures and service exceptions share the single error
     * dialog in the catch.
     */
    private boolean empenhaVoucherCredito(FinalizadoraValor fv) {
        Long voucher = controller.solicitaLong("Código do Voucher:");
        if (voucher == null) {
            return false;
        }
        try {
            ConsultaVoucherResponse cvr = beneficiosBlueSoftService.getVoucherDevolucao(voucher.toString(), codigoLoja);
            String msg = BeneficiosBlueSoftService.validaVoucher(cvr, fv);
            if (!nullOrEmpty(msg)) {
                throw new Exception(msg);
            } 
        } catch (Exception e) {
            controller.msgErro("Erro BlueSoft: " + e.getMessage());
            return false;
        }
        // The reservation runs outside the try, so an exception here reaches the caller instead of
        // the error dialog. A non-empty response string is treated as the error text.
        EmpenhaVoucherCredito empenhaVoucherCredito = beneficiosBlueSoftService
                .montaEmpenhaVoucherCredito(voucher.toString(), codigoLoja, fv);
        String response = beneficiosBlueSoftService.empenhaVoucherCredito(WorkFlowGson.getGson().toJson(empenhaVoucherCredito));
        if (!nullOrEmpty(response)) {
            controller.msgErro(response);
            return false;
        }
        // The voucher code is stored without an integration field name. The confirm and cancel
        // calls rebuild their request from fv through montaVoucherCredito rather than from this
        // document.
        injetaDocfinalizadora(fv, voucher.toString());
        return true;
    }
    
    /**
     * A confirmation failure only shows the message. The sale close goes on regardless.
     */
    private void confirmaVoucherCredito(FinalizadoraValor fv) {
        VoucherCredito voucher = beneficiosBlueSoftService.montaVoucherCredito(fv);
        String response = beneficiosBlueSoftService.confirmaEmpenhoVoucherCredito(WorkFlowGson.getGson().toJson(voucher));
        if (!nullOrEmpty(response)) {
            controller.msgErro(response);
        }
    }
    
    /**
     * A failure does not stop the cancellation. It only warns the operator that the voucher must
     * be reversed manually in the ERP.
     */
    private void cancelaVoucherCredito(FinalizadoraValor fv) {
        VoucherCredito voucher = beneficiosBlueSoftService.montaVoucherCredito(fv);
        String response = beneficiosBlueSoftService.cancelaVoucherCredito(WorkFlowGson.getGson().toJson(voucher));
        if (!nullOrEmpty(response)) {
            controller.alertaDialogo("Existe voucher de crédito associado à finalizadora. O mesmo deverá ser estornado no ERP Bluesoft.");
        }
    }

    /**
     * Pre-fills the prompt with the CPF/CNPJ already in the sale context. Returns null when there
     * is no controller, when the entry is empty or when the operator abandons, and callers show a
     * "not informed" error in that case.
     */
    private String solicitarClientesBlueSoft() {
        PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
        if (controller != null) {
            String cpfCnpf = pdvLocal.getCtxCpfCnpjCliente();
            Tuple2<String, Boolean> ret = controller.informaCpfDesejado(null, cpfCnpf, null);
            String cpfEnvio = ret.a;
            boolean abandonar = ret.b;
            if (!nullOrEmpty(cpfEnvio) && !abandonar) {
                return cpfEnvio;
            }
        }
        return null;
    }
    
    /**
     * Sequence: ask for the customer, query its agreements, confirm the name, ask for the
     * agreement code, check it belongs to the customer, check the balance, optionally check the
     * password, then reserve. Any false return before the reservation leaves nothing reserved
     * remotely.
     */
    private boolean empenhaConvenio(FinalizadoraValor fv) {
        String cpfCnpj = solicitarClientesBlueSoft();
        if (!nullOrEmpty(cpfCnpj)) {
            try {
                ClienteConvenioLimite clienteConvenioLimite = beneficiosBlueSoftService.ConsultarConvenio(cpfCnpj);
                if (clienteConvenioLimite != null) {
                    String nome = clienteConvenioLimite.retornaNomeCliente();
                    // A return of 1 is taken as "Ok". Any other value cancels the tender.
                    int ret = controller.confirma("Bem-Vindo(a): " + nome, "Ok", "Cancelar");
                    if (ret != 1) {
                        return false;
                    }
                    Integer convenio = controller.solicitaInteiro("Código do Convênio:");
                    if (convenio == null) {
                        controller.msgErro("BlueSoft","Número de convênio não informado!");
                        return false;
                    }
                    ClienteConvenioLimiteItem clienteConvenioLimiteItem = clienteConvenioLimite.validaCodigoConvenio(convenio);
                    if (clienteConvenioLimiteItem != null) {
                        // Compares the tender's net value to the agreement balance. For example,
                        // 150.00 against a balance of 100.00 is refused before any password is
                        // asked.
                        if (fv.getValorLiquido() > clienteConvenioLimiteItem.getSaldo()) {
                            controller.msgErro("BlueSoft", "Saldo insuficiente");
                            return false;
                        }
                        if (clienteConvenioLimiteItem.getExigeSenha() == true) {
                            boolean senhavalida = false;
                            // Number of attempts left; the last wrong one aborts
                            int contarSenhaDigitadaErrada = 4;
                            // Trace: the first wrong try drops the count to 3 and warns "Restam
                            // 3", then 2, then 1, and the fourth wrong try reaches 0 and aborts.
                            // An empty password also counts as a wrong try, because
                            // validaSenhaConvenio returns false for it.
                            do {
                                senhavalida = validaSenhaConvenio(cpfCnpj, convenio);
                                if (senhavalida == false) {
                                    if (--contarSenhaDigitadaErrada == 0) {
                                        controller.alertaDialogo("Senha incorreta.");
                                        return false;
                                    } else {
                                        controller.alertaDialogo("Senha incorreta. Restam " + contarSenhaDigitadaErrada + " tentativas.");
                                    }
                                }
                            } while (senhavalida == false);
                        } 
                        ClienteConvenioEmpenho clienteConvenioEmpenho = new ClienteConvenioEmpenho(convenio, cpfCnpj, fv.getValorLiquido());
                        // A non-empty return is the service's error text. Only an empty result
                        // counts as a successful reservation.
                        String retornoEmpenho = beneficiosBlueSoftService.empemhaValorConvenio(WorkFlowGson.getGson().toJson(clienteConvenioEmpenho));                        
                        if(!nullOrEmpty(retornoEmpenho)) {
                             controller.msgErro(retornoEmpenho);
                             return false;
                        }                      
                        // These integration field names are the keys cancelaEmpenhoConvenio looks
                        // up. Renaming either one breaks the later release.
                        injetaDocfinalizadora(fv, convenio.toString(), "bluesoft_codigo_convenio", FinalizadoraDocTipo.QUALQUER);                        
                        injetaDocfinalizadora(fv, cpfCnpj, "bluesoft_cpf_cnpj_conveniado", FinalizadoraDocTipo.QUALQUER);                                                                     
                        return true;
                    } else {
                        controller.msgErro("BlueSoft", "Convênio " + convenio + " não autorizado");
                        return false;
                    }                     
                } else {
                    controller.msgErro("BlueSoft", "Cliente informado não existe Convênio");
                    return false;
                }
            } catch(Exception e) {
                controller.msgErro("Erro BlueSoft: " + e.getMessage());
                return false;
            }
        }
        controller.msgErro("BlueSoft", "Cpf/Cnpj não informado para o Convênio");
        return false;        
    }
    
    /**
     * Sends the password Base64-encoded, using the platform default charset from getBytes(). It
     * also sends a lowercase MD5 checksum of palavraChave concatenated with the plain password, so
     * the remote side can check both.
     */
    private boolean validaSenhaConvenio(String cpfCnpj, Integer convenio) {
        String senha = controller.solicitaSenhaCliente();
        if (nullOrEmpty(senha)) {
            controller.msgErro("BlueSoft", "Senha não digitada");
            return false;
        }
        String senhaFormateda = UtilEnv.base64Encode(senha.getBytes());
        String checkSum = DaldanorMD5.getMD5(palavraChave + senha);
        ClienteConvenioSenha clienteConvenioSenha = new ClienteConvenioSenha(cpfCnpj, convenio, senhaFormateda, checkSum.toLowerCase());
        boolean senhaValida = beneficiosBlueSoftService.validarSenhaClienteConvenio(WorkFlowGson.getGson().toJson(clienteConvenioSenha));
        return senhaValida;
    }
 
    /**
     * Rebuilds the same request as the reservation from the two stored documents and the tender's
     * current net value, so the amount released equals the amount reserved only if the net value
     * has not changed.
     */
    private void cancelaEmpenhoConvenio(FinalizadoraValor finalizadoraValor) {       
        String codigoConvenio = finalizadoraValor.getDocumentoPorCampoIntegracao("bluesoft_codigo_convenio");
        String CpfCnpjConveniado = finalizadoraValor.getDocumentoPorCampoIntegracao("bluesoft_cpf_cnpj_conveniado");
        ClienteConvenioEmpenho clienteConvenioEmpenho = new ClienteConvenioEmpenho
        (Integer.valueOf(codigoConvenio), CpfCnpjConveniado, finalizadoraValor.getValorLiquido());
        String response = beneficiosBlueSoftService.cancelaValorConvenio(WorkFlowGson.getGson().toJson(clienteConvenioEmpenho));
        if (!nullOrEmpty(response)) {
            // A failure does not stop the cancellation. It only tells the operator to reverse the
            // amount in the ERP.
            controller.msgErro("Existe convênio empenhado na finalizadora. O mesmo deverá ser estornado no ERP Bluesoft.");
        }
    }
    
    /**
     * Unlike empenhaConvenio, this queries the limit by customer, store and tender code with no
     * agreement prompt. The customer is asked for before the tender code is built.
     */
    private boolean empenhaLimiteFinalizadora(FinalizadoraValor finalizadoraValor) {
        String cpfCnpj = solicitarClientesBlueSoft();
        Finalizadora finalizadora = finalizadoraValor.getFinalizadora();
        // Built with the same lpad call as in cancelaEmpenhoFinalizadora, so the reservation and
        // its release send an identical tender code.
        String codigoFinalizadora = lpad(String.valueOf(finalizadora.getCodigo()), '0', 3);       
        if (!nullOrEmpty(cpfCnpj)) {
            try {
                LimiteFinalizadoraCliente limiteFinalizadora = beneficiosBlueSoftService.ConsultarLimiteFinalizadora(cpfCnpj, codigoLoja, codigoFinalizadora);
                if (limiteFinalizadora == null) {
                    controller.msgErro("Finalizadora não autorizada");
                    return false;
                }               
                String nome = limiteFinalizadora.retornaNomeCliente();
                int ret = controller.confirma("Bem-Vindo(a): " + nome, "Ok", "Cancelar");
                if (ret != 1) {
                    return false;
                }
                // The limit is checked before the balance, so a value above both reports the limit
                // message, naming the limit.
                if (finalizadoraValor.getValorLiquido() > limiteFinalizadora.retornaLimiteCliente()) {
                    controller.msgErro("Valor maior que o limite permitido: " + limiteFinalizadora.retornaLimiteCliente());
                    return false;
                }
                if (finalizadoraValor.getValorLiquido() > limiteFinalizadora.retornaSaldoCliente()) {
                    controller.msgErro("Saldo insuficiente");
                    return false;
                }     
                EmpenhoFinalizadoraCliente empenhoFinalizadoraCliente = new EmpenhoFinalizadoraCliente
                (cpfCnpj, codigoFinalizadora, codigoLoja, finalizadoraValor.getValorLiquido());
                String response = beneficiosBlueSoftService.empemhaValorFinalizadora(WorkFlowGson.getGson().toJson(empenhoFinalizadoraCliente));
                if (!nullOrEmpty(response)) {
                    controller.msgErro(response);
                    return false;
                }
                // Stored typed as CPF_CNPJ with no integration name, because
                // cancelaEmpenhoFinalizadora reads it back by document type.
                injetaDocfinalizadora(finalizadoraValor, cpfCnpj, null, FinalizadoraDocTipo.CPF_CNPJ); 
                return true;
            } catch (Exception e) {
                controller.msgErro("Erro BlueSoft: " + e.getMessage());
                return false;
            }
        }     
        controller.msgErro("BlueSoft", "Cpf/Cnpj não informado para o Limite Finalizadora");
        return false;
    }
    
    /**
     * Builds the release from the stored CPF/CNPJ document, the recomputed tender code, the store
     * code and the current net value, matching the fields of the reservation request.
     */
    private void cancelaEmpenhoFinalizadora(FinalizadoraValor finalizadoraValor) {
        String cpfCnpj = finalizadoraValor.getDocumentoString(FinalizadoraDocTipo.CPF_CNPJ); 
        Finalizadora finalizadora = finalizadoraValor.getFinalizadora();
        String codigoFinalizadora = lpad(String.valueOf(finalizadora.getCodigo()), '0', 3);
        EmpenhoFinalizadoraCliente empenhoFinalizadoraCliente = new EmpenhoFinalizadoraCliente
        (cpfCnpj, codigoFinalizadora, codigoLoja, finalizadoraValor.getValorLiquido());
        String response = beneficiosBlueSoftService.cancelaValorFinalizadora(WorkFlowGson.getGson().toJson(empenhoFinalizadoraCliente));
        if (!nullOrEmpty(response)) {
            controller.msgErro("Existe valor empenhado na finalizadora. O mesmo deverá ser estornado no ERP Bluesoft.");
        }
    }        
     
    /**
     * Used for vouchers, where the document needs no integration field name.
     */
    private void injetaDocfinalizadora(FinalizadoraValor fv, String valor) {
        injetaDocfinalizadora(fv, valor, null, FinalizadoraDocTipo.QUALQUER);
    }
     
    /**
     * Each call appends a new document to fv. Nothing checks for or replaces an existing one, so
     * repeating a call adds a duplicate.
     */
    private void injetaDocfinalizadora(FinalizadoraValor fv, String valor, String nomeCampoIntegracao, FinalizadoraDocTipo docTipo) {
        FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
        doc.setFinalizadoraValor(fv);
        doc.setDocTipo(docTipo);
        doc.setValor(valor);
        doc.setNomeCampoIntegracao(nomeCampoIntegracao);
        fv.getDocumentos().add(doc);
    }
}

package daldanor.controller;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.CredenciadoraTEFDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.VendaDao;
import daldanor.entidades.Configs;
import daldanor.entidades.CredenciadoraTEF;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvOpcoesFinalizacaoVenda;
import daldanor.entidades.Pedido;
import daldanor.entidades.Tecla;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.VasilhameItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.voltesempre.VolteSempreService;
import daldanor.pdv.DaldanorXmlManager;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.promocao.PromocaoService;
import daldanor.service.ContraValeService;
import daldanor.service.EmailService;
import daldanor.service.EntregaDomicilioService;
import daldanor.service.SetorImpressaoService;
import daldanor.service.VendaService;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.Tela;
import daldanor.vasilhame.VasilhameService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.LocalDateTime;
import org.xml.sax.SAXException;

/**
 * Controller que faz a interação entre a tela e os services dos itens do carrinho, finalizadora, etc
 */
public class CarrinhoController extends BaseController implements Initializable {

    public static final String DIRPATH = FileUtil.getDirPath();
    protected Venda vendaAtual;
    /**
     * Informações atuais processadas pelo pdv
     */
    private PdvLocal pdvLocal;
    private VendaDao vendaDao;
    private PromocaoService promocaoService;
    private VendaService vendaService;
    private VasilhameService vasilhameService;

    private boolean configArmazenaXmlPdv;

    private Pedido pedido;

    private boolean temServicoCupomVerde;

    private PdvDispositivo dispositivoFiscal;

    /**
     * Encerra a venda de acordo com o valor lançado, chamando diretamente o NFCe se o tipo não for SAT
     */
    public boolean encerraVenda(Object cfeEmitido) {
        if (vendaAtual == null) {
            throw new ApplicationException("Venda atual não definida.");
        }

        // The 24-hour check runs only when no coupon was handed in; a caller that already has an
        // emitted CFe skips it.
        if (cfeEmitido == null && !valida24Horas()) {
            return false;
        }

        // Exchange vouchers and the change on the last payment are settled before the fiscal
        // emission, so they are also set when emission fails later.
        ContraValeService.getInstance().marcaContraValeUtilizado(vendaAtual);

        atualizaTrocoUltimaFinalizadora(vendaAtual);

        try {
            notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES);

            String cpfCnpjCliente = pdvLocal.getCtxCpfCnpjCliente();
            String cpfCnpjNota = pdvLocal.getCtxCpfCnpj();

            // The customer is asked for a document only when neither the context nor the sale
            // already has one and the config value is 3. An empty answer leaves the sale without a
            // document, while an invalid CNPJ aborts the closing.
            if( cpfCnpjNota == null && StringUtil.nullOrEmpty(vendaAtual.getCpfCnpj())) {

                // solicita o cliente na nota quando configurado
                boolean pedeClienteNota = configService.asInt(Configs.NFP_SOLICITAR_AUTO_CLIENTE) == 3;
                if (pedeClienteNota) {
                    cpfCnpjNota = solicitaCpfCnpjClienteNota(cpfCnpjCliente);
                    if (! validaCnpjClienteNota(cpfCnpjNota)) {
                        msgErro("Deverá ser informado outro CNPJ.");
                        return false;
                    }

                    if(! StringUtil.nullOrEmpty(cpfCnpjNota)) {
                        vendaAtual.setCpfCnpj(cpfCnpjNota);
                    }
                }
            }

            mostraMsgProcessandoDisplay("Aguarde, encerrando o cupom...");

            if (!validaVenda()) {
                return false;
            }

            vendaAtual.setPdv(pdvDaldanor.getPdv());
            vendaAtual.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());

            boolean retFiscal = true;

            tela.atualizaFinalizacao(vendaAtual);
            tela.atualizaItens(vendaAtual);

            abreGaveta();

            // Item numbers are renumbered and taxes recalculated after the screen refresh and
            // before emission, so the fiscal document carries the final sequence and taxes.
            reincrementaNumItem(vendaAtual);

            recalculaTributos();

            // se tem cartão sem credenciadora TEF, usa o tipo da finalizadora como credenciadora
            if (vendaAtual.temFinalizadoraCartao() && !vendaAtual.temCredenciadoraTEF()) {
                for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                    if (!finalizadora.isCancelado() && finalizadora.getFinalizadora().isUtilizaTEF() && finalizadora.isPago()) {
                        finalizadora.setCredenciadoraTEF(finalizadora.getFinalizadora().getTipo());
                    }
                }
            }

            // Checked after the drawer has opened and items were renumbered, so those steps happen
            // even when no fiscal device is configured.
            if (dispositivoFiscal == null) {
                msgErro("Ambiente fiscal, não configurado");
                return false;
            }

            Date dataAtual = LocalDateTime.now().toDate();
            // sem pagamentos em TEF, usa a data atual
            if (!vendaAtual.temPagtoTEF()) {
                vendaAtual.setDataHora(dataAtual);
            } else {
                // Se o intervalo for maior que 3 minutos, a data e ajustada para o horario do PDV.
                if (DateUtils.minutsInterval(vendaAtual.getDataHora(), dataAtual) > 3) {
                    vendaAtual.setDataHora(dataAtual);
                }
            }

            if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                DaldanorLogger.info("Emissão cupom por sat");
                boolean emitirCupom = true;
                // A closed SAT record found while the sale is still open copies its situation onto
                // the sale, so a coupon already emitted is not emitted twice.
                for (VendaSATNFCe sat : vendaAtual.getSatNFCe()) {
                    if (sat.getSituacao().equivalente(VendaSituacao.FECHADA) && vendaAtual.getSituacao().equivalente(VendaSituacao.ABERTA)) {
                        vendaAtual.setSituacao(sat.getSituacao());
                    }
                    // Only the last SAT record in the list decides whether a new coupon is
                    // emitted; an earlier closed record does not stop emission if a later one is
                    // still open.
                    emitirCupom = !sat.getSituacao().equivalente(VendaSituacao.FECHADA);
                }
                if (emitirCupom) {
                    mostraMsgProcessandoDisplay("Aguarde a emissão do S@T...");

                    if( vendaAtual.temFinalizadoraCartao()) {
                        for (FinalizadoraValor valor : vendaAtual.getFinalizadoras()) {
                            // garante o código SAT da credenciadora: da tabela de credenciadoras ou, se não houver, 999
                            if (FinalizadoraTipo.isTipoTEF(valor.getFinalizadora().getTipo())) {
                                String cnpjCred = valor.getDocumentoString(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE);
                                FinalizadoraValorDoc codSatCred = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);

                                // The CNPJ is embedded in the filter with quotes doubled by
                                // literalSql, so a quote inside the value cannot end the SQL
                                // literal.
                                CredenciadoraTEF cred = Dao.getDao(CredenciadoraTEFDao.class).firstResult("cnpj = '" + literalSql(cnpjCred) + "'");

                                // A missing CNPJ or a missing document creates and inserts a new
                                // SAT acquirer code. An existing document with an empty value is
                                // updated in place. The fallback code is "999" when no acquirer
                                // row or SAT code is found.
                                if( StringUtil.nullOrEmpty(cnpjCred) || codSatCred == null) {
                                    codSatCred = new FinalizadoraValorDoc();
                                    codSatCred.setFinalizadoraValor(valor);
                                    codSatCred.setDocTipo(FinalizadoraDocTipo.TEF_COD_CREDENCIADORA_SAT);
                                    codSatCred.setValor(cred != null && ! StringUtil.nullOrEmpty(cred.getCodigoSat()) ? cred.getCodigoSat() : "999");
                                    valor.getDocumentos().add(codSatCred);
                                    Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(codSatCred);
                                } else if (StringUtil.nullOrEmpty(codSatCred.getValor())) {
                                    codSatCred.setValor(cred != null && ! StringUtil.nullOrEmpty(cred.getCodigoSat()) ? cred.getCodigoSat() : "999");
                                    Dao.getDaoMov(FinalizadoraValorDocDao.class).update(codSatCred);
                                }
                            }
                        }
                    }
                    // no self checkout com painel de bloqueio, a falha fiscal cancela a compra e bloqueia o pdv
                    try {
                        retFiscal = vendaService.emitirSAT(vendaAtual, (DaldanorSat.RetornoSAT) cfeEmitido);
                    } catch (Exception e) {
                        // Outside a self checkout with the blocked-PDV panel, the failure is
                        // rethrown to the caller unchanged.
                        boolean temPainel = Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO.getDescricao());
                        if (pdvDaldanor.isSelfCheckout() && temPainel) {
                            DaldanorLogger.error(e);
                            msgErro("Ocorreu uma falha interna."
                                    + "\nSeu pagamento foi estornado e a compra foi cancelada."
                                    + " Desculpe o transtorno!");
                            bloqueiaPdvSelf("Venda cancelada por erro/rejeição fiscal, consultar logs para mais detalhes");
                            return false;
                        } else {
                            throw e;
                        }
                    }
                } else {
                    // When no new coupon is emitted, success depends only on whether an emission
                    // timestamp was already recorded.
                    retFiscal = vendaAtual.getDataHoraEmissaoCFe() != null;
                }
            } else {
                DaldanorLogger.info("Emissão cupom por NFCe");
                boolean emitirCupom = true;
                VendaSATNFCe vendaSATNFCe = null;
                for (VendaSATNFCe nf : vendaAtual.getSatNFCe()) {
                    // As in the SAT branch, the last NFC-e record decides, and it is also the
                    // record that receives the note number below.
                    emitirCupom = !nf.getSituacao().equivalente(VendaSituacao.FECHADA);
                    vendaSATNFCe = nf;
                }
                if (emitirCupom) {
                    mostraMsgProcessandoDisplay("Aguarde a emissão da NFC-e...");

                    // The number is taken from the PDV counter plus one, e.g. counter 1520 gives
                    // note 1521. This happens when the record has no number yet or the counter has
                    // moved past the sale's number.
                    if (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > vendaAtual.getnNF()) {
                        DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Numéro NF = " + pdvDaldanor.getNumeroNF());
                        vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
                    }

                    // NFC-e cannot be sent for card payments without a TEF acquirer. The message
                    // lists network and brand codes of every paid payment, one per line, so the
                    // operator can identify the missing acquirer.
                    if( vendaAtual.temFinalizadoraCartao() && ! vendaAtual.temCredenciadoraTEF() ) {
                        String msgCredenciadora = "";
                        int aux = 0;
                        for (FinalizadoraValor finalizadora : vendaAtual.getFinalizadoras()) {
                            if (finalizadora.isPago()) {
                                aux++;
                                msgCredenciadora += (aux > 1 ? "\n" : "")
                                        + "Código Rede: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_REDE)
                                        + " / Código Bandeira: " + finalizadora.getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE);
                            }
                        }
                        String txtNF = "Credenciadora TEF não encontrada = " + msgCredenciadora + ", não foi possível enviar a NF";
                        msgErro(txtNF);
                        return false;

                    }
                    // no self checkout com painel de bloqueio, a falha fiscal cancela a compra e bloqueia o pdv
                    try {
                        retFiscal = vendaService.emitirNF(vendaAtual, (DaldanorNF) cfeEmitido);
                    } catch (Exception e) {
                        boolean temPainel = Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO.getDescricao());
                        if (pdvDaldanor.isSelfCheckout() && temPainel) {
                            DaldanorLogger.error(e);
                            msgErro("Ocorreu uma falha interna."
                                    + "\nSeu pagamento foi estornado e a compra foi cancelada."
                                    + " Desculpe o transtorno!");
                            bloqueiaPdvSelf("Venda cancelada por erro/rejeição fiscal, consultar logs para mais detalhes");
                            return false;
                        } else {
                            throw e;
                        }
                    }

                }
            }

            // se a emissão fiscal falhar, a venda não é encerrada
            if (!retFiscal) {
                msgErro("Falha no módulo fiscal, Tentar novamente");
                return false;
            }

            VendaSATNFCe encerrada = vendaAtual.getVendaSATNFCe(VendaSituacao.FECHADA);
            DaldanorTefService tefService = DaldanorTefService.getInstance();

            // Confirma pagamentos de cartões na TEF
            if (tefService.temTef() && vendaAtual.temFinalizadoraCartao() && temFinalizadoraSemLiberacaoTef()) {
                mostraMsgProcessandoDisplay("Aguarde, confirmando cartões...");
                tefService.confirmaPendencias(vendaAtual);
            }

            // The sale time is replaced by the emission time of the closed fiscal record, when
            // there is one.
            if (encerrada != null) {
                vendaAtual.setDataHora(encerrada.getDataHoraEmissaoCFe());
            }

            // The situation is set to FECHADA before the update, so armazenaXmlPdv always receives
            // true here.
            vendaAtual.setSituacao(VendaSituacao.FECHADA);
            impressaoDoacaoCupomPromocional();
            vendaDao.update(vendaAtual);

            // armazena o xml da venda em pasta local
            armazenaXmlPdv(vendaAtual.getSituacao() == VendaSituacao.FECHADA);

            promocaoService.persistePromocao(vendaAtual);

            persisteLiberacoes(vendaAtual);

            //Método responsável por enviar a venda para o servidor
            vendaService.enviarVendaServidor(vendaAtual, LogSincronizacaoTipo.SINC_VENDA_SERVIDOR);

            // From here the sale is already saved and sent. preparaNovaVenda always runs, even if
            // printing or workflow events throw.
            try {
                imprimeSaldoVasilhame(vendaAtual);

                notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS, vendaAtual);
                // falhas aqui são apenas registradas, a venda já foi gravada
                try {
                    EntregaDomicilioService.getInstance().informaCaixas();
                    processaOpcaoFinalizacaoVenda();

                    if (!Utils.nullOrEmpty(SetorImpressaoService.getVendaItemElementos(vendaAtual))) {
                        imprimeElementos(vendaAtual);
                    }
                } catch (Exception e) {
                    DaldanorLogger.error(e);
                }
                // The pending order is cleared only when the steps before it did not throw.
                pedido = null;
                notificaEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, vendaAtual);
                // consome o crédito do volte sempre bloqueado para a venda
                if( temServicoVolteSempre ) {
                    consomeCreditoVolteSempre(true);
                }
            } finally {
                preparaNovaVenda();
            }
        } finally {
            // The processing message is closed on every exit, including early returns and
            // exceptions.
            tela.fechaMensagemProcessando();
        }

        return true;
    }

    private void armazenaXmlPdv(boolean situacaoValida) {
        String s = File.separator;
        if (configArmazenaXmlPdv && situacaoValida && !isSOAndroid()) {
            // Files go under DIRPATH/xml/<sale date without slashes>/. The XML is written only
            // when the config is on and the VM is not Android; write errors are only logged.
            String caminhoArquivo = DIRPATH.concat(s).concat("xml").concat(s).concat(DateUtils.dateToStr(vendaAtual.getDataHora()).replace("/", "")).concat(s);
            try {
                new DaldanorXmlManager(caminhoArquivo, vendaAtual.getVendaSATNFCe(vendaAtual.getSituacao()));
            } catch (IOException | ParserConfigurationException | SAXException e) {
                DaldanorLogger.error(e);
            }
        }
    }

    /**
     * Doubles single quotes for use inside a SQL string literal, e.g. O'Neil becomes O''Neil. A
     * null value stays null.
     */
    private static String literalSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Identifies Android by the JVM name reported in java.vm.name.
     */
    private boolean isSOAndroid() {
        String prop = System.getProperty("java.vm.name");

        return Utils.in(prop, "android", "Dalvik");
    }

    /**
     * Consome ou desbloqueia o crédito do volte sempre guardado no cookie de trabalho e o remove do cookie
     */
    public void consomeCreditoVolteSempre(boolean consome) {
        // Nothing happens when the cookie has no blocking code. Otherwise the code is used once
        // and then removed, so a second call does nothing.
        JsonElement codigoCredito = pdvDaldanor.getWorkCookieValor(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
        if( codigoCredito != null) {
            String codigo = codigoCredito.getAsString();
            if( consome) {
                VolteSempreService.get().consomeCredito(codigo);
            } else {
                VolteSempreService.get().desbloqueiaCredito(codigo);
            }
            pdvDaldanor.removeWorkCookieJson(TipoWorkCookie.VOLTE_SEMPRE_COD_BLOQUEIO);
        }
    }

    private void imprimeSaldoVasilhame(Venda venda) {
        try {
            // só imprime com a integração ERP frente ativa
            ConfigServico config = Dao.getDao(ConfigServicoDao.class).firstResult(" tiposervico = " + TipoServico.INT_ERP_FRENTE.getCodigo() + " and ativo = 1");
            if ((venda.getVasilhames() != null) && (config != null)) {
                for (Map.Entry<Integer, Vasilhame> val : venda.getVasilhames().entrySet()) {
                    boolean imprime = false;
                    for (VasilhameItem i : val.getValue().getItens()) {
                        if (i.getSaldo() > 0) {
                            imprime = true;
                            // id do vasilhame formado pelo código do pdv e o coo da venda
                            val.getValue().setId(Integer.valueOf(String.valueOf(venda.getPdv().getCodigo()) +
                                    StringUtil.lpad(String.valueOf(venda.getCoo()), '0', 6)));
                            // Items with a positive balance are printed with their balance as the
                            // quantity and no usage.
                            i.setQtde(i.getSaldo());
                            i.setQtdeUtilizada(0);
                        }
                    }
                    if (imprime) {
                        vasilhameService.imprimeVasilhame(val.getValue());
                        imprime = false;
                    }
                }
            }
        } catch (Exception e) {
            DaldanorLogger.error("Erro ao imprimir saldo vasilhame", e);
        }
    }

    private void processaOpcaoFinalizacaoVenda() {
        boolean processadoCupomVerde = false;

        PdvOpcoesFinalizacaoVenda tipoFinalizacao = pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda();

        boolean cupomDigital = Impressoes.isEnviaCupomDigital();
        boolean imprimeViasTef = Impressoes.isImprimeViasTef();

        // Se o serviço cupom verde está ativo, e não encerrou com status de cancelada
        if (temServicoCupomVerde && tipoFinalizacao != PdvOpcoesFinalizacaoVenda.OPCOES && ! vendaAtual.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            processadoCupomVerde = processaCupomVerde(vendaAtual);
        }

        if (pdvDaldanor.getPdv().getOpcoesFinalizacaoVenda() == PdvOpcoesFinalizacaoVenda.OPCOES) {
            processaListaOpcoes();
        } else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.EMAIL) {
            if (!processadoCupomVerde) {
                enviaEmail(vendaAtual);
            }
        } else if (tipoFinalizacao == PdvOpcoesFinalizacaoVenda.IMPRESSAO) {
            // cupom digital não emite nada
            if (!processadoCupomVerde && !cupomDigital) {
                imprimeCupom(vendaAtual);
            }
            // se parametrizado para imprimir as vias TEF, essa eh a chance de imprimir.
            else if (imprimeViasTef) {
                Impressoes.getInstance().reimpressaoTEF(vendaAtual);
            }
        }
    }

    public void processaListaOpcoes() {
        Venda venda = vendaAtual;
        // The plain list is used unless the screen has created the options panel.
        if (!Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES.getDescricao())) {
            doProcessaListaOpcoes(venda);
        } else {
            doProcessaPainelOpcoes(venda);
        }
    }

    private void doProcessaListaOpcoes(Venda venda) {
        String opImprimir = "Imprimir";
        String opEmail = "E-mail";
        String opCupomVerde = "Cupom Verde";

        boolean pdvConvencional = !pdvDaldanor.isSelfCheckout();

        List<String> lista = new ArrayList<>();

        if (pdvConvencional) {
            lista.add("Nova Venda");
        }

        // The e-mail option appears only when the mandatory e-mail configs validate. On self
        // checkout it is also hidden when the last sending failed.
        try {
            EmailService.getInstance().validaConfigsObrigatorias();
            boolean envioComErro = EmailService.getInstance().isErroEnvio();

            opEmail = envioComErro ? opEmail + " (Com erro)" : opEmail;

            if (pdvConvencional || !envioComErro) {
                lista.add(opEmail);
            }
        } catch (UserException ex) {
        }

        // somente com impressora configurada e sem cupom digital
        if (!pdvDaldanor.getDispositivosImpressao().isEmpty() && !Impressoes.isEnviaCupomDigital()) {
            boolean impressaoComErro = Impressoes.isImpressaoComErro();

            opImprimir = impressaoComErro ? opImprimir + " (Com erro)" : opImprimir;

            // A failed printer is still offered on a conventional PDV, with an error tag, but
            // hidden on self checkout.
            if (pdvConvencional || !impressaoComErro) {
                lista.add(opImprimir);
            }
        }

        // oferece o cupom verde enquanto o qrcode não estiver no cookie do pdv
        if (temServicoCupomVerde && !venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
            String cookiePdvLocal = pdvLocal.getWorkCookie();
            JsonObject json = DaldanorGson.getGson().fromJson(cookiePdvLocal, JsonObject.class);
            // A cookie that is empty or has no qrCodeCupomVerde key still offers Cupom Verde.
            if (json == null || !json.has("qrCodeCupomVerde")) {
                lista.add(opCupomVerde);
            }
        }

        // no self checkout deve ter sempre a opção de não enviar
        if (pdvDaldanor.isSelfCheckout()) {
            lista.add("Não Receber");
        }

        while (true) {
            Integer ret = null;

            if (pdvDaldanor.isSelfCheckout()) {
                String msg = "";
                if (EmailService.getInstance().isErroEnvio()) {
                    msg = "Envio de e-mail com erro.\n";
                }
                if (Impressoes.isImpressaoComErro()) {
                    msg += "Impressão com erro.\n";
                }
                msg += "Como deseja receber o cupom?";

                ret = confirma(msg, lista.toArray(new String[0]));
                // confirma numbers buttons from 1 and the list uses indexes from 0.
                ret--; // igualando ao index do list
            } else {
                ret = solicitaOpcaoLista("Opções de finalização", lista);
            }

            if (ret == null || (ret < 0 || ret > lista.size())) {
                msgErro("Obrigatório selecionar uma opção");
                continue;
            }

            String opSel = lista.get(ret);

            // Options are matched with contains, because the label may have " (Com erro)"
            // appended. "Nova Venda" and "Não Receber" match nothing and just return.
            if (opSel.contains(opEmail)) {
                executaOpcaoEmail(venda);
            } else if (opSel.contains(opImprimir)) {
                imprimeCupom(venda);
            } else if (opSel.contains(opCupomVerde)) {
                executaOpcaoCupomVerde(venda);
            }

            return;

        }
    }

    private void doProcessaPainelOpcoes(Venda venda) {
        try {
            if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES);
            } else {
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_LISTA_OPCOES_VENDA_CANCELADA);
            }

            // Only keys UM, DOIS and TRES or ESC leave the loop. Any other input shows an error
            // and waits again. TRES does nothing for a cancelled sale.
            while (true) {
                EntradaDado.Dado dado = leEntrada();
                Tecla tecla = Tecla.fromDescricao((String) dado.valor);

                if (tecla != null) {
                    switch (tecla) {
                        case UM:
                            imprimeCupom(venda);
                            return;
                        case DOIS:
                            executaOpcaoEmail(venda);
                            return;
                        case TRES:
                            if (!venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
                                executaOpcaoCupomVerde(venda);
                            }
                            return;
                        default:
                            break;
                    }
                }

                if (dado.isEsc()) {
                    return;
                }

                msgErro("Obrigatório selecionar uma opção");
            }
        } finally {
            // The client status panel is cleared however the loop ends.
            pdvDaldanor.clearStatusCliente();
        }
    }


}

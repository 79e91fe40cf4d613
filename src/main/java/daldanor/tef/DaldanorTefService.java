/*
 * Keeps the registered DaldanorTEF services in one lazily created instance and routes each
 * payment, cancellation, pinpad or menu call to the service chosen by getTef. Every call goes
 * through executaProcessoThread, which runs the service call on a background job and then blocks
 * the caller, reading input events until a TEF result, a keyboard CPF or the end of input arrives.
 * Successful cancellations are written back into the payment's documents and saved by
 * completaDadosTef. Several methods reassign the shared baseController, and identificaCliente sets
 * aceitaEntradaTeclado for the duration of its wait. On self-checkout with TEF connection blocking
 * enabled, a cyclic job tests connections and unblocks the PDV.
 */
package daldanor.tef;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.CorrespondenteBancario;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

public class DaldanorTefService {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DaldanorTefService instance = null;
    /**
     * Services in registration order; lookups, menus and connection checks all iterate this list.
     */
    private List<DaldanorTEF> tefs;
    /**
     * First registered service whose config is principal; getTef falls back to it when no config
     * matches.
     */
    private DaldanorTEF tefPadrao;
    /**
     * Set by identificaCliente when the pinpad result reports cancellation, and read through
     * isCanceladoPinpad.
     */
    private boolean canceladoPinpad;
    /**
     * True only while identificaCliente waits, letting executaProcessoThread accept a keyboard
     * Enter as the CPF and keeping the inactivity check as it was.
     */
    private boolean aceitaEntradaTeclado;
    /**
     * Reassigned to the cart controller on entry to most public flows; used for dialogs and for
     * reading input.
     */
    private BaseController baseController;
    protected FinalizadoraValorDao finalizadoraValorDao;
    protected FinalizadoraValorDocDao finalizadoraValorDocDao;
    /**
     * Toggled by desabilitaTeste/habilitaTeste; it gates only the idle-time connection test in the
     * cyclic job.
     */
    private boolean executaTeste = true;

    private DaldanorTefService() {
        this.tefs = new ArrayList<>();
        finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
        finalizadoraValorDocDao = Dao.getDaoMov(FinalizadoraValorDocDao.class);

        // The periodic check exists only for self-checkout PDVs configured to block on TEF
        // connection errors.
        if (PdvDaldanor.get().isSelfCheckout() && PdvDaldanor.get().isBloqeuiaErroConexaoTef()) {
            Jobs.registerCyclic(30, true, () -> {
                if (Tela.get() != null) {
                    // While blocked, the connection is tested first so that the error flags
                    // reflect the current state before deciding whether to unblock.
                    if (PdvDaldanor.get().isPdvBloqueado()) {
                        testaConexao();
                    }
                    if (!temErroConexao()) {
                        // With no error, a TEF block is lifted; otherwise, with no active sale and
                        // tests enabled, a fresh test refreshes the flags for the next cycle.
                        if (PdvDaldanor.get().isPdvBloqueado()) {
                            PdvDaldanor.get().desbloqueiaPdv(PdvBloqueioTipo.TEF);
                        } else if (PdvDaldanor.get().getPdvLocal().getVendaAtiva() == null && executaTeste) {
                            testaConexao();
                        }
                    }
                }
            });
        }
    }

    public static DaldanorTefService getInstance() {
        if (instance == null) {
            instance = new DaldanorTefService();
        }
        return instance;
    }

    /**
     * A second principal service is still added to tefs before the exception, and tefPadrao keeps
     * the first one.
     */
    public void adicionaServicoTef(DaldanorTEF daldanorTef) {
        if (daldanorTef != null) {
            tefs.add(daldanorTef);
            if (daldanorTef.getConfigTef().isPrincipal()) {
                if (tefPadrao != null) {
                    throw new UserException("Existe mais de um serviço do tef como padrão, será respeitado o primeiro capturado");
                }
                tefPadrao = daldanorTef;
            }
        }
    }

    /**
     * For each service that uses pendencies, confirmation is retried every 100 ms; once the
     * counter reaches 51 failed retries an error is shown and the next service is handled.
     */
    public void confirmaPendencias(Finalizacao operacao) {
        baseController = BaseController.getCarrinhoController();
        for (DaldanorTEF tef : tefs) {
            if (tef.isUtilizaPendencia()) {
                int tentativaCancelamentoPendencia = 0;
                while (!tef.confirmaPendenciasTEF(operacao)) {
                    Utils.sleep(100);
                    tentativaCancelamentoPendencia++;
                    DaldanorLogger.logDebugger(TagPdv.TEF, "Encerramento de transação TEF da operacação tentativa " + tentativaCancelamentoPendencia);

                    if (tentativaCancelamentoPendencia > 50) {
                        String msg = "Problema no encerramento de transação TEF da operacação pendentes, Retenha o cupom e procure o responsável";
                        DaldanorLogger.logDebugger(TagPdv.TEF, msg);
                        baseController.msgErro(msg);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Cancela as transações TEF pagas da operação informada
     *
     * @return Boolean informando se realizou cancelamento
     */
    public boolean cancelaTransacoes(Finalizacao operacao) {
        // Only paid, not yet cancelled payments whose payment method uses TEF are cancelled, each
        // through the service resolved from its own config.
        baseController = BaseController.getCarrinhoController();
        boolean trataRetorno = false;
        boolean ocorreuAlgumErro = false;
        String msgErro = "";
        DaldanorInfoTEF infoTef;

        if (operacao.getFinalizadoras().size() > 0) {
            for (FinalizadoraValor finValor : operacao.getFinalizadoras()) {
                if (!finValor.isCancelado() && finValor.isPago()) {
                    if (finValor.getFinalizadora().isUtilizaTEF()) {
                        Finalizadora finalizadora = finValor.getFinalizadora();
                        DaldanorTEF daldanorTef = getTef(finalizadora.getConfigServico());
                        verificaTefIniciado(daldanorTef);

                        // Each attempt flags a total cancellation and clears any pending request
                        // file before calling the service; msgErro is reset per attempt so the
                        // dialog shows only the current error.
                        do {
                            msgErro = "";
                            daldanorTef.setCancelamentoTotal(true);
                            if (daldanorTef.existeArquivoRequest()) {
                                daldanorTef.cancelamentoArquivoRequest();
                            }

                            infoTef = executaProcessoThread(false, () -> daldanorTef.cancelaTransacao(finValor));
                            if (!StringUtil.nullOrEmpty(infoTef.getErro())) {
                                if (!ocorreuAlgumErro) {
                                    ocorreuAlgumErro = true;
                                }
                                msgErro += finalizadora.getDescricao() + " - valor" + MathUtil.formataValorMonetario(finValor.getValorLiquido()) + " " + infoTef.getErro() + "\n";

                                // A dialog result of 1 repeats the attempt; any other result
                                // leaves the loop with the error still in infoTef.
                                if (baseController.confirma("Problema no cancelamento do(a) " + msgErro, "Repetir", "Cancelar") == 1) {
                                    infoTef = null;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);

                        // Only error-free cancellations update the payment documents and make the
                        // method return true.
                        if (StringUtil.nullOrEmpty(infoTef.getErro())) {
                            completaDadosTef(finValor, infoTef);
                            if (!trataRetorno) {
                                trataRetorno = true;
                            }
                        }
                    }
                }
            }

            if (ocorreuAlgumErro) {
                baseController.msgErro("Ocorreu erro(s) no cancelamento do tef, procure um fiscal");
            }
        } else {
            // Without payments, the default service is asked to cancel using a fresh
            // FinalizadoraValor tied to the operation; its result is ignored and the method
            // returns false.
            DaldanorTEF daldanorTef = getTef(null);
            FinalizadoraValor finValor = FinalizadoraValor.newFinalizadoraValor();
            if (operacao instanceof Venda) {
                finValor.setVenda((Venda) operacao);
            }
            if (operacao instanceof OutrasOperacoes) {
                finValor.setOutrasOperacoes((OutrasOperacoes) operacao);
            }
            // For an DaldanorInfoTEF operation, only COO and date/time are carried over into a new
            // OutrasOperacoes.
            if (operacao instanceof DaldanorInfoTEF) {
                OutrasOperacoes outras = new OutrasOperacoes();
                outras.setCoo(operacao.getCoo());
                outras.setDataHora(operacao.getDataHora());
                finValor.setOutrasOperacoes(outras);
            }
            executaProcessoThread(false, () -> daldanorTef.cancelaTransacao(finValor));
        }

        // Any request file still left on any service is cancelled at the end, whichever branch
        // ran.
        if (existeArquivoRequest()) {
            cancelaTransacaoArquivoRequest();
        }

        return trataRetorno;
    }


    /**
     * Executa uma transação do pagamento enviado por parâmetro
     *
     * @return Informações retornadas pelo TEF
     */
    public DaldanorInfoTEF executaTransacao(FinalizadoraValor finalizadoraValor) {
        // Starts a new payment; because validaArquivo is true, this returns null after an error
        // message if any service has a pending request file.
        Finalizadora finalizadora = finalizadoraValor.getFinalizadora();
        DaldanorTEF daldanorTef = getTef(finalizadora.getConfigServico());
        verificaTefIniciado(daldanorTef);

        daldanorTef.setCancelamentoTotal(false);

        return executaProcessoThread(true, () -> daldanorTef.executaTransacao(finalizadoraValor));
    }

    /**
     * Returns true after a clean cancellation, false if no result came back, or the user's answer
     * to continuing after an error.
     */
    public boolean cancelaTransacao(FinalizadoraValor finalizadoraValor) {
        Finalizadora finalizadora = finalizadoraValor.getFinalizadora();
        DaldanorTEF daldanorTef = getTef(finalizadora.getConfigServico());
        verificaTefIniciado(daldanorTef);

        daldanorTef.setCancelamentoTotal(false);
        // A null result means a pending request file blocked the call or input ended before a
        // result arrived.
        DaldanorInfoTEF daldanorInfoTEF = executaProcessoThread(true, () -> daldanorTef.cancelaTransacao(finalizadoraValor));
        if (daldanorInfoTEF == null) {
            return false;
        }

        if (StringUtil.nullOrEmpty(daldanorInfoTEF.getErro())) {
            completaDadosTef(finalizadoraValor, daldanorInfoTEF);
            return true;
        }

        String msg = "Problema no cancelamento da finalizadora\n" + daldanorInfoTEF.getErro() + "\nDeseja continuar?";
        return baseController.confirma(msg);
    }

    /**
     * No config is passed, so this always uses getTef's fallback service.
     */
    public DaldanorInfoTEF correspondenteBancario(DaldanorInfoTefCorrespondente infoCorresp) {
        DaldanorTEF daldanorTef = getTef(null);
        verificaTefIniciado(daldanorTef);
        return executaProcessoThread(true, () -> daldanorTef.correspondenteBancario(infoCorresp));
    }

    public boolean isIdentificandoPinpad() {
        for (DaldanorTEF tef : tefs) {
            if (tef.isIdentificaPinpad()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Verifica se algum serviço TEF possui arquivo de transação pendente
     */
    public boolean existeArquivoRequest() {
        for (DaldanorTEF tef : tefs) {
            if (tef.existeArquivoRequest()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove os arquivos de transação de todos os serviços TEF
     */
    public void excluirArquivoRequest() {
        for (DaldanorTEF tef : tefs) {
            tef.excluirArquivoRequest();
        }
    }

    /**
     * Cancela as transações dos serviços TEF que possuem arquivo de transação pendente
     */
    public void cancelaTransacaoArquivoRequest() {
        for (DaldanorTEF tef : tefs) {
            if (tef.existeArquivoRequest()) {
                tef.cancelamentoArquivoRequest();
            }
        }
    }

    /**
     * Utiliza o Pinpad para identificar o cliente pelo CPF
     */
    public String identificaCliente(TipoDado tipoColeta) {
        // The finally block resets aceitaEntradaTeclado even when a service call throws.
        try {
            aceitaEntradaTeclado = true;
            canceladoPinpad = false;

            // Only the first service that uses a pinpad is asked; the method returns right after
            // it, with that result's CPF or null.
            for (DaldanorTEF tef : tefs) {
                if (tef.isUtilizaPinPad()) {
                    verificaTefIniciado(tef);
                    final DaldanorInfoTEF infoTef = executaProcessoThread(false, () -> tef.identificaCliente(tipoColeta));
                    if (infoTef != null && infoTef.isCancelado()) {
                        canceladoPinpad = true;
                    }
                    return (infoTef != null) ? infoTef.getCpf() : null;
                }
            }
        } finally {
            aceitaEntradaTeclado = false;
        }

        // Reached only when no registered service uses a pinpad.
        return null;
    }

    /**
     * Cancela a operação atual
     */
    public void cancelaOperacao(boolean injetaDadoFila) {
        for (DaldanorTEF tef : tefs) {
            tef.cancelaOperacao(injetaDadoFila);
        }
    }

    /**
     * Lets the user run a chosen service's management menu, then confirms any resulting
     * transaction and reprints its receipts.
     */
    public void abreManuGerencial() {
        baseController = BaseController.getCarrinhoController();
        DaldanorTEF tef = null;
        // With several TEFs the user picks one from a 1-based menu. Esc aborts, and values
        // outside the menu repeat the prompt.
        if (tefs.size() > 1) {
            List<Tuple2<Integer, String>> funcoesMenu = new ArrayList<>();

            int index = 0;
            for (DaldanorTEF item : tefs) {
                index++;
                funcoesMenu.add(new Tuple2<>(index, index + " - " + item.getConfig().getTipoServico().getDescricao()));
            }

            int posicao;
            EntradaDado.Dado opcao;
            do {
                opcao = baseController.solicitaOpcaoDado("Selecione uma Operação", funcoesMenu);
                if (opcao.isEsc()) {
                    return;
                }
                posicao = opcao.asInt();
                // For example, with 3 services an input of 2 selects tefs.get(1), while 0 or 4
                // shows the error and asks again.
                if (posicao > 0 && posicao <= tefs.size()) {
                    break;
                }

                baseController.msgErro("Selecione uma operação válida");
            } while (true);
            tef = tefs.get(posicao - 1);
        } else {
            // With a single service no menu is shown; with an empty list, get(0) throws
            // IndexOutOfBoundsException.
            tef = tefs.get(0);
        }

        if (tef != null) {
            final DaldanorTEF tef1 = tef;
            DaldanorInfoTEF info = executaProcessoThread(false, () -> tef1.menusGerencial());
            if (!StringUtil.nullOrEmpty(info.getErro())) {
                throw new UserException(info.getErro());
            }

            // A host NSU in the result means the menu produced a transaction, so pendencies are
            // confirmed with the result itself as the operation.
            if (!StringUtil.nullOrEmpty(info.getNsuHost())) {
                confirmaPendencias(info);
            }

            // Each non-empty receipt copy is reprinted, first copy before second.
            if (!StringUtil.nullOrEmpty(info.getVia1())) {
                Impressoes.getInstance().reimpressaoTEF(info.getVia1());
            }

            if (!StringUtil.nullOrEmpty(info.getVia2())) {
                Impressoes.getInstance().reimpressaoTEF(info.getVia2());
            }
        }
    }

    public boolean temTef() {
        // tefPadrao is only ever set on a service that was also added to tefs, so this comes down
        // to tefs not being empty.
        return (tefPadrao != null || tefs.size() > 0);
    }

    public boolean temTipoTef(TipoServico tipoServico) {
        // Non-TEF service types always give false; matching compares type identity.
        if (tipoServico.isTef()) {
            for (DaldanorTEF tef : tefs) {
                if (tef.getConfig().getTipoServico() == tipoServico) {
                    return true;
                }
            }
        }
        return false;
    }

    public DaldanorTEF getServicoTef(TipoServico tipoServico) {
        if (tipoServico.isTef()) {
            for (DaldanorTEF tef : tefs) {
                if (tef.getConfig().getTipoServico() == tipoServico) {
                    return tef;
                }
            }
        }
        return null;
    }

    public boolean utilizaPinpad() {
        for (DaldanorTEF tef : tefs) {
            if (tef.isUtilizaPinPad()) {
                return true;
            }
        }
        return false;
    }

    public boolean solicitaConfirmacaoPinpad(String mensagemPinpad) {
        for (DaldanorTEF tef : tefs) {
            // Only the first registered service is asked; with no services the answer is false.
            return tef.confirmacaoPinpad(mensagemPinpad);
        }
        return false;
    }

    public boolean isCanceladoPinpad() {
        return canceladoPinpad;
    }

    /**
     * Every routing path checks this before calling a service; a service that failed to start
     * raises a user error.
     */
    private void verificaTefIniciado(DaldanorTEF daldanorTef) {
        if (!daldanorTef.isIniciadoSucesso()) {
            throw new UserException("Serviço TEF não iniciado.");
        }
    }

    // Resgata Ariustef a partir da configuração do servico informado
    public DaldanorTEF getTef(ConfigServico config) {
        // Procura entre as configurações informadas
        if (config != null) {
            for (DaldanorTEF tef : tefs) {
                if (tef.getConfig().getId().equals(config.getId())) {
                    return tef;
                }
            }
        }

        // Se não achar retorna padrão
        if (tefPadrao == null && tefs.size() == 1) {
            return tefs.get(0);
        } else if (tefPadrao == null && tefs.size() > 1) {
            throw new UserException("Existe mais de um serviço de tef configurado e nenhum deles marcado como padrão");
        }
        return tefPadrao;
    }

    private void completaDadosTef(FinalizadoraValor finalizadoraValor, DaldanorInfoTEF daldanorInfoTEF) {
        // Guards against error results; callers already filter them, so this only fires if an
        // error result reaches it.
        if (!StringUtil.nullOrEmpty(daldanorInfoTEF.getErro())) {
            DaldanorLogger.logDebugger(TagPdv.TEF, "Problema no cancelamento do tef " + daldanorInfoTEF.getErro());
            throw new UserException("Ocorreu um problema com o cancelamento de pendências, procurar o financeiro");
        }

        Venda venda = finalizadoraValor.getVenda();
        if (venda != null) {
            // A sale payment is marked cancelled only when the sale has no closed SAT/NFC-e
            // document; with one, the flag is set false.
            finalizadoraValor.setCancelado(venda.getVendaSATNFCe(VendaSituacao.FECHADA) == null);
        } else {
            OutrasOperacoes outra = finalizadoraValor.getOutrasOperacoes();
            // A banking correspondent operation is flagged only if some item's JSON document
            // deserializes to a CANCELADO situation; every other operation type is flagged
            // unconditionally.
            if (outra.getTipo() == OutrasOperacoesTipo.CORRESPONDENTE_BANCARIO) {
                for(OutrasOperacoesItem item : outra.getItens()) {
                    CorrespondenteBancario corr = DaldanorGson.getGson().fromJson(item.getDocumento(), CorrespondenteBancario.class);
                    if (corr.getSituacaoTipo() == CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO) {
                        finalizadoraValor.setCancelado(true);
                        break;
                    }
                }
            } else {
                finalizadoraValor.setCancelado(true);
            }
        }

        FinalizadoraValorDoc docOrigem = null;
        boolean inserir = false;
        // Existing documents are rewritten in place with the cancellation result's data; every one
        // of them is then updated, including types without a case.
        for (FinalizadoraValorDoc valor : finalizadoraValor.getDocumentos()) {
            switch (valor.getDocTipo()) {
                // The previous NSU is kept as a TEF_NSU_ORIGEM document, created if absent, before
                // taking the host's new one. For example, NSU "123" with returned "456" leaves
                // origin "123" and NSU "456".
                case TEF_NSU_HOST:
                    docOrigem = finalizadoraValor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_NSU_ORIGEM);
                    if (docOrigem == null) {
                        docOrigem = new FinalizadoraValorDoc();
                        inserir = true;
                    }
                    docOrigem.setFinalizadoraValor(finalizadoraValor);
                    docOrigem.setDocTipo(FinalizadoraDocTipo.TEF_NSU_ORIGEM);
                    docOrigem.setValor(valor.getValor()); // Seta o doc origem para o NSU atual
                    valor.setValor(daldanorInfoTEF.getNsuHost()); // Altera o NSU atual para o retornado
                    break;
                case TEF_BANDEIRA:
                    valor.setValor(daldanorInfoTEF.getBandeira());
                    break;
                case TEF_CODIGO_BANDEIRA:
                    valor.setValor(daldanorInfoTEF.getCodigoBandeira());
                    break;
                case PARCELAS:
                    valor.setValor(String.valueOf(daldanorInfoTEF.getTotalParcelas()));
                    break;
                case TEF_CNPJ_CREDENCIADORA_NFCE:
                    valor.setValor(daldanorInfoTEF.getCnpjCredenciadoraNFCE());
                    break;
                case TEF_BANDEIRA_NFCE:
                    valor.setValor(daldanorInfoTEF.getBandeiraNFCe());
                    break;
                case TEF_CODIGO_CREDENCIADORA_NFCE:
                    valor.setValor(daldanorInfoTEF.getCodigoCredenciadoraNFCE());
                    break;
                case TEF_BIN:
                    valor.setValor(daldanorInfoTEF.getBin());
                    break;
                case TEF_COD_REDE_AUTORIZADORA_NFCE:
                    valor.setValor(daldanorInfoTEF.getAutorizacaoNFCE());
                    break;
                case TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES:
                    // This document is inserted here and then also updated after the switch, like
                    // every other document.
                    finalizadoraValorDocDao.insert(valor);
                    break;
            }
            finalizadoraValorDocDao.update(valor);
        }

        // The new origin document is added only after the loop, since the document list is being
        // iterated there.
        if (inserir) {
            finalizadoraValor.getDocumentos().add(docOrigem);
            finalizadoraValorDocDao.insert(docOrigem);
        }

        // Both cancellation receipt copies are stored as new documents on every call, so repeated
        // cancellations accumulate them.
        FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
        fdv.setFinalizadoraValor(finalizadoraValor);
        fdv.setDocTipo(FinalizadoraDocTipo.TEF_VIA1_CANC);
        fdv.setValor(daldanorInfoTEF.getVia1());
        finalizadoraValor.getDocumentos().add(fdv);
        finalizadoraValorDocDao.insert(fdv);

        fdv = new FinalizadoraValorDoc();
        fdv.setFinalizadoraValor(finalizadoraValor);
        fdv.setDocTipo(FinalizadoraDocTipo.TEF_VIA2_CANC);
        fdv.setValor(daldanorInfoTEF.getVia2());
        finalizadoraValor.getDocumentos().add(fdv);
        finalizadoraValorDocDao.insert(fdv);

        finalizadoraValorDao.update(finalizadoraValor);
    }

    /**
     * The service call runs on a background job, synchronized on this service, so only one TEF
     * call executes at a time. When validaArquivo is true, a pending request file stops the call
     * before it starts and null is returned.
     */
    private DaldanorInfoTEF executaProcessoThread(boolean validaArquivo, Runnable execute) {
        baseController = BaseController.getCarrinhoController();

        // Valida se existe arquivo antes de executar processo de transação
        if (validaArquivo && existeArquivoRequest()) {
            baseController.executaNoFluxoPrincipal(() -> baseController.msgErro("Existe um arquivo de transação tef pendente"));
            return null;
        } else {
            Jobs.run(() -> {
                synchronized (this) {
                    execute.run();
                }
            });

            EntradaDado.Dado dado = null;
            // The inactivity check is switched off while waiting, unless keyboard entry is
            // accepted, and the finally block restores the saved state.
            boolean statusInatividade = PdvDaldanor.get().isVerificaTempoInatividade();

            try {
                if (!aceitaEntradaTeclado) {
                    PdvDaldanor.get().setVerificaTempoInatividade(false);
                }
                while ((dado = baseController.leEntrada()) != null) {
                    // Esc cancela a operação em andamento
                    if (dado.isEsc()) {
                        // Esc asks every service to cancel but does not return; the loop keeps
                        // reading until a TEF result or the end of input.
                        cancelaOperacao(true);
                    }
                    // Entrada pelo teclado (CPF) encerra a operação do pinpad
                    else if (aceitaEntradaTeclado && dado.isEntra() && dado.dispositivo == DispositivoEntrada.TECLADO) {
                        DaldanorInfoTEF info = new DaldanorInfoTEF();
                        info.setCpf(dado.asString());
                        cancelaOperacao(false);
                        info.geraInfosTef("Retorno teclado Tef Serviço");
                        return info;
                    }
                    // Retorno do serviço TEF
                    else if (dado.valor instanceof DaldanorInfoTEF &&
                            dado.operacao == Operacao.DADO_GENERICO
                            && dado.dispositivo == DispositivoEntrada.TEF) {
                        DaldanorInfoTEF retorno = (DaldanorInfoTEF) dado.valor;
                        retorno.geraInfosTef("Fim da execução Tef Serviço");
                        return retorno;
                    }
                }
            }
            finally {
                PdvDaldanor.get().setVerificaTempoInatividade(statusInatividade);
            }
        }

        // Reached when leEntrada returns null, so callers may receive null even without a pending
        // file.
        return null;
    }

    public void testaConexao() {
        // Connection tests and error checks apply only to self-checkout; elsewhere temErroConexao
        // is always false.
        if (PdvDaldanor.get().isSelfCheckout()) {
            for (DaldanorTEF tef : tefs) {
                tef.testaConexao();
            }
        }
    }

    public boolean temErroConexao() {
        if (PdvDaldanor.get().isSelfCheckout()) {
            for (DaldanorTEF tef : tefs) {
                if (tef.isErroConexao()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void desabilitaTeste() {
        executaTeste = false;
    }

    public void habilitaTeste() {
        executaTeste = true;
    }
}

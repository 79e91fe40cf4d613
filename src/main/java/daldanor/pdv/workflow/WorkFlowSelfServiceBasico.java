/*
 * Drives the customer-facing side of a self-service checkout. It reacts to sale and register
 * lifecycle events and to on-screen button actions by switching the customer status panel, locking
 * or unlocking the scanner, and setting the signal pole to green when idle, yellow while the
 * customer shops, and red when help is needed or the terminal is blocked. Every handler reads and
 * writes the same instance state: emOperacao, desativaControleSelf,
 * aguardandoFiscalLibDestinadoMaior and vendaItemAtual. A background job, started when the
 * application starts, polls every 300 ms and consumes the item that item registration leaves in
 * vendaItemAtual. That job, determinaNecesidadeIntervencaoFiscalMercMaior and
 * operLiberaMercadoriaDestinada all synchronize on this instance.
 */
package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.controller.TipoStatusCliente;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Liberacao;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;
import daldanor.service.SetorImpressaoService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits pdvDaldanor and controller from WorkFlowServiceLocal and answers to the alias "self".
 */
public class WorkFlowSelfServiceBasico extends WorkFlowServiceLocal {

    protected static final String RETORNAR = "#retornar";

    // Quando passada para true o self terá desativado todo seu fluxo onde
    // fique dependente de uma ação sobre o leitor, como abertura ou fechamento
    // de vendas. Isso ocorre, pois deve ser feita uma operação especial que requer
    // ação do fiscal.
    protected boolean desativaControleSelf;
    // Controla se ocorreu o inicia operação
    protected boolean emOperacao;
    // Fica true se a liberação de mercadoria destinada ao maior está pendente.
    protected boolean aguardandoFiscalLibDestinadoMaior;
    /**
     * Initialized after the superclass constructor has run, so it depends on the inherited
     * pdvDaldanor already being set at that point.
     */
    protected PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
    // guarda a informação do tempo de persistencia do painel colocar mercadoria
    private int tempoAtivoPainel = ConfigService.getInstance().asInt(Configs.SELF_TEMPO_ATIVO_MENSAGEM_MERCADORIA_CLIENTE);
    // item atual para efeito de mercadoria destinada ao maior
    private VendaItem vendaItemAtual;

    /**
     * Declares the fourteen event types this workflow subscribes to, each with a null value and
     * true. Every one has a matching case in doNotificaEventoLocal, so an event added there needs
     * an entry here as well.
     */
    @Override
    protected List<WorkFlowEvento> controle() {
        List<WorkFlowEvento> ret = new ArrayList<>();
        WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.INICIO_APLICACAO, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_APOS_2, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.REGISTRO_ITEM_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_CAIXA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.FECHAMENTO_CAIXA_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_VENDA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ENCERRAMENTO_VENDA_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_APOS, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, null, true);
        ret.add(ev);
        ev = new WorkFlowEvento(TipoEventoWorkFlow.PREPARA_NOVA_VENDA, null, true);
        ret.add(ev);
        return ret;
    }

    @Override
    public String getAlias() {
        return "self";
    }

    /**
     * The type of valorInformado depends on the event: a VendaItem for item events, a Venda after
     * a sale is cancelled or closed, and a String status for ALTERACAO_STATUS_CLIENTE. A different
     * type would fail the cast. The method always returns true.
     */
    @Override
    protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento,
    Object valorInformado) {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Inicio Evento SELF Basico: " + evento);
        boolean ret = true;
        switch (evento){
            case INICIO_APLICACAO:
                evInicioAplicacao();
                break;
            case ABERTURA_CAIXA_APOS:
                evAberturaCaixaApos();
                break;
            case ABERTURA_VENDA_ANTES:
                evAberturaVendaAntes();
                break;
            case ABERTURA_VENDA_APOS:
                evAberturaVendaApos();
                break;
            case REGISTRO_ITEM_APOS:
                evRegistroItemApos((VendaItem) valorInformado);
                break;
            case CANCELAMENTO_VENDA_ANTES:
            case ENCERRAMENTO_VENDA_ANTES:
                evCancelamentoEncerramentoVendaAntes();
                break;
            case CANCELAMENTO_VENDA_APOS:
            case ENCERRAMENTO_VENDA_APOS_2:
                // While the terminal is blocked, post-sale handling is skipped so that it does not
                // replace the blocked screen with the initial panel and a locked scanner.
                if(PdvDaldanor.get().isPdvBloqueado()) break;

                evCancelamentoEncerramentoVendaApos((Venda) valorInformado);
                break;
            case CANCELAMENTO_ITEM_APOS:
                evCancelamentoItemApos((VendaItem) valorInformado);
                break;
            case CANCELAMENTO_ITEM_ANTES:
                evCancelamentoItemAntes((VendaItem) valorInformado);
                break;
            case FECHAMENTO_CAIXA_APOS:
                evFechamentoCaixaApos();
                break;
            case ALTERACAO_STATUS_CLIENTE:
                evAlteracaoStatusCliente((String) valorInformado);
                break;
            case PREPARA_NOVA_VENDA:
                evPreparaNovaVenda();
                break;
            default:
                break;
        }
        DaldanorLogger.logDebugger(TagPdv.SELF, "Fim Evento SELF Basico: " + evento);
        return ret;
    }

    /**
     * Restores state when the application starts. If an open sale exists, the customer is treated
     * as still shopping and the last item is checked again for the age restriction. That item is
     * kept in vendaItemAtual only when a release is pending, so the job shows the age panel again.
     * With no open sale, the scanner is locked and, if the register is open and not blocked, the
     * initial panel is shown.
     */
    protected void evInicioAplicacao() {
        Venda venda = pdvLocal.getVendaAtiva();
        if (venda != null && venda.getSituacao().equivalente(VendaSituacao.ABERTA)){
            emOperacao = true;
            pdvDaldanor.setVerificaTempoInatividade(true);
            VendaItem vendaItem = venda.getUltimoItem();
            if (vendaItem != null){
                determinaNecesidadeIntervencaoFiscalMercMaior(vendaItem);
                if (aguardandoFiscalLibDestinadoMaior){
                    vendaItemAtual = vendaItem;
                }
            }
        } else {
            desligaLeitor();
            if (pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO) && !pdvDaldanor.isPdvBloqueado()){
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
            }
        }
        // Runs in both branches, and this is the only place the polling job is started.
        iniciaServicoStatus();
    }

    protected void evCancelamentoItemApos(VendaItem vendaItem) {
        doFechaPainelFiscal();
    }

    /**
     * A pending age release is dropped only when the cancelled item has the same id as the tracked
     * item. Cancelling any other item leaves the release pending.
     */
    protected void evCancelamentoItemAntes(VendaItem vendaItem) {
        if (vendaItemAtual != null) {
            if (vendaItem.getId() == vendaItemAtual.getId()) {
                aguardandoFiscalLibDestinadoMaior = false;
                vendaItemAtual = null;
            }
        }
    }

    /**
     * Re-enables the scanner, which evAberturaVendaAntes locked, and starts inactivity tracking
     * for the new sale.
     */
    protected void evAberturaVendaApos() {
        ligaLeitor();
        acendeAmarelo();
        pdvDaldanor.setVerificaTempoInatividade(true);
    }

    /**
     * doFechaPainelFiscal runs first and chooses the panel and lights from emOperacao. After it,
     * the per-sale tracking is reset so the next sale does not start with a stale item or a
     * pending age release.
     */
    protected void evCancelamentoEncerramentoVendaAntes() {
        doFechaPainelFiscal();
        vendaItemAtual = null;
        desativaControleSelf = false;
        aguardandoFiscalLibDestinadoMaior = false;
    }

    protected void evCancelamentoEncerramentoVendaApos(Venda venda) {

        // When one or more print sectors failed, the customer is sent to the help panel only if
        // that panel exists. Otherwise an error dialog is shown and the normal return to the
        // initial panel continues.
        if(!Utils.nullOrEmpty(SetorImpressaoService.getInstance().getSetoresComErro())){
            if(Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL.getDescricao())) {
                this.doSolicitaAjuda("ERRO AO REALIZAR A IMPRESSÃO DE UM OU MAIS SETORES DE IMPRESSÕES\n\n");
                // Returning here leaves the help panel, the red light and the locked scanner in
                // place. doSolicitaAjuda also disabled self control, so the polling job stays idle
                // until help is closed.
                emOperacao = false;
                return;
            }else{
                controller.msgErro("Ocorreu um erro ao realizar a impressão das informações para o preparo. Por favor, solicite ajuda.");
            }
        }
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        desligaLeitor();
    }

    /**
     * After the register opens, the scanner stays locked until the customer presses start.
     */
    protected void evAberturaCaixaApos() {
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        desligaLeitor();
    }

    /**
     * Handles a sale opened without the start button. The sale is marked as in operation so that
     * the later handlers and panels treat it as a sale in progress. The scanner is locked here and
     * unlocked again in evAberturaVendaApos.
     */
    protected void evAberturaVendaAntes() {
        if (!emOperacao){
            DaldanorLogger.logDebugger(TagPdv.SELF, "Evento - ABERTURA_VENDA_ANTES - Abertura da venda ocorreu sem passar pelo inicie aqui");
            acendeAmarelo();
            emOperacao = true;
            pdvDaldanor.setVerificaTempoInatividade(true);
        }
        desligaLeitor();
    }

    protected void evRegistroItemApos(VendaItem vendaItem) {
        // With no session authorizer (the fiscal panel is closed), the status panel is cleared so
        // the customer sees the sale. While a fiscal user is logged in, their panel stays open.
        if (BaseController.autorizadorSessao == null){
            pdvDaldanor.clearStatusCliente();
        }
        // The polling job needs this item: it either shows the age panel or the bag prompt for it.
        vendaItemAtual = vendaItem;
        Tela.get().resetaNivelCategoriaMercadoria();
        determinaNecesidadeIntervencaoFiscalMercMaior(vendaItem);
    }

    /**
     * Runs on the same monitor as the polling job, so the flag and the tracked item are not
     * changed halfway through a tick. It requires an active sale. A release is needed only when
     * the configuration enables it, the item is marked for adults, and the sale has no release for
     * this operation yet. For example, with two adult items, a release granted for the first makes
     * the second skip the check.
     */
    protected void determinaNecesidadeIntervencaoFiscalMercMaior(VendaItem vendaItem) {
        synchronized(this){
            Operacao operacao = Operacao.LIBERA_MERCADORIA_DESTINADA_MAIOR;
            boolean solicitaLiberacao = controller.getConfigService().asBoolean(Configs.SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR);
            boolean isMaior18 = vendaItem.getMercadoria().isDestinadoConsumidorMaior();
            if (solicitaLiberacao && isMaior18 && pdvLocal.getVendaAtiva().getLiberacao(operacao) == null){
                boolean temPainel = temPainel(TipoStatusCliente.SYS_PAINEL_MERCADORIA_DESTINADA_MAIOR_18_ANOS);
                // When the age panel exists, only the flag is set, and the job shows the panel on
                // its next tick. Without that panel, a release dialog is requested at once. A null
                // result adds nothing, so the next adult item asks again.
                if (temPainel){
                    aguardandoFiscalLibDestinadoMaior = true;
                } else {
                    Liberacao lib = controller.solicitaLiberacao(operacao);
                    if (lib != null){
                        pdvLocal.getVendaAtiva().getLiberacoes().add(lib);
                        controller.persisteLiberacoes(pdvLocal.getVendaAtiva());
                    }
                }
            }
        }
    }

    protected void evPreparaNovaVenda() {
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
    }

    /**
     * The fiscal panel is closed first and may set lights and the scanner from emOperacao. The
     * operation is then ended and the scanner locked, whatever emOperacao was. The String cast
     * selects the overload that takes a status description, here null.
     */
    protected void evFechamentoCaixaApos() {
        doFechaPainelFiscal();
        desligaLeitor();
        emOperacao = false;
        pdvDaldanor.setStatusCliente((String) null);
    }

    /**
     * A non-null status only matters when it is the initial panel. Entering it returns the kiosk
     * to idle: scanner locked, green light, operation ended, inactivity check off and session
     * authorizer cleared. Other non-null statuses are ignored.
     */
    protected void evAlteracaoStatusCliente(String status) {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Início processa status cliente: " + status);
        if (status != null){
            if (status.equals(TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao())){
                desligaLeitor();
                acendeVerde();
                emOperacao = false;
                pdvDaldanor.setVerificaTempoInatividade(false);
                controller.limpaAutorizadorSessao();
            }
        } else {
            if (pdvDaldanor.statusAtual() == PdvStatus.CAIXA_ABERTO) {
                if(emOperacao && !BaseController.getCarrinhoController().isCancelamentoPorInatividade()) {
                    pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
                } else {
                    pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
                }
            }
        }
        DaldanorLogger.logDebugger(TagPdv.SELF, "Fim processa status cliente: " + status);
    }

    /**
     * Maps button action strings to handlers. An unknown action is only logged.
     */
    @Override
    protected void doAcaoLocal(AcaoBotao ab) {
        String acao = ab.getAcao();
        DaldanorLogger.logDebugger(TagPdv.SELF, "Início ação local: " + acao);
        switch (acao) {
            case "inicia_operacao":
                doIniciaOperacao();
                break;
            case "solicita_ajuda_fiscal":
                doSolicitaAjuda();
                break;
            case "encerra_ajuda_fiscal":
                doEncerraAjuda();
                break;
            case "abre_painel_fiscal":
                doAbrePainelFiscal();
                break;
            case "fecha_painel_fiscal":
                doFechaPainelFiscal();
                break;
            case "altera_quantidade":
                doRegistraItemComQuantidade();
                break;
            default:
                break;
        }
        DaldanorLogger.logDebugger(TagPdv.SELF, "Fim ação local: " + acao);
    }

    /**
     * Called when the customer presses start. It turns the light yellow and shows the first-item
     * panel, passing 30 and the initial panel description as the other arguments. It then unlocks
     * the scanner and resets the quantity field to 1 so the first scan registers a single unit.
     */
    protected void doIniciaOperacao() {
        acendeAmarelo();
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA.getDescricao(), 30, TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao());
        ligaLeitor();
        emOperacao = true;
        Tela.get().setQtde(ComponenteSistema.QUANTIDADE, 1d);
        pdvDaldanor.setVerificaTempoInatividade(true);
    }

    /**
     * Self control is disabled, so the polling job stops acting while help is pending. The
     * caller's message is put before the fixed waiting text. The button passes an empty string,
     * while the print-error path passes a message that ends in blank lines.
     */
    protected void doSolicitaAjuda(String mensagem) {
        desativaControleSelf = true;
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL);
        Tela.get().setTexto(ComponenteSistema.SELF_AJUDA_FISCAL, mensagem + "POR FAVOR, AGUARDE QUE UM FISCAL LOGO VIRÁ AJUDAR.");
        desligaLeitor();
        acendeVermelho();
    }

    protected void doSolicitaAjuda() {
        doSolicitaAjuda("");
    }

    /**
     * The panel is chosen in this order: with an open receipt the status is cleared back to the
     * sale, otherwise the first-item panel is shown if in operation, or the initial panel if not.
     * Scanner and light then follow emOperacao.
     */
    protected void doEncerraAjuda() {
        if (pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO)) {
            pdvDaldanor.clearStatusCliente();
        } else if (emOperacao) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
        } else {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        }
        if (emOperacao) {
            ligaLeitor();
            acendeAmarelo();
        } else {
            desligaLeitor();
            acendeVerde();
        }
        desativaControleSelf = false;
    }

    /**
     * A successful authorization opens the fiscal panel, unlocks the scanner and stores the user
     * in the static session, which evRegistroItemApos checks before clearing panels.
     */
    protected void doAbrePainelFiscal() {
        // pede o autorizador.
        Usuario autorizador = controller.solicitaAutorizador(Operacao.FUNCAO);
        if (autorizador != null){
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_FISCAL);
            ligaLeitor();
            BaseController.autorizadorSessao = autorizador;
        }
        // Checked apart from the dialog result, so an authorizer already in session still disables
        // self control even when this request was declined.
        if (BaseController.autorizadorSessao != null){
            desativaControleSelf = true;
        }
    }

    /**
     * Public, and also called internally when items or sales are cancelled, sales close and the
     * register closes. The session authorizer is always cleared first.
     */
    public void doFechaPainelFiscal() {
        controller.limpaAutorizadorSessao();
        // A blocked terminal takes precedence: it keeps the blocked panel, a locked scanner and a
        // red light, and returns without re-enabling self control.
        if (pdvDaldanor.isPdvBloqueado()) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO);
            desligaLeitor();
            acendeVermelho();
            return;
        }
        // Unlike doEncerraAjuda, a closed register also just clears the status instead of showing
        // a shopping panel.
        if (pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO) || pdvDaldanor.contemStatus(PdvStatus.CAIXA_FECHADO)) {
            pdvDaldanor.clearStatusCliente();
        } else if (emOperacao) {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
        } else {
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
        }
        if (emOperacao) {
            ligaLeitor();
            acendeAmarelo();
        } else {
            desligaLeitor();
            acendeVerde();
        }
        desativaControleSelf = false;
    }

    /**
     * Nothing happens unless the entered quantity is positive. An item is registered only when the
     * code's ubx value is positive. The keyboard ENTRA with empty data is sent after any positive
     * quantity, whether or not an item was registered.
     */
    protected void doRegistraItemComQuantidade() {
        Double qtde = controller.solicitaNumero("Informe a quantidade", 1d);
        if(qtde != null && qtde > 0) {
            Long cdg = controller.solicitaLong("Passe o código no leitor ou digite");
            if (Utils.ubx(cdg) > 0) {
                BaseController.getCarrinhoController().operRegistraItem(String.valueOf(cdg), qtde, DispositivoEntrada.TECLADO);
            }
            pdvDaldanor.getEntradaDado().montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ENTRA, "");
        }
    }

    protected void iniciaServicoStatus() {
        // Every 300 ms, under this instance's monitor, the job does nothing while self control is
        // disabled or no item is pending.
        Jobs.registerCyclicMillis(300, () -> {
            synchronized (this) {
                if (desativaControleSelf || vendaItemAtual == null)
                    return;
                // mostraPainelMercadoriaDestinadaMaior disables self control, so later ticks
                // return early until operLiberaMercadoriaDestinada re-enables it. vendaItemAtual
                // is kept, so the tick after the release shows the bag prompt for that same item.
                if (aguardandoFiscalLibDestinadoMaior){
                    mostraPainelMercadoriaDestinadaMaior();
                } else {
                    // A configured time of zero or less skips the bag prompt. With a value of 3,
                    // the scanner is locked and the thread sleeps 3000 ms while still holding the
                    // monitor. Calls that need the monitor wait until the sleep ends.
                    if (tempoAtivoPainel > 0) {
                        boolean temPainel = Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA.getDescricao());
                        if (temPainel) {
                            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA);
                        } else {
                            Tela.get().mostraMensagemProcessando("Coloque a mercadoria na sacola...");
                        }
                        desligaLeitor();
                        Utils.sleep(tempoAtivoPainel * 1000);
                        ligaLeitor();
                        if (temPainel) {
                            pdvDaldanor.clearStatusCliente();
                        } else {
                            Tela.get().fechaMensagemProcessando();
                        }
                    }
                    // Clearing the item makes each registered item produce at most one bag prompt.
                    vendaItemAtual = null;
                }
            }
        });
    }

    /**
     * Holds the customer until a fiscal releases the item. The red light and locked scanner stay
     * on until operLiberaMercadoriaDestinada runs.
     */
    protected void mostraPainelMercadoriaDestinadaMaior() {
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_MERCADORIA_DESTINADA_MAIOR_18_ANOS);
        desativaControleSelf = true;
        desligaLeitor();
        acendeVermelho();
    }

    /**
     * Synchronized with the polling job, so the flag and self control change together between
     * ticks. The light and scanner are left for the job's next bag prompt to handle.
     */
    public void operLiberaMercadoriaDestinada() {
        synchronized(this){
            aguardandoFiscalLibDestinadoMaior = false;
            desativaControleSelf = false;
            pdvDaldanor.clearStatusCliente();
        }
    }

    /**
     * Locks the kiosk after a fiscal error. The blocked panel is shown only if it was created. The
     * terminal's own blocked state, read through isPdvBloqueado, is not set here.
     */
    public void operBloqueaSelf() {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Colocado bloqueio no PDV por erro fiscal");
        desativaControleSelf = true;
        acendeVermelho();
        desligaLeitor();
        boolean temPainel = Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO.getDescricao());
        if (temPainel){
            pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO);
        }
    }

    /**
     * Only re-enables self control and shows the initial panel. Lights and scanner are not touched
     * here.
     */
    public void operLiberaBloqueioPdv() {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Liberado o bloqueio PDV");
        desativaControleSelf = false;
        pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
    }

    /**
     * No reader makes this a no-op. The reader is unlocked only when it is currently locked, so
     * repeated calls do nothing extra.
     */
    protected void ligaLeitor() {
        DaldanorLogger.logDebugger(TagPdv.SELF, "Leitor ligado");
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();
        if (leitor != null){
            if (leitor.isBloqueado()){
                leitor.desbloqueiaLeitor();
                DaldanorLogger.logDebugger(TagPdv.SELF, "Leitor ligado");
            }
        }
    }

    /**
     * Mirrors ligaLeitor: the reader is locked only when present and currently unlocked.
     */
    protected void desligaLeitor() {
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();
        if (leitor != null){
            if (!leitor.isBloqueado()){
                leitor.bloqueiaLeitor();
                DaldanorLogger.logDebugger(TagPdv.SELF, "Leitor desligado");
            }
        }
    }

    /**
     * Like the other light methods, it does nothing when no signal pole is configured.
     */
    protected void acendeVerde() {
        if (pdvDaldanor.getPosteSinalizacao() != null){
            pdvDaldanor.getPosteSinalizacao().acendeVerde();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Luz verde ligada");
        }
    }

    protected void acendeAmarelo() {
        if (pdvDaldanor.getPosteSinalizacao() != null){
            pdvDaldanor.getPosteSinalizacao().acendeAmarelo();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Luz amarela ligada");
        }
    }

    protected void acendeVermelho() {
        if (pdvDaldanor.getPosteSinalizacao() != null){
            pdvDaldanor.getPosteSinalizacao().acendeVermelho();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Luz vermelha ligada");
        }
    }

    protected void apagaTodos() {
        if (pdvDaldanor.getPosteSinalizacao() != null){
            pdvDaldanor.getPosteSinalizacao().apagaTodos();
            DaldanorLogger.logDebugger(TagPdv.SELF, "Apaga todas luzes");
        }
    }

    /**
     * A panel counts as present when its description is in the screen's list of created status
     * panels.
     */
    protected boolean temPainel(TipoStatusCliente statusCliente) {
        return Tela.get().getStatusPaineisCriados().contains(statusCliente.getDescricao());
    }

    /**
     * Public switches that let other code pause or resume the polling job and the handlers that
     * check desativaControleSelf.
     */
    public void desativaControleSelf() {
        desativaControleSelf = true;
    }

    public void ativaControleSelf() {
        desativaControleSelf = false;
    }

}

/*
 * Holds the one screen object of the point-of-sale client and turns calls made on any thread into
 * widget updates that run on the UI thread. Public methods such as setTexto, atualizaItem,
 * echoTecla and the dlg* family do not touch widgets. They append an AcaoTela to filaAcao, and a
 * job registered every 100 ms drains that queue in FIFO order through executaThreadUI and
 * executaAcao. Dialog methods return a DlgFuture at once and fill its proxy only when the queued
 * action runs, so callers must wait for the proxy before using the dialog. Widgets are found by
 * scanning componentesSistema for their ComponenteSistema tag, and subclasses supply widget
 * creation, layout parsing and the UI-thread executor.
 */
package daldanor.tela;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.daos.TabelaPrecoDao;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Works as a process-wide singleton: the first subclass constructed becomes the instance returned
 * by get(), and its abstract factory methods decide which toolkit builds the widgets.
 */
public abstract class Tela implements Dispositivo {
    /**
     * Set by the first constructor call and never cleared, so get() returns null until a subclass
     * has been built.
     */
    private static Tela instancia;

    /**
     * Components that react to PDV status changes: each gets setStatus when
     * ATUALIZA_STATUS_COMPONENTES runs, and the ones that listen for keys get keys when no dialog
     * or entry component is active.
     */
    protected List<ComponenteStatus> componentsStatus;
    /**
     * Components tagged with a ComponenteSistema. Every set-by-tag action scans this whole list,
     * so several widgets may share one tag and all of them receive the value.
     */
    protected List<Componente> componentesSistema;
    protected PropriedadeComponenteDefault propriedadesComponentesDefault;

    private PdvLocal pdvLocal;
    /**
     * When non-null it receives keys ahead of the status components, but after an open dialog.
     */
    private EntradaDado componenteEntradaDadoAtual; //Componente de entrada de dados que está tratando o dado
    /**
     * Only one blocking dialog is tracked; registraDialogo closes the previous one before
     * replacing it.
     */
    private DlgBase dialogoAberto;
    /**
     * Named asynchronous dialogs, such as processando_principal, keyed by name; a concurrent map
     * so caller threads can read and write it while the UI thread runs the queued creation
     * actions.
     */
    private Map<String, DlgFuture> dialogosFuturo;
    /**
     * Created lazily by registraGrid, so it stays null until the first grid registers, and
     * atualizaUltimoItemCancelado returns early in that case.
     */
    private List<Grid> gridsAberto;
    private List<Frame> telasCriadas;
    /**
     * Status names of the panels that were built; temPainelStatusCliente matches against them
     * without regard to case.
     */
    private List<String> statusPaineisCriados;
    private List<Notificacao> notificacoesAbertas;
    /**
     * Notification texts by id; every change queues the whole set of values for all open
     * notifications.
     */
    private HashMap<Integer, String> msgsNotificacoes;
    private boolean telaConfiguracaoAberta;

    public static Tela get() {
        return instancia;
    }

    /**
     * Kinds of deferred screen work; executaAcao maps each kind to the method that performs it on
     * the UI thread.
     */
    private enum TipoAcaoTela {
        ECHO_TECLA, SET_TEXTO, SET_CHECK,
        ADICIONA_GRID_PRODUTO, ADICIONA_GRID_FINALIZ, ATUALIZA_GRID_PRODUTO, ATUALIZA_GRID_FINALIZ, LIMPA_GRIDS,
        CRIA_DIALOGO, ATUALIZA_STATUS_COMPONENTES,
        ADICIONA_MEMORIA_OPERACOES, LIMPA_MEMORIA_OPERACOES, RESETA_NIVEL_MENU_MERCADORIAS, NOTIFICA_MENSAGEM,
        ADICIONA_MERCADORIA_CONSULTADA,
    }

    /**
     * One queued unit of work. paramA and paramB are cast back in executaAcao according to tipo,
     * so every producer must pass exactly the types those casts expect.
     */
    private static class AcaoTela {
        TipoAcaoTela tipo;
        Object paramA;
        Object paramB;
    }

    /**
     * FIFO of pending screen actions; a ConcurrentLinkedQueue, so producers on any thread can add
     * while the UI thread polls.
     */
    private Queue<AcaoTela> filaAcao;
    /**
     * True from the moment a drain is handed to the UI thread until that drain ends, so the 100 ms
     * job does not schedule a second drain on top of one still running.
     */
    private boolean atualizandoTela;
    /**
     * Last id handed out by adicionaNotificacao; it is incremented before use, so the first id is
     * 1.
     */
    private int idNotificao;

    /**
     * Only the first construction initialises state. A later construction leaves its own fields
     * unset and only swaps the singleton's dialogosFuturo for an empty map, which drops every
     * named async dialog.
     */
    protected Tela(String leiaute) {
        if (instancia == null) {
            instancia = this;

            telasCriadas = new ArrayList<>();
            statusPaineisCriados = new ArrayList<>();
            dialogosFuturo = new ConcurrentHashMap<>();
            notificacoesAbertas = new ArrayList<>();
            msgsNotificacoes = new HashMap<>();

            filaAcao = new ConcurrentLinkedQueue<>();

            componentsStatus = new ArrayList<>();
            componentesSistema = new ArrayList<>();

            // Comment lines are removed before parsing, because criaComponentes receives the
            // cleaned layout.
            leiaute = retiraComentarios(leiaute);
            criaComponentes(null, leiaute);
            // Both registrations search componentesSistema for their tag, so they run after the
            // layout has been built, and each does nothing when no widget carries the tag.
            registraComponenteIp();
            registraComponenteDataHora();

            // These calls only queue actions; nothing reaches the widgets until the cyclic job
            // below starts draining. limpaControlesVenda does not read pdvLocal, but
            // atualizaControlesStatus and atualizaCompsContexto do, so pdvLocal must be set
            // between them.
            limpaControlesVenda();
            pdvLocal = PdvDaldanor.get().getPdvLocal();
            atualizaControlesStatus();
            atualizaCompsContexto();

            // Every 100 milliseconds the job checks the queue and, if work is pending and no drain
            // is running, hands the drain to the UI thread.
            Jobs.registerCyclicMillis(100, () -> doExecutaAcoesTela());

            // Started last, once the queue and its drain job exist.
            PdvDaldanor.get().iniciaLoopEventos();
        } else {
            //Limpa fila atual de dialogos assíncronos
            instancia.dialogosFuturo = new ConcurrentHashMap<>();
        }
    }

    /**
     * Toolkit hooks: criaComponente builds one widget from a type name and its attribute text, and
     * criaComponentes builds a layout under pai, which is null for the root in the constructor.
     */
    protected abstract Componente criaComponente(String tipo, Componente pai, String atributos);

    protected abstract void criaComponentes(Componente pai, String leiaute);

    /**
     * Returns a new dialog of the requested class; every dlg* action calls it inside its queued
     * Runnable, so it runs during a drain.
     */
    protected abstract <T> T criaDialogo(Class<T> classe);

    /**
     * Selection dialogs have their own factory because the multi-selection flag decides which
     * dialog is built.
     */
    protected abstract DlgListaSelecao criaDialogoSelecao(boolean multiSelecao);

    /**
     * Drops whole lines whose trimmed text starts with //, and trims every kept line, so
     * indentation is lost; a comment after content on the same line stays. Given "  Painel a\n  //
     * nota\nTexto b", the result is "Painel a\nTexto b\n". Scanner.hasNext stops once no token is
     * left, so trailing blank lines vanish, while blank lines between content lines are kept as
     * empty lines.
     */
    private String retiraComentarios(String leiaute) {
        Scanner origem = new Scanner(leiaute);
        StringBuilder destino = new StringBuilder();

        while (origem.hasNext()) {
            String linha = origem.nextLine().trim();
            if (!linha.startsWith("//")) {
                destino.append(linha);
                destino.append('\n');
            }
        }
        origem.close();
        return destino.toString();
    }

    /**
     * Starts the clock updater only if at least one widget is tagged DATA_HORA. It starts it once
     * even when several are tagged, because the updater writes to all of them by tag.
     */
    private void registraComponenteDataHora() {
        for (Componente c : componentesSistema) {
            if (c.sistema == ComponenteSistema.DATA_HORA) {
                iniciaThreadDataHora();
                break;
            }
        }
    }

    private void iniciaThreadDataHora() {
        // Each cycle queues the current date, hour and minute for every DATA_HORA widget, so the
        // text is applied on the UI thread.
        Jobs.registerCyclic(60, true, () -> setTexto(ComponenteSistema.DATA_HORA, DateUtils.dateHourMinuteToStr(new Date())));
    }

    /**
     * Looks up the LAN address when an IP_PDV widget is found. A lookup failure is logged and the
     * loop goes on, retrying at the next IP_PDV widget. After one success the loop ends, and since
     * setTexto writes by tag, every IP_PDV widget still gets the address.
     */
    private void registraComponenteIp() {
        for (Componente c : componentesSistema) {
            try {
                if (c.sistema != ComponenteSistema.IP_PDV)
                    continue;
                setTexto(ComponenteSistema.IP_PDV, Utils.getLocalHostLANAddress().getHostAddress());
                break;
            } catch (Exception e) {
                DaldanorLogger.error(e);
            }
        }
    }

    /**
     * A null message is rejected at once on the caller's thread. The dialog is only built when the
     * queued action runs, and fut.proxy stays null until then.
     */
    public DlgFuture dlgMensagem(TipoMensagem tipoMensagem, String titulo, String mensagem) {
        if (mensagem == null) {
            throw new ApplicationException("Falha ao receber uma mensagem a ser exibida, verificar log de erro.");
        }
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgMensagem dlg = criaDialogo(DlgMensagem.class);
            dlg.mostrar(tipoMensagem, titulo, mensagem);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * Same deferred pattern: the returned future has no proxy until the UI thread runs the action.
     */
    public DlgFuture dlgEntradaDado(String titulo, TipoDado tipoDado) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgEntradaDado dlg = criaDialogo(DlgEntradaDado.class);
            dlg.mostrar(titulo, tipoDado);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    public DlgFuture dlgMultiEntradaDado(String titulo, TipoDado tipoDado) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgMultiEntradaDado dlg = criaDialogo(DlgMultiEntradaDado.class);
            dlg.mostrar(titulo, tipoDado);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    public DlgFuture dlgConfirmacao(String titulo, String mensagem, String... botoes) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgConfirmacao dlg = criaDialogo(DlgConfirmacao.class);
            dlg.mostrar(titulo, mensagem, botoes);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * A null mercadoria skips both the client-facing dialog and the product fill, so only the
     * typed code is set.
     */
    public DlgFuture dlgConsultaMercadoria(Mercadoria mercadoria, String codigoInformado) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgConsultaMercadoria dlg = criaDialogo(DlgConsultaMercadoria.class);
            if (mercadoria != null) {
                dlg.criaDialogoCliente(mercadoria);
                dlg.setMercadoria(mercadoria);
            }
            dlg.setCodigoInformado(codigoInformado);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    public DlgFuture dlgConsultaDescricao(String titulo, Utils.Function<String,
            List<Tuple3<Integer, String, String>>> pesquisa) {

        // With a keyboard display configured, shows an error and returns null without queuing
        // anything, so callers must check for null before waiting on the future.
        if(PdvDaldanor.get().temDisplayTeclado()){
            BaseIO.getInstance().msgErro("Operação sem suporte para a configuração de teclado");
            return null;
        }

        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgPesquisaDigitacao dlg = criaDialogo(DlgPesquisaDigitacao.class);
            dlg.mostrar(titulo, pesquisa);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * Queued as CRIA_DIALOGO only so it runs on the UI thread, in order after the dialog's own
     * creation. A non-Mercadoria object fails its cast during the drain and ends up in the drain's
     * error handler.
     */
    public void setDialogoMercadoria(DlgConsultaMercadoria dlg, Object object) {
        Runnable futAcao = () -> {
            dlg.setMercadoria((Mercadoria)object);
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
    }

    public void mostraMensagemProcessando(String msg) {
        mostraMensagemProcessando("processando_principal", msg);
    }

    public void fechaMensagemProcessando() {
        fechaMensagemProcessando("processando_principal");
    }

    /**
     * Tries to close every named future, not only processing ones. Each one whose proxy is still
     * null can block the caller for the whole wait in aguardaRetornaDlgFuture.
     */
    public void fechaMensagensProcessando() {
        for (Map.Entry<String, DlgFuture> entry : getDialogosFuturo().entrySet()) {
            fechaMensagemProcessando(entry.getKey());
        }
    }

    public void mostraMensagemProcessando(String nome, String msg) {
        mostraMsgDlgFuture(nome, msg, false, DlgMensagemProcessando.class);
    }

    public void mostraMensagemProcessandoPrioritario(String nome, String msg) {
        mostraMsgDlgFuture(nome, msg, true, DlgMensagemProcessando.class);
    }

    public void mostraMensagemAguardaDado(String msg) {
        mostraMsgDlgFuture("aguarda_dado_principal", msg, false, DlgMensagemAguardaDado.class);
    }

    /**
     * The waiting-for-data message shares the closing path with processing messages; only the map
     * key differs.
     */
    public void fechaMensagemAguardaDado() {
        fechaMensagemProcessando("aguarda_dado_principal");
    }

    /**
     * Keeps one dialog per name. The first call creates and registers a future. Later calls wait
     * for its proxy, then update the text if the dialog is visible or show it again if not.
     * prioriedade is applied only when the dialog is first created. If the wait times out, nothing
     * is shown for that call and the next call creates a new dialog.
     */
    private void mostraMsgDlgFuture(String nome, String msg, boolean prioriedade, Class<?> clazz) {
        DlgFuture processando = getDialogosFuturo().get(nome);
        if (processando == null) {
            DlgFuture future = null;
            if (clazz == DlgMensagemProcessando.class) {
                future = dlgMensagemProcessando(msg, prioriedade);
            } else {
                future = dlgMensagemAguardaDado(msg, prioriedade);
            }
            // Registered before the UI thread builds the dialog, so a second call for the same
            // name in the meantime takes the else branch and waits for the proxy instead of
            // creating a duplicate.
            registraDialogo(nome, future);
        } else {
            DlgMensagemProcessando dlg = aguardaRetornaDlgFuture(processando, nome);
            if (dlg != null) {
                if (dlg.isVisivel()) {
                    dlg.setMensagem(msg);
                } else dlg.mostrar(msg);
            }
        }
    }

    /**
     * Does nothing for an unknown name or a dialog already hidden. The entry stays in
     * dialogosFuturo, so the next show call for this name reuses the same dialog.
     */
    public void fechaMensagemProcessando(String nome) {
        DlgFuture processando = getDialogosFuturo().get(nome);
        if (processando != null) {
            DlgMensagemProcessando dlg = aguardaRetornaDlgFuture(processando, nome);
            if (dlg != null && dlg.isVisivel()) {
                processando.fechar();
            }
        }
    }

    /**
     * Polls the proxy once per second and blocks the caller meanwhile. ct is tested after each
     * sleep and incremented after the test: it is 0 through 29 on the first 30 checks, and the
     * first true test, 30 >= 30, comes on the 31st sleep. On timeout the name is removed, so a
     * later call can create a new dialog.
     */
    private DlgMensagemProcessando aguardaRetornaDlgFuture(DlgFuture processando, String nome) {
        int ct = 0;
        DlgMensagemProcessando dlg = (DlgMensagemProcessando) processando.getProxy();
        while (dlg == null) {
            Utils.sleep(1000);
            dlg = (DlgMensagemProcessando) processando.getProxy();
            if (ct++ >= 30) {
                getDialogosFuturo().remove(nome);
                return null;
            }
        }
        return dlg;
    }

    /**
     * Builds the dialog on the UI thread; the priority flag is set after mostrar, within the same
     * action.
     */
    public DlgFuture dlgMensagemProcessando(String mensagem, boolean prioriedade) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgMensagemProcessando dlg = criaDialogo(DlgMensagemProcessando.class);
            dlg.mostrar(mensagem);
            dlg.setExibicaoPrioritaria(prioriedade);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    public DlgFuture dlgMensagemAguardaDado(String mensagem, boolean prioriedade) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgMensagemAguardaDado dlg = criaDialogo(DlgMensagemAguardaDado.class);
            dlg.mostrar(mensagem);
            dlg.setExibicaoPrioritaria(prioriedade);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * Every overload ends in the six-argument form. fontSize, header and footer default to null
     * and multi-selection to false unless they are given.
     */
    public DlgFuture dlgListaSelecao(String titulo, List<Tuple2<Integer, String>> lista) {
        return dlgListaSelecao(titulo, lista, null, null, false, null);
    }

    public DlgFuture dlgListaSelecao(String titulo, List<Tuple2<Integer, String>> lista, boolean multiSelecao, String header, String footer) {
        return dlgListaSelecao(titulo, lista, null, header, multiSelecao, footer);
    }

    public DlgFuture dlgListaSelecao(String titulo, List<Tuple2<Integer, String>> lista, Integer fontSize) {
        return dlgListaSelecao(titulo, lista, fontSize, null, false, null);
    }

    public DlgFuture dlgListaSelecao(String titulo, List<Tuple2<Integer, String>> lista, Integer fontSize, String header) {
        return dlgListaSelecao(titulo, lista, fontSize, header, false, null);
    }

    public DlgFuture dlgListaSelecao(String titulo,
                                     List<Tuple2<Integer, String>> lista,
                                     Integer fontSize,
                                     String header,
                                     boolean multSelecao,
                                     String footer) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            // criaDialogoSelecao picks the single- or multi-selection dialog from the flag.
            DlgListaSelecao dlg = criaDialogoSelecao(multSelecao);
            dlg.mostrar(titulo, lista, fontSize, header, footer);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * The QR image is generated and the QRCODE_TEF_ANTES workflow event is fired on the caller's
     * thread before the dialog is queued, so the event comes before the dialog appears.
     */
    public DlgFuture setDlgQrCode(String titulo, String qrCode, int monitor) {
        byte[] exibirQrCode = EstiloHelper.getInstance()
                .geraQrCode(qrCode, DialogoQrCode.getInstance().getImagemTamanho());
        PdvDaldanor.get().getWorkFlowController()
                .notificaEvento(TipoEventoWorkFlow.QRCODE_TEF_ANTES, qrCode);
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgQrCode dlg = criaDialogo(DlgQrCode.class);
            dlg.criaDialogoCliente(titulo, exibirQrCode);
            dlg.mostrar(titulo, exibirQrCode);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * Passes null as the message, so the dialog gets only the title and the buttons.
     */
    public DlgFuture dlgCupomVerde(String titulo, String... botoes){
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgCupomVerde dlg = criaDialogo(DlgCupomVerde.class);
            dlg.mostrar(titulo, null, botoes);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    public DlgFuture dlgMensagemInterativa(CrmMensageriaResposta crmRespostaMensageria) {
        DlgFuture fut = new DlgFuture();
        Runnable futAcao = () -> {
            DlgMensagemInterativa dlg = criaDialogo(DlgMensagemInterativa.class);
            dlg.mostrar(crmRespostaMensageria);
            fut.proxy = dlg;
        };
        adicionaAcao(TipoAcaoTela.CRIA_DIALOGO, futAcao);
        return fut;
    }

    /**
     * A grid already in the list, as judged by equals, is not added twice.
     */
    public void registraGrid(Grid grid) {
        if (gridsAberto == null) gridsAberto = new ArrayList<>();
        if (!gridsAberto.contains(grid)) gridsAberto.add(grid);
    }

    /**
     * The list is created in the constructor, so only the first instance accepts registrations;
     * duplicates are ignored.
     */
    public void registraNotificacao(Notificacao notificacao) {
        if (!notificacoesAbertas.contains(notificacao)) {
            notificacoesAbertas.add(notificacao);
        }
    }

    /**
     * Closes any dialog still open before replacing it; desregistraDialogo only forgets the
     * reference and does not close anything.
     */
    public void registraDialogo(DlgBase dialogo) {
        if (dialogoAberto != null) dialogoAberto.fechar();
        dialogoAberto = dialogo;
    }

    public void registraDialogo(String nome, DlgFuture dialogo) {
        dialogosFuturo.put(nome, dialogo);
    }

    public void desregistraDialogo() {
        dialogoAberto = null;
    }

    /**
     * Key echo goes through the queue like other screen actions, so keys reach widgets in the
     * order they were queued.
     */
    public void echoTecla(Tecla tecla) {
        adicionaAcao(TipoAcaoTela.ECHO_TECLA, tecla);
    }

    /**
     * Each key goes to one target group: the open dialog; failing that, the focused entry
     * component; failing that, every key-listening status component. Grids among these get it only
     * when their navigation statuses include the current PDV status.
     */
    private void acaoEchoTecla(Tecla tecla) {
        if (dialogoAberto != null) {
            dialogoAberto.echoTecla(tecla);
        } else if (componenteEntradaDadoAtual != null) {
            componenteEntradaDadoAtual.echoTecla(tecla);
        } else {
            for (ComponenteStatus componenteStatus : componentsStatus) {
                if (componenteStatus instanceof EscutaTecla) {
                    if (componenteStatus instanceof Grid) {
                        //Grid só recebe a tecla se estiver registrado para navegação no status atual
                        Grid grid = (Grid) componenteStatus;
                        if (grid.getStatusRegistroNavegacao().contains(PdvDaldanor.get().statusAtual())) {
                            grid.echoTecla(tecla);
                        }
                    } else {
                        ((EscutaTecla) componenteStatus).echoTecla(tecla);
                    }
                }
            }
        }
    }

    /**
     * Unlike echoTecla, runs on the calling thread at once, and drops the key when no dialog is
     * open.
     */
    public void echoTeclaDialogo(Tecla tecla) {
        if (dialogoAberto != null) {
            dialogoAberto.echoTecla(tecla);
        }
    }

    /**
     * For each DISPLAY-tagged Texto, creates a Display bound to it, adds it to the PDV devices and
     * installs a change callback that copies the display's content into the text.
     */
    protected void iniciaDisplay() {
        //Registra componente display
        for (Componente c : componentesSistema) {
            if (c.sistema == ComponenteSistema.DISPLAY && c instanceof Texto) {
                Texto texto = (Texto) c;
                Display display = new Display();
                display.setTexto(texto);
                PdvDaldanor.get().getDispositivos().add(display);
                display.setChange(()->display.getTexto().setTexto(display.getDisplay()));
            }
        }
    }

    /**
     * True if any DISPLAY-tagged Texto is visible; hidden ones and non-Texto widgets are ignored.
     */
    public boolean haDisplayVisivel() {
        for (Componente c : componentesSistema) {
            if (c.sistema == ComponenteSistema.DISPLAY && c instanceof Texto && c.visivel) {
                return true;
            }
        }

        return false;
    }

    //
    // Ações de componentes de tela
    //
    private void adicionaAcao(TipoAcaoTela tipo, Object paramA, Object paramB) {
        // Both overloads only build an AcaoTela and append it, so the public setters return at
        // once and the work runs on a later drain.
        AcaoTela acao = new AcaoTela();
        acao.tipo = tipo;
        acao.paramA = paramA;
        acao.paramB = paramB;
        filaAcao.add(acao);
    }

    private void adicionaAcao(TipoAcaoTela tipo, Object paramA) {
        adicionaAcao(tipo, paramA, null);
    }

    /**
     * Runs on the UI thread during a drain. A param of the wrong type throws ClassCastException,
     * which ends the current drain; the rest of the queue waits for the next tick.
     */
    private void executaAcao(AcaoTela acao) {
        switch (acao.tipo) {
            case ECHO_TECLA:
                acaoEchoTecla((Tecla) acao.paramA);
                break;
            case SET_TEXTO:
                acaoSetTexto((ComponenteSistema) acao.paramA, (String) acao.paramB);
                break;
            case SET_CHECK:
                acaoSetCheck((ComponenteSistema) acao.paramA, (Boolean) acao.paramB);
                break;
            // Clearing the grids also clears the product image, by passing null.
            case LIMPA_GRIDS:
                acaoLimpaGrids();
                atualizaComponenteImagemMercadoria(null);
                break;
            case ADICIONA_GRID_PRODUTO: {
                GridMercadoria gp = (GridMercadoria) acao.paramA;
                VendaItem item = (VendaItem) acao.paramB;
                gp.adicionaItem(item);
                // A null item clears the image instead of failing.
                atualizaComponenteImagemMercadoria(item==null?null:item.getMercadoria());
                break;
            }
            case ADICIONA_GRID_FINALIZ: {
                GridFinalizadora gf = (GridFinalizadora) acao.paramA;
                FinalizadoraValor fv = (FinalizadoraValor) acao.paramB;
                gf.adicionaItem(fv);
                break;
            }
            case ATUALIZA_GRID_PRODUTO:
                acaoAtualizaItens((Venda) acao.paramA);
                break;
            case ATUALIZA_GRID_FINALIZ:
                acaoAtualizaGridFinaliz((Finalizacao) acao.paramA);
                break;
            // The Runnable builds the dialog and sets the future's proxy, which releases callers
            // waiting in aguardaRetornaDlgFuture.
            case CRIA_DIALOGO: {
                Runnable futAcao = (Runnable) acao.paramA;
                futAcao.run();
                break;
            }
            case ATUALIZA_STATUS_COMPONENTES:
                acaoAtualizaStatusComponentes();
                break;
            case ADICIONA_MEMORIA_OPERACOES:
                acaoAdicionaMemoriaOperacao((String) acao.paramA);
                break;
            case LIMPA_MEMORIA_OPERACOES:
                acaoLimpaMemoriaOperacao();
                break;
            case RESETA_NIVEL_MENU_MERCADORIAS:
                resetaCategoriaMercadoria();
                break;
            // paramA is the live values view of msgsNotificacoes, so each notification sees the
            // map as it is when this runs, not as it was when the action was queued.
            case NOTIFICA_MENSAGEM:
                for (Notificacao notificacao : notificacoesAbertas) {
                    notificacao.notificaMsgs((Collection<String>) acao.paramA);
                }
                break;
            case ADICIONA_MERCADORIA_CONSULTADA:
                atualizaMercadoriaConsultada((Mercadoria) acao.paramA);
                break;
        }
    }

    /**
     * Sends every category menu back to its top level, wherever it is in the layout.
     */
    private void resetaCategoriaMercadoria() {
        for (Componente componente : componentesSistema) {
            if (componente instanceof MenuCategoriaMercadoria) {
                ((MenuCategoriaMercadoria) componente).resetaNivelMenuMercadoria();
            }
        }
    }

    /**
     * Runs at once, not through the queue; executaAcao and atualizaMercadoriaConsultada call it
     * during a drain. A null mercadoria is passed on to the image widgets.
     */
    public void atualizaComponenteImagemMercadoria(Mercadoria mercadoria) {
        for (Componente componente : componentesSistema) {
            if (componente instanceof ImagemMercadoria) {
                ((ImagemMercadoria) componente).setMercadoria(mercadoria);
            }
        }
    }

    /**
     * Executa a ação na thread da interface gráfica.
     */
    protected abstract void executaThreadUI(Runnable acao);

    //Core da comunicação telaCore
    private void doExecutaAcoesTela() {

        //Evita excução quando ainda não acabou
        //E evita início da task quando não há dados
        if (atualizandoTela) return;
        // Skips the tick when a drain is still running or the queue is empty. The flag is set here
        // on the job's thread and cleared in finally on the UI thread.
        if (filaAcao.isEmpty()) return;
        atualizandoTela = true;

        executaThreadUI(() -> {
            try {
                // Drains until empty, including actions added during the drain, so one pass can
                // run more than was pending when it began.
                while (!filaAcao.isEmpty()) {
                    AcaoTela acao = filaAcao.poll();
                    executaAcao(acao);
                }
            }catch(Exception e){
                DaldanorLogger.error(e);
                PdvDaldanor.get().getBaseIO().msgErro("Erro interno na ação em tela");
            }
            finally {
                atualizandoTela = false;
            }
        });
    }

    /**
     * Only drains BaseIO.filaErros on the calling thread and shows each message through msgErro;
     * when showing one fails, it is logged and a generic error is shown instead.
     */
    public void esperaDialogo() {
        BaseIO baseIo = BaseIO.getInstance();
        while (!baseIo.filaErros.isEmpty()) {
            try {
                String msg = baseIo.filaErros.poll();
                baseIo.msgErro(msg);
            }catch(Exception e){
                DaldanorLogger.error(e);
                baseIo.msgErro("Erro interno na ação em tela");
            }
        }
    }

    /**
     * Ids grow from 1 and are never reused; the full current set of messages goes to every open
     * notification on each change.
     */
    public int adicionaNotificacao(String msg) {
        msgsNotificacoes.put(++idNotificao, msg);
        adicionaAcao(TipoAcaoTela.NOTIFICA_MENSAGEM, msgsNotificacoes.values());
        return idNotificao;
    }

    /**
     * An unknown id leaves the map unchanged but still queues a refresh.
     */
    public void removeNotificacao(int id) {
        msgsNotificacoes.remove(id);
        adicionaAcao(TipoAcaoTela.NOTIFICA_MENSAGEM, msgsNotificacoes.values());
    }

    public void limpaNotificacao() {
        msgsNotificacoes.clear();
        adicionaAcao(TipoAcaoTela.NOTIFICA_MENSAGEM, msgsNotificacoes.values());
    }

    //
    // Métodos de atualização de entrada de dado - thread safe
    //
    public void setTexto(ComponenteSistema sistema, String valor) {
        // Only queues the change; the widgets receive the value on a later drain, in the order the
        // calls were made.
        adicionaAcao(TipoAcaoTela.SET_TEXTO, sistema, valor);
    }

    /**
     * Writes to every widget with this tag: a Texto gets the text, an EntradaDado gets it as its
     * value, and any other kind is logged as unsupported. A tag with no widget is ignored without
     * a log.
     */
    private void acaoSetTexto(ComponenteSistema sistema, String valor) {
        for (Componente c : componentesSistema) {
            if (c.sistema == sistema) {
                if (c instanceof Texto) {
                    ((Texto) c).setTexto(valor);
                } else if (c instanceof EntradaDado) {
                    ((EntradaDado) c).setValor(valor);
                } else {
                    DaldanorLogger.error("Tipo de componente não suportado: " + sistema.toString() + " em Tela.setTexto");
                }
            }
        }
    }

    /**
     * Only BotaoCheck widgets with the tag change; other kinds with the tag are skipped without a
     * log.
     */
    private void acaoSetCheck(ComponenteSistema sistema, boolean valor) {
        for (Componente c : componentesSistema) {
            if (c.sistema == sistema && c instanceof BotaoCheck) {
                ((BotaoCheck) c).setValor(valor);
            }
        }
    }

    //
    // Métodos de ação
    //
    public void adicionaMemoriaOperacao(String linha) {
        adicionaAcao(TipoAcaoTela.ADICIONA_MEMORIA_OPERACOES, linha);
    }

    public void resetaNivelCategoriaMercadoria() {
        adicionaAcao(TipoAcaoTela.RESETA_NIVEL_MENU_MERCADORIAS, null);
    }

    /**
     * Casts every MEMORIA_OPERACOES-tagged widget to MemoriaOperacoes, so that tag must only be
     * placed on that widget type, or the drain fails here.
     */
    private void acaoAdicionaMemoriaOperacao(String linha) {
        for (Componente c : componentesSistema) {
            if (c.sistema == ComponenteSistema.MEMORIA_OPERACOES) {
                MemoriaOperacoes mem = (MemoriaOperacoes) c;
                mem.adicionaLinha(linha);
            }
        }
    }

    private void acaoLimpaMemoriaOperacao() {
        for (Componente c : componentesSistema) {
            if (c.sistema == ComponenteSistema.MEMORIA_OPERACOES) {
                MemoriaOperacoes mem = (MemoriaOperacoes) c;
                mem.limpa();
            }
        }
    }

    public void limpaMemoriaOperacao() {
        adicionaAcao(TipoAcaoTela.LIMPA_MEMORIA_OPERACOES, null);
    }

    //
    // Métodos de tela
    //
    public void executaNaThreadUI(Runnable acao) {
        // Passes straight to the subclass's UI-thread executor, skipping the action queue and its
        // ordering.
        executaThreadUI(acao);
    }

    /**
     * Formats on the caller's thread, then queues; the widget receives the formatted text.
     */
    public void setMoeda(ComponenteSistema sistema, double valor) {
        String texto = Utl.formataMoeda(valor);
        setTexto(sistema, texto);
    }

    public void setQtde(ComponenteSistema sistema, double qtde) {
        String texto = Utl.formataQtde(qtde);
        setTexto(sistema, texto);
    }

    /**
     * Builds a new list on every call by scanning componentesSistema.
     */
    private List<GridMercadoria> listaGridsMercadoria() {
        List<GridMercadoria> ret = new ArrayList<GridMercadoria>();
        for (Componente c : componentesSistema) {
            if (c instanceof GridMercadoria) {
                ret.add((GridMercadoria) c);
            }
        }
        return ret;
    }

    /**
     * Private: limpaControlesVenda is the only caller.
     */
    private void limpaGrids() {
        adicionaAcao(TipoAcaoTela.LIMPA_GRIDS, null);
    }

    private void acaoLimpaGrids() {
        for (Componente c : componentesSistema) {
            if (c instanceof GridMercadoria) {
                ((GridMercadoria) c).limpaGrid();
            }
            if (c instanceof GridFinalizadora) {
                ((GridFinalizadora) c).limpaGrid();
            }
        }
    }

    private void adicionaGridMercadoria(GridMercadoria grid, VendaItem item) {
        adicionaAcao(TipoAcaoTela.ADICIONA_GRID_PRODUTO, grid, item);
    }

    /**
     * Queues the item for every product grid, then the detail fields. With FIFO order the grid row
     * and image change before the field texts.
     */
    public void adicionaItem(VendaItem item) {
        for (GridMercadoria g : listaGridsMercadoria()) {
            adicionaGridMercadoria(g, item);
        }

        atualizaItem(item);
    }

    /**
     * Code, description, unit and unit prices are written only when a code was typed; quantity,
     * totals and cart figures are always written.
     */
    public void atualizaItem(VendaItem item) {

        String codInfo = item.getCodigoInformado();
        if (!StringUtil.nullOrEmpty(codInfo)) {

            String codigo = Utl.lpad(codInfo, '0', 14);
            Mercadoria mercadoria = item.getMercadoria();
            if (mercadoria != null) {
                // Without a Mercadoria, description and unit keep their old text, but prices and
                // the code are still written.
                String descricao = mercadoria.getDescricaoReduzida();
                //Código + descrição
                setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, codigo + ' ' + descricao);
                setTexto(ComponenteSistema.DESCRICAO_PRODUTO, descricao);
                setTexto(ComponenteSistema.UNIDADE_MEDIDA, mercadoria.getUnidadeMedida().getSiglaFiscal());
            }

            setMoeda(ComponenteSistema.VALOR_UNITARIO_PRODUTO, item.getValorUnitarioDisplay());
            setMoeda(ComponenteSistema.VALOR_UNITARIO_LIQUIDO, item.getValorUnitarioDisplayLiquido());
            setTexto(ComponenteSistema.CODIGO_PRODUTO, codigo);
        }

        setQtde(ComponenteSistema.QUANTIDADE, item.getQtde());
        setMoeda(ComponenteSistema.VALOR_TOTAL_PRODUTO, item.getValorTotal());
        setMoeda(ComponenteSistema.DESCONTO_VALOR_PRODUTO, item.getDesconto());
        setMoeda(ComponenteSistema.ACRESCIMO_VALOR_PRODUTO, item.getAcrescimo());
        setMoeda(ComponenteSistema.VALOR_LIQUIDO_PRODUTO, item.getValorLiquido());
        // Cart count and total discounts come from the item's sale, so item.getVenda() must not be
        // null.
        setTexto(ComponenteSistema.QUANTIDADE_ITEM_CARRINHO, String.valueOf(item.getVenda().getQuantidadeItensCarrinho()));
        setMoeda(ComponenteSistema.TODOS_DESCONTOS, item.getVenda().getTodosDescontos());
    }

    public void adicionaMercadoriaConsultada(Mercadoria mercadoria) {
        adicionaAcao(TipoAcaoTela.ADICIONA_MERCADORIA_CONSULTADA, mercadoria);
    }

    /**
     * A null argument becomes an empty Mercadoria, so the fields are still written. When no price
     * table exists for the context id, table code 1 is used. A price of 12.5 is queued as "R$ "
     * followed by its formatted value, while zero or less queues null.
     */
    private void atualizaMercadoriaConsultada(Mercadoria mercadoria) {
        if (mercadoria == null) {
            mercadoria = new Mercadoria();
        }

        TabelaPreco tabelaPreco = Dao.getDao(TabelaPrecoDao.class).find(pdvLocal.getCtxTabelaPrecoId());
        double preco = mercadoria.getPrecoAtual(tabelaPreco == null ? 1 : tabelaPreco.getCodigo());
        setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, preco > 0 ? "R$ " + Utl.formataMoeda(preco) : null);
        setTexto(ComponenteSistema.DESCRICAO_PRODUTO, mercadoria.getDescricao());
        setTexto(ComponenteSistema.CODIGO_PRODUTO, mercadoria.getCodigo());
        atualizaComponenteImagemMercadoria(mercadoria);
    }

    private List<GridFinalizadora> listaGridsFinalizadora() {
        List<GridFinalizadora> ret = new ArrayList<GridFinalizadora>();
        for (Componente c : componentesSistema) {
            if (c instanceof GridFinalizadora) {
                ret.add((GridFinalizadora) c);
            }
        }
        return ret;
    }

    public void atualizaItens(Venda venda) {
        adicionaAcao(TipoAcaoTela.ATUALIZA_GRID_PRODUTO, venda);
    }

    private void acaoAtualizaItens(Venda venda) {
        for (GridMercadoria g : listaGridsMercadoria()) {
            g.setVenda(venda);
        }
    }

    private void atualizaGridFinaliz(Finalizacao fin) {
        adicionaAcao(TipoAcaoTela.ATUALIZA_GRID_FINALIZ, fin);
    }

    /**
     * Gives the same finalizer list to every finalizer grid.
     */
    private void acaoAtualizaGridFinaliz(Finalizacao fin) {
        for (GridFinalizadora g : listaGridsFinalizadora()) {
            g.setListaFinalizadoraValor(fin.getFinalizadoras());
        }
    }

    /**
     * A null finalization is ignored entirely, grid update included.
     */
    public void atualizaFinalizacao(Finalizacao fin) {

        if (fin == null) return;

        atualizaGridFinaliz(fin);
        setMoeda(ComponenteSistema.TOTAL_VENDA, fin.getValorLiquido());
        setMoeda(ComponenteSistema.DESCONTO_TOTAL, fin.getDesconto());
        setMoeda(ComponenteSistema.ACRESCIMO_TOTAL, fin.getAcrescimo());
        setMoeda(ComponenteSistema.TOTAL_RECEBIDO, fin.getValorPago());
        setMoeda(ComponenteSistema.TOTAL_RESTANTE, fin.getValorRestante());
        setMoeda(ComponenteSistema.VALOR_TROCO, fin.getValorTroco());
        setMoeda(ComponenteSistema.TODOS_DESCONTOS, fin.getTodosDescontos());
    }

    /**
     * The Venda is passed where a Finalizacao is expected, so the finalization totals come from
     * the sale itself. TOTAL_VENDA is queued twice from the same getter, and with FIFO order the
     * later write is the one left showing.
     */
    public void atualizaVenda(Venda venda) {
        atualizaItens(venda);
        atualizaFinalizacao(venda);

        setMoeda(ComponenteSistema.TOTAL_VENDA, venda.getValorLiquido());
        setTexto(ComponenteSistema.QUANTIDADE_ITEM_CARRINHO, String.valueOf(venda.getQuantidadeItensCarrinho()));
        setTexto(ComponenteSistema.CPF_CNPJ_NOTA, venda.getCpfCnpj());
        setTexto(ComponenteSistema.CPF_CNPJ_CLIENTE, venda.getCpfCnpjCliente());
        setTexto(ComponenteSistema.NOME_CLIENTE, venda.getNome());
        setMoeda(ComponenteSistema.VALOR_TAXA_ENTREGA, venda.getValorTaxaEntrega());
        setMoeda(ComponenteSistema.TODOS_DESCONTOS, venda.getTodosDescontos());
    }

    /**
     * Reads operator, sale and network state and queues the texts. With no operator the operator
     * fields become empty strings. With no sale, VENDEDOR is cleared and the counters show 0; a
     * sale without a seller leaves the seller fields unchanged.
     */
    public void atualizaControlesStatus() {

        //Códigos
        setTexto(ComponenteSistema.PDV, Utl.formataInt(pdvLocal.getPdv().getCodigo(), 3));
        Usuario operadorAtivo = pdvLocal.getOperadorAtivo();
        // Operator code 12 named OPERADOR shows as "12-OPERADOR".
        setTexto(ComponenteSistema.OPERADOR, operadorAtivo == null ? "" : operadorAtivo.getCodigo() + "-" + operadorAtivo.getNome());
        setTexto(ComponenteSistema.NOME_OPERADOR, operadorAtivo == null ? "" : operadorAtivo.getNome());
        setTexto(ComponenteSistema.CODIGO_OPERADOR, operadorAtivo == null ? "" : operadorAtivo.getCodigo() + "");

        //Vendedor
        Venda venda = pdvLocal.getVendaAtiva();
        if (venda != null) {
            Usuario vendedor = venda.getVendedor();
            if (vendedor != null) {
                setTexto(ComponenteSistema.VENDEDOR, vendedor.getCodigo() + "-" + vendedor.getNome());
                setTexto(ComponenteSistema.CODIGO_VENDEDOR, vendedor.getCodigo() + "");
                setTexto(ComponenteSistema.NOME_VENDEDOR, vendedor.getNome());
            }
        } else {
            setTexto(ComponenteSistema.VENDEDOR, null);
        }

        //Textos
        setTexto(ComponenteSistema.STATUS, PdvDaldanor.get().statusAtual().getDescricao());
        setTexto(ComponenteSistema.VERSAO, "3.13.07.c");

        //Números
        setTexto(ComponenteSistema.QUANTIDADE_ITEM_CARRINHO, String.valueOf(venda == null ? 0 : venda.getQuantidadeItensCarrinho()));
        setMoeda(ComponenteSistema.TOTAL_VENDA, venda == null ? 0 : venda.getValorLiquido());

        setTexto(ComponenteSistema.STATUS_REDE, PdvDaldanor.get().isRedeAtiva() ? "Online" : "Offline");
        setTexto(ComponenteSistema.ULTIMA_CARGA, DateUtils.dateTimeCompleteToStr(PdvDaldanor.get().getPdvLocal().getUltimaCarga()));
    }

    /**
     * Resets every sale field in queue order: grids and image first, then product texts to null,
     * money fields to formatted zero, the cart count to "0", customer and seller fields to null,
     * and finally the category menu to its top level.
     */
    public void limpaControlesVenda() {
        limpaGrids();
        //Produto
        setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, null);
        setTexto(ComponenteSistema.CODIGO_PRODUTO, null);
        setTexto(ComponenteSistema.DESCRICAO_PRODUTO, null);
        setTexto(ComponenteSistema.UNIDADE_MEDIDA, null);
        setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, null);
        setTexto(ComponenteSistema.VALOR_UNITARIO_LIQUIDO, null);
        setTexto(ComponenteSistema.QUANTIDADE, null);
        setTexto(ComponenteSistema.VALOR_TOTAL_PRODUTO, null);
        setTexto(ComponenteSistema.DESCONTO_VALOR_PRODUTO, null);
        setTexto(ComponenteSistema.ACRESCIMO_VALOR_PRODUTO, null);
        setTexto(ComponenteSistema.VALOR_LIQUIDO_PRODUTO, null);
        setTexto(ComponenteSistema.QUANTIDADE_ITEM_CARRINHO, "0");
        setMoeda(ComponenteSistema.TODOS_DESCONTOS, 0);

        setMoeda(ComponenteSistema.TOTAL_VENDA, 0);
        setMoeda(ComponenteSistema.DESCONTO_TOTAL, 0);
        setMoeda(ComponenteSistema.ACRESCIMO_TOTAL, 0);
        setMoeda(ComponenteSistema.TOTAL_RECEBIDO, 0);
        setMoeda(ComponenteSistema.TOTAL_RESTANTE, 0);
        setMoeda(ComponenteSistema.VALOR_TROCO, 0);

        setTexto(ComponenteSistema.CPF_CNPJ_NOTA, null);
        setTexto(ComponenteSistema.CPF_CNPJ_CLIENTE, null);
        setTexto(ComponenteSistema.NOME_CLIENTE, null);
        setTexto(ComponenteSistema.NOME_VENDEDOR, null);
        setTexto(ComponenteSistema.CODIGO_VENDEDOR, null);
        setTexto(ComponenteSistema.VENDEDOR, null);


        resetaNivelCategoriaMercadoria();
    }

    //Limpa os campos relacionados ao item da venda que se inicia
    public void limpaCamposItem() {
        // Same product fields as limpaControlesVenda, without touching grids, sale totals,
        // customer fields or the menu.
        setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, null);
        setTexto(ComponenteSistema.CODIGO_PRODUTO, null);
        setTexto(ComponenteSistema.DESCRICAO_PRODUTO, null);
        setTexto(ComponenteSistema.UNIDADE_MEDIDA, null);
        setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, null);
        setTexto(ComponenteSistema.VALOR_UNITARIO_LIQUIDO, null);
        setTexto(ComponenteSistema.QUANTIDADE, null);
        setTexto(ComponenteSistema.VALOR_TOTAL_PRODUTO, null);
        setTexto(ComponenteSistema.DESCONTO_VALOR_PRODUTO, null);
        setTexto(ComponenteSistema.ACRESCIMO_VALOR_PRODUTO, null);
        setTexto(ComponenteSistema.VALOR_LIQUIDO_PRODUTO, null);
        setTexto(ComponenteSistema.QUANTIDADE_ITEM_CARRINHO, "0");
    }

    /**
     * Logs the click. A button with an operation feeds it to the input pipeline; otherwise, if it
     * has a remote action, that action runs through the workflow controller. A button with neither
     * does nothing here.
     */
    public static void botaoPressionado(Botao botao) {
        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, botao.geraLogClique());
        PdvDaldanor pdv = PdvDaldanor.get();
        if (botao.operacao != null) {
            botaoPressionado(botao.operacao, botao.complemento, botao.completo);
        } else if (!StringUtil.nullOrEmpty(botao.acaoRemota)) {
            AcaoBotao ab = new AcaoBotao();
            ab.setAcao(botao.acaoRemota);
            ab.setParametro(botao.parametro);
            pdv.getWorkFlowController().executaAcaoRemota(ab, botao.acaoSincrona);
        }

        //Muda status do cliente automaticamente para o de destino se tiver configurado
        if (!StringUtil.nullOrEmpty(botao.statusCliente)) {
            // Applies in both cases above whenever statusCliente is set, including for buttons
            // with no action.
            pdv.setStatusCliente(botao.statusCliente, botao.statusClienteTempo, botao.statusClienteRetorno);
        }
    }

    public void atualizaStatusComponentes() {
        adicionaAcao(TipoAcaoTela.ATUALIZA_STATUS_COMPONENTES, null);
    }

    /**
     * Passes both the PDV status and the client status to each status component.
     */
    private void acaoAtualizaStatusComponentes() {
        PdvDaldanor pdvDaldanor = PdvDaldanor.get();
        for (ComponenteStatus componenteStatus : componentsStatus) {
            componenteStatus.setStatus(pdvDaldanor.getStatus(), pdvDaldanor.getStatusCliente());
        }
    }

    /**
     * Reverts the client status once if any visible panel is marked retornaComEsc; the first match
     * ends the scan.
     */
    public void verificaRetornoComEsc() {
        PdvDaldanor pdvDaldanor = PdvDaldanor.get();
        for (ComponenteStatus componenteStatus : componentsStatus) {
            if (componenteStatus instanceof Painel) {
                Painel pn = (Painel) componenteStatus;
                if (pn.visivel && pn.retornaComEsc) {
                    pdvDaldanor.reverteStatusCliente();
                    break;
                }
            }
        }
    }

    public static void botaoPressionado(Operacao operacao, String complemento) {
        botaoPressionado(operacao, complemento, false);
    }

    public static void botaoPressionado(Operacao operacao, String complemento, boolean completo) {
        // Wraps the press as keyboard input for the PDV's input pipeline.
        daldanor.pdv.EntradaDado.Dado dado = new daldanor.pdv.EntradaDado.Dado();
        dado.dispositivo = DispositivoEntrada.TECLADO;
        dado.operacao = operacao;
        dado.completo = completo;
        // For TECLA the complement text becomes a Tecla; unmapped text gives null, which is logged
        // and not inserted.
        if (operacao == Operacao.TECLA) {
            dado.valor = Tecla.fromTexto(complemento);
        } else {
            dado.valor = complemento;
        }
        // For other operations a null complement is also rejected here and logged as an unmapped
        // key.
        if (dado.valor != null) {
            PdvDaldanor.get().getEntradaDado().insereDado(dado);
        } else {
            DaldanorLogger.error("Tecla não mapeada: " + complemento);
        }
    }

    //
    //Implementação interna de controles de tela
    //
    public void botaoCheckPressionado(ComponenteSistema componenteSistema, boolean valor) {
        // CPF on invoice is stored as 1 when checked and 2 when unchecked. atualizaCompsContexto
        // reads it back with == 1, so any other stored value shows as unchecked. Other tags only
        // log a warning.
        switch (componenteSistema) {
            case OP_UTILIZA_CPF_NOTA: {
                if (valor) {
                    pdvLocal.setCtxUtilizaCpfCnpjNota(1);
                } else {
                    pdvLocal.setCtxUtilizaCpfCnpjNota(2);
                }
                break;
            }
            case OP_IMPRIME_CUPOM: {
                pdvLocal.setCtxImprimeCupom(valor);
                break;
            }
            default:
                DaldanorLogger.warn("Componente de sistema não suportado para botão com check: " + componenteSistema);
        }
    }

    /**
     * Queues the check state of both context options from pdvLocal, so the boxes match the stored
     * context.
     */
    public void atualizaCompsContexto() {
        adicionaAcao(TipoAcaoTela.SET_CHECK, ComponenteSistema.OP_UTILIZA_CPF_NOTA, pdvLocal.getCtxUtilizaCpfCnpjNota() == 1);
        adicionaAcao(TipoAcaoTela.SET_CHECK, ComponenteSistema.OP_IMPRIME_CUPOM, pdvLocal.isCtxImprimeCupom());
    }

    /**
     * Only grids registered through registraGrid are updated; with none registered there is
     * nothing to do.
     */
    public void atualizaUltimoItemCancelado(long vendaItemId) {
        if (gridsAberto == null) return;
        for (Grid grid : gridsAberto) {
            if (grid instanceof GridMercadoria) {
                ((GridMercadoria) grid).atualizaUltimoItemCancelado(vendaItemId);
            }
        }
    }


    //
    // Getters + Setters
    //
    public Frame getFrameOperador() {
        // Throws when no operator frame exists, while getFrameCliente throws nothing.
        Frame frame = Utils.forAndFind(getTelasCriadas(),
                f -> f.tipoMonitor == TipoMonitor.OPERADOR ? f : null);
        if (frame == null) {
            throw new ApplicationException("Nenhum frame do tipo 'operador' foi criado.");
        }
        return frame;
    }

    public Frame getFrameCliente() {
        return Utils.forAndFind(getTelasCriadas(), f -> f.tipoMonitor == TipoMonitor.CLIENTE ? f : null);
    }

    public List<ComponenteStatus> getComponentsStatus() {
        return componentsStatus;
    }

    public List<Grid> getGridsAberto() {
        return gridsAberto;
    }

    public DlgBase getDialogoAberto() {
        return dialogoAberto;
    }

    public Map<String, DlgFuture> getDialogosFuturo() {
        return dialogosFuturo;
    }

    public List<Frame> getTelasCriadas() {
        return telasCriadas;
    }

    public List<String> getStatusPaineisCriados() {
        return statusPaineisCriados;
    }

    /**
     * Case-insensitive substring match: status "venda" matches a stored "STATUS_VENDA".
     */
    public boolean temPainelStatusCliente(String status) {
        for (String sts : statusPaineisCriados) {
            if (sts.toUpperCase().contains(status.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * monitor is 1-based: monitor 1 checks index 0, so with two frames 1 and 2 give true, while 0
     * and 3 give false.
     */
    public boolean temFrameParaMonitor(int monitor) {
        return --monitor >= 0 && monitor < getTelasCriadas().size();
    }

    public EntradaDado getComponenteEntradaDadoAtual() {
        return componenteEntradaDadoAtual;
    }

    /**
     * Setting null sends keys back to the status components when no dialog is open.
     */
    public void setComponenteEntradaDadoAtual(EntradaDado componenteEntradaDadoAtual) {
        this.componenteEntradaDadoAtual = componenteEntradaDadoAtual;
    }

    public PropriedadeComponenteDefault getPropriedadesComponentesDefault() {
        return propriedadesComponentesDefault;
    }

    public boolean isTelaConfiguracaoAberta() {
        return telaConfiguracaoAberta;
    }

    public void setTelaConfiguracaoAberta(boolean telaConfiguracaoAberta) {
        this.telaConfiguracaoAberta = telaConfiguracaoAberta;
    }
}

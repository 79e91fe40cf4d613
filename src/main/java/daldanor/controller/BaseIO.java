/*
 * Central operator I/O for the point of sale. It mirrors messages and typed data onto every
 * configured display, reads input packets through the shared EntradaDado, and builds prompts,
 * confirmations, error pauses and option lists on top of those reads. Most prompts follow one
 * path: show the text on the displays, optionally open a screen dialog, call a leEntrada variant
 * that sets entradaParams and blocks in lePacote, then close the dialog in a finally block.
 * echoTecla and the display helpers share echoDisplay, limpaValorPadrao and entradaParams with the
 * read methods, so a read must set entradaParams before keys are echoed. Notice and error methods
 * pause until ESC and return early when the cart controller reports an inactivity cancellation or
 * the PDV is blocked.
 */
package daldanor.controller;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.common.utils.Utl;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.teclados.DaldanorTeclado;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRespostaMensageriaBotoes;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.EntradaDado.Dado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.ConfigService;
import daldanor.tela.DlgFuture;
import daldanor.tela.Tela;
import daldanor.tela.TipoMensagem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import static daldanor.common.utils.StringUtil.nullOrEmpty;
import static daldanor.entidades.Configs.GER_EXIBE_SEMPRE_DIALOGOS;
import static daldanor.entidades.DispositivoEntrada.TECLADO;
import static daldanor.entidades.Operacao.ENTRA;
import static daldanor.entidades.Operacao.ESC;
import static daldanor.entidades.Operacao.REGISTRA_FINALIZADORA;
import static daldanor.entidades.PdvStatus.ENTRANDO_OPERACOES;
import static daldanor.entidades.TipoDado.MOEDA;

@SuppressWarnings("ALL")
public class BaseIO {

    /**
     * Created by getInstance on the first call and reused afterwards.
     */
    private static BaseIO instance;
    private PdvDaldanor pdvDaldanor;
    private Tela tela;
    private List<Display> displays;
    private EntradaDado entradaDado;
    /**
     * Raw text typed so far for the current read, with '*' in place of SENSA characters;
     * formatting happens only when it is copied to the displays.
     */
    private StringBuilder echoDisplay = new StringBuilder();
    /**
     * Parameters of the most recent read. echoTecla reads its tipoDado, so a leEntrada variant
     * must have run before any key is echoed.
     */
    private EntradaDado.EntradaParam entradaParams;
    /**
     * Snapshot of the device list taken before each attempt in solicitaDado. It is used to restore
     * the list when the list has shrunk after a rejected attempt.
     */
    private List<DispositivoEntrada> dispositivosCopia;
    /**
     * Errors that msgErro(String) receives while aguardaEsc() is waiting. It is a
     * ConcurrentLinkedQueue, so additions from other threads need no extra locking. Nothing in
     * this class removes entries.
     */
    public Queue<String> filaErros;
    /**
     * True while a default value is on screen. The first echoed key then discards the echo buffer,
     * so typing replaces the default instead of appending to it.
     */
    private boolean limpaValorPadrao;
    /**
     * Computed once in the constructor by verificaDisplayTeclado. Later changes to the display
     * list are not reflected.
     */
    private boolean temDisplayTeclado;
    /**
     * GER_EXIBE_SEMPRE_DIALOGOS, read once. When true, prompts also open screen dialogs even when
     * a keyboard display is present.
     */
    private boolean exibeSempreDialogo;
    /**
     * Raised only inside aguardaEsc() while it loops. msgErro(String) checks it to queue errors
     * instead of starting a nested ESC wait.
     */
    private boolean aguardandoEsc;

    /**
     * Captures the shared screen, PDV, input reader and display list. PdvDaldanor must already be
     * set up, because its EntradaDado and displays are taken here and never refreshed.
     */
    private BaseIO() {
        this.tela = Tela.get();
        this.pdvDaldanor = PdvDaldanor.get();
        this.entradaDado = pdvDaldanor.getEntradaDado();
        this.displays = pdvDaldanor.getDisplays();
        verificaDisplayTeclado();
        exibeSempreDialogo = ConfigService.getInstance().asBoolean(GER_EXIBE_SEMPRE_DIALOGOS);
        filaErros = new ConcurrentLinkedQueue<>();
    }

    public static BaseIO getInstance() {
        if (instance == null) {
            instance = new BaseIO();
        }
        return instance;
    }

    /**
     * Stops at the first display that reports isDisplayTeclado. An empty display list leaves the
     * flag false.
     */
    private void verificaDisplayTeclado() {
        for (Display disp : displays) {
            if (disp.isDisplayTeclado()) {
                temDisplayTeclado = true;
                return;
            }
        }
        temDisplayTeclado = false;
    }

    /**
     * Writes the same message and data to every display and clears any complement. persiste
     * decides whether the message is also stored as the PDV's last message.
     */
    public void displayMsgDados(String msg, String dados, boolean persiste) {
        if (persiste) {
            pdvDaldanor.setUltimaMsg(msg);
        }
        for (Display disp : displays) {
            disp.setDados(dados);
            disp.setMensagem(msg);
            disp.setComplemento(null);
        }
    }

    public void displayMsgDados(String msg, String dados) {
        displayMsgDados(msg, dados, true);
    }

    /**
     * Shows a message with no data line, which clears the data on each display.
     */
    public void display(String msg) {
        displayMsgDados(msg, null);
    }

    /**
     * Replaces only the data line; messages and complements stay as they are.
     */
    public void displayDados(String dados) {
        for (Display disp : displays) {
            disp.setDados(dados);
        }
    }

    /**
     * Unlike displayMsgDados, this always records the message as the last message. It uses
     * dispMensagem, which also takes the complement text, such as the 'ESC' hint or an option
     * list.
     */
    public void displayMsgComp(String msg, String complemento) {
        pdvDaldanor.setUltimaMsg(msg);
        for (Display disp : displays) {
            disp.dispMensagem(msg, complemento);
        }
    }

    /**
     * Error counterpart of displayMsgComp. It records the last message and sends the text and
     * complement to each display's dispErro.
     */
    public void displayErro(String msg, String complemento) {
        pdvDaldanor.setUltimaMsg(msg);
        for (Display disp : displays) {
            disp.dispErro(msg, complemento);
        }
    }

    /**
     * Resets both the reader's error flag and each display's error state. msgErro and
     * msgErroDisplay call this in their finally blocks.
     */
    public void limpaErro() {
        entradaDado.setEmErro(false);
        for (Display disp : displays) {
            disp.limpaErro();
        }
    }

    /**
     * Mirrors one key onto the displays during a read. Keys with no character are ignored, except
     * BACKSPACE and DOUBLEZERO. Example with MOEDA and echo '12': key '3' makes '123', which
     * formataDados shows from 1.23; DOUBLEZERO then gives '12300', shown from 123.00.
     */
    public void echoTecla(Tecla tecla) {
        char charTecla = tecla.toChar();
        if (charTecla != 0
                || (tecla == Tecla.BACKSPACE || tecla == Tecla.DOUBLEZERO)) { //considera apenas teclas com caractere, BACKSPACE ou 00
            //Se for a primeira tecla do valor padrão
            if (limpaValorPadrao) {
                // This is the first key after a default value, so the buffer starts empty and the
                // default is replaced.
                echoDisplay = new StringBuilder();
                limpaValorPadrao = false;
            }

            if (tecla != Tecla.BACKSPACE) {
                // Passwords are masked per key. DOUBLEZERO adds two asterisks, matching the two
                // digits it enters.
                if (entradaParams.tipoDado == TipoDado.SENHA) {
                    if (tecla == Tecla.DOUBLEZERO) {
                        echoDisplay.append("**");
                    } else {
                        echoDisplay.append('*');
                    }
                } else {
                    if (tecla == Tecla.DOUBLEZERO) {
                        echoDisplay.append("00");
                    } else {
                        echoDisplay.append(charTecla);
                    }
                }
            } else {
                // apagaUltimoDado shows the raw buffer; the formatted redisplay below then
                // overwrites it.
                apagaUltimoDado();
            }

            displayDados(formataDados(entradaParams.tipoDado, echoDisplay.toString()));
        }
    }

    /**
     * Formats raw input for display by type. A null type returns the input unchanged, and null or
     * empty input returns null, which clears the data line. Types without a case fall through and
     * are returned as given.
     */
    public String formataDados(TipoDado tipo, String dados) {
        if (tipo == null) {
            return dados;
        }
        if (nullOrEmpty(dados)) {
            return null;
        }
        switch (tipo) {
            case MOEDA:
                return formataMoeda(dados);
            case DATA:
                return Utl.formataData(dados);
            case CPF:
                return Utl.formataCPF(dados);
            case CNPJ:
                return Utl.formataCNPJ(dados);
            case CPF_CNPJ:
                // Chooses by trimmed length: up to 11 characters is formatted as CPF, 12 or more
                // as CNPJ. For example, an 11-digit entry is a CPF and a 14-digit entry is a CNPJ.
                if (dados.trim().length() < 12) {
                    return Utl.formataCPF(dados);
                }
                return Utl.formataCNPJ(dados);
            case TELEFONE:
                return Utl.formataTelefoneCelular(dados);
        }
        return dados;
    }

    /**
     * Treats the stripped digits as cents, so '1234' becomes 12.34 before formatting. Text that is
     * not numeric after stripping makes Double.valueOf throw NumberFormatException.
     */
    private String formataMoeda(String moeda) {
        moeda = Utl.retiraPontuacaoMoeda(moeda);
        double valor = Double.valueOf(moeda) / 100;
        return Utl.formataMoeda(valor);
    }

    /**
     * Resets the echo state and blanks the data line. It is called at the start of reads with a
     * message and no default, and in the finally blocks of solicitaDado and msgErro.
     */
    public void limpaDados() {
        limpaValorPadrao = false;
        displayDados(null);
        echoDisplay = new StringBuilder();
    }

    /**
     * Drops one character from the echo buffer. An empty buffer leaves everything as it is.
     */
    public void apagaUltimoDado() {
        if (echoDisplay.length() > 0) {
            echoDisplay.delete(echoDisplay.length() - 1, echoDisplay.length());
            displayDados(echoDisplay.toString());
        }
    }

    /**
     * Reads one packet with a message and no default. The optional dialog opens only when three
     * things hold: a device list is given, the list excludes TECLADO, and dialogs are required by
     * configuration, self-checkout or a mobile non-touch PDV. The dialog is closed even if the
     * read throws.
     */
    protected EntradaDado.Dado leEntrada(String msg, TipoDado tipoDado, List<DispositivoEntrada> dispositivos, int tempoEspera) {
        limpaDados();
        limpaValorPadrao = false;
        display(msg);
        DlgFuture dlg = null;
        try {
            boolean exibeDialogo = exibeSempreDialogo || pdvDaldanor.isSelfCheckout() ||
                    ((pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch()));

            if (dispositivos != null && !dispositivos.contains(TECLADO) && exibeDialogo) {
                dlg = tela.dlgMensagemAguardaDado(msg, false);
            }
            // Stored in the field so echoTecla can see the data type while lePacote blocks.
            entradaParams = new EntradaDado.EntradaParam(tipoDado, dispositivos);
            entradaParams.tempoEspera = tempoEspera;
            return entradaDado.lePacote(entradaParams);
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    protected EntradaDado.Dado leEntrada(String msg, TipoDado tipoDado, List<DispositivoEntrada> dispositivos) {
        return leEntrada(msg, tipoDado, dispositivos, 0);
    }

    /**
     * Variant with a default. The default is shown formatted and flagged, so the first key
     * replaces it. If the operator presses ENTRA without typing, the default becomes the result.
     * For MOEDA the default is stripped of punctuation, so it has the same raw-digit form as typed
     * money.
     */
    protected EntradaDado.Dado leEntrada(String mensagem, TipoDado tipoDado, List<DispositivoEntrada> dispositivos, String valorPadrao, int tempoEspera) {
        // Set before displaying, so the first echoed key discards the default shown on screen.
        limpaValorPadrao = true;

        displayMsgDados(mensagem, formataDados(tipoDado, valorPadrao));
        DlgFuture dlg = null;
        try {
            boolean exibeDialogo = exibeSempreDialogo || pdvDaldanor.isSelfCheckout() ||
                    ((pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch()));
            if (dispositivos != null && !dispositivos.contains(TECLADO) && exibeDialogo) {
                dlg = tela.dlgMensagemAguardaDado(mensagem, false);
            }
            entradaParams = new EntradaDado.EntradaParam(tipoDado, dispositivos);
            entradaParams.tempoEspera = tempoEspera;
            Dado ret = entradaDado.lePacote(entradaParams);
            //Se ENTRA no valor padrão
            if (valorPadrao != null) {
                String valor = ret.asString();
                // Only an empty ENTRA picks up the default; ESC or a typed value is returned
                // untouched.
                if ((valor == null || valor.isEmpty()) && ret.operacao == ENTRA) {
                    if (tipoDado == MOEDA) {
                        ret.valor = Utl.retiraPontuacaoMoeda(valorPadrao);
                    } else {
                        ret.valor = valorPadrao;
                    }
                }
            }
            return ret;
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    /**
     * Passes no device list, so this default-value read never opens the wait dialog.
     */
    protected EntradaDado.Dado leEntrada(String mensagem, TipoDado tipoDado, String valorPadrao) {
        return leEntrada(mensagem, tipoDado, null, valorPadrao, 0);
    }

    protected EntradaDado.Dado leEntrada(String msg, TipoDado tipoDado, int tempoEspera) {
        // The cast selects the device-list overload rather than the one taking a String default.
        return leEntrada(msg, tipoDado, (List<DispositivoEntrada>) null, tempoEspera);
    }

    protected EntradaDado.Dado leEntrada(String msg, TipoDado tipoDado) {
        return leEntrada(msg, tipoDado, 0);
    }

    /**
     * Bare read: no message, no dialog, and the displays are left as they are.
     */
    protected EntradaDado.Dado leEntrada(TipoDado tipoDado, int tempoEspera) {
        limpaValorPadrao = false;
        entradaParams = new EntradaDado.EntradaParam(tipoDado, null);
        entradaParams.tempoEspera = tempoEspera;
        return entradaDado.lePacote(entradaParams);
    }

    protected EntradaDado.Dado leEntrada(TipoDado tipoDado) {
        return leEntrada(tipoDado, 0);
    }

    protected EntradaDado.Dado leEntrada(String msg, int tempoEspera) {
        return leEntrada(msg, TipoDado.QUALQUER, tempoEspera);
    }

    protected EntradaDado.Dado leEntrada(String msg) {
        return leEntrada(msg, TipoDado.QUALQUER);
    }

    protected EntradaDado.Dado leEntrada() {
        return leEntrada(TipoDado.QUALQUER);
    }

    protected EntradaDado.Dado leEntrada(int tempoEspera) {
        return leEntrada(TipoDado.QUALQUER, tempoEspera);
    }

    /**
     * Caller-built parameters are used as given. They are still stored so echoTecla formats by
     * their type.
     */
    protected EntradaDado.Dado leEntrada(EntradaDado.EntradaParam params) {
        limpaValorPadrao = false;
        entradaParams = params;
        return entradaDado.lePacote(params);
    }

    //aguarda tecla 'ESC'
    protected void aguardaEsc() {
        // Marks the reader as in error and loops until an ESC packet arrives. Any other packet,
        // including ENTRA, is read and discarded.
        Dado pct;
        entradaDado.setEmErro(true);
        try {
            do {
                // Raised before each read, so any msgErro(String) during the wait is queued
                // instead of stacking another ESC wait.
                aguardandoEsc = true;
                pct = leEntrada();
            } while (!pct.isEsc());
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Operador pressionou ESC (Ok)");
        } finally {
            // Both flags are restored even if a read throws.
            aguardandoEsc = false;
            entradaDado.setEmErro(false);
        }
    }

    /**
     * Timed ESC wait. It does not raise aguardandoEsc, so msgErro(String) during it runs its own
     * pause instead of queuing. It keeps reading until a packet reports ESC.
     */
    protected void aguardaEsc(int tempoEspera) {
        Dado pct;
        entradaDado.setEmErro(true);
        try {
            do {
                pct = leEntrada(tempoEspera);
            } while (!pct.isEsc());
        } finally {
            entradaDado.setEmErro(false);
        }
    }

    /**
     * Shows a fixed prompt and waits for ESC. It returns at once when the screen reports no
     * visible display.
     */
    protected void aguardaEscMsg(int tempoEspera) {
        if (!tela.haDisplayVisivel()) {
            return;
        }
        Dado pct;
        entradaDado.setEmErro(true);
        try {
            do {
                pct = leEntrada("Pressione ESC para continuar", tempoEspera);
            } while (!pct.isEsc());
        } finally {
            entradaDado.setEmErro(false);
        }
    }

    protected void aguardaEscMsg() {
        aguardaEscMsg(0);
    }

    /**
     * Loops until an ENTRA packet. ESC and everything else are ignored, so the operator cannot
     * leave this wait with ESC.
     */
    protected void aguardaEntra() {
        Dado pct;
        do {
            pct = leEntrada();
        } while (!pct.isEntra());
    }

    private boolean temTeclado() {
        return pdvDaldanor.getTeclado() != null;
    }

    /**
     * Shows a notice and blocks until ESC. The text is logged first, and the notice is skipped
     * when the cart controller is cancelling for inactivity or the PDV is blocked. A dialog is
     * added only when always-dialog is configured or there is no keyboard display. A null title
     * becomes 'Mensagem'.
     */
    public void mensagem(String titulo, String msg) {
        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Aviso do sistema: " + msg);
        if (BaseController.getCarrinhoController().isCancelamentoPorInatividade()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido a inativdade");
            return;
        }
        if (pdvDaldanor.isPdvBloqueado()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido ao PDV estar bloqueado");
            return;
        }

        displayMsgComp(msg, "ESC");
        DlgFuture dlg = null;
        try {
            if (exibeSempreDialogo || !temDisplayTeclado) {
                dlg = tela.dlgMensagem(TipoMensagem.AVISO, titulo == null ? "Mensagem" : titulo, msg);
            }
            aguardaEsc();
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    /**
     * Same checks and ESC wait as mensagem, but it always opens the dialog and passes the title
     * unchanged, including null.
     */
    public void mensagemDialogo(String titulo, String msg) {
        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Aviso do sistema: " + msg);
        if (BaseController.getCarrinhoController().isCancelamentoPorInatividade()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido a inativdade");
            return;
        }
        if (pdvDaldanor.isPdvBloqueado()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido ao PDV estar bloqueado");
            return;
        }

        displayMsgComp(msg, "ESC");
        DlgFuture dlg = null;
        try {
            dlg = tela.dlgMensagem(TipoMensagem.AVISO, titulo, msg);
            aguardaEsc();
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    /**
     * Alert version: it always opens an ALERTA dialog titled 'Alerta' and waits for ESC under the
     * same skip rules.
     */
    public void alertaDialogo(String msg) {
        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Alerta do sistema: " + msg);
        if (BaseController.getCarrinhoController().isCancelamentoPorInatividade()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido a inativdade");
            return;
        }
        if (pdvDaldanor.isPdvBloqueado()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido ao PDV estar bloqueado");
            return;
        }
        displayMsgComp(msg, "ESC");
        DlgFuture dlg = null;
        try {
            dlg = tela.dlgMensagem(TipoMensagem.ALERTA, "Alerta", msg);
            aguardaEsc();
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    /**
     * Error with the default title. During aguardaEsc() it only queues the text in filaErros, so
     * nothing is shown and no wait starts. Otherwise it runs the full error pause without forcing
     * a dialog.
     */
    public void msgErro(String msg) {
        //enquanto aguarda ESC, o erro vai para a fila
        if (aguardandoEsc) {
            filaErros.add(msg);
        } else {
            msgErro("Mensagem", msg, false);
        }
    }

    public void msgErro(String titulo, String msg) {
        msgErro(titulo, msg, false);
    }

    public void msgErro(String msg, boolean mostraDialogo) {
        msgErro("Mensagem", msg, mostraDialogo);
    }

    /**
     * Full error pause. It marks the reader as in error, blocks the getLeitor device, shows the
     * error with an 'ESC' hint, may open an ERRO dialog, and waits for ESC. The finally block
     * closes the dialog and clears the data and error state. It unblocks the device only if this
     * call blocked it, so a device already blocked by the caller stays blocked.
     */
    public void msgErro(String titulo, String msg, boolean mostraDialogo) {
        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Erro do sistema: " + msg);
        if (BaseController.getCarrinhoController().isCancelamentoPorInatividade()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido a inativdade");
            return;
        }
        if (pdvDaldanor.isPdvBloqueado()) {
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, "Retornado devido ao PDV estar bloqueado");
            return;
        }
        entradaDado.setEmErro(true);
        boolean leitorBloqueado = false;
        DaldanorLeitor leitor = pdvDaldanor.getLeitor();
        if (leitor != null) {
            // Records the prior state before blocking, so the finally block does not undo a block
            // made elsewhere.
            leitorBloqueado = leitor.isBloqueado();
            leitor.bloqueiaLeitor();
        }
        DlgFuture dlg = null;
        try {
            displayErro(msg, "ESC");
            // A dialog opens when it is configured always, requested by the caller, or when no
            // keyboard display can show the error.
            if (exibeSempreDialogo || mostraDialogo || !temDisplayTeclado) {
                dlg = tela.dlgMensagem(TipoMensagem.ERRO, titulo, msg);
            }
            aguardaEsc();
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
            limpaDados();
            limpaErro();
            if (leitor != null && !leitorBloqueado) {
                leitor.desbloqueiaLeitor();
            }
        }
    }

    /**
     * Error pause on the displays only: no dialog, no skip checks, no logging and no device
     * blocking. The data line is not cleared afterwards.
     */
    public void msgErroDisplay(String msg) {
        entradaDado.setEmErro(true);
        try {
            displayErro(msg, "ESC");
            aguardaEsc();
        } finally {
            limpaErro();
        }
    }

    /**
     * Numbered choice prompt. Each text becomes a bracketed hint; ('SIM','NÃO') gives '[1:SIM]
     * [2:NÃO]' as the display complement. A key's code minus one is taken as the option number, so
     * a key with code 2 selects option 1. Options 1 to textos.length return that number, ESC
     * returns its own code, and BACKSPACE is ignored. Any other key shows an error and asks again.
     */
    protected int confirma(String msg, String... textos) {
        boolean exibeDialogo = exibeSempreDialogo || !temDisplayTeclado ||
                ((pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch()));
        StringBuilder sb = new StringBuilder();

        int i = 1;
        for (String txt : textos) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("[" + i++ + ":" + txt + "]");
        }

        displayMsgComp(msg, sb.toString());
        DlgFuture dlg = null;
        try {
            // Each pass opens the dialog again when dialogs are enabled, including after an
            // invalid-key error.
            while (true) {
                if (exibeDialogo) {
                    dlg = tela.dlgConfirmacao("Mensagem", msg, textos);
                }
                Tecla resp = entradaDado.aguardaTecla();
                if (resp != Tecla.BACKSPACE) {
                    int num = resp.getCodigo() - 1;
                    String prefixLog = msg + " | Ações: " + sb.toString();
                    if (num >= 1 && num <= textos.length) {
                        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, prefixLog + " - Valor informado: " + num);
                        return num;
                    } else if (resp != null && resp == Tecla.ESC) {
                        DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, prefixLog + " - Operação abortada com ESC");
                        return resp.getCodigo();
                    }
                    msgErro("Somente são aceitas teclas entre 1 e " + textos.length);
                }
            }
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    /**
     * True only for option 1; option 2 and ESC both give false.
     */
    protected boolean confirma(String msg) {
        int ret = confirma(msg, "SIM", "NÃO");
        return ret == 1;
    }

    /**
     * Three-way answer: option 1 gives true, option 2 gives false, and option 3 or any other
     * returned value gives null.
     */
    protected Boolean confirmaCanc(String msg) {
        int ret = confirma(msg, "SIM", "NÃO", "CANCELAR");
        if (ret == 1) {
            return true;
        } else if (ret == 2) {
            return false;
        }
        return null;
    }

    /**
     * Main validated prompt, which repeats reads until a value is accepted or ESC is pressed. ESC
     * returns at once, and an empty value or a null type returns without validation. A value
     * passing isDadoValido is returned as read; a rejected one shows an error and asks again. A
     * DaldanorInfoTEF value with isIdentificaCliente set is handled differently, as below. The
     * finally block closes the dialog and clears the data line.
     */
    public Dado solicitaDado(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps, String valorPadrao, int timeout) {
        // Dialogs are only considered when the keyboard may be used: either there is no device
        // list or the list includes TECLADO.
        boolean semDispComportamentoTeclado = disps == null || disps.contains(TECLADO);
        boolean mobileTradicional = pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch();
        boolean semTecladoENaoTouch = !temTeclado() && !pdvDaldanor.isPdvTouch();
        boolean exibeDialogo = (exibeSempreDialogo || semTecladoENaoTouch
                || pdvDaldanor.isSelfCheckout() || mobileTradicional) && semDispComportamentoTeclado;

        DlgFuture dlg = null;
        try {
            do {
                if (exibeDialogo) {
                    dlg = tela.dlgEntradaDado(msg, tipoDado);
                }
                if (disps != null) {
                    // Snapshot taken before reading; used below to restore devices if the list
                    // passed in has lost any.
                    dispositivosCopia = new ArrayList<>(disps);
                }
                Dado ret;
                // The overload is chosen by whether a default exists, so the ENTRA-on-empty
                // substitution happens only for calls that supplied one.
                if (valorPadrao == null) {
                    ret = leEntrada(msg, tipoDado, disps, timeout);
                } else {
                    ret = leEntrada(msg, tipoDado, disps, valorPadrao, timeout);
                }
                if (ret.operacao == ESC) {
                    DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + ": Operação abortada com ESC");
                    return ret;
                }
                String retString = ret.asString();
                if (tipoDado == null || retString.isEmpty()) {
                    DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + " - Valor informado: " + retString);
                    return ret;
                }
                if (isDadoValido(tipoDado, retString)) {
                    // Formatting here affects only the log text; the returned packet keeps the raw
                    // value.
                    if (tipoDado == MOEDA) {
                        retString = formataMoeda(retString);
                    }
                    DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + " - Valor informado: " + retString);
                    return ret;
                }
                // Closed before the error or retry; the next pass opens a new one when dialogs are
                // enabled.
                if (dlg != null) {
                    dlg.fechar();
                }
                DaldanorInfoTEF tef = (ret.valor instanceof DaldanorInfoTEF) ? (DaldanorInfoTEF) ret.valor : null;
                if (tef != null && tef.isIdentificaCliente()) {
                    // A null device list means any device, which includes the keyboard, so it
                    // also retries silently.
                    if (disps == null || disps.contains(TECLADO)) {
                        continue;
                    }
                    msgErro(tef.getErro());
                    // Blanked so the caller receives an empty value after the error instead of the
                    // TEF object.
                    ret.valor = "";
                    return ret;
                }
                msgErro("Valor inválido para: " + tipoDado.getDescricao());
                // If the list now lacks devices from the snapshot, the next attempt uses the
                // snapshot, so every device allowed at first is accepted again.
                if (disps != null && !disps.containsAll(dispositivosCopia)) {
                    disps = dispositivosCopia;
                }
            } while (true);
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
            limpaDados();
        }
    }

    public Dado solicitaDado(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps, String valorPadrao) {
        return solicitaDado(msg, tipoDado, disps, valorPadrao, 0);
    }

    public Dado solicitaMultiDado(String titulo, String msg) {
        return solicitaMultiDado(titulo, msg, TipoDado.NUMERO);
    }

    /**
     * Collects several values until the operator confirms. On a mobile non-touch PDV outside
     * self-checkout, it instead does one read under a multi-entry dialog. Otherwise each ENTRA
     * with text is added to the list and to the operation memory. An empty ENTRA asks for
     * confirmation and returns the joined list. ESC asks whether to abandon and, if so, returns an
     * ESC packet.
     */
    public Dado solicitaMultiDado(String titulo, String msg, TipoDado tipoDado) {
        // When the multi-data client panel exists, reads go straight to leEntrada with the panel
        // shown, instead of through solicitaDado.
        boolean temPainel = Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_MULTI_DADO.getDescricao());
        if (!pdvDaldanor.isSelfCheckout() && pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch()) {
            DlgFuture dlg = tela.dlgMultiEntradaDado(msg, tipoDado);
            try {
                return leEntrada(msg, tipoDado);
            } finally {
                dlg.fechar();
            }
        }
        try {
            Tela.get().limpaMemoriaOperacao();
            Tela.get().adicionaMemoriaOperacao(titulo != null ? titulo.toUpperCase() : "");
            // Removed in finally, so every exit path, exceptions included, drops this status.
            pdvDaldanor.adicionaStatus(ENTRANDO_OPERACOES);

            List<String> dadosInformados = new ArrayList<>();
            Dado dado = new Dado();
            if (temPainel){
                pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_MULTI_DADO);
            }
            while (true) {
                Dado ret = null;
                if (!temPainel) {
                    ret = solicitaDado(msg, tipoDado, (String) null);
                } else {
                    limpaDados();
                    display(null);
                    ret = leEntrada();
                }
                if (ret.isEntra()) {
                    if (StringUtil.nullOrEmpty(ret.asString())) {
                        // Declining keeps the loop running; entries already added stay in the
                        // list.
                        boolean confirmar = confirma("Deseja confirmar os dados atuais?");
                        if (confirmar) {
                            dado.operacao = ENTRA;
                            dado.valor = StringUtil.arrayListToString(dadosInformados);
                            Tela.get().limpaMemoriaOperacao();
                            return dado;
                        }
                    } else {
                        dadosInformados.add(ret.asString());
                    }
                    // Also runs for an empty ENTRA whose confirmation was declined.
                    Tela.get().adicionaMemoriaOperacao(ret.asString());
                }
                if (ret.isEsc()) {
                    boolean abandonar = confirma("Deseja cancelar a operação atual?");
                    if (abandonar) {
                        dado.operacao = ESC;
                        return dado;
                    }
                }
            }
        } finally {
            pdvDaldanor.removeStatus(ENTRANDO_OPERACOES);
            // Only changes the client status when the panel status was set above.
            if (temPainel){
                pdvDaldanor.setStatusCliente("#retornar");
            }
        }
    }

    /**
     * Validates by type through TiposUtl. Types with no case, such as MOEDA, TEXTO and QUALQUER,
     * always pass. A null type cannot be switched on, which is why solicitaDado checks for null
     * before calling this.
     */
    public boolean isDadoValido(TipoDado tipo, String valor) {
        switch (tipo) {
            case DATA:
                return TiposUtl.validaDiaMesAno(valor);
            case CPF:
                return TiposUtl.validaCpf(valor);
            case CNPJ:
                return TiposUtl.validaCnpj(valor);
            case CPF_CNPJ:
                return TiposUtl.validaCpfCnpj(valor);
            case TELEFONE:
                return TiposUtl.validaTelefone(valor);
            case NUMERO:
                return TiposUtl.isNumeric(valor);
            case INTEIRO:
                return TiposUtl.isLong(valor);
            case DIA_MES:
                return TiposUtl.validaDiaMes(valor);
            case MES_ANO:
                return TiposUtl.validaMesAno(valor);
            case MODULO10:
                return TiposUtl.validaModulo10(valor);
            case MODULO11:
                return TiposUtl.validaModulo11(valor);
            case CODIGO_BARRAS:
                return TiposUtl.validaCodigoBarras(valor);
            case BANCO:
                return TiposUtl.validaBanco(valor);
            case AGENCIA:
                return TiposUtl.validaAgencia(valor);
            case CONTA:
                return TiposUtl.validaConta(valor);
            case NUMERO_CHEQUE:
                return TiposUtl.validaNumeroCheque(valor);
            case CMC7:
                return TiposUtl.validaCMC7(valor);
            case RG:
                return TiposUtl.validaRg(valor);
            case EMAIL:
                return TiposUtl.validaEmail(valor);
            default:
                return true;
        }
    }

    /**
     * Maximum input length per type, or null when no limit is listed. NUMERO is capped at 3
     * characters, and CPF_CNPJ shares CNPJ's 14.
     */
    public Integer retornaMaxCaracteres(TipoDado tipo) {
        switch (tipo) {
            case DATA:
                return 8;
            case CPF:
                return 11;
            case CNPJ:
            case CPF_CNPJ:
                return 14;
            case TELEFONE:
                return 11;
            case NUMERO:
                return 3;
            case RG:
                return 10;
            default:
                return null;
        }
    }

    //chama solicitaDado sem dispositivo de entrada
    @SuppressWarnings("unchecked")
    protected Dado solicitaDado(String msg, TipoDado tipoDado, String valorPadrao) {
        return solicitaDado(msg, tipoDado, null, valorPadrao);
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaDado(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps) {
        return solicitaDado(msg, tipoDado, disps, null);
    }

    protected String solicitaTexto(String msg, List<DispositivoEntrada> disps) {
        return solicitaTexto(msg, disps, (String) null);
    }

    protected String solicitaTexto(String msg, List<DispositivoEntrada> disps, String valorPadrao) {
        return solicitaTexto(msg, TipoDado.TEXTO, disps, valorPadrao);
    }

    /**
     * When a keyboard exists, its setPesquisaTexto flag is switched on for the read and off
     * afterwards. ESC gives null; otherwise the accepted value comes back as a string.
     */
    protected String solicitaTexto(String msg, TipoDado tipoDado, List<DispositivoEntrada> disps, String valorPadrao) {
        DaldanorTeclado teclado = PdvDaldanor.get().getTeclado();
        if (teclado != null) {
            teclado.setPesquisaTexto(true);
        }
        Dado dado = solicitaDado(msg, tipoDado, disps, valorPadrao);
        if (teclado != null) {
            teclado.setPesquisaTexto(false);
        }
        if (dado.isEsc()) {
            return null;
        }
        return dado.asString();
    }

    /**
     * The default is passed as Double text, so 2.0 becomes '2.0'. When accepted through an empty
     * ENTRA, it is checked by the NUMERO rule like typed input. ESC gives null.
     */
    private Double solicitaNumero(String msg, List<DispositivoEntrada> disps, Double valorPadrao) {
        String strPadrao = valorPadrao != null ? valorPadrao + "" : null;
        Dado dado = solicitaDado(msg, TipoDado.NUMERO, disps, strPadrao);
        if (dado.isEsc()) {
            return null;
        }
        return dado.asDouble();
    }

    @SuppressWarnings("unchecked")
    protected Double solicitaNumero(String msg, List<DispositivoEntrada> disps) {
        return solicitaNumero(msg, disps, null);
    }

    protected Double solicitaNumero(String msg, Double valorPadrao) {
        return solicitaNumero(msg, null, valorPadrao);
    }

    /**
     * Integer prompt. The default becomes its decimal text, so 5 becomes '5'. ESC gives null;
     * otherwise the result is asInt of the accepted value.
     */
    protected Integer solicitaInteiro(String msg, List<DispositivoEntrada> disps, Integer valorPadrao) {
        String strPadrao = valorPadrao != null ? valorPadrao + "" : null;
        Dado dado = solicitaDado(msg, TipoDado.INTEIRO, disps, strPadrao);
        if (dado.isEsc()) {
            return null;
        }
        return dado.asInt();
    }

    @SuppressWarnings("unchecked")
    protected Integer solicitaInteiro(String msg, Integer valorPadrao) {
        return solicitaInteiro(msg, null, valorPadrao);
    }

    protected Integer solicitaInteiro(String msg) {
        return solicitaInteiro(msg, (Integer) null);
    }

    /**
     * Same INTEIRO validation as solicitaInteiro, with no default or device list, returning
     * asLong.
     */
    protected Long solicitaLong(String msg) {
        Dado dado = solicitaDado(msg, TipoDado.INTEIRO, null, null);
        if (dado.isEsc()) {
            return null;
        }
        return dado.asLong();
    }

    /**
     * Money prompt. A default is rounded to whole cents and formatted: 7.25 becomes 725 cents and
     * is shown from 7.25 again. The loop repeats until an ENTRA packet, and ESC returns null.
     */
    protected Double solicitaMoeda(String msg, List<DispositivoEntrada> disps, Double valorPadrao) {
        Dado dado;
        do {
            String strPadrao = null;
            if (valorPadrao != null) {
                long moeda = Math.round(valorPadrao * 100);
                strPadrao = moeda + "";
                strPadrao = Utl.formataMoeda(Double.parseDouble(strPadrao) / 100);
            }
            dado = solicitaDado(msg, TipoDado.MOEDA, disps, strPadrao);
            if (dado.isEsc()) {
                return null;
            }
        } while (!dado.isEntra());
        return dado.asMoney();
    }

    @SuppressWarnings("unchecked")
    protected Double solicitaMoeda(String msg, Double valorPadrao) {
        return solicitaMoeda(msg, null, valorPadrao);
    }

    protected Double solicitaMoeda(String msg) {
        return solicitaMoeda(msg, (Double) null);
    }

    @SuppressWarnings("unchecked")
    protected Integer solicitaOpcao(String msg, List<Tuple2<Integer, String>> opcoes, Integer fontSize, String header) {
        DlgFuture dlg = tela.dlgListaSelecao(msg, opcoes, fontSize, header);
        try {
            Dado dado = leEntrada(msg, TipoDado.INTEIRO);
            if (dado.isEsc()) {
                DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + ": Operação abortada com ESC");
                return null;
            }
            int ret = dado.asInt();
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + " - Valor informado: " + ret);
            return ret;
        } finally {
            // The list dialog is closed on every exit, including ESC.
            dlg.fechar();
        }
    }

    protected Integer solicitaOpcao(String msg, List<Tuple2<Integer, String>> opcoes) {
        return solicitaOpcao(msg, opcoes, (Integer) null, (String) null);
    }

    protected Integer solicitaOpcao(String msg, List<Tuple2<Integer, String>> opcoes, Integer fontSize) {
        return solicitaOpcao(msg, opcoes, fontSize, (String) null);
    }

    protected Integer solicitaOpcao(String msg, List<Tuple2<Integer, String>> opcoes, String header) {
        return solicitaOpcao(msg, opcoes, (Integer) null, header);
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaMultiOpcaoDado(String msg, List<Tuple2<Integer, String>> opcoes, String header, String footer) {
        DlgFuture dlg = tela.dlgListaSelecao(msg, opcoes, true, header, footer);
        try {
            return leEntrada(msg, TipoDado.TEXTO);
        } finally {
            dlg.fechar();
        }
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer, String>> opcoes, Integer fontSize, String header) {
        return solicitaOpcaoDado(msg, opcoes, fontSize, header, false);
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer, String>> opcoes, Integer fontSize, String header, boolean mantemDlgAberto) {
        DlgFuture dlg = null;
        if (!mantemDlgAberto || tela.getDialogoAberto() == null) {
            dlg = tela.dlgListaSelecao(msg, opcoes, fontSize, header);
        }
        try {
            Dado dado = leEntrada(msg, TipoDado.INTEIRO);
            if (dado.isEsc()) {
                DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + ": Operação abortada com ESC");
                return dado;
            }
            int ret = dado.asInt();
            DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR, msg + " - Valor informado: " + ret);
            return dado;
        } finally {
            // dlg is always set when mantemDlgAberto is false, so closing only in that case never
            // touches a reused dialog.
            if (!mantemDlgAberto) {
                dlg.fechar();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer, String>> opcoes) {
        return solicitaOpcaoDado(msg, opcoes, (Integer) null, (String) null);
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer, String>> opcoes, Integer fontSize) {
        return solicitaOpcaoDado(msg, opcoes, fontSize, (String)null);
    }

    @SuppressWarnings("unchecked")
    protected Dado solicitaOpcaoDado(String msg, List<Tuple2<Integer, String>> opcoes, String header) {
        return solicitaOpcaoDado(msg, opcoes, (Integer) null, header);
    }

    /**
     * Numbers the strings from 1 for display and converts the answer back to a zero-based index,
     * so choosing '3 - X' returns 2. ESC gives null.
     */
    protected Integer solicitaOpcaoLista(String msg, List<String> lista) {
        List<Tuple2<Integer, String>> opcoes = new ArrayList<>(lista.size());
        for (int i = 0; i < lista.size(); i++) {
            Tuple2<Integer, String> item = new Tuple2<>(i + 1, (i + 1) + " - " + lista.get(i));
            opcoes.add(item);
        }
        Integer ret = solicitaOpcao(msg, opcoes);
        if (ret != null) {
            return ret - 1;
        }
        return null;
    }

    /**
     * Sorts operations by code and lists each as 'code - description'. Codes of 500 or more are
     * left out, except REGISTRA_FINALIZADORA on a self-checkout. The typed code is mapped back
     * with fromCodigo; an unknown code shows an error and returns null, and ESC also returns null.
     */
    protected Operacao solicitaOperacaoLista(Collection<Operacao> lista) {
        List<Operacao> lst = new ArrayList<>(lista);
        Collections.sort(lst, (o1, o2) -> Integer.compare(o1.getCodigo(), o2.getCodigo()));
        List<Tuple2<Integer, String>> opcoes = new ArrayList<>(lst.size());
        for (Operacao oper : lst) {
            if (oper.getCodigo() >= 500 && !(oper == REGISTRA_FINALIZADORA && pdvDaldanor.isSelfCheckout())) {
                continue;
            }
            Tuple2<Integer, String> item = new Tuple2<>(oper.getCodigo(), oper.getCodigo() + " - " + oper.getDescricao());
            opcoes.add(item);
        }
        Integer ret = solicitaOpcao("Função", opcoes);
        if (ret != null) {
            Operacao oper = Operacao.fromCodigo(ret);
            if (oper == null) {
                msgErro("Função não encontrada: " + ret);
            }
            return oper;
        }
        return null;
    }

    /**
     * Filters the operations allowed in the current PDV status. On a self-checkout that is not a
     * payment terminal, only self-permitted operations remain; elsewhere, self-only ones are
     * removed. solicitaOperacaoLista then applies the code limit and sorting.
     */
    protected Operacao solicitaOperacaoStatusAtual() {
        Set<Operacao> lista = Operacao.operacoesStatus(pdvDaldanor.statusAtual());
        Set<Operacao> opersPermitidasSelf = Operacao.getOperacoesSelf();
        Set<Operacao> opersSomenteSelf = Operacao.getOperacoesSomenteSelf();
        Set<Operacao> ret = new HashSet<>(lista.size());
        for (Operacao op : lista) {
            if (pdvDaldanor.isSelfCheckout() && !pdvDaldanor.isTerminalPagamento()) {
                if (opersPermitidasSelf.contains(op)) {
                    ret.add(op);
                }
            } else {
                if (!opersSomenteSelf.contains(op)) {
                    ret.add(op);
                }
            }
        }
        lista = ret;
        return solicitaOperacaoLista(lista);
    }

    /**
     * Three-option prompt with no way out: it repeats until a key maps to 1, 2 or 3, using the
     * same code-minus-one rule as confirma. The bracketed text is built only for the log.
     */
    public Integer solicitaCupomVerde() {
        DlgFuture dlg = null;
        try {
            while (true) {
                String[] opcoes = new String[]{"Sim, com CPF/CNPJ", "Sim, sem CPF/CNPJ", "Não"};
                StringBuilder sb = new StringBuilder();
                int i = 1;
                for (String txt : opcoes) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append("[" + i++ + ":" + txt + "]");
                }
                String titulo = "Deseja Cupom Verde?";
                dlg = tela.dlgCupomVerde(titulo,opcoes);
                Tecla resp = entradaDado.aguardaTecla();
                int num = resp.getCodigo() - 1;
                if (num >= 1 && num <= opcoes.length) {
                    DaldanorLogger.logDebugger(TagPdv.OPERACAO_OPERADOR,
                            titulo + " | Ações: " + sb.toString() + " - Valor informado: " + num);
                    return num;
                }
                msgErro("Somente são aceitas teclas entre 1 e " + opcoes.length);
            }
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }

    /**
     * Prompt driven by a CRM response. With isEntrada, the typed value is set on the first button
     * whose isEntra matches the key pressed, ENTRA or ESC, and that button is returned. Other
     * packets, or no matching button, show an error and repeat. Without isEntrada, a number key
     * picks the button at that position, so option 2 returns the second button.
     */
    public CrmRespostaMensageriaBotoes solicitaMensagemInterativa(CrmMensageriaResposta crmRespostaMensageria) {
        DlgFuture dlg = null;
        try {
            while (true) {
                dlg = tela.dlgMensagemInterativa(crmRespostaMensageria);
                List<CrmRespostaMensageriaBotoes> botoes = crmRespostaMensageria.getRespostasBotoes();
                if (crmRespostaMensageria.isEntrada()) {
                    Dado dado = leEntrada();
                    // The cast expects the read to have produced a String value.
                    String inputDigitado = (String) dado.valor;
                    if (dado.isEntra() || dado.isEsc()) {
                        boolean isEntra = dado.isEntra();
                        for (CrmRespostaMensageriaBotoes b : botoes){
                            if (b.isEntra() == isEntra) {
                                b.setValorDigitado(inputDigitado);
                                return b;
                            }
                        }
                    }
                    msgErro("Seleção inválido, necessário entra para confirmar operação ou esc para cancelar");
                } else {
                    Tecla resp = entradaDado.aguardaTecla();
                    int qtdeBotoes = botoes.size();
                    // BACKSPACE is ignored without an error.
                    if (resp != Tecla.BACKSPACE) {
                        int num = resp.getCodigo() - 1;
                        if (num >= 1 && num <= qtdeBotoes) {
                            return botoes.get(num - 1);
                        }
                        msgErro("Somente são aceitas teclas entre 1 e " + qtdeBotoes);
                    }
                }
            }
        } finally {
            if (dlg != null) {
                dlg.fechar();
            }
        }
    }
}

/*
 * Boots and holds the runtime state of one checkout terminal, created lazily by get(). Startup
 * reads the local config, finds the Pdv record (forcing a table load from the server when it is
 * missing), reconciles the local open or closed register state with the latest opening and closing
 * the server reports, and then builds each configured device. After startup it keeps a stack of
 * PdvStatus values whose top is persisted in PdvLocal, a customer-status history with timed
 * fallbacks, and a JSON work cookie on PdvLocal. The COO and NF counters live in fields and are
 * written back as local config properties, and DAO hooks rewrite the COO whenever movement records
 * change.
 */
package daldanor.pdv;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple3;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.conexao.broadcast.DaldanorReceiver;
import daldanor.conexao.broadcast.DaldanorSender;
import daldanor.controller.BaseController;
import daldanor.controller.BaseIO;
import daldanor.controller.PdvController;
import daldanor.controller.TipoStatusCliente;
import daldanor.controller.TipoWorkCookie;
import daldanor.controller.WorkFlowController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.LojaDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.PdvDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.PdvValorDao;
import daldanor.daos.SatDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaItemVasilhameDao;
import daldanor.daos.VendaPedidoDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.dispositivos.DaldanorBalanca;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.dispositivos.DaldanorEsteira;
import daldanor.dispositivos.DaldanorLeitor;
import daldanor.dispositivos.DaldanorPinpad;
import daldanor.dispositivos.DaldanorPosteSinalizacao;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Display;
import daldanor.dispositivos.Dispositivo;
import daldanor.dispositivos.Gaveta;
import daldanor.dispositivos.nf.NfRemoto;
import daldanor.dispositivos.sat.SatRemoto;
import daldanor.dispositivos.teclados.DaldanorTeclado;
import daldanor.dispositivos.teclados.DaldanorTecladoAndroidlmpl;
import daldanor.dispositivos.teclados.DaldanorTecladoConvencionalImpl;
import daldanor.dispositivos.teclados.DaldanorTecladoFourth44DinImpl;
import daldanor.dispositivos.teclados.DaldanorTecladoFourth65DinImpl;
import daldanor.dispositivos.teclados.DaldanorTecladoFourthImpl;
import daldanor.dispositivos.teclados.DaldanorTecladoAlvonia55Impl;
import daldanor.dispositivos.teclados.DaldanorTecladoSmak44DinImpl;
import daldanor.dispositivos.teclados.DaldanorTecladoSmakImpl;
import daldanor.entidades.Configs;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Operacao;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.PdvComportamento;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvTela;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.Sat;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaItemVasilhame;
import daldanor.entidades.VendaPedido;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.PluginLoader;
import daldanor.integracao.crm.CrmTipo;
import daldanor.job.Jobs;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.portas.DaldanorPort;
import daldanor.portas.DaldanorPortTCPImpl;
import daldanor.promocao.PromocaoService;
import daldanor.service.ConfigService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.Tela;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Every consumer reaches the single instance through get(), which runs initialize() exactly once,
 * right after the private constructor.
 */
public class PdvDaldanor implements Initializable {
    /**
     * Printed, together with the Pdv code, in the banner that iniciaLoopEventos writes to the
     * console and the log.
     */
    public static final String versao = "3.13.07.c";
    /**
     * Assigned before initialize() runs, so any get() call reached during initialization returns
     * this same object instead of building a second one.
     */
    private static PdvDaldanor   instance;
    private Pdv pdv;
    private PdvLocal pdvLocal;
    private BaseIO baseIO;
    private OperacoesPermitidas operacoesPermitidas;
    private EntradaDado entradaDado;

    /**
     * Source of the startup settings: PdvFabrica.carregaConfigLocal() returns a Retorno, and
     * carregaConfigLocal() below copies its values into this object's fields.
     */
    public interface ConfigLocal{
        Retorno carregaConfigLocal();
        /**
         * Plain holder for the local config values. carregaConfigLocal trims and splits debug and
         * debugDao on commas, so both must be non-null whenever a Retorno is returned.
         */
        class Retorno {
            private String servidor;
            private int codigoLoja;
            private int codigoPdv;
            private int numeroNF;
            private int ultimoCoo;
            private String guidPdv;
            private String appContextPath;
            private boolean exibirLogConsole;
            private String debug;
            private String debugDao;
            private String nomeLeiaute;
            public void setServidor(String servidor) {
                this.servidor = servidor;
            }
            public String getServidor() {
                return servidor;
            }
            public void setCodigoLoja(int codigoLoja) {
                this.codigoLoja = codigoLoja;
            }
            public int getCodigoLoja() {
                return codigoLoja;
            }
            public void setCodigoPdv(int codigoPdv) {
                this.codigoPdv = codigoPdv;
            }
            public int getCodigoPdv() {
                return codigoPdv;
            }
            public void setUltimoCoo(int ultimoCoo) {
                this.ultimoCoo = ultimoCoo;
            }
            public int getUltimoCoo() {
                return ultimoCoo;
            }
            public void setNumeroNF(int numeroNF) {
                this.numeroNF = numeroNF;
            }
            public int getNumeroNF() {
                return numeroNF;
            }
            public void setGuidPdv(String guidPdv) {
                this.guidPdv = guidPdv;
            }
            public String getGuidPdv() {
                return guidPdv;
            }
            public String getAppContextPath() {
                return appContextPath;
            }
            public void setAppContextPath(String appContextPath) {
                this.appContextPath = appContextPath;
            }
            public boolean isExibirLogConsole() {
                return exibirLogConsole;
            }
            public void setExibirLogConsole(boolean exibirLogConsole) {
                this.exibirLogConsole = exibirLogConsole;
            }
            public String getDebug() {
                return debug;
            }
            public void setDebug(String debug) {
                this.debug = debug;
            }
            public String getDebugDao() {
                return debugDao;
            }
            public void setDebugDao(String debugDao) {
                this.debugDao = debugDao;
            }
            public String getNomeLeiaute() {
                return nomeLeiaute;
            }
            public void setNomeLeiaute(String nomeLeiaute) {
                this.nomeLeiaute = nomeLeiaute;
            }

        }
    }


    /**
     * One customer-facing status: status is the trimmed, uppercased name, statusTempo is the
     * number of idle seconds before it expires (0 means it never expires), and statusRetorno is
     * the status that takes over afterwards, or "#RETORNAR" to go back to the previous one.
     */
    private static class StatusCliente{
        String status;
        int statusTempo;
        String statusRetorno;
    }

    /**
     * Lazy accessor. The first call builds the object and runs the whole startup, which includes
     * database access and device creation. Later calls return the stored instance.
     */
    public static PdvDaldanor get() {
        if (instance == null) {
            instance = new PdvDaldanor();
            instance.initialize();
        }
        return instance;
    }

    private PdvDaldanor() {
    }

    /**
     * Used as a stack through push, peek and pop, so the first element is the current status.
     * contains() is checked before every push, which keeps each status in the stack at most once.
     */
    private Deque<PdvStatus> status = new ConcurrentLinkedDeque<PdvStatus>();
    /**
     * Current customer status; null means no status is set.
     */
    private StatusCliente statusCliente;
    /**
     * History for "#RETORNAR": setStatusCliente appends the replaced status, which may be null,
     * and trims the oldest entries once there are more than 10. retornaStatusAnterior takes
     * entries from the end.
     */
    private LinkedList<StatusCliente> statusClienteRetorno = new LinkedList<StatusCliente>();


    /**
     * In the code shown, only Display objects are added here: the keyboard's display or, when
     * there is none, DlgEntradaDado.display. getDisplays() filters on that type.
     */
    private List<Dispositivo> dispositivos = new ArrayList<Dispositivo>();

    private PdvLocalDao pdvLocalDao;

    private DaldanorBalanca balanca;
    /**
     * Scale for self-checkout. iniciaDispositivos switches on setIgnoraZeroInstabilidade for it,
     * which the counter scale does not get.
     */
    private DaldanorBalanca balancaSelf;

    private DaldanorBiometria daldanorBiometria;

    private DaldanorLeitor leitor;
    private DaldanorEsteira esteiraSelf;
    private DaldanorPinpad pinpad;
    private Gaveta gaveta;
    /**
     * Set by the Fourth, Smak and Alvonia layouts. CONVENCIONAL and ANDROID go to
     * tecladoConvencional instead, and getTeclado() prefers this field when both are set.
     */
    private DaldanorTeclado teclado;
    private DaldanorTeclado tecladoConvencional;

    private DaldanorPosteSinalizacao posteSinalizacao;

    private PdvTela pdvTela;

    private SATDaldanor satDaldanor;
    private NFDaldanor nfDaldanor;
    /**
     * The first printer that was created successfully; it is the default for callers of
     * getDispositivoImpressao().
     */
    private DispositivoImpressao dispositivoImpressao;
    /**
     * Every printer that was created, in configuration order, including the default printer.
     */
    private List<DispositivoImpressao> dispositivosImpressao = new ArrayList<DispositivoImpressao>();

    /**
     * Static and starting as true. The connection callback set in initialize() and setRedeAtiva
     * update it.
     */
    private static boolean redeAtiva = true;

    private String servidor;
    private int codigoLoja;
    private int codigoPdv;
    private int numeroNF;
    /**
     * Last COO used. getProximoCoo increments it, and startup can raise it from the server's value
     * or from the sync logs.
     */
    private int coo;
    private String guidPdv;

    /**
     * Display message saved by setEfetuandoCarga and put back by removeEfetuandoCarga.
     */
    private String ultimaMsg;
    private WorkFlowSelfServiceBasico workFlowSelfServiceBasico;
    private boolean execFechamento24HorasAutonomo;
    private boolean verificaTempoInatividade;

    /**
     * Exception caught in the background startup job; it is kept here because that job cannot
     * throw it to the caller of iniciaLoopEventos.
     */
    private Exception erroLoopEventos;

    private boolean outroPdvAbertoRede;

    private DaldanorConexao conexaoPdvServer;

    private static String modeloDispositivo;

    /**
     * Read from SELF_BLOUEIA_ERRO_CONEXAO_TEF in iniciaDispositivos and exposed through
     * isBloqeuiaErroConexaoTef().
     */
    private boolean bloqueiaErroConexaoTef;

    /**
     * Runs the startup steps in a fixed order. The connection and DAO come first, then
     * iniciaLocal, which sets pdv, then iniciaDispositivos, which iterates pdv.getDispositivos().
     * After that come the printer check, the permitted operations, the DAO hooks and the
     * promotions. A failure before the promotions step propagates to the caller of get().
     */
    @Override
    public void initialize() {
        conexaoPdvServer = PdvFabrica.getInstance().criarConexao();
        // The connection reports network state changes through this callback, which keeps
        // redeAtiva and the STATUS_REDE text on the screen up to date.
        conexaoPdvServer.setStatusRede(status -> setRedeAtiva(status));
        operacoesPermitidas = new OperacoesPermitidas();
        pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
        entradaDado = new EntradaDado();

        iniciaLocal();
        iniciaDispositivos();
        
        // When GER_IMP_OBRIGATORIO is true and no printer was created, startup stops here.
        // operacoesPermitidas.initialize() and the DAO hooks are never reached.
        boolean impObrigatorio = ConfigService.getInstance().asBoolean(Configs.GER_IMP_OBRIGATORIO);
        if (impObrigatorio && dispositivoImpressao == null) {
            throw new ApplicationException("Não existe um dispositivo de impressão configurado para esse pdv.");
        }
        operacoesPermitidas.initialize();
        if (posteSinalizacao != null) {
            posteSinalizacao.apagaTodos();
        }
        initEventosAfter();

        try {
            // Loading promotions is optional for startup: a failure only marks the "PROMOCAO"
            // startup item as failed (second argument true) and initialize still returns normally.
            PdvFabrica.getInstance().criaItemInicializacao("PROMOCAO", "Carregando promoções ativas...");
            PromocaoService.getInstance();
            PdvFabrica.getInstance().alteraItemInicializacao("PROMOCAO", false);
        } catch (Exception e) {
            PdvFabrica.getInstance().alteraItemInicializacao("PROMOCAO", true);
        }

    }

    /**
     * Registers callbacks so the current coo is written to the local config after every Venda
     * insert, update or delete, every OutrasOperacoes insert or update, and every PdvValor insert.
     * The persisted counter therefore follows the in-memory one each time those records change.
     */
    private void initEventosAfter() {
        Dao.getDaoMov(VendaDao.class).setOnAfterInsert(() -> { setNumeroCoo(); return null; });
        Dao.getDaoMov(VendaDao.class).setOnAfterUpdate(() -> { setNumeroCoo(); return null; });
        Dao.getDaoMov(VendaDao.class).setOnAfterDelete(() -> { setNumeroCoo(); return null; });

        Dao.getDaoMov(OutrasOperacoesDao.class).setOnAfterInsert(() -> { setNumeroCoo(); return null; });
        Dao.getDaoMov(OutrasOperacoesDao.class).setOnAfterUpdate(() -> { setNumeroCoo(); return null; });

        Dao.getDaoMov(PdvValorDao.class).setOnAfterInsert(() -> { setNumeroCoo(); return null; });
    }

    /**
     * Resolves pdv and pdvLocal for this terminal, brings the local register state into line with
     * the server, and then builds the status stack. It must run before iniciaDispositivos because
     * it sets pdv and the counters.
     */
    private void iniciaLocal() {
        // Counts failed lookups in the loop below; the fourth failure aborts startup.
        int tentativaSincTabela = 0;
        carregaConfigLocal();
        boolean pdvNovoOuLimpo = false;
        try {
            // "1 = 1" reads any row, only to see whether the movement database already has local
            // state. If the read throws, a version mismatch with the server becomes an
            // AbortException and any other error is rethrown.
            pdvLocal = pdvLocalDao.firstResult("1 = 1");
        } catch (Exception e) {
            if (!DaldanorSincronizacao.verificaCompatibilidade()) {
                throw new AbortException("A versão do PDV não é compatível com a versão do Server");
            }else {
                throw e;
            }

        }

        // An empty PdvLocal table means a new or wiped terminal. The load check runs here, and the
        // flag keeps it from running again further down and records the load time at the end.
        if (pdvLocal == null) {
            DaldanorSincronizacao.getInstance().verificaCarga(guidPdv);
            pdvNovoOuLimpo = true;
        }

        // Retry loop for finding the Pdv by store id, code and GUID. A failure in the outer try
        // forces another table load and loops again. With the post-increment check, failures 1 to
        // 3 retry and failure 4 aborts. Because trataErroSincTabela always throws, a failed load
        // inside the catch block leaves the loop at once, while one inside the try is caught and
        // retried.
        while (true) {
            try {
                PdvDao pdvDao = Dao.getDao(PdvDao.class);
                Loja loja = Dao.getDao(LojaDao.class).findKey(codigoLoja);
                if (loja == null) throw new AbortException("Loja não encontrada: " + codigoLoja);
                // The query is built by string concatenation. The GUID is quoted because it is
                // text, while the store id and code are numbers.
                String query = "lojaId = " + loja.getId() + " and codigo = " + codigoPdv + " and guidDispositivo = '" + guidPdv + "'";
                pdv = pdvDao.firstResult(query);
                // When the Pdv is not found, one table load is attempted before giving up. If it
                // is still missing, the AbortException thrown here is caught by the outer catch
                // and counts as a failed attempt.
                if (pdv == null) {
                    try {
                        DaldanorSincronizacao.getInstance().sincCargaTabela(guidPdv, null);
                    } catch (Exception e1) {
                        trataErroSincTabela(e1);
                    }
                    pdv = pdvDao.firstResult(query);
                    if (pdv == null) throw new AbortException("Pdv " + codigoPdv + " não encontrado na loja " + codigoLoja);
                }
            } catch (Exception e) {
                // Lowercased message of the last failure, used as the start of the final abort
                // text.
                String msg = e.getMessage().toLowerCase();
                try {
                    DaldanorSincronizacao.getInstance().sincCargaTabela(guidPdv, null);
                } catch (Exception e1) {
                    trataErroSincTabela(e1);
                }
                if (tentativaSincTabela++ >= 3) {
                    throw new AbortException(msg + ", houve um problema na sincronização da carga de tabelas. Verifique as informações do PDV.");
                }
                continue;
            }
            break;
        }
        // Re-read for this specific pdv id, because the earlier "1 = 1" probe could have returned
        // a row for a different terminal.
        pdvLocal = pdvLocalDao.firstResult("pdvid = " + pdv.getId());
        if (!pdvNovoOuLimpo) {
            DaldanorSincronizacao.getInstance().verificaCarga(guidPdv);
        }
        try {
            // The "PDVLOCAL" startup item is marked as failed if anything in this block throws,
            // and the exception is then rethrown.
            PdvFabrica.getInstance().criaItemInicializacao("PDVLOCAL", "Buscando as informações do pdv no servidor...");
            if (pdvLocal == null) {
                iniciaPdvLocal();
            } else {
                // Server tuple, as used here: a is the server's last COO, b the NF number, c the
                // last opening and d the last closing. ret can be null, and every use below checks
                // for that.
                Tuple4<Integer, Integer, PdvValor, PdvValor> ret = carregaUltimasInfoPdvServidor();
                PdvValor aberturaLocal = Dao.getDaoMov(PdvValorDao.class).getUltimaAbertura(getPdv(), null);
                // Latest local operator closing or Z reduction for this Pdv, ordered newest first
                // by id and then by time.
                PdvValor fechamentoLocal = Dao.getDaoMov(PdvValorDao.class).firstResult("pdvId = " + pdv.getId() + " and tipo in ("+ PdvValorTipo.FECHAMENTOOPERADOR.getCodigo() + ", " + PdvValorTipo.REDUCAOZ.getCodigo() + " ) order by id desc, dataHora desc");
                try{
                    // The movement database file name starts with the date in day (2), month (2)
                    // and year (4) characters. They are rejoined with slashes for parseDate, the
                    // reverse of trataDBMovimento, which builds the name from dateToStr with the
                    // slashes removed.
                    String nomeBdMov = PdvFabrica.getInstance().getArquivoDBMov();
                    nomeBdMov = nomeBdMov.substring(nomeBdMov.lastIndexOf(File.separatorChar)+1);
                    Date dataArquivo = DateUtils.parseDate(nomeBdMov.substring(0, 2) + "/" + nomeBdMov.substring(2, 4) + "/"  + nomeBdMov.substring(4, 8) );
                    // A local opening on a different day from the file name means the file holds
                    // another day's movement, so startup stops. A name that does not parse only
                    // logs the ParseException, and startup goes on.
                    if (aberturaLocal != null && !DateUtils.sameDateIgnoreTime( dataArquivo, aberturaLocal.getDataHora())) {
                        String msgErro = "O movimento do arquivo de banco do movimento, não correspondente ao nome do arquivo, por favor acerte o nome do arquivo para prosseguir!";
                        DaldanorLogger.error(msgErro);
                        throw new ApplicationException(msgErro);
                    }
                }catch (ParseException e) {
                    DaldanorLogger.error(e);
                }
                PdvValor aberturaServidor = ret != null && ret.c != null ? ret.c : null;
                // The register is closed locally with no fiscal date, and the server's opening
                // falls on a later day than the local one. A movement database is prepared for the
                // server opening's date before the state is reconciled.
                if (pdvLocal.getStatus() == PdvStatus.CAIXA_FECHADO && pdvLocal.getDataFiscal() == null && aberturaServidor != null && aberturaLocal !=null
                        && DateUtils.daysInterval(aberturaLocal.getDataHora(), aberturaServidor.getDataHora()) > 0) {
                    trataDBMovimento(aberturaServidor.getDataHora());
                }
                // Reconciliation runs only when there are no sync-log rows other than CUPOM_VERDE
                // and SINC_LIBERACAO and no sale is active. Otherwise the stored status, dates and
                // operator are left as they are.
                List<LogSincronizacao> logs = Dao.getDaoMov(LogSincronizacaoDao.class).list("tipo not in (" + LogSincronizacaoTipo.CUPOM_VERDE.getCodigo() + "," +  LogSincronizacaoTipo.SINC_LIBERACAO.getCodigo() + ")" );
                if (logs.isEmpty() && pdvLocal.getVendaAtiva() == null) {
                    if (ret != null) {
                        PdvValor abertura = ret.c;
                        PdvValor fechamento = ret.d;
                        // For both the opening and the closing, the later of the server and local
                        // records wins, and a local closing fills in when the server has none.
                        if (abertura != null && aberturaLocal != null && aberturaLocal.getDataHora().after(abertura.getDataHora())) abertura = aberturaLocal;
                        if (fechamento != null && fechamentoLocal != null && fechamentoLocal.getDataHora().after(fechamento.getDataHora())) fechamento = fechamentoLocal;
                        if (fechamento == null && fechamentoLocal != null) fechamento = fechamentoLocal;
                        // temFechamento counts as closed when there is no opening,
                        // or a Z reduction on the same day as the opening, or a closing later than
                        // the opening.
                        boolean temFechamento = (abertura == null) || (abertura != null && fechamento != null && DateUtils.daysInterval(abertura.getDataHora(), fechamento.getDataHora()) == 0 && fechamento.getTipo() == PdvValorTipo.REDUCAOZ) || (abertura != null && fechamento != null  && fechamento.getDataHora().after(abertura.getDataHora()));
                        // If the server's COO is ahead, the server holds operations this database
                        // lacks, so state is taken from temFechamento. When it is open, abertura
                        // is non-null, because a missing opening sets temFechamento.
                        if (coo < ret.a) {
                            pdvLocal.setPdv(pdv);
                            pdvLocal.setStatus(temFechamento ? PdvStatus.CAIXA_FECHADO : PdvStatus.CAIXA_ABERTO);
                            // The fiscal date is the opening day with the time cut off, while the
                            // financial date below keeps the full opening timestamp.
                            pdvLocal.setDataFiscal(temFechamento ? null : DateUtils.trunc(abertura.getDataHora()));
                            pdvLocal.setDataFinanceira(temFechamento? null : (abertura != null ? abertura.getDataHora() : null ));
                            pdvLocal.setOperadorAtivo(temFechamento? null : (abertura != null ? abertura.getOperador() : null ));
                        } else if (abertura != null && fechamento != null) {
                            boolean isReducaoZ = fechamento.getTipo() == PdvValorTipo.REDUCAOZ;
                            boolean aberturaAntesdoFechamento = abertura.getDataHora().before(fechamento.getDataHora());
                            int intervaloAbertura = DateUtils.daysInterval( abertura.getDataHora() , fechamento.getDataHora());

                            boolean caixaFechado = intervaloAbertura == 0 && (aberturaAntesdoFechamento);
                            // When the closing comes first, for example yesterday's closing
                            // followed by today's opening, the fiscal date is the opening day and
                            // the register stays open.
                            Date dataFiscal = aberturaAntesdoFechamento ? DateUtils.trunc(fechamento.getDataHora()) : DateUtils.trunc(abertura.getDataHora());
                            
                            // Terminal consultation mode is kept as the open state instead of
                            // being replaced by CAIXA_ABERTO.
                            PdvStatus status = pdvLocal.getStatus() == PdvStatus.MODO_TERMINAL_CONSULTA ? PdvStatus.MODO_TERMINAL_CONSULTA : PdvStatus.CAIXA_ABERTO;
                            // In 24-hour operator mode a Z reduction never counts as closing the
                            // register, and a fiscal date from an earlier day is moved to today.
                            if (getPdv().getComportamento() == PdvComportamento.VINTEQUATROHORASOPERADOR) {
                                caixaFechado = caixaFechado && !( isReducaoZ);
                                dataFiscal = DateUtils.sameDateIgnoreTime(dataFiscal, new Date())? dataFiscal : DateUtils.trunc(new Date());
                            } 
                            pdvLocal.setStatus(caixaFechado ? PdvStatus.CAIXA_FECHADO : status);
                            pdvLocal.setOperadorAtivo(caixaFechado ? null : abertura.getOperador());
                            // After a Z reduction closes the day the fiscal date is cleared. An
                            // operator closing keeps the day it belongs to.
                            pdvLocal.setDataFiscal(caixaFechado && isReducaoZ ? null : dataFiscal);
                            pdvLocal.setDataFinanceira(caixaFechado ? null : abertura.getDataHora());
                        } else if (abertura != null) {
                            pdvLocal.setStatus(PdvStatus.CAIXA_ABERTO);
                            pdvLocal.setOperadorAtivo(abertura.getOperador());
                            pdvLocal.setDataFiscal(DateUtils.trunc(abertura.getDataHora()));
                            pdvLocal.setDataFinanceira(abertura.getDataHora());
                        } else if ((abertura == null && fechamento != null)) {
                            pdvLocal.setStatus(PdvStatus.CAIXA_FECHADO);
                            pdvLocal.setOperadorAtivo(null);
                            pdvLocal.setDataFiscal(fechamento != null && fechamento.getTipo() == PdvValorTipo.REDUCAOZ ? null : DateUtils.trunc(fechamento.getDataHora()));
                            pdvLocal.setDataFinanceira(null);
                            pdvLocal.setStatus(PdvStatus.CAIXA_FECHADO);
                            pdvLocal.setOperadorAtivo(null);
                            pdvLocal.setDataFiscal(fechamento != null && fechamento.getTipo() == PdvValorTipo.REDUCAOZ ? null : DateUtils.trunc(fechamento.getDataHora()));
                            pdvLocal.setDataFinanceira(null);

                        } else if (abertura == null && fechamento == null && (pdvLocal.getDataFiscal() == null && pdvLocal.getDataFinanceira() == null) && temFechamento) {
                            pdvLocal.setStatus(PdvStatus.CAIXA_FECHADO);
                            pdvLocal.setOperadorAtivo(null);
                        }
                    } else if (aberturaLocal == null && fechamentoLocal == null &&
                                (pdvLocal.getDataFinanceira() == null && pdvLocal.getDataFiscal() == null)) {
                        pdvLocal.setStatus(PdvStatus.CAIXA_FECHADO);
                        pdvLocal.setOperadorAtivo(null);
                    }
                    // The store CNPJ used for validation is filled from the Loja only when it is
                    // still empty.
                    if (StringUtil.nullOrEmpty(pdvLocal.getCnpjLojaValidacao())) {
                        pdvLocal.setCnpjLojaValidacao(pdv.getLoja().getCnpj());
                    }
                    pdvLocalDao.update(pdvLocal);
                }
                // The server's NF number is adopted only when the Pdv has an NF device and the
                // server is ahead. setNumeroNF also writes it to the local config.
                if ((Utils.forAndFind(pdv.getDispositivos(), disp -> disp.getTipo() == PdvDispositivoTipo.NF ? disp : null)) != null ) {
                    if (ret != null && getNumeroNF() < ret.b) {
                        setNumeroNF(ret.b);
                    }
                }
                // A zero COO with sync logs present means the counter was lost, so it is rebuilt
                // from the records those logs point to.
                if (coo == 0 && !logs.isEmpty()) {
                    atualizaCooLogs();
                }

                // When the server's COO is ahead it replaces the local one and is persisted.
                // Example: local 120 and server 125 means the next getProximoCoo returns 126.
                if (ret != null && ret.a > coo) {
                    coo = ret.a;
                    setNumeroCoo();
                }

            }
            PdvFabrica.getInstance().alteraItemInicializacao("PDVLOCAL", false);
        } catch (Exception e) {
            PdvFabrica.getInstance().alteraItemInicializacao("PDVLOCAL", true);
            throw e;
        }

        // The license check is told whether the register ended up open.
        DaldanorSincronizacao.getInstance().verificaLicenca(pdvLocal.getStatus() == PdvStatus.CAIXA_ABERTO);
        // On a new or wiped terminal, the time of the table load that just ran is stored in
        // PdvLocal.
        if (pdvNovoOuLimpo) {
            pdvLocal.setUltimaCarga(DaldanorSincronizacao.getInstance().getUltimaCarga());
            pdvLocalDao.update(pdvLocal);
        }

        // Must run last, because it builds the status stack from the status that reconciliation
        // just settled.
        iniciaStatus();
    }

    /**
     * Always ends in an AbortException after logging. The text names a GUID authentication problem
     * when the cause's message contains "AuthenticationException", and is a generic table-load
     * error otherwise.
     */
    private void trataErroSincTabela(Exception e1) {
        DaldanorLogger.error(e1);
        String msg = "Problema ao forçar carga de tabelas";
        if (e1.getMessage().contains("AuthenticationException")) {
            msg = "Não foi possível autenticar as informações do Pdv com o Servidor, GUID não encontrado. Verifique as configurações do Pdv.";
        }
        throw new AbortException(msg);
    }

    /**
     * Tuple of last COO, NF number, opening and closing from the server, or null when the server
     * gives no answer. The callers check for null.
     */
    private Tuple4<Integer, Integer, PdvValor, PdvValor> carregaUltimasInfoPdvServidor() {
        return DaldanorSincronizacao.getInstance().ultimasInfoPdvServidor();
    }

    /**
     * Copies the local config into the fields before anything else uses them. A missing config
     * aborts, and so does an NF number of 9000000 or more: 8999999 passes and 9000000 aborts. The
     * debug lists are split on commas, and each trimmed, lowercased entry becomes a log tag, so "
     * Dao, Sat " adds "dao" and "sat".
     */
    private void carregaConfigLocal() {
        ConfigLocal.Retorno configLocal = PdvFabrica.getInstance().carregaConfigLocal();
        if (configLocal == null) throw new AbortException("Não foi encontrado as configurações para o pdv.");
        servidor = configLocal.getServidor();
        codigoLoja = configLocal.getCodigoLoja();
        codigoPdv = configLocal.getCodigoPdv();
        numeroNF = configLocal.getNumeroNF();
        coo = configLocal.getUltimoCoo();
        if (numeroNF >= 9000000) {
            throw new AbortException("Número da NF configurado não pode ser maior que 9.000.000");
        }
        guidPdv = configLocal.getGuidPdv();
        DaldanorLogger.setShowConsoleLog(configLocal.isExibirLogConsole());
        for (String item : configLocal.getDebugDao().trim().split(",")) {
            DaldanorLogger.addLogTag(item.trim().toLowerCase());
        }
        for (String item : configLocal.getDebug().trim().split(",")) {
            DaldanorLogger.addLogTag(item.trim().toLowerCase());
        }
    }

    /**
     * Builds PdvLocal from the server's data on a terminal with no local row; without server data
     * startup stops. The register is open unless there is no opening or the closing is after it.
     * Example: an opening today with a closing from yesterday gives open, with the fiscal date set
     * to today and the financial date set to the opening time.
     */
    private void iniciaPdvLocal() {
        DaldanorLogger.info("Carregando configurações/cadastros...");
        Tuple4<Integer, Integer, PdvValor, PdvValor> ret = carregaUltimasInfoPdvServidor();
        if (ret == null) throw new ApplicationException("Não é possível iniciar o pdv, erro na comunicação com o servidor!");
        PdvValor abertura = ret.c;
        PdvValor fechamento = ret.d;
        boolean isCaixaAberto = true;
        if (abertura == null && fechamento == null) {
            isCaixaAberto = false;
        }
        if (abertura == null && fechamento != null) {
            isCaixaAberto = false;
        }
        if (abertura != null && fechamento != null && fechamento.getDataHora().after(abertura.getDataHora())) {
            isCaixaAberto = false;
        }
        pdvLocal = new PdvLocal();
        pdvLocal.setId(null);
        pdvLocal.setPdv(pdv);
        pdvLocal.setStatus(isCaixaAberto ? PdvStatus.CAIXA_ABERTO : PdvStatus.CAIXA_FECHADO);
        pdvLocal.setCnpjLojaValidacao(pdv.getLoja().getCnpj());
        pdvLocal.setDataFinanceira(isCaixaAberto ? abertura.getDataHora() : null );
        pdvLocal.setOperadorAtivo(isCaixaAberto ? abertura.getOperador() : null);
        if (isCaixaAberto) {
            pdvLocal.setDataFiscal(DateUtils.trunc(abertura.getDataHora()));
        }else if (fechamento != null && fechamento.getTipo() == PdvValorTipo.FECHAMENTOOPERADOR) {
            pdvLocal.setDataFiscal(fechamento.getDataHora());
        }
        // An opening from an earlier day needs its own movement database. trataDBMovimento
        // prepares the file for that date, then the current file is closed and deleted and the
        // database is reopened. If the reopened path is still the old one, or the old file
        // survived, startup stops.
        if (abertura != null && !DateUtils.sameDateIgnoreTime(abertura.getDataHora(), new Date())) {
            PdvFabrica fabrica = PdvFabrica.getInstance();
            String path = fabrica.getArquivoDBMov();
            trataDBMovimento(abertura.getDataHora());
            fabrica.shutDownDB();
            if (FileUtil.exists(path)) {
                FileUtil.delete(path);
            }
            fabrica.reOpenDB();
            if (fabrica.getArquivoDBMov().equals(path) || FileUtil.exists(path)) {
                throw new ApplicationException("Não foi possível criar o banco de movimento do dia " + DateUtils.dateToStr(abertura.getDataHora()));
            }
        }
        // The server's opening is stored locally, and its closing only when the register is
        // closed. The server's COO and NF number are then adopted and persisted.
        if (abertura != null) Dao.getDaoMov(PdvValorDao.class).insert(abertura);
        if (!isCaixaAberto && fechamento != null) Dao.getDaoMov(PdvValorDao.class).insert(fechamento);
        pdvLocalDao.insert(pdvLocal);
        coo = ret.a;
        setNumeroCoo();
        setNumeroNF(ret.b);
        DaldanorLogger.info("Configurações/cadastros carregados com sucesso.");
    }

    /**
     * Runs the rest of startup as a background job, so this call returns at once. A failure there
     * is stored in erroLoopEventos and logged, not thrown, and callers read it through
     * getErroLoopEventos().
     */
    public void iniciaLoopEventos() {

        Jobs.run(() -> {
            try {
                String texto = "Pdv " + pdv.getCodigo() + " iniciado\n";
                texto += "Pdv Desktop/Core " + versao;
                System.out.println(texto);
                DaldanorLogger.info(texto);
                iniciaAtrasado();
            } catch (Exception e) {
                erroLoopEventos = e;
                DaldanorLogger.error("Falha na inicialização do Loop de Eventos", e);
            }
        });

    }

    /**
     * Second startup phase, run in that background job: the IO layer, the workflow controller, the
     * cash drawer and the plugins. The startup screen closes only after these, and PdvController
     * is created last.
     */
    private void iniciaAtrasado() {
        baseIO = BaseIO.getInstance();

        new WorkFlowController();
        if (getGaveta() != null) getGaveta().iniciar();

        PluginLoader.loadPlugins();

        PdvFabrica.getInstance().fechaTelaInicializacao();
        new PdvController();

    }

    /**
     * push() puts each element on the front of the deque, so the last status in the chain ends up
     * on top. Example: the chain [A, B, C] gives statusAtual() == C.
     */
    private void iniciaStatus() {
        List<PdvStatus> cadeia = PdvStatus.cadeiaStatus(pdvLocal.getStatus());
        for (PdvStatus st : cadeia) {
            status.push(st);
        }
    }

    /**
     * Builds one object per configured device, keyed by its type; entries with no type are
     * skipped. Most failures only mark that device's startup item as failed, so startup can
     * continue without it. Afterwards the fallback display is registered and the TEF services are
     * started.
     */
    private void iniciaDispositivos() {
        PdvFabrica pdvFabrica = PdvFabrica.getInstance();
        for (PdvDispositivo pd : pdv.getDispositivos()) {
            if (pd.getTipo() == null) continue;
            switch(pd.getTipo()) {
                case TELA:
                    pdvTela = pd.getTela();
                    break;
                // The keyboard layout chooses the implementation. A missing or unknown layout
                // creates no keyboard but still marks the item as successful.
                case TECLADO:
                    PdvFabrica.getInstance().criaItemInicializacao(pd.getTipo().name(), pd.getTipo().getDescricao());
                    try {
                        if ( pd.getTecladoLeiaute() != null ) {
                            switch(pd.getTecladoLeiaute().getTipo()) {
                                case CONVENCIONAL:
                                    tecladoConvencional = new DaldanorTecladoConvencionalImpl(pd);
                                    break;
                                case ANDROID:
                                    tecladoConvencional = new DaldanorTecladoAndroidlmpl(pd);
                                    break;
                                case FOURTH65:
                                    teclado = new DaldanorTecladoFourthImpl(pd);
                                    break;
                                case FOURTH65_DIN:
                                    teclado = new DaldanorTecladoFourth65DinImpl(pd);
                                    break;
                                case FOURTH44_DIN:
                                    teclado = new DaldanorTecladoFourth44DinImpl(pd);
                                    break;
                                case SMAK44:
                                    teclado = new DaldanorTecladoSmakImpl(pd);
                                    break;
                                case SMAK44_DIN:
                                    teclado = new DaldanorTecladoSmak44DinImpl(pd);
                                    break;
                                case ALVONIA55:
                                    teclado = new DaldanorTecladoAlvonia55Impl(pd);
                                    break;
                                default:
                                    break;
                            }
                        }
                        pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), false);
                    } catch (Exception e) {

                        DaldanorLogger.error("Erro na inicialização do dispositivo " +  pd.getTipo().getDescricao(), e);
                        pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), true);
                    }
                    // Only the display of teclado is registered. A display on tecladoConvencional
                    // is not added to dispositivos.
                    if (teclado != null && teclado.getDisplay() != null) dispositivos.add(teclado.getDisplay());
                    break;
                case LEITOR:
                    leitor = (DaldanorLeitor) pdvFabrica.criaDispositivo(pd);
                    break;
                case BALANCA:
                    balanca = (DaldanorBalanca)pdvFabrica.criaDispositivo(pd);
                    break;
                case BALANCASELF:
                    balancaSelf = (DaldanorBalanca)pdvFabrica .criaDispositivo(pd);
                    if(balancaSelf != null){
                        balancaSelf.setIgnoraZeroInstabilidade(true);
                    }
                    break;
                case ESTEIRA_SELF:
                    esteiraSelf = (DaldanorEsteira)pdvFabrica.criaDispositivo(pd);
                    break;
                // A local SAT is first created through the factory, and the remote client then
                // connects to the loopback address. Otherwise it uses the host from the Pdv's Sat
                // record. On success the break leaves the switch from inside the try, so the
                // search below runs only when the Pdv has no Sat record.
                case SAT:
                	if (pd.getPdv().isSatLocal()) pdvFabrica.criaDispositivo(pd);
                	PdvFabrica.getInstance().criaItemInicializacao(pd.getTipo().name(), pd.getTipo().getDescricao());
                    
                    try {
                        Sat sat = pd.getSat();
                        if (sat != null) {
                            SatRemoto retorno = new SatRemoto(pd.getPdv().isSatLocal() ? "127.0.0.1" : sat.getHostname(), Integer.parseInt(pd.getPorta()), sat.getCodigoAtivacao(), sat.getVersaoLeiaute());
                            if (sat != null && retorno != null) {
                                satDaldanor = retorno;
                                pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), false);
                                break;
                            }
                        }                        
                        // Searches every Sat row in id order. totalConectador starts at 0 and
                        // hostName must still be null, so the first SAT that answers with zero
                        // connected clients is chosen. Example: counts 3, 0, 0 choose the second.
                        // SATs that cannot be reached are skipped, and if none qualifies
                        // satDaldanor stays null.
                        String hostName = null; String codigoAtivacao = null; double versaoLeiaute = 0;
                        int totalConectador = 0;
                        for (Sat item : Dao.getDao(SatDao.class).list("id > 0 order by id")) {
                            try {
                                SatRemoto retorno = new SatRemoto(item.getHostname(), Integer.parseInt(pd.getPorta()), item.getCodigoAtivacao(), item.getVersaoLeiaute());
                                int tot = retorno.getClientesConectados();
                                if ((tot == 0 || tot < totalConectador) && hostName == null) {
                                	totalConectador = tot;
                                    hostName = item.getHostname(); codigoAtivacao = item.getCodigoAtivacao(); versaoLeiaute = item.getVersaoLeiaute();
                                }                                
                            }catch(Exception e) {}
                            
                        }
                        if (hostName != null && codigoAtivacao != null) {
                        	satDaldanor = new SatRemoto(hostName, Integer.parseInt(pd.getPorta()), codigoAtivacao, versaoLeiaute);
                        	pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), false);
                        }                        
                        
                       
                       
                    } catch (Exception e) {
                        e.printStackTrace();
                        DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " +  pd.getTipo().getDescricao(), e);
                        pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), true);
                    }
                    break;
                // A local NF service is created through the factory first. Without a hostname no
                // client is built and the item is left as it is.
                case NF:
                    if (pd.getPdv().isNfLocal()) pdvFabrica.criaDispositivo(pd);
                    PdvFabrica.getInstance().criaItemInicializacao(pd.getTipo().name(), pd.getTipo().getDescricao());
                    if (!StringUtil.nullOrEmpty(pd.getHostname())) {
                        try {
                            nfDaldanor = new NfRemoto(pd.getPdv().isNfLocal() ? "127.0.0.1" : pd.getHostname(), Integer.parseInt(pd.getPorta()));
                            pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), false);
                        } catch (Exception e) {
                            DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " +  pd.getTipo().getDescricao(), e);
                            pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), true);
                        }
                    }
                    break;
                // The PIN pad is opened only to test it and then closed. The item fails if the
                // factory returns null or the open attempt reports false.
                case PIN_PAD:
                    try {
                        pinpad = (DaldanorPinpad)pdvFabrica.criaDispositivo(pd);
                        pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), !(pinpad != null && pinpad.iniciaPinpad()));
                        if ( pinpad != null ) pinpad.fechaPinpad();
                    } catch (Exception e) {
                        DaldanorLogger.error("Erro na inicialização do dispositivo " +  pd.getTipo().getDescricao(), e);
                        pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), true);
                    }
                    break;
                case GAVETA:
                    gaveta = (Gaveta)pdvFabrica.criaDispositivo(pd);
                    break;
                // Three ways to build a printer: USB or serial through the factory, a network
                // EMULADOR through the factory, or any other network model built directly over TCP
                // from the host and port. When the factory returns null, the setDispositivo call
                // below throws and the catch logs the error and marks the item as failed.
                case IMPRESSORA:
                    try {
                        DispositivoImpressao imp = null;
                       if (pd.getTipoComunicacao() != PdvDispositivoTipoComunicacao.REDE) {//USB/Serial
                            DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Iniciando impressora USB / Serial");
                            imp = (DispositivoImpressao)pdvFabrica.criaDispositivo(pd);
                            if (imp != null) {
                                imp.setTipoComunicacao(pd.getTipoComunicacao());
                                imp.setEndereco(pd.getPorta());
                                imp.setDescricao(StringUtil.nullOrEmpty(pd.getDescricao()) ? "" : pd.getDescricao());
                                pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), false);
                            }
                        } else if (pd.getTipoImpressora().equals(PdvDispositivoImpressao.EMULADOR)) {
                            DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Iniciando impressora EMULADOR");
                            imp = (DispositivoImpressao)pdvFabrica.criaDispositivo(pd);
                            imp.setTipoComunicacao(pd.getTipoComunicacao());
                            imp.setDescricao(StringUtil.nullOrEmpty(pd.getDescricao()) ? "" : pd.getDescricao());
                            imp.setEndereco(pd.getPorta());
                        } else {
                            DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Iniciando impressora de rede");
                            PdvDispositivoImpressao impressora = PdvDispositivoImpressao.fromCodigo(pd.getReferenciaId());
                            imp = new DispositivoImpressao(impressora);
                            DaldanorPort porta = new DaldanorPortTCPImpl(pd.getHostname(), Integer.valueOf(pd.getPorta()));
                            imp.setPorta(porta);
                            imp.setEndereco(pd.getHostname());
                            imp.setTipoComunicacao(pd.getTipoComunicacao());
                            imp.setDescricao(StringUtil.nullOrEmpty(pd.getDescricao()) ? "" : pd.getDescricao());
                            pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), false);
                        }
                        imp.setDispositivo(pd);
                        imp.setDaldanorImpressaoImagem(pdvFabrica.getImpressaoImagem());
                        // A printing error reported by Impressoes marks the item as failed, but
                        // the printer is still added and can become the default.
                        if (Impressoes.isImpressaoComErro()) {
                            pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), true);
                        }
                        dispositivosImpressao.add(imp);
                        if ( dispositivoImpressao == null ) dispositivoImpressao = imp;
                    } catch (Exception e) {
                        DaldanorLogger.log("ENVIRONMENT_EXCEPTION","Erro na inicialização do dispositivo " +  pd.getTipo().getDescricao(),  e);
                        pdvFabrica.alteraItemInicializacao(pd.getTipo().name(), true);
                    }
                    break;
                case POSTE_SINALIZACAO:
                    posteSinalizacao = (DaldanorPosteSinalizacao)pdvFabrica.criaDispositivo(pd);
                    break;
                case BIOMETRIA:
                	daldanorBiometria = (DaldanorBiometria)pdvFabrica.criaDispositivo(pd);
                default:
            }
        }
        // The fallback display is always created, but it is registered only when no keyboard
        // display exists, so the displays never include both.
        DlgEntradaDado.display = new Display();
        if (!temDisplayTeclado()) dispositivos.add(DlgEntradaDado.display);

        
        // Starts each TEF service configured for this Pdv, skipping one that is already running
        // with the same config id. One exception ends the loop for the remaining TEF configs and
        // is only logged.
        try {
            bloqueiaErroConexaoTef = ConfigService.getInstance().asBoolean(Configs.SELF_BLOUEIA_ERRO_CONEXAO_TEF);
            String filtro = "tipoServico in (" + TipoServico.getCodigoTef() + ")";
            DaldanorTefService tefService = DaldanorTefService.getInstance();
            for (ConfigServico itemTef : ConfigService.getInstance().buscaConfigServico(pdv, filtro)) {

                DaldanorTEF tefAtivo = tefService.getTef(itemTef);
                if ( tefAtivo != null && tefAtivo.isIniciadoSucesso() && tefAtivo.getConfig().getId().equals(itemTef.getId())) {
                    continue;
                }

                PdvFabrica.getInstance().criaItemInicializacao(itemTef.getTipoServico().name(), itemTef.getTipoServico().getDescricao());
                boolean tefIniciado = false;
                DaldanorTEF daldanorTef = pdvFabrica.criarTEF(itemTef);
                if (daldanorTef != null && daldanorTef.isIniciadoSucesso()) {
                    tefService.adicionaServicoTef(daldanorTef);
                    tefIniciado = true;
                }
                pdvFabrica.alteraItemInicializacao(itemTef.getTipoServico().name(), !tefIniciado);
            }
        }catch(Exception e) {
            DaldanorLogger.error("Problema a iniciar o TEF ", e);
        }

        pdvFabrica.fimIniciaDispositivos();
    }

    /**
     * Closes the objects for each configured type. Exceptions are swallowed per device so that one
     * failure does not stop the rest. The drawer, printers, SAT and NF are not closed here.
     */
    public void paraDispositivos() {
        for (PdvDispositivo pd : pdv.getDispositivos()) {
            if (pd.getTipo() == null) continue;
            try {
                switch(pd.getTipo()) {
                    case TECLADO:
                        if (teclado != null) teclado.close();
                        break;
                    case LEITOR:
                        if (leitor != null) leitor.close();
                        break;
                    case BALANCA:
                        if (balanca != null) balanca.close();
                        break;
                    case BALANCASELF:
                        if (balancaSelf != null) balancaSelf.close();
                        break;
                    case ESTEIRA_SELF:
                        if (esteiraSelf != null) esteiraSelf.close();
                        break;
                    case PIN_PAD:
                        if (pinpad != null) {
                            pinpad.fechaPinpad();
                            pinpad.close();
                        }
                        break;
                    case POSTE_SINALIZACAO:
                        if (posteSinalizacao != null) {
                            posteSinalizacao.apagaTodos();
                            posteSinalizacao.close();
                        }
                        break;
                    case BIOMETRIA:
                    	if (daldanorBiometria != null) {
                    		daldanorBiometria.close();
                    	}
                        break;
                    default:
                }
            }catch(Exception e) {}
        }

    }

    public List<Display> getDisplays() {
        List<Display> ret = new ArrayList<Display>();
        for (Dispositivo disp : dispositivos) {
            if (disp instanceof Display) {
                ret.add((Display)disp);
            }
        }

        return ret;
    }

    /**
     * True when any registered display reports that it belongs to the keyboard.
     */
    public boolean temDisplayTeclado() {
        for (Display disp : getDisplays()) {
            if (disp.isDisplayTeclado()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only statuses marked to be persisted are written to PdvLocal. Others change the stack
     * without touching the database.
     */
    private void persisteStatus(PdvStatus pdvStatus) {
        if (pdvStatus.isPersitir()) {
            pdvLocal.setStatus(pdvStatus);
            pdvLocalDao.update(pdvLocal);
        }
    }

    /**
     * Duplicates are ignored. Otherwise the status goes on top, is persisted, is passed to the
     * workflow and the screen is refreshed.
     */
    public void adicionaStatus(PdvStatus pdvStatus) {
        if (status.contains(pdvStatus)) return;
        status.push(pdvStatus);
        persisteStatus(pdvStatus);
        workFlowStatus(pdvStatus);
        if (Tela.get() != null) Tela.get().atualizaStatusComponentes();
    }

    /**
     * Only CUPOM_ABERTO produces a workflow event; every other status is ignored here.
     */
    public void workFlowStatus(PdvStatus pdvStatus) {
        switch(pdvStatus) {
            case CUPOM_ABERTO:
                getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ABERTURA_VENDA_APOS);
                break;
        }
    }

    /**
     * Removes the status wherever it sits in the stack. The status on top afterwards is persisted
     * and passed to the workflow, so CUPOM_ABERTO returning to the top fires its event again.
     */
    public void removeStatus(PdvStatus pdvStatus) {
        if (!status.contains(pdvStatus)) return;
        PdvStatus primeiro = status.peek();
        if (primeiro != pdvStatus) {
            status.remove(pdvStatus);
        }else {
            status.pop();
        }
        primeiro = status.peek();
        if (primeiro != null) {
            persisteStatus(primeiro);
            workFlowStatus(primeiro);
        }
        if (Tela.get() != null) Tela.get().atualizaStatusComponentes();
    }

    /**
     * Replaces the whole stack with the chain for pdvStatus and persists it. Unlike
     * adicionaStatus, it does not notify the workflow or refresh the screen.
     */
    public void defineStatus(PdvStatus pdvStatus) {
        status.clear();
        List<PdvStatus> cadeia = PdvStatus.cadeiaStatus(pdvStatus);
        for (PdvStatus st : cadeia) {
            status.push(st);
        }
        persisteStatus(pdvStatus);
    }

    public boolean contemStatus(PdvStatus pdvStatus) {
        return status.contains(pdvStatus);
    }

    public PdvStatus statusAtual() {
        return status.peek();
    }

    /**
     * Returns the live deque, so changes made by the caller also change the status state.
     */
    public Deque<PdvStatus> getStatus() {
        return status;
    }

    /**
     * Takes the newest history entry, which may be null and then clears the status, and announces
     * it to the workflow. If the restored status has a timeout, its timer starts again.
     */
    private void retornaStatusAnterior() {
        statusCliente = statusClienteRetorno.pollLast();
        getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, statusCliente != null ? statusCliente.status : null);
        if (statusCliente != null && statusCliente.statusTempo > 0) {
            iniciaLoopStatusTempo(statusCliente);
        }
    }


    /**
     * Closes any processing or waiting-for-data messages, then normalizes the status. A status
     * equal to the current one changes nothing else. Example: with current "A", a call with "b"
     * appends A to the history and makes B current, and "#RETORNAR" then restores A. A null status
     * appends the current one and clears it. The history is trimmed to 10 entries at the end.
     */
    public void setStatusCliente(String status, int statusTempo, String statusRetorno) {
        if (Tela.get() != null) Tela.get().fechaMensagemProcessando();
        if (Tela.get() != null) Tela.get().fechaMensagemAguardaDado();
        if (status != null) {
            status = status.trim().toUpperCase();
            if ( statusCliente == null || !status.equals(statusCliente.status)) {
                if (status.equals("#RETORNAR")) {
                    retornaStatusAnterior();
                }else {
                    statusClienteRetorno.addLast(statusCliente);
                    StatusCliente sc = new StatusCliente();
                    sc.status = status;
                    sc.statusTempo = statusTempo;
                    sc.statusRetorno = statusRetorno != null ? statusRetorno.toUpperCase() : null;
                    statusCliente = sc;
                    if (statusTempo > 0) {
                        iniciaLoopStatusTempo(statusCliente);
                    }
                    getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, status);
                }
                if (Tela.get() != null) Tela.get().atualizaStatusComponentes();
            }
        } else {
            statusClienteRetorno.addLast(statusCliente);
            statusCliente = null;
            getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, null);
            if (Tela.get() != null) Tela.get().atualizaStatusComponentes();
        }

        while (statusClienteRetorno.size() > 10) {
            statusClienteRetorno.removeFirst();
        }
    }

    public void setStatusCliente(String status) {
        setStatusCliente(status, 0, null);
    }

    public void setStatusCliente(TipoStatusCliente status) {
        setStatusCliente(status.getDescricao());
    }
    
    /**
     * Clears both the current status and the whole history, so a later "#RETORNAR" has nothing to
     * go back to.
     */
    public void clearStatusCliente() {
    	statusClienteRetorno.clear();
        statusCliente = null;
        getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, null);
        Tela.get().atualizaStatusComponentes();
    }

    /**
     * Does nothing when a self-checkout inactivity timeout is configured. Otherwise a background
     * job checks every 2 seconds, measured from an input time it resets when it starts. Example:
     * with statusTempo 30 and no input, the check at 32 seconds expires the status. The job stops
     * early when the status changes or the jobs end.
     */
    private void iniciaLoopStatusTempo(StatusCliente status) {
        if (entradaDado.getTempoMaxInatividadeSelf() > 0) return;
        Jobs.run(() -> {
            entradaDado.iniciaTempoUltimaEntrada();
            while (true) {
                if (Jobs.isTerminated()) break;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (statusCliente == null || !status.status.equals(statusCliente.status)) {
                    break;
                }
                int decorrido = (int)((System.currentTimeMillis() - entradaDado.getTempoUltimaEntrada()) / 1000);
                if (decorrido > status.statusTempo) {
                    // On expiry the status goes back or switches to statusRetorno. A switched
                    // status has statusTempo 0, so it starts no new timer and is not added to the
                    // history. An ESC key is then sent to close whatever is waiting for input.
                    if ("#RETORNAR".equals(status.statusRetorno)) {
                        retornaStatusAnterior();
                    }else {
                        StatusCliente sc = new StatusCliente();
                        sc.status = status.statusRetorno;
                        statusCliente = sc;
                        getWorkFlowController().notificaEvento(TipoEventoWorkFlow.ALTERACAO_STATUS_CLIENTE, sc.status);
                    }
                    entradaDado.montaEnviaDado(DispositivoEntrada.TECLADO, Operacao.ESC, null);
                    Tela.get().atualizaStatusComponentes();
                    break;
                }
            }
        });
    }

    public String getStatusCliente() {
        if (statusCliente == null) return null;
        return statusCliente.status;
    }

    public void reverteStatusCliente() {
        retornaStatusAnterior();
        Tela.get().atualizaStatusComponentes();
    }

    /**
     * Every change to the cookie is written to the database at once.
     */
    public void setWorkCookie(String workCookie) {
        pdvLocal.setWorkCookie(workCookie);
        pdvLocalDao.update(pdvLocal);
    }

    public void addWorkCookieJson(TipoWorkCookie tipoWorkCookie, String valor) {
        addWorkCookieJson(null, tipoWorkCookie, valor);
    }

    /**
     * The cookie is a JSON object stored as text. When parsing yields null, a new object is
     * started. Without crmTipo the value goes under a top-level key. With crmTipo it goes inside
     * an object under that key, and a non-object value there is replaced. Example: {"A":"1"} plus
     * CRM X with key B and value "2" gives {"A":"1","X":{"B":"2"}}.
     */
    public void addWorkCookieJson(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie, String valor) {
        JsonObject cookie = DaldanorGson.getGson().fromJson(getPdvLocal().getWorkCookie(), JsonObject.class);
        if (cookie == null) {
            cookie = new JsonObject();
        }
        if (crmTipo == null) {
            cookie.addProperty(tipoWorkCookie.toString(), valor);
        }else {
            String tipo = crmTipo.toString();
            JsonObject cookieAuxiliar;
            if (cookie.has(tipo) && cookie.get(tipo).isJsonObject()) {
                cookieAuxiliar = cookie.getAsJsonObject(tipo);
            } else {
                cookieAuxiliar = new JsonObject();
            }
            cookieAuxiliar.addProperty(tipoWorkCookie.toString(), valor);
            cookie.add(tipo, cookieAuxiliar);
        }
        setWorkCookie(DaldanorGson.getGson().toJson(cookie));
    }

    public void removeWorkCookieJson(TipoWorkCookie tipoWorkCookie) {
        removeWorkCookieJson(null, tipoWorkCookie);
    }

    /**
     * An empty cookie is saved as an empty object. A key is removed only when getWorkCookieValor
     * finds a non-null value for it. The nested object is the one held inside cookie, so removing
     * from it changes cookie before it is saved.
     */
    public void removeWorkCookieJson(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie) {
        JsonObject cookie = DaldanorGson.getGson().fromJson(getPdvLocal().getWorkCookie(), JsonObject.class);
        if (cookie == null) {
            cookie = new JsonObject();
            setWorkCookie(DaldanorGson.getGson().toJson(cookie));
            return;
        }
        if (crmTipo == null) {
            if (getWorkCookieValor(tipoWorkCookie) != null) {
                cookie.remove(tipoWorkCookie.toString());
            }
        } else {
            if (getWorkCookieValor(crmTipo, tipoWorkCookie) != null) {
                JsonObject cookieObjValor = cookie.getAsJsonObject(crmTipo.toString());
                cookieObjValor.remove(tipoWorkCookie.toString());
            }
        }

        setWorkCookie(DaldanorGson.getGson().toJson(cookie));
    }
    
    public JsonElement getWorkCookieValor(TipoWorkCookie tipoWorkCookie) {
        return getWorkCookieValor(null, tipoWorkCookie);
    }

    /**
     * Reads through the instance returned by get() and parses the cookie on every call. Malformed
     * JSON is logged and treated as absent, and so is a JSON null value. A CRM key that does not
     * hold an object also returns null.
     */
    public JsonElement getWorkCookieValor(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie) {
        String cookie = get().getPdvLocal().getWorkCookie();
        JsonElement valor = null;
        if (!StringUtil.nullOrEmpty(cookie)) {
            JsonObject cookieJson;
            try {
                cookieJson = DaldanorGson.getGson().fromJson(cookie, JsonObject.class);
            } catch (JsonSyntaxException e) {
                DaldanorLogger.error("Problema ao transformar o workcookie em um json object, valor salvo: " + cookie);
                return null;
            }
            if (crmTipo == null) {
                valor = cookieJson.get(tipoWorkCookie.toString());
                if (valor != null && !valor.isJsonNull()) {
                    return  valor;
                }
                return null;
            } else {
                String tipo = crmTipo.toString();
                if (cookieJson.has(tipo) && cookieJson.get(tipo).isJsonObject()) {
                    JsonObject crmValor = cookieJson.getAsJsonObject(tipo);
                    valor = crmValor.get(tipoWorkCookie.toString());
                    if (valor != null && !valor.isJsonNull()) {
                        return valor;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    public String getWorkCookieValorString(TipoWorkCookie tipoWorkCookie) {
        return getWorkCookieValorString(null, tipoWorkCookie);
    }
    
    public String getWorkCookieValorString(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie) {
        JsonElement valor;
        if (crmTipo == null) {
            valor = getWorkCookieValor(tipoWorkCookie);
        } else {
            valor = getWorkCookieValor(crmTipo, tipoWorkCookie);
        }
        if (valor != null) {
            return valor.getAsString();
        }
        return null;
    }
    
    public Boolean getWorkCookieValorBoolean(TipoWorkCookie tipoWorkCookie) {
        return getWorkCookieValorBoolean(null, tipoWorkCookie);
    }

    public Boolean getWorkCookieValorBoolean(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie) {
        JsonElement valor;
        if (crmTipo == null) {
            valor = getWorkCookieValor(tipoWorkCookie);
        } else {
            valor = getWorkCookieValor(crmTipo, tipoWorkCookie);
        }
        if ( valor != null) {
            return valor.getAsBoolean();
        }
        return null;
    }
    
    public Integer getWorkCookieValorInt(TipoWorkCookie tipoWorkCookie) {
        return getWorkCookieValorInt(null, tipoWorkCookie);
    }

    /**
     * The value must be numeric text for getAsInt, for example "3" or 3. Any other text makes the
     * conversion fail.
     */
    public Integer getWorkCookieValorInt(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie) {
        JsonElement valor;
        if (crmTipo == null) {
            valor = getWorkCookieValor(tipoWorkCookie);
        } else {
            valor = getWorkCookieValor(crmTipo, tipoWorkCookie);
        }
        if ( valor != null) {
            return valor.getAsInt();
        }
        return null;
    }

    public <T> List<T> getWorkCookieValorList(TipoWorkCookie tipoWorkCookie, Class<T> clazz) {
        return getWorkCookieValorList(null, tipoWorkCookie, clazz);
    }

    /**
     * The value is JSON text stored as a string and is parsed into an ArrayList of clazz. Example:
     * "[1,2]" with Integer.class gives [1, 2].
     */
    public <T> List<T> getWorkCookieValorList(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie, Class<T> clazz) {
        JsonElement valor;
        if (crmTipo == null) {
            valor = getWorkCookieValor(tipoWorkCookie);
        } else {
            valor = getWorkCookieValor(crmTipo, tipoWorkCookie);
        }
        if ( valor != null) {
            Type listType = TypeToken.getParameterized(ArrayList.class, clazz).getType();
            return  DaldanorGson.getGson().fromJson(valor.getAsString(), listType);
        }
        return null;
    }

    public Double getWorkCookieValorDouble(TipoWorkCookie tipoWorkCookie) {
        return getWorkCookieValorDouble(null, tipoWorkCookie);
    }

    public Double getWorkCookieValorDouble(CrmTipo crmTipo, TipoWorkCookie tipoWorkCookie) {
        JsonElement valor;
        if (crmTipo == null) {
            valor = getWorkCookieValor(tipoWorkCookie);
        } else {
            valor = getWorkCookieValor(crmTipo, tipoWorkCookie);
        }
        if ( valor != null) {
            return valor.getAsDouble();
        }
        return null;
    }

    /**
     * Saves the message of the last display in the list, because each loop pass overwrites
     * ultimaMsg, then pushes EFETUANDO_CARGA.
     */
    public void setEfetuandoCarga() {
        for (Display disp : getDisplays()) {
            ultimaMsg = disp.getMensagem();
        }
        adicionaStatus(PdvStatus.EFETUANDO_CARGA);
    }

    /**
     * Puts the saved message back on every display, not only the one it was read from, before
     * removing the status.
     */
    public void removeEfetuandoCarga() {
        for (Display disp : getDisplays()) {
            disp.setMensagem(ultimaMsg);
        }
        removeStatus(PdvStatus.EFETUANDO_CARGA);
        ultimaMsg = null;
    }

    public WorkFlowController getWorkFlowController() {
        return BaseController.workFlowController;
    }

    /**
     * Builds the movement database named after the given date and moves the open work into it, and
     * does nothing if that file already exists. It reads the logs and the sales before closing the
     * database: every sale with situacao 0 and those with situacao 1 since today's midnight. It
     * then copies the template and reopens. Children are loaded first so they can be written again
     * once the database is reopened.
     */
    public void trataDBMovimento(Date nomeArquivo) {

        String dataAtual = DateUtils.dateToStr(nomeArquivo != null ? nomeArquivo : new Date()).replace("/", "");
        String nomeArq =  PdvFabrica.getInstance().getConnectionUrl() +  dataAtual + "Mov.db";
        
        if (!FileUtil.exists(nomeArq)) {
            Long dataBase = DateUtils.trunc(new Date()).getTime();
            DaldanorLogger.info("Criando banco de movimento dia = " + dataAtual + " / nome arquivo" + nomeArq );
            LogSincronizacaoDao logDao = Dao.getDaoMov(LogSincronizacaoDao.class);
            VendaDao vendaDao = Dao.getDaoMov(VendaDao.class);

            List<LogSincronizacao> logs = logDao.list();
            List<Venda> vnds = vendaDao.list("pdvId = " + pdvLocal.getPdvId() + " and situacao = 0");
            List<Venda> vndDataAtual = vendaDao.list("pdvId = " + pdvLocal.getPdvId() + " and (situacao = 1 and datahora >= " + dataBase + ")");
            if(!vndDataAtual.isEmpty()){
                vnds.addAll(vndDataAtual);
            }
            for (Venda vnd : vnds) {
                vnd.recarregaFilhos();
            }

            // The template download can fail and is only logged. The finally block still copies
            // whatever template file exists and always reopens the database, so the DAOs below
            // write to the reopened one.
            PdvFabrica.getInstance().shutDownDB();
            String pathMov =  PdvFabrica.getInstance().getConnectionUrl() +"pdvMov.db";
            try {
                DaldanorSincronizacao.downloadTemplateMov(PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv());
            }catch(Exception e) {
                DaldanorLogger.error(e);
            }finally {
                if (FileUtil.exists(pathMov)) {
                    FileUtil.copyFile(pathMov, nomeArq);
                }
                PdvFabrica.getInstance().reOpenDB();
            }
            
            
            Utils.sleep(200);

            // PdvLocal is inserted only when the reopened database has no row for this Pdv.
            if (pdvLocalDao.firstResult("pdvId = " + pdv.getId()) == null){
                pdvLocalDao.insert(pdvLocal);
            }

            for (LogSincronizacao log : logs) {
                logDao.insert(log);
            }

            // The active sale id is compared before the sale is inserted, while vnd still holds
            // the id it had in the old database. A match then points PdvLocal at the sale that was
            // just written.
            long vendaAtiva = pdvLocal.getVendaAtivaId();
            for (Venda vnd : vnds) {
                boolean novoIdVendaAtiva = vendaAtiva == vnd.getId();
                vendaDao.insert(vnd);
                if(novoIdVendaAtiva){
                    pdvLocal.setVendaAtiva(vnd);
                    pdvLocalDao.update(pdvLocal);
                }
                LiberacaoDao liberacaoDao = Dao.getDaoMov(LiberacaoDao.class);
                FinalizadoraValorDao finalizadoraValorDao = Dao.getDaoMov(FinalizadoraValorDao.class);
                VendaItemDao vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
                VendaItemCompValorDao vendaItemCompValorDao = Dao.getDaoMov(VendaItemCompValorDao.class);
                VendaItemVasilhameDao vendaItemVasilhameDao = Dao.getDaoMov(VendaItemVasilhameDao.class);
                FinalizadoraValorDocDao finalizadoraValorDocDao = Dao.getDaoMov(FinalizadoraValorDocDao.class);
                VendaPedidoDao vendaPedidoDao = Dao.getDaoMov(VendaPedidoDao.class);
                VendaSATNFCeDao vendaSATNFCeDao = Dao.getDaoMov(VendaSATNFCeDao.class);

                // Each child is linked to its freshly inserted parent before its own insert.
                // Releases are linked to the id of the item or payment they belong to.
                for (VendaItem item : vnd.getItens()) {
                    item.setVenda(vnd);
                    vendaItemDao.insert(item);
                    for (VendaItemCompValor valor : item.getValores()) {
                        valor.setVendaItem(item);
                        vendaItemCompValorDao.insert(valor);
                    }
                    for (Liberacao liberacao : item.getLiberacoes()) {
                        liberacao.setReferenciaId(item.getId());
                        liberacaoDao.insert(liberacao);
                    }
                    for (VendaItemVasilhame vasilhame : item.getVasilhames()) {
                        vasilhame.setVendaItem(item);
                        vendaItemVasilhameDao.insert(vasilhame);
                    }
                }
                for (FinalizadoraValor valor : vnd.getFinalizadoras()) {
                    valor.setVenda(vnd);
                    finalizadoraValorDao.insert(valor);
                    for (FinalizadoraValorDoc docValor : valor.getDocumentos()) {
                        docValor.setFinalizadoraValor(valor);
                        finalizadoraValorDocDao.insert(docValor);
                    }

                    for (Liberacao liberacao : valor.getLiberacoes()) {
                        liberacao.setReferenciaId(valor.getId());
                        liberacaoDao.insert(liberacao);
                    }
                }
                for (VendaSATNFCe satNfce : vnd.getSatNFCe()) {
                    satNfce.setVenda(vnd);
                    vendaSATNFCeDao.insert(satNfce);
                }

                for (VendaPedido pedido : vnd.getPedidos()) {
                    pedido.setVenda(vnd);
                    vendaPedidoDao.insert(pedido);
                }

            }
        }
    }

    /**
     * Openings since the fiscal date, or since today's midnight when there is none, optionally for
     * one operator. Each is paired with that operator's latest closing at or after it. Example:
     * open 08:00, close 12:00, open 13:00 pairs the first with 12:00 and leaves the second open,
     * so apenasAbertos returns only the second.
     */
    public List<Tuple3<Usuario, PdvValor, Date>> listarAberturas(Usuario operador, boolean apenasAbertos) {
        PdvValorDao valorDao = Dao.getDaoMov(PdvValorDao.class);
        List<Tuple3<Usuario, PdvValor, Date>> ret = new ArrayList<Tuple3<Usuario, PdvValor, Date>>();
        Date data = pdvLocal.getDataFiscal() == null ? DateUtils.trunc(new Date()) : pdvLocal.getDataFiscal();
        List<PdvValor> valoresAbertura = valorDao.list("dataHora >= " + data.getTime() + " and tipo = " + PdvValorTipo.ABERTURA.getCodigo() + (operador == null ? "" : " and operadorId = " + operador.getId()));
        for (PdvValor item : valoresAbertura) {
            PdvValor dataFechamento = valorDao.firstResult("dataHora >= " + item.getDataHora().getTime() + " and tipo = " + PdvValorTipo.FECHAMENTOOPERADOR.getCodigo() + " and operadorId = " + item.getOperador().getId() + " order by dataHora desc limit 1");
            if (apenasAbertos) {
                if (dataFechamento == null) {
                    ret.add(new Tuple3<Usuario, PdvValor, Date>(item.getOperador(), item, null));
                }
            } else {
                ret.add(new Tuple3<Usuario, PdvValor, Date>(item.getOperador(), item, dataFechamento == null ? null : dataFechamento.getDataHora()));
            }
        }
        return ret;
    }

    /**
     * Counts terminal payment and snack bar terminals as self-checkout, as well as the three
     * self-checkout types.
     */
    public boolean isSelfCheckout() {
        return Utils.in(pdv.getTipo(), PdvTipo.SELFCHECKOUT_COM_BAL_COM_CONTROLE, PdvTipo.SELFCHECKOUT_COM_BAL_SEM_CONTROLE, PdvTipo.SELFCHECKOUT_SEM_BAL, PdvTipo.TERMINAL_PAGAMENTO, PdvTipo.LANCHONETE);
    }

    public boolean isPdvTouch() {
        return Utils.in(pdv.getTipo(), PdvTipo.PDVTOUCH);
    }

    public boolean isSelfSemControle() {
        return Utils.in(pdv.getTipo(), PdvTipo.SELFCHECKOUT_COM_BAL_SEM_CONTROLE, PdvTipo.SELFCHECKOUT_SEM_BAL);
    }

    public boolean isSelfComControle() {
        return Utils.in(pdv.getTipo(), PdvTipo.SELFCHECKOUT_COM_BAL_COM_CONTROLE);
    }

    public boolean isTerminalPagamento() {
        return Utils.in(pdv.getTipo(), PdvTipo.TERMINAL_PAGAMENTO);
    }

    public boolean isLanchonete() {
        return Utils.in(pdv.getTipo(), PdvTipo.LANCHONETE);
    }



    public OperacoesPermitidas getOperacoesPermitidas() {
        return operacoesPermitidas;
    }

    public Pdv getPdv() {
        return pdv;
    }

    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
    }

    public PdvLocal getPdvLocal() {
        return pdvLocal;
    }

    public void setPdvLocal(PdvLocal pdvLocal) {
        this.pdvLocal = pdvLocal;
    }

    public List<Dispositivo> getDispositivos() {
        return dispositivos;
    }

    public EntradaDado getEntradaDado() {
        return entradaDado;
    }

    public BaseIO getBaseIO() {
        return baseIO;
    }

    public int getCodigoPdv() {
        return codigoPdv;
    }

    public int getCodigoLoja() {
        return codigoLoja;
    }

    public String getServidor() {
        return servidor;
    }

    public int getNumeroNF() {
        return numeroNF;
    }

    public String getGuidPdv() {
        return guidPdv;
    }

    /**
     * Each call also writes numero_nf to the local config.
     */
    public void setNumeroNF(int numeroNF) {
        this.numeroNF = numeroNF;
        Properties nnF = new Properties();
        nnF.setProperty("numero_nf", String.valueOf(numeroNF));
        PdvFabrica.getInstance().atualizaConfigLocal(nnF);
    }

    /**
     * Increments only in memory. The new value is persisted when a Venda, OutrasOperacoes or
     * PdvValor hook fires. Example: coo 41 returns 42.
     */
    public int getProximoCoo() {
        coo++;
        return coo;
    }

    public int getUltimoCoo() {
        return coo;
    }

    /**
     * Undoes one getProximoCoo increment and persists the result right away, since no DAO hook
     * fires in that case.
     */
    public void setCooAnterior() {
        coo--;
        setNumeroCoo();
    }

    private void setNumeroCoo() {
        Properties arqCoo = new Properties();
        arqCoo.setProperty("ultimo_coo", String.valueOf(coo));
        PdvFabrica.getInstance().atualizaConfigLocal(arqCoo);
    }

    /**
     * Takes the highest COO among sales, other operations and PdvValor records referenced by the
     * sync logs. Each one is compared with the highest found so far, so the largest wins.
     */
    private void atualizaCooLogs() {
        // Starts from the current coo, so the counter can only grow. Example: coo 0 with logs
        // pointing to a sale with COO 15 and a withdrawal with COO 17 ends at 17.
        int ultimoCoo = coo;
        for (LogSincronizacao log : Dao.getDaoMov(LogSincronizacaoDao.class).list()) {
            Finalizacao finalizacao = null;
            if (log.getTipo() == LogSincronizacaoTipo.SINC_VENDA_SERVIDOR) {
                finalizacao = Dao.getDaoMov(VendaDao.class).find(Long.valueOf(log.getIdReferencia()));
            }
            if (log.getTipo() == LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR) {
                finalizacao = Dao.getDaoMov(OutrasOperacoesDao.class).find(Long.valueOf(log.getIdReferencia()));
            }
            if (finalizacao != null && finalizacao.getCoo() > ultimoCoo ) {
                ultimoCoo = finalizacao.getCoo();
            }

            if (Utils.in(log.getTipo(), LogSincronizacaoTipo.SINC_ABERTURA_SERVIDOR, LogSincronizacaoTipo.SINC_SANGRIA_SERVIDOR, LogSincronizacaoTipo.SINC_REFORCO_SERVIDOR, LogSincronizacaoTipo.SINC_FECHAMENTOOPER_SERVIDOR, LogSincronizacaoTipo.SINC_REDUCAOZ_SERVIDOR)) {
                PdvValor pdvValor = Dao.getDaoMov(PdvValorDao.class).find(Long.valueOf(log.getIdReferencia()));
                if (pdvValor != null && pdvValor.getCoo() > ultimoCoo) {
                    ultimoCoo = pdvValor.getCoo();
                }
            }
        }
        coo = ultimoCoo;
        setNumeroCoo();
    }

    public boolean isRedeAtiva() {
        return redeAtiva;
    }

    /**
     * The status text on the screen changes only when the value actually changes and a screen
     * exists. The flag is static, so every reader sees the same value.
     */
    public void setRedeAtiva(boolean redeAtiva_) {
        if (redeAtiva != redeAtiva_ && Tela.get() != null) Tela.get().setTexto(ComponenteSistema.STATUS_REDE, (redeAtiva_ ? "Online" : "Offline"));
        redeAtiva = redeAtiva_;
    }

    public DaldanorBalanca getBalanca() {
        return balanca;
    }

    public DaldanorBalanca getBalancaSelf() {
        return balancaSelf;
    }

    public DaldanorEsteira getEsteiraSelf() {
        return esteiraSelf;
    }

    public DaldanorPinpad getPinpad() {
        return pinpad;
    }

    public SATDaldanor getSatDaldanor() {
        return satDaldanor;
    }

    public NFDaldanor getNfDaldanor() {
        return nfDaldanor;
    }

    public Gaveta getGaveta() {
        return gaveta;
    }

    public DaldanorConexao getConexaoPdvServer() {
        return conexaoPdvServer;
    }

    public DispositivoImpressao getDispositivoImpressao() {
        return dispositivoImpressao;
    }

    public List<DispositivoImpressao> getDispositivosImpressao() {
        return dispositivosImpressao;
    }

    /**
     * Falls back to the conventional or Android keyboard when no special layout keyboard was
     * created.
     */
    public DaldanorTeclado getTeclado() {
        return teclado == null ? tecladoConvencional : teclado;
    }

    public DaldanorPosteSinalizacao getPosteSinalizacao() {
        return posteSinalizacao;
    }

    public String getUltimaMsg() {
        return ultimaMsg;
    }

    public void setUltimaMsg(String ultimaMsg) {
        this.ultimaMsg = ultimaMsg;
    }

    public DaldanorLeitor getLeitor() {
        return leitor;
    }

    public PdvTela getPdvTela() {
        return pdvTela;
    }

    public boolean temGaveta() {
        return gaveta != null;
    }

    public WorkFlowSelfServiceBasico getWorkFlowSelfServiceBasico() {
        return workFlowSelfServiceBasico;
    }

    public void setWorkFlowSelfServiceBasico(WorkFlowSelfServiceBasico workFlowSelfServiceBasico) {
        this.workFlowSelfServiceBasico = workFlowSelfServiceBasico;
    }

    public DaldanorTeclado getTecladoConvencional() {
        return tecladoConvencional;
    }

    public void setTecladoConvencional(DaldanorTeclado tecladoConvencional) {
        this.tecladoConvencional = tecladoConvencional;
    }

    public void setDispositivoImpressao(DispositivoImpressao dispositivoImpressao) {
        this.dispositivoImpressao = dispositivoImpressao;
    }

    public void setExecFechamento24HorasAutonomo(boolean execFechamento24HorasAutonomo) {
        this.execFechamento24HorasAutonomo = execFechamento24HorasAutonomo;
    }

    public boolean isExecFechamento24HorasAutonomo() {
        return execFechamento24HorasAutonomo;
    }

    public boolean isVerificaTempoInatividade() {
        return verificaTempoInatividade;
    }

    public void setVerificaTempoInatividade(boolean verificaTempoInatividade) {
        this.verificaTempoInatividade = verificaTempoInatividade;
    }

    public Exception getErroLoopEventos() {
        return erroLoopEventos;
    }

    public void setErroLoopEventos(Exception erroLoopEventos) {
        this.erroLoopEventos = erroLoopEventos;
    }
    
    public DaldanorBiometria getDaldanorBiometria() {
        return daldanorBiometria;
    }
    
    /**
     * Broadcasts this terminal's store, code and GUID on a fixed port, then starts a receiver for
     * the same identity on that port.
     */
    public void verificaPdvAbertoNaRede() {
        int porta = 10942;
        DaldanorSender daldanorSender = new DaldanorSender(porta, null);
        daldanorSender.enviaMesagem("InfoPdv;" + getCodigoLoja() + ";" + getCodigoPdv() + ";" + getGuidPdv());
        
        DaldanorReceiver daldanorReceiver = new DaldanorReceiver(porta);
        daldanorReceiver.iniciaServicoRecebimentoInfoPdv(getCodigoLoja(),getCodigoPdv(), getGuidPdv());
    }
    public boolean isOutroPdvAbertoRede() {
        return outroPdvAbertoRede;
    }

    public void setOutroPdvAbertoRede(boolean outroPdvAbertoRede) {
        this.outroPdvAbertoRede = outroPdvAbertoRede;
    }
    
    public static String getModeloDispositivo(){
        return modeloDispositivo;
    }

	public static void setModeloDispositivo(String modeloDispositivo_) {
		modeloDispositivo = modeloDispositivo_;
	}

    /**
     * The terminal counts as blocked as long as the PDV_BLOQUEADO key has any non-null value,
     * whatever block types it lists.
     */
    public boolean isPdvBloqueado() {
        return getWorkCookieValor(TipoWorkCookie.PDV_BLOQUEADO) != null;
    }

    /**
     * Takes effect only on self-checkout terminals whose screen has the blocked panel. Otherwise
     * nothing happens, not even the log line. The cookie value is JSON text naming each active
     * block type. Example: {"A":true} blocked with B becomes {"A":true,"B":true}, and an existing
     * type is left as it is.
     */
    public void bloqueioPdv(PdvBloqueioTipo tipo, String logInfo) {
        boolean temPainel = Tela.get().temPainelStatusCliente(TipoStatusCliente.SYS_PAINEL_PDV_BLOQUEADO.getDescricao());
        if ( get().isSelfCheckout() && temPainel) {
            WorkFlowSelfServiceBasico wf =  get().getWorkFlowSelfServiceBasico();
            if (wf != null) {
                wf.operBloqueaSelf();
            }
            DaldanorLogger.info(logInfo);

            JsonElement valor = getWorkCookieValor(TipoWorkCookie.PDV_BLOQUEADO);
            if (valor != null) {
                JsonObject decodeValor = DaldanorGson.getGson().fromJson(valor.getAsString(), JsonObject.class);
                if (decodeValor.get(tipo.name()) == null) {
                    decodeValor.addProperty(tipo.name(), true);
                }
                valor = decodeValor;
            }else{
                valor = new JsonObject();
                valor.getAsJsonObject().addProperty(tipo.name(), true);
            }
            addWorkCookieJson(TipoWorkCookie.PDV_BLOQUEADO, valor.toString());
        }

    }

    /**
     * Removes one block type. When no types remain, the whole key is removed and the workflow is
     * told to release the terminal. Example: {"A":true,"B":true} unblocked with A keeps
     * {"B":true}, so the terminal stays blocked.
     */
    public void desbloqueiaPdv(PdvBloqueioTipo tipo) {
        if (!get().isPdvBloqueado()) return;

        JsonElement valor = getWorkCookieValor(TipoWorkCookie.PDV_BLOQUEADO);
        if (valor != null) {
            JsonObject decodeValor = DaldanorGson.getGson().fromJson(valor.getAsString(), JsonObject.class);

            if (decodeValor.get(tipo.name()) != null) {
                decodeValor.remove(tipo.name());
            }

            if(tipo == null || decodeValor.size() == 0) {
                get().removeWorkCookieJson(TipoWorkCookie.PDV_BLOQUEADO);
                WorkFlowSelfServiceBasico wf =  get().getWorkFlowSelfServiceBasico();
                if (wf != null) {
                    wf.operLiberaBloqueioPdv();
                }
            } else {
                addWorkCookieJson(TipoWorkCookie.PDV_BLOQUEADO, decodeValor.toString());
            }
        }
    }

    public boolean isBloqeuiaErroConexaoTef() {
    	return bloqueiaErroConexaoTef;
    }
}

/*
 * Keeps a point-of-sale terminal in step with a remote server over one shared connection. It is a
 * singleton: the constructor registers a cyclic job that checks the logged-in operator, the
 * license and the table load, then sends the queued sync logs. Two static flags shared by all
 * methods act as guards. verificaCarga stops overlapping load checks, and sincronizando is set
 * while a local database file is shut down, replaced and reopened. Most guarded calls return null,
 * false or an empty list while sincronizando is set. Outside the load and template flows, most
 * methods wrap one remote action, cast the result on success and return a fallback on failure.
 */
package daldanor.sincronizacao;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.ProcessedException;
import daldanor.common.exceptions.UserException;
import daldanor.common.exceptions.ViewPermissionException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.process.ResponseResult;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.tuples.Tuple4;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.CargaGerada;
import daldanor.entidades.ContraVale;
import daldanor.entidades.InventarioItem;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvValor;
import daldanor.entidades.Pedido;
import daldanor.entidades.Titulo;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.Venda;
import daldanor.integracao.EstacionamentoRequest;
import daldanor.integracao.EstacionamentoResponse;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRequestMensageria;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.retag.RetagConsulta;
import daldanor.integracao.retag.RetagResposta;
import daldanor.job.Jobs;
import daldanor.pdv.DaldanorConexao;
import daldanor.pdv.DaldanorConexao.Parametros;
import daldanor.pdv.Licenca;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.promocao.PromocaoMassivaService;
import daldanor.promocao.PromocaoService;
import daldanor.service.ErroCompatibilidade;
import daldanor.service.PdvValidacao;
import daldanor.tela.Tela;

import java.io.File;
import java.io.FileInputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The instance holds the download file paths and the last load descriptor. The connection, the
 * identity values and the guard flags are static, so they are shared with the static entry points
 * downloadTemplateMov and verificaCompatibilidade.
 */
public class DaldanorSincronizacao {

    /**
     * Created lazily by getInstance. downloadTemplateMov checks it for null to decide whether it
     * must run the compatibility check itself.
     */
    private static DaldanorSincronizacao instance;
    /**
     * Set for the length of one verificaCarga pass, so a second call made while the server round
     * trip and sync are running returns at once.
     */
    private static boolean verificaCarga;
    /**
     * True while sincCargaTabela or downloadTemplateMov swap a database file. Most remote methods
     * check it and return their fallback value, so nothing queries the server on behalf of a
     * closed local database.
     */
    private static boolean sincronizando;
    /**
     * Service and action names passed in every Parametros aimed at the main sync service. The CRM,
     * Retag, parking and ContraVale calls use their own literals instead.
     */
    private static String service = "DaldanorSincronizacaoService";
    private static String actionGeneric = "action";

    /**
     * One connection is created when the class loads and is used by every remote call, the static
     * ones included.
     */
    private static DaldanorConexao conexao = PdvFabrica.getInstance().criarConexao();

    /**
     * The identity values are read once from local config when the class loads. atualizaDadosPdv
     * reloads them, and downloadTemplateMov may replace guidPdv with the guid it is given.
     */
    private static String guidPdv = PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv();
    private static int codigoLoja = PdvFabrica.getInstance().carregaConfigLocal().getCodigoLoja();
    private static int codigoPdv = PdvFabrica.getInstance().carregaConfigLocal().getCodigoPdv();

    /**
     * Result of the last verificaCompatibilidade call. While false it blocks load checks, table
     * and template downloads, and most queries.
     */
    private static boolean pdvCompativel;
    /**
     * enviarFilaServidor(LogSincronizacao) returns at once while this is true, and it clears the
     * flag in its finally block.
     */
    private static boolean enviandoLogSincronizacao;

    /**
     * Message stored by the last failed compatibility check. It stays as the empty string until a
     * check fails, and limpaErroCompatibilidade resets it.
     */
    private static String erroCompatibilidade = "";
    /**
     * arqDownload is the temporary target of the table-load download. arqCadOrigem is the live
     * table database, which is replaced only after the MD5 of the download matches.
     */
    private File arqDownload;
    private File arqCadOrigem;

    /**
     * Descriptor returned by the last successful verificaCarga. getUltimaCarga reads its date.
     */
    private CargaGerada ultimaCarga;

    /**
     * Registers the recurring job and makes sure the application directory exists, so the download
     * files have a folder to land in.
     */
    private DaldanorSincronizacao() {
        Jobs.registerCyclic(60, () -> {
            // Runs on every tick, even during a load. validaEguardaOperadorLogado itself returns
            // early while the terminal is incompatible or syncing.
            if (PdvDaldanor.get().getPdvLocal() != null) {
                validaEguardaOperadorLogado(PdvDaldanor.get().getPdvLocal().getOperadorAtivoId());
            }
            // All three steps are skipped on a tick where a load is in progress (status
            // EFETUANDO_CARGA) or a file swap holds sincronizando.
            if (!PdvDaldanor.get().contemStatus(PdvStatus.EFETUANDO_CARGA) && !sincronizando) {
                DaldanorLogger.info("Inicio do processamento das filas");
                // Each step has its own catch of Throwable. A failed license check still lets the
                // load check and the queue send run, and no error escapes to the job runner.
                try {
                    // The registra argument is true only while the cash drawer status CAIXA_ABERTO
                    // is set.
                    this.verificaLicenca(PdvDaldanor.get().contemStatus(PdvStatus.CAIXA_ABERTO));
                } catch (Throwable e) {
                    DaldanorLogger.error("Erro executar notifica licença job minuto a minuto", e);
                }

                try {
                    this.verificaCarga(guidPdv);
                } catch (Throwable e) {
                    DaldanorLogger.error("Erro executar verifica carga job minuto a minuto", e);
                }

                try {
                    this.processaFilaEnvioServidor();
                } catch (Throwable e) {
                    DaldanorLogger.error("Erro executar processa fila de envio job minuto a minuto", e);
                }
            }
        });

        // The connection URL is used as a filesystem directory here and is created when missing.
        String diretorioApp = PdvFabrica.getInstance().getConnectionUrl();
        File dirArq = new File(diretorioApp);
        if (!dirArq.exists()) {
            dirArq.mkdirs();
        }

        // Both files live in that directory: dbdownload.db is the temporary download and pdvCad.db
        // is the live table database it replaces.
        this.arqDownload = new File(dirArq.getPath() + File.separator + "dbdownload.db");
        this.arqCadOrigem = new File(diretorioApp + File.separator + "pdvCad.db");
    }

    /**
     * The first call builds the instance, which registers the job, and then runs
     * verificaCompatibilidade. That first call therefore makes a blocking remote request.
     */
    public static DaldanorSincronizacao getInstance() {
        if (instance == null) {
            instance = new DaldanorSincronizacao();
            pdvCompativel = verificaCompatibilidade();
        }
        return instance;
    }

    /**
     * Re-reads the store code, terminal code and guid from local config into the static fields.
     * downloadTemplateMov calls it first, so configuration written after class load is used for
     * that download.
     */
    private static void atualizaDadosPdv() {
        String guidCfg = PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv();
        int codLojaCfg = PdvFabrica.getInstance().carregaConfigLocal().getCodigoLoja();
        int codPdvCfg = PdvFabrica.getInstance().carregaConfigLocal().getCodigoPdv();
        if (guidCfg != guidPdv || codLojaCfg != codigoLoja || codPdvCfg != codigoPdv) {
            guidPdv = guidCfg;
            codigoLoja = codLojaCfg;
            codigoPdv = codPdvCfg;
        }
    }

    /**
     * Maps a server exception string to a local exception type by substring. The checks run in a
     * fixed order, so a string containing both "APPLICATION_EXCEPTION" and "USER_EXCEPTION"
     * becomes an ApplicationException. It returns null when no marker matches.
     */
    private static Exception montaExceptionRetorno(String stringException) {
        if (stringException.contains("APPLICATION_EXCEPTION")) {
            return new ApplicationException(stringException);
        }
        if (stringException.contains("ABORT_EXCEPTION")) {
            return new AbortException(stringException);
        }
        if (stringException.contains("ENVIRONMENT_EXCEPTION")) {
            return new EnvironmentException(stringException);
        }
        if (stringException.contains("VIEW_PERMISSION_EXCEPTION")) {
            return new ViewPermissionException(stringException);
        }
        if (stringException.contains("USER_EXCEPTION")) {
            return new UserException(stringException);
        }
        return null;
    }

    /**
     * Returns true only when the server processed the call and answered true. A null response or a
     * processing failure yields false.
     */
    public boolean validaConexaoServidor() {
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "validaConexaoServidor", guidPdv,
                "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
        return (retorno != null && retorno.isProcessOk() && (boolean) retorno.getResult());
    }

    /**
     * Asks the server to register or check the license and rewrites the shared Licenca from the
     * reply. The reply is split on commas, and its first element either starts with "OK" followed
     * by pipe-separated fields or is an error text. Example: "OK|d|k|T|F|e|h|true" gives validity
     * parsed from d, key k, TEF company e and host h, quantity not exceeded, and homologacao true.
     */
    public void verificaLicenca(boolean registra) {
        // Returns without contacting the server while a file swap is in progress, because this
        // method may also update the PdvLocal record in the database.
        if (sincronizando) {
            return;
        }
        // Recupera as informações para montar o output
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "registraLicenca", guidPdv, "pdvValidacao",
                new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "registra", registra));
        Licenca licenca = Licenca.get();
        // Se o retorno não obteve erros
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            // A processed reply means the server was reached. offline and homologacao are reset
            // here, and homologacao is set again only from field 7.
            licenca.setOffLine(false);
            licenca.setHomologacao(false);

            DaldanorLogger.logDebugger(TagPdv.LICENCA, "Retorno Licença: " + retorno.getResult());

            String[] licenciamento = ((String) retorno.getResult()).split(",");

            // String.split drops trailing empty parts, so a reply made only of commas, such as
            // ",", gives length 0 and falls through to the branch that marks the license
            // temporary.
            if (licenciamento.length > 0) {
                // In the error branch the first element is kept verbatim as the message, validity
                // is cleared and the license is marked temporary.
                if (!licenciamento[0].startsWith("OK")) {
                    licenca.setMsgErro(licenciamento[0]);
                    licenca.setValidade(null);
                    licenca.setTemporaria(true);
                    licenca.setQtdeExcedida(false);
                    DaldanorLogger.info("Erro no licenciamento do dispositivo: " + licenca.getMsgErro());
                } else {
                    Date dataValidade = null;
                    // Field 1 is the validity date and field 2 the key. A "T" in field 3 marks TEF
                    // company and host data in fields 5 and 6, which are read only when more than
                    // five fields are present.
                    String[] attrLicenca = licenciamento[0].split("\\|");
                    if (attrLicenca.length > 7) {
                        licenca.setHomologacao(Boolean.parseBoolean(attrLicenca[7]));
                    }
                    if (attrLicenca.length > 1) {
                        dataValidade = DateUtils.parseDate(attrLicenca[1], DateUtils.FormatsDate.DATE);
                        licenca.setChave(attrLicenca[2]);
                        if (attrLicenca[3].equals("T") && attrLicenca.length > 5) {
                            licenca.setCodigoEmpresaTef(attrLicenca[5]);
                            licenca.setHostNameTef(attrLicenca[6]);
                        }
                    }

                    // Validity is assigned even when no date was parsed. A bare "OK" with no pipes
                    // leaves it null, and the else branch below then flags a server version
                    // mismatch and an exceeded quantity.
                    licenca.setValidade(dataValidade);
                    // With more than three fields, field 4 is split on ':'. A first part of "T"
                    // marks the quantity as exceeded and takes the second part as the message, so
                    // "T:m" sets message m, while "F" clears the flag.
                    if (attrLicenca.length > 3) {
                        String[] qtde = attrLicenca[4].split("\\:");
                        licenca.setQtdeExcedida(qtde[0].equals("T"));
                        if (licenca.isQtdeExcedida()) {
                            licenca.setMsgErro(qtde[1]);
                        }
                    } else {
                        licenca.setMsgErro("Versão do servidor não é compatível com a versão do pdv.");
                        licenca.setQtdeExcedida(true);
                        DaldanorLogger.info(licenca.getMsgErro());
                    }
                }
                // Persists only when a key is present and the validity, TEF company, TEF host or
                // homologacao differs from what PdvLocal stores. The value is written as
                // "validity|company|host|homologacao" together with the key.
                PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
                // Verfica se mudou e salva a nova licença
                if (pdvLocal != null && !StringUtil.nullOrEmpty(licenca.getChave()) && (!Objects.equals(licenca.getValidade(), pdvLocal.getValidadeLicenca())
                        || !Objects.equals(licenca.getCodigoEmpresaTef(), pdvLocal.getLicCodigoEmpresaTef())
                        || !Objects.equals(licenca.getHostNameTef(), pdvLocal.getLicHostNameTef())
                        || !Objects.equals(licenca.isHomologacao(), pdvLocal.isLicHomologacao()))) {
                    pdvLocal.setLicenca(DateUtils.dateToStr(licenca.getValidade()) + "|" + licenca.getCodigoEmpresaTef() + "|" + licenca.getHostNameTef()
                            + "|" + licenca.isHomologacao(), licenca.getChave());
                    Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                    // Emite mensagem sucesso caso esteja desbloqueado
                    if (licenca.getValidade() != null) {
                        DaldanorLogger.info("Licença atualizada, validade: " + DateUtils.dateToStr(licenca.getValidade()));
                    } else {
                        DaldanorLogger.info("Licença revogada.");
                    }
                }

                // After the error branch above, temporaria was just set to true, so it is cleared
                // here and the text from getErroLicenca is logged as a warning. After an OK reply,
                // the license becomes temporary exactly when it has no validity date.
                if (licenca.isTemporaria()) {
                    licenca.setTemporaria(false);
                    String erro = licenca.getErroLicenca();
                    if (erro == null) {
                        DaldanorLogger.info("Licença adquirida com sucesso.");
                    } else {
                        DaldanorLogger.warn(erro);
                    }
                } else {
                    licenca.setTemporaria(licenca.getValidade() == null);
                }
            } else if (!licenca.isTemporaria()) {
                licenca.setTemporaria(true);

                licenca.setMsgErro("Erro no retorno da licença do servidor");
            }
        } else {
            // offline is set only when the cause of the processed exception is a connection
            // refusal or a socket timeout. Other failures leave offline as it was.
            if (retorno != null && !retorno.isProcessOk()) {
                ProcessedException pe = retorno.getProcessedException();
                if (pe != null) {
                    licenca.setOffLine(pe.getCause() instanceof ConnectException || pe.getCause() instanceof SocketTimeoutException);
                }
            }
            if (!licenca.isTemporaria()) {
                licenca.setTemporaria(true);
                // An exceeded-quantity message from an earlier reply is kept, not overwritten by
                // the generic one.
                if (!licenca.isQtdeExcedida()) {
                    licenca.setMsgErro("Erro no retorno da licença do servidor");
                }
            }
        }
        // These warnings are logged on every call while the conditions hold, so with the cyclic
        // job they repeat on each tick.
        if (licenca.isValidadeOK() && licenca.isTemporaria()) {
            DaldanorLogger.warn("Trabalhando com licença temporária.");
        }
        if (licenca.isQtdeExcedida()) {
            DaldanorLogger.warn("Trabalhando com licença excedida.");
        }
    }

    /**
     * Fire-and-forget request that releases this terminal's license use. The response is not
     * examined.
     */
    public void removeUsoLicenca() {
        conexao.invokeRemote(new Parametros(service, actionGeneric, "desRegistraLicenca", guidPdv, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)), null);
    }

    /**
     * Reports terminal state to the server and starts a table sync when the server's last load
     * differs from the local one. It returns early when the terminal is incompatible, a check is
     * already running, a swap is in progress or a sale is active.
     */
    public void verificaCarga(String guid) {
        PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
        if (!pdvCompativel || verificaCarga || sincronizando || (pdvLocal != null && pdvLocal.getVendaAtiva() != null)) {
            return;
        }
        // Set before the remote call and cleared after it. sincCargaTabela failures are caught
        // below, so the clearing line is still reached.
        verificaCarga = true;
        String hostAddress = "";
        PdvStatus statusPdv = PdvStatus.CAIXA_FECHADO;
        if (pdvLocal != null) {
            // A closed drawer that still has a fiscal date is reported as FECHADO_AGUARDANDO_Z.
            // When no local terminal record exists, CAIXA_FECHADO is reported.
            if (pdvLocal.getStatus() == PdvStatus.CAIXA_FECHADO && PdvDaldanor.get().getPdvLocal().getDataFiscal() != null) {
                statusPdv = PdvStatus.FECHADO_AGUARDANDO_Z;
            } else {
                statusPdv = pdvLocal.getStatus();
            }
        }
        // The LAN address is sent on a best-effort basis. If it cannot be resolved, the empty
        // string is sent.
        try {
            hostAddress = Utils.getLocalHostLANAddress().getHostAddress();
        } catch (Exception e) {
            // Não precisa tratar
        }

        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "verificaCarga", guid, "pdvValidacao",
                new PdvValidacao(codigoLoja, codigoPdv, guid), "hostAddress", hostAddress,
                "versao", "3.13.07.c", "status", statusPdv, "ultimaCarga", (pdvLocal != null ? pdvLocal.getUltimaCarga() : null)));
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {

            ultimaCarga = (CargaGerada) retorno.getResult();
            if (ultimaCarga != null) {
                // Sync runs when there is no local terminal record, or when the local last-load
                // date is missing or compareTo finds it different from the server's, provided no
                // sale is active. Equal dates skip the sync, so a terminal already on the latest
                // load does nothing.
                boolean executarSinc = pdvLocal == null || ((pdvLocal.getUltimaCarga() == null || pdvLocal.getUltimaCarga().compareTo(ultimaCarga.getDataHora()) != 0) && pdvLocal.getVendaAtiva() == null);
                if (executarSinc) {
                    // Sync failures are logged and passed to setErroLoopEventos instead of
                    // propagating, so the cyclic job keeps running.
                    try {
                        this.sincCargaTabela(guid, ultimaCarga);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DaldanorLogger.error(e);
                        PdvDaldanor.get().setErroLoopEventos(e);
                    }
                }
            }
            DaldanorLogger.info("classe = " + this.toString() + " / metodo = verificaCarga \n" + DaldanorGson.getGson().toJson(retorno.getResult()));
        }
        verificaCarga = false;
        if (retorno != null && !retorno.isProcessOk()) {
            DaldanorLogger.error("classe = " + this.toString() + " / metodo = verificaCarga \n" + (retorno.getProcessedException() == null ?
                    retorno.getExceptionString() : retorno.getProcessedException().getStackTrace()),
                    retorno.getProcessedException() == null ? null : retorno.getProcessedException().getCause());
        }
    }

    /**
     * Downloads the table database named by the load's date, verifies its MD5, shuts the databases
     * down, deletes the live file and renames the download into its place, then reopens them. The
     * new load date is recorded only when that rename succeeds.
     */
    public void sincCargaTabela(String guid, CargaGerada ultimaCarga) throws Exception {
        if (!pdvCompativel || sincronizando) {
            return;
        }

        boolean marcarUltimaCarga = false;
        PdvFabrica.getInstance().criaItemInicializacao("PDVCAD", "Baixando arquivo carga de tabelas");
        // A leftover file from an earlier attempt is removed so it cannot be hashed or renamed as
        // if it were the new download.
        if (this.arqDownload.exists()) {
            this.arqDownload.delete();
        }
        // Without a descriptor, the server is asked for one with null host, status and last load.
        // Any failure raises a UserException carrying the server's exception string, or a fixed
        // text when the response is null.
        if (ultimaCarga == null) {
            ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "verificaCarga", guid,
                    "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guid), "hostAddress", null, "versao", "3.13.07.c", "status", null, "ultimaCarga", null));
            if (retorno == null || !retorno.isProcessOk() || retorno.getResult() == null) {
                throw new UserException((retorno == null ? "Erro ao buscar a ultima carga de tabelas" : retorno.getExceptionString()));
            }
            ultimaCarga = (CargaGerada) retorno.getResult();
        }
        // The remote path is "cargatabelas/" plus the store code from PdvDaldanor, and the file
        // name is the load date in DATE_TIME_ENGLISH_NO_MASK format plus ".db".
        ResponseResult retorno = conexao.invokeDownload(new Parametros(null, "file", null, guid, "path", "cargatabelas/" + PdvDaldanor.get().getCodigoLoja(),
                "file", DateUtils.dateToStr(ultimaCarga.getDataHora(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK) + ".db"), this.arqDownload);

        if (retorno != null && retorno.isProcessOk()) {
            // From here until the finally block, guarded methods return early and the cyclic job
            // skips its steps.
            sincronizando = true;
            PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();
            try {
                // An autonomous 24-hour closing with an active sale aborts the swap. finally still
                // runs and clears the flags, and nothing is marked because marcarUltimaCarga is
                // still false.
                if (pdvLocal != null && PdvDaldanor.get().isExecFechamento24HorasAutonomo() && pdvLocal.getVendaAtiva() != null) {
                    return;
                }
                PdvDaldanor.get().setEfetuandoCarga();
                String md5Valida;
                // The hash covers the whole downloaded file. try-with-resources closes the stream
                // before the file is renamed or deleted.
                try (FileInputStream md5 = new FileInputStream(this.arqDownload);) {
                    md5Valida = DaldanorMD5.getMD5(md5);
                }

                // On a hash mismatch the download is discarded and the live database is left
                // untouched. The local date still differs from the server's, so a later
                // verificaCarga tries again.
                if (ultimaCarga.getMd5().equals(md5Valida)) {
                    DaldanorLogger.logDebugger(TagPdv.CARGA, "Iniciando troca de carga");
                    // The databases are shut down before the live file is deleted and are reopened
                    // whether or not the delete and rename succeeded.
                    PdvFabrica.getInstance().shutDownDB();
                    boolean delete = FileUtil.delete(this.arqCadOrigem.getAbsolutePath());
                    DaldanorLogger.logDebugger(TagPdv.CARGA, "Carga: Foi deletado?" + delete);
                    if (delete) {
                        marcarUltimaCarga = this.arqDownload.renameTo(this.arqCadOrigem);
                    }
                    DaldanorLogger.logDebugger(TagPdv.CARGA, "Reabrindo os bancos");
                    PdvFabrica.getInstance().reOpenDB();
                } else {
                    this.arqDownload.delete();
                }
                // This return sits inside try, so finally runs first and the exception-string
                // check after the if block is skipped. That check is reached only after a failed
                // download or a caught exception.
                return;

            } catch (Exception e) {
                PdvFabrica.getInstance().alteraItemInicializacao("PDVCAD", true);

                DaldanorLogger.error("classe = " + this.toString() + " / metodo = sincCargaTabela \n" + e.getMessage(), e);
            } finally {
                sincronizando = false;
                PdvDaldanor.get().removeEfetuandoCarga();
                // The new date is stored in the database and in the in-memory PdvLocal, and the
                // status controls are refreshed. Promotions are reloaded only when a PDV is
                // loaded, because they are read from the new table database.
                if (marcarUltimaCarga) {
                    DaldanorLogger.logDebugger(TagPdv.CARGA, "Marcando ultima cargar");
                    if (pdvLocal != null) {
                        pdvLocal.setUltimaCarga(ultimaCarga.getDataHora());
                        Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);
                        DaldanorLogger.logDebugger(TagPdv.CARGA, "Atualizando a ultima carga para " + ultimaCarga.getDataHora());
                        PdvDaldanor.get().setPdvLocal(pdvLocal);
                        if (Tela.get() != null) {
                            Tela.get().atualizaControlesStatus();
                        }
                        if (PdvDaldanor.get().getPdv() != null) {
                            PromocaoService.getInstance().carregaPromocoesAtivas();
                            PromocaoMassivaService.getInstance().carregaPromocoesMassivasAtivas();
                        }
                    }
                    DaldanorLogger.info("classe = " + this.toString() + " / metodo = sincCargaTabela \n sincronização efetuada com sucesso");
                }
                PdvFabrica.getInstance().alteraItemInicializacao("PDVCAD", false);
            }
        }
        // When the download itself failed and the server sent an exception string, it is mapped by
        // montaExceptionRetorno and thrown after the PDVCAD item is updated.
        if (retorno != null) {
            if (retorno.getExceptionString() != null) {
                PdvFabrica.getInstance().alteraItemInicializacao("PDVCAD", true);
                throw montaExceptionRetorno(retorno.getExceptionString());
            }
        }
    }

    /**
     * Static entry point, so it can run before the singleton exists. It asks the server for the
     * template directory, downloads pdvMov.db from that full path into dbdownloadMov.db, and swaps
     * it in while the databases are shut down. It returns true only when the swap completes
     * without an exception, or in the version-mismatch case described below.
     */
    public static boolean downloadTemplateMov(String guid) throws Exception {
        atualizaDadosPdv();
        // When no instance exists yet, nothing has set pdvCompativel, so the given guid is adopted
        // and compatibility is checked here.
        if (instance == null) {
            if (!guid.equals(guidPdv)) {
                guidPdv = guid;
            }
            pdvCompativel = verificaCompatibilidade();
        }
        if (!pdvCompativel || sincronizando) {
            return false;
        }
        boolean downloadOk = false;
        String nomeDBMov = "pdvMov.db";
        String diretorioApp = PdvFabrica.getInstance().getConnectionUrl();
        PdvFabrica.getInstance().criaItemInicializacao("PDVMOV", "Baixando arquivo template movimento");
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "downloadTemplateDir", guid, "versao", "3.13.07.c"));
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {

            File dirArq = new File(diretorioApp);
            if (!dirArq.exists()) {
                dirArq.mkdirs();
            }

            File arqDownload = new File(dirArq.getPath() + File.separator + "dbdownloadMov.db");

            retorno = conexao.invokeDownload(new Parametros(null, "file", null, guid, "fullPath", String.valueOf(retorno.getResult()),
                    "file", nomeDBMov), arqDownload);

            // The existing movement file is deleted only after the databases are shut down. The
            // download is renamed into its place before they are reopened.
            if (retorno != null && retorno.isProcessOk()) {
                sincronizando = true;
                try {

                    PdvFabrica.getInstance().shutDownDB();

                    File arqMovOrigem = new File(diretorioApp + File.separator + nomeDBMov);
                    if (arqMovOrigem.exists()) {
                        arqMovOrigem.delete();
                    }
                    arqDownload.renameTo(arqMovOrigem);
                    PdvFabrica.getInstance().reOpenDB();
                    arqDownload.delete();

                    // sincronizando is cleared in both try and finally, and downloadOk is set only
                    // when no exception reached the catch.
                    sincronizando = false;
                    downloadOk = true;

                } catch (Exception e) {
                    PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", true);

                    DaldanorLogger.error("classe = DaldanorSincronizacao / metodo = downloadTemplateMov \n" + e.getMessage(), e);
                } finally {
                    sincronizando = false;
                    PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", false);
                }
                DaldanorLogger.info("classe = DaldanorSincronizacao / metodo = downloadTemplateMov \n sincronização efetuada com sucesso");

            }
            if (arqDownload.exists()) {
                dirArq.delete();
            }
        }
        // At this point retorno holds either the directory response or the download response,
        // whichever ran last.
        if (retorno != null && !retorno.isProcessOk()) {
            PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", true);

            DaldanorLogger.error("classe = DaldanorSincronizacao / metodo = downloadTemplateMov \n" + retorno.getExceptionString(),
                    retorno.getProcessedException() == null ? null : retorno.getProcessedException().getCause());
        }

        // A version-mismatch message is tolerated when pdvMov.db already exists, and the method
        // returns true so the old template is kept. Without that file the mismatch becomes an
        // ApplicationException. An unauthenticated guid gets its own message, and any other text
        // is mapped by montaExceptionRetorno.
        if (retorno != null) {
            if (retorno.getExceptionString() != null) {
                String msgException = retorno.getExceptionString();
                if (msgException.contains("Versão do PDV diferente do servidor")) {
                    File arqMovOrigem = new File(diretorioApp + File.separator + nomeDBMov);
                    if (arqMovOrigem != null && arqMovOrigem.exists()) {
                        DaldanorLogger.error("Template não foi baixado pois a versão é diferente ao do servidor.");
                        return true;
                    } else {
                        throw new ApplicationException("Versão do PDV diferente do servidor, por favor atualize a versão do PDV para que seja igual ao do Servidor!");
                    }
                } else if (msgException.contains("Usuário não autenticado")) {
                    throw new ApplicationException("Não foi possível autenticar as informações do Pdv com o Servidor, GUID não encontrado. " +
                            "Verifique as informações do PDV.");
                } else {
                    PdvFabrica.getInstance().alteraItemInicializacao("PDVMOV", true);
                    throw montaExceptionRetorno(msgException);
                }
            }
        }
        return downloadOk;
    }

    /**
     * Returns the server's tuple through an unchecked cast. It returns null when the terminal is
     * incompatible or the call fails.
     */
    public Tuple4<Integer, Integer, PdvValor, PdvValor> ultimasInfoPdvServidor() {
        if (!pdvCompativel) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric,
                "ultimasInfoPdv", guidPdv, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (Tuple4<Integer, Integer, PdvValor, PdvValor>) retorno.getResult();

        }
        return null;
    }

    /**
     * A failure yields null after logging whichever of the processed exception's stack trace and
     * the exception string are present.
     */
    public RetagResposta enviaRetagConsulta(RetagConsulta consulta) {
        RetagResposta respConsulta = null;
        Parametros parametros = new Parametros("RetagService", "action", "consultaRetag", guidPdv, "consulta", consulta);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno.isProcessOk() && retorno.getResult() != null) {
            respConsulta = (RetagResposta) retorno.getResult();
        } else {
            if (retorno.getProcessedException() != null) {
                DaldanorLogger.error(retorno.getProcessedException().getStackTrace());
            }
            if (retorno.getExceptionString() != null) {
                DaldanorLogger.error(retorno.getExceptionString());
            }
        }
        return respConsulta;
    }

    /**
     * The CRM wrappers below have no compatibility or sync guard. Each returns the cast result on
     * success and null otherwise.
     */
    public CrmConsultaClienteResposta enviaCrmConsutaCliente(CrmCliente cliente) {
        CrmConsultaClienteResposta respConsulta = null;
        Parametros parametros = new Parametros("CrmService", "action", "consultaCliente", guidPdv, "cliente", cliente);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            respConsulta = (CrmConsultaClienteResposta) retorno.getResult();
        }
        return respConsulta;
    }

    public String enviaAtualizaCliente(CrmCliente cliente) {
        String respConsulta = null;
        Parametros parametros = new Parametros("CrmService", "action", "atualizaCliente", guidPdv, "cliente", cliente);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            respConsulta = (String) retorno.getResult();
        }
        return respConsulta;
    }

    public String enviaConfirmaCrm(CrmCliente cliente) {
        String respConsulta = null;
        Parametros parametros = new Parametros("CrmService", "action", "confirmaCrm", guidPdv, "cliente", cliente);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            respConsulta = (String) retorno.getResult();
        }
        return respConsulta;
    }

    public CrmConsultaClienteResposta enviaCadastroCrmCliente(CrmCliente cliente) {
        CrmConsultaClienteResposta respConsulta = null;
        Parametros parametros = new Parametros("CrmService", "action", "cadastraCliente", guidPdv, "cliente", cliente);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            respConsulta = (CrmConsultaClienteResposta) retorno.getResult();
        }
        return respConsulta;
    }

    public CrmVenda enviaCrmPreConsultaVenda(CrmVenda crmConsultaVendaResposta) {
        CrmVenda resposta = null;
        Parametros parametros = new Parametros("CrmService", "action", "preConsultaVenda", guidPdv,
                "venda", crmConsultaVendaResposta);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            resposta = (CrmVenda) retorno.getResult();
        }
        return resposta;
    }

    public CrmVenda enviaCrmConsultaVenda(CrmVenda crmConsultaVendaResposta) {
        CrmVenda resposta = null;
        Parametros parametros = new Parametros("CrmService", "action", "consultaVenda", guidPdv,
                "venda", crmConsultaVendaResposta);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            resposta = (CrmVenda) retorno.getResult();
        }
        return resposta;
    }

    /**
     * On failure, a UserException cause is rethrown unchanged so its message reaches the operator.
     * Any other cause is logged and replaced by a generic ApplicationException. This path reads
     * getProcessedException without a null check.
     */
    public CrmCashback enviaResgateCashback(CrmVenda venda) {
        Parametros parametros = new Parametros("CrmService", "action", "resgateCashback", guidPdv, "venda", venda);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (CrmCashback) retorno.getResult();
        }
        if (retorno.getProcessedException().getCause() instanceof UserException) {
            throw (UserException) retorno.getProcessedException().getCause();
        } else {
            DaldanorLogger.error(retorno.getProcessedException().getCause());
            throw new ApplicationException("Falha ao realizar o envio do resgate do cashback");
        }
    }

    /**
     * Fire-and-forget: the response is ignored.
     */
    public void enviaEstornoCashback(Venda venda, CrmTipo crmTipo) {
        Parametros parametros = new Parametros("CrmService", "action", "estornaCashback", guidPdv, "venda", venda, "crmTipo", crmTipo);
        conexao.invokeRemoteToResult(parametros);
    }

    /**
     * A processing failure is converted by montaExceptionRetorno and thrown. On success, the
     * result is returned as a CrmVenda and may be null.
     */
    public CrmVenda enviaCrmEncerraCancelaVenda(Venda venda, CrmTipo crmTipo) throws Exception {
        Parametros parametros = new Parametros("CrmService", "action", "enviaVendaCrm", guidPdv, "venda", venda, "crmTipo", crmTipo);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && !retorno.isProcessOk()) {
            throw montaExceptionRetorno(retorno.getExceptionString());
        }
        return (CrmVenda) retorno.getResult();
    }

    /**
     * Never returns null. A UserException cause supplies the error message shown to the caller,
     * and any other failure gets a fixed message.
     */
    public EstacionamentoResponse liberaEstacionamento(EstacionamentoRequest request) {
        Parametros parametros = new Parametros("EstacionamentoService", "action", "liberaEstacionamento", guidPdv,
                "guid", guidPdv, "request", request);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (EstacionamentoResponse) retorno.getResult();
        } else if (retorno != null && retorno.getProcessedException() != null && retorno.getProcessedException().getCause() instanceof UserException) {
            EstacionamentoResponse resp = new EstacionamentoResponse();
            resp.setMensagemErro(retorno.getProcessedException().getCause().getMessage());
            return resp;
        } else {
            EstacionamentoResponse resp = new EstacionamentoResponse();
            resp.setMensagemErro("Problema ao liberar o estacionamento");
            return resp;
        }
    }

    /**
     * A queue pass needs a local terminal record and a license that is valid and not exceeded.
     * Compatibility is re-checked by a remote call on every pass, and during an autonomous 24-hour
     * closing nothing is sent.
     */
    private void processaFilaEnvioServidor() {
        if (PdvDaldanor.get().getPdvLocal() == null) {
            return;
        }
        Licenca licenca = Licenca.get();
        if (!licenca.isValidadeOK() || licenca.isQtdeExcedida()) {
            return;
        }
        DaldanorLogger.logDebugger(TagPdv.CARGA, "Inicio Processa fila: sincronizando? " + sincronizando);
        DaldanorLogger.info("Processa fila envio dos dados para o servidor");
        // verificaCompatibilidade returns false while sincronizando is set, so a pass that runs
        // during a swap leaves pdvCompativel false until a later pass re-checks it.
        pdvCompativel = verificaCompatibilidade();

        if (!pdvCompativel || sincronizando || PdvDaldanor.get().getPdv() == null) {
            return;
        }
        if (!PdvDaldanor.get().isExecFechamento24HorasAutonomo()) {
            // Every log of this PDV is sent in id order, except CUPOM_VERDE entries. The query
            // does not filter on logTexto, so entries the server annotated are sent again on later
            // passes.
            for (LogSincronizacao logSinc : Dao.getDaoMov(LogSincronizacaoDao.class)
                    .list("pdvId = " + PdvDaldanor.get().getPdv().getId() + " and tipo not in ("
                            + LogSincronizacaoTipo.CUPOM_VERDE.getCodigo() + ") " + "order by id")) {
                enviarFilaServidor(logSinc);
            }
        }
    }

    /**
     * Sends one queued log and reconciles the local copy, located by PDV id, idReferencia and type
     * code. An answer with an id and no logTexto deletes the local entry. Any other answer stores
     * its logTexto, and a failed call stores the exception string, so the entry stays queued.
     */
    private void enviarFilaServidor(LogSincronizacao logSincronizacao) {
        if (enviandoLogSincronizacao) {
            return;
        }

        // The content is compacted before sending. The unsent local row is looked up by attributes
        // afterwards, not through this object.
        logSincronizacao.compactaConteudo();
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "incluirFilaServidor", guidPdv, "log", logSincronizacao));
        try {
            LogSincronizacaoDao logDao = Dao.getDaoMov(LogSincronizacaoDao.class);
            if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
                LogSincronizacao ret = (LogSincronizacao) retorno.getResult();
                LogSincronizacao sinc = logDao.findByAttributes("pdvId", ret.getPdv().getId(), "idReferencia", ret.getIdReferencia(), "tipo",
                        ret.getTipo().getCodigo());
                // Example: an answer with id 10 and a null logTexto deletes the local row, while
                // an answer with logTexto "x" keeps the row with that text.
                if (sinc != null && ret.getLogTexto() == null && ret.getId() != null) {
                    logDao.delete(sinc);
                } else if (sinc != null) {
                    sinc.setLogTexto(ret.getLogTexto());
                    logDao.update(sinc);
                }
            } else {
                LogSincronizacao sinc = logDao.findByAttributes("pdvId", logSincronizacao.getPdv().getId(), "idReferencia", logSincronizacao.getIdReferencia(), "tipo",
                        logSincronizacao.getTipo().getCodigo());
                if (sinc != null && retorno != null) {
                    sinc.setLogTexto(retorno.getExceptionString());
                    logDao.update(sinc);
                }
            }
        } catch (Exception e) {
            DaldanorLogger.error("classe = " + this.toString() + " / metodo = enviarFilaServidor \n" + e.getMessage(), e);
        } finally {
            enviandoLogSincronizacao = false;
        }
    }

    /**
     * Hands the same queue pass the cyclic job runs to Jobs.run, for callers that want the queue
     * flushed outside the regular tick.
     */
    public void enviarFilaServidor() {
        Jobs.run(() -> this.processaFilaEnvioServidor());
    }

    /**
     * Never returns null. An empty list covers an incompatible terminal, a swap in progress and a
     * failed call alike.
     */
    public List<Pedido> buscaPedidoComanda(String pedidoComanda) {
        if (!pdvCompativel || sincronizando) {
            return new ArrayList<>();
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "pesquisaPedidoComanda", guidPdv,
                "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "pedidoComanda", pedidoComanda));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (List<Pedido>) retorno.getResult();
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when blocked or on failure, so callers cannot tell those cases apart from the
     * return value.
     */
    @SuppressWarnings("unchecked")
    public Tuple2<String, List<Titulo>> buscaRecebimentoTitulo(String cliente) {
        if (!pdvCompativel || sincronizando) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "pesquisaRecebimentoTitulo", guidPdv,
                "cliente", cliente));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (Tuple2<String, List<Titulo>>) retorno.getResult();
        }
        return null;
    }

    /**
     * Reports to the server the files in the application directory whose name is longer than nine
     * characters and contains "mov" in any case. "pdvMov.db" has exactly nine characters and is
     * left out, while "pdvMov_bkp.db" is listed. The server's result is not used.
     */
    public void listaArqDbMov() {
        List<String> arquivos = new ArrayList<>();
        for (String item : new File(PdvFabrica.getInstance().getConnectionUrl()).list()) {
            if (item.length() > 9 && item.toLowerCase().contains("mov")) {
                arquivos.add(item);
            }
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric,
                "listaArqDbMov", guidPdv, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "arquivos", arquivos));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            retorno.getResult();
        }
    }

    public boolean uploadDbMov(String nomeDB) {
        // An empty name selects the default movement database. Otherwise the name is appended to
        // the connection URL directly, with no separator inserted.
        String file = StringUtil.nullOrEmpty(nomeDB) ? PdvFabrica.getInstance().getArquivoDBMov() : PdvFabrica.getInstance().getConnectionUrl() + nomeDB;
        File fileDb = new File(file);

        // The file is passed as a positional argument of Parametros, ahead of the named pairs.
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "uploadDBMov", guidPdv, fileDb, "pdvValidacao",
                new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "nomeDB", nomeDB));

        return (retorno != null && retorno.isProcessOk());
    }

    public boolean uploadSatResponse(File fileSatResponse, String nomeDmp) {
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "uploadSatResponse", guidPdv, fileSatResponse, "pdvValidacao",
                new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "nomeSatResponse", nomeDmp));

        return (retorno != null && retorno.isProcessOk());
    }

    /**
     * Returns true exactly when the server processed the upload. The result is read but not used.
     */
    public boolean uploadDmp(File fileDmp, String nomeDmp) {
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "uploadDmp", guidPdv, fileDmp, "pdvValidacao",
                new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "nomeDmp", nomeDmp));

        if (retorno != null && retorno.isProcessOk()) {
            retorno.getResult();
            return true;
        }
        return false;
    }

    /**
     * The vasilhame calls check only sincronizando, not compatibility, and return null when
     * blocked or on failure.
     */
    public Vasilhame buscaVasilhame(Loja loja, String codigoCupom) {
        if (sincronizando) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "buscaVasilhame",
                guidPdv, "loja", loja, "codigoCupom", codigoCupom));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (Vasilhame) retorno.getResult();
        }
        return null;
    }

    public Vasilhame cadastraVasilhame(Vasilhame vasilhame) {
        if (sincronizando) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "cadastraVasilhame", guidPdv,
                "vasilhame", vasilhame));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (Vasilhame) retorno.getResult();
        }
        return null;
    }

    /**
     * Returns the processed flag alone and reads it without a null check on the response.
     */
    public boolean enviaInventario(List<InventarioItem> itens) {
        if (sincronizando) {
            return false;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "geraArquivoIventario",
                guidPdv, "itens", itens, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));

        return retorno.isProcessOk();
    }

    /**
     * Both lookups use the action "buscaPorCooPdvData". This one sends only coo, pdv and date and
     * casts the result to Venda.
     */
    public Venda buscaVendaOutroPdv(Integer coo, Integer pdv, Date data) {
        if (!pdvCompativel || sincronizando) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "buscaPorCooPdvData", guidPdv, "coo", coo,
                "pdv", pdv, "data", data));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (Venda) retorno.getResult();
        }
        return null;
    }

    /**
     * Adds guidDispositivo and pdvCodigo to the same action and casts the result to
     * OutrasOperacoes.
     */
    public OutrasOperacoes buscaOutrasOperacoesPdv(Integer coo, Integer pdv, Date data) {
        if (!pdvCompativel || sincronizando) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "buscaPorCooPdvData", guidPdv, "coo",
                coo, "pdv", pdv, "data", data, "guidDispositivo", guidPdv, "pdvCodigo", PdvDaldanor.get().getCodigoPdv()));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (OutrasOperacoes) retorno.getResult();
        }
        return null;
    }

    /**
     * Only the two explicit error codes make the terminal incompatible and record a message. A
     * failed call, a null result or any other code counts as compatible. While sincronizando is
     * set it returns false without calling the server.
     */
    public static boolean verificaCompatibilidade() {
        String msg;
        if (sincronizando) {
            return false;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "checaCompatibilidadePdvServer", guidPdv,
                "versaoPdv", "3.13.07.c", "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            ErroCompatibilidade ret = (ErroCompatibilidade) retorno.getResult();
            if (ret == ErroCompatibilidade.ERROGUID) {
                msg = "O guid não pertence à Loja e pdv informado!";
                DaldanorLogger.error(msg);
                erroCompatibilidade = msg;
                return false;
            } else if (ret == ErroCompatibilidade.ERROPDV) {
                msg = "A Versão do pdv não é compatível com a versão do servidor!";
                DaldanorLogger.error(msg);
                erroCompatibilidade = msg;
                return false;
            }
        }
        return true;
    }

    /**
     * Three-valued result: false when blocked, null when the call fails or returns no result, and
     * otherwise the server's Boolean.
     */
    public Boolean validaEguardaOperadorLogado(Integer operadorCodigo) {
        if (!pdvCompativel || sincronizando) {
            return false;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric,
                "validaEguardaOperadorLogado", guidPdv, "operadorCodigo", operadorCodigo,
                "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));

        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (Boolean) retorno.getResult();
        }
        return null;
    }

    /**
     * Returns the raw response, which callers must inspect. It returns null when blocked.
     */
    public ResponseResult removeOperadorDoPdv(Integer operadorCodigo) {
        if (!pdvCompativel || sincronizando) {
            return null;
        }
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "removeOperadorDoPdv", guidPdv,
                "operadorCodigo", operadorCodigo, "pdvValidacao", new PdvValidacao(codigoLoja, codigoPdv, guidPdv)));

        return retorno;
    }

    /**
     * Zips the folder's files into the app context path as the folder name plus ".zip", uploads
     * the zip and deletes it. A null folder zips each entry of the log directory separately and
     * uploads it with an empty folder name. erro holds the result of the last upload, true on
     * success. Any exception is printed and gives false.
     */
    public boolean enviaLogServidor(File folder) {
        try {
            boolean erro = false;

            if (folder != null) {
                File zip = FileUtil.zip(folder.listFiles(),
                        PdvFabrica.getInstance().carregaConfigLocal().getAppContextPath() + "/" + folder.getName() + ".zip");
                erro = getInstance().enviaLogServidor(folder.getName(), zip.getName(), zip);
                zip.delete();
            } else {
                File[] listFiles = DaldanorLogger.getDirLog().listFiles();
                for (File file : listFiles) {
                    File zip = FileUtil.zip(file.listFiles(),
                            PdvFabrica.getInstance().carregaConfigLocal().getAppContextPath() + "/" + file.getName() + ".zip");
                    erro = getInstance().enviaLogServidor("", zip.getName(), zip);
                    zip.delete();
                }
            }

            return erro;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uploads with the file as a positional argument. It returns true only when the server
     * processed the call.
     */
    public boolean enviaLogServidor(String nomePasta, String nomeArquivo, File file) {
        ResponseResult retorno = conexao.invokeRemoteToResult(new Parametros(service, actionGeneric, "uploadLogs", guidPdv, file, "pdvValidacao",
                new PdvValidacao(codigoLoja, codigoPdv, guidPdv), "nomePasta", nomePasta, "nomeArquivo", nomeArquivo));

        return (retorno != null && retorno.isProcessOk());
    }

    /**
     * The Boolean reports whether the call succeeded, separately from the data. A successful call
     * may still carry a null list.
     */
    public Tuple2<List<ContraVale>, Boolean> buscaContraVale(String cdgOuCpfOuCnpj) {

        Parametros parametros = new Parametros("ContraValeService", "action", "busca", guidPdv, "cdgOuCpfOuCnpj", cdgOuCpfOuCnpj);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk()) {
            return new Tuple2<>((List<ContraVale>) retorno.getResult(), true);
        }
        return new Tuple2<>(null, false);

    }

    /**
     * Same pairing: the String is the server's result and is null whenever the flag is false.
     */
    public Tuple2<String, Boolean> utilizaContraVale(long vendaId, long codigo) {
        Parametros parametros = new Parametros("ContraValeService", "action", "utiliza", guidPdv, "vendaId", vendaId, "codigo", codigo);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk()) {
            return new Tuple2<>((String) retorno.getResult(), true);
        }
        return new Tuple2<>(null, false);
    }

    public boolean desUtilizaContraVale(long codigo) {
        Parametros parametros = new Parametros("ContraValeService", "action", "desUtiliza", guidPdv, "codigo", codigo);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        return (retorno != null && retorno.isProcessOk());
    }

    /**
     * Fire-and-forget: the response is ignored.
     */
    public void enviaCrmValeGas(CrmValeGas crmValeGas) {
        Parametros parametros = new Parametros("CrmService", "action", "enviaValeGasCrm", guidPdv, "crmValeGas", crmValeGas);
        conexao.invokeRemoteToResult(parametros);
    }

    public CrmMensageriaResposta enviaRespostaFluxoMensagem(CrmRequestMensageria crmRequestMensageria) {
        Parametros parametros = new Parametros("CrmService", "action", "enviaRespostaFluxoMensagem", guidPdv, "crmRequestMensageria", crmRequestMensageria);
        ResponseResult retorno = conexao.invokeRemoteToResult(parametros);
        if (retorno != null && retorno.isProcessOk() && retorno.getResult() != null) {
            return (CrmMensageriaResposta) retorno.getResult();
        } else {
            return null;
        }
    }

    /**
     * Empty string when no compatibility error has been recorded since startup or the last
     * limpaErroCompatibilidade.
     */
    public static String getErroCompatibilidade() {
        return erroCompatibilidade;
    }

    public static void limpaErroCompatibilidade() {
        erroCompatibilidade = "";
    }

    /**
     * ultimaCarga is set only by a verificaCarga that received a descriptor, so this needs such a
     * call to have happened first.
     */
    public Date getUltimaCarga() {
        return this.ultimaCarga.getDataHora();
    }
}

/*
 * Runs a local TCP service that receives batches of serialized SAT requests, passes each one to
 * SATComunicate and writes back one array of responses per connection, while a second thread
 * periodically queries SAT status and reports it to a remote server. iniciarServico starts both
 * threads: the socket thread repeatedly calls iniciaSocket, which binds the configured port and
 * serves clients one at a time. pararServico stops them by clearing the shared executandoServico
 * flag, interrupting the threads and closing the listening socket. The status thread reaches the
 * SAT by connecting back to this same port with a function 2 request, and the consultandoStatus
 * flag keeps it from polling while a client is being served. Sale requests copy identifiers from
 * the sale XML into DaldanorConfig, and the end-to-end test request later reuses them to build its
 * own sale.
 */
package daldanor.framework;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.job.Jobs;
import daldanor.nfe.ServidorRemoto;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.InformacaoNotificacaoSat;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.pdv.sat.SATServerRequest;
import daldanor.pdv.sat.SATServerResponse;
import daldanor.sat.SATComunicate;
import daldanor.tela.DialogEmuladorImpressora;
import daldanor.tela.FormPrincipal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instances come only from getInstance, so both threads and the UI share one server state.
 */
public class DaldanorSATServer {

    private static DaldanorSATServer instance;
    /**
     * Static, so every caller sees one running flag. iniciarServico sets it; pararServico, a
     * client timeout or a socket-thread failure clears it; the accept loop tests it before each
     * client.
     */
    private static boolean executandoServico;
    /**
     * Set when the port is already bound by another process, which makes the socket thread idle
     * instead of rebinding. Only that thread's failure path clears it again.
     */
    private boolean servicoRodando;
    /**
     * Status of the last SAT call. It is nulled at the start of each client connection, replaced
     * by each SATComunicate result, then adjusted by statusSat and uploaded by the status thread.
     */
    private InformacaoNotificacaoSat infoSat;
    private Thread socketService;
    private Thread statusService;
    private ServerSocket servidorSocket;
    private String hostName;
    /**
     * True while a client connection is being served or a status query is running; the status
     * thread skips statusSat while it is set.
     */
    private boolean consultandoStatus;
    private SATDaldanor satDaldanor;

    /**
     * Created lazily on the first function 9 request and null until then.
     */
    private DialogEmuladorImpressora dialogImpressao;

    private DaldanorSATServer() {

    }

    /**
     * Each call overwrites hostName and satDaldanor on the shared instance, so the latest caller's
     * values win; a non-blank hostName enables the remote status upload.
     */
    public static DaldanorSATServer getInstance(String hostName,SATDaldanor satDaldanor) {
        instance = getInstance();
        instance.hostName = hostName;
        instance.satDaldanor = satDaldanor;
        return instance;
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static DaldanorSATServer getInstance() {
        if (instance == null) {
            instance = new DaldanorSATServer();
        }

        return instance;
    }

    /**
     * Binds the configured port and serves one client at a time until executandoServico is
     * cleared; the socket thread calls it again once it returns.
     */
    private void iniciaSocket() {
        boolean reenviarSolicitacao = false;
        // The port is read from configuration as a string. A non-numeric value throws
        // NumberFormatException, which lands in the outer generic catch and retries while the
        // service flag is set.
        try (ServerSocket servidor = new ServerSocket(Integer.parseInt(DaldanorConfig.getInstance().getPortaSat()))) {
            // Kept so pararServico can close it, which makes the blocked accept fail and ends the
            // loop.
            servidorSocket = servidor;
            FormPrincipal.getInstace().geraStatus("Servidor ouvindo a porta " + DaldanorConfig.getInstance().getPortaSat(), true);
            FormPrincipal.getInstace().setImagemBotao(true, executandoServico);
            FormPrincipal.getInstace().geraStatus("Serviço S@T iniciado.", true);
            while (executandoServico) {
                try (Socket cliente = servidor.accept()) {
                    try (ObjectOutputStream saida = new ObjectOutputStream(cliente.getOutputStream())) {
                        try (ObjectInputStream entrada = criaEntrada(cliente.getInputStream())) {
                            // Counts passes over the batch. A batch is processed again while a
                            // sale or cancellation fails, with at most 5 passes.
                            int validaTentativas = 0;
                            // Blocks status polling and drops the previous connection's status, so
                            // status checks within this batch only see results from this
                            // connection.
                            consultandoStatus = true;
                            infoSat = null;
                            FormPrincipal.getInstace().geraStatus("Cliente conectado ao S@T: " + cliente.getInetAddress().getHostAddress(), DaldanorConfig.getInstance().isGeraLog());
                            DaldanorLogger.logDebugger(TagPdv.DALDANOR_SAT_SERVER, "Inicio comunicação sat cliente = " + cliente.getInetAddress().getHostAddress());
                            SATServerResponse[] satResponse = null;
                            // The output stream is created before the input stream and its header
                            // is flushed here, so the client's ObjectInputStream can finish its
                            // constructor instead of both sides waiting for a header.
                            saida.flush();
                            // The client must send an Object[]; anything else fails the cast
                            // below, and the generic catch logs it without writing a response.
                            Object objs = entrada.readObject();
                            // Each pass handles every element again and overwrites its response
                            // slot. Example: a sale that throws on every attempt runs passes 1 to
                            // 5, leaves validaTentativas at 5, and the error response from the
                            // fifth pass is sent.
                            for (;;) {
                                for (int i = 0; ((Object[]) objs).length > i; i++) {
                                    Object aux = ((Object[]) objs)[i];
                                    // Elements of other types get no processing, and their
                                    // response slot stays null.
                                    if (aux instanceof SATServerRequest) {
                                        // Applies a 20-second read timeout to the client socket
                                        // for the rest of this exchange.
                                        cliente.setSoTimeout(20000);
                                        SATServerRequest satServerRequest = (SATServerRequest) aux;
                                        if (satResponse == null) {
                                            // Sized to the whole batch only once, so response
                                            // index i matches request index i across all passes.
                                            satResponse = new SATServerResponse[((Object[]) objs).length];
                                        }

                                        // Functions 1 to 4, 8 and 10 only report progress here.
                                        // The SAT call itself happens in the shared block below
                                        // for every function.
                                        if (satServerRequest.getFuncao() == 1) {
                                            FormPrincipal.getInstace().geraStatus("1 - Consulta comunicação entre SAT e AC", DaldanorConfig.getInstance().isGeraLog());
                                        }

                                        if (satServerRequest.getFuncao() == 2) {
                                            FormPrincipal.getInstace().geraStatus("2 - Consulta Status Operacional do SAT", DaldanorConfig.getInstance().isGeraLog());
                                        }

                                        if (satServerRequest.getFuncao() == 3) {
                                            FormPrincipal.getInstace().geraStatus("3 - Extraindo o log do SAT", DaldanorConfig.getInstance().isGeraLog());
                                        }

                                        if (satServerRequest.getFuncao() == 4) {
                                            FormPrincipal.getInstace().geraStatus("4 - Consultando o numero da sessão", DaldanorConfig.getInstance().isGeraLog());
                                        }

                                        if (satServerRequest.getFuncao() == 5) {
                                            reenviarSolicitacao = false;
                                            FormPrincipal.getInstace().geraStatus("5 - Enviar dados da Venda", DaldanorConfig.getInstance().isGeraLog());

                                            // The message holds segments separated by a literal
                                            // '|' followed by newline and carriage return, and
                                            // index 1, the second segment, is the sale XML. A
                                            // message without that separator throws here, and the
                                            // generic catch logs it with no response written.
                                            String[] xmlDecode = satServerRequest.getMensagem().split("\\|\n\r");
                                            /*
                                             Armazena os dados usados no teste fim a fim
                                             */
                                            armazenaDadosTeste(xmlDecode[1], satServerRequest.getCodigoAtivacao());
                                            if (DaldanorConfig.getInstance().isGeraLog()) {
                                                System.out.println("XML envio S@T: " + satServerRequest.getMensagem());
                                            }
                                        }

                                        if (satServerRequest.getFuncao() == 6) {
                                            FormPrincipal.getInstace().geraStatus("6 - Cancelamento da Ultima Venda", DaldanorConfig.getInstance().isGeraLog());

                                            if (DaldanorConfig.getInstance().isGeraLog()) {
                                                System.out.println("XML envio S@T: " + satServerRequest.getMensagem());
                                            }
                                        }

                                        if (satServerRequest.getFuncao() == 7) {
                                            FormPrincipal.getInstace().geraStatus("7 - Teste Fim a Fim(Comunicação Sefaz)", DaldanorConfig.getInstance().isGeraLog());
                                            // Replaces whatever the client sent with a sale built
                                            // from identifiers captured by earlier function 5
                                            // requests.
                                            satServerRequest.setMensagem(getVendaTesteFimaFim());
                                        }

                                        if (satServerRequest.getFuncao() == 8) {
                                            FormPrincipal.getInstace().geraStatus("8 - Consultando Ultima sessão fiscal", DaldanorConfig.getInstance().isGeraLog());
                                        }

                                        if (satServerRequest.getFuncao() == 9) {
                                            FormPrincipal.getInstace().geraStatus("9 - Impressão de Cupom", DaldanorConfig.getInstance().isGeraLog());
                                            
                                            // A failure to create the dialog is only logged; the
                                            // request still goes on to the SAT call below.
                                            try {
                                                if (dialogImpressao == null) {
                                                    dialogImpressao = new DialogEmuladorImpressora();
                                                }
                                            } catch (Throwable e) {
                                                DaldanorLogger.error("Erro: " + e.getMessage(), e);
                                            }
                                        }

                                        if (satServerRequest.getFuncao() == 10) {
                                            FormPrincipal.getInstace().geraStatus("10 - Associar assinatura ao sat", DaldanorConfig.getInstance().isGeraLog());
                                        }

                                        if (satServerRequest.getFuncao() == 99) {
                                            FormPrincipal.getInstace().geraStatus("99 - Total Cliente cliente", DaldanorConfig.getInstance().isGeraLog());
                                            SATServerResponse ret = new SATServerResponse();
                                            ret.setErro(false);
                                            ret.setMsgErro(null);
                                        }

                                        // infoSat here comes from an earlier request in this same
                                        // connection. When it reports a library error, this slot
                                        // gets an error response, and the break stops the rest of
                                        // the batch for this pass.
                                        if (infoSat != null && infoSat.isErroBiblioteca()) {
                                            SATServerResponse resp = new SATServerResponse();
                                            resp.setErro(true);
                                            resp.setMsgErro(infoSat.getLogErro());
                                            satResponse[i] = resp;
                                            FormPrincipal.getInstace().geraStatus("Erro na biblioteca do S@T.\n" + resp.getMsgErro(), true);
                                            break;
                                        }

                                        try {
                                            // Reset for each request, so whether another pass runs
                                            // depends on the last request processed in this pass.
                                            reenviarSolicitacao = false;
                                            // When the request file exists and either the request
                                            // folder is absent or the function is not 5 or 6, an
                                            // empty response is returned without calling
                                            // SATComunicate.
                                            if (FileUtil.exists(SATDaldanor.getFileRequest()) && (!FileUtil.exists(SATDaldanor.getFolderRequest())
                                                    || satServerRequest.getFuncao() != 5 && satServerRequest.getFuncao() != 6)) {
                                                SATServerResponse daldanor = new SATServerResponse();
                                                satResponse[i] = daldanor;
                                            } else {
                                                SATComunicate satComunicate = new SATComunicate(satServerRequest);
                                                satResponse[i] = satComunicate.getResponse();
                                                infoSat = satComunicate.getInfoSat();
                                                // For sales and cancellations, the Sefaz connection
                                                // status is true only when the SAT return code is
                                                // 6000 or 7000.
                                                if ((satServerRequest.getFuncao() == 5 || satServerRequest.getFuncao() == 6) && satResponse[i].getRetornoSat() != null) {
                                                    infoSat.setStatusConexaoSefaz(satResponse[i].getRetornoSat().getEEEEE() == 6000 || satResponse[i].getRetornoSat().getEEEEE() == 7000);
                                                }
                                            }

                                        } catch (Throwable e) {
                                            SATServerResponse resp = new SATServerResponse();
                                            resp.setErro(true);
                                            if (satServerRequest.getFuncao() == 5 || satServerRequest.getFuncao() == 6) {
                                                reenviarSolicitacao = true;
                                                resp.setMsgErro("Problema na emissão do sat");
                                            } else {
                                                resp.setMsgErro(e.getMessage());
                                            }
                                            satResponse[i] = resp;
                                        }
                                    }
                                    if (validaTentativas > 5) {
                                        reenviarSolicitacao = false;
                                    }
                                }
                                validaTentativas++;
                                if (!reenviarSolicitacao || validaTentativas >= 5) {
                                    break;
                                }
                            }
                            // Written once per connection, after all passes are done.
                            saida.writeObject(satResponse);
                            DaldanorLogger.logDebugger(TagPdv.DALDANOR_SAT_SERVER, "Fim comunicação sat cliente = " + cliente.getInetAddress().getHostAddress());
                        }
                    }
                } catch (InterruptedIOException erro) {
                    erro.printStackTrace();
                    System.out.println("Erro: " + erro.getMessage());
                    executandoServico = false;
                    break;
                } catch (Exception erro) {
                    DaldanorLogger.error("Erro: " + erro.getMessage(), erro);
                    if (servidor.isClosed()) {
                        break;
                    }
                } finally {
                    // Lets the status thread resume polling once the connection is over.
                    consultandoStatus = false;
                }
            }
        } catch (BindException e) {
            servicoRodando = true;
            FormPrincipal.getInstace().geraStatus("Já existe um serviço S@T rodando", true);
        } catch (Exception e) {
            DaldanorLogger.error("Erro: " + e.getMessage(), e);
            // Retries the bind by recursion for as long as the service is still meant to run.
            if (executandoServico) {
                iniciaSocket();
            }
        }
    }

    /**
     * Returns an object input stream that resolves only classes from listed packages. Any other
     * class is rejected with InvalidClassException before it is loaded.
     */
    private static ObjectInputStream criaEntrada(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String nome = desc.getName();
                boolean array = false;
                // Array descriptors start with one '[' per dimension. Example:
                // '[Ldaldanor.pdv.sat.SATServerRequest;' is reduced to the element class name,
                // while '[I' leaves 'I', which resolves at once as a primitive array.
                while (nome.startsWith("[")) {
                    nome = nome.substring(1);
                    array = true;
                }
                if (array) {
                    if (nome.length() == 1) {
                        return super.resolveClass(desc);
                    }
                    if (nome.startsWith("L") && nome.endsWith(";")) {
                        nome = nome.substring(1, nome.length() - 1);
                    }
                }
                // 'java.lang.' is 10 characters long, so requiring no dot at or after index 10
                // limits that prefix to classes directly in java.lang. For example,
                // java.lang.Integer passes and java.lang.reflect.Method does not.
                boolean permitido = nome.startsWith("daldanor.")
                        || (nome.startsWith("java.lang.") && nome.indexOf('.', 10) < 0)
                        || nome.startsWith("java.util.")
                        || nome.startsWith("java.math.")
                        || nome.startsWith("java.time.");
                if (!permitido) {
                    throw new InvalidClassException(desc.getName(), "Classe não permitida");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Dynamic proxy classes are always refused.
                throw new InvalidClassException("Proxy", "Classe não permitida");
            }
        };
    }

    public SATDaldanor getSatDaldanor() {
        return satDaldanor;
    }    
    
    /**
     * Expects iniciarServico to have created both threads. Clearing the flag and closing the
     * server socket end the accept loop, and join waits at most 5 seconds for the socket thread.
     */
    public void pararServico() {
        Thread servico = socketService;
        servico.interrupt();
        statusService.interrupt();
        executandoServico = false;
        try {
            if (servidorSocket != null) {
                servidorSocket.close();
            }
            servico.join(5000);
        } catch (IOException | InterruptedException e) {
            DaldanorLogger.error(e);
        }
        FormPrincipal.getInstace().geraStatus("Serviço S@T parado.", true);
    }

    /**
     * Does nothing while already running. Otherwise it registers the cleanup task, reuses an
     * existing socket thread or creates one, and creates and starts a new status thread.
     */
    public void iniciarServico() {
        if (executandoServico) {
            return;
        }

        executandoServico = true;
        iniciaProcessoLimpeza();

        if (socketService == null) {
            socketService = new Thread() {
                @Override
                public void run() {
                    // Checks once a second. iniciaSocket blocks here for as long as the port is
                    // served and returns when the accept loop ends.
                    while (true) {
                        try {
                            FormPrincipal.getInstace().setImagemBotao(true, executandoServico);

                            if (!executandoServico || servicoRodando) {
                                Thread.sleep(1000);
                                continue;
                            }

                            iniciaSocket();
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            executandoServico = false;
                            servicoRodando = false;
                            FormPrincipal.getInstace().setImagemBotao(true, executandoServico);
                            socketService = null;
                            if (e instanceof InterruptedException) {
                                break;
                            }
                        }
                    }

                }
            };
        }

        statusService = new Thread() {
            @Override
            public void run() {
                // Runs once at start, then every 30 minutes (30 * 60000 = 1,800,000 ms).
                while (true) {
                    try {
                        if (executandoServico && !consultandoStatus) {
                            statusSat();
                        }

                        // Stamps and uploads the shared status only when a remote host was given
                        // and a SAT call has produced status.
                        if (hostName != null && !hostName.trim().isEmpty() && infoSat != null) {
                            infoSat.setDataUltimoEnvioServidor(new Date());
                            new ServidorRemoto(hostName).atualizarNotificacoesSat(infoSat);
                        }
                        Thread.sleep(30 * 60000);
                    } catch (Exception e) {
                        if (e instanceof InterruptedException) {
                            statusService = null;
                            break;
                        }
                    }
                }

            }
        };

        statusService.start();

        socketService.start();
    }

    public boolean isExecutandoServico() {
        return executandoServico;
    }

    /**
     * Reads from the first infCFe, ide and emit elements the version attribute, signAC, software
     * CNPJ, store CNPJ, IE and optional IM. Each non-blank value is stored in DaldanorConfig
     * together with the activation code.
     */
    private void armazenaDadosTeste(String xml, String codigoAtivacao) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Refuses any document with a DOCTYPE declaration; the parse then fails and nothing is
            // stored.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));

            doc.getDocumentElement().normalize();
            NodeList ide = doc.getElementsByTagName("ide");
            NodeList infCFe = doc.getElementsByTagName("infCFe");
            // All values are read before any setter runs. A missing element or attribute therefore
            // throws a NullPointerException in this block and leaves the configuration unchanged.
            Node nodeVersaoSAT = infCFe.item(0);
            String versaoSAT = nodeVersaoSAT.getAttributes().getNamedItem("versaoDadosEnt").getNodeValue();
            Element elementoIde = (Element) ide.item(0);
            NodeList nodeSignAC = elementoIde.getElementsByTagName("signAC");
            String signAC = nodeSignAC.item(0).getTextContent();
            NodeList nodeCnpjSW = elementoIde.getElementsByTagName("CNPJ");
            String cnpjSW = nodeCnpjSW.item(0).getTextContent();

            NodeList emit = doc.getElementsByTagName("emit");
            Element elementoEmit = (Element) emit.item(0);

            NodeList nodeCnpjLJ = elementoEmit.getElementsByTagName("CNPJ");
            String cnpjLJ = nodeCnpjLJ.item(0).getTextContent();

            NodeList nodeIeLJ = elementoEmit.getElementsByTagName("IE");
            String ieLJ = nodeIeLJ.item(0).getTextContent();

            NodeList nodeImLJ = elementoEmit.getElementsByTagName("IM");
            // IM is optional; when absent it stays null and is skipped below.
            String imLJ = nodeImLJ.item(0) == null ? null : nodeImLJ.item(0).getTextContent();

            if (versaoSAT != null && !versaoSAT.trim().isEmpty()) {
                DaldanorConfig.getInstance().setVersaoSAT(versaoSAT);
            }

            if (signAC != null && !signAC.trim().isEmpty()) {
                DaldanorConfig.getInstance().setSignAC(signAC);
            }

            if (cnpjSW != null && !cnpjSW.trim().isEmpty()) {
                DaldanorConfig.getInstance().setCnpjSH(cnpjSW);
            }

            if (cnpjLJ != null && !cnpjLJ.trim().isEmpty()) {
                DaldanorConfig.getInstance().setCnpjLJ(cnpjLJ);
            }

            if (ieLJ != null && !ieLJ.trim().isEmpty()) {
                DaldanorConfig.getInstance().setIeLJ(ieLJ);
            }

            if (imLJ != null && !imLJ.trim().isEmpty()) {
                DaldanorConfig.getInstance().setImLJ(imLJ);
            }

            // The activation code is stored unconditionally, even when null or blank, and gravar
            // is then called once for all changes.
            DaldanorConfig.getInstance().setCodigoAtivacao(codigoAtivacao);
            DaldanorConfig.getInstance().gravar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fixed one-item end-to-end test sale from identifiers stored by
     * armazenaDadosTeste; values never stored become empty elements.
     */
    private String getVendaTesteFimaFim() {

        String imLJ = DaldanorConfig.getInstance().getImLJ();
        String versao = DaldanorConfig.getInstance().getVersaoSAT();
        String cnpjSH = DaldanorConfig.getInstance().getCnpjSH();
        String signAC = DaldanorConfig.getInstance().getSignAC();
        String cnpjLJ = DaldanorConfig.getInstance().getCnpjLJ();
        String ieLJ = DaldanorConfig.getInstance().getIeLJ();
        StringBuilder builer = new StringBuilder();
        builer.append("<CFe>");

        builer.append("<infCFe versaoDadosEnt=\"").append(versao == null ? "" : versao.trim()).append("\">");
        builer.append("<ide>");
        // Dots, slashes and hyphens are stripped from CNPJs, so '11.222.333/0001-44' becomes
        // '11222333000144'. IE loses only its dots.
        builer.append("<CNPJ>").append(cnpjSH == null ? "" : cnpjSH.trim().replace(".", "").replace("/", "").replace("-", "")).append("</CNPJ>");
        builer.append("<signAC>").append(signAC == null ? "" : signAC.trim()).append("</signAC>");
        builer.append("<numeroCaixa>115</numeroCaixa>");
        builer.append("</ide>");
        builer.append("<emit>");
        builer.append("<CNPJ>").append(cnpjLJ == null ? "" : cnpjLJ.trim().replace(".", "").replace("/", "").replace("-", "")).append("</CNPJ>");
        builer.append("<IE>").append(ieLJ == null ? "" : ieLJ.trim().replace(".", "")).append("</IE>");
        // IM is used untrimmed; a missing or blank one falls back to the fixed value 123123.
        builer.append(imLJ != null && !imLJ.trim().isEmpty() ? "<IM>" + imLJ + "</IM>" : "<IM>123123</IM>");
        builer.append("<cRegTribISSQN>1</cRegTribISSQN>");
        builer.append("<indRatISSQN>N</indRatISSQN>");
        builer.append("</emit>");
        builer.append("<dest />");
        builer.append("<det nItem=\"1\">");
        
        builer.append("<prod>");
        builer.append("<cProd>01</cProd>");
        builer.append("<xProd>PRODUTO TESTE</xProd>");
        builer.append("<CFOP>5102</CFOP>");
        builer.append("<uCom>un</uCom>");
        // One unit at 2.10, matching the single 2.10 payment below.
        builer.append("<qCom>1.0000</qCom>");
        builer.append("<vUnCom>2.10</vUnCom>");
        builer.append("<indRegra>A</indRegra>");
        builer.append("</prod>");

        builer.append("<imposto>");
        builer.append("<ICMS>");
        builer.append("<ICMS00>");
        builer.append("<Orig>0</Orig>");
        builer.append("<CST>00</CST>");
        builer.append("<pICMS>5.00</pICMS>");
        builer.append("</ICMS00>");
        builer.append("</ICMS>");
        builer.append("<PIS>");
        builer.append("<PISAliq>");
        builer.append("<CST>01</CST>");
        builer.append("<vBC>1.10</vBC>");
        builer.append("<pPIS>1.0000</pPIS>");
        builer.append("</PISAliq>");
        builer.append("</PIS>");
        builer.append("<PISST>");
        builer.append("<vBC>2.10</vBC>");
        builer.append("<pPIS>1.0000</pPIS>");
        builer.append("</PISST>");
        builer.append("<COFINS>");
        builer.append("<COFINSAliq>");
        builer.append("<CST>01</CST>");
        builer.append("<vBC>2.10</vBC>");
        builer.append("<pCOFINS>1.0000</pCOFINS>");
        builer.append("</COFINSAliq>");
        builer.append("</COFINS>");
        builer.append("</imposto>");
        builer.append("</det>");

        // Left empty; the item price and the payment are the only amounts sent.
        builer.append("<total>");
        builer.append("</total>");

        builer.append("<pgto>");
        builer.append("<MP>");
        builer.append("<cMP>01</cMP>");
        builer.append("<vMP>2.10</vMP>");
        builer.append("</MP>");
        builer.append("</pgto>");
        builer.append("</infCFe>");
        builer.append("</CFe>");

        return builer.toString();
    }

    /**
     * Queries status as a client of this same service. It sends one function 2 request to
     * localhost and reads the response array, so the request passes through iniciaSocket like any
     * other client's.
     */
    private void statusSat() {

        try (Socket cliente = new Socket("localhost", Integer.parseInt(DaldanorConfig.getInstance().getPortaSat()))) {
            consultandoStatus = true;
            // Waits up to 30 seconds for the reply before a SocketTimeoutException.
            cliente.setSoTimeout(30 * 1000);
            ObjectOutputStream oos = new ObjectOutputStream(cliente.getOutputStream());
            SATServerRequest request2 = new SATServerRequest();
            // The session number is random, from 0 to 999998.
            request2.setNumerSessao(new Random().nextInt(999999));
            request2.setCodigoAtivacao(DaldanorConfig.getInstance().getCodigoAtivacao());
            request2.setFuncao(2);

            SATServerRequest[] lista = {request2};
            oos.writeObject(lista);

            ObjectInputStream ois = criaEntrada(cliente.getInputStream());
            Object[] objs = (Object[]) ois.readObject();
            SATServerResponse[] message = (SATServerResponse[]) objs;
            DaldanorSat.RetornoSAT trataRetornoConsStatus = null;
            if (message[0] != null && message[0].getRetornoSat() != null) {
                trataRetornoConsStatus = message[0].getRetornoSat();
            }

            // Connected only when the return code is exactly 10000 and the SAT reports itself
            // connected; a missing return yields false.
            boolean retornoCS = trataRetornoConsStatus != null && trataRetornoConsStatus.getEEEEE() == 10000 && trataRetornoConsStatus.isConectado();
            DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "SATServerResponse = " + DaldanorGson.getGson().toJson(message));

            if (infoSat != null) {
                // Flags a library error when the response has an error message and either the
                // message contains 'SAT Erro' or 'SAT em processamento' or the response is marked
                // as an error. The flag travels with infoSat in the next upload.
                infoSat.setErroBiblioteca(!StringUtil.nullOrEmpty(message[0].getMsgErro())
                    && ((message[0].getMsgErro().contains("SAT Erro") || message[0].getMsgErro().contains("SAT em processamento")
                    || message[0].getMsgErro().contains("SAT Erro") || message[0].getMsgErro().contains("SAT em processamento") || message[0].isErro())));
                infoSat.setStatusConexaoSefaz(retornoCS);
            }

            ois.close();
            oos.close();
        } catch (Exception e) {
            // Any failure marks the Sefaz connection as down; a timeout also records and shows a
            // connection-failure message.
            if (infoSat != null) {
                if (e instanceof SocketTimeoutException) {
                    infoSat.setLogErro("Falha ao se conectar no Serviço S@T|");
                    FormPrincipal.getInstace().geraStatus(infoSat.getLogErro(), DaldanorConfig.getInstance().isGeraLog());
                }
                infoSat.setStatusConexaoSefaz(false);
            }
        } finally {
            // Cleared even on failure, so the next poll is not skipped.
            consultandoStatus = false;
        }
    }

    /**
     * Registers with Jobs a daily task that deletes response-folder files created more than 10
     * days ago (864,000,000 ms). A file whose creation time cannot be read is skipped.
     */
    private void iniciaProcessoLimpeza() {
        Jobs.registerDaily(12, () -> {
            for (File item : FileUtil.listFiles(SATDaldanor.getFolderResponse())) {
                try {
                    FileTime fileCreate = (FileTime) Files.getAttribute(item.toPath(), "creationTime");
                    if (new Date().getTime() - fileCreate.toMillis() > TimeUnit.DAYS.toMillis(10)) {
                        item.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null until a function 9 request has created the dialog.
     */
    public DialogEmuladorImpressora getDialogImpressao() {
        return dialogImpressao;
    }
}

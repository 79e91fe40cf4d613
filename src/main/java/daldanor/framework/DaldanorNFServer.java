/*
 * Runs a local TCP service that accepts serialized fiscal-note requests from point-of-sale clients
 * and carries them out against SEFAZ through DaldanorNFe. It also runs a background thread that
 * checks each certificate's service status, drains the pending-send queue and reports to a remote
 * server. carregaCertificados builds the statusSefaz map keyed by CNPJ, with an empty key as the
 * shared fallback. iniciarServicos builds that map before starting the socket thread, so handlers
 * and lookups always find it. The socket thread keeps calling iniciaSocket, and pararServico ends
 * it by clearing the shared static flag and closing the server socket.
 */
package daldanor.framework;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.nfe.DaldanorCertificado;
import daldanor.nfe.DaldanorNFe;
import daldanor.nfe.ServidorRemoto;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.DaldanorNF.TipoErro;
import daldanor.pdv.nf.DaldanorNF.TipoMetodo;
import daldanor.pdv.nf.InformacaoNotificacaoNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.tela.DialogEmuladorImpressora;
import daldanor.tela.FormPrincipal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DaldanorNFServer {

	/**
	 * Single instance shared by every getInstance overload; each overload overwrites settings on
	 * whatever instance already exists.
	 */
	private static DaldanorNFServer instance;

	private ServerSocket servidor;
	/**
	 * Worker pool that runs one task per accepted connection; iniciaSocket replaces it each time
	 * it is called.
	 */
	private ExecutorService tpe;
	/**
	 * Static flag read by the accept loop, the socket thread and pararServico; clearing it is what
	 * stops the accept loop and prevents it from reopening the socket.
	 */
	private static boolean executandoServico = false;
	/**
	 * Set only when the port is already bound, so the socket thread stops calling iniciaSocket
	 * again.
	 */
	private boolean servicoRodando;
	private Thread socketService;
	private Thread statusService;
	/**
	 * Per-CNPJ status and NFe client; the entry with an empty key serves any CNPJ that has no
	 * entry of its own.
	 */
	private Map<String, StatusSefaz> statusSefaz;
	/**
	 * Remote server address used for queue processing and notifications; when it is empty, both
	 * steps are skipped.
	 */
	private String hostName;
	private boolean processaFila;
	/**
	 * When set, carregaCertificados uses these bytes with senhaCertificado and estado instead of
	 * the configured certificates, and stops after the first config entry.
	 */
	private byte[] arqCertificado;
	private byte[] arqCadeiaCertificado;
	private String senhaCertificado;
	private String estado;

	/**
	 * Holds the state for one CNPJ. The same object is handed to every DaldanorNFe built for that
	 * CNPJ, including the per-request clients created in the socket workers.
	 */
	public static class StatusSefaz {

		private DaldanorNFe daldanorNfe;
		private boolean sefazOffline;
		private String logErro;
		private String cnpj;

		public void setSefazOffline(boolean sefazOffline) {
			this.sefazOffline = sefazOffline;
		}

		public boolean isSefazOffline() {
			return sefazOffline;
		}

		public String getCnpj() {
			return cnpj;
		}
	}

	/**
	 * Registers cfg as the global config first, so getInstance() below reads the host from it when
	 * it creates the instance.
	 */
	public static DaldanorNFServer getInstance(DaldanorConfig cfg, boolean processaFila) {
		DaldanorConfig.getInstance(cfg);
		instance = getInstance();
		instance.hostName = cfg.getEnderecoServidor();
		instance.processaFila = processaFila;
		return instance;
	}

	/**
	 * Embedded-certificate variant; the stored bytes take effect only on the next
	 * carregaCertificados call.
	 */
	public static DaldanorNFServer getInstance(String hostName, byte[] arqCertificado, String senhaCertificado,
			String estado, boolean processaFila, byte[] arqCadeiaCertificado) {
		instance = getInstance();
		instance.hostName = hostName;
		instance.processaFila = processaFila;
		instance.arqCertificado = arqCertificado;
		instance.senhaCertificado = senhaCertificado;
		instance.estado = estado;
		instance.arqCadeiaCertificado = arqCadeiaCertificado;
		return instance;
	}

	/**
	 * A new instance defaults to processing the queue and to the configured server address.
	 */
	public static DaldanorNFServer getInstance() {
		if (instance == null) {
			instance = new DaldanorNFServer();
			DaldanorConfig cfg = DaldanorConfig.getInstance();
			instance.hostName = cfg.getEnderecoServidor();
			instance.processaFila = true;
		}
		return instance;
	}

	private DaldanorNFServer() {

	}

	/**
	 * Replaces the whole map on each call. An entry that fails to load is still stored, with
	 * sefazOffline false, no daldanorNfe and its message in logErro; callers check those fields
	 * before using the entry.
	 */
	public void carregaCertificados() {
		statusSefaz = new HashMap<>();
		DaldanorConfig cfg = DaldanorConfig.getInstance();

		for (Map.Entry<String, JsonObject> entry : cfg.getCertificadosNF().entrySet()) {
			String key = entry.getKey();
			JsonObject valores = entry.getValue();

			StatusSefaz status = new StatusSefaz();
			// Starts true and is set to false only in the catch block below, so a failed entry
			// ends up with the opposite flag from a loaded one.
			status.sefazOffline = true;
			try {
				DaldanorCertificado certificado;
				if (arqCertificado != null) {
					certificado = new DaldanorCertificado(arqCertificado, senhaCertificado, estado, cfg.getAmbienteNf(),
							arqCadeiaCertificado);
					status.cnpj = certificado.getCnpjCpf();
				} else {
					// Each of the three fields must be present, non-null and non-empty; the first
					// one missing aborts this entry with a UserException that the catch turns into
					// logErro.
					if (valores.get("certificado") == null || valores.get("certificado").isJsonNull()
							|| valores.get("certificado").getAsJsonArray().size() == 0) {
						throw new UserException("Caminho do certificado não configurado");
					}
					if (valores.get("senha") == null || valores.get("senha").isJsonNull()
							|| StringUtil.nullOrEmpty(valores.get("senha").getAsString())) {
						throw new UserException("Senha do certificado não configurado");
					}
					if (valores.get("estado") == null || valores.get("estado").isJsonNull()
							|| StringUtil.nullOrEmpty(valores.get("estado").getAsString())) {
						throw new UserException("Estado do certificado não configurado");
					}

					// The certificate file is kept in the config as a JSON array of numbers; each
					// number is narrowed to one byte.
					JsonArray jsArray = valores.get("certificado").getAsJsonArray();
					byte[] file = new byte[jsArray.size()];
					for (int i = 0; i < file.length; i++) {
						file[i] = jsArray.get(i).getAsByte();
					}

					certificado = new DaldanorCertificado(file, valores.get("senha").getAsString(),
							valores.get("estado").getAsString(), cfg.getAmbienteNf(), arqCadeiaCertificado);
					// An entry under the empty key takes its CNPJ from the certificate itself;
					// otherwise the key is trusted as the CNPJ.
					if (StringUtil.nullOrEmpty(key)) {
						status.cnpj = certificado.getCnpjCpf();
					} else {
						status.cnpj = key;
					}
				}

				status.daldanorNfe = new DaldanorNFe(certificado, status);
				status.logErro = null;
			} catch (Exception e) {
				status.sefazOffline = false;
				String trataLog = e.getMessage();
				/* EXTRAI O CNPJ EMBUTIDO NA MENSAGEM E O REMOVE DO LOG */
				if (!StringUtil.nullOrEmpty(trataLog) && trataLog.contains("[cnpj")) {
					// The CNPJ is the text after the colon inside the "[cnpj:...]" marker. For
					// "falha [cnpj:12345678000199] x", aux is "cnpj:12345678000199" and cnpj
					// becomes "12345678000199".
					String aux = trataLog.substring(trataLog.indexOf("[cnpj:") + 1, trataLog.indexOf("]"));
					status.cnpj = aux.split("\\:")[1];
					// Removes a fixed span of 27 characters starting at the marker, keeping the
					// text before and after it.
					trataLog = trataLog.substring(0, trataLog.indexOf("[cnpj:"))
							+ trataLog.substring(trataLog.indexOf("[cnpj:") + 27);
				}
				status.logErro = !StringUtil.nullOrEmpty(trataLog) ? trataLog
						: "Erro ao carregar o certificado " + e.getMessage();
			}
			statusSefaz.put(key, status);

			// In embedded-certificate mode only one entry is built, under the first config key.
			if (arqCertificado != null) {
				break;
			}
		}

		// With no configured certificates, a bare empty-key entry is added so fallback lookups do
		// not return null; it has no daldanorNfe.
		if (statusSefaz.isEmpty()) {
			StatusSefaz status = new StatusSefaz();
			status.sefazOffline = true;
			statusSefaz.put("", status);
		}
	}

	/**
	 * Blocks in the accept loop until executandoServico is cleared, then returns the flag. The
	 * pool has 50 core and 50 maximum threads with an unbounded queue, so extra connections wait
	 * in line; allowCoreThreadTimeOut lets idle threads end after 3 minutes.
	 */
	private boolean iniciaSocket() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(50, 50, 3L, TimeUnit.MINUTES,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		tpe = pool;
		try {
			servidor = new ServerSocket(Integer.parseInt(DaldanorConfig.getInstance().getPortaNf()));
			FormPrincipal.getInstace().geraStatus("Servidor ouvindo a porta " + DaldanorConfig.getInstance().getPortaNf(),
					true);
			FormPrincipal.getInstace().setImagemBotao(false, executandoServico);
			FormPrincipal.getInstace().geraStatus("Serviço NF(C)-e iniciado.", true);

			// Set only after the port is bound, so a BindException leaves the flag false and
			// returns it.
			executandoServico = true;
			while (executandoServico) {
				try {
					Socket cliente = servidor.accept();
					// A client that sends nothing for 2 seconds makes the read throw; the outer
					// catch logs it and the finally block closes the socket.
					cliente.setSoTimeout(2000);

					// Each connection is handled on a pool thread, so accept returns immediately
					// to take the next client.
					tpe.execute(() -> {
						try {
							String msgConectado = "Cliente conectado NF(C)-e: "
									+ cliente.getInetAddress().getHostAddress() + new Date();
							DaldanorLogger.logDebugger(TagPdv.NF, msgConectado);
							FormPrincipal.getInstace().geraStatus(
									"Cliente conectado NF(C)-e: " + cliente.getInetAddress().getHostAddress(),
									DaldanorConfig.getInstance().isGeraLog());
							// The output stream is created before the input stream, whose
							// constructor blocks until the client's stream header arrives.
							try (ObjectOutputStream saida = new ObjectOutputStream(cliente.getOutputStream());
									ObjectInputStream in = new ObjectInputStream(cliente.getInputStream()) {
										@Override
										protected Class<?> resolveClass(ObjectStreamClass desc)
												throws IOException, ClassNotFoundException {
											// Every class named in the incoming stream, including
											// array and enum types, must pass classePermitida
											// before it is loaded; otherwise readObject throws and
											// the connection is closed.
											if (!classePermitida(desc.getName())) {
												throw new InvalidClassException(desc.getName(),
														"Classe não permitida");
											}
											return super.resolveClass(desc);
										}
									};) {

								Object recebidos = in.readObject();

								// The request must be an Object[]; any other type fails the cast
								// and is reported by the outer catch. Only DaldanorNF elements get
								// a reply.
								for (int i = 0; ((Object[]) recebidos).length > i; i++) {
									Object aux = ((Object[]) recebidos)[i];

									if (aux instanceof DaldanorNF) {
										DaldanorNF retorno = (DaldanorNF) aux;
										msgConectado = "Tipo metodo a esxecutar = " + retorno.getTipoMetodo().name()
												+ new Date();
										DaldanorLogger.logDebugger(TagPdv.NF, msgConectado);

										VendaNF vendaNF = retorno.getVendaNF();
										saida.flush();

										try {
											String cnpjLoja = vendaNF.getCnpjLoja();

											// Looks up the store's CNPJ, falling back to the
											// empty-key entry, so ConsultaServico can update that
											// entry's offline flag.
											StatusSefaz statusSefaz = (instance.statusSefaz.get(cnpjLoja) == null)
													? instance.statusSefaz.get("")
													: instance.statusSefaz.get(cnpjLoja);
											DaldanorCertificado daldanorCert = null;
											DaldanorNFe nfe = null;
											// Printing needs no certificate; every other method
											// builds a fresh certificate and NFe client for this
											// request.
											if (retorno.getTipoMetodo() != TipoMetodo.Impressao) {
												if (vendaNF.getArquivoCertifido() == null) {
													DaldanorLogger.info("SEM CERTIFICADO PASSADO, CNPJ: " + cnpjLoja);
													/* PEGO DECODIFICO O ESTADO DO CNPJ */
													String uf = decodeEstadoCertificao(cnpjLoja);
													DaldanorLogger.info(
															"DECODE DE ESTADO DO CNPJ: " + cnpjLoja + ", UF: " + uf);

													byte[] arquivo = decodeArqCertificao(cnpjLoja);
													if (arquivo != null) {
														daldanorCert = new DaldanorCertificado(arquivo,
																decodeSenhaCertificao(cnpjLoja),
																decodeEstadoCertificao(cnpjLoja),
																DaldanorConfig.getInstance().getAmbienteNf());
													}
												} else {
													DaldanorLogger.info("COM CERTIFICADO PASSADO, CNPJ: " + cnpjLoja);
													daldanorCert = new DaldanorCertificado(vendaNF.getArquivoCertifido(),
															vendaNF.getSenhaCertificado(), vendaNF.getUf(),
															DaldanorConfig.getInstance().getAmbienteNf(),
															vendaNF.getArquivoCacert());
												}

												// The message formats the 14-digit CNPJ. For
												// "12345678000199", it shows 12.345.678/0001-99.
												if (daldanorCert == null) {
													throw new UserException(
															"Certificado não encontrado para o cnpj "
																	+ cnpjLoja.substring(0, 2) + "."
																	+ cnpjLoja.substring(2, 5) + "."
																	+ cnpjLoja.substring(5, 8) + "/"
																	+ cnpjLoja.substring(8, 12) + "-"
																	+ cnpjLoja.substring(12, 14));
												}

												retorno.setDiasVencimento(daldanorCert.getDiasRestante());

												nfe = new DaldanorNFe(daldanorCert, statusSefaz);
											}

											if (retorno.getTipoMetodo() == TipoMetodo.EnviaDadosVenda) {
												nfe.enviaNfce(retorno);
												FormPrincipal.getInstace().geraStatus(
														"1 - Enviando NF-e / NFC-e para SEFAZ",
														DaldanorConfig.getInstance().isGeraLog());
											}
											if (retorno.getTipoMetodo() == TipoMetodo.CancelaVenda) {
												nfe.enviaCancelamento(retorno, null);
												FormPrincipal.getInstace().geraStatus(
														"2 - Cancelando NF-e / NFC-e para SEFAZ",
														DaldanorConfig.getInstance().isGeraLog());
											}
											if (retorno.getTipoMetodo() == TipoMetodo.ConsultaProtolo) {
												nfe.consultarUltimoFiscal(retorno);
												FormPrincipal.getInstace().geraStatus(
														"4 - Consulta Chave acesso / protocolo",
														DaldanorConfig.getInstance().isGeraLog());
											}
											if (retorno.getTipoMetodo() == TipoMetodo.Impressao) {
												retorno.setErro(TipoErro.SEM_ERRO);
												retorno.setMensagem(null);
												FormPrincipal.getInstace().geraStatus("9 - Impressão",
														DaldanorConfig.getInstance().isGeraLog());

												// The printer emulator dialog is taken from the SAT
												// server singleton; when it is null, the print
												// request is acknowledged without output.
												DialogEmuladorImpressora dialogImpressao = DaldanorSATServer
														.getInstance().getDialogImpressao();
												if (dialogImpressao != null) {
													dialogImpressao
															.impressaoEmulador(retorno.getImpressao().toString());
												}
											}
											if (retorno.getTipoMetodo() == TipoMetodo.ConsultaServico) {
												boolean stsSefaz = nfe.consultaStatusServico(retorno)
														.isSemConexaoSefaz();
												// Keeps the shared entry's flag in line with the
												// live check; a missing connection is reported as
												// TENTAR_NOVAMENTE with "Sefaz Offline".
												statusSefaz.sefazOffline = stsSefaz;
												retorno.setErro(!stsSefaz ? TipoErro.SEM_ERRO : TipoErro.TENTAR_NOVAMENTE);
												retorno.setMensagem("Sefaz " + (stsSefaz ? "Offline" : "Online"));
												FormPrincipal.getInstace().geraStatus(
														"3 - Consulta serviço NF-e / NFC-e para SEFAZ",
														DaldanorConfig.getInstance().isGeraLog());
											}
										} catch (Exception erroEnvio) {
											StringWriter errors = new StringWriter();
											erroEnvio.printStackTrace(new PrintWriter(errors));
											// Any failure is sent back to the client as
											// PARA_PROCESSO, with the exception message followed
											// by the full stack trace.
											retorno.setErro(TipoErro.PARA_PROCESSO);
											retorno.setMensagem((StringUtil.nullOrEmpty(erroEnvio.getMessage()) ? ""
													: (erroEnvio.getMessage() + "\n")) + errors.toString());
											FormPrincipal.getInstace()
													.geraStatus("Erro NF(C)-e: " + errors.toString(), true);
										}
										saida.writeObject(retorno);
										// Closing the socket's output stream also closes the
										// socket, so the reply is complete once written.
										saida.close();
									}
								}
							} catch (Exception erroProcesso) {
								DaldanorLogger.error("Erro NF(C)-e", erroProcesso);
								FormPrincipal.getInstace().geraStatus("Erro NF(C)-e: " + erroProcesso.getMessage(),
										true);
							}
						} finally {
							try {
								cliente.close();
							} catch (IOException erroFechar) {
								erroFechar.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// An accept failure, including the one caused by pararServico closing the
					// socket, lands here. The socket is closed and, only if the flag is still set,
					// iniciaSocket is called again with a new pool and socket.
					DaldanorLogger.error("Erro: " + e.getMessage(), e);
					try {
						servidor.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (executandoServico) {
						iniciaSocket();
					}
				}
			}
		} catch (BindException e) {
			// The port is held by another process, so the socket thread is told not to retry.
			servicoRodando = true;
			System.out.println("Já existe um serviço NF(C)-e rodando");
			FormPrincipal.getInstace().geraStatus("Já existe um serviço NF(C)-e rodando", true);
		} catch (Exception e) {
			DaldanorLogger.error("Erro: " + e.getMessage(), e);
		}
		return executandoServico;
	}

	/**
	 * As classes da plataforma que a mensagem do pdv (Object[] com DaldanorNF, NfRemoto) carrega;
	 * as datas lidas do banco chegam como java.sql.Timestamp.
	 */
	private static final Set<String> CLASSES_JAVA_PERMITIDAS = Set.of("java.lang.Object", "java.lang.Enum",
			"java.lang.Number", "java.lang.Long", "java.lang.Double", "java.util.ArrayList", "java.util.Date",
			"java.sql.Timestamp");

	/**
	 * Strips array brackets and the L...; wrapper before checking the name.
	 * "[Ldaldanor.pdv.nf.DaldanorNF;" becomes "daldanor.pdv.nf.DaldanorNF" and passes. "[B"
	 * reduces to "B", a single-letter primitive code, and passes. "java.util.HashMap" is not in
	 * the set and is refused.
	 */
	private static boolean classePermitida(String nome) {
		String classe = nome;
		while (classe.startsWith("[")) {
			classe = classe.substring(1);
		}
		if (classe.startsWith("L") && classe.endsWith(";")) {
			classe = classe.substring(1, classe.length() - 1);
		} else if (classe.length() == 1) {
			return true;
		}
		return classe.startsWith("daldanor.") || CLASSES_JAVA_PERMITIDAS.contains(classe);
	}

	public void pararServico() {
		try {
			// Cleared before the socket is closed, so the resulting accept exception does not
			// reopen it.
			executandoServico = false;
			if (servidor != null) {
				servidor.close();
			}
			// Both threads are expected to exist, so iniciarServicos must have run before this is
			// called.
			socketService.interrupt();
			statusService.interrupt();
			FormPrincipal.getInstace().geraStatus("Serviço NF(C)-e parado.", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Certificates are loaded before the socket starts, so workers find statusSefaz populated.
	 */
	public void iniciarServicos() {
		iniciaServicoPendencia();
		iniciaServicoSocket();
	}

	public boolean isExecutandoServico() {
		return executandoServico;
	}

	/**
	 * Loops until interrupted during its one-second sleep. When the service is not running and the
	 * port was not found busy, it calls iniciaSocket, which blocks while serving. A failure resets
	 * both flags so the next pass can try again.
	 */
	public void iniciaServicoSocket() {
		socketService = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						FormPrincipal.getInstace().setImagemBotao(false, executandoServico);
						if ((!executandoServico) && (!DaldanorNFServer.this.servicoRodando)) {
							DaldanorNFServer.this.iniciaSocket();
							sleep(1000L);
						}
					} catch (Exception e) {
						executandoServico = false;
						DaldanorNFServer.this.servicoRodando = false;
						FormPrincipal.getInstace().setImagemBotao(false, executandoServico);
						if ((e instanceof InterruptedException)) {
							break;
						}
					}
				}
			}
		};
		this.socketService.start();
	}

	/**
	 * The access key may carry an "NFe" prefix. The 14 characters at positions 6 to 19 are read as
	 * the issuer CNPJ and matched against the map keys, with the empty-key entry as fallback. Any
	 * failure returns the exception message instead of JSON.
	 */
	public String consultaChaveAcesso(String chaveAcesso) {
		String chave = chaveAcesso.replace("NFe", "");
		try {
			Map.Entry<String, StatusSefaz> centralizado = null;
			for (Map.Entry<String, StatusSefaz> item : this.statusSefaz.entrySet()) {
				if (StringUtil.nullOrEmpty(item.getKey())) {
					centralizado = item;
				}
				String cnpj = chave.substring(6, 20);
				if (item.getKey().equals(cnpj)) {
					String retorno = DaldanorGson.getGson()
							.toJson(item.getValue().daldanorNfe.consultaSituacaoNfe(chave));
					return retorno;
				}
			}
			return DaldanorGson.getGson().toJson(centralizado.getValue().daldanorNfe.consultaSituacaoNfe(chave));
		} catch (Exception e) {
			e.printStackTrace();
			DaldanorLogger.error(e);
			return e.getMessage();
		}
	}

	/**
	 * Uses the same CNPJ lookup with empty-key fallback. An entry that recorded a load error is
	 * refused with that message, and every exception is logged and rethrown to the caller.
	 */
	public void associarXml(DaldanorNF daldanorNf) throws Exception {
		try {
			Map.Entry<String, StatusSefaz> centralizado = null;
			for (Map.Entry<String, StatusSefaz> item : this.statusSefaz.entrySet()) {

				if (StringUtil.nullOrEmpty(item.getKey())) {
					centralizado = item;
				}
				if (!item.getKey().equals(daldanorNf.getVendaNF().getCnpjLoja())) {
					continue;
				}

				if (!StringUtil.nullOrEmpty(item.getValue().logErro)) {
					throw new UserException(item.getValue().logErro);
				}
				item.getValue().daldanorNfe.associarXml(daldanorNf);
				return;
			}

			if (!StringUtil.nullOrEmpty(centralizado.getValue().logErro)) {
				throw new UserException(centralizado.getValue().logErro);
			}
			centralizado.getValue().daldanorNfe.associarXml(daldanorNf);
		} catch (Exception e) {
			e.printStackTrace();
			DaldanorLogger.error(e);
			throw e;
		}
	}

	/**
	 * Reloads certificates on every call but starts the monitor thread only when none is alive.
	 * Every 5 minutes, each entry's status is pushed to the remote server; after an error, the
	 * thread waits 1 minute before retrying, and an interrupt ends it.
	 */
	public void iniciaServicoPendencia() {
		carregaCertificados();
		if (this.statusService == null || !this.statusService.isAlive()) {
			this.statusService = new Thread() {
				@Override
				public void run() {
					while (true) {
						try {
							for (Map.Entry<String, StatusSefaz> item : DaldanorNFServer.this.statusSefaz.entrySet()) {
								InformacaoNotificacaoNF infoNf = new InformacaoNotificacaoNF();
								infoNf.setDataUltimoEnvioServidor(new Date());
								infoNf.setHostAdress(Utils.getLocalHostLANAddress().getHostAddress());
								infoNf.setHostName(InetAddress.getLocalHost().getHostName());
								infoNf.setCnpj(item.getValue().cnpj);

								if (item.getValue().daldanorNfe != null) {
									boolean stsSefaz = false;

									try {
										// SEFAZ is queried only while in contingency, and the
										// result decides whether contingency continues.
										if (item.getValue().daldanorNfe.isContingencia()) {
											stsSefaz = item.getValue().daldanorNfe.consultaStatusServico(new DaldanorNF())
													.isSemConexaoSefaz();
											item.getValue().sefazOffline = stsSefaz;
											item.getValue().daldanorNfe.setContingencia(stsSefaz);
											infoNf.setLogErro(item.getValue().logErro);
										}
									} catch (Exception e) {
										infoNf.setLogErro(e.getMessage());
									}

									if ((!StringUtil.nullOrEmpty(DaldanorNFServer.this.hostName))
											&& (DaldanorNFServer.this.processaFila)) {
										try {
											DaldanorLogger.info("NFCe: Processando fila envio...");
											item.getValue().daldanorNfe
													.processaFilaEnvio(DaldanorNFServer.this.hostName);
										} catch (Exception e) {
											StringWriter sw = new StringWriter();
											PrintWriter pw = new PrintWriter(sw);
											e.printStackTrace(pw);
											FormPrincipal.getInstace().geraStatus(
													"Erro ao procesasr a fila de pendências no servidor\n"
															+ e.getMessage() + "\n" + sw.toString(),
													DaldanorConfig.getInstance().isGeraLog());
										}
									}

									infoNf.setDiasExpiracaoCertificado(
											item.getValue().daldanorNfe.diasRestantesCertificado());
									infoNf.setCnpjCpfCertificado(item.getValue().daldanorNfe.getCnpjCpf());
								} else {
									// An entry without an NFe client, for example one whose
									// certificate failed to load, reports its stored load error.
									item.getValue().sefazOffline = false;
									infoNf.setLogErro(item.getValue().logErro);
								}
								infoNf.setSefazOnline(item.getValue().sefazOffline);
								if (!StringUtil.nullOrEmpty(DaldanorNFServer.this.hostName)) {
									new ServidorRemoto(DaldanorNFServer.this.hostName).atualizarNotificacoesNf(infoNf);
								}
							}
							sleep(300000L);
						} catch (Exception e) {
							DaldanorLogger.error(e);
							if ((e instanceof InterruptedException)) {
								break;
							}
							try {
								sleep(60000L);
							} catch (InterruptedException e1) {
								break;
							}
						}
					}
				}
			};
			this.statusService.start();
		}
	}

	/**
	 * Reads the certificate again from config on each call; when no certificate is built, it
	 * returns 0.
	 */
	public long getDiasRestantesCertificado(String cnpjLoja) {

		DaldanorCertificado daldanorCert = getCertificado(cnpjLoja);

		return (daldanorCert != null) ? daldanorCert.getDiasRestante() : 0;
	}

	public String getCnpjCpf(String cnpjLoja) {

		DaldanorCertificado daldanorCert = getCertificado(cnpjLoja);

		return (daldanorCert != null) ? daldanorCert.getCnpjCpf() : "";
	}

	/**
	 * Uses the two-argument constructor, without state or environment; the decode helpers return
	 * null when the CNPJ has no config and no empty-key entry exists.
	 */
	public DaldanorCertificado getCertificado(String cnpjLoja) {

		DaldanorCertificado daldanorCert = new DaldanorCertificado(decodeArqCertificao(cnpjLoja), decodeSenhaCertificao(cnpjLoja));

		return daldanorCert;
	}

	/**
	 * Tries the exact CNPJ first, then the empty-key entry, and returns null only when both are
	 * missing.
	 */
	public JsonObject getDadosCertificado(String cnpj) {
		JsonObject dadosCertificado = DaldanorConfig.getInstance().getCertificadosNF().get(cnpj);
		if (dadosCertificado == null) {
			dadosCertificado = DaldanorConfig.getInstance().getCertificadosNF().get("");
			if (dadosCertificado == null) {
				return null;
			}
		}
		return dadosCertificado;
	}

	/**
	 * Returns null when there is no config entry or no "certificado" field; otherwise it converts
	 * the JSON number array to bytes, as carregaCertificados does.
	 */
	private byte[] decodeArqCertificao(String cnpjLoja) {

		JsonObject dadosCertificado = getDadosCertificado(cnpjLoja);

		if (dadosCertificado == null) {
			return null;
		}

		if (dadosCertificado.get("certificado") == null) {
			return null;
		}

		JsonArray certificado = dadosCertificado.get("certificado").getAsJsonArray();

		byte[] arquivoCertificado = new byte[certificado.size()];
		for (int i = 0; certificado.size() > i; i++) {
			arquivoCertificado[i] = certificado.get(i).getAsByte();
		}

		return arquivoCertificado;
	}

	/**
	 * Returns null when there is no config entry or no "senha" field.
	 */
	private String decodeSenhaCertificao(String cnpjLoja) {

		JsonObject dadosCertificado = getDadosCertificado(cnpjLoja);

		if (dadosCertificado == null) {
			return null;
		}

		if (dadosCertificado.get("senha") == null) {
			return null;
		}

		return dadosCertificado.get("senha").getAsString();
	}

	/**
	 * Returns null when there is no config entry or no "estado" field.
	 */
	private String decodeEstadoCertificao(String cnpjLoja) {

		JsonObject dadosCertificado = getDadosCertificado(cnpjLoja);

		if (dadosCertificado == null) {
			return null;
		}

		if (dadosCertificado.get("estado") == null) {
			return null;
		}

		return dadosCertificado.get("estado").getAsString();
	}
}

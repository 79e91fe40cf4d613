/*
 * Builds the desktop PDV's devices, TEF services, database access and local settings from three
 * property files in the working directory: pdv.cfg for general settings, <codigo_pdv>.nf for the
 * invoice number and <codigo_pdv>.coo for the last COO. The constructor loads pdv.cfg, then
 * carregaConfigLocal turns the files into a cached configuration that later calls reuse, and
 * atualizaConfigLocal writes changes back to whichever file owns the keys. criaDispositivo picks a
 * concrete driver for each configured device and reports its success or failure to the startup
 * screen through PdvDesktop. After devices start, fimIniciaDispositivos installs a global key
 * dispatcher that routes keystrokes to the default keyboard device.
 */
package daldanor;

import daldanor.cfe.CFeUtil;
import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.dispositivos.DaldanorBalanca;
import daldanor.dispositivos.DaldanorBalancaDataLogicImpl;
import daldanor.dispositivos.DaldanorBalancaImpl;
import daldanor.dispositivos.DaldanorBalancaToledoImp;
import daldanor.dispositivos.DaldanorEsteiraLaurentiImpl;
import daldanor.dispositivos.DaldanorLeitorImpl;
import daldanor.dispositivos.DaldanorPosteSinalizacaoGenerico;
import daldanor.dispositivos.DaldanorPosteSinalizacaoLaurenti;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.dispositivos.Gaveta;
import daldanor.dispositivos.biometria.DaldanorBiometriaControlID;
import daldanor.dispositivos.biometria.DaldanorBiometriaFPrint4500Impl;
import daldanor.dispositivos.biometria.DaldanorBiometriaFutronic;
import daldanor.dispositivos.pinpad.DaldanorPinpadAlvoniaImpl;
import daldanor.dispositivos.poste.DaldanorPosteSinalizacaoLaurenteFtdi;
import daldanor.dispositivos.teclados.DaldanorTeclado;
import daldanor.entidades.Loja;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoEsteira;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoPinPad;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.entidades.PosteSinalizacaoTipo;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoSitef;
import daldanor.entidades.servicos.ConfigServicoTef;
import daldanor.entidades.servicos.ConfigServicoTefSafra;
import daldanor.entidades.servicos.ConfigServicoTefShipay;
import daldanor.fake.DaldanorBalancaFake;
import daldanor.framework.DaldanorNFServer;
import daldanor.framework.DaldanorSATServer;
import daldanor.pdf.DaldanorPDF;
import daldanor.pdv.DaldanorConexao;
import daldanor.pdv.DaoContextListner;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.impressao.imagem.DaldanorImpressaoImagemImpl;
import daldanor.portas.DaldanorPort;
import daldanor.portas.DaldanorPortRS232Impl;
import daldanor.portas.DaldanorPortUSBImpl;
import daldanor.sat.SATDaldanorGenerico;
import daldanor.tef.DaldanorTefSafraImpl;
import daldanor.tef.DaldanorTefShipayImpl;
import daldanor.tef.DaldanorTefSitefImpl;
import daldanor.tela.Tela;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

public class PdvFabricaImpl extends PdvFabrica {
	
	/**
	 * Static, so every instance shares the loaded pdv.cfg contents; isConfigurado reads it without
	 * an instance.
	 */
	private static Properties cfg;
	/**
	 * Contents of <codigo_pdv>.nf, loaded by carregaConfigLocal; atualizaConfigLocal merges into
	 * it before rewriting that file.
	 */
	private static Properties cfgNnf;
	/**
	 * Contents of <codigo_pdv>.coo, loaded or created by criarArquivoCoo.
	 */
	private static Properties cfgCoo;
	
	/**
	 * Absolute path of the banco directory, ending in the path separator, which getConnectionUrl
	 * exposes.
	 */
	private String connectionUrl;
	
	/**
	 * Cache for carregaConfigLocal: once set, the files are not read again for the life of the
	 * process.
	 */
	private static PdvDaldanor.ConfigLocal.Retorno configLocal;
	
	
	/**
	 * Order matters: cfg must be loaded before carregaConfigLocal runs, and the database directory
	 * comes from the app context path that it returns. A missing pdv.cfg is first created empty,
	 * so the read that follows always finds a file.
	 */
	PdvFabricaImpl() {
		try{
			
			File arquivo = new File("pdv.cfg");
			if(!arquivo.exists()){
				arquivo.createNewFile();
				cfg = new Properties();
				cfg.load(new InputStreamReader(new FileInputStream("pdv.cfg"), StandardCharsets.UTF_8));				
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		// A read failure here is fatal and becomes an AbortException, unlike the earlier creation
		// step, which only prints the error.
		try (InputStreamReader archCfg = new InputStreamReader(new FileInputStream("pdv.cfg"), StandardCharsets.UTF_8);) {
			cfg = new Properties();
			cfg.load(archCfg);
			} catch (IOException e) {
				throw new AbortException(e);
			}
		
		PdvDaldanor.ConfigLocal.Retorno conf = carregaConfigLocal();
		// The banco directory sits under app_context_path, or under the working directory when
		// that key is empty, and is created on first run.
		File banco =  new File(conf.getAppContextPath()+"/banco");

		if (!banco.getAbsoluteFile().exists()){
			banco.mkdirs();
		}
		connectionUrl = banco.getAbsolutePath()+File.separator;
		
		// Only a fully configured PDV (see isConfigurado) opens the database at construction;
		// otherwise initializeDB is left to a later call.
		if(this.isConfigurado()) {
			initializeDB();
		}
		
	}

	@Override
	public DaldanorPort criaPorta(PdvDispositivo pdvDispositivo) {
		// Serial devices get an RS232 port with the line settings stored on the device, and USB
		// devices get a port found by description and vendor and product ids. Network devices get
		// no port object at all, so callers must allow for null.
		switch (pdvDispositivo.getTipoComunicacao()) {
			case SERIAL:
				return new DaldanorPortRS232Impl(pdvDispositivo.getPorta(), pdvDispositivo.getVelocidade(), 
						pdvDispositivo.getDados(), pdvDispositivo.getStopBit(), pdvDispositivo.getParidade());
			case USB:
				return new DaldanorPortUSBImpl(pdvDispositivo.getDescricaoReferencia(), pdvDispositivo.getVendorId(), pdvDispositivo.getProductId());
			case REDE:
				return null;
			default:
				throw new ApplicationException("Tipo de dispositivo não é uma Porta válida: " + pdvDispositivo.getTipoComunicacao().getDescricao());
		}
	}
	
	@Override
	public PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal() {
		// Every call after the first returns the same cached object, so any later edit to pdv.cfg
		// is not seen until the process restarts.
		if (configLocal != null) {
			return configLocal;
		}
		configLocal = new PdvDaldanor.ConfigLocal.Retorno();
        
		// A missing key gives the default, never null, so an absent servidor becomes an empty
		// string rather than an abort.
		String str = cfg.getProperty("servidor", "");
		if (str == null) {
			throw new AbortException("Faltando parâmetro servidor em <" + "pdv.cfg" + ">");
		}
		configLocal.setServidor(str);
				
		str = cfg.getProperty("codigo_loja", "-1");
		if (str == null) {
			throw new AbortException("Faltando parâmetro codigo_loja em <" + "pdv.cfg" + ">");
		}
		// An empty codigo_loja maps to -1. A value that is not numeric makes Integer.valueOf throw
		// NumberFormatException.
		configLocal.setCodigoLoja(StringUtil.nullOrEmpty(str) ? -1 : Integer.valueOf(str));
		
		str = cfg.getProperty("codigo_pdv", "-1");
		if (str == null) {
			throw new AbortException("Faltando parâmetro codigo_pdv em <" + "pdv.cfg" + ">");
		}
		configLocal.setCodigoPdv(StringUtil.nullOrEmpty(str) ? -1 : Integer.valueOf(str));
		
		// numero_nf fica no arquivo <codigo_pdv>.nf, nao no pdv.cfg
		str = cfg.getProperty("numero_nf");
		// If pdv.cfg still holds numero_nf, the key is dropped and pdv.cfg is rewritten without
		// it. str keeps the old value, which seeds a new .nf file below. For example, with
		// numero_nf=120 in pdv.cfg, codigo_pdv=5 and no 5.nf, the code creates 5.nf with
		// numero_nf=120 and sets NumeroNF to 120.
		if (!StringUtil.nullOrEmpty(str)) {
			cfg.remove("numero_nf");			
			atualizaConfigLocal(cfg);
		} else {
			cfg.remove("numero_nf");
		}
		
		try { 
			// Without a positive PDV code there is no file name to use, so NumeroNF and UltimoCoo
			// keep their defaults.
			if (configLocal.getCodigoPdv() > 0) {
				
				File arq = new File(configLocal.getCodigoPdv()+".nf");
				// If the .nf file already exists, its own value wins and any numero_nf taken from
				// pdv.cfg above is discarded.
				if(!arq.exists()){
					arq.createNewFile();
					cfgNnf = new Properties();
					cfgNnf.load(new InputStreamReader(new FileInputStream(configLocal.getCodigoPdv()+".nf"), StandardCharsets.UTF_8));
					cfgNnf.setProperty("numero_nf", str == null ? "0" : str);
					// This relies on configLocal already holding the PDV code, because
					// atualizaConfigLocal names the .nf file from it.
					this.atualizaConfigLocal(cfgNnf);
				}else{
					try (InputStreamReader archCfg = new InputStreamReader(new FileInputStream(configLocal.getCodigoPdv()+".nf"),
							StandardCharsets.UTF_8);) {
						cfgNnf = new Properties();
						cfgNnf.load(archCfg);
					}
				}
				str = cfgNnf.getProperty("numero_nf", "0");
				if (StringUtil.nullOrEmpty(str)) {
					configLocal.setNumeroNF(0);
				} else {
					configLocal.setNumeroNF(Integer.valueOf(str));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (configLocal.getCodigoPdv() > 0) {
			criarArquivoCoo(configLocal.getCodigoPdv());
			
			// cfgCoo was just set by criarArquivoCoo, and a new file starts at ultimo_coo=0.
			str = cfgCoo.getProperty("ultimo_coo", "0");
			if (str == null) {
				configLocal.setUltimoCoo(0);
			} else {
				configLocal.setUltimoCoo(Integer.valueOf(str));
			}			
		}

		str = cfg.getProperty("guid_pdv", "");
		// The GUID is made once, on the first run without one, and saved to pdv.cfg so the PDV
		// keeps the same identity across restarts.
		if (str == null || str.trim().isEmpty()) {
			configLocal.setGuidPdv(UUID.randomUUID().toString());
			cfg.setProperty("guid_pdv", configLocal.getGuidPdv());
			atualizaConfigLocal(cfg);
		} else {
			configLocal.setGuidPdv(str);
		}
		
		str = cfg.getProperty("exibir_log_console", "false");
		configLocal.setExibirLogConsole(StringUtil.nullOrEmpty(str) ? false : Boolean.parseBoolean(str));
		
		str = cfg.getProperty("nome_leiaute", "");
		configLocal.setNomeLeiaute(str);
		
		str = cfg.getProperty("debugger", "");
		configLocal.setDebug(str);
		
		str = cfg.getProperty("debugger_dao", "");
		configLocal.setDebugDao(str);
		
		str = cfg.getProperty("app_context_path", "");
		// An empty path falls back to the absolute working directory, because new File("")
		// resolves to it.
		if(!str.isEmpty())
			configLocal.setAppContextPath(str);
		else
			configLocal.setAppContextPath(new File("").getAbsolutePath());
			
		// The logger, CFe and PDF helpers all write their logs under the same app context path.
		DaldanorLogger.setDirLogs(configLocal.getAppContextPath());
		CFeUtil.setDirLogs(configLocal.getAppContextPath());
		DaldanorPDF.setDirLogs(configLocal.getAppContextPath());
			
		return configLocal;
	}
	
	@Override
	public Dispositivo criaDispositivo(PdvDispositivo pdvDispositivo) {
		
		// Each device first registers a startup-screen item under its type name. SAT and NF use a
		// name with the _LOCAL suffix because they start local servers. Each branch below then
		// marks that item with an error flag.
		if(pdvDispositivo.getTipo() != PdvDispositivoTipo.SAT && pdvDispositivo.getTipo() != PdvDispositivoTipo.NF) {
			PdvDesktop.criaItemInicializacao(pdvDispositivo.getTipo().name(), pdvDispositivo.getTipo().getDescricao());
		}
		else {
			PdvDesktop.criaItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", pdvDispositivo.getTipo().getDescricao()+" local");
		}
		
		switch (pdvDispositivo.getTipo()) {
			case GAVETA:
				try {
					Dispositivo retorno = new Gaveta(pdvDispositivo.getTipoGaveta());
					// Here the error flag is just whether construction gave null; an exception
					// takes the catch path and is marked as an error.
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), retorno == null);
					return retorno;
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + pdvDispositivo.getTipo().getDescricao(), e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
			case BALANCA:
			case BALANCASELF:
				// Both scale types share one driver choice, and only this flag tells the driver
				// whether it serves the self-checkout scale.
				boolean balancaSelf = pdvDispositivo.getTipo().equals(PdvDispositivoTipo.BALANCASELF);
				try {
					DaldanorBalanca retorno = null;
					switch (pdvDispositivo.getTipoBalanca()) {
						case TOLEDO:
							retorno = new DaldanorBalancaToledoImp(pdvDispositivo, balancaSelf);
							break;
						case FAKE:
							retorno = new DaldanorBalancaFake(balancaSelf);
							break;
						case MAGELLAN:
							retorno = new DaldanorBalancaDataLogicImpl(pdvDispositivo, balancaSelf);
							break;
						default:
							retorno = new DaldanorBalancaImpl(pdvDispositivo, balancaSelf); 
					 	}
					// The scale counts as failed only when its serial object reports a device
					// error. A scale with no serial object, such as the FAKE one, counts as
					// healthy.
					boolean emErro = retorno.getDaldanorSerial() != null ? retorno.getDaldanorSerial().isErroDispositivo() : false;
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), emErro);
					return retorno;
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + pdvDispositivo.getTipo().getDescricao(), e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
			case IMPRESSORA:				
				try {
					Dispositivo retorno = criaImpressora(pdvDispositivo);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), retorno == null);
					return retorno;
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + pdvDispositivo.getTipo().getDescricao(), e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
			case LEITOR:
				try {
					Dispositivo retorno = new DaldanorLeitorImpl(pdvDispositivo);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), retorno == null);
					return retorno;
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + pdvDispositivo.getTipo().getDescricao(), e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
			case POSTE_SINALIZACAO:
				PosteSinalizacaoTipo tipo = pdvDispositivo.getTipoPosteSinalizacao();
				// A pole with no type set is marked as failed without trying any driver.
				if(tipo == null) {
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
				Dispositivo retorno = null;
				try {
					switch (tipo) {
						case GENERICO:
							retorno = new DaldanorPosteSinalizacaoGenerico(pdvDispositivo);
							break;
						case LAURENTI:
							// comunicacao via biblioteca baseada em FTDI
							if (pdvDispositivo.getTipoComunicacao() == PdvDispositivoTipoComunicacao.BIBLIOTECA) {
								retorno = new DaldanorPosteSinalizacaoLaurenteFtdi();
							} else {
								retorno = new DaldanorPosteSinalizacaoLaurenti(pdvDispositivo);
							}
							break;
						default:
							break;
					}
					// A pole type matched by no case leaves retorno null, so it is marked as
					// failed and null is returned.
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), retorno == null);
					return retorno;
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + pdvDispositivo.getTipo().getDescricao(), e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
			case ESTEIRA_SELF:
				PdvDispositivoEsteira esteira = pdvDispositivo.getTipoEsteira();
				if(esteira == null) {
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
				Dispositivo retornoEsteira = null;
				try {
					// Only the LAURENTI conveyor has a driver, so any other type gives null and an
					// error mark.
					if(esteira == PdvDispositivoEsteira.LAURENTI) {
						retornoEsteira = new DaldanorEsteiraLaurentiImpl(pdvDispositivo);
					}
					
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), retornoEsteira == null);
					return retornoEsteira;
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do dispositivo " + pdvDispositivo.getTipo().getDescricao(), e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name(), true);
					return null;
				}
			case PIN_PAD:
				// A non-Alvonia pinpad falls through to null without updating the startup item.
				if(pdvDispositivo.getTipoPinpad() == PdvDispositivoPinPad.ALVONIA) {
					return new DaldanorPinpadAlvoniaImpl(pdvDispositivo);
				}
				break;
			case SAT:
				try {
					// SAT failure is the one error here that is rethrown, as EnvironmentException,
					// so it stops device startup. On success the break leads to a null return,
					// because the SAT runs as a server rather than a Dispositivo.
					DaldanorSATServer.getInstance(carregaConfigLocal().getServidor(), SATDaldanorGenerico.get()).iniciarServico();
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", false);
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do SAT Server", e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", true);
					throw new EnvironmentException(e);
				}
				break;
			case NF:
				try {
					Loja loja = pdvDispositivo.getPdv().getLoja();
					
					// The NF server is given the store's certificate, password, state and
					// certificate chain, plus a flag that is set when the device has no
					// server-side NF backlog. Failure is only logged and marked, so startup goes
					// on.
					DaldanorNFServer.getInstance(carregaConfigLocal().getServidor(),
							loja.getCertificadoNfce(), loja.getSenhaCertificadoNfce(),
							loja.getUf().getDescricao(), !pdvDispositivo.isPendenciaNfServidor(), loja.getCadeiaCertificado()).iniciarServicos();
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", false);
				} catch (Exception e) {
					DaldanorLogger.log("ENVIRONMENT_EXCEPTION", "Erro na inicialização do N Server", e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", true);
				}
				break;
			case BIOMETRIA:
				try {
					Dispositivo dispositivo = null;
					
					// A biometric type not listed here leaves dispositivo null, which is marked as
					// an error.
					switch (pdvDispositivo.getTipoBiometria()) {
						case FPRINT_4500:
							dispositivo = new DaldanorBiometriaFPrint4500Impl();
							break;
						case CONTROL_ID:
							dispositivo = new DaldanorBiometriaControlID();
							break;
						case FUTRONIC_FS88:
							dispositivo = new DaldanorBiometriaFutronic();
							break;
					}
					
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", dispositivo == null);
					return dispositivo;
				}
				catch (Exception e) {
					DaldanorLogger.error("Erro na inicialização do leitor ", e);
					PdvDesktop.alteraItemInicializacao(pdvDispositivo.getTipo().name()+"_LOCAL", true);
				}
		}
		return null;
	}
	
	/**
	 * Loads <codigo_pdv>.coo into cfgCoo, creating it with ultimo_coo=0 if it is absent. The guard
	 * checks the argument, but the file name comes from configLocal's PDV code.
	 */
	private void criarArquivoCoo(int codigoPdv) {
		if (codigoPdv < 0) return;
		
		try {
			File fileCoo = new File(configLocal.getCodigoPdv()+".coo");
			if(!fileCoo.exists()){
				fileCoo.createNewFile();
				cfgCoo = new Properties();
				cfgCoo.load(new InputStreamReader(new FileInputStream(fileCoo), StandardCharsets.UTF_8));
				cfgCoo.setProperty("ultimo_coo", "0");
				// This call re-enters criarArquivoCoo through atualizaConfigLocal. The file exists
				// by then, so the inner call just reloads it, and the outer cfgCoo, holding
				// ultimo_coo=0, is merged and written.
				this.atualizaConfigLocal(cfgCoo);
			}else{
				try (InputStreamReader archCfg = new InputStreamReader(new FileInputStream(fileCoo),StandardCharsets.UTF_8);) {
					cfgCoo = new Properties();
					cfgCoo.load(archCfg);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			DaldanorLogger.error("Erro criar arquivo de controle por coo", e);
		}
	}
	
	@Override
	public void atualizaConfigLocal(Properties properties) {
		
			// The target file is chosen by key: a map holding numero_nf goes only to the .nf file,
			// otherwise one holding ultimo_coo goes to the .coo file, and anything else goes to
			// pdv.cfg. Each write replaces the whole file with the merged contents, and a write
			// failure is logged, not thrown.
			if(properties.getProperty("numero_nf") != null){
				try (OutputStream save = new FileOutputStream(new File(configLocal.getCodigoPdv()+".nf"));){
					cfgNnf.putAll(properties);
					if (cfgNnf != null) {
						cfgNnf.store(save, "");
					}
					save.flush();
				} catch (Throwable e1) {
					e1.printStackTrace();
					DaldanorLogger.error("Erro ao gravar o arquivo " + configLocal.getCodigoPdv()+".nf", e1);
				} 
			}else if(properties.getProperty("ultimo_coo") != null){
				// The .coo file is reloaded from disk first, so the merge starts from the saved
				// counter rather than a possibly stale in-memory copy.
				criarArquivoCoo(configLocal.getCodigoPdv());
				
				try (OutputStream save = new FileOutputStream(new File(configLocal.getCodigoPdv()+".coo"));){
					cfgCoo.putAll(properties);
					if (cfgCoo != null) {
						cfgCoo.store(save, "");
					}
					save.flush();
				} catch (Throwable e1) {
					e1.printStackTrace();
					DaldanorLogger.error("Erro ao gravar o arquivo " + configLocal.getCodigoPdv()+".coo", e1);
				} 
			} else {
				try (OutputStream save = new FileOutputStream(new File("pdv.cfg"));) {
					cfg.putAll(properties);
					if (cfg != null) {
						cfg.store(save, "");
					}
					save.flush();
				} catch (Throwable e1) {
					e1.printStackTrace();
					DaldanorLogger.error("Erro ao gravar o arquivo pdv.cfg", e1);
				}
			}
		}
	
	@Override
	public DaldanorTEF criarTEF(ConfigServico config) {
		// The service's config object must be a ConfigServicoTef, or the cast throws
		// ClassCastException. Its concrete subclass picks the Sitef, Safra or Shipay
		// implementation, and any other subclass gives null.
		ConfigServicoTef configTef = (ConfigServicoTef) config.getConfigs();
		if(configTef instanceof ConfigServicoSitef) {
			return new DaldanorTefSitefImpl(config);		
		}
		else if(configTef instanceof ConfigServicoTefSafra) {
			return new DaldanorTefSafraImpl(config);
		}
		else if(configTef instanceof ConfigServicoTefShipay) {
			return new DaldanorTefShipayImpl(config);
		}
		return null;
	}
	
	private Dispositivo criaImpressora(PdvDispositivo pdvDispositivo) {
		// The device's reference id selects the printer model, which supplies the default USB ids.
		PdvDispositivoImpressao impressora = PdvDispositivoImpressao.fromCodigo(pdvDispositivo.getReferenciaId());
		DispositivoImpressao dispositivoImpressao = new DispositivoImpressao(impressora);
		DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Criando impressora tipo comunicação = " + pdvDispositivo.getTipoComunicacao());
		
		// The emulator needs no physical port, so it is returned at once with no port set.
		if(impressora.equals(PdvDispositivoImpressao.EMULADOR)) {
			return dispositivoImpressao;
		}
		
		DaldanorPort porta = null;
		
		if(pdvDispositivo.getTipoComunicacao() == null || 
				pdvDispositivo.getTipoComunicacao() == PdvDispositivoTipoComunicacao.USB) {
			switch (impressora) {
				case EPSONTMP80:
				case EPSONTMT88:
				case EPSONTMT20:
				case ELGINI9:
				case EPSONTMT20X:
				case TANCATP_650:
				case BEMATECHMP4200:
				case BEMATECHMP4200HS:
				case POSTECH_POSK210A:
					// For known models a device id of 0 means unset and is replaced by the model's
					// own id. For example, an EPSONTMT20 with vendorId 0 and productId 0 opens USB
					// with the vendor and product ids from the EPSONTMT20 entry.
					porta = new DaldanorPortUSBImpl(impressora.getDescricao(),
							pdvDispositivo.getVendorId() == 0 ? impressora.getVendorId() : pdvDispositivo.getVendorId(), 
							pdvDispositivo.getProductId() == 0 ? impressora.getProductId() : pdvDispositivo.getProductId());
					break;
				default:
					DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Criando impressora tipo impressora = "+ impressora);
					// For other models a missing communication type still means USB, built from
					// the device's own description and ids, while an explicit USB type goes
					// through criaPorta.
					porta = pdvDispositivo.getTipoComunicacao() == null
							? new DaldanorPortUSBImpl(pdvDispositivo.getDescricaoReferencia(), pdvDispositivo.getVendorId(), pdvDispositivo.getProductId())
							: this.criaPorta(pdvDispositivo);
					break;
			}
		} else if(pdvDispositivo.getTipoComunicacao() == PdvDispositivoTipoComunicacao.SERIAL) {
			porta = this.criaPorta(pdvDispositivo);
		} else {
			throw new EnvironmentException("Tipo de comunicação não implementada para a impressora: " + 
					pdvDispositivo.getTipoComunicacao());
		}
		
		if (pdvDispositivo.getTipoComunicacao() != PdvDispositivoTipoComunicacao.REDE) {
			// A port that fails to open does not stop creation. It sets the global print-error
			// flag, and the device is still returned holding the closed port.
			porta.openPort();
			
			if(!porta.isPortOpen()) {
				Impressoes.setImpressaoComErro(true);
			}
		}
		
		dispositivoImpressao.setPorta(porta);
		
		return dispositivoImpressao;
	}

	@Override
	public DaldanorConexao criarConexao() {
		// The server address comes from the cached local config, so it stays the value read at
		// startup.
		return DaldanorConexaoPdvServer.getInstance(carregaConfigLocal().getServidor());
	}

	@Override
	public String getConnectionUrl() {
		return connectionUrl;
	}
	
	@Override
	public void shutDownDB() {
		DaoContextListner.shutDown();
	}

	@Override
	public void initializeDB() {
		// The DAO manager is requested before Dao.init, which then gets the context with
		// AppType.PDV and id 0.
		DaoContextListner daoContext = new DaoContextListner();
		daoContext.getDaoManagerImpl();
        Dao.init(AppType.PDV, 0l, daoContext);
	}

	@Override
	public void reOpenDB() {
		DaoContextListner.reOpenDB();
	}

	@Override
	public void fechaTelaInicializacao() {
		// Hides the startup screen that the criaItemInicializacao and alteraItemInicializacao
		// calls fill in.
		PdvDesktop.telaInicial.setVisible(false);
	}
	
	public static boolean isConfigurado() {
		return cfg != null &&
		!cfg.getProperty("servidor", "").replace("http://", "").trim().equals("") &&
		Integer.valueOf(StringUtil.nullOrEmpty(cfg.getProperty("codigo_loja", "-1")) ? "-1" : cfg.getProperty("codigo_loja", "-1")) > 0 &&
		Integer.valueOf(StringUtil.nullOrEmpty(cfg.getProperty("codigo_pdv", "-1")) ? "-1" : cfg.getProperty("codigo_pdv", "-1")) > 0 &&
		!cfg.getProperty("guid_pdv", "").trim().isEmpty();
	}

	@Override
	public void criaItemInicializacao(String compName, String texto) {
		
		PdvDesktop.criaItemInicializacao(compName, texto);
	}

	@Override
	public void alteraItemInicializacao(String compName, boolean erro) {
		PdvDesktop.alteraItemInicializacao(compName, erro);
	}
	
	@Override
	public void fimIniciaDispositivos() {
		// The key listener goes in only after devices start, because it needs the keyboard devices
		// that PdvDaldanor holds by then.
		this.registraKeyListener();
	}
	
	private DaldanorTeclado getTecladoPadrao() {
		// The conventional keyboard is preferred, and the general keyboard device is the fallback.
		DaldanorTeclado teclado = PdvDaldanor.get().getTecladoConvencional();
		
		if(teclado == null) {
			teclado = PdvDaldanor.get().getTeclado();
		}
		
		return teclado;
	}
	
	private void registraKeyListener() {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		DaldanorTeclado teclado = this.getTecladoPadrao();
		
		// No dispatcher is installed unless the chosen keyboard is set as the default input.
		// Without one, keys reach Swing as usual.
		if(teclado == null || !teclado.isEntradaPadrao()) {
			return;
		}
		
		// Returning true consumes the event in the AWT focus manager, and false lets normal
		// dispatch go on.
		manager.addKeyEventDispatcher(e -> {
			// While the configuration screen is open, every key passes through so its fields can
			// be typed in.
			if(Tela.get() != null && Tela.get().isTelaConfiguracaoAberta()) {
				return false;
			}
			
			// With the keyboard disabled, every key event is swallowed. With it enabled, only
			// KEY_PRESSED events are forwarded and consumed, and typed and released events pass
			// on.
			if(teclado.isTecladoHabilitado()) {
				int keyCode = e.getKeyCode();

				if(e.getID() == KeyEvent.KEY_PRESSED) {
					// Modifiers equal to 1 is the SHIFT mask alone, so shift combined with any
					// other modifier is sent as false.
					teclado.enviaDados(keyCode, e.getModifiers() == 1, e.getKeyChar());
					
					return true;
				}
			}
			else {
				return true;
			}
			
			return false;
		});
	}
	
	@Override
	public void solicitaDialogoConfiguracao() {
		// The flag is set before the dialog opens, so the key dispatcher already passes keys
		// through to it.
		Tela.get().setTelaConfiguracaoAberta(true);
		PdvDesktop.telaConfiguracao();
	}
	
	@Override
	public DaldanorImpressaoImagem<?> getImpressaoImagem() {
		
		return new DaldanorImpressaoImagemImpl();
	}
	
	public static boolean pdvIniciadoConfigurado() {
		
		// Looks in banco under the process working directory, not under app_context_path, and
		// needs both the registration and movement database files to exist.
		String diretorioRaiz = System.getProperty("user.dir");
		
		File arquivoPdvMov = new File(diretorioRaiz + File.separator + "banco" + 
				File.separator + "pdvMov" + ".db");
		File arquivoPdvCad = new File(diretorioRaiz + File.separator + "banco" + 
				File.separator + "pdvCad" + ".db");
		
		return arquivoPdvCad.exists()&& arquivoPdvMov.exists();
	}
}

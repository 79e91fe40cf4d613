/*
 * Binds a native SAT library through JNA and adapts its string-returning functions to
 * SATDaldanor's RetornoSAT methods. The singleton constructor records host address and name for
 * monitoring and loads the library. A load failure is stored in erro and in the notification info.
 * Every method that delegates to the library first calls verificaerro, which turns a stored load
 * failure into a UserException. Sale and cancellation requests consult analisaArquivoRequest first
 * and call the library only when it returns null, then write the device's answer through
 * criaArquivoResponse.
 */
package daldanor.sat;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.framework.DaldanorConfig;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.InformacaoNotificacaoSat;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.tela.FormPrincipal;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;

public class SATDaldanorGenerico extends SATDaldanor {

	/**
	 * Stays null when the OS name contains neither "windows" nor "linux".
	 */
	private SATGenerico satGenerico;
	private static SATDaldanorGenerico instance;

	/**
	 * Non-null only after a failed library load; makes verificaerro throw on every later call.
	 */
	private String erro = null;

	private InformacaoNotificacaoSat infoSat;

	public static SATDaldanorGenerico get() {
		if (instance == null)
			instance = new SATDaldanorGenerico();
		return instance;
	}

	private SATDaldanorGenerico() {
		super(DaldanorConfig.getInstance().isConsultaUltimaSessao());
		if (infoSat == null) {
			infoSat = new InformacaoNotificacaoSat();
		}
		try {
			// Failure to resolve host details is only logged, so library loading still goes ahead.
			try {
				infoSat.setHostAdress(Utils.getLocalHostLANAddress().getHostAddress());
				infoSat.setHostName(InetAddress.getLocalHost().getHostName());
			} catch (Exception e1) {
				DaldanorLogger.error("Erro na identificação do S@T para monitoramento no servidor", e1);
				e1.printStackTrace();
			}
			DaldanorLogger.info("Caminho lib / dll sat = " + new File("").getAbsolutePath());
			// JNA expands the base name per platform: "SAT" resolves to SAT.dll on Windows and
			// "sat" to libsat.so on Linux.
			if(System.getProperty("os.name").toLowerCase().contains("windows")){
				satGenerico = Native.loadLibrary("SAT", SATGenerico.class);
			}else if(System.getProperty("os.name").toLowerCase().contains("linux")){
				satGenerico = Native.loadLibrary("sat", SATGenerico.class);
			}
			// A successful load clears any error text and flag in the notification info.
			infoSat.setLogErro(null);
			infoSat.setErroBiblioteca(false);
		} catch (UnsatisfiedLinkError | Exception e) {
			erro = "Erro ao carregar a biblioteca do S@T\n" + e.getMessage();
			infoSat.setLogErro(erro);
			infoSat.setErroBiblioteca(true);
			// The load failure is also shown as a status on the main form.
			FormPrincipal.getInstace().geraStatus(infoSat.getLogErro(), DaldanorConfig.getInstance().isGeraLog());
			DaldanorLogger.error("Falha ao carregar a biblioteca do S@T", e);
			e.printStackTrace();
		}
	}

	private void verificaerro() {
		if (erro != null) {
			throw new UserException(erro);
		}
	}

	@Override
	public InformacaoNotificacaoSat getInfoSat() {
		return infoSat;
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarSAT(int numeroSessao) {
		verificaerro();
		String retorno = satGenerico.ConsultarSAT(numeroSessao);
		return DaldanorSat.get(false).trataRetorno(retorno);
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao) {
		verificaerro();
		String retorno = satGenerico.ConsultarStatusOperacional(numeroSessao, codigoDeAtivacao);
		// Only this query also updates the notification info from the raw return.
		infoSat.trataRetorno(retorno);
		return DaldanorSat.get(false).trataRetorno(retorno);
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao) {
		verificaerro();
		String retorno = satGenerico.ConsultarNumeroSessao(numeroSessao, codigoDeAtivacao, cNumeroDeSessao);
		return DaldanorSat.get(false).trataRetorno(retorno);
	}

	@Override
	public DaldanorSat.RetornoSAT ExtrairLogs(int numeroSessao, String codigoDeAtivacao) {
		verificaerro();
		String retorno = satGenerico.ExtrairLogs(numeroSessao, codigoDeAtivacao);
		return DaldanorSat.get(false).trataRetorno(retorno);
	}

	@Override
	public DaldanorSat.RetornoSAT TrocarCodigoDeAtivacao(int numeroSessao, String codigoDeAtivacao, int opcao,
			String novoCodigo, String confNovoCodigo) {
		verificaerro();
		String retorno = satGenerico.TrocarCodigoDeAtivacao(numeroSessao,
				codigoDeAtivacao, opcao, novoCodigo,
				confNovoCodigo);
		return DaldanorSat.get(false).trataRetorno(retorno);
	}
	
	@Override
	public DaldanorSat.RetornoSAT EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
		verificaerro();
		// The separator is a pipe followed by newline and carriage return.
		// "v1.xml|\n\r<CFe>...</CFe>" yields file name "v1.xml" and the XML; without it, the file
		// name is the session number. Parts after the second are ignored.
		String[] xmlDecode = dadosVenda.split("\\|\n\r");//a mensagem pode trazer o nome do arquivo antes do XML
		String fileName = String.valueOf(numeroSessao);
		if(xmlDecode.length>1){
			fileName = xmlDecode[0];
			dadosVenda = xmlDecode[1];
		}
		String retorno = analisaArquivoRequest(numeroSessao,codigoDeAtivacao,fileName, dadosVenda);
		// A non-null result from analisaArquivoRequest is used as the SAT return, and the library
		// is not called.
		if(retorno == null){
			retorno = satGenerico.EnviarDadosVenda(numeroSessao, codigoDeAtivacao,
					dadosVenda);
			DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT,"EnviarDadosVenda: " + retorno);
			criaArquivoResponse(numeroSessao,fileName, retorno);//registra o retorno da requisição em arquivo
		}
		DaldanorSat.RetornoSAT retornoSat = DaldanorSat.get(true).trataRetorno(retorno);
		// Copies erroConsultaSessao onto the returned object so callers can see it.
		retornoSat.setErroConsultaSessao(erroConsultaSessao);
		return retornoSat;
	}

	@Override
	public DaldanorSat.RetornoSAT CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento) {
		verificaerro();
		String[] xmlDecode = dadosCancelamento.split("\\|\n\r");//a mensagem pode trazer o nome do arquivo antes do XML
		String fileName = String.valueOf(numeroSessao);
		if(xmlDecode.length>1){
			fileName = xmlDecode[0];
			dadosCancelamento = xmlDecode[1];
		}
		String retorno = analisaArquivoRequest(numeroSessao,codigoDeAtivacao,fileName, dadosCancelamento);
		if(retorno == null){
			retorno = satGenerico.CancelarUltimaVenda(numeroSessao,
					codigoDeAtivacao, chave, dadosCancelamento);
			DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT,"CancelarUltimaVenda: " + retorno);
			criaArquivoResponse(numeroSessao,fileName, retorno);//registra o retorno da requisição em arquivo
		}
		DaldanorSat.RetornoSAT retornoSat = DaldanorSat.get(true).trataRetorno(retorno);
		retornoSat.setErroConsultaSessao(erroConsultaSessao);
		return retornoSat;
	}

	@Override
	public DaldanorSat.RetornoSAT TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
		verificaerro();
		String retorno = satGenerico.TesteFimAFim(numeroSessao,
				codigoDeAtivacao, dadosVenda);
		return DaldanorSat.get(true).trataRetorno(retorno);
	}

	@Override
	public int getClientesConectados() {
		return 0;
	}

	@Override
	public String getCodigoAtivacao() {
		return null;
	}

	@Override
	public Double versaoLeiaute() {
		return null;
	}

	@Override
	public void recarregaBiblioteca() {
		DaldanorLogger.info("Recarregando a biblioteca S@T");
		Native.unregister(SATGenerico.class);
		instance = new SATDaldanorGenerico();
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
		verificaerro();
		// Unlike sale and cancellation, without a separator the whole message becomes the file
		// name.
		String[] xmlDecode = dadosVenda.split("\\|\n\r");// a mensagem pode trazer o nome do arquivo antes do XML
		String fileName = xmlDecode[0];
		if (xmlDecode.length > 1) {
			fileName = xmlDecode[0];
			dadosVenda = xmlDecode[1];
		}
		String retornoAnlise = analisaArquivoRequest(numeroSessao, codigoDeAtivacao, fileName, dadosVenda);
		// This public variant never calls the library; an empty analysis result yields null.
		if (StringUtil.nullOrEmpty(retornoAnlise))
			return null;
		return DaldanorSat.get(true).trataRetorno(retornoAnlise);
	}

	@Override
	public String ImpressaoCupom(ByteArrayOutputStream byteArrayOutputStream) {
		return null;
	}

	@Override
	protected DaldanorSat.RetornoSAT consultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao, String dadosVenda) {
		verificaerro();
		// Calls the native query directly; dadosVenda is not used.
		String retornoAnlise = satGenerico.ConsultarUltimaSessaoFiscal(numeroSessao, codigoDeAtivacao);
		return DaldanorSat.get(true).trataRetorno(retornoAnlise);
	}

	@Override
	public DaldanorSat.RetornoSAT AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjSoftwareHouseContribuinte,
			String novaAssinauta) {
		verificaerro();
		String retornoAnlise = satGenerico.AssociarAssinatura(numeroSessao, codigoDeAtivacao, cnpjSoftwareHouseContribuinte, novaAssinauta);
		return DaldanorSat.get(true).trataRetorno(retornoAnlise);
	}

	/**
	 * JNA maps each method by name to the exported native function, and each returns the device's
	 * raw response string, which trataRetorno parses.
	 */
	private interface SATGenerico extends Library {
		public String ConsultarSAT(int numeroSessao);

		public String ConsultarStatusOperacional(int numeroSessao, String codigoDeAtivacao);
		
		public String ConsultarNumeroSessao(int numeroSessao, String codigoDeAtivacao, int cNumeroDeSessao);

		public String ExtrairLogs(int numeroSessao, String codigoDeAtivacao);
		
		public String TrocarCodigoDeAtivacao(int numeroSessao, String codigoDeAtivacao, int opcao, String novoCodigo, String confNovoCodigo);
		
		public String EnviarDadosVenda(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

		public String CancelarUltimaVenda(int numeroSessao, String codigoDeAtivacao, String chave, String dadosCancelamento);

		public String TesteFimAFim(int numeroSessao, String codigoDeAtivacao, String dadosVenda);

		public String ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoDeAtivacao);

		public String AssociarAssinatura(int numeroSessao, String codigoDeAtivacao, String cnpjSoftwareHouseContribuinte, String novaAssinauta);

	}
}

package daldanor.service;

import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.common.process.ResponseResult;
import daldanor.common.utils.Utils;
import daldanor.conexao.DaldanorConexaoPdvServer;
import daldanor.pdv.DaldanorConexao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.portas.DaldanorPort;

import java.io.File;
import java.util.Properties;

/**
 * Plataforma vazia para os testes: sem portas, dispositivos, TEF nem tela de inicialização; a conexão,
 * a configuração local e a pasta dos bancos são as dadas (nenhuma, sem argumentos).
 */
public class PdvFabricaTeste extends PdvFabrica {

	/** O Pdv Server fora do ar: nenhuma chamada tem resposta (a venda fica na fila de envio). */
	public static final DaldanorConexao SEM_SERVIDOR = new DaldanorConexao() {
		// Every call returns null and invokeRemote never calls its callback. Callers see the
		// server as down.
		@Override
		public ResponseResult invokeRemoteToResult(Parametros parametros) {
			return null;
		}

		@Override
		public void invokeRemote(Parametros parametros, CallBack callback) {
		}

		@Override
		public ResponseResult invokeDownload(Parametros parametros, File arquivoDownload) {
			return null;
		}

		@Override
		public void setStatusRede(Utils.Consumer<Boolean> statusRede) {
		}
	};

	private final DaldanorConexao conexao;
	private final PdvDaldanor.ConfigLocal.Retorno configLocal;
	private final String connectionUrl;

	public PdvFabricaTeste() {
		// Conexao, local config and connection URL are all null.
		this(null, null, null);
	}

	public PdvFabricaTeste(DaldanorConexao conexao, PdvDaldanor.ConfigLocal.Retorno configLocal, String connectionUrl) {
		this.conexao = conexao;
		this.configLocal = configLocal;
		this.connectionUrl = connectionUrl;
	}

	/** Till 1 of store 1 with the GUID, on the Pdv Server stand-in at the port, its databases in the folder. */
	public static PdvDaldanor.ConfigLocal.Retorno doServidor(int porta, String guid, File pasta) {
		PdvDaldanor.ConfigLocal.Retorno configLocal = new PdvDaldanor.ConfigLocal.Retorno();
		configLocal.setGuidPdv(guid);
		configLocal.setCodigoLoja(1);
		configLocal.setCodigoPdv(1);
		// The new fabrica is not kept here. It is created only so later setup finds it in place of
		// the empty one.
		new PdvFabricaTeste(DaldanorConexaoPdvServer.getInstance("http://127.0.0.1:" + porta), configLocal, pasta.getAbsolutePath());
		return configLocal;
	}

	@Override
	public DaldanorPort criaPorta(PdvDispositivo pdvDispositivo) {
		// Returning null here, and from criaDispositivo and criarTEF, leaves the till with no
		// port, device or TEF.
		return null;
	}

	@Override
	public PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal() {
		return configLocal;
	}

	@Override
	public Dispositivo criaDispositivo(PdvDispositivo pdvDispositivo) {
		return null;
	}

	@Override
	public void atualizaConfigLocal(Properties properties) {
	}

	@Override
	public DaldanorTEF criarTEF(ConfigServico config) {
		return null;
	}

	@Override
	public DaldanorConexao criarConexao() {
		return conexao;
	}

	@Override
	public String getConnectionUrl() {
		return connectionUrl;
	}

	/**
	 * The database hooks do nothing because CaixaTeste opens and points the databases itself.
	 */
	@Override
	public void shutDownDB() {
	}

	@Override
	public void initializeDB() {
	}

	@Override
	public void reOpenDB() {
	}

	@Override
	public void fechaTelaInicializacao() {
	}

	@Override
	public void criaItemInicializacao(String compName, String texto) {
	}

	@Override
	public void alteraItemInicializacao(String compName, boolean erro) {
	}

	@Override
	public void fimIniciaDispositivos() {
	}

	@Override
	public void solicitaDialogoConfiguracao() {
	}

	@Override
	public DaldanorImpressaoImagem<?> getImpressaoImagem() {
		return null;
	}
}

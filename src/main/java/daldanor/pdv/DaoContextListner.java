package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Banco;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaoContext;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.FileUtil;
import daldanor.persistence.ConnectionFactory;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Abre os bancos do pdv na pasta da PdvFabrica: o cadastro pdvCad.db e o movimento do dia
 * (PdvFabrica.getArquivoDBMov), este copiado do template pdvMov.db quando ainda nao existe (o
 * template e baixado do servidor se faltar). Os bancos sao do processo: shutDown os fecha (para a
 * troca da carga ou do movimento) e reOpenDB os reabre; os DAOs ja criados continuam valendo,
 * com os comandos preparados de novo na conexao nova, e os do cadastro sao criados de novo.
 */
public class DaoContextListner implements DaoContext {

	private static final String TEMPLATE_MOVIMENTO = "pdvMov.db";
	private static final String CADASTRO = "pdvCad.db";

	private static GerenciadorBanco cadastro;
	private static GerenciadorBanco movimento;

	public DaoManager getDaoManagerImpl() {
		// This always calls abre, so it reopens connections closed by shutDown.
		abre();
		return cadastro;
	}

	@Override
	public DaoManager getDaoManager(DbType dbType) {
		// After shutDown, cadastro is no longer null, so this path does not reopen; reOpenDB or
		// getDaoManagerImpl does.
		if (cadastro == null) {
			abre();
		}
		switch (dbType) {
			case CADASTRO:
				return cadastro;
			case MOVIMENTO:
				return movimento;
			default:
				return null;
		}
	}

	private static synchronized void abre() {
		if (cadastro == null) {
			// The supplier is called on every abre, so the current folder of the PdvFabrica is
			// used on each reopen.
			cadastro = new GerenciadorBanco(new ConexaoReabrivel(() -> PdvFabrica.getInstance().getConnectionUrl() + CADASTRO));
		}
		if (movimento == null) {
			movimento = new GerenciadorBanco(new ConexaoReabrivel(DaoContextListner::arquivoMovimento));
		}
		// On a connection already open this only resolves the file again, which can still download
		// or copy the template.
		cadastro.conexao.abre();
		movimento.conexao.abre();
	}

	/**
	 * O banco de movimento em uso; sem ele, criado do template.
	 */
	private static String arquivoMovimento() {
		PdvFabrica fabrica = PdvFabrica.getInstance();
		String arquivoMov = fabrica.getArquivoDBMov();
		if (FileUtil.exists(arquivoMov)) {
			return arquivoMov;
		}
		String template = fabrica.getConnectionUrl() + TEMPLATE_MOVIMENTO;
		if (!FileUtil.exists(template)) {
			try {
				// A failed download is only logged; the check below decides whether to stop.
				DaldanorSincronizacao.downloadTemplateMov(fabrica.carregaConfigLocal().getGuidPdv());
			} catch (Exception e) {
				DaldanorLogger.error("Falha ao baixar o template do banco de movimento", e);
			}
		}
		if (!FileUtil.exists(template)) {
			throw new ApplicationException("Não foi possível obter o template do banco de movimento (" + TEMPLATE_MOVIMENTO
					+ ") do servidor " + fabrica.carregaConfigLocal().getServidor());
		}
		// The copy is made only if the file is still absent, so an existing movement database is
		// never overwritten.
		if (!FileUtil.exists(arquivoMov)) {
			DaldanorLogger.info("Criando banco de movimento " + new File(arquivoMov).getName() + " a partir do template");
			FileUtil.copyFile(template, arquivoMov);
		}
		return arquivoMov;
	}

	public static synchronized void shutDown() {
		if (cadastro != null) {
			cadastro.fecha();
		}
		if (movimento != null) {
			movimento.fecha();
		}
	}

	public static synchronized void reOpenDB() {
		// The same GerenciadorBanco objects stay in place; only their connections close and open
		// again.
		shutDown();
		abre();
	}

	/**
	 * DaoManager de um banco que guarda os DAOs criados, para fechar os comandos deles junto com a
	 * conexao.
	 */
	private static final class GerenciadorBanco extends DaoManager {
		private final ConexaoReabrivel conexao;
		/**
		 * A concurrent set lets getDao add DAOs from other threads while fecha iterates.
		 */
		private final Set<GenericDao<?, ?>> daos = ConcurrentHashMap.newKeySet();

		GerenciadorBanco(ConexaoReabrivel conexao) {
			super(conexao);
			this.conexao = conexao;
		}

		@Override
		public <D extends GenericDao<?, ?>> D getDao(Class<D> daoClass) {
			D dao = super.getDao(daoClass);
			// The set keeps each DAO once, however often it is requested.
			daos.add(dao);
			return dao;
		}

		void fecha() {
			for (GenericDao<?, ?> dao : daos) {
				dao.close();
			}
			// a carga troca o pdvCad.db: os DAOs do cadastro sao criados de novo e leem as colunas
			// do banco reaberto (um DAO criado antes, com o arquivo vazio, nao tem colunas)
			if (this == cadastro) {
				close();
			} else {
				conexao.fecha();
			}
		}
	}

	/**
	 * Conexao com o arquivo do banco que pode ser fechada e aberta de novo; o arquivo e resolvido
	 * a cada abertura. Fechada, nao atende ate reabrir.
	 */
	private static final class ConexaoReabrivel extends DaldanorConnection {
		private final Supplier<String> arquivo;
		private DaldanorConnection atual;

		ConexaoReabrivel(Supplier<String> arquivo) {
			this.arquivo = arquivo;
		}

		synchronized void abre() {
			String caminho = arquivo.get();
			// resolver o arquivo pode ter reaberto o banco (download do template)
			if (atual == null) {
				// A second abre keeps the connection already open.
				atual = ConnectionFactory.createConnection(caminho);
			}
		}

		synchronized void fecha() {
			if (atual != null) {
				try {
					atual.close();
				} catch (SQLException e) {
					DaldanorLogger.error("Erro ao fechar o banco", e);
				}
				// The reference is cleared even if close fails, so the next abre creates a new
				// connection.
				atual = null;
			}
		}

		private synchronized DaldanorConnection atual() {
			if (atual == null) {
				// Between shutDown and reopening, every statement fails with this message.
				throw new ApplicationException("Banco de dados fechado para atualização");
			}
			return atual;
		}

		@Override
		public Connection getConnection() {
			return atual().getConnection();
		}

		@Override
		public Banco getBanco() {
			// SQLite is reported even while the connection is closed.
			return Banco.SQLITE;
		}

		@Override
		public DaldanorPreparedStatement prepareStatement(String sql) throws SQLException {
			return atual().prepareStatement(sql);
		}

		@Override
		public void close() {
			// Closing only drops the current connection; abre can open this object again.
			fecha();
		}
	}
}

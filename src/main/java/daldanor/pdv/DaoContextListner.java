package daldanor.pdv;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.DaoContext;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.utils.FileUtil;
import daldanor.persistence.ConnectionFactory;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.io.File;

/**
 * Abre os bancos do pdv na pasta da PdvFabrica: o cadastro pdvCad.db e o movimento do dia
 * (PdvFabrica.getArquivoDBMov), este copiado do template pdvMov.db quando ainda nao existe (o
 * template e baixado do servidor se faltar). Os bancos sao do processo: shutDown fecha e reOpenDB
 * reabre, com DAOs novos.
 */
public class DaoContextListner implements DaoContext {

	private static final String TEMPLATE_MOVIMENTO = "pdvMov.db";
	private static final String CADASTRO = "pdvCad.db";

	private static DaoManager cadastro;
	private static DaoManager movimento;

	public DaoManager getDaoManagerImpl() {
		abre();
		return cadastro;
	}

	@Override
	public DaoManager getDaoManager(DbType dbType) {
		abre();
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
		PdvFabrica fabrica = PdvFabrica.getInstance();
		if (cadastro == null) {
			cadastro = new DaoManager(ConnectionFactory.createConnection(fabrica.getConnectionUrl() + CADASTRO));
		}
		if (movimento == null) {
			String arquivoMov = fabrica.getArquivoDBMov();
			if (!FileUtil.exists(arquivoMov)) {
				criaMovimento(fabrica, arquivoMov);
			}
			// o download do template reabre os bancos no meio do caminho
			if (movimento == null) {
				movimento = new DaoManager(ConnectionFactory.createConnection(arquivoMov));
			}
		}
	}

	private static void criaMovimento(PdvFabrica fabrica, String arquivoMov) {
		String template = fabrica.getConnectionUrl() + TEMPLATE_MOVIMENTO;
		if (!FileUtil.exists(template)) {
			try {
				DaldanorSincronizacao.downloadTemplateMov(fabrica.carregaConfigLocal().getGuidPdv());
			} catch (Exception e) {
				DaldanorLogger.error("Falha ao baixar o template do banco de movimento", e);
			}
		}
		if (!FileUtil.exists(template)) {
			throw new ApplicationException("Não foi possível obter o template do banco de movimento (" + TEMPLATE_MOVIMENTO
					+ ") do servidor " + fabrica.carregaConfigLocal().getServidor());
		}
		if (!FileUtil.exists(arquivoMov)) {
			DaldanorLogger.info("Criando banco de movimento " + new File(arquivoMov).getName() + " a partir do template");
			FileUtil.copyFile(template, arquivoMov);
		}
	}

	public static synchronized void shutDown() {
		if (cadastro != null) {
			cadastro.close();
			cadastro = null;
		}
		if (movimento != null) {
			movimento.close();
			movimento = null;
		}
	}

	public static synchronized void reOpenDB() {
		shutDown();
		abre();
	}
}

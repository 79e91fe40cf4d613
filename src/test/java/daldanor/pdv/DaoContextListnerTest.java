/*
 * Recreates a till whose cadastro database was lost and then reloaded. The DAO layer is started on
 * a fresh folder and a PdvDao is created before any load. A separate carga.db is then built with
 * the cadastro tables and one Pdv, and it replaces pdvCad.db while the databases are shut down.
 * After reOpenDB the same PdvDao class must find that Pdv through its columns.
 */
package daldanor.pdv;

import static org.junit.Assert.assertEquals;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.daos.EsquemaBanco;
import daldanor.daos.PdvDao;
import daldanor.entidades.Pdv;
import daldanor.persistence.ConnectionFactory;
import daldanor.service.PdvFabricaTeste;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A till whose pdvCad.db was deleted: the start builds the cadastro DAOs on the empty file, then
 * the carga replaces it between shutDownDB and reOpenDB (DaldanorSincronizacao.sincCargaTabela);
 * the Pdv found afterwards has its columns, as PdvDaldanor.iniciaLocal needs.
 */
public class DaoContextListnerTest {

	@Test
	public void daoDoCadastroCriadoSemCargaLeAsColunasDaCargaNova() throws Exception {
		File dir = Files.createTempDirectory("banco").toFile();
		String url = dir.getAbsolutePath() + File.separator;
		new PdvFabricaTeste(null, null, url);
		// Only the movement file gets its tables built beforehand, and its connection is closed
		// straight away.
		banco(new File(dir, "pdvMov.db"), DbType.MOVIMENTO).getConnection().close();
		DaoContextListner contexto = new DaoContextListner();
		contexto.getDaoManagerImpl();
		Dao.init(AppType.PDV, 0L, contexto);
		Dao.getDao(PdvDao.class);

		DaoManager carga = banco(new File(dir, "carga.db"), DbType.CADASTRO);
		Pdv pdv = new Pdv();
		pdv.setCodigo(1);
		pdv.setGuidDispositivo("guid-teste");
		carga.getDao(PdvDao.class).insert(pdv);
		// The load file is closed before it is renamed into place.
		carga.close();

		DaoContextListner.shutDown();
		// The rename happens strictly between shutDown and reOpenDB.
		assertEquals(true, new File(dir, "carga.db").renameTo(new File(dir, "pdvCad.db")));
		DaoContextListner.reOpenDB();

		Pdv lido = Dao.getDao(PdvDao.class).firstResult("codigo = 1 and guidDispositivo = 'guid-teste'");
		// The id set by the insert into carga.db must come back, which shows the reopened DAO
		// reads the new file.
		assertEquals(pdv.getId(), lido.getId());
	}

	private static DaoManager banco(File arquivo, DbType tipo) {
		DaldanorConnection conexao = ConnectionFactory.createConnection(arquivo.getAbsolutePath());
		EsquemaBanco.criaTabelas(conexao, tipo);
		return new DaoManager(conexao);
	}
}

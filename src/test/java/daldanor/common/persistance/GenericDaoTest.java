/*
 * Runs RecebimentoDao against a new SQLite file made for each test from the bundled cadastro
 * schema script. Setup runs the script and points Dao at the new DaoManager for the cadastro type,
 * and teardown closes the manager and removes the file. The tests cover insert, lookup, update and
 * delete, a new DAO after the manager is replaced, failure on a closed connection, and recovery of
 * a write cut off before commit.
 */
package daldanor.common.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import daldanor.common.exceptions.ApplicationException;
import daldanor.daos.RecebimentoDao;
import daldanor.entidades.Recebimento;
import daldanor.entidades.RecebimentoTipo;
import daldanor.persistence.ConnectionFactory;

/**
 * A DAO of the project over a SQLite file made from the shipped cadastro schema.
 */
public class GenericDaoTest {

	private File dir;
	private String arquivo;
	private DaoManager cadastro;

	@Before
	public void abreBanco() throws Exception {
		// A new temp directory for each test means every test starts with empty tables.
		dir = Files.createTempDirectory("pdvCad").toFile();
		arquivo = new File(dir, "pdvCad.db").getAbsolutePath();
		cadastro = new DaoManager(ConnectionFactory.createConnection(arquivo));
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("banco/pdvCad.sql");
				Statement st = cadastro.getConnection().getConnection().createStatement()) {
			// Lines starting with -- are dropped first, so a comment holding a semicolon cannot
			// split a statement. The split on ; then needs no statement to contain one itself.
			String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String comando : schema.split(";")) {
				// The text after the last semicolon is blank and is skipped here.
				if (!comando.trim().isEmpty()) {
					st.execute(comando);
				}
			}
		}
		// The lambda reads the cadastro field on each call, so reassigning it later in a test
		// hands Dao the new manager. Any other database type gets null.
		Dao.init(AppType.PDV, 0L, tipo -> tipo == DbType.CADASTRO ? cadastro : null);
	}

	@After
	public void fechaBanco() {
		cadastro.close();
		// The file goes first because a directory is deleted only when it is empty.
		new File(arquivo).delete();
		dir.delete();
	}

	private static Recebimento recebimento(String codigo, String descricao, RecebimentoTipo tipo) {
		Recebimento r = new Recebimento();
		r.setCodigo(codigo);
		r.setDescricao(descricao);
		r.setTipo(tipo);
		return r;
	}

	@Test
	public void gravaLeAlteraEApaga() {
		RecebimentoDao dao = Dao.getDao(RecebimentoDao.class);
		Recebimento titulo = recebimento("10", "Título", RecebimentoTipo.RECEBIMENTO_TITULO);
		dao.insert(titulo);
		dao.insert(recebimento("20", "Diversos", RecebimentoTipo.RECEBIMENTO_DIVERSO));
		// Insert writes the generated key back into the entity, and in an empty table the first
		// key is 1.
		assertEquals(Integer.valueOf(1), titulo.getId());

		Recebimento lido = dao.find(titulo.getId());
		assertEquals("Título", lido.getDescricao());
		assertEquals(RecebimentoTipo.RECEBIMENTO_TITULO, lido.getTipo());
		assertEquals(Integer.valueOf(2), dao.findKey("20").getId());

		lido.setDescricao("Título a receber");
		lido.setTipo(RecebimentoTipo.RECEBIMENTO_DIVERSO);
		dao.update(lido);
		Recebimento alterado = dao.find(titulo.getId());
		assertEquals("Título a receber", alterado.getDescricao());
		assertEquals(RecebimentoTipo.RECEBIMENTO_DIVERSO, alterado.getTipo());

		dao.delete(alterado);
		assertNull(dao.find(titulo.getId()));
		// count(null) counts every row, and only the "20" row is left.
		assertEquals(1, dao.count(null));
	}

	@Test
	public void reabertoDaNovosDaosComOsMesmosDados() {
		RecebimentoDao antes = Dao.getDao(RecebimentoDao.class);
		antes.insert(recebimento("10", "Título", RecebimentoTipo.RECEBIMENTO_TITULO));
		assertEquals(antes, Dao.getDao(RecebimentoDao.class));

		// The field now points at a new manager over the same file, so the next getDao builds
		// another DAO, which still sees the committed row.
		cadastro.close();
		cadastro = new DaoManager(ConnectionFactory.createConnection(arquivo));
		RecebimentoDao depois = Dao.getDao(RecebimentoDao.class);
		assertNotSame(antes, depois);
		assertEquals("Título", depois.findKey("10").getDescricao());
		depois.insert(recebimento("30", "Outro", RecebimentoTipo.RECEBIMENTO_DIVERSO));
		assertEquals(2, depois.list("codigo in ('10', '30')").size());
	}

	@Test
	public void semAsColunasDaTabelaNaoDaODao() throws Exception {
		// Only the JDBC connection is closed while the lambda still returns the same manager, so
		// getDao fails with ApplicationException.
		cadastro.getConnection().getConnection().close();

		assertThrows(ApplicationException.class, () -> Dao.getDao(RecebimentoDao.class));
	}

	@Test
	public void escritaInterrompidaEDesfeitaAoAbrir() throws Exception {
		RecebimentoDao dao = Dao.getDao(RecebimentoDao.class);
		for (int i = 0; i < 200; i++) {
			dao.insert(recebimento(String.valueOf(i), "Recebimento " + i, RecebimentoTipo.RECEBIMENTO_DIVERSO));
		}
		File copia = new File(dir, "copia.db");
		File diario = new File(dir, "copia.db-journal");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + arquivo); Statement st = c.createStatement()) {
			// With a ten-page cache, rewriting every description as 1000 x characters cannot stay
			// in memory. SQLite then writes changed pages into the database file before commit,
			// with the old pages kept in the -journal file.
			st.execute("pragma cache_size = 10");
			c.setAutoCommit(false);
			st.executeUpdate("update recebimento set descricao = replace(hex(zeroblob(500)), '0', 'x')");
			// a queda de energia aqui deixa o arquivo meio gravado e o diário de rollback ao lado
			Files.copy(new File(arquivo).toPath(), copia.toPath());
			// The journal copy carries the copy's name plus -journal, so SQLite takes it as that
			// file's hot journal.
			Files.copy(new File(arquivo + "-journal").toPath(), diario.toPath());
			c.rollback();
		}

		// Opening the copy rolls the hot journal back, so all 200 descriptions read as they were
		// before the update.
		try (Connection c = ConnectionFactory.createConnection(copia.getAbsolutePath()).getConnection();
				ResultSet rs = c.createStatement().executeQuery("select count(*) from recebimento where descricao like 'Recebimento %'")) {
			assertEquals(200, rs.getInt(1));
		} finally {
			copia.delete();
			diario.delete();
		}
	}
}

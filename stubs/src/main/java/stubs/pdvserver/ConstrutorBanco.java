/*
 * Stand-in Pdv Server (replaces the DaldanorPdvServer back office that the till talks to).
 * Builds the SQLite files the server hands to the till: the carga (pdvCad.db) and the movement
 * template (pdvMov.db), from the schema shipped with the till (src/main/resources) and the store
 * data of the stand-in (tables by name, rows as JSON objects; only the columns the table has are
 * written).
 */
package stubs.pdvserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ConstrutorBanco {

	/** Schema files of the till, read from the classpath (src/main/resources). */
	static final String SCHEMA_CADASTRO = "banco/pdvCad.sql";
	static final String SCHEMA_MOVIMENTO = "banco/pdvMov.sql";

	private final File dirDados;

	ConstrutorBanco(File dirDados) {
		this.dirDados = dirDados;
	}

	/**
	 * Creates the file from the schema and fills the tables given.
	 */
	void constroi(File destino, String recursoSchema, JsonObject tabelas) throws IOException, SQLException {
		String schema = recurso(recursoSchema);
		Files.deleteIfExists(destino.toPath());
		destino.getParentFile().mkdirs();
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + destino.getAbsolutePath())) {
			conn.setAutoCommit(false);
			try (Statement st = conn.createStatement()) {
				for (String comando : comandos(schema)) {
					st.execute(comando);
				}
			}
			if (tabelas != null) {
				for (Map.Entry<String, JsonElement> tabela : tabelas.entrySet()) {
					insere(conn, tabela.getKey().toLowerCase(), tabela.getValue().getAsJsonArray());
				}
			}
			conn.commit();
		}
	}

	static String recurso(String nome) throws IOException {
		InputStream in = ConstrutorBanco.class.getClassLoader().getResourceAsStream(nome);
		if (in == null) {
			File arquivo = new File("src/main/resources", nome);
			if (!arquivo.exists()) {
				throw new IOException("Schema não encontrado no classpath nem em src/main/resources: " + nome);
			}
			return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
		}
		try (InputStream entrada = in) {
			return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Statements of a SQL script, split on ';' at the end of a line, without "--" comments.
	 */
	static List<String> comandos(String script) {
		List<String> ret = new ArrayList<>();
		StringBuilder atual = new StringBuilder();
		for (String linha : script.split("\r?\n")) {
			String semComentario = linha.replaceAll("--.*$", "");
			atual.append(semComentario).append('\n');
			if (semComentario.trim().endsWith(";")) {
				String cmd = atual.toString().trim();
				ret.add(cmd.substring(0, cmd.length() - 1));
				atual.setLength(0);
			}
		}
		if (!atual.toString().trim().isEmpty()) {
			ret.add(atual.toString().trim());
		}
		return ret;
	}

	private void insere(Connection conn, String tabela, JsonArray linhas) throws SQLException, IOException {
		Set<String> colunas = colunas(conn, tabela);
		if (colunas.isEmpty()) {
			System.err.println("Pdv Server stand-in: tabela " + tabela + " não existe no schema, linhas ignoradas");
			return;
		}
		for (JsonElement el : linhas) {
			JsonObject linha = el.getAsJsonObject();
			List<String> nomes = new ArrayList<>();
			List<Object> valores = new ArrayList<>();
			for (Map.Entry<String, JsonElement> campo : linha.entrySet()) {
				if (colunas.contains(campo.getKey().toLowerCase())) {
					nomes.add(campo.getKey());
					valores.add(valor(campo.getValue()));
				}
			}
			StringBuilder sql = new StringBuilder("insert into " + tabela + " (" + String.join(", ", nomes) + ") values (");
			for (int i = 0; i < nomes.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(")");
			try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
				for (int i = 0; i < valores.size(); i++) {
					ps.setObject(i + 1, valores.get(i));
				}
				ps.executeUpdate();
			}
		}
	}

	private static Set<String> colunas(Connection conn, String tabela) throws SQLException {
		Set<String> ret = new HashSet<>();
		try (PreparedStatement ps = conn.prepareStatement("select name from pragma_table_info(?)")) {
			ps.setString(1, tabela);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ret.add(rs.getString(1).toLowerCase());
				}
			}
		}
		return ret;
	}

	/**
	 * JSON value to a column value: numbers, booleans as 1/0, text ("@recurso:x" is the content of
	 * classpath resource x, "@arquivo:x" that of file x in the data folder), objects as JSON text.
	 */
	private Object valor(JsonElement el) throws IOException {
		if (el == null || el.isJsonNull()) {
			return null;
		}
		if (!el.isJsonPrimitive()) {
			return el.toString();
		}
		JsonPrimitive p = el.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean() ? 1 : 0;
		}
		if (p.isNumber()) {
			String n = p.getAsString();
			return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
		}
		String s = p.getAsString();
		if (s.startsWith("@recurso:")) {
			return recurso(s.substring(9));
		}
		if (s.startsWith("@arquivo:")) {
			return new String(Files.readAllBytes(new File(dirDados, s.substring(9)).toPath()), StandardCharsets.UTF_8);
		}
		return s;
	}
}

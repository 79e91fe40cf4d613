/*
 * Reads a table's columns, primary key, indexes and foreign keys through the connection's JDBC
 * DatabaseMetaData and returns them as a Tuple2 of FieldMapper and IndexMapper lists. listFields
 * first keeps only the columns that match a field of the entity, then fills the indexes in a fixed
 * order: the primary key, the other indexes, then the foreign keys. listFields does not store its
 * result in fieldMap; callers reach that map through getFieldMap.
 */
package daldanor.common.persistance;

import java.lang.reflect.Field;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import daldanor.common.tuples.Tuple2;

/**
 * Reads the columns and indexes of the tables of a connection (JDBC metadata) and keeps them per
 * entity class.
 */
public class MetadataBuilder {

	/**
	 * Thread-safe map from entity class to its columns and indexes; no method of this class fills
	 * it.
	 */
	private final Map<Class<?>, Tuple2<List<FieldMapper>, List<IndexMapper>>> fieldMap = new ConcurrentHashMap<>();

	/**
	 * Returns the live map, so entries that callers put or remove are seen by every user of this
	 * builder.
	 */
	public Map<Class<?>, Tuple2<List<FieldMapper>, List<IndexMapper>>> getFieldMap() {
		return fieldMap;
	}

	/**
	 * The columns of the table that the entity has a field for (by name, any case), and the
	 * table's indexes. A missing table gives empty lists.
	 */
	public Tuple2<List<FieldMapper>, List<IndexMapper>> listFields(DaldanorConnection conn, String tableName, List<Field> fields)
			throws SQLException {
		DatabaseMetaData meta = conn.getConnection().getMetaData();
		List<FieldMapper> campos = new ArrayList<>();
		// The table name is a JDBC pattern, and catalog and schema are not narrowed, so any table
		// of that name the driver reports is read.
		try (ResultSet rs = meta.getColumns(null, null, tableName, null)) {
			while (rs.next()) {
				String nome = rs.getString("COLUMN_NAME");
				// Matching ignores case, so column "IDPRODUTO" is kept for field "idProduto",
				// while a column with no such field is dropped.
				if (!temField(fields, nome)) {
					continue;
				}
				// Only columnNoNulls counts as NOT NULL, so columnNullableUnknown is treated as
				// nullable; a SQL NULL size or digit count reads as 0.
				campos.add(new FieldMapper(nome, tipo(rs.getString("TYPE_NAME")), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
						rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls));
			}
		}
		List<IndexMapper> indices = new ArrayList<>();
		// Indexes are read only when some column matched, so a missing table gives two empty
		// lists; when a primary key exists it is always the first entry.
		if (!campos.isEmpty()) {
			lePrimaryKey(meta, tableName, indices);
			leIndices(meta, tableName, indices);
			leForeignKeys(meta, tableName, indices);
		}
		return new Tuple2<>(campos, indices);
	}

	private static boolean temField(List<Field> fields, String nome) {
		for (Field f : fields) {
			if (f.getName().equalsIgnoreCase(nome)) {
				return true;
			}
		}
		return false;
	}

	/** The declared type in lower case without its size, e.g. "VARCHAR(20)" gives "varchar". */
	private static String tipo(String typeName) {
		if (typeName == null || typeName.trim().isEmpty()) {
			return "text";
		}
		String t = typeName.trim().toLowerCase();
		int pos = t.indexOf('(');
		// Anything from the first "(" on is cut, e.g. " Numeric (10,2)" gives "numeric".
		return pos < 0 ? t : t.substring(0, pos).trim();
	}

	/**
	 * Every primary-key row goes into one IndexMapper, with its columns in the order the driver
	 * returns them; an unnamed key is called, e.g., "produto_pk".
	 */
	private static void lePrimaryKey(DatabaseMetaData meta, String tableName, List<IndexMapper> indices) throws SQLException {
		IndexMapper pk = null;
		try (ResultSet rs = meta.getPrimaryKeys(null, null, tableName)) {
			while (rs.next()) {
				if (pk == null) {
					String nome = rs.getString("PK_NAME");
					pk = new IndexMapper(nome == null ? tableName + "_pk" : nome, true, false, false, null);
					indices.add(pk);
				}
				pk.fields.add(rs.getString("COLUMN_NAME"));
			}
		}
	}

	private static void leIndices(DatabaseMetaData meta, String tableName, List<IndexMapper> indices) throws SQLException {
		// Groups the rows of multi-column indexes under one entry and keeps the order in which
		// each index was first seen.
		Map<String, IndexMapper> porNome = new LinkedHashMap<>();
		try (ResultSet rs = meta.getIndexInfo(null, null, tableName, false, false)) {
			while (rs.next()) {
				String nome = rs.getString("INDEX_NAME");
				String coluna = rs.getString("COLUMN_NAME");
				// Rows without an index or column name are skipped, and so are SQLite's automatic
				// indexes, whose keys come from lePrimaryKey.
				if (nome == null || coluna == null || nome.startsWith("sqlite_autoindex")) {
					continue;
				}
				IndexMapper idx = porNome.get(nome);
				if (idx == null) {
					// Uniqueness is taken from the first row of each index.
					idx = new IndexMapper(nome, false, false, !rs.getBoolean("NON_UNIQUE"), null);
					porNome.put(nome, idx);
				}
				idx.fields.add(coluna);
			}
		}
		indices.addAll(porNome.values());
	}

	private static void leForeignKeys(DatabaseMetaData meta, String tableName, List<IndexMapper> indices) throws SQLException {
		Map<String, IndexMapper> porNome = new LinkedHashMap<>();
		Map<String, String> semNome = new LinkedHashMap<>();
		try (ResultSet rs = meta.getImportedKeys(null, null, tableName)) {
			while (rs.next()) {
				String tabelaFk = rs.getString("PKTABLE_NAME");
				String nome = rs.getString("FK_NAME");
				// Unnamed foreign keys get a derived name. For table "venda" with two unnamed keys
				// to "cliente", the first KEY_SEQ 1 row gives "venda_cliente_fk" and the second
				// gives "venda_cliente_fk2". Rows with a higher KEY_SEQ reuse the last name
				// recorded for that referenced table.
				if (nome == null || nome.isEmpty()) {
					nome = tableName + "_" + tabelaFk + "_fk";
					if (rs.getInt("KEY_SEQ") == 1) {
						for (int i = 2; porNome.containsKey(nome); i++) {
							nome = tableName + "_" + tabelaFk + "_fk" + i;
						}
						semNome.put(tabelaFk, nome);
					} else if (semNome.containsKey(tabelaFk)) {
						nome = semNome.get(tabelaFk);
					}
				}
				IndexMapper fk = porNome.get(nome);
				if (fk == null) {
					fk = new IndexMapper(nome, false, true, false, tabelaFk);
					porNome.put(nome, fk);
				}
				// The two lists grow together, so position i of fields pairs with position i of
				// fieldsFk.
				fk.fields.add(rs.getString("FKCOLUMN_NAME"));
				fk.fieldsFk.add(rs.getString("PKCOLUMN_NAME"));
			}
		}
		indices.addAll(porNome.values());
	}

	/** A column: name, type (lower case), size, decimal digits and whether it is NOT NULL. */
	public static class FieldMapper {
		private final String fieldName;
		private final String dataType;
		private final int tamanho;
		private final int precisao;
		private final boolean notNull;

		public FieldMapper(String fieldName, String dataType, int tamanho, int precisao, boolean notNull) {
			this.fieldName = fieldName;
			this.dataType = dataType;
			this.tamanho = tamanho;
			this.precisao = precisao;
			this.notNull = notNull;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getDataType() {
			return dataType;
		}

		public int getTamanho() {
			return tamanho;
		}

		public int getPrecisao() {
			return precisao;
		}

		public boolean isNotNull() {
			return notNull;
		}
	}

	/** A primary key, unique or plain index, or foreign key (with its table and columns there). */
	public static class IndexMapper {
		private final String nome;
		private final boolean pk;
		private final boolean fk;
		private final boolean uk;
		private final String tableFk;
		/**
		 * Filled after construction by the builder's readers; the getters return these same
		 * mutable lists.
		 */
		private final List<String> fields = new ArrayList<>();
		private final List<String> fieldsFk = new ArrayList<>();

		public IndexMapper(String nome, boolean pk, boolean fk, boolean uk, String tableFk) {
			this.nome = nome;
			this.pk = pk;
			this.fk = fk;
			this.uk = uk;
			this.tableFk = tableFk;
		}

		public String getNome() {
			return nome;
		}

		public boolean isPk() {
			return pk;
		}

		public boolean isFk() {
			return fk;
		}

		public boolean isUk() {
			return uk;
		}

		public String getTableFk() {
			return tableFk;
		}

		public List<String> getFields() {
			return fields;
		}

		public List<String> getFieldsFk() {
			return fieldsFk;
		}
	}
}

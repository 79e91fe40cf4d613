/*
 * Builds, for one DashboardItem, the SQL that counts its records per filter dimension, along with
 * the filter metadata a caller uses to read the result. The constructor runs two steps in order.
 * First, montaDadosConsulta fills the table names, an optional extra condition, the enum classes
 * for each filter and the grouping columns. Then montaSQL turns those fields into text. MERCADORIA
 * gets a dedicated UNION ALL query, while every other item gets one grouped select, optionally
 * joined to an auxiliary table and to loja.
 */
package daldanor.entidades;

import daldanor.common.utils.SQLBuilder;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class DashboardConsulta {

	private String tabela;
	private String tabelaAux;
	/**
	 * When set, replaces the join condition derived from the table names; only PENDENCIA_SEFAZ
	 * sets it.
	 */
	private String joinPersonalizado;
	private List<String> colunas = new ArrayList<>();
	/**
	 * Extra predicate on t1. It is appended to the ON clause when an auxiliary table exists, and
	 * otherwise becomes the WHERE clause.
	 */
	private String condicao;
	private String sql;

	/**
	 * EnumMap keeps entries in Filtro declaration order, and adding the same key twice keeps only
	 * the last entry.
	 */
	private Map<DashboardItem.Filtro, Filtro> filtros = new EnumMap<>(DashboardItem.Filtro.class);

	/**
	 * Pairs a filter with the enum class whose constants supply its options, plus an optional
	 * predicate. For VENDA the predicate calls Utils.in with FECHADA and CANCELADA. For
	 * PENDENCIA_SEFAZ it negates a Utils.in call over ABERTA, FECHADA and CANCELADA.
	 */
	public class Filtro {
		public Class<?> classe;
		public Utils.Function<Object, Boolean> condicao;

		Filtro(Class<?> classe) {
			this.classe = classe;
		}

		Filtro(Class<?> classe, Utils.Function<Object, Boolean> condicao) {
			this.classe = classe;
			this.condicao = condicao;
		}
	}

	/**
	 * The order is required because montaSQL reads tabela, tabelaAux, condicao and colunas, which
	 * are set only by montaDadosConsulta.
	 */
	DashboardConsulta(DashboardItem item) {
		montaDadosConsulta(item);
		montaSQL(item);
	}

	private void montaDadosConsulta(DashboardItem item) {
		switch (item) {
			case MERCADORIA:
				tabela = "mercadoria";
				tabelaAux = "mercadoriapreco";
				adicionaFiltro(DashboardItem.Filtro.TIPO, TipoMercadoria.class);
				condicao = "t1.ativo = true";
				break;
			case PROMOCAO:
				tabela = "promocao";
				tabelaAux = "promocaoloja";
				adicionaFiltro(DashboardItem.Filtro.TIPO, GrupoPromocaoTipo.class);
				// Compares against current_timestamp with one day added to the end, so a promotion
				// still counts during its last day.
				condicao = "cast(t1.inicio AS date) <= current_timestamp and cast(t1.fim AS timestamp) + interval '1' day > current_timestamp ";
				break;
			case PEDIDO:
				tabela = "pedido";
				tabelaAux = "pedidoloja";
				adicionaFiltro(DashboardItem.Filtro.SITUACAO, PedidoSituacao.class);
				break;
			case CLIENTE:
				tabela = "cliente";
				adicionaFiltro(DashboardItem.Filtro.TIPO, TipoCliente.class);
				adicionaFiltro(DashboardItem.Filtro.SITUACAO, ClienteSituacao.class);
				condicao = "t1.ativo = true";
				break;
			case TITULO:
				tabela = "titulo";
				adicionaFiltro(DashboardItem.Filtro.SITUACAO, TituloSituacao.class);
				break;
			case VENDA:
				tabela = "venda";
				tabelaAux = "pdv";
				adicionaFiltro(DashboardItem.Filtro.SITUACAO, VendaSituacao.class, obj -> Utils.in(obj, new Object[]{VendaSituacao.FECHADA, VendaSituacao.CANCELADA}));
				break;
			case LOG:
				tabela = "logsincronizacao";
				tabelaAux = "pdv";
				adicionaFiltro(DashboardItem.Filtro.TIPO, LogSincronizacaoTipo.class);
				break;
			case PENDENCIA_SEFAZ:
				tabela = "vendasatnfce";
				tabelaAux = "pdv";
				// Reaches pdv through the sale's pdvid, because vendasatnfce holds vendaid rather
				// than pdvid. It also keeps only sales listed in vendapendenciasefaz.
				joinPersonalizado = "t2.id = (select pdvid from venda where id = t1.vendaid) and t1.vendaid in (select vendaid from vendapendenciasefaz)";
				adicionaFiltro(DashboardItem.Filtro.SITUACAO, VendaSituacao.class, obj -> !Utils.in(obj, new Object[]{VendaSituacao.ABERTA, VendaSituacao.FECHADA, VendaSituacao.CANCELADA}));
				break;
		}

		// Column order is fixed as loja, preco, tipo, situacao, whatever order the item lists them
		// in. For example, LOG (TIPO, LOJA) yields "l.codigo, l.nomefantasia, t1.tipo".
		List<DashboardItem.Filtro> filtros = item.getFiltros();
		if (filtros.contains(DashboardItem.Filtro.LOJA)) {
			colunas.add("l.codigo");
			colunas.add("l.nomefantasia");
		}
		if (filtros.contains(DashboardItem.Filtro.PRECO)) {
			colunas.add("tp.descricao");
			colunas.add("filtro");
		}
		if (filtros.contains(DashboardItem.Filtro.TIPO)) {
			colunas.add("t1.tipo");
		}
		if (filtros.contains(DashboardItem.Filtro.SITUACAO)) {
			colunas.add("t1.situacao");
		}
	}

	private void montaSQL(DashboardItem item) {
		StringBuilder sql = new StringBuilder();
		String colunas = String.join(", ", this.colunas);

		// MERCADORIA's description is "Mercadorias", which is non-empty, so MERCADORIA always
		// takes the dedicated query and its colunas go unused here.
		if (!StringUtil.nullOrEmpty(item.getDescricao()) && item == DashboardItem.MERCADORIA) {

			montaConsultaMercadoria(item, sql);
		} else {
			montaConsultaGenerica(item, sql, colunas);
		}

		this.sql = sql.toString();
	}

	/**
	 * Five SELECTs, each with six columns in the order filtro, tipo, nomefantasia, tabelapreco,
	 * codigo, count. The filtro literal tags each row: the overall active total, per type,
	 * distinct products per store, distinct products per price table with precovenda > 0, and
	 * products without any price.
	 */
	private void montaConsultaMercadoria(DashboardItem item, StringBuilder sql) {
		String[] colunasMercadoria = Stream.of("'mercadoria' as filtro", "0 as tipo", "'0' as nomefantasia", "'0' as tabelapreco", "0 as codigo", "COUNT(m.id) as count")
				.toArray(String[]::new);
		String[] colunasTipo = Stream.of("'tipo'", "m.tipo", "'0'", "'0'", "0", "count(m.id)").toArray(String[]::new);
		String[] colunasLoja = Stream.of("'loja'", "'0'", "l.nomefantasia", "'0'", "l.codigo", "count(distinct m2.mercadoriaid)").toArray(String[]::new);
		String[] colunaPreco = Stream.of("'preco'", "0", "'0'", "tp.descricao", "'0'", "count(distinct m2.mercadoriaid)")
				.toArray(String[]::new);
		// Combined with the LEFT join and "m2.id is null", this counts active products that have
		// no mercadoriapreco row.
		String[] colunaSemPreco = Stream.of("'sempreco'", "0", "'0'", "'0'", "'0'", "count(m.id)").toArray(String[]::new);
		String[] colunaGroupByLoja = Stream.of("l.codigo", "l.nomefantasia", "m2.lojaid").toArray(String[]::new);

		// Adicionando o prefixo "m" à tabela 'mercadoria'
		String tabelaComPrefixo = tabela + " m";
		// Adicionando o prefixo "m2" à tabela 'mercadoriapreco'
		String tabelaAuxComPrefixo = tabelaAux + " m2";

		sql.append(new SQLBuilder()
				.select(colunasMercadoria).from(tabelaComPrefixo).where("m.ativo = true")
				.unionAll()
				.select(colunasTipo).from(tabelaComPrefixo).where("m.ativo = true").groupBy("m.tipo")
				.unionAll()
				.select(colunasLoja).from(tabelaComPrefixo).join(SQLBuilder.JoinType.INNER, tabelaAuxComPrefixo, "m.id = m2.mercadoriaid")
				.join(SQLBuilder.JoinType.INNER, "loja l", "l.id = m2.lojaid").where("m.ativo = true").groupBy(colunaGroupByLoja)
				.unionAll()
				.select(colunaPreco).from(tabelaComPrefixo).join(SQLBuilder.JoinType.INNER, tabelaAuxComPrefixo, "m.id = m2.mercadoriaid")
				.join(SQLBuilder.JoinType.INNER, "tabelapreco tp", "tp.id = m2.tabelaprecoid").where("m2.precovenda > 0 and m.ativo = true").groupBy("tp.descricao")
				.unionAll()
				.select(colunaSemPreco).from(tabelaComPrefixo).join(SQLBuilder.JoinType.LEFT, tabelaAuxComPrefixo, "m.id = m2.mercadoriaid")
				.where("m2.id is null and m.ativo = true")
				.build());

	}

	private void montaConsultaGenerica(DashboardItem item, StringBuilder sql, String colunas) {
		// For PEDIDO this starts "select l.codigo, l.nomefantasia, t1.situacao, count(t1.id) from
		// pedido t1 ".
		sql.append("select " + colunas + ", count(t1.id) from " + tabela + " t1 ");
		if (!StringUtil.nullOrEmpty(tabelaAux)) {
			sql.append("join " + tabelaAux + " t2 on ");
			if (StringUtil.nullOrEmpty(joinPersonalizado)) {
				// Detects a link table by name. "pedidoloja" contains "pedido", giving
				// "t2.pedidoid = t1.id". "pdv" does not contain "venda", so VENDA gets "t1.pdvid =
				// t2.id".
				boolean isIntermediaria = tabelaAux.contains(tabela);
				if (isIntermediaria) {
					sql.append("t2." + tabela + "id = t1.id ");
				} else {
					sql.append("t1." + tabelaAux + "id = t2.id ");
				}
			} else {
				sql.append(joinPersonalizado + " ");
			}
			if (!StringUtil.nullOrEmpty(condicao)) {
				sql.append("and " + condicao + " ");
			}
		}

		boolean temLoja = item.getFiltros().contains(DashboardItem.Filtro.LOJA);
		if (temLoja) {
			// Right join keeps every store, including stores with no rows, whose count(t1.id) is
			// then 0. It relies on t2 for lojaid.
			sql.append("right join loja l on t2.lojaid = l.id ");
		}

		// With an auxiliary table the condition was already placed in the ON clause, so WHERE is
		// only used for items without one, such as CLIENTE.
		boolean aplicaWhere = !StringUtil.nullOrEmpty(condicao) && StringUtil.nullOrEmpty(tabelaAux);
		if (aplicaWhere) {
			sql.append("where " + condicao + " ");
		}
		if (temLoja) {
			sql.append((aplicaWhere ? " and " : "where ") + "l.ativa = true ");
		}

		// Groups and orders by the same non-aggregate columns selected, one count per combination.
		sql.append("group by " + colunas + " ");
		sql.append("order by " + colunas + " ");
	}

	public String getTabela() {
		return tabela;
	}

	public String getTabelaAux() {
		return tabelaAux;
	}

	public List<String> getColunas() {
		return colunas;
	}

	public String getCondicao() {
		return condicao;
	}

	public String getSql() {
		return sql;
	}

	public Map<DashboardItem.Filtro, Filtro> getFiltros() {
		return filtros;
	}

	/**
	 * Overload without a predicate, so Filtro.condicao stays null.
	 */
	private void adicionaFiltro(DashboardItem.Filtro filtro, Class<?> classe) {
		filtros.put(filtro, new Filtro(classe));
	}

	private void adicionaFiltro(DashboardItem.Filtro filtro, Class<?> classe, Utils.Function<Object, Boolean> condicao) {
		filtros.put(filtro, new Filtro(classe, condicao));
	}
}

/*
 * Lists the dashboard entries, each with a label, an icon name, a display mode (card or chart) and
 * the filter dimensions it offers. The first listed filter becomes the default. preparaConsulta
 * builds a DashboardConsulta, which reads getFiltros and getDescricao back from this constant. It
 * stores the result on the constant, so getConsulta returns null until preparaConsulta has run.
 */
package daldanor.entidades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DashboardItem {
	MERCADORIA("Mercadorias", "tag", Exibicao.CARTAO, Filtro.LOJA, Filtro.TIPO, Filtro.PRECO),
	PROMOCAO("Promoções Vigentes", "percentage", Exibicao.CARTAO, Filtro.LOJA, Filtro.TIPO),
	PEDIDO("Pedidos", "receipt", Exibicao.CARTAO, Filtro.LOJA, Filtro.SITUACAO),
	CLIENTE("Clientes", "user", Exibicao.CARTAO, Filtro.TIPO, Filtro.SITUACAO),
	TITULO("Títulos", "receipt", Exibicao.CARTAO, Filtro.SITUACAO),
	VENDA("Vendas", "comments-dollar", Exibicao.GRAFICO, Filtro.LOJA, Filtro.SITUACAO),
	LOG("Logs de Sincronização", "clipboard-list", Exibicao.GRAFICO, Filtro.TIPO, Filtro.LOJA),
	PENDENCIA_SEFAZ("Vendas Pendentes SEFAZ", "sync-alt", Exibicao.GRAFICO, Filtro.LOJA, Filtro.SITUACAO);

	private String descricao;
	private String icone;
	private Exibicao exibicao;
	private Filtro padrao;
	private List<Filtro> filtros;
	/**
	 * Mutable state on a shared enum constant; each preparaConsulta call replaces it.
	 */
	private DashboardConsulta consulta;

	DashboardItem(String descricao, String icone, Exibicao exibicao, Filtro... filtros) {
		this.descricao = descricao;
		this.icone = icone;
		this.exibicao = exibicao;
		this.filtros = new ArrayList<>();

		List<Filtro> filtrosList = Arrays.asList(filtros);
		if (filtrosList.isEmpty()) {
			filtrosList.add(Filtro.LOJA);
		}

		for (Filtro filtro : filtrosList) {
			this.filtros.add(filtro);
		}

		// The default is the first filter passed, e.g. LOJA for VENDA and TIPO for CLIENTE and
		// LOG.
		this.padrao = filtrosList.get(0);
	}

	public enum Filtro {
		LOJA("Loja"),
		TIPO("Tipo"),
		SITUACAO("Situação"),
		PRECO("Preço");

		String descricao;

		Filtro(String descricao) {
			this.descricao = descricao;
		}
	}

	public enum Exibicao {
		CARTAO,
		GRAFICO
	}

	public String getDescricao() {
		return descricao;
	}

	public String getIcone() {
		return icone;
	}

	public Exibicao getExibicao() {
		return exibicao;
	}

	public Filtro getPadrao() {
		return padrao;
	}

	public List<Filtro> getFiltros() {
		return filtros;
	}

	public DashboardConsulta getConsulta() {
		return consulta;
	}

	/**
	 * Builds a new query each call, replaces the stored one and returns it.
	 */
	public DashboardConsulta preparaConsulta() {
		consulta = new DashboardConsulta(this);
		return consulta;
	}
}

/*
 * Defines the server menu's access-controlled entries as a tree. Each constant has a numeric code,
 * a label and an optional parent. The parentless constants (HOME, CADASTROS, CONFIGURACOES,
 * PROCESSOS, RELATORIOS, LIBERA_ACOES_SERVIDOR) are the roots. Children are not declared;
 * getFilhos finds them by scanning all constants for ones whose parent has the same code, and
 * caches the result on the constant. Codes do not follow declaration order, and fromCodigo maps a
 * stored code back by linear search.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumHierarquico;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum MenuAcessoServer implements EnumHierarquico {

	HOME(0, "Inicio"),
	CADASTROS(75, "CADASTROS"), 
	/**
	 * A parent argument must name a constant declared above it, because an enum constant cannot
	 * refer to a later one in its own initializer.
	 */
	MERCADORIAS(2, "Mercadorias", CADASTROS), 
	UNIDADES_MEDIDA(3, "Unidades de Medida", CADASTROS), 
	CATEGORIAS(4, "Categorias de Mercadorias", CADASTROS), 
	GRUPOS_FISCAIS(5, "Grupos Fiscais", CADASTROS), 
	GRUPOS_PROMOCOES(6, "Grupos de Promoções", CADASTROS), 
	PROMOCOES(7, "Promoções", CADASTROS), 
	TABELAS_PRECOS(8, "Tabelas de Preços", CADASTROS),
	SECOES_GRUPO_SUBGRUPOS(68, "Seções e Grupos", CADASTROS),
	ELEMENTOS(66, "Elementos", CADASTROS),
	TRIBUTOS_IBPT(41, "Tributos IBPT", CADASTROS),
	CUPOM_PROMOCIONAL(74, "Cupons Promocionais", CADASTROS),
	CLIENTES(62, "Clientes", CADASTROS),
	TITULOS(63, "Títulos", CADASTROS), 
	USUARIOS(10, "Usuários", CADASTROS), 
	GRUPOS_USUARIOS(11, "Grupos de Usuários", CADASTROS),

	CONFIGURACOES(25, "CONFIGURACOES"), 
	CONFIGURACAO(26, "Configuração", CONFIGURACOES),
	CONFIGURACOES_SERVICOS(40, "Configurações de Serviços", CONFIGURACOES), 
	LOJAS(13, "Lojas", CONFIGURACOES), 
	FINALIZADORAS(14, "Finalizadoras", CONFIGURACOES), 
	PLANOS_CREDIARIO(37, "Planos de Crediário", CONFIGURACOES), 
	BANDEIRAS(65, "Bandeiras", CONFIGURACOES),
	CREDENCIADORAS_TEF(38, "Credenciadoras TEF", CONFIGURACOES), 
	RECEBIMENTOS(23, "Recebimentos", CONFIGURACOES),
	SETORES_IMPRESSOES(67, "Setores de Impressoes", CONFIGURACOES),
	PDVS(16, "PDVs", CONFIGURACOES), 
	MIDIAS_SISTEMAS(17, "Mídias de Sistemas", CONFIGURACOES), 
	SATS(18, "SATs", CONFIGURACOES), 
	HISTORICOS(19, "Históricos", CONFIGURACOES), 
	LEIAUTES_PDVS(20, "Leiautes de PDVs", CONFIGURACOES), 
	LEIAUTES_TECLADOS(21, "Leiautes de Teclados", CONFIGURACOES), 
	CONFIGURACOES_TECLADOS(22, "Configurações de Teclados", CONFIGURACOES),
	MICRO_TERMINAIS(56, "Micro Terminais", CONFIGURACOES),

	PROCESSOS(76, "PROCESSOS"), 
	INTEGRACOES(42, "Integrações", PROCESSOS),
	MANUTENCOES_INTEGRACOES(43, "Manutenções de Integrações", PROCESSOS),
	MANUTENCOES_XMLS_VENDAS(47, "Manutenções de XMLs / Vendas", PROCESSOS), 
	DOWNLOADS(61, "Downloads", PROCESSOS),
	UPLOADS_VERSOES(100, "Uploads de Versões", PROCESSOS),
	LICENCAS(39, "Licenças", PROCESSOS),
	MONITOR_VENDAS(51, "Monitor de Vendas SAT/NFCe", PROCESSOS), 
	MONITOR_PDVS(52, "Monitor de PDVs", PROCESSOS),
	PEDIDOS(36, "Pedidos", PROCESSOS),
	COMANDAS(58, "Comandas", PROCESSOS),
	VASILHAMES_MANUTENCOES_REL(49, "Manutenções / Relatórios", PROCESSOS),
	VASILHAMES_RECEPCOES(48, "Recepções", PROCESSOS),
	MANUTENCOES_MOVIMENTOS(54, "Manutenções de Banco de Movimentos dos PDVs", PROCESSOS),

	RELATORIOS(27, "RELATORIOS"), 
	RELATORIO_VENDAS(28, "Vendas", RELATORIOS),
	RELATORIO_VENDAS_HORAS(55, "Vendas por Hora", RELATORIOS),
	RELATORIO_ITENS_VENDIDOS(60, "Itens Vendidos", RELATORIOS),  
	RELATORIO_MEIOS_PAGTOS(44, "Meios de Pagamentos", RELATORIOS), 
	RELATORIO_RESUMOS_DIARIOS(31, "Resumos Diários (Mapas)", RELATORIOS), 
	RELATORIO_RESUMOS_TRIBUTARIOS(30, "Resumos Tributários", RELATORIOS), 
	RELATORIO_LIBERACOES(35, "Liberações", RELATORIOS),
	RELATORIO_DESCONTOS(29, "Descontos / Acréscimos", RELATORIOS),  
	RELATORIO_COMPOSICAO_MERCADORIA(71, "Composições Cadastradas", RELATORIOS),
	RELATORIO_COMPOSICAO_VENDA(72, "Composições Vendidas", RELATORIOS),
	RELATORIO_COMISSOES_VENDEDORES(64, "Comissões de Vendedores", RELATORIOS),
	RELATORIO_CONTRA_VALES(69, "Contra Vales", RELATORIOS),
	RELATORIO_OPERACOES(34, "Operações", RELATORIOS), 
	RELATORIO_OUTRAS_OPERACOES(46, "Outras Operações", RELATORIOS), 
	RELATORIO_LOGS(33, "Logs", RELATORIOS), 
	RELATORIO_LOGS_SATS(32, "Logs SATs", RELATORIOS),

	LIBERA_ACOES_SERVIDOR(99, "Liberação de Operações no Servidor"), 
	/**
	 * This is the second level of nesting: a child of INTEGRACOES, which is itself a child of
	 * PROCESSOS, and the parent of the six IMPORTACAO_* entries below.
	 */
	INTEGRACOES_IMPORTACOES(101, "Importação de Dados do ERP", INTEGRACOES),
	IMPORTACAO_MERCADORIA(103, "Importação de Mercadorias", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_MERCADORIA_PARCIAL(104, "Importação Parcial de Mercadorias", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_PROMOCAO(105, "Importação de Promoções", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_CLIENTE(106, "Importação de Clientes", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_PEDIDO(107, "Importação de Pedidos", INTEGRACOES_IMPORTACOES),
	IMPORTACAO_TITULO(108, "Importação de título ERP", INTEGRACOES_IMPORTACOES),
	INTEGRACOES_CARGAS(102, "Geração de Cargas para os PDVs", INTEGRACOES);

	private int codigo;
	private String descricao;
	private MenuAcessoServer pai;
	/**
	 * Lazy cache filled by getFilhos. It is shared by every user of the constant and stays null
	 * for entries with no children.
	 */
	private MenuAcessoServer[]filhos;

	MenuAcessoServer(int codigo, String descricao) {
		this(codigo, descricao, null);
	}

	MenuAcessoServer(int codigo, String descricao, MenuAcessoServer pai) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.pai = pai;
	}

	@Override
	public int getCodigo() {
		return this.codigo;
	}

	@Override
	public String getDescricao() {
		return this.descricao;
	}

	/**
	 * ordinal() follows declaration position, so inserting a constant shifts the value of every
	 * later one; unlike codigo, it does not stay fixed across edits.
	 */
	public int getOrdinal() {
		return this.ordinal();
	}
	
	public String getName() {
		return this.name();
	}

	@Override
	public MenuAcessoServer getPai() {
		return pai;
	}

	/**
	 * Returns a new mutable ArrayList on each call, so callers may change it without affecting
	 * each other.
	 */
	public static List<MenuAcessoServer> listaTipoImportacoes() {
		return new ArrayList<MenuAcessoServer>(Arrays.asList(
				IMPORTACAO_MERCADORIA,
				IMPORTACAO_MERCADORIA_PARCIAL,
				IMPORTACAO_PROMOCAO,
				IMPORTACAO_CLIENTE,
				IMPORTACAO_PEDIDO,
				IMPORTACAO_TITULO));
	}
	
	@Override
	public MenuAcessoServer[] getFilhos() {
		List<MenuAcessoServer> filhosList = new ArrayList<>();
		// A cached array is returned as is. Callers share it, so writing into it changes the
		// children for everyone.
		if(this.filhos != null) return this.filhos;

		for(MenuAcessoServer menuAcessoServer : MenuAcessoServer.values()){
			// Children are matched by the parent's code, not by identity, which relies on codes
			// being unique. Each child's own children are computed first, so one call fills the
			// cache for the whole subtree. For example, INTEGRACOES yields
			// [INTEGRACOES_IMPORTACOES, INTEGRACOES_CARGAS] and also caches the six import
			// entries.
			if(menuAcessoServer.pai != null && menuAcessoServer.pai.codigo == this.codigo){
				if(menuAcessoServer.filhos == null){
					menuAcessoServer.getFilhos();
				}
				filhosList.add(menuAcessoServer);
			}
		}
		
		// For a leaf, filhos stays null and null is returned rather than an empty array. Since
		// null is not cached, a leaf is scanned again on every call.
		if(!filhosList.isEmpty())
			this.filhos = filhosList.toArray(new MenuAcessoServer[0]);
		
		return this.filhos;
	}
	
	/**
	 * Linear scan; an unassigned code such as 1 returns null.
	 */
	public static MenuAcessoServer fromCodigo(int codigo) {
		for(MenuAcessoServer e : MenuAcessoServer.values()){
			if(e.codigo == codigo)
				return e;
		}
		
		return null;
	}
}

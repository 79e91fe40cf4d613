/*
 * Defines the point-of-sale operations, each with a persisted numeric code, a display description
 * and a flag saying whether an authorizer must approve it, and groups them into sets that decide
 * what may run. A static initializer fills operacoesValidas with one set per PdvStatus, and
 * operacaoValida and operacoesStatus read that table. Other static getters return groupings for
 * history recording (overall, per item, per sale, per payment method) and for the self-checkout
 * and payment-terminal modes. The history and mode getters build their set on the first call and
 * cache it as unmodifiable, while operacoesControle, operacoesGerais and operacoesMicroTerminal
 * return a new modifiable set on every call. fromCodigo and fromString map persisted codes or
 * constant names back to constants, and filtroOperacoes turns a collection into a comma-separated
 * list of codes.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes codigo and descricao through the EnumPersistente methods; codigo, not ordinal(), is the
 * value that fromCodigo matches on.
 */
public enum Operacao implements EnumPersistente{
	/* FUNÇÕES "GERAIS" */
	ABRE_CAIXA(1, "Abertura de Caixa", true),
	FECHA_CAIXA(2, "Fechamento de Caixa", true),
	TROCA_OPERADOR(3, "Troca de Operador", true),
	REFORCA_CAIXA(4, "Reforço de Caixa", true),
	SANGRA_CAIXA(5, "Sangria de Caixa", true),
	RETIRADA_CAIXA(106, "Retirada de Caixa", true),
	CONSULTA_PRODUTO(6, "Cons. Mercadoria", true),
	CANCELA_ITEM(7, "Canc. de Item", true),
	CANCELA_VENDA(8, "Canc. de Venda", true),
	CANCELA_FINALIZADORA(9, "Canc. de Finalizadora", true),
	DESCONTO_ITEM(10, "Desconto em Item", true),
	DESCONTO_TOTAL(11, "Desconto em Subtotal", true),
	DESCONTO_FINALIZADORA(12, "Desconto em Finalizadora", true),
	ACRESCIMO_ITEM(13, "Acréscimo em Item", true),
	ACRESCIMO_TOTAL(14, "Acréscimo em Subtotal", true),
	ACRESCIMO_FINALIZADORA(15, "Acréscimo em Finalizadora", true),
	INDENTIFICA_CLIENTE(16, "Identificação de Cliente", true),
	TROCA_VENDEDOR_VENDA(18, "Identifica Vendedor", true),
	TROCA_VENDEDOR_ITEM(19, "Troca de Vendedor do Item", true),
	CONSULTA_VENDA_ABERTA(109, "Consulta das vendas abertas", true),
	ALTERNA_MODO_TERMINAL_CONSULTA(114, "Alternar Modo Terminal de Consulta de Preço", true),
	/* FUNÇÕES "CONTROLE" */
	TROCA_FINALIZADORA(22, "Troca de Finalizadora", true),
	RECUPERA_CUPOM(23, "Recupera Cupom", true),
	BLOQUEIA_TELA(24, "Bloqueia Tela", true),
	ABRE_GAVETA(25, "Abre Gaveta", true),
	FINALIZA_APLICACAO(27, "Finaliza Aplicação", true),
	ACERTA_VALOR_ITEM(28, "Acerta Valor do Item", true),
	RESUMO_DIARIO(29, "Resumo Diário", true),
	RESUMO_OPERACOES(30, "Resumo de Operações", true),
	ALTERA_PRECO(31, "Altera Preço da Mercadoria", true),
	REIMPRIME_CUPOM(32, "Reimpressão de Cupom", true),
	REIMPRIME_ELEMENTOS(72, "Reimpressão de Elementos", true),
	REIMPRIME_TEF(33, "Reimpressão de TEF", true),
	IMPRIME_CHEQUE(34, "Impressão de Cheque Avulso", true),
	CUPOM_VASILHAME(35, "Registrar Cupom Vasilhame", true),
	OPERACOES_TEF(51, "Operações com TEF (Desfaz/Estorno/Reimp)", true),
	REDUCAOZ(49, "Efetua Redução Z", true),
	/* OPCIONAIS */
	CARREGA_PEDIDO_COMANDA(52, "Efetua Leitura de Pedido / Comanda", false),
	RECEBIMENTO_TITULO(53, "Recebimento de Títulos", false),
	CORRESPONDENTE_BANCARIO(54, "Correspondente Bancário", false),
	LIBERACAO_ESTACIONAMENTO(55, "Liberação de Cancela de Estacionamento", false),
	TROCA_TABELA_PRECO(56, "Troca da Tabela de Preço", true),
	CONSULTA_MERCADORIA_DESCRICAO(57, "Consulta Mercadoria por Descrição", true),
	/* BIOMETRIA */
	CADASTRA_BIOMETRIA(58, "Cadastrar Biometria", true),
	INDENTIFICA_CLIENTE_CRM(59, "Identificação de Cliente para CRM", true),
	TARA_BALANCA(61, "Tara Balança", true),
	INICIA_NOVA_VENDA(65, "Inicia Nova Venda", true),
	INFORMA_TAXA_ENTREGA(64, "Informa Taxa Entrega", false),
	INFORMA_ITEM_PRESENTE(73, "Informa Item Presente", true),
	REIMPRIME_CUPOM_PROMOCIONAL(74, "Reimpressão de Cupom Promocional", true),
	/* DESLIGA APLICACAO */
	DESLIGA_PDV(98, "Desliga PDV", true),
	FUNCOES_SAT(99, "Funções S@T", false),
	ALTERA_CONFIG(103, "Altera Configurações Locais", false),
	ALTERA_QUANTIDADE_ITEM(104, "Altera Quantidade do Item", true),
	SAQUE_PIX(108, "Funções PIX", true),
	VENDA_GAS(111, "Venda Gás", true),
	CARTAO_GIFT(112, "Funções Gift Card", true),

	// OPERACOES DE LIBERAÇÃO
	
	LIBERA_PROD_PES_FORA(20, "Libera Item Acima do Peso", true),
	LIBERA_VALOR_ZERO(21, "Libera Item com Valor Zero", true),
	LIBERA_VALOR_MAXIMO_ITEM(36, "Libera Item com Valor Máximo Atingido", true),
	LIBERA_VALOR_MAXIMO_CUPOM(37, "Libera Cupom com Valor Atingido", true),
	LIBERA_DESCONTO_MAIOR_QUE_LIMITE(45, "Libera Desconto de Item Maior que Limite",true),
	LIBERA_TROCO_MAIOR_QUE_LIMITE(46, "Libera Troco Maior que Limite", true),
	LIBERA_CLIENTE(47, "Libera Cliente", true),
	LIBERA_PESO_SELF(48, "Libera Item Peso", true),
	LIBERA_MULTIPLICACAO_MERCADORIA(50, "Libera Multiplicação Mercadoria.", true),
	LIBERA_ITEM_SEM_VASILHAME(60, "Liberação de Item sem Informar Vasilhame", true),
	LIBERA_BLOQUEIO_TELA(62, "Libera Bloqueio de Tela", true),
	LIBERA_PESO_SELF_CUPOM(63, "Libera Peso Self Durante Cupom", true),
	LIBERA_CUPOM_TOTALIZACAO(66, "Libera Bloqueio do Cupom para Totalização", true),
	LIBERA_PDV(67, "Libera Bloqueio do PDV", true),
	LIBERA_VENDA_TEF(68, "Liberação de venda com transações TEF confirmada/cancelada", true),
	LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE(69, "Libera Desconto de Total Maior que Limite",true),
	LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE(70, "Libera Desconto de Finalizadora Maior que Limite",true),
	LIBERA_ESTEIRA_CUPOM(71, "Libera Esteira Durante Cupom", true),
	LIBERA_ESTEIRA(110, "Libera Esteira", true),
	LIBERA_MERCADORIA_DESTINADA_MAIOR(113, "Libera Mercadoria Destinada a Maior de 18 Anos", true),
	LIBERA_ERRO_BALANCA(117, "Libera Erro Balança", true),
	
	/**
	 * REGISTRO_VENDAS and VENDA_MERCADORIAS, together with RECEBIMENTO_TITULO, make up
	 * operacoesControle. INVENTARIO here is an operation; PdvStatus.INVENTARIO is a separate
	 * status whose only valid operation is CANCELA_ITEM.
	 */
	REGISTRO_VENDAS(100, "Registra de Vendas (Operador)", true),
	VENDA_MERCADORIAS(102, "Venda de Mercadorias (Vendedor)", true),
	INVENTARIO(105, "Inventário", true),
	
	/* OPERACOES BASE */
	ABRE_CUPOM(500, "Abre Cupom", false),
	REGISTRA_ITEM(501, "Registra Item", false),
	AGUARDANDO_PESO(502, "Aguardando Pesagem", false),
	TOTALIZA_VENDA(503, "Totaliza Venda", false),
	REGISTRA_FINALIZADORA(504, "Registra Finalizadora", false),
	FECHA_VENDA(505, "Fecha Venda", false),
	FECHA_REC(506, "Fecha Recebimento", false),
	FUNCAO(507, "Função", true),
	SOLICITA_OPERADOR(508, "Solicita Operador", false),
	SOLICITA_AUTORIZADOR(509, "Solicita Autorizador", false),
	SOLICITA_SENHA(510, "Solicita Senha", false),
	SOLICITA_INTERACAO_TEF(511, "Solicita Interação Usuário / TEF", false),
	TECLA(512, "Tecla", false),
	ENTRA(513, "Entra", false),
	VEZES(514, "Vezes", false),
	LIMPA(515, "Limpa", false),
	ESC(516, "Sai / Cancela", false),
	BALANCA(517, "Balança", false),
	BACKSPACE(518, "Backspace", false),
	UPARROW(519, "Para Cima", false),
	DOWNARROW(520, "Para Baixo", false),
	SHIFT(521, "Shift", false),
	EXECUTA_ACAO(600, "Executa Ação", false),
	DADO_GENERICO(601, "Dados genérico para execução da fila", false),

	/**
	 * CANCELAMENTO_COMANDA and CANCELAMENTO_ITEM (602, 603) are in no status set and no mode set;
	 * only operacoesMicroTerminal groups them. CANCELA_ITEM (7) is a different constant.
	 */
	CANCELAMENTO_COMANDA(602, "Cancelamento de Comanda", true), 
	CANCELAMENTO_ITEM(603, "Cancelamento de Item", true), 
	;




	/**
	 * Persisted code returned by getCodigo and matched or written by fromCodigo and
	 * filtroOperacoes.
	 */
	private int codigo;
	private String descricao;
	/**
	 * True when an authorizer must approve the operation; read through isNecessitaAutorizador.
	 */
	private boolean necessitaAutorizador;

	/**
	 * Caches filled lazily: each stays null until its getter is first called, then holds an
	 * unmodifiable set that every later call returns.
	 */
	private static Set<Operacao> historicos;
	private static Set<Operacao> historicosItem;
	private static Set<Operacao> historicosVenda;
	private static Set<Operacao> historicosFinalizadora;
	/**
	 * This initializer must stay above the static block. Static initializers run in source order,
	 * so if it came later, adOper would call put on a null map and class initialization would
	 * fail.
	 */
	private static Map<PdvStatus, Set<Operacao>> operacoesValidas = new HashMap<PdvStatus, Set<Operacao>>();
	private static Set<Operacao> operacoesSelf;
	private static Set<Operacao> operacoesSomenteSelf;
	private static Set<Operacao> operacoesTerminalPagamento;

	// Operações permitidas em cada status do PDV
	static {
		// Each status in this block gets exactly one adOper call, because adOper replaces any
		// earlier set instead of merging with it. A constant repeated within one call, such as
		// RECEBIMENTO_TITULO twice for CAIXA_ABERTO, collapses into a single set entry.
		adOper(PdvStatus.CAIXA_FECHADO, ABRE_CAIXA, CONSULTA_PRODUTO, ABRE_GAVETA, BLOQUEIA_TELA, FINALIZA_APLICACAO,
				DESLIGA_PDV, RESUMO_DIARIO, RESUMO_OPERACOES, ALTERA_PRECO, REDUCAOZ, FUNCAO, LIBERA_PDV,
				LIBERA_ERRO_BALANCA, OPERACOES_TEF, ALTERA_CONFIG);
		adOper(PdvStatus.CAIXA_ABERTO, FECHA_CAIXA, TROCA_OPERADOR, REFORCA_CAIXA, SANGRA_CAIXA, RETIRADA_CAIXA,
				REGISTRA_ITEM, AGUARDANDO_PESO, CONSULTA_PRODUTO, CONSULTA_MERCADORIA_DESCRICAO, CANCELA_VENDA,
				RECUPERA_CUPOM, BLOQUEIA_TELA, ABRE_GAVETA, RECEBIMENTO_TITULO, FINALIZA_APLICACAO, DESLIGA_PDV,
				RESUMO_DIARIO, RESUMO_OPERACOES, ALTERA_PRECO, REIMPRIME_CUPOM, REIMPRIME_ELEMENTOS, REIMPRIME_TEF,
				IMPRIME_CHEQUE, ABRE_CUPOM, CADASTRA_BIOMETRIA, INDENTIFICA_CLIENTE, REDUCAOZ, TROCA_FINALIZADORA,
				OPERACOES_TEF, CARREGA_PEDIDO_COMANDA, RECEBIMENTO_TITULO, CORRESPONDENTE_BANCARIO,
				LIBERACAO_ESTACIONAMENTO, CONSULTA_MERCADORIA_DESCRICAO, FUNCAO, FUNCOES_SAT, ALTERA_CONFIG,
				CUPOM_VASILHAME, TARA_BALANCA, LIBERA_BLOQUEIO_TELA, LIBERA_PESO_SELF, INICIA_NOVA_VENDA, INVENTARIO,
				TROCA_TABELA_PRECO, CONSULTA_VENDA_ABERTA, INDENTIFICA_CLIENTE_CRM, SAQUE_PIX, CARTAO_GIFT,
				LIBERA_ESTEIRA, LIBERA_ERRO_BALANCA, VENDA_GAS, ALTERNA_MODO_TERMINAL_CONSULTA, ALTERA_QUANTIDADE_ITEM,
				LIBERA_PDV, REIMPRIME_CUPOM_PROMOCIONAL);
		// CUPOM_ABERTO allows only these six operations. So operacaoValida(CANCELA_VENDA,
		// PdvStatus.CUPOM_ABERTO) is false, while the same call with REGISTRANDO_ITEM is true.
		adOper(PdvStatus.CUPOM_ABERTO, REGISTRA_ITEM, AGUARDANDO_PESO, FUNCAO, ALTERA_CONFIG, LIBERA_ERRO_BALANCA,
				INDENTIFICA_CLIENTE_CRM);
		adOper(PdvStatus.REGISTRANDO_ITEM, CONSULTA_PRODUTO, CONSULTA_MERCADORIA_DESCRICAO, CANCELA_ITEM, CANCELA_VENDA,
				DESCONTO_ITEM, ACRESCIMO_ITEM, INDENTIFICA_CLIENTE, TROCA_VENDEDOR_VENDA, TROCA_VENDEDOR_ITEM,
				BLOQUEIA_TELA, ABRE_GAVETA, FINALIZA_APLICACAO, DESLIGA_PDV, ACERTA_VALOR_ITEM, REGISTRA_ITEM,
				AGUARDANDO_PESO, TOTALIZA_VENDA, ALTERA_CONFIG, ALTERA_QUANTIDADE_ITEM, LIBERA_PROD_PES_FORA,
				LIBERA_VALOR_ZERO, LIBERA_VALOR_MAXIMO_CUPOM, LIBERA_VALOR_MAXIMO_ITEM, LIBERA_MULTIPLICACAO_MERCADORIA,
				TROCA_TABELA_PRECO, INDENTIFICA_CLIENTE_CRM, FUNCAO, CARREGA_PEDIDO_COMANDA, LIBERA_ITEM_SEM_VASILHAME,
				LIBERA_BLOQUEIO_TELA, LIBERA_PESO_SELF_CUPOM, LIBERA_PESO_SELF, LIBERA_DESCONTO_MAIOR_QUE_LIMITE,
				INICIA_NOVA_VENDA, LIBERA_ESTEIRA, LIBERA_ESTEIRA_CUPOM, LIBERA_ERRO_BALANCA,
				LIBERA_MERCADORIA_DESTINADA_MAIOR, INFORMA_ITEM_PRESENTE);
		adOper(PdvStatus.AGUARDANDO_PESO, REGISTRA_ITEM, AGUARDANDO_PESO, CANCELA_ITEM, CANCELA_VENDA, LIBERA_PESO_SELF,
				FUNCAO, FINALIZA_APLICACAO, LIBERA_PESO_SELF_CUPOM, LIBERA_ESTEIRA_CUPOM, LIBERA_ESTEIRA,
				LIBERA_ERRO_BALANCA, LIBERA_MERCADORIA_DESTINADA_MAIOR);
		adOper(PdvStatus.TOTALIZANDO_CUPOM, CANCELA_VENDA, DESCONTO_TOTAL, ACRESCIMO_TOTAL, INDENTIFICA_CLIENTE,
				TROCA_VENDEDOR_VENDA, ABRE_GAVETA, REGISTRA_FINALIZADORA, ALTERA_CONFIG, FUNCAO,
				LIBERA_TROCO_MAIOR_QUE_LIMITE, LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE, LIBERA_PESO_SELF, LIBERA_CLIENTE,
				LIBERA_CUPOM_TOTALIZACAO, LIBERA_VENDA_TEF, LIBERA_ERRO_BALANCA, INFORMA_TAXA_ENTREGA);
		adOper(PdvStatus.REGISTRANDO_FINALIZADORA, CANCELA_VENDA, CANCELA_FINALIZADORA, DESCONTO_FINALIZADORA,
				ACRESCIMO_FINALIZADORA, INDENTIFICA_CLIENTE, BLOQUEIA_TELA, ABRE_GAVETA, FINALIZA_APLICACAO,
				DESLIGA_PDV, IMPRIME_CHEQUE, REGISTRA_FINALIZADORA, FECHA_VENDA, FECHA_REC, ALTERA_CONFIG,
				LIBERA_CLIENTE, SOLICITA_INTERACAO_TEF, FUNCAO, TOTALIZA_VENDA, LIBERA_TROCO_MAIOR_QUE_LIMITE,
				LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE, LIBERA_BLOQUEIO_TELA, LIBERA_PESO_SELF, INICIA_NOVA_VENDA,
				LIBERA_VENDA_TEF, LIBERA_ERRO_BALANCA, INFORMA_TAXA_ENTREGA, LIBERA_PDV);
		// From here on each status allows between one and four operations; TROCANDO_FINALIZADORA,
		// CONSULTANDO_MERCADORIA and INVENTARIO accept exactly one.
		adOper(PdvStatus.ENTRANDO_OPERACOES, REGISTRA_FINALIZADORA, FUNCAO);
		adOper(PdvStatus.TROCANDO_FINALIZADORA, REGISTRA_FINALIZADORA);
		adOper(PdvStatus.FECHANDO_CAIXA, FECHA_CAIXA, SANGRA_CAIXA, REGISTRA_FINALIZADORA);
		adOper(PdvStatus.CONSULTANDO_MERCADORIA, CONSULTA_PRODUTO);
		adOper(PdvStatus.INVENTARIO, CANCELA_ITEM);
		adOper(PdvStatus.MODO_TERMINAL_CONSULTA, ALTERNA_MODO_TERMINAL_CONSULTA, FUNCAO, DESLIGA_PDV,
				FINALIZA_APLICACAO);
	}
	
	Operacao(String descricao) {
		this.descricao = descricao;
	}

	Operacao(int codigo, String descricao, boolean necessitaAutorizador) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.necessitaAutorizador = necessitaAutorizador;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}

	public boolean isNecessitaAutorizador() {
		return necessitaAutorizador;
	}

	/**
	 * Scans values() in declaration order and returns the first constant with that code, or null
	 * when none matches, for example 17 or 0, so callers must handle null. values() clones the
	 * array on each call, so every lookup costs time linear in the number of constants.
	 */
	public static Operacao fromCodigo(int codigo) {
		for (Operacao op : Operacao.values()) {
			if (op.codigo == codigo) {
				return op;
			}
		}
		return null;
	}

	public static Operacao fromString(String str) {
		// Upper-casing makes the match case-insensitive against constant names, so "abre_caixa"
		// yields ABRE_CAIXA. A null argument throws NullPointerException here. An unknown name, or
		// a description such as "Abre Gaveta" (which becomes "ABRE GAVETA", with a space), returns
		// null.
		str = str.toUpperCase();
		for (Operacao c : Operacao.values()) {
			if (c.name().equals(str)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Copies the varargs into a HashSet presized to the argument count and stores it under status
	 * with put, which discards any set stored earlier for that status.
	 */
	private static void adOper(PdvStatus status, Operacao... operacoes) {
		Set<Operacao> ov = new HashSet<Operacao>(operacoes.length);
		for (Operacao op : operacoes) {
			ov.add(op);
		}
		operacoesValidas.put(status, ov);
	}

	/**
	 * Returns the set held in the table itself, not a copy, so adding or removing through it
	 * changes later answers from operacaoValida. Yields null for a status never passed to adOper.
	 */
	public static Set<Operacao> operacoesStatus(PdvStatus status) {
		return operacoesValidas.get(status);
	}

	public static boolean operacaoValida(Operacao operacao, PdvStatus status) {
		Set<Operacao> operacoes = operacoesValidas.get(status);
		// A status with no entry permits nothing instead of throwing. A null operacao also gives
		// false, because HashSet.contains(null) finds no match here.
		if (operacoes == null) {
			return false;
		} else {
			return operacoes.contains(operacao);
		}
	}

	/**
	 * Builds a new modifiable set on every call, so callers may change it without affecting later
	 * results.
	 */
	public static Set<Operacao> operacoesControle() {
		return new HashSet<>(
				Arrays.asList(REGISTRO_VENDAS, RECEBIMENTO_TITULO, VENDA_MERCADORIAS));
	}

	/**
	 * Also rebuilt on every call. It includes FUNCAO but no other code of 500 or above, and none
	 * of the optional operations with codes 52 to 55.
	 */
	public static Set<Operacao> operacoesGerais() {
		return new HashSet<>(
				Arrays.asList(FUNCAO, ABRE_CAIXA, FECHA_CAIXA, TROCA_OPERADOR, REFORCA_CAIXA, SANGRA_CAIXA, RETIRADA_CAIXA, CONSULTA_PRODUTO, CONSULTA_MERCADORIA_DESCRICAO, CADASTRA_BIOMETRIA, CANCELA_ITEM,
						CANCELA_VENDA, CANCELA_FINALIZADORA, DESCONTO_ITEM, DESCONTO_TOTAL, DESCONTO_FINALIZADORA, ACRESCIMO_ITEM, ACRESCIMO_TOTAL, ACRESCIMO_FINALIZADORA, INDENTIFICA_CLIENTE,
						TROCA_VENDEDOR_VENDA, TROCA_VENDEDOR_ITEM, OPERACOES_TEF, TROCA_FINALIZADORA, RECUPERA_CUPOM, BLOQUEIA_TELA, ABRE_GAVETA, FINALIZA_APLICACAO, DESLIGA_PDV,
						ACERTA_VALOR_ITEM, RESUMO_DIARIO, RESUMO_OPERACOES, ALTERA_PRECO, REIMPRIME_CUPOM, REIMPRIME_ELEMENTOS, REIMPRIME_TEF, IMPRIME_CHEQUE, CUPOM_VASILHAME, REDUCAOZ, TARA_BALANCA,
						INICIA_NOVA_VENDA, ALTERA_QUANTIDADE_ITEM, ALTERA_CONFIG, TROCA_TABELA_PRECO, SAQUE_PIX, CARTAO_GIFT, VENDA_GAS, CONSULTA_VENDA_ABERTA, ALTERNA_MODO_TERMINAL_CONSULTA, REIMPRIME_CUPOM_PROMOCIONAL,
						
						LIBERA_ESTEIRA, LIBERA_PROD_PES_FORA,LIBERA_VALOR_ZERO,LIBERA_VALOR_MAXIMO_ITEM,LIBERA_VALOR_MAXIMO_CUPOM,LIBERA_DESCONTO_MAIOR_QUE_LIMITE,LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE,LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE,LIBERA_TROCO_MAIOR_QUE_LIMITE,LIBERA_CLIENTE,LIBERA_PESO_SELF,LIBERA_MULTIPLICACAO_MERCADORIA,LIBERA_ITEM_SEM_VASILHAME,LIBERA_BLOQUEIO_TELA,LIBERA_PESO_SELF_CUPOM,LIBERA_ERRO_BALANCA,LIBERA_ESTEIRA_CUPOM,LIBERA_CUPOM_TOTALIZACAO,LIBERA_PDV,LIBERA_VENDA_TEF,LIBERA_MERCADORIA_DESTINADA_MAIOR));
	}
	
	/**
	 * A new set holding the two micro-terminal cancellations on each call.
	 */
	public static Set<Operacao> operacoesMicroTerminal() {
		return new HashSet<>(Arrays.asList(CANCELAMENTO_COMANDA,
				CANCELAMENTO_ITEM));
	}

	// Operacoes que são historicadas.
	public static Set<Operacao> operacoesHistorico() {
		// Built once: the liberation list is extended with the second list, copied into a HashSet
		// and wrapped as unmodifiable, so any attempt to change the returned set throws
		// UnsupportedOperationException. The two lists share no constant, so the result holds
		// every entry of both.
		if (historicos == null) {
			List<Operacao> listadoHistoricos = Operacao
					.operacoesHistoricoLiberacoes();
			listadoHistoricos
					.addAll(Operacao
							.operacoesHistoricoSolicitamLiberacoes());
					
			Set<Operacao> ops = new HashSet<Operacao>(listadoHistoricos);
			historicos = Collections.unmodifiableSet(ops);//evitar modificações nessa lista
		}
		return historicos;
	}
	
	private static List<Operacao> operacoesHistoricoLiberacoes(){
		// Wrapped in a new ArrayList because a list from Arrays.asList is fixed-size, and the
		// addAll in operacoesHistorico would throw UnsupportedOperationException on it.
		return new ArrayList<Operacao>(Arrays.asList(LIBERA_PROD_PES_FORA, LIBERA_VALOR_ZERO, LIBERA_VALOR_MAXIMO_ITEM, LIBERA_VALOR_MAXIMO_CUPOM, LIBERA_DESCONTO_MAIOR_QUE_LIMITE, 
					LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE, LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE, LIBERA_TROCO_MAIOR_QUE_LIMITE, LIBERA_CLIENTE,
					LIBERA_PESO_SELF, LIBERA_MULTIPLICACAO_MERCADORIA, LIBERA_ITEM_SEM_VASILHAME, LIBERA_PESO_SELF_CUPOM, LIBERA_ERRO_BALANCA, 
					LIBERA_CUPOM_TOTALIZACAO, LIBERA_VENDA_TEF, LIBERA_MERCADORIA_DESTINADA_MAIOR));
	}

	private static List<Operacao> operacoesHistoricoSolicitamLiberacoes(){
		// Non-LIBERA operations that operacoesHistorico records alongside the liberations; none of
		// them also appears in the liberation list.
		return new ArrayList<Operacao>(Arrays.asList(RETIRADA_CAIXA, CANCELA_ITEM, CANCELA_VENDA, CANCELA_FINALIZADORA,
				DESCONTO_ITEM, DESCONTO_TOTAL, DESCONTO_FINALIZADORA, ACRESCIMO_ITEM,
				ACRESCIMO_TOTAL, ACRESCIMO_FINALIZADORA,  
				RECUPERA_CUPOM, ABRE_GAVETA, FINALIZA_APLICACAO, ACERTA_VALOR_ITEM,
				ALTERA_PRECO, REIMPRIME_CUPOM, REIMPRIME_ELEMENTOS, REIMPRIME_TEF,
				TARA_BALANCA, INICIA_NOVA_VENDA, DESLIGA_PDV, ALTERA_QUANTIDADE_ITEM,
				TROCA_TABELA_PRECO, CONSULTA_PRODUTO, CONSULTA_MERCADORIA_DESCRICAO, RESUMO_OPERACOES,
				TROCA_FINALIZADORA));
	}

	// Operacoes historicadas vinculadas a um item.
	public static Set<Operacao> operacoesHistoricoItem() {

		// Operations recorded against a single item; every member here also belongs to
		// operacoesHistorico. The field is assigned only after the set is fully built, so a
		// non-null cache is always complete.
		if (historicosItem == null) {

			Set<Operacao> ops = new HashSet<Operacao>(Arrays.asList(LIBERA_PROD_PES_FORA,LIBERA_VALOR_ZERO,
					LIBERA_VALOR_MAXIMO_ITEM, LIBERA_DESCONTO_MAIOR_QUE_LIMITE, LIBERA_PESO_SELF,
					LIBERA_MULTIPLICACAO_MERCADORIA, LIBERA_ITEM_SEM_VASILHAME, CANCELA_ITEM,
					DESCONTO_ITEM, ACRESCIMO_ITEM, ACERTA_VALOR_ITEM, ALTERA_PRECO, 
					ALTERA_QUANTIDADE_ITEM));
			historicosItem = Collections.unmodifiableSet(ops);

		}
		return historicosItem;
	}

	public static Set<Operacao> operacoesHistoricoFinalizadora() {
		
		// Operations recorded against a payment method; every member here also belongs to
		// operacoesHistorico.
		if (historicosFinalizadora == null) {

			Set<Operacao> ops = new HashSet<Operacao>(
					Arrays.asList(LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE,
							LIBERA_TROCO_MAIOR_QUE_LIMITE, LIBERA_CLIENTE, LIBERA_VENDA_TEF,
							CANCELA_FINALIZADORA, DESCONTO_FINALIZADORA,
							ACRESCIMO_FINALIZADORA));
			historicosFinalizadora = Collections.unmodifiableSet(ops);//evitar modificações nessa lista
			
		}
		return historicosFinalizadora;
	}

	public static Set<Operacao> operacoesHistoricoVenda() {
		
		// Operations recorded against the whole sale. The scopes can overlap: LIBERA_VENDA_TEF is
		// in both this set and operacoesHistoricoFinalizadora.
		if (historicosVenda == null) {
			Set<Operacao> ops = new HashSet<Operacao>(Arrays.asList(LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE, LIBERA_VALOR_MAXIMO_CUPOM,
					LIBERA_PESO_SELF_CUPOM, LIBERA_ESTEIRA_CUPOM, LIBERA_VENDA_TEF, LIBERA_ERRO_BALANCA, LIBERA_MERCADORIA_DESTINADA_MAIOR,
					CANCELA_VENDA, DESCONTO_TOTAL, ACRESCIMO_TOTAL, RECUPERA_CUPOM));
			historicosVenda = Collections.unmodifiableSet(ops);//evitar modificações nessa lista
		}
		return historicosVenda;
	}

	/**
	 * Lista de operações permitidas em modo SELF.
	 * 
	 * @return lista de operações
	 */
	public static Set<Operacao> getOperacoesSelf() {
		// CANCELA_FINALIZADORA is listed twice but counts once in the set. This set is independent
		// of operacoesValidas, and nothing in this enum intersects the two.
		if (operacoesSelf == null) {
			Set<Operacao> ops = new HashSet<Operacao>(Arrays.asList(ABRE_CAIXA,
					CONSULTA_PRODUTO, FINALIZA_APLICACAO, DESLIGA_PDV,
					RESUMO_DIARIO, RESUMO_OPERACOES, ALTERA_PRECO, REDUCAOZ,
					FECHA_CAIXA, CANCELA_VENDA, CANCELA_ITEM, RECUPERA_CUPOM,
					REIMPRIME_CUPOM, REIMPRIME_ELEMENTOS, REIMPRIME_TEF, INDENTIFICA_CLIENTE,
					OPERACOES_TEF, FUNCOES_SAT, TARA_BALANCA, LIBERA_PESO_SELF, 
					LIBERA_PROD_PES_FORA, LIBERA_VALOR_ZERO, LIBERA_VALOR_MAXIMO_CUPOM, LIBERA_VALOR_MAXIMO_ITEM,
					TROCA_TABELA_PRECO, INDENTIFICA_CLIENTE_CRM, LIBERA_ITEM_SEM_VASILHAME, DESCONTO_ITEM, DESCONTO_TOTAL, ACRESCIMO_TOTAL,
					LIBERA_DESCONTO_MAIOR_QUE_LIMITE, LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE, LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE, 
					CANCELA_FINALIZADORA, DESCONTO_FINALIZADORA, LIBERA_PESO_SELF_CUPOM, LIBERA_ESTEIRA_CUPOM, REGISTRA_FINALIZADORA,
					CUPOM_VASILHAME, ACERTA_VALOR_ITEM, CANCELA_FINALIZADORA, LIBERA_VENDA_TEF, ALTERA_CONFIG, LIBERA_ESTEIRA,
					CADASTRA_BIOMETRIA, VENDA_GAS, INICIA_NOVA_VENDA, CONSULTA_VENDA_ABERTA, LIBERA_ERRO_BALANCA, CARTAO_GIFT,
					LIBERA_MERCADORIA_DESTINADA_MAIOR, ALTERNA_MODO_TERMINAL_CONSULTA, LIBERA_PDV, REIMPRIME_CUPOM_PROMOCIONAL));
			operacoesSelf = Collections.unmodifiableSet(ops);//evitar modificações nessa lista
		}
		return operacoesSelf;
	}
	
	public static Set<Operacao> getOperacoesTerminalPagamento() {
		if (operacoesTerminalPagamento == null) {
			// Every entry also appears in getOperacoesSelf, but entries such as
			// LIBERA_ESTEIRA_CUPOM, VENDA_GAS and LIBERA_PDV are left out.
			Set<Operacao> ops = new HashSet<Operacao>(Arrays.asList(ABRE_CAIXA,
					CONSULTA_PRODUTO, FINALIZA_APLICACAO, DESLIGA_PDV,
					RESUMO_DIARIO, RESUMO_OPERACOES, ALTERA_PRECO, REDUCAOZ,
					FECHA_CAIXA, CANCELA_VENDA, CANCELA_ITEM, RECUPERA_CUPOM,
					REIMPRIME_CUPOM, REIMPRIME_ELEMENTOS, REIMPRIME_TEF, INDENTIFICA_CLIENTE,
					OPERACOES_TEF, FUNCOES_SAT, TARA_BALANCA, LIBERA_PESO_SELF, 
					LIBERA_PROD_PES_FORA, LIBERA_VALOR_ZERO, LIBERA_VALOR_MAXIMO_CUPOM, LIBERA_VALOR_MAXIMO_ITEM,
					TROCA_TABELA_PRECO, INDENTIFICA_CLIENTE_CRM, LIBERA_ITEM_SEM_VASILHAME, DESCONTO_ITEM,
					DESCONTO_TOTAL, ACRESCIMO_TOTAL,
					LIBERA_DESCONTO_MAIOR_QUE_LIMITE, LIBERA_DESCONTO_TOTAL_MAIOR_QUE_LIMITE,
					LIBERA_DESCONTO_FINALIZ_MAIOR_QUE_LIMITE, 
					CANCELA_FINALIZADORA, DESCONTO_FINALIZADORA, LIBERA_PESO_SELF_CUPOM,
					REGISTRA_FINALIZADORA, ALTERA_CONFIG, CADASTRA_BIOMETRIA));
			operacoesTerminalPagamento = Collections.unmodifiableSet(ops);//evitar modificações nessa lista
		}
		return operacoesTerminalPagamento;
	}
	
	public static Set<Operacao> getOperacoesSomenteSelf() {
		if (operacoesSomenteSelf == null) {
			// All four of these operations also belong to getOperacoesSelf.
			Set<Operacao> ops = new HashSet<Operacao>(Arrays.asList(LIBERA_PESO_SELF, LIBERA_PESO_SELF_CUPOM, 
					TARA_BALANCA, LIBERA_PDV));
			operacoesSomenteSelf = Collections.unmodifiableSet(ops);//evitar modificações nessa lista
		}
		return operacoesSomenteSelf;
	}

	// Retorna os códigos das operações separados por vírgula, para uso em filtros
	public static String filtroOperacoes(Collection<Operacao> operacoes) {
		// Puts a comma before every code except the first, so a list of ABRE_CAIXA then
		// FECHA_CAIXA gives "1,2", and an empty collection gives an empty string. Order follows
		// the collection's iterator, which is unspecified for the HashSet-based getters.
		// Duplicates in a list are written again, and a null collection throws
		// NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (Operacao op : operacoes) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(op.codigo);
		}
		return sb.toString();
	}
}

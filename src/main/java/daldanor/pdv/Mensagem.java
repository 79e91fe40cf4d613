/*
 * Fixed validation messages for a sale. Each constant carries the text shown to the operator, and
 * MsgErro pairs one with an optional complement.
 */
package daldanor.pdv;

/**
 * Mensagens de validacao que podem ser liberadas por um autorizador.
 */
public enum Mensagem {
	VALOR_MAXIMO_VENDA_ATINGIDO("Valor máximo da venda atingido."),
	VALOR_MAXIMO_ITEM_ATINGIDO("Valor máximo do item atingido."),
	VALOR_LIQUIDO_ZERO("Valor líquido do item não pode ser zero."),
	PESO_MAXIMO_ATINGIDO("Peso máximo atingido."),
	/**
	 * Ends with a colon because MsgErro.toString appends the complement after a space.
	 */
	TROCO_MAIOR_QUE_LIMITE("Troco maior que o limite permitido:"),
	FINALIZADORA_DESCONTO_MAIOR_QUE_LIMITE("Desconto na finalizadora maior que o limite permitido:"),
	LIBERA_ITEM_VASILHAME("Item vendido sem o vasilhame correspondente.");

	private final String descricao;

	Mensagem(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}

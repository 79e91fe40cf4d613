/*
 * One payment entry of an upload request: description, installment count ("parcelas") and total
 * amount ("valorTotal"). It has only setters because it is only ever serialized.
 */
package daldanor.integracao.cupomverde.entidade;

import com.google.gson.annotations.SerializedName;

public class CupomVerdeEnviaCupomFinalizadora {
	@SerializedName("descricao")
	private String descricao;
	@SerializedName("parcelas")
	private int parcela;
	@SerializedName("valorTotal")
	private double valor;

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public void setParcela(int parcela) {
		this.parcela = parcela;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}	
}

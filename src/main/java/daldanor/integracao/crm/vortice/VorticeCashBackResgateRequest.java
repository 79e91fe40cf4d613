/*
 * Request body for a cashback redemption. Gson writes cpfCnpj and valor under their own names,
 * senha under "pin" and chaveTransacao under "idTransacao". Only cpfCnpj has a getter, so the
 * other values are seen only in the serialized JSON.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeCashBackResgateRequest extends VorticeRequest {
	
	private String cpfCnpj;

	@SerializedName("pin")
	private String senha;
	
	private double valor;
	
	@SerializedName("idTransacao")
	private String chaveTransacao;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
		
	}

	public String getCpfCnpj() {		
		return cpfCnpj;
	}

	public void setSenha(String senha) {		
		this.senha = senha;
	}

	public void setValor(double valor) {
		this.valor = valor;
		
	}

	public void setChaveTransacao(String chaveTransacao) {
		this.chaveTransacao = chaveTransacao;
		
	}

}

/*
 * Request body for a cashback reversal. Gson writes cpfCnpj under its own name and chaveTransacao
 * under the key "idTransacao"; only cpfCnpj can be read back.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeCashBackEstornoRequest extends VorticeRequest {
	
	private String cpfCnpj;
		
	@SerializedName("idTransacao")
	private String chaveTransacao;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;		
	}

	public String getCpfCnpj() {		
		return cpfCnpj;
	}

	public void setChaveTransacao(String chaveTransacao) {
		this.chaveTransacao = chaveTransacao;
	}
}

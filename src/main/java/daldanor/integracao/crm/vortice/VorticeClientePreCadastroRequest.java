/*
 * Request body for a customer pre-registration. Gson writes cpfCnpj under "cpf", codigoOperador
 * under "codOperador" and numeroEmpresa under "nroEmpresa", while celular keeps its name. Every
 * value is a String, so the caller must format numeric codes before setting them.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeClientePreCadastroRequest extends VorticeRequest {

	@SerializedName("cpf")
	private String cpfCnpj;
	
	@SerializedName("celular")
	private String celular;
	
	@SerializedName("codOperador")
	private String codigoOperador;
	
	@SerializedName("nroEmpresa")
	private String numeroEmpresa;

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}
	
	public String getCpfCnpj() {
		return cpfCnpj;
	}
	
	public void setCelular(String celular) {
		this.celular = celular;
	}
	
	public void setCodigoOperador(String codigoOperador) {
		this.codigoOperador = codigoOperador;
	}
	
	public void setNumeroEmpresa(String numeroEmpresa) {
		this.numeroEmpresa = numeroEmpresa;
	}

}

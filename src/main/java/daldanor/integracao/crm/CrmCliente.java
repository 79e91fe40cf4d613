package daldanor.integracao.crm;

/**
 * Customer sent to a CRM for lookup, registration, update or confirmation. Also filled by Gson from the registration form, whose field names (celular, telefone) match these properties.
 */
public class CrmCliente extends CrmRequest {
	private static final long serialVersionUID = 1L;

	private String cpf;
	private String codPdv;
	private String codOperador;
	private String nroLoja;
	/**
	 * The CRM this customer is meant for. It travels with the request.
	 */
	private CrmTipo tipoCRM;
	/**
	 * These names must stay equal to the registration form's keys, or Gson leaves the fields null
	 * when filling from the form.
	 */
	private String celular;
	private String telefone;

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCodPdv() {
		return codPdv;
	}

	public void setCodPdv(String codPdv) {
		this.codPdv = codPdv;
	}

	public String getCodOperador() {
		return codOperador;
	}

	public void setCodOperador(String codOperador) {
		this.codOperador = codOperador;
	}

	public String getNroLoja() {
		return nroLoja;
	}

	public void setNroLoja(String nroLoja) {
		this.nroLoja = nroLoja;
	}

	public CrmTipo getTipoCRM() {
		return tipoCRM;
	}

	public void setTipoCRM(CrmTipo tipoCRM) {
		this.tipoCRM = tipoCRM;
	}

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

}

/*
 * Base request holding the CPF; the transient store id stays out of default Gson output and
 * travels in the URL query string instead.
 */
package daldanor.integracao.crm.bemestar;

public class BemEstarRequest {
	private String cpf;
	private transient int idEstabelecimento;

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCpf() {
		return cpf;
	}

	public int getIdEstabelecimento() {
		return idEstabelecimento;
	}

	public void setIdEstabelecimento(int idEstabelecimento) {
		this.idEstabelecimento = idEstabelecimento;
	}
}

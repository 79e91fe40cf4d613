/*
 * Carries a messaging exchange with a CRM. It extends CrmRequest with a transaction id, the
 * decision chosen as the answer, a value the user informed, and the CRM type it targets, each read
 * and written through plain accessors.
 */
package daldanor.integracao.crm;

public class CrmRequestMensageria extends CrmRequest {
    private static final long serialVersionUID = 1L;

    private String transacaoId;
    private String decisaoResposta;
    private String valorInformado;

    /**
     * Package-private, unlike the other fields, so classes in this package can reach it without
     * the accessor.
     */
    CrmTipo crmTipo;

	/* ======================= Getters and Setters ================================= */

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}

	public String getDecisaoResposta() {
		return decisaoResposta;
	}

	public void setDecisaoResposta(String decisaoResposta) {
		this.decisaoResposta = decisaoResposta;
	}

    public String getValorInformado() {
        return valorInformado;
    }

    public void setValorInformado(String valorInformado) {
        this.valorInformado = valorInformado;
    }

    public CrmTipo getCrmTipo() {
        return crmTipo;
    }

    public void setCrmTipo(CrmTipo crmTipo) {
        this.crmTipo = crmTipo;
    }

}

package daldanor.integracao.crm.aberto;

/**
 * Base of the requests sent to CRM Aberto; every request names the store by its CNPJ.
 */
public abstract class AbertoRequest {

    /**
     * DaldanorIntegracaoCRMAberto fills this from the configured store CNPJ on every request it
     * sends.
     */
    private String cnpjLoja;

    public AbertoRequest() {
    }

    public String getCnpjLoja() {
        return cnpjLoja;
    }

    public void setCnpjLoja(String cnpjLoja) {
        this.cnpjLoja = cnpjLoja;
    }
}

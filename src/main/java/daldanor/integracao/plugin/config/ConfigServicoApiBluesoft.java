/*
 * Holds the settings for an ERP integration reached through an API: a base URL, client
 * credentials, three finalizadora fields, a keyword and three price-table codes. Each field
 * carries a MetadataField annotation giving its description, data type and length; the getters and
 * setters store and return values as given, with no checks or parsing.
 */
package daldanor.integracao.plugin.config;

import daldanor.common.persistance.MetadataField;
import daldanor.entidades.servicos.ConfigServicoIntErpBase;

public class ConfigServicoApiBluesoft extends ConfigServicoIntErpBase {

    /**
     * Stored exactly as typed; nothing here adds or removes a scheme or trailing slash.
     */
    @MetadataField(description = "URL Base da API", dataType = MetadataField.DataType.STRING, length = 512)
    private String hostName;

    @MetadataField(description = "Client ID", dataType = MetadataField.DataType.STRING, length = 512)
    private String clientId;

    /**
     * Kept as a plain String with the same declared length of 512 as clientId.
     */
    @MetadataField(description = "Client Secret", dataType = MetadataField.DataType.STRING, length = 512)
    private String clientSecret;

    /**
     * The three finalizadora fields are plain strings of up to 512 characters; this class does not
     * split them, so any separator for several values is decided by their reader.
     */
    @MetadataField(description = "Finalizadora(s) Voucher Crédito", dataType = MetadataField.DataType.STRING, length = 512)
    private String finalizadorasVoucherCredito;

    @MetadataField(description = "Finalizadora(s) Convênio", dataType = MetadataField.DataType.STRING, length = 512)
    private String finalizadorasConvenio;

    @MetadataField(description = "Finalizadora(s) Controla Limite", dataType = MetadataField.DataType.STRING, length = 512)
    private String finalizadorasControlaLimite;

    /**
     * Stored as typed; nothing in this class trims, compares or hashes it.
     */
    @MetadataField(description = "Palavra Chave definida no ERP Bluesoft", dataType = MetadataField.DataType.STRING, length = 512)
    private String palavraChave;

    /**
     * The three price-table codes are ints declared INTEGER with length 1, and read 0 when never
     * set.
     */
    @MetadataField(description = "Código Tabela Preço Fidelidade", dataType = MetadataField.DataType.INTEGER, length = 1)
    private int codigoTabelaPrecoFidelidade;

    @MetadataField(description = "Código Tabela Preço Especial", dataType = MetadataField.DataType.INTEGER, length = 1)
    private int codigoTabelaPrecoEspecial;

    @MetadataField(description = "Código Tabela Preço Atacado", dataType = MetadataField.DataType.INTEGER, length = 1)
    private int codigoTabelaPrecoAtacado;

    /**
     * Accessors below do no validation: null, empty or negative values are stored and returned
     * unchanged.
     */
    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getFinalizadorasVoucherCredito() {
        return finalizadorasVoucherCredito;
    }

    public void setFinalizadorasVoucherCredito(String finalizadorasVoucherCredito) {
        this.finalizadorasVoucherCredito = finalizadorasVoucherCredito;
    }

    public String getFinalizadorasConvenio() {
        return finalizadorasConvenio;
    }

    public void setFinalizadorasConvenio(String finalizadorasConvenio) {
        this.finalizadorasConvenio = finalizadorasConvenio;
    }

    public String getFinalizadorasControlaLimite() {
        return finalizadorasControlaLimite;
    }

    public void setFinalizadorasControlaLimite(String finalizadorasControlaLimite) {
        this.finalizadorasControlaLimite = finalizadorasControlaLimite;
    }

    public String getPalavraChave() {
        return palavraChave;
    }

    public void setPalavraChave(String palavraChave) {
        this.palavraChave = palavraChave;
    }

    public int getCodigoTabelaPrecoFidelidade() {
        return codigoTabelaPrecoFidelidade;
    }

    public void setCodigoTabelaPrecoFidelidade(int codigoTabelaPrecoFidelidade) {
        this.codigoTabelaPrecoFidelidade = codigoTabelaPrecoFidelidade;
    }

    public int getCodigoTabelaPrecoEspecial() {
        return codigoTabelaPrecoEspecial;
    }

    public void setCodigoTabelaPrecoEspecial(int codigoTabelaPrecoEspecial) {
        this.codigoTabelaPrecoEspecial = codigoTabelaPrecoEspecial;
    }

    public int getCodigoTabelaPrecoAtacado() {
        return codigoTabelaPrecoAtacado;
    }

    public void setCodigoTabelaPrecoAtacado(int codigoTabelaPrecoAtacado) {
        this.codigoTabelaPrecoAtacado = codigoTabelaPrecoAtacado;
    }

}

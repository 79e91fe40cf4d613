/*
 * Maps each way of identifying a customer to a numeric code and a text label; fromTexto looks up a
 * constant by its label, ignoring case.
 */
package daldanor.integracao.crm.aberto;

/**
 * How the customer is identified to the CRM.
 */
public enum TipoCliente {
    CPF(1, "CPF"),
    CNPJ(2, "CNPJ"),
    /**
     * The label differs from the constant name, so fromTexto("TELEFONE") returns null and
     * fromTexto("phone") returns TELEFONE.
     */
    TELEFONE(3, "PHONE");

    private int codigo;
    private String texto;

    TipoCliente(int codigo, String texto) {
        this.codigo = codigo;
        this.texto = texto;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getTexto() {
        return texto;
    }

    public static TipoCliente fromTexto(String texto) {
        for (TipoCliente item : TipoCliente.values()) {
            if (item.getTexto().equalsIgnoreCase(texto)) {
                return item;
            }
        }
        // Also reached for null input, because equalsIgnoreCase(null) is false.
        return null;
    }
}

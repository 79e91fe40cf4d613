/*
 * Payment kinds, each with a numeric code and an English text. BeneficioRequest.MeioPagto sends
 * the code and MeioPagtoVenda sends the text, e.g. CREDITO gives 2 or "CREDIT".
 */
package daldanor.integracao.crm.aberto;

public enum MeioPagtoTipo {

    DEBITO(1, "DEBIT"),
    CREDITO(2, "CREDIT"),
    DINHEIRO(3, "CASH"),
    CARTEIRA(4, "WALLET"),
    OUTRO(99, "OTHER");

    private int codigo;
    private String texto;

    MeioPagtoTipo(int codigo, String texto) {
        this.codigo=codigo;
        this.texto=texto;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getTexto() {
        return texto;
    }

    /**
     * Looks up by code only, not by text; 99 maps to OUTRO, and unknown codes return null.
     */
    public static MeioPagtoTipo fromCodigo(int codigo) {
        for (MeioPagtoTipo item : MeioPagtoTipo.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }

}

/*
 * Confirmation outcomes with codes 1 to 3, sent through ConfirmaRequest.setTipoCompra. fromCodigo
 * returns null for any other number, e.g. 0.
 */
package daldanor.integracao.crm.aberto;

public enum ConfirmaTipo {

    COMPRAAPROVADA(1),
    COMPRACANCELADA(2),
    COMPRAAPROVADASONDA(3);

    private int codigo;

    ConfirmaTipo(int codigo) {
        this.codigo=codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public static ConfirmaTipo fromCodigo(int codigo) {
        for (ConfirmaTipo item : ConfirmaTipo.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }

}

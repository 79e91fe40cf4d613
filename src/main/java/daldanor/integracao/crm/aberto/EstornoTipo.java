/*
 * Reversal kinds, 1 for total and 2 for partial, whose code EstornaRequest sends as
 * operationTypeId. fromCodigo returns null for any other number.
 */
package daldanor.integracao.crm.aberto;

public enum EstornoTipo {

    ESTORNOTOTAL(1),
    ESTORNOPARCIAL(2);

    private int codigo;

    EstornoTipo(int codigo) {
        this.codigo=codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public static EstornoTipo fromCodigo(int codigo) {
        for (EstornoTipo item : EstornoTipo.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }

}

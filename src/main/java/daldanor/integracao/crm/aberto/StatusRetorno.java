/*
 * Two result codes, 1 for OK and 2 for NOK. fromCodigo returns null for 0 or any other number, and
 * switching on that null throws NullPointerException.
 */
package daldanor.integracao.crm.aberto;

public enum StatusRetorno {

    OK(1),
    NOK(2);

    private int codigo;

    StatusRetorno(int codigo) {
        this.codigo=codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public static StatusRetorno fromCodigo(int codigo) {
        for (StatusRetorno item : StatusRetorno.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }

}

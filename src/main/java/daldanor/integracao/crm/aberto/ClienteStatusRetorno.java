/*
 * Customer registration states keyed by integer code, starting at 0 for SEMCADASTRO. fromCodigo
 * maps a code back by linear scan and returns null for anything outside 0 to 2.
 */
package daldanor.integracao.crm.aberto;

public enum ClienteStatusRetorno {

    SEMCADASTRO(0),
    CADASTRADO(1),
    CADASTRADOOPICIONAL(2);

    private int codigo;

    ClienteStatusRetorno(int codigo) {
        this.codigo=codigo;
    }

    public int getCodigo() {
        return codigo;
    }

    public static ClienteStatusRetorno fromCodigo(int codigo) {
        for (ClienteStatusRetorno item : ClienteStatusRetorno.values()) {
            if (item.getCodigo() == codigo) {
                return item;
            }
        }

        return null;
    }

}

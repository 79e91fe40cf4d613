/*
 * Lists the supported scale models, each with a persisted numeric code and a display label;
 * fromCodigo turns a code stored in PdvDispositivo.referenciaId back into a constant.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvDispositivoBalanca implements EnumPersistente {

    GENERICA(1, "Balanças Genéricas"),

    TOLEDO(2, "Balanças Toledo"),

    MAGELLAN(3, "Balanças Datalogic(Magellan)"),
    
    FAKE(9,"Balança Simulada");

    private int codigo;

    private String descricao;

    private PdvDispositivoBalanca(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Linear scan over the four constants; codes 4 to 8, or any other unlisted value, give null.
     */
    public static PdvDispositivoBalanca fromCodigo(int codigo) {
        for (PdvDispositivoBalanca e : values()) {
            if (e.getCodigo() == codigo) {
                return e;
            }
        }

        return null;
    }
}

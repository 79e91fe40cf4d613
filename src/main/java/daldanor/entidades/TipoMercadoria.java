/*
 * Enum of merchandise kinds (normal, composition, service, container), each with the numeric code
 * and description returned through EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoMercadoria implements EnumPersistente {

    NORMAL(1, "Normal"),
    COMPOSICAO(2, "Composição"),
    SERVICO(3, "Serviço"),
    VASILHAME(4, "Vasilhame");

    private int codigo;
    private String descricao;

    TipoMercadoria(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Looks the code up by a linear scan of values(); codes outside 1 to 4 yield null.
     */
    public static TipoMercadoria fromCodigo(int codigo) {
        for (TipoMercadoria e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}

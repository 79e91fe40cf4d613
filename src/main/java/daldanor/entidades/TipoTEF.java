package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * TEF transaction types of a tender; codigoFuncaoTef is the function code that the TEF client
 * uses for the type (all codes but the tender's own are sent as restrictions).
 */
public enum TipoTEF implements EnumPersistente {

    /**
     * codigo identifies the type and codigoFuncaoTef the TEF function; they are separate numbers,
     * and fromCodigo matches only codigo.
     */
    DEBITO_VISTA(1, "Débito à vista", 16),
    DEBITO_PRE(2, "Débito pré-datado", 17),
    DEBITO_PARCELADO(3, "Débito parcelado", 18),
    DEBITO_CDC(4, "Débito CDC", 19),
    CREDITO_VISTA(5, "Crédito à vista", 26),
    CREDITO_PARCELADO_LOJA(6, "Crédito parcelado pela loja", 27),
    CREDITO_PARCELADO_ADM(7, "Crédito parcelado pela administradora", 28);

    private int codigo;
    private String descricao;
    private int codigoFuncaoTef;

    TipoTEF(int codigo, String descricao, int codigoFuncaoTef) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.codigoFuncaoTef = codigoFuncaoTef;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public int getCodigoFuncaoTef() {
        return codigoFuncaoTef;
    }

    /**
     * Null when no type has the code; there is no lookup by function code here.
     */
    public static TipoTEF fromCodigo(int codigo) {
        for (TipoTEF e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}

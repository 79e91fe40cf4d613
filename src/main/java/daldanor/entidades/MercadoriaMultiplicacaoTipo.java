/*
 * Persistable three-state setting (inactive, active, active with authentication) whose int code is
 * what EnumPersistente exposes. fromCodigo maps a stored code back by scanning values() and
 * returns null for any code outside 0 to 2.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum MercadoriaMultiplicacaoTipo implements EnumPersistente {

    INATIVO(0, "Inativo"),
    ATIVO(1, "Ativo"),
    ATIVOAUTENTICACAO(2, "Ativo com autenticação");

    private int codigo;
    private String descricao;

    MercadoriaMultiplicacaoTipo(int codigo, String descricao) {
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

    public static MercadoriaMultiplicacaoTipo fromCodigo(int codigo) {
        for (MercadoriaMultiplicacaoTipo e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}

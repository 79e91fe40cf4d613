/*
 * Lifecycle state of an other operation (open, closed, cancelled), persisted as its integer codigo
 * with a display descricao through EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.daos.FinalizadoraValorDao;

/**
 * Codes match the SQL in FinalizadoraValorDao (situacao = 2 is a closed operation).
 */
public enum OutrasOperacoesSituacao implements EnumPersistente {

    ABERTA(1, "Aberta"),
    FECHADA(2, "Fechada"),
    CANCELADA(3, "Cancelada");

    private int codigo;
    private String descricao;

    OutrasOperacoesSituacao(int codigo, String descricao) {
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
     * Scans values() in order. A code with no constant, such as 0 or 4, yields null rather than an
     * exception, so callers reading the stored column must check for null.
     */
    public static OutrasOperacoesSituacao fromCodigo(int codigo) {
        for (OutrasOperacoesSituacao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}

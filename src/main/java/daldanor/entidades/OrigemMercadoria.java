/*
 * Nine origin constants whose codes run 0 to 8 in declaration order, each with a description that
 * getCodigo and getDescricao expose for EnumPersistente. fromCodigo scans values() for a matching
 * code and returns null for anything outside that range, such as 9 or -1. A bad stored value
 * therefore reaches callers as null rather than as an exception.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Goods origin of the fiscal documents; the code is the origin digit.
 */
public enum OrigemMercadoria implements EnumPersistente {

    ORIGEM0(0, "Nacional"),
    ORIGEM1(1, "Estrangeira - importação direta"),
    ORIGEM2(2, "Estrangeira - adquirida no mercado interno"),
    ORIGEM3(3, "Nacional com conteúdo de importação entre 40% e 70%"),
    ORIGEM4(4, "Nacional produzida conforme processos produtivos básicos"),
    ORIGEM5(5, "Nacional com conteúdo de importação até 40%"),
    ORIGEM6(6, "Estrangeira - importação direta sem similar nacional"),
    ORIGEM7(7, "Estrangeira - mercado interno sem similar nacional"),
    ORIGEM8(8, "Nacional com conteúdo de importação acima de 70%");

    private int codigo;
    private String descricao;

    OrigemMercadoria(int codigo, String descricao) {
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

    public static OrigemMercadoria fromCodigo(int codigo) {
        for (OrigemMercadoria e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }
}

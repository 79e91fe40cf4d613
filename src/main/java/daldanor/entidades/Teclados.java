/*
 * Catalog of keyboard layouts. Each entry pairs a persisted code and label with a keys-per-row
 * count and the class of the layout enum that describes its keys. fromCodigo turns a stored code
 * back into an entry. Callers then use getLeiaute and getQtdeTeclasLinha to lay the keys out.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.TecladoLeiautePersistente;

public enum Teclados implements EnumPersistente {

    CONVENCIONAL(1, "Convencional", 22, TecladoConvencional.class),
    FOURTH65(2, "Fourth 65", 13, TecladoFourth65.class),
    ALPHA(3, "Alpha", 12,TecladoAlfa.class),
    ANDROID(4, "Android", 22, TecladoAndroid.class),
    FOURTH44_DIN(5, "Fourth 44 DIN", 11, TecladoFourth44Din.class),
    SMAK44(6, "Smak 44", 11, TecladoSmak44.class),
    SMAK44_DIN(7, "Smak 44 DIN", 11, TecladoSmak44Din.class),
    ALVONIA55(8, "Alvonia 55", 10, TecladoAlvonia55.class),
    FOURTH65_DIN(9, "Fourth 65 DIN", 13, TecladoFourth65Din.class)
    ;

    private int codigo;
    private String descricao;
    /**
     * Keys per row; for example, SMAK44_DIN uses 11, which matches the C1..C11 columns of
     * TecladoSmak44Din.
     */
    private int qtdeTeclasLinha;
    /**
     * A class token rather than an instance; the bound guarantees that every layout implements
     * TecladoLeiautePersistente.
     */
    private Class<? extends  TecladoLeiautePersistente> leiaute;

    private Teclados( int codigo, String descricao, int qtdeTeclasLinha, Class<? extends TecladoLeiautePersistente> leiaute) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.qtdeTeclasLinha = qtdeTeclasLinha;
        this.leiaute=leiaute;
    }

    @Override
    public int getCodigo(){
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    public int getQtdeTeclasLinha() {
        return qtdeTeclasLinha;
    }

    public Class<? extends TecladoLeiautePersistente> getLeiaute() {
        return leiaute;
    }

    /**
     * Linear scan over the codes 1–9; any other code, such as 0 or 10, returns null.
     */
    public static Teclados fromCodigo(int codigo){

        for (Teclados e : values()) {
            if(e.getCodigo() == codigo){
                return e;
            }
        }
        return null;
    }
}

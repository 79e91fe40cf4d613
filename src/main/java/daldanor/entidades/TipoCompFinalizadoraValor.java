/*
 * Two tender-level adjustment kinds, each with a persisted code, a description, a short grid label
 * and a flag marking it as a discount or a surcharge. fromCodigo maps a stored code back to its
 * kind.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Tipos possíveis de finalizadora em cada uma das quais podemos passar informação de desconto
 */
public enum TipoCompFinalizadoraValor implements EnumPersistente {
    /**
     * The codes are 1 and 3, so fromCodigo(2) returns null.
     */
    DESCONTOITEM(1, "Desconto na finalizadora", true, "DESCONTO"),
    ACRESCIMOITEM(3, "Acrescimo na finalizadora", false, "ACRÉSCIMO");

    private int codigo;
    private String descricao;
    private String descricaoGrid;
    private boolean desconto;

    /**
     * Delegates to the three-argument constructor and then adds the grid label; a constant built
     * with the three-argument form alone would have a null descricaoGrid.
     */
    private TipoCompFinalizadoraValor( int codigo, String descricao, boolean desconto, String descricaoGrid) {
        this( codigo, descricao, desconto);
        this.descricaoGrid = descricaoGrid;
    }

    private TipoCompFinalizadoraValor( int codigo, String descricao, boolean desconto) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.desconto = desconto;
    }

    @Override
    public int getCodigo(){
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    public String getDescricaoGrid() {
        return descricaoGrid;
    }

    public boolean isDesconto() {
        return desconto;
    }

    public static TipoCompFinalizadoraValor fromCodigo(int codigo){
        for(TipoCompFinalizadoraValor e : values() ){
            if(e.getCodigo() == codigo)
                return e;
        }
        return null;
    }
}

/*
 * Lists the actions offered when a sale is finished, each with a numeric code used for persistence
 * and a display description. fromCodigo maps a stored code back to its constant and returns null
 * for an unknown one.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum PdvOpcoesFinalizacaoVenda implements EnumPersistente {
    
    NAOFAZNADA(0, "N\u00E3o fazer nada"),
    IMPRESSAO(1, "Impress\u00E3o"),
    EMAIL(2, "E-mail"),
    OPCOES(3, "Abrir Tela com Op\u00E7\u00F5es");
    
    private Integer codigo;
    private String descricao;
    
    public static PdvOpcoesFinalizacaoVenda fromCodigo(int codigo) {
        for (PdvOpcoesFinalizacaoVenda item : values()) {
            // The Integer field is unboxed to compare with the int argument.
            if (item.codigo == codigo) {
                return item;
            }
        }
        return null;
    }
    
    private PdvOpcoesFinalizacaoVenda(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
    
    @Override
    public int getCodigo() {
        return this.codigo;
    }
    
    /**
     * Enum constants are shared singletons, so these setters change the code or description for
     * every user of the constant.
     */
    public void setCodigo(Integer id) {
        this.codigo = id;
    }
    
    @Override
    public String getDescricao() {
        return this.descricao;
    }
    
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}

/*
 * Fixed set of configuration groups, each carrying only a display description exposed through
 * EnumPersistente.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum GrupoConfig implements EnumPersistente {

    /* 
     * Quando quiser colocar uma descrição use por exemplo
     * COMIDA_ARABICA("Comida Arábica"),
     */
    GERAL("Geral"),
    PERMISSAO("Permissões"),
    IMPRESSAO("Impressões"),
    BALANCA("Balança"),
    CAT60("CAT60 - Nota Fiscal SP/RS"),
    TROCO("Troco Inicial"),
    DESCONTO("Desconto"),
    DIRETORIO("Diretório"),
    QUESTIONARIO("Questionário"),
    LIMPEZA("Limpeza"),
    EMAIL("E-mail"),
    VASILHAME("Vasilhame"),
    SELF("Self / Autoatendimento"),
    FISCAL("Fiscal"),
    MERCADORIA_SUGERIDA("Mercadoria Sugerida");
    
    private GrupoConfig(String descricao) {
        this.descricao = descricao;
    }
    
    private String descricao;
    
    @Override
    public String getDescricao() {
        return descricao;
    }
    
    @Override
    public int getCodigo() {
        // Every constant returns 0, so the code does not tell groups apart; only the constant and
        // its description differ.
        return 0;
    }
    
}

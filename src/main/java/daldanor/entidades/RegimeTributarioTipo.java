/*
 * Fixed set of four constants implementing EnumPersistente, each carrying a unique numeric code (1
 * to 4), a description and a crt value; crt values repeat, since REAL and PRESUMIDO both use 3.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum RegimeTributarioTipo implements EnumPersistente {
    
    SIMPLES         (1,"Simples",1),
    REAL            (2,"Real",3),
    PRESUMIDO       (3,"Presumido",3),
    SIMPLES_ULTIMA_FAIXA(4,"Simples Ultima Faixa",2);
    
    private int codigo;
    private String descricao;
    private int crt;
        
    RegimeTributarioTipo(int codigo, String descricao, int crt){
        this.codigo = codigo;
        this.descricao = descricao;
        this.crt = crt;
    }       
    
    /**
     * Scans values() in order and returns the constant whose code matches; any code outside 1 to 4
     * yields null, so callers must handle a null result.
     */
    public static RegimeTributarioTipo fromCodigo(int codigo){
        for(RegimeTributarioTipo e: RegimeTributarioTipo.values()){
            if(e.getCodigo()== codigo)
                return e;
        }
        return null;
    }
    
    @Override
    public int getCodigo(){
        return codigo;
    }
    
    @Override
    public String getDescricao(){
        return this.descricao;
    }

    public int getCrt() {
        return crt;
    }
    
    
    
}

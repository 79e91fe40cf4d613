/*
 * Four weight-control policies with persisted codes from 1 to 4. Judging by their descriptions,
 * they set whether weight is controlled, whether the item goes on the scale and whether an
 * authorizer is requested. fromCodigo maps a stored code back to its policy.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

public enum TipoControlePesoSelf implements EnumPersistente {

    CONTROLA(1, "Controla"),
    NAO_CONTROLA_NAO_COLOCA_BALANCA(2, "Não controla e não coloca na balança"),
    NAO_CONTROLA_COLOCA_BALANCA(3, "Não controla e coloca na balança"),
    NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO(4, "Não controla, não coloca na balança e solicita autorizador");

    private int codigo;
    private String descricao;

    private TipoControlePesoSelf(int codigo, String descricao) {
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
     * Linear scan; any code outside 1–4 returns null.
     */
    public static TipoControlePesoSelf fromCodigo(int codigo){
        for(TipoControlePesoSelf item : values()){
            if(item.getCodigo() == codigo)
                return item;
        }
        return null;
    }

}

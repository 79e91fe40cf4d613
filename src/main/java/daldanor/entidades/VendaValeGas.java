package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Gas voucher sale answered by the gas company; stored as JSON in the operation item.
 */
public class VendaValeGas extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigoRede;
    private String nsuHost;
    private Integer autorizadorId;
    private CorrespondenteBancario.CorrespondenteBancarioTipo situacaoTipo;

    public int getCodigoRede() {
        return codigoRede;
    }

    public void setCodigoRede(int codigoRede) {
        this.codigoRede = codigoRede;
    }

    public String getNsuHost() {
        return nsuHost;
    }

    public void setNsuHost(String nsuHost) {
        this.nsuHost = nsuHost;
    }

    public Integer getAutorizadorId() {
        return autorizadorId;
    }

    public void setAutorizadorId(Integer autorizadorId) {
        this.autorizadorId = autorizadorId;
    }

    public CorrespondenteBancario.CorrespondenteBancarioTipo getSituacaoTipo() {
        return situacaoTipo;
    }

    public void setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo situacaoTipo) {
        this.situacaoTipo = situacaoTipo;
    }
}

/*
 * Promotional coupon settings: coupon text, a message, the number of copies to print, and whether
 * donation is allowed along with the institutions. The accessors only store and return.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

/**
 * Promotional coupon printed with the sale.
 */
public class CupomPromocional extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int codigo;
    private String descricao;
    private String textoCupom;
    private String mensagemPossuiCupom;
    /**
     * Primitive int, so a coupon never given a copy count reads 0.
     */
    private int quantidadeImpressao;
    /**
     * Defaults to false when never set. Nothing here ties it to institucoesDoacao, so that text
     * can be present while donation is off.
     */
    private boolean permiteDoacao;
    /**
     * A single string rather than a list; this class neither splits nor checks its contents.
     */
    private String institucoesDoacao;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTextoCupom() {
        return textoCupom;
    }

    public void setTextoCupom(String textoCupom) {
        this.textoCupom = textoCupom;
    }

    public String getMensagemPossuiCupom() {
        return mensagemPossuiCupom;
    }

    public void setMensagemPossuiCupom(String mensagemPossuiCupom) {
        this.mensagemPossuiCupom = mensagemPossuiCupom;
    }

    public int getQuantidadeImpressao() {
        return quantidadeImpressao;
    }

    public void setQuantidadeImpressao(int quantidadeImpressao) {
        this.quantidadeImpressao = quantidadeImpressao;
    }

    public boolean isPermiteDoacao() {
        return permiteDoacao;
    }

    public void setPermiteDoacao(boolean permiteDoacao) {
        this.permiteDoacao = permiteDoacao;
    }

    public String getInstitucoesDoacao() {
        return institucoesDoacao;
    }

    public void setInstitucoesDoacao(String institucoesDoacao) {
        this.institucoesDoacao = institucoesDoacao;
    }
}

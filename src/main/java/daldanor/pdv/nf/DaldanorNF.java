/*
 * Serializable carrier for one fiscal-note operation: TipoMetodo names the operation, and the
 * outcome comes back as a message, an error kind, the sale data, a print object and a SEFAZ
 * connection flag, together with the diasVencimento and tentativa counters.
 */
package daldanor.pdv.nf;

import java.io.Serializable;

/**
 * Request and result object passed through the NFDaldanor calls; its error state tells the caller
 * whether to retry.
 */
public class DaldanorNF  implements Serializable
{
    private static final long serialVersionUID = -1961362207918169973L;

    public static enum TipoMetodo 
    {
        EnviaDadosVenda,
        CancelaVenda,
        ConsultaProtolo,
        ConsultaServico,
        Impressao
    };

    /**
     * SEM_ERRO means success; TENTAR_NOVAMENTE and PARA_PROCESSO both count as errors for isErro.
     */
    public static enum TipoErro 
    {
        SEM_ERRO,
        TENTAR_NOVAMENTE,
        PARA_PROCESSO
    };
    private String  mensagem;
    /**
     * Starts at SEM_ERRO, so a fresh object reports no error.
     */
    private TipoErro erro = TipoErro.SEM_ERRO;
    private VendaNF	vendaNF;
    private TipoMetodo tipoMetodo;
    /**
     * Typed as Object, so callers must cast it back to whatever type they stored.
     */
    private Object impressao;
    private boolean semConexaoSefaz;
    private long diasVencimento;
    /**
     * Only stored here; a fresh object starts at 0.
     */
    private int tentativa;

    

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public TipoErro getErro() {
        return erro;
    }

    public void setErro(TipoErro erro) {
        this.erro = erro;
    }

    public VendaNF getVendaNF() {
        return vendaNF;
    }

    public void setVendaNF(VendaNF vendaNF) {
        this.vendaNF = vendaNF;
    }

    public TipoMetodo getTipoMetodo() {
        return tipoMetodo;
    }

    public void setTipoMetodo(TipoMetodo tipoMetodo) {
        this.tipoMetodo = tipoMetodo;
    }

    public void setImpressao(Object impressao) {
        this.impressao = impressao;
    }

    public Object getImpressao() {
        return impressao;
    }

    public boolean isErro() {
        return erro != TipoErro.SEM_ERRO;
    }

    public void setSemConexaoSefaz(boolean semConexaoSefaz) {
        this.semConexaoSefaz = semConexaoSefaz;
    }

    public boolean isSemConexaoSefaz() {
        return semConexaoSefaz;
    }

    public void setDiasVencimento(long diasVencimento)
    {
        this.diasVencimento = diasVencimento;
    }
    
    public long getDiasVencimento()
    {
        return diasVencimento;
    }

    public void setTentativa(int tentativa) {
        this.tentativa = tentativa;
    }

    public int getTentativa() {
        return tentativa;
    }

}

package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.FinalizadoraValorDao;

/**
 * Typed value (docTipo/valor) attached to a payment line, such as TEF receipts, NSU or a client
 * identifier.
 */
public class FinalizadoraValorDoc extends Entity<Long> {

    private static final long serialVersionUID = 2838315928265484754L;
    
    // FK de Finalizadora Valor 
    private long finalizadoraValorId;
    // Finalizadora Valor
    private transient FinalizadoraValor finalizadoraValor;
    // Código do tipo de documento
    private FinalizadoraDocTipo docTipo;
    // indica se este documento é um identificador de cliente.
    private boolean identificadorCliente;
    // Valor do documento
    private String valor;
    // Nome do Campo de integração
    private String nomeCampoIntegracao;

    /**
     * finalizadoraValorId
     * @return - finalizadoraValorId
     */
    public long getFinalizadoraValorId() {
        return finalizadoraValorId;
    }

    /**
     * Seta finalizadoraValorId
     * @param finalizadoraValorId
     */
    public void setFinalizadoraValorId(long finalizadoraValorId) {
        this.finalizadoraValorId = finalizadoraValorId;
    }

    /**
     * FinalizadoraValor
     * @return - FinalizadoraValor
     */
    public FinalizadoraValor getFinalizadoraValor() {
        // Reloads when the cache is empty or the ids differ. An unsaved parent (null id) is kept
        // while the stored id is 0.
        if(finalizadoraValor == null || (finalizadoraValor.getId() == null ? finalizadoraValorId != 0L
           : finalizadoraValorId != finalizadoraValor.getId().longValue()))
            setFinalizadoraValor(Dao.getDaoMov(FinalizadoraValorDao.class).find(Long.valueOf(finalizadoraValorId)));       
        // Second check with a boxed comparison, skipped when the id is 0 (unlinked). It reloads on
        // an id mismatch left after the first lookup.
        if( finalizadoraValor != null && finalizadoraValor.getId() != null && !finalizadoraValor.getId().equals(finalizadoraValorId)
           && finalizadoraValorId != finalizadoraValor.getId().longValue() && finalizadoraValorId != 0L)
            setFinalizadoraValor(Dao.getDaoMov(FinalizadoraValorDao.class).find(Long.valueOf(finalizadoraValorId)));
        return finalizadoraValor;
    }

    /**
     * Seta FinalizadoraValor
     * @param finalizadoraValor
     */
    public void setFinalizadoraValor(FinalizadoraValor finalizadoraValor) {
        // A parent without an id stores 0, so the link is recorded only after the parent is saved.
        if (finalizadoraValor != null && finalizadoraValor.getId() != null) {
            finalizadoraValorId = finalizadoraValor.getId().longValue();
        } else {
            finalizadoraValorId = 0L;
        }
        this.finalizadoraValor = finalizadoraValor;
    }

    /**
     * docTipo
     * @return - docTipo
     */
    public FinalizadoraDocTipo getDocTipo() {
        return docTipo;
    }

    /**
     * Seta docTipo
     * @param docTipo
     */
    public void setDocTipo(FinalizadoraDocTipo docTipo) {
        this.docTipo = docTipo;
    }

    /**
     * valor
     * @return - valor
     */
    public String getValor() {
        return valor;
    }

    /**
     * Seta valor
     * @param valor
     */
    public void setValor(String valor) {
        this.valor = valor;
    }

    public boolean isIdentificadorCliente() {
        return identificadorCliente;
    }

    public void setIdentificadorCliente(boolean identificadorCliente) {
        this.identificadorCliente = identificadorCliente;
    }

    public String getNomeCampoIntegracao() {
        return nomeCampoIntegracao;
    }

    public void setNomeCampoIntegracao(String nomeCampoIntegracao) {
        this.nomeCampoIntegracao = nomeCampoIntegracao;
    }
    
    
}

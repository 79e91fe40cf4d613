package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.serializer.DaldanorGson;
import daldanor.daos.OutrasOperacoesDao;

import com.google.gson.JsonObject;

/**
 * Item of an OutrasOperacoes; the document it pays (title, gas sale, ...) is kept as JSON in documento.
 */
public class OutrasOperacoesItem extends Entity<Long> {

    /**
     * setObject changes valor only for the three types tested below; for any other object the
     * earlier valor stays.
     */
    private static final long serialVersionUID = 1L;

    private long outrasOperacoesId;
    private transient OutrasOperacoes outrasOperacoes;
    private double valor;
    private String documento;

    public long getOutrasOperacoesId() {
        return outrasOperacoesId;
    }

    public void setOutrasOperacoesId(long outrasOperacoesId) {
        this.outrasOperacoesId = outrasOperacoesId;
    }

    public OutrasOperacoes getOutrasOperacoes() {
        // Reloads when an id is set and the cached parent is missing, unsaved or another row. With
        // id 0 it returns whatever setOutrasOperacoes left, possibly null.
        if (outrasOperacoesId > 0 && (outrasOperacoes == null || outrasOperacoes.getId() == null || outrasOperacoesId != outrasOperacoes.getId())) {
            outrasOperacoes = Dao.getDaoMov(OutrasOperacoesDao.class).find(outrasOperacoesId);
        }
        return outrasOperacoes;
    }

    public void setOutrasOperacoes(OutrasOperacoes outrasOperacoes) {
        this.outrasOperacoes = outrasOperacoes;
        // A parent without an id gives id 0, so the getter keeps this object and runs no query.
        this.outrasOperacoesId = outrasOperacoes != null && outrasOperacoes.getId() != null ? outrasOperacoes.getId() : 0;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    /**
     * Stores the object as JSON together with its class name, read back by
     * OutrasOperacoes.carregaClazzDecode; the item's value is what the object pays now (the
     * amount received of a bill, the value of a gift card, banking or gas voucher transaction).
     */
    public void setObject(Object objeto) {
        // For a Titulo, valor changes only when ultimoValorRecebido is set.
        if (objeto instanceof Titulo && ((Titulo) objeto).getUltimoValorRecebido() != null) valor = ((Titulo) objeto).getUltimoValorRecebido();
        if (objeto instanceof CorrespondenteBancario) valor = ((CorrespondenteBancario) objeto).getValor();
        if (objeto instanceof VendaValeGas) valor = ((VendaValeGas) objeto).getValor();
        // the object's own fields with the class name beside them: read back whole by its class
        // (carregaClazzDecode) or directly as the class the reader expects
        JsonObject json = DaldanorGson.getGson().toJsonTree(objeto).getAsJsonObject();
        json.addProperty("clazz", objeto.getClass().getName());
        this.documento = json.toString();
    }
}

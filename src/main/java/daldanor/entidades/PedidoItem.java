/*
 * One line of an order, with product, code text, quantity, total, discount, surcharge, seller id
 * and cancelled flag; the product is resolved lazily from mercadoriaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;

/**
 * Item of a Pedido.
 */
public class PedidoItem extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int mercadoriaId;
    private transient Mercadoria mercadoria;
    private String codigoInformado;
    /**
     * Quantity and total are doubles, so fractional quantities such as 0.5 are representable.
     */
    private double qtde;
    private double valorTotal;
    /**
     * Primitive here, unlike the boxed desconto and acrescimo of Pedido, so an item without
     * discount or surcharge reads 0.0, not null.
     */
    private double desconto;
    private double acrescimo;
    /**
     * Plain id with no lookup getter; it is 0 when unset.
     */
    private int vendedorId;
    private boolean cancelado;

    public int getMercadoriaId() {
        return mercadoriaId;
    }

    public void setMercadoriaId(int mercadoriaId) {
        this.mercadoriaId = mercadoriaId;
    }

    /**
     * Looks up MercadoriaDao when mercadoriaId is positive and the cached product is missing, has
     * no id, or has another id. A product set without an id zeroes mercadoriaId, so this getter
     * then skips the query.
     */
    public Mercadoria getMercadoria() {
        if (mercadoriaId > 0 && (mercadoria == null || mercadoria.getId() == null || mercadoriaId != mercadoria.getId())) {
            mercadoria = Dao.getDao(MercadoriaDao.class).find(mercadoriaId);
        }
        return mercadoria;
    }

    public void setMercadoria(Mercadoria mercadoria) {
        this.mercadoria = mercadoria;
        this.mercadoriaId = mercadoria != null && mercadoria.getId() != null ? mercadoria.getId() : 0;
    }

    public String getCodigoInformado() {
        return codigoInformado;
    }

    public void setCodigoInformado(String codigoInformado) {
        this.codigoInformado = codigoInformado;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public double getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(double acrescimo) {
        this.acrescimo = acrescimo;
    }

    public int getVendedorId() {
        return vendedorId;
    }

    public void setVendedorId(int vendedorId) {
        this.vendedorId = vendedorId;
    }

    public boolean isCancelado() {
        return cancelado;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }
}

/*
 * Links one order to the sale it was imported into, keeping each side as a numeric id plus a
 * transient object reference. getVenda loads the sale through VendaDao on demand, while getPedido
 * only returns whatever setPedido stored. The object setters also rewrite the matching id and
 * store 0 when the object or its id is null.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.VendaDao;

/**
 * Order (pedido / comanda) imported into a sale (movement).
 */
public class VendaPedido extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private long vendaId;
    /**
     * Transient, so it is left out of serialization; getVenda rebuilds it from vendaId.
     */
    private transient Venda venda;
    private int pedidoId;
    private transient Pedido pedido;
    private long pedidoComanda;

    public long getVendaId() {
        return vendaId;
    }

    public void setVendaId(long vendaId) {
        this.vendaId = vendaId;
    }

    public Venda getVenda() {
        // A vendaId of 0 or less means no sale, so no lookup happens; e.g. vendaId 7 with a cached
        // sale of id 5 reloads sale 7.
        if (vendaId > 0 && (venda == null || venda.getId() == null || vendaId != venda.getId())) {
            venda = Dao.getDaoMov(VendaDao.class).find(vendaId);
        }
        return venda;
    }

    public void setVenda(Venda venda) {
        this.venda = venda;
        this.vendaId = venda != null && venda.getId() != null ? venda.getId() : 0;
    }

    public int getPedidoId() {
        return pedidoId;
    }

    public void setPedidoId(int pedidoId) {
        this.pedidoId = pedidoId;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
        this.pedidoId = pedido != null && pedido.getId() != null ? pedido.getId() : 0;
    }

    public long getPedidoComanda() {
        return pedidoComanda;
    }

    public void setPedidoComanda(long pedidoComanda) {
        this.pedidoComanda = pedidoComanda;
    }
}

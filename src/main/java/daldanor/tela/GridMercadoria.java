/*
 * Abstract grid of a sale's VendaItem rows. Items are added one at a time, or the whole Venda is
 * set at once, and a cancelled item is marked by its id.
 */
package daldanor.tela;

import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;

public abstract class GridMercadoria extends Grid {
    protected GridMercadoria(Componente pai, String json) {
        super(pai, json);
    }

    public abstract void adicionaItem(VendaItem item);

    public abstract void limpaGrid();

    public abstract void setVenda(Venda venda);

    public abstract void atualizaUltimoItemCancelado(long vendaItemId);
}

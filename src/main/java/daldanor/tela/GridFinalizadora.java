/*
 * Abstract grid of FinalizadoraValor rows. Building it through Grid registers it with the current
 * Tela, and subclasses add one row, clear the grid or replace every row from a list.
 */
package daldanor.tela;

import daldanor.entidades.FinalizadoraValor;

import java.util.List;

public abstract class GridFinalizadora extends Grid {
    protected GridFinalizadora(Componente pai, String json) {
        super(pai, json);
    }

    public abstract void adicionaItem(FinalizadoraValor finalizadoraValor);

    public abstract void limpaGrid();

    public abstract void setListaFinalizadoraValor(List<FinalizadoraValor> lista);
}

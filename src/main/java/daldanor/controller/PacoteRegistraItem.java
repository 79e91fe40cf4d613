/*
 * A mutable holder with getters and setters only. It checks nothing, so each field other than
 * adicionaItemGrid stays null or 0 until it is set.
 */
package daldanor.controller;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Elemento;
import daldanor.entidades.VendaItemElemento;

import java.util.List;

/**
 * Dados de um pedido de registro de item na venda. Quantidade 0 pede o peso ou assume 1, valor
 * total 0 calcula pelo preço; com adicionaItemGrid false o item não é acrescentado ao grid.
 */
public class PacoteRegistraItem {

    private String codigo;
    private double qtde;
    private double valorTotal;
    private DispositivoEntrada dispositivo;
    private Elemento elementoPrincipal;
    /**
     * The setter keeps the list reference it is given, so later changes the caller makes to that
     * list are seen through the getter.
     */
    private List<VendaItemElemento> itensElementos;
    /**
     * Defaults to true, so an item goes to the grid unless a caller sets false.
     */
    private boolean adicionaItemGrid = true;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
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

    public DispositivoEntrada getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(DispositivoEntrada dispositivo) {
        this.dispositivo = dispositivo;
    }

    public Elemento getElementoPrincipal() {
        return elementoPrincipal;
    }

    public void setElementoPrincipal(Elemento elementoPrincipal) {
        this.elementoPrincipal = elementoPrincipal;
    }

    public List<VendaItemElemento> getItensElementos() {
        return itensElementos;
    }

    public void setItensElementos(List<VendaItemElemento> itensElementos) {
        this.itensElementos = itensElementos;
    }

    public boolean isAdicionaItemGrid() {
        return adicionaItemGrid;
    }

    public void setAdicionaItemGrid(boolean adicionaItemGrid) {
        this.adicionaItemGrid = adicionaItemGrid;
    }
}

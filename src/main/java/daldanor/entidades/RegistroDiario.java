/*
 * Holds one Pdv's per-date totals: value sums, counts and gt figures for sales, discounts,
 * acrescimos and cancellations, plus total change given. Related data loads lazily: getPdv
 * resolves the Pdv from pdvId through PdvDao, and getItens and getValores fetch child rows by this
 * record's id only when the app type is SERVER, otherwise starting empty lists. The four *Diario
 * getters recompute daily figures from the stored fields on every call, using two private helpers
 * for acrescimo and cancellation totals. Only the cancellation total is rounded (half-up, two
 * decimals); the other sums are not.
 */
package daldanor.entidades;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.MathUtil;
import daldanor.daos.PdvDao;
import daldanor.daos.RegistroDiarioFinalizadoraDao;
import daldanor.daos.RegistroDiarioItemDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistroDiario extends Entity<Integer> {

    private static final long serialVersionUID = 3693107881014359601L;
    /**
     * pdvId is the persisted link, while pdv is a transient cache that setPdv keeps in step and
     * getPdv refills.
     */
    private int pdvId;
    private transient Pdv pdv;
    private Date data;
    private double vrTotalVendaBruta;
    private double vrTotalVendaLiquida;
    private double vrTotalVendaDesconto;
    private double vrTotalVendaAcrescimo;
    private double vrTotalVendaCancelada;
    private double vrTotalVendaCanceladaAberto;
    private double vrTotalItemCancVendaEncerrada;
    private double vrTotalItemCancVendaCancelada;
    private double vrTotalItemDesconto;
    private double vrTotalItemAcrescimo;
    private int qtdeVenda;
    private int qtdeItem;
    private int qtdeVendaCancelada;
    private int qtdeVendaCanceladaAberto;
    private int qtdeVendaDesconto;
    private int qtdeVendaAcrescimo;
    private int qtdeItemCancelado;
    private int qtdeItemDesconto;
    private int qtdeItemAcrescimo;
    /**
     * These gt values are stored exactly as callers set them and are persisted; nothing in this
     * class derives them, unlike the *Diario figures below.
     */
    private double gtVenda;
    private double gtDesconto;
    private double gtAcrescimo;
    private double gtCancelada;
    private double totalTroco;
    private double vrItemCanceladoAberto;
    /**
     * Transient caches of the last result of the matching *Diario getter; each getter recomputes
     * and overwrites its field before returning it, so nothing depends on the stored value between
     * calls.
     */
    private transient double gtVendaDiario;
    private transient double gtDescontoDiario;
    private transient double gtAcrescimoDiario;
    private transient double gtCanceladaDiario;
        
    /**
     * Left null until first access, so getItens and getValores can tell "never loaded" apart from
     * "loaded but empty".
     */
    private List<RegistroDiarioItem> itens;
    private List<RegistroDiarioFinalizadora> valores;
    


    public int getPdvId() {
        return pdvId;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    /**
     * Keeps pdvId matched to the given object; passing null resets the link to 0.
     */
    public void setPdv(Pdv pdv) {
        this.pdv = pdv;
        if(pdv!=null)
            pdvId = pdv.getId();
        else
            pdvId = 0;
    }

    /**
     * Reloads when nothing is cached or the cached Pdv's id differs from pdvId; for example, after
     * setPdvId(7) with a Pdv of id 4 cached, it calls find(7). If find returns null, setPdv stores
     * null and sets pdvId to 0, so every later call queries again.
     */
    public Pdv getPdv() {
        if (pdv == null || pdv.getId() != pdvId) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }


    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public double getVrTotalVendaBruta() {
        return vrTotalVendaBruta;
    }

    public void setVrTotalVendaBruta(double vrTotalVendaBruta) {
        this.vrTotalVendaBruta = vrTotalVendaBruta;
    }

    public double getVrTotalVendaLiquida() {
        return vrTotalVendaLiquida;
    }

    public void setVrTotalVendaLiquida(double vrTotalVendaLiquida) {
        this.vrTotalVendaLiquida = vrTotalVendaLiquida;
    }

    public double getVrTotalVendaCancelada() {
        return vrTotalVendaCancelada;
    }

    public void setVrTotalVendaCancelada(double vrTotalVendaCancelada) {
        this.vrTotalVendaCancelada = vrTotalVendaCancelada;
    }

    public double getVrTotalVendaCanceladaAberto() {
        return vrTotalVendaCanceladaAberto;
    }

    public void setVrTotalVendaCanceladaAberto(double vrTotalVendaCanceladaAberto) {
        this.vrTotalVendaCanceladaAberto = vrTotalVendaCanceladaAberto;
    }

    public double getVrTotalVendaDesconto() {
        return vrTotalVendaDesconto;
    }

    public void setVrTotalVendaDesconto(double vrTotalVendaDesconto) {
        this.vrTotalVendaDesconto = vrTotalVendaDesconto;
    }

    public double getVrTotalVendaAcrescimo() {
        return vrTotalVendaAcrescimo;
    }

    public void setVrTotalVendaAcrescimo(double vrTotalVendaAcrescimo) {
        this.vrTotalVendaAcrescimo = vrTotalVendaAcrescimo;
    }

    public double getVrTotalItemCancVendaEncerrada() {
        return vrTotalItemCancVendaEncerrada;
    }

    public void setVrTotalItemCancVendaEncerrada(double vrTotalItemCancVendaEncerrada) {
        this.vrTotalItemCancVendaEncerrada = vrTotalItemCancVendaEncerrada;
    }

    public double getVrTotalItemDesconto() {
        return vrTotalItemDesconto;
    }

    public void setVrTotalItemDesconto(double vrTotalItemDesconto) {
        this.vrTotalItemDesconto = vrTotalItemDesconto;
    }

    public double getVrTotalItemAcrescimo() {
        return vrTotalItemAcrescimo;
    }

    public void setVrTotalItemAcrescimo(double vrTotalItemAcrescimo) {
        this.vrTotalItemAcrescimo = vrTotalItemAcrescimo;
    }

    public int getQtdeVenda() {
        return qtdeVenda;
    }

    public void setQtdeVenda(int qtdeVenda) {
        this.qtdeVenda = qtdeVenda;
    }

    public int getQtdeItem() {
        return qtdeItem;
    }

    public void setQtdeItem(int qtdeItem) {
        this.qtdeItem = qtdeItem;
    }

    public int getQtdeVendaCancelada() {
        return qtdeVendaCancelada;
    }

    public void setQtdeVendaCancelada(int qtdeVendaCancelada) {
        this.qtdeVendaCancelada = qtdeVendaCancelada;
    }

    public int getQtdeVendaCanceladaAberto() {
        return qtdeVendaCanceladaAberto;
    }

    public void setQtdeVendaCanceladaAberto(int qtdeVendaCanceladaAberto) {
        this.qtdeVendaCanceladaAberto = qtdeVendaCanceladaAberto;
    }

    public int getQtdeVendaDesconto() {
        return qtdeVendaDesconto;
    }

    public void setQtdeVendaDesconto(int qtdeVendaDesconto) {
        this.qtdeVendaDesconto = qtdeVendaDesconto;
    }

    public int getQtdeVendaAcrescimo() {
        return qtdeVendaAcrescimo;
    }

    public void setQtdeVendaAcrescimo(int qtdeVendaAcrescimo) {
        this.qtdeVendaAcrescimo = qtdeVendaAcrescimo;
    }

    public int getQtdeItemCancelado() {
        return qtdeItemCancelado;
    }

    public void setQtdeItemCancelado(int qtdeItemCancelado) {
        this.qtdeItemCancelado = qtdeItemCancelado;
    }

    public int getQtdeItemDesconto() {
        return qtdeItemDesconto;
    }

    public void setQtdeItemDesconto(int qtdeItemDesconto) {
        this.qtdeItemDesconto = qtdeItemDesconto;
    }

    public int getQtdeItemAcrescimo() {
        return qtdeItemAcrescimo;
    }

    public void setQtdeItemAcrescimo(int qtdeItemAcrescimo) {
        this.qtdeItemAcrescimo = qtdeItemAcrescimo;
    }

    public double getGtVenda() {
        return gtVenda;
    }

    public void setGtVenda(double gtVenda) {
        this.gtVenda = gtVenda;
    }

    public double getGtDesconto() {
        return gtDesconto;
    }

    public void setGtDesconto(double gtDesconto) {
        this.gtDesconto = gtDesconto;
    }

    public double getGtAcrescimo() {
        return gtAcrescimo;
    }

    public void setGtAcrescimo(double gtAcrescimo) {
        this.gtAcrescimo = gtAcrescimo;
    }

    public double getGtCancelada() {
        return gtCancelada;
    }

    public void setGtCancelada(double gtCancelada) {
        this.gtCancelada = gtCancelada;
    }

    public double getTotalTroco() {
        return totalTroco;
    }

    public void setTotalTroco(double totalTroco) {
        this.totalTroco = totalTroco;
    }

    public List<RegistroDiarioItem> getItens() {
        // On SERVER the items are queried once with the filter registroDiarioId equal to this
        // record's id, then cached; on any other app type a new empty list is created. Either way,
        // later calls return the same list object, so items added to it stay in memory on this
        // instance.
        if (itens == null && Dao.getAppType() == AppType.SERVER) {
            itens = Dao.getDaoMov(RegistroDiarioItemDao.class).list("registroDiarioId = " + getId());
        } else if(itens == null) {
            itens = new ArrayList<RegistroDiarioItem>();
        }
        return itens;
    }

    public List<RegistroDiarioFinalizadora> getValores() {
        // Follows the same lazy pattern as getItens, but queries RegistroDiarioFinalizadoraDao for
        // this record's finalizadora rows.
        if (valores == null && Dao.getAppType() == AppType.SERVER) {
            valores = Dao.getDaoMov(RegistroDiarioFinalizadoraDao.class).list("registroDiarioId = " + getId());
        } else if(valores == null) {
            valores = new ArrayList<RegistroDiarioFinalizadora>();
        }
        return valores;
    }

    public double getVrItemCanceladoAberto() {
        return vrItemCanceladoAberto;
    }

    public void setVrItemCanceladoAberto(double vrItemCanceladoAberto) {
        this.vrItemCanceladoAberto = vrItemCanceladoAberto;
    }

    public double getVrTotalItemCancVendaCancelada() {
        return vrTotalItemCancVendaCancelada;
    }

    public void setVrTotalItemCancVendaCancelada(
            double vrTotalItemCancVendaCancelada) {
        this.vrTotalItemCancVendaCancelada = vrTotalItemCancVendaCancelada;
    }

    /**
     * Adds gross sales, all acrescimos and all cancellations. For example, bruta 100.00 plus sale
     * acrescimo 2.00, item acrescimo 1.00 and cancellations 5.00 gives 108.00. Only the
     * cancellation part is rounded, so the final sum can still carry floating-point residue.
     */
    public double getGtVendaDiario() {
        gtVendaDiario = getVrTotalVendaBruta() + getTotalAcrescimo()+getTotalCancelamentos();
        return gtVendaDiario;
    }

    /**
     * Adds item-level and sale-level discounts without rounding; for example, 1.50 plus 3.00 gives
     * 4.50.
     */
    public double getGtDescontoDiario() {
        gtDescontoDiario = getVrTotalItemDesconto()+getVrTotalVendaDesconto();
        return gtDescontoDiario;
    }

    /**
     * Returns the same acrescimo sum that getGtVendaDiario uses, so the two figures always agree.
     */
    public double getGtAcrescimoDiario() {
        gtAcrescimoDiario = getTotalAcrescimo();
        return gtAcrescimoDiario;
    }

    /**
     * Returns the same rounded cancellation total that getGtVendaDiario includes.
     */
    public double getGtCanceladaDiario() {
        gtCanceladaDiario = getTotalCancelamentos();
        return gtCanceladaDiario;
    }

    /**
     * Adds the five cancellation fields (whole sales cancelled, items cancelled in cancelled
     * sales, items cancelled in closed sales, sales cancelled while open, items cancelled while
     * open), then rounds the sum half-up to two decimals through MathUtil.
     */
    private double getTotalCancelamentos(){
        return MathUtil.round2HalfUp(getVrTotalVendaCancelada()+getVrTotalItemCancVendaCancelada()+getVrTotalItemCancVendaEncerrada()+getVrTotalVendaCanceladaAberto()+getVrItemCanceladoAberto());
    }

    /**
     * Adds sale-level and item-level acrescimo without rounding; both getGtVendaDiario and
     * getGtAcrescimoDiario use this result.
     */
    private double getTotalAcrescimo(){
        return getVrTotalVendaAcrescimo()+getVrTotalItemAcrescimo();
    }
}

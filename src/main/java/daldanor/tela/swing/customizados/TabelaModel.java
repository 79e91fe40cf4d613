/*
 * Builds the cell arrays for the rows of a Swing grid whose columns are chosen at run time. Each
 * adicionaColuna call records an uppercased component key with its column position in a shared map
 * and adds the Swing column. Each monta* method then sizes an array to that map, resolves every
 * key to a ComponenteSistema and writes the matching value at the stored position. The row can
 * come from a sale item, a composite parent product, a payment finalizer, or a discount or
 * surcharge line under either one. Columns must therefore be registered before rows are built,
 * because a row built earlier has fewer cells than the columns added later.
 */
package daldanor.tela.swing.customizados;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.TipoCompFinalizadoraValor;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.TipoStatus;
import daldanor.entidades.VendaItem;
import daldanor.service.ConfigService;
import daldanor.tela.ComponenteSistema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

/**
 * Holds the key-to-position map that all row builders read, plus a separate list of components
 * that none of the builders use.
 */
public class TabelaModel extends DefaultTableModel {

    /**
     * Uses the one-argument fromString, and a name it cannot resolve is silently dropped, so the
     * list holds only recognised components.
     */
    public void adicionaListaComponenteSistema(final String sistema) {
        final ComponenteSistema comp = ComponenteSistema.fromString(sistema);
        if (comp != null) {
            this.componenteSistema.add(comp);
        }
    }

    /**
     * The stored position is the map size before the put, which matches the index addColumn gives
     * the new Swing column while every key is new. For example, registering "seq" and then
     * "quantidade" maps SEQ to 0 and QUANTIDADE to 1. Because the key is uppercased, "seq" and
     * "SEQ" share one map entry.
     */
    public void adicionaColuna(final String nome, final String componenteSistema){
        this.colunasUtilizadasGrid.put(componenteSistema.toUpperCase(), this.colunasUtilizadasGrid.size());
        addColumn(nome);
    }

    /**
     * Montar linha de mercadoria do grid
     * 
     * @param seq
     * @param item
     * @return 
     */
    public Object[] montaInsertMercadoria (final String seq, final VendaItem item ){
        // The array length is the number of registered keys; a cell whose key resolves to no
        // component is logged and left null.
        final Object[] objects = new Object[this.colunasUtilizadasGrid.size()];
        // The setting is read on every call. When it equals 1, any price table code above 1 marks
        // the row promotional, so an item on table 2 gets ITEM_PROMOCAO_OFERTA even when it is not
        // on offer.
        final boolean utilizaDescVisual = this.configService.asInt(Configs.GER_COMPORTAMENTO_TABELA_PRECO) == 1;
        final int codTabela = item.getTabelaPreco().getCodigo();

        
        // HashMap iteration order is arbitrary, but each value is written at its stored position,
        // so the cell order follows registration order, not iteration order.
        for (Map.Entry<String, Integer> entry : this.colunasUtilizadasGrid.entrySet()) {
            final ComponenteSistema comp = ComponenteSistema.fromString(entry.getKey(), true);
            if (comp != null) {
                final int i = entry.getValue();
                switch (comp) {
                    case GRID_ITEM_ID:
                        objects[i] = item.getId();
                        break;
                    case GRID_ITEM_STATUS:
                        // The status cell is a mutable list of flags, and an item can carry
                        // several at once: a cancelled gift that is a composite child gets three.
                        objects[i] = new ArrayList<>();
                        // A non-empty composite code marks the item as a child line of a composite
                        // product.
                        if (!StringUtil.nullOrEmpty(item.getCompostoInformado())) {
                            ((List)objects[i]).add(TipoStatus.ITEM_COMPOSICAO_FILHO);
                        }
                        if (item.emOfertaOuPromocao() || (utilizaDescVisual && codTabela > 1) ) {
                            ((List)objects[i]).add(TipoStatus.ITEM_PROMOCAO_OFERTA);
                        }
                        if (item.isCancelado()) {
                            ((List)objects[i]).add(TipoStatus.ITEM_CANCELADO);
                        }
                        if(item.isPresente()){
                            ((List)objects[i]).add(TipoStatus.ITEM_PRESENTE);
                        }
                        break;
                    case SEQ:
                        objects[i] = seq;
                        break;
                    case CODIGO_PRODUTO:
                        objects[i] = item.getCodigoInformado();
                        break;
                    case DESCRICAO_PRODUTO:
                        objects[i] = item.getMercadoria().getDescricaoReduzida();
                        break;
                    case CODIGO_DESCRICAO_PRODUTO:
                        // The typed code is parsed as a long and zero-padded to 13 digits, so
                        // "123" becomes "0000000000123 - " plus the short description. A
                        // non-numeric code or one above Long.MAX_VALUE throws
                        // NumberFormatException and the row is not built.
                        objects[i] = String.format("%013d", Long.parseLong(item.getCodigoInformado())) + " - " + item.getMercadoria().getDescricaoReduzida();
                        break;
                    case QUANTIDADE:
                        objects[i] = Utl.formataQtde(item.getQtde());
                        break;
                    case UNIDADE_MEDIDA:
                        objects[i] = item.getMercadoria().getUnidadeMedida().getSiglaFiscal();
                        break;
                    case VALOR_UNITARIO_PRODUTO:
                        objects[i] = Utl.formataMoeda(item.getValorUnitarioDisplay());
                        break;
                    case VALOR_UNITARIO_LIQUIDO:
                        objects[i] = Utl.formataMoeda(item.getValorUnitarioDisplayLiquido());
                        break;
                    case VALOR_TOTAL_PRODUTO:
                        // This is the only money column stored as a rounded number rather than
                        // formatted text.
                        objects[i] = MathUtil.round2(item.getValorTotal());
                        break;
                    case DESCONTO_VALOR_PRODUTO:
                        objects[i] = Utl.formataMoeda(item.getDesconto(), 2);
                        break;
                    case DESCONTO_PERCENTUAL_PRODUTO:
                        objects[i] = Utl.formataMoeda(item.getDescontoPercentual(), 2) + "%";
                        break;
                    case ACRESCIMO_VALOR_PRODUTO:
                        objects[i] = Utl.formataMoeda(item.getAcrescimo(), 2);
                        break;
                    case ACRESCIMO_PERCENTUAL_PRODUTO:
                        objects[i] = Utl.formataMoeda(item.getAcrescimoPercental(), 2) + "%";
                        break;
                    case VALOR_LIQUIDO_PRODUTO:
                        objects[i] = Utl.formataMoeda(item.getValorLiquido());
                        break;
                    case ALIQUOTA_ICMS_PRODUTO:
                        // The ICMS rate and value go into the row unformatted, as the item returns
                        // them.
                        objects[i] = item.getAliqIcms() ;
                        break;
                    case VALOR_ICMS_PRODUTO:
                        objects[i] = item.getVrIcms();
                        break;
                    default:
                        // A component that resolves but has no meaning for an item row is logged
                        // and shown blank.
                        geraLogCompSistemaNaoUtilizado("TabelaModel.montaInsertMercadoria",entry);
                        objects[i] = "";
                }
            } else {
                geraLogCompSistemaNaoExistente("TabelaModel.montaInsertMercadoria",entry);
            }
        }
        return objects;
    }
    
    
    /**
     * Montar linha de valores de descontos/acréscimos em mercadoria
     * 
     * @param tipo
     * @param complemento
     * @param valor
     * @param percentual
     * @return 
     */
    public Object[] montaLinhaDescAcrescMercadoria(final TipoCompVendaItem tipo, final String complemento, final double valor, final double percentual) {
        // Builds the line shown under an item for one of its discounts or surcharges; only the
        // status, sequence, description and value columns get content.
        final Object[] linha = new Object[this.colunasUtilizadasGrid.size()];

        for (Map.Entry<String, Integer> coluna : this.colunasUtilizadasGrid.entrySet()) {
            final ComponenteSistema comp = ComponenteSistema.fromString(coluna.getKey(), true);
            // Keys that resolve to no component stay null here and nothing is logged, unlike the
            // item and payment builders.
            if (comp != null) {
                final int posicao = coluna.getValue();
                switch (comp) {
                    case GRID_ITEM_STATUS:
                        // The status cell holds the type value itself, not a list as in item rows.
                        linha[posicao] = tipo;
                        break;
                    case SEQ:
                        // "***" replaces the sequence number, so this line does not count as an
                        // item.
                        linha[posicao] = "***";
                        break;
                    case DESCRICAO_PRODUTO:
                    case CODIGO_DESCRICAO_PRODUTO:
                        // The free-text complement is used only for the two "other discount" types
                        // and only when it is non-null. For example, DESCONTOITEMOUTROS with
                        // "Cupom" shows "Cupom", while the same text given with any other type is
                        // ignored in favour of the type's grid description.
                        if ((complemento != null) && Utils.in(tipo, TipoCompVendaItem.DESCONTOITEMOUTROS, TipoCompVendaItem.DESCONTOOUTROSSUBTOTAL)) {
                            linha[posicao] = complemento;
                        }
                        else {
                            linha[posicao] = tipo.getDescricaoGrid();
                        }
                        break;
                    case VALOR_UNITARIO_PRODUTO:
                    case VALOR_UNITARIO_LIQUIDO:
                        // Both unit-price columns are reused to show the percentage, so 10 appears
                        // as the formatted amount followed by "%".
                        linha[posicao] = Utl.formataMoeda(percentual) + "%";
                        break;
                    case VALOR_LIQUIDO_PRODUTO:
                        linha[posicao] = Utl.formataMoeda(valor);
                        break;
                    default:
                        linha[posicao] = "";
                }
            }
        }

        return linha;
    }
    
    /**
     * Montar linha PAI
     * 
     * @param seq
     * @param mercadoria
     * @param itemCancelado
     * @return 
     */
    public Object[] montaLinhaComposicaoMercadoriaPai(final String seq, final Mercadoria mercadoria, boolean itemCancelado) {
        // Builds a composite parent row, which fills only the id, status, sequence and description
        // columns and blanks every other resolved column.
        final Object[] linha = new Object[this.colunasUtilizadasGrid.size()];

        for (Map.Entry<String, Integer> coluna : this.colunasUtilizadasGrid.entrySet()) {
            final ComponenteSistema comp = ComponenteSistema.fromString(coluna.getKey(), true);
            if (comp != null) {
                final int posicao = coluna.getValue();
                switch (comp) {
                    case GRID_ITEM_ID:
                        linha[posicao] = mercadoria.getId();
                        break;
                    case GRID_ITEM_STATUS:
                        // Arrays.asList gives a fixed-size two-element list whose second element
                        // is null when the parent is not cancelled, so code reading the status
                        // sees a null entry.
                        linha[posicao] = Arrays.asList(TipoStatus.ITEM_COMPOSICAO_PAI, itemCancelado ? TipoStatus.ITEM_CANCELADO : null);
                        break;
                    case SEQ:
                        linha[posicao] = seq;
                        break;
                    case DESCRICAO_PRODUTO:
                        linha[posicao] = mercadoria.getDescricaoReduzida();
                        break;
                    case CODIGO_DESCRICAO_PRODUTO:
                        // The product code is zero-padded to 13 digits like the item rows, and a
                        // non-numeric code throws NumberFormatException here.
                        linha[posicao] = String.format("%013d",Long.parseLong(mercadoria.getCodigo()))+" - "+mercadoria.getDescricaoReduzida();
                        break;
                    default:
                        linha[posicao] = "";
                }
            }
        }

        return linha;
    }
    
    
    /**
     * Montar linha de valores de descontos/acréscimos em finalizadora
     * 
     * @param tipo
     * @param valor
     * @param percentual
     * @return 
     */
    public Object[] montaLinhaDescAcresFinalizadora(final TipoCompFinalizadoraValor tipo, final  double valor, final double percentual) {
        // Builds the line shown under a payment for a discount or surcharge, with "***" as its
        // sequence and the type itself as its status.
        final Object[] linha = new Object[this.colunasUtilizadasGrid.size()];

        for (Map.Entry<String, Integer> coluna : this.colunasUtilizadasGrid.entrySet()) {
            final ComponenteSistema comp = ComponenteSistema.fromString(coluna.getKey(), true);
            if (comp != null) {
                final int posicao = coluna.getValue();
                switch (comp) {
                    case GRID_ITEM_STATUS:
                        linha[posicao] = tipo;
                        break;
                    case SEQ:
                        linha[posicao] = "***";
                        break;
                    case DESCRICAO_FINALIZADORA:
                        linha[posicao] = tipo.getDescricaoGrid();
                        break;
                    case VALOR_FINALIZADORA_LIQUIDO:
                        // The amount goes into the net column, while the percentage goes into the
                        // gross value column just below.
                        linha[posicao] = Utl.formataMoeda(valor);
                        break;
                    case VALOR_FINALIZADORA:
                        linha[posicao] = Utl.formataMoeda(percentual)+"%";
                        break;
                    default:
                        linha[posicao] = "";
                }
            }
        }
        return linha;
    }
    
    /**
     * Monta linha de finalizadora
     * 
     * @param codigo
     * @param item
     * @return 
     */
    public Object[] montaLinhaGridFinalizadora(final int codigo, final FinalizadoraValor item) {
        // Builds a payment row; here the sequence column receives the int code rather than a
        // String.
        final Object[] linha = new Object[this.colunasUtilizadasGrid.size()];
        for (Map.Entry<String, Integer> entry : this.colunasUtilizadasGrid.entrySet()) {
            final ComponenteSistema comp = ComponenteSistema.fromString(entry.getKey(), true);
            if (comp != null) {
                final int posicao = entry.getValue();
                switch (comp) {
                    case GRID_ITEM_ID:
                        linha[posicao] = item.getId();
                        break;
                    case GRID_ITEM_STATUS:
                        // A single-element list that holds null when the payment is not cancelled.
                        linha[posicao] = Arrays.asList(item.isCancelado() ? TipoStatus.ITEM_CANCELADO : null);
                        break;
                    case SEQ:
                        linha[posicao] = codigo;
                        break;
                    case DESCRICAO_FINALIZADORA:
                        linha[posicao] = item.getFinalizadora().getDescricao();
                        break;
                    case VALOR_FINALIZADORA_LIQUIDO:
                        linha[posicao] = Utl.formataMoeda(item.getValorLiquido());
                        
                        break;
                    case VALOR_FINALIZADORA:
                        linha[posicao] = Utl.formataMoeda(item.getValor());
                        break;
                    case DESCONTO_VALOR_FINALIZADORA:
                        linha[posicao] = Utl.formataMoeda(item.getDesconto());
                        break;
                    case DESCONTO_PERCENTUAL_FINALIZADORA:
                        linha[posicao] = Utl.formataMoeda(item.getDescontoPercentual());
                        break;
                    case ACRESCIMO_VALOR_FINALIZADORA:
                        linha[posicao] = Utl.formataMoeda(item.getJuro());
                        break;
                    case ACRESCIMO_PERCENTUAL_FINALIZADORA:
                        // Only the surcharge percentage gets a "%" suffix in this row, and the
                        // discount percentage above is shown as a plain formatted number.
                        linha[posicao] = Utl.formataMoeda(item.getJuroPercentual())+"%";
                        break;
                    default:
                        // Warnings from this builder carry the label montaInsertFinalizadora,
                        // which is the text to search for in the logs.
                        geraLogCompSistemaNaoUtilizado("TabelaModel.montaInsertFinalizadora",entry);
                        linha[posicao] = "";
                }
            } else {
                geraLogCompSistemaNaoExistente("TabelaModel.montaInsertFinalizadora",entry);
            }
        }
        return linha;
    }

    /**
     * Logs a column key that fromString cannot resolve; only the item and payment builders call
     * it.
     */
    private void geraLogCompSistemaNaoExistente(final String metodo, final Map.Entry<String, Integer> coluna) {
        DaldanorLogger.warn("Componente sistema não reconhecido em classe = "+metodo +" : " + coluna.getKey());
    }
    
    /**
     * Logs a resolved component that the calling builder has no case for.
     */
    private void geraLogCompSistemaNaoUtilizado(final String metodo, final Map.Entry<String, Integer> coluna) {
        DaldanorLogger.warn("Componente sistema não utlizavel em classe = "+metodo +" : " + coluna.getKey());
    }
    
    private static final long serialVersionUID = 1L;
    /**
     * Filled by adicionaListaComponenteSistema; the setter replaces the whole list.
     */
    private List<ComponenteSistema> componenteSistema = new ArrayList<>();
    private int qtdeColunasInterna;
    
    //Indica se a coluna de cancelada é exibida
    private boolean exibeColunaCancelameto;
    
    //Colunas utilizadas
    private Map<String, Integer> colunasUtilizadasGrid = new HashMap<>();
    
    /**
     * Fetched once per model instance, and montaInsertMercadoria reads the price-table setting
     * from it on every row.
     */
    protected ConfigService configService = ConfigService.getInstance();

    public boolean isExibeColunaCancelameto() {
        return exibeColunaCancelameto;
    }

    public void setExibeColunaCancelameto(boolean exibeColunaCancelameto) {
        this.exibeColunaCancelameto = exibeColunaCancelameto;
    }

    public int getQtdeColunasInterna() {
        return qtdeColunasInterna;
    }

    public void setQtdeColunasInterna(int qtdeColunasInterna) {
        this.qtdeColunasInterna = qtdeColunasInterna;
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes the layout every
     * builder uses without adding or removing any Swing column.
     */
    public Map<String, Integer> getColunas(){
        return this.colunasUtilizadasGrid;
    }

    public List<ComponenteSistema> getComponenteSistema() {
        return componenteSistema;
    }

    /**
     * Later adicionaListaComponenteSistema calls add to the list given here, so it must accept
     * add; a fixed-size or immutable list would throw.
     */
    public void setComponenteSistema(List<ComponenteSistema> componenteSistema) {
        this.componenteSistema = componenteSistema;
    }
  
}

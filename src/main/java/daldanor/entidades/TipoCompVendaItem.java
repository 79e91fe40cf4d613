/*
 * Catalog of sale adjustments. Each kind pairs a persisted code and description with an optional
 * grid label, a TipoAlteracao (discount, surcharge or no effect) and a TipoGrupo (item, tender or
 * subtotal). The boolean predicates test a single kind. The static queries filter the whole
 * catalog by alteration and group, and can render the matching codes as a comma-and-space
 * separated string. The private filter treats a first group of null as "every group", and both
 * public string builders rely on that convention.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.util.ArrayList;
import java.util.List;

/**
 * Tipos possíveis de desconto em cada uma das quais podemos passar informação de desconto
 */
public enum TipoCompVendaItem implements EnumPersistente {


    /**
     * Codes run from 1 to 20 and then 22, so fromCodigo(21) returns null. Six entries omit the
     * grid label and keep descricaoGrid null: 2, 4, 8, 17, 18 and 20.
     */
    DESCONTOITEM(1, "Desconto no item", TipoAlteracao.DESCONTO, TipoGrupo.ITEM, "DESCONTO"),
    DESCONTOSUBTOTAL(2, "Desconto no SubTotal da venda", TipoAlteracao.DESCONTO, TipoGrupo.SUBTOTAL),
    ACRESCIMOITEM(3, "Acrescimo no item", TipoAlteracao.ACRESCIMO, TipoGrupo.ITEM, "ACRÉSCIMO"),
    ACRESCIMOSUBTOTAL(4, "Acrescimo no SubTotal da venda", TipoAlteracao.ACRESCIMO, TipoGrupo.SUBTOTAL),
    DESCONTOPACK(5, "Desconto de Pack de Promoção", TipoAlteracao.DESCONTO, TipoGrupo.ITEM, "PROMOÇÃO"),
    DESCONTOCRMITEM(6, "Desconto de CRM item", TipoAlteracao.DESCONTO, TipoGrupo.ITEM, "Desconto CRM"),
    DESCONTOCRMSUBTOTAL(7, "Desconto de CRM subtotal", TipoAlteracao.DESCONTO, TipoGrupo.SUBTOTAL, "Desconto CRM"),
    /**
     * NAOFAZNADA entries, here and COMISSAOVENDEDOR, fall outside every discount and surcharge
     * query.
     */
    GORJETA(8, "Valor da gorjeta do vendedor", TipoAlteracao.NAOFAZNADA, TipoGrupo.ITEM),
    DESCONTOPEDIDOSUBTOTAL(9, "Desconto de Pedido subtotal", TipoAlteracao.DESCONTO, TipoGrupo.SUBTOTAL, "Desconto PEDIDO"),
    ACRESCIMOPEDIDOSUBTOTAL(10, "Acrescimo de Pedido subtotal", TipoAlteracao.ACRESCIMO, TipoGrupo.SUBTOTAL, "Acrescimo PEDIDO"),
    COMISSAOVENDEDOR(11, "Comissão do Vendedor", TipoAlteracao.NAOFAZNADA, TipoGrupo.ITEM, "Comissão Vendedor"),
    DESCONTOPEDIDOSITEM(12, "Desconto em item de Pedido", TipoAlteracao.DESCONTO, TipoGrupo.ITEM, "Desconto item PEDIDO"),
    ACRESCIMOPEDIDOSITEM(13, "Acréscimo em item de Pedido", TipoAlteracao.ACRESCIMO, TipoGrupo.ITEM, "Acréscimo item PEDIDO"),
    DESCONTOFINALIZADORA( 14, "Desconto em finalizadora", TipoAlteracao.DESCONTO, TipoGrupo.FINALIZADORA, "Desconto Finalizadora"),
    ACRESCIMOFINALIZADORA( 15, "Acréscimo em finalizadora", TipoAlteracao.ACRESCIMO, TipoGrupo.FINALIZADORA, "Acréscimo Finalizadora"),
    DESCONTOTABELAFINALIZADORA( 16, "Desconto tabela subtotal", TipoAlteracao.DESCONTO, TipoGrupo.FINALIZADORA, "Desconto de tabela em finalizadora"),
    DESCONTOITEMOUTROS(17, "Desconto Item Outros", TipoAlteracao.DESCONTO, TipoGrupo.ITEM),
    DESCONTOOUTROSSUBTOTAL(18, "Desconto no Subtotal Outros", TipoAlteracao.DESCONTO, TipoGrupo.SUBTOTAL),
    DESCONTOTABELAPRECOITEM( 19, "Desconto de item por tabela de preço", TipoAlteracao.DESCONTO, TipoGrupo.ITEM, "Desconto TP"),
    TAXAENTREGA(20, "Taxa de Entrega", TipoAlteracao.ACRESCIMO, TipoGrupo.SUBTOTAL),
    DESCONTOPROMOCAOMASSIVA( 22, "Desconto de item de Promoção Massiva", TipoAlteracao.DESCONTO, TipoGrupo.ITEM, "Desconto item Promoção Massiva")
    ;

    public enum TipoAlteracao {
        DESCONTO,
        ACRESCIMO,
        NAOFAZNADA
    }

    public enum TipoGrupo {
        ITEM,
        FINALIZADORA,
        SUBTOTAL
    }

    private int codigo;
    private String descricao;
    private String descricaoGrid;

    private TipoAlteracao tipoAlteracao;
    private TipoGrupo tipoGrupo;

    /**
     * Builds the base fields through the four-argument constructor first, then sets the grid
     * label.
     */
    private TipoCompVendaItem( int codigo, String descricao,  TipoAlteracao tipoAlteracao, TipoGrupo grupo, String descricaoGrid) {
        this( codigo, descricao, tipoAlteracao, grupo );
        this.descricaoGrid = descricaoGrid;
    }

    private TipoCompVendaItem( int codigo, String descricao,  TipoAlteracao tipoAlteracao, TipoGrupo grupo ) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipoAlteracao = tipoAlteracao;
        this.tipoGrupo = grupo;
    }

    @Override
    public int getCodigo(){
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    public String getDescricaoGrid() {
        return descricaoGrid;
    }

    public TipoAlteracao getTipoAlteracao() {
        return tipoAlteracao;
    }

    public TipoGrupo getTipoGrupo() {
        return tipoGrupo;
    }

    public static TipoCompVendaItem fromCodigo(int codigo){
        for(TipoCompVendaItem e : values() ){
            if(e.getCodigo() == codigo)
                return e;
        }
        return null;
    }

    /**
     * Keeps the SUBTOTAL and FINALIZADORA kinds that change the value, in declaration order; with
     * these constants, that is codes 2, 4, 7, 9, 10, 14, 15, 16, 18 and 20. Both NAOFAZNADA
     * entries are ITEM, so the alteration check excludes none of them today.
     */
    public static List<TipoCompVendaItem> retornaGruposSubTotalFinalizadora(){
        List<TipoCompVendaItem> retorno = new ArrayList<>();

        for(TipoCompVendaItem item : TipoCompVendaItem.values()){
            if( (item.tipoGrupo == TipoGrupo.SUBTOTAL || item.tipoGrupo == TipoGrupo.FINALIZADORA) && item.getTipoAlteracao() != TipoAlteracao.NAOFAZNADA){
                retorno.add(item);
            }
        }
        return retorno;
    }

    /**
     * The cast makes the varargs array {null} rather than a null array, which selects the
     * all-groups branch of the filter.
     */
    private static List<TipoCompVendaItem> retornaTiposPorTipoAlteracao(TipoAlteracao tipoAlteracao){
        return retornaTiposPorTipoAlteracaoGrupo(tipoAlteracao,(TipoGrupo) null);
    }

    /**
     * Only tipoGrupo[0] is tested for null. Passing no groups at all leaves an empty array, and
     * indexing it throws ArrayIndexOutOfBoundsException.
     */
    private static List<TipoCompVendaItem> retornaTiposPorTipoAlteracaoGrupo(TipoAlteracao tipoAlteracao,TipoGrupo... tipoGrupo){
        List<TipoCompVendaItem> retorno = new ArrayList<>();

        // primeiro grupo nulo: considera todos os grupos
        for(TipoCompVendaItem item : TipoCompVendaItem.values()){
            // The || short-circuits, so contemTipoGrupo runs only when a real first group is
            // given.
            if(item.getTipoAlteracao() == tipoAlteracao && ((tipoGrupo[0] == null) || contemTipoGrupo(item, tipoGrupo))  ){
                retorno.add(item);
            }
        }
        return retorno;
    }

    private static boolean contemTipoGrupo(TipoCompVendaItem item,  TipoGrupo... tipoGrupo){
        for(TipoGrupo grupo : tipoGrupo) {
            if(item.getTipoGrupo() == grupo) {
                return true;
            }
        }
        return false;
    }

    /**
     * List.toString yields "[1, 2, …]", and the brackets are stripped. For NAOFAZNADA this gives
     * "8, 11"; when nothing matches the result is the empty string.
     */
    public static String retornaTiposPorTipoAlteracaoIn(TipoAlteracao tipoAlteracao){
        List<Integer> tiposInt = new ArrayList<>();

        for(TipoCompVendaItem tp : retornaTiposPorTipoAlteracao(tipoAlteracao))
            tiposInt.add(tp.getCodigo());

        return tiposInt.toString().replace("[", "").replace("]","");
    }

    /**
     * Example: (ACRESCIMO, SUBTOTAL) matches codes 4, 10 and 20, giving "4, 10, 20". Passing
     * several groups ORs them together.
     */
    public static String retornaTiposPorTipoAlteracaoGrupoIn(TipoAlteracao tipoAlteracao, TipoGrupo... tipoGrupo){
        List<Integer> tiposInt = new ArrayList<>();

        for(TipoCompVendaItem tp : retornaTiposPorTipoAlteracaoGrupo(tipoAlteracao, tipoGrupo))
            tiposInt.add(tp.getCodigo());

        return tiposInt.toString().replace("[", "").replace("]","");
    }

    /**
     * Every constant has a non-null tipoAlteracao, so exactly one of isDesconto, isNaoFazerNada
     * and isAcrescimo is true.
     */
    public boolean isDesconto() {
        return tipoAlteracao == TipoAlteracao.DESCONTO;
    }

    public boolean isNaoFazerNada() {
        return tipoAlteracao == TipoAlteracao.NAOFAZNADA;
    }

    public boolean isAcrescimo() {
        return tipoAlteracao == TipoAlteracao.ACRESCIMO;
    }

    /**
     * Likewise, exactly one of isItem, isFinalizadora and isSubTotal holds for any constant.
     */
    public boolean isItem(){
        return  tipoGrupo == TipoGrupo.ITEM;
    }

    public boolean isFinalizadora(){
        return  tipoGrupo == TipoGrupo.FINALIZADORA;
    }

    public boolean isSubTotal(){
        return  tipoGrupo == TipoGrupo.SUBTOTAL;
    }

}

/*
 * Holds the sale price of one product, identified by its integration code, in one price table of
 * one store, as a Serializable bean with plain getters and setters and no validation. The regular
 * price is a primitive double that starts at 0.0, while the offer price is a nullable Double, so
 * an absent offer stays distinguishable from a zero one.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(name = "MercadoriaPreco")
public class MercadoriaPrecoInt implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Primitive int defaulting to 0, below the declared minimum of 1, until setCodigoTabelaPreco
     * is called.
     */
    @Schema(description = "Código da tabela de preço, deve ser o mesmo de uma das tabelas de preços cadastradas no PDV, a tabela 1 é a padrão e para mercadorias que devam ser vendidas na loja deve ter pelo menos o preço para a tabela 1 para a loja",
            title = "N(9)", example = "2", minimum = "1")
    private int codigoTabelaPreco;

    @Schema(description = "Código da loja",
            title = "N(9)", example = "2", minimum = "1")
    private int codigoLoja;

    @Schema(description = "Código de integração da mercadoria",
            title = "T(60)", maxLength = 60)
    private String codigoMercadoria;

    @Schema(description = "Preço em que a mercadoria será vendida para esta tabela",
            title = "N(12,2)", example = "2.35")
    private double precoVenda;

    /**
     * Nullable, so null (no offer sent) differs from 0.0. By the schema, only a value above zero
     * replaces precoVenda when the item is registered.
     */
    @Schema(description = "Se a mercadoria estiver em oferta no ERP para esta tabela, o preço de oferta deve ser informado aqui, se este preço for maior que zero este será o preço utilizado no momento do registro da mercadoria",
            title = "N(12,2)", example = "2.35")
    private Double precoOferta;

    public int getCodigoTabelaPreco() {
         return this.codigoTabelaPreco;
    }
 
    public void setCodigoTabelaPreco(int codigoTabelaPreco) {
         this.codigoTabelaPreco = codigoTabelaPreco;
    }
 
    public int getCodigoLoja() {
         return this.codigoLoja;
    }
 
    public void setCodigoLoja(int codigoLoja) {
         this.codigoLoja = codigoLoja;
    }
 
    public String getCodigoMercadoria() {
         return this.codigoMercadoria;
    }
 
    public void setCodigoMercadoria(String codigoMercadoria) {
         this.codigoMercadoria = codigoMercadoria;
    }
 
    public double getPrecoVenda() {
         return this.precoVenda;
    }
 
    public void setPrecoVenda(double precoVenda) {
         this.precoVenda = precoVenda;
    }
 
    public Double getPrecoOferta() {
         return this.precoOferta;
    }
 
    public void setPrecoOferta(Double precoOferta) {
         this.precoOferta = precoOferta;
    }

}

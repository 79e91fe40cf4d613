/*
 * Product-voucher entry with getters only. Every field binds to an explicitly named element except
 * quantidade, which keeps its field name.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsProdutoVoucher {
  @XmlElement(name = "descricaoproduto")
  protected String descricaoProduto;
  @XmlElement(name = "percentualdesconto")
  protected BigDecimal percentualDesconto;
  protected BigDecimal quantidade;
  /**
   * The element is camel-case valorUnitario, while the field is all lower-case.
   */
  @XmlElement(name = "valorUnitario")
  protected BigDecimal valorunitario;
  /**
   * Each repeated lCodigobarraproduto element adds one string. With none present the list can stay
   * null rather than empty, so getCodigosBarrasProdutos may return null.
   */
  @XmlElement(name = "lCodigobarraproduto")
  protected List<String> codigosBarrasProdutos;

  public String getDescricaoProduto() {
    return this.descricaoProduto;
  }

  public BigDecimal getPercentualDesconto() {
    return this.percentualDesconto;
  }

  public BigDecimal getQuantidade() {
    return this.quantidade;
  }

  public BigDecimal getValorunitario() {
    return this.valorunitario;
  }

  public List<String> getCodigosBarrasProdutos() {
    return this.codigosBarrasProdutos;
  }
}

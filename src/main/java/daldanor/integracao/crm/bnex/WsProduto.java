/*
 * Product type wsProduto, filled from XML and exposing getters only. codigoBarraProduto and
 * descricaoProduto bind to lower-case element names, while categoria and loja keep their field
 * names.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "wsProduto",
        propOrder = {"categoria", "codigoBarraProduto", "descricaoProduto", "loja"})
public class WsProduto {

  protected String categoria;
  @XmlElement(name = "codigobarraproduto")
  protected String codigoBarraProduto;
  @XmlElement(name = "descricaoproduto")
  protected String descricaoProduto;
  // Primitive int, so a missing loja element reads as 0, which getLoja cannot tell apart from a
  // real 0.
  protected int loja;

  public String getCategoria() {
    return this.categoria;
  }

  public String getCodigoBarraProduto() {
    return this.codigoBarraProduto;
  }

  public String getDescricaoProduto() {
    return this.descricaoProduto;
  }

  public int getLoja() {
    return this.loja;
  }
}

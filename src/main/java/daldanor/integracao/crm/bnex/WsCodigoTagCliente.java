/*
 * Tag entry bound by field access, with element names equal to the field names; WsRetorno reads a
 * list of these. The setters let entries be built as well as read.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsCodigoTagCliente {
  protected String adicionalClassificacao;
  /**
   * Primitive, so a missing codigo element leaves 0 rather than null, and marshalling always
   * writes it.
   */
  protected int codigo;
  protected String descricao;

  public String getAdicionalClassificacao() {
    return this.adicionalClassificacao;
  }

  public void setAdicionalClassificacao(String value) {
    this.adicionalClassificacao = value;
  }

  public int getCodigo() {
    return this.codigo;
  }

  public void setCodigo(int value) {
    this.codigo = value;
  }

  public String getDescricao() {
    return this.descricao;
  }

  public void setDescricao(String value) {
    this.descricao = value;
  }
}

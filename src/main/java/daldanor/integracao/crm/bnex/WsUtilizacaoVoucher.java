/*
 * Voucher-use entry sent in the lUtilizacaoVoucher list. status has no setter and changes only
 * through two methods that write fixed strings.
 */
package daldanor.integracao.crm.bnex;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class WsUtilizacaoVoucher {
  @XmlElement(name = "identificacaovoucher")
  protected Long identificacaoVoucher;
  protected String status;

  public Long getIdentificacaoVoucher() {
    return this.identificacaoVoucher;
  }

  public void setIdentificacaoVoucher(final Long identificacaoVoucher) {
    this.identificacaoVoucher = identificacaoVoucher;
  }

  public String getStatus() {
    return this.status;
  }

  /**
   * Whichever of marcaComoUtilizado or marcaComoNaoUtilizado runs last decides the status; before
   * either, status is null and its element is omitted.
   */
  public void marcaComoUtilizado() {
    this.status = "UTILIZADO";
  }

  public void marcaComoNaoUtilizado() {
    this.status = "NAO UTILIZADO";
  }
}

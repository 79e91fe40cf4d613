/*
 * Prize entry unmarshalled from the lPremio list in WsRetorno. It has getters only, so its values
 * come solely from the XML. Elements bind by field name, in the alphabetical propOrder declared on
 * the type.
 */
package daldanor.integracao.crm.bnex;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "wsPremio",
        propOrder = {
                "codigoBarra",
                "codigoResgate",
                "cupomResgate",
                "descricao",
                "idCampanha",
                "nome",
                "pontos",
                "quantidadePremio",
                "urlImagem",
                "valorMinimoVenda",
                "valorPremio"
        })
public class WsPremio {
  protected String codigoBarra;
  protected String codigoResgate;
  // cupomResgate and idCampanha are Long wrappers, so absent elements read back as null and
  // callers must check before unboxing.
  protected Long cupomResgate;
  protected String descricao;
  protected Long idCampanha;
  protected String nome;
  // pontos, quantidadePremio, valorMinimoVenda and valorPremio are BigDecimal, keeping the decimal
  // text exactly; 10.50 stays at scale 2.
  protected BigDecimal pontos;
  protected BigDecimal quantidadePremio;
  // Kept as a plain string, with no URL parsing or checking.
  protected String urlImagem;
  protected BigDecimal valorMinimoVenda;
  protected BigDecimal valorPremio;

  public String getCodigoBarra() {
    return this.codigoBarra;
  }

  public String getCodigoResgate() {
    return this.codigoResgate;
  }

  public Long getCupomResgate() {
    return this.cupomResgate;
  }

  public String getDescricao() {
    return this.descricao;
  }

  public Long getIdCampanha() {
    return this.idCampanha;
  }

  public String getNome() {
    return this.nome;
  }

  public BigDecimal getPontos() {
    return this.pontos;
  }

  public BigDecimal getQuantidadePremio() {
    return this.quantidadePremio;
  }

  public String getUrlImagem() {
    return this.urlImagem;
  }

  public BigDecimal getValorMinimoVenda() {
    return this.valorMinimoVenda;
  }

  public BigDecimal getValorPremio() {
    return this.valorPremio;
  }
}

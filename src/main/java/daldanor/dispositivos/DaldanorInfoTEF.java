/*
 * Holds the data of one TEF transaction (amounts, NSU codes, network and brand, receipt copies,
 * status flags) and exposes it as a Finalizacao. Lombok generates getters and setters for every
 * field. The Finalizacao totals, discounts, change and finalizer list are overridden with
 * constants, an empty list and a null Pdv. Only the operator and the coupon number come from
 * stored fields. geraInfosTef writes a summary of the transaction to the debug log.
 */
package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Pdv;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Usuario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DaldanorInfoTEF implements Serializable, Finalizacao {

  private static final long serialVersionUID = 6341833460234058070L;

  private String erro = null;
  private boolean cancelado;
  private double valor;
  private String numeroCupom;
  private String nsu;
  private String nsuHost;
  private String nsuOrigem;
  private String nsuFepas;
  private Date dataHora;
  private Date dataHoraTransacao;
  private Usuario operador;
  private Usuario autorizador;
  private String restricoes;
  private String bin;
  private String codigoAutorizacao;
  private String codigoRede;
  private String rede;
  private String bandeira;
  private String codigoBandeira;
  private String bandeiraNFCe;
  private String codigoEstabelecimento;
  private String cnpjCredenciadoraNFCE;
  private String autorizacaoNFCE;
  private String codigoCredenciadoraNFCE;
  private String embosso;
  private String modalidadePagamento;
  private int totalParcelas;
  private String cpf;
  private int OperCorrespondenteBancario;
  private String via1;
  private String via2;
  private boolean pago;
  private boolean exibirQrCodeTela;
  private TipoTEF tipoTEF;
  private String telefone;
  private boolean identificaCliente;
  private String codAutEstendido;
  private int servicoTef;
  private String dadosComplementares;
  private String descricaoProduto;
  private boolean confirmadaTransacao;
  private boolean suportePencendia;




  @Override
  public double getValorLiquido() {
    return 0;
  }

  @Override
  public double getDesconto() {
    return 0;
  }

  @Override
  public double getAcrescimo() {
    return 0;
  }

  @Override
  public double getValorPago() {
    return 0;
  }

  @Override
  public double getValorRestante() {
    return 0;
  }

  @Override
  public double getValorTroco() {
    return 0;
  }

  @Override
  public List<FinalizadoraValor> getFinalizadoras() {
    return new ArrayList<>();
  }

  @Override
  public double getTodosDescontos() {
    return 0;
  }

  @Override
  public boolean temContravale() {
    return false;
  }

  @Override
  public Pdv getPdv() {
    return null;
  }

  @Override
  public Usuario getOperador() {
    return operador;
  }

  /**
   * Returns 0 when StringUtil.nullOrEmpty accepts numeroCupom, and otherwise parses it, so
   * "001234" gives 1234. Text that is not an integer makes Integer.parseInt throw
   * NumberFormatException.
   */
  @Override
  public int getCoo() {
    return StringUtil.nullOrEmpty(numeroCupom) ? 0 : Integer.parseInt(numeroCupom);
  }

  /**
   * Reads the same numeroCupom as getCoo, so both methods return the same number for one instance.
   */
  @Override
  public int getCooCancelado() {
    return StringUtil.nullOrEmpty(numeroCupom) ? 0 : Integer.parseInt(numeroCupom);
  }

  /**
   * Logs under TagPdv.TEF. A null dataHora prints an empty date, a null numeroCupom or cpf prints
   * as "null", and the Erro line appears only when erro has text.
   */
  public void geraInfosTef(String titulo) {
    DaldanorLogger.logDebugger(TagPdv.TEF, titulo + ": \n"
        + "Cupom: " + numeroCupom + "\n"
        + "Data: " + (dataHora != null ? DateUtils.dateToStr(dataHora) : "") + "\n"
        + "Valor: " + valor + "\n"
        + "Cpf: " + cpf + "\n"
        + (StringUtil.nullOrEmpty(erro) ? "" : "\nErro: " + erro));
  }


}

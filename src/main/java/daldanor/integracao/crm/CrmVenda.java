/*
 * One object serves both sides of a CRM call, as the Aberto integration shows. consultaVenda reads
 * codigoPdv, valorLiquido, pinsInformados and itens from the outgoing sale and returns a fresh
 * CrmVenda holding only the answer fields. enviaVenda reads coo and finalizadoras, and
 * estornaVenda reads canceladoAberto. The context, CPF/CNPJ and transaction id that those methods
 * use are inherited from CrmTransacaoBase.
 */
package daldanor.integracao.crm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sale as seen by a CRM (built by CrmUtils.vendaToCrm) and the CRM's answer to it: item discounts, subtotal discount, cashback, screen message, receipt lines and error.
 */
public class CrmVenda extends CrmTransacaoBase {
	private static final long serialVersionUID = 1L;

	private CrmTipo tipoCRM;
	/**
	 * Sent to CRM Aberto as the receipt number (nroCupom) in text form and used to tag log lines.
	 */
	private int coo;
	private Date dataHora;
	private int codigoLoja;
	private String cnpjLoja;
	private int pdvId;
	/**
	 * The POS code sent in the benefit request is this field, turned into a String, and not pdvId.
	 */
	private int codigoPdv;
	private int codigoOperador;
	private String nomeOperador;
	/**
	 * Decides the cancellation path in the Aberto estornaVenda: true sends a COMPRACANCELADA
	 * confirmation, false sends a full reversal.
	 */
	private boolean canceladoAberto;
	private boolean vendaCancelada;
	/**
	 * Sent as the sale total in the benefit request, before the CRM answers with any discount.
	 */
	private double valorLiquido;
	private double valorBruto;
	private double valorTroco;
	private double valorAproxTrib;
	private int nnf;
	private String tipoEmissao;
	private String nrSerieSat;
	private String chaveAcesso;
	/**
	 * In an answer it comes from the CRM's discountAmount and stays 0.0 when the CRM sends none.
	 */
	private double descontoSubTotal;
	private double acrescimoSubTotal;
	/**
	 * The Aberto answer sets it to the context string, meaning the chosen campaign ids, for
	 * example "12,15".
	 */
	private String codigoPomocaoSubTotal;
	/**
	 * Both lists start empty, and their setters keep the reference they are given.
	 */
	private List<CrmVendaItem> itens = new ArrayList<>();
	private List<CrmVendaFinaliz> finalizadoras = new ArrayList<>();
	/**
	 * A non-null value marks a failed call; consultaVenda then returns with only this field and
	 * the context set.
	 */
	private String erro;
	/**
	 * Filled from the CRM's "message" only when a transaction id was returned.
	 */
	private String msgTela;
	/**
	 * Boxed Double, so unlike the primitive totals it is null until set.
	 */
	private Double valorCashback;
	private String senhaCashback;
	/**
	 * Passed as-is into the benefit request's codigoPIN.
	 */
	private String pinsInformados;
	private String binsInformados;
	/**
	 * Has no initializer, so it is null until set, unlike itens and finalizadoras.
	 */
	private List<CrmImpressaoCupom> informacoesImpressao;

	public CrmTipo getTipoCRM() {
		return tipoCRM;
	}

	public void setTipoCRM(CrmTipo tipoCRM) {
		this.tipoCRM = tipoCRM;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

	public int getPdvId() {
		return pdvId;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public int getCodigoOperador() {
		return codigoOperador;
	}

	public void setCodigoOperador(int codigoOperador) {
		this.codigoOperador = codigoOperador;
	}

	public String getNomeOperador() {
		return nomeOperador;
	}

	public void setNomeOperador(String nomeOperador) {
		this.nomeOperador = nomeOperador;
	}

	public boolean isCanceladoAberto() {
		return canceladoAberto;
	}

	public void setCanceladoAberto(boolean canceladoAberto) {
		this.canceladoAberto = canceladoAberto;
	}

	public boolean isVendaCancelada() {
		return vendaCancelada;
	}

	public void setVendaCancelada(boolean vendaCancelada) {
		this.vendaCancelada = vendaCancelada;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(double valorBruto) {
		this.valorBruto = valorBruto;
	}

	public double getValorTroco() {
		return valorTroco;
	}

	public void setValorTroco(double valorTroco) {
		this.valorTroco = valorTroco;
	}

	public double getValorAproxTrib() {
		return valorAproxTrib;
	}

	public void setValorAproxTrib(double valorAproxTrib) {
		this.valorAproxTrib = valorAproxTrib;
	}

	public int getNnf() {
		return nnf;
	}

	public void setNnf(int nnf) {
		this.nnf = nnf;
	}

	public String getTipoEmissao() {
		return tipoEmissao;
	}

	public void setTipoEmissao(String tipoEmissao) {
		this.tipoEmissao = tipoEmissao;
	}

	public String getNrSerieSat() {
		return nrSerieSat;
	}

	public void setNrSerieSat(String nrSerieSat) {
		this.nrSerieSat = nrSerieSat;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public double getDescontoSubTotal() {
		return descontoSubTotal;
	}

	public void setDescontoSubTotal(double descontoSubTotal) {
		this.descontoSubTotal = descontoSubTotal;
	}

	public double getAcrescimoSubTotal() {
		return acrescimoSubTotal;
	}

	public void setAcrescimoSubTotal(double acrescimoSubTotal) {
		this.acrescimoSubTotal = acrescimoSubTotal;
	}

	public String getCodigoPomocaoSubTotal() {
		return codigoPomocaoSubTotal;
	}

	public void setCodigoPomocaoSubTotal(String codigoPomocaoSubTotal) {
		this.codigoPomocaoSubTotal = codigoPomocaoSubTotal;
	}

	public List<CrmVendaItem> getItens() {
		return itens;
	}

	public void setItens(List<CrmVendaItem> itens) {
		this.itens = itens;
	}

	public List<CrmVendaFinaliz> getFinalizadoras() {
		return finalizadoras;
	}

	public void setFinalizadoras(List<CrmVendaFinaliz> finalizadoras) {
		this.finalizadoras = finalizadoras;
	}

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public String getMsgTela() {
		return msgTela;
	}

	public void setMsgTela(String msgTela) {
		this.msgTela = msgTela;
	}

	public Double getValorCashback() {
		return valorCashback;
	}

	public void setValorCashback(Double valorCashback) {
		this.valorCashback = valorCashback;
	}

	public String getSenhaCashback() {
		return senhaCashback;
	}

	public void setSenhaCashback(String senhaCashback) {
		this.senhaCashback = senhaCashback;
	}

	public String getPinsInformados() {
		return pinsInformados;
	}

	public void setPinsInformados(String pinsInformados) {
		this.pinsInformados = pinsInformados;
	}

	public String getBinsInformados() {
		return binsInformados;
	}

	public void setBinsInformados(String binsInformados) {
		this.binsInformados = binsInformados;
	}

	public List<CrmImpressaoCupom> getInformacoesImpressao() {
		return informacoesImpressao;
	}

	public void setInformacoesImpressao(List<CrmImpressaoCupom> informacoesImpressao) {
		this.informacoesImpressao = informacoesImpressao;
	}

}

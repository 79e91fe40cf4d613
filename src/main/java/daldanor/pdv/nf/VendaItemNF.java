/*
 * Serializable holder for one sold item: the identifiers, the fiscal codes as Strings, and the
 * quantities, amounts and tax values as numbers. Nothing is computed or checked here, so the
 * totals, bases and tax values must be filled in consistently by whoever builds the item. The
 * boxed Double fields can be null where the primitive ones default to 0.
 */
package daldanor.pdv.nf;

import java.io.Serializable;

/**
 * Item of a VendaNF: product, GTIN and the ICMS/FCP/PIS/COFINS values computed at the PDV. The
 * rates that the PDV keeps as nullable Double stay Double here.
 */
public class VendaItemNF implements Serializable {

	/**
	 * Fixed so previously serialized items still deserialize; changing it breaks that with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5528870531826601467L;

	private String codigoInformado;
	private String eanGtin;
	private String eanGtinTrib;
	private String descricaoMercadoria;
	private String siglaUnidadeMedida;
	private String ncm;
	private String cest;
	private String extIpi;
	private String codigoBeneficio;
	/**
	 * Fiscal codes are Strings, so leading zeros in values such as CFOP, CST or CSOSN survive as
	 * given.
	 */
	private String cfop;
	private String csosn;
	private String cstIcms;
	private String cstPis;
	private String cstCofins;
	/**
	 * A primitive int, so an unset origin reads as 0.
	 */
	private int origem;
	/**
	 * A double, so fractional quantities such as 1.5 units are possible.
	 */
	private double qtde;
	private double valorUnitario;
	/**
	 * Discount, surcharge, net and total are independent fields; no rule ties, for example,
	 * valorLiquido to qtde * valorUnitario - desconto + acrescimo.
	 */
	private double desconto;
	private double acrescimo;
	private double valorLiquido;
	private double valorTotal;
	private double bcIcms;
	/**
	 * Boxed, so null (no rate given) differs from 0.0, unlike aliqIcmsOriginal below, which reads
	 * 0 when unset.
	 */
	private Double aliquotaIcms;
	private double aliqIcmsOriginal;
	private double redBaseIcms;
	private double vrIcms;
	private double aliqFcp;
	private double vrFcp;
	/**
	 * The PIS and COFINS bases and percentage rates are boxed and may be null, while the per-unit
	 * rate values and the tax amounts are primitives that default to 0.
	 */
	private Double bcPis;
	private Double aliquotaPis;
	/**
	 * A separate field from aliquotaPis; both can be set, and this class does not decide which one
	 * is used.
	 */
	private double aliquotaPisValor;
	private double vrPis;
	private Double bcCofins;
	private Double aliquotaCofins;
	private double aliquotaCofinsValor;
	private double vrCofins;

	public String getCodigoInformado() {
		return codigoInformado;
	}

	public void setCodigoInformado(String codigoInformado) {
		this.codigoInformado = codigoInformado;
	}

	public String getEanGtin() {
		return eanGtin;
	}

	public void setEanGtin(String eanGtin) {
		this.eanGtin = eanGtin;
	}

	public String getEanGtinTrib() {
		return eanGtinTrib;
	}

	public void setEanGtinTrib(String eanGtinTrib) {
		this.eanGtinTrib = eanGtinTrib;
	}

	public String getDescricaoMercadoria() {
		return descricaoMercadoria;
	}

	public void setDescricaoMercadoria(String descricaoMercadoria) {
		this.descricaoMercadoria = descricaoMercadoria;
	}

	public String getSiglaUnidadeMedida() {
		return siglaUnidadeMedida;
	}

	public void setSiglaUnidadeMedida(String siglaUnidadeMedida) {
		this.siglaUnidadeMedida = siglaUnidadeMedida;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getCest() {
		return cest;
	}

	public void setCest(String cest) {
		this.cest = cest;
	}

	public String getExtIpi() {
		return extIpi;
	}

	public String getCodigoBeneficio() {
		return codigoBeneficio;
	}

	public void setCodigoBeneficio(String codigoBeneficio) {
		this.codigoBeneficio = codigoBeneficio;
	}

	public String getCfop() {
		return cfop;
	}

	public void setCfop(String cfop) {
		this.cfop = cfop;
	}

	public String getCsosn() {
		return csosn;
	}

	public void setCsosn(String csosn) {
		this.csosn = csosn;
	}

	public String getCstIcms() {
		return cstIcms;
	}

	public void setCstIcms(String cstIcms) {
		this.cstIcms = cstIcms;
	}

	public String getCstPis() {
		return cstPis;
	}

	public void setCstPis(String cstPis) {
		this.cstPis = cstPis;
	}

	public String getCstCofins() {
		return cstCofins;
	}

	public void setCstCofins(String cstCofins) {
		this.cstCofins = cstCofins;
	}

	public int getOrigem() {
		return origem;
	}

	public void setOrigem(int origem) {
		this.origem = origem;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public double getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(double acrescimo) {
		this.acrescimo = acrescimo;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	public double getBcIcms() {
		return bcIcms;
	}

	public void setBcIcms(double bcIcms) {
		this.bcIcms = bcIcms;
	}

	/**
	 * Returns the boxed value; assigning it to a double when it is null throws
	 * NullPointerException.
	 */
	public Double getAliquotaIcms() {
		return aliquotaIcms;
	}

	public void setAliquotaIcms(Double aliquotaIcms) {
		this.aliquotaIcms = aliquotaIcms;
	}

	public double getAliqIcmsOriginal() {
		return aliqIcmsOriginal;
	}

	public void setAliqIcmsOriginal(double aliqIcmsOriginal) {
		this.aliqIcmsOriginal = aliqIcmsOriginal;
	}

	public double getRedBaseIcms() {
		return redBaseIcms;
	}

	public void setRedBaseIcms(double redBaseIcms) {
		this.redBaseIcms = redBaseIcms;
	}

	public double getVrIcms() {
		return vrIcms;
	}

	public void setVrIcms(double vrIcms) {
		this.vrIcms = vrIcms;
	}

	public double getAliqFcp() {
		return aliqFcp;
	}

	public void setAliqFcp(double aliqFcp) {
		this.aliqFcp = aliqFcp;
	}

	public double getVrFcp() {
		return vrFcp;
	}

	public void setVrFcp(double vrFcp) {
		this.vrFcp = vrFcp;
	}

	/**
	 * May return null; unboxing it without a check throws NullPointerException.
	 */
	public Double getBcPis() {
		return bcPis;
	}

	public void setBcPis(Double bcPis) {
		this.bcPis = bcPis;
	}

	/**
	 * Null when no percentage rate was set, which is different from a rate of 0.0.
	 */
	public Double getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(Double aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public double getAliquotaPisValor() {
		return aliquotaPisValor;
	}

	public void setAliquotaPisValor(double aliquotaPisValor) {
		this.aliquotaPisValor = aliquotaPisValor;
	}

	public double getVrPis() {
		return vrPis;
	}

	public void setVrPis(double vrPis) {
		this.vrPis = vrPis;
	}

	/**
	 * May return null, like getBcPis.
	 */
	public Double getBcCofins() {
		return bcCofins;
	}

	public void setBcCofins(Double bcCofins) {
		this.bcCofins = bcCofins;
	}

	/**
	 * Null when no percentage rate was set, which is different from a rate of 0.0.
	 */
	public Double getAliquotaCofins() {
		return aliquotaCofins;
	}

	public void setAliquotaCofins(Double aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public double getAliquotaCofinsValor() {
		return aliquotaCofinsValor;
	}

	public void setAliquotaCofinsValor(double aliquotaCofinsValor) {
		this.aliquotaCofinsValor = aliquotaCofinsValor;
	}

	public double getVrCofins() {
		return vrCofins;
	}

	public void setVrCofins(double vrCofins) {
		this.vrCofins = vrCofins;
	}
}

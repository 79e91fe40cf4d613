/*
 * Carries one fiscal document record from a point of sale: store and PDV codes, the document
 * numbering fields, the base64 document content with its key and value, and the tax authority's
 * reply. Gson turns it to and from JSON by reading the fields directly, with dataHora going
 * through DateTimeAdapter, while the Swagger annotations only shape the published API schema. Each
 * accessor just reads or writes one field with no checks and no links between fields, so calls can
 * come in any order and unset fields stay null or zero.
 */
package daldanor.integracao.vos;

import daldanor.integracao.gson.DateTimeAdapter;

import com.google.gson.annotations.JsonAdapter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.Date;

/**
 * The name given here is what the API docs show, so renaming the class leaves the documented type
 * name unchanged.
 */
@Schema(name = "RegistroFiscal")
public class RegistroFiscalInt extends EntityInt implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null when the JSON omits it; Gson matches the enum by constant name, and an unknown name
	 * also leaves it null.
	 */
	@Schema(description = "Situação Fiscal")
	private SituacaoFiscalInt situacao;
	
	/**
	 * The minimum only documents the range: as a primitive int, an omitted code arrives as 0 and
	 * nothing here rejects it.
	 */
	@Schema(description = "Código da loja", title = "N(9)", example = "2", minimum = "1")
	private int codigoLoja;

	@Schema(description = "Código do PDV", title = "N(9)", example = "2", minimum = "1")
	private int codigoPdv;
	
	/**
	 * DateTimeAdapter decides the text Gson reads and writes for this timestamp; the schema type
	 * and format only affect the docs.
	 */
	@Schema(description = "Data/Hora da operação", title = "D", type = "string", format = "date")
	@JsonAdapter(DateTimeAdapter.class)
	private Date dataHora;
	
	@Schema(description = "Número Nota Fiscal", title = "N(9)")
	private int nf;
	
	@Schema(description = "Coo", title = "N(9)", example = "2", minimum = "1")
	private int coo;
	
	@Schema(description = "Modelo", title = "N(2)", example = "2", minimum = "1")
	private int modelo;
	
	@Schema(description = "Serie", title = "T(3)", maxLength = 3)
	private String serie;
	
	/**
	 * Holds the document already encoded as base64 text; nothing in this class encodes or decodes
	 * it.
	 */
	@Schema(description = "XML da NFC-e ou SAT em base64", title = "T")
	private String conteudo;
	
	@Schema(description = "Chave", title = "T")
	private String chave;
	
	/**
	 * Stored as a binary double, so a value like 2.35 is not held exactly and any rounding is left
	 * to the code that uses it.
	 */
	@Schema(description = "Valor", title = "N(15,2)", example = "2.35")
	private double valor;
	
	@Schema(description = "Assinatura Qr-Code", title = "T")
	private String assinaturaQrCodeCFe;
	
	@Schema(description = "XML", title = "T")
	private String xmlDigest;
	
	/**
	 * Carries no Schema annotation, so the docs list it without a description; like the other ints
	 * it reads as 0 when the JSON omits it.
	 */
	private int statusRetornoSefaz;
	
	@Schema(description = "Protocolo Retorno Sefaz", title = "T")
	private String protocoloRetornoSefaz;
	
	@Schema(description = "Mensagem Retorno Sefaz", title = "T")
	private String mensagemRetornoSefaz;

	@Schema(description = "Número de série do SAT", title = "N(9)", minimum = "1")
	private int nSerieSat;
	
	/**
	 * Only 1 and 2 are documented, but the int takes any value, and 0 when omitted.
	 */
	@Schema(description = "1: produção, 2: homologação", title = "N(9)", minimum = "1", maximum = "2")
	private int ambiente;
	
	@Schema(description = "Chave", title = "T")
	private String urlChaveNFCe;

	public int getCodigoLoja() {
		return codigoLoja;
	}

	public void setCodigoLoja(int codigoLoja) {
		this.codigoLoja = codigoLoja;
	}

	public int getCodigoPdv() {
		return codigoPdv;
	}

	public void setCodigoPdv(int codigoPdv) {
		this.codigoPdv = codigoPdv;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public int getNf() {
		return nf;
	}

	public void setNf(int nf) {
		this.nf = nf;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public SituacaoFiscalInt getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoFiscalInt situacao) {
		this.situacao = situacao;
	}

	public String getConteudo() {
		return conteudo;
	}

	public void setConteudo(String conteudo) {
		this.conteudo = conteudo;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public String getAssinaturaQrCodeCFe() {
		return assinaturaQrCodeCFe;
	}

	public void setAssinaturaQrCodeCFe(String assinaturaQrCodeCFe) {
		this.assinaturaQrCodeCFe = assinaturaQrCodeCFe;
	}

	public int getStatusRetornoSefaz() {
		return statusRetornoSefaz;
	}

	public void setStatusRetornoSefaz(int statusRetornoSefaz) {
		this.statusRetornoSefaz = statusRetornoSefaz;
	}

	public String getProtocoloRetornoSefaz() {
		return protocoloRetornoSefaz;
	}

	public void setProtocoloRetornoSefaz(String protocoloRetornoSefaz) {
		this.protocoloRetornoSefaz = protocoloRetornoSefaz;
	}

	public String getMensagemRetornoSefaz() {
		return mensagemRetornoSefaz;
	}

	public void setMensagemRetornoSefaz(String mensagemRetornoSefaz) {
		this.mensagemRetornoSefaz = mensagemRetornoSefaz;
	}

	/**
	 * The accessor name has no effect on JSON, since Gson works on the field nSerieSat itself.
	 */
	public int getnSerieSat() {
		return nSerieSat;
	}

	public void setnSerieSat(int nSerieSat) {
		this.nSerieSat = nSerieSat;
	}

	public int getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(int ambiente) {
		this.ambiente = ambiente;
	}

	public String getUrlChaveNFCe() {
		return urlChaveNFCe;
	}

	public void setUrlChaveNFCe(String urlChaveNFCe) {
		this.urlChaveNFCe = urlChaveNFCe;
	}

	public int getModelo() {
		return modelo;
	}

	public void setModelo(int modelo) {
		this.modelo = modelo;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getXmlDigest() {
		return xmlDigest;
	}

	public void setXmlDigest(String xmlDigest) {
		this.xmlDigest = xmlDigest;
	}

}

/*
 * Serializable holder for a whole sale: header data, customer, store address and tax setup, NFC-e
 * credentials, and three lists for items, payments and fiscal records. Everything is plain getters
 * and setters with no checks. The lists start empty, have no setters and are filled through their
 * getters, which return the live lists.
 */
package daldanor.pdv.nf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sale as sent from the PDV to the Integrador's NF(C)-e server (Java serialization): issuer and
 * certificate data of the store, the items, the payments and the fiscal records of the sale. uf is
 * the state's sigla; arquivoCertifido/senhaCertificado are the A1 certificate of the store.
 */
public class VendaNF implements Serializable {

	/**
	 * Fixed so serialized sales stay readable; changing it makes deserialization of older data
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -2412580263418837245L;

	/**
	 * id and cnf are boxed Longs and stay null until set, unlike the int codes below, which
	 * default to 0.
	 */
	private Long id;
	private Long cnf;
	private String cpfCnpj;
	private String nome;
	private String cnpjLoja;
	private int codigoLoja;
	private int codigoPdv;
	/**
	 * The getter returns this same Date object, so changing it through the getter changes the
	 * sale.
	 */
	private Date dataHora;
	private int coo;
	/**
	 * A primitive int, so it reads 0 when no COO was set.
	 */
	private int cooCancelado;
	private String cnpjSoftwareHouse;
	private VendaSituacaoNF situacao;
	/**
	 * Doubles, so amounts carry binary rounding; nothing here checks them against the items or
	 * payments.
	 */
	private double valorLiquido;
	private double vrTroco;
	/**
	 * The lists are created empty, never null, and have no setters; callers add to the lists
	 * returned by the getters.
	 */
	private List<VendaItemNF> itens = new ArrayList<>();
	private List<VendaFinalizadoraNF> finalizadoras = new ArrayList<>();
	private List<VendaSatNfceNF> fiscais = new ArrayList<>();
	private String razaoSocial;
	private String logradouro;
	private String numero;
	private String complemento;
	private String uf;
	private String bairro;
	/**
	 * An int, while cep is a String, so any leading zeros in the CEP are kept.
	 */
	private int codigoMunicipio;
	private String municipio;
	private String cep;
	private String ie;
	private String regimeTributario;
	private String idTokenCSC;
	private String csc;
	/**
	 * Defaults to false when never set.
	 */
	private boolean contingenciaNfce;
	/**
	 * The byte arrays are stored and returned as the same arrays, without copies, and are written
	 * into the serialized form with everything else.
	 */
	private byte[] arquivoCertifido;
	private byte[] arquivoCacert;
	/**
	 * Stored as a plain String and included in the serialized form.
	 */
	private String senhaCertificado;
	private String NFPremiada;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCnf() {
		return cnf;
	}

	public void setCnf(Long cnf) {
		this.cnf = cnf;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCnpjLoja() {
		return cnpjLoja;
	}

	public void setCnpjLoja(String cnpjLoja) {
		this.cnpjLoja = cnpjLoja;
	}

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

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public int getCooCancelado() {
		return cooCancelado;
	}

	public void setCooCancelado(int cooCancelado) {
		this.cooCancelado = cooCancelado;
	}

	public String getCnpjSoftwareHouse() {
		return cnpjSoftwareHouse;
	}

	public void setCnpjSoftwareHouse(String cnpjSoftwareHouse) {
		this.cnpjSoftwareHouse = cnpjSoftwareHouse;
	}

	public VendaSituacaoNF getSituacao() {
		return situacao;
	}

	public void setSituacao(VendaSituacaoNF situacao) {
		this.situacao = situacao;
	}

	public double getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(double valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public double getVrTroco() {
		return vrTroco;
	}

	public void setVrTroco(double vrTroco) {
		this.vrTroco = vrTroco;
	}

	/**
	 * Returns the live list; adding to it adds items to this sale.
	 */
	public List<VendaItemNF> getItens() {
		return itens;
	}

	public List<VendaFinalizadoraNF> getFinalizadoras() {
		return finalizadoras;
	}

	public List<VendaSatNfceNF> getFiscais() {
		return fiscais;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public int getCodigoMunicipio() {
		return codigoMunicipio;
	}

	public void setCodigoMunicipio(int codigoMunicipio) {
		this.codigoMunicipio = codigoMunicipio;
	}

	public String getMunicipio() {
		return municipio;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getRegimeTributario() {
		return regimeTributario;
	}

	public void setRegimeTributario(String regimeTributario) {
		this.regimeTributario = regimeTributario;
	}

	public String getIdTokenCSC() {
		return idTokenCSC;
	}

	public void setIdTokenCSC(String idTokenCSC) {
		this.idTokenCSC = idTokenCSC;
	}

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public boolean isContingenciaNfce() {
		return contingenciaNfce;
	}

	public void setContingenciaNfce(boolean contingenciaNfce) {
		this.contingenciaNfce = contingenciaNfce;
	}

	/**
	 * Returns the stored array itself; changes to it affect this sale.
	 */
	public byte[] getArquivoCertifido() {
		return arquivoCertifido;
	}

	public void setArquivoCertifido(byte[] arquivoCertifido) {
		this.arquivoCertifido = arquivoCertifido;
	}

	public byte[] getArquivoCacert() {
		return arquivoCacert;
	}

	public void setArquivoCacert(byte[] arquivoCacert) {
		this.arquivoCacert = arquivoCacert;
	}

	public String getSenhaCertificado() {
		return senhaCertificado;
	}

	public void setSenhaCertificado(String senhaCertificado) {
		this.senhaCertificado = senhaCertificado;
	}

	public String getNFPremiada() {
		return NFPremiada;
	}

	public void setNFPremiada(String NFPremiada) {
		this.NFPremiada = NFPremiada;
	}
}

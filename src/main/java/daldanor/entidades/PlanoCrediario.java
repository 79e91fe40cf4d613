/*
 * Holds one installment-credit plan: interest and amortization types, validity dates, entry value
 * or percentage, due-date rules, and limits on installment count and value. Five associations
 * (finalizadoras, finalizadorasEntrada, bandeiras, lojas, secoes) are each kept twice, as an id
 * string and as a list loaded on demand through its DAO's listByIds. Setting the string drops the
 * cached list so the next getter reloads it. Setting the list rewrites the string through
 * idsFromList, so the two stay matched. Installments are not loaded from an id string but by a
 * query on this plan's inherited id.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.BandeiraDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaSecaoGrupoSubgrupoDao;
import daldanor.daos.PlanoCrediarioParcelaDao;

import java.util.Date;
import java.util.List;

public class PlanoCrediario extends Entity<Integer>{

	private static final long serialVersionUID = -5832194782683678869L;

	/**
	 * Business code, kept apart from the inherited id that getParcelas uses in its query.
	 */
	private Integer codigo;
	private String descricao;
	private TipoJuros tipoJuros;
	private TipoAmortizacao tipoAmortizacao;
	private Date dataInicio;
	private Date dataFim;
	private double taxa;
	private double valorEntrada;
	private double percentualEntrada;
	private boolean calculaJurosEntrada;
	private TipoVencimento tipoVencimento;
	/**
	 * These day counts are primitive ints, so a plan whose values were never set reads 0 for each
	 * of them.
	 */
	private int diaVencimento;
	private Date dataPrimeiraParcela;
	private int diasAtePrimeiraParcela;
	private int diasEntreParcelas;
	private boolean diaFixo;
	private boolean proRata;
	private int diasAntesMesSubsequente;
	/**
	 * Limits are primitives, so an unset minimum or maximum reads as 0 rather than null.
	 */
	private int parcelasMin;
	private int parcelasMax;
	private double valorMin;
	private double valorMax;
	/**
	 * Each list from here on is paired with the id string after it; a null list means not loaded
	 * yet, not empty.
	 */
	private List<PlanoCrediarioParcela> parcelas;
	private String parcelasIds;
	private List<Finalizadora> finalizadoras;
	private String finalizadorasIds;	
	private List<Finalizadora> finalizadorasEntrada;
	private String finalizadorasEntradaIds;
	private List<Bandeira> bandeiras;
	private String bandeirasIds;
	private List<Loja> lojas;
	private String lojasIds;
	private List<MercadoriaSecaoGrupoSubgrupo> secoes;
	private String secoesIds;

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public TipoJuros getTipoJuros() {
		return tipoJuros;
	}

	public void setTipoJuros(TipoJuros tipoJuros) {
		this.tipoJuros = tipoJuros;
	}

	public TipoAmortizacao getTipoAmortizacao() {
		return tipoAmortizacao;
	}

	public void setTipoAmortizacao(TipoAmortizacao tipoAmortizacao) {
		this.tipoAmortizacao = tipoAmortizacao;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public double getTaxa() {
		return taxa;
	}

	public void setTaxa(double taxa) {
		this.taxa = taxa;
	}

	public double getValorEntrada() {
		return valorEntrada;
	}

	public void setValorEntrada(double valorEntrada) {
		this.valorEntrada = valorEntrada;
	}

	public double getPercentualEntrada() {
		return percentualEntrada;
	}

	public void setPercentualEntrada(double percentualEntrada) {
		this.percentualEntrada = percentualEntrada;
	}

	public boolean isCalculaJurosEntrada() {
		return calculaJurosEntrada;
	}

	public void setCalculaJurosEntrada(boolean calculaJurosEntrada) {
		this.calculaJurosEntrada = calculaJurosEntrada;
	}

	public TipoVencimento getTipoVencimento() {
		return tipoVencimento;
	}

	public void setTipoVencimento(TipoVencimento tipoVencimento) {
		this.tipoVencimento = tipoVencimento;
	}

	public int getDiaVencimento() {
		return diaVencimento;
	}

	public void setDiaVencimento(int diaVencimento) {
		this.diaVencimento = diaVencimento;
	}

	public Date getDataPrimeiraParcela() {
		return dataPrimeiraParcela;
	}

	public void setDataPrimeiraParcela(Date dataPrimeiraParcela) {
		this.dataPrimeiraParcela = dataPrimeiraParcela;
	}

	public int getDiasAtePrimeiraParcela() {
		return diasAtePrimeiraParcela;
	}

	public void setDiasAtePrimeiraParcela(int diasAtePrimeiraParcela) {
		this.diasAtePrimeiraParcela = diasAtePrimeiraParcela;
	}

	public int getDiasEntreParcelas() {
		return diasEntreParcelas;
	}

	public void setDiasEntreParcelas(int diasEntreParcelas) {
		this.diasEntreParcelas = diasEntreParcelas;
	}

	public boolean isDiaFixo() {
		return diaFixo;
	}

	public void setDiaFixo(boolean diaFixo) {
		this.diaFixo = diaFixo;
	}

	public boolean isProRata() {
		return proRata;
	}

	public void setProRata(boolean proRata) {
		this.proRata = proRata;
	}

	public int getDiasAntesMesSubsequente() {
		return diasAntesMesSubsequente;
	}

	public void setDiasAntesMesSubsequente(int diasAntesMesSubsequente) {
		this.diasAntesMesSubsequente = diasAntesMesSubsequente;
	}

	public int getParcelasMin() {
		return parcelasMin;
	}

	public void setParcelasMin(int parcelasMin) {
		this.parcelasMin = parcelasMin;
	}

	public int getParcelasMax() {
		return parcelasMax;
	}

	public void setParcelasMax(int parcelasMax) {
		this.parcelasMax = parcelasMax;
	}

	public double getValorMin() {
		return valorMin;
	}

	public void setValorMin(double valorMin) {
		this.valorMin = valorMin;
	}

	public double getValorMax() {
		return valorMax;
	}

	public void setValorMax(double valorMax) {
		this.valorMax = valorMax;
	}

	public String getParcelasIds() {
		return parcelasIds;
	}

	/**
	 * Stores the string and drops the cached installments. The reload in getParcelas queries by
	 * this plan's id, not by this string.
	 */
	public void setParcelasIds(String parcelasIds) {
		this.parcelasIds = parcelasIds;
		this.parcelas = null;
	}

	/**
	 * Loads once, on the first call, the installment rows whose planoCrediarioId equals the
	 * inherited id, ordered by parcela. The id is concatenated into the condition, so it must be
	 * set before the first call. The result stays cached until setParcelasIds or setParcelas
	 * replaces it.
	 */
	public List<PlanoCrediarioParcela> getParcelas() {
		if (parcelas == null) {
			parcelas = Dao.getDao(PlanoCrediarioParcelaDao.class).list("planoCrediarioId = "+id+" order by parcela");
		}
		return parcelas;
	}

	/**
	 * Replaces only the cached list; parcelasIds is left as it was.
	 */
	public void setParcelas(List<PlanoCrediarioParcela> parcelas) {
		this.parcelas = parcelas;
	}

	public String getFinalizadorasIds() {
		return finalizadorasIds;
	}

	/**
	 * Dropping the cache matters: after switching from one id string to another, the next
	 * getFinalizadoras loads the new set instead of returning the old list.
	 */
	public void setFinalizadorasIds(String finalizadorasIds) {
		this.finalizadorasIds = finalizadorasIds;
		this.finalizadoras = null;
	}

	/**
	 * Loaded lazily from finalizadorasIds and kept until a setter changes it. If listByIds returns
	 * null, the field stays null and the next call queries again.
	 */
	public List<Finalizadora> getFinalizadoras() {
		if (finalizadoras == null) {
			finalizadoras = Dao.getDao(FinalizadoraDao.class).listByIds(finalizadorasIds);
		}
		return finalizadoras;
	}

	/**
	 * Rewrites the id string from the new list, so persisting the string reflects what was set.
	 */
	public void setFinalizadoras(List<Finalizadora> finalizadoras) {
		this.finalizadoras = finalizadoras;
		this.finalizadorasIds = idsFromList(finalizadoras);
	}

	public String getFinalizadorasEntradaIds() {
		return finalizadorasEntradaIds;
	}

	public void setFinalizadorasEntradaIds(String finalizadorasEntradaIds) {
		this.finalizadorasEntradaIds = finalizadorasEntradaIds;
		this.finalizadorasEntrada = null;
	}

	/**
	 * Same pairing as finalizadoras, still through FinalizadoraDao, but with its own cache and its
	 * own id string.
	 */
	public List<Finalizadora> getFinalizadorasEntrada() {
		if (finalizadorasEntrada == null) {
			finalizadorasEntrada = Dao.getDao(FinalizadoraDao.class).listByIds(finalizadorasEntradaIds);
		}
		return finalizadorasEntrada;
	}

	public void setFinalizadorasEntrada(List<Finalizadora> finalizadorasEntrada) {
		this.finalizadorasEntrada = finalizadorasEntrada;
		this.finalizadorasEntradaIds = idsFromList(finalizadorasEntrada);
	}

	public String getBandeirasIds() {
		return bandeirasIds;
	}

	public void setBandeirasIds(String bandeirasIds) {
		this.bandeirasIds = bandeirasIds;
		this.bandeiras = null;
	}

	/**
	 * Lazy load of card brands from bandeirasIds; the cache is reset by setBandeirasIds and
	 * replaced by setBandeiras.
	 */
	public List<Bandeira> getBandeiras() {
		if (bandeiras == null) {
			bandeiras = Dao.getDao(BandeiraDao.class).listByIds(bandeirasIds);
		}
		return bandeiras;
	}

	public void setBandeiras(List<Bandeira> bandeiras) {
		this.bandeiras = bandeiras;
		this.bandeirasIds = idsFromList(bandeiras);
	}

	public String getLojasIds() {
		return lojasIds;
	}

	public void setLojasIds(String lojasIds) {
		this.lojasIds = lojasIds;
		this.lojas = null;
	}

	/**
	 * Lazy load of stores from lojasIds; the cache is reset by setLojasIds and replaced by
	 * setLojas.
	 */
	public List<Loja> getLojas() {
		if (lojas == null) {
			lojas = Dao.getDao(LojaDao.class).listByIds(lojasIds);
		}
		return lojas;
	}

	public void setLojas(List<Loja> lojas) {
		this.lojas = lojas;
		this.lojasIds = idsFromList(lojas);
	}
	
	public String getSecoesIds() {
		return secoesIds;
	}

	public void setSecoesIds(String secoesIds) {
		this.secoesIds = secoesIds;
		this.secoes = null;
	}
	
	/**
	 * Lazy load of sections from secoesIds through MercadoriaSecaoGrupoSubgrupoDao, cached until a
	 * setter changes it.
	 */
	public List<MercadoriaSecaoGrupoSubgrupo> getSecoes() {
		if (secoes == null) {
			secoes = Dao.getDao(MercadoriaSecaoGrupoSubgrupoDao.class).listByIds(secoesIds);
		}
		return secoes;
	}
	
	/**
	 * Keeps secoesIds in step with the list, as the other list setters do.
	 */
	public void setSecoes(List<MercadoriaSecaoGrupoSubgrupo> secoes) {
		this.secoes = secoes;
		this.secoesIds = idsFromList(secoes);
	}

}

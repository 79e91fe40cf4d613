/*
 * Holds a mass promotion: description, validity dates, discount type, when it applies, its item
 * rows and the stores where it is active. Items are loaded once by this promotion's id, in id
 * order. Active stores are kept as an id string plus a list loaded lazily from it, and each setter
 * keeps the two in step.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.PromocaoMassivaItemDao;
import daldanor.integracao.crm.configs.TipoDescontoPromocaoMassiva;
import daldanor.integracao.crm.configs.TipoQuandoAplicarPromocaoMassiva;

import java.util.Date;
import java.util.List;

public class PromocaoMassiva extends Entity<Integer> {

	private static final long serialVersionUID = 1L;

	private String descricao;
	private Date dataInicio;
	private Date dataFim;
	private TipoDescontoPromocaoMassiva tipoDesconto;
	private TipoQuandoAplicarPromocaoMassiva quandoAplicar;
	private List<PromocaoMassivaItem> itens;
	private String lojasAtivasId;
	private List<Loja> lojasAtivas;
	
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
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
	
	public TipoDescontoPromocaoMassiva getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(TipoDescontoPromocaoMassiva tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public TipoQuandoAplicarPromocaoMassiva getQuandoAplicar() {
		return quandoAplicar;
	}

	public void setQuandoAplicar(TipoQuandoAplicarPromocaoMassiva quandoAplicar) {
		this.quandoAplicar = quandoAplicar;
	}

	/**
	 * Cached after the first load. The id is concatenated into the filter, so it must be assigned
	 * before the first call.
	 */
	public List<PromocaoMassivaItem> getItens() {
		if(itens == null) {
			itens = Dao.getDao(PromocaoMassivaItemDao.class).list("promocaoMassivaId = "+id+" order by id");
		}
		return itens;
	}

	public void setItens(List<PromocaoMassivaItem> itens) {
		this.itens = itens;
	}
	
	public String getLojasAtivasId() {
		return lojasAtivasId;
	}

	/**
	 * Stores the active-store id string and drops the cached list, so getLojasAtivas reloads from
	 * the new string.
	 */
	public void setLojasId(String lojasAtivasId) {
		this.lojasAtivasId = lojasAtivasId;
		this.lojasAtivas = null;
	}

	/**
	 * Loaded from lojasAtivasId through LojaDao.listByIds and kept until one of the setters
	 * changes it.
	 */
	public List<Loja> getLojasAtivas() {
		if (lojasAtivas == null) {
			lojasAtivas = Dao.getDao(LojaDao.class).listByIds(lojasAtivasId);
		}
		return lojasAtivas;
	}

	/**
	 * Derives the id string from the list before caching the list itself.
	 */
	public void setLojasAtivas(List<Loja> lojasAtivas) {
		this.lojasAtivasId = Entity.idsFromList(lojasAtivas);
		this.lojasAtivas = lojasAtivas;
	}
}

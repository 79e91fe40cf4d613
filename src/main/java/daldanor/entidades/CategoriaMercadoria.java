/*
 * Product category entity that forms a tree through paiId. Its parent, product, element, stores
 * and points of sale are kept as id fields plus cached objects loaded on demand through DAOs.
 * Setters that take objects update the matching id, and setters that take ids clear the cached
 * object or leave the getter to detect the mismatch.
 */
package daldanor.entidades;

import daldanor.common.persistance.DaldanorMidia;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.Utils;
import daldanor.daos.CategoriaMercadoriaDao;
import daldanor.daos.ElementoDao;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvDao;

import java.util.List;

public class CategoriaMercadoria extends Entity<Integer> {

	private static final long serialVersionUID = 6645477928277021766L;

	transient private CategoriaMercadoria pai;
	private Integer paiId;
	private String descricao;
	private DaldanorMidia imagem;
	private boolean combo;
	private boolean temFilho;
	private int mercadoriaId;
	transient private Mercadoria mercadoria;
	private int elementoId;
	transient private Elemento elemento;
	private String lojasId;
	private List<Loja> lojas;
	private String pdvsId;
	private List<Pdv> pdvs;
	private String mercadoriaCodigo;

	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public CategoriaMercadoria getPai() {
		// Reloads when nothing is cached or the cached parent's id, compared through Utils.ubx,
		// differs from paiId.
		if (pai == null || Utils.ubx(paiId) != Utils.ubx(pai.getId()))
			setPai(Dao.getDao(CategoriaMercadoriaDao.class).find(paiId));
		return pai;
	}

	public void setPai(CategoriaMercadoria pai) {
		paiId = pai != null ? pai.getId() : null;
		this.pai = pai;
	}

	public Integer getPaiId() {
		return paiId;
	}

	
	/**
	 * Clearing the cache forces the next getPai to look up the new id.
	 */
	public void setPaiId(Integer paiId) {
		this.paiId = paiId;
		this.pai = null;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public DaldanorMidia getImagem() {
		return imagem;
	}

	public void setImagem(DaldanorMidia imagem) {
		this.imagem = imagem;
	}

	public boolean isCombo() {
		return combo;
	}

	public void setCombo(boolean combo) {
		this.combo = combo;
	}

	public boolean isTemFilho() {
		return temFilho;
	}

	public void setTemFilho(boolean temFilho) {
		this.temFilho = temFilho;
	}

	/**
	 * An id of 0 means none; a null lookup result sets mercadoriaId back to 0.
	 */
	public Mercadoria getMercadoria() {
		if(mercadoria == null || mercadoriaId != mercadoria.getId()) {
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}
		return mercadoria;
	}

	public void setMercadoria(Mercadoria mercadoria) {
		mercadoriaId = mercadoria != null ? mercadoria.getId() : 0;
		this.mercadoria = mercadoria;
	}

	public int getMercadoriaId() {
		return mercadoriaId;
	}

	public void setMercadoriaId(int mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
		this.mercadoria = null;
	}

	public String getMercadoriaCodigo() {
		return mercadoriaCodigo;
	}

	public void setMercadoriaCodigo(String mercadoriaCodigo) {
		this.mercadoriaCodigo = mercadoriaCodigo;
	}

	/**
	 * Not cached: runs a query on every call, filtering by this category's id, so id 7 gives
	 * "paiId = 7".
	 */
	public List<CategoriaMercadoria> getFilhos() {
		return Dao.getDao(CategoriaMercadoriaDao.class).list("paiId = " + id);
	}

	public String getLojasId() {
		return lojasId;
	}

	public void setLojasId(String lojasId) {
		this.lojasId = lojasId;
		lojas = null;
	}

	/**
	 * Loaded once from the lojasId string and cached until setLojasId clears it.
	 */
	public List<Loja> getLojas() {
		if (lojas == null)
			lojas = Dao.getDao(LojaDao.class).listByIds(lojasId);
		return lojas;
	}

	/**
	 * Keeps the id string in step with the list through idsFromList.
	 */
	public void setLojas(List<Loja> lojas) {
		this.lojasId = idsFromList(lojas);
		this.lojas = lojas;
	}

	public String getPdvsId() {
		return pdvsId;
	}

	public void setPdvsId(String pdvsId) {
		this.pdvsId = pdvsId;
		pdvs = null;
	}

	public List<Pdv> getPdvs() {
		if (pdvs == null)
			pdvs = Dao.getDao(PdvDao.class).listByIds(pdvsId);
		return pdvs;
	}

	public void setPdvs(List<Pdv> pdvs) {
		this.pdvsId = idsFromList(pdvs);
		this.pdvs = pdvs;
	}

	public int getElementoId() {
		return elementoId;
	}

	/**
	 * The cached element is not cleared here; getElemento compares ids and reloads on mismatch.
	 */
	public void setElementoId(int elementoId) {
		this.elementoId = elementoId;
	}

	public Elemento getElemento() {
		if(elemento == null || elementoId != elemento.getId()) {
			setElemento(Dao.getDao(ElementoDao.class).find(elementoId));
		}
		return elemento;
	}

	public void setElemento(Elemento elemento) {
		elementoId = (elemento != null) ? elemento.getId() : 0;
		this.elemento = elemento;
	}
}

/*
 * Holds one product line of a mass promotion, with its price and quantity. It keeps the promotion
 * and the product by id, plus transient cached entities. Each getter refetches through its DAO
 * when the cache is empty or out of step with the id. It stores the result through the setter, so
 * the id and the entity stay matched.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PromocaoMassivaDao;

import java.util.Objects;

public class PromocaoMassivaItem extends Entity<Integer> {

	private static final long serialVersionUID = 1L;
	
	private int promocaoMassivaId;
	private transient PromocaoMassiva promocaoMassiva;
	private Integer mercadoriaId;
	private transient Mercadoria mercadoria;
	private double preco;
	private double qtde;
	
	public void setPromocaoMassivaId(int promocaoMassivaId) {
		this.promocaoMassivaId = promocaoMassivaId;
	}
	
	public int getPromocaoMassivaId() {
		return promocaoMassivaId;
	}
	
	public PromocaoMassiva getPromocaoMassiva() {
		// Because the fetched value goes through setPromocaoMassiva, a null lookup result resets
		// promocaoMassivaId to 0.
		if (promocaoMassiva == null || promocaoMassivaId != promocaoMassiva.getId()) {
			setPromocaoMassiva(Dao.getDao(PromocaoMassivaDao.class).find(promocaoMassivaId));
		}
		return promocaoMassiva;
	}
	
	public void setPromocaoMassiva(PromocaoMassiva promocaoMassiva) {
		// The id is a primitive int, so null maps to 0.
		if (promocaoMassiva != null) {
			promocaoMassivaId = promocaoMassiva.getId();
		} else {
			promocaoMassivaId = 0;
		}
		this.promocaoMassiva = promocaoMassiva;
	}
	
	public void setMercadoriaId(Integer mercadoriaId) {
		this.mercadoriaId = mercadoriaId;
	}
	
	public Integer getMercadoriaId() {
		return mercadoriaId;
	}
	
	public Mercadoria getMercadoria() {
		// Objects.equals handles the boxed mercadoriaId. A null lookup result, passed through
		// setMercadoria, sets mercadoriaId to null.
		if (mercadoria == null || !Objects.equals(mercadoriaId, mercadoria.getId())) {
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}
		return mercadoria;
	}
	
	public void setMercadoria(Mercadoria mercadoria) {
		if (mercadoria != null) {
			mercadoriaId = mercadoria.getId();
		} else {
			mercadoriaId = null;
		}
		this.mercadoria = mercadoria;
	}
	
	public double getPreco() {
		return preco;
	}
	
	public void setPreco(double preco) {
		this.preco = preco;
	}
	
	public double getQtde() {
		return qtde;
	}
	
	public void setQtde(double qtde) {
		this.qtde = qtde;
	}
	
}

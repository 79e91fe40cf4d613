/*
 * Links a promotion to one store by id and caches the Loja. The cached store is refetched whenever
 * its id differs from lojaId.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;

import java.util.Objects;

public class PromocaoLoja extends Entity<Integer> {

	private static final long serialVersionUID = -1482817142500257787L;

	private int promocaoId;
	private Integer lojaId;
	private transient Loja loja;

	public int getPromocaoId() {
		return promocaoId;
	}

	public void setPromocaoId(int promocaoId) {
		this.promocaoId = promocaoId;
	}

	public Loja getLoja() {
		// Objects.equals compares the boxed lojaId with the cached id without unboxing, so a null
		// lojaId does not throw here.
		if (loja == null || !Objects.equals(lojaId, loja.getId())) {
			loja = Dao.getDao(LojaDao.class).find(this.lojaId);
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		// Passing null clears lojaId to null rather than to 0.
		if (loja != null) {
			lojaId = loja.getId();
		} else {
			lojaId = null;
		}
		this.loja = loja;
	}

	public Integer getLojaId() {
		return lojaId;
	}

	public void setLojaId(Integer lojaId) {
		this.lojaId = lojaId;
	}

}

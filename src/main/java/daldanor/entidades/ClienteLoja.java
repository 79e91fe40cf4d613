/*
 * Links one Cliente to one Loja by id, loading each object lazily through its DAO and keeping the
 * id and the cached object in step.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ClienteDao;
import daldanor.daos.LojaDao;

public class ClienteLoja extends Entity<Integer> {

	private static final long serialVersionUID = -626760794168390358L;

	private int clienteid;
	transient private Cliente cliente;
	private int lojaid;
	transient private Loja loja;

	public void setClienteId(int clienteid) {
		this.clienteid = clienteid;
	}

	public int getClienteId() {
		return clienteid;
	}

	public Cliente getCliente() {
		// Queries only when the id is positive and nothing is cached, or the cached id differs;
		// with id 0 and no cache it returns null without a lookup.
		if ((cliente == null && clienteid > 0) || (cliente != null && cliente.getId() != clienteid)) {
			setCliente(Dao.getDao(ClienteDao.class).find(clienteid));
		}
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		if (cliente != null) {
			this.clienteid = cliente.getId();
		} else {
			clienteid = 0;
		}
		this.cliente = cliente;
	}

	public int getLojaId() {
		return lojaid;
	}

	/**
	 * The cached Loja is kept; getLoja sees the changed id and reloads.
	 */
	public void setLojaId(int lojaid) {
		this.lojaid = lojaid;
	}

	public Loja getLoja() {
		if ((loja == null && lojaid > 0) || (loja != null && loja.getId() != lojaid)) {
			setLoja(Dao.getDao(LojaDao.class).find(lojaid));
		}
		return loja;
	}

	public void setLoja(Loja loja) {
		if (loja != null) {
			lojaid = loja.getId();
		} else {
			lojaid = 0;
		}
		this.loja = loja;
	}
}

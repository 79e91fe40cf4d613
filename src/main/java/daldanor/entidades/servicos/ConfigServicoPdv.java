/*
 * Links a service configuration to a point of sale by id, and loads each related object lazily
 * through Dao.getDao into a transient cache field. The ids are the serialized state, while the
 * transient cached objects are left out of Java serialization and reloaded on demand.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.PdvDao;
import daldanor.entidades.Pdv;

public class ConfigServicoPdv extends Entity<Integer> {

	private static final long serialVersionUID = 1L;

	public ConfigServicoPdv() {
	}

	private int configServicoId;
	private transient ConfigServico configServico;

	private int pdvId;
	private transient Pdv pdv;

	/**
	 * pdvCodigo and pdvGuidDispositivo are copies that their getters overwrite from the loaded Pdv
	 * on every call.
	 */
	private int pdvCodigo;
	private String pdvGuidDispositivo;

	public int getConfigServicoId() {
		return configServicoId;
	}

	public void setConfigServicoId(int configServicoId) {
		this.configServicoId = configServicoId;
	}

	public int getPdvId() {
		return pdvId;
	}

	public void setPdvId(int pdvId) {
		this.pdvId = pdvId;
		// Clearing the cached Pdv makes getPdv load the Pdv for the new id on its next call.
		this.pdv = null;
	}

	public Pdv getPdv() {
		// The load happens only while nothing is cached. If find returns null, the next call tries
		// again.
		if (pdv == null) {
			pdv = Dao.getDao(PdvDao.class).find(pdvId);
		}
		return pdv;
	}

	public int getPdvCodigo() {
		// This goes through getPdv, so it may query the DAO, and a null Pdv from find ends in a
		// NullPointerException.
		pdvCodigo = getPdv().getCodigo();
		return pdvCodigo;
	}

	public String getPdvGuidDispositivo() {
		pdvGuidDispositivo = getPdv().getGuidDispositivo();
		return pdvGuidDispositivo;
	}

	public ConfigServico getConfigServico() {
		// The id comparison also forces a reload after setConfigServicoId changes the id, for
		// example to 7 while the cached object has id 5, because that setter leaves the cache in
		// place.
		if (configServico == null || configServico.getId() != configServicoId) {
			// Going through setConfigServico rewrites configServicoId from the result, so a null
			// result from find sets the id to 0.
			setConfigServico(Dao.getDao(ConfigServicoDao.class).find(configServicoId));
		}
		return configServico;
	}

	public void setConfigServico(ConfigServico configServico) {
		this.configServico = configServico;
		if (configServico != null) {
			configServicoId = configServico.getId();
		} else {
			// Clearing the object also zeroes the id, which keeps the id and the cache consistent.
			configServicoId = 0;
		}
	}
}

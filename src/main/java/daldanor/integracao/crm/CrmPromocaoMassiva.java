/*
 * Serializable holder for one mass promotion: its name, start and end dates and the list of its
 * items. The item list starts empty, so getItens returns a non-null list unless setItens was given
 * null.
 */
package daldanor.integracao.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mass promotion read from a CRM, loaded by the central server into PromocaoMassiva.
 */
public class CrmPromocaoMassiva implements Serializable {
	private static final long serialVersionUID = 1L;

	private String nomePromocao;
	private Date dtaInicio;
	private Date dtaFim;
	/**
	 * setItens stores the caller's list reference, so later changes made through that list show up
	 * here.
	 */
	private List<CrmPromocaoMassivaItem> itens = new ArrayList<>();

	public String getNomePromocao() {
		return nomePromocao;
	}

	public void setNomePromocao(String nomePromocao) {
		this.nomePromocao = nomePromocao;
	}

	public Date getDtaInicio() {
		return dtaInicio;
	}

	public void setDtaInicio(Date dtaInicio) {
		this.dtaInicio = dtaInicio;
	}

	public Date getDtaFim() {
		return dtaFim;
	}

	public void setDtaFim(Date dtaFim) {
		this.dtaFim = dtaFim;
	}

	public List<CrmPromocaoMassivaItem> getItens() {
		return itens;
	}

	public void setItens(List<CrmPromocaoMassivaItem> itens) {
		this.itens = itens;
	}

}

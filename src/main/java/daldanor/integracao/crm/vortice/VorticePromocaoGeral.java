/*
 * Plain mutable bean holding a promotion's name, start, end and item list; it does no checking or
 * date conversion, so every value is kept exactly as set.
 */
package daldanor.integracao.crm.vortice;

import java.util.ArrayList;
import java.util.List;

/**
 * General (mass) promotion of the CRM; dates come as ISO date-time text.
 */
public class VorticePromocaoGeral {
	private String nomePromocao;
	private String dtaInicio;
	private String dtaFim;
	/**
	 * Starts as an empty list so items can be added through getItens at once; setItens replaces it
	 * and can put null back.
	 */
	private List<VorticePromocaoGeralItens> itens = new ArrayList<>();

	public String getNomePromocao() {
		return nomePromocao;
	}

	public void setNomePromocao(String nomePromocao) {
		this.nomePromocao = nomePromocao;
	}

	public String getDtaInicio() {
		return dtaInicio;
	}

	public void setDtaInicio(String dtaInicio) {
		this.dtaInicio = dtaInicio;
	}

	public String getDtaFim() {
		return dtaFim;
	}

	public void setDtaFim(String dtaFim) {
		this.dtaFim = dtaFim;
	}

	public List<VorticePromocaoGeralItens> getItens() {
		return itens;
	}

	public void setItens(List<VorticePromocaoGeralItens> itens) {
		this.itens = itens;
	}

}

/*
 * Describes a workflow event: its type, whether it runs synchronously, and a comma-separated list
 * of requested items that pedeDado checks.
 */
package daldanor.pdv.workflow;

import java.util.ArrayList;
import java.util.List;

public class WorkFlowEvento {
	
	private TipoEventoWorkFlow tipoEventoWorkFlow;
	private String dadosAuxiliares;
	private boolean sincrono = true;
	private List<String> dados;
	
	/**
	 * The constructor parses dadosAuxiliares in the same way as setDadosAuxiliares, so pedeDado
	 * answers for the requested items.
	 */
	public WorkFlowEvento (TipoEventoWorkFlow tipoEventoWorkFlow, String dadosAuxiliares, boolean sincrono){
		this.tipoEventoWorkFlow = tipoEventoWorkFlow;
		setDadosAuxiliares(dadosAuxiliares);
		this.sincrono = sincrono;
	}
	
	public TipoEventoWorkFlow getTipoEventoWorkFlow() {
		return tipoEventoWorkFlow;
	}
	
	public void setTipoEventoWorkFlow(TipoEventoWorkFlow tipoEventoWorkFlow) {
		this.tipoEventoWorkFlow = tipoEventoWorkFlow;
	}
	
	public String getDadosAuxiliares() {
		return dadosAuxiliares;
	}
	
	/**
	 * Example: "CPF, Nome" becomes [cpf, nome]; entries are trimmed and lowercased, and an empty
	 * string gives a single empty entry.
	 */
	public void setDadosAuxiliares(String dadosAuxiliares) {
		if (dadosAuxiliares != null) {
			String[] s = dadosAuxiliares.split("\\,");
			dados = new ArrayList<>(s.length);					
			for (String d: s) {
				dados.add(d.trim().toLowerCase());
			}
		}
		this.dadosAuxiliares = dadosAuxiliares;
	}

	public boolean isSincrono() {
		return sincrono;
	}

	public void setSincrono(boolean sincrono) {
		this.sincrono = sincrono;
	}
	
	/**
	 * Exact, case-sensitive lookup in the normalized list, so pass lowercase: with [cpf], "cpf"
	 * gives true and "CPF" gives false; gives false when no list has been parsed.
	 */
	public boolean pedeDado(String dado) {
		
		if (dados != null) {
			return dados.contains(dado);
		}
		
		return false;
		
	}


}

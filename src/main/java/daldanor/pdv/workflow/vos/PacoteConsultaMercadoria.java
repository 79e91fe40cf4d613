package daldanor.pdv.workflow.vos;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Mercadoria;

/**
 * Web service: consultarMercadoria
 */
public class PacoteConsultaMercadoria {
	
	/**
	 * Sempre teremos uma leitura de dispositivo de entrada antes de fazer a consulta de mercadoria.
	 */
	private DispositivoEntrada dispositivoEntrada;
	
	/**
	 * Dados da mercadoria consultada.
	 */
	private Mercadoria mercadoria;
	
	/**
	 * Holds the input device reading that precedes the merchandise lookup, plus the looked-up
	 * merchandise; both start null until set.
	 */
	public DispositivoEntrada getDispositivoEntrada() {
		return dispositivoEntrada;
	}
	
	public void setDispositivoEntrada(DispositivoEntrada dispositivoEntrada) {
		this.dispositivoEntrada = dispositivoEntrada;
	}
	
	public Mercadoria getMercadoria() {
		return mercadoria;
	}
	
	public void setMercadoria(Mercadoria mercadoria) {
		this.mercadoria = mercadoria;
	}
}

package daldanor.pdv.impressao.dispositivo;

import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.portas.DaldanorPort;

/**
 * Where a printer is and how it is reached: its port and kind of connection.
 */
public abstract class DispositivoTipo {

	public enum Tipo {
		/**
		 * getTipo of DispositivoImpressao never returns BLUETOOTH.
		 */
		SERIAL, USB, REDE, BLUETOOTH, INTEGRADO
	}

	private DaldanorPort porta;
	/**
	 * Null until set. DispositivoImpressao treats null as USB.
	 */
	private PdvDispositivoTipoComunicacao tipoComunicacao;

	public abstract Tipo getTipo();

	public DaldanorPort getPorta() {
		return porta;
	}

	public void setPorta(DaldanorPort porta) {
		this.porta = porta;
	}

	public PdvDispositivoTipoComunicacao getTipoComunicacao() {
		return tipoComunicacao;
	}

	public void setTipoComunicacao(PdvDispositivoTipoComunicacao tipoComunicacao) {
		this.tipoComunicacao = tipoComunicacao;
	}
}

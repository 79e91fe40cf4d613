package daldanor.pdv.workflow.vos;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.TipoDado;

import java.util.List;

/**
 * Web service: solicitarDados
 * 
 * Pacote dados auxiliares da mercadoria para leitura correta via dispositivo de entrada. 
 */
public class PacoteSolicitaDados {
	
	/**
	 * Mensagem a ser apresentada onde orientará o usuário qual informação deve ser entrada na venda.
	 */
	private String mensagem;
	
	/**
	 * Indica que tipo de dado deve ser digitado, para isso validará os dados de entrada.
	 */
	private TipoDado tipoDado;
	
	/**
	 * Lista de dispositivos permitidos para entrada. 
	 */
	private List<DispositivoEntrada> dispositivosPermitidos;
	
	/**
	 * Valor padrão. Geralmente é usado quando digitado o primeiro dígito. Opcional
	 */
	private String valorPadrao;
	
	/**
	 * Tempo em que a mensagem ficará na tela
	 */
	private int tempoEspera;
	
	/**
	 * Describes a data prompt: the message shown, the expected data type, the allowed input
	 * devices, an optional default value and how long the message stays up.
	 */
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public TipoDado getTipoDado() {
		return tipoDado;
	}

	public void setTipoDado(TipoDado tipoDado) {
		this.tipoDado = tipoDado;
	}

	public List<DispositivoEntrada> getDispositivosPermitidos() {
		return dispositivosPermitidos;
	}

	public void setDispositivosPermitidos(List<DispositivoEntrada> dispositivosPermitidos) {
		this.dispositivosPermitidos = dispositivosPermitidos;
	}

	public String getValorPadrao() {
		return valorPadrao;
	}

	public void setValorPadrao(String valorPadrao) {
		this.valorPadrao = valorPadrao;
	}

	/**
	 * Primitive int, so an unset wait time reads as zero; the unit is not fixed by this class.
	 */
	public int getTempoEspera() {
		
		return tempoEspera;
	}

	public void setTempoEspera(int tempoEspera) {
		this.tempoEspera = tempoEspera;
	}
}

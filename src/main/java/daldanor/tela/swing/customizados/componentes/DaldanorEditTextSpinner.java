/*
 * Wraps the inherited field between "-" and "+" buttons that step an integer value, never going
 * below zero. A button press stores the new value directly, then sends it into the shared
 * EntradaDado queue as a LIMPA entry followed by one TECLA entry per digit. While those digits are
 * queued, ignoraTecla is set so that echoTecla drops keys. isIgnoraTecla clears the flag once the
 * entry buffer holds exactly one character.
 */
package daldanor.tela.swing.customizados.componentes;

import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class DaldanorEditTextSpinner extends DaldanorEditText{
	private static final long serialVersionUID = 1L;
	private DaldanorButton decrementButton;
	private DaldanorButton incrementButton;
	private JPanel panel;
	private boolean ignoraTecla ;
	private EntradaDado entradaDado;

	public DaldanorEditTextSpinner(JsonObject propriedades) {
		// The superclass has already put its painel in CENTER. The panel added by initComponentes
		// takes over that BorderLayout slot and becomes the text field's new parent.
		super(propriedades);
		initComponentes(propriedades);
		ignoraTecla = false;
		entradaDado = PdvDaldanor.get().getEntradaDado();
		
	}

	private void initComponentes(JsonObject propriedades) {
		
		decrementButton = new DaldanorButton(propriedades);
		// Buttons are 30 pixels wide and as tall as the field's preferred height.
		decrementButton.setPreferredSize(new Dimension(30, getEdit().getPreferredSize().height));
		decrementButton.setText("-");

		incrementButton = new DaldanorButton(propriedades);
		incrementButton.setPreferredSize(new Dimension(30, getEdit().getPreferredSize().height));
		incrementButton.setText("+");

		
		panel = new JPanel(new BorderLayout());
		
		panel.add(decrementButton, BorderLayout.WEST);
		panel.add(getEdit(), BorderLayout.CENTER);
		panel.add(incrementButton, BorderLayout.EAST);
		panel.setBackground(getBackground());
		add(panel, BorderLayout.CENTER);
		
		decrementButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateValue(-1);
			}
		});
		
		incrementButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateValue(1);
			}
		});
	}
	
	private void updateValue(int inc) {
		try {
			setFocus();
			String currentText = getTexto();
			// Empty text counts as 0. Non-numeric text throws NumberFormatException, and the catch
			// below resets the value to "0".
			int value = currentText.isEmpty() ? 0 : Integer.parseInt(currentText);
			if (inc < 0){
				value = value - 1;
			}else {
				value = value + 1;
			}
			// Decrementing from 0 gives -1, which is clamped back to 0.
			value = value < 0 ? 0 : value;
			getEdit().setText(String.valueOf(value));
			// setTexto also applies the superclass formatting and truncation to the new value.
			setTexto(String.valueOf(value));
			// Clearing comes first, so the queue receives, for example for 12, LIMPA, then "1",
			// then "2".
			limpaDado();
			insereDado(String.valueOf(value), Operacao.TECLA);
		} catch (NumberFormatException ex) {
			setTexto("0");
		}
	}
	
	private void limpaDado() {
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.operacao = Operacao.LIMPA;
		dado.valor = Tecla.LIMPA;
		dado.dispositivo = DispositivoEntrada.TECLADO;
		entradaDado.insereDado(dado);
	}

	private void insereDado(String numeros, Operacao op) {
		for (int i = 0; i < numeros.length(); i++) {
			insereTecla(String.valueOf(numeros.charAt(i)));
			// The flag is set right after the first digit is queued, so echoTecla ignores keys
			// from then on.
			ignoraTecla = true;
		}

	}
	private void insereTecla(String num) {
		
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.operacao = Operacao.TECLA;
		dado.valor = Tecla.fromDescricao(String.valueOf(num));
		dado.dispositivo = DispositivoEntrada.TECLADO;
		entradaDado.insereDado(dado);
	}
	@Override
	public void echoTecla(Tecla valor) {
		if (!isIgnoraTecla()) {
			super.echoTecla(valor);
		}
	}

	private boolean isIgnoraTecla() {
		boolean ret = ignoraTecla;
		// The flag is cleared only when the buffer length is exactly 1. The value returned is the
		// one before clearing, so the key that triggers the reset is still ignored.
		if (entradaDado.getBufferEntrada().toString().length() == 1) {
			ignoraTecla = ignoraTecla ? false : ignoraTecla;
		}
		return ret;
	}

}

/*
 * Opens the first FTDI device at 9600 baud when built and writes one-character commands to it.
 * Turning any light on first sends the all-off command, so only one light is lit at a time. The
 * lit flags from the superclass skip a command when that light is already on. Turning off any
 * single light turns them all off.
 */
package daldanor.dispositivos.poste;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.dispositivos.DaldanorPosteSinalizacao;

import ftdi.FtdiD2xx;

import java.io.IOException;

/**
 * Laurenti signal post reached through the FTDI library instead of a serial port. Same commands as
 * DaldanorPosteSinalizacaoLaurenti: "0" turns all lights off, "1"/"2"/"3" turn on green, yellow
 * or red.
 */
public class DaldanorPosteSinalizacaoLaurenteFtdi extends DaldanorPosteSinalizacao {

	private final FtdiD2xx dispositivo;

	public DaldanorPosteSinalizacaoLaurenteFtdi() {
		try {
			// Opens device index 0. If it cannot be opened, an EnvironmentException is thrown, so
			// no instance exists without a device.
			dispositivo = FtdiD2xx.open(0);
			dispositivo.setBaudRate(9600);
		} catch (IOException e) {
			throw new EnvironmentException("Não foi possível abrir o poste de sinalização (FTDI)", e);
		}
	}

	private void envia(String comando) {
		try {
			// Failures to write are logged and not thrown.
			dispositivo.write(comando.getBytes());
		} catch (IOException e) {
			DaldanorLogger.error("Falha ao enviar ao poste de sinalização (FTDI)", e);
		}
	}

	private void acende(String comando) {
		// Sending "0" first also clears all three flags, so afterwards only the caller's flag
		// becomes true.
		apagaTodos();
		envia(comando);
	}

	@Override
	public void apagaTodos() {
		envia("0");
		verdeAceso = false;
		amareloAceso = false;
		vermelhoAceso = false;
	}

	@Override
	public void acendeVerde() {
		if (!verdeAceso) {
			acende("1");
			verdeAceso = true;
		}
	}

	@Override
	public void apagaVerde() {
		// No command exists for one light, so each apaga method turns all of them off.
		apagaTodos();
	}

	@Override
	public void acendeAmarelo() {
		if (!amareloAceso) {
			acende("2");
			amareloAceso = true;
		}
	}

	@Override
	public void apagaAmarelo() {
		apagaTodos();
	}

	@Override
	public void acendeVermelho() {
		if (!vermelhoAceso) {
			acende("3");
			vermelhoAceso = true;
		}
	}

	@Override
	public void apagaVermelho() {
		apagaTodos();
	}

	@Override
	public void close() {
		dispositivo.close();
	}
}

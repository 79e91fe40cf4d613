/*
 * Runs one enrol-and-login check on three fingerprint reader drivers, with synthetic fingerprint
 * images chosen through a system property. The enrolment capture goes through Java serialization
 * before it is compared. A new capture of the same seed must match it, and a capture from another
 * seed must not. The property is cleared after each test.
 */
package daldanor.dispositivos.biometria;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import daldanor.dispositivos.DaldanorBiometria;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import stubs.dispositivos.biometria.Dedo;

/**
 * Job 6 for each reader SDK: enrol a finger (the capture is stored serialized, as in
 * Usuario.biometria), then a new capture of the same finger logs in and another finger does not.
 */
public class BiometriaSdkTest {

	private static File dedo(long semente) throws Exception {
		// Dedo.gera renders the image for the seed; it is written as PNG to a temp file removed
		// when the JVM exits.
		File f = File.createTempFile("dedo" + semente, ".png");
		f.deleteOnExit();
		ImageIO.write(Dedo.gera(semente), "png", f);
		return f;
	}

	/**
	 * Writes and reads the result back through Java serialization, so comparisons use a copy as
	 * stored; a non-serializable field would throw NotSerializableException here.
	 */
	private static DaldanorBiometriaRetorno guarda(DaldanorBiometriaRetorno r) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(b)) {
			o.writeObject(r);
		}
		try (ObjectInputStream i = new ObjectInputStream(new ByteArrayInputStream(b.toByteArray()))) {
			return (DaldanorBiometriaRetorno) i.readObject();
		}
	}

	private static void cadastraEEntra(DaldanorBiometria leitor) throws Exception {
		// The captures that follow use the image this property names, seed 11 here.
		System.setProperty(Dedo.PROPRIEDADE, dedo(11).getPath());
		DaldanorBiometriaRetorno cadastro = leitor.iniciaLeitor();
		assertNotNull(cadastro);
		assertNull(cadastro.getMsgErro());
		DaldanorBiometriaRetorno cadastrado = guarda(cadastro);

		DaldanorBiometriaRetorno mesmoDedo = leitor.iniciaLeitor();
		// validaLeitura takes the new capture first and the stored enrolment second.
		assertTrue(leitor.validaLeitura(mesmoDedo, cadastrado));

		System.setProperty(Dedo.PROPRIEDADE, dedo(12).getPath());
		DaldanorBiometriaRetorno outroDedo = leitor.iniciaLeitor();
		assertFalse(leitor.validaLeitura(outroDedo, cadastrado));
	}

	@After
	public void tiraDedo() {
		System.clearProperty(Dedo.PROPRIEDADE);
	}

	@Test
	public void controlId() throws Exception {
		cadastraEEntra(new DaldanorBiometriaControlID());
	}

	@Test
	public void uareU4500() throws Exception {
		cadastraEEntra(new DaldanorBiometriaFPrint4500Impl());
	}

	@Test
	public void futronic() throws Exception {
		cadastraEEntra(new DaldanorBiometriaFutronic());
	}
}

/*
 * Checks how ExceptionHandler labels exceptions. A processed UserException set on a response keeps
 * its type prefix and its cause through Java serialization. tipo maps each exception class to a
 * label, and a plain ConnectException falls under APPLICATION_EXCEPTION.
 */
package daldanor.common.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;

import org.junit.Test;

import daldanor.common.process.ResponseObjectResult;
import daldanor.common.process.ResponseResult;

public class ExceptionHandlerTest {

	@Test
	public void marcaOTipoNaRespostaSerializada() throws Exception {
		ResponseObjectResult resposta = new ResponseObjectResult();
		resposta.setProcessedException(new ExceptionHandler().processException(new UserException("Loja/Pdv não encontrado")));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A round trip through ObjectOutputStream and ObjectInputStream, so the assertions see the
		// copy that a receiver of the serialized response would get.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(resposta);
		}
		ResponseResult lida;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			lida = (ResponseResult) in.readObject();
		}
		assertFalse(lida.isProcessOk());
		// The string joins the type label and the message with a colon and a space.
		assertEquals("USER_EXCEPTION: Loja/Pdv não encontrado", lida.getExceptionString());
		assertTrue(lida.getProcessedException().getCause() instanceof UserException);
	}

	@Test
	public void tiposDasExcecoes() {
		assertEquals("ABORT_EXCEPTION", ExceptionHandler.tipo(new AbortException("x")));
		assertEquals("ENVIRONMENT_EXCEPTION", ExceptionHandler.tipo(new EnvironmentException("x")));
		assertEquals("VIEW_PERMISSION_EXCEPTION", ExceptionHandler.tipo(new ViewPermissionException("x")));
		assertEquals("APPLICATION_EXCEPTION", ExceptionHandler.tipo(new ConnectException("recusada")));
	}
}

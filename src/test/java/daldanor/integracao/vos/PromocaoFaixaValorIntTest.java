/*
 * Checks that the project's Gson reads fractional range quantities, such as 2.356, into a
 * PromocaoFaixaValorInt without losing their decimals.
 */
package daldanor.integracao.vos;

import static org.junit.Assert.assertEquals;

import daldanor.common.serializer.DaldanorGson;

import org.junit.Test;

public class PromocaoFaixaValorIntTest {

	@Test
	public void faixaComQuantidadeFracionada() {
		// N(12,3), as the schema's example 2.356
		PromocaoFaixaValorInt faixa = DaldanorGson.getGson().fromJson("{\"codigoPromocao\":2,\"qtdeInicial\":2.356,\"qtdeMaxima\":5.5}",
				PromocaoFaixaValorInt.class);
		// The 0.0001 delta only absorbs double rounding; a lost decimal would still fail.
		assertEquals(2.356, faixa.getQtdeInicial(), 0.0001);
		assertEquals(5.5, faixa.getQtdeMaxima(), 0.0001);
	}
}

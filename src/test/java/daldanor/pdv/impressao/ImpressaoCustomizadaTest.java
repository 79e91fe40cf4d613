package daldanor.pdv.impressao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The promotional coupon layout: keys replaced by entity values, then the $ commands run.
 */
public class ImpressaoCustomizadaTest {

	public static class Cliente {
		String nome = "ANA";
		String apelido;
	}

	private static String processa(String leiaute) {
		return new ImpressaoCustomizada(leiaute, 48).processa(new Cliente());
	}

	@Test
	public void comandosEChavesDaLinha() {
		assertEquals("00ANA\n", processa("$lpad({Cliente.nome}, 0, 5)"));
		// a value shorter than the command name does not hide the command right after it
		assertEquals("529.982.247-25 007\n", processa("$formata_cpf_cnpj(52998224725) $lpad(7, 0, 3)"));
		// a key with no value removes its command and keeps the text after it
		assertEquals("Ola ANA\n", processa("Ola $lpad({Cliente.apelido}, -, 5)ANA"));
		// a key with no dot prints nothing, and the rest of the layout is still processed
		assertEquals("a b\nANA\n", processa("a {semPonto}b\n{Cliente.nome}"));
	}
}

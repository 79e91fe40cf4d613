/*
 * Checks TiposUtl's validators for CPF and CNPJ tax ids, barcode and modulus check digits, typed
 * dates, e-mail, phone and number text. Most cases pair an accepted input with a rejected one that
 * differs in a single digit or field.
 */
package daldanor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TiposUtlTest {

	@Test
	public void documentos() {
		// The mask is optional: the same digits are checked with punctuation here and without it
		// in validaCpfCnpj below.
		assertTrue(TiposUtl.validaCpf("529.982.247-25"));
		assertFalse(TiposUtl.validaCpf("52998224726"));
		// Eleven equal digits satisfy the check-digit arithmetic (both digits work out to 1), so
		// rejecting them needs a separate rule.
		assertFalse(TiposUtl.validaCpf("11111111111"));
		assertTrue(TiposUtl.validaCnpj("11.222.333/0001-81"));
		assertFalse(TiposUtl.validaCnpj("11222333000182"));
		assertTrue(TiposUtl.validaCpfCnpj("52998224725"));
		assertTrue(TiposUtl.validaCpfCnpj("11222333000181"));
		// The CPF or CNPJ rule is chosen by digit count. Three digits fit neither, and null gives
		// false instead of an exception.
		assertFalse(TiposUtl.validaCpfCnpj("123"));
		assertFalse(TiposUtl.validaCpfCnpj(null));
	}

	@Test
	public void codigosEDigitos() {
		// EAN-13 weights 1,3,1,3… from the left: 7+24+9+3+0+0+0+9+1+15+5+0 = 73, and 10 - 3 = 7.
		// Appending that digit gives the valid code on the next line.
		assertEquals(7, TiposUtl.geraDigito("789100031550"));
		assertTrue(TiposUtl.validaCodigoBarras("7891000315507"));
		assertFalse(TiposUtl.validaCodigoBarras("7891000315508"));
		assertTrue(TiposUtl.isEtiquetaBalanca("2001234005009"));
		assertFalse(TiposUtl.isEtiquetaBalanca("7891000315507"));
		// Luhn check: doubling every second digit from the right makes the sum a multiple of 10
		// only when the last digit is 3.
		assertTrue(TiposUtl.validaModulo10("79927398713"));
		assertFalse(TiposUtl.validaModulo10("79927398710"));
		// Weights 2,3,4 from the right over 261 give 2+18+8 = 28. 28 mod 11 = 6, and 11 - 6 = 5,
		// so 5 passes and 3 fails.
		assertTrue(TiposUtl.validaModulo11("2615"));
		assertFalse(TiposUtl.validaModulo11("2613"));
	}

	@Test
	public void datasDigitadas() {
		// February 29 passes only in a leap year.
		assertTrue(TiposUtl.validaDiaMesAno("29022024"));
		assertFalse(TiposUtl.validaDiaMesAno("29022023"));
		// With no year, February 29 is allowed, and day 32 is out of range.
		assertTrue(TiposUtl.validaDiaMes("2902"));
		assertFalse(TiposUtl.validaDiaMes("3204"));
		assertTrue(TiposUtl.validaMesAno("1229"));
		assertFalse(TiposUtl.validaMesAno("1329"));
		// A past due date is refused. Today, in the same unmasked format, is accepted.
		assertFalse(TiposUtl.validaDataVencimento("01012000"));
		assertTrue(TiposUtl.validaDataVencimento(DateUtils.dateToStr(DateUtils.today(), DateUtils.FormatsDate.DATE_NO_MASK)));
	}

	@Test
	public void contatoENumeros() {
		assertTrue(TiposUtl.validaEmail("caixa@mercado.com.br"));
		assertFalse(TiposUtl.validaEmail("caixa@mercado"));
		assertTrue(TiposUtl.validaTelefone("(11) 98765-4321"));
		assertFalse(TiposUtl.validaTelefone("98765"));
		// A comma decimal counts as numeric but not as a long.
		assertTrue(TiposUtl.isNumeric("12,50"));
		assertFalse(TiposUtl.isLong("12,50"));
	}
}

/*
 * Checks that MathUtil.formataDouble writes two decimals with a comma and keeps the sign.
 */
package daldanor.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

	@Test
	public void formataDouble() {
		assertEquals("12,50", MathUtil.formataDouble(12.5));
		assertEquals("0,50", MathUtil.formataDouble(0.5));
		assertEquals("-0,50", MathUtil.formataDouble(-0.5));
	}
}

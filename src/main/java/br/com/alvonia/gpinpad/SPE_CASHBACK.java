/*
 * Carries the cashback amount in cents as parameter 20 through the AmountParameter base, parsed
 * from received data or built from a long.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_CASHBACK: cashback amount in cents (N12).
 */
public final class SPE_CASHBACK extends Parameter.AmountParameter {
	static final int ID = 20;
	static final Parameter.Factory FACTORY = raw -> new SPE_CASHBACK(raw);

	SPE_CASHBACK(Parameter rawParameter) {
		super(ID, rawParameter);
	}

	public SPE_CASHBACK(long amount) {
		super(ID, amount);
	}

	public long longValue() {
		return getAmount();
	}
}

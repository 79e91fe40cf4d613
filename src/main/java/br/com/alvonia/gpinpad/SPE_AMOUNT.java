/*
 * Carries the transaction amount in cents as parameter 19 through the AmountParameter base, either
 * parsed from received data or built from a long.
 */
package br.com.alvonia.gpinpad;

/**
 * SPE_AMOUNT: amount in cents (N12).
 */
public final class SPE_AMOUNT extends Parameter.AmountParameter {
	static final int ID = 19;
	static final Parameter.Factory FACTORY = raw -> new SPE_AMOUNT(raw);

	SPE_AMOUNT(Parameter rawParameter) {
		super(ID, rawParameter);
	}

	public SPE_AMOUNT(long amount) {
		super(ID, amount);
	}

	public long longValue() {
		return getAmount();
	}
}

/*
 * Links a Java Currency to the three-digit numeric code of parameter 34. The static getInstance
 * methods find a currency by alphabetic or numeric code and return null when Java knows none. The
 * parsing constructor does the same numeric search over available currencies but throws instead.
 * Every instance holds a non-null Currency.
 */
package br.com.alvonia.gpinpad;

import java.util.Currency;

/**
 * SPE_TRNCURR: ISO 4217 numeric code of the currency (N3).
 */
public final class SPE_TRNCURR extends Parameter {
	static final int ID = 34;
	static final Parameter.Factory FACTORY = raw -> new SPE_TRNCURR(raw);

	/** ISO 4217 alphabetic code to numeric code, for the currencies Java knows. */
	public static SPE_TRNCURR getInstance(String currencyCode) {
		// Currency.getInstance throws for null or an unrecognised code; any runtime failure
		// becomes a null result.
		try {
			return new SPE_TRNCURR(Currency.getInstance(currencyCode));
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static SPE_TRNCURR getInstance(int currencyCode) {
		// Linear scan of all available currencies, returning the first with that numeric code, or
		// null.
		for (Currency c : Currency.getAvailableCurrencies()) {
			if (c.getNumericCode() == currencyCode) {
				return new SPE_TRNCURR(c);
			}
		}
		return null;
	}

	private final Currency currency;

	SPE_TRNCURR(Parameter rawParameter) {
		super(ID, rawParameter);
		final AbecsBuffer data = getParamData();
		if (data.availableRead() != 3) {
			throw new ProtocolException("Invalid data length: %d (expected: 3)", data.availableRead());
		}
		final Buffer.State state = data.mark();
		try {
			// The three data bytes are read as numeric digits, e.g. 986.
			int code = data.readN(3).intValue();
			Currency found = null;
			for (Currency c : Currency.getAvailableCurrencies()) {
				if (c.getNumericCode() == code) {
					found = c;
					break;
				}
			}
			// A well-formed code that no available currency carries throws here.
			if (found == null) {
				throw new ProtocolException("Unknown currency: %03d", code);
			}
			this.currency = found;
		} finally {
			data.reset(state);
		}
	}

	/**
	 * Private, so instances come only from getInstance or from parsing, and the currency is never
	 * null.
	 */
	private SPE_TRNCURR(Currency currency) {
		super(ID, 3);
		this.currency = currency;
		getParamData().writeN(3, currency.getNumericCode());
	}

	public Currency getCurrency() {
		return currency;
	}

	@Override
	public String toString() {
		return String.format("%03d (%s)", currency.getNumericCode(), currency.getCurrencyCode());
	}
}

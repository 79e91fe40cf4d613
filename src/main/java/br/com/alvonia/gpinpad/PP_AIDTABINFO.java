/*
 * Builds the string parameter with id 0x8051, passing type A and length bounds 0 and 200.
 */
package br.com.alvonia.gpinpad;

/**
 * PP_AIDTABINFO: AID table information.
 */
public final class PP_AIDTABINFO extends Parameter.StringParameter {
	static final int ID = 0x8051;
	static final Parameter.Factory FACTORY = raw -> new PP_AIDTABINFO(raw);

	PP_AIDTABINFO(Parameter rawParameter) {
		super(rawParameter, ID, StringType.A, 0, 200);
	}
}

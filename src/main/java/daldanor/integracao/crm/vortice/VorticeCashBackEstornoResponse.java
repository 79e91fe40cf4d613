/*
 * Reads a cashback reversal reply whose "data" object holds a saldo.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeCashBackEstornoResponse extends VorticeResponse {

	@SerializedName("data")
	private VorticeCashBack saldo;
	
	/**
	 * Returns 0.0 when "data" is absent, which is the same value as a zero balance.
	 */
	public double getSaldo() {
		if (saldo == null) return 0.0d;
		return saldo.getSaldo();
	}
	
	public class VorticeCashBack { 
		
		private double saldo;

		public double getSaldo() {
			return saldo;
		}
	}
}

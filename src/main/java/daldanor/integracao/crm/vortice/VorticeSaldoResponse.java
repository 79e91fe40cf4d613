/*
 * Reads a balance reply whose "data" object holds the saldo; getSaldo returns 0.0 when "data" is
 * absent.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeSaldoResponse extends VorticeResponse {

	@SerializedName("data")
	private VorticeSaldo saldo;
	
	public double getSaldo() {
		if (saldo == null) return 0.0d;
		return saldo.getSaldo();
	}
	
	public class VorticeSaldo { 
		
		private double saldo;

		public double getSaldo() {
			return saldo;
		}
		
		
	}
}

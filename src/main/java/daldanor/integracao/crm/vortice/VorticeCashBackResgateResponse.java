/*
 * Reads a redemption reply whose "data" object carries the remaining balance and the transaction
 * key, which arrives as "idTransacao"; both getters guard against a missing "data" object.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeCashBackResgateResponse extends VorticeResponse {
	
	@SerializedName("data")
	private VorticeCashBack cashBack;
	
	/**
	 * A missing "data" object yields 0.0, the same value as an emptied balance.
	 */
	public double getSaldoRestante() {
		if (cashBack == null) return 0.0d;
		return cashBack.getSaldoRestante();
	}
	
	/**
	 * A missing "data" object yields null rather than an empty key.
	 */
	public String getChaveTransacao() {
		if (cashBack == null) return null;
		return cashBack.getChaveTransacao();
	}
	
	public class VorticeCashBack {
		
		private double saldoRestante;

		@SerializedName("idTransacao")
		private String chaveTransacao;

		public double getSaldoRestante() {
			return saldoRestante;
		}

		public String getChaveTransacao() {
			return chaveTransacao;
		}
		
		

	}

}

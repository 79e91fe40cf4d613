/*
 * Holds the list consultaVouchers reads from the "data" key; null when that key is absent.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RetailThinkVoucherClienteResponse extends RetailThinkResponse {

	@SerializedName("data")
	private List<RetailThinkVoucherResponse> vouchers;

	public List<RetailThinkVoucherResponse> getVouchers() {
		return vouchers;
	}
}

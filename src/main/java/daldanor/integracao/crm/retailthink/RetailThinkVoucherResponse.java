/*
 * One voucher entry: code, promotion name and benefit text, each read under a key equal to its
 * field name.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

public class RetailThinkVoucherResponse {

	@SerializedName("voucher")
	private String voucher;
	@SerializedName("nomePromocao")
	private String nomePromocao;
	@SerializedName("beneficio")
	private String beneficio;

	public String getVoucher() {
		return voucher;
	}

	public String getNomePromocao() {
		return nomePromocao;
	}

	public String getBeneficio() {
		return beneficio;
	}

}

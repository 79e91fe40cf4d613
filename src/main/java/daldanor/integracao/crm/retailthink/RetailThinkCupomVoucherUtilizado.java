package daldanor.integracao.crm.retailthink;

/**
 * Voucher used in the purchase: the item code it was applied to and the voucher code.
 */
public class RetailThinkCupomVoucherUtilizado {
	/**
	 * Code of the item the voucher was applied to; 0 when not set.
	 */
	private int codigo;
	private String voucher;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

}

/*
 * Reply to the voucher lookup: Gson maps the "data" array into this list, which is null when the
 * key is absent.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VorticeVoucherClienteResponse extends VorticeResponse {

    @SerializedName("data")
    private List<VorticeVoucherResponse> vouchers;

    public List<VorticeVoucherResponse> getVouchers() {
        return vouchers;
    }
}

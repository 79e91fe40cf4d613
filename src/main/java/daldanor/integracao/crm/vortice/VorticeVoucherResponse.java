/*
 * One voucher in the lookup reply, holding its code, promotion name and benefit. Each
 * SerializedName value equals the field name, so renaming a field leaves its JSON key unchanged.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

public class VorticeVoucherResponse {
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

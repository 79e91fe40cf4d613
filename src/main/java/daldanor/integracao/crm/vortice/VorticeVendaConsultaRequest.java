/*
 * Body of the price and discount query, serialized by VorticeService.consultaPrecosCliente under
 * the JSON keys given by SerializedName. Both lists start empty so callers fill them through the
 * getters, and an unfilled list is written as [] instead of null. cpfCnpj is also read back by the
 * service to build the "cpf" query parameter.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VorticeVendaConsultaRequest {

    @SerializedName("identEmpresa")
    private String codigoEmpresa;
    private String tag;
    @SerializedName("nroPDV")
    private int codigoPdv;
    @SerializedName("nroCupom")
    private int coo;
    @SerializedName("dtaCupom")
    private String dataHora;
    /**
     * Has no SerializedName, so its JSON key is "cpfCnpj", the exact key consultaPrecosCliente
     * looks up. Renaming this field or annotating it would break that lookup.
     */
    private String cpfCnpj;
    private List<String> vouchers;
    private List<VorticeProduto> produtos;

    /**
     * The getters hand out these same list instances, so callers add vouchers and products to them
     * directly.
     */
    public VorticeVendaConsultaRequest() {
        vouchers = new ArrayList<>();
        produtos = new ArrayList<>();
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCodigoPdv(int codigoPdv) {
        this.codigoPdv = codigoPdv;
    }

    public void setCoo(int coo) {
        this.coo = coo;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public List<VorticeProduto> getProdutos() {
        return produtos;
    }

    public List<String> getVouchers() {
        return vouchers;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }
}

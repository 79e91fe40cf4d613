/*
 * Carries the sale data for a price and discount query. Gson writes it under the SerializedName
 * keys, and RetailThinkService.consultaPrecosCliente reads its cpfCnpj from that JSON to build the
 * address. Both lists start empty and are filled through their getters, which return the live
 * lists.
 */
package daldanor.integracao.crm.retailthink;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RetailThinkVendaConsultaRequest {

	@SerializedName("identEmpresa")
	private String codigoEmpresa;
	private String tag; // NUMERO SERIE ECF
	@SerializedName("nroPDV")
	private int codigoPdv; // numero do ECF
	@SerializedName("nroCupom")
	private int coo;
	@SerializedName("dtaCupom")
	private String dataHora;
	/**
	 * Sent twice: in the query string as cpf and, unchanged, inside the JSON body.
	 */
	private String cpfCnpj;
	private List<String> vouchers;
	private List<RetailThinkProduto> produtos;

	public RetailThinkVendaConsultaRequest() {
		this.vouchers = new ArrayList<>();
		this.produtos = new ArrayList<>();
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

	public List<RetailThinkProduto> getProdutos() {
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

/*
 * Request body for uploading a sale's coupon: Gson sends the buyer's document as "cpf", the
 * URL-safe base64 XML as "xml" and the payment entries as "comprovantesPagamento".
 */
package daldanor.integracao.cupomverde.entidade;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CupomVerdeEnviaCupom {

	@SerializedName("cpf")
	private String cpf;
	@SerializedName("xml")
	private String xmlBase64;	
	
	@SerializedName("comprovantesPagamento")
	private List<CupomVerdeEnviaCupomFinalizadora> finalizadoras;
	
	/**
	 * Starts with an empty list, so callers can add to getFinalizadoras() without a null check.
	 */
	public CupomVerdeEnviaCupom() {
		super();
		this.finalizadoras = new ArrayList<>();
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	
	public void setXmlBase64(String xmlBase64) {
		this.xmlBase64 = xmlBase64;
	}

	public String getXmlBase64() {
		return xmlBase64;
	}
	
	public List<CupomVerdeEnviaCupomFinalizadora> getFinalizadoras() {
		return finalizadoras;
	}
	
}

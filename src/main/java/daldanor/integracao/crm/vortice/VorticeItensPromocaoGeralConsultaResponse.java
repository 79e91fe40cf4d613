/*
 * Reads a general-promotion query reply, mapping its "data" array to a list of
 * VorticePromocaoGeral that is null when "data" is absent.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VorticeItensPromocaoGeralConsultaResponse extends VorticeResponse {

	@SerializedName("data")
	List<VorticePromocaoGeral> promocoesGeral;
	
	public List<VorticePromocaoGeral> getPromocoesGeral() {
		return promocoesGeral;
	}

	public void setPromocoesGeral(List<VorticePromocaoGeral> promocoesGeral) {
		this.promocoesGeral = promocoesGeral;
	}
}

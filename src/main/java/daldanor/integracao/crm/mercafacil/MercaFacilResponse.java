package daldanor.integracao.crm.mercafacil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every MercaFácil reply: the list of errors, empty when the call succeeded.
 */
public class MercaFacilResponse {

	private List<String> erros = new ArrayList<>();

	public List<String> getErros() {
		// Gson sets the field to null when the JSON holds an explicit null, so the list is
		// recreated here.
		if (erros == null) {
			erros = new ArrayList<>();
		}
		return erros;
	}

	/**
	 * All errors joined one per line, or null when there is none.
	 */
	public String getTodosErros() {
		if (getErros().isEmpty()) {
			return null;
		}
		// The field is non-null here, because getErros just replaced any null value.
		return String.join("\n", erros);
	}
}

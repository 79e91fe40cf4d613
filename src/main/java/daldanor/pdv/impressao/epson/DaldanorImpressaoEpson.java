package daldanor.pdv.impressao.epson;

import daldanor.pdv.impressao.DaldanorImpressaoESCPOS;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * ESC/POS printers of the Epson command set (Epson, Elgin, Tanca, Bematech, Daruma, Postech,
 * Sweda, generic): text goes out in code page 850, which DaldanorImpressaoESCPOS selects.
 */
public class DaldanorImpressaoEpson extends DaldanorImpressaoESCPOS {

	/**
	 * Built once per class load, shared by all instances and read-only.
	 */
	private static final Map<String, Byte> CP850 = criaMapa();

	private static Map<String, Byte> criaMapa() {
		Charset cp850 = Charset.forName("IBM850");
		Map<String, Byte> mapa = new HashMap<>();
		// Only U+00A0 to U+00FF are looked up; other characters never appear in the map.
		for (char c = 0xA0; c <= 0xFF; c++) {
			String s = String.valueOf(c);
			byte[] b = s.getBytes(cp850);
			// Characters IBM850 cannot encode come back as '?'. They are left out instead of being
			// mapped to '?'.
			if (b.length == 1 && b[0] != '?') {
				mapa.put(s, b[0]);
			}
		}
		return Collections.unmodifiableMap(mapa);
	}

	@Override
	protected Map<String, Byte> getRetorno() {
		return CP850;
	}

	public void setEspacamento(int espacamentoLinha) {
		setEspacamentoLinha(espacamentoLinha);
	}
}

/*
 * Lazily created singleton that forwards fiscal-document requests to the NF service owned by
 * PdvDaldanor. Every public method first fetches that service and throws a UserException with an
 * operator message when it is missing, so nothing is built or sent in that case. The sale-based
 * calls wrap a freshly filled VendaNF in a new DaldanorNF carrying the attempt number; the status
 * query passes its argument through unchanged.
 */
package daldanor.nf;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.nf.VendaNF;

/**
 * The PDV side of the NF(C)-e, like sat.Sat for the SAT: turns the sale into a VendaNF and sends it
 * to the Integrador's NF server.
 */
public class Nf {

	private static Nf instance;

	private Nf() {
	}

	public static Nf getInstance() {
		if (instance == null) {
			instance = new Nf();
		}
		return instance;
	}

	private NFDaldanor getNfDaldanor() {
		// Fetched on each call rather than cached here, so a service attached after this object
		// was created is still used.
		NFDaldanor nfDaldanor = PdvDaldanor.get().getNfDaldanor();
		if (nfDaldanor == null) {
			throw new UserException("O serviço de NFC-e não foi encontrado para emissão do cupom");
		}
		return nfDaldanor;
	}

	private DaldanorNF criaDaldanorNF(Venda venda, int tentativa) {
		VendaNF vendaNF = new VendaNF();
		// The sale copies its own data into the empty VendaNF.
		venda.decodeToVendaNF(vendaNF);
		DaldanorNF daldanorNF = new DaldanorNF();
		daldanorNF.setVendaNF(vendaNF);
		daldanorNF.setTentativa(tentativa);
		return daldanorNF;
	}

	/**
	 * An open sale is issued; any other is cancelled.
	 */
	public DaldanorNF enviaVenda(Venda venda, int tentativa) {
		NFDaldanor nfDaldanor = getNfDaldanor();
		DaldanorNF daldanorNF = criaDaldanorNF(venda, tentativa);
		boolean emissao = venda.getSituacao().equivalente(VendaSituacao.ABERTA);
		DaldanorLogger.logDebugger(TagPdv.NF, (emissao ? "Emissão" : "Cancelamento") + " NFC-e COO=" + venda.getCoo() + " tentativa=" + tentativa);
		return emissao ? nfDaldanor.enviaNfce(daldanorNF) : nfDaldanor.enviaCancelamento(daldanorNF);
	}

	public DaldanorNF consultarUltimoFiscal(Venda venda) {
		// The last-document query builds its wrapper with attempt 0.
		return getNfDaldanor().consultarUltimoFiscal(criaDaldanorNF(venda, 0));
	}

	public DaldanorNF consultaStatusServico(DaldanorNF daldanorNF) {
		return getNfDaldanor().consultaStatusServico(daldanorNF);
	}
}

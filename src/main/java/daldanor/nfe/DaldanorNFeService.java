/*
 * Each method pulls the certificate's cached ConfiguracoesNfe and hands it to one java-nfe call,
 * so the state and environment of the certificate decide which SEFAZ service is used. Methods that
 * reach a web service call reiniciaCacert first; the builders and the proc helpers only read the
 * configuration and skip it. The builders' results are the inputs of the senders: montaNfe feeds
 * enviarNfe, montaCancelamento feeds cancelarNfe, and montaInutilizacao feeds inutilizacao. After
 * a send, the matching criaProc method joins the request and the SEFAZ return into a stored XML
 * string.
 */
package daldanor.nfe;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Emit;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Ide;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TInutNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TRetInutNFe;
import br.com.swconsultoria.nfe.schema_4.retConsReciNFe.TRetConsReciNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.schema_4.retConsStatServ.TRetConsStatServ;
import br.com.swconsultoria.nfe.util.CancelamentoUtil;
import br.com.swconsultoria.nfe.util.ChaveUtil;
import br.com.swconsultoria.nfe.util.InutilizacaoUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;

import javax.xml.bind.JAXBException;

/**
 * The java-nfe calls of DaldanorNFe, each with the configuration of the given certificate. The
 * XML is signed but not checked against the XSDs (no schema folder ships with the program).
 */
public class DaldanorNFeService {

	/**
	 * The class holds no other field, so every caller can share this one object.
	 */
	private static DaldanorNFeService instance;

	public static DaldanorNFeService getInstance() {
		if (instance == null)
			instance = new DaldanorNFeService();
		return instance;
	}

	private DaldanorNFeService() {
	}

	public TRetConsStatServ statusServico(DaldanorCertificado certificado, DocumentoEnum tipo) throws NfeException {
		// On the first call the configuration is still null and this does nothing, but
		// getConfiguracoesNfe sets the cacert itself while building it; on later calls this
		// refreshes the stream that the previous send read.
		certificado.reiniciaCacert();
		return Nfe.statusServico(certificado.getConfiguracoesNfe(), tipo);
	}

	/**
	 * Key from ide (cUF, dhEmi, mod, serie, nNF, tpEmis, cNF) and the issuer's CNPJ.
	 */
	public ChaveUtil gerarChaveAcesso(DaldanorCertificado certificado, Ide ide, Emit emit) {
		// If no EstadosEnum code matches cUF, estado stays null and goes to ChaveUtil as null.
		EstadosEnum estado = null;
		for (EstadosEnum item : EstadosEnum.values()) {
			if (item.getCodigoUF().equals(ide.getCUF())) {
				estado = item;
				break;
			}
		}
		// dhEmi must carry an offset, as in a value ending in -03:00; parsing keeps the local date
		// and time as written and drops the offset. Text without an offset throws
		// DateTimeParseException.
		LocalDateTime dataEmissao = OffsetDateTime.parse(ide.getDhEmi()).toLocalDateTime();
		// serie and nNF are text in ide: "001" becomes 1, and non-numeric text throws
		// NumberFormatException.
		return new ChaveUtil(estado, emit.getCNPJ(), ide.getMod(), Integer.parseInt(ide.getSerie()), Integer.parseInt(ide.getNNF()),
				ide.getTpEmis(), ide.getCNF(), dataEmissao);
	}

	public TEnviNFe montaNfe(DaldanorCertificado certificado, TEnviNFe enviNFe) throws NfeException {
		return Nfe.montaNfe(certificado.getConfiguracoesNfe(), enviNFe, false);
	}

	public TRetEnviNFe enviarNfe(DaldanorCertificado certificado, TEnviNFe enviNFe, DocumentoEnum tipo) throws NfeException {
		certificado.reiniciaCacert();
		return Nfe.enviarNfe(certificado.getConfiguracoesNfe(), enviNFe, tipo);
	}

	public TRetConsReciNFe consultaRecibo(DaldanorCertificado certificado, String recibo, DocumentoEnum tipo) throws NfeException {
		certificado.reiniciaCacert();
		return Nfe.consultaRecibo(certificado.getConfiguracoesNfe(), recibo, tipo);
	}

	public TRetConsSitNFe consultaXml(DaldanorCertificado certificado, String chave, DocumentoEnum tipo) throws NfeException {
		certificado.reiniciaCacert();
		return Nfe.consultaXml(certificado.getConfiguracoesNfe(), chave, tipo);
	}

	public TEnvEvento montaCancelamento(DaldanorCertificado certificado, Evento evento) throws NfeException {
		return CancelamentoUtil.montaCancelamento(evento, certificado.getConfiguracoesNfe());
	}

	public TRetEnvEvento cancelarNfe(DaldanorCertificado certificado, TEnvEvento evento, DocumentoEnum tipo) throws NfeException {
		certificado.reiniciaCacert();
		return Nfe.cancelarNfe(certificado.getConfiguracoesNfe(), evento, false, tipo);
	}

	/**
	 * Takes a TRetEvento, so one event of the cancelarNfe return is picked by the caller.
	 */
	public String criaProcEventoCancelamento(DaldanorCertificado certificado, TEnvEvento evento, TRetEvento retorno)
			throws JAXBException, NfeException {
		return CancelamentoUtil.criaProcEventoCancelamento(certificado.getConfiguracoesNfe(), evento, retorno);
	}

	public TInutNFe montaInutilizacao(DaldanorCertificado certificado, DocumentoEnum tipo, String cnpj, int serie, int numeroInicial,
			int numeroFinal, String justificativa) {
		// The request date comes from the machine clock, the same zone given to the configuration.
		return InutilizacaoUtil.montaInutilizacao(tipo, cnpj, serie, numeroInicial, numeroFinal, justificativa, LocalDateTime.now(),
				certificado.getConfiguracoesNfe());
	}

	public TRetInutNFe inutilizacao(DaldanorCertificado certificado, TInutNFe inutNFe, DocumentoEnum tipo) throws NfeException {
		certificado.reiniciaCacert();
		return Nfe.inutilizacao(certificado.getConfiguracoesNfe(), inutNFe, tipo, false);
	}

	public String criaProcInutilizacao(DaldanorCertificado certificado, TInutNFe inutNFe, TRetInutNFe retorno)
			throws JAXBException, NfeException {
		return InutilizacaoUtil.criaProcInutilizacao(certificado.getConfiguracoesNfe(), inutNFe, retorno);
	}

	/**
	 * The address comes from the configuration, so a file named by nfe.arquivoWebService overrides
	 * the bundled one.
	 */
	public String getUrl(DaldanorCertificado certificado, DocumentoEnum tipo, ServicosEnum servico) throws NfeException {
		return WebServiceUtil.getUrl(certificado.getConfiguracoesNfe(), tipo, servico);
	}
}

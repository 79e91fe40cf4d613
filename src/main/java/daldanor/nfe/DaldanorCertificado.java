package daldanor.nfe;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.StringUtil;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;

import java.io.ByteArrayInputStream;
import java.time.ZoneId;

/**
 * A1 certificate (PFX bytes and password) of a store, with the state and environment (ambienteNf
 * 1 = produção, otherwise homologação) that make up the java-nfe configuration, with the dates in
 * the machine's time zone (the same clock that stamps the sale). The system
 * property nfe.arquivoWebService names a web-service .ini that replaces the addresses bundled
 * with java-nfe.
 */
public class DaldanorCertificado {

	public static final String PROPRIEDADE_WEBSERVICE = "nfe.arquivoWebService";

	private final Certificado certificado;
	private final String estado;
	private final int ambienteNf;
	private final byte[] cacert;
	private ConfiguracoesNfe configuracoesNfe;

	public DaldanorCertificado(byte[] arquivo, String senha) {
		// Without a state, getConfiguracoesNfe always fails, so only the CNPJ and the dates of the
		// certificate are usable.
		this(arquivo, senha, null, 0, null);
	}

	public DaldanorCertificado(byte[] arquivo, String senha, String estado, int ambienteNf) {
		this(arquivo, senha, estado, ambienteNf, null);
	}

	public DaldanorCertificado(byte[] arquivo, String senha, String estado, int ambienteNf, byte[] cacert) {
		if (arquivo == null || arquivo.length == 0) {
			throw new UserException("Certificado digital não informado");
		}
		try {
			// Any read failure, such as a wrong password, is turned into a UserException carrying
			// the library's message.
			this.certificado = CertificadoService.certificadoPfxBytes(arquivo, senha);
		} catch (Exception e) {
			throw new UserException("Não foi possível ler o certificado digital: " + e.getMessage(), e);
		}
		this.estado = estado;
		this.ambienteNf = ambienteNf;
		this.cacert = cacert;
	}

	public String getCnpjCpf() {
		return certificado.getCnpjCpf();
	}

	public long getDiasRestante() {
		// A missing count of remaining days reads as 0.
		return certificado.getDiasRestantes() == null ? 0 : certificado.getDiasRestantes();
	}

	public String getEstado() {
		return estado;
	}

	/**
	 * True while the certificate can sign: every caller stops with "certificado está vencido" when
	 * this returns false.
	 */
	public boolean isVencido() {
		return certificado.isValido();
	}

	/**
	 * Built once per certificate. A failure carries the CNPJ and state in the "[cnpj:...] UF:.."
	 * form (27 characters from the marker) that the NF server and the PDV cut out of the message.
	 */
	public ConfiguracoesNfe getConfiguracoesNfe() {
		if (configuracoesNfe == null) {
			if (StringUtil.nullOrEmpty(estado)) {
				throw new UserException("Estado do certificado não informado");
			}
			try {
				// The state is matched by enum name in upper case, so "sp" works; an unknown name
				// throws and is reported below.
				configuracoesNfe = ConfiguracoesNfe.criarConfiguracoes(EstadosEnum.valueOf(estado.toUpperCase()),
						ambienteNf == 1 ? AmbienteEnum.PRODUCAO : AmbienteEnum.HOMOLOGACAO, certificado, "schemas", ZoneId.systemDefault());
			} catch (Exception e) {
				throw new UserException("Erro ao configurar o certificado digital: " + e.getMessage() + " [cnpj:" + getCnpjCpf() + "] UF:" + estado, e);
			}
			// This must come after the configuration exists, because reiniciaCacert does nothing
			// while it is null.
			reiniciaCacert();
			// The property is read only on the first build; changing it later does not affect a
			// configuration already built.
			String arquivoWebService = System.getProperty(PROPRIEDADE_WEBSERVICE);
			if (!StringUtil.nullOrEmpty(arquivoWebService)) {
				configuracoesNfe.setArquivoWebService(arquivoWebService);
			}
		}
		return configuracoesNfe;
	}

	/**
	 * The cacert stream is read once per connection, so it is given again before each send.
	 */
	public void reiniciaCacert() {
		// Without a cacert nothing is set, and the configuration keeps its own.
		if (configuracoesNfe != null && cacert != null) {
			configuracoesNfe.setCacert(new ByteArrayInputStream(cacert));
		}
	}
}

/*
 * Talks to Bluesoft for three kinds of benefit: credit vouchers from returns, convênio limits, and
 * per-finalizadora customer limits. Lookups build a query string and read the reply through
 * getDados into one of the nested response classes. Empenho, confirmation, cancellation and
 * password calls pass an already serialized string body to setDados and return the raw reply. The
 * monta methods only build request objects from a FinalizadoraValor, and this class never
 * serializes them. validaVoucher is static and needs no connection, so it can check a looked-up
 * voucher before any empenho is sent.
 */
package daldanor.integracao.bluesoft;

import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.integracao.plugin.config.ConfigServicoApiBluesoft;

import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Client for the Bluesoft voucher, convenio and finalizadora-limit endpoints. Every call goes
 * through one DaldanorConexaoBlueSoft built from the config at construction.
 */
public class BeneficiosBlueSoftService {

	// region Classes
	public static class ConsultaVoucherResponse {
		long cpfCnpj;
		/**
		 * Both dates arrive as strings; only dataDeValidade is parsed, in validaVoucher, and a
		 * null there skips the expiry check.
		 */
		String dataDeEmissao;
		String dataDeValidade;
		String inscricaoEstadual;
		String nomeDoCliente;
		/**
		 * When false, validaVoucher accepts only an amount exactly equal to valorTotal.
		 */
		boolean permiteUtilizacaoParcial;
		String rg;
		boolean valido;
		double valorTotal;
	}

	public static class EmpenhaVoucherCredito { // Classe para empenhar voucher
		/**
		 * Filled by montaEmpenhaVoucherCredito: ecf comes from the PDV code and operador from the
		 * finalization's operator code.
		 */
		String codigo;
		int ecf;
		int loja;
		int operador;
		double valorUtilizado;
	}

	/**
	 * Holds only the voucher code, which montaVoucherCredito takes from the payment document.
	 */
	public static class VoucherCredito {
		String codigo;
	}

	public static class ClienteConvenioLimite {
		/**
		 * One item per convênio the customer belongs to; validaCodigoConvenio searches this list.
		 */
		List<ClienteConvenioLimiteItem> lista;
		String nomeCliente;

		public String retornaNomeCliente() { // Retorna nome do cliente
			return nomeCliente;
		}

		/**
		 * Returns the first item whose codigoConvenio equals the argument, or null when the list
		 * is null or empty or nothing matches. With a non-empty list, a null convenio throws on
		 * convenio.equals. Items with a null code never match.
		 */
		public ClienteConvenioLimiteItem validaCodigoConvenio(Integer convenio) {
			if (!Utils.nullOrEmpty(lista)) {
				Optional<ClienteConvenioLimiteItem> itemCorrespondenteConvenio = lista.stream().filter(item -> convenio.equals(item.getCodigoConvenio())).findFirst();

				if (itemCorrespondenteConvenio.isPresent()) {
					return itemCorrespondenteConvenio.get();
				}
			}

			return null;
		}

	}

	/**
	 * Unlike its siblings this is an inner (non-static) class, so creating one in code needs an
	 * enclosing BeneficiosBlueSoftService instance.
	 */
	public class ClienteConvenioLimiteItem {
		Integer codigoConvenio;
		String codigoIntegracaoConvenio;
		String descricao;
		Integer diaInicio;
		Integer diaTermino;
		Boolean exigeSenha;
		/**
		 * limite and saldo are primitives, so they read 0 when never set rather than null.
		 */
		double limite;
		double saldo;

		public Integer getCodigoConvenio() {
			return codigoConvenio;
		}

		public void setCodigoConvenio(Integer codigoConvenio) {
			this.codigoConvenio = codigoConvenio;
		}

		public Boolean getExigeSenha() {
			return exigeSenha;
		}

		public void setExigeSenha(Boolean exigeSenha) {
			this.exigeSenha = exigeSenha;
		}

		public double getLimite() {
			return limite;
		}

		public void setLimite(double limite) {
			this.limite = limite;
		}

		public double getSaldo() {
			return saldo;
		}

		public void setSaldo(double saldo) {
			this.saldo = saldo;
		}
	}

	public static class ClienteConvenioSenha {
		/**
		 * A plain holder: all four values are set only through the constructor.
		 */
		String checkSum;
		Integer codigoConvenio;
		String cpfCnpj;
		String senha;

		public ClienteConvenioSenha(String cpfCnpj, Integer codigoConvenio, String senha, String checkSum) {
			this.checkSum = checkSum;
			this.codigoConvenio = codigoConvenio;
			this.cpfCnpj = cpfCnpj;
			this.senha = senha;
		}

	}

	public static class ClienteConvenioEmpenho {
		/**
		 * The constructor sets all three values; there are no accessors.
		 */
		Integer codigoConvenio;
		String cpfCnpj;
		double valor;

		public ClienteConvenioEmpenho(Integer codigoConvenio, String cpfCnpj, double valor) {
			this.codigoConvenio = codigoConvenio;
			this.cpfCnpj = cpfCnpj;
			this.valor = valor;
		}
	}

	public static class LimiteFinalizadoraCliente {
		double empenho;
		double limite;
		String nomeCliente;
		double saldo;
		/**
		 * statusDoCredito has no accessor in this class, unlike the other four fields.
		 */
		String statusDoCredito;

		public String retornaNomeCliente() { // Retorna nome do cliente
			return nomeCliente;
		}

		public double retornaEmpenhoCliente() {
			return empenho;
		}

		public double retornaSaldoCliente() {
			return saldo;
		}
		public double retornaLimiteCliente() {
			return limite;
		}
	}

	public static class EmpenhoFinalizadoraCliente {
		/**
		 * Set only through the constructor; finalizadora is a code string, and loja is boxed so it
		 * may be null.
		 */
		String cpfCnpj;
		String finalizadora;
		Integer loja;
		double valor;

		public EmpenhoFinalizadoraCliente(String cpfCnpj, String finalizadora, Integer loja, double valor) {
			this.cpfCnpj = cpfCnpj;
			this.finalizadora = finalizadora;
			this.loja = loja;
			this.valor = valor;
		}
	}

	// endregion

	// region ENDPOINTS
	private String CONSULTAR_VOUCHER_CREDITO = "/api/vendas/voucher-devolucao";
	/**
	 * The lookup path above is read with a query string through getDados; these three voucher
	 * paths receive a string body through setDados.
	 */
	private String EMPENHAR_VOUCHER_CREDITO = "/api/vendas/voucher-devolucao/empenho";
	private String CONFIRMAR_VOUCHER_CREDITO = "/api/vendas/voucher-devolucao/confirmacao-empenho";
	private String CANCELAR_VOUCHER_CREDITO = "/api/vendas/voucher-devolucao/cancelamento-empenho";
	private String CONSULTAR_LIMITE_CONVENIO = "/api/clientes/limite-convenio";
	private String VALIDAR_SENHA_CLIENTE = "/api/clientes/validar-senha";
	private String EMPENHAR_VALOR_CONVENIO = "/api/clientes/empenho-convenio";
	private String CANCELAR_VALOR_CONVENIO = "/api/clientes/cancelar-empenho-convenio";
	private String CONSULTAR_LIMITE_FINALIZADORA = "/api/clientes/limite-finalizadora";
	private String EMPENHAR_VALOR_FINALIZADORA = "/api/clientes/empenho-limite-finalizadora";
	private String CANCELAR_EMPENHO_VALOR_FINALIZADORA = "/api/clientes/cancelamento-empenho-limite-finalizadora";

	// endregion

	private final DaldanorConexaoBlueSoft daldanorConexaoBlueSoft;

	/**
	 * One connection is built per service instance and shared by every call.
	 */
	public BeneficiosBlueSoftService(ConfigServicoApiBluesoft config) {
		ConfigServicoApiBluesoft conf = config;
		daldanorConexaoBlueSoft = new DaldanorConexaoBlueSoft(conf);
	}

	// region VOUCHER DE CRÉDITO
	public ConsultaVoucherResponse getVoucherDevolucao(String codigoVoucher, int codigoLoja) { // Consulta voucher de credito

			// Values are concatenated as given, e.g. voucher ABC12 at loja 3 gives
			// codigo=ABC12&loja=3.
			String params = "codigo=" + codigoVoucher + "&loja=" + codigoLoja;

			ConsultaVoucherResponse consultaVoucherResponse = daldanorConexaoBlueSoft.getDados(CONSULTAR_VOUCHER_CREDITO, params, ConsultaVoucherResponse.class);

			return consultaVoucherResponse;

	}

	/**
	 * Returns the first failing message, or null when the voucher can be used. The checks run in
	 * order: the valid flag, expiry, an amount above the total, then partial use. Example with
	 * valorTotal 50 and valorLiquido 30: the amount check passes, so the result is null if partial
	 * use is allowed, otherwise the partial-use message. Both arguments must be non-null.
	 */
	public static String validaVoucher(ConsultaVoucherResponse cvr, FinalizadoraValor fv) { // Valida voucher

		if (!cvr.valido) return "Voucher passado não é válido";

		if (cvr.dataDeValidade != null) {
			Date validade = DateUtils.strToDate(cvr.dataDeValidade);
			// Only a validity date strictly before DateUtils.today() is rejected.
			if (validade.before(DateUtils.today()))
				return "Voucher válido até: " + cvr.dataDeValidade;

		}

		if(fv.getValorLiquido() > cvr.valorTotal) return "Valor informado maior que valor voucher: " +
				MathUtil.formataValorMonetario(cvr.valorTotal);

		// Uses exact double equality, so 49.999 against a total of 50.0 is refused.
		if (!cvr.permiteUtilizacaoParcial && cvr.valorTotal != fv.getValorLiquido()) { // se não permitir o uso parcial, exige o valor total
			return "Voucher não pode ser utilizado parcialmente, valor esperado: " +
					MathUtil.formataValorMonetario(cvr.valorTotal);
		}
		return null;
	}

	/**
	 * fv's PDV, finalization and operator must all be non-null, or a NullPointerException is
	 * thrown while filling ecf and operador.
	 */
	public EmpenhaVoucherCredito montaEmpenhaVoucherCredito(String codigoVoucher, int codigoLoja, FinalizadoraValor fv) {
		EmpenhaVoucherCredito voucherCredito = new EmpenhaVoucherCredito();
		voucherCredito.codigo = codigoVoucher;
		voucherCredito.loja = codigoLoja;
		voucherCredito.ecf = fv.getPdv().getCodigo();
		voucherCredito.operador = fv.getFinalizacao().getOperador().getCodigo();
		voucherCredito.valorUtilizado = fv.getValorLiquido();
		return voucherCredito;
	}

		public String empenhaVoucherCredito(String voucher) {
			// The body must already be serialized; the reply string is returned unchanged.
			return daldanorConexaoBlueSoft.setDados(EMPENHAR_VOUCHER_CREDITO, voucher, String.class);
	}

	public VoucherCredito montaVoucherCredito(FinalizadoraValor fv) {
		VoucherCredito voucherCredito = new VoucherCredito();
		// Any document type is accepted as the voucher code.
		voucherCredito.codigo = fv.getDocumentoString(FinalizadoraDocTipo.QUALQUER);
		return voucherCredito;
	}

	public String confirmaEmpenhoVoucherCredito(String voucher) {
		// Uses the same string-body contract as the empenho call, with the confirmation path.
		return daldanorConexaoBlueSoft.setDados(CONFIRMAR_VOUCHER_CREDITO, voucher, String.class);
	}

	public String cancelaVoucherCredito(String voucher) {
		// Uses the same string-body contract, with the cancellation path.
		return daldanorConexaoBlueSoft.setDados(CANCELAR_VOUCHER_CREDITO, voucher, String.class);
	}

	// endregion

	// region CONVENIO
	public ClienteConvenioLimite ConsultarConvenio(String cpfCnpjConveniado) { // Consulta convenio

		// The CPF/CNPJ is sent exactly as passed.
		String params = "cpfCnpj=" + cpfCnpjConveniado;

		ClienteConvenioLimite convenio = daldanorConexaoBlueSoft.getDados(CONSULTAR_LIMITE_CONVENIO, params, ClienteConvenioLimite.class);

		return convenio;
	}

	// Valida senha do cliente
	public boolean validarSenhaClienteConvenio(String senha) {
		String response = daldanorConexaoBlueSoft.setDados(VALIDAR_SENHA_CLIENTE, senha, String.class);

		// Any non-empty reply counts as a rejected password; only a null or empty reply returns
		// true.
		if (!StringUtil.nullOrEmpty(response)) return false;

		return true;
	}

	public String empemhaValorConvenio(String clienteConvenioEmpenho) { // Empenho valor convenio
		// Posts the serialized empenho body and returns the raw reply.
		return daldanorConexaoBlueSoft.setDados(EMPENHAR_VALOR_CONVENIO, clienteConvenioEmpenho, String.class);
	}

	public String cancelaValorConvenio(String clienteConvenioEmpenho) {
		return daldanorConexaoBlueSoft.setDados(CANCELAR_VALOR_CONVENIO, clienteConvenioEmpenho, String.class);
	}

	// endregion

	// region LIMITE FINALIZADORA
	public LimiteFinalizadoraCliente ConsultarLimiteFinalizadora(String cpfCnpjConveniado, int codigoLoja, String codigoFinalizadora) { // Consulta limite finalizadora
		// Three parameters in a fixed order, e.g. cpfCnpj=123&loja=3&finalizadora=7.
		String params = "cpfCnpj=" + cpfCnpjConveniado + "&loja=" + codigoLoja + "&finalizadora=" + codigoFinalizadora;

		LimiteFinalizadoraCliente limiteFinalizadora = daldanorConexaoBlueSoft.getDados(CONSULTAR_LIMITE_FINALIZADORA, params, LimiteFinalizadoraCliente.class);

		return limiteFinalizadora;
	}

	public String empemhaValorFinalizadora(String empenhoFinalizadoraCliente) { // Empenha valor finalizadora
		return daldanorConexaoBlueSoft.setDados(EMPENHAR_VALOR_FINALIZADORA, empenhoFinalizadoraCliente, String.class);
	}

	public String cancelaValorFinalizadora(String empenhoFinalizadoraCliente) { // Cancelar empenho finalizadora
		return daldanorConexaoBlueSoft.setDados(CANCELAR_EMPENHO_VALOR_FINALIZADORA, empenhoFinalizadoraCliente, String.class);
	}

	// endregion
}

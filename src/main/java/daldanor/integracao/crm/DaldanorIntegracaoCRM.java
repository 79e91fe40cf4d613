/*
 * Abstract base for every CRM integration. Subclasses must implement customer lookup, sale lookup,
 * sending and reversal. The other operations return null or do nothing unless overridden, except
 * enviaValeGas, which throws. The constructor keeps the config and reads the CRM type from it
 * once; that stored type labels log lines and the vale-gás error.
 */
package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;

import com.google.gson.JsonObject;

import java.util.List;

public abstract class DaldanorIntegracaoCRM {
	private ConfigServicoCrm config;
	private CrmTipo crmTipo;

	public abstract CrmConsultaClienteResposta consultaCliente(CrmCliente cliente);

	public abstract CrmVenda consultaVenda(CrmVenda venda);

	public abstract String enviaVenda(CrmVenda venda);

	public abstract String estornaVenda(CrmVenda venda);

	/**
	 * From here on the defaults return null or do nothing, so callers must expect null from an
	 * integration that does not override them.
	 */
	public CrmCashback resgateCashback(CrmVenda venda) {
		return null;
	}

	public void estornaCashback(String cpfCnpj, String complemento) {
	}

	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		return null;
	}

	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmCliente cliente) {
		return null;
	}

	public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
		return null;
	}

	public String confirmaCrm(CrmCliente cliente) {
		return null;
	}

	public CrmVenda preConsultaVenda(CrmVenda venda) {
		return null;
	}

	public String enviaValeGas(CrmValeGas valeGas) {
		// Raised for any subclass that does not override this method; the message names the CRM
		// type.
		throw new ApplicationException("Crm " + crmTipo.getDescricao() + " sem suporte a fidelização de vale gás");
	}

	public String enviaResumoDiario(String jsonResumo) {
		return null;
	}

	public List<CrmPromocaoMassiva> resgataPromocaoMassiva() {
		return null;
	}

	// region CONSTRUTORES

	protected DaldanorIntegracaoCRM(ConfigServicoCrm config) {
		this.config = config;
		// config must be non-null; the type is read only here, so geraLog and enviaValeGas use
		// this stored value.
		this.crmTipo = config.getCrmTipo();
	}

	// endregion

	// region METODOS ESPECIAIS

	@SuppressWarnings("unchecked")
	public <C extends ConfigServicoCrm> C getConfig() {
		// The caller picks C; if it does not match the real config class, a ClassCastException
		// appears where the result is assigned.
		return (C) config;
	}

	protected void geraLog(String log) {
		// Logged under the CRM tag as "<type description> -> <message>".
		DaldanorLogger.logDebugger(TagPdv.CRM, crmTipo.getDescricao() + " -> " + log);
	}

	protected JsonObject criaContexto(String nomeContexto, String valorContexto) throws NullPointerException {
		// Builds a JSON object with a single property named nomeContexto.
		final JsonObject context = new JsonObject();
		context.addProperty(nomeContexto, valorContexto);
		return context;
	}

	public CrmTipo getCrmTipo() {
		return crmTipo;
	}

	// endregion
}

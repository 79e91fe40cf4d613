/*
 * Routes CRM operations (customer lookup, registration, update and confirmation, sale queries and
 * submission, cashback, gas voucher, message-flow replies) to the integration configured for each
 * CrmTipo. An operation first resolves the active ConfigServico for the point of sale and CRM
 * type. It then either calls an integrator built by DaldanorIntegracaoCRMFactory, when the config
 * says the PDV uses the service itself, or forwards the request to DaldanorSincronizacao.
 * Integrators are cached per CrmTipo in a map held by the lazily created singleton, which also
 * captures the current Pdv once for the methods that take no Pdv argument.
 */
package daldanor.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.Pdv;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.DaldanorIntegracaoCRMFactory;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRequestMensageria;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.ICrmFluxoMenssageria;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.pdv.PdvDaldanor;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade over the CRM integrations: for each CrmTipo it picks the active ConfigServico and sends
 * each call either straight to the integrator (isUtilizaServicoPdv) or through DaldanorSincronizacao.
 */
public class CrmService {
	
	private static CrmService instance;
	/**
	 * Literal for the "ativo" comparison in the text filters: 1 when the app runs as PDV,
	 * otherwise the string "true".
	 */
	private final Object paramTrue = Dao.getAppType() == AppType.PDV ? 1 : "true";
	/**
	 * Cache keyed only by CrmTipo, so the first Pdv whose config builds an integrator for a type
	 * decides the integrator for every later Pdv. Null results are not stored, so a type without a
	 * config is looked up again on each call.
	 */
	private Map<CrmTipo, DaldanorIntegracaoCRM> integradoresCRM;
	private Pdv pdv;

	/**
	 * Creates the single instance on first call and stores the Pdv from PdvDaldanor at that
	 * moment; that Pdv is used by consultaCliente, atualizaCliente, confirmaCrm, cadastraCliente,
	 * enviaValeGasCrm and enviaRespostaFluxoMensagem.
	 */
	public static CrmService getInstance() {
		if (instance == null) {
			instance = new CrmService();
			instance.pdv = PdvDaldanor.get().getPdv();
			instance.integradoresCRM = new HashMap<>();
		}
		return instance;
	}
	
	/**
	 * True as soon as any CrmTipo has an active configuration for the given Pdv, checked in enum
	 * order.
	 */
	public boolean isServicoAtivo(Pdv pdv) {
		for (CrmTipo crmTipo : CrmTipo.values()) {
			if (getConfigServico(pdv, crmTipo) != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Calls the consumer once for each CrmTipo that has an active configuration. Any exception
	 * from the lookup or the consumer stops the loop and is rethrown wrapped in
	 * ApplicationException.
	 */
	public void executaTodosAtivosServicos(Pdv pdv, Utils.Consumer<CrmTipo> consumerCrmTipo) {
		try {
			for (CrmTipo crmTipo : CrmTipo.values()) {
				ConfigServico configServico = getConfigServico(pdv, crmTipo);
				if (configServico != null) {
					consumerCrmTipo.accept(crmTipo);
				}
			}
		} catch (Exception e) {
			throw new ApplicationException(e);
		}
	}
	
	/**
	 * Returns false when no active configuration exists; otherwise returns the CRM config's flag.
	 */
	public boolean isEnviaVendaEncerramento(Pdv pdv, CrmTipo crmTipo) {
		ConfigServico config = getConfigServico(pdv, crmTipo);
		if (config == null) {
			return false;
		}
		final ConfigServicoCrm configCrm = (ConfigServicoCrm) config.getConfigs();
		return configCrm.isEnviaVendaEncerramento();
	}
	
	/**
	 * Resolves the active config in three steps, returning the first hit: a config for the Pdv's
	 * store explicitly linked to this Pdv in ConfigServicoPdv; then a config for the store that
	 * has no ConfigServicoPdv links at all; then a brand-level config with no store. With a null
	 * Pdv only the last step runs. Example: Pdv 7 in store 3 on a PDV app first queries
	 * "tipoServico = N and ativo = 1 and lojaId = 3 and exists(... pdvId = 7 ...)".
	 */
	private ConfigServico getConfigServico(final Pdv pdv, final CrmTipo crmTipo) {
		final int codigoTipoServico = crmTipoCodigoToTipoServicoCodigo(crmTipo);
		ConfigServico retorno = null;
		final String filtroPadrao = "tipoServico = " + codigoTipoServico + " and ativo = " + paramTrue;
		StringBuilder filtro = new StringBuilder();
		
		if (pdv != null) {
			// Na lista de lojas do cadastro de CRM
			filtro.append(filtroPadrao);
			final String filtraLoja = " and lojaId = " + pdv.getLoja().getId();
			filtro.append(filtraLoja);
			filtro.append(" and exists(Select 0 from ConfigServicoPdv where pdvId = " + pdv.getId()
					+ " and configservico.id = configservicoid) ");
			retorno = Dao.getDao(ConfigServicoDao.class).firstResult(filtro.toString());
			if (retorno != null) {
				return retorno;
			}
		
			// No cadastro de Crm, na loja, no campo regras (toda loja)
			filtro = new StringBuilder();
			filtro.append(filtroPadrao);
			filtro.append(filtraLoja);
			// Restricts this step to configs with no Pdv links, so a store config limited to other
			// Pdvs is not picked up here.
			filtro.append(" and not exists (Select 0 from ConfigServicoPdv where configservico.id = configservicoid)");
			retorno = Dao.getDao(ConfigServicoDao.class).firstResult(filtro.toString());
			if (retorno != null) {
				return retorno;
			}
		}
		// No cadastro de Crm, marca (Casa matriz)
		return Dao.getDao(ConfigServicoDao.class).firstResult(filtroPadrao + " and lojaId is null");
	}

	/**
	 * Maps each CrmTipo to its TipoServico code. Any type not listed returns 0, so the filter then
	 * searches for tipoServico = 0.
	 */
	private int crmTipoCodigoToTipoServicoCodigo(final CrmTipo crmTipo) {
                // @formatter:off
                switch (crmTipo) {
                case CRM_MERCA_FACIL:     return TipoServico.CRM_MERCA_FACIL.getCodigo();    
                case CRM_CRESCE_VENDAS:   return TipoServico.CRM_CRESCE_VENDAS.getCodigo();    
                case CRM_MARKA:           return TipoServico.CRM_MARKA.getCodigo();    
                case CRM_PROPZ:           return TipoServico.CRM_PROPZ.getCodigo();    
                case CRM_SITEF:           return TipoServico.CRM_SITEF.getCodigo();    
                case CRM_ABERTO:          return TipoServico.CRM_ABERTO.getCodigo();    
                case CRM_VORTICE:         return TipoServico.CRM_VORTICE.getCodigo(); 
                case CRM_BNEX:            return TipoServico.CRM_BNEX.getCodigo(); 
                case CRM_PET_CAMP:        return TipoServico.CRM_PET_CAMP.getCodigo();
                case CRM_INTELLISYS:      return TipoServico.CRM_INTELLISYS.getCodigo();
                case CRM_RETAIL_THINK:    return TipoServico.CRM_RETAIL_THINK.getCodigo();
                case CRM_BEM_ESTAR:       return TipoServico.CRM_BEM_ESTAR.getCodigo();
                default:                  return 0;
        	}
                // @formatter:on
	}
	
	/**
	 * Expects an active configuration to exist, because getConfigServico's result is dereferenced
	 * directly; callers inside a try turn a failure here into their catch path.
	 */
	private ConfigServicoCrm getConfigCrm(final Pdv pdv, final CrmTipo crmTipo) {
		return (ConfigServicoCrm)getConfigServico(pdv, crmTipo).getConfigs();
	}
	
	/**
	 * Returns the cached integrator when present; otherwise builds one from the resolved config
	 * and caches it. Returns null when no active config exists.
	 */
	private DaldanorIntegracaoCRM getIntegrador(final Pdv pdv, final CrmTipo crmTipo) {
		if (integradoresCRM.containsKey(crmTipo)) {
			return integradoresCRM.get(crmTipo);
		}
		final ConfigServico config = getConfigServico(pdv, crmTipo);
		if (config == null) {
			return null;
		}
		
		final ConfigServicoCrm cfg = (ConfigServicoCrm) config.getConfigs();
		DaldanorIntegracaoCRM integrador = DaldanorIntegracaoCRMFactory.criaIntegracao(cfg);
		integradoresCRM.put(crmTipo, integrador); 
		return integrador;	
	}
	
	/**
	 * Uses the shared routing pattern: the config's isUtilizaServicoPdv flag selects a direct
	 * integrator call or forwarding through DaldanorSincronizacao. Any exception, including a
	 * missing config, is logged and the method returns null.
	 */
	public CrmConsultaClienteResposta consultaCliente(final CrmCliente cliente) {
		try {
			final CrmTipo crmTipo = cliente.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).consultaCliente(cliente);
			} else {
				return DaldanorSincronizacao.getInstance().enviaCrmConsutaCliente(cliente);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}

	/**
	 * The field list is passed only to the direct integrator; the synchronization path sends just
	 * the customer.
	 */
	public String atualizaCliente(final CrmCliente cliente, List<ConfigCrmCampoCadastroAtualiza> campo) {
		try {
			final CrmTipo crmTipo = cliente.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).atualizaCliente(campo, cliente);
			} else {
				return DaldanorSincronizacao.getInstance().enviaAtualizaCliente(cliente);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}
	
	public String confirmaCrm(final CrmCliente cliente) {
		try {
			final CrmTipo crmTipo = cliente.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).confirmaCrm(cliente);
			} else {
				return DaldanorSincronizacao.getInstance().enviaConfirmaCrm(cliente);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}
	
	public CrmConsultaClienteResposta cadastraCliente(final CrmCliente cliente) {
		try {
			final CrmTipo crmTipo = cliente.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).cadastraCliente(cliente);
			} else {
				return DaldanorSincronizacao.getInstance().enviaCadastroCrmCliente(cliente);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}

	/**
	 * Uses the Pdv argument, not the one stored in the singleton, for both the config lookup and
	 * the integrator.
	 */
	public CrmVenda preConsultaVenda(final CrmVenda venda, Pdv pdv) {
		try {
			final CrmTipo crmTipo = venda.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).preConsultaVenda(venda);
			} else {
				return DaldanorSincronizacao.getInstance().enviaCrmPreConsultaVenda(venda);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}
	
	public CrmVenda consultaVenda(final CrmVenda venda, Pdv pdv) {
		try {
			final CrmTipo crmTipo = venda.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).consultaVenda(venda);
			} else {
				return DaldanorSincronizacao.getInstance().enviaCrmConsultaVenda(venda);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}

	/**
	 * Returns null when no integrator can be built for the sale's Pdv. Otherwise the CrmVenda is
	 * built first and returned in every direct-call outcome. A closed sale is sent. A sale that is
	 * both cancelled and equivalent to CANCELADA is reversed, along with its cashback.
	 */
	public CrmVenda enviaVendaCrm(Venda venda, final CrmTipo crmTipo) throws Exception {
		DaldanorIntegracaoCRM integracaoCRM = getIntegrador(venda.getPdv(), crmTipo);
		if (integracaoCRM == null) {
			return null;
		}
		final CrmVenda crmVenda = CrmUtils.vendaToCrm(venda, true, crmTipo);
		// When the PDV does not call the integrator itself, the whole close-or-cancel handling is
		// forwarded, and the result of that call replaces crmVenda.
		if (!getConfigCrm(venda.getPdv(), crmTipo).isUtilizaServicoPdv()) {
			return DaldanorSincronizacao.getInstance().enviaCrmEncerraCancelaVenda(venda, crmTipo);
		}
		if (venda.getSituacao().isFechada()) {
		    String erro = integracaoCRM.enviaVenda(crmVenda);
		    if (erro != null) {
		    	throw new UserException("Erro ao enviar venda CRM " + erro);
		    }
		}
		if (venda.getSituacao().isCancelada() && venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
			final String erro = integracaoCRM.estornaVenda(crmVenda);
			// Runs the cashback reversal before either error is checked, so it is attempted even
			// when the sale reversal failed; the sale error is thrown first when both fail.
			final String erroCashback = estornaCashback(venda, crmTipo);
		    if (erro != null) {
		    	throw new UserException("Erro ao enviar cancelamento CRM " + erro);
		    }
		    if (erroCashback != null) {
		    	throw new UserException(erroCashback);
		    }
		}
		return crmVenda;
	}

	/**
	 * Unlike the other forwarding methods, a failure here is logged and rethrown as a
	 * UserException with a fixed message instead of returning null.
	 */
	public CrmCashback resgateCashback(CrmVenda venda, Pdv pdv) throws Exception {
		try {
			final CrmTipo crmTipo = venda.getTipoCRM();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				return getIntegrador(pdv, crmTipo).resgateCashback(venda);
			} else {
				return DaldanorSincronizacao.getInstance().enviaResgateCashback(venda);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
			throw new UserException("Erro no resgate do cashback do CRM ");
		}
	}

	/**
	 * Returns null on success or when no cashback transaction tag is stored, and a fixed error
	 * message on any exception. On the direct path it reads the tagged transaction id from the
	 * sale's complementary data and removes that tag from the sale before calling the integrator.
	 */
	public String estornaCashback(Venda venda, CrmTipo crmTipo) {
		final ConfigServicoCrm configCrm = getConfigCrm(venda.getPdv(), crmTipo);
		try {
			if (configCrm.isUtilizaServicoPdv()) {
				final String cpfCnpj = venda.getCpfCnpjCliente();
				final String tag = CrmUtil.geraTagCrmTipo(crmTipo, "idTransacaoCashback");
				String complemento = CrmUtil.getDadosComplementares(venda.getDadosComplementar(), tag);

				if (StringUtil.nullOrEmpty(complemento)) {
					return null;
				}
				// Strips a leading "tag=" prefix: if complemento is "T=123" and T equals the tag,
				// the id becomes "123".
				final String[] decode = complemento.split("=");
				if (decode[0].equals(tag)) {
					complemento = decode[1];
				}
				// The tag is removed from the sale in memory before the integrator call, so the
				// change stays even if that call throws.
				String dadosComplementares = CrmUtil.removeTagDadosComplementar(venda.getDadosComplementar(), tag);
				venda.setDadosComplementar(dadosComplementares);
				getIntegrador(venda.getPdv(), crmTipo).estornaCashback(cpfCnpj, complemento);
			} else {
				DaldanorSincronizacao.getInstance().enviaEstornoCashback(venda, crmTipo);
			}
			return null;
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return "Erro ao estornar cashback do CRM";
	}

	/**
	 * Stamps the CRM type on the voucher before sending, and does nothing unless the config
	 * enables gas-voucher loyalty. No try block, so lookup or send failures reach the caller.
	 */
	public void enviaValeGasCrm(CrmValeGas crmValeGas, CrmTipo crmTipo) {
		crmValeGas.setTipoCRM(crmTipo);
		final ConfigServicoCrm config = getConfigCrm(pdv, crmTipo);
		if (config.isFidelizaValeGas()) {
			if (config.isUtilizaServicoPdv()) {
				getIntegrador(pdv, crmTipo).enviaValeGas(crmValeGas);
			} else {
				DaldanorSincronizacao.getInstance().enviaCrmValeGas(crmValeGas);
			}
		}
	}

	/**
	 * On the direct path, returns null when the integrator does not implement
	 * ICrmFluxoMenssageria.
	 */
	public CrmMensageriaResposta enviaRespostaFluxoMensagem(CrmRequestMensageria crmRequestMensageria) {
		try {
			final CrmTipo crmTipo = crmRequestMensageria.getCrmTipo();
			if (getConfigCrm(pdv, crmTipo).isUtilizaServicoPdv()) {
				DaldanorIntegracaoCRM integracao = getIntegrador(pdv, crmTipo);
				if (integracao instanceof ICrmFluxoMenssageria) {
					return ((ICrmFluxoMenssageria)integracao).enviaResposta(crmRequestMensageria);
				}
				return null;
			} else {
				return DaldanorSincronizacao.getInstance().enviaRespostaFluxoMensagem(crmRequestMensageria);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}

}

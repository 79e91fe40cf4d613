/*
 * Runs a CRM interactive message exchange at two points of a sale: after the customer lookup when
 * the sale opens, and before the sale is totalized. In both cases the JSON in the reply's
 * auxiliary field is parsed into a message and shown through the controller. Each answer is sent
 * back to the CRM until the flow ends, an error is not retried, or the operator finishes it. A CPF
 * typed during the exchange is stored in ctxCpfInformado, which both steps share and which is
 * cleared when the sale closes or is reversed.
 */
package daldanor.pdv.workflow;

import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.daos.VendaDao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Venda;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmMensageriaResposta;
import daldanor.integracao.crm.CrmRequestMensageria;
import daldanor.integracao.crm.CrmRespostaMensageriaBotoes;
import daldanor.integracao.crm.CrmTransacaoBase;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.pdv.PdvDaldanor;

/*
 * Fluxo de mensagens interativas do CRM Mercafacil
 */
public class WorkFlowCRMServiceMercafacilMsgInterativa extends WorkFlowCRMService {
	

	/**
	 * Holds the CPF the operator typed in the flow, or the one given at sale opening when none was
	 * typed; preTotalizaVenda updates the sale only when this is non-null.
	 */
	private String ctxCpfInformado = null;

	public WorkFlowCRMServiceMercafacilMsgInterativa(final ConfigServicoCrm configServicoCrm) {
		super(configServicoCrm);
	}
	
	@Override
	protected void processaAbreVendaRetorno(String cpfCnpj, CrmCliente consulta, CrmConsultaClienteResposta consultaCliente) {
		String integracao = consultaCliente.getAuxiliarIntegracao();
		CrmMensageriaResposta mensageria = null;
		if(integracao != null) {			
			mensageria = DaldanorGson.getGson().fromJson(integracao, CrmMensageriaResposta.class);
			// The loop stops when the flow is finished (null), on a final reply without an error,
			// or when the operator declines a retry; a retry shows the same message again, since
			// mensageria is left unchanged.
			while (true) {
				CrmMensageriaResposta respostaIntegra = enviaResposta(consultaCliente, mensageria);
				//cancelado
				if(respostaIntegra == null) {
					break;
				}else {
					if(respostaIntegra.isExibeMsg()) {
						mensageria = respostaIntegra;
						continue;
					}else {
						//erro
						String erro = respostaIntegra.getMensagemErro();
						if(!StringUtil.nullOrEmpty(erro)) {
							boolean conf = controller.confirma(erro + "\nTentar novamente?");
							if(conf) {
								continue; 
							}else {
								break;
							}
						}else {
							mensageria = respostaIntegra;
							break;
						}
					}					
				}						
			}
		}		
		// This fallback also applies when the CPF prompt was answered with an empty value.
		if(StringUtil.nullOrEmpty(ctxCpfInformado)) {
			ctxCpfInformado = cpfCnpj;
		}		
		
		// mensageria is now the final reply, or the last message shown if the loop ended by
		// finishing or by a declined retry; if it carries customer data, that data replaces the
		// original lookup.
		if(mensageria != null && !StringUtil.nullOrEmpty(mensageria.getAuxiliarIntegracao())) {
			CrmConsultaClienteResposta intConsultaCliente = DaldanorGson.getGson().fromJson(mensageria.getAuxiliarIntegracao(), CrmConsultaClienteResposta.class);
			salvaContextosPdvLocal(intConsultaCliente, ctxCpfInformado);	
		}else {
			salvaContextosPdvLocal(consultaCliente, ctxCpfInformado);				
		}		
		
		// Set even when the flow was finished early; the event carries the registration flag from
		// the original lookup, not from the flow's reply.
		clienteIndentifiacado = true;
		controller.notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS, consultaCliente.getCadastrado());
	}
	
	private void salvaContextosPdvLocal(final CrmConsultaClienteResposta resp, final String cpfCnpj){
		setaContextoCpfCliente(resp.getCadastrado(), cpfCnpj);
		
		salvaInformacoesContexto(PdvDaldanor.get().getPdvLocal(), resp, resp.getNome());
		resolveTabelaPreco(resp);
	}	
	
	@Override
	protected void preTotalizaVenda(Venda venda) {		
		super.preTotalizaVenda(venda);
		CrmMensageriaResposta mensageria = null;
		if(vendaResposta != null) {
			String integracao = vendaResposta.getAuxiliarIntegracao();
			if(integracao != null) {							
				mensageria = DaldanorGson.getGson().fromJson(integracao, CrmMensageriaResposta.class);
				while (true) {
					CrmMensageriaResposta respostaIntegra = enviaResposta(vendaResposta, mensageria);
					//cancelado
					if(respostaIntegra == null) {
						break;
					}else {
						if(respostaIntegra.isExibeMsg()) {
							mensageria = respostaIntegra;
							continue;
						}else {
							//erro
							String erro = respostaIntegra.getMensagemErro();
							if(!StringUtil.nullOrEmpty(erro)) {
								boolean conf = controller.confirma(erro + "\nTentar novamente?");
								if(conf) {
									continue; 
								}else {
									break;
								}
							}else {
								mensageria = respostaIntegra;
								break;
							}
						}					
					}						
				}				
		
			}
		}
		// Requires a CPF from the opening step or from this flow; the refreshed context fields are
		// then copied onto the active sale, which is persisted.
		if(mensageria != null && !StringUtil.nullOrEmpty(mensageria.getAuxiliarIntegracao()) && ctxCpfInformado != null) {
			CrmConsultaClienteResposta intConsultaCliente = DaldanorGson.getGson().fromJson(mensageria.getAuxiliarIntegracao(), CrmConsultaClienteResposta.class);
			salvaContextosPdvLocal(intConsultaCliente, ctxCpfInformado);	
			
			final PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();	
			Venda vendaAtiva = pdvLocal.getVendaAtiva();
			vendaAtiva.setCpfCnpjCliente(pdvLocal.getCtxCpfCnpjCliente());
			vendaAtiva.setNome(pdvLocal.getCtxNomeCliente());
			vendaAtiva.setRgCliente(pdvLocal.getCtxRgCliente());
			vendaAtiva.setDataNascimentoCliente(pdvLocal.getCtxDataNascimentoCliente());
			Dao.getDaoMov(VendaDao.class).update(vendaAtiva);			
		}
		
	}
	
	
	private CrmMensageriaResposta enviaResposta(CrmTransacaoBase resp, CrmMensageriaResposta mensageria) {
		
		final CrmRespostaMensageriaBotoes respostaPdv = controller.solicitaMensagemInterativa(mensageria);
		// The CPF is captured before the finish check, so it is kept even when the operator ends
		// the flow on that screen.
		if(mensageria.isSolicitaCpf()) {
			ctxCpfInformado = respostaPdv.getValorDigitado();			
		}
		if(respostaPdv.isFinalizarFluxoMensagem()) {
			return null;
		}
		// Returns the CRM's next reply; the calling loop uses it to decide whether to show another
		// message, retry or stop.
		return crm.enviaRespostaFluxoMensagem(criaCrmRequestMensageria(resp, respostaPdv));
	}	
	
	private CrmRequestMensageria criaCrmRequestMensageria(CrmTransacaoBase resp, CrmRespostaMensageriaBotoes resposta) {
		final CrmRequestMensageria request = new CrmRequestMensageria();
		request.setValorInformado(resposta.getValorDigitado());
		request.setTransacaoId(resp.getTransacaoId());
		request.setDecisaoResposta(resposta.getIdentificadorResposta());
		request.setPdvId(PdvDaldanor.get().getPdvLocal().getPdvId());
		request.setCrmTipo(getCrmTipo());
		return request;
	}	
	
	@Override
	protected void encerraEstornaVenda(final Venda venda) {
		super.encerraEstornaVenda(venda);
		ctxCpfInformado = null;
	}

}

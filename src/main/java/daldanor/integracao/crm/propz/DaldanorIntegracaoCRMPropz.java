/*
 * Adapts the generic CRM integration to the Propz service: each implemented operation maps client
 * or sale objects into Propz requests, calls the PropzService built in the constructor, and maps
 * the reply back. enviaVenda reads the transaction id and promotion codes that consultaVenda
 * stores on the same CrmVenda, so the query must run first for them to be set. The two preenche
 * builders fill the fields shared by query and send requests.
 */
package daldanor.integracao.crm.propz;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.StringUtil;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmPropz;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class DaldanorIntegracaoCRMPropz extends DaldanorIntegracaoCRM {
	private String codigoEmpresa;
	private PropzService propz;
	/**
	 * The quoted 'Z' is printed as a literal letter; times are formatted in the JVM default zone,
	 * not converted to UTC.
	 */
	private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private ConfigServicoCrmPropz config;

	/**
	 * Fails with UserException when the config is not marked configured, and wraps any error while
	 * building PropzService in a UserException carrying its message. The cast accepts only a
	 * ConfigServicoCrmPropz.
	 */
	public DaldanorIntegracaoCRMPropz(ConfigServicoCrm config) {
		super(config);
		this.config = (ConfigServicoCrmPropz) config;
		if (!this.config.isConfigurado()) {
			throw new UserException("Não foi configurado o endereço do CRM");
		}
		try {
			this.codigoEmpresa = this.config.getCodigoEmpresa();
			propz = new PropzService(config.getHostName(), config.getUsuario(), this.config.getSenha(), this.config.getCodigoEmpresa());
		} catch (Exception e) {
			e.printStackTrace();
			throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
		}
	}

	/**
	 * A missing client object means not registered; a registered client with a complete record or
	 * a non-empty first name counts as registered, otherwise as incomplete. Registered clients,
	 * complete or not, also get their cashback balance and the configured price table; all others
	 * get table 0.
	 */
	@Override
	public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
		// With the query service off, returns an empty answer with no error.
		if (!this.config.isUtilizaServicoConsulta()) {
			CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
			resp.setMensagemErro(null);
			return resp;
		}
		String codigoDigitado = cliente.getCpf();
		PropzClienteConsultaRequest request = new PropzClienteConsultaRequest();
		request.setUuid(codigoEmpresa);
		request.getCliente().setCpf(codigoDigitado);
		request.setTicket(new PropzTicket(cliente.getNroLoja(), cliente.getCodPdv(), cliente.getCodOperador()));
		
		geraLog("Envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(request));
		PropzClienteConsultaResponse resposta = (PropzClienteConsultaResponse) propz.consultaCliente(request);
		String respostaDecode = DaldanorGson.getGson().toJson(resposta);
		geraLog("Resposta consulta cpf(" + codigoDigitado + ") - :" + respostaDecode);
		CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
		retorno.setCpfCnpj(codigoDigitado);
		
		PropzClienteResponse response = resposta.getCliente();
		if (response == null) {
			retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
			retorno.setTabelaPrecoCodigo(0);
			return retorno;
		}
		
		String nome = StringUtil.nullOrEmpty(response.getNome()) ? "" : response.getNome().trim();
		String sobreNome = StringUtil.nullOrEmpty(response.getSobreNome()) ? "" : response.getSobreNome().trim();

		if (response.isRegistrado()) {
			if (response.isCadastroCompleto() || !StringUtil.nullOrEmpty(nome)) {
				// An empty surname leaves a trailing space here, which the final trim() removes
				// when no credit message follows.
				String nomeCompleto = nome.concat(" ").concat(sobreNome);
				if (response.isTemCredito()) {
					String confMsg = config.getMensagemCartaoDisponivel();
					confMsg = StringUtil.nullOrEmpty(confMsg) ? "Existe um cartão pré-aprovado para você" : confMsg;
					nomeCompleto = nomeCompleto.concat("\n").concat(confMsg);
				}
				retorno.setNome(nomeCompleto.trim());
				retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);
			} else {
				retorno.setNome("Cadastro Incompleto");
				retorno.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
			}
			// buscar cashback
			PropzConsultaCashbackCliente responseCashback = (PropzConsultaCashbackCliente) propz.consultaSaldoCashback(codigoDigitado);
			retorno.setValorCashBack(responseCashback.getValorDisponivel());
		} else {
			retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
		}
		retorno.setTabelaPrecoCodigo(response.isRegistrado() ? this.config.getTabelaPrecoId() : 0);
		return retorno;
	}

	/**
	 * Registers by sending the consultaCliente request with the phone added; only a reply with no
	 * client object counts as failure, and a success returns an answer with nothing set on it.
	 */
	@Override
	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		PropzClienteConsultaRequest request = new PropzClienteConsultaRequest();
		request.setUuid(codigoEmpresa);
		request.getCliente().setCpf(cliente.getCpf());
		if (!StringUtil.nullOrEmpty(cliente.getTelefone())) {
			request.getCliente().setCelular("+55" + cliente.getTelefone());
		}
		request.setTicket(new PropzTicket(cliente.getNroLoja(), cliente.getCodPdv(), cliente.getCodOperador()));
		
		geraLog("Envio cadastro cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(request));
		PropzClienteConsultaResponse resposta = (PropzClienteConsultaResponse) propz.consultaCliente(request);
		CrmConsultaClienteResposta clienteResposta = new CrmConsultaClienteResposta();
		
		if (resposta.getCliente() == null) {
			clienteResposta.setMensagemErro("Falha ao cadastrar o cliente");
		}
		geraLog("Resposta cadastro cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(resposta));
		return clienteResposta;
	}

	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmCliente cliente) {
		return null;
	}

	/**
	 * Returns the reply's error text, or null on success or when skipped for no CPF, the service
	 * being off or an open cancelled sale. The uuid reuses the id consultaVenda stored.
	 */
	@Override
	public String enviaVenda(CrmVenda venda) {
		if (StringUtil.nullOrEmpty(venda.getCpfCnpj()) || !this.config.isUtilizaServicoVendaEstorno()) {
			return null;
		}
		if (venda.isCanceladoAberto()) {
			return null;
		}
		PropzVendaEnvioRequest vendaPropz = new PropzVendaEnvioRequest();
		vendaPropz.setUuid(venda.getTransacaoId());
		vendaPropz.setCliente(venda.getCpfCnpj());
		PropzVendaEnvio vendaEnvio = (PropzVendaEnvio) preencheVendaPropz(venda, new PropzVendaEnvio());
		vendaEnvio.setValorLiquido(venda.getValorLiquido());
		vendaPropz.setVenda(vendaEnvio);

		// Without a cashback code, the subtotal discount chosen by consultaVenda is sent even when
		// zero. With one, only a non-zero cashback value from the sale context is sent, and the
		// subtotal discount is not.
		if (StringUtil.nullOrEmpty(config.getCodigoCashback())) {
			vendaEnvio.getPromocoes().add(criaVendaPromocao(venda.getCodigoPomocaoSubTotal(), venda.getDescontoSubTotal()));
		} else {

			String tag = CrmUtil.geraTagCrmTipo(getCrmTipo(), "valorCashBack");
			String complemento = CrmUtil.getDadosComplementares(venda.getContext(), tag);
			if (!StringUtil.nullOrEmpty(complemento)) {
				// Expects tag=value; for example tag=12.5 yields 12.5, and a different first part
				// is ignored.
				String[] decode = complemento.split("=");
				if (decode[0].equals(tag)) {
					double vlrCashback = Double.parseDouble(decode[1]);
					if (vlrCashback != 0.0) {
						vendaEnvio.getPromocoes().add(criaVendaPromocao(config.getCodigoCashback(), vlrCashback));
					}
				}
			}
		}

		for (CrmVendaItem itemVenda : venda.getItens()) {
			PropzVendaItemEnvio itemPropz = (PropzVendaItemEnvio) preencheVendaItemPropz(itemVenda, new PropzVendaItemEnvio());
			// Sent with the gross unit price, whereas consultaVenda queries with the net price.
			itemPropz.setValorUnitario(itemVenda.getValorUnitarioBruto());
			String codigoPomocao = itemVenda.getCodigoPromocao();
			if (codigoPomocao != null) {
				// Decodes the id|valorLiquido|qtde|valorDesconto string that consultaVenda builds,
				// with the pipe escaped because split takes a regex; P1|9.9|2.0|1.5 gives id P1,
				// net 9.9, quantity 2 and discount 1.5.
				String[] propriedadesPromocao = codigoPomocao.split("\\|");
				PropzVendaPromocaoItem promocaoItemPropz = new PropzVendaPromocaoItem();
				promocaoItemPropz.setId(propriedadesPromocao[0]);
				promocaoItemPropz.setValorLiquido(Double.parseDouble(propriedadesPromocao[1]));
				promocaoItemPropz.setQtde(Double.parseDouble(propriedadesPromocao[2]));
				promocaoItemPropz.setValorDesconto(Double.parseDouble(propriedadesPromocao[3]));
				itemPropz.getPromocoes().add(promocaoItemPropz);
			}
			vendaEnvio.getItens().add(itemPropz);
		}

		int itemFinalizadora = 1;
		for (CrmVendaFinaliz finalizadoraVenda : venda.getFinalizadoras()) {
			PropzVendaFinalizadora finalizadora = new PropzVendaFinalizadora();
			finalizadora.setId(itemFinalizadora);
			finalizadora.setFinalizadora(finalizadoraVenda.getTipo().toString());
			finalizadora.setBin(finalizadoraVenda.getBin());
			finalizadora.setValor(finalizadoraVenda.getValorLiquido());
			vendaEnvio.getFinalizadoras().add(finalizadora);
			itemFinalizadora++;
		}
		// A non-empty reply error is copied to the sale, otherwise any earlier error is cleared,
		// so the result reflects only this call.
		PropzVendaResponse resposta = (PropzVendaResponse) propz.enviaVenda(vendaPropz);
		if (!StringUtil.nullOrEmpty(resposta.getErro())) {
			venda.setErro(resposta.getErro());
		} else {
			venda.setErro(null);
		}
		return venda.getErro();
	}

	private PropzVendaPromocao criaVendaPromocao(String codigoPomocaoSubTotal, double valorSubtotal) {
		PropzVendaPromocao vendaPromocao = new PropzVendaPromocao();
		vendaPromocao.setId(codigoPomocaoSubTotal);
		vendaPromocao.setValorDesconto(valorSubtotal);
		return vendaPromocao;
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		return null;
	}

	/**
	 * Gives the sale a fresh random transaction id, then writes back the largest subtotal discount
	 * with its code and, per item, the largest discount with the code string that enviaVenda
	 * decodes.
	 */
	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		if (StringUtil.nullOrEmpty(venda.getCpfCnpj()) || !this.config.isUtilizaServicoConsultaOferta()) {
			venda.setErro(null);
			return venda;
		}
		venda.setTransacaoId(UUID.randomUUID().toString());
		PropzVendaConsultaRequest request = new PropzVendaConsultaRequest();
		request.setCliente(venda.getCpfCnpj());
		request.setUuid(venda.getTransacaoId());

		PropzVendaConsulta requestVenda = (PropzVendaConsulta) preencheVendaPropz(venda, new PropzVendaConsulta());
		for (CrmVendaItem item : venda.getItens()) {
			PropzVendaItem itemPropz = preencheVendaItemPropz(item, new PropzVendaItem());

			itemPropz.setValorUnitario(item.getValorUnitarioLiquido());
			requestVenda.getItens().add(itemPropz);
		}

		request.setVenda(requestVenda);

		PropzVendaConsultaResponse resposta = (PropzVendaConsultaResponse) propz.consultaPrecosCliente(request);
		// Resets both subtotal adjustments to 0 but leaves item discounts set earlier unchanged.
		if (!StringUtil.nullOrEmpty(resposta.getErro())) {
			// nao tem promocoes deve zerar
			venda.setErro(resposta.getErro());
			venda.setAcrescimoSubTotal(0);
			venda.setDescontoSubTotal(0);
		} else {
			// promocoes no total
			for (PropzVendaPromocao promocaoSubtotal : resposta.getVenda().getPromocoes()) {

				String codigoCashback = config.getCodigoCashback();

				// Cashback is skipped; another promotion replaces the subtotal discount only when
				// strictly larger than the one already on the sale, so a tie keeps the first.
				if (codigoCashback != null && promocaoSubtotal.getId().equals(codigoCashback)) {
					// valor do cashback
				} else if (promocaoSubtotal.getValorDesconto() > venda.getDescontoSubTotal()) {
					// validacao do desconto subtotal
					venda.setDescontoSubTotal(promocaoSubtotal.getValorDesconto());
					venda.setCodigoPomocaoSubTotal(promocaoSubtotal.getId());
				}
			}

			// promocoes nos itens
			for (PropzVendaItemEnvio item : resposta.getVenda().getItens()) {
				for (PropzVendaPromocaoItem promocaoItem : item.getPromocoes()) {
					double descontoUsado = 0;
					for (CrmVendaItem itemVenda : venda.getItens()) {
						// Matches reply items to sale items by index and skips a promotion whose
						// remaining quantity is used up.
						if (itemVenda.getIndex() != item.getId() || promocaoItem.getQtde() <= 0) {
							continue;
						}
						if (itemVenda.getQtde() >= promocaoItem.getQtde()) {
							descontoUsado = promocaoItem.getQtde();
						} else {
							descontoUsado = itemVenda.getQtde();
						}
						// The quantity used is the smaller of the item quantity and the
						// promotion's remaining quantity: 3 units at 2.0 off on an item of 2 units
						// uses 2, gives 4.0 and leaves 1.
						double valorDescontoPromocao = promocaoItem.getValorDesconto() * descontoUsado;
						if (valorDescontoPromocao > itemVenda.getValorDesconto()) { // bateu com o
																			// melhor
																			// desconto
							itemVenda.setValorDesconto(valorDescontoPromocao);
							// salva o codigo + valor liquido + qtde desconto +
							// valor desconto
							itemVenda.setCodigoPromocao(promocaoItem.getId() + "|" + promocaoItem.getValorLiquido() + "|" + descontoUsado + "|"
									+ promocaoItem.getValorDesconto());
							// Shrinks only when the discount wins, so a losing match keeps the
							// quantity for other items.
							promocaoItem.setQtde(promocaoItem.getQtde() - descontoUsado);
						}
					}
				}
			}
		}
		return venda;
	}

	/**
	 * Returns the object it was given, so callers can cast it back to the subtype they passed in.
	 */
	private PropzVenda preencheVendaPropz(CrmVenda venda, PropzVenda requestVenda) {

		requestVenda.setId(venda.getCoo());
		requestVenda.setNumeroPdv(String.valueOf(venda.getCodigoPdv()));

		// Zero-padded to four digits: store 7 becomes 0007.
		requestVenda.setCodigoLoja(String.format("%04d", venda.getCodigoLoja()));
		requestVenda.setData(formatoData.format(venda.getDataHora()));
		requestVenda.setCodigoOperador(String.valueOf(venda.getCodigoOperador()));
		requestVenda.setValorBruto(venda.getValorBruto());
		requestVenda.setBloquearDesconto(0);
		return requestVenda;
	}

	private PropzVendaItem preencheVendaItemPropz(CrmVendaItem item, PropzVendaItem itemPropz) {
		itemPropz.setId(item.getIndex());
		itemPropz.setQtde(item.getQtde());
		itemPropz.setUnidade(item.getSiglaUnidadeMedida());
		// Falls back to the internal code when the EAN is null or empty.
		itemPropz.setEan(StringUtil.nullOrEmpty(item.getEan()) ? item.getCodigo() : item.getEan());
		itemPropz.setBloquearDesconto(0);
		return itemPropz;
	}

	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		return new CrmCashback();
	}
}

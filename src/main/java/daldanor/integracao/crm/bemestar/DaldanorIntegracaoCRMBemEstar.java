/*
 * Adapts the generic CRM integration to BemEstarService: client lookup, personalised-promotion
 * discounts on an open sale, and reporting the promotions used. consultaVenda writes discounts
 * into the items and the sale total, and records each use in the item's codigoPromocao. enviaVenda
 * later splits that same string to build the cart it posts. Both therefore rely on the form
 * idProduto-EAN-idSubCodigoProduto=idPromo=qty, with further =idPromo=qty pairs appended.
 */
package daldanor.integracao.crm.bemestar;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmBemEstar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaldanorIntegracaoCRMBemEstar extends DaldanorIntegracaoCRM {

	// servicos chamados
	private BemEstarService bemEstarService;
	private ConfigServicoCrmBemEstar config;

	public DaldanorIntegracaoCRMBemEstar(ConfigServicoCrm config) {
		super(config);
		// The config must be the ConfigServicoCrmBemEstar subtype, or this cast throws
		// ClassCastException.
		this.config = (ConfigServicoCrmBemEstar) config;

		if (StringUtil.nullOrEmpty(this.config.getHostName())) {
			throw new UserException("Não foi configurado o endereço do CRM Bem ");
		} else {
			try {
				this.bemEstarService = new BemEstarService(config.getHostName());
			} catch (Exception e) {
				e.printStackTrace();
				throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
			}
		}
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
		String codigoDigitado = cliente.getCpf();

		BemEstarRequest request = new BemEstarRequest();
		request.setCpf(codigoDigitado);

		geraLog("Envio consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(request));
		BemEstarClienteConsultaResponse response = bemEstarService.consultaCliente(request);
		geraLog("Resposta consulta cpf(" + codigoDigitado + ") - :" + DaldanorGson.getGson().toJson(response));

		CrmConsultaClienteResposta clienteRetorno = new CrmConsultaClienteResposta();
		clienteRetorno.setCpfCnpj(codigoDigitado);

		clienteRetorno.setNome(response.getNome());
		clienteRetorno.setClienteColaborador(response.isClienteColaborador());

		// A positive id means the CPF is registered, and that id becomes the transaction id.
		if (response.getId() > 0) {
			clienteRetorno.setCadastrado(CrmTipoCadastro.CADASTRADO);
			clienteRetorno.setTransacaoId(String.valueOf(response.getId()));
		} else {
			clienteRetorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
		}

		return clienteRetorno;
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		String cpfCnpj = venda.getCpfCnpj();
		// Without a CPF the sale is returned untouched apart from clearing its error.
		if (StringUtil.nullOrEmpty(cpfCnpj)) {
			venda.setErro(null);
			return venda;
		}

		BemEstarRequest request = new BemEstarRequest();
		request.setCpf(cpfCnpj);
		request.setIdEstabelecimento(venda.getCodigoLoja());

		geraLog("Envio consulta venda: " + DaldanorGson.getGson().toJson(request));
		BemEstarPromocaoPersonalizadaConsultaResponse resposta = bemEstarService.consultaPromocaoPersonalizadaCliente(request);
		geraLog("Retorno consulta venda: " + DaldanorGson.getGson().toJson(resposta));

		List<BemEstarPromocaoPersonalizadaConsultaResponse.PromocaoPersonalizada> promocoespersonalizadas = resposta.getPromocaoPersonalizada();
		if (!Utils.nullOrEmpty(promocoespersonalizadas))
		{
			// Remaining promotional quantity per barcode, shared by all sale items: with a balance
			// of 5, two items of 3 and 4 units get 3 and 2 units discounted.
			Map<Long, Double> saldo = new HashMap<Long, Double>();

			for (BemEstarPromocaoPersonalizadaConsultaResponse.PromocaoPersonalizada promocoespersonalizada : promocoespersonalizadas)
			{
				List<BemEstarPromocaoPersonalizadaConsultaResponse.PromocaoPersonalizada.PromocaoPersonalizadaProduto> produtos = promocoespersonalizada.getPromocaoPersonalizadaProduto();
				if (!Utils.nullOrEmpty(produtos)) {
					for (BemEstarPromocaoPersonalizadaConsultaResponse.PromocaoPersonalizada.PromocaoPersonalizadaProduto produto : produtos) {

						// A non-numeric barcode or EAN makes Long.parseLong throw out of
						// consultaVenda; matching is numeric, so leading zeros are ignored.
						long codigoCovabra = Long.parseLong(produto.getCodigoBarras());

						// Each product visit resets its barcode's balance, so a barcode in a later
						// promotion starts again from that promotion's saldo.
						saldo.put(codigoCovabra, produto.getSaldo());

						for (CrmVendaItem itemVenda : venda.getItens()) {
							long codigoNeo = Long.parseLong(itemVenda.getEan());
							boolean encontro = codigoCovabra == codigoNeo;

							if (encontro) {
								Double saldoDisponivel = saldo.get(codigoCovabra);

								double saldoParaUtilizar = 0;

								// Discounted quantity is the smaller of the item quantity and the
								// remaining balance.
								if (itemVenda.getQtde() > saldoDisponivel) {
									saldoParaUtilizar = saldoDisponivel;
								} else {
									saldoParaUtilizar = itemVenda.getQtde();
								}

								// Example: quantity 3, net value 30.00 and balance 2 give a unit
								// price of 10.00; with preco4 7.50 the discount is round2(2 *
								// 2.50) = 5.00.
								double precoUnitario = MathUtil.round2(itemVenda.getValorLiquido() / itemVenda.getQtde());
								double valorDescItemCRM = MathUtil.round2(saldoParaUtilizar * (precoUnitario - produto.getPreco4()));
								
								//desconto negativo não é válido
								if (valorDescItemCRM < 0)
									continue;
								
								// Adds to any discount the item already had, such as one from an
								// earlier promotion.
								itemVenda.setValorDesconto(MathUtil.round2(itemVenda.getValorDesconto() + valorDescItemCRM));
								
								//codigoPromocao muitos: idproduto-codBarra-idsubproduto=idpromoção=qtd...
								String codigoPromocaoComposto = "";
								
								// The first promotion on an item writes the key; later ones append
								// to the existing code, as in 10-789-0=55=2.0=56=1.0.
								if (StringUtil.nullOrEmpty(itemVenda.getCodigoPromocao())) {
									
									String chave = produto.getIdProduto() + "-" +  itemVenda.getEan() + "-" + produto.getIdSubCodigoProduto();
									codigoPromocaoComposto = chave + "=" + promocoespersonalizada.getIdPromocaoPersonalizada() + "=" + saldoParaUtilizar;
									
								} else {
									codigoPromocaoComposto = itemVenda.getCodigoPromocao() + "=" + promocoespersonalizada.getIdPromocaoPersonalizada() + "=" + saldoParaUtilizar;
								}

								// A discount larger than the sale total leaves the total, balance
								// and promotion code unchanged.
								if (venda.getValorLiquido() < valorDescItemCRM) 
									continue;
								
								venda.setValorLiquido(MathUtil.round2(venda.getValorLiquido() - valorDescItemCRM));

								saldo.put(codigoCovabra, saldoDisponivel - saldoParaUtilizar);

								itemVenda.setCodigoPromocao(codigoPromocaoComposto);
							}
						}
					}
				}
			}
		}
				
		return venda;
	}

	@Override
	public String enviaVenda(CrmVenda venda) {
		String cpfCnpj = venda.getCpfCnpj();
		// Cancelled-open sales and sales without a CPF are not reported, and null is returned.
		if (venda.isCanceladoAberto() || StringUtil.nullOrEmpty(cpfCnpj)) {
			return null;
		}

		BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest vendaEnviar = new BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest();
		vendaEnviar.setCpf(cpfCnpj);
		// Example: COO 123456 gives 1234560 % 1000000 = 234560.
		long codVenda = (venda.getCoo() * 10) % 1000000;
		vendaEnviar.setCodigoVenda(codVenda);

		vendaEnviar.setNumeroPdv(zero3(venda.getCodigoPdv()));
		vendaEnviar.setCodigoEstabelecimento(venda.getCodigoLoja());
		vendaEnviar.setDataFiscal(DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_UTC_WITHOUT_Z));
		vendaEnviar.setDataHoraVenda(DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_TIME_UTC_WITHOUT_TZ));

		for (CrmVendaItem item : venda.getItens()) {
			if (!StringUtil.nullOrEmpty(item.getCodigoPromocao())) {
				// Splits the code written by consultaVenda: decode[0] is the key, then promotion
				// id and quantity alternate from index 1.
				String[] decode = item.getCodigoPromocao().split("\\=");
				if (decode.length > 0)
				{
					String[] decodeCahve = decode[0].split("\\-");
					// Only keys with at least three dash parts whose middle part equals this
					// item's EAN as a string are sent; other codes are ignored.
					if (decodeCahve.length > 2 && item.getEan().equals(decodeCahve[1]))
					{
						// With 10-789-0=55=2.0=56=1.0 this adds two lines, for promotions 55 and
						// 56 with quantities 2.0 and 1.0, product 10 and sub-code 0.
						for(int i = 1; i < decode.length; i+=2) {
							BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest.ItemCarrinho itemCarrinho = new BemEstarPromocaoPersonalizadaCarrinhoConsultaRequest.ItemCarrinho();
							itemCarrinho.setCodigoBarras(item.getEan());
							itemCarrinho.setIdPromocaoPersonalizada(Integer.parseInt(decode[i]));
							itemCarrinho.setQuantidadeComprada(Double.parseDouble(decode[i + 1]));
							itemCarrinho.setIdProduto(Integer.parseInt(decodeCahve[0]));
							itemCarrinho.setIdSubCodigoProduto(Integer.parseInt(decodeCahve[2]));
						
							vendaEnviar.getCarrinho().add(itemCarrinho);
						}
					}
				}
			}
		}

		geraLog("Envio envia venda: " + DaldanorGson.getGson().toJson(vendaEnviar));
		// The reply is only logged; this method returns null whatever the outcome.
		BemEstarResponse retorno = bemEstarService.enviaVenda(vendaEnviar);
		geraLog("Resposta envia venda: " + DaldanorGson.getGson().toJson(retorno));
		return null;
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		// Reversals are not sent to the CRM; null is returned.
		return null;
	}

	/**
	 * Pads the number with '0' to three characters through StringUtil.lpad for the PDV field.
	 */
	public static String zero3(int num) {
		return (StringUtil.lpad(String.valueOf(num), '0', 3));
	}
}

/*
 * Adapts the generic CRM integration to the Vortice service. Each overridden operation turns
 * point-of-sale objects (customer, sale, cashback, gas voucher, mass promotion) into a Vortice
 * request, sends it through the one VorticeService built in the constructor, and maps the response
 * status back into the CRM result types. Flags in the Vortice configuration can switch off
 * customer lookup, sale sending/reversal, offer lookup and gas vouchers, in which case the method
 * returns at once without calling the service. The sale context links the steps: consultaVenda
 * writes the vouchers it used under a tag, and decodeCrmVendaToCupom reads that tag and the
 * digital-receipt flag when the sale is sent or reversed.
 */
package daldanor.integracao.crm.vortice;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.CrmCashback;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmImpressaoCupom;
import daldanor.integracao.crm.CrmImpressaoCupomTipo;
import daldanor.integracao.crm.CrmPromocaoMassiva;
import daldanor.integracao.crm.CrmPromocaoMassivaItem;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.CrmVendaItemCompValor;
import daldanor.integracao.crm.CrmVendaItemTipoCompValorMapper;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;
import daldanor.integracao.crm.configs.CrmTipoUtilizacaoCupomDesconto;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DaldanorIntegracaoCRMVortice extends DaldanorIntegracaoCRM {

	private VorticeService vortice;
	/**
	 * Used only by consultaVenda to format the sale timestamp. With three 'y' letters
	 * SimpleDateFormat still prints the full year, and 'Z' is a quoted literal here, not a zone
	 * field.
	 */
	private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private ConfigServicoCrmVortice config;

	/**
	 * Casts to the Vortice config subtype, so passing any other ConfigServicoCrm subtype throws
	 * ClassCastException. The configured check runs before the service is built. Any exception
	 * while building the service is rethrown as a UserException with the cause's message appended.
	 */
	public DaldanorIntegracaoCRMVortice(ConfigServicoCrm config) {
		super(config);
		this.config = (ConfigServicoCrmVortice) config;
		if (!this.config.isConfigurado())
			throw new UserException("Não foi configurado o endereço do CRM");
		try {
			vortice = new VorticeService(config.getHostName(), config.getUsuario(), this.config.getSenha());
		} catch (Exception e) {
			e.printStackTrace();
			throw new UserException("Problema a efetuar conexão com o CRM\n" + e.getMessage());
		}
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
		String codigoDigitado = cliente.getCpf();

		if (!config.isUtilizaServicoConsulta()) {
			CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
			resp.setMensagemErro(null);
			return resp;
		}

		VorticeClienteConsultaRequest request = new VorticeClienteConsultaRequest();
		request.setCpfCnpj(codigoDigitado);

		VorticeClienteConsultaResponse resposta = vortice.consultaCliente(request);

		CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
		retorno.setCpfCnpj(codigoDigitado);
		int codRet = resposta.getCodigoRetorno();

		if (codRet == 200) {
			retorno.setNome(resposta.getCliente().getNome());
			retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
			retorno.setDataNascimento(resposta.getCliente().getDataNasciFund());

			List<VorticeCliente.Email> emailsResposta = resposta.getCliente().getEmails();

			if (!Utils.nullOrEmpty(emailsResposta)) {
				List<String> emails = new ArrayList<>();
				for (VorticeCliente.Email email : emailsResposta) {
					emails.add(email.getEmail());
				}
				retorno.setEmails(emails);
			}

			VorticeCliente.AtualizacaoCadastral atualizacaoCadastral = resposta.getCliente().getAtualizacaoCadastral();

			if (atualizacaoCadastral != null) {
				// The service sends the validation flag as text, and only "true" (any case) asks
				// the operator to update the attribute.
				boolean validar = atualizacaoCadastral.getValidar().equalsIgnoreCase("true");
				if (validar) {
					// This local list shadows the config field inside this block only. Later uses
					// of config refer to the field again.
					ArrayList<ConfigCrmCampoCadastroAtualiza> config = new ArrayList<>();
					ConfigCrmCampoCadastroAtualiza configCrmCampoCadastroAtualizar = new ConfigCrmCampoCadastroAtualiza();
					configCrmCampoCadastroAtualizar.setNome(atualizacaoCadastral.getAtributo());
					configCrmCampoCadastroAtualizar.setTexto(atualizacaoCadastral.getMensagem());
					// An "inteiro" attribute is shown with the phone input type. Every other type
					// is passed through as received.
					configCrmCampoCadastroAtualizar.setTipoDado("inteiro".equals(atualizacaoCadastral.getTipo()) ? "telefone" : atualizacaoCadastral.getTipo());
					configCrmCampoCadastroAtualizar.setPergunta(true);
					config.add(configCrmCampoCadastroAtualizar);
					retorno.setConfigCrmCampoCadastroAtualizar(config);
				}
			}

			retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);
			// Defaults to true. Only under CUPOM_POR_CLIENTE does a second call decide it: an
			// empty voucher list gives false.
			boolean solicitaVoucher = true;

			if (config.getCrmTipoUtilizacaoCupomDesconto() == CrmTipoUtilizacaoCupomDesconto.CUPOM_POR_CLIENTE) {
				VorticeVoucherClienteResponse vouchers = vortice.consultaVouchers(request);
				solicitaVoucher = !vouchers.getVouchers().isEmpty();
			}

			// The flag is stored as the string "true" or "false" under a tag scoped to the
			// customer's CRM type.
			JsonObject context = criaContexto(CrmUtil.geraTagCrmTipo(cliente.getTipoCRM(), "utilCupomDescIdent"), solicitaVoucher + "");

			for (VorticeCliente.Preferencia preferencia : resposta.getCliente().getPreferencias()) {
				// Any preference whose key contains "cupomdigital" sets the digital-receipt flag.
				// Boolean.valueOf gives true only for "true" in any case. If several keys match,
				// addProperty keeps the last one.
				if (preferencia.getChave().contains("cupomdigital")) {
					context.addProperty(CrmUtil.geraTagCrmTipo(cliente.getTipoCRM(), "cupomDigital"), Boolean.valueOf(preferencia.getValor()));
				}
			}

			retorno.setContext(DaldanorGson.getGson().toJson(context));

			// Balance is a separate call. A non-200 result leaves the cashback value unset, but
			// the customer is still reported as registered.
			VorticeSaldoResponse respostaSaldo = consultaSaldo(codigoDigitado);

			if (respostaSaldo.getCodigoRetorno() == 200)
				retorno.setValorCashBack(respostaSaldo.getSaldo());

		} else if (codRet == 400) {
			retorno.setNome("Cadastro Incompleto");
			retorno.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
		} else if (codRet == 404) {
			retorno.setNome("Cliente não cadastrado");
			retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
		} else {
			retorno.setNome(resposta.getDetalheRetorno());
			if (codRet != 404)
				retorno.setMensagemErro(resposta.getMensagemRetorno());
		}
		return retorno;
	}

	@Override
	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		VorticeClientePreCadastroRequest request = new VorticeClientePreCadastroRequest();
		CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();

		request.setCpfCnpj(cliente.getCpf());

		String celular = cliente.getCelular();
		request.setCelular(StringUtil.nullOrEmpty(celular) ? cliente.getTelefone() : celular);
		request.setCodigoOperador(cliente.getCodOperador());
		request.setNumeroEmpresa(cliente.getNroLoja());

		geraLog("Envio pre cadastro cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(request));
		try {
			VorticeClientePreCadastroResponse resposta = vortice.cadastraCliente(request);
			geraLog("Resposta consulta cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(resposta));

			retorno.setCpfCnpj(cliente.getCpf());
			VorticeClientePreCadastroResponse.VorticeClientePrecadastro preCadastro = resposta.getPreCadastro();

			// A 400 carries the reason in the pre-registration message. For any other code, that
			// message becomes the name only when the service marks the registration as successful;
			// otherwise the name is null.
			if (resposta.getCodigoRetorno() == 400) {
				retorno.setMensagemErro(preCadastro.getMensagem());
			} else {
				retorno.setNome(preCadastro.isSucessoCadastro() ? preCadastro.getMensagem() : null);
				retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
			}
			return retorno;
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
		return null;
	}

	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmCliente cliente) {
		VorticeClienteAtualizaRequest req = new VorticeClienteAtualizaRequest();
		for (ConfigCrmCampoCadastroAtualiza valor : campo) {
			if (valor.getNome() != null) {
				req.setAtributo(valor.getNome());
				req.setValor(valor.getTexto());
				VorticeResponse resposta = vortice.atualizaCliente(req, cliente);
				if (resposta.getCodigoRetorno() == 200) {
					String respostaDecode = DaldanorGson.getGson().toJson(resposta);
					geraLog("Atualização realizada com sucesso. " + respostaDecode);
					return "Atualização realizada com sucesso";
				}
			}
		}
		geraLog("Erro ao atualizar o cadastro, por favor tente novamente.");
		return "Erro ao atualizar o cadastro, por favor tente novamente.";
	}

	@Override
	public String confirmaCrm(CrmCliente cliente) {
		// On failure, the returned text has the whole serialized response appended, so the caller
		// sees the service's details.
		VorticeResponse resposta = vortice.confirmaCrm(cliente);
		String respostaDecode = DaldanorGson.getGson().toJson(resposta);
		if (resposta.getCodigoRetorno() == 200) {
			geraLog("Confirmação realizada com sucesso. " + respostaDecode);
			return "Confirmação realizada";
		}
		geraLog("Erro na confirmação" + respostaDecode);
		return "Erro na confirmação" + respostaDecode;
	}

	@Override
	public String enviaVenda(CrmVenda venda) {

		if (!config.isUtilizaServicoVendaEstorno()) {
			venda.setErro(null);
			return null;
		}

		if (venda.isCanceladoAberto())
			return null;

		VorticeVendaEnvioRequest vendaVortice = new VorticeVendaEnvioRequest();
		vendaVortice.setOrigem("Daldanor");
		// Cupom and its item classes are inner classes, so they must be created through the
		// request instance.
		VorticeVendaEnvioRequest.VorticeCupom cupom = vendaVortice.new VorticeCupom();

		decodeCrmVendaToCupom(venda, cupom, vendaVortice);

		vendaVortice.setCupom(cupom);

		VorticeVendaEnvioResponse resposta = vortice.enviaEstornaVenda(vendaVortice);

		VorticeVendaEnvioResponse.Retorno retorno = resposta.getRetorno();

		if (retorno != null) {
			venda.setMsgTela(retorno.getMensagemCliente());
			String textoImpressao = retorno.getMensagemCupom();
			// Builds the print text as the receipt message followed by each draw coupon template,
			// separated by newlines. For example, "A" with templates "B" and "C" gives "A\nB\nC".
			// An empty template still adds a newline, so "A", "", "C" gives "A\n\nC".
			if (retorno.getCuponsSorteio() != null) {
				for (VorticeVendaEnvioResponse.Retorno.Sorteio sorteio : retorno.getCuponsSorteio()) {
					if (!StringUtil.nullOrEmpty(textoImpressao)) {
						textoImpressao += "\n";
					}
					if (!StringUtil.nullOrEmpty(sorteio.getTemplate())) {
						textoImpressao = (textoImpressao == null ? "" : textoImpressao) + sorteio.getTemplate();
					}
				}
			}

			// Print data is replaced only when there is text. Otherwise the sale keeps whatever it
			// already had.
			if (!StringUtil.nullOrEmpty(textoImpressao)) {
				List<CrmImpressaoCupom> itensImpressao = new ArrayList<>();
				itensImpressao.add(new CrmImpressaoCupom(CrmImpressaoCupomTipo.TEXTO, textoImpressao));
				venda.setInformacoesImpressao(itensImpressao);
			}

			if (retorno.getProtocolo() != null) {
				venda.setTransacaoId(retorno.getProtocolo().getProtocolo());
			}

		}
		// Returns the sale's error field. A 200 response leaves any error that was already set
		// unchanged.
		if (resposta.getCodigoRetorno() != 200) {
			venda.setErro(resposta.getMensagemRetorno());
		}
		return venda.getErro();
	}

	/**
	 * Fills the Vortice coupon from the sale. enviaVenda and estornaVenda share this method, and
	 * the "C"/"V" operation code set here is what separates a reversal from a sale on the same
	 * endpoint.
	 */
	private void decodeCrmVendaToCupom(CrmVenda venda, VorticeVendaEnvioRequest.VorticeCupom cupom, VorticeVendaEnvioRequest vendaVortice) {
		// The transaction key is store CNPJ, "-", PDV code, the sale date text with its slashes
		// removed, then COO, all joined with no further separators.
		cupom.setChaveTransacao(venda.getCnpjLoja() + "-" + venda.getCodigoPdv() +
				DateUtils.dateToStr(venda.getDataHora()).replace("/", "") + venda.getCoo());
		cupom.setCodigoEmpresa(String.valueOf(venda.getCodigoLoja()));
		cupom.setSerieNf(venda.getCodigoPdv());
		// An empty CPF/CNPJ is sent as "0". consultaVenda sends an empty string in the same case.
		cupom.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "0" : venda.getCpfCnpj());
		cupom.setDataHora(DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_USA) + " " + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.TIME));
		// The registration time is the same string as the sale time.
		cupom.setDataRegistro(cupom.getDataHora());
		cupom.setNumeroNF(venda.getNnf());
		cupom.setCoo(venda.getCoo());

		cupom.setTipoEmissao(venda.getTipoEmissao());
		cupom.setCodigoPdv(venda.getCodigoPdv());
		cupom.setOperacao(venda.isVendaCancelada() ? "C" : "V");
		cupom.setCodigoOperador(venda.getCodigoOperador());
		cupom.setNomeOperador(venda.getNomeOperador());
		// Strips the document-type prefixes so that only the digits of the access key are sent.
		cupom.setChaveAcesso(venda.getChaveAcesso().replace("NFe", "").replace("CFe", ""));
		cupom.setNumeroSat(venda.getNrSerieSat());
		cupom.setTroco(venda.getValorTroco());
		// The SAT extract number is the invoice number, and it is set only for SAT emissions.
		if (venda.getTipoEmissao().equals("SAT")) {
			cupom.setExtratoSat(String.valueOf(venda.getNnf()));
		}
		cupom.setOutrosAcrescimos(venda.getAcrescimoSubTotal());
		cupom.setOutrosDescontos(venda.getDescontoSubTotal());
		cupom.setValorAproxTributos(venda.getValorAproxTrib());

		// The digital-receipt flag is set only when the context holds the tag. It is true when the
		// stored value contains "true".
		String cupomDigital = CrmUtil.trataValorDadosComplementares(venda.getContext(), CrmUtil.geraTagCrmTipo(CrmTipo.CRM_VORTICE, "cupomDigital"));

		if (!StringUtil.nullOrEmpty(cupomDigital))
			cupom.setCupomDigital(cupomDigital.contains("true"));
		for (CrmVendaItem itemVenda : venda.getItens()) {
			VorticeVendaEnvioRequest.VorticeCupomItem item = vendaVortice.new VorticeCupomItem();
			// Parsing through long removes leading zeros, so "0007891" becomes "7891". A
			// non-numeric EAN throws NumberFormatException.
			item.setEan(Long.parseLong(itemVenda.getEan()) + "");
			item.setDescricao(itemVenda.getDescricaoMercadoria());
			item.setQtde(itemVenda.getQtde());
			item.setValorUnitario(itemVenda.getValorUnitarioBruto());
			item.setValorLiquido(itemVenda.getValorLiquido());
			cupom.getItens().add(item);

			// Only discount components are sent. Each one is listed and added to the item's total
			// discount: discounts of 1.50 and 0.50 raise it by 2.00.
			for (CrmVendaItemCompValor compValor : itemVenda.getCompValor()) {
				if (compValor.isDesconto()) {
					VorticeVendaEnvioRequest.VorticeCupomItemDesconto desconto = vendaVortice.new VorticeCupomItemDesconto();
					desconto.setDescricao(compValor.getDescricao());
					desconto.setValor(compValor.getValor());
					item.getDescontos().add(desconto);
					item.setValorDesconto(item.getValorDesconto() + compValor.getValor());
				}
			}
		}

		for (CrmVendaFinaliz finalizadoraVenda : venda.getFinalizadoras()) {
			VorticeVendaEnvioRequest.VorticeCupomFormaPagtos finalizadora = vendaVortice.new VorticeCupomFormaPagtos();
			finalizadora.setCodigo(finalizadoraVenda.getCodigo());
			// The payment description is the payment type's toString text.
			finalizadora.setDescricao(finalizadoraVenda.getTipo().toString());
			finalizadora.setValor(finalizadoraVenda.getValorLiquido());
			cupom.getFinalizadoras().add(finalizadora);
		}

		// Reads the vouchers that consultaVenda stored. Entries are split on commas. Each entry is
		// then split on "=", and only entries where one piece equals the tag are used. The text
		// after "=" is split on "|" into code and voucher, so "tag=12|ABC" gives code 12 and
		// voucher "ABC". A code that is not an integer throws NumberFormatException.
		String tag = CrmUtil.geraTagCrmTipo(CrmTipo.CRM_VORTICE, "cuponsDescontoUtilizado");
		String voucherUtilizado = CrmUtil.getDadosComplementares(venda.getContext(), tag);
		if (!StringUtil.nullOrEmpty(voucherUtilizado)) {
			String[] listaVouchers = voucherUtilizado.split(",");
			for (String voucher : listaVouchers) {
				VorticeCupomVoucherUtilizado voucherUtil = new VorticeCupomVoucherUtilizado();
				String[] meuAuxuliarListaVouchers = voucher.split("=");
				for (String listaVoucher : meuAuxuliarListaVouchers) {
					if (listaVoucher.equals(tag)) {
						String[] listaVoucherValores = voucher.split("=")[1].split("\\|");
						voucherUtil.setCodigo(Integer.parseInt(listaVoucherValores[0]));
						voucherUtil.setVoucher(listaVoucherValores[1]);
						cupom.getVouchersUtilizados().add(voucherUtil);
					}
				}

			}

		}
	}

	@Override
	public String estornaVenda(CrmVenda venda) {

		if (!config.isUtilizaServicoVendaEstorno())
			return null;

		if (venda.isCanceladoAberto())
			return null;

		VorticeVendaEnvioRequest vendaVortice = new VorticeVendaEnvioRequest();
		vendaVortice.setOrigem("Daldanor");
		VorticeVendaEnvioRequest.VorticeCupom cupom = vendaVortice.new VorticeCupom();

		decodeCrmVendaToCupom(venda, cupom, vendaVortice);

		vendaVortice.setCupom(cupom);

		VorticeVendaEnvioResponse resposta = vortice.enviaEstornaVenda(vendaVortice);

		if (resposta.getCodigoRetorno() != 200)
			venda.setErro(resposta.getMensagemRetorno());

		return venda.getErro();
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {

		if (!config.isUtilizaServicoConsultaOferta()) {
			venda.setErro(null);
			return venda;
		}

		VorticeVendaConsultaRequest request = new VorticeVendaConsultaRequest();
		request.setCodigoEmpresa(String.valueOf(venda.getCodigoLoja()));
		request.setCodigoPdv(venda.getCodigoPdv());
		request.setCoo(venda.getCoo());
		request.setDataHora(formatoData.format(venda.getDataHora()));
		request.setTag(null);
		request.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "" : venda.getCpfCnpj());

		// Informed PINs go in as one voucher entry as they are. Informed BINs are split on commas,
		// and blank pieces are skipped.
		if (!StringUtil.nullOrEmpty(venda.getPinsInformados())) {
			request.getVouchers().add(venda.getPinsInformados());
		}

		if (!StringUtil.nullOrEmpty(venda.getBinsInformados())) {
			for (String item : venda.getBinsInformados().split(",")) {
				if (!StringUtil.nullOrEmpty(item)) {
					request.getVouchers().add(item);
				}
			}
		}

		for (CrmVendaItem item : venda.getItens()) {
			VorticeProduto itemVortice = new VorticeProduto();
			itemVortice.setNumItem(item.getIndex());
			itemVortice.setQtde(item.getQtde());
			itemVortice.setValorUnitario(item.getValorUnitarioBruto());
			itemVortice.setEanCodigo(Long.parseLong(item.getEan()) + "");
			// Marks the item as on promotion when it has any value component at all, not only
			// discounts.
			itemVortice.setPromocao(item.getCompValor().size() > 0);

			for (CrmVendaItemCompValor itemComp : item.getCompValor()) {
				// A component with no CRM type counts as not belonging to the current CRM.
				boolean pertenceCrmAtual = itemComp.getCrmTipo() != null && itemComp.getCrmTipo() == venda.getTipoCRM();
				// Sends every discount except this CRM's own item discounts, so those already
				// granted here are not sent back as existing promotions.
				if (itemComp.isDesconto() && (itemComp.getTipo() != CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM || !pertenceCrmAtual)) {
					VorticeProduto.Desconto desconto = itemVortice.new Desconto();
					desconto.setTipo(itemComp.getDescricao());
					desconto.setValor(itemComp.getValor());
					itemVortice.getDescontos().add(desconto);
				}
			}

			request.getProdutos().add(itemVortice);
		}

		VorticeVendaConsultaResponse resposta = vortice.consultaPrecosCliente(request);

		String context;

		// This endpoint reports success as code 0, unlike the 200 checked elsewhere. Any other
		// code, or no discounts, returns the sale unchanged.
		if (resposta.getCodigoRetorno() == 0 && (resposta.getDescontos() != null)) {
			//Atualiza desconto nos itens
			for (VorticeVendaConsultaResponse.Desconto item : resposta.getDescontos()) {
				for (CrmVendaItem itemVenda : venda.getItens()) {
					// Items are matched by index, and the loop stops at the first match.
					if (itemVenda.getIndex() == item.getNumItem()) {
						itemVenda.setCodigoPromocao("");
						// Discount is the per-unit difference times the granted quantity. For
						// example, gross 10.00, discounted unit 8.50 and 2 granted give 3.00. The
						// item's quantity is then overwritten with the granted quantity, and the
						// sale's net value drops by 3.00.
						double desconto = itemVenda.getValorUnitarioBruto() - item.getVrUnitarioComDesconto();
						itemVenda.setValorDesconto(desconto * item.getQtdeConcedido());
						itemVenda.setQtde(item.getQtdeConcedido());
						venda.setValorLiquido(venda.getValorLiquido() - itemVenda.getValorDesconto());
						break;
					}
				}
			}

			context = StringUtil.nullOrEmpty(venda.getContext()) ? "" : venda.getContext();
			String tag = CrmUtil.geraTagCrmTipo(CrmTipo.CRM_VORTICE, "cuponsDescontoUtilizado");
			// Removes vouchers stored by an earlier consultation, so only this response's vouchers
			// remain.
			context = CrmUtil.removeTagDadosComplementar(context, tag);
			// The purchase-level voucher is added to the response's own item voucher list before
			// that list is serialized.
			if (!StringUtil.nullOrEmpty(resposta.getVoucherAplicadoCompra())) {
				VorticeCupomVoucherUtilizado voucher = new VorticeCupomVoucherUtilizado();
				voucher.setVoucher(resposta.getVoucherAplicadoCompra());
				resposta.getVouchersUtilizadosItens().add(voucher);
			}
			if (resposta.getVouchersUtilizadosItens().size() > 0) {
				String valor = "";
				for (VorticeCupomVoucherUtilizado voucher : resposta.getVouchersUtilizadosItens()) {
					// Each voucher becomes "code|voucher," with a trailing comma. Codes 12 and 7
					// with vouchers ABC and XYZ give "12|ABC,7|XYZ,".
					valor += voucher.getCodigo() + "|" + voucher.getVoucher() + ",";
				}
				if (!StringUtil.nullOrEmpty(valor)) {
					context = CrmUtil.trataDadosComplementares(context, tag, valor);
				}
			}

			venda.setContext(context);

			// The subtotal discount is the fixed value plus the percentage applied to the net
			// value after item discounts. For example, 5 plus 10% of 200 gives 25, rounded with
			// ABNT rules. Any subtotal surcharge is reset to zero.
			double valorDesconto = resposta.getDescontoValor();
			valorDesconto += venda.getValorLiquido() * resposta.getDescontoPerc() / 100d;
			venda.setDescontoSubTotal(MathUtil.roundAbnt(valorDesconto));
			venda.setAcrescimoSubTotal(0d);
		}

		return venda;
	}


	/**
	 * consultaCliente also uses this to fill the cashback balance.
	 */
	public VorticeSaldoResponse consultaSaldo(String codigoDigitado) {
		VorticeSaldoRequest request = new VorticeSaldoRequest();
		request.setCpfCnpj(codigoDigitado);
		return vortice.consultaSaldo(request);
	}

	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		VorticeCashBackResgateRequest request = new VorticeCashBackResgateRequest();
		request.setCpfCnpj(venda.getCpfCnpj());
		request.setSenha(venda.getSenhaCashback());
		request.setValor(venda.getValorCashback());

		VorticeCashBackResgateResponse resposta = vortice.resgataCashBack(request);

		CrmCashback retorno = new CrmCashback();

		// The error is set only for non-200 responses. The transaction key is copied either way,
		// so it may be null on failure.
		if (resposta.getCodigoRetorno() != 200)
			retorno.setMensagemErro(resposta.mensagemRetorno);

		retorno.setTransacaoId(resposta.getChaveTransacao());

		return retorno;
	}

	@Override
	public void estornaCashback(String cpfCnpj, String idTransacao) {
		VorticeCashBackEstornoRequest request = new VorticeCashBackEstornoRequest();
		request.setCpfCnpj(cpfCnpj);
		request.setChaveTransacao(idTransacao);

		VorticeCashBackEstornoResponse resposta = vortice.estornaCashBack(request);
		// Both 200 and 400 are accepted silently. Any other code throws a UserException with the
		// service's message.
		if (resposta.getCodigoRetorno() != 400 && resposta.getCodigoRetorno() != 200)
			throw new UserException(resposta.getMensagemRetorno());
	}

	@Override
	public String enviaValeGas(CrmValeGas valeGas) {

		// Returns null, which means success, when gas voucher loyalty is off.
		if (!config.isFidelizaValeGas())
			return null;

		VorticeCriarEventoRequest enviaValeGas = new VorticeCriarEventoRequest();
		enviaValeGas.setSistemaOrigem("Daldanor");
		VorticeCriarEventoRequest.Evento envento = enviaValeGas.new Evento();
		envento.setCpf(valeGas.getCpfCnpj());
		// A new random id is generated on each call, so a repeated call is sent as a separate
		// transaction.
		envento.setIdentificadorUnicoTransacao(UUID.randomUUID().toString());
		// Each call reports exactly one voucher.
		envento.setQuantidadeValeTransacionado(1);
		String dataHora = DateUtils.dateToStr(valeGas.getDataTransacao(), DateUtils.FormatsDate.DATE_USA) + " " + DateUtils.dateToStr(valeGas.getDataTransacao(), DateUtils.FormatsDate.TIME);
		envento.setDataTransacao(dataHora);
		envento.setCodigoLoja(String.valueOf(valeGas.getCodigoLoja()));
		envento.setDescricao("Vale Gás");
		envento.setNomeEvento("VALE_GAS");
		enviaValeGas.getEventos().add(envento);

		geraLog("Envio evento vale gas para o cpf(" + envento.getCpf() + ") - :" + DaldanorGson.getGson().toJson(enviaValeGas));

		VorticeResponse response = vortice.enviaValeGas(enviaValeGas);

		geraLog("Resposta evento vale gas para o cpf(" + envento.getCpf() + ") - :" + DaldanorGson.getGson().toJson(response));

		// Null means success. Any non-200 code gives a fixed message and drops the service's own
		// text.
		if (response.getCodigoRetorno() == 200) {
			return null;
		} else {
			return "Erro ao enviar Vale Gás para Vortice.";
		}
	}

	@Override
	public List<CrmPromocaoMassiva> resgataPromocaoMassiva() {
		VorticeItensPromocaoGeralConsultaResponse response = vortice.consultaItensPromocaoGeral();

		List<CrmPromocaoMassiva> lista = new ArrayList<>();

		List<VorticePromocaoGeral> promocoesGeral = response.getPromocoesGeral();
		if (!Utils.nullOrEmpty(promocoesGeral)) {
			for (VorticePromocaoGeral promoVortice : promocoesGeral) {
				CrmPromocaoMassiva promo = new CrmPromocaoMassiva();

				promo.setNomePromocao(promoVortice.getNomePromocao());
				// The "T" between date and time is replaced with a space before parsing with the
				// UTC-without-zone format. A null date would throw here.
				promo.setDtaInicio(DateUtils.parseDate(promoVortice.getDtaInicio().replace("T", " "), DateUtils.FormatsDate.DATE_TIME_UTC_WITHOUT_TZ));
				promo.setDtaFim(DateUtils.parseDate(promoVortice.getDtaFim().replace("T", " "), DateUtils.FormatsDate.DATE_TIME_UTC_WITHOUT_TZ));

				List<VorticePromocaoGeralItens> itens = promoVortice.getItens();
				if (!Utils.nullOrEmpty(itens)) {
					for (VorticePromocaoGeralItens itemVortice : itens) {
						CrmPromocaoMassivaItem promoItem = new CrmPromocaoMassivaItem();
						promoItem.setCodigo(itemVortice.getCodigo());
						promoItem.setPreco(itemVortice.getPreco());
						promoItem.setQtde(itemVortice.getQuantidade());
						promo.getItens().add(promoItem);
					}
				}
				lista.add(promo);
			}
		}

		return lista;
	}
}

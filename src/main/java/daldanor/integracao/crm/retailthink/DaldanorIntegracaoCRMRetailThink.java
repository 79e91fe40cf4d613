/*
 * Connects the generic CRM integration to a remote CRM service through the client held in
 * `vortice`, which the constructor builds once from the configured host, user and password. Each
 * overridden operation turns the POS's customer or sale into a request object, calls the client,
 * and copies the status code and response fields back into the POS's return types. Several
 * operations return early when their service flag in the configuration is off. Sending and
 * reversing a sale share decodeCrmVendaToCupom to build the receipt payload. consultaVenda writes
 * the vouchers the service applied into the sale context, and decodeCrmVendaToCupom later reads
 * them back from the same tag.
 */
package daldanor.integracao.crm.retailthink;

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
import daldanor.integracao.crm.CrmMercadoria;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.CrmVendaItemCompValor;
import daldanor.integracao.crm.CrmVendaItemTipoCompValorMapper;
import daldanor.integracao.crm.configs.ConfigCrmCampoCadastroAtualiza;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmRetailThink;
import daldanor.integracao.crm.configs.CrmTipoUtilizacaoCupomDesconto;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DaldanorIntegracaoCRMRetailThink extends DaldanorIntegracaoCRM {

	/**
	 * Every remote call in this class goes through this client; the constructor either sets it or
	 * throws, so it is never left null.
	 */
	private RetailThinkService vortice;
	/**
	 * Used only by consultaVenda to format the sale timestamp for the discount query.
	 */
	private SimpleDateFormat formatoData = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	/**
	 * The same object passed to super, narrowed so the service-specific flags and credentials can
	 * be read.
	 */
	private ConfigServicoCrmRetailThink config;

	public DaldanorIntegracaoCRMRetailThink(ConfigServicoCrm config) {
		super(config);
		// The cast throws ClassCastException if a different ConfigServicoCrm subtype is passed.
		this.config = (ConfigServicoCrmRetailThink) config;

		// Checked before the client is built, so a missing address fails with a readable message
		// and no connection attempt.
		if (!this.config.isConfigurado()) {
			throw new UserException("Não foi configurado o endereço do CRM");
		}

		// Any failure while building the client is rethrown as a UserException with the cause's
		// message appended.
		try {
			vortice = new RetailThinkService(config.getHostName(), config.getUsuario(), this.config.getSenha());
		} catch (Exception e) {
			e.printStackTrace();
			throw new UserException(("Problema a efetuar conexão com o CRM\n") + e.getMessage());
		}
	}

	/**
	 * Looks up the customer by the document typed at the POS and maps the service status to a
	 * registration state. 200 fills in name, price table, birth date, e-mails, an optional
	 * field-update prompt, the voucher and digital-receipt context and the cashback balance. 400
	 * marks an incomplete registration and 404 an unknown customer. Any other code copies the
	 * service's detail as the name and its message as the error.
	 */
	@Override
	public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
		String codigoDigitado = cliente.getCpf();
		// With the query service off, the response carries no name, no error and the default
		// registration state.
		if (!config.isUtilizaServicoConsulta()) {
			CrmConsultaClienteResposta resp = new CrmConsultaClienteResposta();
			resp.setMensagemErro(null);
			return resp;
		}

		RetailThinkClienteConsultaRequest request = new RetailThinkClienteConsultaRequest();
		request.setCpfCnpj(codigoDigitado);

		RetailThinkClienteConsultaResponse resposta = vortice.consultaCliente(request);

		CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
		retorno.setCpfCnpj(codigoDigitado);

		int codRet = resposta.getCodigoRetorno();

		if (codRet == 200) {
			retorno.setNome(resposta.getCliente().getNome());
			retorno.setTabelaPrecoCodigo(config.getTabelaPrecoId());
			retorno.setDataNascimento(resposta.getCliente().getDataNasciFund());

			List<RetailThinkCliente.Email> emailsResposta = resposta.getCliente().getEmails();

			if (!Utils.nullOrEmpty(emailsResposta)) {
				List<String> emails = new ArrayList<>();
				for (RetailThinkCliente.Email email : emailsResposta) {
					emails.add(email.getEmail());
				}
				retorno.setEmails(emails);
			}

			RetailThinkCliente.AtualizacaoCadastral atualizacaoCadastral = resposta.getCliente().getAtualizacaoCadastral();

			if (atualizacaoCadastral != null) {
				// validar arrives as text; only "true", in any letter case, produces the update
				// prompt.
				boolean validar = atualizacaoCadastral.getValidar().equalsIgnoreCase("true");

				if (validar) {
					// This local list shadows the field of the same name, which is why the voucher
					// check further down goes through this.config.
					ArrayList<ConfigCrmCampoCadastroAtualiza> config = new ArrayList<ConfigCrmCampoCadastroAtualiza>();
					ConfigCrmCampoCadastroAtualiza configCrmCampoCadastroAtualizar = new ConfigCrmCampoCadastroAtualiza();
					configCrmCampoCadastroAtualizar.setNome(atualizacaoCadastral.getAtributo());
					configCrmCampoCadastroAtualizar.setTexto(atualizacaoCadastral.getMensagem());
					// The service's "inteiro" type is shown to the operator as a phone field;
					// every other type is passed through unchanged.
					configCrmCampoCadastroAtualizar.setTipoDado("inteiro".equals(atualizacaoCadastral.getTipo()) ? "telefone" : atualizacaoCadastral.getTipo());
					configCrmCampoCadastroAtualizar.setPergunta(true);
					config.add(configCrmCampoCadastroAtualizar);
					retorno.setConfigCrmCampoCadastroAtualizar(config);
				}
			}

			retorno.setCadastrado(CrmTipoCadastro.CADASTRADO);

			// Stays true unless the configuration works with per-customer coupons, in which case
			// it is true only when the customer has at least one voucher; an empty list gives
			// "false".
			boolean solicitaVoucher = true;

			if (this.config.getCrmTipoUtilizacaoCupomDesconto() == CrmTipoUtilizacaoCupomDesconto.CUPOM_POR_CLIENTE) {
				RetailThinkVoucherClienteResponse vouchers = vortice.consultaVouchers(request);
				solicitaVoucher = !vouchers.getVouchers().isEmpty();
			}

			// The flag is stored as the text "true" or "false" under a tag built from this CRM
			// type.
			JsonObject context = criaContexto(CrmUtil.geraTagCrmTipo(getCrmTipo(), "utilCupomDescIdent"), solicitaVoucher + "");

			// Any preference key containing "cupomdigital" sets the digital-receipt tag, with a
			// later match overwriting an earlier one; decodeCrmVendaToCupom reads this tag when
			// the sale is sent.
			for (RetailThinkCliente.Preferencia preferencia : resposta.getCliente().getPreferencias()) {
				if (preferencia.getChave().contains("cupomdigital")) {
					context.addProperty(CrmUtil.geraTagCrmTipo(getCrmTipo(), "cupomDigital"), Boolean.valueOf(preferencia.getValor()));
				}
			}

			retorno.setContext(DaldanorGson.getGson().toJson(context));

			// The balance is a second call; a non-200 answer leaves the cashback value unset
			// without changing the lookup result.
			RetailThinkSaldoResponse respostaSaldo = consultaSaldo(codigoDigitado);
			if (respostaSaldo.getCodigoRetorno() == 200) {
				retorno.setValorCashBack(respostaSaldo.getSaldo());
			}

		} else if (codRet == 400) {
			retorno.setNome("Cadastro Incompleto");
			retorno.setCadastrado(CrmTipoCadastro.CADASTRO_INCOMPLETO);
		} else if (codRet == 404) {
			retorno.setNome("Cliente não cadastrado");
			retorno.setCadastrado(CrmTipoCadastro.NAO_CADASTRADO);
		} else {
			retorno.setNome(resposta.getDetalheRetorno());
			if (codRet != 404) {
				retorno.setMensagemErro(resposta.getMensagemRetorno());
			}
		}

		return retorno;
	}

	/**
	 * Sends a pre-registration with the cellphone, falling back to the landline when the cellphone
	 * is null or empty. On 400 the service's pre-registration message becomes the error. Otherwise
	 * the name holds that message only when the registration succeeded. Any exception is logged
	 * and the method returns null, so callers must handle a null result.
	 */
	@Override
	public CrmConsultaClienteResposta cadastraCliente(CrmCliente cliente) {
		RetailThinkClientePreCadastroRequest request = new RetailThinkClientePreCadastroRequest();

		CrmConsultaClienteResposta retorno = new CrmConsultaClienteResposta();
		request.setCpfCnpj(cliente.getCpf());

		String celular = cliente.getCelular();
		request.setCelular(StringUtil.nullOrEmpty(celular) ? cliente.getTelefone() : celular);
		request.setCodigoOperador(cliente.getCodOperador());
		request.setNumeroEmpresa(cliente.getNroLoja());

		// Logged before the call, so the request is on record even when the call throws.
		geraLog("Envio pre cadastro cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(request));

		try {
			RetailThinkClientePreCadastroResponse resposta = vortice.cadastraCliente(request);

			geraLog("Resposta consulta cpf(" + cliente.getCpf() + ") - :" + DaldanorGson.getGson().toJson(resposta));

			retorno.setCpfCnpj(cliente.getCpf());

			RetailThinkClientePreCadastroResponse.VorticeClientePrecadastro preCadastro = resposta.getPreCadastro();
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

	/**
	 * Sends each field that has a name as a separate update and returns the success text on the
	 * first 200 answer, so fields after it are not sent. If every update fails, or no field has a
	 * name, the error text is logged and returned.
	 */
	@Override
	public String atualizaCliente(List<ConfigCrmCampoCadastroAtualiza> campo, CrmCliente cliente) {
		RetailThinkClienteAtualizaRequest req = new RetailThinkClienteAtualizaRequest();
		for (ConfigCrmCampoCadastroAtualiza valor : campo) {

			if (valor.getNome() != null) {
				req.setAtributo(valor.getNome());
				req.setValor(valor.getTexto());
				RetailThinkResponse resposta = vortice.atualizaCliente(req, cliente);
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

	/**
	 * Only 200 counts as confirmed; any other code returns the error text followed by the response
	 * serialized as JSON.
	 */
	@Override
	public String confirmaCrm(CrmCliente cliente) {
		RetailThinkResponse resposta = vortice.confirmaCrm(cliente);
		String respostaDecode = DaldanorGson.getGson().toJson(resposta);
		if (resposta.getCodigoRetorno() == 200) {
			geraLog("Confirmação realizada com sucesso. " + respostaDecode);
			return "Confirmação realizada";
		} else {
			geraLog("Erro na confirmação" + respostaDecode);
			return "Erro na confirmação" + respostaDecode;
		}
	}

	/**
	 * Returns null without sending when sale sending is off (after clearing the error) or when the
	 * sale is cancelled while still open. Otherwise it builds and sends the receipt, then copies
	 * the screen message, print text and protocol into the sale. The result is the sale's error,
	 * which is set here only on a non-200 status.
	 */
	@Override
	public String enviaVenda(CrmVenda venda) {
		if (!config.isUtilizaServicoVendaEstorno()) {
			venda.setErro(null);
			return null;
		}

		if (venda.isCanceladoAberto()) {
			return null;
		}

		RetailThinkVendaEnvioRequest vendaVortice = new RetailThinkVendaEnvioRequest();
		vendaVortice.setOrigem("Daldanor");

		RetailThinkVendaEnvioRequest.VorticeCupom cupom = vendaVortice.new VorticeCupom();
		decodeCrmVendaToCupom(venda, cupom, vendaVortice);

		vendaVortice.setCupom(cupom);

		RetailThinkVendaEnvioResponse resposta = vortice.enviaEstornaVenda(vendaVortice);

		RetailThinkVendaEnvioResponse.Retorno retorno = resposta.getRetorno();
		if (retorno != null) {
			venda.setMsgTela(retorno.getMensagemCliente());

			// The print text is the service's receipt message followed by each draw template,
			// separated by newlines. For example, message "A" with templates "T1" and "T2" gives
			// "A\nT1\nT2". A null message with "T1" alone gives "T1", and a draw with an empty
			// template still adds a newline once text exists.
			String textoImpressao = retorno.getMensagemCupom();

			if (retorno.getCuponsSorteio() != null) {
				for (RetailThinkVendaEnvioResponse.Retorno.Sorteio sorteio : retorno.getCuponsSorteio()) {
					if (!StringUtil.nullOrEmpty(textoImpressao)) {
						textoImpressao += "\n";
					}

					if (!StringUtil.nullOrEmpty(sorteio.getTemplate())) {
						textoImpressao = (textoImpressao == null ? "" : textoImpressao) + sorteio.getTemplate();
					}
				}
			}

			// A single TEXT print item is set only when there is text; otherwise the sale's print
			// information is left as it was.
			if (!StringUtil.nullOrEmpty(textoImpressao)) {
				List<CrmImpressaoCupom> itensImpressao = new ArrayList<>();
				itensImpressao.add(new CrmImpressaoCupom(CrmImpressaoCupomTipo.TEXTO, textoImpressao));
				venda.setInformacoesImpressao(itensImpressao);
			}

			if (retorno.getProtocolo() != null) {
				venda.setTransacaoId(retorno.getProtocolo().getProtocolo());
			}
		}

		// The error is set even when a body came back, so the screen message and transaction id
		// above are still copied on failure.
		if (resposta.getCodigoRetorno() != 200) {
			venda.setErro(resposta.getMensagemRetorno());
		}
		return venda.getErro();
	}

	/**
	 * Fills the receipt from the sale and appends its items, payments and used vouchers to the
	 * receipt's lists. The transaction key is store CNPJ, "-", PDV code, the formatted sale date
	 * with slashes removed, and COO. For example, CNPJ "123", PDV "5" and COO "77" give "123-5",
	 * then the date digits, then "77".
	 */
	private void decodeCrmVendaToCupom(CrmVenda venda, RetailThinkVendaEnvioRequest.VorticeCupom cupom, RetailThinkVendaEnvioRequest vendaVortice) {
		cupom.setChaveTransacao(
				venda.getCnpjLoja() + "-" + venda.getCodigoPdv() + DateUtils.dateToStr(venda.getDataHora()).replace("/", "") + venda.getCoo());
		cupom.setCodigoEmpresa(String.valueOf(venda.getCodigoLoja()));
		cupom.setSerieNf(venda.getCodigoPdv());
		// A sale without a customer document is sent with "0".
		cupom.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "0" : venda.getCpfCnpj());
		cupom.setDataHora(DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.DATE_USA) + " " + DateUtils.dateToStr(venda.getDataHora(), DateUtils.FormatsDate.TIME));
		cupom.setDataRegistro(cupom.getDataHora());
		cupom.setNumeroNF(venda.getNnf());
		cupom.setCoo(venda.getCoo());
		cupom.setTipoEmissao((venda.getTipoEmissao()));
		cupom.setCodigoPdv((venda.getCodigoPdv()));
		// The only field that tells a reversal from a sale, since estornaVenda sends this same
		// payload.
		cupom.setOperacao((venda.isVendaCancelada()) ? "C" : "V");
		cupom.setCodigoOperador(venda.getCodigoOperador());
		cupom.setNomeOperador(venda.getNomeOperador());
		// The "NFe" and "CFe" markers are stripped from the access key before sending.
		cupom.setChaveAcesso(venda.getChaveAcesso().replace("NFe", "").replace("CFe", ""));
		cupom.setNumeroSat(venda.getNrSerieSat());
		cupom.setTroco(venda.getValorTroco());

		// For SAT emissions the NF number is also sent as the extract number.
		if (venda.getTipoEmissao().equals("SAT")) {
			cupom.setExtratoSat(String.valueOf(venda.getNnf()));
		}

		cupom.setOutrosAcrescimos(venda.getAcrescimoSubTotal());
		cupom.setOutrosDescontos(venda.getDescontoSubTotal());
		cupom.setValorAproxTributos(venda.getValorAproxTrib());

		String cupomDigital = CrmUtil.trataValorDadosComplementares(venda.getContext(), CrmUtil.geraTagCrmTipo(getCrmTipo(), "cupomDigital"));

		// The digital-receipt flag is set only when the tag is present, and is true if its value
		// contains "true".
		if (!StringUtil.nullOrEmpty(cupomDigital)) {
			cupom.setCupomDigital(cupomDigital.contains("true"));
		}

		for (CrmVendaItem itemVenda : venda.getItens()) {
			RetailThinkVendaEnvioRequest.VorticeCupomItem item = vendaVortice.new VorticeCupomItem();
			// Parsing to long and back drops leading zeros, so "0007891" is sent as "7891"; an EAN
			// that is not numeric throws NumberFormatException.
			item.setEan(Long.parseLong(itemVenda.getEan()) + "");
			item.setDescricao(itemVenda.getDescricaoMercadoria());
			item.setQtde(itemVenda.getQtde());
			item.setValorUnitario(itemVenda.getValorUnitarioBruto());
			item.setValorLiquido(itemVenda.getValorLiquido());
			cupom.getItens().add(item);

			// desconto
			for (CrmVendaItemCompValor compValor : itemVenda.getCompValor()) {
				// Each discount component becomes a separate item discount and is also added to
				// the item's running total, so 1.50 and 0.50 add 2.00.
				if (compValor.isDesconto()) {
					RetailThinkVendaEnvioRequest.VorticeCupomItemDesconto desconto = vendaVortice.new VorticeCupomItemDesconto();
					desconto.setDescricao(compValor.getDescricao());
					desconto.setValor(compValor.getValor());
					item.getDescontos().add(desconto);

					item.setValorDesconto(item.getValorDesconto() + (compValor.getValor()));
				}
			}
		}

		for (CrmVendaFinaliz finalizadoraVenda : venda.getFinalizadoras()) {
			RetailThinkVendaEnvioRequest.VorticeCupomFormaPagtos finalizadora = vendaVortice.new VorticeCupomFormaPagtos();
			finalizadora.setCodigo(finalizadoraVenda.getCodigo());
			// The payment description is the payment type's toString.
			finalizadora.setDescricao(finalizadoraVenda.getTipo().toString());
			finalizadora.setValor(finalizadoraVenda.getValorLiquido());
			cupom.getFinalizadoras().add(finalizadora);
		}

		String tag = CrmUtil.geraTagCrmTipo(getCrmTipo(), "cuponsDescontoUtilizado");
		String voucherUtilizado = CrmUtil.getDadosComplementares(venda.getContext(), tag);

		if (!StringUtil.nullOrEmpty(voucherUtilizado)) {
			// Each comma-separated entry is split on "=", and when a part equals the tag, the text
			// after the first "=" is read as "codigo|voucher". For example, "<tag>=12|ABC" gives
			// code 12 and voucher "ABC". A code that is not an integer throws
			// NumberFormatException.
			for (String voucher : voucherUtilizado.split(",")) {

				RetailThinkCupomVoucherUtilizado voucherUtil = new RetailThinkCupomVoucherUtilizado();
				for (String listaVoucher : voucher.split("=")) {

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

	/**
	 * Uses the same guards and the same payload as enviaVenda, but only the status is read back,
	 * and only a non-200 status sets the sale's error. Unlike enviaVenda, the error is not cleared
	 * when the service is off.
	 */
	@Override
	public String estornaVenda(CrmVenda venda) {
		if (!config.isUtilizaServicoVendaEstorno()) {
			return null;
		}

		if (venda.isCanceladoAberto()) {
			return null;
		}

		RetailThinkVendaEnvioRequest vendaVortice = new RetailThinkVendaEnvioRequest();
		vendaVortice.setOrigem("Daldanor");

		RetailThinkVendaEnvioRequest.VorticeCupom cupom = vendaVortice.new VorticeCupom();
		decodeCrmVendaToCupom(venda, cupom, vendaVortice);

		vendaVortice.setCupom(cupom);

		RetailThinkVendaEnvioResponse resposta = vortice.enviaEstornaVenda(vendaVortice);

		if (resposta.getCodigoRetorno() != 200) {
			venda.setErro(resposta.getMensagemRetorno());
		}
		return venda.getErro();
	}

	/**
	 * Asks the service for customer-specific prices and, when it answers with code 0 (not 200 as
	 * elsewhere), applies them. It applies a clamped per-item discount, records the used vouchers
	 * in the context and sets the subtotal discount. The same sale object is returned, changed in
	 * place.
	 */
	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		if (!config.isUtilizaServicoConsultaOferta()) {
			venda.setErro(null);
			return venda;
		}

		RetailThinkVendaConsultaRequest request = new RetailThinkVendaConsultaRequest();
		request.setCodigoEmpresa(String.valueOf(venda.getCodigoLoja()));
		request.setCodigoPdv(venda.getCodigoPdv());
		request.setCoo(venda.getCoo());
		request.setDataHora(formatoData.format(venda.getDataHora()));
		request.setTag(null);
		// A missing document is sent here as an empty string, not as "0" as when sending the sale.
		request.setCpfCnpj(StringUtil.nullOrEmpty(venda.getCpfCnpj()) ? "" : venda.getCpfCnpj());

		if (!StringUtil.nullOrEmpty(venda.getPinsInformados())) {
			request.getVouchers().add(venda.getPinsInformados());
		}

		// BINs are split on commas and empty entries are skipped, so "a,,b" sends "a" and "b"; the
		// PIN text above is sent as one voucher.
		if (!StringUtil.nullOrEmpty(venda.getBinsInformados())) {
			for (String item : venda.getBinsInformados().split(",")) {
				if (!StringUtil.nullOrEmpty(item)) {
					request.getVouchers().add(item);
				}
			}
		}

		for (CrmVendaItem item : venda.getItens()) {
			RetailThinkProduto itemVortice = new RetailThinkProduto();
			itemVortice.setNumItem(item.getIndex());
			itemVortice.setQtde(item.getQtde());
			itemVortice.setValorUnitario(item.getValorUnitarioBruto());
			itemVortice.setEanCodigo(Long.parseLong(item.getEan()) + "");
			// True when the item has any value component, discount or not.
			itemVortice.setPromocao(item.getCompValor().size() > 0);

			for (CrmVendaItemCompValor itemComp : item.getCompValor()) {
				// Discounts are sent except CRM item discounts tagged with this sale's own CRM
				// type.
				boolean pertenceCrmAtual = itemComp.getCrmTipo() != null && itemComp.getCrmTipo() == venda.getTipoCRM();
				if (itemComp.isDesconto()
						&& ((itemComp.getTipo() != CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM) || !pertenceCrmAtual)) {
					RetailThinkProduto.Desconto desconto = itemVortice.new Desconto();
					desconto.setTipo(itemComp.getDescricao());
					desconto.setValor(itemComp.getValor());
					itemVortice.getDescontos().add(desconto);
				}
			}

			request.getProdutos().add(itemVortice);
		}

		RetailThinkVendaConsultaResponse resposta = vortice.consultaPrecosCliente(request);
		if (resposta.getCodigoRetorno() == 0 && resposta.getDescontos() != null) {
			for (RetailThinkVendaConsultaResponse.Desconto item : resposta.getDescontos()) {
				for (CrmVendaItem itemVenda : venda.getItens()) {
					// Items are matched by index, and the break stops at the first item with that
					// index.
					if (itemVenda.getIndex() == item.getNumItem()) {
						itemVenda.setCodigoPromocao("");

						double valorBruto = itemVenda.getValorUnitarioBruto();
						double valorComDesconto = item.getVrUnitarioComDesconto();
						double descontoUnitario = valorBruto - valorComDesconto;

						// The unit discount is clamped so the price never drops below 0.01 and
						// never rises. With a gross 10 and a discounted 7 the discount is 3, and
						// with 2 units granted the item discount is 6. A discounted price of 0
						// gives 9.99, and a discounted 12 gives 0.
						if (descontoUnitario >= valorBruto || valorComDesconto <= 0) {
							descontoUnitario = valorBruto - 0.01;
						} else if (descontoUnitario < 0) {
							descontoUnitario = 0;
						}

						itemVenda.setValorDesconto(descontoUnitario * (item.getQtdeConcedido()));
						// The item quantity is replaced by the quantity the service granted, which
						// the total discount above already uses.
						itemVenda.setQtde(item.getQtdeConcedido());
						venda.setValorLiquido(venda.getValorLiquido() - itemVenda.getValorDesconto());
						break;
					}
				}
			}

			String context = StringUtil.nullOrEmpty(venda.getContext()) ? "" : venda.getContext();
			String tag = CrmUtil.geraTagCrmTipo(getCrmTipo(), "cuponsDescontoUtilizado");
			// Earlier vouchers are removed first, so a query that applies none leaves no stale
			// voucher list.
			context = CrmUtil.removeTagDadosComplementar(context, tag);

			// The purchase-level voucher joins the item vouchers, without a code.
			if (!StringUtil.nullOrEmpty(resposta.getVoucherAplicadoCompra())) {
				RetailThinkCupomVoucherUtilizado voucher = new RetailThinkCupomVoucherUtilizado();
				voucher.setVoucher(resposta.getVoucherAplicadoCompra());
				resposta.getVouchersUtilizadosItens().add(voucher);
			}

			if (resposta.getVouchersUtilizadosItens().size() > 0) {
				String valor = "";
				for (RetailThinkCupomVoucherUtilizado voucher : resposta.getVouchersUtilizadosItens()) {
					// Written as "codigo|voucher," per voucher with a trailing comma, for example
					// "12|ABC,34|DEF,".
					valor += voucher.getCodigo() + "|" + voucher.getVoucher() + ",";
				}

				if (!StringUtil.nullOrEmpty(valor)) {
					context = CrmUtil.trataDadosComplementares(context, tag, valor);
				}
			}
			venda.setContext(context);

			// The subtotal discount is the fixed value plus the percentage of the net total after
			// the item discounts. For example, 5 plus 10% of 100 gives 15, which is then rounded
			// with roundAbnt while the subtotal addition is reset to zero.
			double valorDesconto = resposta.getDescontoValor();
			valorDesconto += (venda.getValorLiquido() * resposta.getDescontoPerc()) / 100.0;

			venda.setDescontoSubTotal(MathUtil.roundAbnt(valorDesconto));
			venda.setAcrescimoSubTotal(0D);
		}
		return venda;
	}

	@Override
	public String enviaResumoDiario(String jsonResumo) {
		return null;
	}

	@Override
	public String enviaCadastroMercadorias(List<CrmMercadoria> mercadorias) {
		return null;
	}

	/**
	 * Also called by consultaCliente; the service response is returned without checking its
	 * status.
	 */
	public RetailThinkSaldoResponse consultaSaldo(String codigoDigitado) {
		RetailThinkSaldoRequest request = new RetailThinkSaldoRequest();
		request.setCpfCnpj(codigoDigitado);
		return vortice.consultaSaldo(request);
	}

	/**
	 * The transaction key is copied whatever the status, so callers must check the error, which is
	 * set on any non-200 answer.
	 */
	@Override
	public CrmCashback resgateCashback(CrmVenda venda) {
		RetailThinkCashBackResgateRequest request = new RetailThinkCashBackResgateRequest();
		request.setCpfCnpj(venda.getCpfCnpj());
		request.setSenha(venda.getSenhaCashback());
		request.setValor(venda.getValorCashback());

		RetailThinkCashBackResgateResponse resposta = vortice.resgataCashBack(request);

		CrmCashback retorno = new CrmCashback();
		if (resposta.getCodigoRetorno() != 200) {
			retorno.setMensagemErro(resposta.mensagemRetorno);
		}

		retorno.setTransacaoId(resposta.getChaveTransacao());
		return retorno;
	}

	@Override
	public void estornaCashback(String cpfCnpj, String idTransacao) {
		RetailThinkCashBackEstornoRequest request = new RetailThinkCashBackEstornoRequest();
		request.setCpfCnpj(cpfCnpj);
		request.setChaveTransacao(idTransacao);

		RetailThinkCashBackEstornoResponse resposta = vortice.estornaCashBack(request);

		// 200 and 400 both return quietly; any other status is raised as a UserException carrying
		// the service message.
		if ((resposta.getCodigoRetorno() != 400) && (resposta.getCodigoRetorno() != 200)) {
			throw new UserException(resposta.getMensagemRetorno());
		}
	}
}

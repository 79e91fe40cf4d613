/*
 * Takes PIX and digital-wallet payments through an HTTP payment server, as an abstract TEF device
 * whose subclasses supply fechaDialogo. solicitaToken gets or refreshes a bearer token and loads
 * the available wallets. executaTransacaoPix posts an order, shows its QR code on the pinpad or
 * the screen, and polls the order until it is approved, cancelled or moved to another status.
 * cancelaTransacaoPix either deletes a pending order or requests a refund. The fields token,
 * geradoChave (the order just created) and confirmadoChave (the latest status read) are shared by
 * all these steps. A request file holding "cupom|orderId" lets cancelamentoArquivoRequest settle
 * an order that a sale left open.
 */
package daldanor.tef.shipay;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FormattersUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.controller.BaseController;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Loja;
import daldanor.entidades.Venda;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoTefShipay;
import daldanor.pdv.EntradaDado;
import daldanor.tela.DlgBase;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class DaldanorTefShipay extends DaldanorTEF {
	private ConfigServicoTefShipay configTefShipay;
	/**
	 * Time the current token was obtained; null until the first successful authentication, which
	 * forces a new token request.
	 */
	private Date geradoToken;
	/**
	 * Holds the raw authentication response until a 200 arrives, then only the bearer token value.
	 */
	private String token;
	private Conexao conexao;
	private String chavePdv;
	private String mensagemPinpad = "Exemplo Caixa";
	private DaldanorTefShipayTokenRequest tokenRequest;
	private DaldanorTefShipayTokenResponse tokenDecode;
	/**
	 * Wallets returned by the server; used only when exactly one is listed.
	 */
	private List<DaldanorTefShipayWalletResponse> carteiras;
	/**
	 * Order created by the last QR-code request; reset to null by cancelaTransacaoPix, which is
	 * how the polling loop tells a cancel apart from a rejection.
	 */
	private DaldanorTefShipayTransacaoResponse geradoChave;
	private DaldanorTefShipayTransacaoResponse confirmadoChave;

	public DaldanorTefShipay(ConfigServico config) {
		super(config);
		this.configTefShipay = (ConfigServicoTefShipay) configTef;
		// The PDV key is looked up in the configured map by this PDV's id and sent with every
		// authentication request.
		this.chavePdv = configTefShipay.getChavesPdvs().get(pdvDaldanor.getPdv().getId());
		tokenRequest = new DaldanorTefShipayTokenRequest();
		tokenRequest.setChaveCliente(configTefShipay.getChaveCliente());
		tokenRequest.setPasswordCliente(configTefShipay.getSenhaCliente());
		tokenRequest.setChavePdv(chavePdv);
		conexao = new Conexao(configTefShipay.getHostName(), TagPdv.TEF);
		tokenDecode = new DaldanorTefShipayTokenResponse();
		// The content type is set once here, while the authorization header is added again before
		// each call because the token can change.
		conexao.adicionaCabecalho("Content-Type", "application/json");
		if (!StringUtil.nullOrEmpty(configTefShipay.getMensagemPinpad())) {
			mensagemPinpad = configTefShipay.getMensagemPinpad();
		}
		if (utilizaPinPad) {
			// Pressing cancel on the pinpad only raises cancelaOperacao; the polling loop picks it
			// up through analisaCancelamento.
			pinpad.setExecute(() -> {
				cancelaOperacao = true;
				return true;
			});
			escrevePinpad();
		}
	}

	@Override
	public void close() {
		if (pinpad != null)
			pinpad.fechaPinpad();
	}

	@Override
	public void testaConexao() {

	}

	@Override
	protected String nomeFileRequest() {
		return "shipay";
	}

	private void carregaController() {
		if (baseController == null) {
			baseController = BaseController.getCarrinhoController();
		}
	}

	@Override
	public void cancelamentoArquivoRequest() {
		if (raf == null) {
			criaArquivoResquestEsclusivo();
		}
		try {
			// The file holds one line written when an order is created, "cupom|orderId", so
			// chave[1] is the order id.
			String conteudo = raf.readLine();
			if (conteudo != null) {
				String[] chave = conteudo.split("\\|");
				confirmadoChave = consultaTransacao(chave[1]);
				if (confirmadoChave != null) {
					// An order already cancelled on the server only needs its file removed;
					// otherwise a pending order is deleted and any other order is refunded.
					if (confirmadoChave.getStatus() == DaldanorTefShipayStatus.CANCELADO) {
						excluirArquivoRequest();
					} else {
						cancelaTransacaoPix(chave[1], confirmadoChave.getStatus() == DaldanorTefShipayStatus.PENDENTE);
					}
				}
			} else {
				excluirArquivoRequest();
			}
		} catch (IOException e) {
			DaldanorLogger.error(e);
		} finally {
			fechaTodosDialogos();
		}
	}

	protected abstract void fechaDialogo(DlgBase dlgInformativo);

	@Override
	public void menusGerencial() {
		carregaController();
		// Each menu pass repeats until ESC or a non-empty key is given; an empty key falls through
		// the break and shows the menu again.
		baseController.executaNoFluxoPrincipal(() -> {
			List<Tuple2<Integer, String>> funcoesMenu = new ArrayList<>();
			funcoesMenu.add(new Tuple2<Integer, String>(1, "1 - Cancela transação PIX"));
			while (true) {
				EntradaDado.Dado opcao = baseController.solicitaOpcaoDado("Selecione uma Operação", funcoesMenu);
				if (daldanorInfoTEF == null)
					daldanorInfoTEF = new DaldanorInfoTEF();
				if (opcao.isEsc()) {
					daldanorInfoTEF.setCancelado(true);
					insereDadoGenericoTef();
					return;
				}
				int posicao = opcao.asInt();
				switch (posicao) {
				case 1:
					String chaveCancel = baseController.solicitaTexto("Informe a chave de cancelameto", null);
					if (!StringUtil.nullOrEmpty(chaveCancel)) {
						solicitaToken();
						// The key is lowercased before it is used in both the status query and the
						// cancel request.
						confirmadoChave = consultaTransacao(chaveCancel.toLowerCase());
						if (confirmadoChave != null) {
							cancelaTransacaoPix(chaveCancel.toLowerCase(),
									confirmadoChave.getStatus() == DaldanorTefShipayStatus.PENDENTE);
						}
						insereDadoGenericoTef();
						fechaTodosDialogos();
						return;
					}
					break;
				default:
					baseController.msgErro("Selecione uma operação válida");
				}
			}
		});
	}

	@Override
	public void executaTransacao(FinalizadoraValor finalizadoraValor) {
		this.finvalor = finalizadoraValor;
		preencheInfoTef();
		Finalizadora fin = finvalor.getFinalizadora();
		FinalizadoraTipo finTipo = fin.getTipo();
		carregaController();
		emCancelamento = false;
		try {
			solicitaToken();
			// solicitaToken reports failure only through daldanorInfoTEF's error, so the transaction
			// runs only when no error is set.
			if (StringUtil.nullOrEmpty(daldanorInfoTEF.getErro())) {
				if (Utils.in(finTipo, FinalizadoraTipo.CARTEIRA_DIGITAL, FinalizadoraTipo.PIX)) {
					executaTransacaoPix();
				} else {
					daldanorInfoTEF.setErro("O serviço de tef Shipay não tem suporte a transação de " + finTipo.getDescricao());
				}
			}
		} finally {
			insereDadoGenericoTef();
			fechaTodosDialogos();
			escrevePinpad();
		}
	}

	@Override
	public void cancelaTransacao(FinalizadoraValor finalizadoraValor) {
		this.finvalor = finalizadoraValor;
		preencheInfoTef();
		solicitaToken();
		carregaController();
		emCancelamento = false;
		try {
			// The order id saved as NSU host at approval is sent with pendente false, so an
			// approved payment is refunded rather than deleted.
			cancelaTransacaoPix(daldanorInfoTEF.getNsuHost(), false);
		} finally {
			insereDadoGenericoTef();
			fechaTodosDialogos();
		}
	}

	@Override
	public boolean confirmacaoPinpad(String msg) {
		return false;
	}

	/**
	 * Validities are seconds converted to whole minutes less one, e.g. 3600 s gives 59 and 7200 s
	 * gives 119. At minute 30 nothing happens. At minute 70 the refresh endpoint is used. At
	 * exactly minute 59 a new token is requested, because 59 is neither below nor above 59. At
	 * minute 130 full authentication is done again.
	 */
	private void solicitaToken() {
		int minutosValidade = (tokenDecode.getTokenValidade() - 60) / 60;
		int minutosRefresh = (tokenDecode.getRefreshValidade() - 60) / 60;
		int minutosAtual = geradoToken != null ? DateUtils.minutsInterval(geradoToken, new Date()) : 0;
		if (geradoToken == null || !(minutosAtual < minutosValidade)) {
			setMensagem("Aguarde, solicitando o token de conexão...", false);
			ConexaoParam parametros = new ConexaoParam(TipoRequisicao.POST);
			if (geradoToken != null && minutosAtual > minutosValidade && minutosAtual < minutosRefresh) {
				parametros.setComplemento("/refresh-token");
				conexao.adicionaCabecalho("authorization", "Bearer " + tokenDecode.getTokenRefresh());
			} else {
				parametros.setComplemento("/pdvauth");
				parametros.setRequest(DaldanorGson.getGson().toJson(tokenRequest));
			}
			token = conexao.executaRequisicao(parametros);
			try {
				// The body is decoded before the status check so that, on failure,
				// trataErroRetorno can use its code and message; a body that fails to parse lands
				// in the generic error.
				tokenDecode = DaldanorGson.getGson().fromJson(token, DaldanorTefShipayTokenResponse.class);
				if (conexao.getResponseCode() == 200) {
					token = tokenDecode.getTokenGerado();
					geradoToken = new Date();
					parametros = new ConexaoParam(TipoRequisicao.GET);
					// The wallet list is fetched with the new token right after each successful
					// authentication, keeping carteiras in step with the token.
					parametros.setComplemento("/v1/wallets");
					conexao.adicionaCabecalho("authorization", "Bearer " + token);
					String wallets = conexao.executaRequisicao(parametros);
					if (conexao.getResponseCode() == 200) {
						Type listType = new TypeToken<ArrayList<DaldanorTefShipayWalletResponse>>() {
						}.getType();
						carteiras = (List<DaldanorTefShipayWalletResponse>) DaldanorGson.getGson().fromJson(wallets, listType);
					}
				} else {
					trataErroRetorno(tokenDecode);
				}
			} catch (Exception e) {
				daldanorInfoTEF.setErro("Erro ao solicitar o token no Shipay");
			}
		}
	}

	private void aguardaConfirmacaoPix() {
		// The server is only polled while the created order is still pending.
		if (geradoChave == null || !Utils.in(geradoChave.getStatus(), DaldanorTefShipayStatus.PENDENTE, DaldanorTefShipayStatus.PENDENTE_VENCIMENTO)) {
			return;
		}
		try {
			setMensagem("Aguarde, a confirmação do pagamento...", aguardandoDado);
			confirmadoChave = consultaTransacao(geradoChave.getIdentificadorShipay());
			// A code above 200 records an error but does not stop the polling loop by itself.
			if (confirmadoChave.getCode() > 200) {
				trataErroRetorno(confirmadoChave);
			}
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao consultar a confirmação do pagamento", e);
		}
	}

	private DaldanorTefShipayTransacaoResponse consultaTransacao(String identificacaoShipay) {
		// The token is checked first, so a lookup made long after the order was created still uses
		// a valid token.
		solicitaToken();
		ConexaoParam parametros = new ConexaoParam(TipoRequisicao.GET);
		parametros.setComplemento("/order/" + identificacaoShipay);
		conexao.adicionaCabecalho("authorization", "Bearer " + token);
		String retorno = conexao.executaRequisicao(parametros);
		DaldanorLogger.logDebugger(TagPdv.TEF, "Aguarda consulta da transação pix" + retorno);
		return DaldanorGson.getGson().fromJson(retorno, DaldanorTefShipayTransacaoResponse.class);
	}

	/**
	 * Runs when the operator confirms the cancel. cancelaTransacaoPix clears geradoChave and
	 * stores the server's answer, so a CANCELADO status then ends the polling loop.
	 */
	private Object cancelamentoSucesso() {
		if (dialogoAberto != null)
			fechaDialogo(dialogoAberto);
		if (geradoChave != null && Utils.in(geradoChave.getStatus(), DaldanorTefShipayStatus.PENDENTE, DaldanorTefShipayStatus.PENDENTE_VENCIMENTO)) {
			cancelaTransacaoPix(geradoChave.getIdentificadorShipay(), true);
		}
		return null;
	}

	/**
	 * Synchronized so that two payments cannot share geradoChave, confirmadoChave and the pinpad.
	 * If the pinpad fails to start it is turned off for this call and restored in finally.
	 */
	private synchronized void executaTransacaoPix() {
		geradoChave = null;
		confirmadoChave = null;
		if (utilizaPinPad) {
			utilizaPinPad = pinpad.iniciaPinpad();
		}
		ConexaoParam parametros = new ConexaoParam(TipoRequisicao.POST);
		parametros.setComplemento("/order");
		conexao.adicionaCabecalho("authorization", "Bearer " + token);
		setMensagem("Aguarde, solicitando a geração do QrCode...", false);
		DaldanorTefShipayPixRequest request = new DaldanorTefShipayPixRequest();
		Finalizacao dados = finvalor.getFinalizacao();
		// The order reference joins a fixed prefix, PDV code, store code, sale date and time, and
		// COO, so each sale's payment gets its own reference.
		String chavePdv = "AR_NEO";
		chavePdv += dados.getPdv().getCodigo();
		chavePdv += dados.getPdv().getLoja().getCodigo();
		chavePdv += DateUtils.dateToStr(dados.getDataHora(), DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK);
		chavePdv += dados.getCoo();
		request.setIdentificadorUnico(chavePdv);
		request.setValorTotal(daldanorInfoTEF.getValor());
		// A wallet is named in the order only when exactly one is available.
		if (carteiras != null && carteiras.size() == 1) {
			request.setTipoCarteira(DaldanorTefShipayTipoCarteira.fromDescricao(carteiras.get(0).getCarteira()));
		}
		DaldanorTefShipayPixItemnRequest item = new DaldanorTefShipayPixItemnRequest();

		Venda venda = pdvDaldanor.getPdvLocal().getVendaAtiva();
		boolean parcial = false;
		if (venda != null) {
			// The payment counts as partial when it does not cover the sale's remaining amount,
			// which changes the item code and description sent.
			parcial = venda.getValorRestante() != daldanorInfoTEF.getValor();
		}

		String codigo = parcial ? "123456" : "123456789";
		item.setCodigoInterno(codigo);
		item.setEan(codigo);
		item.setQtde(1);
		item.setValorUnitario(daldanorInfoTEF.getValor());
		String descricao = parcial ? "Pagamento Parcial em Carteira Digital\n" : "Pagamento Total em Carteira Digital\n";
		// For example, PDV 3 and COO 1234 give "003-001234" on the second line of the description.
		descricao += String.format("%03d", dados.getPdv().getCodigo()) + "-" + String.format("%06d", dados.getCoo());
		item.setDescricao(descricao);

		request.getItems().add(item);
		parametros.setRequest(DaldanorGson.getGson().toJson(request));
		try {
			// Each pass checks for a cancel request, waits 2.5 s and creates the order once. A
			// non-200 answer to that request ends the method.
			do {
				analisaCancelamentoInt();
				Utils.sleep(2500);
				if (!emCancelamento) {
					if (geradoChave == null) {
						executaSolicitaQrcode(parametros);
						if (conexao.getResponseCode() != 200)
							return;
					}
				} else if (geradoChave != null && Utils.in(geradoChave.getStatus(), DaldanorTefShipayStatus.PENDENTE, DaldanorTefShipayStatus.PENDENTE_VENCIMENTO)
						&& geradoChave.isSucesso() && confirmadoChave == null) {
					// Once a QR code is live and unpaid, a cancel request must be confirmed by the
					// operator before the order is deleted.
					msgPerguntaInterativa = "Chave gerada, deseja realmente caneclar?";
					analisaCancelamentoInt();
				}
				aguardaConfirmacaoPix();
				if (geradoChave != null && confirmadoChave != null && confirmadoChave.getStatus() == DaldanorTefShipayStatus.APROVADO) {
					dialogoAberto = Tela.get().getDialogoAberto();
					fechaDialogo(dialogoAberto);
					// On approval the order id becomes the NSU, the wallet the brand, the PSP the
					// network and the wallet transaction id the extended authorization code.
					daldanorInfoTEF.setNsuHost(confirmadoChave.getIdentificadorShipay());
					daldanorInfoTEF.setBandeira(confirmadoChave.getTipoCarteira().getDescricao().toUpperCase());
					daldanorInfoTEF.setRede(confirmadoChave.getPixPsp());
					daldanorInfoTEF.setCodAutEstendido(confirmadoChave.getIdCarteiraDigital());
					montaViaTef();
					break;
				}
				// geradoChave is null here only after cancelaTransacaoPix has run, so a CANCELADO
				// status means the operator's cancel went through.
				if (geradoChave == null && confirmadoChave != null && confirmadoChave.getStatus() == DaldanorTefShipayStatus.CANCELADO) {
					daldanorInfoTEF.setCancelado(true);
					break;
				}
				// An order that the server has moved out of pending (cancelled, refunded) ends the
				// loop.
				if (geradoChave != null && confirmadoChave != null && confirmadoChave.getStatus() != null
						&& !Utils.in(confirmadoChave.getStatus(), DaldanorTefShipayStatus.PENDENTE, DaldanorTefShipayStatus.PENDENTE_VENCIMENTO,
								DaldanorTefShipayStatus.APROVADO)) {
					daldanorInfoTEF.setErro(confirmadoChave.getStatus().getDescricao());
					break;
				}
			} while (true);
		} finally {
			// Per-payment state is cleared so the next payment starts fresh, and utilizaPinPad is
			// restored to whether a pinpad exists.
			aguardandoDado = false;
			geradoChave = null;
			confirmadoChave = null;
			utilizaPinPad = pinpad != null;
			if (utilizaPinPad) {
				pinpad.fechaPinpad();
			}
		}

	}

	private void executaSolicitaQrcode(ConexaoParam parametros) {
		String retorno = conexao.executaRequisicao(parametros);
		DaldanorTefShipayStatus statusRetorno = null;
		if (StringUtil.nullOrEmpty(retorno)) {
			daldanorInfoTEF.setErro("Problema na solicitação do Pagamento");
			return;
		}
		try {
			DaldanorLogger.logDebugger(TagPdv.TEF, "Executa transação pix" + retorno);
			geradoChave = DaldanorGson.getGson().fromJson(retorno, DaldanorTefShipayTransacaoResponse.class);
			if (conexao.getResponseCode() == 200) {
				criaArquivoResquestEsclusivo();
				// The order id is saved to the request file before the QR code is shown, so a sale
				// interrupted from here on can still be settled by cancelamentoArquivoRequest.
				gravaConteudoRequest(daldanorInfoTEF.getNumeroCupom() + "|" + geradoChave.getIdentificadorShipay());
				statusRetorno = geradoChave.getStatus();
				if (Utils.in(statusRetorno, DaldanorTefShipayStatus.PENDENTE, DaldanorTefShipayStatus.PENDENTE_VENCIMENTO)) {
					aguardandoDado = true;
					// The QR code goes to the pinpad only when the payment method does not ask for
					// screen display and a pinpad is in use; otherwise a screen dialog shows the
					// amount and the copy-paste code.
					if (!finvalor.getFinalizadora().isExibeQrCodeTela() && utilizaPinPad) {
						setMensagem("Aguarde, QrCode exibindo no pinpad...", aguardandoDado);
						pinpad.exibirQrcode(daldanorInfoTEF.getValor(), geradoChave.getQrCodeCopyPaste());
					} else {
						Tela.get().setDlgQrCode("R$ " + Utl.formataMoeda(daldanorInfoTEF.getValor()), 
								geradoChave.getQrCodeCopyPaste(), DialogoQrCode.getInstance().getMonitor());
						fechaTodosDialogos();
					}
				} else {
					// An order created in a status other than pending is reported as an error
					// using that status's description.
					daldanorInfoTEF.setErro(statusRetorno.getDescricao());
				}
			} else {
				trataErroRetorno(geradoChave);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
			daldanorInfoTEF.setErro("Erros na rotina do pix " + e.getMessage());
		}
	}

	private void cancelaTransacaoPix(String idTransacaoShipay, boolean pendente) {
		geradoChave = null;
		confirmadoChave = null;
		setMensagem("Aguarde, cancelando a transação...", false);
		ConexaoParam parametros = new ConexaoParam(TipoRequisicao.DELETE);
		// A pending order is deleted; a paid one gets a refund through the /refund path.
		if (pendente) {
			parametros.setComplemento("/order/" + idTransacaoShipay);
		} else {
			parametros.setComplemento("/order/" + idTransacaoShipay + "/refund");
		}
		conexao.adicionaCabecalho("authorization", "Bearer " + token);
		String retorno = null;
		try {
			retorno = conexao.executaRequisicao(parametros);
			DaldanorLogger.logDebugger(TagPdv.TEF, "Aguarda confirmação transação pix" + retorno);
			confirmadoChave = DaldanorGson.getGson().fromJson(retorno, DaldanorTefShipayTransacaoResponse.class);
			// CANCELADO, DEVOLVIDO or code 422 all count as done: the request file is removed, and
			// the error becomes "Cancelado pelo operador" for a pending order and is cleared for a
			// refund.
			if (Utils.in(confirmadoChave.getStatus(), DaldanorTefShipayStatus.CANCELADO, DaldanorTefShipayStatus.DEVOLVIDO)
					|| confirmadoChave.getCode() == 422) {
				if (daldanorInfoTEF != null) {
					daldanorInfoTEF.setErro(pendente ? "Cancelado pelo operador" : null);
				}
				excluirArquivoRequest();
			} else {
				trataErroRetorno(confirmadoChave);
			}
		} catch (Exception e) {
			DaldanorLogger.error("Erro ao consultar a confirmação do pagamento", e);
			if (daldanorInfoTEF != null) {
				daldanorInfoTEF.setErro("Erro ao cancelar a transação no Shipay");
			}
		}

	}

	private void analisaCancelamentoInt() {
		// Confirming the cancel runs cancelamentoSucesso; declining it runs cancelamentoCancelado.
		analisaCancelamento(this::cancelamentoSucesso, this::cancelamentoCancelado);
	}

	@Override
	protected Object cancelamentoCancelado() {
		super.cancelamentoCancelado();
		if (!finvalor.getFinalizadora().isExibeQrCodeTela() && utilizaPinPad && geradoChave != null) {
			setMensagem("Aguarde, QrCode exibindo no pinpad...", aguardandoDado);
			// geradoChave is null when declining the cancel before the QR code exists, so nothing is shown then.
			pinpad.exibirQrcode(daldanorInfoTEF.getValor(), geradoChave.getQrCodeCopyPaste());
		}
		return null;
	}

	private void trataErroRetorno(DaldanorTefShipayResponse response) {
		// The server message comes first and a fixed text is added for known codes; for example,
		// code 401 with message "x" gives "x\nNão autorizado, erro de autenticação". Other codes
		// keep only the message.
		String msgResponse = "";
		if (!StringUtil.nullOrEmpty(response.getMessage())) {
			msgResponse += response.getMessage() + "\n";
		}
		switch (response.getCode()) {
		case 400:
			msgResponse += "Erro na execução do comando enviado";
			break;
		case 401:
			msgResponse += "Não autorizado, erro de autenticação";
			break;
		case 404:
			msgResponse += "Endereço não encontrado";
			break;
		case 415:
			msgResponse += "Tipo de media não suportad ";
			break;
		case 500:
			msgResponse += "Problema no processamento dos dados";
			break;
		default:
			break;
		}
		daldanorInfoTEF.setErro(msgResponse);
	}

	/**
	 * Builds a 39-column receipt and uses the same text for both copies. The company name is cut
	 * to 39 characters, and the order id is split after its 34th character across two lines.
	 */
	private void montaViaTef() {
		StringBuilder viaTef = new StringBuilder();
		Loja loja = pdvDaldanor.getPdv().getLoja();
		String razao = loja.getRazaoSocial();
		viaTef.append(razao.length() > 39 ? razao.substring(0, 39) : razao).append("\n");
		viaTef.append(FormattersUtils.getCpfCnpjfMask(loja.getCnpj())).append("\n");
		viaTef.append(StringUtil.lpad("-", '-', 39)).append("\n");
		viaTef.append("CART: " + daldanorInfoTEF.getBandeira()).append("\n");
		viaTef.append("ID: " + daldanorInfoTEF.getCodAutEstendido()).append("\n");
		viaTef.append("NSU: " + daldanorInfoTEF.getNsuHost().substring(0, 34)).append("\n");
		viaTef.append(daldanorInfoTEF.getNsuHost().substring(34)).append("\n");
		viaTef.append("DATA.: " + DateUtils.dateTimeCompleteToStr(daldanorInfoTEF.getDataHora())).append("\n");
		viaTef.append("VALOR: " + MathUtil.formataValorMonetario(daldanorInfoTEF.getValor())).append("\n");
		viaTef.append(StringUtil.lpad("-", '-', 39)).append("\n");
		viaTef.append("Tef Shipay from Exemplo Software").append("\n");
		daldanorInfoTEF.setVia1(viaTef.toString());
		daldanorInfoTEF.setVia2(viaTef.toString());
	}

	@Override
	public void iniciaPinpad() {
		if (utilizaPinPad) {
			pinpad.iniciaPinpad();
		}
	}

	@Override
	public void fechaPinpad() {
		if (utilizaPinPad) {
			pinpad.fechaPinpad();
		}
	}

	/**
	 * Opens the pinpad, writes the idle message and closes it again, so the device is not left
	 * held between payments.
	 */
	private void escrevePinpad() {
		if (utilizaPinPad) {
			pinpad.iniciaPinpad();
			pinpad.escreverPinpad(mensagemPinpad);
			pinpad.close();
		}
	}

}

/*
 * Runs card, meal voucher, gift card, wallet, PIX and banking-correspondent operations through an
 * interactive TEF library that subclasses bind through the abstract hooks. Each public flow picks
 * a modality code with setModalidade, fills daldanorInfoTEF and calls executaTransacao. That
 * method starts the library and then loops over steps: it reads the buffer, records field values
 * in analisaTipoCampo, answers the next command in analisaProximoComando, and continues. Operator
 * prompts run on the main UI flow while the calling thread polls a shared flag. Pending
 * transactions are keyed by coupon number, date and time and are confirmed or cancelled later, and
 * a one-line request file lets cancelamentoArquivoRequest cancel a payment that was interrupted.
 */
package daldanor.tef.sitef;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.dispositivos.DaldanorOperacaoSitef;
import daldanor.dispositivos.DaldanorRetornoSitef;
import daldanor.dispositivos.DaldanorTEF;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.PdvBloqueioTipo;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoSitef;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Licenca;
import daldanor.pdv.PdvDaldanor;
import daldanor.tef.DaldanorInfoTefCorrespondente;
import daldanor.tela.DlgBase;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.DlgQrCode;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

public abstract class DaldanorTefSitef extends DaldanorTEF {

	/**
	 * Same object as configTef, cast once in the constructor so the config getters are at hand.
	 */
	protected ConfigServicoSitef configSitef;
	/**
	 * Last code returned by the library. It starts at -1, and the constructor counts only 0 as a
	 * successful start.
	 */
	protected int retorno = -1;
	/**
	 * Operation date as yyyyMMdd-style digits and time as hour-minute digits. They are set by
	 * montaDadosParaPendencia or executaTransacao and passed to the pending calls, and the
	 * cancellation-date answer slices the date by position.
	 */
	protected String data;
	protected String hora;
	/**
	 * Text the library handed over in the current step. analisaTipoCampo may prefix it, and the
	 * REMOVE_MENSAGEM cases clear it.
	 */
	protected String bufferLeitura;
	/**
	 * Command code for the current step, read after analisaTipoCampo and mapped through
	 * DaldanorOperacaoSitef.
	 */
	protected int proximoComando;
	/**
	 * True only while menusGerencial runs. It keeps the request file from being written and
	 * testaConexao from starting, and executaTransacao's finally block resets it.
	 */
	protected boolean executenadoMenuGerencial;
	/**
	 * Transaction filters taken from the TEF config, or from the properties given to
	 * carregaTransacoesDefault when the config leaves them blank.
	 */
	protected String cfgTransacoesHabilitadas;
	protected String cfgTransacoesAdicionaisHabilitadas;
	protected String cfgTransacoesDesabilitadas;
	protected int portaSitef;

	/**
	 * Menu title set by TITULO_MENSAGEM. While it is set, solicitaTexto offers a ';'-separated
	 * buffer as a choice list.
	 */
	private String tituloOpcoes = null;
	/**
	 * Passed to setContinuaNavegacao when a cancellation is accepted; nothing in this class
	 * changes it from -1.
	 */
	private int codigoCancelamento = -1;
	/**
	 * Instalment count to send back to the library. Null means none has been chosen yet, and the
	 * default branch of analisaProximoComando sends it once and then clears it.
	 */
	private Integer numeroParcelaDigitada;
	/**
	 * Cancellation text captured before the receipts. It is prefixed to both vias and cleared
	 * after the second one.
	 */
	private String textoCancelamento;
	private String numeroCupom;
	/**
	 * Prompt handshake: the lambda run on the main flow stores dado and then sets
	 * aguardandoSolicitaTexto, which the calling thread polls every 100 ms.
	 */
	private EntradaDado.Dado dado;
	private boolean aguardandoSolicitaTexto;
	/**
	 * Set by analisaTipoCampo when the library asks for cancellation data. analisaProximoComando
	 * reads them in the same step, answers from daldanorInfoTEF instead of prompting, and clears
	 * them.
	 */
	private boolean solicitandoValorCancelamento;
	private boolean solicitandoDataCancelamento;
	private boolean solicitandoNsuCancelamento;
	private boolean solicitandoSupervisorCancelamento;
	/**
	 * Set when the library asks to confirm a cancellation. The next pinpad confirmation during a
	 * cancel is answered with 0, and that clears it.
	 */
	private boolean confirmadoCancelamento;
	/**
	 * Set when a session ends with a pinpad error code, so the next executaTransacao reloads the
	 * library before it starts.
	 */
	private boolean erroPinpad;
	/**
	 * Suggested amount from the library, in pt-BR format. solicitaMoeda uses it when the operator
	 * confirms an empty or zero amount.
	 */
	private String valorSugerido;
	/**
	 * Set by analisaTipoCampo to choose the input type of the next solicitaTexto prompt. Both
	 * flags are cleared after every prompt.
	 */
	private boolean coletaCpfCnpj;
	private boolean coletaCelular;

	/**
	 * Every flow in this class calls setModalidade before executaTransacao; the other hooks start,
	 * read, answer and continue one library session step.
	 */
	protected abstract void setModalidade(int modalidade);

	protected abstract void setParametros();

	protected abstract int obtemPendencias(String data, String coo);

	protected abstract int iniciaSiTefInterativo();

	protected abstract int continuaSiTefInterativo();

	protected abstract String getBufferLeitura();

	protected abstract void setBuffer(String buffer);

	protected abstract int getProximoComando();

	protected abstract void setContinuaNavegacao(int navegacao);

	protected abstract void fechaDialogo(DlgBase dialogo);

	protected abstract int getTipoCampo();

	/**
	 * As used here, a cancelamento flag of 1 confirms and 0 cancels the pending transactions of
	 * the given coupon, date and time.
	 */
	protected abstract int encerraCancelaTransacao(short cancelamento, String coo, String data, String hora);

	/**
	 * The license company code and host must match the TEF config unless homologation is on. A
	 * mismatch or a load failure is only logged, and iniciadoSucesso is then false.
	 */
	public DaldanorTefSitef(ConfigServico config) {
		super(config);
		configSitef = (ConfigServicoSitef) configTef;
		utilizaPendencia = true;
		String licCodigoEmpresaTef = Licenca.get().getCodigoEmpresaTef();
		String licHostNameTef = Licenca.get().getHostNameTef();
		boolean licHomologacao = Licenca.get().isHomologacao();
		try {
			if (!licHomologacao) {
				if (!Objects.equals(licCodigoEmpresaTef, configSitef.getCodigoEmpresa())
						|| !Objects.equals(licHostNameTef, configSitef.getHostName())) {
					throw new ApplicationException(
							"Configurações do licença do tef, diferente das configurações de tef!");
				}
			}
			carregaBlibioteca();
		} catch (Throwable e) {
			e.printStackTrace();
			DaldanorLogger.error(e);
		}
		// Because retorno starts at -1, the flag stays false if carregaBlibioteca throws or never
		// sets retorno to 0.
		iniciadoSucesso = retorno == 0;
	}

	@Override
	protected String nomeFileRequest() {
		return "sitef";
	}

	/**
	 * Subclasses must override this to load the library and set retorno. The base version throws,
	 * and the constructor only logs that.
	 */
	protected void carregaBlibioteca() {
		throw new EnvironmentException("Metodo carregaBlibioteca não implementado na classe" + this.getClass().getName());
	}

	@Override
	public void close() {

	}

	@Override
	public void cancelamentoArquivoRequest() {
		// raf is opened through criaArquivoResquestEsclusivo when it is still null, before it is
		// read.
		if (raf == null) {
			criaArquivoResquestEsclusivo();
		}
		try {
			String[] chave;
			// The single line is the one executaTransacao writes: coupon, date-time and value
			// joined by '|'.
			String conteudo = raf.readLine();
			if (conteudo != null) {
				chave = conteudo.split("\\|");
				// Info that already exists is kept as is; only missing info is rebuilt from the
				// three file fields.
				if (daldanorInfoTEF == null) {
					daldanorInfoTEF = new DaldanorInfoTEF();
					daldanorInfoTEF.setNumeroCupom(chave[0]);
					daldanorInfoTEF.setDataHora(DateUtils.parseDateTime(chave[1]));
					daldanorInfoTEF.setValor(MathUtil.parseDouble(chave[2]));
				}
				cancelaPendenciasTEF(daldanorInfoTEF);
			}
		} catch (IOException e) {
			DaldanorLogger.error(e);
		} finally {
			// The request file is deleted on every exit, including read failures and failed
			// cancellations.
			excluirArquivoRequest();
		}
	}

	@Override
	public boolean confirmaPendenciasTEF(Finalizacao operacao) {
		try {
			// montaDadosParaPendencia must run first, because existePendenciasTEF and
			// encerraCancelaTransacao read numeroCupom, data and hora.
			montaDadosParaPendencia(operacao);
			if (!existePendenciasTEF(operacao)) {
				// With nothing pending there is nothing to confirm, and that counts as success.
				return true;
			}
			setMensagem("Aguarde, confirmando as pendências TEF...", false);
			short encerraPendencia = 1;
			retorno = encerraCancelaTransacao(encerraPendencia, numeroCupom, data, hora);
			DaldanorRetornoSitef retSitef = DaldanorRetornoSitef.getRetornoSitef(retorno);
			DaldanorLogger.logDebugger(TagPdv.TEF,
					"Encerrando pendências de transação TEF da operacação " + numeroCupom + (retSitef != null ? " " + retSitef.getDescricao() : ""));
			// Confirmation documents are written only when the library returns 0.
			if (retorno == 0) {
				registraConfirmacaoPendencias(operacao);
			}
			return retorno == 0;
		} finally {
			fechaTodosDialogos();
		}
	}

	/**
	 * Retries the cancellation every 100 ms and gives up after 51 failed tries, storing the error
	 * in daldanorInfoTEF. Needs daldanorInfoTEF to be set before the call.
	 */
	private void cancelaPendenciasTEF(Finalizacao operacao) {
		// The prompt helpers need a controller, so the cart controller is used when none is set.
		if (baseController == null) {
			baseController = BaseController.getCarrinhoController();
		}
		try {
			montaDadosParaPendencia(operacao);
			if (existePendenciasTEF(operacao)) {
				setMensagem("Aguarde, cancelando as pendências TEF...", false);
				short cancelaPendencia = 0;
				int tentativaCancelamentoPendencia = 0;
				String msg = null;
				// Seeded with a nonzero code so the retry loop makes at least one call.
				retorno = 99;
				while (retorno != 0) {
					retorno = encerraCancelaTransacao(cancelaPendencia, numeroCupom, data, hora);
					DaldanorRetornoSitef retSitef = DaldanorRetornoSitef.getRetornoSitef(retorno);
					DaldanorLogger.logDebugger(TagPdv.TEF,
							"Cancelamento de transações pendentes do TEF da operacação " + numeroCupom
									+ (retSitef != null ? " " + retSitef.getDescricao() : ""));
					Utils.sleep(100);
					tentativaCancelamentoPendencia++;
					DaldanorLogger.logDebugger(TagPdv.TEF,
							"Cancelamento de transação da operacação tentativa " + tentativaCancelamentoPendencia);
					if (tentativaCancelamentoPendencia > 50 && retorno != 0) {
						msg = "Problema no cancelamento de transação da operacação TEF pendentes, Retenha o cupom e procure o responsável";
						DaldanorLogger.logDebugger(TagPdv.TEF, msg);
						msgErro(msg);
						daldanorInfoTEF.setErro(msg);
						break;
					}
				}
				// Only a cancellation without a stored error marks the pending TEF finalizadoras
				// as cancelled and saves each one, because the library cancels all pending ones
				// together.
				if (StringUtil.nullOrEmpty(daldanorInfoTEF.getErro())) {
					msg = "Tef trabalha com pendências não pode ser cancelado apenas um finalizadora, todas serão canceladas.";
					int qtdeFinalizadora = 0;
					for (FinalizadoraValor valor : operacao.getFinalizadoras()) {
						if (!valor.isCancelado() && valor.getFinalizadora().isUtilizaTEF()
								&& valor.getDocumentoInteger(FinalizadoraDocTipo.TEF_PENDENCIA) == 1) {
							qtdeFinalizadora++;
							valor.setCancelado(true);
							Dao.getDaoMov(FinalizadoraValorDao.class).update(valor);
						}
					}
					// The warning appears only when more than one finalizadora was swept and this
					// is not a total cancellation.
					if (qtdeFinalizadora > 1 && !cancelamentoTotal) {
						mensagem(msg);
					}
				}
			}
		} finally {
			fechaTodosDialogos();
			// insereDadoGenericoTef is reached on every exit path, including exceptions thrown by
			// the library calls.
			insereDadoGenericoTef();
		}
	}

	/**
	 * Reads numeroCupom and data, so montaDadosParaPendencia must run first. A positive count from
	 * obtemPendencias means pending transactions exist.
	 */
	private boolean existePendenciasTEF(Object operacao) {
		try {
			setMensagem("Aguarde, consultando pendências TEF...", false);
			retorno = obtemPendencias(data, numeroCupom);
			DaldanorLogger.logDebugger(TagPdv.TEF, "Pendências de transação da operacação " + numeroCupom + " qtde " + retorno);
			return retorno > 0;
		} finally {
			fechaTodosDialogos();
		}
	}

	@Override
	public void identificaCliente(TipoDado tipoColeta) {
		// With identificaPinpad and tipoColeDado set, executaTransacao skips the request file and
		// the operation date, and COLETA_DADOS_PINPAD steps go to montaColetaDados.
		setModalidade(789);
		identificaPinpad = true;
		tipoColeDado = tipoColeta;
		daldanorInfoTEF = new DaldanorInfoTEF();
		executaTransacao();
	}

	@Override
	public void menusGerencial() {
		setMensagem("Aguarde, iniciando o menu gerencial do TEF...", false);
		setModalidade(110);
		// preencheInfoTefOperacoes gives the session fresh info with a coupon number and the
		// active operator.
		preencheInfoTefOperacoes();
		executenadoMenuGerencial = true;
		executaTransacao();
	}

	private void executaTransacao(int modalidadeSitef) {
		setModalidade(modalidadeSitef);
		executaTransacao();
	}

	@Override
	public void executaTransacao(FinalizadoraValor finalizadoraValor) {
		finvalor = finalizadoraValor;
		preencheInfoTef();
		Finalizadora fin = finvalor.getFinalizadora();
		// && binds tighter than ||, so every credit card gets code 3 while a meal voucher gets it
		// only with a credit TEF type. The debit branch works the same way with code 2, and a
		// voucher that matches neither branch ends in the unsupported case.
		if (fin.getTipo() == FinalizadoraTipo.CARTAO_CREDITO || fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO
				&& Utils.in(fin.getTipoTEF(), TipoTEF.CREDITO_VISTA, TipoTEF.CREDITO_PARCELADO_ADM, TipoTEF.CREDITO_PARCELADO_LOJA)) {
			executaTransacao(3);
		} else if (fin.getTipo() == FinalizadoraTipo.CARTAO_DEBITO || fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO
				&& Utils.in(fin.getTipoTEF(), TipoTEF.DEBITO_VISTA, TipoTEF.DEBITO_PARCELADO, TipoTEF.DEBITO_PRE, TipoTEF.DEBITO_CDC)) {
			executaTransacao(2);
		} else if (fin.getTipo() == FinalizadoraTipo.VALE_PRESENTE) {
			executaTransacao(15);
		} else if (Utils.in(fin.getTipo(), FinalizadoraTipo.CARTEIRA_DIGITAL, FinalizadoraTipo.PIX)) {
			executaTransacao(122);
		} else {
			// Unsupported types never reach the library; the error is stored and handed on at
			// once.
			preencheInfoTef();
			daldanorInfoTEF.setErro("Tef sem suporte a transação do tipo " + fin.getTipo().getDescricao());
			insereDadoGenericoTef();
		}
	}

	private void cancelaTransacao(int modalidadeSitef) {
		setModalidade(modalidadeSitef);
		executaTransacao();
	}

	@Override
	public void cancelaTransacao(FinalizadoraValor finalizadoraValor) {
		finvalor = finalizadoraValor;
		if (finvalor.getFinalizadora() != null) {
			preencheInfoTef();
		}
		// Confirmed transactions are cancelled one at a time with codes that mirror the payment
		// mapping. Unconfirmed ones are still pending, so the whole sale or other operation goes
		// to cancelaPendenciasTEF.
		if (daldanorInfoTEF.isConfirmadaTransacao()) {
			Finalizadora fin = finvalor.getFinalizadora();
			if (fin.getTipo() == FinalizadoraTipo.CARTAO_CREDITO || fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO
					&& Utils.in(fin.getTipoTEF(), TipoTEF.CREDITO_VISTA, TipoTEF.CREDITO_PARCELADO_ADM, TipoTEF.CREDITO_PARCELADO_LOJA)) {
				cancelaTransacao(210);
			} else if (fin.getTipo() == FinalizadoraTipo.CARTAO_DEBITO || fin.getTipo() == FinalizadoraTipo.VALE_REFEICAO
					&& Utils.in(fin.getTipoTEF(), TipoTEF.DEBITO_VISTA, TipoTEF.DEBITO_PARCELADO, TipoTEF.DEBITO_PRE, TipoTEF.DEBITO_CDC)) {
				cancelaTransacao(211);
			} else if (fin.getTipo() == FinalizadoraTipo.VALE_PRESENTE) {
				cancelaTransacao(213);
			} else if (Utils.in(fin.getTipo(), FinalizadoraTipo.CARTEIRA_DIGITAL, FinalizadoraTipo.PIX)) {
				cancelaTransacao(123);
			} else {
				preencheInfoTef();
				daldanorInfoTEF.setErro("Tef sem suporte a transação do tipo " + fin.getTipo().getDescricao());
				insereDadoGenericoTef();
			}
		} else {
			Finalizacao finalizacao = (finalizadoraValor.getVenda() != null ? finalizadoraValor.getVenda() : finalizadoraValor.getOutrasOperacoes());
			cancelaPendenciasTEF(finalizacao);
		}
	}

	@Override
	public void correspondenteBancario(DaldanorInfoTefCorrespondente infoCorresp) {
		correspondenteBancario = true;
		// numeroCupom is set before preencheInfoTefOperacoes runs, so the random coupon fallback
		// there is not used.
		numeroCupom = String.valueOf(infoCorresp.getCoo());
		switch (infoCorresp.getTipo()) {
		case DMCARD:
			dmCard(infoCorresp);
			break;
		case SAQUE_PIX:
			saquePix(infoCorresp);
			break;
		case GIFT_CARD:
			giftCard(infoCorresp);
			break;
		case VALE_GAS:
			valeGas(infoCorresp);
			break;
		}
	}

	private void dmCard(DaldanorInfoTefCorrespondente infoCorresp) {
		setModalidade(310);
		preencheInfoTefOperacoes();
		// Value and NSU come from the caller and feed the later cancellation prompts.
		daldanorInfoTEF.setValor(infoCorresp.getValor());
		daldanorInfoTEF.setNsuHost(infoCorresp.getNsu());
		executaTransacao();
	}

	private void saquePix(DaldanorInfoTefCorrespondente infoCorresp) {
		preencheInfoTefOperacoes();
		if (infoCorresp.isCancelamento()) {
			setModalidade(129);
			daldanorInfoTEF.setValor(infoCorresp.getValor());
			daldanorInfoTEF.setNsuHost(infoCorresp.getNsu());
		} else {
			setModalidade(124);
		}
		// When this is false, a PIN pad makes command 3 messages wait for input in
		// analisaProximoComando.
		daldanorInfoTEF.setExibirQrCodeTela(infoCorresp.isExibirQrCodeTela());
		if (baseController == null) {
			baseController = BaseController.getCarrinhoController();
		}
		if (!infoCorresp.isCancelamento()) {
			// Keeps asking until an amount is given. Escape before any amount is known asks
			// whether to drop the withdrawal, and a no leads to another prompt.
			while (solicitaMoeda("Informe o valor para saque") == null) {
				if (daldanorInfoTEF.getValor() == 0 && baseController.confirma("Deseja cancelar o Saque Pix?")) {
					daldanorInfoTEF.setCancelado(true);
					// A dropped withdrawal is handed on as cancelled without calling the library.
					insereDadoGenericoTef();
					return;
				}
			}
		}
		executaTransacao();
	}

	private void giftCard(DaldanorInfoTefCorrespondente info) {
		preencheInfoTefOperacoes();
		if (info.isCancelamento()) {
			setModalidade(257);
			daldanorInfoTEF.setValor(info.getValor());
			daldanorInfoTEF.setNsuHost(info.getNsu());
		} else {
			setModalidade(269);
		}
		executaTransacao();
	}

	private void valeGas(DaldanorInfoTefCorrespondente info) {
		preencheInfoTefOperacoes();
		if (info.isCancelamento()) {
			setModalidade(628);
			daldanorInfoTEF.setValor(info.getValor());
			daldanorInfoTEF.setNsuHost(info.getNsu());
			// The authorizer later answers the supervisor-code prompt in analisaProximoComando.
			if (info.getAutorizador() != null) {
				daldanorInfoTEF.setAutorizador(info.getAutorizador());
			} else {
				daldanorInfoTEF.setOperador(null);
			}
		} else {
			setModalidade(625);
		}
		executaTransacao();
	}

	private void montaDadosParaPendencia(Finalizacao operacao) {
		// Sets the three keys the pending-transaction calls use, all taken from the operation's
		// COO and date-time.
		numeroCupom = String.valueOf(operacao.getCoo());
		data = DateUtils.dateToStr(operacao.getDataHora(), DateUtils.FormatsDate.DATE_ENGLISH_NO_MASK);
		hora = DateUtils.dateToStr(operacao.getDataHora(), DateUtils.FormatsDate.HOUR_MINUTE_NO_MASK);
	}

	private void registraConfirmacaoPendencias(Finalizacao operacao) {
		// Documents on a cancelled sale or other operation get the cancellation-confirmation type,
		// and all others get the plain confirmation type.
		boolean cancelamento = false;
		if (operacao instanceof Venda) {
			Venda venda = (Venda) operacao;
			cancelamento = venda.getSituacao() == VendaSituacao.CANCELADA;
		}
		if (operacao instanceof OutrasOperacoes) {
			OutrasOperacoes outras = (OutrasOperacoes) operacao;
			cancelamento = outras.getSituacao() == OutrasOperacoesSituacao.CANCELADA;
		}
		for (FinalizadoraValor item : operacao.getFinalizadoras()) {
			if (!item.isCancelado()) {
				Finalizadora finalizadora = item.getFinalizadora();
				// Only paid, uncancelled TEF items get an "OK" document, which is added to the
				// in-memory list and also inserted.
				if (finalizadora.isUtilizaTEF() && item.isPago()) {
					FinalizadoraValorDoc fdv = new FinalizadoraValorDoc();
					fdv.setFinalizadoraValor(item);
					fdv.setDocTipo(cancelamento ? FinalizadoraDocTipo.TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES
							: FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES);
					fdv.setValor("OK");
					item.getDocumentos().add(fdv);
					Dao.getDaoMov(FinalizadoraValorDocDao.class).insert(fdv);
				}
			}
		}
	}

	private void preencheInfoTefOperacoes() {
		daldanorInfoTEF = new DaldanorInfoTEF();
		daldanorInfoTEF.setDataHora(new Date());
		// Without a coupon, a random number from 1 to 900000 is used. For example, Math.random()
		// of 0.5 gives 450000 + 1 = 450001, and the number stays in numeroCupom for later flows of
		// this instance.
		if (StringUtil.nullOrEmpty(numeroCupom)) {
			numeroCupom = String.valueOf((int) Math.floor((Math.random() * 900000)) + 1);
		}
		daldanorInfoTEF.setNumeroCupom(numeroCupom);
		daldanorInfoTEF.setOperador(pdvDaldanor.getPdvLocal().getOperadorAtivo());
	}

	/**
	 * Runs one whole interactive library session; synchronized so testaConexao and payment flows
	 * never interleave calls into the library. Always returns null, and results are left in
	 * daldanorInfoTEF.
	 */
	private synchronized DaldanorInfoTEF executaTransacao() {
		if (baseController == null) {
			baseController = BaseController.getCarrinhoController();
		}
		// Per-session state is reset here so flags left by an earlier session do not leak into
		// this one.
		injetaDadoFila = true;
		cancelaOperacao = false;
		dialogoAberto = null;
		emCancelamento = false;
		coletaCelular = false;
		coletaCpfCnpj = false;
		valorSugerido = null;
		DaldanorLogger.logDebugger(TagPdv.TEF, "Inicio thread sitef");
		try {
			setMensagem("Aguarde, estabelecendo conexão com TEF...", false);
			// After a pinpad error the library is reloaded, and a failed reload aborts before any
			// prompt. The finally block still runs.
			if (erroPinpad) {
				carregaBlibioteca();
				if (!iniciadoSucesso) {
					throw new ApplicationException("Problema na inicialização / configuração do Sitef");
				}
				erroPinpad = false;
			}
			setMensagem(pdvDaldanor.getUltimaMsg(), false);
			// Identification and data collection flows skip the date/time from daldanorInfoTEF; all
			// other flows take data (yyyyMMdd-style, used by substring below) and hora from it.
			if (tipoColeDado == null) {
				Date dtHrOperacao = daldanorInfoTEF.getDataHora();
				data = DateUtils.dateToStr(dtHrOperacao, DateUtils.FormatsDate.DATE_ENGLISH_NO_MASK);
				hora = DateUtils.dateToStr(dtHrOperacao, DateUtils.FormatsDate.HOUR_MINUTE_NO_MASK);
			} else {
				fechaTodosDialogos();
			}
			setParametros();
			// A cancellation raised during setParametros ends the session before the library
			// starts.
			if (cancelaOperacao) {
				return null;
			}
			if (daldanorInfoTEF != null) {
				daldanorInfoTEF.geraInfosTef("Inicio da execução / parametros classe clisitef");
			}
			retorno = iniciaSiTefInterativo();
			// The session goes on while the library keeps returning 10000; any other code ends it.
			while (retorno == 10000) {
				// The request file is written at most once per session, and only for payment
				// flows, so an interrupted payment can be cancelled from its coupon, date-time and
				// value.
				if (!executenadoMenuGerencial && !identificaPinpad && !executandoTesteConexao && !existeArquivoRequest()) {
					criaArquivoResquestEsclusivo();
					gravaConteudoRequest(daldanorInfoTEF.getNumeroCupom() + "|" + DateUtils.dateTimeCompleteToStr(daldanorInfoTEF.getDataHora()) + "|"
							+ daldanorInfoTEF.getValor());
				}
				// Step order matters: field values are recorded before the command is answered, so
				// flags that analisaTipoCampo sets in a step are used by analisaProximoComando in
				// that same step.
				bufferLeitura = getBufferLeitura();
				analisaCancelamentoInt();
				analisaTipoCampo();
				proximoComando = getProximoComando();
				DaldanorLogger.logDebugger(TagPdv.TEF, "Proximo Comando = " + proximoComando);
				analisaProximoComando();
				DaldanorLogger.logDebugger(TagPdv.TEF, "Buffer Retornando Tef= " + bufferLeitura);
				retorno = continuaSiTefInterativo();
			}
			DaldanorRetornoSitef retornoSitef = DaldanorRetornoSitef.getRetornoSitef(retorno);
			// Drives the PDV block in the finally block.
			erroConexao = Utils.in(retornoSitef, DaldanorRetornoSitef.SEM_COM_SITEF, DaldanorRetornoSitef.ERRO_DLL);
			if (retornoSitef != DaldanorRetornoSitef.SUCESSO) {
				String msg = retornoSitef != null && !StringUtil.nullOrEmpty(retornoSitef.getDescricao()) ? retornoSitef.getDescricao() : "";
				daldanorInfoTEF.setCancelado(retornoSitef == DaldanorRetornoSitef.CANCELADA_USUARIO || retornoSitef == DaldanorRetornoSitef.CANCELADA_OPERADOR
						|| retornoSitef == DaldanorRetornoSitef.CANCELADA_AUTOMACAO);
				// For a failure that is not a cancellation, the library's last text is placed
				// before the code description, for example "text\ndescription".
				if (!daldanorInfoTEF.isCancelado()) {
					msg = (!StringUtil.nullOrEmpty(bufferLeitura) ? bufferLeitura + "\n" : "") + msg;
				}
				daldanorInfoTEF.setErro(msg);
				setMensagem(pdvDaldanor.getUltimaMsg(), false);
				if (existeArquivoRequest()) {
					excluirArquivoRequest();
				}
			}
			// Remembered so that the next session reloads the library first.
			erroPinpad = Utils.in(retornoSitef, DaldanorRetornoSitef.ERRO_PINPAD, DaldanorRetornoSitef.ERRO_PINPAD_42);
			if (daldanorInfoTEF.getErro() == null && !daldanorInfoTEF.isPago() && retornoSitef == DaldanorRetornoSitef.SUCESSO) {
				// On success with no explicit paid flag, payment is inferred from the receipt vias
				// and the NSU.
				daldanorInfoTEF.setPago(!StringUtil.nullOrEmpty(daldanorInfoTEF.getVia1(), daldanorInfoTEF.getVia2(), daldanorInfoTEF.getNsu()));
			}
			// A successful, paid result overrides any cancel flag set during the session.
			if (retornoSitef == DaldanorRetornoSitef.SUCESSO && daldanorInfoTEF.isCancelado() && daldanorInfoTEF.isPago()) {
				daldanorInfoTEF.setCancelado(false);
				daldanorInfoTEF.setErro(null);
			}
		} finally {
			// injetaDadoFila is true at the start, so data is handed on here unless something
			// clears the flag during the session.
			if (injetaDadoFila) {
				insereDadoGenericoTef();
			}
			if (dialogoAberto != null) {
				dialogoAberto.fechar();
				dialogoAberto = null;
			}
			tipoColeDado = null;
			aguardandoDado = false;
			executenadoMenuGerencial = false;
			emCancelamento = false;
			identificaPinpad = false;
			correspondenteBancario = false;
			fechaTodosDialogos();
			// Blocks the PDV only once, only when configured to, and only after a connection or
			// library-load failure.
			if (erroConexao && !PdvDaldanor.get().isPdvBloqueado() && PdvDaldanor.get().isBloqeuiaErroConexaoTef()) {
				PdvDaldanor.get().bloqueioPdv(PdvBloqueioTipo.TEF, "Bloqueio do pdv por erro de conexão com a Fiserv(Sitef - Software express)");
			}
		}
		return null;
	}

	private void analisaProximoComando() {
		switch (DaldanorOperacaoSitef.getOperacao(proximoComando)) {
		case MENSAGEM_OPERADOR:
		case MENSAGEM_TODOS:
		case MENSAGEM_CLIENTE:
		case DEVE_EXIBIR_MENSAGEM:
			// Messages are shown only when no data collection or dialog is active, and they are
			// kept as the last message.
			if (tipoColeDado == null && dialogoAberto == null) {
				setMensagem(bufferLeitura, aguardandoDado);
				pdvDaldanor.setUltimaMsg(bufferLeitura);
			}
			// With a PIN pad and no on-screen QR code, command 3 marks the session as waiting for
			// input outside a cancellation.
			if (!daldanorInfoTEF.isExibirQrCodeTela() && isUtilizaPinPad() && proximoComando == 3 && !aguardandoDado && !emCancelamento) {
				aguardandoDado = true;
			}
			break;
		case AGUARDE_OPERACAO_CANCELAR:
			if (!aguardandoDado && !emCancelamento) {
				aguardandoDado = true;
				if (!(Tela.get().getDialogoAberto() instanceof DlgEntradaDado) && !identificaPinpad) {
					setMensagem(pdvDaldanor.getUltimaMsg(), aguardandoDado);
				}
			}
			break;
		case TITULO_MENSAGEM:
			tituloOpcoes = bufferLeitura;
			DaldanorLogger.logDebugger(TagPdv.TEF, "Insere titulo mensagem = " + bufferLeitura);
			break;
		case REMOVE_TITULO_MENSAGEM:
			tituloOpcoes = null;
			break;
		case REMOVE_MENSAGEM_OPERADOR:
		case REMOVE_MENSAGEM_CLIENTE:
		case REMOVE_MENSAGEM_TODOS:
			bufferLeitura = null;
			break;
		case MENU_OPCOES_SELECIONAR:
		case COLETA_DADO:
			if (!emCancelamento) {
				int validaTipoCampoParcela = getTipoCampo();
				DaldanorOperacaoSitef parcela = DaldanorOperacaoSitef.getOperacao(validaTipoCampoParcela);
				// An instalment count that was already chosen answers the prompt directly.
				if (parcela == DaldanorOperacaoSitef.INFORMAR_PAECELAS && numeroParcelaDigitada > 0) {
					setBuffer(String.valueOf(numeroParcelaDigitada));
					break;
				}
				String retDado;
				if (solicitandoDataCancelamento) {
					// Reorders yyyyMMdd into ddMMyyyy by position.
					retDado = data.substring(6, 8) + data.substring(4, 6) + data.substring(0, 4);
					solicitandoDataCancelamento = false;
				} else if (solicitandoNsuCancelamento && !StringUtil.nullOrEmpty(daldanorInfoTEF.getNsuHost())) {
					retDado = daldanorInfoTEF.getNsuHost();
					solicitandoNsuCancelamento = false;
				} else if (solicitandoSupervisorCancelamento && daldanorInfoTEF.getAutorizador() != null) {
					Usuario autorizador = daldanorInfoTEF.getAutorizador();
					// The supervisor is identified by codigo when it is positive, and otherwise by
					// id.
					String codigoAutorizador = String.valueOf(autorizador.getCodigo() > 0 ? autorizador.getCodigo() : autorizador.getId().intValue());
					retDado = codigoAutorizador;
					solicitandoSupervisorCancelamento = false;
				} else {
					retDado = solicitaTexto(tituloOpcoes, bufferLeitura);
				}
				// A cancelled prompt sets cancelaOperacao and runs the cancellation check at once,
				// without answering the buffer.
				if (retDado == null) {
					cancelaOperacao = true;
					analisaCancelamentoInt();
					break;
				}
				setBuffer(retDado);
			}
			break;
		case COLETA_VALOR_MONETARIO:
			if (!emCancelamento) {
				Double retMoeda;
				if (solicitandoValorCancelamento) {
					retMoeda = daldanorInfoTEF.getValor();
					solicitandoValorCancelamento = false;
				} else {
					retMoeda = solicitaMoeda(bufferLeitura);
				}
				if (retMoeda != null) {
					// Drops every comma from the two-decimal text, then turns every dot into a
					// comma before it is sent back.
					setBuffer(StringUtil.formatDecimal(2, retMoeda).replace(",", "").replace(".", ","));
				}
			}
			break;
		case EXIBIR_QROCODE_CARTEIRA_DIGITAL:
			if (!emCancelamento) {
				// Shows the QR code with the value, then treats the session as waiting for the
				// payer.
				dlgQrCode = Tela.get().setDlgQrCode("R$ " + Utl.formataMoeda(daldanorInfoTEF.getValor()), bufferLeitura,
						DialogoQrCode.getInstance().getMonitor());
				if (!aguardandoDado) {
					aguardandoDado = true;
				}
				fechaTodosDialogos();
			}
			break;
		case REMOVE_QRCODE_CARTEIRA_DIGITAL:
			if (dlgQrCode != null) {
				dlgQrCode.fechar();
				dlgQrCode = null;
			}
			aguardandoDado = false;
			dialogoAberto = null;
			// Ends the QR wait and clears the tracked dialog, so later messages go back to the
			// normal display.
			setMensagem("Aguarde, encerrando o pagamento...", confirmadoCancelamento);
			break;
		case MENSAGEM_QRCODE_CARTEIRA_DIGITAL:
			if (!cancelaOperacao) {
				dialogoAberto = Tela.get().getDialogoAberto();
				// Messages go to the normal display unless a QR dialog or on-screen QR code is
				// showing, and during a cancel they always go there.
				if ((!(dialogoAberto instanceof DlgQrCode) && !daldanorInfoTEF.isExibirQrCodeTela()) || emCancelamento) {
					setMensagem(bufferLeitura, aguardandoDado);
				} else {
					baseController.display(bufferLeitura);
				}
			}
			break;
		case MENSAGEM_PINPAD_CONFIRMACAO:
			msgPerguntaInterativa = bufferLeitura;
			// A cancelled operation always answers 0.
			if (cancelaOperacao) {
				int retornoPipad = cancelaOperacao ? 1 : 0;
				setBuffer(String.valueOf(retornoPipad == 1 || cancelaOperacao ? 0 : 1));
				break;
			}
			// Identification, a confirmed cancel and the connection test answer 0 without asking.
			// Otherwise the operator's yes is sent as 1.
			if (tipoColeDado != null) {
				setBuffer("0");
				break;
			}
			if (confirmadoCancelamento && emCancelamento) {
				setBuffer("0");
				confirmadoCancelamento = false;
				break;
			}
			if (executandoTesteConexao) {
				setBuffer("0");
				break;
			}
			setBuffer(!perguntaInterativa() ? "0" : "1");
			break;
		case COLETA_DADOS_PINPAD:
			// tipoColeDado is set only by identificaCliente.
			montaColetaDados(tipoColeDado);
			break;
		default:
			if (numeroParcelaDigitada != null) {
				setBuffer(String.valueOf(numeroParcelaDigitada));
				numeroParcelaDigitada = null;
			}
			break;
		}
	}

	private void analisaTipoCampo() {
		int tipoCampo = getTipoCampo();
		DaldanorLogger.logDebugger(TagPdv.TEF, "analiseTipoCampo = " + tipoCampo);
		switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
		case ID_CARTEIRA_DIGITAL:
			daldanorInfoTEF.setCodigoBandeira(bufferLeitura);
			break;
		case NOME_CARTEIRA_DIGITAL:
			daldanorInfoTEF.setBandeira(bufferLeitura);
			break;
		case MODALIDADE_CANCELAMENTO:
			textoCancelamento = bufferLeitura;
			break;
		case PRIMEIRA_VIA:
			// Both receipt vias get the cancellation text before them, separated by a blank line.
			if (!StringUtil.nullOrEmpty(textoCancelamento)) {
				bufferLeitura = textoCancelamento + "\r\n\r\n" + bufferLeitura;
			}
			daldanorInfoTEF.setVia1(bufferLeitura);
			break;
		case SEGUNDA_VIA:
			if (!StringUtil.nullOrEmpty(textoCancelamento)) {
				bufferLeitura = textoCancelamento + "\r\n\r\n" + bufferLeitura;
			}
			daldanorInfoTEF.setVia2(bufferLeitura);
			textoCancelamento = null;
			// The second via ends any wait and the display moves on to closing.
			aguardandoDado = false;
			setMensagem("Aguarde, encerrando o pagamento...", confirmadoCancelamento);
			break;
		case CODIGO_REDE:
			daldanorInfoTEF.setCodigoRede(bufferLeitura);
			break;
		case CODIGO_BANDEIRA:
			daldanorInfoTEF.setCodigoBandeira(bufferLeitura);
			break;
		case CODIGO_NSU:
			daldanorInfoTEF.setNsu(bufferLeitura);
			break;
		case CODIGO_NSU_HOST:
			daldanorInfoTEF.setNsuHost(bufferLeitura);
			break;
		case CODIGO_AUTORIZACAO:
			daldanorInfoTEF.setCodigoAutorizacao(bufferLeitura);
			break;
		case BIN:
			daldanorInfoTEF.setBin(bufferLeitura);
			validaBinPermitido(bufferLeitura);
			break;
		case NOME_BANDEIRA_CARTAO:
			daldanorInfoTEF.setBandeira(bufferLeitura);
			break;
		case CODIGO_ESTABELECIMENTO:
			daldanorInfoTEF.setCodigoEstabelecimento(bufferLeitura);
			break;
		case NOME_REDE:
			daldanorInfoTEF.setRede(bufferLeitura);
			break;
		case INFORMAR_PAECELAS:
			// A preset instalment count is reused. Otherwise the operator is asked until a nonzero
			// number is given, and the answer is stored as the total.
			int parcelas = daldanorInfoTEF.getTotalParcelas();
			if (parcelas > 0) {
				numeroParcelaDigitada = parcelas;
			} else {
				while (numeroParcelaDigitada == null || numeroParcelaDigitada == 0) {
					String parcela = solicitaTexto("Parcela TEF", "Informe o número de parcelas");
					numeroParcelaDigitada = !StringUtil.nullOrEmpty(parcela) ? Integer.parseInt(parcela) : null;
					if (numeroParcelaDigitada == null || numeroParcelaDigitada == 0) {
						msgErro("Obrigatório informar um valor para a parcela");
					}
				}
				daldanorInfoTEF.setTotalParcelas(numeroParcelaDigitada);
			}
			break;
		case CNPJ_CREDENCIADORA:
			daldanorInfoTEF.setCnpjCredenciadoraNFCE(bufferLeitura);
			break;
		case CODIGO_BANDEIRA_CREDENCIADORA:
			daldanorInfoTEF.setBandeiraNFCe(bufferLeitura);
			break;
		case CODIGO_AUTORIZACAO_NFCE_SAT:
			daldanorInfoTEF.setAutorizacaoNFCE(bufferLeitura);
			break;
		case CODIGO_CREDENCIADORA:
			daldanorInfoTEF.setCodigoCredenciadoraNFCE(bufferLeitura);
			break;
		case EMBOSSO:
			daldanorInfoTEF.setEmbosso(bufferLeitura);
			break;
		case CODIGO_NSU_ORIGEM:
			daldanorInfoTEF.setNsuOrigem(bufferLeitura);
			break;
		case RETORNO_DIGITACAO_PINPAD:
			daldanorInfoTEF.setCpf(bufferLeitura);
			break;
		case MODALIDADE_PAGAMENTO:
			daldanorInfoTEF.setModalidadePagamento(bufferLeitura);
			break;
		case DATA_HORA_TRANSACAO:
			daldanorInfoTEF.setDataHoraTransacao(DateUtils.parseDateTime(bufferLeitura, DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK));
			break;
		case CODIGO_AUTORIZACAO_ESTENDIDO:
			daldanorInfoTEF.setCodAutEstendido(bufferLeitura);
			break;
		case VALOR_ATIVACAO_GIFT:
		case VALOR_TOTAL_PAGO:
		case VALOR_NOVO_PAGAMENTO:
			// The library sends cents. With pt-BR parsing, "1250" parses to 1250, and 1250 / 100 =
			// 12.5.
			NumberFormat format = NumberFormat.getInstance(new Locale("pt", "BR"));
			try {
				Number number = format.parse(bufferLeitura);
				daldanorInfoTEF.setValor(number.doubleValue() / 100);
			} catch (ParseException e) {
				DaldanorLogger.error(e);
				daldanorInfoTEF.setValor(Double.parseDouble(bufferLeitura) / 100);
			}
			break;
		case VALOR_TOTAL_CANCELAMENTO:
			// The stored value answers the next amount prompt only when it is already known.
			if (daldanorInfoTEF.getValor() > 0) {
				solicitandoValorCancelamento = true;
			}
			break;
		case DATA_CANCELAMENTO:
			// These flags let the next COLETA_DADO step answer from stored data.
			solicitandoDataCancelamento = true;
			break;
		case NSU_CANCELAMENTO:
			solicitandoNsuCancelamento = true;
			break;
		case CONFIRMA_CANCELAMENTO:
			confirmadoCancelamento = true;
			break;
		case CODIGO_SUPERVISOR:
			solicitandoSupervisorCancelamento = true;
			break;
		case PAGAMENTO_GENERICO:
		case CANCELAMENTO_PAGAMENTO_GENERICO:
			daldanorInfoTEF.setOperCorrespondenteBancario(tipoCampo);
			break;
		case NUMERO_GAS:
			daldanorInfoTEF.setOperCorrespondenteBancario(tipoCampo);
			break;
		case DESCRICAO_PRODUTO:
			daldanorInfoTEF.setDescricaoProduto(bufferLeitura);
			break;
		case NSU_FEPAS:
			daldanorInfoTEF.setNsuFepas(bufferLeitura);
			break;
		case VALOR_SUGERIDO:
			// Kept for solicitaMoeda.
			valorSugerido = bufferLeitura;
			break;
		case NUMERO_DOCUMENTO_CPF_CNPJ:
			// The next text prompt asks for a CPF/CNPJ or a phone number instead of an integer.
			coletaCpfCnpj = true;
			coletaCelular = false;
			break;
		case NUMERO_CELULAR:
			coletaCpfCnpj = false;
			coletaCelular = true;
			break;
		}
	}

	private void montaColetaDados(TipoDado tipo) {
		// Each helper answers the pinpad collection parameters: a code it passes as is, a minimum
		// and maximum length, and 0 for the inactivity wait. Each also stores the typed digits.
		switch (tipo) {
		case CPF:
		case CPF_CNPJ:
			montaColetaCpf();
			break;
		case CNPJ:
			montaColetaCnpj();
			break;
		case TELEFONE:
			montaColetaTelefone();
			break;
		case SENHA:
			montaColetaToken();
			break;
		case NUMERO_CARTAO:
			montaColetaNumeroCartaoConvenio();
			break;
		default:
			break;
		}
	}

	/**
	 * CPF collection asks for exactly 11 digits.
	 */
	private void montaColetaCpf() {
		int tipoCampo = getTipoCampo();
		DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);
		switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
		case RETORNO_DIGITACAO_PINPAD:
			daldanorInfoTEF.setCpf(bufferLeitura);
			break;
		case CODIGO_HEX_PORTADOR:
			setBuffer("7");
			break;
		case TAMANHO_MINIMO:
			setBuffer("11");
			break;
		case TAMANHO_MAXIMO:
			setBuffer("11");
			break;
		case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
			setBuffer("0");
			break;
		default:
			break;
		}
	}

	/**
	 * CNPJ collection asks for exactly 14 digits and stores them in the CPF field.
	 */
	private void montaColetaCnpj() {
		int tipoCampo = getTipoCampo();
		DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);
		switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
		case RETORNO_DIGITACAO_PINPAD:
			daldanorInfoTEF.setCpf(bufferLeitura);
			break;
		case CODIGO_HEX_PORTADOR:
			setBuffer("D");
			break;
		case TAMANHO_MINIMO:
			setBuffer("14");
			break;
		case TAMANHO_MAXIMO:
			setBuffer("14");
			break;
		case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
			setBuffer("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Phone collection accepts 10 to 11 digits and stores them as the telephone.
	 */
	private void montaColetaTelefone() {
		int tipoCampo = getTipoCampo();
		DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);
		switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
		case RETORNO_DIGITACAO_PINPAD:
			daldanorInfoTEF.setTelefone(bufferLeitura);
			break;
		case CODIGO_HEX_PORTADOR:
			setBuffer("5");
			break;
		case TAMANHO_MINIMO:
			setBuffer("10");
			break;
		case TAMANHO_MAXIMO:
			setBuffer("11");
			break;
		case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
			setBuffer("0");
			break;
		default:
			break;
		}
	}

	/**
	 * The digits go into the CPF field of daldanorInfoTEF, as they do for CNPJ and card number.
	 */
	private void montaColetaToken() {
		int tipoCampo = getTipoCampo();
		DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);
		switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
		case RETORNO_DIGITACAO_PINPAD:
			daldanorInfoTEF.setCpf(bufferLeitura);
			break;
		case CODIGO_HEX_PORTADOR:
			setBuffer("31");
			break;
		case TAMANHO_MINIMO:
			setBuffer("4");
			break;
		case TAMANHO_MAXIMO:
			setBuffer("6");
			break;
		case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
			setBuffer("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Card-number collection accepts 4 to 12 digits.
	 */
	private void montaColetaNumeroCartaoConvenio() {
		int tipoCampo = getTipoCampo();
		DaldanorLogger.logDebugger(TagPdv.TEF, "montaColetaCpf Campo = " + tipoCampo);
		switch (DaldanorOperacaoSitef.getOperacao(tipoCampo)) {
		case RETORNO_DIGITACAO_PINPAD:
			daldanorInfoTEF.setCpf(bufferLeitura);
			break;
		case CODIGO_HEX_PORTADOR:
			setBuffer("1E");
			break;
		case TAMANHO_MINIMO:
			setBuffer("4");
			break;
		case TAMANHO_MAXIMO:
			setBuffer("12");
			break;
		case TEMPO_ESPERA_MAXIMO_INATIVIDADE:
			setBuffer("0");
			break;
		default:
			break;
		}
	}

	private void analisaCancelamentoInt() {
		// Both outcomes of analisaCancelamento are supplied as callbacks, so the base class
		// decides which one runs.
		analisaCancelamento(() -> cancelamentoSucesso(), () -> cancelamentoCancelado());
	}

	/**
	 * Tells the library how to continue after an accepted cancellation, ends the wait for input
	 * and closes the tracked dialog.
	 */
	private Object cancelamentoSucesso() {
		setContinuaNavegacao(codigoCancelamento);
		aguardandoDado = false;
		if (dialogoAberto != null) {
			fechaDialogo(dialogoAberto);
		}
		return null;
	}

	/**
	 * Blocks the calling thread until the main flow has shown the prompt and read the answer. It
	 * returns null on escape or when there is no data.
	 */
	private String solicitaTexto(String titulo, String msg) {
		aguardandoSolicitaTexto = false;
		dado = null;
		baseController.executaNoFluxoPrincipal(() -> {
			fechaTodosDialogos();
			baseController.limpaDados();
			// With a title and several options, "1:A;2:B" becomes choices keyed 1 and 2, each
			// carrying its full item text. Otherwise a single input is asked for.
			String[] decodeOpcoes = msg.split(";");
			if (!StringUtil.nullOrEmpty(titulo) && decodeOpcoes.length > 1) {
				List<Tuple2<Integer, String>> listaOpcoes = new ArrayList<>();
				for (int i = 0; i < decodeOpcoes.length; i++) {
					String item = decodeOpcoes[i];
					listaOpcoes.add(new Tuple2<>(Integer.valueOf(item.split(":")[0]), item));
				}
				dado = baseController.solicitaOpcaoDado(titulo, listaOpcoes);
			} else {
				// A message containing the checked word takes free text. Otherwise the collection
				// flags choose CPF/CNPJ, phone or integer input.
				dado = baseController.solicitaDado(msg,
						msg.toLowerCase().contains("comnect") ? TipoDado.TEXTO : coletaCpfCnpj ? TipoDado.CPF_CNPJ : coletaCelular ? TipoDado.TELEFONE : TipoDado.INTEIRO, "");
			}
			aguardandoSolicitaTexto = true;

		});
		// Polls every 100 ms until the lambda sets the flag.
		while (!aguardandoSolicitaTexto) {
			Utils.sleep(100);
		}
		coletaCpfCnpj = false;
		coletaCelular = false;
		if (dado == null || (dado != null && dado.isEsc())) {
			return null;
		}
		return dado.asString();
	}

	/**
	 * Amounts are read in cents and returned in reais. It returns null on escape or when no amount
	 * is given.
	 */
	private Double solicitaMoeda(String msg) {
		aguardandoSolicitaTexto = false;
		dado = null;
		baseController.executaNoFluxoPrincipal(() -> {
			fechaTodosDialogos();
			baseController.limpaDados();
			dado = baseController.solicitaDado(msg, TipoDado.MOEDA, "");
			// A confirmed empty amount takes the suggested value: "12,50" parses to 12.5, and 12.5
			// × 100 = 1250 cents, which comes back as 12.5.
			if (dado.isEntra() && (dado.asDouble() == null || dado.asDouble() == 0) && !StringUtil.nullOrEmpty(valorSugerido)) {
				NumberFormat format = NumberFormat.getInstance(new Locale("pt", "BR"));
				try {
					Number number = format.parse(valorSugerido);
					dado.valor = number.doubleValue() * 100;
					valorSugerido = null;
				} catch (ParseException e) {
					DaldanorLogger.error(e);
				}
			}
			// The first value given fills daldanorInfoTEF, in reais, when it still has none.
			if (dado != null && !dado.isEsc() && dado.asDouble() != null && daldanorInfoTEF.getValor() == 0D) {
				daldanorInfoTEF.setValor(dado.asDouble() / 100);
			}
			aguardandoSolicitaTexto = true;
		});
		while (!aguardandoSolicitaTexto) {
			Utils.sleep(100);
		}
		if (dado == null || (dado != null && dado.isEsc()) || dado.asDouble() == null) {
			return null;
		}
		return dado.asDouble() / 100;
	}

	/**
	 * Shows an informational message on the main flow and blocks until that is done.
	 */
	public void mensagem(String msg) {
		aguardandoSolicitaTexto = false;
		dado = null;
		baseController.executaNoFluxoPrincipal(() -> {
			baseController.mensagem(msg);
			aguardandoSolicitaTexto = true;
		});
		while (!aguardandoSolicitaTexto) {
			Utils.sleep(100);
		}
	}

	/**
	 * Builds one block per nonblank filter, for example
	 * "{TransacoesHabilitadas=A}{TransacoesDesabilitadas=B}". It returns an empty string when all
	 * filters are blank.
	 */
	protected String retornaConfigs() {
		StringBuilder transacoes = new StringBuilder();
		if (!StringUtil.nullOrEmpty(cfgTransacoesHabilitadas)) {
			transacoes.append("{TransacoesHabilitadas=" + cfgTransacoesHabilitadas + "}");
		}
		if (!StringUtil.nullOrEmpty(cfgTransacoesAdicionaisHabilitadas)) {
			transacoes.append("{TransacoesAdicionaisHabilitadas=" + cfgTransacoesAdicionaisHabilitadas + "}");
		}
		if (!StringUtil.nullOrEmpty(cfgTransacoesDesabilitadas)) {
			transacoes.append("{TransacoesDesabilitadas=" + cfgTransacoesDesabilitadas + "}");
		}
		return transacoes.toString();
	}

	/**
	 * Merges the configured disabled list with the info's restrictions. For example, "x;y" plus
	 * "y;z" gives "x;y;z". The check is by substring, so a restriction already contained in the
	 * list text is not added.
	 */
	protected String retornaConfigsDesabilitadasCartao() {
		StringBuilder transacoes = new StringBuilder();
		String desabilitadas = cfgTransacoesDesabilitadas;
		if (StringUtil.nullOrEmpty(desabilitadas)) {
			desabilitadas = daldanorInfoTEF.getRestricoes();
		} else {
			if (!StringUtil.nullOrEmpty(daldanorInfoTEF.getRestricoes())) {
				for (String cfg : daldanorInfoTEF.getRestricoes().split(";")) {
					if (!desabilitadas.contains(cfg)) {
						desabilitadas += ";" + cfg;
					}
				}
			}
		}
		if (!StringUtil.nullOrEmpty(desabilitadas)) {
			transacoes.append(" TransacoesDesabilitadas:[" + desabilitadas + "]");
		}
		return transacoes.toString();
	}

	protected void carregaTransacoesDefault(Properties cfgIni) {
		cfgTransacoesAdicionaisHabilitadas = configSitef.getTransacoesAdicionaisHabilitadas();
		cfgTransacoesDesabilitadas = configSitef.getTransacoesDesabilitadas();
		cfgTransacoesHabilitadas = configSitef.getTransacoesHabilitadas();
		portaSitef = configSitef.getPortaSitef();
		// verifica se não foi setado no config do cadastro de tef,
		// então carrega das propriedades recebidas
		if (StringUtil.nullOrEmpty(cfgTransacoesHabilitadas)) {
			cfgTransacoesHabilitadas = cfgIni.getProperty("TransacoesHabilitadas", "");
		}
		if (StringUtil.nullOrEmpty(cfgTransacoesDesabilitadas)) {
			cfgTransacoesDesabilitadas = cfgIni.getProperty("TransacoesDesabilitadas", "");
		}
		if (StringUtil.nullOrEmpty(cfgTransacoesAdicionaisHabilitadas)) {
			cfgTransacoesAdicionaisHabilitadas = cfgIni.getProperty("TransacoesAdicionaisHabilitadas", "");
		}
		// A port of zero or less falls back to PortaSiTef in the properties, or to 4096 when that
		// key is missing.
		if (portaSitef <= 0) {
			portaSitef = Integer.valueOf(cfgIni.getProperty("PortaSiTef", "4096"));
		}
	}

	@Override
	public void testaConexao() {
		// Returns without testing while any other library session type is running.
		if (executenadoMenuGerencial || executandoTesteConexao || identificaPinpad || correspondenteBancario) {
			return;
		}
		// Locks the same monitor as executaTransacao, so a test waits for a running session to
		// finish.
		synchronized (this) {
			executandoTesteConexao = true;
			try {
				setModalidade(111);
				preencheInfoTefOperacoes();
				executaTransacao();
			} finally {
				// Cleared even when the session throws, so later tests are not skipped.
				executandoTesteConexao = false;
			}
		}
	}
}

/*
 * Abstract base for TEF card-payment devices: subclasses implement the transaction, cancellation,
 * pinpad and connection steps, and this class supplies the shared plumbing. A per-terminal request
 * file in the application's tef folder is opened and locked by criaArquivoResquestEsclusivo,
 * written by gravaConteudoRequest, then unlocked and deleted by excluirArquivoRequest, so the lock
 * must be taken before anything is written. preencheInfoTef turns the current finvalor into a
 * DaldanorInfoTEF, and insereDadoGenericoTef places that object on the PDV input queue. A
 * cancellation request only raises flags in cancelaOperacao; analisaCancelamento resolves it later
 * and may block the calling thread on a dialog run in the main flow.
 */
package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseController;
import daldanor.daos.PromocaoDao;
import daldanor.entidades.Bandeira;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.Promocao;
import daldanor.entidades.TipoDado;
import daldanor.entidades.TipoTEF;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoTef;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.promocao.PromocaoService;
import daldanor.tef.DaldanorInfoTefCorrespondente;
import daldanor.tela.DlgBase;
import daldanor.tela.DlgFuture;
import daldanor.tela.DlgQrCode;
import daldanor.tela.Tela;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Esta Classe representa as operacoes base do TEF
 *
 */
public abstract class DaldanorTEF implements Dispositivo
{
	/**
	 * Atribui as classes filhas a capacidade de executar a transacao da finalizadora
	 *
	 * @param finval
	 */
	public abstract void executaTransacao(FinalizadoraValor finval);

	/**
	 * Atribui a classes filhas a capacidade de cancelar uma transacao
	 *
	 * @param finval
	 */
	public abstract void cancelaTransacao(FinalizadoraValor finval);

	/**
	 * Atribui a classes filhas a de confirmar uma transacao a partir da senha do pinpad
	 *
	 * @param senha
	 */
	public abstract boolean confirmacaoPinpad(String senha);

	/**
	 * Atribui a classes filhas a de cancelar a confirmacao a partir do arquivo request
	 *
	 */
	public abstract void cancelamentoArquivoRequest();

	/**
	 * Atribui a capacidade de subir o pinpad
	 *
	 */
	public abstract void iniciaPinpad();

	/**
	 * Atribui a capacidade ad fechar o pinpad
	 *
	 */
	public abstract void fechaPinpad();

	/**
	 * Atribui a capacidade de testar conexao
	 *
	 */
	public abstract void testaConexao();

	/**
	 * Nome do arquivo request para bloquear ativacoes de transacoes concomitantes
	 *
	 * @return nome do arquivo request
	 */
	protected abstract String nomeFileRequest();

	protected ConfigServico config;
	/**
	 * Obtained by casting config.getConfigs(), so a service whose configs are not a
	 * ConfigServicoTef fails in the constructor with ClassCastException.
	 */
	protected ConfigServicoTef configTef;
	protected DaldanorInfoTEF daldanorInfoTEF;
	/**
	 * Finalizer value in progress. preencheInfoTef dereferences it without a null check, while
	 * validaBinPermitido does nothing when it is null.
	 */
	protected FinalizadoraValor finvalor;

	protected boolean iniciadoSucesso;
	protected boolean utilizaPinPad;
	protected boolean correspondenteBancario;

	protected PdvDaldanor pdvDaldanor = PdvDaldanor.get();

	/**
	 * Pending cancellation request, raised by cancelaOperacao and cleared at the end of
	 * analisaCancelamento.
	 */
	protected boolean cancelaOperacao;
	/**
	 * Set when the card BIN is outside the allowed list; it makes cancelaOperacao accept the
	 * request and makes analisaCancelamento show a card error instead of asking the operator.
	 */
	protected boolean binNaoPermitido;
	/**
	 * When non-null, analisaCancelamento skips the confirmation question and goes straight to
	 * cancelling.
	 */
	protected TipoDado tipoColeDado;
	protected boolean utilizaPendencia;
	protected String msgPerguntaInterativa;
	protected BaseController baseController;
	/**
	 * Once true, analisaCancelamento ignores further cancellation requests.
	 */
	protected boolean emCancelamento;
	protected DlgBase dialogoAberto;
	protected boolean injetaDadoFila = true;

	protected String numeroTerminal;
	protected boolean identificaPinpad;
	protected boolean aguardandoDado;
	protected RandomAccessFile raf;
	protected DaldanorPinpad pinpad;
	protected boolean cancelamentoTotal;

	protected EntradaDado.Dado dado;

	protected boolean aguardandoSolicitaTexto;
	protected DlgFuture dlgQrCode = null;
	protected boolean erroConexao;
	protected boolean executandoTesteConexao;

	/**
	 * Handshake for perguntaInterativa: -1 means no answer yet. It is volatile so the polling
	 * thread sees the answer written by the main-flow task.
	 */
	private volatile int respCancelPerguntaInterativa;

	/**
	 * Resolved once, when the object is built, from the local configuration's application context
	 * path plus a tef subfolder.
	 */
	private File pathDir = new File(PdvFabrica.getInstance().carregaConfigLocal().getAppContextPath() + File.separator+ "tef");
	private File arquivoRequest;
	private FileChannel channel;
	private FileLock lock;

	/**
	 * Metodo construtor
	 *
	 * @param config
	 */
	public DaldanorTEF(ConfigServico config)
	{
		this.config = config;
		this.configTef = (ConfigServicoTef) this.config.getConfigs();
		// Pads store and PDV codes to three digits each: store 7 and PDV 12 give "AR007012". Codes
		// above 999 produce longer identifiers.
		this.numeroTerminal = "AR" + String.format("%03d", this.pdvDaldanor.getCodigoLoja()) + String.format("%03d", this.pdvDaldanor.getCodigoPdv());
		if (!pathDir.exists())
		{
			// mkdir creates only the last directory level, so the application context path must
			// already exist.
			pathDir.mkdir();
		}
		this.pinpad = this.pdvDaldanor.getPinpad();
		// Pinpad use is derived only from whether the PDV reports a pinpad.
		this.utilizaPinPad = this.pinpad != null;

	}

	/**
	 * Cria o arquivo request para evitar multiplas transacoes
	 *
	 */
	protected void criaArquivoResquestEsclusivo()
	{
		// With nomeFileRequest returning "001", the file is tef001.req inside the tef folder.
		this.arquivoRequest = new File(this.pathDir.getAbsolutePath() + File.separator + "tef" + this.nomeFileRequest() + ".req");
		try
		{
			this.raf = new RandomAccessFile(this.arquivoRequest, "rw");
			this.channel = raf.getChannel();
			// lock blocks until no other process holds a lock on the file, so concurrent
			// transactions on the same machine queue up here. A second lock from this JVM throws
			// OverlappingFileLockException, which this catch does not handle.
			this.lock = channel.lock();
		}
		catch (IOException e)
		{
			// I/O errors are only logged, so the caller gets no signal that the lock was not
			// acquired.
			DaldanorLogger.error(e);
		}
	}

	/**
	 * Exclui o arquivo de request ao final de cada transacao
	 *
	 */
	public void excluirArquivoRequest()
	{
		// A null raf means nothing is open, which makes repeated calls harmless no-ops.
		if (this.raf == null)
		{
			return;
		}
		try
		{
			// The lock is released and the channel and file closed before the delete, so the file
			// is no longer held open when it is removed.
			this.lock.release();
			this.lock.close();
			this.channel.close();
			this.raf.close();
			this.arquivoRequest.delete();
		}
		catch (Exception e)
		{
			DaldanorLogger.error(e);
		}
		finally
		{
			// The references are cleared even when closing fails, so the next
			// criaArquivoResquestEsclusivo call starts from a clean state.
			this.lock = null;
			this.channel = null;
			this.raf = null;
		}
	}

	/**
	 * Grava o conteudo do arquivo request
	 *
	 * @param conteudo
	 */
	protected void gravaConteudoRequest(String conteudo)
	{
		try
		{
			// Requires criaArquivoResquestEsclusivo to have opened raf first. writeBytes keeps
			// only the low byte of each char and writes at the current file pointer, so successive
			// calls append to one another.
			this.raf.writeBytes(conteudo);
		}
		catch (IOException e)
		{
			DaldanorLogger.error(e);
		}
	}

	/**
	 * Verifica se o arquivo request ainda existe
	 *
	 * @return
	 */
	public boolean existeArquivoRequest()
	{
		// Rebuilds the same path as criaArquivoResquestEsclusivo and replaces arquivoRequest. It
		// checks only that the file exists, not that it is locked.
		this.arquivoRequest = new File(this.pathDir.getAbsolutePath() + File.separator + "tef" + this.nomeFileRequest() + ".req");
		return this.arquivoRequest.exists();
	}

	public ConfigServico getConfig()
	{
		return this.config;
	}

	public ConfigServicoTef getConfigTef()
	{
		return this.configTef;
	}

	public boolean isIniciadoSucesso()
	{
		return this.iniciadoSucesso;
	}

	public boolean isUtilizaPinPad()
	{
		return this.utilizaPinPad;
	}

	/**
	 * The queue-injection choice is always recorded, but the cancellation flag is raised only
	 * while the TEF waits for data, identifies the pinpad, or has rejected the BIN; otherwise the
	 * request is dropped.
	 */
	public void cancelaOperacao(boolean injetaDadoFila)
	{
		this.injetaDadoFila = injetaDadoFila;
		if (this.aguardandoDado || this.isIdentificaPinpad() || this.binNaoPermitido)
		{
			this.cancelaOperacao = true;
		}
	}

	/**
	 * Base behaviour: reuse or create the info object, set an unsupported-feature error and queue
	 * it, so the PDV receives an answer instead of waiting.
	 */
	public void correspondenteBancario(DaldanorInfoTefCorrespondente aric)
	{
		if (this.daldanorInfoTEF == null)
		{
			this.daldanorInfoTEF = new DaldanorInfoTEF();
		}
		this.daldanorInfoTEF.setErro("Tef não tem suporte a correspondente bancário");
		this.insereDadoGenericoTef();
	}

	/**
	 * Same unsupported-feature answer as correspondenteBancario, with the tipoDado argument
	 * ignored.
	 */
	public void identificaCliente(TipoDado tipoDado)
	{
		if (this.daldanorInfoTEF == null)
		{
			this.daldanorInfoTEF = new DaldanorInfoTEF();
		}
		this.daldanorInfoTEF.setErro("Serviço do tef sem suporte a identificação de cliente");
		this.insereDadoGenericoTef();
	}

	public boolean isIdentificaPinpad()
	{
		return this.identificaPinpad;
	}

	/**
	 * Same unsupported-feature answer pattern, applied to the management menu.
	 */
	public void menusGerencial()
	{
		if (this.daldanorInfoTEF == null)
		{
			this.daldanorInfoTEF = new DaldanorInfoTEF();
		}
		this.daldanorInfoTEF.setErro("Tef não tem suporte a menu gerencial");
		this.insereDadoGenericoTef();
	}

	public boolean isUtilizaPendencia()
	{
		return this.utilizaPendencia;
	}

	/**
	 * Base version reports success for any finalization without checking pendencies.
	 */
	public boolean confirmaPendenciasTEF(Finalizacao finalizacao)
	{
		return true;
	}

	/**
	 * Monta as informacoes do tef a partir da finalizadora valor em execucao
	 *
	 * @return
	 */
	protected DaldanorInfoTEF preencheInfoTef()
	{
		// Each call replaces daldanorInfoTEF with a new object, discarding any state set earlier,
		// such as cancellation or errors.
		this.daldanorInfoTEF = new DaldanorInfoTEF();
		Finalizadora finalizadora = this.finvalor.getFinalizadora();
		TipoTEF tipoTEF = finalizadora.getTipoTEF();
		// Tratamento especial para parcelas da finalizadora TEF
		if (tipoTEF != null)
		{
			if (Utils.in(tipoTEF, new Object[] { TipoTEF.CREDITO_PARCELADO_ADM, TipoTEF.CREDITO_PARCELADO_LOJA, TipoTEF.DEBITO_PARCELADO }))
			{
				// An instalment count that is present but not numeric makes Integer.parseInt throw
				// NumberFormatException.
				String vDoc = this.finvalor.getDocumentoString(FinalizadoraDocTipo.PARCELAS);
				if (!StringUtil.nullOrEmpty(vDoc))
				{
					this.daldanorInfoTEF.setTotalParcelas(Integer.parseInt(vDoc));
				}
			}
			else if (Utils.in(tipoTEF, new Object[] { TipoTEF.CREDITO_VISTA, TipoTEF.DEBITO_VISTA }))
			{
				// Cash-price credit and debit always count as a single instalment; other TEF types
				// keep the object's default.
				this.daldanorInfoTEF.setTotalParcelas(1);
			}
		}
		List<String> codigosRestricoes = new ArrayList<>();
		// Collects the function code of every TEF type other than the finalizer's: with codes 1, 2
		// and 3 and the current type at 2, the list holds "1" and "3". A finalizer with no TEF
		// type restricts every code.
		for (TipoTEF item : TipoTEF.values())
		{
			if (item != tipoTEF)
			{
				codigosRestricoes.add(item.getCodigoFuncaoTef()+ "");
			}
		}
		this.daldanorInfoTEF.setRestricoes(StringUtil.arrayListToString(codigosRestricoes, ";"));
		Date dataOperacao = null;
		int coo = 0;
		Usuario operador = null;
		if (this.finvalor.getVenda() != null)
		{
			Venda venda = this.finvalor.getVenda();
			dataOperacao = venda.getDataHora();
			coo = venda.getCoo();
			operador = venda.getOperador();
		}
		// When a finalizer value has both a sale and another operation, the other operation's
		// date, COO and operator win because they are assigned last. With neither, the coupon
		// number becomes "0" and the date stays null.
		if (this.finvalor.getOutrasOperacoes() != null)
		{
			OutrasOperacoes outrasOperacoes = this.finvalor.getOutrasOperacoes();
			dataOperacao = outrasOperacoes.getDataHora();
			if (outrasOperacoes.getCoo() == 0)
			{
				// The next COO is assigned only while the operation still has 0, so repeated calls
				// keep the same number.
				outrasOperacoes.setCoo(this.pdvDaldanor.getProximoCoo());
			}
			coo = outrasOperacoes.getCoo();
			operador = outrasOperacoes.getOperador();

		}
		this.daldanorInfoTEF.setTipoTEF(finalizadora.getTipoTEF());
		this.daldanorInfoTEF.setNsu(this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_NSU));
		this.daldanorInfoTEF.setNsuHost(this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_NSU_HOST));
		this.daldanorInfoTEF.setVia1(this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_VIA1));
		this.daldanorInfoTEF.setVia2(this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_VIA2));
		if (!this.daldanorInfoTEF.isPago())
		{
			// The paid flag is derived from the receipt copies and NSU already stored in the
			// finalizer's documents.
			this.daldanorInfoTEF.setPago(!StringUtil.nullOrEmpty(this.daldanorInfoTEF.getVia1(), this.daldanorInfoTEF.getVia2(), this.daldanorInfoTEF.getNsu()));
		}

		this.daldanorInfoTEF.setDataHora(dataOperacao);
		this.daldanorInfoTEF.setNumeroCupom(String.valueOf(coo));
		this.daldanorInfoTEF.setValor(this.finvalor.getValorLiquido());
		this.daldanorInfoTEF.setOperador(operador);
		this.daldanorInfoTEF.setErro(null);
		this.daldanorInfoTEF.setExibirQrCodeTela(finalizadora.isExibeQrCodeTela());
		this.daldanorInfoTEF.setCodigoAutorizacao(this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_COD_AUT));
		this.daldanorInfoTEF.setDadosComplementares(this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_DADOS_COMPLEMENTARES));
		this.daldanorInfoTEF.setValor(this.finvalor.getValorLiquido());
		String confTrans = this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES);
		String confTransCanc = this.finvalor.getDocumentoString(FinalizadoraDocTipo.TEF_CONFIRMACAO_CANCELAMENTO_TRANSACOES);
		// Confirmed when either confirmation document equals "OK" after trimming: " OK " counts,
		// "ok" does not.
		this.daldanorInfoTEF.setConfirmadaTransacao((confTrans != null && confTrans.trim().equals("OK")) || (confTransCanc != null && confTransCanc.trim().equals("OK")));
		this.daldanorInfoTEF.setSuportePencendia(this.utilizaPendencia);
		this.daldanorInfoTEF.setServicoTef(this.config.getTipoServico().getCodigo());
		return this.daldanorInfoTEF;
	}

	protected void validaBinPermitido(String bin)
	{
		if (this.finvalor != null)
		{
			List<String> binsPermitidos = this.montaBinsPermitidosTEF();
			// An empty allowed list means no restriction. Otherwise a BIN outside it raises
			// binNaoPermitido before cancelaOperacao is called, which guarantees that the request
			// is accepted.
			if (!binsPermitidos.isEmpty() && !binsPermitidos.contains(bin))
			{
				this.binNaoPermitido = true;
				this.cancelaOperacao(true);
			}
		}
	}

	/**
	 * Union of the brand's BINs, the finalizer value's own BINs, and the BINs of promotion brands
	 * whose promotion matches a value on a non-cancelled sale item. Duplicates are possible and do
	 * not affect contains.
	 */
	private List<String> montaBinsPermitidosTEF()
	{
		List<String> ret = new ArrayList<String>();
		Bandeira bandeira = this.finvalor.getFinalizadora().getBandeira();
		if (bandeira != null)
		{
			ret.addAll(bandeira.getBins());
		}
		if (this.finvalor.getBinsPermitidos() != null)
		{
			ret.addAll(this.finvalor.getBinsPermitidos());
		}
		PromocaoService promoService = PromocaoService.getInstance();
		if (promoService.temPromoBinsAtivas())
		{
			for (Tuple2<Bandeira, Double> item : promoService.getListaBadeiras().values())
			{
				Bandeira band = item.a;
				if (this.finvalor.getVenda() != null)
				{
					for (VendaItem vndItem : this.finvalor.getVenda().getItens())
					{
						if (!vndItem.isCancelado())
						{
							for (VendaItemCompValor vic : vndItem.getValores())
							{
								// Complementary data is read as "code;type", for example "ABC;3".
								// It is used only when the second field is an optional minus sign
								// followed by digits, and single quotes in the code are doubled
								// before it goes into the query.
								String[] decodePromo = vic.getDadosComplementar().split("\\;");
								if (decodePromo.length > 1 && decodePromo[1].trim().matches("-?\\d+"))
								{
									String codigoPromo = decodePromo[0].replace("'", "''");
									String tipoPromo = decodePromo[1].trim();
									// Issues one database query per item value for each active
									// promotion brand, so cost grows with items times brands.
									Promocao promo = Dao.getDao(PromocaoDao.class).firstResult("codigo = '" + codigoPromo + "' and tipo = " + tipoPromo + " and bandeiraid = " + band.getId());
									if (promo != null)
									{
										if (band.getBins().size() > 0)
										{
											ret.addAll(band.getBins());
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Exibe a mensagem do tef na tela
	 *
	 * @param mensagem
	 * @param aguardaDado
	 */
	protected void setMensagem(String mensagem, boolean aguardaDado)
	{
		// Messages are suppressed while a connection test runs.
		if (this.executandoTesteConexao)
		{
			return;
		}
		Tela tela = Tela.get();
		BaseController controller = BaseController.getCarrinhoController();
		// Self-checkout and mobile PDVs use dialogs: a waiting-for-data dialog replaces the
		// processing one, or the reverse. Other PDVs write to the controller display and close any
		// waiting dialog.
		if (this.pdvDaldanor.isSelfCheckout() || this.pdvDaldanor.getPdv().isMobile())
		{
			if (aguardaDado)
			{
				tela.fechaMensagemProcessando("tef");
				tela.mostraMensagemAguardaDado(mensagem);
			}
			else
			{
				DlgFuture dlg = tela.getDialogosFuturo().get("aguarda_dado_principal");
				if (dlg != null)
				{
					dlg.fechar();
				}
				tela.mostraMensagemProcessando("tef", mensagem);
			}
		}
		else
		{
			controller.display(mensagem, false);
			tela.fechaMensagemAguardaDado();
		}
	}

	protected void fechaTodosDialogos()
	{
		Tela tela = Tela.get();
		tela.fechaMensagemProcessando("tef");
		tela.fechaMensagemAguardaDado();
	}

	/**
	 * Entrega o dado na fila para holding no pdv
	 */
	protected void insereDadoGenericoTef()
	{
		// Blocks the calling thread in 200 ms steps until the input queue leaves its error state,
		// with no time limit.
		while (this.pdvDaldanor.getEntradaDado().isEmErro())
		{
			Utils.sleep(200);
		}
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.dispositivo = DispositivoEntrada.TEF;
		dado.operacao = Operacao.DADO_GENERICO;
		dado.valor = this.daldanorInfoTEF;
		this.pdvDaldanor.getEntradaDado().insereDado(dado);
	}

	/**
	 * Shows a yes/no confirmation in the main flow and repeats it until the answer is 1 or 2,
	 * while this thread polls every 100 ms. Requires baseController and msgPerguntaInterativa to
	 * be set. Returns true only for answer 2.
	 */
	protected boolean perguntaInterativa()
	{
		this.respCancelPerguntaInterativa = -1;
		this.baseController.executaNoFluxoPrincipal(() ->
		{
			int resposta;
			do
			{
				resposta = this.baseController.confirma(
				    this.msgPerguntaInterativa, "SIM", "NÃO");

			}
			while (resposta != 1 && resposta != 2);
			this.respCancelPerguntaInterativa = resposta;
		});
		while (this.respCancelPerguntaInterativa == -1)
		{
			Utils.sleep(100);
		}
		return this.respCancelPerguntaInterativa == 2;
	}

	/**
	 * Acts only on a pending request when no cancellation is already under way. Without a BIN
	 * rejection it asks the operator unless tipoColeDado is set: a false answer runs
	 * processaSucesso, marks the info object cancelled and enters the cancelling state, while a
	 * true answer restores the last PDV message and runs procassaAborta. A BIN rejection shows a
	 * card error, runs processaSucesso and enters the cancelling state. The pending flag is always
	 * cleared.
	 */
	protected void analisaCancelamento(Utils.Supplier<?> processaSucesso, Utils.Supplier<?> procassaAborta)
	{
		if (this.cancelaOperacao && !this.emCancelamento)
		{
			if (!this.binNaoPermitido)
			{
				this.msgPerguntaInterativa = "Operacao Cancelada?";
				boolean pergunta = this.tipoColeDado == null ? this.perguntaInterativa() : false;
				if (!pergunta)
				{
					if (processaSucesso != null)
					{
						processaSucesso.get();
					}
					this.setMensagem("Aguarde, cancelando fluxo do tef...", false);
					// Needs daldanorInfoTEF to exist already, normally from preencheInfoTef.
					this.daldanorInfoTEF.setCancelado(true);
					this.emCancelamento = true;
					this.daldanorInfoTEF.geraInfosTef("Cancelando Operação / fluxo tef");
				}
				else
				{
					this.setMensagem(this.pdvDaldanor.getUltimaMsg(), false);
					if (procassaAborta != null)
					{
						procassaAborta.get();
					}
				}
			}
			else
			{
				this.msgErro("Cartão não permitido para a forma de pagamento.");
				if (processaSucesso != null)
				{
					processaSucesso.get();
				}
				this.binNaoPermitido = false;
				this.emCancelamento = true;
			}
			this.cancelaOperacao = false;
		}
	}

	/**
	 * Caso o dialogo em execucao seja qrcode, injeta a mesma informacao do corpo anterior.
	 *
	 * @return
	 */
	protected Object cancelamentoCancelado()
	{
		// When the open dialog is a QR code dialog, shows it again with the same QR code and the
		// current value formatted as money; any other dialog is left untouched.
		if (this.dialogoAberto instanceof DlgQrCode)
		{
			DlgQrCode dlQrcode = (DlgQrCode) this.dialogoAberto;
			((DlgQrCode) this.dialogoAberto).mostrar("R$ " + Utl.formataMoeda(this.daldanorInfoTEF.getValor()),
			    dlQrcode.getQrCode());
		}
		return null;
	}

	/**
	 * Indica que o tef em execucao tem de cancelar a transacao anterior com sucesso.
	 *
	 * @param cancelamentoTotal
	 */
	public void setCancelamentoTotal(boolean cancelamentoTotal)
	{
		this.cancelamentoTotal = cancelamentoTotal;
	}

	/**
	 * Indica que houve um erro na conexao com o servidor do tef
	 *
	 * @return
	 */
	public boolean isErroConexao()
	{
		return this.erroConexao;
	}

	/**
	 * Exibe a mensagem de erro no fluxo principal e aguarda ate que ela seja tratada
	 *
	 * @param msg
	 */
	protected void msgErro(String msg)
	{
		// The flag is reset first so the loop below waits for the main-flow task. That task sets
		// it after baseController.msgErro returns, and this thread polls every 100 ms. Any pending
		// input dado is dropped.
		this.aguardandoSolicitaTexto = false;
		this.dado = null;
		this.baseController.executaNoFluxoPrincipal(() ->
		{
			this.baseController.msgErro(msg);
			this.aguardandoSolicitaTexto = true;
		});

		while (!this.aguardandoSolicitaTexto)
		{
			Utils.sleep(100);
		}
	}
}

/*
 * Runs the point-of-sale operations that are not ordinary sales: swapping the payment method of a
 * past coupon, receiving customer titles or free amounts, banking-correspondent receipts, PIX
 * withdrawals, gift card purchases and gas voucher sales, plus the cancellation of each. Every
 * flow builds one OutrasOperacoes record in the field outrasOperacoes. insereOutrasOperacoes
 * creates it, items and payment entries are attached to it, and it ends either in
 * encerraOutrasOperacoes or in deletaOutrasOperacoes, which undoes it. TEF-based flows first call
 * the TEF service and keep its reply in infoTEFCorresp, which later closing and printing steps
 * read. Public entry points set status flags and clear outrasOperacoes in finally blocks, so the
 * state never carries over from one flow to the next. initialize must run before any flow, because
 * it fills the DAO and TEF service fields.
 */
package daldanor.controller;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.OutrasOperacoesItemDao;
import daldanor.daos.RecebimentoDao;
import daldanor.daos.VendaDao;
import daldanor.dispositivos.DaldanorInfoTEF;
import daldanor.entidades.Configs;
import daldanor.entidades.CorrespondenteBancario;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Operacao;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Recebimento;
import daldanor.entidades.RecebimentoTipo;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Titulo;
import daldanor.entidades.TituloSituacao;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSituacao;
import daldanor.entidades.VendaValeGas;
import daldanor.integracao.crm.CrmUtils;
import daldanor.integracao.crm.CrmValeGas;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.Initializable;
import daldanor.pdv.MsgErro;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.service.CrmService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tef.DaldanorInfoTefCorrespondente;
import daldanor.tef.DaldanorTefService;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dialogs (solicita..., confirma, msgErro), status flags, finalizadoraDao, configService and
 * doRegistraFinalizadora are inherited members used unqualified throughout; initialize comes from
 * Initializable.
 */
public class OutrasOperacoesController extends BaseController implements Initializable {

	/**
	 * Latest TEF correspondent reply. It outlives the method that fetched it:
	 * encerraOutrasOperacoes checks its operation code, imprimir passes it for
	 * CORRESPONDENTE_BANCARIO, and salvaValoresSaquePix reads its value and NSUs.
	 */
	private DaldanorInfoTEF infoTEFCorresp;
	private VendaDao vendaDao;
	private OutrasOperacoesDao outrasOperDao;
	private OutrasOperacoesItemDao outrasOperItemDao;
	/**
	 * Operation currently being built or cancelled. It is set by insereOutrasOperacoes or
	 * pesquisaOutrasOperacoes and reset to null by deletaOutrasOperacoes and by the finally
	 * blocks, so private helpers may assume it is non-null only inside one running flow.
	 */
	private OutrasOperacoes outrasOperacoes;
	private RecebimentoDao recebimentoDao;
	/**
	 * Amount carried through a flow: the value to move in the free-amount swap, and the open title
	 * total in title receipts. imprimir passes it to the printout for every type except
	 * CORRESPONDENTE_BANCARIO.
	 */
	private Double saldo;
	private DaldanorTefService tefService;

	/**
	 * Every DAO field and tefService stay null until initialize runs.
	 */
	protected OutrasOperacoesController() {
	}

	@Override
	public void initialize() {
		// Sales and operation DAOs come from getDaoMov, while recebimentoDao comes from getDao, a
		// different source.
		vendaDao = Dao.getDaoMov(VendaDao.class);
		outrasOperDao = Dao.getDaoMov(OutrasOperacoesDao.class);
		outrasOperItemDao = Dao.getDaoMov(OutrasOperacoesItemDao.class);
		recebimentoDao = Dao.getDao(RecebimentoDao.class);
		tefService = DaldanorTefService.getInstance();
	}

	/**
	 * Starts a fresh ABERTA operation stamped with the current time, the active operator and this
	 * PDV. It is inserted at once so that items and payment entries can reference it. Whatever
	 * outrasOperacoes held before is replaced. The COO is not set here; each caller sets it
	 * afterwards.
	 */
	private void insereOutrasOperacoes(final OutrasOperacoesTipo tipo) {
		outrasOperacoes = new OutrasOperacoes();
		outrasOperacoes.setDataHora(new Date());
		outrasOperacoes.setSituacao(OutrasOperacoesSituacao.ABERTA);
		outrasOperacoes.setOperador(operadorAtivo());
		outrasOperacoes.setPdv(pdvDaldanor.getPdv());
		outrasOperacoes.setTipo(tipo);
		outrasOperDao.insert(outrasOperacoes);
	}

	/**
	 * Solicita para o usuario a opcao de troca da finalizadora
	 */
	public void trocaFinalizadora() {

		// Without a granted release the method returns before any status is touched.
		Liberacao lib = solicitaLiberacao(Operacao.TROCA_FINALIZADORA);
		if (lib == null) {
			return;
		}

		// Both status flags stay on while the swap runs. The finally removes them and drops
		// outrasOperacoes even if doTrocaFinalizadora throws.
		try {
			tela.limpaMemoriaOperacao();
			adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);
			adicionaStatus(PdvStatus.TROCANDO_FINALIZADORA);

			doTrocaFinalizadora();

			aguardaEscMsg();

		} finally {
			removeStatus(PdvStatus.ENTRANDO_OPERACOES);
			removeStatus(PdvStatus.TROCANDO_FINALIZADORA);
			outrasOperacoes = null;
		}

		// Reached only when the try completes normally, so an exception leaves the release
		// unpersisted.
		persisteEnviaLiberacao(lib);
	}

	/**
	 * Either swaps the payment method of a sale found by COO, or, when the COO is 0, moves a typed
	 * amount from an origin payment method to a destination method. The first loop creates the
	 * operation and, on the coupon path, registers the chosen original payment negated. The second
	 * loop registers the new method or methods.
	 */
	public void doTrocaFinalizadora() {

		Venda venda = null;
		// Null means the prompt was abandoned. Zero selects the free-amount path and skips the
		// sale lookup.
		Integer coo = solicitaInteiro("Informe o COO");
		if (coo == null) {
			return;
		}

		List<Tuple2<Integer, String>> opcoes = new ArrayList<>();
		if (coo != 0) {
			// The sale is looked up by COO alone; cancelled sales are rejected just after.
			venda = vendaDao.findByAttribute("coo", coo);
			if (venda == null) {
				msgErro("Cupom não encontrado ou forma de pagamento não permite troca " + coo);
				return;
			}
			if (venda.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
				msgErro("Cupom " + coo + " cancelado");
				return;
			}

			boolean finalizadoraCancelada = false;
			// Menu rows come only from non-cancelled payments. Each label is the item number, the
			// description padded with concatenaEspacoString toward 50 characters, and the
			// formatted net value. Entries swapped earlier are marked cancelled when that
			// operation closes, so they drop out here.
			for (FinalizadoraValor oper : venda.getFinalizadoras()) {
				if (!oper.isCancelado()) {
					Tuple2<Integer, String> item = new Tuple2<>(oper.getNumItem(),
							oper.getNumItem() + " - "
									+ StringUtil.concatenaEspacoString(oper.getFinalizadora().getDescricao(),
											(50 - oper.getFinalizadora().getDescricao().length()), true)
									+ " - " + MathUtil.formataValorMonetario(oper.getValorLiquido()));
					opcoes.add(item);
				} else {
					finalizadoraCancelada = true;
				}
			}
			// The "all swapped" message needs at least one cancelled entry and no other entries; a
			// sale with no payments at all falls through with an empty menu.
			if (finalizadoraCancelada && opcoes.size() == 0) {
				msgErro("Todas as finalizadoras da venda já foram trocadas");
				return;
			}
		}

		FinalizadoraValor finValorSelecionado;
		// valorRestante works as a flag: any positive value keeps the second loop running, and 0
		// stops it.
		double valorRestante = 1;

		// Each attempt creates a new operation record. Every failure branch deletes that record
		// before retrying or leaving, so a failed attempt leaves no operation behind.
		for (;;) {

			saldo = new Double(0);
			finValorSelecionado = null;

			insereOutrasOperacoes(OutrasOperacoesTipo.TROCA_FINALIZADORA_CUPOM);

			// The COO taken here is given back through setCooAnterior inside deletaOutrasOperacoes
			// when the attempt is discarded.
			outrasOperacoes.setCoo(pdvDaldanor.getProximoCoo());

			// Free-amount path: only the value is asked, then the loop is left. A null or zero
			// value deletes the operation and sets valorRestante to 0, so the second loop never
			// runs.
			if (venda == null || coo == 0) {

				saldo = solicitaMoeda("Informe o valor");
				if (saldo == null || saldo == 0) {
					valorRestante = 0;
					mensagem("Valor informado zero, reinicie a operação");
					deletaOutrasOperacoes();
				}
				break;
			}

			EntradaDado.Dado pct = solicitaOpcaoDado("Selecione uma Finalizadora para trocar", opcoes);
			// Esc discards the operation and ends the whole swap.
			if (pct != null && pct.isEsc()) {
				deletaOutrasOperacoes();
				return;
			}

			// Finds the first sale payment, cancelled or not, whose item number equals the chosen
			// option.
			finValorSelecionado = Utils.forAndFind(venda.getFinalizadoras(),
					fnVenda -> (fnVenda.getNumItem() == pct.asInt()) ? fnVenda : null);

			if (finValorSelecionado == null) {
				msgErro("Finalizadora não encontrada para efetuar a troca");
				deletaOutrasOperacoes();
				continue;
			}

			Finalizadora finalizadora = finValorSelecionado.getFinalizadora();
			// TEF payments are refused; the record is discarded and the menu is shown again with a
			// fresh operation.
			if (finalizadora.isUtilizaTEF()) {
				msgErro("Não é possível trocar uma finalizadora do tipo TEF!");
				deletaOutrasOperacoes();
				continue;
			}

			// The item stores only the original payment's id as JSON. encerraOutrasOperacoes reads
			// finalizadoraValorId back to mark that payment cancelled and swapped.
			OutrasOperacoesItem item = new OutrasOperacoesItem();
			outrasOperacoes.getItens().add(item);
			item.setOutrasOperacoes(outrasOperacoes);
			JsonObject finalizadoraValor = new JsonObject();
			finalizadoraValor.addProperty("finalizadoraValorId", finValorSelecionado.getId());
			item.setObject(finalizadoraValor);
			outrasOperItemDao.insert(item);

			// Registers the original method on this operation with its net value negated, so a
			// 50.00 entry becomes -50.00. An exception is reported and treated like a null result,
			// which discards the operation and ends the swap.
			try {
				finValorSelecionado = doRegistraFinalizadora(finalizadora, null, outrasOperacoes,
						finValorSelecionado.getValorLiquido() * -1);
			} catch (Exception e) {
				trataErro(e);
				DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
				finValorSelecionado = null;
			}
			if (finValorSelecionado == null) {
				deletaOutrasOperacoes();
				return;
			}

			break;
		}

		while (valorRestante > 0) {

			FinalizadoraValor finalizadoraOrigem = null;
			// The prompt text appears only on the free-amount path; the coupon path passes null.
			Finalizadora finNova = solicitaFinalizadora(
					(venda == null && coo == 0) ? "Finalizadora de origem:" : null);
			if (finNova == null) {
				deletaOutrasOperacoes();
				return;
			}
			// This refusal tests isUtilizaTEF. The origin branch below tests isTpTef, a separate
			// flag.
			if (venda == null && finNova.isUtilizaTEF()) {
				msgErro("Não é possível trocar uma finalizadora do tipo TEF!");
				continue;
			}

			// Coupon path. The new method must have a different code from the original, and both
			// methods must allow swaps; each rejection asks again.
			if (venda != null && coo != 0 && finNova != null) {
				Finalizadora finVenda = finValorSelecionado.getFinalizadora();

				if (finNova.getCodigo() == finVenda.getCodigo()) {
					msgErro("A troca não pode ser para a mesma Finalizadora " + finNova.getDescricao());
					continue;
				}

				if (!finVenda.isPermiteTroca()) {
					msgErro("Finalizadora " + finVenda.getDescricao() + " não aceita troca");
					continue;
				}

				if (!finNova.isPermiteTroca()) {
					msgErro("Finalizadora " + finNova.getDescricao() + " não aceita troca");
					continue;
				}

				// Registers the new method on the same operation with the selected net value
				// negated, the same amount used for the original in the first loop.
				try {
					finalizadoraOrigem = doRegistraFinalizadora(finNova, null, outrasOperacoes,
							finValorSelecionado.getValorLiquido() * -1);
				} catch (Exception e) {
					trataErro(e);
					DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
				}

				// Failure keeps valorRestante at 1, so the method prompt repeats. Success sets it
				// to 0. In both cases continue skips the destination loop, which only the
				// free-amount path uses.
				valorRestante = (finalizadoraOrigem != null) ? 0 : 1;
				continue;

			} else {

				try {
					// For a TEF-type origin, a temporary payment of saldo carrying an "OK"
					// confirmation document is built and handed to the TEF service to cancel the
					// matching transaction. If that fails the origin is asked again. On success
					// utilizaTEF is cleared on the method object before registering it.
					if (finNova.isTpTef()) {
						finValorSelecionado = FinalizadoraValor.newFinalizadoraValor();
						finValorSelecionado.setOutrasOperacoes(outrasOperacoes);
						finValorSelecionado.setFinalizadora(finNova);
						finValorSelecionado.setValor(saldo);

						FinalizadoraValorDoc finDoc = new FinalizadoraValorDoc();
						finDoc.setDocTipo(FinalizadoraDocTipo.TEF_CONFIRMACAO_TRANSACOES);
						finDoc.setValor("OK");

						finValorSelecionado.getDocumentos().add(finDoc);
						if (!tefService.cancelaTransacao(finValorSelecionado)) {
							continue;
						}
						finNova.setUtilizaTEF(false);
					}
					// The origin receives -saldo: moving 30.00 registers -30.00 here and +30.00 on
					// the destination below.
					finalizadoraOrigem = doRegistraFinalizadora(finNova, null, outrasOperacoes, saldo * -1);
					if (finalizadoraOrigem == null) {
						continue;
					}
				} catch (Exception e) {
					// A UserException is shown and the origin is asked again. Any other error is
					// reported and sets valorRestante to 0, so the destination loop is skipped and
					// the swap ends.
					if (!(e instanceof UserException)) {
						trataErro(e);
						DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
						valorRestante = 0;

					} else {
						msgErro(e.getMessage());
						continue;
					}
				}
				if (finalizadoraOrigem != null) {
					tela.adicionaMemoriaOperacao("Finalizadora Origem");
					adicionaMemoriaFinalizadora(finalizadoraOrigem.getFinalizadora(), saldo);
				}
			}

			// Asks for a destination until one registers. Esc deletes the operation and zeroes
			// valorRestante, which also ends the outer loop.
			while (valorRestante != 0) {
				Finalizadora finalizadoraDestino = solicitaFinalizadora(
						(venda == null && coo == 0) ? "Finalizadora de destino:" : null);
				if (finalizadoraDestino == null) {
					deletaOutrasOperacoes();
					mensagem("Finalizadora de destino cancelada, reinicie a operação");
					valorRestante = 0;
					break;
				}

				// Ids are compared so that origin and destination stay distinct.
				if (finNova.getId() == finalizadoraDestino.getId()) {
					mensagem("Finalizadora de destino não pode ser igual a finalizadora de origem");
					continue;
				}

				try {
					// finalizadoraOrigem is reused to hold the destination entry, which the memory
					// line below then shows. A non-user exception leaves valorRestante unchanged,
					// so the destination is asked again.
					finalizadoraOrigem = doRegistraFinalizadora(finalizadoraDestino, null, outrasOperacoes, saldo);
					valorRestante = (finalizadoraOrigem != null) ? 0 : 1;
				} catch (Exception e) {
					if (!(e instanceof UserException)) {
						trataErro(e);
						DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
					} else {
						msgErro(e.getMessage());
						continue;
					}
				}
			}
			if (finalizadoraOrigem != null) {
				tela.adicionaMemoriaOperacao("Finalizadora Destino");
				adicionaMemoriaFinalizadora(finalizadoraOrigem.getFinalizadora(), saldo);
			}
		}
	}

	/**
	 * Undoes the current operation. Items and payment entries are deleted before the header they
	 * reference, and TEF transactions are cancelled when TEF is present. When a COO above 0 was
	 * assigned, the PDV counter is stepped back. outrasOperacoes must be non-null and is left
	 * null.
	 */
	private void deletaOutrasOperacoes() {
		for (OutrasOperacoesItem itemOutra : outrasOperacoes.getItens()) {
			outrasOperItemDao.delete(itemOutra);
		}
		for (FinalizadoraValor itemValor : outrasOperacoes.getFinalizadoras()) {
			finalizadoraValorDao.delete(itemValor);
		}
		if (tefService.temTef()) {
			tefService.cancelaTransacoes(outrasOperacoes);
		}
		outrasOperDao.delete(outrasOperacoes);
		if (outrasOperacoes.getCoo() > 0) {
			pdvDaldanor.setCooAnterior();
		}
		outrasOperacoes = null;
	}

	/**
	 * Closes the current operation. The steps run in this order: validate it, settle change on the
	 * last payment, apply per-type effects to items, set FECHADA unless it is already CANCELADA,
	 * save, confirm TEF pendencies, print, queue for sync, and open the drawer if needed.
	 */
	public void encerraOutrasOperacoes() {
		display("Aguarde, encerrando a operação...");
		// Self-checkout PDVs and mobile PDVs that are not touch-based also get a processing
		// dialog, which the last line closes.
		if (PdvDaldanor.get().isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
			tela.mostraMensagemProcessando("Aguarde, encerrando a operação...");
		}

		// Throws UserException when the cashier is closed, no payment exists or an amount is still
		// open; nothing below runs in that case.
		validaOutrasOperacoes();
		atualizaTrocoUltimaFinalizadora(outrasOperacoes);
		outrasOperacoes.setPdv(pdvDaldanor.getPdv());
		outrasOperacoes.setOperador(operadorAtivo());

		// Operation code 3515 is the one doCorrespondenteBancario maps to CANCELADO. With that
		// code the operation is recorded as CANCELADA and its TEF is reverted instead of being
		// closed normally.
		if (infoTEFCorresp != null && infoTEFCorresp.getOperCorrespondenteBancario() == 3515) {
			outrasOperacoes.setSituacao(OutrasOperacoesSituacao.CANCELADA);
			cancelaTEF(outrasOperacoes);
		}

		carrinhoController.solicitaLiberacaoEstacionamento(outrasOperacoes);

		/*
		 * Na troca de finalizadora, as finalizadoras do cupom original ficam
		 * canceladas e marcadas como trocadas
		 */
		switch (outrasOperacoes.getTipo()) {

		case TROCA_FINALIZADORA_CUPOM:

			// Each item holds the JSON written by doTrocaFinalizadora. The referenced original
			// payment is marked cancelled and swapped, so later swaps of the same sale no longer
			// list it.
			for (OutrasOperacoesItem item : outrasOperacoes.getItens()) {
				JsonObject itemValor = outrasOperacoes.carregaClazzDecode(item.getDocumento());
				FinalizadoraValor valor = finalizadoraValorDao
						.find(itemValor.get("finalizadoraValorId").getAsLong());

				valor.setCancelado(true);
				valor.setTrocado(true);
				finalizadoraValorDao.update(valor);
			}
			break;

		case RECEBIMENTO_TITULO:
		case RECEBIMENTO_DIVERSO:

			// The title situation is recomputed on closing. It is RECEBIDO only when valor plus
			// juro equals valorRecebido exactly as doubles, and RECEBIDOPARCIAL otherwise. For
			// example, 100 plus 5 of juro with 105 received is RECEBIDO, while 60 received is
			// partial.
			for (OutrasOperacoesItem item : outrasOperacoes.getItens()) {
				Titulo titulo = outrasOperacoes.carregaClazzDecode(item.getDocumento());
				titulo.setSituacao(((titulo.getValor() + titulo.getJuro()) == titulo.getValorRecebido())
						? TituloSituacao.RECEBIDO
						: TituloSituacao.RECEBIDOPARCIAL);
				item.setObject(titulo);
				outrasOperItemDao.update(item);
			}
			break;
		}

		// Only an ABERTA operation becomes FECHADA, so a CANCELADA set above is kept.
		if (outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.ABERTA) {
			outrasOperacoes.setSituacao(OutrasOperacoesSituacao.FECHADA);
		}

		outrasOperDao.update(outrasOperacoes);
		tela.atualizaFinalizacao(outrasOperacoes);

		if (tefService.temTef()) {
			tefService.confirmaPendencias(outrasOperacoes);
		}

		imprimir();

		// The record is queued for upload to the server, keyed by the operation id.
		adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR, outrasOperacoes.getId(),
				outrasOperacoes);

		// The drawer opens only when some payment method asks for it and the PDV has a drawer.
		if (outrasOperacoes.temFinalizadoraAbreGaveta() && pdvDaldanor.getGaveta() != null) {
			pdvDaldanor.getGaveta().abre();
		}

		tela.setTexto(ComponenteSistema.TOTAL_VENDA, "");
		tela.fechaMensagemProcessando();
	}

	/**
	 * Prints the current operation. Correspondent operations pass the TEF reply as the extra
	 * argument, and all other types pass saldo, so saldo must still hold the flow's value when
	 * this runs.
	 */
	private void imprimir() {
		display("Aguarde, imprimindo a operação...");
		if (PdvDaldanor.get().isSelfCheckout() || (pdvDaldanor.getPdv().isMobile() && !pdvDaldanor.isPdvTouch())) {
			tela.mostraMensagemProcessando("Aguarde, imprimindo a operação...");
		}
		Impressoes.getInstance().imprimirOutrasOperacoes(outrasOperacoes, outrasOperacoes.getTipo(),
				(outrasOperacoes.getTipo() == OutrasOperacoesTipo.CORRESPONDENTE_BANCARIO) ? infoTEFCorresp : saldo);
		tela.fechaMensagemProcessando();
	}

	/**
	 * A closed cashier raises a UserException that stops the caller.
	 */
	private void verificaPdv() {
		if (!pdvDaldanor.contemStatus(PdvStatus.CAIXA_ABERTO)) {
			throw new UserException("Não é possível efetuar a venda ");
		}
	}

	/**
	 * Valida a situacao da operacao
	 * 
	 * @return MsgErro
	 */
	private MsgErro validaOperacaoAberta() {
		// Returns the message as a value when the situation is ABERTA and null otherwise; nothing
		// is thrown.
		if (outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.ABERTA) {
			return new MsgErro(
					"Não é possível alterar uma operação " + outrasOperacoes.getSituacao().toString());
		}
		return null;
	}

	/**
	 * A null operation passes without any check. A positive getValorRestante means the payments do
	 * not yet cover the operation.
	 */
	private void validaOutrasOperacoes() {

		if (outrasOperacoes == null) {
			return;
		}

		verificaPdv();
		validaOperacaoAberta();
		if (outrasOperacoes.getFinalizadoras().size() == 0) {
			throw new UserException("Operação sem finalizadora!");
		} else if (outrasOperacoes.getValorRestante() > 0) {
			throw new UserException(
					"Valor restante para finalizar a operação " + outrasOperacoes.getValorRestante());
		}

	}

	/**
	 * The finally removes both flags and clears outrasOperacoes however the receipt flow exits.
	 */
	public void recebimentoTitulo() {
		opValida(Operacao.RECEBIMENTO_TITULO);
		tela.limpaMemoriaOperacao();
		adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);

		try {
			doRecebimentoTitulo();
		} finally {
			removeStatus(PdvStatus.ENTRANDO_OPERACOES);
			removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
			outrasOperacoes = null;
		}
	}

	/**
	 * Receives a customer's titles or a free "diverso" amount. The operator picks the receipt
	 * type, titles are fetched from the server for the chosen customer, one item is created per
	 * settled title, an optional discount and surcharge are applied, and payments are collected
	 * until nothing remains. Any exception deletes the operation, and the finally always resets
	 * saldo and the total field.
	 */
	private void doRecebimentoTitulo() {

		// Column header for the title list. Its widths of 9, 10, 9, 8 and 9 match the padding of
		// each row built below.
		String header = Utl.rpad("Doc.", ' ', 9) + " " + Utl.rpad("Vencto.", ' ', 10) + " "
				+ Utl.rpad("Vl. Bruto", ' ', 9) + " " + Utl.lpad("Juros", ' ', 8) + " "
				+ Utl.rpad("Vl. Pagar", ' ', 9);

		Recebimento recebimento;
		String cliente;
		Tuple2<String, List<Titulo>> titulosServidor;

		// Cleared so that closing and printing cannot pick up a reply left by an earlier
		// correspondent flow.
		infoTEFCorresp = null;
		// Repeats until a receipt type is fixed and, for titles, a customer with titles has been
		// confirmed.
		for (;;) {

			List<Tuple2<Integer, String>> recebimentos = new ArrayList<>();
			// Menu keys are the receipt codes parsed as int, so the codes must be numeric.
			for (Recebimento tipoRecebimento : recebimentoDao.list("id > 0")) {
				recebimentos.add(new Tuple2<>(Integer.parseInt(tipoRecebimento.getCodigo()),
						tipoRecebimento.getCodigo() + " - " + tipoRecebimento.getDescricao()));
			}

			recebimento = null;
			// With more than one type the operator picks one, and with exactly one it is taken
			// directly. With none, recebimento stays null, which the rest of the method treats as
			// a title receipt.
			List<Recebimento> tiposRecebimentos = recebimentoDao.list("id > 0");
			while (tiposRecebimentos.size() > 1) {
				EntradaDado.Dado opcao = solicitaOpcaoDado("Selecione um recebimento", recebimentos);
				if (opcao.isEsc()) {
					return;
				}
				recebimento = recebimentoDao.findKey(opcao.asString());
				if (recebimento != null) {
					break;
				} else {
					msgErro("Recebimento digitado não encontrado");
				}
			}
			if (tiposRecebimentos.size() == 1) {
				recebimento = tiposRecebimentos.get(0);
			}

			cliente = null;
			titulosServidor = null;
			if (recebimento == null || recebimento.getTipo() == RecebimentoTipo.RECEBIMENTO_TITULO) {
				cliente = solicitaClienteDlg("Código Cliente");
				if (cliente == null) {
					return;
				}
				try {
					tela.mostraMensagemProcessando("Aguarde, pesquisando pedido, cliente " + cliente + "...");
					// The server result holds the customer name in a and the titles in b. The
					// processing dialog is closed even if the call throws.
					titulosServidor = DaldanorSincronizacao.getInstance().buscaRecebimentoTitulo(cliente);

				} finally {
					tela.fechaMensagemProcessando();
				}

				// No titles shows an error and loops back. Otherwise the operator confirms the
				// returned name; refusing also loops back.
				if (titulosServidor == null || titulosServidor.b.isEmpty()) {
					msgErro("Nenhum título encontrado para o cliente");
				} else if (confirma(titulosServidor.a)) {
					break;
				}

			} else {
				break;
			}
		}

		Double valorDiverso = null;
		Integer numeroDocumento = null;
		// A diverso receipt needs a value and a document number. Esc on either prompt leaves
		// before any record exists.
		if (recebimento != null && recebimento.getTipo() == RecebimentoTipo.RECEBIMENTO_DIVERSO) {
			valorDiverso = solicitaMoeda("Valor do Recebimento");
			if (valorDiverso == null) {
				return;
			}
			numeroDocumento = solicitaInteiro("Número do Comprovante");
			if (numeroDocumento == null) {
				return;
			}
		}

		try {
			OutrasOperacoesTipo tipo = (recebimento != null
					&& recebimento.getTipo() == RecebimentoTipo.RECEBIMENTO_DIVERSO)
					? OutrasOperacoesTipo.RECEBIMENTO_DIVERSO
					: OutrasOperacoesTipo.RECEBIMENTO_TITULO;

			insereOutrasOperacoes(tipo);
			// For titles, the customer code fills both cpfCnpj and cliente. For diverso both are
			// null.
			outrasOperacoes.setCpfCnpj(cliente);
			outrasOperacoes.setCliente(cliente);
			outrasOperacoes.setNome((titulosServidor == null ? null : titulosServidor.a));
			// The COO is set after the insert, so the update persists it.
			outrasOperacoes.setCoo(pdvDaldanor.getProximoCoo());

			outrasOperDao.update(outrasOperacoes);

			if (recebimento != null && recebimento.getTipo() == RecebimentoTipo.RECEBIMENTO_DIVERSO) {
				// A diverso receipt becomes a single title fully received today, with value,
				// received and last-received amounts all equal, so closing keeps it RECEBIDO.
				OutrasOperacoesItem item = new OutrasOperacoesItem();
				outrasOperacoes.getItens().add(item);
				item.setOutrasOperacoes(outrasOperacoes);
				Titulo titulo = new Titulo();
				titulo.setNumeroDocumento(String.valueOf(numeroDocumento));
				titulo.setValor(valorDiverso);
				titulo.setValorRecebido(valorDiverso);
				titulo.setUltimoValorRecebido(valorDiverso);
				titulo.setDataVencimento(DateUtils.today());
				titulo.setSituacao(TituloSituacao.RECEBIDO);
				item.setObject(titulo);
				outrasOperItemDao.insert(item);
				adicionaMemoriaTitulo(titulo);
			}

			if (recebimento == null || recebimento.getTipo() == RecebimentoTipo.RECEBIMENTO_TITULO) {

				List<Tuple2<Integer, String>> titulos = new ArrayList<>();
				saldo = new Double(0);

				tela.adicionaMemoriaOperacao(header);

				// Option 1 ("Valor") spreads a typed amount over the titles in server order. The
				// other option lets the operator pick whole titles.
				if (1 == confirma("Selecione um tipo de recebimento", "Valor", "Título")) {

					// Builds a row per title and adds each open balance to saldo, where open
					// balance is valor + juro - valorRecebido. For example, 100 + 2 - 30 gives 72.
					titulosServidor.b.forEach(titulo -> {

						Tuple2<Integer, String> item = new Tuple2<>();
						double valor = (titulo.getValor() + titulo.getJuro()) - titulo.getValorRecebido();
						item.a = Integer.parseInt(titulo.getNumeroDocumento());
						item.b = Utl.lpad(titulo.getNumeroDocumento(), '0', 9) + " "
								+ DateUtils.dateToStr(titulo.getDataVencimento()) + " "
								+ Utl.lpad(Utl.formataMoeda(titulo.getValor()), ' ', 9) + " "
								+ Utl.lpad(Utl.formataMoeda(titulo.getJuro()), ' ', 8) + " "
								+ Utl.lpad(Utl.formataMoeda(valor), ' ', 9);
						saldo += valor;
						titulos.add(item);
					});

					// Rounded to 2 decimals before the entered amount is compared against it.
					saldo = MathUtil.round2(saldo);
					Double valorRecebido;
					// Asks again while the amount exceeds the total open. Esc deletes the
					// operation and returns.
					do {
						valorRecebido = solicitaMoeda("Valor a Receber: ", saldo);
						if (valorRecebido != null && valorRecebido > saldo) {
							msgErro("O valor informado é maior do que o valor devido");
						}
					} while (valorRecebido != null && valorRecebido > saldo);
					if (valorRecebido == null) {
						deletaOutrasOperacoes();
						return;
					}

					// Titles are settled in full while the remaining amount covers their open
					// balance. The first title it does not cover takes the rest as a partial
					// payment, and the loop stops. For example, 150 against open balances of 100
					// and 80 settles the first with 100 and leaves the second partial with 50.
					double totalTitulos = valorRecebido;

					for (Titulo tituloServidor : titulosServidor.b) {
						// The exact zero test relies on the remainder being rounded to 2 decimals
						// after every full settlement.
						if (totalTitulos == 0) {
							break;
						}
						OutrasOperacoesItem item = new OutrasOperacoesItem();
						outrasOperacoes.getItens().add(item);
						item.setOutrasOperacoes(outrasOperacoes);

						if (totalTitulos >= ((tituloServidor.getValor() + tituloServidor.getJuro())
								- tituloServidor.getValorRecebido())) {
							tituloServidor
									.setUltimoValorRecebido(((tituloServidor.getValor() + tituloServidor.getJuro())
											- tituloServidor.getValorRecebido()));
							tituloServidor.setValorRecebido((tituloServidor.getValor() + tituloServidor.getJuro()));
							tituloServidor.setSituacao(TituloSituacao.RECEBIDO);
							totalTitulos = MathUtil.round2(totalTitulos - tituloServidor.getUltimoValorRecebido());
						} else {
							tituloServidor.setValorRecebido(tituloServidor.getValorRecebido() + totalTitulos);
							tituloServidor.setUltimoValorRecebido(totalTitulos);
							tituloServidor.setSituacao(TituloSituacao.RECEBIDOPARCIAL);
							totalTitulos = 0;
						}
						// saldo drops by the amount applied to this title.
						saldo -= tituloServidor.getUltimoValorRecebido();
						item.setObject(tituloServidor);
						outrasOperItemDao.insert(item);
						adicionaMemoriaTitulo(tituloServidor);
					}
				} else {

					titulosServidor.b.forEach(titulo -> {

						Tuple2<Integer, String> item = new Tuple2<>();
						item.a = Integer.parseInt(titulo.getNumeroDocumento());
						double valor = (titulo.getValor() + titulo.getJuro()) - titulo.getValorRecebido();
						item.b = Utl.lpad(titulo.getNumeroDocumento(), '0', 9) + " "
								+ DateUtils.dateToStr(titulo.getDataVencimento()) + " "
								+ Utl.lpad(Utl.formataMoeda(titulo.getValor()), ' ', 9) + " "
								+ Utl.lpad(Utl.formataMoeda(titulo.getJuro()), ' ', 8) + " "
								+ Utl.lpad(Utl.formataMoeda(valor), ' ', 9);
						saldo += valor;
						titulos.add(item);
					});
					boolean terminou = false;
					String footer = Utl.lpad("Valor total: ", ' ', 42)
							+ Utl.lpad(Utl.formataMoeda(new Double(0).doubleValue()), ' ', 9);
					// The multi-select returns the chosen document numbers joined by commas.
					EntradaDado.Dado tituloSelecionado = solicitaMultiOpcaoDado(
							"Selecione um título - R$ " + Utl.formataMoeda(saldo), titulos,
							"   " + header, footer);
					// Esc or an empty selection only clears the display. The operation then has no
					// items, so the discount and surcharge are skipped and it is deleted below.
					if (tituloSelecionado.isEsc()
							|| StringUtil.nullOrEmpty(tituloSelecionado.asString().split(","))) {
						tela.limpaMemoriaOperacao();
					} else {

						// Each chosen number is matched against the remaining rows as an int and
						// against the server titles as a string. A matched title is settled in
						// full and its row removed, so a repeated number in the selection reports
						// "not found".
						for (String titulo : tituloSelecionado.asString().split(",")) {
							int tituloEncontrado = -1;
							for (int i = 0; i < titulos.size(); i++) {
								if (titulos.get(i).a == Integer.parseInt(titulo)) {
									tituloEncontrado = i;
									break;
								}
							}
							if (tituloEncontrado == -1) {
								msgErro("O título digitado não foi encontrado");
								continue;
							}

							OutrasOperacoesItem item = new OutrasOperacoesItem();
							outrasOperacoes.getItens().add(item);
							item.setOutrasOperacoes(outrasOperacoes);

							Titulo tituloServidor = titulosServidor.b.stream()
									.filter(tit -> tit.getNumeroDocumento().equals(titulo)).findFirst().orElse(null);

							tituloServidor.setUltimoValorRecebido(
									(tituloServidor.getValor() + tituloServidor.getJuro()) - tituloServidor.getValorRecebido());
							tituloServidor.setValorRecebido((tituloServidor.getValor() + tituloServidor.getJuro()));
							tituloServidor.setSituacao(TituloSituacao.RECEBIDO);
							item.setObject(tituloServidor);
							outrasOperItemDao.insert(item);
							titulos.remove(tituloEncontrado);
							adicionaMemoriaTitulo(tituloServidor);
							saldo -= tituloServidor.getUltimoValorRecebido();
							// The total on screen is refreshed after each title.
							tela.setMoeda(ComponenteSistema.TOTAL_VENDA, outrasOperacoes.getValorLiquido());
						}
					}

					if (tela.getDialogoAberto() != null) {
						tela.getDialogoAberto().fechar();
					}

					// The discount prompt appears only when the config flag is on and at least one
					// title was taken.
					if (configService.asBoolean(Configs.GER_UTL_DESCONTO_REC_TITULO)
							&& outrasOperacoes.getItens().size() > 0) {

						terminou = false;
						while (!terminou) {
							// A null form ends the prompt without any discount.
							String formaDesconto = solicitaFormaAcresDesc(true);
							if (formaDesconto == null) {
								terminou = true;
								continue;
							}

							Double desconto = solicitaMoeda(formaDesconto);
							// A null or negative value asks again; zero is accepted.
							if (desconto == null || desconto < 0) {
								msgErro("Desconto deve ser maior que zero");
								continue;
							}
							// A tipoAcresDesc of 2 makes the input a percentage. It is capped at
							// 100 and converted to money on the current net value, so 10 on 250.00
							// gives 25.00.
							if (tipoAcresDesc == 2) {
								if (desconto > 100) {
									msgErro("Desconto não pode ser maior que 100%");
									continue;
								} else {
									desconto = MathUtil
											.round2((desconto / 100) * outrasOperacoes.getValorLiquido());
								}
							}

							outrasOperacoes.setDesconto(desconto);
							terminou = true;
						}
					}

					// Same rules as the discount block, with the result stored through
					// setAcrescimo.
					if (configService.asBoolean(Configs.GER_UTL_ACRESCIMO_REC_TITULO)
							&& outrasOperacoes.getItens().size() > 0) {

						terminou = false;
						while (!terminou) {
							String formaAcrescimo = solicitaFormaAcresDesc(false);
							if (formaAcrescimo == null) {
								terminou = true;
								continue;
							}

							Double acrescimo = solicitaMoeda(formaAcrescimo);
							if (acrescimo == null || acrescimo < 0) {
								msgErro("Acréscimo deve ser maior que zero");
								continue;
							}

							if (tipoAcresDesc == 2) {
								if (acrescimo > 100) {
									msgErro("Acréscimo não pode ser maior que 100%");
									continue;
								} else {
									acrescimo = MathUtil
											.round2((acrescimo / 100) * outrasOperacoes.getValorLiquido());
								}
							}
							outrasOperacoes.setAcrescimo(acrescimo);
							terminou = true;
						}
					}
				}

			}

			// No items at this point, for example after Esc or an empty selection, discards the
			// operation.
			if (outrasOperacoes.getItens().size() == 0) {
				deletaOutrasOperacoes();
			} else {

				tela.adicionaMemoriaOperacao("");
				// Collects payments until nothing remains open. Esc on the method prompt asks
				// whether to cancel, and answering no simply asks again. Registration errors are
				// reported and the loop continues.
				while (outrasOperacoes.getValorRestante() > 0) {

					Finalizadora finalizadoraNova = solicitaFinalizadora();
					if (finalizadoraNova == null) {
						if (confirma("Deseja cancelar o recebimento de títulos?")) {
							deletaOutrasOperacoes();
							return;
						}
					}

					if (finalizadoraNova != null) {
						try {
							doRegistraFinalizadora(finalizadoraNova, null, outrasOperacoes);
						} catch (Exception e) {
							trataErro(e);
							DaldanorLogger.error("Classe = " + this.toString() + " / metodo = executaOperacao", e);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, a UserException included, undoes the whole operation. Only non-user
			// errors reach the generic error handler.
			deletaOutrasOperacoes();
			if (!(e instanceof UserException)) {
				trataErro(e);
			}
		} finally {
			saldo = new Double(0);
			tela.setTexto(ComponenteSistema.TOTAL_VENDA, "");
		}

		// Waits for the operator, using the configured timeout.
		aguardaEscMsg(configService.asInt(Configs.GER_TEMPO_ESPERA_AGUARD_RETORNO));
	}

	/**
	 * Needs an authorizer. Option 2 first loads the operation to cancel, so
	 * doCorrespondenteBancario sees a non-null outrasOperacoes and sends a request for that
	 * record. desabilitaTeste and habilitaTeste bracket the call, and the finally restores
	 * habilitaTeste.
	 */
	public void operCorrespondenteBancario() {
		if (solicitaAutorizador(Operacao.CORRESPONDENTE_BANCARIO) == null) {
			return;
		}

		opValida(Operacao.RECEBIMENTO_TITULO);
		tela.limpaMemoriaOperacao();
		adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);

		try {
			List<Tuple2<Integer, String>> funcoesOutraOper = new ArrayList<>();
			funcoesOutraOper.add(new Tuple2<>(1, "1 - Recebe Correspondente bancário"));
			funcoesOutraOper.add(new Tuple2<>(2, "2 - Cancela Recebe Correspondente bancário"));

			EntradaDado.Dado opcao = solicitaOpcaoDado("Selecione uma função", funcoesOutraOper);
			if (opcao.isEsc()) {
				return;
			}
			int posicao = opcao.asInt();
			if (posicao == 2) {
				outrasOperacoes = pesquisaOutrasOperacoes(OutrasOperacoesTipo.CORRESPONDENTE_BANCARIO);
				if (outrasOperacoes == null) {
					return;
				}
			}
			tefService.desabilitaTeste();
			doCorrespondenteBancario();
		} finally {
			removeStatus(PdvStatus.ENTRANDO_OPERACOES);
			removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
			outrasOperacoes = null;
			tefService.habilitaTeste();
		}
	}

	private void doCorrespondenteBancario() {
		if (tefService.temTef()) {
			// A request for a loaded operation reuses its COO; a new one takes the next COO.
			int coo = (outrasOperacoes != null) ? outrasOperacoes.getCoo() : pdvDaldanor.getProximoCoo();
			DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
			info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.DMCARD);
			info.setCoo(coo);

			// For a loaded operation the request carries its net value and the host NSU stored in
			// its items; with several items, the last one wins.
			if (outrasOperacoes != null) {
				info.setValor(outrasOperacoes.getValorLiquido());
				for (OutrasOperacoesItem item : outrasOperacoes.getItens()) {
					CorrespondenteBancario gift = (CorrespondenteBancario) outrasOperacoes
							.carregaClazzDecode(item.getDocumento());
					info.setNsu(gift.getNsuHost());
				}
			}
			// A null reply ends the flow silently.
			infoTEFCorresp = tefService.correspondenteBancario(info);
			if (infoTEFCorresp == null) {
				return;
			}

			// On a TEF error the transactions are cancelled, and a COO taken for a new operation
			// is given back.
			if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
				msgErro(infoTEFCorresp.getErro());

				tefService.cancelaTransacoes((outrasOperacoes != null) ? outrasOperacoes : infoTEFCorresp);
				if (outrasOperacoes == null) {
					pdvDaldanor.setCooAnterior();
				}
				return;
			}

			try {

				tefService.excluirArquivoRequest();

				// An existing operation is searched by the nsuHost field inside its item JSON,
				// using the origin NSU when the reply has one. If none is found, a new operation
				// is created and numbered with the TEF cupom number.
				String nsuConsulta = (StringUtil.nullOrEmpty(infoTEFCorresp.getNsuOrigem()))
						? infoTEFCorresp.getNsuHost()
						: infoTEFCorresp.getNsuOrigem();
				outrasOperacoes = outrasOperDao.findJsonSqlite(OutrasOperacoesItem.class, "nsuHost",
						nsuConsulta);
				if (outrasOperacoes == null) {
					insereOutrasOperacoes(OutrasOperacoesTipo.CORRESPONDENTE_BANCARIO);
					outrasOperacoes.setCoo(Integer.parseInt(infoTEFCorresp.getNumeroCupom()));
					outrasOperDao.update(outrasOperacoes);
				}

				CorrespondenteBancario correspBancario = new CorrespondenteBancario();
				correspBancario.setCodigoRede(Integer.parseInt(infoTEFCorresp.getCodigoRede()));
				correspBancario.setNsu(infoTEFCorresp.getNsu());
				correspBancario.setNsuHost(infoTEFCorresp.getNsuHost());
				correspBancario.setNsuOrigem(infoTEFCorresp.getNsu());
				correspBancario.setValor(infoTEFCorresp.getValor());
				correspBancario.setBin(infoTEFCorresp.getBin());
				// The barcode is the transaction date without slashes, followed by the host NSU.
				correspBancario.setCodigoBarras(
						DateUtils.dateToStr(infoTEFCorresp.getDataHoraTransacao()).replace("/", "")
								+ infoTEFCorresp.getNsuHost());

				// Only codes 3379 and 3515 set a situation; any other code leaves situacaoTipo
				// unset.
				switch (infoTEFCorresp.getOperCorrespondenteBancario()) {
				case 3379:
					correspBancario.setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo.RECEBIDO);
					break;

				case 3515:
					correspBancario.setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO);
					break;
				}

				OutrasOperacoesItem item = new OutrasOperacoesItem();
				outrasOperacoes.getItens().add(item);
				item.setOutrasOperacoes(outrasOperacoes);
				item.setObject(correspBancario);
				outrasOperItemDao.insert(item);

				if (outrasOperacoes.getItens().size() == 0) {
					deletaOutrasOperacoes();
				} else {
					switch (infoTEFCorresp.getOperCorrespondenteBancario()) {

					case 3379:
						// Code 3379 collects payments. Esc cancels the TEF transactions, rewrites
						// the item as CANCELADO, saves the operation as CANCELADA and leaves the
						// loop.
						while (outrasOperacoes.getValorRestante() > 0) {
							Finalizadora finalizadoraNova = solicitaFinalizadora();
							if (finalizadoraNova == null) {
								tefService.cancelaTransacoes(outrasOperacoes);
								correspBancario.setSituacaoTipo(
										CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO);
								item.setObject(correspBancario);
								outrasOperItemDao.update(item);
								outrasOperacoes.setSituacao(OutrasOperacoesSituacao.CANCELADA);
								outrasOperDao.update(outrasOperacoes);
								break;
							}

							try {
								doRegistraFinalizadora(finalizadoraNova, null, outrasOperacoes);
							} catch (Exception e) {
								trataErro(e);
								DaldanorLogger.error(
										"Classe = " + this.toString() + " / metodo = executaOperacao", e);
							}
						}
						break;

					// Code 3515 closes the operation at once; encerraOutrasOperacoes then marks it
					// CANCELADA and calls cancelaTEF because of the same code.
					case 3515:
						encerraOutrasOperacoes();
						break;
					}
				}

			} catch (Exception e) {
				// Any failure deletes the record; only non-user errors reach the generic handler.
				deletaOutrasOperacoes();
				if (!(e instanceof UserException)) {
					trataErro(e);
				}
			} finally {
				removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
				outrasOperacoes = null;
			}
		}
	}

	/**
	 * Menu between a withdrawal and its cancellation. An option other than 1 or 2 does nothing.
	 */
	public void operSaquePix() {

		if (solicitaAutorizador(Operacao.SAQUE_PIX) == null) {
			return;
		}

		List<Tuple2<Integer, String>> funcoesOutraOper = new ArrayList<>();
		funcoesOutraOper.add(new Tuple2<>(1, "1 - Saque PIX"));
		funcoesOutraOper.add(new Tuple2<>(2, "2 - Cancelamento Saque PIX"));

		EntradaDado.Dado opcao = solicitaOpcaoDado("Selecione uma função", funcoesOutraOper);
		if (opcao.isEsc()) {
			return;
		}

		int posicao = opcao.asInt();
		switch (posicao) {
		case 1:
			saquePix();
			break;
		case 2:
			cancelaPix();
			break;
		}
	}

	private void saquePix() {

		// Authorization is asked again, on top of the one already given in operSaquePix.
		if (solicitaAutorizador(Operacao.SAQUE_PIX) == null) {
			return;
		}

		tela.limpaMemoriaOperacao();
		adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);

		try {
			if (tefService.temTef()) {

				// The method with key 1 receives the withdrawal value negated, as the counterpart
				// of the PIX entry.
				Finalizadora dinheiro = finalizadoraDao.findKey(1);
				Finalizadora finalizadora;

				// Repeats while no SAQUE_PIX method is chosen and the operator confirms
				// continuing. Once a method is chosen, the body always returns.
				do {
					finalizadora = solicitaFinalizadora(FinalizadoraTipo.SAQUE_PIX);

					if (finalizadora != null) {
						DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
						info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.SAQUE_PIX);
						info.setCancelamento(false);
						info.setCoo(pdvDaldanor.getProximoCoo());
						info.setExibirQrCodeTela(finalizadora.isExibeQrCodeTela());

						infoTEFCorresp = tefService.correspondenteBancario(info);

						// On a TEF error the transactions are cancelled, a COO taken without an
						// operation is given back, and the flow ends.
						if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
							msgErro(infoTEFCorresp.getErro());
							tefService.cancelaTransacoes(
									(outrasOperacoes != null) ? outrasOperacoes : infoTEFCorresp);

							if (outrasOperacoes == null) {
								pdvDaldanor.setCooAnterior();
							}
							return;
						}

						if (infoTEFCorresp.isCancelado()) {
							msgErro("Operação cancelada");
							return;
						}

						if (finalizadora != null) {
							// With no operation loaded, salvaValoresSaquePix creates a FECHADA
							// SAQUE_PIX operation holding the PIX entry. The key-1 method is then
							// registered with the value negated, so a 100.00 withdrawal adds
							// -100.00. After that the header is saved, TEF is confirmed and the
							// operation is queued.
							FinalizadoraValor finalizadoraValor = salvaValoresSaquePix(finalizadora, false);
							doRegistraFinalizadora(dinheiro, null, outrasOperacoes,
									finalizadoraValor.getValor() * -1);
							outrasOperDao.update(outrasOperacoes);
							tefService.confirmaPendencias(outrasOperacoes);
							adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR,
									outrasOperacoes.getId(), outrasOperacoes);

							// imprimeApenasViaCliente reprints only the customer TEF slip.
							// Otherwise every slip is reprinted, each followed by a withdrawal
							// receipt.
							if (imprimeApenasViaCliente) {
								Impressoes.getInstance().reimpressaoTEF(finalizadoraValor.getViaTefCliente());
								Impressoes.getInstance().imprimirSacPix(finalizadoraValor);
							} else {
								for (String vias : finalizadoraValor.getViasTef()) {
									Impressoes.getInstance().reimpressaoTEF(vias);
									Impressoes.getInstance().imprimirSacPix(finalizadoraValor);
								}
							}
							aguardaEscMsg();
						}
						return;
					}
				} while (confirma(
						"Finalizadora de saque pix, não selecionada ou nao encontrada, deseja continuar?"));
			}
		} catch (Exception e) {
			// Only non-user errors reach the generic handler. A record already created is undone.
			if (!(e instanceof UserException)) {
				trataErro(e);
			}
			if (outrasOperacoes != null) {
				deletaOutrasOperacoes();
			}
		} finally {
			removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
			removeStatus(PdvStatus.ENTRANDO_OPERACOES);
			outrasOperacoes = null;
		}
	}

	/**
	 * The mode depends on outrasOperacoes, not on cancela. When it is null, a new SAQUE_PIX
	 * operation and its PIX entry are created from the stored TEF reply. When it is loaded, a TEF
	 * cancellation is requested and the entry is marked cancelled. Returns null when the
	 * cancellation fails or is aborted.
	 */
	private FinalizadoraValor salvaValoresSaquePix(final Finalizadora fv, final boolean cancela) {

		FinalizadoraValor valor = null;
		if (outrasOperacoes == null) {

			insereOutrasOperacoes(OutrasOperacoesTipo.SAQUE_PIX);
			// Uses getUltimoCoo instead of taking a new number.
			outrasOperacoes.setCoo(pdvDaldanor.getUltimoCoo());

			valor = FinalizadoraValor.newFinalizadoraValor();
			valor.setFinalizadora(fv);
			valor.setOutrasOperacoes(outrasOperacoes);
			valor.setValor(infoTEFCorresp.getValor());
			// Copies the TEF reply into the entry's documents, which are then inserted one by one
			// with their back-reference set.
			geraInfoRetornoTef(valor, infoTEFCorresp);
			finalizadoraValorDao.insert(valor);

			if (valor.getDocumentos().size() > 0) {
				for (FinalizadoraValorDoc fdv : valor.getDocumentos()) {
					fdv.setFinalizadoraValor(valor);
					finalizadoraValorDocDao.insert(fdv);
				}
			}
			// The operation is marked FECHADA and its payment list is replaced in memory by this
			// single entry. The header row is saved later by saquePix, after the cash leg is
			// added.
			outrasOperacoes.setSituacao(OutrasOperacoesSituacao.FECHADA);
			outrasOperacoes.getFinalizadoras().clear();
			outrasOperacoes.getFinalizadoras().add(valor);

			return valor;
		}

		if (tefService.temTef()) {
			DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
			info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.SAQUE_PIX);
			info.setCancelamento(true);
			info.setCoo(outrasOperacoes.getCoo());
			info.setValor(outrasOperacoes.getValorLiquido());

			// The cash leg is negative, so the first entry with a positive net value is taken; its
			// host NSU, when present, identifies the transaction to cancel.
			for (FinalizadoraValor finValor : outrasOperacoes.getFinalizadoras()) {
				if (finValor.getValorLiquido() > 0) {
					valor = finValor;
					String docNsu = finValor.getDocumentoString(FinalizadoraDocTipo.TEF_NSU_HOST);
					if (!StringUtil.nullOrEmpty(docNsu)) {
						info.setNsu(docNsu);
					}
					break;
				}
			}
			infoTEFCorresp = tefService.correspondenteBancario(info);
			if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
				msgErro(infoTEFCorresp.getErro());
				tefService.cancelaTransacoes((outrasOperacoes != null) ? outrasOperacoes : infoTEFCorresp);

				if (outrasOperacoes == null) {
					pdvDaldanor.setCooAnterior();
				}
				return null;
			}

			if (infoTEFCorresp.isCancelado()) {
				msgErro("Operação cancelada");
				return null;
			}

			// Marks the entry cancelled. The NSU_ORIGEM document keeps the old host NSU, the NSU
			// and host-NSU documents receive the values from the cancellation, and both
			// cancellation slips are stored as new documents.
			valor.setCancelado(true);

			FinalizadoraValorDoc docOrigem = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_NSU_ORIGEM);

			if (docOrigem == null) {
				docOrigem = new FinalizadoraValorDoc();
			}
			docOrigem.setFinalizadoraValor(valor);
			docOrigem.setDocTipo(FinalizadoraDocTipo.TEF_NSU_ORIGEM);
			String docNsu = valor.getDocumentoString(FinalizadoraDocTipo.TEF_NSU_HOST);
			if (!StringUtil.nullOrEmpty(docNsu)) {
				docOrigem.setValor(docNsu);
			}
			finalizadoraValorDocDao.insert(docOrigem);

			docOrigem = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_NSU);
			docOrigem.setValor(infoTEFCorresp.getNsu());
			finalizadoraValorDocDao.update(docOrigem);

			docOrigem = valor.getFinalizadoraDocValor(FinalizadoraDocTipo.TEF_NSU_HOST);
			docOrigem.setValor(infoTEFCorresp.getNsuHost());
			finalizadoraValorDocDao.update(docOrigem);

			docOrigem = new FinalizadoraValorDoc();
			docOrigem.setFinalizadoraValor(valor);
			docOrigem.setDocTipo(FinalizadoraDocTipo.TEF_VIA1_CANC);
			docOrigem.setValor(infoTEFCorresp.getVia1());
			finalizadoraValorDocDao.insert(docOrigem);

			docOrigem = new FinalizadoraValorDoc();
			docOrigem.setFinalizadoraValor(valor);
			docOrigem.setDocTipo(FinalizadoraDocTipo.TEF_VIA2_CANC);
			docOrigem.setValor(infoTEFCorresp.getVia2());
			finalizadoraValorDocDao.insert(docOrigem);

			finalizadoraValorDao.update(valor);

			// After the entry is saved, the operation becomes CANCELADA, pendencies are confirmed
			// and the operation is queued for sync.
			outrasOperacoes.setSituacao(OutrasOperacoesSituacao.CANCELADA);
			outrasOperDao.update(outrasOperacoes);

			tefService.confirmaPendencias(outrasOperacoes);
			adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR,
					outrasOperacoes.getId(), outrasOperacoes);
		}
		return valor;
	}

	/**
	 * For a SAQUE_PIX operation, builds a key-1 payment with the value negated, asks for its
	 * documents and inserts it. For any other type, the returned entry is new and unsaved.
	 */
	public FinalizadoraValor doRegistraFinalizadoraSaquePix(OutrasOperacoes outras, final Double valorPadrao) {

		final FinalizadoraValor fv = FinalizadoraValor.newFinalizadoraValor();

		if (outras.getTipo() == OutrasOperacoesTipo.SAQUE_PIX) {
			fv.setOutrasOperacoes(outras);
			fv.setFinalizadora(finalizadoraDao.findKey(1));
			fv.setValor(valorPadrao * -1d);
			solicitaDocumentos(fv);
			finalizadoraValorDao.insert(fv);
		}
		return fv;
	}

	private void cancelaPix() {

		// Looks up the operation to cancel; a null result or an operation already cancelled ends
		// here.
		outrasOperacoes = pesquisaOutrasOperacoes(OutrasOperacoesTipo.SAQUE_PIX);
		if (outrasOperacoes == null) {
			return;
		}

		try {
			Finalizadora finalizadora = null;
			// Uses the first payment whose method is of type SAQUE_PIX; finalizadora stays null
			// when there is none.
			for (FinalizadoraValor fv : outrasOperacoes.getFinalizadoras()) {
				if (fv.getFinalizadora().getTipo() == FinalizadoraTipo.SAQUE_PIX) {
					finalizadora = fv.getFinalizadora();
					break;
				}
			}

			// Cancel mode, because outrasOperacoes is loaded. A receipt is printed only when a
			// value comes back.
			FinalizadoraValor fv = salvaValoresSaquePix(finalizadora, true);

			if (fv == null) {
				return;
			}

			Impressoes.getInstance().imprimirSacPix(fv);

			aguardaEscMsg();
		} finally {
			outrasOperacoes = null;
		}
	}

	public void operMenuCartaoGift() {
		if (solicitaAutorizador(Operacao.CARTAO_GIFT) == null) {
			return;
		}

		List<Tuple2<Integer, String>> funcoes = new ArrayList<>();
		funcoes.add(new Tuple2<>(1, "1 - Compra de Gift Card"));
		funcoes.add(new Tuple2<>(2, "2 - Cancelamento Gift Card"));

		EntradaDado.Dado opcao = solicitaOpcaoDado("Selecione uma função", funcoes);
		if (opcao.isEsc()) {
			return;
		}

		// desabilitaTeste and habilitaTeste bracket whichever flow runs, and the finally restores
		// habilitaTeste.
		int posicao = opcao.asInt();
		try {
			tefService.desabilitaTeste();
			switch (posicao) {
			case 1:
				doCompraCartaoGiftCard();
				break;
			case 2:
				doCancelaCartaoGiftCard();
				break;
			}
		} finally {
			tefService.habilitaTeste();
		}
	}

	/**
	 * Buys a gift card. The TEF transaction comes first. Then an operation is recorded with one
	 * item, payments are collected until the loaded value is covered, slips are printed and the
	 * sync queue is sent to the server.
	 */
	private void doCompraCartaoGiftCard() {
		
		if (tefService.temTef()) {

			// The COO is taken before the TEF call; the error path gives it back.
			int coo = pdvDaldanor.getProximoCoo();
			DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
			info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.GIFT_CARD);
			info.setCoo(coo);
			infoTEFCorresp = tefService.correspondenteBancario(info);

			if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
				msgErro(infoTEFCorresp.getErro());
				tefService.cancelaTransacoes((outrasOperacoes != null) ? outrasOperacoes : infoTEFCorresp);

				if (outrasOperacoes == null) {
					pdvDaldanor.setCooAnterior();
				}
				return;
			}

			if (infoTEFCorresp.isCancelado()) {
				msgErro("Operação cancelada");
				return;
			}
			try {

				tefService.excluirArquivoRequest();
				CorrespondenteBancario gift = new CorrespondenteBancario();

				gift.setCodigoRede(Integer.parseInt(infoTEFCorresp.getCodigoRede()));
				gift.setNsu(infoTEFCorresp.getNsu());
				gift.setNsuHost(infoTEFCorresp.getNsuHost());
				gift.setNsuOrigem(infoTEFCorresp.getNsu());

				double valorDeRecarga = infoTEFCorresp.getValor();

				gift.setValor(valorDeRecarga);
				gift.setBin(infoTEFCorresp.getBin());
				gift.setNsuHost(infoTEFCorresp.getNsuHost());
				// The barcode here is the transaction date without slashes only.
				gift.setCodigoBarras(
						DateUtils.dateToStr(infoTEFCorresp.getDataHoraTransacao()).replace("/", ""));
				gift.setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo.RECEBIDO);
				gift.setVia1(infoTEFCorresp.getVia1());
				gift.setVia2(infoTEFCorresp.getVia2());

				// The operation is created only after TEF succeeded, so earlier exits leave no
				// record.
				insereOutrasOperacoes(OutrasOperacoesTipo.CARTAO_GIFT);

				atualizaInformacoesTela("Gift card", infoTEFCorresp);
				outrasOperacoes.setCoo(coo);
				OutrasOperacoesItem item = new OutrasOperacoesItem();
				outrasOperacoes.getItens().add(item);
				item.setObject(gift);
				item.setOutrasOperacoes(outrasOperacoes);
				outrasOperItemDao.insert(item);

				tela.limpaMemoriaOperacao();
				adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);
				Tela.get().adicionaMemoriaOperacao("Gift card - Finalizadoras");

				// This local saldo shadows the field. It drops by each registered payment's value,
				// so a 50.00 load paid as 30 + 20 ends at 0.
				double saldo = valorDeRecarga;
				try {
					while (saldo > 0) {
						Finalizadora finalizadoraNova = solicitaFinalizadora(
								"Valor Restante: R$ " + StringUtil.formatDecimal(2, saldo));
						if (finalizadoraNova == null) {
							// Confirming deletes the operation, and deletaOutrasOperacoes also
							// cancels its TEF transactions.
							if (confirma("Deseja cancelar o recebimento do gift card?")) {
								deletaOutrasOperacoes();
								return;
							}
						}

						if (finalizadoraNova != null) {
							FinalizadoraValor fv = doRegistraFinalizadora(finalizadoraNova, null,
									outrasOperacoes);
							if (fv != null) {
								saldo -= fv.getValor();
							}
						}
					}
				} finally {
					removeStatus(PdvStatus.ENTRANDO_OPERACOES);
					removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
				}

				if (!infoTEFCorresp.isCancelado()) {
					if (imprimeApenasViaCliente) {
						Impressoes.getInstance().reimpressaoTEF(infoTEFCorresp.getVia1());
					} else {
						Impressoes.getInstance().reimpressaoTEF(infoTEFCorresp.getVia1());
						Impressoes.getInstance().reimpressaoTEF(infoTEFCorresp.getVia2());
					}

					adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR,
							outrasOperacoes.getId(), outrasOperacoes);

					// Unlike the other flows, the sync queue is sent to the server right away.
					DaldanorSincronizacao.getInstance().enviarFilaServidor();

					aguardaEscMsg();
				} else {
					tefService.cancelaTransacoes(outrasOperacoes);

					if (outrasOperacoes != null) {
						deletaOutrasOperacoes();
					} else {
						pdvDaldanor.setCooAnterior();
					}
				}

			} catch (Exception e) {
				// If the operation exists it is undone. Otherwise the TEF transaction is cancelled
				// from the reply and the COO is given back.
				trataErro(e);
				if (outrasOperacoes != null) {
					deletaOutrasOperacoes();
				} else {
					tefService.cancelaTransacoes(infoTEFCorresp);
					pdvDaldanor.setCooAnterior();
				}
				DaldanorLogger.error("Ocorreu um erro ao realizar a rotina de gift card", e);
			} finally {
				// Screen item fields are cleared and outrasOperacoes dropped in every case.
				tela.limpaCamposItem();
				tela.limpaControlesVenda();
				outrasOperacoes = null;
			}
		}
	}

	/**
	 * Cancels a gift card operation through TEF, using the host NSU stored in its item (with
	 * several items, the last one).
	 */
	private void doCancelaCartaoGiftCard() {
		outrasOperacoes = pesquisaOutrasOperacoes(OutrasOperacoesTipo.CARTAO_GIFT);
		if (outrasOperacoes == null) {
			return;
		}
		try {
			if (!tefService.temTef()) {
				return;
			}

			DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
			info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.GIFT_CARD);
			info.setCancelamento(true);
			info.setCoo(outrasOperacoes.getCoo());
			info.setValor(outrasOperacoes.getValorLiquido());

			for (OutrasOperacoesItem item : outrasOperacoes.getItens()) {
				CorrespondenteBancario gift = (CorrespondenteBancario) outrasOperacoes
						.carregaClazzDecode(item.getDocumento());
				info.setNsu(gift.getNsuHost());
			}
			infoTEFCorresp = tefService.correspondenteBancario(info);
			if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
				msgErro(infoTEFCorresp.getErro());
				tefService.cancelaTransacoes(infoTEFCorresp);
				if (outrasOperacoes == null) {
					pdvDaldanor.setCooAnterior();
				}
				return;
			}

			// On success the TEF is reverted, the operation is marked CANCELADA, each item's
			// record is rewritten as CANCELADO, and the operation is saved, confirmed, queued and
			// printed. Errors in this block are only reported.
			if (!infoTEFCorresp.isCancelado()) {
				try {
					cancelaTEF(outrasOperacoes);
					outrasOperacoes.setTipo(OutrasOperacoesTipo.CARTAO_GIFT);
					outrasOperacoes.setSituacao(OutrasOperacoesSituacao.CANCELADA);
					for (OutrasOperacoesItem item : outrasOperacoes.getItens()) {
						CorrespondenteBancario gift = DaldanorGson.getGson().fromJson(item.getDocumento(),
								CorrespondenteBancario.class);
						gift.setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO);
						item.setObject(gift);
						outrasOperItemDao.update(item);
					}
					outrasOperDao.update(outrasOperacoes);

					tefService.confirmaPendencias(outrasOperacoes);
					adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR,
							outrasOperacoes.getId(), outrasOperacoes);

					imprimir();
				} catch (Exception e) {
					trataErro(e);
				}
			} else {
				msgErro("Operação cancelada");
			}
		} finally {
			outrasOperacoes = null;
			// Also closes any processing dialog left open.
			tela.fechaMensagemProcessando();
		}
	}

	/**
	 * Finds an operation of the given type in three ways: the latest one locally, ordered by
	 * dataHora and then id descending; one from another PDV by date, PDV and COO through the
	 * server; or a local one by COO. Cancelled operations are refused, except on the other-PDV
	 * branch, which returns before that check.
	 */
	public OutrasOperacoes pesquisaOutrasOperacoes(OutrasOperacoesTipo tipo) {
		// This local variable shadows the field; the caller assigns the result.
		OutrasOperacoes outrasOperacoes = null;
		String descricao = tipo.getDescricao();
		if (confirma("Deseja buscar o último " + descricao + "?")) {
			outrasOperacoes = outrasOperDao
					.firstResult("tipo = " + " " + tipo.getCodigo() + " order by dataHora desc, id desc");

		}
		if (outrasOperacoes == null) {

			if (confirma("Deseja buscar em outro PDV?")) {
				Date data;
				// Asks until a valid date is given; Esc returns null.
				do {
					EntradaDado.Dado dado = solicitaDado("Informe a data do " + descricao, TipoDado.DATA, "");
					if (dado.isEsc()) {
						return null;
					}
					Date dataOutrasOperacoes = dado.asDate();
					if (dataOutrasOperacoes == null) {
						alertaDialogo("Data do " + descricao + " inconsistente");
					}
					data = dataOutrasOperacoes;

				} while (data == null);

				Integer pdv = solicitaInteiro("Informe o PDV");
				Integer coo = solicitaInteiro("Informe o COO");

				outrasOperacoes = DaldanorSincronizacao.getInstance().buscaOutrasOperacoesPdv(coo, pdv, data);
				if (outrasOperacoes == null) {
					msgErro(descricao + " não encontrado: " + coo);
					return null;
				}

				return outrasOperacoes;

			} else {
				Integer coo = solicitaInteiro("Informe o COO");
				// A null or zero COO ends the search.
				if (coo == null || coo == 0) {
					return null;
				}
				outrasOperacoes = outrasOperDao.findByAttribute("coo", coo);
				if (outrasOperacoes == null) {
					msgErro(descricao + " não encontrada : " + coo);
					return null;
				}
			}
		}
		if (outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.CANCELADA) {
			msgErro(descricao + " já cancelado");
			return null;
		}
		return outrasOperacoes;

	}

	/**
	 * A non-empty item selects the option directly and must be numeric; otherwise a menu is shown.
	 * The finally restores the self-checkout initial panel unless the PDV is blocked, and always
	 * calls habilitaTeste.
	 */
	public void operVendaGas(String item) {

		Usuario autorizador = solicitaAutorizador(Operacao.VENDA_GAS);
		if (autorizador == null) {
			return;
		}
		int posicao;
		if (StringUtil.nullOrEmpty(item)) {

			List<Tuple2<Integer, String>> funcoesOutraOper = new ArrayList<>();
			funcoesOutraOper.add(new Tuple2<>(1, "1 - Venda Ultragaz"));
			funcoesOutraOper.add(new Tuple2<>(2, "2 - Cancelamento Venda Ultragaz"));

			EntradaDado.Dado opcao = solicitaOpcaoDado("Selecione uma função", funcoesOutraOper);
			if (opcao.isEsc()) {
				return;
			}
			posicao = opcao.asInt();
		} else {
			posicao = Integer.parseInt(item);
		}

		tefService.desabilitaTeste();
		try {
			switch (posicao) {
			case 1:
				vendaUltragaz(autorizador);
				break;
			case 2:
				cancelaVendaGas(autorizador);
				break;
			}
		} finally {
			if (pdvDaldanor.isSelfCheckout() && !PdvDaldanor.get().isPdvBloqueado()) {
				pdvDaldanor.clearStatusCliente();
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao());
			}
			tefService.habilitaTeste();
		}
	}

	/**
	 * Wraps doVendaGas with the entry status. The finally clears the status flags, the item fields
	 * and outrasOperacoes.
	 */
	public void vendaUltragaz(Usuario autorizador) {
		opValida(Operacao.VENDA_GAS);
		tela.limpaMemoriaOperacao();
		adicionaStatus(PdvStatus.ENTRANDO_OPERACOES);

		try {
			doVendaGas();
		} finally {
			removeStatus(PdvStatus.ENTRANDO_OPERACOES);
			removeStatus(PdvStatus.REGISTRANDO_FINALIZADORA);
			tela.limpaCamposItem();
			tela.limpaControlesVenda();
			outrasOperacoes = null;
		}
	}

	/**
	 * Sells a gas voucher. The TEF transaction comes first and its slips print at once. Then an
	 * operation with one VendaValeGas item is recorded, payments are collected until nothing
	 * remains open, and the CRM is notified when the operation ends FECHADA.
	 */
	private void doVendaGas() {
		if (tefService.temTef()) {
			int coo = pdvDaldanor.getProximoCoo();
			DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
			info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.VALE_GAS);
			info.setCoo(coo);
			infoTEFCorresp = tefService.correspondenteBancario(info);
			if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
				msgErro(infoTEFCorresp.getErro());
				tefService.cancelaTransacoes((outrasOperacoes != null) ? outrasOperacoes : infoTEFCorresp);
				if (outrasOperacoes == null) {
					pdvDaldanor.setCooAnterior();
				}
				return;
			}

			if (infoTEFCorresp.isCancelado()) {
				msgErro("Operação cancelada");
				return;
			}

			Impressoes.getInstance().reimpressaoTEF(infoTEFCorresp.getVia1());
			if (!imprimeApenasViaCliente) {
				Impressoes.getInstance().reimpressaoTEF(infoTEFCorresp.getVia2());
			}
			tefService.excluirArquivoRequest();

			insereOutrasOperacoes(OutrasOperacoesTipo.VENDA_GAS);
			outrasOperacoes.setCoo(coo);
			VendaValeGas ultragaz = new VendaValeGas();
			String codigoRede = infoTEFCorresp.getCodigoRede();
			// A missing network code is stored as 0.
			ultragaz.setCodigoRede((!StringUtil.nullOrEmpty(codigoRede)) ? Integer.parseInt(codigoRede) : 0);
			ultragaz.setNsu(infoTEFCorresp.getNsu());
			ultragaz.setNsuHost(infoTEFCorresp.getNsuHost());
			ultragaz.setNsuOrigem(infoTEFCorresp.getNsu());
			ultragaz.setValor(infoTEFCorresp.getValor());
			ultragaz.setVia1(infoTEFCorresp.getVia1());
			ultragaz.setVia2(infoTEFCorresp.getVia2());
			ultragaz.setCodigoEstabelecimento(infoTEFCorresp.getCodigoEstabelecimento());
			ultragaz.setDescricaoProduto(infoTEFCorresp.getDescricaoProduto());

			OutrasOperacoesItem item = new OutrasOperacoesItem();
			item.setOutrasOperacoes(outrasOperacoes);
			item.setObject(ultragaz);
			outrasOperacoes.getItens().add(item);
			outrasOperItemDao.insert(item);

			atualizaInformacoesTela("Vale Gás", infoTEFCorresp);
			tela.limpaMemoriaOperacao();

			Tela.get().adicionaMemoriaOperacao("Vale Gás - Finalizadoras");
			while (outrasOperacoes.getValorRestante() > 0) {
				Finalizadora finalizadora = solicitaFinalizadora();
				// Confirmed cancellation keeps the record rather than deleting it. TEF is
				// cancelled, the situation becomes CANCELADA, the COO moves to cooCancelado and is
				// set to 0, and the operation is queued for sync.
				if (finalizadora == null && confirma("Deseja cancelar a Operação?")) {
					mensagem("Utilize o documento do TEF para cancelamento do Vale Gás");
					tefService.cancelaTransacoes(outrasOperacoes);

					ultragaz.setSituacaoTipo(CorrespondenteBancario.CorrespondenteBancarioTipo.CANCELADO);
					outrasOperacoes.setSituacao(OutrasOperacoesSituacao.CANCELADA);
					outrasOperacoes.setCooCancelado(outrasOperacoes.getCoo());
					outrasOperacoes.setCoo(0);
					outrasOperDao.update(outrasOperacoes);

					adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR,
							outrasOperacoes.getId(), outrasOperacoes);
					return;
				}

				try {
					doRegistraFinalizadora(finalizadora, null, outrasOperacoes);
					if (infoTEFCorresp.isCancelado()) {
						msgErro("Transação do Tef cancelada");
					} else {
						// Shows the amount paid so far, which is the net value minus the amount
						// still open.
						adicionaMemoriaFinalizadora(finalizadora,
								(outrasOperacoes.getValorLiquido() - outrasOperacoes.getValorRestante()));
					}
				} catch (Exception e) {
					// After a registration error the operator either continues collecting payments
					// or undoes the whole operation.
					if (confirma("Problema ao registrar a finalizadora, deseja continuar?")) {
						continue;
					}
					deletaOutrasOperacoes();
					return;
				}
			}

			// insereOutrasOperacoes starts the operation as ABERTA. The CRM is notified only if
			// the operation is FECHADA when the loop ends.
			if (outrasOperacoes.getSituacao() == OutrasOperacoesSituacao.FECHADA) {
				enviaValeGasCRM();
			}
		}
	}

	/**
	 * Fires the workflow event before customer identification. If the local context holds a
	 * customer CPF/CNPJ, it is stored on the operation, the voucher is sent to every active CRM
	 * service, and the operation is saved and queued. The event after identification fires in
	 * every case.
	 */
	private void enviaValeGasCRM() {
		
		notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_ANTES, "VALEGAS");
		
		String cpfCnpj = pdvDaldanor.getPdvLocal().getCtxCpfCnpjCliente();

		if (!StringUtil.nullOrEmpty(cpfCnpj)) {

			outrasOperacoes.setCpfCnpj(cpfCnpj);
			CrmValeGas crmValeGas = CrmUtils.outrasOperacoesToCrmValeGas(outrasOperacoes);
			CrmService.getInstance().executaTodosAtivosServicos(pdvDaldanor.getPdv(),
					crmTipo -> CrmService.getInstance().enviaValeGasCrm(crmValeGas, crmTipo));
			
			outrasOperDao.update(outrasOperacoes);
			adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR, outrasOperacoes.getId(), outrasOperacoes);
		}
		
		notificaEvento(TipoEventoWorkFlow.IDENTIFICA_CLIENTE_CRM_APOS);
	}

	/**
	 * Fills the item fields with the label and the TEF value, formatted by Double.toString (for
	 * example 25.0), and sets the quantity to 1.
	 */
	private void atualizaInformacoesTela(final String descricaoVisual, final DaldanorInfoTEF infoTEF) {
		tela.setTexto(ComponenteSistema.DESCRICAO_PRODUTO, descricaoVisual);
		tela.setTexto(ComponenteSistema.CODIGO_DESCRICAO_PRODUTO, descricaoVisual);
		tela.setTexto(ComponenteSistema.TOTAL_VENDA, Double.toString(infoTEF.getValor()));
		tela.setTexto(ComponenteSistema.VALOR_UNITARIO_LIQUIDO, Double.toString(infoTEF.getValor()));
		tela.setTexto(ComponenteSistema.VALOR_UNITARIO_PRODUTO, Double.toString(infoTEF.getValor()));
		tela.setQtde(ComponenteSistema.QUANTIDADE, 1.0);
	}

	/**
	 * Cancels a gas voucher sale through TEF, passing the authorizer. On success, the cancellation
	 * NSUs are stored on the item, the operation is dated, marked CANCELADA with the next COO as
	 * cooCancelado, confirmed, queued and printed.
	 */
	private void cancelaVendaGas(final Usuario autorizador) {

		outrasOperacoes = pesquisaOutrasOperacoes(OutrasOperacoesTipo.VENDA_GAS);
		if (outrasOperacoes == null) {
			return;
		}

		if (tefService.temTef()) {

			DaldanorInfoTefCorrespondente info = new DaldanorInfoTefCorrespondente();
			info.setTipo(DaldanorInfoTefCorrespondente.CorrespBancarioTipo.VALE_GAS);
			info.setCancelamento(true);
			info.setCoo(outrasOperacoes.getCoo());
			info.setValor(outrasOperacoes.getValorLiquido());
			info.setAutorizador(autorizador);

			VendaValeGas ultragaz = null;
			OutrasOperacoesItem item = null;
			// The request uses the host NSU of the last item, and that item is the one updated
			// below.
			for (OutrasOperacoesItem itemUltragas : outrasOperacoes.getItens()) {
				ultragaz = outrasOperacoes.carregaClazzDecode(itemUltragas.getDocumento());
				info.setNsu(ultragaz.getNsuHost());
				item = itemUltragas;
			}
			infoTEFCorresp = tefService.correspondenteBancario(info);
			if (!StringUtil.nullOrEmpty(infoTEFCorresp.getErro())) {
				msgErro(infoTEFCorresp.getErro());
				tefService.cancelaTransacoes((outrasOperacoes != null) ? outrasOperacoes : infoTEFCorresp);
				return;
			}

			if (infoTEFCorresp.isCancelado()) {
				msgErro("Operação cancelada");
				return;
			}

			Date dataFinanceira = PdvDaldanor.get().getPdvLocal().getDataFinanceira();

			// Uses the current time when the PDV's financial date is today. Otherwise it uses the
			// last instant of the financial date, keeping the cancellation on that day.
			Date data = DateUtils.sameDateIgnoreTime(dataFinanceira, new Date())
					? new Date()
					: DateUtils.lastTimeDay(dataFinanceira);

			outrasOperacoes.setDataHora(data);

			cancelaTEF(outrasOperacoes);
			String codigoRede = infoTEFCorresp.getCodigoRede();
			ultragaz.setCodigoRede((!StringUtil.nullOrEmpty(codigoRede)) ? Integer.parseInt(codigoRede) : 0);
			ultragaz.setNsuHostCancelamento(infoTEFCorresp.getNsuHost());
			ultragaz.setNsuOrigem(infoTEFCorresp.getNsuOrigem());
			ultragaz.setNsuPdvCancelamento(infoTEFCorresp.getNsu());
			ultragaz.setNsuPdvOrigCancelamento(infoTEFCorresp.getNsu());

			// The supervisor id is stored only when the TEF reply returns an authorizer.
			Usuario supervisor = infoTEFCorresp.getAutorizador();
			if (supervisor != null) {
				ultragaz.setAutorizadorId(supervisor.getId());
			}
			item.setObject(ultragaz);
			outrasOperItemDao.update(item);

			outrasOperacoes.setSituacao(OutrasOperacoesSituacao.CANCELADA);
			outrasOperacoes.setCooCancelado(pdvDaldanor.getProximoCoo());
			outrasOperDao.update(outrasOperacoes);

			tefService.confirmaPendencias(outrasOperacoes);
			adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_OUTRAS_OPERACOES_SERVIDOR,
					outrasOperacoes.getId(), outrasOperacoes);

			imprimir();
			aguardaEscMsg();
		}
	}

}

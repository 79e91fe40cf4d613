/*
 * Runs weight control for a self-checkout terminal, extending the basic self-service workflow. A
 * cyclic job started by iniciaServicoStatus reads a stable scale weight every 300 ms, subtracts
 * the saved tare and hands the result to processaPesoAtual. That method checks it against an
 * expected window (pesoMinimoEsperado..pesoMaximoEsperado) or against the last recorded total.
 * Sale events (item registered, item cancelled, sale closed or cancelled, application start) set
 * that window and the flags validaControlePeso, aguardandoPeso and aguardandoAjudaPeso. The job,
 * the event handlers and the public release methods all change this state inside
 * synchronized(this). The running total is kept in pdvLocal through setUltimoPeso, so a restart
 * can resume from it.
 */
package daldanor.pdv.workflow;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utils;
import daldanor.controller.TipoStatusCliente;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaItemDao;
import daldanor.dispositivos.DaldanorBalanca;
import daldanor.entidades.Configs;
import daldanor.entidades.Liberacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.TipoControlePesoSelf;
import daldanor.entidades.TipoMercadoria;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.job.Jobs;
import daldanor.tela.AcaoBotao;
import daldanor.tela.ComponenteSistema;
import daldanor.tela.Tela;

import java.util.List;

public class WorkFlowSelfService extends WorkFlowSelfServiceBasico {

	private DaldanorBalanca balancaSelf;
	private PdvLocalDao pdvLocalDao;
	private VendaItemDao vendaItemDao;

	/**
	 * Read once when the instance is built; used as the ± tolerance around every expected weight
	 * and as the limit for automatic tare.
	 */
	private double configMargemErroBalanca = controller.getConfigService().asDouble(Configs.SELF_MARGEM_PESO_BALANCA);
	/**
	 * Seconds a mismatched item weight may persist before help is requested; zero or less turns
	 * the timeout off in processaPesoComItem.
	 */
	private int configTempoEsperaAjudaFiscal = controller.getConfigService().asInt(Configs.SELF_TEMPO_ESPERA_AJUDA_FISCAL);

	/**
	 * Millis when the current item's mismatch was first seen; zero means no timer is running, and
	 * limpaVariaveisLocais resets it.
	 */
	protected long inicioTempoAjuda;

	/**
	 * Last stable reading minus the saved tare, written by the cyclic job and read by every
	 * comparison and by the release methods.
	 */
	protected double pesoAtual;
	protected double pesoMinimoEsperado;
	protected double pesoMaximoEsperado;

	protected boolean validaControlePeso;
	protected boolean aguardandoAjudaPeso;
	protected boolean aguardandoPeso;

	/**
	 * True when the pending item has a known unit weight or is fractional, so its window can be
	 * computed; otherwise conferePeso only requires the weight to rise.
	 */
	private boolean mercadoriaConferePeso;
	/**
	 * Set after a sale closes or is cancelled, so conferePeso accepts any reading below the
	 * negative margin while goods are removed.
	 */
	private boolean encerrandoCancelandoVenda;
	/**
	 * Cleared by liberaBalancaErro so a device error stops raising the help panel every cycle.
	 */
	private boolean validaControleBalancaErro;

	/**
	 * Item whose weight is still awaited; null means the wait, if any, is for the whole sale's
	 * weight rather than one item.
	 */
	protected VendaItem itemAtualConferencia;

	public WorkFlowSelfService() {
		super();
		balancaSelf = controller.getBalancaSelf();
		pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
		vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
	}

	/**
	 * Adds a CANCELAMENTO_ITEM_ANTES event to the base list so item cancellations reach
	 * doNotificaEventoLocal before they happen.
	 */
	@Override
	protected List<WorkFlowEvento> controle() {
		List<WorkFlowEvento> ret = super.controle();
		WorkFlowEvento ev = new WorkFlowEvento(TipoEventoWorkFlow.CANCELAMENTO_ITEM_ANTES, null, true);
		ret.add(ev);
		return ret;
	}

	@Override
	protected void doAcaoLocal(AcaoBotao ab) {
		// Button actions take the same lock as the cyclic job, so they never run in the middle of
		// a weight check.
		synchronized (this) {
			super.doAcaoLocal(ab);
		}
	}

	@Override
	protected void doIniciaOperacao() {
		super.doIniciaOperacao();

		// The scale is switched on before the tare reading because executaTaraAuto reads it right
		// away.
		ativaBalanca();
		executaTaraAuto();

		// A new operation starts from an empty scale: the total is reset and the window becomes
		// ±margin around zero.
		setUltimoPeso(0);
		definePesoEsperadoBalanca();
		validaControlePeso = true;
	}

	@Override
	public void doFechaPainelFiscal() {
		super.doFechaPainelFiscal();
		synchronized (this) {
			aguardandoAjudaPeso = false;
		}
	}

	@Override
	protected void doEncerraAjuda() {
		super.doEncerraAjuda();
		synchronized (this) {
			aguardandoAjudaPeso = false;
		}
	}

	@Override
	protected boolean doNotificaEventoLocal(TipoEventoWorkFlow evento, Object valorInformado) {
		super.doNotificaEventoLocal(evento, valorInformado);
		DaldanorLogger.logDebugger(TagPdv.SELF, "Inicio Evento: " + evento);

		boolean ret = true;

		switch (evento) {
		case CANCELAMENTO_ITEM_ANTES:
			if (validaControlePeso) {
				ret = cancelamentoItemAntes(valorInformado);
			}
			break;
		default:
			break;
		}

		DaldanorLogger.logDebugger(TagPdv.SELF, "Fim Evento: " + evento);
		return ret;
	}

	@Override
	protected void evAberturaVendaApos() {
		super.evAberturaVendaApos();
		// If a weight is still awaited from the previous sale, the scale and validation are
		// already in the needed state and are left alone.
		if (!aguardandoPeso) {
			ativaBalanca();
			validaControlePeso = true;
		}
	}

	@Override
	protected void evCancelamentoItemApos(VendaItem vendaItem) {
		if (validaControlePeso) {
			cancelamentoItemApos(vendaItem);
		}
	}

	@Override
	protected void evAberturaVendaAntes() {
		// Validation is paused while the sale opens; evAberturaVendaApos turns it back on.
		desligaLeitor();
		validaControlePeso = false;
	}

	@Override
	protected void evRegistroItemApos(VendaItem vendaItem) {

		// Returnable containers skip both the base handling and weight control.
		if (vendaItem.getMercadoria().getTipo() == TipoMercadoria.VASILHAME) {
			return;
		}

		super.evRegistroItemApos(vendaItem);
		if (validaControlePeso) {
			Mercadoria m = vendaItem.getMercadoria();
			if (isControlaOuNaoControlaColocaBalanca(m)) {
				// An item that already carries a weight release is not weighed again.
				if (vendaItem.getLiberacao(Operacao.LIBERA_PESO_SELF) == null) {
					synchronized (this) {
						// Under the lock the job sees item, window, AGUARDANDO_PESO status and the
						// disabled reader as one change, so it cannot check a half-set window.
						itemAtualConferencia = vendaItem;
						preenchePesoMercadoriaAtual();
						adicionaAguardandoPeso();
						desligaLeitor();
						aguardandoPeso = true;
						atualizaDetalhesSelf();
					}
				}
			} else {
				// Items marked as not going on the scale get a pause and a message instead of a
				// weight check.
				processaItemNaoControlaNaoColocaBalanca();
			}
			DaldanorLogger.logDebugger(TagPdv.SELF, "Registro do item, codigo informado: " + vendaItem.getCodigoInformado() + " | Tipo de controle: " + m.getControlePesoSelf());
		}
	}

	/**
	 * Shows the configured panel if the screen has one, otherwise a processing message; the reader
	 * is off for 5 seconds so no new item is scanned meanwhile, and this call blocks for that
	 * time.
	 */
	protected void processaItemNaoControlaNaoColocaBalanca() {

		boolean contemPainel = Tela.get().getStatusPaineisCriados().contains(TipoStatusCliente.SYS_PAINEL_NAO_COLOCA_MERCADORIA.getDescricao());
		if (contemPainel) {
			pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_NAO_COLOCA_MERCADORIA);
		} else {
			Tela.get().mostraMensagemProcessando("Mercadoria sem controle de peso, por favor coloque ao lado.");
		}

		desligaLeitor();
		Utils.sleep(5000);
		ligaLeitor();

		if (contemPainel) {
			pdvDaldanor.clearStatusCliente();
		} else {
			Tela.get().fechaMensagemProcessando();
		}
	}

	@Override
	protected void evFechamentoCaixaApos() {
		super.evFechamentoCaixaApos();

		// On till close the lights go off, the scale is released and validation stops, so the job
		// does nothing until the next operation.
		apagaTodos();
		desativaBalanca();
		validaControlePeso = false;
	}

	@Override
	protected void evInicioAplicacao() {
		super.evInicioAplicacao();

		// After a restart with a sale still open, weight control resumes from the total stored in
		// pdvLocal.
		Venda venda = pdvLocal.getVendaAtiva();
		if (venda != null && venda.getSituacao().equivalente(VendaSituacao.ABERTA)) {
			acendeAmarelo();

			VendaItem ultimoItem = venda.getUltimoItem();
			// If the last item is weighed but has no stored weight and no release, the wait for it
			// starts again; otherwise the window is ±margin around the stored total.
			if (ultimoItem != null && isControlaOuNaoControlaColocaBalanca(ultimoItem.getMercadoria()) && isPesoMercadoriaSelfZero(ultimoItem)) {
				itemAtualConferencia = ultimoItem;
				preenchePesoMercadoriaAtual();
				aguardandoPeso = true;
				desligaLeitor();
			} else {
				pesoMinimoEsperado = retornaUltimoPeso() - configMargemErroBalanca;
				pesoMaximoEsperado = retornaUltimoPeso() + configMargemErroBalanca;
			}
			ativaBalanca();

			validaControlePeso = true;
		}

		// Device-error checking is always re-enabled at start, even when no sale was open.
		validaControleBalancaErro = true;
		atualizaDetalhesSelf();
		iniciaServicoStatus();
	}

	@Override
	protected void evCancelamentoEncerramentoVendaApos(Venda venda) {
		synchronized (this) {
			// The weight check runs when either the COO or the cancelled COO is zero; otherwise
			// the start panel is shown right away.
			if (venda != null && (venda.getCoo() == 0 || venda.getCooCancelado() == 0)) {
				validaControlePeso = true;
				encerrandoCancelandoVenda = true;

				// Passing true also ends any open help request before the new wait starts.
				limpaVariaveisLocais(true);
				desligaLeitor();
				// With weighed goods still in the sale, the window becomes ±margin around zero, so
				// the customer must empty the scale; with only unweighed goods it is exactly 0..0.
				if (!verificaSeHaSomenteItensQueNaoControle(venda)) {
					definePesoEsperadoBalanca();
				} else {
					pesoMinimoEsperado = 0;
					pesoMaximoEsperado = 0;
					DaldanorLogger.logDebugger(TagPdv.SELF, "Define peso esperado entre " + pesoMinimoEsperado + " e " + pesoMaximoEsperado);
				}
				// atualizaDetalhesSelf reads the scale and can throw after ten failed attempts;
				// then aguardandoPeso stays unchanged and only a log line is written.
				try {
					atualizaDetalhesSelf();
					aguardandoPeso = true;
				} catch (Exception e) {
					DaldanorLogger.logDebugger(TagPdv.SELF, "Falha aguardando peso por n\u00famero de tentativas.");
				}
			} else {
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
			}
		}
	}

	/**
	 * Returns false as soon as one item that is not cancelled is CONTROLA or
	 * NAO_CONTROLA_COLOCA_BALANCA; an empty sale returns true.
	 */
	private boolean verificaSeHaSomenteItensQueNaoControle(Venda venda) {
		for (VendaItem vendaItem : venda.getItens()) {
			if (!vendaItem.isCancelado()) {
				if (Utils.in(vendaItem.getMercadoria().getControlePesoSelf(), new Object[] { TipoControlePesoSelf.CONTROLA, TipoControlePesoSelf.NAO_CONTROLA_COLOCA_BALANCA })) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void evPreparaNovaVenda() {
		synchronized (this) {
			// While the scale must still settle, the start panel is held back; processaPesoSemItem
			// shows it once the weight matches.
			if (!aguardandoPeso) {
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
			}
		}
	}

	@Override
	protected void evAlteracaoStatusCliente(String status) {
		DaldanorLogger.logDebugger(TagPdv.SELF, "In\u00edcio processa status cliente: " + status);

		synchronized (this) {
			// With the till closed no status change affects the scale.
			if (!pdvDaldanor.contemStatus(PdvStatus.CAIXA_FECHADO)) {

				if (status != null) {
					// Going back to the start panel turns off reader, scale and validation and
					// clears the session authorizer, leaving the terminal idle.
					if (status.equals(TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao())) {
						desligaLeitor();
						desativaBalanca();
						validaControlePeso = false;
						encerrandoCancelandoVenda = false;
						emOperacao = false;
						acendeVerde();
						pdvDaldanor.setVerificaTempoInatividade(false);
						validaControleBalancaErro = true;
						controller.limpaAutorizadorSessao();
					}
				} else {
					aguardandoAjudaPeso = false;
					desativaControleSelf = false;
					if (pdvDaldanor.statusAtual() == PdvStatus.CAIXA_ABERTO) {
						if (emOperacao) {
							pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA);
						} else {
							pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
						}
					} else if (pdvDaldanor.statusAtual() == PdvStatus.REGISTRANDO_ITEM) {
						ligaLeitor();
					}
				}
			}
		}

		DaldanorLogger.logDebugger(TagPdv.SELF, "Fim processa status cliente: " + status);
	}

	@Override
	protected void iniciaServicoStatus() {
		// Every 300 ms: first the locked checks for a destined-larger release and for a scale
		// device error, then, if control is active, a fresh reading.
		Jobs.registerCyclicMillis(300, () -> {

			synchronized (this) {
				if (aguardandoFiscalLibDestinadoMaior && !desativaControleSelf) {
					mostraPainelMercadoriaDestinadaMaior();
				}

				if (validaControleBalancaErro && balancaSelf.getDaldanorSerial().isErroDispositivo() && !desativaControleSelf) {
					solicitaAjudaFiscal(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL_ERRO_BALANCA, "Balan\u00e7a em erro, por favor aguarde o fiscal tomar uma decis\u00e3o");
					desativaControleSelf = true;
					atualizaDetalhesSelf();
				}
			}

			// The reading happens outside the lock because it can take several tries;
			// processaPesoAtual checks the flags again under the lock, as they may change
			// meanwhile.
			if (validaControlePeso && !aguardandoFiscalLibDestinadoMaior && !desativaControleSelf) {

				// Peso atual da balança descontada a tara salva
				pesoAtual = retornaPesoEstabilizado(retornaNumeroAmostras()) - pdvLocal.getTaraPesoSelf();
				processaPesoAtual();
			}
		});
	}

	private void processaPesoAtual() {

		synchronized (this) {
			// Repeats the job's guard, since a handler may have changed these flags during the
			// unlocked reading.
			if (!validaControlePeso || desativaControleSelf || aguardandoFiscalLibDestinadoMaior) {
				return;
			}

			boolean confere = conferePeso();

			// When the max-weight panel is showing, "#retornar" is sent each cycle; if the reading
			// is still infinite the checks below show the panel again.
			if (pdvDaldanor.getStatusCliente() != null && pdvDaldanor.getStatusCliente().equals(TipoStatusCliente.SYS_PAINEL_PESO_MAXIMO_ATINGIDO.getDescricao())) {
				pdvDaldanor.setStatusCliente("#retornar");
			}

			// Three cases: waiting for a specific item, waiting for the sale total to settle, or
			// no wait, where any change counts as tampering.
			if (aguardandoPeso) {
				if (itemAtualConferencia != null) {
					processaPesoComItem(confere);
				} else {
					processaPesoSemItem(confere);
				}
			} else {
				processaBalancaViolada(confere);
			}
		}
	}

	/**
	 * Sample count for the stable reading: 10 for items that go on the scale uncontrolled, 2 for
	 * items with a known unit weight, 5 otherwise and when no item is pending.
	 */
	private int retornaNumeroAmostras() {
		if (itemAtualConferencia != null) {
			if (itemAtualConferencia.getMercadoria().getControlePesoSelf() == TipoControlePesoSelf.NAO_CONTROLA_COLOCA_BALANCA) {
				return 10;
			}

			if (itemAtualConferencia.getMercadoria().getPeso() > 0) {
				return 2;
			}
		}
		return 5;
	}

	private boolean conferePeso() {
		// Example with margin 0.05: during close or cancel, a reading of -0.06 counts as a match,
		// whatever the window.
		if (encerrandoCancelandoVenda && (pesoAtual < (configMargemErroBalanca * -1))) {
			return true;
		}

		// For an item without a known weight any rise counts: last total 3.0 and reading 3.001
		// passes, 3.0 does not.
		if (itemAtualConferencia != null && !mercadoriaConferePeso) {
			return pesoAtual > retornaUltimoPeso();
		}
		return pesoAtual >= pesoMinimoEsperado && pesoAtual <= pesoMaximoEsperado;
	}

	private boolean isPesoMercadoriaSelfZero(VendaItem ultimoItem) {
		// True only when no weight was stored for the item and no weight release exists for it.
		return ultimoItem.getPesoMercadoriaSelf() == 0 && ultimoItem.getLiberacao(Operacao.LIBERA_PESO_SELF) == null;
	}

	protected boolean isControlaOuNaoControlaColocaBalanca(Mercadoria m) {
		return Utils.in(m.getControlePesoSelf(), new Object[] { TipoControlePesoSelf.CONTROLA, TipoControlePesoSelf.NAO_CONTROLA_COLOCA_BALANCA });
	}

	/**
	 * Writes to the database only when the value differs from the rounded stored total.
	 */
	protected void setUltimoPeso(double peso) {
		if (retornaUltimoPeso() != peso) {
			pdvLocal.setUltimoPesoSelf(peso);
			pdvLocalDao.update(pdvLocal);

			DaldanorLogger.logDebugger(TagPdv.SELF, "Atualizado o \u00faltimo peso para " + pdvLocal.getUltimoPesoSelf());
		}
	}

	/**
	 * The current reading becomes the new total and the window is ±margin around it, ready for the
	 * next item or a tamper check.
	 */
	protected void definePesoConferido() {
		setUltimoPeso(pesoAtual);
		definePesoMinMaxEsperado();
	}

	protected void definePesoMinMaxEsperado() {
		pesoMinimoEsperado = pesoAtual - configMargemErroBalanca;
		pesoMaximoEsperado = pesoAtual + configMargemErroBalanca;
		DaldanorLogger.logDebugger(TagPdv.SELF, "Define peso max e min esperado entre " + pesoMinimoEsperado + " e " + pesoMaximoEsperado);
	}

	private void preenchePesoMercadoriaAtual() {
		setMercadoriaConferePeso(itemAtualConferencia);
		Mercadoria m = itemAtualConferencia.getMercadoria();

		if (mercadoriaConferePeso) {
			// Fractional items use the quantity itself as weight; others multiply it by the unit
			// weight. Example: quantity 2, unit weight 0.5, margem 10 → weight 1.0, margin 0.1;
			// with last total 3.0 and no tare the window is 3.9..4.1.
			double peso = m.isFracionada() ? (itemAtualConferencia.getQtde()) : (itemAtualConferencia.getQtde() * m.getPeso());
			double margem = (peso * m.getMargemPeso()) / 100;
			pesoMinimoEsperado = retornaUltimoPeso() + peso - margem + m.getTaraMinima();
			pesoMaximoEsperado = retornaUltimoPeso() + peso + margem + m.getTaraMaxima();

			StringBuilder s = new StringBuilder();
			s.append("Mercadoria do tipo confere peso");

			s.append(" - Peso da mercadoria: " + peso);
			s.append(" | Margem da mercadoria: " + margem);
			if (m.isFracionada()) {
				s.append(" | Tara M\u00ednima: " + m.getTaraMinima());
				s.append(" | Tara M\u00e1xima: " + m.getTaraMaxima());
			}
			s.append(" | \u00daltimo peso: " + retornaUltimoPeso());

			DaldanorLogger.logDebugger(TagPdv.SELF, s.toString());
		} else {
			// While this item is pending, conferePeso uses the greater-than-last-total rule, so
			// this window is not read for it.
			pesoMinimoEsperado = -999;
			pesoMaximoEsperado = -999;
		}
		DaldanorLogger.logDebugger(TagPdv.SELF, "WorkFlowSelfService.preenchePesoMercadoriaAtual - Peso esperado entre " + pesoMinimoEsperado + " e " + pesoMaximoEsperado);
	}

	private void processaPesoComItem(boolean confere) {
		if (confere) {
			// Item weight is the rise over the last total: reading 4.02 over a total of 3.0 stores
			// 1.02 on the item, which cancelamentoItemApos later subtracts.
			double pesoMercadoriaAtual = pesoAtual - retornaUltimoPeso();
			DaldanorLogger.logDebugger(TagPdv.SELF, "Peso conferido com o esperado, atualiza\u00e7\u00e3o do peso do codigo informado: " + itemAtualConferencia.getCodigoInformado() + " | Peso da mercadoria: "
					+ pesoMercadoriaAtual);
			pdvDaldanor.clearStatusCliente();
			itemAtualConferencia.setPesoMercadoriaSelf(pesoMercadoriaAtual);
			vendaItemDao.update(itemAtualConferencia);
			definePesoConferido();
			// Clears the pending item and the AGUARDANDO_PESO status before the reader is switched
			// back on.
			limpaVariaveisLocais();

			atualizaDetalhesSelf();
			aguardandoPeso = false;
			ligaLeitor();
		} else if (pesoAtual == Double.POSITIVE_INFINITY) {
			pesoMaximoAtingido();
		} else {
			// The first mismatch starts the timer; with a 30 s setting a mismatch seen more than
			// 30000 ms later raises the help panel. Help is requested once, as aguardandoAjudaPeso
			// then blocks this branch.
			if (!aguardandoAjudaPeso && configTempoEsperaAjudaFiscal > 0) {
				if (inicioTempoAjuda == 0) {
					inicioTempoAjuda = System.currentTimeMillis();
				} else if ((System.currentTimeMillis() - inicioTempoAjuda) > (configTempoEsperaAjudaFiscal * 1000L)) {
					solicitaAjudaFiscalPeso("PESO DO ITEM N\u00c3O CONFERE COM O ESPERADO. POR FAVOR, AGUARDE QUE UM FISCAL LOGO VIR\u00c1 AJUDAR.");
				}
			}
			adicionaAguardandoPeso();
			mostraAlertaMensagensPaineis();
		}
	}

	private void processaBalancaViolada(boolean confere) {
		if (confere) {
			// A matching weight during an open help request ends it, going back from the help
			// panel if that is the one showing.
			if (aguardandoAjudaPeso) {
				if (pdvDaldanor.getStatusCliente() != null && pdvDaldanor.getStatusCliente().equals(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL_PESO.getDescricao())) {
					pdvDaldanor.setStatusCliente("#retornar");
				}
				doEncerraAjuda();
			}
		} else if (!aguardandoAjudaPeso) {
			StringBuilder s = new StringBuilder();
			s.append("Balan\u00e7a violada - Peso atual: " + pesoAtual);
			s.append(" | Peso da tara: " + pdvLocal.getTaraPesoSelf());
			s.append(" | Configura\u00e7\u00e3o de margem de erro: " + configMargemErroBalanca);
			s.append(" | Peso esperado entre " + pesoMinimoEsperado + " e " + pesoMaximoEsperado);

			DaldanorLogger.logDebugger(TagPdv.SELF, s.toString());
			if (pesoAtual == Double.POSITIVE_INFINITY) {
				pesoMaximoAtingido();
			} else {
				solicitaAjudaFiscalPeso();
			}
		}
	}

	private void processaPesoSemItem(boolean confere) {
		// A scale device error also ends the wait, so a faulty device cannot hold the customer
		// here.
		if (confere || balancaSelf.getDaldanorSerial().isErroDispositivo()) {
			definePesoConferido();
			pdvDaldanor.clearStatusCliente();
			aguardandoPeso = false;
			atualizaDetalhesSelf();

			// Without an open receipt the sale is over, so validation stops and the start panel is
			// shown.
			if (!pdvDaldanor.contemStatus(PdvStatus.CUPOM_ABERTO)) {
				validaControlePeso = false;
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_INICIAL);
			}
		} else {
			if (pesoAtual == Double.POSITIVE_INFINITY) {
				pesoMaximoAtingido();
			} else {
				mostraAlertaMensagensPaineis();
			}
		}
	}

	/**
	 * Call counter so the diagnostic log is written for one call in ten.
	 */
	private int cont;

	private void mostraAlertaMensagensPaineis() {
		if (!aguardandoAjudaPeso) {
			if ((cont++) % 10 == 0) {
				StringBuilder mensagem = new StringBuilder();
				if (itemAtualConferencia != null && !mercadoriaConferePeso) {
					mensagem.append("Peso esperado que seja maior que o \u00faltimo peso registrado " + retornaUltimoPeso());
				} else {
					mensagem.append("Peso esperado entre " + pesoMinimoEsperado + " e " + pesoMaximoEsperado);
				}
				mensagem.append(" | peso atual da balan\u00e7a (peso retornado - tara salva no pdv local): " + pesoAtual);
				mensagem.append(" | Tara: " + pdvLocal.getTaraPesoSelf());
				mensagem.append(" | " + Configs.SELF_MARGEM_PESO_BALANCA.getDescricao() + ": " + configMargemErroBalanca);
				DaldanorLogger.logDebugger(TagPdv.SELF, mensagem.toString());
			}

			// While an item is pending: readings up to last total + margin ask the customer to
			// place it (yellow); above that, the weight is wrong for the item (red).
			if (itemAtualConferencia != null) {
				if (pesoAtual <= (retornaUltimoPeso() + configMargemErroBalanca)) {
					pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_COLOCA_MERCADORIA);
					acendeAmarelo();
				} else {
					pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PESO_NAO_CONFERE_COM_ITEM);
					acendeVermelho();
				}
			} else if (pesoAtual > pesoMaximoEsperado) {
				pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_RETIRE_MERCADORIA);
				acendeAmarelo();
			}
		}
	}

	private boolean cancelamentoItemAntes(Object valorInformado) {
		if (itemAtualConferencia != null) {
			VendaItem itemCancelar = ((VendaItem) valorInformado);
			// While a weight is awaited, only the pending item may be cancelled; the check
			// compares references, so it needs the same instance.
			if (itemAtualConferencia != itemCancelar) {
				controller.msgErro("S\u00f3 \u00e9 permitido cancelamento do item atual devido ao mesmo estar aguardando peso.");
				return false;
			}
		}
		return true;
	}

	private void cancelamentoItemApos(Object valorInformado) {
		synchronized (this) {

			VendaItem itemCancelado = ((VendaItem) valorInformado);
			double pesoMercadoria = itemCancelado.getPesoMercadoriaSelf();

			// Removes the stored weight of the cancelled item from the total, clamped at zero:
			// total 3.0 minus 1.02 gives 1.98; 3.0 minus 4.0 gives 0.
			double pesoAtualizado = retornaUltimoPeso() - pesoMercadoria;
			if (pesoAtualizado < 0) {
				pesoAtualizado = 0;
			}
			setUltimoPeso(pesoAtualizado);
			setMercadoriaConferePeso(itemCancelado);

			// For a weight-checked item the window is total ±margin; otherwise it is exactly the
			// total.
			pesoMinimoEsperado = retornaUltimoPeso();
			pesoMaximoEsperado = retornaUltimoPeso();

			if (mercadoriaConferePeso) {
				pesoMinimoEsperado -= configMargemErroBalanca;
				pesoMaximoEsperado += configMargemErroBalanca;
			}

			// The job now waits, with no item, for the scale to reach the reduced total.
			aguardandoPeso = true;

			limpaVariaveisLocais();
			atualizaDetalhesSelf();
			DaldanorLogger.logDebugger(TagPdv.SELF, "Cancelamento do item, c\u00f3digo: " + itemCancelado.getCodigoInformado() + " | Peso registrado: " + itemCancelado.getPesoMercadoriaSelf() + " | Peso da mercadoria: "
					+ pesoMercadoria + " | Peso da venda atualizado para: " + retornaUltimoPeso());
		}
	}

	private void setMercadoriaConferePeso(VendaItem itemCancelado) {
		Mercadoria m = itemCancelado.getMercadoria();
		boolean isControla = m.getControlePesoSelf() == TipoControlePesoSelf.CONTROLA;
		// True only for CONTROLA items that have a positive unit weight or are fractional.
		mercadoriaConferePeso = (isControla && m.getPeso() > 0) || (isControla && m.isFracionada());
	}

	/**
	 * A fiscal accepts the current weight: the pending item gets the rise over the total (never
	 * negative), a LIBERA_PESO_SELF release is recorded and the total moves to the reading.
	 */
	public void liberaPeso(Usuario liberador) {
		synchronized (this) {
			// Does nothing when validation is off, so no release is recorded.
			if (!validaControlePeso) {
				return;
			}

			if (itemAtualConferencia != null) {
				double peso = pesoAtual - retornaUltimoPeso();
				String complemento = "Libera\u00e7\u00e3o de Peso do Item - Peso Atual da Venda: " + retornaUltimoPeso() + " | Peso Liberado do item: " + peso;

				VendaItem item = itemAtualConferencia;
				Venda venda = item.getVenda();
				item.setPesoMercadoriaSelf(peso > 0 ? peso : 0);
				vendaItemDao.update(item);

				Liberacao lib = controller.novaLiberacao(Operacao.LIBERA_PESO_SELF, liberador, venda.getOperador(), venda.getPdv(), complemento, item.getId());
				Dao.getDaoMov(LiberacaoDao.class).insert(lib);
				item.getLiberacoes().add(lib);

				// The pending item is cleared but aguardandoPeso stays set; the next cycle goes
				// through processaPesoSemItem against the new window set by definePesoConferido.
				limpaVariaveisLocais();
				ativaBalanca();
				DaldanorLogger.logDebugger(TagPdv.SELF,
						"Libera\u00e7\u00e3o de Peso - Atualiza\u00e7\u00e3o do peso do item informado " + item.getCodigoInformado() + " | Peso registrado: " + item.getPesoMercadoriaSelf());
			} else {
				DaldanorLogger.logDebugger(TagPdv.SELF, "Libera\u00e7\u00e3o de Peso - Liberado o peso da venda para: " + pesoAtual + " | Tara: " + pdvLocal.getTaraPesoSelf());
			}

			definePesoConferido();
			atualizaDetalhesSelf();
		}
	}

	/**
	 * Updates the tare only when the reading is less than margin above the saved one: saved 0.20,
	 * reading 0.22, margin 0.05 updates it; reading 0.40 does not. A lower reading always updates.
	 */
	protected void executaTaraAuto() {
		double tara = retornaPesoEstabilizado(10);
		double taraSalva = pdvDaldanor.getPdvLocal().getTaraPesoSelf();

		DaldanorLogger.logDebugger(TagPdv.SELF, "Auto tara - Peso Atual: " + tara + ", tara anterior: " + taraSalva);
		if (tara != taraSalva) {
			double valorPesoAtual = (tara - taraSalva);
			if (valorPesoAtual < configMargemErroBalanca) {
				DaldanorLogger.logDebugger(TagPdv.SELF, "Executando auto tara - Peso: " + tara);
				persisteTara(tara, null);
			}
		}
	}

	/**
	 * Tare by a fiscal: if validation is off the scale is switched on just for the reading and off
	 * again after it.
	 */
	public void executaOperTara(Usuario liberador) {
		synchronized (this) {
			if (!validaControlePeso) {
				ativaBalanca();
			}
			double pesoAtualTara = retornaPesoEstabilizado(10);
			double taraSalva = pdvDaldanor.getPdvLocal().getTaraPesoSelf();
			if (pesoAtualTara != taraSalva) {
				persisteTara(pesoAtualTara, liberador);
			}
			if (!validaControlePeso) {
				desativaBalanca();
			}
		}
	}

	private void persisteTara(double valorTara, Usuario liberador) {
		synchronized (this) {
			double taraAnterior = pdvLocal.getTaraPesoSelf();
			pdvLocal.setTaraPesoSelf(valorTara);
			pdvLocalDao.update(pdvLocal);

			String msg = "Peso anterior: " + taraAnterior + " | Peso Tara: " + valorTara;
			DaldanorLogger.logDebugger(TagPdv.SELF, msg);

			// Only a tare by a user records a TARA_BALANCA release and queues it for sync;
			// automatic tare passes null.
			if (liberador != null) {
				Liberacao lib = controller.novaLiberacao(Operacao.TARA_BALANCA, liberador, pdvLocal.getOperadorAtivo(), pdvLocal.getPdv(), msg, 0L);
				Dao.getDaoMov(LiberacaoDao.class).insert(lib);
				controller.adicionarFilaSincronizacao(LogSincronizacaoTipo.SINC_LIBERACAO, lib.getId(), lib);
			}
			atualizaDetalhesSelf();
		}
	}

	private void solicitaAjudaFiscalPeso() {
		solicitaAjudaFiscal(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL_PESO, "ALTERA\u00c7\u00c3O DETECTADA. POR FAVOR, AGUARDE QUE UM FISCAL LOGO VIR\u00c1 AJUDAR.");
	}

	protected void solicitaAjudaFiscalPeso(String msg) {
		solicitaAjudaFiscal(TipoStatusCliente.SYS_PAINEL_AGUARDA_FISCAL_PESO, msg);
	}

	/**
	 * Shows the message, sets the panel, turns the red light on and the reader off;
	 * aguardandoAjudaPeso stays set until doEncerraAjuda, doFechaPainelFiscal or a null status
	 * clears it.
	 */
	private void solicitaAjudaFiscal(TipoStatusCliente statusCliente, String msg) {
		Tela.get().setTexto(ComponenteSistema.SELF_AJUDA_FISCAL, msg);
		pdvDaldanor.setStatusCliente(statusCliente);

		acendeVermelho();
		desligaLeitor();
		aguardandoAjudaPeso = true;
	}

	/**
	 * Unlike a help request, this leaves aguardandoAjudaPeso unset, so the panel can go away once
	 * the reading is finite again.
	 */
	private void pesoMaximoAtingido() {
		Tela.get().setTexto(ComponenteSistema.SELF_AJUDA_FISCAL, "Peso m\u00e1ximo permitido atingido");
		pdvDaldanor.setStatusCliente(TipoStatusCliente.SYS_PAINEL_PESO_MAXIMO_ATINGIDO);
		acendeVermelho();
		desligaLeitor();
	}

	/**
	 * Asks the scale up to ten times, with 30 passed as the second argument; a result equal to
	 * Double.MIN_VALUE counts as no reading. After ten such results an EnvironmentException is
	 * thrown, which also ends the cyclic job's run for that tick.
	 */
	private double retornaPesoEstabilizado(int numAmostras) {
		long start = System.currentTimeMillis();

		for (int i = 0; i < 10; i++) {
			double d = balancaSelf.getPesoEstabilizado(numAmostras, 30, true);

			if (d != Double.MIN_VALUE) {
				long end = System.currentTimeMillis();
				// Elapsed time is whole seconds by integer division, so 1500 ms logs as 1.
				DaldanorLogger.logDebugger(TagPdv.SELF_PESO, "Peso retornado em " + ((end - start) / 1000) + " segundo(s)");
				return d;
			}
		}
		throw new EnvironmentException("Atingido m\u00e1ximo n\u00famero de tentativas na estabiliza\u00e7\u00e3o da balan\u00e7a");
	}

	protected void limpaVariaveisLocais() {
		limpaVariaveisLocais(false);
	}

	/**
	 * Resets the pending item and the mismatch timer, and always removes the AGUARDANDO_PESO
	 * status.
	 */
	protected void limpaVariaveisLocais(boolean encerraAjuda) {
		itemAtualConferencia = null;
		inicioTempoAjuda = 0;

		if (encerraAjuda) {
			doEncerraAjuda();
		}

		removeAguardandoPeso();
	}

	private void adicionaAguardandoPeso() {
		pdvDaldanor.adicionaStatus(PdvStatus.AGUARDANDO_PESO);
	}

	protected void removeAguardandoPeso() {
		if (pdvDaldanor.contemStatus(PdvStatus.AGUARDANDO_PESO)) {
			pdvDaldanor.removeStatus(PdvStatus.AGUARDANDO_PESO);
		}
	}

	/**
	 * Stops weight checks for the rest of the receipt and sets the window to ±margin around zero
	 * for the next wait.
	 */
	public void liberaPesoDuranteCupom() {

		synchronized (this) {
			validaControlePeso = false;
			limpaVariaveisLocais();
			definePesoEsperadoBalanca();
			atualizaDetalhesSelf();
		}
	}

	private void definePesoEsperadoBalanca() {
		pesoMinimoEsperado = -configMargemErroBalanca;
		pesoMaximoEsperado = +configMargemErroBalanca;
		DaldanorLogger.logDebugger(TagPdv.SELF, "Define peso esperado entre " + pesoMinimoEsperado + " e " + pesoMaximoEsperado);
	}

	/**
	 * Builds the detail text shown to the fiscal; it reads the scale once more, so it can block
	 * and throw like retornaPesoEstabilizado.
	 */
	protected void atualizaDetalhesSelf() {
		StringBuilder detalhes = new StringBuilder();
		detalhes.append("Peso da tara: " + pdvLocal.getTaraPesoSelf());
		if (validaControlePeso) {
			detalhes.append("  |  Peso esperado entre: " + MathUtil.round3(pesoMinimoEsperado) + " e " + MathUtil.round3(pesoMaximoEsperado));
		}
		detalhes.append("  |  \u00daltimo peso registrado: " + MathUtil.round3(retornaUltimoPeso()));
		detalhes.append("  |  Config. Margem de Erro: " + configMargemErroBalanca);
		detalhes.append("  |  Conf\u00earencia de peso " + (validaControlePeso ? "est\u00e1 ativa" : "n\u00e3o est\u00e1 ativa"));

		if (itemAtualConferencia != null) {
			detalhes.append("  |  \u00daltima mercadoria: " + itemAtualConferencia.getCodigoInformado());
			// The item's own range is the window minus the last total: window 3.9..4.1 over 3.0
			// shows 0.9..1.1.
			detalhes.append("  |  Peso esperado da mercadoria entre: " + MathUtil.round3((pesoMinimoEsperado - retornaUltimoPeso())) + " e "
					+ MathUtil.round3((pesoMaximoEsperado - retornaUltimoPeso())));
		}

		detalhes.append("  | Peso Atual: " + retornaPesoEstabilizado(5));
		if (balancaSelf.getDaldanorSerial().isErroDispositivo()) {
			detalhes.append(" | Balan\u00e7a em Erro!");
		}

		Tela.get().setTexto(ComponenteSistema.SELF_DETALHES, detalhes.toString());
	}

	/**
	 * Every comparison and derived weight uses this rounded total, not the raw stored value.
	 */
	private double retornaUltimoPeso() {
		return MathUtil.round3(pdvLocal.getUltimoPesoSelf());
	}

	protected void ativaBalanca() {
		if (balancaSelf != null) {
			balancaSelf.ativaLeitura();
			DaldanorLogger.logDebugger(TagPdv.SELF, "Balan\u00e7a ativada");
		}
	}

	protected void desativaBalanca() {
		if (balancaSelf != null) {
			balancaSelf.desativaLeitura();
			DaldanorLogger.logDebugger(TagPdv.SELF, "Balan\u00e7a desativada");
		}
	}

	/**
	 * Used when a fiscal accepts a faulty scale: error checking stops and weight control is turned
	 * off for the receipt.
	 */
	public void liberaBalancaErro() {
		synchronized (this) {
			validaControleBalancaErro = false;
			liberaPesoDuranteCupom();
		}
	}
}

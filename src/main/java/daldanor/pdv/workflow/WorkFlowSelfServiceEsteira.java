package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.dispositivos.DaldanorBalanca;
import daldanor.dispositivos.DaldanorEsteira;
import daldanor.entidades.Usuario;

/**
 * Self checkout com esteira: cada item conferido na balança é levado pela esteira, e o peso
 * esperado volta a zero. Um erro da esteira chama o fiscal, que libera a esteira
 * (LIBERA_ESTEIRA) ou desliga o transporte até o fim do cupom (LIBERA_ESTEIRA_CUPOM).
 */
public class WorkFlowSelfServiceEsteira extends WorkFlowSelfService {

	// Leituras da balança (a cada 250 ms) esperando a mercadoria sair depois do transporte
	private static final int LEITURAS_BALANCA_VAZIA = 20;

	private DaldanorEsteira esteira;

	// Transporte desligado pelo fiscal até o fim do cupom atual
	private boolean esteiraLiberadaCupom;

	public WorkFlowSelfServiceEsteira() {
		super();
		esteira = pdvDaldanor.getEsteiraSelf();
	}

	@Override
	protected void evAberturaVendaApos() {
		super.evAberturaVendaApos();
		esteiraLiberadaCupom = false;
	}

	@Override
	protected void definePesoConferido() {
		super.definePesoConferido();
		// This is skipped when no item is under check or the fiscal turned transport off for this
		// receipt. In that case the expected weight is kept as is.
		if (itemAtualConferencia != null && !esteiraLiberadaCupom) {
			transportaMercadoria();
		}
	}

	private void transportaMercadoria() {
		if (esteira == null) {
			return;
		}
		esteira.transportaMercadoria();
		// On a belt error the expected weight is not zeroed. liberaEsteira does that once the belt
		// reports no error.
		if (esteira.isErroTransporte() || esteira.isErroStatus()) {
			DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Erro no transporte da mercadoria " + itemAtualConferencia.getCodigoInformado());
			doSolicitaAjuda("ERRO NA ESTEIRA.\n\n");
			return;
		}
		// The expected weight is zeroed before the wait, so the wait compares the scale against
		// the empty-pan maximum.
		zeraPesoEsperado();
		aguardaBalancaVazia();
	}

	/**
	 * Roda na conferência de peso, que só relê a balança depois daqui: enquanto a esteira leva a
	 * mercadoria o peso não é tomado como balança violada.
	 */
	private void aguardaBalancaVazia() {
		DaldanorBalanca balanca = controller.getBalancaSelf();
		// There are 20 readings 250 ms apart. That is about 5 s, plus each reading's stabilisation
		// time, before the fiscal is called.
		for (int i = 0; i < LEITURAS_BALANCA_VAZIA; i++) {
			double peso = balanca.getPesoEstabilizado(2, 30, true);
			// Double.MIN_VALUE counts as no stable reading. A tare-adjusted weight at or under the
			// new maximum means the item left.
			if (peso != Double.MIN_VALUE && peso - pdvLocal.getTaraPesoSelf() <= pesoMaximoEsperado) {
				return;
			}
			Utils.sleep(250);
		}
		DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Mercadoria não saiu da balança após o transporte");
		doSolicitaAjuda("MERCADORIA NÃO SAIU DA BALANÇA.\n\n");
	}

	// A mercadoria saiu da balança: o próximo item é conferido a partir do zero
	private void zeraPesoEsperado() {
		pesoAtual = 0;
		setUltimoPeso(0);
		definePesoMinMaxEsperado();
	}

	public void liberaEsteira(Usuario liberador) {
		// This locks on this, as liberaEsteiraCupom does, so the two fiscal releases do not
		// interleave.
		synchronized (this) {
			if (esteira != null) {
				esteira.resetaErro();
				esteira.vertificaStatus();
				// If an error remains after the reset and the status check, the help request stays
				// open.
				if (esteira.isErroTransporte() || esteira.isErroStatus()) {
					controller.msgErro("Esteira continua em erro, verifique o equipamento.");
					return;
				}
			}
			DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Esteira liberada pelo fiscal");
			zeraPesoEsperado();
			doEncerraAjuda();
			atualizaDetalhesSelf();
		}
	}

	public void liberaEsteiraCupom(Usuario liberador) {
		synchronized (this) {
			// The flag is set before the help closes, so the next checked item is not transported.
			esteiraLiberadaCupom = true;
			DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Esteira liberada até o fim do cupom");
			liberaPesoDuranteCupom();
			doEncerraAjuda();
		}
	}
}

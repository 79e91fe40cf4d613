package daldanor.pdv.workflow;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.dispositivos.DaldanorEsteira;
import daldanor.entidades.Usuario;

/**
 * Self checkout com esteira: cada item conferido na balança é levado pela esteira, e o peso
 * esperado volta a zero. Um erro da esteira chama o fiscal, que libera a esteira
 * (LIBERA_ESTEIRA) ou desliga o transporte até o fim do cupom (LIBERA_ESTEIRA_CUPOM).
 */
public class WorkFlowSelfServiceEsteira extends WorkFlowSelfService {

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
		if (itemAtualConferencia != null && !esteiraLiberadaCupom) {
			transportaMercadoria();
		}
	}

	private void transportaMercadoria() {
		if (esteira == null) {
			return;
		}
		esteira.transportaMercadoria();
		if (esteira.isErroTransporte() || esteira.isErroStatus()) {
			DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Erro no transporte da mercadoria " + itemAtualConferencia.getCodigoInformado());
			doSolicitaAjuda("ERRO NA ESTEIRA.\n\n");
			return;
		}
		zeraPesoEsperado();
	}

	// A mercadoria saiu da balança: o próximo item é conferido a partir do zero
	private void zeraPesoEsperado() {
		pesoAtual = 0;
		setUltimoPeso(0);
		definePesoMinMaxEsperado();
	}

	public void liberaEsteira(Usuario liberador) {
		synchronized (this) {
			if (esteira != null) {
				esteira.resetaErro();
				esteira.vertificaStatus();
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
			esteiraLiberadaCupom = true;
			DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Esteira liberada até o fim do cupom");
			liberaPesoDuranteCupom();
			doEncerraAjuda();
		}
	}
}

/*
 * When a LETMEIN service config exists for this PDV, operation opens by blocking on reader input.
 * The wait ends when LetmeinService validates a QR code or ESC arrives, and the returned e-mail
 * and name are stored in the sale context. The aguardandoQrCodeEmail flag links the waiting loop
 * to the panel and status hooks: while it is set, closing the fiscal panel returns to the LETMEIN
 * panel, and reaching the initial panel injects a keyboard ESC. Without the config the flag is
 * never set, so behaviour matches the base class except for the informa_email action.
 */
package daldanor.pdv.workflow.clientes;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.controller.TipoStatusCliente;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoLetmein;
import daldanor.entidades.servicos.TipoServico;
import daldanor.integracao.letmein.LetmeinResponse;
import daldanor.integracao.letmein.LetmeinService;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.workflow.WorkFlowSelfServiceBasico;
import daldanor.service.ConfigService;
import daldanor.tela.AcaoBotao;
import daldanor.tela.Tela;

public class WorkFlowServiceEnxutoLojaAutonoma extends WorkFlowSelfServiceBasico {
	/**
	 * True only from doIniciaOperacao until the waiting loop ends.
	 */
	private boolean aguardandoQrCodeEmail;
	/**
	 * Stays null when no LETMEIN config is found, which selects the base-class start.
	 */
	private LetmeinService letmein;

	public WorkFlowServiceEnxutoLojaAutonoma( final ConfigServico configs ) {
		super();
		ConfigServico cfg = ConfigService.getInstance()
										 .buscaConfigServico( pdvDaldanor.getPdv(), TipoServico.LETMEIN );
		if ( cfg != null ) {
			letmein = new LetmeinService( ( ConfigServicoLetmein ) cfg.getConfigs() );
		}
	}

	@Override
	protected void doIniciaOperacao() {
		if ( letmein != null ) {
			// Set before the panel switch, so status hooks fired by it already see the wait in
			// progress.
			emOperacao = true;
			aguardandoQrCodeEmail = true;
			ligaLeitor();
			pdvDaldanor.setStatusCliente( TipoStatusCliente.SYS_PAINEL_LETMEIN );

			// Blocks until a validated QR code or an ESC ends the wait.
			aguardaQrCodeOuEmail();
		} else {
			super.doIniciaOperacao();
		}
	}

	@Override
	public void doFechaPainelFiscal() {
		if ( aguardandoQrCodeEmail ) {
			pdvDaldanor.setStatusCliente( TipoStatusCliente.SYS_PAINEL_LETMEIN );
		} else {
			super.doFechaPainelFiscal();
		}
	}

	@Override
	protected void evAlteracaoStatusCliente( final String status ) {
		if ( status != null ) {
			if ( status.equals( TipoStatusCliente.SYS_PAINEL_INICIAL.getDescricao() ) &&
				 aguardandoQrCodeEmail ) {
				// The injected ESC ends the loop in aguardaQrCodeOuEmail; clearing e-mail and name
				// then makes that loop choose the initial panel.
				insereDado();
				PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
				pdvLocal.setCtxEmailCliente( null );
				pdvLocal.setCtxNomeCliente( null );
			}
		}
		super.evAlteracaoStatusCliente( status );
	}

	private void aguardaQrCodeOuEmail() {
		DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Início rotina aguardaQrCodeOuEmail");

		while( true ) {
			EntradaDado.Dado dado = controller.leEntrada();

			try {
				Tela.get().mostraMensagemProcessando( "Arguarde..." );

				// Input other than ENTRA or ESC, or an empty or rejected QR code, keeps the loop
				// waiting.
				if ( dado.isEntra() ) {
					String qrCode = dado.asString();
					if ( !StringUtil.nullOrEmpty( qrCode ) && invocaLetmein( qrCode ) ) {
						break;
					}
				} else if ( dado.isEsc() ) {
					break;
				}
			} finally {
				Tela.get().fechaMensagemProcessando();
			}
		}

		// Cleared before the status change, so the initial-panel event below does not inject
		// another ESC.
		aguardandoQrCodeEmail = false;

		PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
		// A stored e-mail, from LETMEIN or from informa_email, moves straight to the first-item
		// panel.
		if ( !StringUtil.nullOrEmpty( pdvLocal.getCtxEmailCliente() ) ) {
			controller.setStatusCliente( TipoStatusCliente.SYS_PAINEL_PRIMEIRA_MERCADORIA );
		} else {
			controller.setStatusCliente( TipoStatusCliente.SYS_PAINEL_INICIAL );
		}

		DaldanorLogger.logDebugger(TagPdv.LETMEIN, "Fim rotina aguardaQrCodeOuEmail");
	}

	private boolean invocaLetmein( final String qrCode ) {
		LetmeinResponse resp = letmein.consulta( qrCode );
		String erro = resp.getMessage();
		// An empty message means success; otherwise the message is shown as the error and the loop
		// keeps reading.
		if ( StringUtil.nullOrEmpty( erro ) ) {
			PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
			pdvLocal.setCtxEmailCliente( resp.getEmail() );
			pdvLocal.setCtxNomeCliente( resp.getName() );
			return true;
		}
		controller.msgErro( erro );
		return false;
	}

	@Override
	protected void doAcaoLocal( final AcaoBotao ab ) {
		String acao = ab.getAcao();

		switch( acao ) {
		case "informa_email":
			solicitaEmail();
			break;
		default:
			super.doAcaoLocal( ab );
		}
	}

	private void solicitaEmail() {
		while( true ) {
			String email = controller.solicitaTexto( "E-mail para envio do cupom", null );
			// Empty or cancelled input leaves without changes; an invalid address is reported and
			// requested again.
			if ( StringUtil.nullOrEmpty( email ) ) {
				return;
			} else if ( TiposUtl.validaEmail( email ) ) {
				PdvLocal pdvLocal = pdvDaldanor.getPdvLocal();
				pdvLocal.setCtxEmailCliente( email );
				// Ends the QR wait with the e-mail already stored, so the next panel is the
				// first-item one.
				insereDado();

				return;
			} else {
				controller.msgErro( "E-mail informado não é válido." );
			}
		}
	}

	private void insereDado() {
		// Builds a keyboard ESC and queues it as if the operator had typed it.
		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.dispositivo = DispositivoEntrada.TECLADO;
		dado.operacao = Operacao.ESC;
		pdvDaldanor.getEntradaDado().insereDado( dado );
	}

}

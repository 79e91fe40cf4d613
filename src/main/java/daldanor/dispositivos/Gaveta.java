/*
 * Controls the cash drawer that is wired to the PDV printer. abre sends the open command while
 * holding a lock on the printer port, so it does not overlap with the polling job, which locks the
 * same port. For drawers with a sensor, when sensor validation is on, iniciar reads the state and
 * schedules a job every 100 ms that shows or closes a priority "Gaveta aberta" message and polls
 * the sensor. While the drawer is seen as open outside cash withdrawal (sangria) status, the PDV
 * data input is put in error.
 */
package daldanor.dispositivos;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.Utils;
import daldanor.entidades.Configs;
import daldanor.entidades.PdvDispositivoGaveta;
import daldanor.entidades.PdvStatus;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.DaldanorStatusImpressora;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.service.ConfigService;
import daldanor.tela.DlgFuture;
import daldanor.tela.DlgMensagemProcessando;
import daldanor.tela.Tela;

//------------------------------------------------------------------------------
// Classe gaveta para ordenar o acesso da porta/ethernet apenas quando tá livre.
public class Gaveta implements Dispositivo {

	private static final String GAVETA = "gaveta";
	private PdvDaldanor pdvDaldanor;
	private PdvDispositivoGaveta tipoGaveta;
	private DlgFuture msgGaveta;
	private DispositivoImpressao dispositivoImpressao;
	private boolean gavetaAberta;
	/**
	 * Read once from configuration when the instance is built, so later changes to the setting do
	 * not reach this object.
	 */
	private boolean validaSensorGaveta = ConfigService.getInstance().asBoolean(Configs.GER_VALIDAR_CAVETA_COM_SENSOR);

	// ---------------------------------------------------------------------------
	public Gaveta(PdvDispositivoGaveta tipoGaveta) {
		this.tipoGaveta = tipoGaveta;
		this.pdvDaldanor = PdvDaldanor.get();
	}

	// ---------------------------------------------------------------------------
	private boolean modoSangria() {
		// In cash withdrawal status an open drawer is never reported as open.
		return this.pdvDaldanor.contemStatus(PdvStatus.SANGRIA_CAIXA);
	}

	// ---------------------------------------------------------------------------
	public void abre() {
		// Reloaded on every call, so a printer device replaced in the PDV is picked up.
		carregaFactory();
		boolean impObrigatorio = ConfigService.getInstance().asBoolean(Configs.GER_IMP_OBRIGATORIO);
		if (impObrigatorio && this.dispositivoImpressao == null)
			throw new UserException("N\u00e3o foi configurado e ou encontrado uma impressora para abrir a gaveta");

		if (this.dispositivoImpressao == null) {
			return;
		}
		DaldanorImpressao daldanorImpressao = this.dispositivoImpressao.getDaldanorImpressao();
		// Goes on only when the printer status is anything other than OFFLINE; otherwise the
		// method returns without opening.
		if (isStatusImpressoraOffline(daldanorImpressao)) {
			// Refuses only when the drawer type is known and has a sensor, validation is on, and
			// the sensor already reads open.
			if (this.tipoGaveta != null && temSensor() && this.validaSensorGaveta && this.isStatusGavetaAberta(daldanorImpressao)) {
				throw new UserException("A gaveta j\u00e1 est\u00e1 aberta");
			}

			// The emulator printer has no port; then there is nothing to share.
			Object porta = this.dispositivoImpressao.getPorta();
			// Locking the port object puts this in sequence with the polling job in iniciar; when
			// there is no port, the instance itself is the lock.
			synchronized (porta != null ? porta : this) {
				daldanorImpressao.iniciaImpressora();
				daldanorImpressao.abreGaverta();
				if (this.tipoGaveta != null && temSensor() && this.validaSensorGaveta) {
					// Reads the sensor right after opening, so the state and the input error take
					// effect without waiting for the job.
					this.alteraSituacao(isStatusGavetaAberta(daldanorImpressao));
				}
			}
		}
	}

	// ---------------------------------------------------------------------------
	private boolean temSensor() {
		// Only GENERICASENSOR and BEMATECHCOMSENSOR count as having a sensor; a null type has
		// none.
		return Utils.in(this.tipoGaveta,
				new Object[]{PdvDispositivoGaveta.GENERICASENSOR, PdvDispositivoGaveta.BEMATECHCOMSENSOR});
	}

	// ---------------------------------------------------------------------------
	public void iniciar() {
		carregaFactory();
		if (this.dispositivoImpressao == null) {
			return;
		}
		if (!this.validaSensorGaveta) {
			return;
		}

		if (this.tipoGaveta == PdvDispositivoGaveta.GENERICASEMSENSOR) {
			return;
		}

		DaldanorImpressao daldanorImpressao = this.dispositivoImpressao.getDaldanorImpressao();
		// The first reading is only for sensor types, but the job below is registered for every
		// type that got past the checks above.
		if (this.temSensor() && this.dispositivoImpressao != null)
			alteraSituacao(isStatusGavetaAberta(daldanorImpressao));

		// The job keeps using the DaldanorImpressao read above for as long as it runs.
		Jobs.registerCyclicMillis(100, () -> {
			try {
				synchronized (this.dispositivoImpressao.getPorta()) {
					Tela tela = Tela.get();
					this.msgGaveta = tela.getDialogosFuturo().get(GAVETA);

					// Each tick does one of three things: it shows the message when the drawer is
					// open, closes the message when the drawer is closed, or otherwise polls the
					// sensor while the printer is not OFFLINE. So the state is only read on ticks
					// where the dialog needed no change.
					boolean dlgCriadoEVisivel = this.msgGaveta != null && ((DlgMensagemProcessando) this.msgGaveta.getProxy()).isVisivel();
					if (!dlgCriadoEVisivel && this.gavetaAberta && !this.modoSangria()) {
						tela.mostraMensagemProcessandoPrioritario(GAVETA, "Gaveta aberta");
					} else if (dlgCriadoEVisivel && !this.gavetaAberta && !this.modoSangria()) {
						tela.fechaMensagemProcessando(GAVETA);
						this.gavetaAberta = false;
					} else if (this.dispositivoImpressao != null && isStatusImpressoraOffline(daldanorImpressao)) {
						alteraSituacao(isStatusGavetaAberta(daldanorImpressao));
					}
				}

			} catch (Exception e) {
				// Exceptions are logged inside the job body instead of being thrown out of it.
				DaldanorLogger.error(e);
			}
		});

	}

	// ---------------------------------------------------------------------------
	private void alteraSituacao(boolean aberta) {
		// With validation off, the drawer is never considered open.
		if (!this.validaSensorGaveta) {
			this.gavetaAberta = false;
		} else {
			this.gavetaAberta = aberta && !this.modoSangria();
			// Input stays in error for as long as the drawer is seen open, and the next reading
			// that finds it closed releases it.
			this.pdvDaldanor.getEntradaDado().setEmErro(this.gavetaAberta);
		}

	}

	// ---------------------------------------------------------------------------
	private boolean isStatusGavetaAberta(DaldanorImpressao daldanorImpressao) {
		return daldanorImpressao.statusGaveta(this.tipoGaveta) == DaldanorStatusImpressora.GAVETAABERTA;
	}

	// ---------------------------------------------------------------------------
	private boolean isStatusImpressoraOffline(DaldanorImpressao daldanorImpressao) {
		// Returns true for every status other than OFFLINE.
		return daldanorImpressao.validaStatusImpressora(DaldanorStatusImpressora.getImpressora()) != DaldanorStatusImpressora.OFFLINE;

	}

	// ---------------------------------------------------------------------------
	private void carregaFactory() {
		this.dispositivoImpressao = this.pdvDaldanor.getDispositivoImpressao();
	}

	// ---------------------------------------------------------------------------
	@Override
	public void close() {
	}

	// ---------------------------------------------------------------------------
	public boolean isGavetaAberta() {
		return gavetaAberta;
	}

}
// ------------------------------------------------------------------------------

/*
 * Captures fingerprints through the U.are.U SDK and compares two captures. iniciaLeitor picks a
 * reader from the collection. carregaLeitorBiometrico then opens that reader exclusively and runs
 * CaptureRun directly on the calling thread. CaptureRun polls the reader status, captures an ANSI
 * 381 image and stores a GOOD result in the shared retorno field as plain value objects built by
 * decodeFidToBiometriaRetorno. validaLeitura rebuilds FidImpl instances from those objects by
 * reflection, extracts ANSI 378 templates and compares them. The reader field is shared by
 * capture, cancel and close, so iniciaLeitor must find a reader before closeLeitor or
 * cancelaCaptura can act on it.
 */
package daldanor.dispositivos.biometria;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.biometria.DaldanorBiometriaRetornoFPrint4500Impl;
import daldanor.pdv.biometria.DaldanorBiometriaRetornoItemFPrint4500Impl;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;
import com.digitalpersona.uareu.dpfpdd.FidImpl;

import java.lang.reflect.Field;

/**
 * Fingerprint reader backed by the DigitalPersona U.are.U SDK. A capture is stored as an
 * DaldanorBiometriaRetornoFPrint4500Impl, and two captures are compared by building ANSI 378
 * templates from their images.
 */
public class DaldanorBiometriaFPrint4500Impl extends DaldanorBiometria {

	private class CaptureRun implements Runnable {
		private Reader reader;
		private Fid.Format img_format;
		private Reader.ImageProcessing img_proc;
		private boolean cancel = false;

		public CaptureRun(Reader reader, Fid.Format img_format, Reader.ImageProcessing img_proc) {
			this.reader = reader;
			this.img_format = img_format;
			this.img_proc = img_proc;
			// Clearing the outer retorno here means a run that fails, is canceled or gets a
			// quality other than GOOD leaves null behind rather than an earlier capture.
			retorno = null;
		}

		@Override
		public void run() {

			try {
				boolean efetuarLeitura = false;
				Reader.Status rs = null;
				// Polls every 100 ms while the reader is BUSY. Any status other than BUSY, READY
				// or NEED_CALIBRATION is passed to NotifyListener, which does nothing with a
				// status alone, and then the reader is closed and the loop ends without a capture.
				while (!efetuarLeitura && !cancel) {
					rs = reader.GetStatus();

					if (Reader.ReaderStatus.BUSY == rs.status) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					} else if ((Reader.ReaderStatus.READY == rs.status) || (Reader.ReaderStatus.NEED_CALIBRATION == rs.status)) {
						efetuarLeitura = true;
						break;
					} else {
						NotifyListener(null, rs, null);
						closeLeitor();
						break;
					}
				}

				// A canceled loop produces a synthetic CANCELED result so that NotifyListener
				// closes the reader.
				if (this.cancel) {
					Reader.CaptureResult cr = new Reader.CaptureResult();
					cr.quality = Reader.CaptureQuality.CANCELED;
					NotifyListener(cr, null, null);
				}

				if (efetuarLeitura) {
					// Captures at the first resolution the reader reports, in the format and
					// processing mode given to the constructor, and passes the -1 timeout to the
					// SDK unchanged.
					Reader.CaptureResult cr = reader.Capture(img_format, img_proc, reader.GetCapabilities().resolutions[0], -1);
					NotifyListener(cr, null, null);
				}

			} catch (UareUException e) {
				// An exception from GetStatus, GetCapabilities or Capture reaches NotifyListener
				// as ex, which closes the reader and stores nothing.
				NotifyListener(null, null, e);
			}
		}

		/**
		 * Closes the reader on an exception or on cancellation. Only GOOD results are stored, and
		 * after a GOOD or NO_FINGER result the reader is closed as well. Any other quality leaves
		 * retorno null and the reader open.
		 */
		private void NotifyListener(Reader.CaptureResult cr, Reader.Status st, UareUException ex) {

			if (ex != null || (cr != null && cr.quality.equals(Reader.CaptureQuality.CANCELED))) {
				closeLeitor();
			}

			if (cr != null && (Reader.CaptureQuality.GOOD == cr.quality || Reader.CaptureQuality.NO_FINGER == cr.quality)) {
				if (Reader.CaptureQuality.GOOD == cr.quality) {
					retorno = decodeFidToBiometriaRetorno(cr.image);
				}
				closeLeitor();
			}
		}
	}

	/**
	 * Package-private and written by CaptureRun.NotifyListener. carregaLeitorBiometrico returns
	 * it, and it is null whenever the last run produced no GOOD capture.
	 */
	DaldanorBiometriaRetornoFPrint4500Impl retorno;
	/**
	 * Obtained once per instance and used only by validaLeitura for template extraction and
	 * comparison.
	 */
	private Engine engine = UareUGlobal.GetEngine();
	private ReaderCollection collection;
	private Reader reader;
	private CaptureRun retRun;

	/**
	 * erroCarregar starts true and is cleared only after a capture run or a successful close. If
	 * GetReaderCollection fails, collection stays null and iniciaLeitor cannot list readers.
	 */
	public DaldanorBiometriaFPrint4500Impl() {
		this.erroCarregar = true;
		try {
			collection = UareUGlobal.GetReaderCollection();
		} catch (UareUException e) {
			DaldanorLogger.error("Problema ao encontrar e carregar o leitor biometrico", e);
		}
	}

	private DaldanorBiometriaRetornoFPrint4500Impl carregaLeitorBiometrico() {
		// configuração do leitor e inicialização para ler biometria 
		try {
			// An open failure is rethrown as UserException, so no capture is attempted on a reader
			// that is not open.
			reader.Open(Reader.Priority.EXCLUSIVE);
		} catch (UareUException e) {
			DaldanorLogger.error("Problema ao abrir a porta do leitor biometrico", e);
			throw new UserException("Problema ao abrir a porta do leitor biometrico");
		}
		// configuração da captura de informação para o leitor 
		retRun = new CaptureRun(reader, Fid.Format.ANSI_381_2004, Reader.ImageProcessing.IMG_PROC_DEFAULT);
		 // run() is called directly rather than on a thread, so this blocks until the capture
		 // finishes, and retorno can be read immediately afterwards.
		 retRun.run();		
		 // This is cleared even when the run stored no capture and retorno is null.
		 this.erroCarregar = false;
		
		return this.retorno;
	}

	@Override
	public boolean validaLeitura(DaldanorBiometriaRetorno bio1, DaldanorBiometriaRetorno bio2) {
		boolean retorno = false;		
		try {
			// Both arguments must be DaldanorBiometriaRetornoFPrint4500Impl. A ClassCastException,
			// or a stored format name that is not a Fid.Format constant, is caught below, which
			// closes the reader and throws UserException.
			Fmd capturado = engine.CreateFmd(decodeBiometriaRetornoToFid((DaldanorBiometriaRetornoFPrint4500Impl) bio1), Fmd.Format.ANSI_378_2004);
			Fmd comparar = engine.CreateFmd(decodeBiometriaRetornoToFid((DaldanorBiometriaRetornoFPrint4500Impl) bio2), Fmd.Format.ANSI_378_2004);
			int matchRate = engine.Compare(capturado, 0, comparar, 0);

			// Integer division gives 2147483647 / 100000 = 21474, so any comparison score from 0
			// up to 21473 counts as a match.
			int targetFalseMatchRate = 0x7fffffff / 100000; // target rate is 0.001%
			if (matchRate < targetFalseMatchRate){
				retorno = true;
			}
		} catch (Exception e) {
			DaldanorLogger.error("Falha validar biometria ou não cadastrada", e);
			closeLeitor();
			throw new UserException("Falha validar biometria ou não cadastrada");
		}

		return retorno;
	}

	@Override
	public void closeLeitor() {

		try {			
			reader.Close();
			this.erroCarregar = false;
		} catch (UareUException e) {
			DaldanorLogger.error("Problema o fechar a conexão com o leitor", e);
		}
	}

	@Override
	public void cancelaCaptura() {

		try {
			reader.CancelCapture();	

		} catch (UareUException e) {
			DaldanorLogger.error("Problema ao cancelar a  captura com o leitor", e);
		}
	}

	/**
	 * FidImpl is created with the format parsed from its stored name and with one view per stored
	 * item. Its fields, including the views, are then overwritten from the value object by
	 * reflection.
	 */
	private Fid decodeBiometriaRetornoToFid(DaldanorBiometriaRetornoFPrint4500Impl biometria) {

		FidImpl retorno = new FidImpl(Fid.Format.valueOf(biometria.getFormat()), biometria.getViews().length);
		setValoDaldanorBiometriaRetorno(retorno, biometria);
		return retorno;
	}

	/**
	 * Copies fields by reflection, matching FidImpl's declared field names against the same names
	 * in DaldanorBiometriaRetornoFPrint4500Impl. If a name is missing on either side, that field is
	 * logged and skipped.
	 */
	private void setValoDaldanorBiometriaRetorno(Fid objeto, DaldanorBiometriaRetornoFPrint4500Impl valor) {
		Field[] campos = objeto.getClass().getDeclaredFields();
		Field valorObjeto;

		for (Field campo : campos) {
			campo.setAccessible(true);
			try {

				// For the views array, each Fiv that FidImpl already allocated gets its fields
				// from the item at the same index in the same-named array of the value object.
				// That array therefore needs an entry for every index.
				if (campo.get(objeto) instanceof Fid.Fiv[]) {
					Fid.Fiv[] listAux = (Fid.Fiv[]) campo.get(objeto);
					for (int i = 0; listAux.length > i; i++) {
						Fid.Fiv item = listAux[i];
						valorObjeto = valor.getClass().getDeclaredField(campo.getName());
						valorObjeto.setAccessible(true);

						DaldanorBiometriaRetornoItemFPrint4500Impl[] ret = (DaldanorBiometriaRetornoItemFPrint4500Impl[]) valorObjeto.get(valor);
						setValorDaldanorBiometriaRetornoItem(item, ret[i]);
					}

				} else {
					valorObjeto = valor.getClass().getDeclaredField(campo.getName());
					valorObjeto.setAccessible(true);

					// The value object keeps the format as a String, so it is turned back into the
					// enum. Any other field is copied as-is and must have a compatible type, or
					// the IllegalArgumentException is logged and the field is left unchanged.
					if (campo.getType() == Fid.Format.class) {
						Fid.Format formatDecode = Fid.Format.valueOf((String) valorObjeto.get(valor));
						campo.set(objeto, formatDecode);
					} else {
						campo.set(objeto, valorObjeto.get(valor));
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
				DaldanorLogger.error("Problema ao salvar o valor capturado do leitor", e);
			}
		}
	}

	/**
	 * Applies the same name-matching copy to a single view. A field missing on the item class is
	 * logged and skipped.
	 */
	private void setValorDaldanorBiometriaRetornoItem(Fid.Fiv objeto, DaldanorBiometriaRetornoItemFPrint4500Impl valor) {
		Field[] campos = objeto.getClass().getDeclaredFields();
		Field valorObjeto;

		for (Field campo : campos) {
			campo.setAccessible(true);
			try {
				valorObjeto = valor.getClass().getDeclaredField(campo.getName());
				valorObjeto.setAccessible(true);
				campo.set(objeto, valorObjeto.get(valor));
			} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
				DaldanorLogger.error("Problema ao salvar o valor capturado do leitor", e);
			}
		}
	}

	/**
	 * Copies every Fid property into a plain value object. The format is kept by name so it can be
	 * restored later by setValoDaldanorBiometriaRetorno.
	 */
	private DaldanorBiometriaRetornoFPrint4500Impl decodeFidToBiometriaRetorno(Fid fidLeitura) {

		DaldanorBiometriaRetornoFPrint4500Impl retorno = new DaldanorBiometriaRetornoFPrint4500Impl();
		// The array is sized to the capture's view count, so index i here matches index i in the
		// Fid views. The reflective copy back relies on that alignment.
		DaldanorBiometriaRetornoItemFPrint4500Impl[] views = new DaldanorBiometriaRetornoItemFPrint4500Impl[fidLeitura.getViews().length];

		retorno.setAcquisitionLevel(fidLeitura.getAcquisitionLevel());
		retorno.setBpp(fidLeitura.getBpp());
		retorno.setCaptureDeviceId(fidLeitura.getCaptureDeviceId());
		retorno.setCbeffId(fidLeitura.getCbeffId());
		retorno.setCompression(fidLeitura.getCompression());
		retorno.setData(fidLeitura.getData());
		retorno.setFingerCnt(fidLeitura.getFingerCnt());
		retorno.setImageResolution(fidLeitura.getImageResolution());
		retorno.setScaleUnits(fidLeitura.getScaleUnits());
		retorno.setScanResolution(fidLeitura.getScanResolution());
		retorno.setFormat(fidLeitura.getFormat().name());

		DaldanorBiometriaRetornoItemFPrint4500Impl retItem;
		Fid.Fiv itemRead;

		for (int i = 0; i < fidLeitura.getViews().length; i++) {

			retItem = new DaldanorBiometriaRetornoItemFPrint4500Impl();
			itemRead = fidLeitura.getViews()[i];
			retItem.setData(itemRead.getData());
			retItem.setFingerPosition(itemRead.getFingerPosition());
			retItem.setHeight(itemRead.getHeight());
			retItem.setImageData(itemRead.getImageData());
			retItem.setImpressionType(itemRead.getImpressionType());
			retItem.setQuality(itemRead.getQuality());
			retItem.setViewCnt(itemRead.getViewCnt());
			retItem.setViewNumber(itemRead.getViewNumber());
			retItem.setWidth(itemRead.getWidth());
			views[i] = retItem;
		}

		retorno.setViews(views);
		return retorno;
	}

	@Override
	public DaldanorBiometriaRetorno iniciaLeitor() {
		
		try {
			// Refreshes the collection's list of attached readers. This must run before size and
			// get are used below.
			collection.GetReaders();
		} catch (UareUException e) {
			DaldanorLogger.error("Problema ao listar os leitores carregados", e);
			throw new UserException("Problema ao listar os leitores carregados");
		}

		// The loop keeps the last reader in the collection, so with two readers the one at index 1
		// is used. With none, reader keeps its previous value, which is null on the first call.
		for (int i = 0; i < collection.size(); i++) {
			reader = collection.get(i);
		}

		if (reader != null) {
			return carregaLeitorBiometrico();
		} else {
			// With no reader this returns null and flags erroCarregar instead of throwing.
			DaldanorLogger.error("Leitor biometrico não encontrado");
			this.erroCarregar = true;
			return null;
		}

	}
}

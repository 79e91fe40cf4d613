/*
 * Captures a fingerprint with the native Scanner library, stores it as a JPEG and compares two
 * captures with SourceAFIS. The constructor throws EnvironmentException if the library is not
 * loaded or the device does not open. iniciaLeitor blocks on the calling thread, polling for a
 * finger until one is present or cancelaCaptura clears iniciouLeitura. validaLeitura decodes both
 * JPEGs at 500 dpi and accepts a match score of 350 or more.
 */
package daldanor.dispositivos.biometria;

import daldanor.biometria.futronic.Scanner;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.biometria.DaldanorBiometriaRetornoFutronic;

import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class DaldanorBiometriaFutronic extends DaldanorBiometria {

	private Scanner lib = new Scanner();
	/**
	 * Set by iniciaLeitor and cleared by cancelaCaptura. The polling loop and the check after it
	 * read this flag to decide whether to capture or return null.
	 */
	private boolean iniciouLeitura;

	public DaldanorBiometriaFutronic() {
		if (!lib.isLibCarregada()) {
			throw new EnvironmentException("Erro ao tentar carregar a lib");
		}
		geraLog("carregaLib" + (lib == null ? " Lib null " : " Lib instanciada "));
		if(!lib.OpenDevice()) {
			throw new EnvironmentException("Problema ao abrir a porta do leitor");
		}
	}

	@Override
	public DaldanorBiometriaRetorno iniciaLeitor() {		
		
		iniciouLeitura = true;		
		geraLog("Iniciou leitura " + lib.GetVersionInfo());

		// The supplier is invoked immediately at the end of iniciaLeitor, so all of the capture
		// below runs on the caller's thread.
		Utils.Supplier<DaldanorBiometriaRetorno> s = new Utils.Supplier<DaldanorBiometriaRetorno>() {

			@Override
			public DaldanorBiometriaRetorno get() {
				
				// aguarda o dedo no leitor ou o cancelamento da captura
				while (iniciouLeitura) {
					// Checks for a finger every 100 ms. The loop exits when a finger is present or
					// the flag is cleared.
					if(!lib.IsFingerPresent()) Utils.sleep(100); else break;
				}

				// variables for bitmap creation
				int h = 0, w = 0;

				byte[] frame = null;
				// False only after a cancel, in which case null is returned instead of a result.
				if(iniciouLeitura) {
					
					DaldanorBiometriaRetornoFutronic retorno = new DaldanorBiometriaRetornoFutronic();
					if (lib.GetImageSize()) {
						geraLog("Leitura efetuada");
						lib.SetOptions(1, 0);
						lib.SetOptions(64, 0);
						
						h = lib.GetImaegHeight();
						w = lib.GetImageWidth();
						// One byte per pixel, so for example a 320 x 480 image needs a 153600-byte
						// frame.
						frame = new byte[w * h];
						Utils.sleep(500);					
						if (lib.GetFrame(frame)) {						
							
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							BufferedImage m_hImage;
							
							m_hImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
							DataBuffer db1 = m_hImage.getRaster().getDataBuffer();
							
							for (int i = 0; i < db1.getSize(); i++) {
								// The gray raster holds w * h elements in row order. A negative
								// byte widened to int keeps its low 8 bits when stored, so -1
								// becomes gray level 255.
								db1.setElem(i, frame[i]);
							}
							
							try {
								/** Gravar a imagem em JPEG */
								ImageIO.write(m_hImage, "jpg", baos);								
							} catch (IOException e) {
								DaldanorLogger.error(e);
								retorno.setMsgErro(e.getMessage());
							}					
							
							// This runs even after a JPEG write failure, in which case the image
							// may be empty while msgErro is also set.
							retorno.setImagemLeitura(baos.toByteArray());
						} else {
							// On a frame or size failure only the library's error text is set and
							// the image stays null, so validaLeitura returns false for this
							// capture.
							retorno.setMsgErro(lib.GetErrorMessage());
						}
					} else {
						retorno.setMsgErro(lib.GetErrorMessage());
					}
					
					return retorno;
				}
				return null;
			}
		};
		return s.get();
	}

	@Override
	public void cancelaCaptura() {
		iniciouLeitura = false;
		geraLog("Cancelou Captura");
	}

	@Override
	public boolean validaLeitura(DaldanorBiometriaRetorno bio1, DaldanorBiometriaRetorno bio2) {
		
		try {
			DaldanorBiometriaRetornoFutronic leitura1 = (DaldanorBiometriaRetornoFutronic) bio1;
			DaldanorBiometriaRetornoFutronic leitura2 = (DaldanorBiometriaRetornoFutronic) bio2;
			
			byte[] img1 = leitura1.getImagemLeitura();
			byte[] img2 = leitura2.getImagemLeitura();
			
			// A capture without an image is treated as a non-match rather than an error.
			if(img1 == null || img2 == null) {
				geraLog("img1 = " + img1 +"img2 = " + img2);
				 return false;
			}
			
			FingerprintImage im = new FingerprintImage(img1, new FingerprintImageOptions().dpi(500));
		    FingerprintTemplate template = new FingerprintTemplate(im); 

			im = new FingerprintImage(img2, new FingerprintImageOptions().dpi(500));
		    FingerprintTemplate candidate = new FingerprintTemplate(im);
		    double score = new FingerprintMatcher(template).match(candidate);

			geraLog("Score " + score);			
			// The threshold is inclusive: a score of exactly 350 matches.
			if(score >= 350) {
				geraLog("As impressões digitais correspondem.");
				return true;
			} else {
				geraLog("As impressões digitais não correspondem.");
				return false;
			}
					
		} catch (Exception e) {
			DaldanorLogger.error("Falha validar biometria ou não cadastrada", e);
			// Any failure, including a wrong result type, becomes UserException. Unlike
			// closeLeitor, this path leaves the device open.
			throw new UserException("Falha validar biometria ou não cadastrada");
		}
	}

	@Override
	public void closeLeitor() {
		geraLog("Fechando dispositivo");
		lib.CloseDevice();
	}
	
	private void geraLog(String msg) {
		DaldanorLogger.logDebugger(TagPdv.BIOMETRIA, msg);
		// Also prints the message to standard output.
		System.out.println(msg);
	}
	
	
}

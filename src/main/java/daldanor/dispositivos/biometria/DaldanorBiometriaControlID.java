/*
 * Fingerprint reader adapter built on the CIDBio_2 library. Each overridden entry point except
 * closeLeitor first calls carregaLib, which creates the library object once and runs
 * CIDBio_2.Init, retrying Init on later calls while the last attempt failed. iniciaLeitor captures
 * an image and template and wraps the template string in a DaldanorBiometriaRetornoControlIDImpl.
 * validaLeitura later compares two such captures by score. A capture timeout feeds an ESC key
 * press into the PDV input.
 */
package daldanor.dispositivos.biometria;

import CIDBio.CIDBio_2;
import CIDBio.ImageAndTemplate;
import CIDBio.MatchResult;
import CIDBio.RetCode;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.dispositivos.DaldanorBiometria;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;
import daldanor.pdv.biometria.DaldanorBiometriaRetornoControlIDImpl;

//------------------------------------------------------------------------------
public class DaldanorBiometriaControlID extends DaldanorBiometria
{
   private CIDBio_2   lib;
    
   /**
    * erroCarregar ends true when the latest Init failed and false after a successful one.
    */
   private void carregaLib()
   {
	   geraLog("carregaLib " + (this.lib == null ? " Lib null " : " Lib instanciada "));
	   
	   if(erroCarregar)
		   erroCarregar = retornoLib();
	   
	   if(lib == null){
		   lib = new CIDBio_2();
		   erroCarregar = retornoLib();
	   }
	   
      
   }
   
   /**
    * Returns true on failure, so the result is the error flag and not a success flag.
    */
   private boolean retornoLib(){
	   RetCode retInit = CIDBio_2.Init();
	   geraLog("Retorno lib - "+retInit.toString());
	   
	   if(retInit == RetCode.SUCCESS){
		   return false;
		}else{
			DaldanorLogger.error("Erro ao carregar lib " + CIDBio_2.GetErrorMessage(retInit));
			return true;
		}		   
   }

   @Override
   public void cancelaCaptura()
   {
      carregaLib();
     // Runs even when Init failed, because the library object exists after the first carregaLib.
     lib.CancelCapture();
     geraLog("Cancelou Captura");
   }

   //---------------------------------------------------------------------------
   @Override
   public boolean validaLeitura(DaldanorBiometriaRetorno ret1, DaldanorBiometriaRetorno ret2)
   {
      carregaLib();
      int pontuacao = 0;
      
      
      try
      {
		 // Both results are cast to the ControlID result type; a failed cast or any exception from
		 // the library lands in the catch and gives a score of 0.
		 DaldanorBiometriaRetornoControlIDImpl res1 = (DaldanorBiometriaRetornoControlIDImpl) ret1;
		 DaldanorBiometriaRetornoControlIDImpl res2 = (DaldanorBiometriaRetornoControlIDImpl) ret2;
		 
		 geraLog("iniciando validação de capturas");
		 
		 String img1, img2;
		 img1 = res1.getImageAndTemplate();
		 img2 = res2.getImageAndTemplate();
		 
      	  MatchResult	result = lib.MatchTemplates(img1, img2);
      	     geraLog("Compara Leituras - pontuação: " + result.getScore());
             pontuacao = result.getScore();
      }
      catch (Exception e)
      {
         DaldanorLogger.error("Falha validar biometria ou não cadastrada", e);         
         pontuacao = 0;
      }      	  
      // A match needs a score of at least 1800, so 1750 fails, and a caught exception (score 0)
      // always fails.
      return pontuacao >= 1800;
   }

   //---------------------------------------------------------------------------
	@Override
	public DaldanorBiometriaRetorno iniciaLeitor() {
		carregaLib();
		// Returns null without using the library object when Init failed.
		if (this.erroCarregar)
			return null;
		
		// Cleared so that only a timeout leaves a message for the caller.
		this.msgRetorno = "";

		ImageAndTemplate captura = this.lib.CaptureImageAndTemplate();
		geraLog("Qualidade da captura " + captura.getQuality());

		// After a 500 ms pause, an ESC is queued as if it came from the keyboard, so input
		// handling gets an ESC for the timed-out reading.
		if (captura.getRetCode() == RetCode.ERROR_CAPTURE_TIMEOUT) {
			this.msgRetorno = "Tempo de captura excedido";
			Utils.sleep(500);
			insereESC();
			return null;
		} else if (captura.getRetCode() == RetCode.SUCCESS) {
			DaldanorBiometriaRetornoControlIDImpl retorno = new DaldanorBiometriaRetornoControlIDImpl();
			retorno.setImageAndTemplate(captura.getTemplateString());
			return retorno;
		}
		// Any other return code gives null with an empty msgRetorno.
		return null;
	}

   
   //---------------------------------------------------------------------------
   private void insereESC()
   {
      // Builds a Dado marked as keyboard ESC and hands it to the PDV input through insereDado.
      EntradaDado.Dado dado = new EntradaDado.Dado();
      dado.dispositivo = DispositivoEntrada.TECLADO;
      dado.operacao    = Operacao.ESC;
      PdvDaldanor.get().getEntradaDado().insereDado(dado);
   }
   
   //---------------------------------------------------------------------------
   @Override
   public void closeLeitor()
   {
   }
   
   //---------------------------------------------------------------------------
   private void geraLog(String msg)
   {
      DaldanorLogger.logDebugger(TagPdv.BIOMETRIA, msg);
   }
}
//------------------------------------------------------------------------------

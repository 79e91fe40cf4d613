/*
 * Performs one SAT request entirely inside the constructor and keeps the outcome in a response
 * that callers read through getResponse. It takes the shared SATDaldanor from the SAT server
 * singleton and reloads the native library when the shared info flags a library error. It then
 * dispatches on the request's function code. Any exception becomes an error response holding the
 * full stack trace. The shared library-error flag is then set from that text, so the next request
 * triggers a reload when needed.
 */
package daldanor.sat;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.framework.DaldanorSATServer;
import daldanor.pdv.sat.InformacaoNotificacaoSat;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.pdv.sat.SATServerRequest;
import daldanor.pdv.sat.SATServerResponse;
import daldanor.tela.DialogEmuladorImpressora;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SATComunicate {

	private SATDaldanor sat;
	private SATServerRequest request;
	private SATServerResponse response = new SATServerResponse();

	private InformacaoNotificacaoSat infoSat;

	public SATComunicate(SATServerRequest request) {
		
		sat = DaldanorSATServer.getInstance().getSatDaldanor();
		infoSat = (InformacaoNotificacaoSat) sat.getInfoSat();
		// Clears the previous error text, so the check below reacts only to an error recorded by
		// the reload in this request.
		infoSat.setLogErro(null);


		try {
			if (infoSat.isErroBiblioteca()) {
				sat.recarregaBiblioteca();
			}
			this.request = request;
			DaldanorLogger.logDebugger(TagPdv.SAT_COMUNICATE, "Comando envio SAT " + DaldanorGson.getGson().toJson(request));
			// A non-empty error text after the optional reload aborts the request, with that text
			// becoming the exception message.
			if (!StringUtil.nullOrEmpty(infoSat.getLogErro())) {
				DaldanorLogger.logDebugger(TagPdv.SAT_COMUNICATE, "Erro biblioteca " + DaldanorGson.getGson().toJson(infoSat));
				throw new ApplicationException(infoSat.getLogErro());
			}
			analisaFuncoes();
		} catch (Exception e) {

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			response.setErro(true);
			response.setMsgErro(sw.toString());
			// The flag is true only when the stack trace text mentions "SAT Erro" or "SAT em
			// processamento". Any other failure sets it to false, so the next request does not
			// reload the library.
			infoSat.setErroBiblioteca(!StringUtil.nullOrEmpty(response.getMsgErro())
					&& (response.getMsgErro().contains("SAT Erro") || response.getMsgErro().contains("SAT em processamento")
					|| response.getMsgErro().contains("SAT Erro")
					|| response.getMsgErro().contains("SAT em processamento")));
		}

	}

	/**
	 * Codes 2, 7, 8 and 10 call the device only when an activation code is present. Without one,
	 * or for an unknown code, the response keeps its defaults and no SAT return.
	 */
	private void analisaFuncoes() {
		switch (request.getFuncao()) {
		case 1:
			response.setErro(false);
			response.setMsgErro(null);
			response.setRetornoSat(sat.ConsultarSAT(request.getNumerSessao()));
			break;
		case 2:
			if (!StringUtil.nullOrEmpty(request.getCodigoAtivacao())) {
				response.setErro(false);
				response.setMsgErro(null);
				response.setRetornoSat(
						sat.ConsultarStatusOperacional(request.getNumerSessao(), request.getCodigoAtivacao()));
			}
			break;
		case 3:
			response.setErro(false);
			response.setMsgErro(null);
			response.setRetornoSat(sat.ExtrairLogs(request.getNumerSessao(), request.getCodigoAtivacao()));
			break;
		case 4:
			response.setErro(false);
			response.setMsgErro(null);
			response.setRetornoSat(sat.ConsultarNumeroSessao(request.getNumerSessao(), request.getCodigoAtivacao(),
					Integer.valueOf(request.getMensagem())));
			break;
		case 5:
			response.setErro(false);
			response.setMsgErro(null);
			response.setRetornoSat(
					sat.EnviarDadosVenda(request.getNumerSessao(), request.getCodigoAtivacao(), request.getMensagem()));
			break;
		case 6:
			response.setErro(false);
			response.setMsgErro(null);
			response.setRetornoSat(sat.CancelarUltimaVenda(request.getNumerSessao(), request.getCodigoAtivacao(),
					request.getChaveAcesso(), request.getMensagem()));
			break;
		case 7:
			if (!StringUtil.nullOrEmpty(request.getCodigoAtivacao())) {
				response.setErro(false);
				response.setMsgErro(null);
				response.setRetornoSat(
						sat.TesteFimAFim(request.getNumerSessao(), request.getCodigoAtivacao(), request.getMensagem()));
			}
			break;
		case 8:
			if (!StringUtil.nullOrEmpty(request.getCodigoAtivacao())) {
				response.setErro(false);
				response.setMsgErro(null);
				response.setRetornoSat(sat.ConsultarUltimaSessaoFiscal(request.getNumerSessao(),
						request.getCodigoAtivacao(), request.getMensagem()));
			}
			break;
		case 9:
			// Code 9 only shows the print text in the emulator dialog, when one exists, and always
			// succeeds with no SAT return.
			DialogEmuladorImpressora dialogImpressao = DaldanorSATServer.getInstance().getDialogImpressao();
			if (dialogImpressao != null) {
				dialogImpressao.impressaoEmulador(request.getImpressao().toString());
			}
			response.setErro(false);
			response.setMsgErro(null);
			response.setRetornoSat(null);
			break;
		case 10:
			if (!StringUtil.nullOrEmpty(request.getCodigoAtivacao())) {
				response.setErro(false);
				response.setMsgErro(null);
				// The message is expected as "cnpj|signature"; without a pipe, index 1 throws and
				// the constructor records the error.
				String[] assinatura = request.getMensagem().split("\\|");
				response.setRetornoSat(
						sat.AssociarAssinatura(request.getNumerSessao(), request.getCodigoAtivacao(), assinatura[0], assinatura[1]));
			}
			break;
		default:
			break;
		}
		// Whatever the function, return text mentioning "SAT Erro" or "/dev/tty" is turned into a
		// communication error and flags the library for reload.
		String retorno = response.getRetornoSat() == null ? null : response.getRetornoSat().getTextoRetorno();
		if (!StringUtil.nullOrEmpty(retorno) && (retorno.contains("SAT Erro") || retorno.contains("/dev/tty"))) {
			response.setErro(true);
			response.setMsgErro("Erro de comunicação com o S@T, tente novamente " + "\n" + retorno);
			infoSat.setErroBiblioteca(true);
		}
	}

	public SATServerResponse getResponse() {
		return response;
	}

	public InformacaoNotificacaoSat getInfoSat() {
		return infoSat;
	}

}

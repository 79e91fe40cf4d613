/*
 * Defines the base for SAT device drivers: subclasses supply the device calls, while the shared
 * code checks, after a sale or a cancellation, whether the device's last fiscal session matches
 * what was sent. analisaArquivoRequest queries the device, compares the decoded reply with the
 * sent XML, and on a match hands the reply to criaArquivoResponse, which caches it in the response
 * folder and removes the pending request file. On a mismatch it saves the request instead. The
 * folder paths are static, so setDirPath changes them for every instance, and any path read before
 * setDirPath runs has no prefix.
 */
package daldanor.pdv.sat;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

public abstract class SATDaldanor {

	public abstract Object getInfoSat();
	
	public abstract Double versaoLeiaute();
	
	public abstract void recarregaBiblioteca();
	
	public abstract String getCodigoAtivacao();
	
	public abstract String ImpressaoCupom(ByteArrayOutputStream cupom);
	
	// retorna quantos pdv estão conectados
	public abstract int getClientesConectados();
	
	/**
	 * consultaUltimaSessao decides what analisaArquivoRequest does when
	 * consultarUltimaSessaoFiscal throws UnsatisfiedLinkError: fall back to ConsultarNumeroSessao,
	 * or give up and return null.
	 */
	public SATDaldanor(boolean consultaUltimaSessao) {
		this.consultaUltimaSessao = consultaUltimaSessao;
	}
	
	public abstract DaldanorSat.RetornoSAT ConsultarSAT(int numeroSessao);

	public abstract DaldanorSat.RetornoSAT ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao);

	public abstract DaldanorSat.RetornoSAT ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao,
			int numeroSessaoConsulta);

	public abstract DaldanorSat.RetornoSAT ExtrairLogs(int numeroSessao, String codigoAtivacao);

	public abstract DaldanorSat.RetornoSAT TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao,
			String novoCodigo, String confirmacaoCodigo);

	public abstract DaldanorSat.RetornoSAT EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);

	public abstract DaldanorSat.RetornoSAT CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento, String dadosCancelamento);

	public abstract DaldanorSat.RetornoSAT TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda);

	public abstract DaldanorSat.RetornoSAT ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao, String nomeArquivo);

	public abstract DaldanorSat.RetornoSAT AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura);

	/**
	 * Diretorio das Requisicoes
	 */
	private static String folderRequest = "satrequest";

	/**
	 * Diretorio das Respostas
	 */
	private static String folderResponse = "satresponse";

	/**
	 * Arquivo de Requisicao
	 */
	private static String fileRequest = "request.sat";

	protected boolean consultaUltimaSessao;

	/**
	 * Reset at the start of each analisaArquivoRequest and set when the device reply has a single
	 * field; while it is set, criaArquivoResponse writes no response file.
	 */
	protected boolean erroConsultaSessao;

	public static String getFolderRequest() {
		return folderRequest;
	}

	public static String getFolderResponse() {
		return folderResponse;
	}

	public static String getFileRequest() {
		// Built from the current folderRequest on each call, so it includes any prefix that
		// setDirPath has added.
		return folderRequest + File.separator + fileRequest;
	}

	protected void setDirPath(String dirPath) {
		// Adds the dirPath prefix to both folders only once: if folderRequest already contains
		// dirPath, nothing changes, so repeated calls don't stack prefixes. An empty dirPath is
		// always contained, so it also changes nothing. Example: dirPath "pdv" turns "satrequest"
		// into "pdv" + separator + "satrequest".
		if (!folderRequest.contains(dirPath)) {
			folderRequest = (StringUtil.nullOrEmpty(dirPath) ? ""
					: dirPath + File.separator) + folderRequest;
			folderResponse = (StringUtil.nullOrEmpty(dirPath) ? ""
					: dirPath + File.separator) + folderResponse;
		}
	}

	/**
	 * Hook that analisaArquivoRequest uses to fetch the last fiscal session. If the native
	 * function is missing it throws UnsatisfiedLinkError, which triggers the fallback there.
	 */
	protected abstract DaldanorSat.RetornoSAT consultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao, String nomeArquivo);

	/**
	 * Grava o arquivo com o retorno em case de erro.
	 */
	protected String analisaArquivoRequest(int numeroSessao,
			String codigoAtivacao, String fileName, String xml) {
		// Cleared first, so a single-field reply from an earlier call doesn't block the response
		// file for this one.
		erroConsultaSessao = false;
		if (!FileUtil.exists(SATDaldanor.getFolderRequest())) {
			FileUtil.createDir(SATDaldanor.getFolderRequest());
		}
		DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest");
		// A response cached by an earlier successful check is returned as is, without asking the
		// device again.
		if (FileUtil.exists(getFolderResponse() + File.separator + fileName + ".sat")) {
			return FileUtil.read(getFolderResponse() + File.separator + fileName + ".sat");
		}
		String retorno = null;
		try {
			DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest - consultarUltimaSessaoFiscal: envio" );
			// Each device call gets a random session number from 0 to 999998, not the sale's
			// numeroSessao.
			DaldanorSat.RetornoSAT retornoSat = consultarUltimaSessaoFiscal(new Random().nextInt(999999), codigoAtivacao, fileName);
			retorno = retornoSat.getTextoRetorno();
			DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest - consultarUltimaSessaoFiscal: retorno - " + retorno );
		} catch (UnsatisfiedLinkError e) {
			DaldanorLogger.error(e);
			// Only a missing native function is caught here. The fallback asks for the sale's own
			// numeroSessao, and without the flag the method returns null and writes no request
			// file.
			if (consultaUltimaSessao) {
				DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest - ConsultarNumeroSessao: envio" );
				DaldanorSat.RetornoSAT retornoSat = ConsultarNumeroSessao(new Random().nextInt(999999), codigoAtivacao, numeroSessao);
				retorno = retornoSat.getTextoRetorno();
				DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest - ConsultarNumeroSessao: retorno - " + retorno );
			} else {
				e.printStackTrace();
				DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest Retorno exception");
				return null;
			}
		}
		
		// The reply is pipe-separated. A single field means there is nothing to compare, so the
		// flag is set and no request file is saved.
		String[] ret = retorno.split("\\|");
		if (ret.length == 1) {
			erroConsultaSessao = true;
			return null;
		}
		// From here on, the reply's session number (field 0) replaces the parameter, and it is the
		// value passed to criaArquivoResponse.
		numeroSessao = Integer.parseInt(ret[0]);
		int codigoRet = Integer.parseInt(ret[1]);
		// Needs more than six fields: field 6 holds the base64 XML of the last session, and
		// numeroCaixa is read from both that XML and the sent xml.
		if (ret.length > 6 && (codigoRet == 6000 || codigoRet == 7000)) {
			String xmlDecode = new String(UtilEnv.base64Decode(ret[6]));
			// numero pdv
			int numeroPdvUltimoXml = Integer.parseInt(xmlDecode.substring(xmlDecode.indexOf("<numeroCaixa>") + "<numeroCaixa>".length(), xmlDecode.indexOf("</numeroCaixa>")));
			int numeroPdvVenda= Integer.parseInt(xml.substring(xml.indexOf("<numeroCaixa>") + "<numeroCaixa>".length(), xml.indexOf("</numeroCaixa>")));
			DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest analise retorno vs xml enviado\n" +
					"numeroPdvUltimoXml=" + numeroPdvUltimoXml + " / numeroPdvVenda=" + numeroPdvVenda + "\n" +
					"index chCanc=" + xml.indexOf("chCanc=\"") + " / filename=" + fileName + "\n" +
					"codigoRet=" + codigoRet);
			// validar venda
			if (codigoRet == 6000 && xml.indexOf("chCanc=\"") < 0 && fileName.endsWith("E")) {
				// cupom venda
				int cooVenda = 0;
				int cooUltimoXml = 0;
				if (xml.contains("<infCpl>")) {
					String observacaoVenda = xml.substring(xml.indexOf("<infCpl>") + "<infCpl>".length(), xml.indexOf("</infCpl>"));
					// The COO comes from infCpl, split on '/': the first item containing "COO:" is
					// split on ':' and the part after it is trimmed. For example, "Loja 1/COO:
					// 123" gives 123. If no such item exists the value stays 0, which fails the
					// match below.
					for (String item : observacaoVenda.split("\\/")) {
						if (item.contains("COO:")) {
							String cooTexto[] = item.split("\\:");
							cooVenda = Integer.parseInt(cooTexto[1].trim());
							break;
						}
					}
				}
				// cupom ultimo xml enviado
				if (xmlDecode.contains("<infCpl>")) {
					String observacaoUltimoXml = xmlDecode.substring(xmlDecode.indexOf("<infCpl>") + "<infCpl>".length(), xmlDecode.indexOf("</infCpl>"));
					for (String item : observacaoUltimoXml.split("\\/")) {
						if (item.contains("COO:")) {
							String cooTexto[] = item.split("\\:");
							cooUltimoXml = Integer.parseInt(cooTexto[1].trim());
							break;
						}
					}
				}
				DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest analise retorno vs xml enviado\n" +
						"cooVenda=" + cooVenda + " / cooUltimoXml=" + cooUltimoXml);
				// A sale matches only if both COO values are positive and equal and both XMLs
				// carry the same numeroCaixa.
				if (cooVenda > 0 && cooUltimoXml > 0 && cooVenda == cooUltimoXml && (numeroPdvVenda == numeroPdvUltimoXml )) { // conferencia: cupom venda vs cupom ultimo xml enviado
					criaArquivoResponse(numeroSessao, fileName, retorno);
					return retorno;
				}
			}
			// validar cancelamento
			if (codigoRet == 7000 && xml.indexOf("chCanc=\"") > 0 && fileName.endsWith("C")) {
				// Reached only for code 7000, a chCanc attribute in the sent xml and a fileName
				// ending in "C". It compares the 47 characters after chCanc=" in each XML.
				String chaveCancVenda = xml.substring(xml.indexOf("chCanc=\"") + "chCanc=\"".length(), xml.indexOf("chCanc=\"") + "chCanc=\"".length() + 47);
				String chaveCancUltimoXml = xmlDecode.substring(xmlDecode.indexOf("chCanc=\"") + "chCanc=\"".length(), xmlDecode.indexOf("chCanc=\"") + "chCanc=\"".length() + 47);
				DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, "analisaArquivoRequest analise retorno vs xml enviado\n" +
						"chaveCancVenda=" + chaveCancVenda + " / chaveCancUltimoXml=" + chaveCancUltimoXml);
				if (chaveCancUltimoXml.equals(chaveCancVenda) && (numeroPdvVenda == numeroPdvUltimoXml )) { // conferencia: chave acesso do cupom do cancelamento
					criaArquivoResponse(numeroSessao, fileName, retorno);
					return retorno;
				}
			}
		}
		// se os valores a serem validados nao bateram, entao grava a request pra nao perder o retorno do xml
		if (!FileUtil.exists(getFileRequest())) {
			// An existing request file is left untouched, so the first unmatched request stays
			// stored as fileName|xml until criaArquivoResponse deletes it.
			FileUtil.write(getFileRequest(), fileName + "|" + xml);
		}
		return null;
	}

	/**
	 * Cria o arquivo de resposta
	 */
	protected void criaArquivoResponse(int numeroSessao, String fileName, String xml) {
		// Writes fileName.sat only when no such file exists, the code is 6000 or 7000,
		// erroConsultaSessao is false, and field 0 equals numeroSessao. For example,
		// "123|6000|..." with numeroSessao 123 is saved. A reply with fewer than two fields yields
		// 0 for both values.
		if (!FileUtil.exists(getFolderResponse())) {
			FileUtil.createDir(getFolderResponse());
		}  // salva retorno em arquivo para a primeira tentativa de validacao
		if (!FileUtil.exists(getFolderResponse() + File.separator + fileName
				+ ".sat")) {
			String[] ret = xml.split("\\|");
			int codigoRet = ret.length > 1 ? Integer.parseInt(ret[1]) : 0;
			int numeroSessaoRet = ret.length > 1 ? Integer.parseInt(ret[0]) : 0;
			if ((codigoRet == 6000 || codigoRet == 7000) && !erroConsultaSessao && (numeroSessao == numeroSessaoRet)) {
				FileUtil.write(getFolderResponse() + File.separator + fileName + ".sat",	xml);
			}
		}
		// The pending request file is deleted even when no response was written.
		FileUtil.delete(getFileRequest());
	}

}

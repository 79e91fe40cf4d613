/*
 * Gson target for every Cupom Verde reply the service parses: CPF lookup, upload and cancellation.
 * Error replies fill "code", "message" and "name", and the other fields carry success data.
 */
package daldanor.integracao.cupomverde.entidade;

import com.google.gson.annotations.SerializedName;

public class CupomVerdeResponse {
	@SerializedName("code")
	private String codigoErro;
	@SerializedName("message")
	private String msgErro;
	@SerializedName("impressao")
	private String impressao;
	@SerializedName("mensagem")
	private String mensagem;
	@SerializedName("qrCode")
	private String qrCode;
	@SerializedName("name")
	private String nome;
	@SerializedName("cupomSempreVerde")
	private boolean cupomSempreVerde;
	@SerializedName("documento")
	private String cpf;
	
	
	public String getCodigoErro() {
		return codigoErro;
	}
	
	public String getMsgErro() {
		return msgErro;
	}
	
	public String getImpressao() {
		return impressao;
	}
	
	public String getMensagem() {
		return mensagem;
	}
	
	/**
	 * True only for the exact, case-sensitive text "REDUZIDO"; null gives false.
	 */
	public boolean isImpressaoReduzida() {
		return impressao != null && impressao.equals("REDUZIDO");
	}
	
	public String getQrCode() {
		return qrCode;
	}
	
	/**
	 * Gives an empty string instead of null, so the service can call toLowerCase() when it checks
	 * for NotFoundError.
	 */
	public String getNome() {
		return nome == null ? "" : nome;
	}
	
	/**
	 * Lets cancelaCupom hide a NotFoundError reply from its caller by blanking the message.
	 */
	public void limpaMsgErro() {
		this.msgErro = "";
	}
	
	public boolean isCupomSempreVerde() {
		return cupomSempreVerde;
	}
	
	public String getCpf() {
		return cpf;
	}
}

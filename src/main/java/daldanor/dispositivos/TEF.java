/*
 * Device contract with three String operations, besides close: send a message, request data, and
 * request confirmation.
 */
package daldanor.dispositivos;

//------------------------------------------------------------------------------
public interface TEF extends Dispositivo {

	public void enviaMensagem(String mensagem);

	public void solicitaDados(String mensagem);

	public void solicitaConfirmacao(String mensagem);
}
//------------------------------------------------------------------------------

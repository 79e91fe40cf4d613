package daldanor.integracao.crm.bnex;

/**
 * One entry of the error list that the pre-registration service answers instead of an id.
 */
public class BnexErroCadastroResponse {

  /**
   * Text of one error; the reply may hold several entries.
   */
  private String mensagem;

  public String getMensagem() {
    return mensagem;
  }
}

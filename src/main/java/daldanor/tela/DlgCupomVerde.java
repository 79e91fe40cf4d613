package daldanor.tela;

/**
 * Pergunta do Cupom Verde: mesmas regras da confirmação (opção n = tecla n).
 */
public abstract class DlgCupomVerde extends DlgConfirmacao {
}

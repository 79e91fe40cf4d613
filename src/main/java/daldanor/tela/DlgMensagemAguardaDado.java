package daldanor.tela;

/**
 * Aviso de que o caixa espera um dado de outro dispositivo (pinpad, leitor, balança...).
 */
public abstract class DlgMensagemAguardaDado extends DlgMensagemProcessando {
}

package daldanor.tela;

/**
 * Pergunta com opções numeradas a partir de 1; a opção escolhida chega como a tecla do número.
 */
public abstract class DlgConfirmacao extends DlgBase {
    /**
     * The position in botoes fixes each option's number: index 0 is option 1.
     */
    public abstract void mostrar(String titulo, String mensagem, String... botoes);
}

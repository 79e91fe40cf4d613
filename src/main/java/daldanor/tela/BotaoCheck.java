package daldanor.tela;

/**
 * Botão de marcar ligado a uma opção de contexto da venda (OP_UTILIZA_CPF_NOTA, OP_IMPRIME_CUPOM).
 */
public abstract class BotaoCheck extends ComponenteStatus {
    protected BotaoCheck(Componente pai, String json) {
        super(pai, json);
    }

    public abstract void setValor(boolean valor);

    /**
     * Chamado pela subclasse quando o operador marca ou desmarca.
     */
    protected void pressionado(boolean valor) {
        // The component's system role tells the screen which sale option was toggled.
        Tela.get().botaoCheckPressionado(sistema, valor);
    }
}

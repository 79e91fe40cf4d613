package daldanor.tela;

/**
 * Texto exibido na tela. O de sistema DISPLAY é a linha de mensagens do caixa, com largura de
 * "qtde_colunas" caracteres.
 */
public abstract class Texto extends ComponenteStatus {
    protected int qtdeColunas;

    protected Texto(Componente pai, String json) {
        super(pai, json);
    }

    /**
     * Pode ser chamado fora da thread da interface (pelo Display).
     */
    public abstract void setTexto(String texto);

    public int getQtdeColunas() {
        return qtdeColunas;
    }
}

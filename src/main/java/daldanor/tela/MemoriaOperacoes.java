package daldanor.tela;

/**
 * Lista de linhas com as operações informadas (ex.: os valores de uma entrada múltipla).
 */
public abstract class MemoriaOperacoes extends ComponenteStatus {
    protected MemoriaOperacoes(Componente pai, String json) {
        super(pai, json);
    }

    public abstract void adicionaLinha(String linha);

    /**
     * Removes every line added by adicionaLinha.
     */
    public abstract void limpa();
}

package daldanor.tela;

/**
 * Ação remota de um botão: "servico.acao" e o parâmetro que segue com ela para o workflow.
 */
public class AcaoBotao {
    /**
     * The form is "servico.acao". The part before the dot picks the service by its alias.
     */
    private String acao;
    private String parametro;

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public String getParametro() {
        return parametro;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }
}

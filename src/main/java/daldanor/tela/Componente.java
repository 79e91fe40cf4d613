package daldanor.tela;

/**
 * Componente de tela criado a partir de um trecho json do leiaute. Ao nascer ele entra na lista
 * de componentes da tela, onde Tela o acha pelo seu papel de sistema.
 */
public abstract class Componente {
    protected Componente pai;
    protected String json;
    protected ComponenteSistema sistema;
    protected boolean visivel = true;

    protected Componente(Componente pai, String json) {
        this.pai = pai;
        this.json = json;
        // Registration happens inside this constructor, before subclass fields are set. Code that
        // reads the list must not assume the component is fully built.
        this.sistema = EstiloHelper.getInstance().getSistema(json);
        Tela tela = Tela.get();
        // Nothing is registered while there is no screen or no list yet.
        if (tela != null && tela.componentesSistema != null) {
            tela.componentesSistema.add(this);
        }
    }

    /**
     * Objeto visual da biblioteca gráfica (JFrame, JLayeredPane, botão...).
     */
    public abstract Object getComponenteVisual();

    /**
     * Prende o objeto visual no do pai; chamado pela subclasse depois de criar o seu.
     */
    protected void adicionaNoPai() {
        // getComponenteVisual is read here, so the subclass must create its visual object first.
        EstiloHelper.getInstance().adicionaFilho(pai, getComponenteVisual());
    }

    public Componente getPai() {
        return pai;
    }

    public String getJson() {
        return json;
    }

    public ComponenteSistema getSistema() {
        return sistema;
    }

    public boolean isVisivel() {
        return visivel;
    }
}

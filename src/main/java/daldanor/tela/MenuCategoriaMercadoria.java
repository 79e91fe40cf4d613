/*
 * Abstract status component for the Mercadoria category menu, whose current level can be reset.
 */
package daldanor.tela;

public abstract class MenuCategoriaMercadoria extends ComponenteStatus {
    protected MenuCategoriaMercadoria(Componente pai, String json) {
        super(pai, json);
    }

    public abstract void resetaNivelMenuMercadoria();
}

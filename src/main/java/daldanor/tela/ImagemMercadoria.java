/*
 * Abstract status component that shows the picture of one Mercadoria and is drawn by its subclass.
 */
package daldanor.tela;

import daldanor.entidades.Mercadoria;

public abstract class ImagemMercadoria extends ComponenteStatus {
    protected ImagemMercadoria(Componente pai, String json) {
        super(pai, json);
    }

    /**
     * Null limpa a imagem.
     */
    public abstract void setMercadoria(Mercadoria mercadoria);
}

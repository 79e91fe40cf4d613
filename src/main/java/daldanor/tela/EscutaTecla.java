package daldanor.tela;

import daldanor.entidades.Tecla;

/**
 * Componente que recebe as teclas quando não há diálogo nem entrada de dado ativa.
 */
public interface EscutaTecla {
    /**
     * Grid implements this to move through its rows with the arrow keys.
     */
    void echoTecla(Tecla tecla);
}

package daldanor.tela;

import daldanor.entidades.Tecla;

/**
 * Campo de entrada de dado da tela. Enquanto é o campo atual da tela, recebe o eco das teclas.
 */
public abstract class EntradaDado extends ComponenteStatus {
    protected EntradaDado(Componente pai, String json) {
        super(pai, json);
    }

    /**
     * Receives keys only while this is the screen's current field.
     */
    public abstract void echoTecla(Tecla tecla);

    public abstract void setValor(String valor);
}

/*
 * Base for conveyor belt devices. Subclasses send the status, transport and reset commands and set
 * the error and waiting-for-reply flags that callers read.
 */
package daldanor.dispositivos;

public abstract class DaldanorEsteira implements Dispositivo {

    protected boolean erroTransporte;
    protected boolean erroStatus;
    protected boolean aguardandoResposta;

    public abstract void vertificaStatus();

    public abstract void transportaMercadoria();

    public abstract void resetaErro();

    public boolean isErroTransporte() {
        return erroTransporte;
    }

    public boolean isErroStatus() {
        return erroStatus;
    }

    public boolean isAguardandoResposta() {
        return aguardandoResposta;
    }
}

package daldanor.tela;

import daldanor.entidades.Mercadoria;

/**
 * Consulta de mercadoria: mostra a mercadoria consultada e guarda o código informado, que pode
 * ser vendido em seguida.
 */
public abstract class DlgConsultaMercadoria extends DlgBase {
    /**
     * Kept apart from the goods shown: the Swing "Vender" button sends this value, not the goods'
     * own code.
     */
    protected String codigoInformado;

    /**
     * Mostra a consulta também no monitor do cliente, quando ele a lista.
     */
    public abstract void criaDialogoCliente(Mercadoria mercadoria);

    public abstract void setMercadoria(Mercadoria mercadoria);

    public String getCodigoInformado() {
        return codigoInformado;
    }

    public void setCodigoInformado(String codigoInformado) {
        this.codigoInformado = codigoInformado;
    }
}

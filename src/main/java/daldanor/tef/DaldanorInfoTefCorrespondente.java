/*
 * Serializable holder for one TEF correspondent operation: its type, a COO number, whether to show
 * a QR code on screen, whether it is a cancellation, the amount, the NSU and the authorising user.
 * It has no logic, and every field is set and read through plain accessors.
 */
package daldanor.tef;

import daldanor.entidades.Usuario;

import java.io.Serializable;

public class DaldanorInfoTefCorrespondente
        implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the class shape is unchanged.
     */
    private static final long serialVersionUID = -7446319006156346950L;

    /**
     * Kinds of correspondent operation this holder can describe.
     */
    public enum CorrespBancarioTipo {
        DMCARD,
        SAQUE_PIX,
        GIFT_CARD,
        VALE_GAS
    }

    private CorrespBancarioTipo tipo;
    private int coo;
    private boolean exibirQrCodeTela;
    private boolean cancelamento;
    private double valor;
    private String nsu;

    /**
     * Null until a caller sets it.
     */
    private Usuario autorizador;

    public CorrespBancarioTipo getTipo() {
        return tipo;
    }

    public void setTipo(CorrespBancarioTipo tipo) {
        this.tipo = tipo;
    }

    public int getCoo() {
        return coo;
    }

    public void setCoo(int coo) {
        this.coo = coo;
    }

    public boolean isExibirQrCodeTela() {
        return exibirQrCodeTela;
    }

    public void setExibirQrCodeTela(boolean exibirQrCodeTela) {
        this.exibirQrCodeTela = exibirQrCodeTela;
    }

    public boolean isCancelamento() {
        return cancelamento;
    }

    public void setCancelamento(boolean cancelamento) {
        this.cancelamento = cancelamento;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getNsu() {
        return nsu;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public Usuario getAutorizador() {
        return autorizador;
    }

    public void setAutorizador(Usuario autorizador) {
        this.autorizador = autorizador;
    }

}

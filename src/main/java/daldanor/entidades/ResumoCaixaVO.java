/*
 * Plain holder pairing a Finalizadora with an amount, sangria and retirada values, a combined
 * valor_sangrar_retirar figure and a Historico, all exposed through simple getters and setters.
 * Unlike the RegistroDiario classes, it holds the Finalizadora and Historico objects directly,
 * with no id fields and no lazy DAO lookup.
 */
package daldanor.entidades;

import daldanor.common.persistance.Entity;

public class ResumoCaixaVO extends Entity<Integer>{
    private static final long serialVersionUID = -3924564572567775267L;
    private Finalizadora finalizadora;
    private double valor;
    private double valorSangria;
    private double valorRetirada;
    /**
     * Set independently of the other values; nothing here derives it from valorSangria or
     * valorRetirada, so callers must keep it consistent with them.
     */
    private double valor_sangrar_retirar;
    private Historico historico;

    public void setFinalizadora(Finalizadora finalizadora) {
        this.finalizadora = finalizadora;
    }

    public Finalizadora getFinalizadora() {
        return finalizadora;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getValor() {
        return valor;
    }

    public double getValorSangria() {
        return valorSangria;
    }

    public void setValorSangria(double valorSangria) {
        this.valorSangria = valorSangria;
    }

    public double getValorRetirada() {
        return valorRetirada;
    }

    public void setValorRetirada(double valorRetirada) {
        this.valorRetirada = valorRetirada;
    }

    public void setValor_sangrar_retirar(double valor_sangrar_retirar) {
        this.valor_sangrar_retirar = valor_sangrar_retirar;
    }

    public double getValor_sangrar_retirar() {
        return valor_sangrar_retirar;
    }

    public void setHistorico(Historico historico) {
        this.historico = historico;
    }

    public Historico getHistorico() {
        return historico;
    }
    
    
    
    
    
}

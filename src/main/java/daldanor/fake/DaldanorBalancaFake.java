/*
 * Simulates a scale for tests: after doAtivaLeitura, a job that runs every 500 ms raises the
 * weight by a random amount for up to six readings, and enviaPeso lets a test push a weight
 * directly. Both paths publish the value through atualizaDados.
 */
package daldanor.fake;

import daldanor.common.utils.MathUtil;
import daldanor.dispositivos.DaldanorBalanca;
import daldanor.job.Jobs;

import java.util.Random;

public class DaldanorBalancaFake extends DaldanorBalanca {

    /**
     * Simulação de uma balança para testes.
     *
     * @param controlePesoVenda ativar controle de peso de venda?
     */
    public DaldanorBalancaFake(boolean controlePesoVenda) {
        this.controlePesoVenda = controlePesoVenda;
        Random rnd = new Random();
        Jobs.registerCyclicMillis(500, () -> {
            // Readings stop after six ticks (about three seconds), when waiting is turned off, or
            // when automatic weighing is disabled.
            if (pesoAutomatico && aguardandoPeso && qtdeLeituras < 6) {
                // On about one tick in 50 the reading becomes NaN and waiting ends, so no further
                // readings come until doAtivaLeitura runs again.
                if (rnd.nextInt(50) == 1) {
                    pesoAtual = Double.NaN;
                    aguardandoPeso = false;
                } else {
                    pesoAtual = MathUtil.round3(pesoAtual + rnd.nextDouble());
                }
                atualizaDados();
                qtdeLeituras++;
            }
        });
    }

    private int qtdeLeituras;
    /**
     * Starts true; when false the job does nothing and only enviaPeso changes the weight.
     */
    private boolean pesoAutomatico = true;

    @Override
    public void close() {
        desativaLeitura();
    }

    @Override
    protected void doDesativaLeitura() {
        aguardandoPeso = false;
        pesoAtual = 0D;
        qtdeLeituras = 0;
    }

    @Override
    protected void doAtivaLeitura() {
        pesoAtual = 0D;
        qtdeLeituras = 0;
        // Waiting is switched on last, after the weight and counter are reset, so the job's first
        // increment starts from zero.
        aguardandoPeso = true;
    }

    public void enviaPeso(double peso) {
        pesoAtual = peso;
        atualizaDados();
    }

    public boolean isPesoAutomatico() {
        return pesoAutomatico;
    }

    public void setPesoAutomatico(boolean pesoAutomatico) {
        this.pesoAutomatico = pesoAutomatico;
    }
}

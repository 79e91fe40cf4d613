/*
 * Holds the shared state of a scale: the latest weight that a subclass's reader writes into
 * pesoAtual, plus flags for reading and weight control. It waits for a stable reading and shows
 * the weight on the PDV display. ativaLeitura and desativaLeitura wrap the subclass hooks. Special
 * values are used in pesoAtual: NaN means no reply, and Double.MIN_VALUE marks an unstable
 * reading.
 */
package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.common.utils.Utl;
import daldanor.controller.BaseIO;
import daldanor.controller.WorkFlowController;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.workflow.TipoEventoWorkFlow;
import daldanor.portas.DaldanorPort;

public abstract class DaldanorBalanca implements Dispositivo {
    /**
     * Time in milliseconds of the last NOTIFICA_PESO event, used to send at most one per second.
     */
    private long ultimaNotificacaoBalanca;
    protected double pesoAtual = 0;
    protected boolean retornouBalanca;
    protected boolean aguardandoPeso;
    protected boolean controlePesoVenda;
    /*
     * Quando true ignora o valor retornado pela balança igual a 0, este tratamento e utilizado
     * para alguns produtos que o peso pode ser confundido com instabilidade
     */
    protected boolean ignoraZeroInstabilidade;
    protected DaldanorPort daldanorSerial;

    protected abstract void doAtivaLeitura();

    protected abstract void doDesativaLeitura();

    public double getPesoAtual() {
        return this.pesoAtual;
    }

    /**
     * Polls pesoAtual every 100 ms, up to maximoAmostras times. It returns a weight once
     * numeroAmostras of the samples so far equal it; the matches need not be consecutive. Example
     * with 3 and 10: samples 1.2, 1.25, 1.25, 1.25 return 1.25 at the fourth sample. NaN never
     * equals itself, so it is never returned.
     */
    public double getPesoEstabilizado(int numeroAmostras, int maximoAmostras, boolean retornaInstabilidade) {
        double[] amostras = new double[maximoAmostras];
        for (int i = 0; i < maximoAmostras; i++) {
            double peso = pesoAtual;
            amostras[i] = peso;
            // A weight needs at least numeroAmostras samples. The instability marker is never
            // accepted, and zero is accepted only when ignoraZeroInstabilidade is set.
            if ((i + 1) >= numeroAmostras && peso != Double.MIN_VALUE && (ignoraZeroInstabilidade || peso != 0d)) {
                int ct = 0;
                for (int j = i; j >= 0; j--) {
                    if (amostras[j] == peso) {
                        ct++;
                        if (ct == numeroAmostras) {
                            DaldanorLogger.logDebugger(TagPdv.BALANCA, "Peso retornando com sucesso:  " + peso);
                            return peso;
                        }
                    }
                }
            }
            Utils.sleep(100);
        }
        // Once all samples are used up, this returns the instability marker if the caller asked
        // for it, otherwise 0.
        if (retornaInstabilidade) {
            DaldanorLogger.logDebugger(TagPdv.BALANCA, "Peso retornando com instabilidade:  " + Double.MIN_VALUE);
            return Double.MIN_VALUE;
        }
        DaldanorLogger.logDebugger(TagPdv.BALANCA, "Não conseguiu estabilizar um peso, retornadno 0");
        return 0;
    }

    public double getPesoEstabilizado(int numeroAmostras, int maximoAmostras) {
        return getPesoEstabilizado(numeroAmostras, maximoAmostras, false);
    }

    protected void atualizaDados() {
        BaseIO io = PdvDaldanor.get().getBaseIO();
        if (java.lang.Double.isNaN(pesoAtual)) {
            io.display("Timeout aguardando balança, pressione ESC");
        } else if (pesoAtual > 0 && pesoAtual != Double.MIN_VALUE) {
            io.displayMsgDados("Peso:", Utl.formataQtde(pesoAtual));
            long agora = System.currentTimeMillis();
            // Weight changes show on the display at once, but the workflow is notified at most
            // once every 1000 ms.
            if (agora - ultimaNotificacaoBalanca >= 1000) {
                ultimaNotificacaoBalanca = agora;
                WorkFlowController.workFlowController.notificaEvento(TipoEventoWorkFlow.NOTIFICA_PESO, pesoAtual);
            }
        } else {
            io.display("Aguardando peso...");
        }
    }

    public void ativaLeitura() {
        // Resetting the clock means the first notification comes at least one second after reading
        // starts.
        ultimaNotificacaoBalanca = System.currentTimeMillis();
        doAtivaLeitura();
    }

    public void desativaLeitura() {
        doDesativaLeitura();
    }

    public boolean isAguardandoPeso() {
        return aguardandoPeso;
    }

    public boolean isIgnoraZeroInstabilidade() {
        return ignoraZeroInstabilidade;
    }

    public void setIgnoraZeroInstabilidade(boolean ignoraZeroInstabilidade) {
        this.ignoraZeroInstabilidade = ignoraZeroInstabilidade;
    }

    public DaldanorPort getDaldanorSerial() {
        return daldanorSerial;
    }

}

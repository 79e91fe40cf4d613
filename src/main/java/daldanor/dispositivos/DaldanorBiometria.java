/*
 * Base for biometric readers. capturaBiometria runs the subclass's iniciaLeitor on one background
 * thread. When that returns a capture, it is put into the PDV input queue as a BIOMETRIA TECLA
 * event, where the normal input flow picks it up. close stops that thread.
 */
package daldanor.dispositivos;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.Utils;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.biometria.DaldanorBiometriaRetorno;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DaldanorBiometria implements Dispositivo {

    private DaldanorBiometriaRetorno captura;

    @Override
    public void close() {
        // shutdownNow tries to interrupt a capture in progress and drops any queued ones.
        if (ret != null) {
            ret.shutdownNow();
        }
    }

    public abstract DaldanorBiometriaRetorno iniciaLeitor();

    public abstract void cancelaCaptura();

    public abstract boolean validaLeitura(DaldanorBiometriaRetorno capturaAtual,
            DaldanorBiometriaRetorno capturaCadastrada);

    public abstract void closeLeitor();

    /**
     * A single thread runs captures one at a time, in the order they were submitted. After close,
     * execute throws, so capturaBiometria then sets erroCarregar.
     */
    protected ExecutorService ret = Executors.newSingleThreadExecutor();
    protected boolean erroCarregar;
    protected boolean executando;
    protected String msgRetorno;

    public boolean isErroCarregar() {
        return erroCarregar;
    }

    /**
     * Returns after about 500 ms without waiting for the capture to finish. erroCarregar only
     * reports a failure to submit the task, not a failure inside iniciaLeitor.
     */
    public void capturaBiometria() {
        erroCarregar = false;
        try {
            ret.execute(() -> {
                captura = iniciaLeitor();
                if (captura != null) {
                    insereCapturaFila(captura);
                }
            });
            Utils.sleep(500);
        } catch (Exception e) {
            erroCarregar = true;
            DaldanorLogger.error("Erro ao Iniciar o ExecutorService ", e);
        }
    }

    protected void insereCapturaFila(DaldanorBiometriaRetorno img) {
        EntradaDado.Dado dado = new EntradaDado.Dado();
        dado.dispositivo = DispositivoEntrada.BIOMETRIA;
        dado.operacao = Operacao.TECLA;
        dado.valor = img;
        PdvDaldanor.get().getEntradaDado().insereDado(dado);
    }

    public String getMsgRetorno() {
        return msgRetorno;
    }

}

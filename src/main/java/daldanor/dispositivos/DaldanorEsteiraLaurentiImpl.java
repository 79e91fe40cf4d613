/*
 * Drives a conveyor over a serial port with seven-byte text commands framed by braces. Each
 * command is written and its reply read back at once, then mapped to the error flags. The port is
 * opened with waiting-read off, so lePacote pulls replies itself.
 */
package daldanor.dispositivos;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.entidades.PdvDispositivo;
import daldanor.pdv.PdvFabrica;
import daldanor.portas.DaldanorPort;

public class DaldanorEsteiraLaurentiImpl extends DaldanorEsteira {

    private static final String COMANDO_TRANSPORTA     = "{S01T}";
    private static final String COMANDO_STATUS         = "{S01S}";
    private static final String COMANDO_RESETA         = "{S01R}";

    /**
     * The only replies recognised; any other complete reply leaves the flags unchanged.
     */
    private static final String STATUS_OK = "{S01SO}";
    private static final String STATUS_ERRO = "{S01SE}";
    private static final String STATUS_ERRO_TRANSPORTE = "{S01TE}";

    /**
     * ASCII '{' and '}'. A full packet is exactly seven bytes, such as "{S01SO}".
     */
    private static final byte BYTE_INICIAL_ESPERADO = 123;
    private static final byte BYTE_FINAL_ESPERADO = 125;
    private static final int TAMANHO_DADO = 7;

    private byte[]              dadoProcessado;

    protected DaldanorPort daldanorSerial;
    private int tamanhoDadoAtual;

    public DaldanorEsteiraLaurentiImpl(PdvDispositivo pdvDispositivo) {
        daldanorSerial = PdvFabrica.getInstance().criaPorta(pdvDispositivo);
        dadoProcessado = new byte[TAMANHO_DADO];
        // A failure to open the port is rethrown, so construction fails.
        try {
            daldanorSerial.openPort();
            daldanorSerial.setWaitingRead(false);
        } catch (Exception e) {
            DaldanorLogger.error(e);
            throw new EnvironmentException(e);
        }
    }

    @Override
    public void close() {
        if (daldanorSerial.isPortOpen()) {
            daldanorSerial.closePort();
        }
    }

    @Override
    public void vertificaStatus() {
        if (daldanorSerial.isPortOpen()) {
            escrevePorta(COMANDO_STATUS);
        }
    }

    @Override
    public void transportaMercadoria() {
        if (daldanorSerial.isPortOpen()) {
            escrevePorta(COMANDO_TRANSPORTA);
        }
    }

    @Override
    public void resetaErro() {
        if (daldanorSerial.isPortOpen()) {
            escrevePorta(COMANDO_RESETA);
        }
    }

    /**
     * Each command first clears aguardandoResposta and sets it again if no framed reply came back.
     * The error flags stay set: a transport or status error sets its own flag, and only STATUS_OK
     * clears both.
     */
    private void escrevePorta(String comando) {
        aguardandoResposta = false;
        daldanorSerial.writeBytes(comando.getBytes());
        String ret = lePacote();
        if (StringUtil.nullOrEmpty(ret)) {
            aguardandoResposta = true;
            return;
        }
        DaldanorLogger.logDebugger(TagPdv.ESTEIRA, "Retorno status esteira: " + ret);
        switch (ret){
            case STATUS_ERRO_TRANSPORTE:
                erroTransporte = true;
                break;
            case STATUS_ERRO:
                erroStatus = true;
                break;
            case STATUS_OK:
                erroTransporte = false;
                erroStatus = false;
        }
    }

    /**
     * Waits 100 ms, then reads chunks until readBytes returns null or a framed packet is complete.
     * It returns "" if none is found. A '{' restarts the buffer, and a '}' is stored only when
     * exactly six bytes come before it. For example, '{' 'S' '0' '1' 'S' 'O' then '}' fills index
     * 6.
     */
    public String lePacote() {
        String retorno = "";
        byte[] dados = null;
        // A fresh buffer stops a packet from an earlier call from being returned again.
        dadoProcessado = new byte[TAMANHO_DADO];
        Utils.sleep(100);
        while ((dados = daldanorSerial.readBytes()) != null) {
            for (byte b : dados) {
                if (b == BYTE_INICIAL_ESPERADO) {
                    tamanhoDadoAtual = 0;
                    dadoProcessado[tamanhoDadoAtual++] = BYTE_INICIAL_ESPERADO;
                } else if (b == BYTE_FINAL_ESPERADO) {
                    if (tamanhoDadoAtual == 6) {
                        dadoProcessado[tamanhoDadoAtual] = BYTE_FINAL_ESPERADO;
                    }
                    tamanhoDadoAtual = 0;
                } else {
                    adicionaDado(b);
                }
            }
            // Only the two frame positions are checked, after a whole chunk has been processed.
            if (dadoProcessado[0] == BYTE_INICIAL_ESPERADO &&
                    dadoProcessado[6] == BYTE_FINAL_ESPERADO) {
                retorno = new String(dadoProcessado);
                break;
            }
        }
        return retorno;
    }

    /**
     * Stores a byte while the buffer has room. Once seven bytes are held without a '}', the index
     * resets to 0, so the next byte overwrites the '{' slot. The packet then cannot complete until
     * another '{' arrives.
     */
    private void adicionaDado(byte dado) {
        if (tamanhoDadoAtual < TAMANHO_DADO) {
            dadoProcessado[tamanhoDadoAtual++] = dado;
        } else {
            tamanhoDadoAtual = 0;
        }
    }
}

/*
 * TCP implementation: opening connects a socket to the stored host and port, and reads and writes
 * use its streams. Any I/O error prints the stack trace, makes one reconnection attempt and
 * reports failure as false or null.
 */
package daldanor.portas;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class DaldanorPortTCPImpl extends DaldanorPort {

    private String host;
    private int port;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public DaldanorPortTCPImpl(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The Socket constructor connects immediately and blocks until connected or refused.
     */
    private void createSocket() throws UnknownHostException, IOException {
        this.socket = new Socket(this.host, this.port);
        this.in = this.socket.getInputStream();
        this.out = this.socket.getOutputStream();
    }

    @Override
    protected void doOpenPort() {
        try {
            createSocket();
        } catch (IOException e) {
            throw new EnvironmentException("Não foi possível abrir porta TCP, host: " + host + ", port: " + port, e);
        }
    }

    @Override
    protected void doClosePort() {
        Utils.tryClose(socket, false);
    }

    @Override
    protected boolean doWriteBytes(byte[] bytes) {
        try {
            this.out.write(bytes);
            this.out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            reconnect();
            return false;
        }
    }

    @Override
    protected byte[] doReadBytes() {
        try {
            // Returns null when nothing is queued, otherwise every byte available at that moment.
            if (this.in.available() <= 0) {
                return null;
            } else {
                byte[] bufferAux = new byte[this.in.available()];
                this.in.read(bufferAux);
                return bufferAux;
            }
        } catch (IOException e) {
            e.printStackTrace();
            reconnect();
            return null;
        }
    }

    /**
     * Only one attempt is made. If it fails, the streams of the closed socket stay in place, so
     * the next read or write fails again and triggers another attempt.
     */
    private void reconnect() {
        doClosePort();
        try {
            createSocket();
        } catch (IOException e1) {
            DaldanorLogger.error("Falha na reconexão da porta TCP, host: " + host + ", porta: " + port, e1);
        }
    }
}

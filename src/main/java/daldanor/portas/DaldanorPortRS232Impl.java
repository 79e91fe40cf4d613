/*
 * Serial-port implementation over the RXTX gnu.io library: the constructor stores the port name
 * and line settings, doOpenPort looks up and opens the port and applies the settings, and reads
 * and writes go through the port's streams. With recoverDispError enabled, a failed lookup is
 * retried every 2 s and some I/O errors close and reopen the port and then ask the PDV's
 * self-service workflow to close its fiscal panel.
 */
package daldanor.portas;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.Utils;
import daldanor.pdv.PdvDaldanor;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DaldanorPortRS232Impl extends DaldanorPort {

    private String portName;
    private DaldanorRXTXVelocidade baudRate;
    private DaldanorRXTXDados dataBit;
    private DaldanorRXTXBitParada stopBit;
    private DaldanorRXTXParidade parity;

    private CommPortIdentifier portIdentifier;
    private CommPort commPort;
    private InputStream in;
    private OutputStream out;

    public DaldanorPortRS232Impl(String portName, DaldanorRXTXVelocidade baudRate, DaldanorRXTXDados dataBit,
            DaldanorRXTXBitParada stopBit, DaldanorRXTXParidade parity) {
        this.portName = portName;
        this.baudRate = baudRate;
        this.dataBit = dataBit;
        this.stopBit = stopBit;
        this.parity = parity;
        DaldanorLogger.logDebugger(TagPdv.CONF_SERIAL, "Port: " + this.portName + " Baud Rate: " + this.baudRate + " Data Bit:" + this.dataBit + " Stop Bit: " + this.stopBit + " Parity: " + this.parity);
    }

    @Override
    protected void doOpenPort() {
        // The loop repeats only when the lookup fails with recovery enabled; every other path
        // either breaks or throws.
        while (true) {
            try {
                this.portIdentifier = CommPortIdentifier.getPortIdentifier(this.portName);
                this.setErroDispositivo(false);
            } catch (Exception e) {
                // Without recovery the original exception is rethrown unwrapped; openPort logs it
                // if it is an ApplicationException and otherwise propagates it.
                if (!this.recoverDispError) {
                    throw DaldanorPortRS232Impl.<RuntimeException>sneakyThrow(e);
                }
                this.setErroDispositivo(true);
                Utils.sleep(2000);
                continue;
            }
            // A port already owned by another process fails at once and is never retried.
            if (portIdentifier.isCurrentlyOwned()) {
                throw new EnvironmentException("Erro: a porta " + portName + " está em uso");
            }
            try {

                // The class name is registered as the owner, and 2000 ms is how long the open
                // waits for the port to become free.
                this.commPort = portIdentifier.open(this.getClass().getName(), 2000);
                if (!(commPort instanceof SerialPort)) {
                    throw new EnvironmentException("Error: only serial ports are handled by this example");
                }

                SerialPort serialPort = (SerialPort) commPort;
                // The enum codes are passed to RXTX as they are, so each code has to be the value
                // RXTX expects for that setting.
                serialPort.setSerialPortParams(this.baudRate.getCodigo(), this.dataBit.getCodigo(), this.stopBit.getCodigo(), this.parity.getCodigo());

                try {
                    this.in = serialPort.getInputStream();
                    this.out = serialPort.getOutputStream();
                } catch (IOException e) {
                    throw new EnvironmentException("Não foi possível abrir a porta serial", e);
                }

                DaldanorLogger.logDebugger(TagPdv.CONF_SERIAL, "Serial Port: " + portName + " connected");

            } catch (Exception e) {
                // Every failure in this block is wrapped here, including the EnvironmentExceptions
                // thrown just above.
                throw new EnvironmentException("Não foi possível abrir a porta serial: " + portName, e);
            }
            break;
        }
    }

    // Rethrows the exception as it is, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    protected void doClosePort() {
        // I/O errors are ignored so that commPort.close still runs; if flush throws, the streams
        // themselves are left unclosed.
        try {
            this.out.flush();
            this.out.close();
            this.in.close();
        } catch (IOException ex) {
        }
        commPort.close();
    }

    @Override
    protected boolean doWriteBytes(byte[] bytes) {
        try {
            this.out.write(bytes);
            this.out.flush();
            return true;
        } catch (Exception e) {
            DaldanorLogger.error("Erro escrevendo na porta: " + this.portName, e);
            this.setErroDispositivo(true);
            // Only IOExceptions whose message contains writearray trigger a close and reopen;
            // other write errors just return false.
            if (((e instanceof IOException) && e.getMessage().toLowerCase().contains("writearray"))) {
                this.closePort();
                if (this.recoverDispError) {
                    Utils.sleep(2000);
                    this.openPort();
                    if (PdvDaldanor.get().getWorkFlowSelfServiceBasico() != null) {
                        PdvDaldanor.get().getWorkFlowSelfServiceBasico().doFechaPainelFiscal();
                    }
                }
            }
            return false;
        }
    }

    @Override
    protected byte[] doReadBytes() {
        try {
            // The read is sized to what is available, so one call returns whatever is queued and
            // returns null when nothing is, which the polling job treats as no data.
            if (this.in.available() <= 0) {
                return null;
            } else {
                byte[] bufferAux = new byte[this.in.available()];
                this.in.read(bufferAux);
                return bufferAux;
            }
        } catch (Exception e) {
            DaldanorLogger.error("Erro lendo porta: " + this.portName, e);
            // With recovery enabled, a read error closes the port, waits 2 s and reopens it; null
            // is returned either way.
            if (this.recoverDispError) {
                this.closePort();
                Utils.sleep(2000);
                this.openPort();
                if (PdvDaldanor.get().getWorkFlowSelfServiceBasico() != null) {
                    PdvDaldanor.get().getWorkFlowSelfServiceBasico().doFechaPainelFiscal();
                    return null;
                }
            }
            return null;
        }
    }
}

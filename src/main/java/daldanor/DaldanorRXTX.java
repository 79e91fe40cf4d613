/*
 * Standalone check of the RXTX serial library. It prints the Java and native library versions,
 * then tries to open port COM11 under the owner name "teste" with a 2000 ms timeout. It prints
 * "open" on success or a stack trace if any of the three caught exceptions is thrown.
 */
package daldanor;

import daldanor.common.exceptions.EnvironmentException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXVersion;

public class DaldanorRXTX {
    public static void main(final String[] args) {
        System.out.println("Iniciando a validação");
        System.out.println("Version = " + RXTXVersion.getVersion());
        System.out.println("Version Native = " + RXTXVersion.nativeGetVersion());
        System.out.println("Finalizado a validação");

        try {
            CommPortIdentifier.getPortIdentifier("COM11")
                    .open("teste", 2000);
            System.out.println("open");
        } catch (EnvironmentException | NoSuchPortException | PortInUseException e) {
            e.printStackTrace();
        }
    }
}

package stubs.dispositivos;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Starts a main class after loading nrjavaserial's serial driver. With nrjavaserial 5.2.1 a
 * program that touches RXTXVersion before CommPortIdentifier (as daldanor.DaldanorRXTX does) hits
 * a NullPointerException in the driver's static start-up; loading gnu.io.RXTXCommDriver first
 * avoids it. Not needed by the till, which opens ports through CommPortIdentifier first.
 * Run: java -Dgnu.io.rxtx.SerialPorts=COM11 stubs.dispositivos.RxtxInicio daldanor.DaldanorRXTX
 */
public final class RxtxInicio {

	private RxtxInicio() {
	}

	public static void main(String[] args) throws Exception {
		Class.forName("gnu.io.RXTXCommDriver");
		Method main = Class.forName(args[0]).getMethod("main", String[].class);
		main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}
}

/*
 * Stand-in for the Control iD CIDBio SDK (no registry serves it; the till imports it as package
 * CIDBio): only the members the till calls, working on the finger image of
 * stubs.dispositivos.biometria.Dedo.
 */
package CIDBio;

public enum RetCode {
	SUCCESS,
	ERROR_UNKNOWN,
	ERROR_NO_DEVICE,
	ERROR_CAPTURE_TIMEOUT,
	ERROR_CAPTURE_CANCELED,
	ERROR_INVALID_TEMPLATE
}

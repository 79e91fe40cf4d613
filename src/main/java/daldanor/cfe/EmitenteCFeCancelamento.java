/*
 * Empty type; DadosCFeCancelamento holds one under its emit tag.
 */
package daldanor.cfe;

public class EmitenteCFeCancelamento {
}

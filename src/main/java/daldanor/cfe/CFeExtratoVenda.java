/*
 * Declares an empty public class with no fields or methods.
 */
package daldanor.cfe;

public class CFeExtratoVenda {
}

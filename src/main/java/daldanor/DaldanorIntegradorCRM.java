/*
 * Declares an empty public class with no fields or methods.
 */
package daldanor;

public class DaldanorIntegradorCRM {
}

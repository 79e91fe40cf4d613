/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.alvonia.gpinpad;

public class EX10 {
}

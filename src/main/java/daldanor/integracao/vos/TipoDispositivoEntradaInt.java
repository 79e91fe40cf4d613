/*
 * Lists input device kinds, from keyboard and reader to PIN pad and token.
 */
package daldanor.integracao.vos;

public enum TipoDispositivoEntradaInt {
	
	TECLADO, 
	LEITOR, 
	PIN_PAD, 
	BALANCA, 
	TEF, 
	BIOMETRIA,
	TOKEN;
	
}

/*
 * Device that prints a cheque given as a String, besides being closable.
 */
package daldanor.dispositivos;

//------------------------------------------------------------------------------
public interface ImpCheque extends Dispositivo
{
   public void imprime(String cheque);
}
//------------------------------------------------------------------------------

/*
 * Common device contract; it only requires a close method.
 */
package daldanor.dispositivos;

//------------------------------------------------------------------------------
public interface Dispositivo
{
   public void close();
}
//------------------------------------------------------------------------------

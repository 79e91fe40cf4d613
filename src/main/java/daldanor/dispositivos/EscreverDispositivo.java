/*
 * Byte-level device access: write sends a byte array, and read takes one and returns another.
 */
package daldanor.dispositivos;

//------------------------------------------------------------------------------
public interface EscreverDispositivo
{
   public void write(byte[] dados);
   public byte[] read(byte[] dados);
}
//------------------------------------------------------------------------------

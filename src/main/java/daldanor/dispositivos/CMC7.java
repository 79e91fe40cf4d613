/*
 * Marker type that extends Dispositivo and declares no members of its own.
 */
package daldanor.dispositivos;

public interface CMC7 extends Dispositivo
{
}

package daldanor.tela;

/**
 * Entrada de vários valores seguidos: cada ENTRA com valor acrescenta uma linha.
 */
public abstract class DlgMultiEntradaDado extends DlgEntradaDado {
}

package daldanor.cfe;

/**
 * Group entrega (delivery address). The PDV never fills it, so it holds no field and the group is
 * left out of the XML.
 */
public class LocalEntregaCFe {
}

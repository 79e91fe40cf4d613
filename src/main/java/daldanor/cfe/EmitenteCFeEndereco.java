package daldanor.cfe;

/**
 * Address of the issuer (enderEmit). EmitenteCFe keeps it with gerarXML = false: the SAT takes the
 * address from its own activation data, so the PDV fills nothing here.
 */
public class EmitenteCFeEndereco {
}

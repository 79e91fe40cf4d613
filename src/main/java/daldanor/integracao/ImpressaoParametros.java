/*
 * Abstract serializable base with no members; subclasses supply all content.
 */
package daldanor.integracao;

import java.io.Serializable;

public abstract class ImpressaoParametros implements Serializable {

    private static final long serialVersionUID = 4574777841987375720L;

}

package daldanor.integracao;

import java.util.Collection;

/**
 * Produces the integrations as Runnables.
 */
public interface IntegrationFactory {

    /**
     * Efetua a fabricação das implementações das integrações, retornando-as em uma
     * coleção.
     */
    Collection<Runnable> fabricate();
}

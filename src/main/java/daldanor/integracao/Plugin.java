/*
 * Single init method, called once right after PluginLoader instantiates a plugin class.
 */
package daldanor.integracao;

public interface Plugin {

	void init();
}

/*
 * Example plugin for ./plugins (stands in for the external ERP import/export jars that
 * PluginLoader loads). It is kept out of the build's source roots so that it only reaches the till
 * through the jar. Build (after the till's classes are compiled into target/classes):
 *   javac -cp target/classes -d /tmp/plugin stubs/plugins/src/daldanor/plugin/PluginExemplo.java
 *   mkdir -p plugins && jar cf plugins/PluginExemplo.jar -C /tmp/plugin .
 * The jar's name gives the class name: plugins/PluginExemplo.jar -> daldanor.plugin.PluginExemplo.
 */
package daldanor.plugin;

import daldanor.integracao.Plugin;

public class PluginExemplo implements Plugin {

	@Override
	public void init() {
		System.setProperty("daldanor.plugin.PluginExemplo", String.valueOf(System.currentTimeMillis()));
		System.out.println("PluginExemplo iniciado pelo PDV");
	}
}

package daldanor.integracao;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.FileUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class PluginLoader {

	private static final String PLUGINS_DIRECTORY = "./plugins";

	/**
	 * Holds the plugin jars; the system class loader is no URLClassLoader since Java 9, so the jars
	 * are appended here instead.
	 */
	private static final PluginClassLoader CLASS_LOADER = new PluginClassLoader();

	private static class PluginClassLoader extends URLClassLoader {
		PluginClassLoader() {
			super(new URL[0], PluginLoader.class.getClassLoader());
		}

		void addJar(URL url) {
			addURL(url);
		}
	}
	
	/**
	 * Does nothing if the plugins folder is absent; one failing jar is logged and the rest still
	 * load.
	 */
	public static void loadPlugins() {
		if (!FileUtil.exists(PLUGINS_DIRECTORY)) {
			return;
		}

		List<File> jars = FileUtil.listFiles(PLUGINS_DIRECTORY);
		for (File jar : jars) {
			try {
				loadPlugin(jar);
			} catch (Throwable e) {
				DaldanorLogger.error("Falha ao carregar plugin", e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void loadPlugin(File jar) 
			throws    MalformedURLException, NoSuchMethodException, 
					  SecurityException, IllegalAccessException, IllegalArgumentException, 
					  InvocationTargetException, ClassNotFoundException, 
					  InstantiationException {
		
		DaldanorLogger.info("Carregando plugin: " + jar.getName());

		addJarToClasspath(jar);

		String name = jar.getName();
		// Class name comes from the file name up to its first dot, e.g. "abc.jar" gives
		// daldanor.plugin.abc; a name without a dot throws.
		name = name.substring(0, name.indexOf('.'));
		name = "daldanor.plugin." + name;
		
		// The class must implement Plugin and have a public no-arg constructor.
		Class<Plugin> clazz = (Class<Plugin>) Class.forName(name, true, CLASS_LOADER);
		Plugin instance = clazz.newInstance();
		instance.init();

		DaldanorLogger.info("Plugin carregado: " + jar.getName());
	}
	
	private static void addJarToClasspath(File jar) throws MalformedURLException, 
			NoSuchMethodException, SecurityException, IllegalAccessException, 
			IllegalArgumentException, InvocationTargetException {
		
		URL url = jar.toURI().toURL();
		CLASS_LOADER.addJar(url);
	}
}

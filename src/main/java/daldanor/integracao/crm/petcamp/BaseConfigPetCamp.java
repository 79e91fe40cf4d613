/*
 * Loads the settings file servidor.cfg once and hands out its values through one lazily created
 * shared instance. The constructor first reads the file from the working directory and records its
 * canonical parent folder as the app path. If that file is absent and nothing is loaded yet, it
 * falls back to a classpath resource of the same name through load. uniqueInstance builds the
 * instance on its first call and then copies five keys into fields. getProperty reads any other
 * key from the same static Properties.
 */
package daldanor.integracao.crm.petcamp;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class BaseConfigPetCamp {
    /**
     * Static, so the loaded settings are shared by the process; the classpath fallback only runs
     * while this is still null, but an existing working-directory file is reread on every
     * construction.
     */
    private static Properties cfg;

    private String instance;
    private String port;
    private String connectionUrl;
    private String user;
    private String password;
    /**
     * Folder that holds the settings file; stays null when the file came from the classpath and
     * its resource path is not an existing file, as for an entry inside an archive.
     */
    private String appPath;

    private static BaseConfigPetCamp baseConfig;

    private BaseConfigPetCamp() {
        File file = new File("servidor.cfg");
        if (file.exists()) {
            try (FileInputStream fi = new FileInputStream(file)) {
                cfg = new Properties();
                cfg.load(fi);
                appPath = file.getCanonicalFile().getParent();
            } catch (Exception e) {
                // Leaves no shared instance behind when reading fails, so the next uniqueInstance
                // call tries the whole load again.
                baseConfig = null;
                throw new EnvironmentException("Falha ao carregar o arquivo 'servidor.cfg' em " + file.getAbsolutePath(), e);
            }
        } else if (cfg == null) {
            cfg = load("servidor.cfg");
        }

        // Reached when neither the working-directory file nor the classpath resource exists,
        // because load then returns null.
        if (cfg == null) {
            throw new ApplicationException("Erro ao carregar configurações do sistema");
        }
    }

    /**
     * The constructor must run first because it fills cfg; keys missing from the file leave the
     * matching field null.
     */
    public static BaseConfigPetCamp uniqueInstance() {
        if (baseConfig == null) {
            baseConfig = new BaseConfigPetCamp();
            baseConfig.instance = cfg.getProperty("instancia");
            baseConfig.port = cfg.getProperty("porta");
            baseConfig.connectionUrl = cfg.getProperty("connection_url");
            baseConfig.user = cfg.getProperty("usuario");
            baseConfig.password = cfg.getProperty("senha_daldanor");
        }
        return baseConfig;
    }


    public String getInstance() {
        return this.instance;
    }

    public String getPort() {
        return this.port;
    }

    public String getConnectionUrl() {
        return connectionUrl;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return this.password;
    }

    public static BaseConfigPetCamp getBaseConfig() {
        return uniqueInstance();
    }

    /**
     * Prefers the thread's context class loader and falls back to this class's loader; returns
     * null when the resource is not found, and wraps read or close failures in
     * ApplicationException.
     */
    private Properties load(String filename) {
        ClassLoader classloader = Thread.currentThread().getContextClassLoader();
        if (classloader == null) {
            classloader = this.getClass().getClassLoader();
        }

        Properties properties = new Properties();
        URL resource = classloader.getResource(filename);
        if (resource != null) {
            File path = new File(resource.getPath());
            if (path.exists()) {
                appPath = path.getParent();
            }
        }

        InputStream in = classloader.getResourceAsStream(filename);

        try {
            if (in != null) {
                properties.load(in);

                try {
                    in.close();
                } catch (IOException ex) {
                    throw new ApplicationException("Erro ao fechar input stream: " + filename, ex);
                }
            } else {
                properties = null;
            }

            return properties;
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Reads straight from the shared cfg, so it returns null for an absent key.
     */
    public String getProperty(String propertyName) {
        return cfg.getProperty(propertyName);
    }

    public String getAppPath() {
        return appPath;
    }
}

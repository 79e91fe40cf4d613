/*
 * Holds the application settings in a Properties object loaded from pdv.cfg under dirPath, reached
 * through one shared, lazily built instance. Getters read a key and fall back to a default;
 * setters change only memory until gravar writes everything back to the file. Certificate path,
 * password and state can be kept per CNPJ under keys ending in the CNPJ digits:
 * getInstance(DaldanorConfig) copies them in, the cnpj-taking getters try the suffixed key before
 * the generic one, and getCertificadosNF groups them. setDirPath must run before the first
 * getInstance to affect the load.
 */
package daldanor.framework;

import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DaldanorConfig {

    private static DaldanorConfig instance;
    private Properties cfg;
    private File arquivo;
    private FileInputStream archCfg;
    /**
     * Read when the instance is built to locate pdv.cfg, so later changes do not reload an
     * instance that already exists.
     */
    private static String dirPath = FileUtil.getDirPath();

    public static DaldanorConfig getInstance() {
        if (instance == null) {
            // The first call reads pdv.cfg from disk; every later call returns the same object.
            instance = new DaldanorConfig();
        }
        return instance;
    }

    // Adiciona à instância os parametros de configuração do cnpj que vieram em um objeto DaldanorConfig.
    // Nada é gravado em disco, a informação fica apenas no objeto instance.
    public static DaldanorConfig getInstance(DaldanorConfig daldanorConfig) {
        // Na primeira chamada o objeto recebido passa a ser a instância principal.
        if (instance == null) {
            instance = daldanorConfig;
            // Se a configuração principal ainda contém um cnpjLJ, suas informações são copiadas
            // para chaves com o cnpj como sufixo e as chaves genéricas são removidas do objeto.
            if (!StringUtil.nullOrEmpty(daldanorConfig.getCnpjLJ())) {
                // Here the object is merged with itself: the generic keys are copied to their
                // suffixed form before lines below delete them. For example, cnpjLJ
                // 11.222.333/0001-44 turns certificadoNf into certificadoNf11222333000144.
                instance.adicionaConfigsCnpj(daldanorConfig);
                instance.cfg.remove("cnpjLJ");
                instance.cfg.remove("certificadoNf");
                instance.cfg.remove("certificadoSenhaNf");
                instance.cfg.remove("estadoNf");
            }
        } else {
            // Later calls only add or overwrite the three suffixed keys; the received object's
            // other settings are not copied.
            instance.adicionaConfigsCnpj(daldanorConfig);
        }
        return instance;
    }

    // Copia certificado, senha e estado do DaldanorConfig recebido para esta instância,
    // usando o cnpj dele como sufixo das chaves. As alterações ficam apenas em memória.
    private void adicionaConfigsCnpj(DaldanorConfig daldanorConfig) {
        // Dots, slashes and dashes are removed from the cnpj, just as the getters do, so the keys
        // match.
        String cnpj = String.valueOf(daldanorConfig.getCnpjLJ()).replace(".", "").replace("/", "").replace("-", "");
        // Reads the other object's private Properties directly, which works because both are the
        // same class.
        Properties cfgAd = daldanorConfig.cfg;
        copiaSeExistir(cfgAd, "certificadoNf", cnpj);
        copiaSeExistir(cfgAd, "certificadoSenhaNf", cnpj);
        copiaSeExistir(cfgAd, "estadoNf", cnpj);
    }

    /**
     * Absent keys are skipped because Properties rejects null values, and skipping also keeps an
     * existing suffixed value intact.
     */
    private void copiaSeExistir(Properties origem, String chave, String cnpj) {
        String valor = origem.getProperty(chave);
        if (valor != null) {
            cfg.setProperty(chave + cnpj, valor);
        }
    }

    private void criarArquivoConfiguracao() {
        // Only builds the File reference; the file itself is created when gravar opens a
        // FileOutputStream on it.
        arquivo = new File(dirPath + File.separator + "pdv.cfg");
    }

    private void carregaProperties() throws IOException {
        // Throws an IOException when pdv.cfg does not exist, which sends the constructor to its
        // catch block.
        archCfg = new FileInputStream(dirPath + File.separator + "pdv.cfg");
        cfg = new Properties();
        cfg.load(archCfg);
    }

    private DaldanorConfig() {
        try {
            criarArquivoConfiguracao();
            // The File is set before loading, so if loading fails, gravar in the catch block
            // already has a target to create.
            carregaProperties();
        } catch (IOException e) {
            // Se o arquivo pdv.cfg não puder ser lido, gravar() cria o arquivo e o carrega
            gravar();
            criarArquivoConfiguracao();
            e.printStackTrace();
        }
    }

    /**
     * Wraps the given Properties without reading or writing any file; outside this class it is the
     * only way to build an object other than the shared instance.
     */
    public DaldanorConfig(Properties cfg) {
        this.cfg = cfg;
    }

    public void gravar() {
        // Opening the stream truncates or creates the file before cfg is checked. With cfg null,
        // the now empty file is loaded, leaving cfg as an empty Properties.
        try (OutputStream save = new FileOutputStream(arquivo)) {
            if (cfg != null) {
                cfg.store(save, "");
            } else {
                carregaProperties();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPathDir() {
        return dirPath;
    }

    public static void setDirPath(String dirPath) {
        DaldanorConfig.dirPath = dirPath;
    }

    public boolean isServicoSat() {
        // Any value other than true, ignoring case, yields false, and so does a missing key.
        return Boolean.valueOf(cfg.getProperty("servicoSat", "false"));
    }

    public void setServicoSat(boolean servicoSat) {
        cfg.setProperty("servicoSat", String.valueOf(servicoSat));
    }

    public boolean isServicoNf() {
        return Boolean.valueOf(cfg.getProperty("servicoNf", "false"));
    }

    public void setServicoNf(boolean servicoNf) {
        cfg.setProperty("servicoNf", String.valueOf(servicoNf));
    }

    public String getPortaSat() {
        // The default is returned when the key is missing but is never written into cfg.
        return cfg.getProperty("portaSat", "9156");
    }

    public void setPortaSat(String portaSat) {
        cfg.setProperty("portaSat", portaSat);
    }

    public boolean isGeraLog() {
        return Boolean.valueOf(cfg.getProperty("geraLog", "false"));
    }

    public void setGeraLog(boolean geraLog) {
        cfg.setProperty("geraLog", String.valueOf(geraLog));
    }

    public String getCnpjLJ() {
        return cfg.getProperty("cnpjLJ");
    }

    public void setCnpjLJ(String cnpjLJ) {
        cfg.setProperty("cnpjLJ", cnpjLJ);
    }

    public String getIeLJ() {
        return cfg.getProperty("ieLJ");
    }

    public void setIeLJ(String ieLJ) {
        cfg.setProperty("ieLJ", ieLJ);
    }

    public String getImLJ() {
        return cfg.getProperty("imLJ");
    }

    public void setImLJ(String imLJ) {
        cfg.setProperty("imLJ", imLJ);
    }

    public String getCnpjSH() {
        return cfg.getProperty("cnpjSH");
    }

    public void setCnpjSH(String cnpjSH) {
        cfg.setProperty("cnpjSH", cnpjSH);
    }

    public String getSignAC() {
        return cfg.getProperty("signAC");
    }

    public void setSignAC(String signAC) {
        cfg.setProperty("signAC", signAC);
    }

    public String getVersaoSAT() {
        return cfg.getProperty("versaoSAT");
    }

    public void setVersaoSAT(String versaoSAT) {
        cfg.setProperty("versaoSAT", versaoSAT);
    }

    public String getCodigoAtivacao() {
        return cfg.getProperty("codigoAtivacao");
    }

    public void setCodigoAtivacao(String codigoAtivacao) {
        cfg.setProperty("codigoAtivacao", codigoAtivacao);
    }

    public boolean isConsultaUltimaSessao() {
        // Unlike the other flags, this one defaults to true when the key is missing.
        return Boolean.parseBoolean(cfg.getProperty("consultaUltimaSessao", "true"));
    }

    public void setConsultaUltimaSessao(boolean consultaUltimaSessao) {
        cfg.setProperty("consultaUltimaSessao", String.valueOf(consultaUltimaSessao));
    }

    public String getPortaNf() {
        return cfg.getProperty("portaNf", "9157");
    }

    public void setPortaNf(String portaNf) {
        cfg.setProperty("portaNf", portaNf);
    }

    public int getTipoServicoNf() {
        // A missing or empty value gives -1, while a non-numeric one throws NumberFormatException.
        return (!StringUtil.nullOrEmpty(cfg.getProperty("tipoServicoNf"))) ? Integer.parseInt(cfg.getProperty("tipoServicoNf")) : -1;
    }

    public void setTipoServicoNf(int tipoServicoNf) {
        cfg.setProperty("tipoServicoNf", String.valueOf(tipoServicoNf));
    }

    public int getAmbienteNf() {
        return (!StringUtil.nullOrEmpty(cfg.getProperty("ambienteNf"))) ? Integer.parseInt(cfg.getProperty("ambienteNf")) : -1;
    }

    public void setAmbienteNf(int ambienteNf) {
        cfg.setProperty("ambienteNf", String.valueOf(ambienteNf));
    }

    public String getCaminhoCertificadoNf(String cnpj) {
        // cnpj must not be null. Stripping dots, slashes and dashes lets 11.222.333/0001-44 and
        // 11222333000144 reach the same key.
        String caminhoCertificado = cfg.getProperty("certificadoNf" + cnpj.replace(".", "").replace("/", "").replace("-", ""));
        // Se a diretiva "certificadoNf" + cnpj for nula, usa a "certificadoNf" sem CNPJ como default.
        if (caminhoCertificado == null) {
            caminhoCertificado = cfg.getProperty("certificadoNf", "");
        }
        // The empty-string default in the fallback means the result is never null, only trimmed.
        return caminhoCertificado.trim();
    }

    public void setCaminhoCertificadoNf(String certificadoNf) {
        // Writes the generic key only; suffixed keys are set through getInstance(DaldanorConfig).
        cfg.setProperty("certificadoNf", certificadoNf);
    }

    public String getCertificadoSenhaNf(String cnpj) {
        String senhaCertificado = cfg.getProperty("certificadoSenhaNf" + cnpj.replace(".", "").replace("/", "").replace("-", ""));
        if (senhaCertificado == null) {
            senhaCertificado = cfg.getProperty("certificadoSenhaNf", "");
        }
        return senhaCertificado.trim();
    }

    public void setCertifiadoSenhaNf(String certificadoSenhaNf) {
        cfg.setProperty("certificadoSenhaNf", certificadoSenhaNf);
    }

    public String getEstadoNf(String cnpj) {
        String estadoNf = cfg.getProperty("estadoNf" + cnpj.replace(".", "").replace("/", "").replace("-", ""));
        if (estadoNf == null) {
            estadoNf = cfg.getProperty("estadoNf", "");
        }
        return estadoNf.trim();
    }

    public void setEstadoNf(String estadoNf) {
        cfg.setProperty("estadoNf", estadoNf);
    }

    public String getEnderecoServidor() {
        String enderecoServidor = cfg.getProperty("enderecoServidor", "");
        if (!StringUtil.nullOrEmpty(enderecoServidor)) {
            return "http://" + enderecoServidor.replaceAll("http://", "");
        }
        return "";
    }

    public void setEnderecoServidor(String enderecoServidor) {
        cfg.setProperty("enderecoServidor", enderecoServidor);
    }

    public int getConexoesSimultaneasNf() {
        // Falls back to 25 connections when unset; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(cfg.getProperty("conexoesSimultaneasNf", "25"));
    }

    public String getDebugger() {
        return cfg.getProperty("debugger", "");
    }

    public boolean isPendenciaNfServidor() {
        return Boolean.parseBoolean(cfg.getProperty("pendenciaNfServidor", "false"));
    }

    public Map<String, JsonObject> getCertificadosNF() {
        Map<String, JsonObject> retorno = new HashMap<>();
        /**
         * Percorre todas as properties.
         * Os dados são os caminhos dos certificados de cada cnpj (certificadoNf+cnpj), a senha (certificadoSenhaNf+cnpj)
         * e o estado (estadoNf+cnpj), agrupados pelo sufixo de cnpj da chave.
         * A chave sem cnpj fica agrupada sob a chave vazia.
         */
        for (String item : cfg.stringPropertyNames()) {
            // The match ignores case, but the replace below is case-sensitive, so the grouping key
            // is only stripped when the spelling matches exactly.
            if (item.toLowerCase().contains("certificadoNf".toLowerCase())) {
                // certificadoNf11222333000144 groups under 11222333000144, while the plain
                // certificadoNf key groups under the empty string.
                String key = item.replace("certificadoNf", "");

                JsonObject conteudo = retorno.get(key);
                if (conteudo == null) {
                    conteudo = new JsonObject();
                }
                try {
                    JsonArray array = new JsonArray();
                    // Each byte of the certificate file goes into the array as a signed number
                    // from -128 to 127.
                    for (byte iten : Files.readAllBytes(Paths.get(cfg.getProperty(item).trim()))) {
                        array.add(iten);
                    }
                    conteudo.add("certificado", array);
                } catch (IOException e) {
                }
                // If the file cannot be read, the entry is still stored, just without a
                // certificado member.
                retorno.put(key, conteudo);
            }
            if (item.toLowerCase().contains("certificadoSenhaNf".toLowerCase())) {
                String key = item.replace("certificadoSenhaNf", "");
                JsonObject conteudo = retorno.get(key);
                if (conteudo == null) {
                    conteudo = new JsonObject();
                }
                conteudo.addProperty("senha", cfg.getProperty(item).trim());
                retorno.put(key, conteudo);
            }
            if (item.toLowerCase().contains("estadoNf".toLowerCase())) {
                String key = item.replace("estadoNf", "");
                JsonObject conteudo = retorno.get(key);
                if (conteudo == null) {
                    conteudo = new JsonObject();
                }
                // The state is stored as written, without the trim applied to the password.
                conteudo.addProperty("estado", cfg.getProperty(item));
                retorno.put(key, conteudo);
            }
        }
        // Each JsonObject in the result can hold any mix of certificado, senha and estado,
        // depending on which keys exist for that suffix.
        return retorno;
    }

}

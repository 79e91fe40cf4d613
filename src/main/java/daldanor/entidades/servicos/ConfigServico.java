package daldanor.entidades.servicos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.daos.ConfigServicoPdvDao;

import java.util.List;

/**
 * Configuration of a service (TEF, CRM, work flow, ...): the settings object is kept as JSON in configuracao, of the class named by classeConfig.
 */
public class ConfigServico extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private TipoServico tipoServico;
    private String descricao;
    private Integer lojaId;
    private boolean ativo;
    private int ordenacao;
    /**
     * Fully qualified class name handed to Class.forName. Moving or renaming the settings class
     * breaks rows that store the old name.
     */
    private String classeConfig;
    private String configuracao;
    /**
     * Transient cache of the decoded settings. It is not serialized and is rebuilt by getConfigs.
     */
    private transient Object configs;

    public TipoServico getTipoServico() {
        return tipoServico;
    }

    public void setTipoServico(TipoServico tipoServico) {
        this.tipoServico = tipoServico;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getLojaId() {
        return lojaId;
    }

    public void setLojaId(Integer lojaId) {
        this.lojaId = lojaId;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public int getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(int ordenacao) {
        this.ordenacao = ordenacao;
    }

    public String getClasseConfig() {
        return classeConfig;
    }

    public void setClasseConfig(String classeConfig) {
        this.classeConfig = classeConfig;
    }

    public String getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(String configuracao) {
        this.configuracao = configuracao;
    }

    /**
     * Replaces the cache without touching configuracao, so the two can differ until configuracao
     * is rewritten.
     */
    public void setConfigs(Object configs) {
        this.configs = configs;
    }

    /**
     * The settings object, decoded once from configuracao.
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfigs() {
        // Decodes only while the cache is null. A later setConfiguracao does not refresh it. Empty
        // configuracao or classeConfig gives null.
        if (configs == null && !StringUtil.nullOrEmpty(configuracao) && !StringUtil.nullOrEmpty(classeConfig)) {
            try {
                configs = DaldanorGson.getGson().fromJson(configuracao, Class.forName(classeConfig));
            } catch (ClassNotFoundException e) {
                // The checked exception is turned into ApplicationException, so callers need no
                // throws clause.
                throw new ApplicationException("Classe de configuração não encontrada: " + classeConfig, e);
            }
        }
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result.
        return (T) configs;
    }

    /**
     * The settings decoded into a class that the build does not know by name (plugins).
     */
    public <T> T getConfigsPlugin(Class<T> clazz) {
        // Ignores classeConfig and the cache, and decodes again on every call. Empty configuracao
        // gives null.
        return StringUtil.nullOrEmpty(configuracao) ? null : DaldanorGson.getGson().fromJson(configuracao, clazz);
    }

    /**
     * The tills the service is restricted to; empty means every till of the store.
     */
    public List<ConfigServicoPdv> getPdvsAtivos() {
        // Queries on every call, keyed by this entity's id.
        return Dao.getDao(ConfigServicoPdvDao.class).listaPorConfigServico(getId());
    }
}

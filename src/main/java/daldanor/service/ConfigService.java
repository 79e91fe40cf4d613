/*
 * Singleton that loads the PDV configuration rows for the current store and PDV into a
 * name-to-value map, which asString serves with each Configs default as fallback. It also looks up
 * active ConfigServico records, preferring store-specific ones over global ones and keeping only
 * those open to the given PDV. Construction calls recarregaConfigs, so PdvDaldanor must already
 * hold a PDV with a store when getInstance is first called.
 */
package daldanor.service;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.Loja;
import daldanor.entidades.Pdv;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.ConfigServicoPdv;
import daldanor.entidades.servicos.TipoServico;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigService extends BasePdvConfig {

    private static ConfigService instance;
    /**
     * Appended to every filter as the active flag: 1 in the PDV application, the text "true"
     * elsewhere.
     */
    private final Object paramTrue = (Dao.getAppType() == AppType.PDV) ? 1 : Boolean.TRUE.toString();
    private final ConfigServicoDao configServiceDao;
    /**
     * Rebuilt as a new map by each recarregaConfigs call; getConfigs hands out this map itself.
     */
    private Map<String, String> configs;

    private ConfigService() {
        configServiceDao = Dao.getDao(ConfigServicoDao.class);
        recarregaConfigs();
    }

    @Override
    public String asString(Configs config) {
        final String cfg = config.toString();
        final String cfgValor = configs.get(cfg);

        // The default is used only when the stored value is null or empty and the default is
        // non-empty; otherwise the stored value is returned even when null.
        if (StringUtil.nullOrEmpty(cfgValor) && !StringUtil.nullOrEmpty(config.getValorPadrao())) {
            return config.getValorPadrao();
        }

        return cfgValor;
    }

    public static ConfigService getInstance() {
        if (instance == null) {
            instance = new ConfigService();
        }
        return instance;
    }

    public ConfigServico buscaConfigServico(Pdv pdv, TipoServico tipo) {
        // The type code is concatenated into the filter that doBuscaServico extends with store and
        // active conditions.
        return doBuscaServico(pdv, "tipoServico = " + tipo.getCodigo());
    }

    /**
     * Método que busca pelo configs servicos
     *
     * @param pdv
     * @param filtro
     * @return
     */
    private ConfigServico doBuscaServico(Pdv pdv, String filtro) {
        // A store-specific active service is tried first; if none is found, or there is no PDV, the
        // global one is used (lojaId null).
        ConfigServico config = (pdv != null) ? configServiceDao.firstResult(filtro + " and lojaId = " + pdv.getLoja().getId() + " and ativo = " + paramTrue) : null;
        if (config == null) {
            config = configServiceDao.firstResult(filtro + " and lojaId is null and ativo = " + paramTrue);
        }
        //Restringe aos PDVs ativos, quando houver
        if (config != null && !config.getPdvsAtivos().isEmpty()) {
            boolean adicionar = false;
            for (ConfigServicoPdv c : config.getPdvsAtivos()) {
                if (pdv != null && c.getPdvId() == pdv.getId()) {
                    adicionar = true;
                    break;
                }
            }
            if (!adicionar) {
                return null;
            } else {
                return config;
            }
        } else {
            return config;
        }
    }

    /**
     * Método que busca uma lista de ConfigServico
     *
     * @param pdv    - PDV
     * @param filtro - o filtro com os tiposServicos a ser buscado
     * @return - uma lista de configServicos
     */
    public List<ConfigServico> buscaConfigServico(Pdv pdv, String filtro) {
        return doBuscaServicos(pdv, filtro);
    }

    /**
     * Método para buscar uma lista de ConfigServicos
     *
     * @param pdv    - PDV
     * @param filtro - tipoServicos
     * @return - lista de ConfigServicos
     */
    private List<ConfigServico> doBuscaServicos(Pdv pdv, String filtro) {
        final StringBuilder where = new StringBuilder();
        // The active condition is added to filtro itself, so the global fallback query below keeps
        // it too.
        filtro = filtro + " and ativo = " + paramTrue;
        where.append(filtro);
        // With a null pdv there is no store condition, and services limited to specific PDVs are
        // dropped by the loop below.
        if (pdv != null) {
            where.append(" and lojaId = " + pdv.getLoja().getId());
        }

        final List<ConfigServico> retorno = new ArrayList<>();

        for (ConfigServico config : configServiceDao.list(where.toString())) {
            if (config.getPdvsAtivos().size() > 0) {
                for (ConfigServicoPdv c : config.getPdvsAtivos()) {
                    if (pdv != null && c.getPdvId() == pdv.getId()) {
                        retorno.add(config);
                        break;
                    }
                }
            } else {
                retorno.add(config);
            }
        }

        // The global services are listed only when no store service passed the PDV filter.
        if (retorno.size() == 0) {
            where.setLength(0);
            where.append(filtro);
            where.append(" and lojaId is null ");

            for (ConfigServico config : configServiceDao.list(where.toString())) {
                if (config.getPdvsAtivos().size() > 0) {
                    for (ConfigServicoPdv c : config.getPdvsAtivos()) {
                        if (pdv != null && c.getPdvId() == pdv.getId()) {
                            retorno.add(config);
                            break;
                        }
                    }
                } else {
                    retorno.add(config);
                }
            }
        }
        return retorno;
    }

    public String getFieldNameMetadata(String fieldName) {
        return configServiceDao.getFieldNameMetadata(fieldName);
    }

    public ConfigServico buscaConfigServicoEstacionamento(Pdv pdv) {
        // Covers the three parking gate service types in one lookup; doBuscaServico adds the store
        // and active conditions.
        String filtro = "tipoServico in (" + TipoServico.CANCELA_FACTOYSI.getCodigo() +
                ","
                +
                TipoServico.CANCELA_LINK.getCodigo()
                +
                ","
                +
                TipoServico.CANCELA_PARCO.getCodigo()
                +
                ") and ativo = " + paramTrue;
        return doBuscaServico(pdv, filtro);
    }

    public Map<String, String> getConfigs() {
        return this.configs;
    }

    public void recarregaConfigs() {
        final Pdv pdv = PdvDaldanor.get().getPdv();
        final Loja loja = pdv.getLoja();

        final ConfigPdvDao cfgDao = Dao.getDao(ConfigPdvDao.class);
        // Rows may be global, store-level or PDV-level, with null ids on the wider rows.
        final String filter = "(lojaid is null or lojaid = " + loja.getId() + ") and (pdvid is null or pdvid = " + pdv.getId() + ") order by config";
        final Map<String, ConfigPdv> cfgs = new HashMap<>();

        for (ConfigPdv item : cfgDao.list(filter)) {
            final ConfigPdv cfg = cfgs.get(item.getConfig());
            final int pdvId = Utils.ubx(item.getPdvId());
            final int lojaId = Utils.ubx(item.getLojaId());

            // When a config name repeats, a later row replaces the earlier one only if it has a
            // positive pdvId or is a store-level row (positive lojaId, pdvId 0) replacing a row
            // without a positive pdvId; a global row never replaces one already taken.
            if (cfg != null && pdvId <= 0 && (!(lojaId > 0 && pdvId == 0) || Utils.ubx(cfg.getPdvId()) > 0)) {
                // Example for one config name: a global row (0, 0) is taken, a store row (5, 0)
                // replaces it, and a PDV row (5, 7) replaces that; if the PDV row comes first, a
                // later store row is skipped.
                continue;
            }

            cfgs.put(item.getConfig(), item);
        }

        // Values are copied into a new map sized to the merged rows, and only then is configs
        // replaced.
        this.configs = new HashMap<>(cfgs.size());

        for (ConfigPdv cfg : cfgs.values()) {
            this.configs.put(cfg.getConfig(), cfg.getValor());
        }
    }
}

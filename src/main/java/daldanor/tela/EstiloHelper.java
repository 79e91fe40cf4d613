package daldanor.tela;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.persistance.GenericDao;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.MidiaSistema;

/**
 * Ponte entre o modelo abstrato de tela e a biblioteca visual: lê do json as regras dos
 * componentes e aplica visibilidade, habilitação e hierarquia nos objetos visuais.
 */
public abstract class EstiloHelper {
    /**
     * Never assigned in this class; getInstance returns null until an implementation sets it.
     */
    protected static EstiloHelper instance;

    public static EstiloHelper getInstance() {
        return instance;
    }

    /**
     * Mídia do cadastro com a descrição dada (imagens de fundo do leiaute); null quando não há
     * nome ou não existe.
     */
    public static MidiaSistema buscaMidiaSistema(String nome) {
        // A null or empty name skips the database lookup.
        if (StringUtil.nullOrEmpty(nome)) {
            return null;
        }
        return Dao.getDao(MidiaSistemaDao.class).findByAttribute("descricao", nome);
    }

    /**
     * Tabela MidiaSistema do banco de cadastro; só a tela a lê.
     */
    private static class MidiaSistemaDao extends GenericDao<MidiaSistema, Integer> {
        protected MidiaSistemaDao(DaoManager daoManager) {
            super(daoManager);
        }

        @Override
        public DbType getDbType() {
            // Media lives in the registration database, not the sales one.
            return DbType.CADASTRO;
        }
    }

    public abstract byte[] geraQrCode(String texto, int size);

    /**
     * Both return the rule text read from the component json, not an evaluated result.
     */
    public abstract String getVisivelQuando(String json);

    public abstract String getHabilitaQuando(String json);

    /**
     * The generic T keeps this abstract layer free of any widget type; the implementation casts to
     * its own.
     */
    public abstract <T> void setVisivelComponente(T component, boolean valor);

    public abstract <T> void setHabilitaComponente(T component, boolean valor);

    public abstract <T> void adicionaFilho(Componente componentePai, T componenteFilho);

    public abstract ComponenteSistema getSistema(String json);
}

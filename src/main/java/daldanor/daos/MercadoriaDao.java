package daldanor.daos;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaCodigo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DAO for goods, keyed by codigo. Each code of a product (unit, box) is a row of its own sharing the
 * codigoIntegracao; further codes are MercadoriaCodigo rows. Goods found by code are cached until
 * removeMercadoriaCache.
 */
public class MercadoriaDao extends GenericDaoParametros<Mercadoria, Integer> {

    /**
     * Codes shorter than this are internal codes (PLU), not GTIN/EAN.
     */
    private static final int TAMANHO_MINIMO_GTIN = 8;
    /**
     * Most codes kept. Past this, the least recently read code is evicted.
     */
    private static final int TAMANHO_CACHE = 500;

    /**
     * An access-ordered LinkedHashMap makes this an LRU cache. It is not thread-safe on its own,
     * so every use locks it.
     */
    private final Map<String, Mercadoria> cache = new LinkedHashMap<String, Mercadoria>(16, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Mercadoria> eldest) {
            return size() > TAMANHO_CACHE;
        }
    };

    protected MercadoriaDao(DaoManager daoManager) {
        super(daoManager);
        // Goods are keyed by the codigo column.
        this.keyName = "codigo";
    }

    @Override
    public DbType getDbType() {
        return DbType.CADASTRO;
    }

    /**
     * Finds the goods that the till sells for a typed or scanned code.
     * <p>
     * With qtdeDigitosBalanca > 0, a scale label (13 digits starting with 2) is looked up by the
     * product code it carries in its first qtdeDigitosBalanca digits after the 2; with
     * etqBalSemDigitoMercadoria the label carries the code without its last (check) digit. Any
     * other code is looked up in the goods codes, then in the extra codes (MercadoriaCodigo, whose
     * package quantity then applies). An internal code (shorter than 8 digits) of goods not sold by
     * weight is only accepted with venderCodigoInterno. Inactive goods are not found.
     *
     * @return the goods, or null when none is found or allowed.
     */
    public Mercadoria buscaCodigoPdv(boolean venderCodigoInterno, String codigo, int qtdeDigitosBalanca, boolean etqBalSemDigitoMercadoria) {
        if (StringUtil.nullOrEmpty(codigo)) {
            return null;
        }
        // Codes are trimmed, so the cache key and the lookup use the trimmed code.
        codigo = codigo.trim();

        if (qtdeDigitosBalanca > 0 && TiposUtl.isEtiquetaBalanca(codigo)) {
            // Skips the leading 2 and drops leading zeros. E.g. with 4 digits, "20123..." gives
            // "123". qtdeDigitosBalanca must stay within the label, or substring throws.
            String codigoBalanca = String.valueOf(Long.parseLong(codigo.substring(1, qtdeDigitosBalanca + 1)));
            // Stored codes end in a check digit that the label lacks. E.g. stored "1235" matches
            // label code "123". This lookup only finds goods sold by weight and bypasses the
            // cache.
            Mercadoria m = etqBalSemDigitoMercadoria
                    ? primeiroParametros("balanca = ? and length(codigo) > 1 and substr(codigo, 1, length(codigo) - 1) = ?", true, codigoBalanca)
                    : busca(codigoBalanca);
            // Label lookups skip the internal-code rule below.
            return m != null && m.isAtivo() ? m : null;
        }

        Mercadoria m = busca(codigo);
        if (m == null || !m.isAtivo()) {
            return null;
        }
        // Codes under 8 characters are internal. E.g. "1234" is sold only with venderCodigoInterno
        // or for goods sold by weight.
        if (codigo.length() < TAMANHO_MINIMO_GTIN && !venderCodigoInterno && !m.isBalanca()) {
            return null;
        }
        return m;
    }

    /**
     * The goods of the code, from the cache, the goods codes or the extra codes.
     */
    private Mercadoria busca(String codigo) {
        // The database lookup runs outside the lock. Two threads may query the same code, and the
        // later put wins.
        synchronized (cache) {
            if (cache.containsKey(codigo)) {
                return cache.get(codigo);
            }
        }
        Mercadoria m = findKey(codigo);
        if (m == null) {
            MercadoriaCodigo mc = Dao.getDao(MercadoriaCodigoDao.class).findKey(codigo);
            if (mc != null) {
                m = find(mc.getMercadoriaId());
                // The cached goods carry the extra code's package quantity, so entries are per
                // code, not per goods.
                if (m != null && mc.getQtdeEmbalagem() > 0) {
                    m.setQtdeEmbalagem(mc.getQtdeEmbalagem());
                }
            }
        }
        // Codes not found are not cached, so a missing code is queried every time.
        if (m != null) {
            synchronized (cache) {
                cache.put(codigo, m);
            }
        }
        return m;
    }

    /**
     * The unit goods (package quantity 1) of a product, by its integration code.
     */
    public Mercadoria buscaMercadoriaEmUnidade(String codigoIntegracao) {
        if (StringUtil.nullOrEmpty(codigoIntegracao)) {
            return null;
        }
        // Among the active unit rows, the longest code comes first. Returns null for an empty
        // code.
        return primeiroParametros("codigoIntegracao = ? and qtdeEmbalagem = 1 and ativo = ? order by length(codigo) desc", codigoIntegracao, true);
    }

    /**
     * The goods that the till would sell for the code, with no scale label decoding.
     */
    public Mercadoria verficaCodigo(String codigo) {
        // -1 turns off scale label decoding.
        return buscaCodigoPdv(true, codigo, -1, false);
    }

    /**
     * A null code clears the whole cache.
     */
    public void removeMercadoriaCache(String codigo) {
        synchronized (cache) {
            if (codigo == null) {
                cache.clear();
            } else {
                cache.remove(codigo);
            }
        }
    }
}

/*
 * Holds a quantity and a value for one composition link in a given store and price table. Each of
 * the three relations is stored as an id with a transient cached object. Id setters drop the
 * cache, object setters copy the id (0 for null), and getters reload from the matching DAO
 * whenever the cache is empty or its id no longer matches.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaComposicaoDao;
import daldanor.daos.TabelaPrecoDao;

public class MercadoriaComposicaoPreco extends Entity<Integer>  {

    private static final long serialVersionUID = -902591108559120273L;
    
    private int mercadoriaComposicaoId;
    private transient MercadoriaComposicao mercadoriaComposicao;
    private int lojaId;
    private transient Loja loja;
    private int tabelaPrecoId;
    private transient TabelaPreco tabelaPreco;
    
    private double qtde;
    private double valor;

    /**
     * Filled only by getLojaCodigo, as the store code in text form.
     */
    private String lojaCodigo;
    
    public void setMercadoriaComposicaoId(int mercadoriaComposicaoId) {
        this.mercadoriaComposicaoId = mercadoriaComposicaoId;
        this.mercadoriaComposicao = null;
    }

    public int getMercadoriaComposicaoId() {
        return mercadoriaComposicaoId;
    }

    public MercadoriaComposicao getMercadoriaComposicao() {
        // Runs find even when the id is 0; a null result flows back through the setter and sets
        // the id to 0.
        if (mercadoriaComposicao == null || mercadoriaComposicaoId != mercadoriaComposicao.getId().intValue()) {
            setMercadoriaComposicao(Dao.getDao(MercadoriaComposicaoDao.class).find(mercadoriaComposicaoId));
        }
        return mercadoriaComposicao;
    }

    public void setMercadoriaComposicao(MercadoriaComposicao mercadoriaComposicao) {
        this.mercadoriaComposicao = mercadoriaComposicao;
        if (mercadoriaComposicao != null) {
            this.mercadoriaComposicaoId = mercadoriaComposicao.getId().intValue();
        } else {
            this.mercadoriaComposicaoId = 0;
        }
    }

    public void setLojaId(int lojaId) {
        this.lojaId = lojaId;
        this.loja = null;
    }

    public int getLojaId() {
        return lojaId;
    }

    public Loja getLoja() {
        if (loja == null || lojaId != loja.getId().intValue()) {
            setLoja(Dao.getDao(LojaDao.class).find(lojaId));
        }
        return loja;
    }

    public void setLoja(Loja loja) {
        if (loja != null) {
            this.lojaId = loja.getId().intValue();
        } else {
            this.lojaId = 0;
        }
        this.loja = loja;
    }

    public void setTabelaPrecoId(int tabelaPrecoId) {
        this.tabelaPrecoId = tabelaPrecoId;
        this.tabelaPreco = null;
    }

    public int getTabelaPrecoId() {
        return tabelaPrecoId;
    }

    public TabelaPreco getTabelaPreco() {
        // The id is checked against the cached table on each call, so a table changed through
        // setTabelaPrecoId is fetched again on the next access.
        if (tabelaPreco == null || tabelaPrecoId != tabelaPreco.getId().intValue()) {
            setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
        }
        return tabelaPreco;
    }

    public void setTabelaPreco(TabelaPreco tabelaPreco) {
        if (tabelaPreco != null) {
            this.tabelaPrecoId = tabelaPreco.getId().intValue();
        } else {
            this.tabelaPrecoId = 0;
        }
        this.tabelaPreco = tabelaPreco;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
    
    public String getLojaCodigo() {
        // getLoja may query LojaDao; when no store is found, the last computed code, or null at
        // first, is returned unchanged.
        if(getLoja() != null) {
            lojaCodigo = String.valueOf(getLoja().getCodigo());
        }
        return lojaCodigo;
    }
    
    
}

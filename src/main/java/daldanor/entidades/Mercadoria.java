/*
 * Holds a product record and fetches its related data lazily through Dao.getDao lookups: unit of
 * measure, associated product, prices, tax records, composition items and approximate-tax figures.
 * Each relation is kept as an int id plus a cached object. Setting the object copies its id,
 * setting the id drops the cached object, and the getter loads from the DAO when the cache is
 * empty. Most caches are then returned as they are until a setter or limpaComposicao clears them,
 * so a store or price-table argument only shapes the first load. Price lookups fall back to the
 * table with code 1.
 */
package daldanor.entidades;

import daldanor.common.persistance.DaldanorMidia;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.MercadoriaComposicaoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.daos.MercadoriaTribIcmsDao;
import daldanor.daos.MercadoriaTribPcDao;
import daldanor.daos.TributoIBPTDao;
import daldanor.daos.UnidadeMedidaDao;

import java.util.List;
import java.util.Objects;

public class Mercadoria extends Entity<Integer> {

    private static final long serialVersionUID = -397964168085527071L;
    private TipoMercadoria tipo;
    private String codigoIntegracao;
    private String codigo;
    private String descricao;
    private String descricaoReduzida;
    private boolean ativo;
    /**
     * Foreign key of the unit of measure; 0 means none, and getUnidadeMedida skips the lookup for
     * 0.
     */
    private int unidadeMedidaId;
    /**
     * Transient, so it is not serialized and is refilled from unidadeMedidaId by getUnidadeMedida
     * after deserialization.
     */
    private transient UnidadeMedida unidadeMedida;
    private OrigemMercadoria origem;
    private String ncm;
    private String extipi;
    private boolean favorito;
    private DaldanorMidia imagem;
    /**
     * Foreign key of the associated product; getMercadoriaAssociada loads it only while this is
     * above 0.
     */
    private int mercadoriaAssociadaId;
    private transient Mercadoria mercadoriaAssociada;
    private boolean destinadoConsumidorMaior;
    private double peso;
    private double margemPeso;
    private boolean balanca;
    private boolean fracionada;
    /**
     * Not transient, unlike the other cached relations; getMercadoriaTribIcms still replaces it
     * whenever the product it points to has a different id from this one.
     */
    private MercadoriaTribIcms mercadoriaTribIcms;
    private MercadoriaTribPc mercadoriaTribPc;
    private double maximoItemCupom;
    private MercadoriaMultiplicacaoTipo multiplicacao;
    private double qtdeMaxMultiplicacao;
    //Embalagem
    private double qtdeEmbalagem = 1;
    //PesoSelf
    private TipoControlePesoSelf controlePesoSelf;
    /**
     * Read and written through getTaraMinima and setTaraMinima, paired with taraMaxima.
     */
    private double tara;
    private double taraMaxima;
    /**
     * Filled by the first getPrecos call and kept until setPrecos replaces it.
     */
    private transient List<MercadoriaPreco> precos;
    private transient List<MercadoriaComposicao> composicao;
    /**
     * Filled by the first successful getTributoIBPT lookup; nothing in this class resets it.
     */
    private transient TributoIBPT tributoIBPT;
    //seção, grupo e subgrupo cadastrados nesta mercadoria
    private int secaoCodigo, grupoCodigo, subgrupoCodigo;
    /**
     * Defaults to true, so a new product counts as valid until set otherwise.
     */
    private boolean eanGtinValido = true;
    private boolean producao;
    private boolean etqVendeEmUnidade; //Força a etiqueta a imprimir por unidade

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoIntegracao() {
        return codigoIntegracao;
    }

    public void setCodigoIntegracao(String codigoIntegracao) {
        this.codigoIntegracao = codigoIntegracao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricaoReduzida() {
        return descricaoReduzida;
    }

    public void setDescricaoReduzida(String descricaoReduzida) {
        this.descricaoReduzida = descricaoReduzida;
    }

    /**
     * Queries UnidadeMedidaDao only when nothing is cached and the id is non-zero. The result goes
     * through setUnidadeMedida, so if find returns null the id becomes 0 and later calls skip the
     * query.
     */
    public UnidadeMedida getUnidadeMedida() {
        if (unidadeMedida == null && unidadeMedidaId != 0) {
            setUnidadeMedida(Dao.getDao(UnidadeMedidaDao.class).find(unidadeMedidaId));
        }
        return unidadeMedida;
    }

    /**
     * Keeps the id and the cached object in step; a null unit clears the id to 0.
     */
    public void setUnidadeMedida(UnidadeMedida unidadeMedida) {
        if (unidadeMedida != null) {
            this.unidadeMedidaId = unidadeMedida.getId().intValue();
        } else {
            this.unidadeMedidaId = 0;
        }
        this.unidadeMedida = unidadeMedida;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public DaldanorMidia getImagem() {
        return imagem;
    }

    public void setImagem(DaldanorMidia imagem) {
        this.imagem = imagem;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public OrigemMercadoria getOrigem() {
        return origem;
    }

    public void setOrigem(OrigemMercadoria origem) {
        this.origem = origem;
    }

    public String getExtipi() {
        return extipi;
    }

    public void setExtipi(String extipi) {
        this.extipi = extipi;
    }

    public TipoMercadoria getTipo() {
        return tipo;
    }

    public void setTipo(TipoMercadoria tipo) {
        this.tipo = tipo;
    }

    /**
     * Drops the cached product so the next getMercadoriaAssociada call loads the one for the new
     * id.
     */
    public void setMercadoriaAssociadaId(int mercadoriaAssociadaId) {
        this.mercadoriaAssociadaId = mercadoriaAssociadaId;
        this.mercadoriaAssociada = null;
    }

    public int getMercadoriaAssociadaId() {
        return mercadoriaAssociadaId;
    }

    /**
     * Only ids above 0 trigger the lookup; otherwise the cached value, or null, is returned. A
     * null from find passes through setMercadoriaAssociada and resets the id to 0.
     */
    public Mercadoria getMercadoriaAssociada() {
        if (mercadoriaAssociada == null && mercadoriaAssociadaId > 0) {
            setMercadoriaAssociada(Dao.getDao(MercadoriaDao.class).find(mercadoriaAssociadaId));
        }
        return mercadoriaAssociada;
    }

    public void setMercadoriaAssociada(Mercadoria mercadoriaAssociada) {
        if (mercadoriaAssociada != null) {
            this.mercadoriaAssociadaId = mercadoriaAssociada.getId().intValue();
        } else {
            this.mercadoriaAssociadaId = 0;
        }
        this.mercadoriaAssociada = mercadoriaAssociada;
    }

    /**
     * Passes null, so a first load lists this product's prices for every store.
     */
    public List<MercadoriaPreco> getPrecos() {
        return this.getPrecos(null);

    }

    public List<MercadoriaPreco> getPrecos(Integer idLoja) {
        // A store id of null or 0 leaves the store filter off, while 3 gives "mercadoriaId = <id>
        // AND lojaId = 3". The condition is only used when the cache is empty; the cached list is
        // returned on later calls whatever idLoja they pass.
        String condicao = "mercadoriaId = " + super.id;
        if (idLoja != null && idLoja != 0) {
            condicao += " AND lojaId = " + idLoja;
        }

        if (precos == null) {
            precos = Dao.getDao(MercadoriaPrecoDao.class).list(condicao);
        }
        return this.precos;
    }

    public void setPrecos(List<MercadoriaPreco> precos) {
        this.precos = precos;
    }

    public boolean isDestinadoConsumidorMaior() {
        return destinadoConsumidorMaior;
    }

    public void setDestinadoConsumidorMaior(boolean destinadoConsumidorMaior) {
        this.destinadoConsumidorMaior = destinadoConsumidorMaior;
    }

    /**
     * Searches the cached price list with no store filter.
     */
    public MercadoriaPreco getMercadoriaPreco(int tabela) {
        return getMercadoriaPreco(tabela, null);
    }

    /**
     * Matches on the price table's code, not its id, and returns the first match in list order, or
     * null when none matches.
     */
    public MercadoriaPreco getMercadoriaPreco(int tabela, Integer idLoja) {
        for (MercadoriaPreco pp : getPrecos(idLoja)) {
            if (pp.getTabelaPreco().getCodigo() == tabela) {
                return pp;
            }
        }
        return null;
    }

    public void setUnidadeMedidaId(int unidadeMedidaId) {
        this.unidadeMedidaId = unidadeMedidaId;
        this.unidadeMedida = null;
    }

    public int getUnidadeMedidaId() {
        return unidadeMedidaId;
    }

    public double getPrecoAtual(int tabela) {

        return getPrecoAtual(tabela, null);

    }

    /**
     * Example: for table code 3 with a sale price of 0, it switches to table code 1 and returns
     * that entry's current price; if table 1 is missing too, the result is 0.
     */
    public double getPrecoAtual(int tabela, Integer idLoja) {
        MercadoriaPreco pp = getMercadoriaPreco(tabela, idLoja);
        if (pp == null || pp.getPrecoVenda() == 0) { // verifica se não tem a tabela especificada ou se o preço dela é 0
            // This fallback passes no store, so it searches whatever list getPrecos has cached.
            pp = getMercadoriaPreco(1); // tabela padrão
        }

        if (pp != null) {
            return pp.getPrecoAtual();
        }
        return 0;
    }

    /**
     * Unlike getMercadoriaPreco, this matches on the price table's id. For a matching entry, an
     * offer price above 0 wins over the sale price; when both are 0, the loop goes on to later
     * entries.
     */
    public double getPrecoPorTabelaId(int tabelaId) {
        for (MercadoriaPreco pp : getPrecos()) {
            if (pp.getTabelaPreco().getId().intValue() == tabelaId) {
                if (pp.getPrecoOferta() > 0) {
                    return pp.getPrecoOferta();
                }
                if (pp.getPrecoVenda() > 0) {
                    return pp.getPrecoVenda();
                }
            }
        }
        // Reached when no entry with this table id has a positive offer or sale price;
        // getPrecoAtual(1) in turn gives 0 if table code 1 is absent.
        return getPrecoAtual(1); //pega tabela de preço comum
    }

    /**
     * Queries on every call, with no caching, for the record matching both the fiscal group and
     * this product; grupoFiscal must not be null because its id is read.
     */
    public MercadoriaTribPc getTribFederal(GrupoFiscal grupoFiscal) {
        return Dao.getDao(MercadoriaTribPcDao.class).firstResult("grupoFiscalId = " + grupoFiscal.getId() + " and mercadoriaId = " + this.id);

    }

    /**
     * Same per-call lookup as getTribFederal, against the MercadoriaTribIcms records.
     */
    public MercadoriaTribIcms getTribEstadual(GrupoFiscal grupoFiscal) {
        return Dao.getDao(MercadoriaTribIcmsDao.class).firstResult("grupoFiscalId = " + grupoFiscal.getId() + " and mercadoriaId = " + this.id);
    }

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public double getMargemPeso() {
        return margemPeso;
    }

    public void setMargemPeso(double margemPeso) {
        this.margemPeso = margemPeso;
    }

    public boolean isBalanca() {
        return balanca;
    }

    public void setBalanca(boolean balanca) {
        this.balanca = balanca;
    }

    public boolean isFracionada() {
        return fracionada;
    }

    public void setFracionada(boolean fracionada) {
        this.fracionada = fracionada;
    }

    /**
     * Reloads when nothing is cached or the cached record belongs to another product id. When the
     * DAO finds none, an empty MercadoriaTribIcms is cached and returned instead of null.
     */
    public MercadoriaTribIcms getMercadoriaTribIcms() {
        if (mercadoriaTribIcms == null
                || !Objects.equals(this.mercadoriaTribIcms.getMercadoria().getId(), this.id)) {
            this.mercadoriaTribIcms = Dao.getDao(MercadoriaTribIcmsDao.class).firstResult("mercadoriaId = " + this.id);
            if (this.mercadoriaTribIcms == null) {
                this.mercadoriaTribIcms = new MercadoriaTribIcms();
            }
        }
        return mercadoriaTribIcms;
    }

    public void setMercadoriaTribIcms(MercadoriaTribIcms mercadoriaTribIcms) {
        this.mercadoriaTribIcms = mercadoriaTribIcms;
    }

    /**
     * Same reload rule and empty-object fallback as getMercadoriaTribIcms, for the
     * MercadoriaTribPc record.
     */
    public MercadoriaTribPc getMercadoriaTribPc() {
        if (mercadoriaTribPc == null
                || !Objects.equals(this.mercadoriaTribPc.getMercadoria().getId(), this.id)) {
            this.mercadoriaTribPc = Dao.getDao(MercadoriaTribPcDao.class).firstResult("mercadoriaId = " + this.id);
            if (this.mercadoriaTribPc == null) {
                this.mercadoriaTribPc = new MercadoriaTribPc();
            }
        }
        return mercadoriaTribPc;
    }

    public void setMercadoriaTribPc(MercadoriaTribPc mercadoriaTribPc) {
        this.mercadoriaTribPc = mercadoriaTribPc;
    }

    public double getMaximoItemCupom() {
        return maximoItemCupom;
    }

    public void setMaximoItemCupom(double maximoItemCupom) {
        this.maximoItemCupom = maximoItemCupom;
    }

    /**
     * @return the multiplicacao
     */
    public MercadoriaMultiplicacaoTipo getMultiplicacao() {
        return multiplicacao;
    }

    /**
     * @param multiplicacao the multiplicacao to set
     */
    public void setMultiplicacao(MercadoriaMultiplicacaoTipo multiplicacao) {
        this.multiplicacao = multiplicacao;
    }

    /**
     * @return the qtdeMaxMultiplicacao
     */
    public double getQtdeMaxMultiplicacao() {
        return qtdeMaxMultiplicacao;
    }

    /**
     * @param qtdeMaxMultiplicacao the qtdeMaxMultiplicacao to set
     */
    public void setQtdeMaxMultiplicacao(double qtdeMaxMultiplicacao) {
        this.qtdeMaxMultiplicacao = qtdeMaxMultiplicacao;
    }

    /**
     * Never queries; it returns only what carregaMercadoriasComposicoesFilhos loaded, so it is
     * null before that call.
     */
    public List<MercadoriaComposicao> getComposicao() {
        return composicao;
    }

    /**
     * Carrega os itens da composição, apenas quando a mercadoria é do tipo
     * COMPOSICAO e ainda não foram carregados.
     */
    public List<MercadoriaComposicao> carregaMercadoriasComposicoesFilhos(Loja loja, TabelaPreco tabelaPreco) {
        // Items are loaded once, and loja and tabelaPreco are ignored on later calls until
        // limpaComposicao clears the list. For any other tipo nothing is queried and the current
        // value, normally null, is returned.
        if (this.composicao == null
                && this.tipo == TipoMercadoria.COMPOSICAO) {
            this.composicao = Dao.getDao(MercadoriaComposicaoDao.class).getComposicao(getId(), loja, tabelaPreco);
        }
        return composicao;
    }

    /**
     * Drops the loaded items so the next carregaMercadoriasComposicoesFilhos call queries again,
     * for example with another store or price table.
     */
    public void limpaComposicao() {
        composicao = null;
    }

    /**
     * Looks up the row for the store's state code plus this product's ncm and extipi. A found row
     * is reused whatever store is passed later; when none is found, the field stays null and the
     * next call queries again.
     */
    private TributoIBPT getTributoIBPT(Loja loja) {
        if (tributoIBPT == null) {
            String filtro = "uf = " + loja.getUf().getCodigo();
            // Single quotes are doubled so the value stays inside the SQL string literal; a null
            // ncm is compared with the empty string.
            filtro += " and  ncm = "
                    + (getNcm() == null ? "''" : "'" + getNcm().replace("'", "''") + "'");
            // coalesce turns a stored null extipi into '', so such rows match a product whose
            // extipi is null or empty.
            filtro += " and coalesce(extipi,'') = "
                    + (getExtipi() == null ? "''" : "'" + getExtipi().replace("'", "''") + "'");

            tributoIBPT = Dao.getDao(TributoIBPTDao.class).firstResult(filtro);
        }
        return tributoIBPT;
    }

    /**
     * This getter and the three below return 0 when no row matches, so callers cannot tell a
     * missing row from a stored 0.
     */
    public double getVrTribAproxNacionalFederal(Loja loja) {
        TributoIBPT tributo = getTributoIBPT(loja);
        if (tributo != null) {
            return tributo.getNacionalFederal();
        }
        return 0;
    }

    public double getVrTribAproxImportadosFederal(Loja loja) {
        TributoIBPT tributo = getTributoIBPT(loja);
        if (tributo != null) {
            return tributo.getImportadosFederal();
        }
        return 0;
    }

    public double getVrTribAproxEstadual(Loja loja) {
        TributoIBPT tributo = getTributoIBPT(loja);
        if (tributo != null) {
            return tributo.getEstadual();
        }
        return 0;
    }

    public double getVrTribAproxMunicipal(Loja loja) {
        TributoIBPT tributo = getTributoIBPT(loja);
        if (tributo != null) {
            return tributo.getMunicipal();
        }
        return 0;
    }

    public double getQtdeEmbalagem() {
        return qtdeEmbalagem;
    }

    /**
     * Example: setQtdeEmbalagem(0) stores 1, while 0.5 or 12 are stored as given.
     */
    public void setQtdeEmbalagem(double qtdeEmbalagem) {
        if (qtdeEmbalagem == 0) {
            qtdeEmbalagem = 1;
        }
        this.qtdeEmbalagem = qtdeEmbalagem;
    }

    public TipoControlePesoSelf getControlePesoSelf() {
        return controlePesoSelf;
    }

    public void setControlePesoSelf(TipoControlePesoSelf controlePesoSelf) {
        this.controlePesoSelf = controlePesoSelf;
    }

    public double getTaraMinima() {
        return tara;
    }

    public void setTaraMinima(double tara) {
        this.tara = tara;
    }

    public double getTaraMaxima() {
        return taraMaxima;
    }

    public void setTaraMaxima(double taraMaxima) {
        this.taraMaxima = taraMaxima;
    }

    public int getSecaoCodigo() {
        return secaoCodigo;
    }

    public void setSecaoCodigo(int secaoCodigo) {
        this.secaoCodigo = secaoCodigo;
    }

    public int getGrupoCodigo() {
        return grupoCodigo;
    }

    public void setGrupoCodigo(int grupoCodigo) {
        this.grupoCodigo = grupoCodigo;
    }

    public int getSubgrupoCodigo() {
        return subgrupoCodigo;
    }

    public void setSubgrupoCodigo(int subgrupoCodigo) {
        this.subgrupoCodigo = subgrupoCodigo;
    }
    
    public boolean isEanGtinValido() {
        return eanGtinValido;
    }

    public void setEanGtinValido(boolean eanGtinValido) {
        this.eanGtinValido = eanGtinValido;
    }

    public boolean isProducao() {
        return producao;
    }

    public void setProducao(boolean producao) {
        this.producao = producao;
    }

    public boolean isEtqVendeEmUnidade() {
        return etqVendeEmUnidade;
    }

    public void setEtqVendeEmUnidade(boolean etqVendeEmUnidade) {
        this.etqVendeEmUnidade = etqVendeEmUnidade;
    }
    
}

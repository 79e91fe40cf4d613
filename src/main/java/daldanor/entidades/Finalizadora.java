/*
 * Holds a tender's kind, TEF settings, drawer and change rules, receipt options, sangria
 * thresholds, discount and pricing restrictions, and where the tender may be used. Three related
 * records are each held as an int id plus a transient object: the change tender, the brand and the
 * service config. Each getter loads its object through the matching DAO when the id is positive
 * and the cached object is missing or stale. The fiscal documents are not held at all;
 * getDocumentos queries them on each call. The other accessors only store and return.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.BandeiraDao;
import daldanor.daos.ConfigServicoDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraDocDao;
import daldanor.entidades.servicos.ConfigServico;

import java.util.List;

/**
 * Tender (cadastro), looked up by codigo.
 */
public class Finalizadora extends Entity<Integer> {

    /**
     * Fixed at 1 so Java serialization does not derive a version from the fields; the transient
     * objects below are left out of serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Separate from the Entity id. The related-record ids below hold Entity ids, since their
     * setters copy getId().
     */
    private int codigo;
    private String descricao;
    /**
     * tipo and tipoTEF are independent. isTpTef reads only tipoTEF and ignores both tipo and
     * utilizaTEF.
     */
    private FinalizadoraTipo tipo;
    private TipoTEF tipoTEF;
    private boolean utilizaTEF;
    private boolean abreGaveta;
    private boolean permiteTroca;
    private boolean cartao;
    private boolean cashback;
    private int finalizadoraTrocoId;
    /**
     * Transient cache of the record for finalizadoraTrocoId. It is not serialized, so after
     * deserialization the getter reloads it.
     */
    private transient Finalizadora finalizadoraTroco;
    private int bandeiraId;
    private transient Bandeira bandeira;
    private int configServicoId;
    private transient ConfigServico configServico;
    private FinalizadoraComprovante finalizadoraComprovante;
    private int viasComprovante;
    private String textoAdicional;
    private boolean imprimeSaldo;
    private FinalizadoraModoSangria modoSangria;
    private boolean sangriaDetalhada;
    /**
     * The only boxed number here, so it can be null, while the primitive limits below read 0.0
     * when never set.
     */
    private Double porcentagemLimiteSangria;
    /**
     * Nothing here requires the warning value to be below the blocking value; each setter stores
     * what it gets.
     */
    private double valorAvisoSangria;
    private double valorBloqueioSangria;
    private double valorMaximoTrocoSemLiberacao;
    private double valorMinimo;
    private ModuloAutorizador moduloAutorizador;
    /**
     * Plain string; this class neither parses nor checks it.
     */
    private String proibeParaTabelasPrecos;
    private FinalizadoraTipoDesconto tipoDesconto;
    /**
     * Text that goes with tipoDesconto; it is stored as is and not parsed here.
     */
    private String tipoDescontoValue;
    private boolean bloqueiaEmCupomDesconto;
    private boolean perPagParcialDescTabelaPreco;
    private boolean sugereValor;
    private boolean exibeQrCodeTela;
    private boolean desconsideraDadosCrm;
    private boolean liberadaEmOperacoesVenda;
    private boolean liberadaEmOperacoesRec;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public FinalizadoraTipo getTipo() {
        return tipo;
    }

    public void setTipo(FinalizadoraTipo tipo) {
        this.tipo = tipo;
    }

    public TipoTEF getTipoTEF() {
        return tipoTEF;
    }

    public void setTipoTEF(TipoTEF tipoTEF) {
        this.tipoTEF = tipoTEF;
    }

    public boolean isUtilizaTEF() {
        return utilizaTEF;
    }

    public void setUtilizaTEF(boolean utilizaTEF) {
        this.utilizaTEF = utilizaTEF;
    }

    public boolean isAbreGaveta() {
        return abreGaveta;
    }

    public void setAbreGaveta(boolean abreGaveta) {
        this.abreGaveta = abreGaveta;
    }

    public boolean isPermiteTroca() {
        return permiteTroca;
    }

    public void setPermiteTroca(boolean permiteTroca) {
        this.permiteTroca = permiteTroca;
    }

    public boolean isCartao() {
        return cartao;
    }

    public void setCartao(boolean cartao) {
        this.cartao = cartao;
    }

    public boolean isCashback() {
        return cashback;
    }

    public void setCashback(boolean cashback) {
        this.cashback = cashback;
    }

    public int getFinalizadoraTrocoId() {
        return finalizadoraTrocoId;
    }

    /**
     * Changes only the id. A cached object with another id is replaced on the next
     * getFinalizadoraTroco call.
     */
    public void setFinalizadoraTrocoId(int finalizadoraTrocoId) {
        this.finalizadoraTrocoId = finalizadoraTrocoId;
    }

    /**
     * Looks up the change tender only when finalizadoraTrocoId is positive and the cache is null,
     * unsaved or for another id. If the cache and the field both hold 7, no query runs. After
     * setFinalizadoraTrocoId(9), the next call runs find(9). With the field at 0, no query runs
     * and whatever is cached is returned.
     */
    public Finalizadora getFinalizadoraTroco() {
        if (finalizadoraTrocoId > 0 && (finalizadoraTroco == null || finalizadoraTroco.getId() == null || finalizadoraTrocoId != finalizadoraTroco.getId())) {
            finalizadoraTroco = Dao.getDao(FinalizadoraDao.class).find(finalizadoraTrocoId);
        }
        return finalizadoraTroco;
    }

    /**
     * Sets the object and derives the id from it. Null gives 0, and so does an unsaved object,
     * whose getId() is null. The getter then skips the DAO and returns that unsaved object from
     * the cache.
     */
    public void setFinalizadoraTroco(Finalizadora finalizadoraTroco) {
        this.finalizadoraTroco = finalizadoraTroco;
        this.finalizadoraTrocoId = finalizadoraTroco != null && finalizadoraTroco.getId() != null ? finalizadoraTroco.getId() : 0;
    }

    public int getBandeiraId() {
        return bandeiraId;
    }

    public void setBandeiraId(int bandeiraId) {
        this.bandeiraId = bandeiraId;
    }

    /**
     * Same lazy load as getFinalizadoraTroco, through BandeiraDao and keyed by bandeiraId.
     */
    public Bandeira getBandeira() {
        if (bandeiraId > 0 && (bandeira == null || bandeira.getId() == null || bandeiraId != bandeira.getId())) {
            bandeira = Dao.getDao(BandeiraDao.class).find(bandeiraId);
        }
        return bandeira;
    }

    /**
     * A null or unsaved brand leaves bandeiraId at 0.
     */
    public void setBandeira(Bandeira bandeira) {
        this.bandeira = bandeira;
        this.bandeiraId = bandeira != null && bandeira.getId() != null ? bandeira.getId() : 0;
    }

    public int getConfigServicoId() {
        return configServicoId;
    }

    public void setConfigServicoId(int configServicoId) {
        this.configServicoId = configServicoId;
    }

    /**
     * Same lazy load, through ConfigServicoDao and keyed by configServicoId.
     */
    public ConfigServico getConfigServico() {
        if (configServicoId > 0 && (configServico == null || configServico.getId() == null || configServicoId != configServico.getId())) {
            configServico = Dao.getDao(ConfigServicoDao.class).find(configServicoId);
        }
        return configServico;
    }

    /**
     * A null or unsaved config sets configServicoId to 0.
     */
    public void setConfigServico(ConfigServico configServico) {
        this.configServico = configServico;
        this.configServicoId = configServico != null && configServico.getId() != null ? configServico.getId() : 0;
    }

    public FinalizadoraComprovante getFinalizadoraComprovante() {
        return finalizadoraComprovante;
    }

    public void setFinalizadoraComprovante(FinalizadoraComprovante finalizadoraComprovante) {
        this.finalizadoraComprovante = finalizadoraComprovante;
    }

    /**
     * An int with no bounds check, 0 when never set.
     */
    public int getViasComprovante() {
        return viasComprovante;
    }

    public void setViasComprovante(int viasComprovante) {
        this.viasComprovante = viasComprovante;
    }

    public String getTextoAdicional() {
        return textoAdicional;
    }

    public void setTextoAdicional(String textoAdicional) {
        this.textoAdicional = textoAdicional;
    }

    public boolean isImprimeSaldo() {
        return imprimeSaldo;
    }

    public void setImprimeSaldo(boolean imprimeSaldo) {
        this.imprimeSaldo = imprimeSaldo;
    }

    public FinalizadoraModoSangria getModoSangria() {
        return modoSangria;
    }

    public void setModoSangria(FinalizadoraModoSangria modoSangria) {
        this.modoSangria = modoSangria;
    }

    public boolean isSangriaDetalhada() {
        return sangriaDetalhada;
    }

    public void setSangriaDetalhada(boolean sangriaDetalhada) {
        this.sangriaDetalhada = sangriaDetalhada;
    }

    public Double getPorcentagemLimiteSangria() {
        // Returns the boxed value. Unboxing a null result into a double throws
        // NullPointerException, so callers must check for null first.
        return porcentagemLimiteSangria;
    }

    public void setPorcentagemLimiteSangria(Double porcentagemLimiteSangria) {
        this.porcentagemLimiteSangria = porcentagemLimiteSangria;
    }

    public double getValorAvisoSangria() {
        return valorAvisoSangria;
    }

    public void setValorAvisoSangria(double valorAvisoSangria) {
        this.valorAvisoSangria = valorAvisoSangria;
    }

    public double getValorBloqueioSangria() {
        return valorBloqueioSangria;
    }

    public void setValorBloqueioSangria(double valorBloqueioSangria) {
        this.valorBloqueioSangria = valorBloqueioSangria;
    }

    public double getValorMaximoTrocoSemLiberacao() {
        return valorMaximoTrocoSemLiberacao;
    }

    public void setValorMaximoTrocoSemLiberacao(double valorMaximoTrocoSemLiberacao) {
        this.valorMaximoTrocoSemLiberacao = valorMaximoTrocoSemLiberacao;
    }

    public double getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public ModuloAutorizador getModuloAutorizador() {
        return moduloAutorizador;
    }

    public void setModuloAutorizador(ModuloAutorizador moduloAutorizador) {
        this.moduloAutorizador = moduloAutorizador;
    }

    public String getProibeParaTabelasPrecos() {
        return proibeParaTabelasPrecos;
    }

    public void setProibeParaTabelasPrecos(String proibeParaTabelasPrecos) {
        this.proibeParaTabelasPrecos = proibeParaTabelasPrecos;
    }

    public FinalizadoraTipoDesconto getTipoDesconto() {
        return tipoDesconto;
    }

    public void setTipoDesconto(FinalizadoraTipoDesconto tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
    }

    public String getTipoDescontoValue() {
        return tipoDescontoValue;
    }

    public void setTipoDescontoValue(String tipoDescontoValue) {
        this.tipoDescontoValue = tipoDescontoValue;
    }

    public boolean isBloqueiaEmCupomDesconto() {
        return bloqueiaEmCupomDesconto;
    }

    public void setBloqueiaEmCupomDesconto(boolean bloqueiaEmCupomDesconto) {
        this.bloqueiaEmCupomDesconto = bloqueiaEmCupomDesconto;
    }

    public boolean isPerPagParcialDescTabelaPreco() {
        return perPagParcialDescTabelaPreco;
    }

    public void setPerPagParcialDescTabelaPreco(boolean perPagParcialDescTabelaPreco) {
        this.perPagParcialDescTabelaPreco = perPagParcialDescTabelaPreco;
    }

    public boolean isSugereValor() {
        return sugereValor;
    }

    public void setSugereValor(boolean sugereValor) {
        this.sugereValor = sugereValor;
    }

    public boolean isExibeQrCodeTela() {
        return exibeQrCodeTela;
    }

    public void setExibeQrCodeTela(boolean exibeQrCodeTela) {
        this.exibeQrCodeTela = exibeQrCodeTela;
    }

    public boolean isDesconsideraDadosCrm() {
        return desconsideraDadosCrm;
    }

    public void setDesconsideraDadosCrm(boolean desconsideraDadosCrm) {
        this.desconsideraDadosCrm = desconsideraDadosCrm;
    }

    public boolean isLiberadaEmOperacoesVenda() {
        return liberadaEmOperacoesVenda;
    }

    public void setLiberadaEmOperacoesVenda(boolean liberadaEmOperacoesVenda) {
        this.liberadaEmOperacoesVenda = liberadaEmOperacoesVenda;
    }

    public boolean isLiberadaEmOperacoesRec() {
        return liberadaEmOperacoesRec;
    }

    public void setLiberadaEmOperacoesRec(boolean liberadaEmOperacoesRec) {
        this.liberadaEmOperacoesRec = liberadaEmOperacoesRec;
    }

    /**
     * True exactly when a TipoTEF is set. It does not read utilizaTEF or cartao, so a tender can
     * report true here with utilizaTEF false, or the reverse.
     */
    public boolean isTpTef() {
        return tipoTEF != null;
    }

    /**
     * Runs listaPorFinalizadora with this record's Entity id on every call and caches nothing,
     * unlike the three lazy getters. A caller that needs the list several times should keep the
     * result.
     */
    public List<FinalizadoraDoc> getDocumentos() {
        return Dao.getDao(FinalizadoraDocDao.class).listaPorFinalizadora(getId());
    }
}

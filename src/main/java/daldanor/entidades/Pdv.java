/*
 * Till record of a store, holding its device identifier, behaviour, sale-closing options and the
 * ids of its store and fixed operator. Single references are fetched on demand through getters
 * that reload when the stored id and the cached object's id differ. The device and finalizer lists
 * are queried once and then kept. The historicos list is queried anew on every call from the
 * historicosId string.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.HistoricoDao;
import daldanor.daos.LojaDao;
import daldanor.daos.PdvDispositivoDao;
import daldanor.daos.PdvFinalizadoraDao;
import daldanor.daos.UsuarioDao;

import java.util.List;

/**
 * A till of a store (cadastro); the till finds itself by loja, codigo and guidDispositivo.
 */
public class Pdv extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Store id kept beside the transient cached Loja; only the id is serialized, and getLoja
     * rebuilds the object from it.
     */
    private int lojaId;
    private transient Loja loja;
    private int codigo;
    private String descricao;
    private String guidDispositivo;
    private PdvTipo tipo;
    private PdvComportamento comportamento;
    private PdvOpcoesFinalizacaoVenda opcoesFinalizacaoVenda;
    /**
     * Zero stands for no fixed operator, and getOperadorFixo then skips the lookup.
     */
    private int operadorFixoId;
    private transient Usuario operadorFixo;
    private boolean mobile;
    private boolean satLocal;
    private boolean nfLocal;
    private boolean vendaForaEstabelecimento;
    /**
     * Raw string handed unchanged to HistoricoDao.listByIds; its format is whatever that method
     * parses.
     */
    private String historicosId;
    /**
     * Transient lazy caches: null means not loaded yet, so the next getter call queries by this
     * till's id.
     */
    private transient List<PdvDispositivo> dispositivos;
    private transient List<PdvFinalizadora> finalizadoras;

    public int getLojaId() {
        return lojaId;
    }

    public void setLojaId(int lojaId) {
        this.lojaId = lojaId;
    }

    /**
     * Reloads through LojaDao when lojaId is positive and no Loja is cached, the cached one has no
     * id, or its id differs. For example, lojaId 7 with a cached Loja of id 3 triggers find(7).
     * With lojaId 0 no query runs and the cached field is returned as it is.
     */
    public Loja getLoja() {
        if (lojaId > 0 && (loja == null || loja.getId() == null || lojaId != loja.getId())) {
            loja = Dao.getDao(LojaDao.class).find(lojaId);
        }
        return loja;
    }

    /**
     * Keeps id and object in step: a null Loja, or one without an id, sets lojaId to 0.
     */
    public void setLoja(Loja loja) {
        this.loja = loja;
        this.lojaId = loja != null && loja.getId() != null ? loja.getId() : 0;
    }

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

    public String getGuidDispositivo() {
        return guidDispositivo;
    }

    public void setGuidDispositivo(String guidDispositivo) {
        this.guidDispositivo = guidDispositivo;
    }

    public PdvTipo getTipo() {
        return tipo;
    }

    public void setTipo(PdvTipo tipo) {
        this.tipo = tipo;
    }

    public PdvComportamento getComportamento() {
        return comportamento;
    }

    public void setComportamento(PdvComportamento comportamento) {
        this.comportamento = comportamento;
    }

    public PdvOpcoesFinalizacaoVenda getOpcoesFinalizacaoVenda() {
        return opcoesFinalizacaoVenda;
    }

    public void setOpcoesFinalizacaoVenda(PdvOpcoesFinalizacaoVenda opcoesFinalizacaoVenda) {
        this.opcoesFinalizacaoVenda = opcoesFinalizacaoVenda;
    }

    public int getOperadorFixoId() {
        return operadorFixoId;
    }

    public void setOperadorFixoId(int operadorFixoId) {
        this.operadorFixoId = operadorFixoId;
    }

    public Usuario getOperadorFixo() {
        if (operadorFixoId > 0 && (operadorFixo == null || operadorFixo.getId() == null || operadorFixoId != operadorFixo.getId())) {
            operadorFixo = Dao.getDao(UsuarioDao.class).find(operadorFixoId);
        }
        return operadorFixo;
    }

    public void setOperadorFixo(Usuario operadorFixo) {
        this.operadorFixo = operadorFixo;
        this.operadorFixoId = operadorFixo != null && operadorFixo.getId() != null ? operadorFixo.getId() : 0;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isSatLocal() {
        return satLocal;
    }

    public void setSatLocal(boolean satLocal) {
        this.satLocal = satLocal;
    }

    public boolean isNfLocal() {
        return nfLocal;
    }

    public void setNfLocal(boolean nfLocal) {
        this.nfLocal = nfLocal;
    }

    public boolean isVendaForaEstabelecimento() {
        return vendaForaEstabelecimento;
    }

    public void setVendaForaEstabelecimento(boolean vendaForaEstabelecimento) {
        this.vendaForaEstabelecimento = vendaForaEstabelecimento;
    }

    public String getHistoricosId() {
        return historicosId;
    }

    public void setHistoricosId(String historicosId) {
        this.historicosId = historicosId;
    }

    public void setDispositivos(List<PdvDispositivo> dispositivos) {
        this.dispositivos = dispositivos;
    }

    public void setFinalizadoras(List<PdvFinalizadora> finalizadoras) {
        this.finalizadoras = finalizadoras;
    }

    /**
     * Returns an empty string when no store resolves. The first getLoja call may query, and the
     * second then reuses the cache because the ids now match.
     */
    public String getDescLoja() {
        return getLoja() != null ? getLoja().getNomeFantasia() : "";
    }

    /**
     * Loaded once per instance through PdvDispositivoDao.listaPorPdv, so later changes in storage
     * are not seen until setDispositivos(null) clears the cache.
     */
    public List<PdvDispositivo> getDispositivos() {
        if (dispositivos == null) {
            dispositivos = Dao.getDao(PdvDispositivoDao.class).listaPorPdv(getId());
        }
        return dispositivos;
    }

    public List<PdvFinalizadora> getFinalizadoras() {
        if (finalizadoras == null) {
            finalizadoras = Dao.getDao(PdvFinalizadoraDao.class).listaPorPdv(getId());
        }
        return finalizadoras;
    }

    /**
     * Not cached: every call queries HistoricoDao with the current historicosId.
     */
    public List<Historico> getHistoricos() {
        return Dao.getDao(HistoricoDao.class).listByIds(historicosId);
    }
}

/*
 * Describes a promotion: validity dates, type, quantity thresholds, a discount given as
 * percentage, value or unit price, and a message for the point of sale. The trigger group,
 * discount group and card brand are each stored as an int id plus a cached entity. Each entity
 * getter refetches when its cache is empty or its id no longer matches the stored one. Each entity
 * setter writes the id back, using 0 for null. Store links and value bands are child rows loaded
 * once by this promotion's id.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.BandeiraDao;
import daldanor.daos.GrupoPromocaoDao;
import daldanor.daos.PromocaoFaixaValorDao;
import daldanor.daos.PromocaoLojaDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Promocao extends Entity<Integer> {

    private static final long serialVersionUID = -1482817142500257787L;

    private Integer codigo;
    private String descricao;
    private Date inicio;
    private Date fim;
    private GrupoPromocaoTipo tipo;
    private int grupoGatilho;
    /**
     * Transient caches, left out of Java serialization; after deserialization they are null, so
     * the getters refetch them from the stored ids.
     */
    private transient GrupoPromocao grupoGatilhoEntity;
    private transient GrupoPromocao grupoDescontoEntity;
    private int grupoDesconto;
    private double qtdeMin;
    private double qtdeDesconto;
    private double qtdeMax;
    /**
     * Boxed so each of these may be null, unlike the primitive quantity fields, which default to
     * 0.
     */
    private Double percentual;
    private Double valorDesconto;
    private Double valorUnitario;
    private List<PromocaoLoja> promocaoLojas;
    private List<PromocaoFaixaValor> promocaoFaixaValores;
    /**
     * Transient because it is recomputed from qtdeMin and qtdeDesconto on every read.
     */
    private transient Double qtdeDescontoTotal;
    private String mensagemNotificacaoPdv;
    private boolean promoPorFaixa;
	private int bandeiraId;
	private Bandeira bandeira;
	private boolean exclusivoClienteCrm;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getInicio() {
        return inicio;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public Date getFim() {
        return fim;
    }

    public void setFim(Date fim) {
        this.fim = fim;
    }

    public GrupoPromocaoTipo getTipo() {
        return tipo;
    }

    public void setTipo(GrupoPromocaoTipo tipo) {
        this.tipo = tipo;
    }

    /**
     * The field is named grupoGatilho but holds only the id; the accessors expose it as
     * grupoGatilhoId.
     */
    public int getGrupoGatilhoId() {
        return grupoGatilho;
    }

    public void setGrupoGatilhoId(int grupoGatilhoId) {
        this.grupoGatilho = grupoGatilhoId;
    }

    /**
     * Refetches when nothing is cached or the ids differ. For example, with group 5 cached, a call
     * to setGrupoGatilhoId(7) makes the next call find group 7 instead of returning group 5.
     */
    public GrupoPromocao getGrupoGatilhoEntity() {
        if ((grupoGatilhoEntity == null) || (grupoGatilhoEntity.getId() != grupoGatilho)) {
            grupoGatilhoEntity = Dao.getDao(GrupoPromocaoDao.class).find(grupoGatilho);
        }
        return grupoGatilhoEntity;
    }

    /**
     * Id 0 stands for no trigger group, so passing null clears both the entity and the id.
     */
    public void setGrupoGatilho(GrupoPromocao grupoGatilho) {
        this.grupoGatilhoEntity = grupoGatilho;
        if (grupoGatilho != null) {
            this.grupoGatilho = grupoGatilho.getId();
        } else {
            this.grupoGatilho = 0;
        }
    }

    /**
     * Same cache check as the trigger group, applied to grupoDesconto.
     */
    public GrupoPromocao getGrupoDescontoEntity() {
        if ((grupoDescontoEntity == null) || (grupoDescontoEntity.getId() != grupoDesconto)) {
            grupoDescontoEntity = Dao.getDao(GrupoPromocaoDao.class).find(grupoDesconto);
        }
        return grupoDescontoEntity;
    }

    public void setGrupoDesconto(GrupoPromocao grupoDesconto) {
        this.grupoDescontoEntity = grupoDesconto;
        if (grupoDesconto != null) {
            this.grupoDesconto = grupoDesconto.getId();
        } else {
            this.grupoDesconto = 0;
        }
    }

    public int getGrupoDescontoId() {
        return grupoDesconto;
    }

    public void setGrupoDescontoId(int grupoDescontoId) {
        this.grupoDesconto = grupoDescontoId;
    }

    public double getQtdeMin() {
        return qtdeMin;
    }

    public void setQtdeMin(double qtdeMin) {
        this.qtdeMin = qtdeMin;
    }

    public double getQtdeDesconto() {
        return qtdeDesconto;
    }

    public void setQtdeDesconto(double qtdeDesconto) {
        this.qtdeDesconto = qtdeDesconto;
    }

    public double getQtdeMax() {
        return qtdeMax;
    }

    public void setQtdeMax(double qtdeMax) {
        this.qtdeMax = qtdeMax;
    }

    public Double getPercentual() {
        return percentual;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }

    public Double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(Double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(Double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    /**
     * Loaded once by promotion id and then kept. setPromocaoLojas replaces the list, and there is
     * no id string to keep in step.
     */
    public List<PromocaoLoja> getPromocaoLojas() {
        if (promocaoLojas == null) {
            promocaoLojas = Dao.getDao(PromocaoLojaDao.class).list("promocaoId = "+id);
        }
        return promocaoLojas;
    }

    public void setPromocaoLojas(List<PromocaoLoja> promocaoLojas) {
        this.promocaoLojas = promocaoLojas;
    }
    
    /**
     * Reads only what is already cached and never queries. When nothing is loaded it returns a
     * fresh empty list that is not stored, so additions to that list are not kept.
     */
    public List<PromocaoLoja> getLojasFront() {
    	return promocaoLojas == null ? new ArrayList<>() : promocaoLojas;
    }
    
    /**
     * Ordered by qtde ascending, so the bands run from the lowest quantity up.
     */
    public List<PromocaoFaixaValor> getPromocaoFaixaValores() {
        if (promocaoFaixaValores == null) {
            promocaoFaixaValores = Dao.getDao(PromocaoFaixaValorDao.class).list("promocaoId = "+id+" order by qtde");
        }
        return promocaoFaixaValores;
    }

    public void setPromocaoFaixaValores(List<PromocaoFaixaValor> promocaoFaixaValores) {
        this.promocaoFaixaValores = promocaoFaixaValores;
    }
    
    /**
     * Recomputed on every call, overwriting any value set before. For example, qtdeMin 3 and
     * qtdeDesconto 1 give 4.0.
     */
    public Double getQtdeDescontoTotal() {
    	this.qtdeDescontoTotal = qtdeDesconto + qtdeMin;
		return qtdeDescontoTotal;
	}
    
    /**
     * A value set here lasts only until the next getQtdeDescontoTotal call recomputes it.
     */
    public void setQtdeDescontoTotal(Double qtdeDescontoTotal) {
		this.qtdeDescontoTotal = qtdeDescontoTotal;
	} 

    public String getMensagemNotificacaoPdv() {
        return mensagemNotificacaoPdv;
    }

    public void setMensagemNotificacaoPdv(String mensagemNotificacaoPdv) {
        this.mensagemNotificacaoPdv = mensagemNotificacaoPdv;
    }

    public boolean isPromoPorFaixa() {
        return promoPorFaixa;
    }

    public void setPromoPorFaixa(boolean promoPorFaixa) {
        this.promoPorFaixa = promoPorFaixa;
    }

	public int getBandeiraId() {
		return bandeiraId;
	}

	public void setBandeiraId(int bandeiraId) {
		this.bandeiraId = bandeiraId;
	}
	
	/**
	 * Uses the same refetch rule as the group entities, but this cache is not transient, so it is
	 * serialized along with the id.
	 */
	public Bandeira getBandeira() {
		if (bandeira == null || bandeira.getId() != bandeiraId) {
			this.bandeira = Dao.getDao(BandeiraDao.class).find(bandeiraId);
		}
		return bandeira;
	}

	public void setBandeira(Bandeira bandeira) {
		this.bandeira = bandeira;
		if (bandeira != null) {
			bandeiraId = bandeira.getId();
		} else {
			bandeiraId = 0;
		}
	}
	
	/**
	 * True only when a brand id above 0 is set. setBandeira(null) stores 0, which makes this
	 * false.
	 */
	public boolean isPromoBin() {
		return bandeiraId > 0;
	}

	public boolean isExclusivoClienteCrm() {
		return exclusivoClienteCrm;
	}

	public void setExclusivoClienteCrm(boolean exclusivoCLienteCrm) {
		exclusivoClienteCrm = exclusivoCLienteCrm;
	}
  
}

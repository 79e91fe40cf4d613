/*
 * Holds a point-of-sale terminal's reported state (hostname, version, status, last connection and
 * version times, online flag) and derives display values from it. The terminal itself is
 * referenced by pdvId and cached in a transient Pdv that getPdv reloads through PdvDao when
 * missing or stale. carregaDescricaoStatusPdv fills statusPdv, codigoPdv and loja, which have no
 * setters here, so it must run before their getters return anything but defaults.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.PdvDao;

import java.util.Date;

public class PdvInformacoes extends Entity<Integer> {

    private static final long serialVersionUID = 6534723996344664903L;

    private int pdvId;

    /**
     * Not serialized; getPdv rebuilds it from pdvId, which is the persisted link.
     */
    private transient Pdv pdv;

    private String hostname;

    private String versao;

    private PdvStatus status;

    private Date dataHoraUltimaConexao;

    private Date dataHoraVersao;

    private boolean pdvOnline;

    private String statusPdv;

    private int codigoPdv;

    private String loja;

    public PdvInformacoes() {

    }

    /**
     * Keeps pdvId in step with the cached object; null resets the id to 0.
     */
    public void setPdv(Pdv p) {
        pdv = p;
        if (p != null) {
            this.pdvId = pdv.getId();
        } else {
            this.pdvId = 0;
        }
    }

    public Pdv getPdv() {
        // Reloads when nothing is cached or pdvId was changed without the object; a null lookup
        // result sets pdvId to 0 through setPdv.
        if ((pdv == null) || (pdvId != pdv.getId())) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public PdvStatus getStatus() {
        return status;
    }

    public void setStatus(PdvStatus status) {
        this.status = status;
    }

    public Date getDatahoraultimaconexao() {
        return dataHoraUltimaConexao;
    }

    public void setDatahoraultimaconexao(Date datahoraultimaconexao) {
        this.dataHoraUltimaConexao = datahoraultimaconexao;
    }

    public Date getDatahoraversao() {
        return dataHoraVersao;
    }

    public void setDatahoraversao(Date datahoraversao) {
        this.dataHoraVersao = datahoraversao;
    }

    public boolean isPdvOnline() {
        return pdvOnline;
    }

    public void setPdvOnline(boolean isPdvOnline) {
        this.pdvOnline = isPdvOnline;
    }

    public String getStatusPdv() {
        return statusPdv;
    }

    public int getCodigoPdv() {
        return codigoPdv;
    }

    public String getLoja() {
        return loja;
    }

    public void carregaDescricaoStatusPdv() {
        // A null status leaves statusPdv at its previous value.
        if (status != null) {
            statusPdv = status.getDescricao();
        }
        Pdv pdv = getPdv();
        if (pdv != null) {
            this.codigoPdv = pdv.getCodigo();
            Loja lj = pdv.getLoja();
            // Assumes the Pdv has a Loja. With sigla null, store code 5 and descLoja "X" this
            // gives "Loja - 5 - 5 - X"; with sigla "ABC" it gives "ABC - 5 - X".
            this.loja = (lj.getSigla() == null ? "Loja - " + lj.getCodigo() : lj.getSigla()) + " - " + lj.getCodigo() + " - " + pdv.getDescLoja();
        }
    }
}

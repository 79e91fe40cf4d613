package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.CredenciadoraTEFDao;

/**
 * Maps a TEF network code to its acquirer.
 */
public class CredenciadoraTEFItem extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    private int credenciadoraTEFId;
    private transient CredenciadoraTEF credenciadoraTEF;
    private String codigoRede;

    public int getCredenciadoraTEFId() {
        return credenciadoraTEFId;
    }

    public void setCredenciadoraTEFId(int credenciadoraTEFId) {
        this.credenciadoraTEFId = credenciadoraTEFId;
    }

    public CredenciadoraTEF getCredenciadoraTEF() {
        if ((credenciadoraTEF == null || credenciadoraTEFId != credenciadoraTEF.getId()) && credenciadoraTEFId > 0) {
            credenciadoraTEF = Dao.getDao(CredenciadoraTEFDao.class).find(credenciadoraTEFId);
        }
        return credenciadoraTEF;
    }

    public void setCredenciadoraTEF(CredenciadoraTEF credenciadoraTEF) {
        this.credenciadoraTEF = credenciadoraTEF;
        this.credenciadoraTEFId = credenciadoraTEF != null ? credenciadoraTEF.getId() : 0;
    }

    public String getCodigoRede() {
        return codigoRede;
    }

    public void setCodigoRede(String codigoRede) {
        this.codigoRede = codigoRede;
    }
}

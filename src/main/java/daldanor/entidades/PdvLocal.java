/*
 * Keeps a terminal's local working state: status, the linked terminal, active sale and operator,
 * fiscal and financial dates, self-checkout weights, a per-sale customer context and an encoded
 * licence. Each link is stored as an id plus a transient cached object, and the id setters and
 * object setters keep the two in step, with lazy getters reloading from the DAOs. The ctx fields
 * and workCookie belong to one sale and are reset together by limpaContexto. The licence lives in
 * sec as bytes and is decrypted on demand by decodeSec into the decodeLicenca cache read by the
 * getLic getters.
 */
package daldanor.entidades;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringEncrypter;
import daldanor.common.utils.TiposUtl;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class PdvLocal extends Entity<Long> {

    private static final long serialVersionUID = -2578756909506169167L;

    private PdvStatus status;

    /**
     * Persisted link to the terminal; the Pdv object below is only a transient cache of it.
     */
    private int pdvId;

    private transient Pdv pdv;

    /**
     * Persisted id of the sale in progress; 0 means none, and vendaAtiva caches the loaded Venda.
     */
    private long vendaAtivaId;

    private transient Venda vendaAtiva;

    private Date dataFiscal;

    private Date dataFinanceira;

    private int operadorAtivoId;

    private transient Usuario operadorAtivo;

    private Date ultimaCarga;

    /**
     * UTF-8 bytes of "key|encrypted licence", written by setLicenca and read by decodeSec.
     */
    private byte[] sec;

    private String workCookie;

    private String ctxCpfCnpjCliente;

    private String ctxRgCliente;

    private String ctxNomeCliente;

    private Date ctxDataNascimentoCliente;

    private boolean ctxConsultaCRM;

    private boolean ctxImprimeCupom;

    private int ctxUtilizaCpfCnpjNota;

    private double ultimoPesoSelf;

    private double taraPesoSelf;

    private String ctxCpfCnpj;

    private int ctxTabelaPrecoId;

    private String ctxTransacaoId;

    private int ultimaSessaoSat;

    private String cnpjLojaValidacao;

    private String ctxEmailCliente;

    /**
     * Empty array means the licence has not been decoded yet; decodeSec fills it from sec.
     */
    private transient String[] decodeLicenca = new String[0];

    public PdvLocal() {

    }

    public PdvStatus getStatus() {
        return status;
    }

    public void setStatus(PdvStatus status) {
        this.status = status;
    }

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public int getPdvId() {
        return pdvId;
    }

    public Pdv getPdv() {
        // Reloads on a missing cache or an id mismatch, as getOperadorAtivo does for the operator.
        if ((pdv == null) || (pdvId != pdv.getId())) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    public void setPdv(Pdv pdv) {
        if (pdv != null) {
            this.pdvId = pdv.getId();
        } else {
            this.pdvId = 0;
        }
        this.pdv = pdv;
    }

    public long getVendaAtivaId() {
        return vendaAtivaId;
    }

    public void setVendaAtivaId(long vendaAtivaId) {
        this.vendaAtivaId = vendaAtivaId;
        // The lookup filters by both pdvId and the sale id, so pdvId must be set first; for pdvId
        // 3 and id 42 the filter is "pdvId = 3 and id = 42". If nothing matches,
        // setVendaAtiva(null) turns vendaAtivaId back to 0.
        if (this.vendaAtivaId > 0) {
            setVendaAtiva(Dao.getDaoMov(VendaDao.class).firstResult("pdvId = " + pdvId + " and id = " + this.vendaAtivaId));
        } else {
            // A zero or negative id drops the cached sale but keeps the id as given.
            vendaAtiva = null;
        }
    }

    public Venda getVendaAtiva() {
        return vendaAtiva;
    }

    /**
     * Unlike setVendaAtivaId, this takes the object as is and only copies its id, with no lookup.
     */
    public void setVendaAtiva(Venda vendaAtiva) {
        if (vendaAtiva != null) {
            this.vendaAtivaId = vendaAtiva.getId();
        } else {
            this.vendaAtivaId = 0;
        }
        this.vendaAtiva = vendaAtiva;
    }

    public Date getDataFiscal() {
        return dataFiscal;
    }

    public void setDataFiscal(Date dataFiscal) {
        this.dataFiscal = dataFiscal;
    }

    public int getOperadorAtivoId() {
        return operadorAtivoId;
    }

    public void setOperadorAtivoId(int operadorAtivoId) {
        this.operadorAtivoId = operadorAtivoId;
    }

    public Usuario getOperadorAtivo() {
        // Same reload rule as getPdv, using UsuarioDao and operadorAtivoId.
        if ((operadorAtivo == null) || (operadorAtivoId != operadorAtivo.getId())) {
            setOperadorAtivo(Dao.getDao(UsuarioDao.class).find(this.operadorAtivoId));
        }
        return operadorAtivo;
    }

    public void setOperadorAtivo(Usuario operadorAtivo) {
        if (operadorAtivo != null) {
            this.operadorAtivoId = operadorAtivo.getId();
        } else {
            this.operadorAtivoId = 0;
        }
        this.operadorAtivo = operadorAtivo;
    }

    public Date getDataFinanceira() {
        return dataFinanceira;
    }

    public void setDataFinanceira(Date dataFinanceira) {
        this.dataFinanceira = dataFinanceira;
    }

    public void setUltimaCarga(Date ultimaCarga) {
        this.ultimaCarga = ultimaCarga;
    }

    public Date getUltimaCarga() {
        return ultimaCarga;
    }

    public void setSec(byte[] sec) {
        this.sec = sec;
    }

    public byte[] getSec() {
        return sec;
    }

    public String getWorkCookie() {
        return workCookie;
    }

    public void setWorkCookie(String workCookie) {
        this.workCookie = workCookie;
    }

    public String getCtxCpfCnpjCliente() {
        return ctxCpfCnpjCliente;
    }

    public void setCtxCpfCnpjCliente(String ctxCpfCnpjCliente) {
        // Null or invalid values are ignored and the old value stays, so this setter cannot clear
        // the field; limpaContexto does that.
        if (ctxCpfCnpjCliente != null) {
            if (TiposUtl.validaCpfCnpj(ctxCpfCnpjCliente)) {
                this.ctxCpfCnpjCliente = ctxCpfCnpjCliente;
            }
        }
    }

    public String getCtxRgCliente() {
        return ctxRgCliente;
    }

    public void setCtxRgCliente(String ctxRgCliente) {
        this.ctxRgCliente = ctxRgCliente;
    }

    public String getCtxNomeCliente() {
        return ctxNomeCliente;
    }

    public void setCtxNomeCliente(String ctxNomeCliente) {
        if (ctxNomeCliente != null) {
            // Surrounding whitespace is trimmed before storing; null is stored as null.
            ctxNomeCliente = ctxNomeCliente.trim();
        }
        this.ctxNomeCliente = ctxNomeCliente;
    }

    public Date getCtxDataNascimentoCliente() {
        return ctxDataNascimentoCliente;
    }

    public void setCtxDataNascimentoCliente(Date ctxDataNascimentoCliente) {
        this.ctxDataNascimentoCliente = ctxDataNascimentoCliente;
    }

    public boolean isCtxConsultaCRM() {
        return ctxConsultaCRM;
    }

    public void setCtxConsultaCRM(boolean ctxConsultaCRM) {
        this.ctxConsultaCRM = ctxConsultaCRM;
    }

    public boolean isCtxImprimeCupom() {
        return ctxImprimeCupom;
    }

    public void setCtxImprimeCupom(boolean ctxImprimeCupom) {
        this.ctxImprimeCupom = ctxImprimeCupom;
    }

    public int getCtxUtilizaCpfCnpjNota() {
        return this.ctxUtilizaCpfCnpjNota;
    }

    public void setCtxUtilizaCpfCnpjNota(int ctxUtilizaCpfCnpjNota) {
        this.ctxUtilizaCpfCnpjNota = ctxUtilizaCpfCnpjNota;
    }

    public double getUltimoPesoSelf() {
        return ultimoPesoSelf;
    }

    public void setUltimoPesoSelf(double ultimoPesoSelf) {
        this.ultimoPesoSelf = ultimoPesoSelf;
    }

    public double getTaraPesoSelf() {
        return taraPesoSelf;
    }

    public void setTaraPesoSelf(double taraPesoSelf) {
        this.taraPesoSelf = taraPesoSelf;
    }

    public String getCtxCpfCnpj() {
        return ctxCpfCnpj;
    }

    public void setCtxCpfCnpj(String ctxCpfCnpj) {
        // Same rule as setCtxCpfCnpjCliente: only a value that passes TiposUtl.validaCpfCnpj
        // replaces the current one.
        if (ctxCpfCnpj != null) {
            if (TiposUtl.validaCpfCnpj(ctxCpfCnpj)) {
                this.ctxCpfCnpj = ctxCpfCnpj;
            }
        }
    }

    public int getCtxTabelaPrecoId() {
        return ctxTabelaPrecoId;
    }

    public void setCtxTabelaPrecoId(int ctxTabelaPrecoId) {
        this.ctxTabelaPrecoId = ctxTabelaPrecoId;
    }

    /**
     * Resets the per-sale context between sales. ctxConsultaCRM and ctxImprimeCupom go back to
     * true, not false, and workCookie is cleared too, while weights, ultimaSessaoSat,
     * cnpjLojaValidacao and the licence are left untouched.
     */
    public void limpaContexto() {
        ctxCpfCnpjCliente = null;
        ctxRgCliente = null;
        ctxNomeCliente = null;
        ctxDataNascimentoCliente = null;
        ctxConsultaCRM = true;
        ctxImprimeCupom = true;
        ctxUtilizaCpfCnpjNota = 0;
        ctxCpfCnpj = null;
        ctxTabelaPrecoId = 0;
        ctxTransacaoId = null;
        ctxEmailCliente = null;
        workCookie = null;
    }

    public String getCtxTransacaoId() {
        return ctxTransacaoId;
    }

    public void setCtxTransacaoId(String ctxTransacaoId) {
        this.ctxTransacaoId = ctxTransacaoId;
    }

    public int getUltimaSessaoSat() {
        return ultimaSessaoSat;
    }

    public void setUltimaSessaoSat(int ultimaSessaoSat) {
        this.ultimaSessaoSat = ultimaSessaoSat;
    }

    public String getCnpjLojaValidacao() {
        return cnpjLojaValidacao;
    }

    public void setCnpjLojaValidacao(String cnpjLojaValidacao) {
        this.cnpjLojaValidacao = cnpjLojaValidacao;
    }

    public String getCtxEmailCliente() {
        return ctxEmailCliente;
    }

    public void setCtxEmailCliente(String ctxEmailCliente) {
        this.ctxEmailCliente = ctxEmailCliente;
    }

    public void setLicenca(String value, String chaveAcesso) {
        StringEncrypter se = new StringEncrypter(chaveAcesso);
        // decodeSec later splits sec on '|' and reads only the first two parts, so neither the key
        // nor the encrypted text may contain '|'.
        String lic = se.encrypt(value);
        try {
            sec = (chaveAcesso + "|" + lic).getBytes("UTF-8");
            // Clearing the cache first makes decodeSec parse the new licence instead of returning
            // the fields of the previous one.
            this.decodeLicenca = new String[0];
            decodeSec();
        } catch (UnsupportedEncodingException ex) {
            DaldanorLogger.error(ex);
        }
    }

    /**
     * Decodes only when sec is set and the cache is still empty; otherwise it returns the cache as
     * it is. The decrypted text is split on '|' into fields, which the getters read by position: 0
     * validity date, 1 TEF company code, 2 TEF hostname, 3 homologation flag.
     */
    private String[] decodeSec() {
        if ((this.sec != null) && (decodeLicenca.length == 0)) {
            String[] decode = new String(sec, StandardCharsets.UTF_8).split("\\|");
            StringEncrypter se = new StringEncrypter(decode[0]);
            String licenca = se.decrypt(decode[1]);
            this.decodeLicenca = licenca.split("\\|");
        }
        return decodeLicenca;
    }

    public String getLicCodigoEmpresaTef() {
        decodeSec();
        if (decodeLicenca.length > 0) {
            // Second decrypted field; for a licence "d|123|srv|true" this returns "123".
            return decodeLicenca[1];
        }
        return null;
    }

    public String getLicHostNameTef() {
        decodeSec();
        if (decodeLicenca.length > 0) {
            // Third decrypted field, "srv" in the example above.
            return decodeLicenca[2];
        }
        return null;
    }

    public Date getValidadeLicenca() {
        decodeSec();
        if (decodeLicenca.length > 1) {
            // First field, parsed by DateUtils.parseAnyDate; with no licence decoded the result is
            // null.
            return DateUtils.parseAnyDate(decodeLicenca[0]);
        }
        return null;
    }

    public boolean isLicHomologacao() {
        decodeSec();
        // A licence with fewer than four fields counts as not homologation; "d|123|srv|true"
        // yields true, and any text other than "true" (ignoring case) yields false.
        if (decodeLicenca.length > 3) {
            return Boolean.parseBoolean(decodeLicenca[3]);
        }
        return false;
    }
}

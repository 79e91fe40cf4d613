/*
 * Store record holding identity, address, tax regime and fiscal-document settings, mostly as plain
 * properties. Two tax-group links, grupoFiscalIcms and grupoFiscalPC, are each kept as an int id
 * plus a transient cached GrupoFiscal. Each getter loads from GrupoFiscalDao when the cache does
 * not match the id, and each object setter rewrites the id. The id setters leave the cache alone;
 * the next object getter notices the mismatch and reloads.
 */
package daldanor.entidades;

import daldanor.common.persistance.DaldanorMidia;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.GrupoFiscalDao;

/**
 * Store (cadastro), looked up by codigo; holds the issuer data of the fiscal documents.
 */
public class Loja extends Entity<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * Business code kept apart from the Integer key of Entity.
     */
    private int codigo;
    private String sigla;
    private String razaoSocial;
    private String nomeFantasia;
    private String cnpj;
    private String ie;
    private String im;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String municipio;
    /**
     * Numeric municipality code kept beside the municipio name; it is 0 when unset.
     */
    private int codigoMunicipio;
    private String cep;
    private Uf uf;
    private RegimeTributarioTipo regimeTributario;
    /**
     * Id of the ICMS-side group. A value of 0 means none, and getGrupoFiscalIcms then returns the
     * cached field without a lookup.
     */
    private int grupoFiscalIcmsId;
    /**
     * Transient cache for grupoFiscalIcmsId. Serialization skips it, so after a round trip it is
     * rebuilt on first access.
     */
    private transient GrupoFiscal grupoFiscalIcms;
    /**
     * Same id-plus-cache pairing as the ICMS link, for the PC group.
     */
    private int grupoFiscalPCId;
    private transient GrupoFiscal grupoFiscalPC;
    private String cnpjSoftwareHouse;
    private String idTokenCSC;
    private String cSC;
    private boolean contingenciaNfce;
    /**
     * Raw bytes stored as given. The getter hands out this same array, so changing it changes the
     * entity.
     */
    private byte[] certificadoNfce;
    private byte[] cadeiaCertificado;
    private String senhaCertificadoNfce;
    private LojaRegTribISSQN regimeTributarioIssqn;
    private boolean vendeMercadoriaIndustrializada;
    /**
     * Media held directly rather than through an id, so no lookup happens.
     */
    private DaldanorMidia logotipo;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getSigla() {
        return sigla;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public int getCodigoMunicipio() {
        return codigoMunicipio;
    }

    public void setCodigoMunicipio(int codigoMunicipio) {
        this.codigoMunicipio = codigoMunicipio;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Uf getUf() {
        return uf;
    }

    public void setUf(Uf uf) {
        this.uf = uf;
    }

    public RegimeTributarioTipo getRegimeTributario() {
        return regimeTributario;
    }

    public void setRegimeTributario(RegimeTributarioTipo regimeTributario) {
        this.regimeTributario = regimeTributario;
    }

    public int getGrupoFiscalIcmsId() {
        return grupoFiscalIcmsId;
    }

    public void setGrupoFiscalIcmsId(int grupoFiscalIcmsId) {
        this.grupoFiscalIcmsId = grupoFiscalIcmsId;
    }

    public GrupoFiscal getGrupoFiscalIcms() {
        // A lookup happens only for a positive id whose cache is null, has a null id, or has a
        // different id. For example, id 7 with cached group 7 returns the cache, while id 7 with
        // cached group 4 calls find(7).
        if (grupoFiscalIcmsId > 0 && (grupoFiscalIcms == null || grupoFiscalIcms.getId() == null || grupoFiscalIcmsId != grupoFiscalIcms.getId())) {
            grupoFiscalIcms = Dao.getDao(GrupoFiscalDao.class).find(grupoFiscalIcmsId);
        }
        return grupoFiscalIcms;
    }

    public void setGrupoFiscalIcms(GrupoFiscal grupoFiscalIcms) {
        this.grupoFiscalIcms = grupoFiscalIcms;
        // A null group, or one not yet saved, sets the id to 0 so the getter skips the lookup.
        this.grupoFiscalIcmsId = grupoFiscalIcms != null && grupoFiscalIcms.getId() != null ? grupoFiscalIcms.getId() : 0;
    }

    public int getGrupoFiscalPCId() {
        return grupoFiscalPCId;
    }

    /**
     * Changing only the id leaves the old object cached until getGrupoFiscalPC sees the mismatch
     * and reloads.
     */
    public void setGrupoFiscalPCId(int grupoFiscalPCId) {
        this.grupoFiscalPCId = grupoFiscalPCId;
    }

    public GrupoFiscal getGrupoFiscalPC() {
        // Same reload rule as getGrupoFiscalIcms, applied to the PC pair.
        if (grupoFiscalPCId > 0 && (grupoFiscalPC == null || grupoFiscalPC.getId() == null || grupoFiscalPCId != grupoFiscalPC.getId())) {
            grupoFiscalPC = Dao.getDao(GrupoFiscalDao.class).find(grupoFiscalPCId);
        }
        return grupoFiscalPC;
    }

    public void setGrupoFiscalPC(GrupoFiscal grupoFiscalPC) {
        this.grupoFiscalPC = grupoFiscalPC;
        // Mirrors setGrupoFiscalIcms: a null or unsaved group gives id 0.
        this.grupoFiscalPCId = grupoFiscalPC != null && grupoFiscalPC.getId() != null ? grupoFiscalPC.getId() : 0;
    }

    public String getCnpjSoftwareHouse() {
        return cnpjSoftwareHouse;
    }

    public void setCnpjSoftwareHouse(String cnpjSoftwareHouse) {
        this.cnpjSoftwareHouse = cnpjSoftwareHouse;
    }

    public String getIdTokenCSC() {
        return idTokenCSC;
    }

    public void setIdTokenCSC(String idTokenCSC) {
        this.idTokenCSC = idTokenCSC;
    }

    public boolean isContingenciaNfce() {
        return contingenciaNfce;
    }

    public void setContingenciaNfce(boolean contingenciaNfce) {
        this.contingenciaNfce = contingenciaNfce;
    }

    public byte[] getCertificadoNfce() {
        return certificadoNfce;
    }

    public void setCertificadoNfce(byte[] certificadoNfce) {
        this.certificadoNfce = certificadoNfce;
    }

    public byte[] getCadeiaCertificado() {
        return cadeiaCertificado;
    }

    public void setCadeiaCertificado(byte[] cadeiaCertificado) {
        this.cadeiaCertificado = cadeiaCertificado;
    }

    public String getSenhaCertificadoNfce() {
        return senhaCertificadoNfce;
    }

    public void setSenhaCertificadoNfce(String senhaCertificadoNfce) {
        this.senhaCertificadoNfce = senhaCertificadoNfce;
    }

    public LojaRegTribISSQN getRegimeTributarioIssqn() {
        return regimeTributarioIssqn;
    }

    public void setRegimeTributarioIssqn(LojaRegTribISSQN regimeTributarioIssqn) {
        this.regimeTributarioIssqn = regimeTributarioIssqn;
    }

    public boolean isVendeMercadoriaIndustrializada() {
        return vendeMercadoriaIndustrializada;
    }

    public void setVendeMercadoriaIndustrializada(boolean vendeMercadoriaIndustrializada) {
        this.vendeMercadoriaIndustrializada = vendeMercadoriaIndustrializada;
    }

    public DaldanorMidia getLogotipo() {
        return logotipo;
    }

    public void setLogotipo(DaldanorMidia logotipo) {
        this.logotipo = logotipo;
    }

    public String getCSC() {
        return cSC;
    }

    public void setCSC(String cSC) {
        this.cSC = cSC;
    }
}

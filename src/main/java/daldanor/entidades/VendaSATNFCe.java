/*
 * Stores the fiscal document issued for a sale: key, number, series, issue time, amount, CPF/CNPJ,
 * raw file, QR code signature and the SEFAZ reply. The sale is held transiently and fetched
 * through VendaDao by getVenda when nothing is cached or the cached id differs from vendaId, and
 * setVenda keeps the object and the id in step. getChaveSomenteNumeros strips non-digits from the
 * key, and decodeToVendaSatNfceNF copies the stored fields into a VendaSatNfceNF.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.Utils;
import daldanor.daos.VendaDao;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import java.util.Date;

/**
 * Fiscal document (CF-e SAT or NFC-e) issued for a sale (movement).
 */
public class VendaSATNFCe extends Entity<Long> {

    private static final long serialVersionUID = 1L;

    private Long vendaId;
    /**
     * Transient, so it is not serialized; getVenda reloads it from vendaId.
     */
    private transient Venda venda;
    private VendaSituacao situacao;
    private int tipoAmbiente;
    private String chaveCFe;
    /**
     * nNf and nSerieSat start at 0 rather than null, though their setters accept null.
     */
    private Integer nNf = 0;
    private Integer nSerieSat = 0;
    private Date dataHoraEmissaoCFe;
    private double valorEmitidoCFe;
    private String cpfCNPJEmitidoCFe;
    /**
     * Raw bytes of the issued document and of the QR code signature; decodeToVendaSatNfceNF passes
     * them on as arqXml and qrCode.
     */
    private byte[] arqCFeSAT;
    private byte[] assinaturaQRCODECFe;
    private String urlChave;
    private String protocoloRetornoSefaz;
    /**
     * The SEFAZ status, protocol and message are copied by the conversion into statusSefaz,
     * protocoloSefaz and msgSefaz.
     */
    private int statusRetornoSefaz;
    private String mensagemRetornoSefaz;

    public VendaSituacao getSituacao() {
        return situacao;
    }

    public void setSituacao(VendaSituacao situacao) {
        this.situacao = situacao;
    }

    public int getTipoAmbiente() {
        return tipoAmbiente;
    }

    public void setTipoAmbiente(int tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    public String getChaveCFe() {
        return chaveCFe;
    }

    public void setChaveCFe(String chaveCFe) {
        this.chaveCFe = chaveCFe;
    }

    public Date getDataHoraEmissaoCFe() {
        return dataHoraEmissaoCFe;
    }

    public void setDataHoraEmissaoCFe(Date dataHoraEmissaoCFe) {
        this.dataHoraEmissaoCFe = dataHoraEmissaoCFe;
    }

    public double getValorEmitidoCFe() {
        return valorEmitidoCFe;
    }

    public void setValorEmitidoCFe(double valorEmitidoCFe) {
        this.valorEmitidoCFe = valorEmitidoCFe;
    }

    public String getCpfCNPJEmitidoCFe() {
        return cpfCNPJEmitidoCFe;
    }

    public void setCpfCNPJEmitidoCFe(String cpfCNPJEmitidoCFe) {
        this.cpfCNPJEmitidoCFe = cpfCNPJEmitidoCFe;
    }

    public byte[] getArqCFeSAT() {
        return arqCFeSAT;
    }

    public void setArqCFeSAT(byte[] arqCFeSAT) {
        this.arqCFeSAT = arqCFeSAT;
    }

    public byte[] getAssinaturaQRCODECFe() {
        return assinaturaQRCODECFe;
    }

    public void setAssinaturaQRCODECFe(byte[] assinaturaQRCODECFe) {
        this.assinaturaQRCODECFe = assinaturaQRCODECFe;
    }

    public String getUrlChave() {
        return urlChave;
    }

    public void setUrlChave(String urlChave) {
        this.urlChave = urlChave;
    }

    public String getProtocoloRetornoSefaz() {
        return protocoloRetornoSefaz;
    }

    public void setProtocoloRetornoSefaz(String protocoloRetornoSefaz) {
        this.protocoloRetornoSefaz = protocoloRetornoSefaz;
    }

    public int getStatusRetornoSefaz() {
        return statusRetornoSefaz;
    }

    public void setStatusRetornoSefaz(int statusRetornoSefaz) {
        this.statusRetornoSefaz = statusRetornoSefaz;
    }

    public String getMensagemRetornoSefaz() {
        return mensagemRetornoSefaz;
    }

    public void setMensagemRetornoSefaz(String mensagemRetornoSefaz) {
        this.mensagemRetornoSefaz = mensagemRetornoSefaz;
    }

    public Long getVendaId() {
        return vendaId;
    }

    public void setVendaId(Long vendaId) {
        this.vendaId = vendaId;
    }

    public void setVenda(Venda venda) {
        this.venda = venda;
        // A null sale or a sale without an id leaves vendaId null, not 0 as in VendaPedido.
        this.vendaId = venda != null ? venda.getId() : null;
    }

    public Venda getVenda() {
        // A null vendaId skips the lookup and returns whatever sale is cached; equals compares the
        // boxed ids by value, so two equal Long objects do not trigger a reload.
        if (vendaId != null && (venda == null || !vendaId.equals(venda.getId()))) {
            venda = Dao.getDaoMov(VendaDao.class).find(vendaId);
        }
        return venda;
    }

    public Integer getnNf() {
        return nNf;
    }

    public void setnNf(Integer nNf) {
        this.nNf = nNf;
    }

    public Integer getnSerieSat() {
        return nSerieSat;
    }

    public void setnSerieSat(Integer nSerieSat) {
        this.nSerieSat = nSerieSat;
    }

    /**
     * The access key digits only (the CF-e key comes prefixed with "CFe").
     */
    public String getChaveSomenteNumeros() {
        // Drops every non-digit character, e.g. "CFe123" becomes "123"; null stays null.
        return chaveCFe == null ? null : chaveCFe.replaceAll("\\D", "");
    }

    /**
     * Reads only from item, not from this, so any instance can convert another record.
     */
    public VendaSatNfceNF decodeToVendaSatNfceNF(VendaSATNFCe item) {
        VendaSatNfceNF nf = new VendaSatNfceNF();
        // A null id is written as 0.
        nf.setId(item.getId() != null ? item.getId() : 0);
        if (item.getSituacao() != null) {
            // Matches the situation by enum name; if no VendaSituacaoNF constant has the same
            // name, the situation is not set.
            for (VendaSituacaoNF s : VendaSituacaoNF.values()) {
                if (s.name().equals(item.getSituacao().name())) {
                    nf.setSituacao(s);
                }
            }
        }
        nf.setNnf(Utils.ubx(item.getnNf()));
        nf.setStatusSefaz(item.getStatusRetornoSefaz());
        nf.setTipoAmbienteSefaz(item.getTipoAmbiente());
        nf.setProtocoloSefaz(item.getProtocoloRetornoSefaz());
        nf.setDataHora(item.getDataHoraEmissaoCFe());
        nf.setMsgSefaz(item.getMensagemRetornoSefaz());
        nf.setChaveAcesso(item.getChaveCFe());
        nf.setUrlChave(item.getUrlChave());
        nf.setArqXml(item.getArqCFeSAT());
        nf.setQrCode(item.getAssinaturaQRCODECFe());
        return nf;
    }
}

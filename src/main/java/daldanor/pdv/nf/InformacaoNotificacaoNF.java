/*
 * Serializable bean describing a host's fiscal status: its address and name, whether SEFAZ is
 * online, the last send to the server, an error log, the CNPJ, a device offline flag, and the
 * certificate's days to expiry and CNPJ/CPF.
 */
package daldanor.pdv.nf;

import java.io.Serializable;
import java.util.Date;

public class InformacaoNotificacaoNF implements Serializable
{
    /**
     * Fixed value, so serialized instances stay readable across rebuilds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 510969362341082794L;
    
    private String hostAdress;
    private String hostName;
    private boolean sefazOnline;
    /**
     * The Date is stored and returned as the same object, so changing it from outside also changes
     * this bean.
     */
    private Date dataUltimoEnvioServidor;
    private String logErro;
    private String cnpj;
    private int codigo;
    private boolean dispositivoOffLine;
    /**
     * Day count held as a long; this class only stores it and never computes it.
     */
    private long diasExpiracaoCertificado;
    private String cnpjCpfCertificado;
    
    public String getHostAdress() {
        return hostAdress;
    }
    public void setHostAdress(String hostAdress) {
        this.hostAdress = hostAdress;
    }
    public String getHostName() {
        return hostName;
    }
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    public boolean isSefazOnline() {
        return sefazOnline;
    }
    public void setSefazOnline(boolean sefazOnline) {
        this.sefazOnline = sefazOnline;
    }
    public Date getDataUltimoEnvioServidor() {
        return dataUltimoEnvioServidor;
    }
    public void setDataUltimoEnvioServidor(Date dataUltimoEnvioServidor) {
        this.dataUltimoEnvioServidor = dataUltimoEnvioServidor;
    }
    
    public String getLogErro() {
        return logErro;
    }

    
    public void setLogErro(String logErro) {
        this.logErro = logErro;
    }
    
    public String getCnpj()
    {
        return cnpj;
    }
    
    public int getCodigo()
    {
        return codigo;
    }
    
    public void setCnpj(String cnpj)
    {
        this.cnpj = cnpj;
    }

    public boolean isDispositivoOffLine() {
        return dispositivoOffLine;
    }

    public void setDispositivoOffLine(boolean dispositivoOffLine) {
        this.dispositivoOffLine = dispositivoOffLine;
    }
    
    

    public long getDiasExpiracaoCertificado() {
        return diasExpiracaoCertificado;
    }

    public void setDiasExpiracaoCertificado(long diasExpiracaoCertificado) {
        this.diasExpiracaoCertificado = diasExpiracaoCertificado;
    }

    public String getCnpjCpfCertificado() {
        return cnpjCpfCertificado;
    }

    public void setCnpjCpfCertificado(String cnpjCpfCertificado) {
        this.cnpjCpfCertificado = cnpjCpfCertificado;
    }
}

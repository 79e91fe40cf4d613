/*
 * Serializable record of one fiscal sale document: its state, number, SEFAZ status, environment,
 * protocol and message, access key, key URL, XML and QR code bytes. As a DadoFiscal it derives its
 * XML file name from the access key and the state, and returns the XML bytes, never null.
 */
package daldanor.pdv.nf;

import java.io.Serializable;
import java.util.Date;

public class VendaSatNfceNF implements Serializable,DadoFiscal 
{
	
	private static final long serialVersionUID = 70249614546071522L;
	private long id;
	/**
	 * Drives the file name: the two cancelled states take the cancellation branch in
	 * getChaveNomeArquivoXml.
	 */
	private VendaSituacaoNF situacao;
	private int nnf;
	private int statusSefaz;
        private int tipoAmbienteSefaz;
	private String protocoloSefaz;
	private Date dataHora;
	private String msgSefaz;
	private String chaveAcesso;
	private String urlChave;
        /**
         * The getter and setter hand over the same array object, with no copy.
         */
        private byte[] arqXml;
	private byte[] qrCode;
		
        public long getId() {
            return id;
        }

        public void setId(long value) {
            this.id = value;
        }

        public VendaSituacaoNF getSituacao() {
            return situacao;
        }

        public void setSituacao(VendaSituacaoNF value) {
            this.situacao = value;
        }

        public int getNnf() {
            return nnf;
        }

        public void setNnf(int value) {
            this.nnf = value;
        }

        public int getStatusSefaz() {
            return statusSefaz;
        }

        public void setStatusSefaz(int statusSefaz) {
            this.statusSefaz = statusSefaz;
        }

        public int getTipoAmbienteSefaz() {
            return tipoAmbienteSefaz;
        }

        public void setTipoAmbienteSefaz(int tipoAmbienteSefaz) {
            this.tipoAmbienteSefaz = tipoAmbienteSefaz;
        }

        public String getProtocoloSefaz() {
            return protocoloSefaz;
        }

        public void setProtocoloSefaz(String value) {
            this.protocoloSefaz = value;
        }

        public Date getDataHora() {
            return dataHora;
        }

        public void setDataHora(Date value) {
            this.dataHora = value;
        }

        public String getMsgSefaz() {
            return msgSefaz;
        }

        public void setMsgSefaz(String value) {
            this.msgSefaz = value;
        }

        public String getChaveAcesso() {
            return chaveAcesso;
        }

        public void setChaveAcesso(String value) {
            this.chaveAcesso = value;
        }

        public String getUrlChave() {
            return urlChave;
        }

        public void setUrlChave(String value) {
            this.urlChave = value;
        }

        public byte[] getArqXml() {
            return arqXml;
        }

        public void setArqXml(byte[] value) {
            this.arqXml = value;
        }

        public byte[] getQrCode() {
            return qrCode;
        }

        public void setQrCode(byte[] value) {
            this.qrCode = value;
        }
	
        /**
         * Requires chaveAcesso to be non-null, since contains is called on it. String.replace
         * swaps every occurrence, not only a prefix. Any state other than the two cancelled ones
         * takes the second branch.
         */
        public String getChaveNomeArquivoXml()
        {
            String nomeArquivo = "";

            if ((situacao == VendaSituacaoNF.CANCELADA) || (situacao == VendaSituacaoNF.CANCELADA_CONTIGENCIA))
            {
                // In the cancelled branch, "CFe" becomes "ADC": "CFe123" becomes "ADC123".
                // Otherwise "NFe" is replaced by "Canc".
                if (chaveAcesso.contains("CFe"))
                    nomeArquivo = chaveAcesso.replace("CFe", "ADC");
                else
                    nomeArquivo = chaveAcesso.replace("NFe", "Canc");
            }
            else
            {
                // Outside the cancelled states "CFe" becomes "AD", so "CFe123" gives "AD123"; any
                // other key is returned unchanged.
                if (chaveAcesso.contains("CFe"))
                    nomeArquivo = chaveAcesso.replace("CFe", "AD");
                else
                    nomeArquivo = chaveAcesso;
            }

            return nomeArquivo;
        }
        
        @Override
        public String getNomeArquivoXml()
        {
                return getChaveNomeArquivoXml();
        }

        @Override
        public byte[] getXmlNota() 
        {	
            // Returns the stored array itself, or a new empty array when none is set, so callers
            // can read its length without a null check.
            return getArqXml() != null ? arqXml : new byte[0];
        }	
}

/*
 * Reads a transaction reply whose charge object holds the ids, the status, the NSU and a list of
 * transactions with QR code data. The top-level getters delegate to the inner Response, so each
 * throws NullPointerException when the JSON had no charge object. getStatusTransacao turns the
 * status text into the enum through fromEnum.
 */
package daldanor.tef.safra;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DaldanorTefSafraTransacaoResponse  extends DaldanorTefSafraResponse
{
    @SerializedName("charge")
    private Response response;

    public class Transacao
    {
        private String aditumNumber;
        private String qrCode;
        private String qrCodeBase64;
        /**
         * The JSON id of each transaction, which getAutorizacao returns for the first entry.
         */
        @SerializedName("id")
        private String idTransacao;
        private String paymentType;
        private int amount;
        private String transactionStatus;
        private String acquirer;
        private String creationDateTime;
        private String bankIssuerId;
        public String getQrCode() {
            return qrCode;
        }

        public String getIdTransacao() {
            return idTransacao;
        }
        public String getAditumNumber() {
            return aditumNumber;
        }
    }

    private class Response
    {
        @SerializedName("merchantChargeId")
        private String idTransacaoDaldanor;

        @SerializedName("id")
        private String idTransacaoSafra;

        private String chargeStatus;

        @SerializedName("transactions")
        private List<Transacao> transacoes;

        private String nsu;

        public String getIdTransacaoDaldanor() {
            return idTransacaoDaldanor;
        }

        public String getIdTransacaoSafra() {
            return idTransacaoSafra;
        }

        public String getChargeStatus() {
            return chargeStatus;
        }
        public String getNsu() {
            return nsu;
        }

        public List<Transacao> getTransacoes() {
            return transacoes;
        }
    }
    public String getIdTransacaoDaldanor()
    {
        return response.getIdTransacaoDaldanor();
    }

    public String getAutorizacao()
    {
        // Returns the first transaction's id, so [{id: "A"}, {id: "B"}] gives "A" and an empty
        // list gives null. A missing transactions key leaves the list null, and the size call then
        // throws.
        return response.getTransacoes().size()>0? response.getTransacoes().get(0).getIdTransacao():null;
    }

    public String getIdTransacaoSafra()
    {
        return response.getIdTransacaoSafra();
    }

    public DaldanorTefSafraStatusTransacao getStatusTransacao()
    {
        // An absent or unknown chargeStatus gives null instead of an exception.
        return DaldanorTefSafraStatusTransacao.fromEnum(response.getChargeStatus());
    }

    public List<Transacao> getTransacoes()
    {
        return response.getTransacoes();
    }
    public String getNsu()
    {
        return response.getNsu();
    }
}

/*
 * Confirms a purchase by transaction id. It carries a ConfirmaTipo code, the receipt number and
 * the payments with their acquirer data, all sent by Gson under the SerializedName keys.
 */
package daldanor.integracao.crm.aberto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfirmaRequest extends AbertoRequest {

    @SerializedName("transactionId")
    private String idRetorno;
    /**
     * Stays 0 until setTipoCompra receives a non-null type, since ConfirmaTipo codes start at 1.
     */
    @SerializedName("operationTypeId")
    private int tipoCompra;
    /**
     * A String here, while BeneficioRequest sends invoiceNumber as a long.
     */
    @SerializedName("invoiceNumber")
    private String nroCupom;
    @SerializedName("attributes")
    private List<Atributos> atributos;
    @SerializedName("payments")
    private List<MeioPagtoVendaConfirma> meioPagtos = new ArrayList<>();


    /**
     * Adds NSU and acceptor id to the inherited payment fields. Gson also writes superclass
     * fields, so each payments entry carries both sets. As an inner class, it is built as
     * request.new MeioPagtoVendaConfirma().
     */
    public class MeioPagtoVendaConfirma extends MeioPagtoVenda {
        @SerializedName("acquirerNSU")
        private String nsu;
        @SerializedName("cardAcceptorId")
        private String codigoAdquerente;
        @SerializedName("attributes")
        private List<Atributos> atributos;

        public void setNsu(String nsu) {
            this.nsu = nsu;
        }

        public void setCodigoAdquerente(String codigoAdquerente) {
            this.codigoAdquerente = codigoAdquerente;
        }

    }

    public void setIdRetorno(String idRetorno) {
        this.idRetorno = idRetorno;
    }

    /**
     * A null type is ignored and the previous code is kept, unlike setEstornoTipo in
     * EstornaRequest, which throws on null.
     */
    public void setTipoCompra(ConfirmaTipo tipo) {
        if (tipo != null) {
            this.tipoCompra = tipo.getCodigo();
        }
    }

    public void setNroCupom(String nroCupom) {
        this.nroCupom = nroCupom;
    }

    public List<MeioPagtoVendaConfirma> getMeioPagtos() {
        return this.meioPagtos;
    }



}

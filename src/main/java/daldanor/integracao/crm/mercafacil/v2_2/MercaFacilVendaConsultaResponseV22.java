/*
 * The V2.2 apply reply, which adds lines to print, each either text or a QR code, to the base
 * discount response.
 */
package daldanor.integracao.crm.mercafacil.v2_2;

import daldanor.integracao.crm.mercafacil.MercaFacilVendaConsultaResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MercaFacilVendaConsultaResponseV22 extends MercaFacilVendaConsultaResponse {
    public enum TipoImpressao {
        QRCODE,
        TEXT
    }

    public class MercaFacilImpressaoLinha {
        @SerializedName("type")
        private String tipo;
        @SerializedName("value")
        private String valor;

        public TipoImpressao getTipo() {
            // Upper-cases the type and matches it by name, so "qrcode" gives QRCODE; any other
            // text makes valueOf throw, and a null type throws NullPointerException.
            return TipoImpressao.valueOf(tipo.toUpperCase());
        }

        public String getValor() {
            return valor;
        }
    }

    @SerializedName("printer_lines")
    private List<MercaFacilImpressaoLinha> linhasImpressao;

    public List<MercaFacilImpressaoLinha> getLinhasImpressao() {
        // Never returns null: when printer_lines is missing, a new empty list is returned but not
        // stored.
        return linhasImpressao == null ? new ArrayList<>() : linhasImpressao;
    }
}

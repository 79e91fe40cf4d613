/*
 * Reply to the sale post. Everything of interest sits under the JSON key "data", which Gson maps
 * into Retorno, holding the protocol, customer, operator and receipt messages, new vouchers,
 * preferences and draw coupons. The classes are read-only: fields have getters and no setters, and
 * Gson sets them by reflection.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VorticeVendaEnvioResponse extends VorticeResponse {

    /**
     * Null when the reply has no "data" key, or when VorticeService fell back to a default
     * instance after a parse error, so check getRetorno before use.
     */
    @SerializedName("data")
    private Retorno retorno;

    public Retorno getRetorno() {
        return retorno;
    }

    public class Retorno {
        private Protocolo protocolo;
        private String mensagemCliente;
        private String mensagemOperador;

        /**
         * The reply's "observacao" text is exposed as the message for the receipt.
         */
        @SerializedName("observacao")
        private String mensagemCupom;

        private List<String> vouchers;
        private List<Preferencia> preferencias;
        private List<Sorteio> cuponsSorteio;

        public Retorno() {
            vouchers = new ArrayList<>();
            preferencias = new ArrayList<>();
            cuponsSorteio = new ArrayList<>();
        }

        public String getMensagemCliente() {
            return mensagemCliente;
        }

        public String getMensagemCupom() {
            return mensagemCupom;
        }

        public String getMensagemOperador() {
            return mensagemOperador;
        }

        public Protocolo getProtocolo() {
            return protocolo;
        }

        public List<String> getVouchers() {
            return vouchers;
        }

        public List<Sorteio> getCuponsSorteio() {
            return cuponsSorteio;
        }

        /**
         * Receipt acknowledgement: the protocol number plus the "identCupom" value, which is the
         * key the request sends from VorticeCupom.chaveTransacao.
         */
        public class Protocolo {

            private String protocolo;

            @SerializedName("identCupom")
            private String chaveTransacao;

            public String getProtocolo() {
                return protocolo;
            }

            public String getChaveTransacao() {
                return chaveTransacao;
            }
        }

        public class Preferencia {
            private String chave;
            private boolean valor;
        }

        /**
         * One draw coupon issued for the sale. Its fields are filled from the reply, but only
         * template has a getter.
         */
        public class Sorteio {

            private String campanha;
            private String cpfCnpj;
            @SerializedName("dtaGeracao")
            private String dataGeracao;
            @SerializedName("idCampanha")
            private int codigoCampanha;
            @SerializedName("idCupom")
            private int codigoCupom;
            @SerializedName("idResgate")
            private int codigoResgate;
            private String nome;
            private long numero;
            private String telefone;
            private String descricao;
            private String pergunta;
            private String respostaCerta;
            private String respostaOutra;
            private String email;
            private String template;

            public String getTemplate() {
                return template;
            }
        }
    }
}

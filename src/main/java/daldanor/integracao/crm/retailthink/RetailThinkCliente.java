/*
 * Models the customer record returned by a lookup, filled by Gson with renamed keys such as
 * idPessoa, nomeRazao and dtaNascFund. Inner types hold the phone, address, e-mail, preference and
 * registration-update parts. The lists have no initializers, so each stays null when its key is
 * missing. Only some fields have getters, and the birth or founding date is the one value
 * converted on read, from text to a Date.
 */
package daldanor.integracao.crm.retailthink;

import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class RetailThinkCliente {

    @SerializedName(value = "idPessoa")
    private int codigo;
    @SerializedName(value = "nomeRazao")
    private String nome;
    @SerializedName(value = "cpfCnpj")
    private String cpfCnpj;
    private String rgIe;
    /**
     * Kept as raw text; getDataNasciFund converts it only when asked.
     */
    @SerializedName(value = "dtaNascFund")
    private String dataNasciFund;
    private String sexo;
    private String tratamento;
    private String mensagem;
    private String mensagemCliente;
    @SerializedName(value = "dtaInclusao")
    private String dataInclusao;
    private List<Telefone> telefones;
    /**
     * The JSON key endereco is singular but carries a list of addresses.
     */
    @SerializedName(value = "endereco")
    private List<Endereco> enderecos;
    @SerializedName(value = "email")
    private List<Email> emails;
    private List<RetailThinkCampanha> campanhas;
    private List<RetailThinkFormulario> formularios;
    private List<Preferencia> preferencias;
    private AtualizacaoCadastral atualizacaoCadastral;

    public String getNome() {
        return nome;
    }

    /**
     * Returns null for null or empty text; otherwise keeps the part before the first 'T', dropping
     * the time, and parses it with DATE_USA. The text must contain a 'T', because indexOf then
     * gives -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public Date getDataNasciFund() {
        return StringUtil.nullOrEmpty(dataNasciFund) ? null : DateUtils.parseDate(dataNasciFund.substring(0, dataNasciFund.indexOf("T")), DateUtils.FormatsDate.DATE_USA);
    }

    public List<Preferencia> getPreferencias() {
        return preferencias;
    }

    public AtualizacaoCadastral getAtualizacaoCadastral() {
        return atualizacaoCadastral;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public class Telefone {

        @SerializedName(value = "idTelefone")
        private int codigo;
        private double ddd;
        private double numero;
        private boolean preferencial;

        public double getDdd() {
            return ddd;
        }

        public double getNumero() {
            return numero;
        }

        public boolean isPreferencial() {
            return preferencial;
        }

    }

    public class Endereco {

        @SerializedName(value = "idEndereco")
        private int codigo;
        private String logradouro;
        @SerializedName(value = "logradouroNro")
        private String numero;
        @SerializedName(value = "logradouroCMPL")
        private String complemento;
        private String bairro;
        /**
         * The postal code is read as an int, so any leading zero is not kept in this value.
         */
        private int cep;
        private String cidade;
        @SerializedName(value = "uf")
        private String estado;
        private String pais;
        private String tipo;

        public String getLogradouro() {
            return logradouro;
        }

        public String getNumero() {
            return numero;
        }

        public String getComplemento() {
            return complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public int getCep() {
            return cep;
        }

        public String getCidade() {
            return cidade;
        }

        public String getEstado() {
            return estado;
        }

        public String getPais() {
            return pais;
        }

        public String getTipo() {
            return tipo;
        }

    }

    public class Email {

        @SerializedName(value = "idEmailUrl")
        private int codigo;
        private String tipo;
        @SerializedName(value = "emailUrl")
        private String email;

        public String getEmail() {
            return email;
        }

    }

    public class Preferencia {

        private String chave;
        private boolean valor;

        public String getChave() {
            return chave;
        }

        /**
         * Named getValor instead of isValor; the flag is false when the JSON omits it.
         */
        public boolean getValor() {
            return valor;
        }

        /**
         * Compares the key with cupomdigital ignoring case. chave must be non-null, since
         * equalsIgnoreCase is called on it.
         */
        public boolean isCupomDigital() {
            return chave.equalsIgnoreCase("cupomdigital");
        }
    }

    /**
     * Describes a registration field the service asks to have updated; all four values are plain
     * strings passed through unchanged.
     */
    public class AtualizacaoCadastral {

        private String atributo;
        private String tipo;
        private String validar;
        private String mensagem;

        public String getAtributo() {
            return atributo;
        }

        public String getTipo() {
            return tipo;
        }

        public String getValidar() {
            return validar;
        }

        public String getMensagem() {
            return mensagem;
        }

    }
}

/*
 * Body of the sale post sent by VorticeService.enviaEstornaVenda: an origin plus one VorticeCupom
 * holding the receipt header, items, payment methods, forms and used vouchers. The nested types
 * are non-static inner classes, so Java requires an enclosing VorticeVendaEnvioRequest to create
 * them, as in request.new VorticeCupom(). Every list is created empty in its constructor, and the
 * getters return those live lists for callers to fill. JSON keys often differ from the Java field
 * names, so search by the SerializedName value when matching the API.
 */
package daldanor.integracao.crm.vortice;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VorticeVendaEnvioRequest extends VorticeRequest {

    /**
     * No SerializedName, so it is written under the key "origem".
     */
    private String origem;
    /**
     * Stays null until setCupom is called; nothing in this class creates it.
     */
    private VorticeCupom cupom;

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public void setCupom(VorticeCupom cupom) {
        this.cupom = cupom;
    }

    /**
     * Receipt data. The Java names differ from the API keys: coo is "nroCupom", codigoPdv is
     * "nroPDV", and chaveTransacao is "identCupom".
     */
    public class VorticeCupom {
        @SerializedName("identEmpresa")
        private String codigoEmpresa;
        private String tag;
        @SerializedName("nroPDV")
        private int codigoPdv;
        @SerializedName("nroCupom")
        private int coo;
        @SerializedName("dtaCupom")
        private String dataHora;
        private String cpfCnpj;
        @SerializedName("nroNf")
        private int numeroNF;
        @SerializedName("serieNf")
        private int serieNf;
        @SerializedName("obs")
        private String observacao;
        private int numeroCelular;
        /**
         * The reply's Protocolo maps the same "identCupom" key to its own chaveTransacao, which
         * lets a reply be matched to the receipt that was sent.
         */
        @SerializedName("identCupom")
        private String chaveTransacao;
        /**
         * Passed through as given; the class checks no value.
         */
        private String operacao;
        @SerializedName("operador")
        private String nomeOperador;
        @SerializedName("codInternoOperador")
        private int codigoOperador;
        @SerializedName("tipoDoc")
        private String tipoEmissao;
        private String dataRegistro;
        private double outrosAcrescimos;
        private double outrosDescontos;
        private double troco;
        @SerializedName("tributosAprox")
        private double valorAproxTributos;
        @SerializedName("nroExtrato")
        private String extratoSat;
        @SerializedName("nroSat")
        private String numeroSat;
        @SerializedName("nroChave")
        private String chaveAcesso;
        /**
         * Defaults to false when setCupomDigital is never called.
         */
        private boolean cupomDigital;
        @SerializedName("cupomItem")
        private List<VorticeCupomItem> itens;
        private List<VorticeCupomFormulario> formularios;
        @SerializedName("formasPagamento")
        private List<VorticeCupomFormaPagtos> meioPagtos;
        /**
         * Uses the same element type as VorticeVendaConsultaResponse.getVouchersUtilizadosItens,
         * so entries from the price reply can be added here unchanged.
         */
        private List<VorticeCupomVoucherUtilizado> vouchersUtilizados;

        /**
         * All four lists start empty, so an unfilled one is serialized as [] and callers can add
         * to it without a null check.
         */
        public VorticeCupom() {
            itens = new ArrayList<>();
            formularios = new ArrayList<>();
            meioPagtos = new ArrayList<>();
            vouchersUtilizados = new ArrayList<>();
        }

        public void setChaveTransacao(String chaveTransacao) {
            this.chaveTransacao = chaveTransacao;
        }

        public void setCodigoEmpresa(String codigoEmpresa) {
            this.codigoEmpresa = codigoEmpresa;
        }

        public void setSerieNf(int serieNf) {
            this.serieNf = serieNf;
        }

        public void setCpfCnpj(String cpfCnpj) {
            this.cpfCnpj = cpfCnpj;
        }

        public String getDataHora() {
            return dataHora;
        }

        public void setDataHora(String dataHora) {
            this.dataHora = dataHora;
        }

        public void setNumeroNF(int numeroNF) {
            this.numeroNF = numeroNF;
        }

        public void setCoo(int coo) {
            this.coo = coo;
        }

        public void setTipoEmissao(String tipoEmissao) {
            this.tipoEmissao = tipoEmissao;
        }

        public void setCodigoPdv(int codigoPdv) {
            this.codigoPdv = codigoPdv;
        }

        public void setOperacao(String operacao) {
            this.operacao = operacao;
        }

        public void setCodigoOperador(int codigoOperador) {
            this.codigoOperador = codigoOperador;
        }

        public void setNomeOperador(String nomeOperador) {
            this.nomeOperador = nomeOperador;
        }

        public void setChaveAcesso(String chaveAcesso) {
            this.chaveAcesso = chaveAcesso;
        }

        public void setCupomDigital(boolean cupomDigital) {
            this.cupomDigital = cupomDigital;
        }

        public void setNumeroSat(String numeroSat) {
            this.numeroSat = numeroSat;
        }

        public void setTroco(double troco) {
            this.troco = troco;
        }

        public void setExtratoSat(String extratoSat) {
            this.extratoSat = extratoSat;
        }

        public void setDataRegistro(String dataRegistro) {
            this.dataRegistro = dataRegistro;
        }

        public void setOutrosDescontos(double outrosDescontos) {
            this.outrosDescontos = outrosDescontos;
        }

        public void setOutrosAcrescimos(double outrosAcrescimos) {
            this.outrosAcrescimos = outrosAcrescimos;
        }

        public void setValorAproxTributos(double valorAproxTributos) {
            this.valorAproxTributos = valorAproxTributos;
        }

        public List<VorticeCupomItem> getItens() {
            return itens;
        }

        /**
         * Returns the payment list that is serialized under "formasPagamento"; callers add
         * VorticeCupomFormaPagtos entries to it.
         */
        public List<VorticeCupomFormaPagtos> getFinalizadoras() {
            return meioPagtos;
        }

        public List<VorticeCupomVoucherUtilizado> getVouchersUtilizados() {
            return vouchersUtilizados;
        }

    }

    /**
     * One receipt line, with product code, access code, name, cost, unit price, quantity, discount
     * and total, plus an itemized list of the discounts applied.
     */
    public class VorticeCupomItem {
        @SerializedName("codProduto")
        private int codigo;
        @SerializedName("codigoAcesso")
        private String ean;
        @SerializedName("nomeProduto")
        private String descricao;
        @SerializedName("vlrCusto")
        private double valorCusto;
        @SerializedName("vlrUnitario")
        private double valorUnitario;
        @SerializedName("qtd")
        private double qtde;
        @SerializedName("vlrDesconto")
        private double valorDesconto;
        /**
         * Sent as "vlrTotal" exactly as set; the class derives nothing from unit price, quantity
         * or discount.
         */
        @SerializedName("vlrTotal")
        private double valorLiquido;
        /**
         * Breakdown of the item's discount by type; starts empty and is filled through
         * getDescontos.
         */
        private List<VorticeCupomItemDesconto> descontos;

        public VorticeCupomItem() {
            descontos = new ArrayList<>();
        }

        public void setEan(String ean) {
            this.ean = ean;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public void setValorCusto(double valorCusto) {
            this.valorCusto = valorCusto;
        }

        public void setValorUnitario(double valorUnitario) {
            this.valorUnitario = valorUnitario;
        }

        public void setQtde(double qtde) {
            this.qtde = qtde;
        }

        public double getValorDesconto() {
            return valorDesconto;
        }

        public void setValorDesconto(double valorDesconto) {
            this.valorDesconto = valorDesconto;
        }

        public void setValorLiquido(double valorLiquido) {
            this.valorLiquido = valorLiquido;
        }

        public List<VorticeCupomItemDesconto> getDescontos() {
            return descontos;
        }
    }

    /**
     * One discount entry on an item; descricao is written under the key "tipo".
     */
    public class  VorticeCupomItemDesconto {
        @SerializedName("tipo")
        private String descricao;
        private double valor;

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }
    }

    /**
     * Form answers attached to the receipt, keyed by form id, with each Resposta keyed by question
     * id.
     */
    public class  VorticeCupomFormulario {
        @SerializedName("idFormulario")
        private int codigo;
        private List<Resposta> respostas;

        public VorticeCupomFormulario() {
            respostas = new ArrayList<>();
        }

        public class Resposta {
            @SerializedName("idQuestao")
            private int codigo;
            private String resposta;
        }
    }

    /**
     * One payment method: descricao goes out as "formaPagamento" and codigo as "codigoInterno".
     */
    public class VorticeCupomFormaPagtos {
        @SerializedName("formaPagamento")
        private String descricao;
        private double valor;
        @SerializedName("codigoInterno")
        private int codigo;

        public void setCodigo(int codigo) {
            this.codigo = codigo;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public void setValor(double valor) {
            this.valor = valor;
        }
    }

}

/*
 * Builds the product or service detail of one CF-e item from a sale line: code, description, NCM,
 * unit, quantity, unit price, discounts and surcharges, plus fiscal observations when they are
 * needed. Each field carries an AnotacoesCFe annotation giving its XML tag, order, size, decimal
 * places and parent node. The constructor leaves cfop at 0. TributosProdutoServicoCFe fills it in
 * later through setCfop, so that object has to be built with this one before the item is complete.
 * Observations build up in a list that adicionarObsFisco creates on first use.
 */
package daldanor.cfe;

import daldanor.common.exceptions.UserException;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.VendaItem;

import java.util.ArrayList;
import java.util.List;

public class ProdutoServicoCFe {

    /**
     * Tag prod/cProd: código do produto ou serviço.
     */
    @AnotacoesCFe(
            tagXML = "cProd",
            ordenacao = 1,
            obrigatorio = true,
            tamanhoCampo = 60,
            descricao = "Código do produto ou serviço",
            noPai = "prod")
    private String codigo;

    /**
     * Tag cEAN: GTIN do produto (código de barras).
     */
    @AnotacoesCFe(tagXML = "cEAN", ordenacao = 2, tamanhoCampo = 14)
    private String gtin;

    /**
     * Tag prod/xProd: descrição do produto ou serviço.
     */
    @AnotacoesCFe(
            tagXML = "xProd",
            ordenacao = 3,
            obrigatorio = true,
            tamanhoCampo = 120,
            descricao = "Descrição do produto ou serviço",
            noPai = "prod")
    private String descProdServ;

    /**
     * Tag NCM: código de Nomenclatura Comum do Mercosul.
     */
    @AnotacoesCFe(tagXML = "NCM", ordenacao = 4, tamanhoCampo = 8)
    private String ncm;

    /**
     * Tag CEST: código especificador da substituição tributária.
     */
    @AnotacoesCFe(tagXML = "CEST", ordenacao = 5, tamanhoCampo = 7)
    private String cest;

    /**
     * Tag CFOP: código fiscal de operações e prestações.
     */
    @AnotacoesCFe(
            tagXML = "CFOP",
            ordenacao = 6,
            obrigatorio = true,
            tamanhoCampo = 4,
            descricao = "Código Fiscal de Operações e Prestações(CFOP)")
    private int cfop;

    /**
     * Tag prod/uCom: unidade comercial.
     */
    @AnotacoesCFe(
            tagXML = "uCom",
            ordenacao = 7,
            obrigatorio = true,
            tamanhoCampo = 6,
            descricao = "Unidade Comercial",
            noPai = "prod")
    private String unidade;

    /**
     * Tag prod/qCom: quantidade comercial.
     */
    @AnotacoesCFe(
            tagXML = "qCom",
            ordenacao = 8,
            obrigatorio = true,
            tamanhoCampo = 15,
            digitos = 4,
            descricao = "Quantidade Comercial",
            noPai = "prod")
    private double qtde;

    /**
     * Tag prod/vUnCom: valor unitário de comercialização.
     */
    @AnotacoesCFe(
            tagXML = "vUnCom",
            ordenacao = 9,
            obrigatorio = true,
            tamanhoCampo = 15,
            digitos = 3,
            descricao = "Valor Unitário de Comercialização",
            noPai = "prod")
    private double vrUnitario;

    /**
     * Tag prod/vProd: valor bruto (não gerado no XML).
     */
    @AnotacoesCFe(
            tagXML = "vProd",
            ordenacao = 9,
            obrigatorio = true,
            tamanhoCampo = 15,
            digitos = 2,
            descricao = "Valor Bruto dos Produtos ou Serviços",
            noPai = "prod",
            gerarXML = false)
    private double vProd;

    /**
     * Tag indRegra: regra de cálculo do valor bruto.
     */
    @AnotacoesCFe(
            tagXML = "indRegra",
            ordenacao = 10,
            obrigatorio = true,
            tamanhoCampo = 1,
            descricao = "Regra de cálculo para valor Bruto dos Produtos e Serviços")
    private String regraCalculo;

    /**
     * Boxed Double, unlike the primitive quantity and price fields, so it can hold null; the
     * constructor copies the sale line's total discounts into it.
     */
    @AnotacoesCFe(tagXML = "vDesc", ordenacao = 11, tamanhoCampo = 15, digitos = 2, noPai = "prod")
    private Double vrDesconto;

    /**
     * Same form as vrDesconto, filled from the sale line's total surcharges.
     */
    @AnotacoesCFe(tagXML = "vOutro", ordenacao = 12, tamanhoCampo = 15, digitos = 2, noPai = "prod")
    private Double vrOutras;


    @AnotacoesCFe(
            tagXML = "vRatDesc",
            ordenacao = 13,
            tamanhoCampo = 15,
            digitos = 2,
            noPai = "prod",
            gerarXML = false)
    private Double vRatDesc;

    @AnotacoesCFe(
            tagXML = "vRatAcr",
            ordenacao = 14,
            tamanhoCampo = 15,
            digitos = 2,
            noPai = "prod",
            gerarXML = false)
    private Double vRatAcr;

    /**
     * Created only by the first adicionarObsFisco call, so it stays null for items with no fiscal
     * observation. Its size of 10 matches the limit adicionarObsFisco enforces.
     */
    @AnotacoesCFe(tagXML = "", ordenacao = 14, tamanhoCampo = 10)
    private List<OBSFISCODET> obsfiscodet;

    /**
     * One fiscal observation, an identifier paired with its text. It is non-static, so each
     * instance belongs to an enclosing ProdutoServicoCFe, which is how adicionarObsFisco creates
     * them.
     */
    private class OBSFISCODET {

        /**
         * Flagged atributo = true, while the text field below is not.
         */
        @AnotacoesCFe(
                tagXML = "obsFiscoDet xCampoDet",
                ordenacao = 1,
                obrigatorio = true,
                tamanhoCampo = 20,
                atributo = true)
        private String identCampo;

        @AnotacoesCFe(tagXML = "xTextoDet", ordenacao = 2, obrigatorio = true, tamanhoCampo = 60)
        private String textoCampo;

        public void setIdentCampo(String identCampo) {
            this.identCampo = identCampo;
        }

        public void setTextoCampo(String textoCampo) {
            this.textoCampo = textoCampo;
        }
    }

    /**
     * Fills every field except cfop, vProd, vRatDesc and vRatAcr. The sale line must have goods, a
     * unit of measure and a non-null CFOP, since each of these is dereferenced without a check.
     */
    public ProdutoServicoCFe(VendaItem vendaItem, double versaoLeiaute) {
        this.codigo = vendaItem.getCodigoInformado();
        this.descProdServ = StringUtil.removeCaracteresEspeciais(vendaItem.getMercadoria().getDescricaoReduzida());

        Mercadoria mercadoria = vendaItem.getMercadoria();

        // NCM is copied only when present; otherwise ncm stays null.
        if (!StringUtil.nullOrEmpty(vendaItem.getMercadoria().getNcm())) {
            this.ncm = String.valueOf(vendaItem.getMercadoria().getNcm());
        }

        // A partir do leiaute 0.08 o CEST tem tag própria; antes vai como observação do fisco
        if (!StringUtil.nullOrEmpty(vendaItem.getCest())) {
            // The layout version is compared as a double. For example, 0.08 stores the CEST in its
            // own tag, while 0.07 sends it to an observation entry and leaves cest null.
            if (versaoLeiaute >= 0.08) {
                this.cest = vendaItem.getCest();
            } else {
                adicionarObsFisco("Cod: CEST", vendaItem.getCest());
            }
        }

        // CFOP 5656: informa código ANP e CST nas observações do fisco
        if (vendaItem.getCfop().equals("5656")) {
            // These two entries are added after any CEST observation, so the constructor adds at
            // most three, below the limit of 10.
            adicionarObsFisco("Cod. Produto ANP", "210203001");
            adicionarObsFisco("CST", "61");
        }

        // The unit is the fiscal abbreviation of the goods' unit of measure.
        this.unidade = vendaItem.getMercadoria().getUnidadeMedida().getSiglaFiscal();
        this.qtde = vendaItem.getQtde();
        this.vrUnitario = vendaItem.getValorUnitario();

        // Every item built here gets the same fixed calculation rule.
        this.regraCalculo = "A";

        this.vrDesconto = vendaItem.getTotaisDescontos();
        this.vrOutras = vendaItem.getTotaisAcrescimos();

        // GTIN is set only when the entered code passes the EAN check and the goods are neither
        // fractional nor sold by scale. Otherwise gtin stays null and only codigo carries the
        // entered code.
        if (CodigoGS1.isEanValido(vendaItem.getCodigoInformado())
                && !mercadoria.isFracionada()
                && !mercadoria.isBalanca()) {
            this.gtin = vendaItem.getCodigoInformado();
        }

    }

    public String getCodigo() {
        return codigo;
    }

    public String getGtin() {
        return gtin;
    }

    public String getDescProdServ() {
        return descProdServ;
    }

    public String getNcm() {
        return ncm;
    }

    public String getCest() {
        return cest;
    }

    public int getCfop() {
        return cfop;
    }

    /**
     * Called by the TributosProdutoServicoCFe constructor with the sale line's CFOP parsed to int;
     * until then cfop is 0.
     */
    public void setCfop(int cfop) {
        this.cfop = cfop;
    }

    public String getUnidade() {
        return unidade;
    }

    public double getQtde() {
        return qtde;
    }

    public double getVrUnitario() {
        return vrUnitario;
    }

    public double getvProd() {
        return vProd;
    }

    public String getRegraCalculo() {
        return regraCalculo;
    }

    public Double getVrDesconto() {
        return vrDesconto;
    }

    public Double getVrOutras() {
        return vrOutras;
    }

    public Double getvRatDesc() {
        return vRatDesc;
    }

    public Double getvRatAcr() {
        return vRatAcr;
    }

    public List<OBSFISCODET> getObsfiscodet() {
        return obsfiscodet;
    }

    /**
     * Appends one fiscal observation and creates the list on first use. The size check runs before
     * anything is added, so when ten entries already exist the call throws UserException and the
     * list is unchanged.
     */
    private void adicionarObsFisco(String identCampo, String textoCampo) {
        if (obsfiscodet != null && obsfiscodet.size() == 10)
            throw new UserException("Número de observação não pode ser maior que 10");

        // This local variable has the same name as the field, so the field is reached through this
        // in the lines below.
        OBSFISCODET obsfiscodet = new OBSFISCODET();
        obsfiscodet.setIdentCampo(identCampo);
        obsfiscodet.setTextoCampo(textoCampo);
        if (this.obsfiscodet == null)
            this.obsfiscodet = new ArrayList<>();
        this.obsfiscodet.add(obsfiscodet);
    }
}

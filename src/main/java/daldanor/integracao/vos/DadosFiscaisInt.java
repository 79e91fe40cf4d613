/*
 * Holds the tax figures of one sold item as plain properties, published in the API documentation
 * under the schema name DadosFiscais. Each field has a getter that returns it and a setter that
 * stores the given value unchanged. There is no validation, rounding, trimming or cross-field
 * calculation, so the lengths, formats and minimums in the annotations describe the contract
 * without being enforced here. Amounts and rates are boxed Double, so null means not informed and
 * differs from 0.0, while origem is a primitive int and the codes are Strings.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * Generated documentation shows the schema name rather than the Java class name, so renaming the
 * class leaves the published type as DadosFiscais.
 */
@Schema(name = "DadosFiscais")
public class DadosFiscaisInt implements Serializable {

    /**
     * Fixed at 1, so Java serialization keeps reading older serialized forms after compatible
     * changes such as adding a field; changing the number makes them fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1;

    /**
     * Kept as a String, so leading zeros survive; the T(4) title mirrors maxLength, and setCfop
     * stores a longer value as given because nothing here checks it.
     */
    @Schema(description = "CFOP da venda, somente gerado quando o participante for lucro real, presumido e simples última faixa", title = "T(4)", maxLength = 4)
    private String cfop;
    /**
     * The descriptions of cfop and csosn present them as alternatives chosen by the participant's
     * tax regime, but this class does not enforce that, so both or neither may be filled and
     * readers should check each for null.
     */
    @Schema(description = "CSOSN da venda, somente gerado quando o participante não for lucro real, presumido e simples última faixa", title = "T(3)", maxLength = 3)
    private String csosn;
    @Schema(description = "Código de situação tributária do icms", title = "T(2)", maxLength = 2)
    private String cstIcms;
    /**
     * Eight-character code held as text; a value with dots or other separators is stored exactly
     * as supplied, since setNcm does no normalisation.
     */
    @Schema(description = "Nomenclatura comum do mercosul", title = "T(8)", maxLength = 8)
    private String ncm;
    @Schema(description = "Exceção do IPI da tabela TIPI", title = "T(3)", maxLength = 3)
    private String extIpi;
    /**
     * Primitive int, so it reads 0 until setOrigem is called and can never be null; the example
     * and minimum in the annotation only document expected values.
     */
    @Schema(description = "Origem da mercadoria conforme regulamento do ICMS", title = "N(1)", example = "2", minimum = "1")
    private int origem;
    /**
     * Boxed Double: getBcIcms returns null when nothing was set, so a caller that unboxes it into
     * a double, for example in an arithmetic expression, gets a NullPointerException unless it
     * tests for null first.
     */
    @Schema(description = "Base de cálculo do ICMS", title = "N(15,2)", example = "2.35")
    private Double bcIcms;
    @Schema(description = "Percentual de redução da base de cálculo", title = "N(4,2)", example = "2.35")
    private Double percRedBcIcms;
    @Schema(description = "Alíquota do ICMS", title = "N(4,2)", example = "2.35")
    private Double aliqIcms;
    /**
     * Stored, not derived: setting aliqIcms and percRedBcIcms does not update aliqIcmsEfetiva, so
     * the three stay consistent only if the caller sets each one.
     */
    @Schema(description = "Alíquota do ICMS reduzida da base de cálculo", title = "N(4,2)", example = "2.35")
    private Double aliqIcmsEfetiva;
    /**
     * Kept apart from aliqIcms, so overwriting one of the two leaves the other untouched.
     */
    @Schema(description = "Alíquota original do ICMS, é devolvido o mesmo valor que o ERP envia", title = "N(4,2)", example = "2.35")
    private Double aliqIcmsOriginal;
    /**
     * Set independently of bcIcms and aliqIcms; nothing multiplies base by rate here, so the
     * stored amount is whatever the filling code computed.
     */
    @Schema(description = "Valor do ICMS sobre o item vendido", title = "N(15,2)", example = "2.35")
    private Double vrIcms;
    @Schema(description = "Código de situação tributária da PIS", title = "T(2)", maxLength = 2)
    private String cstPis;
    @Schema(description = "Base de cálculo da PIS", title = "N(15,2)", example = "2.35")
    private Double bcPis;
    /**
     * Percent and per-unit forms of the PIS rate are separate fields that may both be null or both
     * be set; the COFINS pair below follows the same layout.
     */
    @Schema(description = "Alíquota da PIS em percentual", title = "N(4,2)", example = "2.35")
    private Double aliqPisPerc;
    @Schema(description = "Alíquota da PIS em valor unitário", title = "N(15,2)", example = "2.35")
    private Double aliqPisValor;
    @Schema(description = "Valor da PIS sobre o item vendido", title = "N(15,2)", example = "2.35")
    private Double vrPis;
    @Schema(description = "Código de situação tributária da COFINS", title = "T(2)", maxLength = 2)
    private String cstCofins;
    @Schema(description = "Base de cálculo da COFINS", title = "N(15,2)", example = "2.35")
    private Double bcCofins;
    @Schema(description = "Alíquota da COFINS em percentual", title = "N(4,2)", example = "2.35")
    private Double aliqCofinsPerc;
    @Schema(description = "Alíquota da COFINS em valor", title = "N(15,2)", example = "2.35")
    private Double aliqCofinsValor;
    @Schema(description = "Valor da COFINS sobre o item vendido", title = "N(15,2)", example = "2.35")
    private Double vrCofins;
    @Schema(description = "Código especificador da substituição tributária", title = "T(7)", maxLength = 7)
    private String cest;
    /**
     * The three FCP fields, like the three ISS fields, form base, rate and amount triples with no
     * computation linking them in this class.
     */
    @Schema(description = "Base de cálculo do fundo de combate a pobreza", title = "N(15,2)", example = "2.35")
    private Double bcFCP;
    @Schema(description = "Alíquota utilizada do fundo de combate a pobreza", title = "N(4,2)", example = "2.35")
    private Double aliqFCP;
    @Schema(description = "Valor do fundo de combate a pobreza", title = "N(15,2)", example = "2.35")
    private Double vrFCP;
    @Schema(description = "Base de cálculo do ISS", title = "N(15,2)", example = "2.35")
    private Double bcIss;
    @Schema(description = "Alíquota utilizada do ISS", title = "N(4,2)", example = "2.35")
    private Double aliqIss;
    @Schema(description = "Valor do ISS sobre o item vendido", title = "N(15,2)", example = "2.35")
    private Double vrIss;
    /**
     * The four approximate-tax amounts are independent and no total is kept here, so a caller
     * summing them must skip null ones, e.g. 1.50 federal, null imported, null state and 0.80
     * municipal give 2.30.
     */
    @Schema(description = "Valor aproximado de tributos federais", title = "N(15,2)", example = "2.35")
    private Double vrTribAproxNacionalFederal;
    @Schema(description = "Valor aproximado de tributos federais sobre mercadorias importadas", title = "N(15,2)", example = "2.35")
    private Double vrTribAproxImportadosFederal;
    @Schema(description = "Valor aproximado de tributos estaduais", title = "N(15,2)", example = "2.35")
    private Double vrTribAproxEstadual;
    @Schema(description = "Valor aproximado de tributos municipais", title = "N(15,2)", example = "2.35")
    private Double vrTribAproxMunicipal;
    /**
     * Ten-character text code, stored without trimming or padding by setCodigoBeneficioFiscal.
     */
    @Schema(description = "Código do benefício fiscal", title = "T(10)", maxLength = 10)
    private String codigoBeneficioFiscal;
    /**
     * Reads null until setVrIcmsDesonerado is called, like the other Double amounts.
     */
    @Schema(description = "Valor do ICMS desonerado", title = "N(15,2)", example = "2.35")
    private Double vrIcmsDesonerado;

    /**
     * Returns the stored reference, or null when setCfop has not been called.
     */
    public String getCfop() {
        return cfop;
    }

    public void setCfop(String cfop) {
        this.cfop = cfop;
    }

    public String getCsosn() {
        return csosn;
    }

    public void setCsosn(String csosn) {
        this.csosn = csosn;
    }

    public String getCstIcms() {
        return cstIcms;
    }

    public void setCstIcms(String cstIcms) {
        this.cstIcms = cstIcms;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public String getExtIpi() {
        return extIpi;
    }

    public void setExtIpi(String extIpi) {
        this.extIpi = extIpi;
    }

    /**
     * Returns 0, not null, for an instance whose origem was never set, which a caller cannot tell
     * apart from an explicit 0.
     */
    public int getOrigem() {
        return origem;
    }

    public void setOrigem(int origem) {
        this.origem = origem;
    }

    public Double getBcIcms() {
        return bcIcms;
    }

    public void setBcIcms(Double bcIcms) {
        this.bcIcms = bcIcms;
    }

    public Double getPercRedBcIcms() {
        return percRedBcIcms;
    }

    public void setPercRedBcIcms(Double percRedBcIcms) {
        this.percRedBcIcms = percRedBcIcms;
    }

    public Double getAliqIcms() {
        return aliqIcms;
    }

    public void setAliqIcms(Double aliqIcms) {
        this.aliqIcms = aliqIcms;
    }

    public Double getAliqIcmsEfetiva() {
        return aliqIcmsEfetiva;
    }

    public void setAliqIcmsEfetiva(Double aliqIcmsEfetiva) {
        this.aliqIcmsEfetiva = aliqIcmsEfetiva;
    }

    public Double getVrIcms() {
        return vrIcms;
    }

    public void setVrIcms(Double vrIcms) {
        this.vrIcms = vrIcms;
    }

    public String getCstPis() {
        return cstPis;
    }

    public void setCstPis(String cstPis) {
        this.cstPis = cstPis;
    }

    public Double getBcPis() {
        return bcPis;
    }

    public void setBcPis(Double bcPis) {
        this.bcPis = bcPis;
    }

    public Double getAliqPisPerc() {
        return aliqPisPerc;
    }

    public void setAliqPisPerc(Double aliqPisPerc) {
        this.aliqPisPerc = aliqPisPerc;
    }

    public Double getAliqPisValor() {
        return aliqPisValor;
    }

    public void setAliqPisValor(Double aliqPisValor) {
        this.aliqPisValor = aliqPisValor;
    }

    public Double getVrPis() {
        return vrPis;
    }

    public void setVrPis(Double vrPis) {
        this.vrPis = vrPis;
    }

    public String getCstCofins() {
        return cstCofins;
    }

    public void setCstCofins(String cstCofins) {
        this.cstCofins = cstCofins;
    }

    public Double getBcCofins() {
        return bcCofins;
    }

    public void setBcCofins(Double bcCofins) {
        this.bcCofins = bcCofins;
    }

    public Double getAliqCofinsPerc() {
        return aliqCofinsPerc;
    }

    public void setAliqCofinsPerc(Double aliqCofinsPerc) {
        this.aliqCofinsPerc = aliqCofinsPerc;
    }

    public Double getAliqCofinsValor() {
        return aliqCofinsValor;
    }

    public void setAliqCofinsValor(Double aliqCofinsValor) {
        this.aliqCofinsValor = aliqCofinsValor;
    }

    public Double getVrCofins() {
        return vrCofins;
    }

    public void setVrCofins(Double vrCofins) {
        this.vrCofins = vrCofins;
    }

    public String getCest() {
        return cest;
    }

    public void setCest(String cest) {
        this.cest = cest;
    }

    public Double getAliqFCP() {
        return aliqFCP;
    }

    public void setAliqFCP(Double aliqFCP) {
        this.aliqFCP = aliqFCP;
    }

    public Double getVrTribAproxNacionalFederal() {
        return vrTribAproxNacionalFederal;
    }

    public void setVrTribAproxNacionalFederal(Double vrTribAproxNacionalFederal) {
        this.vrTribAproxNacionalFederal = vrTribAproxNacionalFederal;
    }

    public Double getVrTribAproxImportadosFederal() {
        return vrTribAproxImportadosFederal;
    }

    public void setVrTribAproxImportadosFederal(Double vrTribAproxImportadosFederal) {
        this.vrTribAproxImportadosFederal = vrTribAproxImportadosFederal;
    }

    public Double getVrTribAproxEstadual() {
        return vrTribAproxEstadual;
    }

    public void setVrTribAproxEstadual(Double vrTribAproxEstadual) {
        this.vrTribAproxEstadual = vrTribAproxEstadual;
    }

    public Double getVrTribAproxMunicipal() {
        return vrTribAproxMunicipal;
    }

    public void setVrTribAproxMunicipal(Double vrTribAproxMunicipal) {
        this.vrTribAproxMunicipal = vrTribAproxMunicipal;
    }

    public Double getBcIss() {
        return bcIss;
    }

    public void setBcIss(Double bcIss) {
        this.bcIss = bcIss;
    }

    public Double getAliqIss() {
        return aliqIss;
    }

    public void setAliqIss(Double aliqIss) {
        this.aliqIss = aliqIss;
    }

    public Double getVrIss() {
        return vrIss;
    }

    public void setVrIss(Double vrIss) {
        this.vrIss = vrIss;
    }

    public Double getAliqIcmsOriginal() {
        return aliqIcmsOriginal;
    }

    public void setAliqIcmsOriginal(Double aliqIcmsOriginal) {
        this.aliqIcmsOriginal = aliqIcmsOriginal;
    }

    public Double getBcFCP() {
        return bcFCP;
    }

    public void setBcFCP(Double bcFCP) {
        this.bcFCP = bcFCP;
    }

    public Double getVrFCP() {
        return vrFCP;
    }

    public void setVrFCP(Double vrFCP) {
        this.vrFCP = vrFCP;
    }

    public String getCodigoBeneficioFiscal() {
        return codigoBeneficioFiscal;
    }

    public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
        this.codigoBeneficioFiscal = codigoBeneficioFiscal;
    }

    /**
     * Like every getter here it returns the boxed value directly, so null passes through to the
     * caller.
     */
    public Double getVrIcmsDesonerado() {
        return vrIcmsDesonerado;
    }

    public void setVrIcmsDesonerado(Double vrIcmsDesonerado) {
        this.vrIcmsDesonerado = vrIcmsDesonerado;
    }
}

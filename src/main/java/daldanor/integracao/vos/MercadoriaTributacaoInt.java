/*
 * Holds the tax settings of one product in one store, keyed by store code and product integration
 * code, as a Serializable bean whose getters and setters store values unchanged. Codes are strings
 * with documented maximum lengths, and rates are nullable Double values, so a rate that was not
 * sent stays null instead of becoming 0.0. Which ICMS fields are filled depends on the tax regime
 * described in the schema; the class itself accepts any combination. One extra field is hidden
 * from the published schema but is still carried by the bean.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

/**
 * Published in the OpenAPI model as MercadoriaTributacao.
 */
@Schema(name = "MercadoriaTributacao")
public class MercadoriaTributacaoInt implements Serializable {
    
    /**
     * Fixed serialization version. aliqIcmsOriginal is not transient, so it is also part of the
     * serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive int starting at 0 until set, outside the declared minimum of 1.
     */
    @Schema(description = "Código da loja",
            title = "N(9)", example = "2", minimum = "1")
    private int codigoLoja;

    @Schema(description = "Código de integração da mercadoria",
            title = "T(60)", maxLength = 60)
    private String codigoMercadoria;

    /**
     * Per the schema, csosn and cstIcms serve different regimes: simples nacional outside the last
     * bracket uses csosn, and the other regimes use cstIcms with aliqIcms. Here both may be set or
     * both left null.
     */
    @Schema(description = "Deve ser informado quando o participante for simples nacional e não estiver na última faixa",
            title = "T(3)", maxLength = 3)
    private String csosn;

    @Schema(description = "Código de situação tributária do icms, deve ser informado quando o participante for lucro real, presumido e simples última faixa",
            title = "T(2)", maxLength = 2)
    private String cstIcms;

    /**
     * Nullable, like every rate in this class; null means the rate was not sent, which differs
     * from 0.0.
     */
    @Schema(description = "Alíquota do ICMS, deve ser informada quando o participante for lucro real, presumido e simples última faixa",
            title = "N(4,2)", example = "2.35")
    private Double aliqIcms;

    @Schema(description = "Percentual de redução da base de cálculo do ICMS",
            title = "N(4,2)", example = "2.35")
    private Double percRedBcIcms;

    @Schema(description = "Código especificador da substituição tributária, é obrigado informar quando a mercadoria for de substituição tributária",
            title = "T(7)", maxLength = 7)
    private String cest;

    @Schema(description = "Alíquota do fundo de combate a pobreza",
            title = "N(4,2)", example = "2.35")
    private Double aliqFCP;

    /**
     * Integer rather than int, so the reason code can be absent when the state does not require
     * one.
     */
    @Schema(description = "Código de motivo de desoneração do ICMS, deve ser informado se o estado exigir",
            title = "N(9)", example = "2")
    private Integer motivoDesoneracaoIcms;

    @Schema(description = "Código de benefício fiscal, deve ser informado se o estado exigir",
            title = "T(10)", maxLength = 10)
    private String codigoBeneficioFiscal;

    @Schema(description = "Código de situação tributária da PIS",
            title = "T(2)", maxLength = 2)
    private String cstPis;

    /**
     * PIS and COFINS each have a percentage field and a per-unit value field. These are stored
     * independently, and this class does not choose between them.
     */
    @Schema(description = "Alíquota da PIS em percentual",
            title = "N(4,2)", example = "2.35")
    private Double aliqPisPerc;

    @Schema(description = "Alíquota da PIS em valor unitário",
            title = "N(15,2)", example = "2.35")
    private Double aliqPisValor;

    @Schema(description = "Código de situação tributária da COFINS",
            title = "T(2)", maxLength = 2)
    private String cstCofins;

    @Schema(description = "Alíquota da COFINS em percentual",
            title = "N(4,2)", example = "2.35")
    private Double aliqCofinsPerc;

    @Schema(description = "Alíquota da COFINS em valor",
            title = "N(15,2)", example = "2.35")
    private Double aliqCofinsValor;

    @Hidden
    private Double aliqIcmsOriginal;

    public String getCodigoMercadoria() {
         return this.codigoMercadoria;
    }
 
    public void setCodigoMercadoria(String codigoMercadoria) {
         this.codigoMercadoria = codigoMercadoria;
    }
 
    public int getCodigoLoja() {
         return this.codigoLoja;
    }
 
    public void setCodigoLoja(int codigoLoja) {
         this.codigoLoja = codigoLoja;
    }
 
    public String getCsosn() {
         return this.csosn;
    }
 
    public void setCsosn(String csosn) {
         this.csosn = csosn;
    }
 
    public String getCstIcms() {
         return this.cstIcms;
    }
 
    public void setCstIcms(String cstIcms) {
         this.cstIcms = cstIcms;
    }
 
    public Double getAliqIcms() {
         return this.aliqIcms;
    }
 
    public void setAliqIcms(Double aliqIcms) {
         this.aliqIcms = aliqIcms;
    }
 
    public Double getPercRedBcIcms() {
         return this.percRedBcIcms;
    }
 
    public void setPercRedBcIcms(Double percRedBcIcms) {
         this.percRedBcIcms = percRedBcIcms;
    }
 
    public String getCest() {
         return this.cest;
    }
 
    public void setCest(String cest) {
         this.cest = cest;
    }
 
    public Double getAliqFCP() {
         return this.aliqFCP;
    }
 
    public void setAliqFCP(Double aliqFCP) {
         this.aliqFCP = aliqFCP;
    }
 
    public Integer getMotivoDesoneracaoIcms() {
         return this.motivoDesoneracaoIcms;
    }
 
    public void setMotivoDesoneracaoIcms(Integer motivoDesoneracaoIcms) {
         this.motivoDesoneracaoIcms = motivoDesoneracaoIcms;
    }
  
    public String getCodigoBeneficioFiscal() {
         return this.codigoBeneficioFiscal;
    }
 
    public void setCodigoBeneficioFiscal(String codigoBeneficioFiscal) {
         this.codigoBeneficioFiscal = codigoBeneficioFiscal;
    }
 
    public String getCstPis() {
         return this.cstPis;
    }
 
    public void setCstPis(String cstPis) {
         this.cstPis = cstPis;
    }
 
    public Double getAliqPisPerc() {
         return this.aliqPisPerc;
    }
 
    public void setAliqPisPerc(Double aliqPisPerc) {
         this.aliqPisPerc = aliqPisPerc;
    }
 
    public Double getAliqPisValor() {
         return this.aliqPisValor;
    }
 
    public void setAliqPisValor(Double aliqPisValor) {
         this.aliqPisValor = aliqPisValor;
    }
 
    public String getCstCofins() {
         return this.cstCofins;
    }
 
    public void setCstCofins(String cstCofins) {
         this.cstCofins = cstCofins;
    }
 
    public Double getAliqCofinsPerc() {
         return this.aliqCofinsPerc;
    }
 
    public void setAliqCofinsPerc(Double aliqCofinsPerc) {
         this.aliqCofinsPerc = aliqCofinsPerc;
    }
 
    public Double getAliqCofinsValor() {
         return this.aliqCofinsValor;
    }
 
    public void setAliqCofinsValor(Double aliqCofinsValor) {
         this.aliqCofinsValor = aliqCofinsValor;
    }
    
    /**
     * Plain accessor pair for the hidden field; hiding it affects only the documentation, not the
     * bean property.
     */
    public Double getAliqIcmsOriginal() {
        return aliqIcmsOriginal;
    }
    
    public void setAliqIcmsOriginal(Double aliqIcmsOriginal) {
        this.aliqIcmsOriginal = aliqIcmsOriginal;
    }

}

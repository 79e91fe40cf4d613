/*
 * Holds the settings for a text-file ERP exchange: a base folder for import and one for export,
 * two switches for the extra outputs named in their descriptions, and ten tax-rate values aliq01
 * to aliq10. Every field carries a MetadataField annotation with a description and, for strings
 * and numbers, a declared size; the accessors store and return values as given.
 */
package daldanor.integracao.plugin.config;

import daldanor.common.persistance.MetadataField;
import daldanor.entidades.servicos.ConfigServicoIntErpBase;

public class ConfigServicoInterligaTxt extends ConfigServicoIntErpBase {

    /**
     * Up to 400 characters; the path is kept as typed, with no check that the folder exists.
     */
    @MetadataField(description = "Pasta base para importação de dados", dataType = MetadataField.DataType.STRING, length = 400)
    private String pastaImportacao;

    @MetadataField(description = "Pasta base para exportação de dados", dataType = MetadataField.DataType.STRING, length = 400)
    private String pastaExportacao;

    /**
     * Booleans default to false, so both extra outputs are off until set.
     */
    @MetadataField(description = "Gera registro T95", dataType = MetadataField.DataType.BOOLEAN)
    private boolean geraRegistroT95;

    @MetadataField(description = "Gera registro mapaecf.ppp", dataType = MetadataField.DataType.BOOLEAN)
    private boolean geraMapaEcf;

    /**
     * Declared NUMERIC with length 5 and precision 2, but the double field holds any value; no
     * rounding to two decimals happens in this class.
     */
    @MetadataField(description = "Alíquota tributação 01", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq01;

    /**
     * aliq02 through aliq10 repeat the same declaration; only the number in the description and
     * name differs.
     */
    @MetadataField(description = "Alíquota tributação 02", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq02;

    @MetadataField(description = "Alíquota tributação 03", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq03;

    @MetadataField(description = "Alíquota tributação 04", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq04;

    @MetadataField(description = "Alíquota tributação 05", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq05;

    @MetadataField(description = "Alíquota tributação 06", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq06;

    @MetadataField(description = "Alíquota tributação 07", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq07;

    @MetadataField(description = "Alíquota tributação 08", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq08;

    @MetadataField(description = "Alíquota tributação 09", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq09;

    @MetadataField(description = "Alíquota tributação 10", dataType = MetadataField.DataType.NUMERIC, length = 5, precision = 2)
    private double aliq10;

    /**
     * Accessors below are pure pass-through; a rate set to 0 cannot be told apart from one never
     * set, as both read back 0.0.
     */
    public String getPastaImportacao() {
        return pastaImportacao;
    }

    public void setPastaImportacao(String pastaImportacao) {
        this.pastaImportacao = pastaImportacao;
    }

    public String getPastaExportacao() {
        return pastaExportacao;
    }

    public void setPastaExportacao(String pastaExportacao) {
        this.pastaExportacao = pastaExportacao;
    }

    /**
     * Boolean getters use the is prefix, as the JavaBeans convention expects for boolean
     * properties.
     */
    public boolean isGeraRegistroT95() {
        return geraRegistroT95;
    }

    public void setGeraRegistroT95(boolean geraRegistroT95) {
        this.geraRegistroT95 = geraRegistroT95;
    }

    public boolean isGeraMapaEcf() {
        return geraMapaEcf;
    }

    public void setGeraMapaEcf(boolean geraMapaEcf) {
        this.geraMapaEcf = geraMapaEcf;
    }

    /**
     * Each aliqNN getter and setter pair reads and writes only the field with the same number.
     */
    public double getAliq01() {
        return aliq01;
    }

    public void setAliq01(double aliq01) {
        this.aliq01 = aliq01;
    }

    public double getAliq02() {
        return aliq02;
    }

    public void setAliq02(double aliq02) {
        this.aliq02 = aliq02;
    }

    public double getAliq03() {
        return aliq03;
    }

    public void setAliq03(double aliq03) {
        this.aliq03 = aliq03;
    }

    public double getAliq04() {
        return aliq04;
    }

    public void setAliq04(double aliq04) {
        this.aliq04 = aliq04;
    }

    public double getAliq05() {
        return aliq05;
    }

    public void setAliq05(double aliq05) {
        this.aliq05 = aliq05;
    }

    public double getAliq06() {
        return aliq06;
    }

    public void setAliq06(double aliq06) {
        this.aliq06 = aliq06;
    }

    public double getAliq07() {
        return aliq07;
    }

    public void setAliq07(double aliq07) {
        this.aliq07 = aliq07;
    }

    public double getAliq08() {
        return aliq08;
    }

    public void setAliq08(double aliq08) {
        this.aliq08 = aliq08;
    }

    public double getAliq09() {
        return aliq09;
    }

    public void setAliq09(double aliq09) {
        this.aliq09 = aliq09;
    }

    public double getAliq10() {
        return aliq10;
    }

    public void setAliq10(double aliq10) {
        this.aliq10 = aliq10;
    }

}

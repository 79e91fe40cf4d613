/*
 * Describes one product entirely as text: name, code, group, subgroup, pbm, supplier, EAN and
 * thirteen numbered attribute slots. JAXB reads and writes the fields directly in the propOrder
 * sequence. Each getter returns the stored reference and each setter replaces it without checks,
 * so null and empty strings pass through unchanged.
 */
package daldanor.integracao.crm.marka;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder must name each of the twenty fields exactly once. Adding an atributo14 means adding
 * both the field and its entry here, or JAXB fails when building the context. The list also fixes
 * output order, so nome is always written first and atributo13 last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Produto", propOrder = {
    "nome",
    "codigo",
    "grupo",
    "subgrupo",
    "pbm",
    "fornecedor",
    "ean",
    "atributo1",
    "atributo2",
    "atributo3",
    "atributo4",
    "atributo5",
    "atributo6",
    "atributo7",
    "atributo8",
    "atributo9",
    "atributo10",
    "atributo11",
    "atributo12",
    "atributo13"
})
public class Produto {

    // Every field is a String, so codes and group values keep leading zeros, spaces and any
    // formatting exactly as received; nothing here parses or validates them.
    protected String nome;
    protected String codigo;
    protected String grupo;
    protected String subgrupo;
    protected String pbm;
    protected String fornecedor;
    // Unlike the BigInteger ean in RetornoHabitos, RetornoProdutosOfertas and RetornoTKT, this one
    // is text, so a value written as 0789 stays 0789 instead of becoming 789.
    protected String ean;
    // The thirteen atributo fields carry no meaning of their own in this class; they are numbered
    // positions. A null slot is left out of the XML rather than written as an empty element.
    protected String atributo1;
    protected String atributo2;
    protected String atributo3;
    protected String atributo4;
    protected String atributo5;
    protected String atributo6;
    protected String atributo7;
    protected String atributo8;
    protected String atributo9;
    protected String atributo10;
    protected String atributo11;
    protected String atributo12;
    protected String atributo13;

    // Getters return null for any element that was absent from the unmarshalled XML, so callers
    // must handle null before using the text.
    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String value) {
        this.grupo = value;
    }

    public String getSubgrupo() {
        return subgrupo;
    }

    public void setSubgrupo(String value) {
        this.subgrupo = value;
    }

    public String getPbm() {
        return pbm;
    }

    public void setPbm(String value) {
        this.pbm = value;
    }

    public String getFornecedor() {
        return fornecedor;
    }

    public void setFornecedor(String value) {
        this.fornecedor = value;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String value) {
        this.ean = value;
    }
    
    public String getAtributo1() {
        return atributo1;
    }

    public void setAtributo1(String value) {
        this.atributo1 = value;
    }

    public String getAtributo2() {
        return atributo2;
    }

    public void setAtributo2(String value) {
        this.atributo2 = value;
    }

    public String getAtributo3() {
        return atributo3;
    }

    public void setAtributo3(String value) {
        this.atributo3 = value;
    }

    public String getAtributo4() {
        return atributo4;
    }

    public void setAtributo4(String value) {
        this.atributo4 = value;
    }

    public String getAtributo5() {
        return atributo5;
    }

    public void setAtributo5(String value) {
        this.atributo5 = value;
    }

    public String getAtributo6() {
        return atributo6;
    }

    public void setAtributo6(String value) {
        this.atributo6 = value;
    }

    public String getAtributo7() {
        return atributo7;
    }

    public void setAtributo7(String value) {
        this.atributo7 = value;
    }

    public String getAtributo8() {
        return atributo8;
    }

    public void setAtributo8(String value) {
        this.atributo8 = value;
    }

    public String getAtributo9() {
        return atributo9;
    }

    public void setAtributo9(String value) {
        this.atributo9 = value;
    }

    public String getAtributo10() {
        return atributo10;
    }

    public void setAtributo10(String value) {
        this.atributo10 = value;
    }

    public String getAtributo11() {
        return atributo11;
    }

    public void setAtributo11(String value) {
        this.atributo11 = value;
    }

    public String getAtributo12() {
        return atributo12;
    }

    public void setAtributo12(String value) {
        this.atributo12 = value;
    }

    public String getAtributo13() {
        return atributo13;
    }

    public void setAtributo13(String value) {
        this.atributo13 = value;
    }

}

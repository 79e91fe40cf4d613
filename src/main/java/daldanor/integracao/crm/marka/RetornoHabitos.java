/*
 * Holds one product from a habit list: external and internal codes, EAN, description, price,
 * discounted value, image, promotional message, and an error code with its message. Codes, EAN and
 * error code are BigInteger, while prices and messages stay as text. JAXB binds the fields in the
 * propOrder sequence.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The ten propOrder names must match the fields exactly. They also fix output order, so coderro
 * and msgerro are always written last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetornoHabitos", propOrder = {
    "codigoexterno",
    "codigointerno",
    "ean",
    "descricao",
    "preco",
    "valorcomdesconto",
    "imagem",
    "msgpromocional",
    "coderro",
    "msgerro"})
public class RetornoHabitos {

    // BigInteger holds whole numbers of any size, so long codes cannot overflow. The text is
    // parsed, though: a received 0042 is held as 42 and written back as 42.
    protected BigInteger codigoexterno;
    protected BigInteger codigointerno;
    protected BigInteger ean;
    protected String descricao;
    // preco and valorcomdesconto are strings, so decimal separators and formatting pass through
    // untouched. Callers must parse them before doing arithmetic.
    protected String preco;
    protected String valorcomdesconto;
    protected String imagem;
    protected String msgpromocional;
    // The error code is numeric here, while Token and RetornoItemsArray keep theirs as text.
    protected BigInteger coderro;
    protected String msgerro;

    public BigInteger getCodigoexterno() {
        return codigoexterno;
    }

    public void setCodigoexterno(BigInteger value) {
        this.codigoexterno = value;
    }

    public BigInteger getCodigointerno() {
        return codigointerno;
    }

    public void setCodigointerno(BigInteger value) {
        this.codigointerno = value;
    }

    public BigInteger getEan() {
        return ean;
    }

    public void setEan(BigInteger value) {
        this.ean = value;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String value) {
        this.descricao = value;
    }

    public String getPreco() {
        return preco;
    }

    public void setPreco(String value) {
        this.preco = value;
    }

    public String getValorcomdesconto() {
        return valorcomdesconto;
    }

    public void setValorcomdesconto(String value) {
        this.valorcomdesconto = value;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String value) {
        this.imagem = value;
    }

    public String getMsgpromocional() {
        return msgpromocional;
    }

    public void setMsgpromocional(String value) {
        this.msgpromocional = value;
    }

    public BigInteger getCoderro() {
        return coderro;
    }

    public void setCoderro(BigInteger value) {
        this.coderro = value;
    }

    public String getMsgerro() {
        return msgerro;
    }

    public void setMsgerro(String value) {
        this.msgerro = value;
    }
}

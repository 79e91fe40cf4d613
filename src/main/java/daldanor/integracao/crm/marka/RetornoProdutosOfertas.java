/*
 * Holds one product from an offer list: external and internal codes, EAN, description, price,
 * discounted value, discount, image, promotional message, and an error code with its message. It
 * mirrors RetornoHabitos but adds desconto. Codes and error code are BigInteger, and the money
 * values stay as text.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The order matches RetornoHabitos except that desconto sits between valorcomdesconto and imagem.
 * Each of the eleven names must match a field, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetornoProdutosOfertas", propOrder = {
    "codigoexterno",
    "codigointerno",
    "ean",
    "descricao",
    "preco",
    "valorcomdesconto",
    "desconto",
    "imagem",
    "msgpromocional",
    "coderro",
    "msgerro"})
public class RetornoProdutosOfertas {

    // Codes and EAN are parsed as whole numbers. A received 0042 is held and written back as 42,
    // and any value with letters or a decimal point cannot be held here.
    protected BigInteger codigoexterno;
    protected BigInteger codigointerno;
    protected BigInteger ean;
    protected String descricao;
    // preco, valorcomdesconto and desconto are plain text that no code here relates to the others.
    // Setting one does not recompute the rest, so they stay as consistent as the caller makes
    // them.
    protected String preco;
    protected String valorcomdesconto;
    protected String desconto;
    protected String imagem;
    protected String msgpromocional;
    // Numeric error code paired with the msgerro text below. Both are null when the XML has no
    // such elements.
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

    public String getDesconto() {
        return desconto;
    }

    public void setDesconto(String value) {
        this.desconto = value;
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

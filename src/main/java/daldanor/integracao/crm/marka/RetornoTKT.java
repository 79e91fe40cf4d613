/*
 * Holds one product from a ticket list: external and internal codes, EAN, description, price,
 * promotional price, discounted value, discount, image, promotional message, and an error code
 * with its message. It extends the RetornoProdutosOfertas layout with precopromocional. Codes and
 * error code are BigInteger, and the price values stay as text.
 */
package daldanor.integracao.crm.marka;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder places precopromocional right after preco and ahead of valorcomdesconto. All twelve
 * names must match fields, and the list fixes the output sequence ending with coderro and msgerro.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RetornoTKT", propOrder = {
    "codigoexterno",
    "codigointerno",
    "ean",
    "descricao",
    "preco",
    "precopromocional",
    "valorcomdesconto",
    "desconto",
    "imagem",
    "msgpromocional",
    "coderro",
    "msgerro"})
public class RetornoTKT {

    // BigInteger accepts whole numbers of any length but drops leading zeros. A code received as
    // 0042 becomes 42 and is written back as 42.
    protected BigInteger codigoexterno;
    protected BigInteger codigointerno;
    protected BigInteger ean;
    protected String descricao;
    // The four price values (preco, precopromocional, valorcomdesconto and desconto) are
    // independent strings. Nothing here derives one from another or checks that they agree, and
    // callers must parse them before any arithmetic.
    protected String preco;
    protected String precopromocional;
    protected String valorcomdesconto;
    protected String desconto;
    protected String imagem;
    protected String msgpromocional;
    // Unlike Token, this error code is numeric, so only integer text can bind to it.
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

    public String getPrecopromocional() {
        return precopromocional;
    }

    public void setPrecopromocional(String value) {
        this.precopromocional = value;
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

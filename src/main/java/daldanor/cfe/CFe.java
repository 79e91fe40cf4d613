/*
 * Holds the header fields of a fiscal coupon. Each field carries AnotacoesCFe metadata giving its
 * XML tag, order, size and parent node, and is exposed through plain getters and setters. Only
 * setNumeroCaixa checks its input.
 */
package daldanor.cfe;

import daldanor.common.exceptions.UserException;

import java.sql.Time;
import java.util.Date;

public class CFe {
    /**
     * Two characters, zero-filled, under the ide node, with gerarXML left at its default of true.
     */
    @AnotacoesCFe(tagXML    = "cUF", ordenacao = 1, tamanhoCampo = 2, preecherZero = true,
                  descricao = "Código da UF do emitente do Documento Fiscal", noPai = "ide"
    )
    private String cUf;
    /**
     * Of the eleven annotated fields, only cUf, CNPJ, signAC and numeroCaixa keep gerarXML at
     * true; the other seven set it to false.
     */
    @AnotacoesCFe(tagXML    = "cNF", ordenacao = 2, tamanhoCampo = 6, gerarXML = false, preecherZero = true,
                  descricao = "Código Numérico que compõe a Chave de Acesso", noPai = "ide"
    )
    private String cNF;
    @AnotacoesCFe(tagXML    = "mod", ordenacao = 3, tamanhoCampo = 2, gerarXML = false, preecherZero = true,
                  descricao = "Código do Modelo do Documento Fiscal", noPai = "ide"
    )
    private String mod;
    /**
     * An int holds up to ten digits, so the nine-digit field size fits.
     */
    @AnotacoesCFe(tagXML    = "nserieSAT", ordenacao = 4, tamanhoCampo = 9, gerarXML = false, preecherZero = true,
                  descricao = "Número de Série do equipamento SAT", noPai = "ide"
    )
    private int nserieSAT;
    @AnotacoesCFe(tagXML    = "nCFe", ordenacao = 5, tamanhoCampo = 6, gerarXML = false, preecherZero = true,
                  descricao = "Número do Caixa ao qual o SAT está conectado", noPai = "ide"
    )
    private int nCFe;
    @AnotacoesCFe(tagXML    = "dEmi", ordenacao = 6, tamanhoCampo = 8, gerarXML = false, preecherZero = true,
                  descricao = "Data de emissão do Cupom Fiscal", noPai = "ide"
    )
    private Date dEmi;
    @AnotacoesCFe(tagXML    = "hEmi", ordenacao = 7, tamanhoCampo = 6, gerarXML = false, preecherZero = true,
                  descricao = "Hora de emissão do Cupom Fiscal", noPai = "ide"
    )
    private Time hEmi;
    /**
     * A long is used because fourteen digits exceed an int's ten-digit range; leading zeros are
     * lost in the number, and preecherZero flags the field for zero-fill to width 14.
     */
    @AnotacoesCFe(tagXML    = "CNPJ", ordenacao = 8, preecherZero = true, obrigatorio = true, tamanhoCampo = 14,
                  descricao = "CNPJ Software House", noPai = "ide"
    )
    private long cnpj;
    /**
     * This is the one field without noPai, so its parent node is the empty default while every
     * other field names "ide".
     */
    @AnotacoesCFe(tagXML    = "signAC", ordenacao = 9, obrigatorio = true, tamanhoCampo = 344,
                  descricao = "Assinatura do Aplicativo Comercial")
    private String signAC;
    @AnotacoesCFe(tagXML    = "assinaturaQRCODE", ordenacao = 10, tamanhoCampo = 344, gerarXML = false,
                  descricao = "Assinatura Digital para uso em QRCODE", noPai = "ide"
    )
    private String assinaturaQRCode;
    /**
     * The field size of 3 matches the largest value setNumeroCaixa accepts, 999; the default of 0
     * also lies in range.
     */
    @AnotacoesCFe(tagXML    = "numeroCaixa", ordenacao = 11, obrigatorio = true, tamanhoCampo = 3, preecherZero = true,
                  descricao = "Número do Caixa ao qual o SAT está conectado", noPai = "ide"
    )
    private int numeroCaixa;

    public String getcUf() {
        return cUf;
    }

    public void setcUf(String cUf) {
        this.cUf = cUf;
    }

    public String getcNF() {
        return cNF;
    }

    public void setcNF(String cNF) {
        this.cNF = cNF;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public int getNserieSAT() {
        return nserieSAT;
    }

    public void setNserieSAT(int nserieSAT) {
        this.nserieSAT = nserieSAT;
    }

    public int getnCFe() {
        return nCFe;
    }

    public void setnCFe(int nCFe) {
        this.nCFe = nCFe;
    }

    public long getCnpj() {
        return cnpj;
    }

    public Date getdEmi() {
        return dEmi;
    }

    public void setdEmi(Date dEmi) {
        this.dEmi = dEmi;
    }

    public Time gethEmi() {
        return hEmi;
    }

    public void sethEmi(Time hEmi) {
        this.hEmi = hEmi;
    }

    public void setCnpj(long cnpj) {
        this.cnpj = cnpj;
    }

    public String getSignAC() {
        return signAC;
    }

    public void setSignAC(String signAC) {
        this.signAC = signAC;
    }

    public String getAssinaturaQRCode() {
        return assinaturaQRCode;
    }

    public void setAssinaturaQRCode(String assinaturaQRCode) {
        this.assinaturaQRCode = assinaturaQRCode;
    }

    public int getNumeroCaixa() {
        return numeroCaixa;
    }

    /**
     * Both bounds are inclusive: 0 and 999 are stored, while -1 or 1000 throw UserException and
     * leave the previous value unchanged.
     */
    public void setNumeroCaixa(int numeroCaixa) {
        if (numeroCaixa <= 999 && numeroCaixa >= 0) {
            this.numeroCaixa = numeroCaixa;
        } else {
            throw new UserException("O número do caixa precisa estar entre \"0\" a \"999\"");
        }
    }
}

/*
 * Enum of input data kinds, each with a numeric code and description for EnumPersistente. A
 * constant is found by stored code through fromCodigo or by constant name through fromName. Two
 * predicates group the constants: isCpfOuCnpj for document fields and isNumerico for fields
 * limited to number keys.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Kind of data typed at the till; drives the input mask and the key filter of the entry fields.
 */
public enum TipoDado implements EnumPersistente {

    QUALQUER(1, "Qualquer"),
    TEXTO(2, "Texto"),
    AREADETEXTO(3, "Área de texto"),
    NUMERO(4, "Número"),
    INTEIRO(5, "Inteiro"),
    MOEDA(6, "Moeda"),
    DATA(7, "Data"),
    DIA_MES(8, "Dia/Mês"),
    MES_ANO(9, "Mês/Ano"),
    CPF(10, "CPF"),
    CNPJ(11, "CNPJ"),
    CPF_CNPJ(12, "CPF ou CNPJ"),
    RG(13, "RG"),
    MODULO10(14, "Módulo 10"),
    MODULO11(15, "Módulo 11"),
    CODIGO_BARRAS(16, "Código de barras"),
    BANCO(17, "Banco"),
    AGENCIA(18, "Agência"),
    CONTA(19, "Conta"),
    CMC7(20, "CMC7"),
    SENHA(21, "Senha"),
    NUMERO_CARTAO(22, "Número do cartão"),
    TELEFONE(23, "Telefone"),
    EMAIL(24, "E-mail"),
    LOGICO(25, "Lógico"),
    NUMERO_CHEQUE(26, "Número do cheque");

    /**
     * Codes run 1 to 26 in declaration order, one per constant, so fromCodigo never has two
     * candidates for a code.
     */
    private int codigo;
    private String descricao;

    TipoDado(int codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns null for codes outside 1 to 26, so callers must check before use.
     */
    public static TipoDado fromCodigo(int codigo) {
        for (TipoDado e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }

    /**
     * CPF_CNPJ counts too, so a field that accepts either document answers true.
     */
    public boolean isCpfOuCnpj() {
        return this == CPF || this == CNPJ || this == CPF_CNPJ;
    }

    /**
     * Types typed only with number keys.
     */
    public boolean isNumerico() {
        // RG, EMAIL, QUALQUER, TEXTO and AREADETEXTO fall to the default and return false; a newly
        // added constant also returns false until it is listed here.
        switch (this) {
            case NUMERO:
            case INTEIRO:
            case MOEDA:
            case DATA:
            case DIA_MES:
            case MES_ANO:
            case CPF:
            case CNPJ:
            case CPF_CNPJ:
            case MODULO10:
            case MODULO11:
            case CODIGO_BARRAS:
            case BANCO:
            case AGENCIA:
            case CONTA:
            case CMC7:
            case SENHA:
            case NUMERO_CARTAO:
            case TELEFONE:
            case LOGICO:
            case NUMERO_CHEQUE:
                return true;
            default:
                return false;
        }
    }

    /**
     * The constant with the given name, case ignored; null when the name is empty or unknown.
     */
    public static TipoDado fromName(String nome) {
        if (nome == null) {
            return null;
        }
        for (TipoDado e : values()) {
            // Compares with the constant name, not the description, after trimming the input: "
            // cpf_cnpj " gives CPF_CNPJ, while "CPF ou CNPJ" gives null.
            if (e.name().equalsIgnoreCase(nome.trim())) {
                return e;
            }
        }
        return null;
    }
}

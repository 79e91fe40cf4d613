/*
 * Lists the origins a charge can come from. Each origin pairs a numeric code with a Portuguese
 * description through EnumPersistente, and the request class copies that code into its source
 * field.
 */
package daldanor.tef.safra;

import daldanor.common.persistance.EnumPersistente;

public enum  DaldanorTefSafraOrigem implements EnumPersistente
{
    GATEWAT(1,"Gateway"),
    POS(2,"POS"),
    PINPAD(3,"Pinpad"),
    RECORRENCIA(4,"Recorrência"),
    LINK(5,"Link de Pagamento"),
    POS_MOBILE(6,"POS Móvel"),
    TERCEIRO_ECOMERCE(8,"Comércio eletrônico de terceiros"),
    CHECKOUT(10,"Checkout"),
    RECORRENCIA_CHEKOUT(11,"Recorrência Checkout"),
    VTEX(12,"Provedor de Pagamento VTEX"),
    SMART_POS(13,"POS Inteligente"),
    CHECKOUT_SAFRAPAY(1001,"Checkout Safrapay"),
    LINK_SAFRAPAY(1002,"Link de Pagamento Safrapay"),
    CATALOGO_SAFRAPAY(1003,"Link de pagamento do catálogo Safrapay")
    ;

    /**
     * The codes are not contiguous (1 to 6, 8, 10 to 13, 1001 to 1003), so they cannot serve as
     * array indexes.
     */
    private int codigo;
    private String descricao;

    DaldanorTefSafraOrigem(int codigo, String descricao)
    {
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
}

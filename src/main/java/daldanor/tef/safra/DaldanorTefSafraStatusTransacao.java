/*
 * Maps the status text of a transaction reply to a constant that carries a code from 1 to 13 and a
 * Portuguese description. fromEnum looks the text up by constant name, so the constant names must
 * match the incoming status strings exactly.
 */
package daldanor.tef.safra;

import daldanor.common.persistance.EnumPersistente;

public enum  DaldanorTefSafraStatusTransacao implements EnumPersistente
{
    PreAuthorized(1,"Transação aprovada"),
    Captured(2,"Transação aprovada e capturada"),
    Denied(3,"Transação não aprovada ou rejeitada"),
    Pending(4,"Transação ainda não processada pela adquirente"),
    Canceled(5,"Transação cancelada"),
    PendingCancel(6,"Transação com cancelamento pendente"),
    PendingPayment(7,"Transação com pagamento pendente"),
    Paid(8,"Transação paga"),
    ErrorCreation(9,"Houve um erro com a transação"),
    Expired(10,"Transação vencida"),
    PendingNewDeadline(11,"Nova data de vencimento pendente"),
    Timeout(12,"Transação não processada devido ao limite de tempo"),
    Authorized(13,"Transação autorizada");

    private int codigo;

    private String descricao;

    DaldanorTefSafraStatusTransacao(int codigo, String descricao)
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

    public static DaldanorTefSafraStatusTransacao fromEnum(String nomeEnum)
    {
        // Scans all 13 constants with a case-sensitive equals. "Captured" gives Captured, while
        // "captured" or any unknown text falls through.
        for(DaldanorTefSafraStatusTransacao item :DaldanorTefSafraStatusTransacao.values())
        {
            if(item.name().equals(nomeEnum))
                return  item;
        }

        // A null nomeEnum also ends here, because equals(null) is false for every name.
        return null;
    }
}

package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

/**
 * Situation of a sale and of its fiscal documents. Codes match the SQL of the DAOs (0 open, 1 closed, 2 cancelled).
 */
public enum VendaSituacao implements EnumPersistente {

    /**
     * codigo is the stored value. Changing or reusing a code changes the meaning of rows already
     * saved.
     */
    ABERTA(0, "Aberta"),
    FECHADA(1, "Fechada"),
    CANCELADA(2, "Cancelada"),
    AGUARDANDO_ENVIO(3, "Aguardando envio (contingência)"),
    ENVIADA_CONTINGENCIA(4, "Enviada em contingência"),
    AGUARDANDO_CANCELAMENTO(5, "Aguardando cancelamento"),
    ENVIADA_CONTINGENCIA_CANC(6, "Cancelamento enviado em contingência"),
    CANCELADA_CONTIGENCIA(7, "Cancelada em contingência"),
    INUTILIZADA_CONTIGENCIA(8, "Inutilizada em contingência"),
    AGUARDANDO_CANC_INUT(9, "Aguardando cancelamento/inutilização");

    private int codigo;
    private String descricao;

    VendaSituacao(int codigo, String descricao) {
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
     * Returns null for a code with no constant, so callers must handle it.
     */
    public static VendaSituacao fromCodigo(int codigo) {
        for (VendaSituacao e : values()) {
            if (e.codigo == codigo) {
                return e;
            }
        }
        return null;
    }

    /**
     * The plain situation this one stands for: the contingency and pending states count as closed
     * or as cancelled.
     */
    private VendaSituacao base() {
        switch (this) {
            case FECHADA:
            case AGUARDANDO_ENVIO:
            case ENVIADA_CONTINGENCIA:
                return FECHADA;
            case CANCELADA:
            case AGUARDANDO_CANCELAMENTO:
            case ENVIADA_CONTINGENCIA_CANC:
            case CANCELADA_CONTIGENCIA:
            case INUTILIZADA_CONTIGENCIA:
            case AGUARDANDO_CANC_INUT:
                return CANCELADA;
            // Only ABERTA reaches this, since every other constant is listed. A constant added
            // without a case here counts as open.
            default:
                return ABERTA;
        }
    }

    /**
     * Asking for FECHADA or CANCELADA also finds the contingency and pending states of that group;
     * any other situation asked for finds only itself.
     */
    public boolean equivalente(VendaSituacao situacao) {
        // Example: AGUARDANDO_ENVIO.equivalente(FECHADA) is true, but
        // FECHADA.equivalente(AGUARDANDO_ENVIO) is false. A null argument gives false.
        return situacao == FECHADA || situacao == CANCELADA ? base() == situacao : this == situacao;
    }

    /**
     * True for contingency and waiting-to-send states too, not only FECHADA itself.
     */
    public boolean isFechada() {
        return base() == FECHADA;
    }

    public boolean isCancelada() {
        return base() == CANCELADA;
    }
}

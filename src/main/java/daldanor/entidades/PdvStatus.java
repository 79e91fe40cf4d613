/*
 * Lists the states a point-of-sale terminal can be in, each with a numeric code, a description and
 * a persist flag. Codes are not contiguous (there is no 8 or 57), so lookups scan the values
 * instead of indexing. fromCodigo and fromStr return null when nothing matches. cadeiaStatus gives
 * the ordered chain of states leading to a target state and accepts only five of them.
 */
package daldanor.entidades;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.EnumPersistente;

import java.util.ArrayList;
import java.util.List;

public enum PdvStatus implements EnumPersistente {

    CAIXA_FECHADO(1, "Caixa Fechado", true),
    CAIXA_ABERTO(2, "Caixa Aberto", true),
    CUPOM_ABERTO(3, "Cupom Aberto", false),
    REGISTRANDO_ITEM(4, "Registrando Item", true),
    TOTALIZANDO_CUPOM(5, "Totalizando Cupom", false),
    REGISTRANDO_FINALIZADORA(6, "Registrando Finalizadora", true),
    TROCANDO_FINALIZADORA(7, "Trocando Finalizadora", false),
    AGUARDANDO_PESO(9, "Aguardando Peso", false),
    EFETUANDO_CARGA(10, "Efetuando carga de tabelas", false),
    SEM_ATIVIDADE(11, "Sem Atividade", false),
    INVENTARIO(12, "Efetuando Inventario", false),
    MODO_TERMINAL_CONSULTA(13, "Modo Terminal de Consulta de Pre\u00E7o", true),
    CONSULTANDO_MERCADORIA(50, "Consultando Mercadoria", false),
    SOLICITANDO_OPERACAO(51, "Solicitando Opera\u00E7\u00E3o", false),
    SOLICITANDO_OPERADOR(52, "Solicitando Operador", false),
    SOLICITANDO_CONFIRMACAO(53, "Solicitando Confirma\u00E7\u00E3o", false),
    SOLICITANDO_AUTORIZADOR(54, "Solicitando Autorizador", false),
    SOLICITANDO_SENHA(55, "Solicitando Senha", false),
    GAVETA_ABERTA(56, "Gaveta Aberta", false),
    FINALIZANDO_APLICACAO(58, "Finalizando Aplica\u00E7\u00E3o", false),
    SANGRIA_CAIXA(59, "Sangria de Caixa", false),
    FECHANDO_CAIXA(60, "Fechando Caixa", false),
    ENTRANDO_OPERACOES(61, "Entrando Opera\u00E7\u00F5es", false),
    FECHADO_AGUARDANDO_Z(62, "Fechado e aguardando Redu\u00E7\u00E3o Z", false);

    private int codigo;
    private String descricao;

    /**
     * Set to true only for CAIXA_FECHADO, CAIXA_ABERTO, REGISTRANDO_ITEM, REGISTRANDO_FINALIZADORA
     * and MODO_TERMINAL_CONSULTA.
     */
    private boolean persitir;

    private PdvStatus(int codigo, String descricao, boolean persistir) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.persitir = persistir;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    /**
     * Changes the shared constant everywhere; fromCodigo would then match the new code and stop
     * matching the old one.
     */
    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    public boolean isPersitir() {
        return persitir;
    }

    /**
     * Linear scan; an unused code such as 8 returns null.
     */
    public static PdvStatus fromCodigo(int codigo) {
        for (PdvStatus e : values()) {
            if (e.getCodigo() == codigo) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches the constant name returned by toString, case-sensitively: "CAIXA_ABERTO" matches but
     * "Caixa Aberto" does not, and null returns null.
     */
    public static PdvStatus fromStr(String str) {
        for (PdvStatus e : values()) {
            if (e.toString().equals(str)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Retorna uma lista com o status da cadeia para o status passado. Por exemplo, quando selecionado
     * PdvStatus.REGISTRANDO_FINALIZADORA deve-se retornar [ CAIXA_ABERTO , CUPOM_ABERTO , REGISTRANDO_FINALIZADORA ]
     * <p>
     * @param statusFinal O status final para montagem da cadeia.
     * @return uma lista com a cadeia de status para o status final.
     */
    public static List<PdvStatus> cadeiaStatus(PdvStatus statusFinal) {
        List<PdvStatus> ret = new ArrayList<>();
        // A null statusFinal makes the switch throw NullPointerException. Each chain runs from the
        // earliest state to statusFinal.
        switch (statusFinal) {
            case REGISTRANDO_FINALIZADORA:
                ret.add(PdvStatus.CAIXA_ABERTO);
                ret.add(PdvStatus.CUPOM_ABERTO);
                ret.add(PdvStatus.REGISTRANDO_FINALIZADORA);
                break;
            case REGISTRANDO_ITEM:
                ret.add(PdvStatus.CAIXA_ABERTO);
                ret.add(PdvStatus.CUPOM_ABERTO);
                ret.add(PdvStatus.REGISTRANDO_ITEM);
                break;
            case CAIXA_ABERTO:
                ret.add(PdvStatus.CAIXA_ABERTO);
                break;
            case CAIXA_FECHADO:
                ret.add(PdvStatus.CAIXA_FECHADO);
                break;
            case MODO_TERMINAL_CONSULTA:
                ret.add(PdvStatus.CAIXA_ABERTO);
                ret.add(PdvStatus.MODO_TERMINAL_CONSULTA);
                break;
            // Any other status, such as CUPOM_ABERTO, throws with its description in the message.
            default:
                throw new ApplicationException("Status passado n\u00E3o suporta cadeia: " + statusFinal.descricao);
        }
        return ret;
    }
}

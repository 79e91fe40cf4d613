package daldanor.tela;

import daldanor.entidades.PdvStatus;

import java.util.Deque;

/**
 * Componente que se mostra e se habilita conforme o estado do caixa. As regras "visivel_quando" e
 * "habilita_quando" do leiaute são listas separadas por vírgula: basta um termo valer. Um termo é
 * o nome de um PdvStatus (vale quando o status está na pilha de status do caixa) ou o nome de um
 * status de cliente (vale quando é o status de cliente atual); "!" na frente nega o termo. Regra
 * vazia vale sempre. Ex.: "CAIXA_FECHADO" ou "REGISTRANDO_ITEM, REGISTRANDO_FINALIZADORA".
 */
public abstract class ComponenteStatus extends Componente {
    protected String visivelQuando;
    protected String habilitaQuando;
    protected boolean habilitado = true;

    protected ComponenteStatus(Componente pai, String json) {
        super(pai, json);
        // Both rules are read once, when the component is built.
        visivelQuando = EstiloHelper.getInstance().getVisivelQuando(json);
        habilitaQuando = EstiloHelper.getInstance().getHabilitaQuando(json);
        Tela tela = Tela.get();
        if (tela != null && tela.componentsStatus != null) {
            tela.componentsStatus.add(this);
        }
    }

    /**
     * Visibility goes through calculaVisivel, which subclasses can override. Enabling always
     * follows the habilitaQuando rule.
     */
    public void setStatus(Deque<PdvStatus> status, String statusCliente) {
        visivel = calculaVisivel(status, statusCliente);
        habilitado = avaliaRegra(habilitaQuando, status, statusCliente);
        EstiloHelper helper = EstiloHelper.getInstance();
        helper.setVisivelComponente(getComponenteVisual(), visivel);
        helper.setHabilitaComponente(getComponenteVisual(), habilitado);
    }

    protected boolean calculaVisivel(Deque<PdvStatus> status, String statusCliente) {
        return avaliaRegra(visivelQuando, status, statusCliente);
    }

    public static boolean avaliaRegra(String regra, Deque<PdvStatus> status, String statusCliente) {
        if (regra == null || regra.trim().isEmpty()) {
            return true;
        }
        // The terms are ORed: the first term that holds returns true. For example,
        // "!CAIXA_FECHADO, VENDA" with CAIXA_FECHADO on the stack fails the first term and tries
        // the second.
        for (String termo : regra.split(",")) {
            termo = termo.trim();
            // Empty pieces from ",," or a trailing comma are skipped. A rule made only of commas
            // evaluates to false, not true.
            if (termo.isEmpty()) continue;
            boolean nega = termo.startsWith("!");
            if (nega) termo = termo.substring(1).trim();
            // A negated term holds when its base term is false.
            if (avaliaTermo(termo.toUpperCase(), status, statusCliente) != nega) {
                return true;
            }
        }
        return false;
    }

    private static boolean avaliaTermo(String termo, Deque<PdvStatus> status, String statusCliente) {
        // PdvStatus names take precedence. A client status spelled like a PdvStatus is never
        // compared with statusCliente.
        PdvStatus pdvStatus = PdvStatus.fromStr(termo);
        if (pdvStatus != null) {
            // With a null stack every PdvStatus term is false, so a negated one is true.
            return status != null && status.contains(pdvStatus);
        }
        return statusCliente != null && statusCliente.trim().equalsIgnoreCase(termo);
    }

    public boolean isHabilitado() {
        return habilitado;
    }
}

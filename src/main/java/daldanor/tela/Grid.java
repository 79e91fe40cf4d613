package daldanor.tela;

import daldanor.entidades.PdvStatus;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Grid de linhas que navega com as setas nos status em que foi registrado ("status_navegacao").
 */
public abstract class Grid extends ComponenteStatus implements EscutaTecla {
    /**
     * Stays empty until a subclass fills it from status_navegacao; while empty, the arrows
     * navigate in no status.
     */
    protected Set<PdvStatus> statusRegistroNavegacao = new HashSet<>();

    protected Grid(Componente pai, String json) {
        super(pai, json);
        // Registration runs in this constructor, before the subclass has read its own settings.
        Tela tela = Tela.get();
        if (tela != null) {
            tela.registraGrid(this);
        }
    }

    public Collection<PdvStatus> getStatusRegistroNavegacao() {
        return statusRegistroNavegacao;
    }
}

package daldanor.tela;

import daldanor.common.tuples.Tuple3;
import daldanor.common.utils.Utils;

import java.util.List;

/**
 * Pesquisa enquanto se digita: cada tecla refaz a pesquisa com o texto digitado. A pesquisa
 * devolve (id, linha exibida, código); escolher uma linha envia ENTRA com o código, ou com o id
 * quando não há código.
 */
public abstract class DlgPesquisaDigitacao extends DlgBase {
    /**
     * Called on every keystroke with the whole text typed so far, not just the new character.
     */
    public abstract void mostrar(String titulo, Utils.Function<String, List<Tuple3<Integer, String, String>>> pesquisa);
}

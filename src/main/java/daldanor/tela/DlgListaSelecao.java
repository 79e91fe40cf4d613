package daldanor.tela;

import daldanor.common.tuples.Tuple2;

import java.util.List;

/**
 * Lista de opções (código, texto). A escolha chega como o código digitado seguido de ENTRA.
 */
public abstract class DlgListaSelecao extends DlgBase {
    /**
     * Each tuple is (code, text); the code is what the operator types to choose.
     */
    public abstract void mostrar(String titulo, List<Tuple2<Integer, String>> lista, Integer fontSize, String header,
            String footer);
}

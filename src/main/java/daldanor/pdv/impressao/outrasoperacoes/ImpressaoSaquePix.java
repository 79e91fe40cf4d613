/*
 * Prints a PIX withdrawal receipt for one payment record: store header, a titled body, and footer,
 * then line feeds, a cut and the final imprimir call. The body title depends on whether the record
 * is cancelled, and the body holds a description/value table with a single row. The constructor
 * caches the printer handle and the per-font line widths that the body uses to space each value
 * away from its description.
 */
package daldanor.pdv.impressao.outrasoperacoes;

import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.PdvLocal;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.ConfigFonte;
import daldanor.pdv.impressao.Impressao;

public class ImpressaoSaquePix extends Impressao {

    private PdvLocal pdvLocal;
    /**
     * Field initialisers run before the constructor body, so this singleton reference is already
     * set when the constructor reads the printing device from it.
     */
    private PdvDaldanor pdvDaldanor = PdvDaldanor.get();


    public ImpressaoSaquePix() {
        dispositivoImpressao = pdvDaldanor.getDispositivoImpressao();
        daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
        qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
        qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
    }

    public void imprimir(FinalizadoraValor finalizadoraValor) {
        pdvLocal = PdvDaldanor.get().getPdvLocal();

        daldanorImpressao.iniciaImpressora();

        // cabeçalho
        imprimeCabecalho(pdvLocal.getPdv().getLoja());

        // corpo
        if (finalizadoraValor.isCancelado()) {
            imprimeCorpo("Comprovante de Cancelamento - SAQUE PIX", finalizadoraValor.getFinalizadora(), finalizadoraValor.getValor());
        } else {
            imprimeCorpo("Comprovante - SAQUE PIX", finalizadoraValor.getFinalizadora(), finalizadoraValor.getValor());
        }
        // rodapé
        imprimeRodaPe(pdvLocal);

        daldanorImpressao.avancaLinha();
        daldanorImpressao.ativaCorte();

        daldanorImpressao.avancaLinha();
        daldanorImpressao.imprimir();
    }

    protected void imprimeCorpo(String titulo, Finalizadora finalizadora, Double valor) {
        titulo(titulo);
        daldanorImpressao.imprimeSeparadorFonte2();

        // The space count is the line width left after both words, e.g. 48 - (9 + 5) = 34 for a
        // 48-character line, so the header and its padding together span the line.
        String vAux = StringUtil.concatenaEspacoString("DESCRIÇÃO", qtdeCaracterFonte1 - ("DESCRIÇÃO".length() + "VALOR".length()), true);
        daldanorImpressao.imprimeTexto(vAux + "VALOR", ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeSeparadorFonte2();

        String valorString = Utl.formataMoeda(valor);

        // The data row is laid out the same way, using the record's payment-method description and
        // its value formatted as currency.
        vAux = StringUtil.concatenaEspacoString(
                finalizadora.getDescricao()
                , qtdeCaracterFonte1 - (finalizadora.getDescricao().length() + valorString.length())
                , true);

        daldanorImpressao.imprimeTexto(vAux + valorString, ConfigFonte.fonte1NormalEsquerda());
        daldanorImpressao.imprimeSeparadorFonte2();
    }

    private void titulo(String titulo) {
        daldanorImpressao.imprimeSeparadorFonte2();
        daldanorImpressao.imprimeTexto(titulo, fonte1NegCentro);
        daldanorImpressao.imprimeSeparadorFonte2();
    }

}

/*
 * Tests the rule language that ComponenteStatus.avaliaRegra evaluates against the till's status
 * stack and an optional client status, then checks that a Swing button and panel apply those rules
 * through setStatus. As the cases show, a blank rule always holds, comma-separated terms are ORed,
 * '!' negates a term, and a status matches case-insensitively anywhere in the stack. A term that
 * is not a till status is compared with the client status instead.
 */
package daldanor.tela;

import static daldanor.entidades.PdvStatus.CAIXA_ABERTO;
import static daldanor.entidades.PdvStatus.CAIXA_FECHADO;
import static daldanor.entidades.PdvStatus.CUPOM_ABERTO;
import static daldanor.entidades.PdvStatus.REGISTRANDO_FINALIZADORA;
import static daldanor.entidades.PdvStatus.REGISTRANDO_ITEM;
import static daldanor.tela.ComponenteStatus.avaliaRegra;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import daldanor.entidades.PdvStatus;
import daldanor.tela.swing.componentes.SwingBotao;
import daldanor.tela.swing.componentes.SwingPainel;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.BeforeClass;
import org.junit.Test;

public class ComponenteStatusTest {

    @BeforeClass
    public static void helper() {
        // The Swing components built in the last two tests need a style helper; constructing one
        // is enough, and the instance is not kept.
        new SwingEstiloHelper();
    }

    /** Pilha como a do caixa: o último status dado é o atual. */
    private static Deque<PdvStatus> pilha(PdvStatus... status) {
        Deque<PdvStatus> d = new ArrayDeque<>();
        // push puts each status on top, so the last argument is the current one: VENDENDO has
        // REGISTRANDO_ITEM on top, with CUPOM_ABERTO and CAIXA_ABERTO below it.
        for (PdvStatus s : status) d.push(s);
        return d;
    }

    private static final Deque<PdvStatus> VENDENDO = pilha(CAIXA_ABERTO, CUPOM_ABERTO, REGISTRANDO_ITEM);
    private static final Deque<PdvStatus> PAGANDO = pilha(CAIXA_ABERTO, CUPOM_ABERTO, REGISTRANDO_FINALIZADORA);

    @Test
    public void regraVaziaValeSempre() {
        // Both a null rule and a whitespace-only rule hold, even with the till closed.
        assertTrue(avaliaRegra(null, VENDENDO, null));
        assertTrue(avaliaRegra("  ", pilha(CAIXA_FECHADO), null));
    }

    @Test
    public void statusValeEmQualquerPontoDaPilha() {
        assertTrue(avaliaRegra("CUPOM_ABERTO", VENDENDO, null));
        // A lowercase term still matches, and CUPOM_ABERTO counts even though it sits below the
        // top of the stack.
        assertTrue(avaliaRegra("registrando_item", VENDENDO, null));
        assertFalse(avaliaRegra("CAIXA_FECHADO", VENDENDO, null));
        assertFalse(avaliaRegra("REGISTRANDO_FINALIZADORA", VENDENDO, null));
    }

    @Test
    public void bastaUmTermoValer() {
        // Only REGISTRANDO_FINALIZADORA matches in PAGANDO, and that one term is enough; in
        // VENDENDO neither term matches.
        assertTrue(avaliaRegra("CAIXA_FECHADO, REGISTRANDO_FINALIZADORA", PAGANDO, null));
        assertFalse(avaliaRegra("CAIXA_FECHADO, REGISTRANDO_FINALIZADORA", VENDENDO, null));
    }

    @Test
    public void exclamacaoNegaOTermo() {
        assertTrue(avaliaRegra("!REGISTRANDO_FINALIZADORA", VENDENDO, null));
        assertFalse(avaliaRegra("!REGISTRANDO_FINALIZADORA", PAGANDO, null));
    }

    @Test
    public void termoQueNaoEStatusDoCaixaComparaComStatusDeCliente() {
        // The client status is matched after trimming and ignoring case, so "
        // sys_painel_pagamento" satisfies the SYS_PAINEL_PAGAMENTO term.
        assertTrue(avaliaRegra("SYS_PAINEL_PAGAMENTO", VENDENDO, " sys_painel_pagamento"));
        assertFalse(avaliaRegra("SYS_PAINEL_PAGAMENTO", VENDENDO, null));
        assertFalse(avaliaRegra("SYS_PAINEL_PAGAMENTO", VENDENDO, "SYS_PAINEL_INICIAL"));
    }

    @Test
    public void botaoMostraEHabilitaConformeOStatusDoCaixa() {
        // visivel_quando and habilita_quando are evaluated separately: visibility follows the
        // first rule and enabling follows the second.
        SwingBotao total = new SwingBotao(null, "{\"texto\":\"Total\",\"operacao\":\"TOTALIZA_VENDA\","
                + "\"visivel_quando\":\"!CAIXA_FECHADO\",\"habilita_quando\":\"REGISTRANDO_ITEM\"}");

        total.setStatus(pilha(CAIXA_FECHADO), null);
        assertFalse(total.getComponenteVisual().isVisible());

        // With only CAIXA_ABERTO, the button is visible because !CAIXA_FECHADO holds, but it is
        // disabled because REGISTRANDO_ITEM is not in the stack.
        total.setStatus(pilha(CAIXA_ABERTO), null);
        assertTrue(total.getComponenteVisual().isVisible());
        assertFalse(total.getComponenteVisual().isEnabled());

        total.setStatus(VENDENDO, null);
        assertTrue(total.isVisivel());
        assertTrue(total.getComponenteVisual().isEnabled());
    }

    @Test
    public void painelDeStatusDeClienteSoApareceNesseStatus() {
        // A panel keyed by status_cliente appears only when the client status given to setStatus
        // equals it, ignoring case; the till stack alone never shows it.
        SwingPainel pagamento = new SwingPainel(null, "{\"status_cliente\":\"sys_painel_pagamento\"}");

        pagamento.setStatus(VENDENDO, null);
        assertFalse(pagamento.getComponenteVisual().isVisible());

        pagamento.setStatus(VENDENDO, "SYS_PAINEL_PAGAMENTO");
        assertTrue(pagamento.getComponenteVisual().isVisible());
    }
}

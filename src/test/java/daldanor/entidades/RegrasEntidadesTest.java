/*
 * Checks small rules on entity classes. It tests which VendaSituacao values count as closed or
 * cancelled, that Tecla round trips through its stored code, that LogSincronizacao compression
 * round trips, and that an OutrasOperacoesItem document decodes back to its Titulo.
 */
package daldanor.entidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegrasEntidadesTest {

    @Test
    public void contingenciaEquivaleAFechadaOuCancelada() {
        // Contingency and pending situations are equivalent to their final state. Two different
        // final states, ABERTA against FECHADA, and a null argument all compare as not equivalent.
        assertTrue(VendaSituacao.ENVIADA_CONTINGENCIA.equivalente(VendaSituacao.FECHADA));
        assertTrue(VendaSituacao.AGUARDANDO_ENVIO.isFechada());
        assertTrue(VendaSituacao.CANCELADA_CONTIGENCIA.equivalente(VendaSituacao.CANCELADA));
        assertTrue(VendaSituacao.AGUARDANDO_CANC_INUT.isCancelada());
        assertFalse(VendaSituacao.FECHADA.equivalente(VendaSituacao.CANCELADA));
        assertFalse(VendaSituacao.ABERTA.equivalente(VendaSituacao.FECHADA));
        assertFalse(VendaSituacao.FECHADA.equivalente(null));
    }

    @Test
    public void teclaGravadaPeloCodigoVoltaAMesma() {
        assertEquals(Tecla.ARROBA, Tecla.fromCodigo(Tecla.ARROBA.getCodigo()));
        assertEquals(Tecla.BARRAESPACO, Tecla.fromCodigo(48));
    }

    @Test
    public void conteudoDoLogVoltaIgualDepoisDeCompactado() {
        LogSincronizacao log = new LogSincronizacao();
        byte[] conteudo = "{\"venda\":1,\"itens\":[1,2,3]}".getBytes();
        log.setConteudo(conteudo);
        log.compactaConteudo();
        assertTrue(log.isCompactado());
        // A second call on content that is already compacted must leave it unchanged, so a single
        // decompression still yields the original bytes.
        log.compactaConteudo();
        assertArrayEquals(conteudo, log.getConteudoDescompactaZip());
    }

    @Test
    public void documentoDoItemVoltaNaClasseGravada() {
        Titulo titulo = new Titulo();
        titulo.setNumeroDocumento("DUP-1");
        titulo.setValor(12.5);
        OutrasOperacoesItem item = new OutrasOperacoesItem();
        item.setObject(titulo);

        // A new OutrasOperacoes is enough to decode the item's document back into the Titulo
        // stored with setObject, with its number and value intact.
        Titulo lido = new OutrasOperacoes().carregaClazzDecode(item.getDocumento());
        assertEquals("DUP-1", lido.getNumeroDocumento());
        assertEquals(12.5, lido.getValor(), 0.001);
    }
}

package daldanor.entidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VendaSituacaoTest {

    @Test
    public void contingenciaEquivaleAFechadaOuCancelada() {
        assertTrue(VendaSituacao.ENVIADA_CONTINGENCIA.equivalente(VendaSituacao.FECHADA));
        assertTrue(VendaSituacao.AGUARDANDO_ENVIO.isFechada());
        assertTrue(VendaSituacao.CANCELADA_CONTIGENCIA.equivalente(VendaSituacao.CANCELADA));
        assertTrue(VendaSituacao.AGUARDANDO_CANC_INUT.isCancelada());
        assertFalse(VendaSituacao.FECHADA.equivalente(VendaSituacao.CANCELADA));
        assertFalse(VendaSituacao.ABERTA.equivalente(VendaSituacao.FECHADA));
        assertFalse(VendaSituacao.FECHADA.equivalente(null));
    }

    @Test
    public void conteudoDoLogVoltaIgualDepoisDeCompactado() {
        LogSincronizacao log = new LogSincronizacao();
        byte[] conteudo = "{\"venda\":1,\"itens\":[1,2,3]}".getBytes();
        log.setConteudo(conteudo);
        log.compactaConteudo();
        assertTrue(log.isCompactado());
        log.compactaConteudo();
        assertArrayEquals(conteudo, log.getConteudoDescompactaZip());
    }
}

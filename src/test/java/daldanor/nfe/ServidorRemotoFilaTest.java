/*
 * Works the queue of pending NFC-e over HTTP through ServidorRemoto, against a PdvServerStub
 * running on a temporary copy of its data file. Sales from three store CNPJs are queued. One
 * company's queue is read, one of its sales is changed to FECHADA and written back, and that sale
 * is then removed. A later read of the removed id must fail with não encontrada.
 */
package daldanor.nfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import daldanor.common.exceptions.UserException;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSituacaoNF;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.pdvserver.PdvServerStub;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * The Integrador's queue of NFC-e pending at SEFAZ, kept by the Pdv Server stand-in and worked
 * through ServidorRemoto as DaldanorNFe.processaFilaEnvio does.
 */
public class ServidorRemotoFilaTest {

	private static File dados;
	private static PdvServerStub servidor;
	private static ServidorRemoto remoto;

	@BeforeClass
	public static void inicia() throws Exception {
		dados = Files.createTempDirectory("pdvserver").toFile();
		// The stub works on a copy in a temporary folder, so the data file under stubs is not
		// changed by the run.
		Files.copy(new File("stubs/pdvserver-data/dados.json").toPath(), new File(dados, "dados.json").toPath());
		servidor = new PdvServerStub(0, dados);
		servidor.inicia();
		// The port is read back from the started stub rather than fixed.
		remoto = new ServidorRemoto("http://127.0.0.1:" + servidor.getPorta());
	}

	@AfterClass
	public static void para() {
		servidor.para();
	}

	private static VendaNF venda(long id, String cnpjLoja) {
		VendaNF v = new VendaNF();
		v.setId(id);
		v.setCnpjLoja(cnpjLoja);
		v.setUf("SP");
		v.setCoo((int) id);
		// Every test sale starts as ENVIADA_CONTINGENCIA with a value of 38.89, and its COO equals
		// its id; id 11, for example, gives COO 11.
		v.setSituacao(VendaSituacaoNF.ENVIADA_CONTINGENCIA);
		v.setValorLiquido(38.89);
		return v;
	}

	@Test
	public void filaDaEmpresaAtualizadaERemovida() throws Exception {
		remoto.atualizaVendaPendente(venda(11, "11222333000181"));
		remoto.atualizaVendaPendente(venda(12, "11222333000262"));
		remoto.atualizaVendaPendente(venda(13, "99888777000100"));
		// Ids 11 and 12 share their first eight CNPJ digits with the CNPJ asked for, while 13 does
		// not. The query, given in punctuated form, must return both 11 and 12 in that order.
		assertEquals(Arrays.asList(11L, 12L), remoto.buscaPendenciasSefaz("11.222.333/0001-81"));

		VendaNF pendente = remoto.buscaVendaPendente(11L);
		assertEquals(VendaSituacaoNF.ENVIADA_CONTINGENCIA, pendente.getSituacao());
		assertEquals(38.89, pendente.getValorLiquido(), 0.001);
		pendente.setSituacao(VendaSituacaoNF.FECHADA);
		remoto.atualizaVendaPendente(pendente);
		assertEquals(VendaSituacaoNF.FECHADA, remoto.buscaVendaPendente(11L).getSituacao());

		remoto.removePendenciaVenda(pendente);
		assertEquals(Collections.singletonList(12L), remoto.buscaPendenciasSefaz("11222333000181"));
		try {
			remoto.buscaVendaPendente(11L);
			fail("venda removida da fila");
		} catch (UserException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("não encontrada"));
		}
	}

}

/*
 * Checks that the conventional and Alvonia 55 keyboard implementations decode key codes through
 * mappings stored in the database. Each test prepares the till with CaixaTeste.prepara, stores a
 * layout and its mapping through the DAOs, and points a PdvDispositivo at that layout by
 * referenciaId. It then either decodes a code directly, or feeds codes with enviaDados and reads
 * the resulting packet from the till's EntradaDado.
 */
package daldanor.dispositivos.teclados;

import static org.junit.Assert.assertEquals;

import daldanor.common.persistance.Dao;
import daldanor.daos.MapeamentoTeclaDao;
import daldanor.daos.TecladoLeiauteDao;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.MapeamentoTecla;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoLeiaute;
import daldanor.entidades.Teclados;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.service.CaixaTeste;

import java.util.Collections;

import org.junit.Test;

/**
 * The key mappings of the carga (table mapeamentotecla) reach the conventional keyboard: "3 *
 * code" at the till, with the numeric-pad '*' mapped to VEZES, gives the quantity 3.
 */
public class DaldanorTecladoMapeamentoTest {

	@Test
	public void asteriscoMapeadoDaCargaDaVezesComAQuantidadeDigitada() throws Exception {
		CaixaTeste.prepara();
		TecladoLeiaute leiaute = new TecladoLeiaute();
		leiaute.setDescricao("TECLADO CONVENCIONAL");
		leiaute.setTipo(Teclados.CONVENCIONAL);
		Dao.getDao(TecladoLeiauteDao.class).insert(leiaute);
		MapeamentoTecla vezes = new MapeamentoTecla();
		vezes.setTecladoLeiauteId(leiaute.getId());
		vezes.setCodigoTecla(42); // ASTERISCO
		vezes.setOperacao(Operacao.VEZES);
		// Key code 106 is the one fed to the conventional keyboard below to trigger this mapping.
		vezes.setKeyCode(106);
		Dao.getDao(MapeamentoTeclaDao.class).insert(vezes);

		PdvDispositivo pd = new PdvDispositivo();
		pd.setTipo(PdvDispositivoTipo.TECLADO);
		pd.setReferenciaId(leiaute.getId());
		DaldanorTecladoConvencionalImpl teclado = new DaldanorTecladoConvencionalImpl(pd);

		// Code 51 decodes to TRES, the digit that then becomes the quantity.
		assertEquals(Tecla.TRES, teclado.decodifica(51).valor);

		EntradaDado entrada = PdvDaldanor.get().getEntradaDado();
		EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(null, Collections.singletonList(DispositivoEntrada.TECLADO));
		param.tempoEspera = 5;
		// Both codes are sent before lePacote runs: first the digit, then the mapped key. The
		// packet therefore holds the digit as its value and VEZES as its operation.
		teclado.enviaDados(51);
		teclado.enviaDados(106);
		EntradaDado.Dado dado = entrada.lePacote(param);
		assertEquals(Operacao.VEZES, dado.operacao);
		assertEquals("3", dado.valor);
	}

	/** The window's key dispatcher sends Shift+2 with its character; the Alvonia 55 shifts it to its own key, mapped to '@'. */
	@Test
	public void shiftDoTecladoAlvoniaChegaAoMapeamentoDaTeclaDeslocada() throws Exception {
		CaixaTeste.prepara();
		TecladoLeiaute leiaute = new TecladoLeiaute();
		leiaute.setDescricao("TECLADO ALVONIA 55");
		leiaute.setTipo(Teclados.ALVONIA55);
		Dao.getDao(TecladoLeiauteDao.class).insert(leiaute);
		MapeamentoTecla arroba = new MapeamentoTecla();
		arroba.setTecladoLeiauteId(leiaute.getId());
		arroba.setCodigoTecla(10); // L2 C1
		arroba.setOperacao(Operacao.TECLA);
		arroba.setComplemento("ARROBA");
		arroba.setKeyCode(250);
		Dao.getDao(MapeamentoTeclaDao.class).insert(arroba);

		PdvDispositivo pd = new PdvDispositivo();
		pd.setTipo(PdvDispositivoTipo.TECLADO);
		pd.setReferenciaId(leiaute.getId());
		DaldanorTecladoAlvonia55Impl teclado = new DaldanorTecladoAlvonia55Impl(pd);

		EntradaDado entrada = PdvDaldanor.get().getEntradaDado();
		EntradaDado.EntradaParam param = new EntradaDado.EntradaParam(null, Collections.singletonList(DispositivoEntrada.TECLADO));
		param.tempoEspera = 5;
		// Code 50 with the shift flag and the character '@' is how the dispatcher delivers
		// Shift+2. The following code 10 with '\n' ends the entry, which gives ENTRA with the
		// value "@".
		teclado.enviaDados(50, true, '@');
		teclado.enviaDados(10, false, '\n');
		EntradaDado.Dado dado = entrada.lePacote(param);
		assertEquals(Operacao.ENTRA, dado.operacao);
		assertEquals("@", dado.valor);
	}

	/** The Alvonia 55 zero key sends key code 48, the top-row '0': it types one zero, not the "00" key's two. */
	@Test
	public void zeroDoTecladoAlvoniaDigitaUmZero() throws Exception {
		CaixaTeste.prepara();
		// No referenciaId is set here, so only the keyboard's own decoding of code 48 is
		// exercised.
		PdvDispositivo pd = new PdvDispositivo();
		pd.setTipo(PdvDispositivoTipo.TECLADO);
		assertEquals(Tecla.ZERO, new DaldanorTecladoAlvonia55Impl(pd).decodifica(48).valor);
	}
}

package daldanor.tela.swing.componentes;

import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Usuario;
import daldanor.job.Jobs;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Caixa mínimo para os testes de tela, sem banco nem servidor: a inicialização do PdvDaldanor
 * falha (não há fábrica), e a instância fica com a fila de entrada, o contexto local (pdv 1,
 * operador 7) e o status dados aqui.
 */
public class PdvTeste {

	private static boolean preparado;

	public static synchronized PdvDaldanor prepara(PdvStatus... status) throws Exception {
		if (!preparado) {
			try {
				PdvDaldanor.get();
			} catch (Throwable esperado) {
				// sem PdvFabrica a inicialização para no começo; a instância fica criada
			}
			PdvDaldanor pdvDaldanor = PdvDaldanor.get();
			campo(pdvDaldanor, "entradaDado", new EntradaDado());

			Pdv pdv = new Pdv();
			pdv.setId(1);
			pdv.setCodigo(1);
			Usuario operador = new Usuario();
			operador.setId(7);
			operador.setCodigo(7);
			operador.setNome("MARIA");
			PdvLocal pdvLocal = new PdvLocal();
			pdvLocal.setPdv(pdv);
			pdvLocal.setOperadorAtivo(operador);
			pdvLocal.setUltimaCarga(new Date());
			campo(pdvDaldanor, "pdvLocal", pdvLocal);

			Jobs.initMainLoop();
			new SwingEstiloHelper();
			preparado = true;
		}
		PdvDaldanor pdvDaldanor = PdvDaldanor.get();
		pdvDaldanor.getStatus().clear();
		for (PdvStatus st : status) {
			pdvDaldanor.getStatus().push(st);
		}
		return pdvDaldanor;
	}

	private static void campo(Object alvo, String nome, Object valor) throws Exception {
		Field f = alvo.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		f.set(alvo, valor);
	}
}

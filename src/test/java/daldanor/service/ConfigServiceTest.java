/*
 * Checks that, with no register given, ConfigService picks the active SERVICO_ENTREGA config that
 * has no store.
 */
package daldanor.service;

import static org.junit.Assert.assertEquals;

import daldanor.common.persistance.Dao;
import daldanor.daos.ConfigServicoDao;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.entidades.servicos.TipoServico;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Os serviços configurados por loja e os globais (sem loja).
 */
public class ConfigServiceTest {

	@BeforeClass
	public static void caixa() throws Exception {
		// The shared register setup also points Dao at the test databases this class writes to.
		CaixaTeste.prepara();
	}

	private static ConfigServico servico(String descricao, Integer lojaId, boolean ativo) {
		ConfigServico cfg = new ConfigServico();
		cfg.setTipoServico(TipoServico.SERVICO_ENTREGA);
		cfg.setDescricao(descricao);
		cfg.setLojaId(lojaId);
		cfg.setAtivo(ativo);
		Dao.getDao(ConfigServicoDao.class).insert(cfg);
		return cfg;
	}

	@Test
	public void semPdvUsaOServicoGlobalAtivo() {
		servico("Inativo", null, false);
		servico("Outra loja", 2, true);
		servico("Global", null, true);

		// The inactive global config and the active one for store 2 are both passed over, which
		// leaves "Global" as the only match.
		assertEquals("Global", ConfigService.getInstance().buscaConfigServico(null, TipoServico.SERVICO_ENTREGA).getDescricao());
	}
}

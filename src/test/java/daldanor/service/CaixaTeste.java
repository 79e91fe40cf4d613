package daldanor.service;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.daos.EsquemaBanco;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.Uf;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;
import daldanor.persistence.ConnectionFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

/**
 * Caixa aberto para os testes das regras da venda: bancos de cadastro e movimento criados pelo
 * esquema entregue, loja 1, pdv 1 e operador 10, e o PdvDaldanor com o caixa aberto (a
 * inicialização completa, que precisa do servidor e dos dispositivos, não roda aqui).
 */
public class CaixaTeste {

	public static Loja loja;
	public static Pdv pdv;
	public static Usuario operador;
	private static int proximaMercadoria = 1000;

	public static synchronized PdvDaldanor prepara() throws Exception {
		if (loja == null) {
			File dir = Files.createTempDirectory("caixa").toFile();
			DaoManager cad = abre(new File(dir, "pdvCad.db"), DbType.CADASTRO);
			DaoManager mov = abre(new File(dir, "pdvMov.db"), DbType.MOVIMENTO);
			Dao.init(AppType.PDV, 0L, tipo -> tipo == DbType.MOVIMENTO ? mov : cad);

			loja = new Loja();
			loja.setCodigo(1);
			loja.setNomeFantasia("Loja Teste");
			loja.setUf(Uf.SP);
			Dao.getDao(LojaDao.class).insert(loja);

			pdv = new Pdv();
			pdv.setCodigo(1);
			pdv.setLoja(loja);
			pdv.setTipo(PdvTipo.PDV);
			pdv.setGuidDispositivo("guid-teste");
			Dao.getDao(PdvDao.class).insert(pdv);

			operador = new Usuario();
			operador.setCodigo(10);
			operador.setNome("OPERADOR");
			operador.setAtivo(true);
			Dao.getDao(UsuarioDao.class).insert(operador);

			try {
				PdvDaldanor.get();
			} catch (Throwable esperado) {
				// sem PdvFabrica a inicialização para no começo; a instância fica criada
			}
			PdvDaldanor pdvDaldanor = PdvDaldanor.get();
			PdvLocal pdvLocal = new PdvLocal();
			pdvLocal.setPdv(pdv);
			pdvLocal.setOperadorAtivo(operador);
			campo(pdvDaldanor, "pdv", pdv);
			campo(pdvDaldanor, "pdvLocal", pdvLocal);
			campo(pdvDaldanor, "codigoLoja", 1);
			campo(pdvDaldanor, "entradaDado", new EntradaDado());
			pdvDaldanor.getStatus().clear();
			pdvDaldanor.getStatus().push(PdvStatus.CAIXA_ABERTO);
		}
		return PdvDaldanor.get();
	}

	private static DaoManager abre(File arquivo, DbType tipo) {
		DaldanorConnection conexao = ConnectionFactory.createConnection(arquivo.getAbsolutePath());
		EsquemaBanco.criaTabelas(conexao, tipo);
		return new DaoManager(conexao);
	}

	private static void campo(Object alvo, String nome, Object valor) throws Exception {
		Field f = alvo.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		f.set(alvo, valor);
	}

	public static Mercadoria mercadoria(String descricao) {
		Mercadoria m = new Mercadoria();
		m.setCodigo(String.valueOf(proximaMercadoria++));
		m.setDescricao(descricao);
		m.setAtivo(true);
		Dao.getDao(MercadoriaDao.class).insert(m);
		return m;
	}

	/**
	 * Venda aberta gravada no movimento, com um item (quantidade 1) por valor.
	 */
	public static Venda venda(double... valores) {
		Venda venda = Venda.newVenda();
		venda.setSituacao(VendaSituacao.ABERTA);
		venda.setPdv(pdv);
		venda.setOperador(operador);
		venda.setDataHora(new Date());
		Dao.getDaoMov(VendaDao.class).insert(venda);
		for (double valor : valores) {
			VendaItem item = VendaItem.newVendaItem();
			item.setVenda(venda);
			item.setMercadoria(mercadoria("Mercadoria " + valor));
			item.setQtde(1);
			item.setValorTotal(valor);
			item.setNumItem(venda.getItens().size() + 1);
			Dao.getDaoMov(VendaItemDao.class).insert(item);
			venda.getItens().add(item);
		}
		return venda;
	}
}

/*
 * Builds a register for the sale-rule tests. On the first call, prepara creates two database files
 * in a temporary directory with the delivered schema. It fills the cadastro database with fiscal
 * groups, a store, a register, an operator and a unit. On every call it points Dao back at both
 * databases and puts the shared PdvDaldanor into an open-register state by setting its private
 * fields through reflection. The helpers below read the statics that prepara fills, so prepara
 * must run before mercadoria, venda and the config helpers. The config helpers reload
 * ConfigService so that readers see the change.
 */
package daldanor.service;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.ConfigPdvDao;
import daldanor.daos.EsquemaBanco;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.GrupoFiscalDao;
import daldanor.daos.MercadoriaTribIcmsDao;
import daldanor.daos.MercadoriaTribPcDao;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvDao;
import daldanor.daos.UnidadeMedidaDao;
import daldanor.daos.UsuarioDao;
import daldanor.daos.VendaDao;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CstPisCofins;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.GrupoFiscal;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.MercadoriaTribPc;
import daldanor.entidades.OrigemMercadoria;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.PdvTipo;
import daldanor.entidades.Uf;
import daldanor.entidades.UnidadeMedida;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.OperacoesPermitidas;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.persistence.ConnectionFactory;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

/**
 * Caixa aberto para os testes das regras da venda: bancos de cadastro e movimento criados pelo
 * esquema entregue, loja 1, pdv 1 e operador 10, e o PdvDaldanor com o caixa aberto (a
 * inicialização completa, que precisa do servidor e dos dispositivos, não roda aqui).
 */
public class CaixaTeste {

	/**
	 * Null until the first prepara, so it also serves as the flag that the databases were created.
	 */
	public static Loja loja;
	public static Pdv pdv;
	public static Usuario operador;
	public static UnidadeMedida unidade;
	private static GrupoFiscal grupoIcms;
	private static GrupoFiscal grupoPc;
	/**
	 * Mercadoria codes count up from 1000, one per call, so each item made in a run gets a new
	 * code; the counter is never reset between tests.
	 */
	private static int proximaMercadoria = 1000;

	/**
	 * Kept so later prepara calls can point Dao back at the same two databases.
	 */
	private static DaoManager cadastro;
	private static DaoManager movimento;
	/**
	 * Built once and put into PdvDaldanor on each call, so it is the same object for every test in
	 * the run.
	 */
	private static PdvLocal pdvLocal;

	/**
	 * Os bancos e o cadastro são criados na primeira chamada; as seguintes só voltam a apontar os
	 * DAOs e o PdvDaldanor para eles, porque outros testes da mesma execução trocam os dois.
	 */
	public static synchronized PdvDaldanor prepara() throws Exception {
		if (loja == null) {
			// The directory and both database files are created only on the first call.
			File dir = Files.createTempDirectory("caixa").toFile();
			cadastro = abre(new File(dir, "pdvCad.db"), DbType.CADASTRO);
			movimento = abre(new File(dir, "pdvMov.db"), DbType.MOVIMENTO);
			// The lambda sends MOVIMENTO to the movement database and every other DbType to the
			// cadastro one.
			Dao.init(AppType.PDV, 0L, tipo -> tipo == DbType.MOVIMENTO ? movimento : cadastro);

			// The fiscal groups are inserted first because the store refers to both and the tax
			// rows of every mercadoria point at them.
			grupoIcms = new GrupoFiscal();
			grupoIcms.setCodigo(1);
			grupoIcms.setDescricao("ICMS");
			Dao.getDao(GrupoFiscalDao.class).insert(grupoIcms);
			grupoPc = new GrupoFiscal();
			grupoPc.setCodigo(2);
			grupoPc.setDescricao("PIS/COFINS");
			Dao.getDao(GrupoFiscalDao.class).insert(grupoPc);

			loja = new Loja();
			loja.setCodigo(1);
			loja.setNomeFantasia("Loja Teste");
			loja.setUf(Uf.SP);
			loja.setGrupoFiscalIcms(grupoIcms);
			loja.setGrupoFiscalPC(grupoPc);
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

			unidade = new UnidadeMedida();
			unidade.setSigla("UN");
			unidade.setDescricao("UNIDADE");
			Dao.getDao(UnidadeMedidaDao.class).insert(unidade);

			pdvLocal = new PdvLocal();
			pdvLocal.setPdv(pdv);
			pdvLocal.setOperadorAtivo(operador);
		}
		// Repeated on every call because another test may have initialised Dao with other
		// connections in between.
		Dao.init(AppType.PDV, 0L, tipo -> tipo == DbType.MOVIMENTO ? movimento : cadastro);

		if (PdvFabrica.getInstance() == null) {
			new PdvFabricaTeste();
		}
		try {
			PdvDaldanor.get();
		} catch (Throwable esperado) {
			// sem servidor a inicialização para no começo; a instância fica criada
		}
		// Called again outside the try so that a failure here is not swallowed.
		PdvDaldanor pdvDaldanor = PdvDaldanor.get();
		// Private fields are set by name, so renaming them in PdvDaldanor makes this throw
		// NoSuchFieldException.
		campo(pdvDaldanor, "pdv", pdv);
		campo(pdvDaldanor, "pdvLocal", pdvLocal);
		campo(pdvDaldanor, "codigoLoja", 1);
		// A new EntradaDado on each call means input queued by an earlier test is no longer read.
		campo(pdvDaldanor, "entradaDado", new EntradaDado());
		OperacoesPermitidas operacoes = new OperacoesPermitidas();
		operacoes.initialize();
		campo(pdvDaldanor, "operacoesPermitidas", operacoes);
		// The status stack is cleared and only CAIXA_ABERTO is pushed, so each caller starts with
		// the register open and nothing on top.
		pdvDaldanor.getStatus().clear();
		pdvDaldanor.getStatus().push(PdvStatus.CAIXA_ABERTO);
		// Reloaded last so configuration reads go to the databases Dao was just pointed at.
		ConfigService.getInstance().recarregaConfigs();
		return pdvDaldanor;
	}

	/**
	 * Opens a database file, creates the tables for the given kind and wraps the connection for
	 * Dao.
	 */
	private static DaoManager abre(File arquivo, DbType tipo) {
		DaldanorConnection conexao = ConnectionFactory.createConnection(arquivo.getAbsolutePath());
		EsquemaBanco.criaTabelas(conexao, tipo);
		return new DaoManager(conexao);
	}

	/**
	 * getDeclaredField finds only fields declared on the target's own class, not inherited ones.
	 */
	private static void campo(Object alvo, String nome, Object valor) throws Exception {
		Field f = alvo.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		f.set(alvo, valor);
	}

	/**
	 * Inserts an active mercadoria with the next code, plus one ICMS row and one PIS/COFINS row.
	 * The tax rows use m.getId(), so the insert must fill the id before they are built.
	 */
	public static Mercadoria mercadoria(String descricao) {
		Mercadoria m = new Mercadoria();
		m.setCodigo(String.valueOf(proximaMercadoria++));
		m.setDescricao(descricao);
		m.setAtivo(true);
		m.setUnidadeMedida(unidade);
		m.setOrigem(OrigemMercadoria.values()[0]);
		Dao.getDao(MercadoriaDao.class).insert(m);
		// CST 00 with 18% ICMS under the store's ICMS group.
		MercadoriaTribIcms icms = new MercadoriaTribIcms();
		icms.setMercadoriaId(m.getId());
		icms.setGrupoFiscalId(grupoIcms.getId());
		icms.setCstIcms(CstIcms.CST_ICMS_00);
		icms.setAliqIcms(18.0);
		Dao.getDao(MercadoriaTribIcmsDao.class).insert(icms);
		// PIS 0.65% and COFINS 3%, the same rates that venda copies onto each item.
		MercadoriaTribPc pc = new MercadoriaTribPc();
		pc.setMercadoriaId(m.getId());
		pc.setGrupoFiscalId(grupoPc.getId());
		pc.setCstPis(CstPisCofins.values()[0]);
		pc.setCstCofins(CstPisCofins.values()[0]);
		pc.setAliqPisPerc(0.65);
		pc.setAliqCofinsPerc(3.0);
		Dao.getDao(MercadoriaTribPcDao.class).insert(pc);
		return m;
	}

	/**
	 * Configuração global do pdv; vale para quem ler as configurações depois.
	 */
	public static ConfigPdv config(Configs config, String valor) {
		// Stored at global level and followed by a reload, so the value takes effect for later
		// reads at once.
		ConfigPdv cfg = new ConfigPdv();
		cfg.setConfig(config.toString());
		cfg.setValor(valor);
		cfg.setNivelGlobal(true);
		Dao.getDao(ConfigPdvDao.class).insert(cfg);
		ConfigService.getInstance().recarregaConfigs();
		return cfg;
	}

	public static void limpaConfigs() {
		// The "1 = 1" filter deletes every row, global or not.
		Dao.getDao(ConfigPdvDao.class).deleteByFilter("1 = 1");
		ConfigService.getInstance().recarregaConfigs();
	}

	/**
	 * Finalizadora do cadastro; com trocoMaximo &gt; 0 ela dá o próprio troco até esse valor sem
	 * liberação, com 0 não aceita troco.
	 */
	public static Finalizadora finalizadora(int codigo, FinalizadoraTipo tipo, double trocoMaximo) {
		Finalizadora f = new Finalizadora();
		f.setCodigo(codigo);
		f.setDescricao(tipo.toString());
		f.setTipo(tipo);
		f.setValorMaximoTrocoSemLiberacao(trocoMaximo);
		Dao.getDao(FinalizadoraDao.class).insert(f);
		// With a positive limit the finalizadora gives its own change; that self-reference is
		// saved by a second update after the insert.
		if (trocoMaximo > 0) {
			f.setFinalizadoraTroco(f);
			Dao.getDao(FinalizadoraDao.class).update(f);
		}
		return f;
	}

	public static FinalizadoraValor pagamento(Venda venda, Finalizadora finalizadora, double valor) {
		// Only builds the payment; nothing is inserted here.
		FinalizadoraValor fv = FinalizadoraValor.newFinalizadoraValor();
		fv.setVenda(venda);
		fv.setFinalizadora(finalizadora);
		fv.setValor(valor);
		return fv;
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
		// Inserted into the movement database before the items that point at it.
		Dao.getDaoMov(VendaDao.class).insert(venda);
		// Example: venda(10.0, 5.5) gives items 1 and 2 with totals 10.0 and 5.5, each with its
		// own new mercadoria.
		for (double valor : valores) {
			VendaItem item = VendaItem.newVendaItem();
			item.setVenda(venda);
			item.setMercadoria(mercadoria("Mercadoria " + valor));
			item.setQtde(1);
			item.setValorTotal(valor);
			// alíquotas que o registro do item tira da tributação da mercadoria
			item.setAliqPis(0.65);
			item.setAliqCofins(3.0);
			// The number comes from the list size, so adding the item after inserting it keeps the
			// next number right.
			item.setNumItem(venda.getItens().size() + 1);
			Dao.getDaoMov(VendaItemDao.class).insert(item);
			venda.getItens().add(item);
		}
		return venda;
	}

	/** The sale's CarrinhoController, which the services ask for: the one registered, or a new one registered. */
	public static CarrinhoController carrinho() throws Exception {
		// Reflection gets past the non-public constructor, and setting the static
		// carrinhoController field makes every later getCarrinhoController call return this
		// instance.
		if (BaseController.getCarrinhoController() == null) {
			Constructor<CarrinhoController> c = CarrinhoController.class.getDeclaredConstructor();
			c.setAccessible(true);
			CarrinhoController carrinho = c.newInstance();
			carrinho.initialize();
			Field f = BaseController.class.getDeclaredField("carrinhoController");
			f.setAccessible(true);
			f.set(null, carrinho);
		}
		return BaseController.getCarrinhoController();
	}
}

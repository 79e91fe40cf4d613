/*
 * Builds the cadastro and movimento SQLite databases once for the class and runs the project's
 * DAOs against them. Dao.getDao reaches the cadastro file and Dao.getDaoMov the movimento file.
 * The tests store entities and read them back by code, barcode, scale label, store, day and
 * operator, and check the daily summaries. Data is never cleared between tests, so each test uses
 * its own codes and ids.
 */
package daldanor.daos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import daldanor.common.persistance.AppType;
import daldanor.common.persistance.DaldanorConnection;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.DbType;
import daldanor.common.tuples.Tuple3;
import daldanor.entidades.Elemento;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaCodigo;
import daldanor.entidades.MercadoriaComposicao;
import daldanor.entidades.MercadoriaComposicaoPreco;
import daldanor.entidades.MercadoriaPreco;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesItem;
import daldanor.entidades.OutrasOperacoesSituacao;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.PdvValor;
import daldanor.entidades.PdvValorTipo;
import daldanor.entidades.RegistroDiario;
import daldanor.entidades.RegistroDiarioItem;
import daldanor.entidades.TabelaPreco;
import daldanor.entidades.Titulo;
import daldanor.entidades.Uf;
import daldanor.entidades.Usuario;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaSituacao;
import daldanor.persistence.ConnectionFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both databases built from the shipped schema, used through the project's DAOs.
 */
public class BancoPdvTest {

    /**
     * Runs once, so rows from every test share both files. The distinct codes below (pdv 1, 2, 9,
     * 10 and 11, and the mercadoria codes) keep tests from finding one another's data.
     */
    @BeforeClass
    public static void criaBancos() throws Exception {
        File dir = Files.createTempDirectory("banco").toFile();
        DaoManager cad = abre(new File(dir, "pdvCad.db"), DbType.CADASTRO);
        DaoManager mov = abre(new File(dir, "pdvMov.db"), DbType.MOVIMENTO);
        // The movimento type maps to mov and every other type to cad.
        Dao.init(AppType.PDV, 0L, tipo -> tipo == DbType.MOVIMENTO ? mov : cad);
    }

    private static DaoManager abre(File arquivo, DbType tipo) {
        DaldanorConnection conexao = ConnectionFactory.createConnection(arquivo.getAbsolutePath());
        // Tables are created for the given type before the DaoManager wraps the connection.
        EsquemaBanco.criaTabelas(conexao, tipo);
        return new DaoManager(conexao);
    }

    @Test
    public void guardaELeCadastroEMovimento() {
        Loja loja = new Loja();
        loja.setCodigo(7);
        loja.setNomeFantasia("Loja Centro");
        loja.setUf(Uf.SP);
        Dao.getDao(LojaDao.class).insert(loja);

        // findKey searches by the code 7, not by the generated id.
        Loja lida = Dao.getDao(LojaDao.class).findKey(7);
        assertEquals("Loja Centro", lida.getNomeFantasia());
        assertEquals(Uf.SP, lida.getUf());

        Venda venda = Venda.newVenda();
        venda.setSituacao(VendaSituacao.FECHADA);
        venda.setDataHora(new Date());
        venda.setCoo(15);
        // The sale goes to the movimento file, and its generated id links the two items inserted
        // next.
        Dao.getDaoMov(VendaDao.class).insert(venda);
        for (String codigo : new String[] {"7891000000011", "7891000000028"}) {
            VendaItem item = new VendaItem();
            item.setVendaId(venda.getId());
            item.setCodigoInformado(codigo);
            item.setQtde(2);
            Dao.getDaoMov(VendaItemDao.class).insert(item);
        }

        Venda vendaLida = Dao.getDaoMov(VendaDao.class).find(venda.getId());
        assertEquals(VendaSituacao.FECHADA, vendaLida.getSituacao());
        assertEquals(15, vendaLida.getCoo());
        // Items come back with the sale in insertion order, so index 1 is the second code.
        List<VendaItem> itens = vendaLida.getItens();
        assertEquals(2, itens.size());
        assertEquals("7891000000028", itens.get(1).getCodigoInformado());
        assertEquals(2, itens.get(1).getQtde(), 0.001);
    }

    @Test
    public void mercadoriaPorCodigoOuCodigoDeBarras() {
        Mercadoria m = mercadoria("7891000100014", true, false);
        MercadoriaCodigo caixa = new MercadoriaCodigo();
        caixa.setMercadoriaId(m.getId());
        caixa.setCodigo("17891000100011");
        caixa.setQtdeEmbalagem(6);
        // The packaging code belongs to m and carries a pack quantity of 6.
        Dao.getDao(MercadoriaCodigoDao.class).insert(caixa);
        mercadoria("7891000100021", false, false);
        MercadoriaDao dao = Dao.getDao(MercadoriaDao.class);

        assertEquals("7891000100014", dao.buscaCodigoPdv(false, "7891000100014", -1, false).getCodigo());
        // A packaging code returns the parent mercadoria with the pack quantity taken from the
        // packaging row.
        Mercadoria pelaCaixa = dao.buscaCodigoPdv(false, "17891000100011", -1, false);
        assertEquals("7891000100014", pelaCaixa.getCodigo());
        assertEquals(6, pelaCaixa.getQtdeEmbalagem(), 0.001);
        assertNull("código não cadastrado", dao.buscaCodigoPdv(false, "7891000100099", -1, false));
        // An inactive mercadoria is not found even though its code exists.
        assertNull("mercadoria inativa", dao.buscaCodigoPdv(false, "7891000100021", -1, false));
    }

    @Test
    public void composicaoUmaVezComPrecosEmDuasLojas() {
        Mercadoria kit = mercadoria("7891000200011", true, false);
        Mercadoria filho = mercadoria("7891000200028", true, false);
        MercadoriaComposicao c = new MercadoriaComposicao();
        c.setMercadoriaPaiId(kit.getId());
        c.setMercadoriaId(filho.getId());
        Dao.getDao(MercadoriaComposicaoDao.class).insert(c);
        // Two price rows for one composition, in stores 1 and 2.
        for (int lojaId : new int[] {1, 2}) {
            MercadoriaComposicaoPreco p = new MercadoriaComposicaoPreco();
            p.setMercadoriaComposicaoId(c.getId());
            p.setLojaId(lojaId);
            p.setQtde(1);
            p.setValor(4.5);
            Dao.getDao(MercadoriaComposicaoPrecoDao.class).insert(p);
        }

        // With no store filter the composition still comes back once, not once per price row.
        assertEquals(1, Dao.getDao(MercadoriaComposicaoDao.class).getComposicao(kit.getId(), null, null).size());
    }

    @Test
    public void menorPrecoDoElementoSoNaLoja() {
        TabelaPreco tabela = new TabelaPreco();
        // retornaMenorPrecoElemento only reads the price table whose code is 1.
        tabela.setCodigo(1);
        Dao.getDao(TabelaPrecoDao.class).insert(tabela);
        StringBuilder filhos = new StringBuilder();
        int lojaId = 1;
        for (double preco : new double[] {5.0, 3.0}) {
            // lojaId is still 1 or 2 here because it is incremented after the price is set. This
            // gives codes ending in 1 and 2, with price 5.0 in store 1 and 3.0 in store 2.
            Mercadoria m = mercadoria("78910003" + lojaId, true, false);
            Elemento filho = new Elemento();
            filho.setMercadoriaId(m.getId());
            Dao.getDao(ElementoDao.class).insert(filho);
            // Builds the children list as "id1,id2" with no spaces.
            filhos.append(filhos.length() == 0 ? "" : ",").append(filho.getId());
            MercadoriaPreco p = new MercadoriaPreco();
            p.setMercadoriaId(m.getId());
            p.setTabelaPrecoId(tabela.getId());
            p.setLojaId(lojaId++);
            p.setPrecoVenda(preco);
            Dao.getDao(MercadoriaPrecoDao.class).insert(p);
        }
        // The parent element is never stored; the query only needs its children list.
        Elemento elemento = new Elemento();
        elemento.setFilhosId(filhos.toString());
        Loja loja = new Loja();
        loja.setId(1);

        List<MercadoriaPreco> precos = Dao.getDao(MercadoriaPrecoDao.class).retornaMenorPrecoElemento(elemento, loja);
        assertEquals(1, precos.size());
        // The cheaper 3.0 belongs to store 2 and is filtered out, so store 1's single price of 5.0
        // is the only result.
        assertEquals(5.0, precos.get(0).getPrecoAtual(), 0.001);
    }

    @Test
    public void etiquetaDeBalancaECodigoInterno() {
        mercadoria("1234", true, true);
        mercadoria("45678", true, true);
        mercadoria("555", true, false);
        MercadoriaDao dao = Dao.getDao(MercadoriaDao.class);

        // 2 + product code in 5 digits + value + check digit
        assertEquals("1234", dao.buscaCodigoPdv(false, "2012340015004", 5, false).getCodigo());
        // the label carries the code without its last digit
        assertEquals("45678", dao.buscaCodigoPdv(false, "2045670015004", 5, true).getCodigo());

        // A mercadoria not sold by scale is found by its plain code only when the first argument
        // is true. A scale item such as 1234 is found either way.
        assertNull(dao.buscaCodigoPdv(false, "555", -1, false));
        assertEquals("555", dao.buscaCodigoPdv(true, "555", -1, false).getCodigo());
        assertEquals("pesável vende pelo código interno", "1234", dao.buscaCodigoPdv(false, "1234", -1, false).getCodigo());
    }

    @Test
    public void dispositivosDoPdv() {
        Pdv pdv1 = pdv(1);
        Pdv pdv2 = pdv(2);
        dispositivo(pdv1, "/dev/ttyS0");
        dispositivo(pdv1, "/dev/ttyS1");
        dispositivo(pdv2, "/dev/ttyS2");

        // The pdv loads its devices in insertion order, so index 1 is the second port. Pdv 2 gets
        // only its own device.
        Pdv lido = Dao.getDao(PdvDao.class).findByAttributes("codigo", 1);
        assertEquals(2, lido.getDispositivos().size());
        assertEquals("/dev/ttyS1", lido.getDispositivos().get(1).getPorta());
        assertEquals(1, Dao.getDao(PdvDao.class).findByAttributes("codigo", 2).getDispositivos().size());
    }

    @Test
    public void usuarioPeloCodigo() {
        Usuario u = new Usuario();
        u.setCodigo(301);
        u.setNome("Maria");
        u.setSenha("1234");
        u.setAtivo(true);
        Dao.getDao(UsuarioDao.class).insert(u);

        // findKey looks up the user by code 301; an unused code returns null.
        Usuario lido = Dao.getDao(UsuarioDao.class).findKey(301);
        assertNotNull(lido);
        assertEquals("Maria", lido.getNome());
        // The description joins code and name with " - ".
        assertEquals("301 - Maria", lido.getDescricaoCodigo());
        assertNull(Dao.getDao(UsuarioDao.class).findKey(302));
    }

    @Test
    public void finalizadorasDeRecebimentoPorTipo() {
        finalizadora(11, FinalizadoraTipo.DINHEIRO, true);
        finalizadora(12, FinalizadoraTipo.CARTAO_DEBITO, true);
        finalizadora(13, FinalizadoraTipo.CARTAO_CREDITO, false);
        FinalizadoraDao dao = Dao.getDao(FinalizadoraDao.class);

        // An empty type array applies no type filter. Codes 11 and 12 are released for receipts,
        // and 13 is not.
        assertEquals(2, dao.listaFinalizadorasRec(new FinalizadoraTipo[0]).size());
        List<Finalizadora> cartoes = dao.listaFinalizadorasRec(new FinalizadoraTipo[] {FinalizadoraTipo.CARTAO_DEBITO, FinalizadoraTipo.CARTAO_CREDITO});
        // Only 12 qualifies: 13 has a matching type but is not released.
        assertEquals(1, cartoes.size());
        assertEquals(12, cartoes.get(0).getCodigo());
        // The cash tender is the one with the DINHEIRO type, code 11.
        assertEquals(11, dao.buscaFinalizDinheiro().getCodigo());
    }

    @Test
    public void ultimaAberturaDoDiaEDoOperador() {
        Pdv pdv = pdv(9);
        Usuario ana = new Usuario();
        ana.setCodigo(401);
        Dao.getDao(UsuarioDao.class).insert(ana);
        // Yesterday is taken as now minus 24 hours.
        Date ontem = new Date(System.currentTimeMillis() - 86400000L);
        valor(pdv, PdvValorTipo.ABERTURA, ontem, null, 50);
        valor(pdv, PdvValorTipo.ABERTURA, new Date(), ana, 100);
        valor(pdv, PdvValorTipo.SANGRIA, new Date(), ana, 30);
        PdvValorDao dao = Dao.getDaoMov(PdvValorDao.class);

        // With no date, ultimo keeps the last match in id order among openings, so today's 100
        // wins over yesterday's 50. The sangria of 30 is skipped by its type.
        assertEquals(100, dao.getUltimaAbertura(pdv, null).getValor(), 0.001);
        assertEquals(50, dao.getUltimaAbertura(pdv, ontem).getValor(), 0.001);
        assertEquals(100, dao.getUltimaAbertura(pdv, new Date(), ana).getValor(), 0.001);
        // Ana's only opening is today's, so yesterday gives null.
        assertNull(dao.getUltimaAbertura(pdv, ontem, ana));
        // No Z reduction was stored for this pdv.
        assertNull(dao.getUltimaReducaoDia(pdv, new Date()));
    }

    @Test
    public void resumoDiarioContaODiaTodo() {
        Pdv pdv = pdv(10);
        Calendar dia = Calendar.getInstance();
        // The two reinforcements fall at 8:00 and 16:00 on one day, and the query uses 12:00 on
        // that day.
        dia.set(2020, Calendar.MARCH, 10, 8, 0, 0);
        valor(pdv, PdvValorTipo.REFORCO, dia.getTime(), null, 40);
        dia.set(Calendar.HOUR_OF_DAY, 16);
        valor(pdv, PdvValorTipo.REFORCO, dia.getTime(), null, 10);
        dia.set(Calendar.HOUR_OF_DAY, 12);

        // resumoDiario truncates the date to midnight, so the range runs from 00:00 to the end of
        // the day and both rows count. Without the truncation, the 8:00 row would fall before
        // 12:00 and be dropped.
        List<Tuple3<String, String, Double>> resumo = Dao.getDaoMov(PdvValorDao.class).resumoDiario(dia.getTime());
        // Both rows share the type and a null tender, so they sum into one 40 + 10 = 50 entry.
        assertEquals(1, resumo.size());
        assertEquals(50, resumo.get(0).c, 0.001);
    }

    @Test
    public void resumoDiarioDeVariosDiasTributaTodasAsVendas() {
        Pdv pdv = pdv(11);
        Calendar dia = Calendar.getInstance();
        // Sales at 10:00 on two consecutive days, 30 and 20. The range runs from midnight of the
        // first day to 23:00 of the second.
        dia.set(2020, Calendar.APRIL, 6, 0, 0, 0);
        Date inicio = dia.getTime();
        dia.set(Calendar.HOUR_OF_DAY, 10);
        vendaTributada(pdv, dia.getTime(), 30);
        dia.add(Calendar.DAY_OF_MONTH, 1);
        vendaTributada(pdv, dia.getTime(), 20);
        dia.set(Calendar.HOUR_OF_DAY, 23);

        RegistroDiario resumo = Dao.getDaoMov(VendaDao.class).resumoDiario(inicio, dia.getTime(), pdv, null);
        assertEquals(50, resumo.getVrTotalVendaBruta(), 0.001);
        double icms = 0;
        for (RegistroDiarioItem item : resumo.getItens()) {
            // Items with CST 00 show up under tributação type "I", so their operation values also
            // add up to 50.
            icms += "I".equals(item.getTipoTributacao()) ? item.getVrOperacao() : 0;
        }
        assertEquals(50, icms, 0.001);
    }

    @Test
    public void outraOperacaoPeloDocumentoDoItem() {
        OutrasOperacoes operacao = new OutrasOperacoes();
        operacao.setTipo(OutrasOperacoesTipo.RECEBIMENTO_TITULO);
        operacao.setSituacao(OutrasOperacoesSituacao.ABERTA);
        Dao.getDaoMov(OutrasOperacoesDao.class).insert(operacao);
        Titulo titulo = new Titulo();
        titulo.setNumeroDocumento("DUP-77");
        titulo.setValor(80.0);
        OutrasOperacoesItem item = new OutrasOperacoesItem();
        item.setOutrasOperacoes(operacao);
        // The item keeps a Titulo object, and its document number is what the search matches.
        item.setValor(80);
        item.setObject(titulo);
        Dao.getDaoMov(OutrasOperacoesItemDao.class).insert(item);

        // Finds the operation through a field of the object stored in one of its items.
        OutrasOperacoes achada = Dao.getDaoMov(OutrasOperacoesDao.class).findJsonSqlite(OutrasOperacoesItem.class, "numeroDocumento", "DUP-77");
        assertNotNull(achada);
        assertEquals(1, achada.getItens().size());
        achada.setDesconto(5.0);
        // Net value is 80 in items minus the discount of 5.
        assertEquals(75, achada.getValorLiquido(), 0.001);
        assertNull(Dao.getDaoMov(OutrasOperacoesDao.class).findJsonSqlite(OutrasOperacoesItem.class, "numeroDocumento", "DUP-78"));
    }

    private static void finalizadora(int codigo, FinalizadoraTipo tipo, boolean recebimento) {
        Finalizadora f = new Finalizadora();
        f.setCodigo(codigo);
        f.setTipo(tipo);
        f.setLiberadaEmOperacoesRec(recebimento);
        Dao.getDao(FinalizadoraDao.class).insert(f);
    }

    private static void vendaTributada(Pdv pdv, Date data, double valor) {
        Venda venda = Venda.newVenda();
        // Each sale has one item worth its whole value with CST ICMS 00, and every sale uses COO
        // 1.
        venda.setPdv(pdv);
        venda.setSituacao(VendaSituacao.FECHADA);
        venda.setDataHora(data);
        venda.setCoo(1);
        Dao.getDaoMov(VendaDao.class).insert(venda);
        VendaItem item = new VendaItem();
        item.setVendaId(venda.getId());
        item.setQtde(1);
        item.setValorTotal(valor);
        item.setCstIcms("00");
        Dao.getDaoMov(VendaItemDao.class).insert(item);
    }

    /**
     * A cash movement of the pdv; the operator may be null, and the tender is left unset.
     */
    private static void valor(Pdv pdv, PdvValorTipo tipo, Date data, Usuario operador, double valor) {
        PdvValor v = new PdvValor();
        v.setPdv(pdv);
        v.setTipo(tipo);
        v.setDataHora(data);
        v.setOperador(operador);
        v.setValor(valor);
        Dao.getDaoMov(PdvValorDao.class).insert(v);
    }

    /**
     * The active and scale flags drive how buscaCodigoPdv finds the item.
     */
    private static Mercadoria mercadoria(String codigo, boolean ativo, boolean balanca) {
        Mercadoria m = new Mercadoria();
        m.setCodigo(codigo);
        m.setDescricao("Mercadoria " + codigo);
        m.setAtivo(ativo);
        m.setBalanca(balanca);
        Dao.getDao(MercadoriaDao.class).insert(m);
        return m;
    }

    private static Pdv pdv(int codigo) {
        Pdv pdv = new Pdv();
        pdv.setCodigo(codigo);
        // The guid is derived from the code, so each pdv gets a different one.
        pdv.setGuidDispositivo("guid-" + codigo);
        Dao.getDao(PdvDao.class).insert(pdv);
        return pdv;
    }

    private static void dispositivo(Pdv pdv, String porta) {
        PdvDispositivo d = new PdvDispositivo();
        d.setPdv(pdv);
        // Every device uses the first PdvDispositivoTipo constant; only the port differs.
        d.setTipo(PdvDispositivoTipo.values()[0]);
        d.setPorta(porta);
        Dao.getDao(PdvDispositivoDao.class).insert(d);
    }
}

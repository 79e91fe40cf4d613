package daldanor.integracao;

import daldanor.common.serializer.DaldanorGson;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmFinalizTipo;
import daldanor.integracao.crm.CrmTipo;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;

import stubs.integracao.IntegracoesStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Starts the integrations stand-in on a free port with a fresh copy of its data, for the tests of
 * the vendor integrations.
 */
public class StandInIntegracoes {

	public final IntegracoesStandIn stub;
	public final File pasta;

	public StandInIntegracoes() throws Exception {
		pasta = Files.createTempDirectory("integracoes").toFile();
		// Each instance gets a new temp folder for its data files, so tests do not share state.
		stub = new IntegracoesStandIn(0, pasta, 0);
		stub.inicia();
	}

	public String url(String vendedor) {
		return "http://127.0.0.1:" + stub.getPorta() + "/" + vendedor;
	}

	/** Builds a service config the way the till reads it from its ConfigServico row (JSON). */
	public static <T> T config(Class<T> classe, String json) {
		return DaldanorGson.getGson().fromJson(json, classe);
	}

	/** The stand-in's kept data, as written to its dados.json. */
	public JsonObject dados() throws Exception {
		return JsonParser.parseString(Files.readString(new File(pasta, "dados.json").toPath())).getAsJsonObject();
	}

	public String registro() throws Exception {
		File f = new File(pasta, "registro.log");
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	public static CrmCliente cliente(CrmTipo tipo, String cpf) {
		CrmCliente c = new CrmCliente();
		c.setCpf(cpf);
		c.setTipoCRM(tipo);
		c.setNroLoja("1");
		c.setCodPdv("1");
		c.setCodOperador("1");
		return c;
	}

	/** A sale as CrmUtils.vendaToCrm gives it: 3 x ARROZ 5KG at 24.90 paid in cash. */
	public static CrmVenda venda(CrmTipo tipo, String cpf) {
		CrmVenda v = new CrmVenda();
		v.setTipoCRM(tipo);
		v.setCpfCnpj(cpf);
		v.setCoo(15);
		v.setCodigoLoja(1);
		v.setCodigoPdv(1);
		v.setCodigoOperador(1);
		v.setNomeOperador("OPERADOR");
		v.setCnpjLoja("11.222.333/0001-81");
		v.setDataHora(new Date());
		v.setChaveAcesso("CFe35260111222333000181590000000010000150000010");
		v.setNrSerieSat("900000001");
		v.setTipoEmissao("SAT");
		CrmVendaItem arroz = new CrmVendaItem();
		arroz.setIndex(0);
		arroz.setCodigo("1");
		arroz.setEan("7891000100103");
		arroz.setDescricaoMercadoria("ARROZ 5KG");
		// 3 x 24.90 = 74.70, so the item, sale gross and net, and the cash payment all carry 74.7.
		arroz.setQtde(3);
		arroz.setValorUnitarioBruto(24.9);
		arroz.setValorUnitarioLiquido(24.9);
		arroz.setValorBruto(74.7);
		arroz.setValorLiquido(74.7);
		arroz.setSiglaUnidadeMedida("UN");
		v.getItens().add(arroz);
		v.setValorBruto(74.7);
		v.setValorLiquido(74.7);
		CrmVendaFinaliz dinheiro = new CrmVendaFinaliz();
		dinheiro.setCodigo(1);
		dinheiro.setTipo(CrmFinalizTipo.DINHEIRO);
		dinheiro.setValorLiquido(74.7);
		v.getFinalizadoras().add(dinheiro);
		return v;
	}

	/** The last sale recorded by the stand-in. */
	public JsonObject ultimaVenda() throws Exception {
		// Stays null when the vendas array is empty. Otherwise the loop ends on the array's last
		// element.
		JsonObject ultima = null;
		for (com.google.gson.JsonElement e : dados().getAsJsonArray("vendas")) {
			ultima = e.getAsJsonObject();
		}
		return ultima;
	}

	public void para() {
		stub.para();
	}
}

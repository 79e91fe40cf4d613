/*
 * Sends PDV sales and cancellations to the Intellisys CRM as XML in an HTTP POST, and treats any
 * reply without a success flag as a refusal. The customer lookup makes no remote call: it echoes
 * the CPF as registered with the configured price table, and consultaVenda returns an empty sale.
 * enviaVenda and estornaVenda share envia. envia either marshals the whole CrmVenda through XmlMap
 * or builds the compact cupom layout by hand, then posts it to /venda or /cancelamento. Failures
 * come back as message strings, and null means success.
 */
package daldanor.integracao.crm.intellisys;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.TagPdv;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.CrmCliente;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.integracao.crm.CrmTipoCadastro;
import daldanor.integracao.crm.CrmVenda;
import daldanor.integracao.crm.CrmVendaFinaliz;
import daldanor.integracao.crm.CrmVendaItem;
import daldanor.integracao.crm.DaldanorIntegracaoCRM;
import daldanor.integracao.crm.XmlMap;
import daldanor.integracao.crm.configs.ConfigServicoCrm;
import daldanor.integracao.crm.configs.ConfigServicoCrmIntellisys;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * CRM Intellisys: the customer is identified by the CPF that goes with the sale, and the closed or
 * cancelled sale is posted as XML to the web service (host and port of the config). With "formato
 * DaldanorL" the whole CRM sale is marshalled; otherwise a compact coupon layout is sent.
 */
public class DaldanorIntegracaoCrmIntellisys extends DaldanorIntegracaoCRM {

	private final ConfigServicoCrmIntellisys config;
	/**
	 * Used only when the config asks for the formato DaldanorL payload.
	 */
	private final XmlMap xmlMap = new XmlMap();

	public DaldanorIntegracaoCrmIntellisys(ConfigServicoCrm config) {
		super(config);
		this.config = (ConfigServicoCrmIntellisys) config;
		// A missing host is rejected when the integration is built, not on the first sale.
		if (StringUtil.nullOrEmpty(config.getHostName())) {
			throw new UserException("Não foi configurado o endereço do CRM");
		}
	}

	@Override
	public CrmConsultaClienteResposta consultaCliente(CrmCliente cliente) {
		CrmConsultaClienteResposta resposta = new CrmConsultaClienteResposta();
		resposta.setCpfCnpj(cliente.getCpf());
		resposta.setCadastrado(CrmTipoCadastro.CADASTRADO);
		resposta.setTabelaPrecoCodigo(config.getTabelaPrecoId());
		return resposta;
	}

	@Override
	public CrmVenda consultaVenda(CrmVenda venda) {
		return new CrmVenda();
	}

	@Override
	public String enviaVenda(CrmVenda venda) {
		return envia(venda, "V");
	}

	@Override
	public String estornaVenda(CrmVenda venda) {
		// A sale cancelled while still open is never sent, and null signals success.
		if (venda.isCanceladoAberto()) {
			return null;
		}
		return envia(venda, "C");
	}

	private String envia(CrmVenda venda, String operacao) {
		// Picks the payload by config. One option marshals the whole CrmVenda under a root element
		// named venda, which carries no operation code, so the URL path alone separates sale from
		// cancellation. The other builds the cupom XML, which includes the code.
		String xml = config.isXmlFormatoDaldanorL() ? xmlMap.toXml(new JAXBElement<>(new QName("venda"), CrmVenda.class, venda)) : xmlCupom(venda, operacao);
		geraLog("Envio venda(" + venda.getCoo() + ") - :" + xml);
		String retorno;
		try {
			String host = config.getHostName();
			// The port is appended only when it is positive: host H with port 8080 becomes H:8080,
			// while zero keeps H as configured.
			if (config.getPortaWebService() > 0) {
				host = host + ":" + config.getPortaWebService();
			}
			Conexao conexao = new Conexao(host, TagPdv.CRM);
			conexao.adicionaCabecalho("Content-Type", "text/xml; charset=utf-8");
			ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
			// "C" posts to /cancelamento; any other operation posts to /venda.
			param.setComplemento(operacao.equals("C") ? "/cancelamento" : "/venda");
			param.setRequest(xml);
			retorno = conexao.executaRequisicao(param);
		} catch (Exception e) {
			return "Erro de comunicação com o CRM Intellisys: " + e.getMessage();
		}
		geraLog("Retorno venda(" + venda.getCoo() + ") - :" + retorno);
		// Success is recognised only by the literal text <sucesso>true</sucesso>. A null reply or
		// any other content returns a refusal that quotes the raw reply.
		if (retorno == null || !retorno.contains("<sucesso>true</sucesso>")) {
			return "CRM Intellisys recusou a venda: " + retorno;
		}
		return null;
	}

	/**
	 * Writes header tags, then one item element per sale item and one pagamento element per
	 * payment, with every value escaped by tag.
	 */
	private String xmlCupom(CrmVenda venda, String operacao) {
		StringBuilder xml = new StringBuilder("<cupom>");
		tag(xml, "operacao", operacao);
		tag(xml, "loja", venda.getCodigoLoja());
		tag(xml, "pdv", venda.getCodigoPdv());
		tag(xml, "coo", venda.getCoo());
		// Local date and time with no zone; a null date gives an empty tag.
		tag(xml, "data", venda.getDataHora() == null ? "" : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(venda.getDataHora()));
		tag(xml, "cpf", venda.getCpfCnpj() == null ? "" : venda.getCpfCnpj());
		tag(xml, "valorBruto", valor(venda.getValorBruto()));
		tag(xml, "valorLiquido", valor(venda.getValorLiquido()));
		xml.append("<itens>");
		for (CrmVendaItem item : venda.getItens()) {
			xml.append("<item>");
			tag(xml, "ean", item.getEan());
			tag(xml, "descricao", item.getDescricaoMercadoria());
			tag(xml, "qtde", item.getQtde());
			tag(xml, "valorLiquido", valor(item.getValorLiquido()));
			xml.append("</item>");
		}
		xml.append("</itens><pagamentos>");
		for (CrmVendaFinaliz fin : venda.getFinalizadoras()) {
			xml.append("<pagamento>");
			tag(xml, "codigo", fin.getCodigo());
			// Sends the payment net of change: 50.00 paid with 7.50 change is sent as 42.50.
			tag(xml, "valor", valor(fin.getValorLiquido() - fin.getValorTroco()));
			xml.append("</pagamento>");
		}
		return xml.append("</pagamentos></cupom>").toString();
	}

	/**
	 * Always two decimals with a dot whatever the default locale, so 12.5 becomes "12.50" even
	 * where the locale uses a comma.
	 */
	private static String valor(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static void tag(StringBuilder xml, String nome, Object valor) {
		// & is replaced first so the ampersands added for < and > are not escaped twice. Because
		// String.valueOf is used, a null value is written as the text null.
		String texto = String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(nome).append('>').append(texto).append("</").append(nome).append('>');
	}
}

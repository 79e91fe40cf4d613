package daldanor.integracao.crm.bnex;

import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.conexao.Conexao;
import daldanor.conexao.ConexaoParam;
import daldanor.conexao.TipoRequisicao;
import daldanor.integracao.crm.XmlMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Client for the SOAP service. Each call builds a request, stamps it with a hash of the CPF and
 * the current date, posts it, and then unwraps the response element whose tag matches the
 * operation.
 */
public class BnexService {

	/* Constantes */
	private static final String TAG_XML_CANCELA_VENDA = "ns2:setCancelaVendaResponse";
	/**
	 * Each tag carries the ns2 prefix as the server writes it. getElementsByTagName matches on
	 * that qualified name, so a different prefix returns no node.
	 */
	private static final String TAG_XML_NOTIFICA_VENDA = "ns2:setNotificaVendaResponse";
	private static final String TAG_XML_IDENTIFICA_CLIENTE = "ns2:setIdentificaClienteResponse";
	private static final String TAG_XML_GET_DADOS_CLIENTE = "ns2:getDadosClienteResponse";

	/* Membros */
	private XmlMap           xmlMap = new XmlMap();
	/**
	 * The sale, client-identification and cancel calls all go to this URL.
	 */
	private String           servidorPrincipal;
	/**
	 * Only obtemDadosCliente uses this URL. It may be null or empty, which
	 * temUrlServidorObtemDadosCliente reports.
	 */
	private String           servidorObtemDadosCliente;

	/**
	 * Construtor
	 * 
	 * @param servidorPrincipal
	 *            URL do servidor principal
	 * @param servidorConsultaDadosCliente
	 *            URL do servidor de consulta de clientes
	 */
	public BnexService(String servidorPrincipal, String servidorConsultaDadosCliente) {
		this.servidorPrincipal = servidorPrincipal;
		this.servidorObtemDadosCliente = servidorConsultaDadosCliente;
	}

	/**
	 * Consulta um cliente através do CPF informado.
	 * 
	 * @param cpf
	 *            CPF do cliente
	 * @param loja
	 *            Identificador da loja
	 * @throws Exception
	 */
	public WsRetorno consultaCliente(String cpf, String loja) throws Exception {
		WsIdentificaClienteRequest request = new WsIdentificaClienteRequest();
		request.setCpf(cpf);
		// The hash changes with the date, so a request built on one day and sent on another
		// carries a different hash.
		request.setHash(geraHash(cpf));
		request.setIdLoja(loja);
		String soapResponse = criaRequisicaoSoap(servidorPrincipal, request);
		WsResponse consulta = xmlToObject(soapResponse, TAG_XML_IDENTIFICA_CLIENTE, WsIdentificaClienteResponse.class);
		return consulta.getRetornoBnex();
	}

	/**
	 * Envia uma venda para o Web Service no Bnex
	 * 
	 * @param venda
	 *            Dados da venda
	 * @param itens
	 *            Itens da compra
	 * @param pagtos
	 *            Pagamentos
	 * @param vouchers
	 *            Vouchers utilizados
	 * @throws Exception
	 */
	public WsRetorno enviaVenda(WsVenda venda, List<WsItemVenda> itens, List<WsPagamento> pagtos, List<WsUtilizacaoVoucher> vouchers) throws Exception {
		WsNotificaVendaRequest request = new WsNotificaVendaRequest();
		request.setVenda(venda);
		request.setItens(itens);
		request.setPagtos(pagtos);
		request.setVouchers(vouchers);
		// The hash is derived from the sale's CPF, so venda must not be null.
		request.setHash(geraHash(venda.getCpf()));
		String soapResponse = criaRequisicaoSoap(servidorPrincipal, request);
		WsResponse notificaVenda = xmlToObject(soapResponse, TAG_XML_NOTIFICA_VENDA, WsNotificaVendaResponse.class);
		return notificaVenda.getRetornoBnex();
	}

	/**
	 * Estorna uma venda.
	 * 
	 * @param venda
	 *            Dados da venda
	 * @throws Exception
	 */
	public WsRetorno estornaVenda(WsVenda venda) throws Exception {
		WsCancelaVendaRequest request = new WsCancelaVendaRequest();
		request.setVenda(venda);
		request.setHash(geraHash(venda.getCpf()));
		String soapResponse = criaRequisicaoSoap(servidorPrincipal, request);
		WsResponse cancelaVenda = xmlToObject(soapResponse, TAG_XML_CANCELA_VENDA, WsCancelaVendaResponse.class);
		return cancelaVenda.getRetornoBnex();
	}

	/**
	 * Recupera os dados do cliente
	 * 
	 * @param cpf
	 *            CPF do cliente
	 * @throws Exception
	 */
	public WsRetorno obtemDadosCliente(String cpf) throws Exception {
		WsGetDadosCliente request = new WsGetDadosCliente();
		request.setCpf(cpf);
		// This hash has no " - " separator and is lowercased, unlike geraHash, so the two are not
		// interchangeable.
		request.setHash(DaldanorMD5.getMD5(cpf + DateUtils.dateToStr(new Date())).toLowerCase());
		String soapResponse = criaRequisicaoSoap(servidorObtemDadosCliente, request);
		WsResponse dadosCliente = xmlToObject(soapResponse, TAG_XML_GET_DADOS_CLIENTE, WsGetDadosClienteResponse.class);
		return dadosCliente.getRetornoBnex();
	}

	/**
	 * Gera o hash da requisição a partir do CPF/CNPJ e da data atual
	 * 
	 * @param cpfCnpjInformado
	 *            CPF ou CNPJ informado
	 * @return Hash MD5
	 */
	private String geraHash(String cpfCnpjInformado) {
		// The result is the MD5 of "<cpf> - <date>", and the text of the date part depends on
		// DateUtils.dateToStr.
		return DaldanorMD5.getMD5(cpfCnpjInformado + " - " + DateUtils.dateToStr(new Date()));
	}

	/**
	 * Monta o envelope SOAP com o objeto da requisição e o envia ao servidor
	 * 
	 * @param servidor
	 *            URL do servidor
	 * @param objetoRequest
	 *            Objeto a ser enviado no corpo SOAP
	 * @return Resposta do servidor
	 */
	private String criaRequisicaoSoap(String servidor, WsRequest objetoRequest) throws SOAPException, IOException {
		// The SAAJ message is built only to get a serialized envelope. The request XML is then
		// spliced into it as a string.
		SOAPMessage pacoteMessagem = MessageFactory.newInstance().createMessage();
		SOAPBody corpoMensagem = pacoteMessagem.getSOAPBody();
		/* Elemento marcador, substituído pelo XML da requisição */
		corpoMensagem.addChildElement("xxx");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pacoteMessagem.writeTo(out);
		String strCorpoCriado = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// The prefix is renamed to soapenv, and the "<xxx/>" placeholder is replaced with the
		// marshalled request. If the placeholder serializes in any other form, the body goes out
		// empty.
		String xmlCorpoEnvio = strCorpoCriado.replace("SOAP-ENV", "soapenv").replace("<xxx/>", xmlMap.toXml(objetoRequest));
		// A UTF-8 declaration is prepended to match the Content-Type header and the byte encoding
		// used for Content-Length.
		return enviaMensagem(servidor, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xmlCorpoEnvio);
	}

	/**
	 * Envia o XML via POST ao servidor
	 * 
	 * @param servidor
	 *            URL do servidor
	 * @param xmlEnvio
	 *            XML a ser enviado
	 * @return Resposta do servidor
	 */
	private String enviaMensagem(String servidor, String xmlEnvio) {
		Conexao conexao = new Conexao(servidor, null);
		byte[] bytes = xmlEnvio.getBytes(StandardCharsets.UTF_8);
		conexao.adicionaCabecalho("Content-Type", "text/xml; charset=utf-8");
		// Content-Length counts UTF-8 bytes, not characters, so accented text is counted
		// correctly.
		conexao.adicionaCabecalho("Content-Length", String.valueOf(bytes.length));
		ConexaoParam param = new ConexaoParam(TipoRequisicao.POST);
		param.setRequest(xmlEnvio);
		return conexao.executaRequisicao(param);
	}

	/**
	 * Converte o retorno SOAP em um objeto WsResponse
	 * 
	 * @param xmlResponse
	 *            XMl a ser convertido para um WsResponse
	 * @param nomeCorpo
	 *            Nome do corpo SOAP
	 * @param clazz
	 *            Classe para a conversão do XML
	 * @return WsResponse com os dados do XML
	 */
	private WsResponse xmlToObject(String xmlResponse, String nomeCorpo, Class<? extends WsResponse> clazz) throws Exception {

		/* Servidor indisponível */
		if (xmlResponse.contains("503 Service Temporarily Unavailable")) {
			// A 503 page is not SOAP. It is turned into UnknownHostException before parsing, so
			// callers can treat it as a connection failure.
			throw new UnknownHostException("Não foi possível se conectar ao servidor");
		}

		InputStream entrada = new ByteArrayInputStream(xmlResponse.getBytes(StandardCharsets.UTF_8));
		SOAPMessage mensagem = MessageFactory.newInstance().createMessage(null, entrada);
		// This returns null when the expected tag is missing, and null is then handed to fromXml.
		String conteudo = getConteudoCorpo(mensagem.getSOAPBody(), nomeCorpo);

		return xmlMap.fromXml(clazz, conteudo);

	}

	/**
	 * Obtém o XML do corpo do pacote SOAP
	 * 
	 * @param body
	 *            Corpo do Pacote
	 * @param tagName
	 *            Nome do corpo a ser retornado
	 * @return String com o XML
	 */
	private String getConteudoCorpo(SOAPBody body, String tagName) throws Exception {
		// Only the first matching element is used, and any later ones are ignored.
		Node nodeTag = body.getElementsByTagName(tagName).item(0);
		if (nodeTag == null) {
			return null;
		}
		DocumentBuilder construtor = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document documento = construtor.newDocument();
		Node importedNode = documento.importNode(nodeTag, true);
		// The node is imported into a new document so it can be serialized on its own, without the
		// envelope.
		documento.appendChild(importedNode);

		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// The declaration is omitted so the output is a bare fragment for XmlMap.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		DOMSource source = new DOMSource(documento);
		StreamResult result = new StreamResult(sw);
		transformer.transform(source, result);
		return sw.toString();
	}

	public boolean temUrlServidorObtemDadosCliente() {
		return !StringUtil.nullOrEmpty(servidorObtemDadosCliente);
	}
}

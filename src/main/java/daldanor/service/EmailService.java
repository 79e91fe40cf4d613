/*
 * Sends SMTP e-mails: a fiscal-coupon e-mail with the coupon PDF and XML attached, and a test
 * e-mail. Each send first calls validaConfigsObrigatorias, which rebuilds the static
 * EmailConfiguration from the configuration service and throws a UserException when a required
 * setting is empty. Sending then uses that configuration, and the sender address is its trimmed
 * SMTP user. A send failure is not thrown; it sets erroEnvio, which callers read and reset through
 * the accessors.
 */
package daldanor.service;

import daldanor.cfe.CFeUtil;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.controller.BaseController;
import daldanor.email.DaldanorEmail;
import daldanor.email.EmailConfiguration;
import daldanor.entidades.Configs;
import daldanor.entidades.Venda;
import daldanor.pdf.PDF;

import java.io.IOException;

public class EmailService {

	private static EmailService instance;
	/**
	 * Static and replaced on every validation, so getEmailEmCopia returns the recipients from the
	 * most recent validation and needs one to have run first.
	 */
	private static EmailConfiguration config;
	/**
	 * Set to true on a failed send and never cleared by the send methods themselves; only
	 * setErroEnvio resets it.
	 */
	private boolean erroEnvio;

	public static EmailService getInstance() {
		if (instance == null) {
			instance = new EmailService();
		}
		return instance;
	}

	/**
	 * Valida se as configurações obrigatórias estão preenchidas, caso não lança uma exception com a descrição da configuração não configurada
	 *
	 * */
	public void validaConfigsObrigatorias(){

		ConfigService configService = BaseController.getCarrinhoController().getConfigService();

		config = new EmailConfiguration();

		// Server, password, port and user are required; SSL and the recipient list are read
		// without validation.
		config.setServer(configService.asString(Configs.EMAIL_ENDERECOSMTP));
		validaConfig(Configs.EMAIL_ENDERECOSMTP, config.getServer());

		config.setPass(configService.asString(Configs.EMAIL_SENHASMTP));
		validaConfig(Configs.EMAIL_SENHASMTP, config.getPass());

		config.setPort(String.valueOf(configService.asIntObject(Configs.EMAIL_PORTASSH)));
		validaConfig(Configs.EMAIL_PORTASSH, config.getPort());

		// SSL is enabled only when the security mode setting equals 1.
		config.setSsl(configService.asInt(Configs.EMAIL_MODO_SEGURANCA) == 1);

		config.setUser(configService.asString(Configs.EMAIL_USUARIOSMTP));
		validaConfig(Configs.EMAIL_USUARIOSMTP, config.getUser());

		config.setAddressee(configService.asString(Configs.EMAIL_DESTINATARIOS));

	}

	/**
	 * Caso a configuração não esteja preenchida, lança uma exception com a descrição da configuração
	 *
	 * */
	private static void validaConfig(Configs config, String configValor){
		if(StringUtil.nullOrEmpty(configValor)){
			throw new UserException(config.getDescricao() + " não configurado");
		}
	}

	/**
	 * Sends the coupon to the given address. The configured recipients are copied only when
	 * EMAIL_ENVIO_DESTINATARIO is on, and that flag is read from ConfigService.getInstance()
	 * rather than from the controller's config service used in validation.
	 */
	public void geraCupom(final String email, final Venda venda) {
		validaConfigsObrigatorias();
		// Treated as SAT when the sale is SAT or has no access key; this choice sets the header
		// label and which public lookup site the body links to.
		boolean isSAT = venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe());
		final DaldanorEmail daldanorEmail = UtilEnv.getEmailInstance();
		daldanorEmail.setFrom(config.getUser().trim());
		daldanorEmail.addTo(email);
		boolean envioDestinatario = ConfigService.getInstance().asBoolean(Configs.EMAIL_ENVIO_DESTINATARIO);
		if (envioDestinatario && !StringUtil.nullOrEmpty(config.getAddressee())) {
			// The recipient setting is a comma-separated list; each part becomes a CC address.
			daldanorEmail.addToCC(config.getAddressee().split(","));
		}
		StringBuilder s = new StringBuilder();
		
		s.append("<html><body>");
		s.append("<style>");
		s.append("#divlink a:hover { color: #FFC000; }  ");
		s.append("#divlink a:link, a:active, a:visited { text-decoration: none; font-weight: bold; color: #4960A0; }  ");
		s.append("#divlink { background-color: #EEEEEE; color: #888888; font-size: 10px; text-align: right; padding-top: 5px; }");
		s.append("</style>");
		s.append("<div style=\"font-family: Tahoma; font-size: 12px; width: 800px;\">");
		s.append("<div style=\"background-color: #FFC000; color: #444444; font-weight: bold; padding-left: 2px;\">");
		s.append(isSAT ? "CF-e S@T" : "Nfce");
		s.append("</div>");
		s.append("<div style=\"background-color: #EEEEEE; color: #444444; padding: 10px;\">");
		s.append("A empresa " + venda.getPdv().getLoja().getRazaoSocial() + " está lhe enviando a emissão do Cupom Fiscal Eletrônico número ");
		s.append("<p>");
		s.append("Você pode verificar a validade jurídica do documento. Para isso, consulte através do site ");
		if (isSAT) {
			s.append("<a href=\"https://satsp.fazenda.sp.gov.br/COMSAT/Public/ConsultaPublica/ConsultaPublicaCfe.aspx\">Secretaria da Fazenda do estado de São Paulo</a> utilizando a chave de acesso <strong>");
		} else {
			s.append("<a href=\"https://www.nfe.fazenda.gov.br/portal/consultaRecaptcha.aspx?tipoConsulta=resumo&tipoConteudo=7PhJ+gAVw2g=\">Portal da Nota Fiscal Eletrônica</a> utilizando a chave de acesso <strong>");
		}
		s.append(venda.getChaveCFe() + "</strong><p>");
		s.append("Segue em anexo o arquivo. ");
		s.append("</div>");
		s.append("<div id=\"divlink\"> <strong>Desenvolvido por</strong> <a href=\"http://www.fornecedor.example\" target=\"_blank\" moz-do-not-send=\"true\">Fornecedor Exemplo</a> <strong>-</strong>" +
				"(00) 0000-0000 </div>");
		s.append("</body>");
		s.append("</html>");
		
		daldanorEmail.setContent(s.toString());
		// The subject is the sale's access key.
		daldanorEmail.setSubject(venda.getChaveCFe());
		try {
			daldanorEmail.addAttachment(PDF.getInstance().geraCupom(venda), CFeUtil.get().doGeraArquivoXML(venda));
		} catch (IOException e1) {
			// An attachment failure is only logged; the send below is still attempted.
			DaldanorLogger.error("Falha ao anexar o arquivo de e-mail.", e1);
		}
		try {
			daldanorEmail.send(config);
		} catch (Exception e) {
			// The exception is dropped here and recorded only in erroEnvio.
			erroEnvio = true;
		}
	}

	/**
	 * Sends a fixed test body to the configured recipient list, using the same validated SMTP
	 * settings.
	 */
	public void envioEmailTeste() {
		validaConfigsObrigatorias();
		final StringBuilder body = new StringBuilder();
		body.append("<html><body>");

		body.append("<style>");
		body.append("#divlink a:hover { color: #FFC000; }  ");
		body.append("#divlink a:link, a:active, a:visited { text-decoration: none; font-weight: bold; color: #4960A0; }  ");
		body.append("#divlink { background-color: #EEEEEE; color: #888888; font-size: 10px; text-align: right; padding-top: 5px; }");
		body.append("</style>");
		body.append("<div style=\"background-color: #EEEEEE; color: #444444; padding: 10px;\">");
		body.append("<div style=\"background-color: #FFC000; color: #444444; font-weight: bold; padding-left: 2px;\">");
		body.append("Email de Teste");
		body.append("</div>");
		body.append("Foi realizado o envio de teste com sucesso, não responder este e-mail");

		body.append("</div>");
		body.append("<div id=\"divlink\"> <strong>Desenvolvido por</strong> <a href=\"http://www.fornecedor.example\" target=\"_blank\" moz-do-not-send=\"true\">Fornecedor Exemplo</a> <strong>-</strong> (00) 0000-0000 </div>");
		body.append("</body>");
		body.append("</html>");

		final DaldanorEmail daldanorEmail = UtilEnv.getEmailInstance();
		daldanorEmail.setFrom(config.getUser().trim());
		daldanorEmail.addTo(config.getAddressee());
		daldanorEmail.setContent(body.toString());
		daldanorEmail.setSubject("EMAIL DE TESTE");
		// The shared instance still holds the last coupon's files, which its send deleted.
		daldanorEmail.addAttachment();

		try {
			daldanorEmail.send(config);
		} catch (Exception e) {
			erroEnvio = true;
		}
	}

	public void setErroEnvio(boolean erroEnvio) {
		this.erroEnvio = erroEnvio;
	}

	public boolean isErroEnvio() {
		return erroEnvio;
	}

	public String getEmailEmCopia() {
		return config.getAddressee();
	}
	
}

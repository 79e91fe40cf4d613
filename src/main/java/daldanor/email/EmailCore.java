/*
 * JavaMail implementation of DaldanorEmail. send first calls createEmailSession, whose
 * criaAuthenticator hook stores a Session in a field. It then builds a multipart message with the
 * HTML body first and each non-null attachment after it, sets the recipients, registers mailcap
 * handlers and transmits. Attachment files are deleted only after a successful send. Any exception
 * is logged and rethrown as UserException.
 */
package daldanor.email;

import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailCore extends DaldanorEmail {

	/**
	 * Set by criaAuthenticator; send must call createEmailSession before constructing the
	 * MimeMessage, or the message gets a stale or null session.
	 */
	private Session session;

	@Override
	public void send(EmailConfiguration cfg){
		MimeMessage message = null;
		try {
			createEmailSession(cfg);

			message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.setSentDate(new Date());
			message.setSubject(subject);

			Multipart mp = new MimeMultipart();

			// Asks for a read receipt, to be returned to the sender address.
			if (getRequestConfirmation() != null && (getRequestConfirmation().equalsIgnoreCase("T")|| getRequestConfirmation().equalsIgnoreCase("TRUE") || getRequestConfirmation().equalsIgnoreCase("SIM") || getRequestConfirmation().equalsIgnoreCase("1"))) {
				message.setHeader("Disposition-Notification-To", from);
			}

			// Added first so the HTML body is the first part, ahead of any attachment parts.
			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setContent(content, CONTENT_TYPE);
			mp.addBodyPart(mbp1);

			if(attachments != null && !attachments.isEmpty()){
				for(File file : attachments) {
					if (file != null) {
							MimeBodyPart mime = new MimeBodyPart();
							FileDataSource fds = new FileDataSource(file);
							mime.setDisposition(Part.ATTACHMENT);
							mime.setDataHandler(new DataHandler(fds));
							mime.setFileName(fds.getName());
							mp.addBodyPart(mime);
					}
				}
			}

			if(to != null && !to.isEmpty()){
				InternetAddress[] destinationAddressesTO = new InternetAddress[to.size()];
				for (int i = 0; i < destinationAddressesTO.length; i++) {
					destinationAddressesTO[i] = new InternetAddress();
					destinationAddressesTO[i].setAddress(to.get(i));
				}
				message.setRecipients(Message.RecipientType.TO, destinationAddressesTO);
			}

			if(toCC != null && !toCC.isEmpty()){
				InternetAddress[] destinationAddressesCC = new InternetAddress[toCC.size()];
				for (int i = 0; i < destinationAddressesCC.length; i++) {
					destinationAddressesCC[i] = new InternetAddress();
					destinationAddressesCC[i].setAddress(toCC.get(i).trim());
				}
				message.setRecipients(Message.RecipientType.CC, destinationAddressesCC);
			}

			if(toBCC != null && !toBCC.isEmpty()){
				InternetAddress[] destinationAddressesBCC = new InternetAddress[toBCC.size()];
				for (int i = 0; i < destinationAddressesBCC.length; i++) {
					destinationAddressesBCC[i] = new InternetAddress();
					destinationAddressesBCC[i].setAddress(toBCC.get(i).trim());
				}
				message.setRecipients(Message.RecipientType.BCC, destinationAddressesBCC);
			}

			message.setContent(mp);

			// The cast requires the default map to be a MailcapCommandMap. The handlers let the
			// activation framework write HTML, XML, plain, multipart and rfc822 parts. Setting the
			// map back changes the default for the whole JVM.
			MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();

			mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
			mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
			mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
			mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
			mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

			CommandMap.setDefaultCommandMap(mc);

			Transport.send(message);

			// Reached only if Transport.send returned, so a failed send leaves the files on disk.
			for (File attachment : attachments) {
				if (attachment != null) {
					FileUtil.delete(attachment.getAbsolutePath());
				}
			}

		} catch (Exception e) {
			// Any failure along the way, including bad addresses, is logged and wrapped.
			DaldanorLogger.error("Falha ao enviar e-mail.", e);

				throw new UserException(e);
		}
	}

	@Override
	protected void criaAuthenticator(EmailConfiguration cfg, Properties props) {
		// Supplies the user and password from cfg whenever the session requests authentication.
		Authenticator authenticator = new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(cfg.getUser(), cfg.getPass());
			}
		};

		// Session.getInstance builds a new session on each call, so each send uses the current
		// configuration.
		session = Session.getInstance(props, authenticator);
	}
}

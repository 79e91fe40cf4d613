/*
 * Abstract base that holds the state of one outgoing HTML message (sender, TO/CC/BCC lists,
 * subject, body, attachments and a read-receipt flag) and turns an EmailConfiguration into SMTP
 * properties. getInstance loads daldanor.email.EmailCore by reflection and caches it in a static
 * field, so every caller shares one object and its field values. Callers set the fields and then
 * call send(cfg). The subclass's send calls createEmailSession, which builds the properties and
 * passes them to criaAuthenticator to create the session.
 */
package daldanor.email;

import daldanor.common.exceptions.ApplicationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class DaldanorEmail {

	private static DaldanorEmail instance;
	protected String from;

	/**
	 * The instance is created on the first call only and returned on every later call, so
	 * recipients or attachments set by one caller stay until replaced. A failure to load or
	 * instantiate the class is wrapped in ApplicationException.
	 */
	public static DaldanorEmail getInstance() {
		if (instance == null) {
			try {
				instance = (DaldanorEmail) Class.forName("daldanor.email.EmailCore").newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
				throw new ApplicationException(e);
			}
		}
		return instance;
	}

	public abstract void send(EmailConfiguration cfg);

	protected List<String> to = new ArrayList<String>();

	protected final List<String> toCC = new ArrayList<String>();

	protected final List<String> toBCC = new ArrayList<String>();

	protected String subject;

	protected String content;

	protected List<File> attachments = new ArrayList<File>();

	protected final static String CONTENT_TYPE = "text/html; charset=utf-8";

	/**
	 * Kept as text: EmailCore treats "T", "TRUE", "SIM" or "1", in any case, as on, and null or
	 * anything else as off.
	 */
	protected String requestConfirmation;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Replaces rather than appends, because the list is cleared first. A null or "" element throws
	 * partway through, so addTo("a", "", "b") leaves only ["a"].
	 */
	public void addTo(String... to) {
		this.to.clear();
		for(String i: to){
			validateTo(i);
			this.to.add(i);
		}
	}

	public void addToCC(String... toCC) {
		this.toCC.clear();
		for(String i: toCC){
			validateCC(i);
			this.toCC.add(i);
		}
	}

	public void addToBCC(String... toBCC) {
		this.toBCC.clear();
		for(String i: toBCC){
			validateBCC(i);
			this.toBCC.add(i);
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Swaps in a new list built from the arguments, dropping earlier attachments. Null elements
	 * are kept here and skipped at send time.
	 */
	public void addAttachment(File... attachments) {
		List<File> files = new ArrayList<File>();
		for (File f : attachments) {
			files.add(f);
		}
		this.attachments = files;
	}

	public List<String> getTo() {
		return to;
	}

	public List<String> getToCC() {
		return toCC;
	}

	public List<String> getToBCC() {
		return toBCC;
	}

	public List<File> getAttachments() {
		return attachments;
	}

	/**
	 * Rejects only null and ""; a string of spaces passes.
	 */
	private void validate(String email, String msg) {
		if (email == null || email.equals("")) {
			throw new IllegalArgumentException(msg);
		}
	}

	private void validateTo(String email) {
		String msg = "Não é permitido adicionar remetente vazio ou nulo";
		validate(email, msg);
	}

	private void validateCC(String email) {
		String msg = "Não é permitido adicionar remetente (Cópia / Com Cópia) vazio ou nulo";
		validate(email, msg);
	}

	private void validateBCC(String email) {
		String msg = "Não é permitido adicionar remetente (Cópia Oculta) vazio ou nulo";
		validate(email, msg);
	}

	/**
	 * SMTP auth is always enabled. SSL mode uses the JSSE socket factory on the configured port,
	 * and otherwise STARTTLS is enabled. The Properties are not kept here; they go straight to
	 * criaAuthenticator.
	 */
	protected void createEmailSession(EmailConfiguration cfg) {
		String port  = cfg.getPort();

		Properties props = new Properties();
		props.put("mail.smtp.host", cfg.getServer());
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", port);
		if(cfg.isSsl()) {
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		}else {
			props.put("mail.smtp.starttls.enable","true");
		}
		criaAuthenticator(cfg, props);
	}

	protected abstract void criaAuthenticator(final EmailConfiguration cfg, Properties props);

	public String getRequestConfirmation() {
		return requestConfirmation;
	}

	public void setRequestConfirmation(String requestConfirmation) {
		this.requestConfirmation = requestConfirmation;
	}
}

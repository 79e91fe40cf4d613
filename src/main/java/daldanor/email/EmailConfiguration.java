package daldanor.email;

/**
 * Dados do servidor SMTP usados no envio: endereco, porta, usuario e senha, uso de SSL e os
 * destinatarios em copia (separados por virgula).
 */
public class EmailConfiguration {

	private String server;
	/**
	 * The port is held as text and is not parsed here.
	 */
	private String port;
	private String user;
	private String pass;
	/**
	 * Starts false, so SSL is used only when it is set.
	 */
	private boolean ssl;
	/**
	 * All copy recipients are held in one string, not a list.
	 */
	private String addressee;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}
}

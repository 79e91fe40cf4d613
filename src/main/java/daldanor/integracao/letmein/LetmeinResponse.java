package daldanor.integracao.letmein;

/**
 * Answer of the QR code validation: an empty message means the code is valid, and then the customer's e-mail and name come with it.
 */
public class LetmeinResponse {
	/**
	 * Empty means the code is valid, and only then are email and name read; any other text is the
	 * reason it is not.
	 */
	private String message;
	private String email;
	private String name;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

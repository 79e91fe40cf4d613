package daldanor.common.process;

/**
 * Result carried as JSON text (answer of an upload call).
 */
public class ResponseJsonResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setResult. The value must be Serializable when the response is Java-serialized.
	 */
	private Object result;

	@Override
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}

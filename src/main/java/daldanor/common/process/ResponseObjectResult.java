/*
 * Holds the result as any object: setResult stores it and getResult returns that same reference.
 */
package daldanor.common.process;

/**
 * Result carried as a Java-serialized object.
 */
public class ResponseObjectResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private Object result;

	@Override
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}

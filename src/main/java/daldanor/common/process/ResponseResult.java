package daldanor.common.process;

import java.io.Serializable;

import daldanor.common.exceptions.ProcessedException;

/**
 * Answer of a Pdv Server call: whether it was processed, its result, or the exception raised.
 */
public abstract class ResponseResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * False until set, so a response nobody marked counts as not processed.
	 */
	private boolean processOk;
	private ProcessedException processedException;

	/**
	 * Each subclass keeps its own result field, so the form of the result depends on the subclass.
	 */
	public abstract Object getResult();

	public boolean isProcessOk() {
		return processOk;
	}

	public void setProcessOk(boolean processOk) {
		this.processOk = processOk;
	}

	public ProcessedException getProcessedException() {
		return processedException;
	}

	public void setProcessedException(ProcessedException processedException) {
		this.processedException = processedException;
	}

	/**
	 * The marker and message of the exception (e.g. "USER_EXCEPTION: ..."), or null when there is
	 * none.
	 */
	public String getExceptionString() {
		return processedException == null ? null : processedException.toString();
	}
}

// Stand-in: uuid-creator 3.7.3, the version served, has no UuidCreatorException, which UniquenessTest uses;
// written from that caller, not from the library's code.
package com.github.f4b6a3.uuid.exception;

/**
 * Raised when a UUID can not be created (the library version in use has no such class).
 */
public final class UuidCreatorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UuidCreatorException(String message) {
		super(message);
	}
}

/*
 * Builds the GKY command, whose clear-data body holds only its three-character identifier; sending
 * and response reading defer unchanged to Command.
 */
package br.com.alvonia.gpinpad;

import java.io.IOException;

public final class GKY extends Command {
	private static final String ID = "GKY";
	private final AbecsBuffer clrdata;

	@Deprecated
	public GKY() {
		super(ID, true);
		clrdata = new AbecsBuffer();
		clrdata.writeA(3, ID);
	}

	@Override
	public Response send(Connection connection) throws IOException {
		return super.send (connection);
	}

	@Override
	public Response readResponse(Connection connection) throws IOException {
		return super.readResponse(connection);
	}

	@Override
	protected AbecsBuffer getCLRDATA() {
		// The same buffer, filled once in the constructor, is returned on every call.
		return clrdata;
	}
}

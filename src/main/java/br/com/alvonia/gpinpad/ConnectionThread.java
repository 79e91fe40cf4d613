package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Thread that owns one pinpad connection and runs the commands given to it one at a time, in
 * order. Results are handed to the callbacks through the notify executor.
 */
public abstract class ConnectionThread extends Thread {

	private final Executor notifyExecutor;
	private final Utils.TaskQueue taskQueue = new Utils.TaskQueue();
	private volatile Connection connection;
	private volatile IOException openError;

	protected ConnectionThread(Executor notifyExecutor) {
		if (notifyExecutor == null) {
			throw new IllegalArgumentException("Executor cannot be null");
		}
		this.notifyExecutor = notifyExecutor;
		// Daemon so an open pinpad thread does not keep the JVM running; it has to be set before
		// start().
		setDaemon(true);
	}

	/** Opens the connection; called once on this thread. */
	protected abstract Connection getConnectionInstance() throws IOException;

	@Override
	public final void run() {
		try {
			connection = getConnectionInstance();
		} catch (IOException e) {
			openError = e;
			// The queue still starts after a failed open, so every command queued by send runs and
			// gets openError through onError.
			taskQueue.start();
			return;
		}
		try {
			// Queued tasks run on this thread, and the connection is closed only after the queue
			// stops, even on an exception.
			taskQueue.start();
		} finally {
			try {
				connection.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/** @return the error that kept the connection from opening, or null */
	public final IOException getOpenError() {
		return openError;
	}

	/**
	 * Queues a command. A blocking command is read until its final response; notifications (NTM)
	 * go to onResponse too.
	 */
	public final void send(Command command, Consumer<Response> onResponse, Consumer<Exception> onError) {
		taskQueue.invokeLater(() -> {
			try {
				if (openError != null) {
					throw openError;
				}
				Response response = command.send(connection);
				if (command.isBlocking()) {
					// Responses read while the connection is still locked are NTM notifications.
					// The one read after it unlocks is the final result.
					while (connection.isLocked()) {
						response = command.readResponse(connection);
						if (response != null && connection.isLocked()) {
							final Response notification = response;
							notifyExecutor.execute(() -> onResponse.accept(notification));
						}
					}
				}
				final Response result = response;
				notifyExecutor.execute(() -> onResponse.accept(result));
			} catch (Exception e) {
				notifyExecutor.execute(() -> onError.accept(e));
			}
		});
	}

	/** Cancels the blocking command that is running (CAN). */
	public final void cancel() throws IOException {
		// Read the volatile field once. It is still null until run has opened the connection.
		Connection c = connection;
		if (c != null) {
			c.sendCAN();
		}
	}

	/** Ends the thread and closes the connection. */
	public final void close() {
		taskQueue.stop();
	}
}

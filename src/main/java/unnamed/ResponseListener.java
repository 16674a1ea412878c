package unnamed;

import javax.microedition.io.HttpConnection;

/** Implements a generic network listener. */
public interface ResponseListener {

	/**
	 * Handles response from the server.
	 */
	public abstract void onData(HttpTask context, byte[] data);

	/**
	 * Handles failure event during communication with the server.
	 */
	public abstract void onFailure(HttpTask context, NamedValue error);

	/**
	 * Inspects the open connection; returns whether to retry.
	 */
	public abstract boolean shouldRetry(HttpTask context, HttpConnection connection);
}

/*
 * Carries one request through the network thread: the HttpRequest, a listener for data, failures
 * and retry decisions, a cancel flag, a redirect counter and a retry delay. redirect rewrites url
 * and method on the shared request object and counts hops. scheduleRetry clears cancellation, sets
 * the delay to 5 and queues this same task again on the NetworkThread instance.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public class HttpTask {
	public HttpRequest request;
	public ResponseListener callback;
	public boolean cancelled = false;
	private int redirectCount;
	public int retryDelay;
	public String taskId = "-1";

	public HttpTask(HttpRequest request, ResponseListener listener, String taskId) {
		this.taskId = taskId;
		this.retryDelay = 0;
		this.redirectCount = 0;
		this.request = request;
		this.setCallback(listener);
	}

	public final void setCallback(ResponseListener listener) {
		if(listener != null) {
			this.callback = listener;
		}
		else {
			// A null listener is replaced by one that ignores data and failures and declines every
			// retry, so after setCallback the callback field is not null.
			this.callback = new ResponseListener() {
				public final void onData(HttpTask task, byte[] data) {
				}

				public final void onFailure(HttpTask task, NamedValue error) {
				}

				public final boolean shouldRetry(HttpTask task, HttpConnection connection) {
					return false;
				}
			};
		}
	}

	public final void resume() {
		this.cancelled = false;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	/**
	 * At most 11 redirects succeed, because the count is checked before it is incremented. A null
	 * url or method keeps the current value.
	 */
	public final boolean redirect(String url, String method) {
		if(this.redirectCount > 10) {
			return false;
		}
		else {
			if(url != null) {
				this.request.url = url;
			}

			if(method != null) {
				this.request.method = method;
			}

			++this.redirectCount;
			return true;
		}
	}

	public final void scheduleRetry() {
		this.cancelled = false;
		this.retryDelay = 5;
		NetworkThread.getInstance().addJob(this);
	}
}

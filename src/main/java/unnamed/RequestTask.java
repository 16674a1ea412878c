/*
 * A network job queued on NetworkThread. It holds the HttpRequest to run and a listener for the
 * bytes, the failure or the raw connection. start clears stopped, sets five retries and queues the
 * task; pause and resume only set and clear stopped. addParams writes the request's method and url
 * directly, up to a set number of calls.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public class RequestTask {
    public HttpRequest callback;
    public ImageLoadListener2 listener;
    /**
     * Set by pause, cleared by resume and start.
     */
    public boolean stopped = false;
    /**
     * Counts successful addParams calls, which are limited.
     */
    private int paramCount;
    public int retries;
    /**
     * The default "-1" is always replaced by the constructor argument.
     */
    public String id = "-1";

    public RequestTask(HttpRequest request, ImageLoadListener2 listener, String id) {
        this.id = id;
        // Retries stay 0 until start sets them.
        this.retries = 0;
        this.paramCount = 0;
        this.callback = request;
        this.setListener(listener);
    }

    public final void setListener(ImageLoadListener2 listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            // no-op listener so callers never need a null check
            this.listener = new ImageLoadListener2() {
                public final void onImageLoaded(RequestTask task, byte[] data) {

                }

                public final void onImageFailed(RequestTask task, Option error) {

                }

                public final boolean onImageConnection(RequestTask task, HttpConnection connection) {
                    return false;
                }
            };
        }

    }

    public final void resume() {
        this.stopped = false;
    }

    public final void pause() {
        this.stopped = true;
    }

    public final boolean addParams(String name, String value) {
        // The check is above 10, so the calls made while the count is 0 to 10 succeed and the
        // twelfth returns false. Each call replaces method and url rather than adding to them, and
        // a null argument leaves that field as it was.
        if (this.paramCount > 10) {
            return false;
        } else {
            if (name != null) {
                this.callback.method = name;
            }

            if (value != null) {
                this.callback.url = value;
            }

            ++this.paramCount;
            return true;
        }
    }

    public final void start() {
        this.stopped = false;
        // Each start resets the retry budget to 5 before queueing the task.
        this.retries = 5;
        NetworkThread.getInstance().addJob(this);
    }
}

/*
 * An HttpTask that also carries a second ApiListener, a key, and its own empty Hashtable created
 * for each instance.
 */
package unnamed;

import java.util.Hashtable;

/**
 *  Class used as a wrapper for HttpRequests
 */
public final class RequestCache extends HttpTask
{
    public ApiListener listener = null;
    public Hashtable cache;
    public String key;

    /**
     * Constructor
     */
    public RequestCache(HttpRequest request, ResponseListener listener, String id, ApiListener listener2)
    {
        super(request, listener, id);
        this.listener = listener2;
        cache = new Hashtable();
    }
}

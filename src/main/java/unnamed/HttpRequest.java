package unnamed;

import java.util.Hashtable;

public final class HttpRequest {
    public String method = null;
    public String url = null;
    public Hashtable headers = null;
    public byte[] body = null;
    /** Where a GET's answer is saved (photoUrl = path on the phone); null keeps it in memory. */
    public UserInfo file = null;

    public final void addHeader(String id, String value) {
        if (headers == null) {
            headers = new Hashtable();
        }
        // add header only once
        if (!headers.containsKey(id)) {
            headers.put(id, value);
        }
    }

    public final int contentLength() {
        // Non-GET requests need a non-null body; method must also be set.
        if (method.equals("GET")) {
            return 0;
        } else {
            return body.length;
        }
    }
}

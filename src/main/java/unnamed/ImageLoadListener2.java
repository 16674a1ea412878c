/*
 * Callbacks from a request task for its connection, received bytes and final result.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

public interface ImageLoadListener2{
	public void onResult(RequestTask rt, Option data);
	public boolean onConnection(RequestTask rt, HttpConnection c);
	public void onBytes(RequestTask rt, byte[] data);
}

/*
 * Callback interface for URL loads: completion with error info, or raw bytes.
 */
package unnamed;

public interface DataListener
{
	public void onObjectLoaded(String url,ErrorInfo errorInfo);

	public void onBytesLoaded(String url,byte[] data);
}

package unnamed;

/** Receives the answer of an API call made through VkApiClient: the raw reply or the error. */
public interface ApiListener {

	/** The reply to the call named id. */
	public abstract void onData(String id, byte[] data);

	/** The call named id failed. */
	public abstract void onError(String id, FacebookError error);
}

package unnamed;

/** A link attachment. */
public final class Event {
	public String url;
	public String title;
	public String description;
}

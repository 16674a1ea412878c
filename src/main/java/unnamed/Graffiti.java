package unnamed;

/** A graffiti attachment. */
public final class Graffiti {
	public String graffitiId;
	public String src;
	public String srcBig;
}

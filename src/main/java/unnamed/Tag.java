package unnamed;

/** A tag on a photo. */
public final class Tag {
	public String userId;
	public String taggedName;
	public String viewed;
}

package unnamed;

/**
 * Plain field holder with no behaviour; every field starts null.
 */
public final class MediaLink
{
	public String server;
	public String photosList;
	public String albumId;
	public String hash;
	public String photo;
}

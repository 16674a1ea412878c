package unnamed;

/**
 * The answer to a photo upload, handed on to save the photos; every field starts null.
 */
public final class PhotoUpload
{
	public String server;
	public String photosList;
	public String albumId;
	public String hash;
	public String photo;
}

package unnamed;

/** A photo: ids and the image URLs of each size. */
public final class Article {
	public String photoId;
	public String ownerId;
	public String srcSmall;
	public String src;
	public String srcBig;
	public String srcXBig;
	public String srcXXBig;
}

/*
 * Mutable record holding a photo's id, owner id, thumbnail id, URL and caption, all as strings.
 */
package unnamed;

public final class PhotoInfo {

	public String photoId;
	public String ownerId;
	public String thumbId;
	public String url;
	public String caption;
}

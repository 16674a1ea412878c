/*
 * Mutable record holding three string ids: one for the tag, one for the photo and one for the
 * user.
 */
package unnamed;

public final class TagEntry {

	public String tagId;
	public String photoId;
	public String userId;
}

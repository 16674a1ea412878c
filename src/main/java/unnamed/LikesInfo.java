package unnamed;

/**
 * Likes of an item (count, canLike), or the item whose likes LikesList lists (ownerId, type,
 * itemId); every field starts null.
 */
public final class LikesInfo
{
	public String count;
	public String canLike;
	public String itemId;
	public String ownerId;
	public String type;
}

package unnamed;

/** A friend list (friends.getLists). */
public final class FriendList {
	public String listId;
	public String name;
}

/*
 * Holds the three arrays of one parsed news page: users, feed rows and group records.
 */
package unnamed;

public final class PageData {
	public User[] items;
	public FeedItem[] rows;
	public GroupInfo[] thumbnails;
}

package unnamed;

/**
 * Plain data record for one list row.
 */
public final class ListItem {

	public String title;
	public String subtitle;
	public String url;
	public String imageUrl;
	public String description;

	public Comments image;
	public Likes data;

	public Attachment listener;

	public boolean selected = false;

}

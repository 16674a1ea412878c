/*
 * Holds one list row's texts, links, image pair, likes, attachment and selection flag.
 */
package unnamed;

public final class ListRecord {

	public String title;
	public String subtitle;
	public String url;
	public String imageUrl;
	public String description;

	public StringPair image;
	public LikesInfo data;

	public Attachment listener;

	public boolean selected = false;

}

package unnamed;

/** A note (notes.get, notes.getById). */
public final class Note {
	public String id;
	public String noteId;
	public String uid;
	public String userId;
	public String ownerId;
	public String title;
	public String text;
	public String date;
	public String commentsCount;
	public String privacy;
	public String commentPrivacy;
	public boolean deleted;

	/** The title without HTML. */
	public final String getTitle() {
		return HtmlParser.stripHtml(title);
	}

	/** The date as text. */
	public final String getDate() {
		return DateUtil.formatDateTime(date);
	}
}

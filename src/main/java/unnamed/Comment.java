package unnamed;

/** A comment on a note. */
public final class Comment {
	public String id;
	public String userId;
	public String date;
	public String message;
	public boolean deleted;
}

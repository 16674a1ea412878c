package unnamed;

/**
 * A wall post: name = post id, status = owner (wall) id, avatarUrl = author id, kind = date,
 * key = text, owner = comments, location = likes.
 */
public final class RecordData
{
	
	public String name;
	
	public String status;
	
	public String avatarUrl;
	
	public String kind;
	
	public String key;
	
	public boolean hidden;
	
	public StringPair owner;
	
	public CommentInfo location;
	
	public AttachmentType[] attachments;

	/**
	 * hidden starts false; every other field starts null.
	 */
	public RecordData()
	{
		
		this.hidden = false;
	}
}

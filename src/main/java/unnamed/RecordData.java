package unnamed;

/**
 * A wall post: ownerId is the wall's owner, fromId the author.
 */
public final class RecordData
{
	
	public String postId;
	
	public String ownerId;
	
	public String fromId;
	
	public String date;
	
	public String text;
	
	public boolean hidden;
	
	public StringPair comments;
	
	public LikesInfo likes;
	
	public AttachmentType[] attachments;

	/**
	 * hidden starts false; every other field starts null.
	 */
	public RecordData()
	{
		
		this.hidden = false;
	}
}

package unnamed;

public final class PostCounts
{
	
	public String name;
	
	public String status;
	
	public String avatarUrl;
	
	public String kind;
	
	public String key;
	
	public boolean hidden;
	
	public Comments owner;
	
	public Likes location;
	
	public Attachment[] attachments;

	/**
	 * hidden starts false; every other field starts null.
	 */
	public PostCounts()
	{
		
		this.hidden = false;
	}
}

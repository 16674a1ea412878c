/*
 * Holds a title and body; getBody returns the body with HTML stripped.
 */
package unnamed;

public final class TextEntry
{
	
	public String title;
	
	public String body;

	public final String getBody()
	{
		return HtmlParser.stripHtml(body);
	}
}

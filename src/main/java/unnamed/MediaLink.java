package unnamed;

/**
 * Plain field holder with no behaviour; every field starts null.
 */
public final class MediaLink
{
	public String label;
	public String url;
	public String format;
	public String owner;
	public String extra;
}

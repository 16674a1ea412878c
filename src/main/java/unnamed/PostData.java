package unnamed;

/**
 *  Class used as a wrapper for post data
 */
public final class PostData
{
    public String name;
    public String url;
    public String text;
    public String imageUrl;
    /**
     * Starts unchecked; the other fields stay null until assigned.
     */
    public boolean checked = false;
}

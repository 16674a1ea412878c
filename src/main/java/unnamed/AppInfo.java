package unnamed;

/**
 *  An application attached to a post
 */
public final class AppInfo
{
    /** The application's name */
    public String name;
}

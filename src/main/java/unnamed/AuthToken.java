package unnamed;

/**
 *  Class used for storing a token
 */
public final class AuthToken
{
    /** Token */
    public String value;
}

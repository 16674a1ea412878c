package unnamed;

/**
 *  Wrapper for errors when using the API.
 */
public final class ApiException extends Exception
{
    /**
     * Constructor
     */
    public ApiException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor
     */
    public ApiException(Throwable t)
    {
        // Keeps only the cause's message, not the cause. A null cause throws NullPointerException
        // here.
        super(t.getMessage());
    }
}

package unnamed;

/**
 *  A comment on a photo or a video
 */
public final class MediaComment
{
    public String commentId;
    public String fromId;
    public String date;
    public String message;
    /**
     * Starts not deleted; the other fields stay null until assigned.
     */
    public boolean deleted = false;
}

package unnamed;

/**
 * A comment on a wall post. Unset strings stay null and deleted stays false.
 */
public final class WallComment {

    public boolean deleted;

    public String fromId;
    public String date;

    public String commentId;
    public String text;
}

package unnamed;

/**
 * Plain holder with public fields; unset strings stay null and enabled stays false.
 */
public final class MediaInfo {

    public boolean enabled;

    public String url;
    public String thumbUrl;

    public String title;
    public String date;
}

package unnamed;

/**
 *  Class used as a wrapper for video data
 */
public final class VideoInfo
{
    public String ownerId;
    public String imageUrl;
    public String playerUrl;
    public String title;
    public String videoId;
    public String duration;
    public boolean downloaded;

    /**
     * Returns the title for this video
     * @return the title of this video
     */
    public final String getDisplayTitle()
    {
        // The title with HTML stripped. Appending "" turns a null result into the text "null".
        return HtmlParser.stripHtml(this.title)+"";
    }

    /**
     * Returns the video file name
     * @return the file name used for this video
     */
    public final String getVideoFileName()
    {
        // Falls back to a name from the current milliseconds only when sanitizing yields null.
        String ret = FileNameSanitizer.sanitize(getDisplayTitle());
        if(ret != null)
            return ret;
        return System.currentTimeMillis() + ".mp4";
    }

    /**
     * Returns the duration of this video
     * @return the formatted duration of this video
     */
    public final String getDurationText()
    {
        return DateUtil.formatDuration(this.duration)+"";
    }
}

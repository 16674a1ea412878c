package unnamed;

/**
 *  Class used as a wrapper for video data
 */
public final class VideoInfo
{
    public String title;
    public String description;
    public String thumbnailUrl;
    public String directory;
    public String fileName;
    public String urlPath;
    public boolean downloaded;

    /**
     * Returns the directory for this video
     * @return the directory name for this video
     */
    public final String getDirectory()
    {
        // The title with HTML stripped. Appending "" turns a null result into the text "null".
        return HtmlParser.stripHtml(this.directory)+"";
    }

    /**
     * Returns the video file name
     * @return the file name used for this video
     */
    public final String getVideoFileName()
    {
        // Falls back to a name from the current milliseconds only when sanitizing yields null.
        String ret = FileNameSanitizer.sanitize(getDirectory());
        if(ret != null)
            return ret;
        return System.currentTimeMillis() + ".mp4";
    }

    /**
     * Returns the url for this video
     * @return url for this video
     */
    public final String getUrl()
    {
        // The formatted duration.
        return DateUtil.formatDuration(this.urlPath)+"";
    }
}

package unnamed;

/**
 * Holds info about a track.
 */
public final class WikiPage {

    public String name;

    public String title;

    public String duration;

    public String startTime;
    
    public String endTime;

    public String note;

    /**
     * Returns the duration with HTML stripped.
     */
    public final String getDurationText()
    {
        return new StringBuffer()
            .append(HtmlParser.stripHtml(duration))
            .toString();
    }

    
    /**
     * Returns the start time as text if it is null, otherwise the end time.
     */
    public final String getDisplayTime() {   
        // A null startTime yields the text "null", as StringBuffer appends "null" for a null
        // String. Otherwise endTime is returned the same way.
        if (startTime == null) {
            return new StringBuffer().append(startTime).toString();
        }
        return new StringBuffer().append(endTime).toString();
    }    
}

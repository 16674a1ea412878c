package unnamed;

/**
 * A wiki page of a group.
 */
public final class WikiPage {

    public String pageId;

    public String groupId;

    public String title;

    public String created;
    
    public String edited;

    public String html;

    /**
     * Returns the title with HTML stripped.
     */
    public final String getDisplayTitle()
    {
        return new StringBuffer()
            .append(HtmlParser.stripHtml(title))
            .toString();
    }

    
    /**
     * Returns the creation time as text if it is null, otherwise the edit time.
     */
    public final String getDisplayTime() {   
        // A null created yields the text "null", as StringBuffer appends "null" for a null
        // String. Otherwise edited is returned the same way.
        if (created == null) {
            return new StringBuffer().append(created).toString();
        }
        return new StringBuffer().append(edited).toString();
    }    
}

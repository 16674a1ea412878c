/*
 * Holds one album's fields as public values, with selected starting false, and gives the label
 * with its HTML markup removed as the display name.
 */
package unnamed;

public final class AlbumInfo {
    public String key;
    public String label;
    public String author;
    public boolean selected;
    public String thumbnailUrl;
    public String size;
    public String albumId;
    public String created;
    public String updated;
    public boolean deleted;

    public AlbumInfo() {
        // A boolean field already defaults to false, so this assignment changes nothing.
        selected = false;
    }

    /**
     * Returns label with HTML markup removed.
     */
    public String getDisplayName() {
        return HtmlParser.stripHtml(label);
    }
}

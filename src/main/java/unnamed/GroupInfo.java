package unnamed;

/**
 * A group: its id, name and photos.
 */
public final class GroupInfo extends ListEntry {
	public String groupId;
	public String name;
	public String photoMedium;
	public String photoBig;

	public final String getTitle() {
		return this.groupId;
	}

	public final boolean isSelectable() {
		return true;
	}

	/**
	 * Returns the name with HTML stripped; the groupId is returned unchanged.
	 */
	public final String getLabel() {
		return HtmlParser.stripHtml(this.name);
	}
}

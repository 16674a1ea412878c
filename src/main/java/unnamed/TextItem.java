package unnamed;

public final class TextItem extends ListEntry {
	public String title;
	public String label;
	public String description;
	public String note;

	public final String getTitle() {
		return this.title;
	}

	public final boolean isSelectable() {
		return true;
	}

	/**
	 * Returns the label with HTML stripped; the title is returned unchanged.
	 */
	public final String getLabel() {
		return HtmlParser.stripHtml(this.label);
	}
}

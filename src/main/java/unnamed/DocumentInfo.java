package unnamed;

public final class DocumentInfo {
	public String ownerId;
	public String title;
	public String id;
	public String ext;
	public String size;
	public String url;
	public boolean selected = false;

	public final String getDisplayTitle() {
		String result = HtmlParser.stripHtml(this.title);
		return (new StringBuffer()).append(result).toString();
	}

	/**
	 * Formatted size, followed by ", " and the extension.
	 */
	public final String getSizeLine() {
		String sizeStr = TextUtils.formatSize(this.size);
		return (new StringBuffer(String.valueOf(sizeStr)))
				.append(", ").append(this.ext).toString();
	}

	/**
	 * Strips HTML from the title and cuts at the last '.', so "a.b.c" gives "a.b". Text without a dot
	 * stays whole.
	 */
	public final String getBaseName() {
		String clean = HtmlParser.stripHtml(this.title);
		int dotIndex = clean.lastIndexOf('.');
		if (dotIndex >= 0) {
			clean = clean.substring(0, dotIndex);
		}
		return (new StringBuffer()).append(clean).toString();
	}
}

package unnamed;

public final class DocumentInfo {
	public String url;
	public String timestamp;
	public String id;
	public String text;
	public String timeSpan;
	public String author;
	public boolean selected = false;

	public final String getDate() {
		String date = this.timestamp;
		String result = HtmlParser.stripHtml(date);
		return (new StringBuffer()).append(result).toString();
	}

	/**
	 * Formatted size from timeSpan, followed by ", " and the extension in text.
	 */
	public final String getAuthorLine() {
		String size = this.timeSpan;
		String duration = this.text;
		String sizeStr = TextUtils.formatSize(size);
		String timeStr = (new StringBuffer(String.valueOf(sizeStr)))
				.append(", ").append(duration).toString();
		return timeStr;
	}

	/**
	 * Strips HTML from the title (timestamp) and cuts at the last '.', so "a.b.c" gives "a.b". Text without a dot
	 * stays whole.
	 */
	public final String getDateOnly() {
		String date = this.timestamp;
		String clean = HtmlParser.stripHtml(date);
		int dotIndex = clean.lastIndexOf('.');
		if (dotIndex >= 0) {
			clean = clean.substring(0, dotIndex);
		}
		return (new StringBuffer()).append(clean).toString();
	}
}

package unnamed;

public final class TrackInfo {
	public String fileName;
	public String coverUrl;
	public String artist;
	public String album;
	public String title;
	public String fileSize;
	public String streamUrl;
	public boolean downloaded = false;
	
	public final String getDisplayTitle() {
		// The prefix is the artist, else the album, else empty, so the result can start with " -
		// ".
		String at = "";
		if (artist != null) {
			at = HtmlParser.stripHtml(artist);
		} else if (album != null) {
			at = HtmlParser.stripHtml(album);
		}
		return at + " - " + HtmlParser.stripHtml(title);
	}
	
	public final String getFileName() {
		String fn = FileNameSanitizer.sanitize(getDisplayTitle());
		if (fn != null) {
			fn += ".mp3";
		} else {
			// If sanitizing yields null, the current time in milliseconds names the file.
			fn = System.currentTimeMillis() + ".mp3";
		}
		return fn;
	}
	
	public final String getSizeText() {
		String s = "" + DateUtil.formatDuration(fileSize);
		return s;
	}
}

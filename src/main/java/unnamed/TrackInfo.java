/*
 * Holds one audio track's fields and derives display text from them: a title made of artist or
 * performer and track title with HTML stripped, a file name ending in .mp3, and a formatted
 * duration.
 */
package unnamed;

public final class TrackInfo {
	public String audioId;
	public String url;
	public String artist;
	public String performer;
	public String title;
	public String duration;
	public String ownerId;
	public boolean downloaded = false;
	
	public final String getDisplayTitle() {
		// The prefix is the artist, else the performer, else empty, so the result can start with " -
		// ".
		String at = "";
		if (artist != null) {
			at = HtmlParser.stripHtml(artist);
		} else if (performer != null) {
			at = HtmlParser.stripHtml(performer);
		}
		// The track title is also passed through stripHtml.
		return at + " - " + HtmlParser.stripHtml(title);
	}
	
	public final String getFileName() {
		String fn = FileNameSanitizer.sanitize(getDisplayTitle());
		if (fn != null) {
			fn += ".mp3";
		} else {
			// If the sanitizer returns null, the current time in milliseconds is used as the base
			// name.
			fn = System.currentTimeMillis() + ".mp3";
		}
		return fn;
	}
	
	public final String getDurationText() {
		// Prefixing "" turns whatever formatDuration returns into a String, with null becoming
		// "null".
		String s = "" + DateUtil.formatDuration(duration);
		return s;
	}
}

package unnamed;

/** Makes a text usable as a file name on the phone's file system. */
public final class FileNameSanitizer {

	private static final String FORBIDDEN = "\\/:*?\"<>|";

	/**
	 * Drops HTML, characters a file name can't hold and control characters, and trims. Gives null
	 * when nothing is left.
	 */
	public static final String sanitize(String name) {
		if (name == null) {
			return null;
		}
		String text = HtmlParser.stripHtml(name);
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= ' ' && FORBIDDEN.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		String result = sb.toString().trim();
		return result.length() > 0 ? result : null;
	}
}

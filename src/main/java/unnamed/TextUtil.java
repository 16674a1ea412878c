/*
 * Text helpers built on TextFont widths. wrapText breaks a string into lines no wider than a
 * width, ending lines at the last space and cutting a word only when no space was seen.
 * truncateText shortens a string and appends "...". sortStrings sorts an array in place, ignoring
 * case.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil {
	/** Wrap text into lines that fit the given width */
	public static final String[] wrapText(String text, TextFont f, int width) {
		if (text == null)
			return null;

		if (width <= 0)
			return null;

		Vector vectorContent = new Vector();
		if (f.stringWidth(text) <= width && text.indexOf("\n") == -1) {
			vectorContent.addElement(text);
			String[] sTmpContent = new String[vectorContent.size()];
			vectorContent.copyInto(sTmpContent);
			return sTmpContent;
		}

		int nCurrentOffset = 0;
		int nCursorIndex = 0;
		int nTextLen = text.length();
		char c;
		int nLastSpacePos = -1;
		try {
			StringBuffer searchbuf = new StringBuffer();
			while (nCurrentOffset + nCursorIndex < nTextLen) {
				nCursorIndex++;
				c = text.charAt(nCurrentOffset + nCursorIndex - 1);
				searchbuf.append(c);
				// A line break ends the current line, and the break character stays at the end of
				// that line.
				if (c == '\n' || c == '\r') {
					vectorContent.addElement(text.substring(nCurrentOffset,
							nCurrentOffset + nCursorIndex));
					nCurrentOffset += nCursorIndex;
					nLastSpacePos = -1;
					nCursorIndex = 0;
					searchbuf.delete(0, searchbuf.length());
				}
				// This is an absolute index just after the space, where a wrapped line would
				// start.
				if (c == ' ')
					nLastSpacePos = nCurrentOffset + nCursorIndex;

				char[] dstChars = new char[nCursorIndex];
				searchbuf.getChars(0, nCursorIndex, dstChars, 0);
				// When the collected chars reach the width, the last char is dropped and read
				// again on the next pass. If a space was seen, the line ends after the space and
				// the chars after it carry over into searchbuf. Otherwise the line is cut before
				// the overflowing char.
				if (f.charsWidth(dstChars, 0, nCursorIndex) >= width) {
					nCursorIndex--;
					if (nLastSpacePos > -1) {
						vectorContent.addElement(text.substring(nCurrentOffset,
								nLastSpacePos));
						nCursorIndex += nCurrentOffset - nLastSpacePos;
						nCurrentOffset = nLastSpacePos;
						nLastSpacePos = -1;
						searchbuf.delete(0, searchbuf.length());

						if (nCurrentOffset > 0 && nCursorIndex > 0) {
							searchbuf.append(text.substring(nCurrentOffset,
									nCursorIndex + nCurrentOffset));
						}
					} else {
						vectorContent.addElement(text.substring(nCurrentOffset,
								nCurrentOffset + nCursorIndex));
						nCurrentOffset += nCursorIndex;
						nLastSpacePos = -1;
						nCursorIndex = 0;
						searchbuf.delete(0, searchbuf.length());
					}
				}
			}
			// The remainder becomes the last line; after a trailing newline it is an empty string.
			if (nCurrentOffset + nCursorIndex <= nTextLen) {
				vectorContent.addElement(text.substring(nCurrentOffset,
						nCurrentOffset + nCursorIndex));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String[] sTmpContent = new String[vectorContent.size()];
		vectorContent.copyInto(sTmpContent);
		return sTmpContent;
	}

	public static final String truncateText(String text, TextFont f, int width) {
		try {
			if (text == null)
				return null;

			if (width <= 0)
				return null;

			if (f.stringWidth(text) <= width)
				return text;

			String truncated = null;
			String dots = "...";
			String prev = "";

			// Grows the prefix one char at a time with "..." appended. truncated keeps the last
			// candidate that still fits, which is "" when even "..." is too wide.
			int k = 0;
			while (f.stringWidth(prev) <= width) {
				truncated = prev;
				prev = new StringBuffer(String.valueOf(text.substring(0, k)))
						.append(dots).toString();
				k++;
			}

			return truncated;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Quicksort over the inclusive range start..end, comparing upper-cased copies against the
	 * middle element. After partitioning, start..j and i..end are sorted recursively.
	 */
	private static void sortRange(String arr[], int start, int end) {
		int i = start;
		int j = end;

		if (end - start <= 0)
			return;

		String pivot = (String) arr[(end + start) / 2].toUpperCase();
		while (i <= j) {
			while (i < end && arr[i].toUpperCase().compareTo(pivot) < 0)
				i++;
			while (j > start && arr[j].toUpperCase().compareTo(pivot) > 0)
				j--;

			if (i <= j) {
				String tmp = arr[i];
				arr[i] = arr[j];
				arr[j] = tmp;
				i++;
				j--;
			}
		}

		if (start < j)
			sortRange(arr, start, j);

		if (i < end)
			sortRange(arr, i, end);
	}

	/**
	 * For an empty array, end is -1 and sortRange returns at once.
	 */
	public static final void sortStrings(String arr[]) {
		sortRange(arr, 0, arr.length - 1);
	}
}

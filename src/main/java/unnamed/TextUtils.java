/*
 * Static text helpers for the canvas UI: size formatting with two decimals, word wrapping and
 * ellipsizing measured with a FontWrapper, and a case-insensitive in-place string sort. wrapLines
 * and ellipsize return null for null input or a width of zero or below. Their results feed line
 * layout in items such as TextBoxItem.
 */
package unnamed;

import java.util.Vector;

public final class TextUtils {
	/**
	 * Only values below 10 get a leading zero, so the result has at least two digits.
	 */
	private static String padTwoDigits(long val) {
		StringBuffer b = new StringBuffer();
		if (val < 10) {
			b.append('0');
		}
		b.append(val);
		return b.toString();
	}
	
	private static String formatDecimal(long numerator, long denominator) {
		// Two decimals are truncated, not rounded; for example 1536 / 1024 gives whole 1 and
		// 153600 / 1024 = 150 → "50", so "1.50".
		long whole = (numerator / denominator);
		long oneHundredTimesNumerator = (numerator * 100);
		String frac = TextUtils.padTwoDigits((oneHundredTimesNumerator / denominator) % 100);
		return whole + "." + frac;
	}
	
	public static final String formatSize(String size) {
		try {
			// Below 1 MiB the value is shown in KB, otherwise in MB. Input that does not parse as
			// a long is returned unchanged.
			long sz = Long.parseLong(size);
			if (sz < 1024 * 1024) {
				return formatDecimal(sz, 1024) + " KB";
			} else {
				return formatDecimal(sz, 1024 * 1024) + " MB";
			}
		} catch (Exception e) {
		}
		return size;
	}

	public static final String[] wrapLines(String str, FontWrapper f, int width) {
		if (str == null) {
			return null;
		}
		if (width <= 0) {
			return null;
		}
		Vector lines = new Vector();
		// Short text without a newline is returned as a single line without scanning.
		if (f.stringWidth(str) <= width && str.indexOf("\n") == -1) {
			lines.addElement(str);
			String[] lineArray = new String[lines.size()];
			lines.copyInto(lineArray);
			return lineArray;
		}
		int lineStartIndex = 0;
		int charCount = 0;
		int length = str.length();
		int lastSpaceIndex = -1;
		try {
			StringBuffer sb = new StringBuffer();
			while (lineStartIndex + charCount < length) {
				charCount++;
				char c = str.charAt(lineStartIndex + charCount - 1);
				sb.append(c);
				// A newline or carriage return ends the current line, and the break character is
				// removed by trim.
				if (c == '\n' || c == '\r') {
					lines.addElement(str.substring(lineStartIndex, lineStartIndex + charCount).trim());
					lineStartIndex += charCount;
					charCount = 0;
					lastSpaceIndex = -1;
					sb.delete(0, sb.length());
				}
				if (c == ' ') {
					// lastSpaceIndex points just past the space, so a break there starts the next
					// line after it.
					lastSpaceIndex = lineStartIndex + charCount;
				}
				char[] s = new char[charCount];
				sb.getChars(0, charCount, s, 0);
				// The candidate line is measured after each added character. When it reaches the
				// width, the last character is taken back. The line then breaks at the last space,
				// or at the current character if the line has no space.
				if (f.charsWidth2(s, 0, charCount) >= width) {
					charCount--;
					if (lastSpaceIndex > -1) {
						lines.addElement(str.substring(lineStartIndex, lastSpaceIndex).trim());
						// The characters after the space are carried into the next line, and sb is
						// refilled with them so later measurements include them.
						charCount = charCount + lineStartIndex - lastSpaceIndex;
						lineStartIndex = lastSpaceIndex;
						lastSpaceIndex = -1;
						sb.delete(0, sb.length());
						if (lineStartIndex > 0 && charCount > 0) {
							sb.append(str.substring(lineStartIndex, charCount + lineStartIndex));
						}
					} else {
						lines.addElement(str.substring(lineStartIndex, lineStartIndex + charCount).trim());
						lineStartIndex += charCount;
						charCount = 0;
						lastSpaceIndex = -1;
						sb.delete(0, sb.length());
					}
				}
			}
			// Whatever is left after the scan becomes the final line.
			if (lineStartIndex + charCount <= length) {
				lines.addElement(str.substring(lineStartIndex, lineStartIndex + charCount).trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] lineArray = new String[lines.size()];
		lines.copyInto(lineArray);
		return lineArray;
	}
	
	public static final String ellipsizeEnd(String str, FontWrapper f, int width) {
		return ellipsize(str, f, width, true);
	}
	
	/**
	 * endOfString true keeps the start and appends "..."; false keeps the end and puts "..." in
	 * front. Text that already fits is returned unchanged.
	 */
	public static final String ellipsize(String str, FontWrapper f, int width, boolean endOfString) {
		String result = null;
		try {
			if (str == null) {
				return null;
			}
			if (width <= 0) {
				return null;
			}
			if (f.stringWidth(str) <= width) {
				return str;
			}
			String ellipsisString = "...";
			String strWithEllipsis = "";
			if (endOfString) {
				int numShownChars = 0;
				// The prefix grows one character at a time until text plus "..." is wider than the
				// width. result holds the last candidate that still fit.
				while (f.stringWidth(strWithEllipsis) <= width) {
					result = strWithEllipsis;
					strWithEllipsis = str.substring(0, numShownChars) + ellipsisString;
					numShownChars++;
				}
			} else {
				// The suffix grows from the last character backwards, and the last candidate that
				// fit is returned once one is too wide.
				int startIndex = str.length() - 1;
				while (startIndex > 0) {
					if (f.stringWidth(strWithEllipsis) <= width) {
						result = strWithEllipsis;
						strWithEllipsis = ellipsisString + str.substring(startIndex);
						startIndex--;
					} else {
						return result;
					}
				}
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Partitions around the uppercased middle element and swaps items from both ends until the
	 * indices cross, then recurses on each side. It sorts in place and ignores case.
	 */
	private static void quickSort(String[] array, int first, int last) {
		String stringVar = null;
		int i = first;
		int j = last;
		if (last > first) {
			//copy the middle value to compareValue.
			String compareValue = array[(first + last) / 2].toUpperCase();
			while (i <= j) {
				while (i < last && array[i].toUpperCase().compareTo(compareValue) < 0) {
					i++;
				}
				while (j > first && array[j].toUpperCase().compareTo(compareValue) > 0) {
					j--;
				}
				if (i <= j) {
					stringVar = array[i];
					array[i] = array[j];
					array[j] = stringVar;
					i++;
					j--;
				}
			} //do this until they meet in the middle
			if (first < j) {
				quickSort(array, first, j);
			}
			if (i < last) {
				quickSort(array, i, last);
			}
		}
	}
	
	public final static void sortIgnoreCase(String[] names) {
		// An empty array gives last -1, which skips the sort; any null element would fail in
		// toUpperCase.
		quickSort(names, 0, names.length - 1);
	}
	
}

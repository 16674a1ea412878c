/*
 * Parses a JSON object into a map from key to text, or builds one with put, and writes it back
 * with toString. The constructor reads one key and value at a time through the nested Reader.
 * Reader keeps a cursor over the text, unescapes strings, and returns nested objects and arrays
 * unparsed as raw text. store keeps keys, values and strings in agreement, and strings decides
 * whether toString quotes a value or writes it as raw JSON.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON object read from text, or built with put. getString gives the text of a string or number
 * value and the raw JSON text of a nested object or array, which the callers parse in turn. Bad
 * JSON and absent keys throw ApiException.
 */
public final class JsonBuilder {
	/**
	 * Keeps the keys in first-insertion order so that toString writes them in that order.
	 */
	private final Vector keys = new Vector();
	private final Hashtable values = new Hashtable();
	/** Keys whose value is a JSON string (quoted when written back). */
	private final Hashtable strings = new Hashtable();

	public JsonBuilder() {
	}

	public JsonBuilder(String json) throws ApiException {
		if (json == null) {
			throw new ApiException("JSON text is null");
		}
		Reader r = new Reader(json);
		r.expect('{');
		if (r.peek() == '}') {
			r.pos++;
			return;
		}
		while (true) {
			r.skipSpace();
			if (r.peek() != '"') {
				throw r.error("key expected");
			}
			String key = r.readString();
			r.expect(':');
			r.skipSpace();
			// This has to be checked before readValue, because readValue drops the quotes and a
			// string can no longer be told apart from a literal.
			boolean isString = r.peek() == '"';
			store(key, r.readValue(), isString);
			char c = r.next();
			if (c == '}') {
				return;
			}
			if (c != ',') {
				throw r.error("',' or '}' expected");
			}
		}
	}

	private void store(String key, String value, boolean isString) {
		// For a duplicate key the first position is kept and the last value wins.
		if (!values.containsKey(key)) {
			keys.addElement(key);
		}
		values.put(key, value);
		if (isString) {
			// Used as a set: only the key's presence matters.
			strings.put(key, key);
		} else {
			strings.remove(key);
		}
	}

	public final boolean has(String key) {
		return values.containsKey(key);
	}

	public final String getString(String key) throws ApiException {
		String value = (String) values.get(key);
		// Every stored value is non-null, because put removes the key on null, so null here means
		// the key is absent.
		if (value == null) {
			throw new ApiException("JSON key " + key + " not found");
		}
		return value;
	}

	public final Object get(String key) throws ApiException {
		return getString(key);
	}

	/** The value, or "" when the key is absent. */
	public final String optString(String key) {
		String value = (String) values.get(key);
		return value != null ? value : "";
	}

	/** Sets a string value; a null value removes the key. */
	public final void put(String key, String value) throws ApiException {
		if (key == null) {
			throw new ApiException("JSON put of a null key");
		}
		if (value == null) {
			keys.removeElement(key);
			values.remove(key);
			strings.remove(key);
			return;
		}
		store(key, value, true);
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			if (i > 0) {
				sb.append(',');
			}
			quote(sb, key);
			sb.append(':');
			// Values that are not strings, such as numbers, true, false, null and nested JSON, are
			// written back exactly as they were read.
			if (strings.containsKey(key)) {
				quote(sb, (String) values.get(key));
			} else {
				sb.append((String) values.get(key));
			}
		}
		return sb.append('}').toString();
	}

	private static void quote(StringBuffer sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < ' ') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Reads JSON text; JsonArray uses it too. */
	static final class Reader {
		final String text;
		/**
		 * The position is left open to the package so that the JsonArray and JsonBuilder
		 * constructors can step past a closing bracket themselves.
		 */
		int pos;

		Reader(String text) {
			this.text = text;
		}

		ApiException error(String what) {
			return new ApiException("Bad JSON at " + pos + ": " + what);
		}

		void skipSpace() {
			// Every character up to and including the space is taken as whitespace, control
			// characters included.
			while (pos < text.length() && text.charAt(pos) <= ' ') {
				pos++;
			}
		}

		char peek() {
			skipSpace();
			// At the end of the text this returns 0, which matches none of the characters that the
			// callers test for.
			return pos < text.length() ? text.charAt(pos) : 0;
		}

		char next() throws ApiException {
			skipSpace();
			if (pos >= text.length()) {
				throw error("unexpected end");
			}
			return text.charAt(pos++);
		}

		void expect(char c) throws ApiException {
			if (next() != c) {
				// Steps back so that the error reports the position of the character that was
				// wrong.
				pos--;
				throw error("'" + c + "' expected");
			}
		}

		/** A value: the text of a string, the raw text of an object or array, else the literal. */
		String readValue() throws ApiException {
			char c = peek();
			if (c == '"') {
				return readString();
			}
			int start = pos;
			if (c == '{' || c == '[') {
				skipNested();
				return text.substring(start, pos);
			}
			// A literal runs up to the next delimiter or whitespace: in "12}" it reads "12" and
			// leaves pos on the closing brace.
			while (pos < text.length()) {
				char d = text.charAt(pos);
				if (d == ',' || d == '}' || d == ']' || d <= ' ') {
					break;
				}
				pos++;
			}
			if (pos == start) {
				throw error("value expected");
			}
			return text.substring(start, pos);
		}

		private void skipNested() throws ApiException {
			int depth = 0;
			while (pos < text.length()) {
				char c = text.charAt(pos);
				// Strings are skipped whole, so brackets inside quotes do not change depth;
				// readString leaves pos after the closing quote.
				if (c == '"') {
					readString();
					continue;
				}
				pos++;
				if (c == '{' || c == '[') {
					depth++;
				} else if (c == '}' || c == ']') {
					// depth goes back to 0 only at the bracket that matches the first one, and pos
					// is then just past it, so substring(start, pos) includes that bracket.
					if (--depth == 0) {
						return;
					}
				}
			}
			throw error("unclosed object or array");
		}

		String readString() throws ApiException {
			// The caller must have pos on the opening quote, because that character is skipped
			// without being checked.
			pos++; // the opening quote
			StringBuffer sb = new StringBuffer();
			while (pos < text.length()) {
				char c = text.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= text.length()) {
					// A backslash at the very end leaves the loop and ends in the unclosed-string
					// error.
					break;
				}
				c = text.charAt(pos++);
				switch (c) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("bad \\u escape");
					}
					try {
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					} catch (NumberFormatException e) {
						throw error("bad \\u escape");
					}
					pos += 4;
					break;
				// Any other escaped character, such as a quote, a backslash or a slash, stands for
				// itself.
				default: sb.append(c);
				}
			}
			throw error("unclosed string");
		}
	}
}

package unnamed;

import java.util.Vector;

/**
 * A JSON array read from text. getString(i) gives the text of a string or number element and the
 * raw JSON text of a nested object or array. Bad JSON and a bad index throw ApiException.
 */
public final class JsonArray {
	private final Vector elements = new Vector();

	public JsonArray(String json) throws ApiException {
		if (json == null) {
			throw new ApiException("JSON text is null");
		}
		JsonBuilder.Reader r = new JsonBuilder.Reader(json);
		r.expect('[');
		if (r.peek() == ']') {
			r.pos++;
			return;
		}
		while (true) {
			elements.addElement(r.readValue());
			char c = r.next();
			if (c == ']') {
				return;
			}
			if (c != ',') {
				throw r.error("',' or ']' expected");
			}
		}
	}

	public final int length() {
		return elements.size();
	}

	public final int size() {
		return elements.size();
	}

	public final String getString(int index) throws ApiException {
		if (index < 0 || index >= elements.size()) {
			throw new ApiException("JSON index " + index + " out of range");
		}
		return (String) elements.elementAt(index);
	}
}

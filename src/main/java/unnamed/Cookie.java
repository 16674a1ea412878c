package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One cookie from a Set-Cookie header: name, value and the attributes NetworkThread checks
 * before sending it back (domain, path, expires, secure).
 */
public final class Cookie {
	public String name;
	public String value;
	public String domain;
	public String path = "/";
	public Date expires;
	public boolean secure;
	/** The cookie came without a domain: only its own host gets it. */
	private boolean hostOnly = true;

	private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

	/** Reads "name=value; attr=...; ..." received from host. */
	public Cookie(String setCookie, String host) {
		domain = host != null ? host.toLowerCase() : "";
		int semi = setCookie.indexOf(';');
		String pair = semi < 0 ? setCookie : setCookie.substring(0, semi);
		int eq = pair.indexOf('=');
		if (eq < 0) {
			name = pair.trim();
			value = "";
		} else {
			name = pair.substring(0, eq).trim();
			value = pair.substring(eq + 1).trim();
		}
		while (semi >= 0) {
			int next = setCookie.indexOf(';', semi + 1);
			String attr = (next < 0 ? setCookie.substring(semi + 1) : setCookie.substring(semi + 1, next)).trim();
			semi = next;
			eq = attr.indexOf('=');
			String key = (eq < 0 ? attr : attr.substring(0, eq)).trim().toLowerCase();
			String val = eq < 0 ? "" : attr.substring(eq + 1).trim();
			if (key.equals("secure")) {
				secure = true;
			} else if (key.equals("path") && val.startsWith("/")) {
				path = val;
			} else if (key.equals("domain") && val.length() > 0) {
				domain = (val.charAt(0) == '.' ? val.substring(1) : val).toLowerCase();
				hostOnly = false;
			} else if (key.equals("expires") && expires == null) {
				expires = parseDate(val);
			} else if (key.equals("max-age")) {
				try {
					expires = new Date(System.currentTimeMillis() + 1000L * Long.parseLong(val));
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	/** Dates as "Wdy, DD-Mon-YYYY HH:MM:SS GMT" or "Wdy, DD Mon YYYY HH:MM:SS GMT"; else null. */
	private static Date parseDate(String text) {
		try {
			int comma = text.indexOf(',');
			String s = text.substring(comma + 1).trim().replace('-', ' ');
			Vector parts = new Vector();
			int start = 0;
			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length() || s.charAt(i) == ' ') {
					if (i > start) {
						parts.addElement(s.substring(start, i));
					}
					start = i + 1;
				}
			}
			int day = Integer.parseInt((String) parts.elementAt(0));
			int month = MONTHS.indexOf(((String) parts.elementAt(1)).toLowerCase().substring(0, 3));
			month = month % 3 == 0 ? month / 3 : -1;
			int year = Integer.parseInt((String) parts.elementAt(2));
			if (year < 100) {
				year += year < 70 ? 2000 : 1900;
			}
			String time = (String) parts.elementAt(3);
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
			c.set(Calendar.SECOND, Integer.parseInt(time.substring(6, 8)));
			c.set(Calendar.MILLISECOND, 0);
			return month < 0 ? null : c.getTime();
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether the cookie is sent with a request for host and path. */
	public final boolean matches(String host, String reqPath) {
		if (host == null) {
			return false;
		}
		host = host.toLowerCase();
		boolean hostOk = host.equals(domain) || (!hostOnly && host.endsWith("." + domain));
		if (!hostOk) {
			return false;
		}
		if (reqPath == null || reqPath.length() == 0) {
			reqPath = "/";
		}
		return reqPath.startsWith(path)
				&& (reqPath.length() == path.length() || path.endsWith("/") || reqPath.charAt(path.length()) == '/');
	}

	/** The same cookie: name, domain and path agree. */
	public final boolean equals(Object o) {
		if (!(o instanceof Cookie)) {
			return false;
		}
		Cookie c = (Cookie) o;
		return name.equals(c.name) && domain.equals(c.domain) && path.equals(c.path);
	}

	public final int hashCode() {
		return name.hashCode() ^ domain.hashCode() ^ path.hashCode();
	}

	/** "name=value", as a Cookie request header lists it. */
	public final String toString() {
		return name + "=" + value;
	}

	/**
	 * Splits one Set-Cookie header value holding several cookies at the commas between them (not
	 * the comma inside an expires date).
	 */
	public static final Vector parseSetCookie(String header) {
		Vector result = new Vector();
		if (header == null) {
			return result;
		}
		int start = 0;
		for (int i = 0; i < header.length(); i++) {
			if (header.charAt(i) != ',') {
				continue;
			}
			int attrStart = header.lastIndexOf(';', i) + 1;
			if (attrStart < start) {
				attrStart = start;
			}
			String attr = header.substring(attrStart, i).trim().toLowerCase();
			if (attr.startsWith("expires=") && attr.length() <= "expires=".length() + 9) {
				continue; // "expires=Thu, 01 Jan ..."
			}
			String part = header.substring(start, i).trim();
			if (part.length() > 0) {
				result.addElement(part);
			}
			start = i + 1;
		}
		String part = header.substring(start).trim();
		if (part.length() > 0) {
			result.addElement(part);
		}
		return result;
	}
}

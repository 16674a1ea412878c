/*
 * Mutable record of one notification, holding id, date, text and type strings plus a read flag.
 */
package unnamed;

public final class Notification {

	public String id;
	public String date;
	public String text;
	public String type;
	public boolean read;
}

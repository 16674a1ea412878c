/*
 * Holds one message's fields as strings, with attachments and forwarded messages as arrays;
 * deleted and loaded start false, every other field null.
 */
package unnamed;

/** A private message (messages.get, getHistory, getDialogs, getById). */
public final class MessageData {
	public String messageId;
	public String userId;
	public String fromId;
	public String chatId;
	public String date;
	public String title;
	public String body;
	public String out;
	public String readState;
	public AttachmentType[] attachments;
	public MessageData[] forwardedMessages;
	public boolean deleted;
	public boolean loaded;
}

/*
 * Mutable holder for a single text string, read and written directly.
 */
package unnamed;

public final class MessageHolder {

	public String text;
}

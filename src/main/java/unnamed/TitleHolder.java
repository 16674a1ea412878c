/*
 * Mutable holder for a single title string, read and written directly.
 */
package unnamed;

public final class TitleHolder {

	public String title;
}

/*
 * Mutable profile record of id, name, surname and photo URL strings, plus a selected flag that
 * starts false.
 */
package unnamed;

public final class Profile {

	public String id;
	public String name;
	public String surname;
	public String photoUrl;
	public boolean selected = false;
}

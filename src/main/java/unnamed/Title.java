/*
 * Holds one name string in a public field, with no logic.
 */
package unnamed;

public final class Title{
	public String name;
	
	public Title(){}
}

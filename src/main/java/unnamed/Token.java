/*
 * Holds one text string in a public field, with no logic.
 */
package unnamed;

public final class Token{
	public String text;
	
	public Token(){}
}

/*
 * Abstract list entry that exposes a title and whether it can be selected.
 */
package unnamed;

public abstract class ListEntry
{
	
	public abstract String getTitle();
	
	public abstract boolean isSelectable();
}

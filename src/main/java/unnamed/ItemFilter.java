/*
 * Decides, one ListItem at a time, whether an item is accepted.
 */
package unnamed;

public interface ItemFilter {
	boolean accept(ListItem item);
}

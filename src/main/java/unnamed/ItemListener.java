/*
 * Receives value-change and click events from an AlertDialog, each with an index.
 */
package unnamed;

public interface ItemListener {
	void onItemChange(AlertDialog item, int index);

	void onItemClick(AlertDialog item, int index);
}

/*
 * Notified with the dialog and an index as the selection changes, and on selection.
 */
package unnamed;

public interface MenuListener{
	public void onSelectionChanged(AlertDialog a, int selection);
	public void onSelected(AlertDialog a);
}

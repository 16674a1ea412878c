/*
 * Query and selection callbacks for text input items.
 */
package unnamed;

public abstract interface ItemCallback {
    public abstract boolean isExpandable(TextInputItem item);

    public abstract boolean isEnabled(TextInputItem item);

    public abstract void onItemSelected(TextInputItem item);
}

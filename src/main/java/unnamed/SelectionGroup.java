/*
 * Keeps a group of checkable items, where select leaves exactly the given member checked, like
 * radio buttons. select unchecks every member first and returns false, changing nothing, for an
 * item never added with addItem. Both lookups scan in insertion order and return the first match,
 * or null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class SelectionGroup {

    private Vector items;

    public SelectionGroup() {
        items = new Vector();
    }

    public final void addItem(CheckableTextItem item) {
        items.addElement(item);
    }

    public final boolean select(CheckableTextItem item) {
        if (items.contains(item)) {
            clearSelection();
            item.setChecked(true);
            return true;
        }
        return false;
    }

    public final boolean contains(CheckableTextItem item) {
        return items.contains(item);
    }

    public final CheckableTextItem findByKind(int kind) {
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            CheckableTextItem item = (CheckableTextItem)e.nextElement();
            // The item's id field is compared against kind.
            if (item.id == kind) {
                return item;
            }
        }
        return null;
    }

    public final CheckableTextItem findSelected() {
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            CheckableTextItem item = (CheckableTextItem)e.nextElement();
            // If items were checked outside select, the earliest added one wins.
            if (item.checked) {
                return item;
            }
        }
        return null;
    }

    private void clearSelection() {
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            CheckableTextItem item = (CheckableTextItem)e.nextElement();
            item.setChecked(false);
        }
    }

}

package unnamed;

/**
 * A group of list items.
 */
public final class ItemGroup
{
	public int posX;
	public int posY;
	
	public ListItem[] items = null;
	
	public ItemGroup()
	{
		this.posX = 0;
		this.posY = 0;
	}
	
	public final void addItem( ListItem item )
	{
		// Null items are ignored. Each add copies the array into one that is one element longer.
		if (item == null) {
			return;
		}
		if (items != null) {
			ListItem[] newItems = new ListItem[ items.length + 1 ];
			System.arraycopy(items, 0, newItems, 0, items.length);
			newItems[items.length] = item;
			items = newItems;
		} else {
			items = new ListItem[]{item};
		}
	}
	
	public final boolean allFinished() {
		if (items != null) {
			for(int i=0; i<items.length; ++i) {
				if (!items[i].isIdle()) {
					// A busy item counts as finished only when its progress is above two thirds of
					// maxProgress (integer division) and it is loaded. For example, maxProgress 90
					// needs progress above 60. No items gives true.
					if (items[i].progress <= 2*items[i].maxProgress/3) {
						return false;
					}
					if (!items[i].loaded) {
						return false;
					}
				}
			}
			return true;
		}
		return true;
	}
	
	public final boolean anyFlagged() {
		if (items != null) {
			for(int i=0; i<items.length; ++i) {
				if (items[i].flagged) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public final boolean allLoaded() {
		if (items != null) {
			for(int i=0; i<items.length; ++i) {
				if (!items[i].loaded) {
					return false;
				}
			}
			return true;
		}
		return true;
	}
}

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
	
	/**
	 * Height of the part of the item between top and bottom (the view's visible band), 0 when
	 * it lies outside.
	 */
	private static int shownHeight(ListItem item, int top, int bottom) {
		return Math.max(0, Math.min(bottom, item.y + item.height) - Math.max(top, item.y));
	}

	/**
	 * True when every item is either wholly inside the band or shows more than two thirds of its
	 * height (integer division). For example, height 90 needs more than 60 shown. No items gives
	 * true.
	 */
	public final boolean allFinished(int top, int bottom) {
		if (items != null) {
			for(int i=0; i<items.length; ++i) {
				int shown = shownHeight(items[i], top, bottom);
				if (shown < items[i].height) {
					if (shown <= 2*items[i].height/3) {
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
				if (items[i].selectable) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * True when every item shows at least in part between top and bottom.
	 */
	public final boolean allLoaded(int top, int bottom) {
		if (items != null) {
			for(int i=0; i<items.length; ++i) {
				if (shownHeight(items[i], top, bottom) <= 0) {
					return false;
				}
			}
			return true;
		}
		return true;
	}
}

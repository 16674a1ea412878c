/*
 * Lays out ListItem children as rows inside a clipped region that scrolls vertically, and drives
 * focus from keys and scrolling from touch drags and flings. onInit groups the children into
 * ItemGroup rows, totals contentHeight, sizes the scroll-bar thumb and positions every item, so it
 * has to run again after the children or sizes change. scrollOffset is the shared state: it is 0
 * at the top and grows negative as content moves up, and each change shifts every item by the same
 * delta. Key focus lives in focusRow/focusCol and in each item's focused flag. Each show call
 * advances a running fling by one step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VerticalScrollView extends UIView {
	public int rowSpacing = 0;
	public int itemSpacing = 0;
	/**
	 * Kept between 0 and height - contentHeight. For example, with height 200 and contentHeight
	 * 500 the lowest value is -300.
	 */
	private int scrollOffset = 0;
	/**
	 * Indices into rows; -1 means no key focus. clearFocus resets only the items' flags, not
	 * these.
	 */
	private int focusRow = -1;
	private int focusCol = -1;
	private int contentHeight = 0;
	/**
	 * Pixels moved per key scroll; it also sets how many steps the thumb size is divided by.
	 */
	private int scrollStep = 40;
	private int scrollBarX = 0;
	private int baseY = 0;
	private int thumbHeight = 0;
	private int scrollBarY = 0;
	public boolean scrollable;
	public boolean wrapRows;
	public int alignMode;
	/**
	 * -1 until the first scroll, so the first show call after construction hides the bar.
	 */
	private long lastScrollTime = -1L;
	private long scrollBarTimeout = 3000L;
	/**
	 * The child that accepted the current pointer press. This is separate from key focus.
	 */
	private ListItem focusedItem;
	/**
	 * -1 means no press is being tracked; drags and releases are ignored then.
	 */
	private int touchStartY = -1;
	private int lastTouchY = 0;
	private ItemGroup[] rows = null;
	/**
	 * Chooses which ItemGroup test isRowSelectable applies.
	 */
	private boolean allRowsSelectable = false;
	private boolean scrollBarVisible = true;
	public boolean initialFocus = true;
	/**
	 * Fling state, set on release: velocity is in pixels per millisecond, and deceleration is
	 * sized so velocity reaches 0 after flingDuration ms.
	 */
	private double deceleration = 0.0;
	private double velocity = 0.0;
	private double flingDuration = 0.0;
	private long touchDownTime = 0L;
	private long flingStartTime = 0L;
	private boolean flinging = false;

	public VerticalScrollView(int x, int y, int width, int height, int rowSpacing, int itemSpacing, boolean wrapRows, int alignMode, ListItem[] items) {
		super(x, y, width, height);
		this.rowSpacing = rowSpacing;
		this.itemSpacing = itemSpacing;
		this.scrollOffset = 0;
		this.contentHeight = 0;
		this.scrollable = false;
		this.wrapRows = wrapRows;
		this.alignMode = alignMode;
		// -1 means no background fill in paint.
		this.backgroundColor = -1;
		this.baseY = 0;
		// The bar is 5 pixels wide with a 2-pixel right margin.
		this.scrollBarX = this.width - 5 - 2;
		this.scrollBarY = this.baseY;
		if(items != null) {
			for(int i = 0; i < items.length; i++) {
				this.addChild(items[i]);
			}
		}

		// Runs after the children are added, so the first layout includes them.
		this.onInit();
	}

	public VerticalScrollView(int x, int y, int width, int height, int rowSpacing, ListItem[] items) {
		this(x, y, width, height, rowSpacing, 0, false, 0, items);
	}

	public VerticalScrollView(int x, int y, int width, int height, int rowSpacing, int alignment, ListItem[] items) {
		this(x, y, width, height, rowSpacing, 0, false, alignment, items);
	}

	/**
	 * Grows the array by one and copies the existing rows on each call.
	 */
	private void addRow(ItemGroup row) {
		if(row == null) {
			return;
		}
		if(rows != null) {
			ItemGroup[] newRows = new ItemGroup[rows.length + 1];
			System.arraycopy(rows, 0, newRows, 0, rows.length);
			newRows[rows.length] = row;
			rows = newRows;
		}
		else {
			rows = new ItemGroup[] {row};
		}
	}

	public final void onInit() {
		int i = 0;
		// Captured before the rows are rebuilt, so the same item object can be focused again at
		// the end.
		ListItem previousFocus = this.getFocusedItem();
		this.scrollBarX = this.width - 5 - 2;
		this.contentHeight = 0;
		this.scrollable = false;
		this.rows = null;
		if(this.children != null) {
			ItemGroup row = new ItemGroup();
			int rowWidth = 0;
			int rowHeight = 0;
			for(int index = 0; index < this.children.length; ++index) {
				// An item takes its width plus itemSpacing. When that sum alone is wider than the
				// view, it takes just its own width.
				if(this.wrapRows) {
					ListItem item = this.children[index];
					int slotWidth;
					if(item.width + this.itemSpacing > this.width) {
						slotWidth = item.width;
					}
					else {
						slotWidth = item.width + this.itemSpacing;
					}

					// A row closes when the next slot would overflow, but only once the row has an
					// item, so a single over-wide item still gets a row. With width 240, items 100
					// wide and spacing 10, two slots use 220; the third would reach 330, so the
					// row closes with posX 220 - 10 = 210.
					if(rowWidth + slotWidth > this.width && row.items != null) {
						row.posX = rowWidth;
						if(row.items != null && row.items.length > 1) {
							row.posX -= this.itemSpacing;
						}

						// For rows, posX holds the used width and posY the height of the tallest
						// item, not a position.
						row.posY = rowHeight;
						this.addRow(row);
						this.contentHeight += rowHeight + this.rowSpacing;
						rowWidth = 0;
						rowHeight = 0;
						row = new ItemGroup();
					}

					row.addItem(item);
					rowHeight = Math.max(rowHeight, item.height);
					rowWidth += slotWidth;
				}
				else {
					// Without wrapping, each child gets its own row sized exactly to that child.
					ListItem item = this.children[index];
					this.contentHeight += item.height + this.rowSpacing;
					row = new ItemGroup();
					row.addItem(item);
					row.posX = item.width;
					row.posY = item.height;
					this.addRow(row);
				}
			}

			// The last wrapped row never meets the overflow test, so it is added here.
			if(this.wrapRows && row.items != null) {
				row.posX = rowWidth;
				row.posY = rowHeight;
				this.addRow(row);
				this.contentHeight += rowHeight + this.rowSpacing;
			}

			// True only when every row passes anyFlagged; an empty layout gives false.
			if(this.rows != null) {
				this.allRowsSelectable = true;

				for(i = 0; i < this.rows.length; ++i) {
					if(!this.rows[i].anyFlagged()) {
						this.allRowsSelectable = false;
						break;
					}
				}
			}
			else {
				this.allRowsSelectable = false;
			}
		}

		if(this.height < this.contentHeight) {
			this.scrollable = true;
			int overflow = this.contentHeight - this.height;
			// The thumb is height divided by the number of whole steps in the overflow, clamped to
			// 20 and then to height - 40. With height 200 and contentHeight 500: 300 / 40 = 7
			// steps and 200 / 7 = 28. Because the upper clamp runs last, it wins when height is
			// under 60.
			i = overflow / this.scrollStep;
			if(i == 0) {
				i = 1;
			}

			this.thumbHeight = this.height / i;
			if(this.thumbHeight < 20) {
				this.thumbHeight = 20;
			}

			if(this.thumbHeight > this.height - 40) {
				this.thumbHeight = this.height - 40;
			}

			// Pulls the offset back up if content shrank. An offset of -300 with a new
			// contentHeight of 400 and height 200 becomes -200.
			if(this.scrollOffset < this.height - this.contentHeight) {
				this.scrollOffset = this.height - this.contentHeight;
			}
		}
		else {
			this.scrollable = false;
			this.scrollOffset = 0;
		}

		// Positions are rebuilt from scrollOffset, and then the earlier focused item is restored
		// by identity if it is still a selectable child.
		this.clearFocus();
		this.positionRows();
		if(previousFocus != null) {
			this.requestFocus(previousFocus);
		}

	}

	private void clearFocus() {
		if(this.rows != null) {
			for(int i = 0; i < this.rows.length; ++i) {
				ItemGroup row = this.rows[i];

				for(int j = 0; j < row.items.length; ++j) {
					ListItem item = row.items[j];
					item.setFocused(false);
				}
			}
		}
	}

	/**
	 * Focuses only the item at the stored indices, and only if it is selectable. Returns whether
	 * anything got focus.
	 */
	private boolean reapplyFocus() {
		this.clearFocus();
		if(this.rows != null && this.focusRow >= 0 && this.focusRow < this.rows.length) {
			ItemGroup row = this.rows[this.focusRow];
			if(this.focusCol >= 0 && this.focusCol < row.items.length) {
				ListItem item = row.items[this.focusCol];
				if(item.selectable) {
					item.setFocused(true);
					return true;
				}
			}
		}

		return false;
	}

	private void updateScrollBar() {
		if(this.scrollable) {
			// The thumb moves in proportion to the scroll. With offset -150, height 200, thumb 28
			// and contentHeight 500: 150 * 172 / 300 = 86. This runs only when scrollable, so the
			// divisor is positive.
			this.scrollBarY = this.baseY + Math.abs(this.scrollOffset) * (this.height - this.thumbHeight) / (this.contentHeight - this.height);
			this.lastScrollTime = System.currentTimeMillis();
			this.scrollBarVisible = true;
		}
	}

	/**
	 * Coordinates are relative to the view, because paint translates by x and y. Mode 0 aligns
	 * rows left. Mode 1 centres each row by its posX width and centres each item vertically within
	 * the row height. Other modes leave items where they are.
	 */
	private void positionRows() {
		if(this.rows != null) {
			int rowX = 0;
			int rowY = this.scrollOffset;

			for(int rowIndex = 0; rowIndex < this.rows.length; ++rowIndex) {
				ItemGroup row = this.rows[rowIndex];
				if(this.alignMode == 1) {
					rowX = (this.width - row.posX) / 2;
				}

				for(int itemIndex = 0; itemIndex < row.items.length; ++itemIndex) {
					ListItem item = row.items[itemIndex];
					if(this.alignMode == 0) {
						item.setPosition(rowX, rowY);
					}
					else if(this.alignMode == 1) {
						item.setPosition(rowX, rowY + row.posY / 2 - item.height / 2);
					}

					rowX += item.width + this.itemSpacing;
				}

				rowX = 0;
				rowY += row.posY + this.rowSpacing;
			}

		}
	}

	/**
	 * Moves the items without re-laying out. Callers keep scrollOffset changed by the same amount.
	 */
	private void shiftRows(int delta) {
		if(this.rows != null) {
			for(int rowIndex = 0; rowIndex < this.rows.length; ++rowIndex) {
				ItemGroup row = this.rows[rowIndex];

				for(int itemIndex = 0; itemIndex < row.items.length; ++itemIndex) {
					ListItem item = row.items[itemIndex];
					int currentPosition = item.y;
					item.setPosition(item.x, currentPosition + delta);
				}
			}

		}
	}

	/**
	 * A positive delta moves content down. Past either end the offset is clamped, the applied
	 * delta is reduced to match, and any fling stops. For example, offset -10 with delta +30 gives
	 * offset 0 and an applied delta of 10.
	 */
	private void scrollBy(int delta) {
		int maxScrollOffset = 0;

		try {
			int previousOffset = this.scrollOffset;
			this.scrollOffset += delta;
			int delta1 = delta;
			if(this.scrollOffset > maxScrollOffset) {
				delta1 = -previousOffset;
				this.scrollOffset = 0;
				this.flinging = false;
			}
			else if(this.scrollOffset + this.contentHeight < this.height) {
				delta1 = -(this.contentHeight - this.height) - previousOffset;
				this.scrollOffset = -(this.contentHeight - this.height);
				this.flinging = false;
			}

			this.shiftRows(delta1);
			this.updateScrollBar();
		}
		catch(Exception e) {

		}

	}

	/**
	 * Tests the row against the visible range 0 to height. Which ItemGroup test is used depends on
	 * allRowsSelectable.
	 */
	private boolean isRowSelectable(ItemGroup row) {
		return this.allRowsSelectable ? row.allFinished(0, this.height) : row.allLoaded(0, this.height);
	}

	private void scrollUpStep() {
		this.scrollTowardTop();
		this.focusPrevRow();
	}

	/**
	 * Moves by a full step, or just by the distance left to the top. Offset -25 moves by 25 to 0.
	 */
	private void scrollTowardTop() {
		int delta = 0;
		if(Math.abs(this.scrollOffset) <= this.scrollStep) {
			delta = Math.abs(this.scrollOffset);
			this.scrollOffset = 0;
		}
		else {
			this.scrollOffset += this.scrollStep;
			delta = this.scrollStep;
		}

		this.shiftRows(delta);
		this.updateScrollBar();
	}

	/**
	 * Finds the first item that is selectable in the first row that passes both row tests. It does
	 * not clear other focus, so callers clear first.
	 */
	private boolean focusFirst() {
		if(this.rows != null) {
			for(int rowIndex = 0; rowIndex < this.rows.length; ++rowIndex) {
				ItemGroup row = this.rows[rowIndex];
				if(this.isRowSelectable(row) && row.anyFlagged()) {
					for(int itemIndex = 0; itemIndex < row.items.length; ++itemIndex) {
						ListItem item = row.items[itemIndex];
						if(item.selectable) {
							this.focusCol = itemIndex;
							this.focusRow = rowIndex;
							item.setFocused(true);
							return true;
						}
					}
				}
			}

			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Searches only row focusRow - 1, or row 0 when nothing is focused, and upward from there. It
	 * returns false when focus is already on row 0.
	 */
	private boolean focusPrevRow() {
		int startRow;
		if((startRow = this.focusRow - 1) < 0) {
			startRow = 0;
		}

		if(this.focusRow != startRow) {
			for(int rowIndex = startRow; rowIndex >= 0; --rowIndex) {
				ItemGroup row = this.rows[rowIndex];
				int col;
				if(this.isRowSelectable(row) && row.anyFlagged()) {
					// Keeps the current column if the row has it, otherwise uses the last item. It
					// then falls back leftward. Column 3 on a two-item row tries 1, then 0.
					if((col = this.focusCol) > row.items.length - 1 || col < 0) {
						col = row.items.length - 1;
					}

					ListItem item;
					if((item = row.items[col]).selectable) {
						this.focusCol = col;
						this.focusRow = rowIndex;
						this.clearFocus();
						item.setFocused(true);
						return true;
					}

					for(int itemIndex = col - 1; itemIndex >= 0; --itemIndex) {
						ListItem candidate;
						if((candidate = row.items[itemIndex]).selectable) {
							this.focusCol = itemIndex;
							this.focusRow = rowIndex;
							this.clearFocus();
							candidate.setFocused(true);
							return true;
						}
					}
				}
			}

			return false;
		}
		else {
			return false;
		}
	}

	private void moveUp() {
		try {
			if(this.scrollable) {
				ItemGroup row;
				// A focused row that no longer passes the row tests counts as no focus. The search
				// restarts from the top, and the view scrolls only if nothing qualifies.
				if((row = this.getFocusedRow()) == null) {
					this.focusCol = -1;
					this.focusRow = -1;
					this.clearFocus();
					if(!this.focusFirst()) {
						this.scrollUpStep();
					}
				}
				else if(!this.focusPrevRow()) {
					this.scrollUpStep();
				}
			}
			else {
				// When the content fits, the row visibility tests are skipped and any selectable
				// item can take focus.
				ListItem item;
				if((item = this.getFocusedItem()) == null) {
					this.focusFirstAny();
				}
				else {
					this.focusPrevRow();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the row only while it still passes both tests; otherwise focus is treated as lost.
	 */
	private ItemGroup getFocusedRow() {
		if(this.rows != null && this.focusRow >= 0 && this.focusRow < this.rows.length && this.rows[this.focusRow].anyFlagged() && this.isRowSelectable(this.rows[this.focusRow])) {
			return this.rows[this.focusRow];
		}

		return null;
	}

	/**
	 * Mirror of focusPrevRow going down. It returns false when focus is on the last row, and its
	 * column fallback also runs leftward.
	 */
	private boolean focusNextRow() {
		int startRow;
		if((startRow = this.focusRow + 1) > this.rows.length - 1) {
			startRow = this.rows.length - 1;
		}

		if(this.focusRow != startRow) {
			for(int rowIndex = startRow; rowIndex < this.rows.length; ++rowIndex) {
				ItemGroup row = this.rows[rowIndex];
				int col;
				if(this.isRowSelectable(row) && row.anyFlagged()) {
					if((col = this.focusCol) > row.items.length - 1 || col < 0) {
						col = row.items.length - 1;
					}

					ListItem item;
					if((item = row.items[col]).selectable) {
						this.focusCol = col;
						this.focusRow = rowIndex;
						this.clearFocus();
						item.setFocused(true);
						return true;
					}

					for(int itemIndex = col - 1; itemIndex >= 0; --itemIndex) {
						ListItem candidate;
						if((candidate = row.items[itemIndex]).selectable) {
							this.focusCol = itemIndex;
							this.focusRow = rowIndex;
							this.clearFocus();
							candidate.setFocused(true);
							return true;
						}
					}
				}
			}

			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Picks the last qualifying row but its first selectable item.
	 */
	private boolean focusLast() {
		if(this.rows != null) {
			for(int rowIndex = this.rows.length - 1; rowIndex >= 0; --rowIndex) {
				ItemGroup row;
				if(this.isRowSelectable(row = this.rows[rowIndex])) {
					if(row.anyFlagged()) {
						for(int itemIndex = 0; itemIndex < row.items.length; ++itemIndex) {
							ListItem item = row.items[itemIndex];
							if(item.selectable) {
								this.focusCol = itemIndex;
								this.focusRow = rowIndex;
								item.setFocused(true);
								return true;
							}
						}
					}
				}
			}

			return false;
		}
		else {
			return false;
		}
	}

	private void scrollDownStep() {
		int delta = 0;
		// Steps down, or stops exactly at the bottom. With height 200, contentHeight 500 and
		// offset -280: -280 - 40 + 500 = 180 ≤ 200, so the delta is -20 and the offset becomes
		// -300.
		if(this.scrollOffset - this.scrollStep + this.contentHeight <= this.height) {
			delta = -(this.contentHeight - this.height) - this.scrollOffset;
			this.scrollOffset = -(this.contentHeight - this.height);
		}
		else {
			this.scrollOffset -= this.scrollStep;
			delta = -this.scrollStep;
		}

		this.shiftRows(delta);
		this.updateScrollBar();
	}

	private void scrollDownAndFocus() {
		this.scrollDownStep();
		this.focusNextRow();
	}

	private void moveDown() {
		try {
			if(this.scrollable) {
				ItemGroup row;
				if((row = this.getFocusedRow()) == null) {
					this.focusCol = -1;
					this.focusRow = -1;
					this.clearFocus();
					// The first down press with no focus goes to the first qualifying item. Later
					// ones, after initialFocus is cleared below, go to the last.
					if(this.initialFocus) {
						if(!this.focusFirst()) {
							this.scrollDownAndFocus();
						}
					}
					else if(!this.focusLast()) {
						this.scrollDownAndFocus();
					}
				}
				else if(!this.focusNextRow()) {
					this.scrollDownAndFocus();
				}
			}
			else {
				ListItem item;
				if((item = this.getFocusedItem()) == null) {
					this.focusFirstAny();
				}
				else {
					this.focusNextRow();
				}
			}

			if(this.initialFocus) {
				this.initialFocus = false;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	private boolean focusFirstAny() {
		if(this.rows != null) {
			for(int rowIndex = 0; rowIndex < this.rows.length; ++rowIndex) {
				ItemGroup row = this.rows[rowIndex];

				for(int itemIndex = 0; itemIndex < row.items.length; ++itemIndex) {
					ListItem item = row.items[itemIndex];
					if(item.selectable) {
						this.focusCol = itemIndex;
						this.focusRow = rowIndex;
						this.clearFocus();
						item.setFocused(true);
						return true;
					}
				}
			}

			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Only moves within a focused row of more than one item, clamped to its ends. It does not skip
	 * an unselectable neighbour, so focus stays put if that neighbour cannot take it.
	 */
	private void moveColumn(int delta) {
		ItemGroup row;
		if(this.rows != null && this.focusRow >= 0 && this.focusRow < this.rows.length && (row = this.rows[this.focusRow]).items.length > 1 && this.focusCol >= 0 && this.focusCol < row.items.length) {
			int newCol;
			if((newCol = this.focusCol + delta) < 0) {
				newCol = 0;
			}

			if(newCol >= row.items.length) {
				newCol = row.items.length - 1;
			}

			ListItem item;
			if(newCol != this.focusCol && (item = row.items[newCol]).selectable) {
				this.focusCol = newCol;
				this.clearFocus();
				item.setFocused(true);
			}

		}
	}

	private void moveLeft() {
		try {
			this.moveColumn(-1);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	private void moveRight() {
		try {
			this.moveColumn(1);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}

	public final ListItem getFocusedItem() {
		if(this.rows != null && this.focusRow >= 0 && this.focusRow < this.rows.length) {
			ItemGroup row = this.rows[this.focusRow];
			if(this.focusCol >= 0 && this.focusCol < row.items.length) {
				ListItem item;
				// Indices can outlive focus after clearFocus, so the item's own flag decides.
				if((item = row.items[this.focusCol]).focused) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Identity search; returns {-1, -1} when the item is in no row.
	 */
	private int[] findItemIndex(ListItem item) {
		int[] indices = new int[] {-1, -1};
		if(this.rows != null) {
			for(int rowIndex = 0; rowIndex < this.rows.length; ++rowIndex) {
				ItemGroup row = this.rows[rowIndex];
				for(int itemIndex = 0; itemIndex < row.items.length; ++itemIndex) {
					ListItem currentItem = row.items[itemIndex];
					if(currentItem == item) {
						indices[0] = rowIndex;
						indices[1] = itemIndex;
						return indices;
					}
				}
			}

		}
		return indices;
	}

	private void focusItem(ListItem item) {
		if(item == null) {
			return;
		}

		int[] indices = this.findItemIndex(item);
		int col = indices[1];
		int row = indices[0];
		// If the item is not found, the old indices stay and reapplyFocus focuses the previous
		// item again.
		if(col != -1 && row != -1) {
			this.focusCol = col;
			this.focusRow = row;
		}

		this.reapplyFocus();
	}

	/**
	 * Only direct children that are selectable are accepted.
	 */
	public final boolean requestFocus(ListItem item) {
		if(this.children != null && item != null) {
			for(int i = 0; i < this.children.length; i++) {
				ListItem child = this.children[i];
				if(child == item && child.selectable) {
					this.focusItem(child);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public final void onKeyReleased(int keyCode) {
		ListItem item;
		switch(keyCode) {
			case -5:
				if((item = this.getFocusedItem()) != null) {
					item.setPressed(true);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * -1, -2, -3 and -4 move up, down, left and right. -5 clears the pressed state of the focused
	 * item and activates it.
	 */
	public final void onKeyPressed(int keyCode) {
		ListItem item;
		switch(keyCode) {
			case -3:
				this.moveLeft();
				break;
			case -2:
				this.moveDown();
				break;
			case -1:
				this.moveUp();
				break;
			default:
				break;
			case -5:
				if((item = this.getFocusedItem()) != null) {
					item.setPressed(false);
					item.activate();
				}
				break;
			case -4:
				this.moveRight();
				break;
		}

	}

	public final void paint(Graphics graphics) {
		int prevClipX = graphics.getClipX();
		int prevClipY = graphics.getClipY();
		int prevClipWidth = graphics.getClipWidth();
		int prevClipHeight = graphics.getClipHeight();
		int translateX = graphics.getTranslateX();
		int translateY = graphics.getTranslateY();
		// Intersects with the caller's clip. The saved values are restored at the end.
		graphics.clipRect(this.x, this.y, this.width, this.height);

		try {
			if(this.backgroundColor != -1) {
				graphics.setColor(this.backgroundColor);
				graphics.fillRect(this.x, this.y, this.width, this.height);
			}

			if(this.children != null) {
				graphics.translate(this.x, this.y);
				for(int i = 0; i < this.children.length; i++) {
					this.children[i].paint(graphics);
				}
				// Translating by the difference returns to the exact saved translation, even if a
				// child left it changed.
				graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
			}
		}
		catch(Exception exception) {
			Log.error("UIVerticalScrollView.paint error", exception);
		}

		// Drawn outside the try, so the bar still appears when a child fails to paint.
		if(this.scrollBarVisible) {
			graphics.translate(this.x, this.y);
			TileImages.drawShadeTiles(graphics, this.scrollBarX, this.scrollBarY, 5, this.thumbHeight);
			graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
		}

		graphics.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
	}

	public final void show() {
		super.show();
		// The bar hides once 3000 ms pass with no scroll.
		if(this.scrollBarVisible && System.currentTimeMillis() - this.lastScrollTime > this.scrollBarTimeout) {
			this.scrollBarVisible = false;
		}

		// Continue a fling: scroll by the decaying distance for the remaining time
		if(this.flinging) {
			long currentTime;
			if((currentTime = System.currentTimeMillis() - this.flingStartTime) >= this.flingDuration) {
				this.flinging = false;
				return;
			}

			int progress;
			// The step is (v*r - a*r²/2) / 25, where r is the time left. A 60 px drag in 200 ms
			// gives v = 0.3 and a = -0.0002. At the start (r = 1500) the step is (450 + 225) / 25
			// = 27 px; at r = 500 it is 175 / 25 = 7. The step shrinks until it rounds to 0 or
			// time runs out, and it is applied once per call.
			if(Math.abs(progress = (int)(this.velocity * (this.flingDuration - (double)currentTime) - this.deceleration * (this.flingDuration - (double)currentTime) * (this.flingDuration - (double)currentTime) / 2.0) / 25) > 0) {
				this.scrollBy(progress);
			}
			else {
				this.flinging = false;
			}
		}

	}

	/**
	 * Children get view-relative coordinates. The first child to accept the press becomes the
	 * pointer target, and a pressable one also takes key focus at once. A press anywhere in the
	 * view starts tracking and stops any fling.
	 */
	public final boolean onPointerPressed(int x, int y) {
		if(this.containsPoint(x, y)) {
			if(this.children != null) {
				for(int i = 0; i < this.children.length; ++i) {
					ListItem child;
					if((child = this.children[i]).onPointerPressed(x - this.x, y - this.y)) {
						this.focusedItem = child;
						if(this.focusedItem.pressable) {
							this.focusItem(this.focusedItem);
						}
						break;
					}
				}
			}

			this.touchStartY = y;
			this.lastTouchY = this.touchStartY;
			this.touchDownTime = System.currentTimeMillis();
			this.flinging = false;
			return true;
		}
		else {
			return false;
		}
	}

	public final boolean onPointerReleased(int x, int y) {
		if(this.touchStartY != -1 && this.containsPoint(x, y)) {
			int dragDistance = 0;
			long dragDuration = 0L;
			// Velocity comes from the whole press-to-release drag, divided by its elapsed time.
			if(this.scrollable) {
				this.flingStartTime = System.currentTimeMillis();
				this.flingDuration = 1500.0;
				dragDuration = this.flingStartTime - this.touchDownTime;
				dragDistance = y - this.touchStartY;
				this.velocity = (double)dragDistance / dragDuration;
				this.deceleration = -this.velocity / this.flingDuration;
			}

			// Moving more than 30 px within 250 ms starts a fling. The pressed child is released
			// with (-1, -1) and focus is cleared, so this branch calls no activate. dragDistance
			// stays 0 when not scrollable, so a fling cannot start then.
			if(Math.abs(dragDistance) > 30 && dragDuration <= 250L) {
				if(this.focusedItem != null) {
					this.focusedItem.onPointerReleased(-1, -1);
					this.focusedItem = null;
					this.clearFocus();
				}

				this.flinging = dragDuration > 0L;
			}
			else if(this.children != null) {
				for(int i = 0; i < this.children.length; ++i) {
					ListItem child;
					// The child that accepts the release acts only if it was the press target. A
					// pressable one activates. A non-pressable one activates if already focused,
					// and otherwise only takes focus, so it needs a second tap to activate.
					if((child = this.children[i]).onPointerReleased(x - this.x, y - this.y)) {
						if(child == this.focusedItem && child.pressable) {
							child.activate();
						}
						else if(child == this.focusedItem && !child.pressable && child.focused) {
							child.activate();
						}
						else if(child == this.focusedItem && !child.pressable && !child.focused) {
							this.focusItem(child);
						}

						this.focusedItem = null;
						return true;
					}
				}
			}

			// Reached after a fling or when no child accepts the release; ends tracking.
			this.touchStartY = -1;
		}

		return false;
	}

	public final boolean onPointerDragged(int x, int y) {
		if(this.touchStartY != -1) {
			if(this.containsPoint(x, y)) {
				if(this.focusedItem != null) {
					// The press target keeps the gesture while it accepts the drag and the finger
					// stays within 20 px of the press point. Beyond that, its press is cancelled
					// with (-1, -1) and focus is cleared.
					if(this.focusedItem.onPointerDragged(x - this.x, y - this.y) && Math.abs(this.touchStartY - y) <= 20) {
						return true;
					}

					this.focusedItem.onPointerReleased(-1, -1);
					this.focusedItem = null;
					this.clearFocus();
				}

				if(this.scrollable) {
					if(this.focusedItem != null) {
						this.focusedItem.onPointerReleased(-1, -1);
						this.focusedItem = null;
						this.clearFocus();
					}

					// Scrolls by the movement since the last drag event, not since the press.
					this.scrollBy(y - this.lastTouchY);
					this.lastTouchY = y;
				}

				return true;
			}
			else {
				// Leaving the view cancels the press and ends tracking, so the later release does
				// nothing.
				if(this.focusedItem != null) {
					this.focusedItem.onPointerReleased(-1, -1);
					this.focusedItem = null;
					this.clearFocus();
				}

				this.touchStartY = -1;
				return false;
			}
		}
		else {
			return false;
		}
	}

	public final void releaseChildren() {
		super.releaseChildren();
	}
}

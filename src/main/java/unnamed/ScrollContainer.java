/*
 * Arranges child widgets into rows, scrolls them vertically, and tracks one selected item for key
 * and pointer input. onUpdate rebuilds the rows array from children, either one child per row or
 * packed rows when wrapLayout is set. It then totals contentLength, decides whether scrolling is
 * possible, sizes the scrollbar, and refreshes selection, highlight and item positions. The
 * selection is the pair groupIndex and itemIndex into rows, moved by the key handlers and by
 * pointer release. scrollOffsetY stays between -(contentLength-height) and 0; paint applies it as
 * a translation and applyScroll hands it to every item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollContainer extends Widget2
{
    /**
     * Vertical gap added below every row, including the last, both when summing contentLength and
     * when positioning items.
     */
    public int spacing=0;
    /**
     * Horizontal gap after an item in wrap layout, counted only while the padded item still fits.
     */
    public int padding=0;
    /**
     * Zero or negative: the content is drawn shifted up by its magnitude, never below
     * -(contentLength-height).
     */
    private int scrollOffsetY=0;
    private int scrollOffsetX=0;
    /**
     * Selected row in rows and selected item in that row; itemIndex is kept when the row changes
     * and is clamped to the new row's length.
     */
    private int groupIndex=0;
    private int itemIndex=0;
    private int contentLength=0;
    /**
     * Pixels moved per scroll step by keys and drags, and also the unit used to size the
     * scrollbar.
     */
    private int scrollStep=40;
    /**
     * Scrollbar geometry in container-local coordinates; paint translates by x and y before
     * drawing it.
     */
    private int scrollbarX=0;
    private int baseY=0;
    private int scrollbarLength=0;
    private int scrollbarY=0;

    public boolean scrollable;
    public boolean wrapLayout;

    public int layoutMode;

    /**
     * Starting at -1 keeps the scrollbar hidden until the first scroll, because the elapsed time
     * is then far beyond the visible window.
     */
    private long lastScrollTime=-1;
    private long scrollbarVisibleMillis=3000;

    /**
     * Child that accepted the current pointer press; cleared on release, on a long drag, or when
     * the pointer leaves.
     */
    private Widget pressedItem;
    /**
     * Y where the current pointer gesture began; -1 means no gesture is in progress.
     */
    private int dragStartY=-1;
    /**
     * Y at the last drag-driven scroll step, so each further 30 pixels of movement scrolls one
     * more step.
     */
    private int lastDragY=0;

    /**
     * Rows built by onUpdate; each ItemGroup's pageIndex holds the row width and pageCount the row
     * height. Null when there are no children.
     */
    private ItemGroup[] rows=null;

    public ScrollContainer(int x,int y,int width,int height,int spacing,int padding,boolean wrapLayout,int layoutMode,Widget[] items)
    {
        super(x,y,width,height);

        this.spacing=spacing;
        this.padding=padding;
        this.scrollOffsetY=0;
        this.contentLength=0;
        this.scrollable=false;
        this.wrapLayout=wrapLayout;
        this.layoutMode=layoutMode;

        baseY=0;

        // The 4-pixel-wide bar sits flush with the right edge.
        scrollbarX=(width-4-0);

        scrollbarY=baseY;

        if(items!=null)
        {
            for(int i=0;i<items.length;i++)
                addChild(items[i]);
        }

        // Builds rows and the scroll state; until this runs rows is null and nothing can be
        // selected.
        onUpdate();
    }

    public ScrollContainer(int x,int y,int width,int height,int spacing,Widget[] items)
    {
        this(x,y,width,height,spacing,0,false,0,items);
    }

    public ScrollContainer(int x,int y,int width,int height,int spacing,int layoutMode,Widget[] items)
    {
        this(x,y,width,height,spacing,0,false,layoutMode,items);
    }

    private void addRow(ItemGroup group) 
    {
        // A null group is ignored; each call copies into an array one slot longer, so rows is
        // always exactly sized.
        if(group==null)
            return;

        if (rows!=null) 
        {
            ItemGroup[] newRows=new ItemGroup[rows.length+1];

            System.arraycopy(rows,0,newRows,0,rows.length);

            newRows[rows.length]=group;

            rows=newRows;
        } 
        else
        {
            rows=new ItemGroup[1];
            rows[0]=group;
        }
    }

    /**
     * rows, contentLength, scrollability and item positions are recomputed only here, so this has
     * to be called after children or their sizes change.
     */
    public void onUpdate()
    { 
        int i;
        int groupWidth=0;
        int groupHeight=0;
        Widget item;
        contentLength=0;
        scrollable=false;

        rows=null;

        if(children!=null)
        {
            // Row being filled in wrap layout; the non-wrap branch replaces it for each child.
            ItemGroup group=new ItemGroup();

            for(i=0;i<children.length;i++)
            {
                if(wrapLayout)
                {
                    item=children[i];

                    int itemWidth;

                    // Example, width 100, padding 4, row width so far 60, item width 38: the
                    // padded 42 would reach 102, so the item counts as 38, reaches 98 and stays on
                    // this row.
                    if((item.width+padding)<=width)//only add padding if it does not make it exceed
                    {
                        //can safely add padding
                        if((groupWidth+item.width+padding)<=width)
                            itemWidth=item.width+padding;
                        else
                            itemWidth=item.width;
                    }
                    else
                        itemWidth=item.width;

                    // A row is closed only when the item overflows and the row already holds
                    // something, so an item wider than the container still gets placed, alone on a
                    // row.
                    if(groupWidth+itemWidth>width && group.items!=null)
                    {
                        group.pageIndex=groupWidth;//width
                        group.pageCount=groupHeight;//height
                        addRow(group);

                        contentLength+=groupHeight+spacing;

                        groupHeight=groupWidth=0;

                        group=new ItemGroup();
                    }

                    group.addItem(item);

                    groupHeight=Math.max(groupHeight,item.height);

                    groupWidth+=itemWidth;
                }
                else
                {
                    item=children[i];

                    // Without wrapping, every child becomes its own row, sized to that child.
                    contentLength+=item.height+spacing;

                    group=new ItemGroup();

                    group.addItem(item);

                    group.pageIndex=item.width;
                    group.pageCount=item.height;

                    addRow(group);
                }
            }

            //last group adjust size
            if(wrapLayout && group.items!=null)
            {
                // Adds the row still being filled after the loop; in non-wrap mode every row was
                // already added inside the loop.
                group.pageIndex=groupWidth;
                group.pageCount=groupHeight;
                addRow(group);
                contentLength+=groupHeight+spacing;
            }
        }

        //setup scrollbar
        if((height)<contentLength)
        {
            scrollable=true;

            //setup scrollbar info
            //figure how many scrollsteps needed to get to end
            int remainder=(int)(contentLength-(height));

            // Example, height 200, contentLength 500: a remainder of 300 gives 7 steps and a bar
            // of 200/7 = 28 pixels, inside the 15 to 170 limits.
            int scrollSteps=remainder/scrollStep;

            // Less than one full step of overflow would give zero steps and a division by zero
            // below.
            if(scrollSteps==0)
                scrollSteps=1;

            scrollbarLength=(int)((height)/scrollSteps);

            if(scrollbarLength<15)
                scrollbarLength=15;

            // Applied last, so in a container shorter than 45 pixels this cap overrides the
            // 15-pixel minimum.
            if(scrollbarLength>((height)-30))
                scrollbarLength=(height)-30;

            // Content may have shrunk since the last update; pulling the offset back keeps the end
            // of the content at the bottom edge.
            if(scrollOffsetY<-(contentLength-(height)))
                scrollOffsetY=-(contentLength-(height));
        }
        else
        {
            scrollable=false;
            scrollOffsetY=0;
        }

        // Pushes the possibly changed offset to the items, then fits the old selection to the new
        // rows before highlighting it and placing items.
        applyScroll();

        clampSelection();
        updateHighlight();
        positionItems();
    }

    private void clampSelection()
    {
        // Only upper bounds are clamped; this class never sets the indexes below zero, and a
        // non-null rows has at least one row.
        if(rows==null)
        {
            groupIndex=0;
            itemIndex=0;
            return;
        }

        if(groupIndex>=rows.length)
            groupIndex=rows.length-1;

        ItemGroup group=rows[groupIndex];

        if(itemIndex>=group.items.length)
            itemIndex=group.items.length-1;
    }

    //clear highlight of all items
    private void clearHighlight()
    {
        if(rows==null)
            return;

        int i,j;

        for(i=0;i<rows.length;i++)
        {
            ItemGroup group=rows[i];

            for(j=0;j<group.items.length;j++)
            {
                Widget item=group.items[j];

                // Inactive items keep whatever highlighted value they already have.
                if(item.active)
                    item.highlighted=false;
            }
        }
    }

    //highlight selected item
    private void updateHighlight()
    {
        // Clearing first leaves at most one active item highlighted: the selected one.
        clearHighlight();

        if(rows==null)
            return;

        if(groupIndex<0 || groupIndex>=rows.length)
            return;

        ItemGroup group=rows[groupIndex];

        if(itemIndex<0 || itemIndex>=group.items.length)
            return;

        Widget item=group.items[itemIndex];

        // An inactive selection leaves nothing highlighted, so getSelectedItem returns null for
        // it.
        if(item.active)
            item.highlighted=true;
    }

    private void updateScrollbar()
    {
        if(scrollable)
        {
            // Maps the offset proportionally onto the bar's travel. Example, height 200,
            // contentLength 500, bar 28, offset -150: 150*172/300 = 86.
            scrollbarY=baseY+((Math.abs(scrollOffsetY)*((height)-scrollbarLength))/(contentLength-(height)));

            lastScrollTime=System.currentTimeMillis();
        }
    }

    private void positionItems()
    {
        if(rows==null)
            return;

        ItemGroup group;
        Widget item;

        int i,j;

        int currentX=0;
        int currentY=0;
        int rowWidth=0;

        for(i=0;i<rows.length;i++)
        {
            group=rows[i];

            // Layout mode 1 centers each row horizontally using its stored width; mode 0 starts
            // every row at the left edge.
            if(layoutMode==1)
                currentX=(width-group.pageIndex)/2;

            for(j=0;j<group.items.length;j++)
            {
                item=group.items[j];

                // Mode 0 puts items at the row top, and mode 1 centers each vertically in the row
                // height; other modes leave anchors untouched. Anchors are unscrolled content
                // coordinates.
                if(layoutMode==0)
                    item.setAnchor(currentX,currentY);
                else if(layoutMode==1)
                    item.setAnchor(currentX,currentY+group.pageCount/2-item.height/2);

                int itemWidth=item.width;

                if(wrapLayout && rowWidth+item.width+padding<=width)
                    itemWidth+=padding;

                if(j==0)
                    rowWidth=0;

                currentX+=itemWidth;
                rowWidth+=itemWidth;
            }

            currentX=0;
            // Rows advance by height plus spacing, matching how contentLength was summed.
            currentY+=group.pageCount+spacing;
        }
    }

    private void applyScroll()
    {
        if(rows==null)
            return;

        int i,j;
        Widget item;

        for(i=0;i<rows.length;i++)
        {
            ItemGroup group=rows[i];

            for(j=0;j<group.items.length;j++)
            {
                item=group.items[j];

                // Items receive the negated offsets; for example, scrollOffsetY -120 gives a clip
                // origin y of 120.
                item.setClipOrigin(-scrollOffsetX,-scrollOffsetY);
            }
        }
    }

    /**
     * Moves one step toward the top, snapping to 0 when within a step: -30 becomes 0 and -130
     * becomes -90. Errors are printed and swallowed.
     */
    private void scrollTowardStart()
    {
        try
        {
            if(!scrollable)
                return;

            int requiredScroll=Math.abs(scrollOffsetY);

            if(requiredScroll<=scrollStep)
                scrollOffsetY=0;
            else
                scrollOffsetY+=scrollStep;

            applyScroll();
            updateScrollbar();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves one step toward the end without passing it. Example, height 200, contentLength 500:
     * -250 becomes -290 because 210 exceeds 200, then -290 snaps to -300 because 170 does not.
     */
    private void scrollTowardEnd()
	{
		try
		{
		    if(!scrollable)
                return;

            //check if the next scroll will take us passed the ending
	        if((int)(scrollOffsetY-scrollStep+contentLength)<=(height))
	            scrollOffsetY=-(int)(contentLength-(height));
	        else
	            scrollOffsetY-=scrollStep;

	        applyScroll();
	        updateScrollbar();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * When scrolling is possible, the selection moves to the previous row only if that row reports
	 * allLoaded; otherwise the view scrolls one step toward the start. Without scrolling, it
	 * simply steps up one row.
	 */
	private void moveSelectionUp()
	{
		try
		{
            if(scrollable)
            {
                boolean scrolled=true;

                if(groupIndex>0)
                {
                    ItemGroup prev=rows[groupIndex-1];

                    if(prev.allLoaded())
                    {
                        groupIndex--;
                        scrolled=false;
                    }
                }

                if(scrolled)
                {
                    if(Math.abs(scrollOffsetY)>scrollStep)
                        scrollOffsetY+=scrollStep;
                    else
                        scrollOffsetY=0;

                    applyScroll();
                    updateScrollbar();

                    // Reaching the top selects the first row; otherwise the previous row is tried
                    // again after the scroll.
                    if(scrollOffsetY==0)
                        groupIndex=0;
                    else if(groupIndex>0)
                    {
                        ItemGroup prev=rows[groupIndex-1];

                        if(prev.allLoaded())
                            groupIndex--;
                    }
                }
            }
            else if(groupIndex>0)
                groupIndex--;

            clampSelection();
	        updateHighlight();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors moveSelectionUp: moves to the next row when it reports allLoaded, else scrolls one
	 * step toward the end.
	 */
	private void moveSelectionDown()
	{
		try
		{
            if(scrollable)
            {
                boolean scrolled=true;

                if(groupIndex<rows.length-1)
                {
                    ItemGroup next=rows[groupIndex+1];

                    if(next.allLoaded())
                    {
                        groupIndex++;
                        scrolled=false;
                    }
                }

                if(scrolled)
                {
                    // Most negative offset allowed, where the end of the content meets the bottom
                    // edge.
                    int maxScroll=-(int)(contentLength-(height));

                    //check if the next scroll will take us passed the ending
                    if((int)(scrollOffsetY-scrollStep+contentLength)<=(height))
                        scrollOffsetY=maxScroll;
                    else
                        scrollOffsetY-=scrollStep;

                    applyScroll();
                    updateScrollbar();

                    // Reaching the end selects the last row; otherwise the next row is tried
                    // again.
                    if(scrollOffsetY==maxScroll)
                        groupIndex=rows.length-1;
                    else if(groupIndex<rows.length-1)
                    {
                        ItemGroup next=rows[groupIndex+1];

                        if(next.allLoaded())
                            groupIndex++;
                    }
                }
            }
            else if(groupIndex<rows.length-1)
                groupIndex++;

            // itemIndex carries over between rows, so it is clamped here to the new row's length.
            clampSelection();
            updateHighlight();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    private void moveItemLeft()
    {
        try
        {
            // Stops at the first item; there is no wrap to the previous row.
            if(itemIndex>0)
                itemIndex--;

            clampSelection();
            updateHighlight();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void moveItemRight()
    {
        try
        {
            ItemGroup group=rows[groupIndex];

            // Stops at the row's last item; there is no wrap to the next row.
            if(itemIndex<group.items.length-1)
                itemIndex++;

            clampSelection();
            updateHighlight();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the item only if it is both active and highlighted, so after a drag clears
     * highlights this returns null until the selection is re-highlighted.
     */
    public Widget getSelectedItem()
    {
        if(rows==null || groupIndex<0 || groupIndex>=rows.length)
            return(null);

        ItemGroup group=rows[groupIndex];

        if(itemIndex<0 || itemIndex>=group.items.length)
            return(null);

        Widget item=group.items[itemIndex];

        if(!item.active || !item.highlighted)
            return(null);

        return(item);
    }

    private int[] indexOf(Widget item)
    {
        // The result is {row, position} of the first identical item, or {-1, -1} when the item is
        // absent or rows is null.
        int[] out=new int[2];
        out[0]=-1;
        out[1]=-1;

        if(rows==null)
            return(out);

        for(int i=0;i<rows.length;i++)
        {
            ItemGroup group=rows[i];

            for(int j=0;j<group.items.length;j++)
            {
                Widget child=group.items[j];

                if(child==item)
                {
                    out[0]=i;
                    out[1]=j;
                    return(out);
                }
            }
        }

        return(out);
    }

    private void selectItem(Widget item)
    {
        int[] w=indexOf(item);

        int index=w[1];
        // This local shadows the field, which is why the assignments below use this.
        int groupIndex=w[0];

        // An item not found leaves the selection unchanged, but the highlight is still refreshed.
        if(index!=-1 && groupIndex!=-1)
        {
            this.itemIndex=index;
            this.groupIndex=groupIndex;
        }

        updateHighlight();
    }

    //returns true and selects the item if it is an active child
    public boolean focusItem(Widget widget)
    {
        // Searches children rather than rows and requires the child to be active; any other widget
        // returns false and changes nothing.
        if(children!=null)
        {
            for(int i=0;i<children.length;i++)
            {
                Widget child=children[i];

                if(child==widget && child.active)
                {
                    selectItem(child);
                    return(true);
                }
            }
        }

        return(false);
    }

    private void drawScrollbar(Graphics g)
    {
        // Draws only within scrollbarVisibleMillis of the last scroll, in local coordinates, so
        // the caller must already have translated to the container origin.
        if(scrollable && (System.currentTimeMillis()-lastScrollTime)<=scrollbarVisibleMillis)
        {
            //draw scrollbar
            GraphicsUtil.fillBar(g,scrollbarX,scrollbarY,4,scrollbarLength);
        }
    }

    public void onKeyPressed(int key)
    {
        // Key -5 only marks the selected item pressed; activation waits for the release.
        switch(key)
        {
            case -5:
                Widget item=getSelectedItem();
                if(item!=null)
                    item.pressed=true;
                break;
        }
    }

    public void onKeyReleased(int key)
    {
        // Releasing -5 clears pressed and activates the item; -1 and -2 change rows, while -3 and
        // -4 move within a row.
        switch(key)
        {
            case -5:
                Widget item=getSelectedItem();

                if(item!=null)
                {
                    item.pressed=false;
                    item.onActivate();
                }
                break;

            case -1:
                moveSelectionUp();
                break;

            case -2:
                moveSelectionDown();
                break;

            case -3:
                moveItemLeft();
                break;

            case -4:
                moveItemRight();
                break;
        }
    }

    public void paint(Graphics g)
    {
        try
        {
            //setup the clipping
            g.setClip(x,y,width,height);

            // A bgColor of -1 means no background fill.
            if(bgColor!=-1)
            {
                g.setColor(bgColor);
                g.fillRect(x,y,width,height);
            }

            // Translating by the position and then by scrollOffsetY draws the children scrolled;
            // the translations are undone in reverse order.
            if(children!=null)
            {
                //translate to get to the top left of the UIView
                g.translate(x,y);

                //translate to scroll --> can only be y
                g.translate(0,scrollOffsetY);

                //paint all the children
                for(int i=0;i<children.length;i++)
                    children[i].paint(g);

                //undo translate
                g.translate(0,-scrollOffsetY);

                //undo translate
                g.translate(-x,-y);
            }
        }
        catch(Exception e)
        {
            Logger.error("UIView.paint error",e);
        }

        // The scrollbar gets a fresh clip and only the position translation, so it stays fixed
        // while the content scrolls.
        g.setClip(x+0,y+0,width,height);

        //translate to get to the top left of the UIView
        g.translate(x+0,y+0);

        drawScrollbar(g);

        //undo the translate
        g.translate(-(x+0),-(y+0));
    }

    public boolean onPointerPressed(int x,int y)
    {
        // Any press inside starts a gesture even if no child accepts it; the first child whose
        // pressAt returns true becomes pressedItem.
        if(contains(x,y))
        {
            int i;
            Widget item;

            if(children!=null)
            {
                for(i=0;i<children.length;i++)
                {
                    item=children[i];

                    // Converts to content coordinates; because scrollOffsetY is negative, the
                    // scrolled distance is added. Example, container y 50, offset -120, pointer y
                    // 80: 80 - 50 + 120 = 150.
                    if(item.pressAt(x-this.x-scrollOffsetX,y-this.y-scrollOffsetY))
                    {
                        pressedItem=item;
                        break;
                    }
                }
            }

            dragStartY=y;
            lastDragY=y;
            return(true);
        }

        return(false);
    }

    public boolean onPointerReleased(int x,int y)
    {
        // Acts only for a gesture that began inside and also ends inside.
        if(dragStartY!=-1 && contains(x,y))
        {
            if(pressedItem!=null)
            {
                pressedItem.releaseAt(x-this.x-scrollOffsetX,y-this.y-scrollOffsetY);

                // Read before selectItem, so activation happens only when the released item was
                // already the highlighted selection: a first tap selects, a second tap activates.
                Widget selected=getSelectedItem();

                if(pressedItem==selected)
                    pressedItem.onActivate();

                //select this pressed item
                selectItem(pressedItem);
                pressedItem=null;

                return(true);
            }

            // A release with no pressed item ends the gesture here.
            dragStartY=-1;
        }

        return(false);
    }

    public boolean onPointerDragged(int x,int y)
    {
        if(dragStartY!=-1)
        {
            if(contains(x,y))
            {
                // Pointer still inside view
                // Check if we're still on an item
                if(pressedItem!=null)
                {
                    boolean onItem=pressedItem.containsPoint(x-this.x-scrollOffsetX,y-this.y-scrollOffsetY);

                    // While the pointer is within 30 pixels of the start and still over the
                    // pressed item, the drag counts as part of the tap and is ignored.
                    if(onItem && Math.abs(dragStartY-y)<30)
                    {
                        //still on the same item, remain inactive for now
                        return(false);
                    }

                    // We've moved to a different item (or intentionally dragging)
                    pressedItem.releaseAt(-1,-1);
                    // The press is cancelled by releasing at (-1,-1); highlights are cleared too,
                    // so getSelectedItem returns null afterwards.
                    pressedItem=null;

                    //clear all highlight
                    clearHighlight();
                }

                //check if need to scroll
                if(scrollable)
                {
                    // Each 30 pixels moved since lastDragY scrolls one step: moving down scrolls
                    // toward the start, moving up toward the end.
                    if(lastDragY<y && Math.abs(lastDragY-y)>=30)
                    {
                        scrollTowardStart();
                        lastDragY=y;
                    }
                    else if(lastDragY>y && Math.abs(lastDragY-y)>=30)
                    {
                        scrollTowardEnd();
                        lastDragY=y;
                    }
                }
            }
            else
            {
                // Pointer has left the entire ScrollContainer area
                if(pressedItem!=null)
                {
                    // Leaving the container cancels the press and ends the gesture.
                    pressedItem.releaseAt(-1,-1);
                    pressedItem=null;
                }

                dragStartY=-1;
            }
        }

        // Drags are never reported as consumed.
        return(false);
    }

    public void destroyChildren()
    {
        super.destroyChildren();
    }
}

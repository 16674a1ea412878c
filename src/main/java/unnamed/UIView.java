/*
 * Container for ListItem children inside a rectangle given in its parent's coordinates; children
 * are painted and hit-tested relative to the view's top-left corner. The children array is
 * replaced by a new copy on every add and remove. A pointer press records the child that accepts
 * it in focusedChild, a release inside the view activates that child if the child accepts the
 * release, and a drag outside the view cancels it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class UIView
{
    /**
     * All bounds stay -1 until setPosition and setSize run, as with the no-argument constructor.
     */
    public int x        = -1;
    public int y        = -1;
    public int width    = -1;
    public int height   = -1;

    /**
     * -1 means no fill in paint.
     */
    public int backgroundColor = -1;

    public ListItem[] children = null;
    /**
     * Set by a press that a child accepts; cleared on a release inside the view or a drag outside
     * it.
     */
    public ListItem focusedChild = null;

    public int state = -1;

    public UIView(int x, int y, int width, int height)
    {
        setPosition(x, y);
        setSize(width, height);
    }

    public UIView()
    {
        this(-1, -1, -1, -1);
    }

    /**
     * Every child gets the view's full size as the area it is shown in.
     */
    public final void setSize(int width, int height)
    {
        this.width  = width;
        this.height = height;
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                children[i].setBounds(width, height);
            }
        }
    }
    public final void setPosition(int x, int y) 
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Disposes every child and drops the array; does nothing when there are no children.
     */
    public void releaseChildren()
    {
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                children[i].dispose();
            }
            children = null;
        }
    }

    public void onInit()
    {
    }

    /**
     * A null child is ignored. The array grows by one with a full copy on each call, and the new
     * child is shown within the view's size.
     */
    public final void addChild(ListItem child)
    {
        if (child == null) return;
        if (children != null)
        {
            ListItem[] newArray = new ListItem[children.length + 1];
            System.arraycopy(children, 0, newArray, 0, children.length);
            newArray[children.length] = child;
            children = newArray;
        }
        else children = new ListItem[] { child };
        child.setBounds(width, height);
    }

    public final void removeChild(ListItem child)
    {
        // A null or unknown child gives -1 and is ignored. Order is kept: removing b from [a, b,
        // c] copies a, then c, into a two-element array.
        int index = indexOfChild(child);
        if (index != -1)
        {
            ListItem[] newArray = new ListItem[children.length - 1];
            System.arraycopy(children, 0, newArray, 0, index);
            System.arraycopy(children, index + 1, newArray, index, children.length - index - 1);
            children = newArray;
            child.dispose();
        }
    }

    public final void disposeChildren()
    {
        if(children != null) {
            for (int i = 0; i < children.length; i++)
            {
                children[i].dispose();
            }
            children = null;
        }
    }

    public final int indexOfChild(ListItem child)
    {
        if (children != null && child != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                // Matches by reference, not equals.
                if (children[i] == child) return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first child with that id, or null.
     */
    public final ListItem findChildByType(int id) {
        if(children != null) {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i].id == id) return children[i];
            }
        }
        return null;
    }

    public void paint(Graphics g)
    {
        // Clip and translation are saved so the parent's graphics state is restored even after a
        // child throws.
        int clipX   = g.getClipX();
        int clipY   = g.getClipY();
        int clipW   = g.getClipWidth();
        int clipH   = g.getClipHeight();
        int transX  = g.getTranslateX();
        int transY  = g.getTranslateY();
        // clipRect intersects the current clip, so children never draw outside both the view and
        // the caller's clip.
        g.clipRect(x, y, width, height);
        try
        {
            if (backgroundColor != -1)
            {
                g.setColor(backgroundColor);
                g.fillRect(x, y, width, height);
            }
            if (children != null)
            {
                g.translate(x, y);
                for (int i = 0; i < children.length; i++)
                {
                    children[i].paint(g);
                }
                // Translating by the difference returns to the saved translation even if a child
                // left it changed.
                g.translate(transX - g.getTranslateX(), transY - g.getTranslateY());
            }
        }
        catch (Exception e)
        {
            Log.error("UIView.paint Exception:", e);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void show()
    {
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                // Ticks each child in array order.
                children[i].tick();
            }
        }
    }

    public final boolean containsPoint(int xx, int yy)
    {
        // Half-open bounds: x 10 with width 20 accepts 10 through 29.
        if (xx >= x && yy >= y && xx < x + this.width && yy < y + this.height) return true;
        return false;
    }

    public void onKeyReleased(int keyCode)
    {
    }

    public void onKeyPressed(int keyCode)
    {
    }

    /**
     * Children are tried last to first, so the one painted on top gets the press first, with
     * coordinates relative to the view. Any point inside the view returns true even if no child
     * takes it.
     */
    public boolean onPointerPressed(int xx, int yy)
    {
        if (containsPoint(xx, yy))
        {
            if (children != null)
            {
                for (int i = children.length - 1; i >= 0; i--)
                {
                    if (children[i].onPointerPressed(xx - x, yy - y))
                    {
                        focusedChild = children[i];
                        return true;
                    }
                }
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * A release outside the view returns false and leaves focusedChild set.
     */
    public boolean onPointerReleased(int xx, int yy)
    {
        int x = 0;
        int y = 0;
        if (containsPoint(xx, yy))
        {
            x = xx - this.x;
            y = yy - this.y;
            if (focusedChild != null)
            {
                if (focusedChild.onPointerReleased(x, y))
                {
                    focusedChild.activate();
                }
                focusedChild = null;
            }
            return true;
        }
        return false;
    }

    /**
     * A drag inside the view returns true and does nothing else; outside, the focused child gets
     * (-1, -1) and focus is dropped.
     */
    public boolean onPointerDragged(int xx, int yy) {
        if(containsPoint(xx, yy)) {
            return true;
        } 
        if(focusedChild != null) {
            if(!containsPoint(xx, yy)) {
                focusedChild.onPointerDragged(-1, -1);
                focusedChild = null;
            }
        }
        return false;
    }
}

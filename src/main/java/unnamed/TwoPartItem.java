/*
 * Draws a list row made of an optional icon and two text blocks, either stacked or with only the
 * first shown, depending on layout. setSize and measure both size the row: setSize splits the
 * height into equal halves, and measure grows it to fit the text and icon. updateStyle fetches a
 * background image from Icons for styles 2 and 4, and paint draws that image or a solid fill
 * behind the focused row. setFocused swaps the text colours, and dispose releases the image key.
 * The icon position and text offsets only change when setSize, measure or updateStyle runs a
 * layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Referenced classes of package unnamed:
//            ListItem, TextBlock, Icons, TileImages,
//            AppSettings

public class TwoPartItem extends ListItem
{

    /**
     * Both text blocks and compact are set before setSize, because setSize reads compact and
     * resizes and lays out the blocks. layoutMode goes into the private layout field, which
     * nothing else assigns, so the layout is fixed for the item's life.
     */
    public TwoPartItem(int x, int y, int w, int h, int layoutMode)
    {
        compact = true;
        shadow = true;
        cacheKey = null;
        layout = layoutMode;
        style = 0;
        first = new TextBlock(0, 0, 0, 0);
        first.setArea(w, h);
        first.alignment = 0;
        second = new TextBlock(0, 0, 0, 0);
        second.setArea(w, h);
        second.alignment = 0;
        normalBorder = 0xdae1e8;
        focusBorder = 0x154572;
        normalColor1 = 0;
        focusColor1 = 0xffffff;
        normalColor2 = 0xaaaaaa;
        focusColor2 = 0xffffff;
        setSize(w, h);
        setPosition(x, y);
    }

    /**
     * The row height is the sum of the text heights (only the first text with layout 1), raised to
     * fit the icon plus 4 and then to the minimum. For example, an icon 32 high with texts of 15
     * and 12 gives max(27, 36) = 36, or 38 when the 38 minimum applies.
     */
    public final void measure()
    {
        layoutToContent();
        int i = 0;
        first.measure();
        i += first.height;
        if(layout == 0)
        {
            second.measure();
            i += second.height;
        }
        if(icon != null)
            i = Math.max(i, icon.getHeight() + 4);
        // minimum row height
        if(AppSettings.getInstance().componentSize == 1 && compact)
            i = Math.max(i, 38);
        else
            i = Math.max(i, 20);
        // The result is at least 38 when componentSize is 1 and the item is compact, otherwise at
        // least 20.
        height = i;
        first.setArea(width, height);
        second.setArea(width, height);
    }

    /**
     * The requested height is raised to the same minimum as in measure, and width and height are
     * then read back as left by super.setSize. For example, h 30 with componentSize 1 and compact
     * gives 38, with each text part 19 high and the second starting at y 19.
     */
    public final void setSize(int w, int h)
    {
        int newHeight = 0;
        if(AppSettings.getInstance().componentSize == 1 && compact)
            newHeight = Math.max(h, 38);
        else
            newHeight = Math.max(h, 20);
        super.setSize(w, newHeight);
        first.setArea(width, height);
        second.setArea(width, height);
        layoutToHalves();
    }

    /**
     * Lays out with content heights and refreshes both text parts, then replaces the background
     * image. Only styles 2 and 4 get an image, 2 pixels smaller each way so it fits inside the
     * border; other styles leave backgroundImage null. The image size follows the width and height
     * at the time of the call.
     */
    public final void updateStyle()
    {
        layoutToContent();
        first.refresh();
        second.refresh();
        // The old key is released before it is dropped.
        if(cacheKey != null)
        {
            Icons.release(cacheKey);
            cacheKey = null;
        }
        backgroundImage = null;
        if(style == 2)
        {
            backgroundImage = Icons.getImage(0x058cf5, width - 2, height - 2);
            // The key is built from the same colour and size as the image, so the later
            // Icons.release call gets the key that matches this image.
            cacheKey = Icons.getKey(0x058cf5, width - 2, height - 2);
        } else
        if(style == 4)
        {
            backgroundImage = Icons.getImage(0xcbcbcb, width - 2, height - 2);
            cacheKey = Icons.getKey(0xcbcbcb, width - 2, height - 2);
        }
    }

    // Places the text parts using their own heights.
    private void layoutToContent()
    {
        int i = 0;
        int indent;
        if(icon != null)
        {
            iconX = 2;
            iconY = (height - icon.getHeight()) / 2;
            indent = 2 + icon.getWidth() + 2;
        } else
        {
            indent = 4;
        }
        // With layout 0 the second part starts right under the first part's current height. With
        // layout 1 the second part is given zero size so it takes no room.
        if(layout == 0)
        {
            first.setSize(width - indent, first.height);
            firstOffsetX = indent;
            firstOffsetY = 0;
            second.setSize(width - indent, second.height);
            secondOffsetX = indent;
            secondOffsetY = first.height;
        } else
        if(layout == 1)
        {
            first.setSize(width - indent, height);
            firstOffsetX = indent;
            firstOffsetY = 0;
            second.setSize(0, 0);
            secondOffsetX = 0;
            secondOffsetY = 0;
        }
    }

    // Places the text parts so each takes half of the item's height.
    private void layoutToHalves()
    {
        int i = 0;
        int indent;
        if(icon != null)
        {
            iconX = 2;
            iconY = (height - icon.getHeight()) / 2;
            indent = 2 + icon.getWidth() + 2;
        } else
        {
            indent = 4;
        }
        if(layout == 0)
        {
            // Integer halving: a height of 39 gives two parts 19 high with the second at y 19,
            // leaving the bottom pixel unused.
            first.setSize(width - indent, height / 2);
            firstOffsetX = indent;
            firstOffsetY = 0;
            second.setSize(width - indent, height / 2);
            secondOffsetX = indent;
            secondOffsetY = height / 2;
        } else
        if(layout == 1)
        {
            first.setSize(width - indent, height);
            firstOffsetX = indent;
            firstOffsetY = 0;
            second.setSize(0, 0);
            secondOffsetX = 0;
            secondOffsetY = 0;
        }
    }

    /**
     * Each text part's colour is taken from the matching normal or focus field after
     * super.setFocused updates focused, so later changes to those fields only show after the next
     * call.
     */
    public final void setFocused(boolean flag)
    {
        super.setFocused(flag);
        if(focused)
        {
            first.color = focusColor1;
            second.color = focusColor2;
        } else
        {
            first.color = normalColor1;
            second.color = normalColor2;
        }
    }

    /**
     * Draws in order: background colour, focused style fill, icon, text parts, border and shadow.
     * Every translate is undone right after its drawing, and the saved clip is restored at the
     * end.
     */
    public final void paint(Graphics g)
    {
        if(visible)
        {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int translateX = g.getTranslateX();
            int translateY = g.getTranslateY();
            // clipRect intersects with the current clip, so the row never draws outside the area
            // the caller allowed.
            g.clipRect(x, y, width, height);
            // A backgroundColor of -1 means no fill.
            if(backgroundColor != -1)
            {
                g.setColor(backgroundColor);
                g.fillRect(x, y, width, height);
            }
            // Styles 2 and 4 use the cached image when updateStyle made one and otherwise fill
            // with the same colour. Styles 1 and 3 always fill, and any other style draws nothing
            // behind the focused row.
            if(focused)
            {
                if(style == 2)
                {
                    if(backgroundImage != null)
                        g.drawImage(backgroundImage, x + 1, y + 1, 20);
                    else
                    {
                        g.setColor(0x058cf5);
                        g.fillRect(x + 1, y + 1, width - 2, height - 2);
                    }
                } else
                if(style == 4)
                {
                    if(backgroundImage != null)
                        g.drawImage(backgroundImage, x + 1, y + 1, 20);
                    else
                    {
                        g.setColor(0xcbcbcb);
                        g.fillRect(x + 1, y + 1, width - 2, height - 2);
                    }
                } else
                if(style == 1)
                {
                    g.setColor(0x058cf5);
                    g.fillRect(x + 1, y + 1, width - 2, height - 2);
                } else
                if(style == 3)
                {
                    g.setColor(0xcbcbcb);
                    g.fillRect(x + 1, y + 1, width - 2, height - 2);
                }
            }
            if(icon != null)
            {
                g.translate(x, y);
                g.drawImage(icon, iconX, iconY, 20);
                // translate is relative, so moving by the difference from the saved values returns
                // the origin to where it was before.
                g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
            }
            if(layout == 0)
            {
                if(first != null)
                {
                    g.translate(x + firstOffsetX, y + firstOffsetY);
                    first.paint(g);
                    g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
                }
                if(second != null)
                {
                    g.translate(x + secondOffsetX, y + secondOffsetY);
                    second.paint(g);
                    g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
                }
            } else
            if(layout == 1 && first != null)
            {
                g.translate(x + firstOffsetX, y + firstOffsetY);
                first.paint(g);
                g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
            }
            if(focused)
                g.setColor(focusBorder);
            else
                g.setColor(normalBorder);
            // width - 1 and height - 1 are used because drawRect covers one extra pixel in each
            // direction.
            g.drawRect(x, y, width - 1, height - 1);
            if(focused && shadow)
                TileImages.drawShadeTiles(g, x, y, width, height);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Releases the image key before dropping references. Afterwards the text parts are null, so
     * measure, setSize and updateStyle must not be called again.
     */
    public final void dispose()
    {
        icon = null;
        if(cacheKey != null)
        {
            Icons.release(cacheKey);
            cacheKey = null;
        }
        backgroundImage = null;
        first = null;
        second = null;
        super.dispose();
    }

    public Image icon;
    /**
     * Icon position relative to the row, set by the layout methods.
     */
    private int iconX;
    private int iconY;
    /**
     * Origins of the text parts relative to the row, set by the layout methods.
     */
    private int firstOffsetX;
    private int firstOffsetY;
    private int secondOffsetX;
    private int secondOffsetY;
    /**
     * When true and componentSize is 1, the minimum height is 38 instead of 20.
     */
    public boolean compact;
    public TextBlock first;
    public TextBlock second;
    /**
     * Colours that setFocused gives the first (1) and second (2) text parts in the normal and
     * focused states.
     */
    public int normalColor1;
    public int focusColor1;
    public int normalColor2;
    public int focusColor2;
    // 0: two stacked text parts, 1: first text part only
    private int layout;
    public int normalBorder;
    public int focusBorder;
    /**
     * Chooses the focused background: 1 and 2 blue, 3 and 4 grey, with 2 and 4 drawn from a cached
     * image when one exists.
     */
    public int style;
    private Image backgroundImage;
    /**
     * Key of the Icons entry behind backgroundImage, or null when none is held.
     */
    private String cacheKey;
}

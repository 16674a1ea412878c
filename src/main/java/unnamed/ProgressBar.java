/*
 * Draws a bordered box whose left share is filled, with a solid color or, in fill mode 1, with a
 * cached image sized to the inside of the border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends ListItem {
    public int borderColor;
    public int fillMode;
    private Image image;
    private String imageKey = null;
    /**
     * Share of the width to fill, meant as 0 to 1; width 100 and 0.25 fill the first 25 pixels.
     */
    public double fraction = 0.0D;


    public ProgressBar(int x, int y, int width, int height, int mode) {
        selectable = false;
        fillMode = mode;
        borderColor = 1394034;
        backgroundColor = 16777215;
        setSize(width, height);
        setPosition(x, y);
    }


    /**
     * Call after setSize, since the image is requested at width-2 by height-2; the previous key is
     * released first so the old cache entry is not kept.
     */
    public final void loadImage() {
        if (imageKey != null) {
            Icons.release(imageKey);
            imageKey = null;
        }

        image = null;

        if (fillMode == 1) {
            image = Icons.getImage(363765, width - 2, height - 2);
            imageKey = Icons.getKey(363765, width - 2, height - 2);
        }
    }


    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        // The caller's clip is saved here and restored at the end.
        int x = g.getClipX();
        int y = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();
        g.clipRect(this.x, this.y, width, height);

        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(this.x, this.y, width, height);
        }

        g.setColor(borderColor);
        g.drawRect(this.x, this.y, width - 1, height - 1);
        // Narrows the clip to the filled share; the cast truncates, so width 99 at 0.5 gives 49
        // pixels.
        g.clipRect(this.x, this.y, (int) (width * fraction), height);

        if (fillMode == 1 && image != null) {
            // Anchor 20 is TOP|LEFT in MIDP Graphics.
            g.drawImage(image, this.x + 1, this.y + 1, 20);
        } else {
            g.setColor(363765);
            g.fillRect(this.x + 1, this.y + 1, width - 2, height - 2);
        }

        g.setClip(x, y, w, h);
    }


    /**
     * Gives back the cached image by its key before the base dispose.
     */
    public final void dispose() {
        if (imageKey != null) {
            Icons.release(imageKey);
            imageKey = null;
        }

        image = null;
        super.dispose();
    }
}

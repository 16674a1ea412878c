/*
 * A checkbox widget: a 13x13 icon taken from a strip of frames, with a label trimmed to fit beside
 * it. setSize fixes width and height and then calls relayout, which trims the label to the new
 * width. setAnchor places the icon and text centred vertically in the current height, so it should
 * run after sizing. Activating the item calls toggle, which flips checked while toggleable is set;
 * the constructor sets toggleable and nothing here clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckItem extends Widget {
    private String label;
    private String text;
    private TextFont font;
    private boolean toggleable;
    private int fontHeight;
    private int iconSize;
    private int iconX;
    private int iconY;
    private int textX;
    private FrameAnimation icon;
    private int textY;
    public boolean checked;

    public CheckItem(String label, boolean checked) {
        this.font = PlatformConfig.getInstance().smallFont;
        this.toggleable = true;
        this.icon = null;
        this.checked = false;
        this.checked = checked;
        this.label = label;
        this.highlighted = false;
        super.setActive(true);
        this.iconSize = 13;
        // The checkbox sheet is cut into 13x13 frames, which paint picks by index as listed below;
        // iconSize must match this frame size for the layout sums to hold.
        this.icon = new FrameAnimation(Icons.getIcon(Icons.CHECKBOX), 13, 13);
        this.fontHeight = this.font.getHeight();
        this.relayout();
    }

    public final void paint(Graphics g) {
        if (this.visible) {
            // frames: 0 normal, 1 checked, 2 pressed, 3 highlighted
            if (this.pressed) {
                this.icon.frame = 2;
                this.icon.paint(g);
            } else {
                this.icon.frame = 0;
                this.icon.paint(g);
            }

            // Frames are stacked in order: base (normal or pressed), then the highlight overlay,
            // then the check mark on top. Each later frame draws over the earlier ones, so
            // changing the order changes what shows.
            if (this.highlighted) {
                this.icon.frame = 3;
                this.icon.paint(g);
            }

            if (this.checked) {
                this.icon.frame = 1;
                this.icon.paint(g);
            }

            if (this.text != null) {
                // Mid-grey (0x808080) text; anchor 20 is Graphics.TOP | Graphics.LEFT, so textX
                // and textY are the top-left corner of the text.
                g.setColor(8421504);
                this.font.drawString(g, this.text, this.textX, this.textY, 20);
            }

        }
    }

    public final void onActivate() {
        this.toggle();
        super.onActivate();
    }

    public final void relayout() {
        if (this.label == null) {
            this.text = null;
            // With no label the widget shrinks to the bare icon, and the text is cleared so paint
            // skips it.
            super.setSize(this.iconSize, this.iconSize);
        } else {
            // Room left for the label is the width minus the icon and 12 px for the gap and
            // margin, e.g. width 200 leaves 200 - 13 - 12 = 175 px.
            this.text = TextUtil.truncateText(this.label, this.font, this.width - this.iconSize - 12);
            super.relayout();
        }

    }

    public final void setAnchor(int x, int y) {
        super.setAnchor(x, y);
        // Centres the icon in the widget height, e.g. y 100 and height 26 give 100 + 13 - 6 = 107;
        // textY uses the same sum with the font height.
        this.iconY = y + this.height / 2 - this.iconSize / 2;
        this.iconX = x;
        this.textX = x + this.iconSize + 6;
        this.textY = y + this.height / 2 - this.fontHeight / 2;
        this.icon.setPosition(this.iconX, this.iconY);
    }

    public final void setSize(int w, int h) {
        int w1 = this.width;
        // The old width is kept unless the new one is wider than icon plus 12 (25 px), so a tiny
        // or zero width is ignored; the requested height is never used.
        if (w > this.iconSize + 12) {
            w1 = w;
        }

        // Height is at least the icon or the font plus 6, with a floor of 46 px when pageSize is 1
        // and 26 px otherwise.
        int h1 = Math.max(this.iconSize, this.fontHeight + 6);
        if (Settings.getInstance().pageSize == 1) {
            h1 = Math.max(h1, 46);
        } else {
            h1 = Math.max(h1, 26);
        }

        super.setSize(w1, h1);
        // Relayout after resizing so the label is trimmed to the new width.
        this.relayout();
    }

    public final void toggle() {
        if (this.toggleable) {
            if (this.checked) {
                this.checked = false;
            } else {
                this.checked = true;
            }
        }

    }

    public final void setChecked(boolean checked) {
        if (this.toggleable) {
            this.checked = checked;
        }

    }
}

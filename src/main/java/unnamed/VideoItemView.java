/*
 * A list row with two stacked wrapped-text labels and an optional strip at its bottom-right corner
 * holding a left icon, left text, right icon and right text. setSize clamps the height and splits
 * the space above the strip evenly between the labels. layout instead stacks the labels at their
 * own measured heights and grows the row to fit. updateContent fills missing strip texts with "0"
 * before laying out, and setFocused swaps label and text colours. paint draws everything inside
 * the row's clip and then restores the caller's clip and translation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VideoItemView extends ListItem {

    public boolean showIcons = true;

    public WrappedTextItem leftLabel;
    private int labelOffsetX;
    private int labelOffsetY;
    public WrappedTextItem rightLabel;
    private int labelOffsetX2;
    private int labelOffsetY2;
    public int normalLeftColor;
    public int normalRightColor;

    public String leftText;

    public String rightText;

    public int normalIconColor;
    public int focusedIconColor;
    public int backgroundColor;
    public int focusColor;
    public FontWrapper textFont;
    public int normalTextColor;
    public int focusedTextColor;
    /**
     * Colour of the strip texts; only setFocused assigns it.
     */
    private int currentTextColor;
    private Image leftIcon;

    private Image rightIcon;

    /**
     * Strip height and width as last computed by layoutIcons; paint uses them to anchor the strip
     * to the bottom-right corner.
     */
    private int iconsHeight;
    private int textsWidth;
    private int leftIconX;
    private int leftIconY;
    private int rightIconX;
    private int rightIconY;
    private int rightTextX;
    private int rightTextY;
    private int leftTextX;
    private int leftTextY;

    public VideoItemView(int x, int y, int w, int h) {
        leftLabel = new WrappedTextItem(0, 0, 0, 0);
        leftLabel.setBounds(w, h);
        leftLabel.maxLines = 0;
        leftLabel.font = Theme.getInstance().font;
        leftLabel.align = 0;
        rightLabel = new WrappedTextItem(0, 0, 0, 0);
        rightLabel.setBounds(w, h);
        rightLabel.maxLines = 0;
        rightLabel.font = Theme.getInstance().font;
        rightLabel.align = 0;
        textFont = Theme.getInstance().font;
        backgroundColor = 14344680;
        focusColor = 1394034;
        normalLeftColor = 2840698;
        normalRightColor = 2840698;
        normalIconColor = 0;
        focusedIconColor = 0;
        normalTextColor = 9021638;
        focusedTextColor = 9021638;
        leftIcon = Icons.getIcon(Icons.LEFT_ICON);
        rightIcon = Icons.getIcon(Icons.RIGHT_ICON);
        // setSize runs layoutCentered, which needs both labels to exist, so the labels are built
        // before this call.
        setSize(w, h);
        setPosition(x, y);
    }

    /**
     * Takes the tallest of the two icons and the font, each plus 4 pixels of padding, or 0 when
     * the strip is hidden; for example a 16-pixel icon and a 14-pixel font give 20.
     */
    private int getIconsHeight() {
        int h = 0;
        if (showIcons) {
            if (rightIcon != null) {
                h = Math.max(h, rightIcon.getHeight() + 4);
            }
            if (leftIcon != null) {
                h = Math.max(h, leftIcon.getHeight() + 4);
            }
            if (textFont != null) {
                h = Math.max(h, textFont.getHeight2() + 4);
            }
        }
        return h;
    }

    /**
     * Sums the width of each present part plus 4 pixels. This equals the x that layoutIcons
     * reaches after placing all four parts, so the strip ends exactly at the row's right edge.
     */
    private int getTextsWidth() {
        int iconsWidth = 0;
        if (showIcons) {
            if (leftIcon != null) {
                iconsWidth += leftIcon.getWidth() + 4;
            }
            if (leftText != null) {
                iconsWidth += textFont.stringWidth(leftText) + 4;
            }
            if (rightIcon != null) {
                iconsWidth += rightIcon.getWidth() + 4;
            }
            if (rightText != null) {
                iconsWidth += textFont.stringWidth(rightText) + 4;
            }
        }
        return iconsWidth;
    }

    /**
     * The height is both label heights plus the strip, but never below 38 when componentSize is 1, or
     * 20 otherwise.
     */
    public void layout() {
        layoutIcons();
        int h = 0;

        // Unlike setSize, this keeps each label at its own height, and the row grows to hold both
        // labels plus the strip.
        leftLabel.updateHeight();
        h += leftLabel.height;

        rightLabel.updateHeight();
        h += rightLabel.height;
        h += getIconsHeight();
        if(AppSettings.getInstance().componentSize == 1 ){
            height = Math.max(h, 38);
        }else{
            height = Math.max(h, 20);
        }
        leftLabel.setBounds(width, height);
        rightLabel.setBounds(width, height);

    }

    public void setSize(int w, int h) {
        if(AppSettings.getInstance().componentSize == 1 ){
            h = Math.max(h, 38);
        }else{
            h = Math.max(h, 20);
        }
        super.setSize(w, h);
        leftLabel.setBounds(width, height);
        rightLabel.setBounds(width, height);
        layoutCentered();
    }

    public void updateContent() {
        // Missing texts become "0", so the strip always shows both texts and layoutIcons places
        // both.
        if (rightText == null) rightText = "0";
        if (leftText == null) leftText = "0";
        layoutIcons();
        leftLabel.layoutLines();
        rightLabel.layoutLines();
    }

    private void layoutIcons() {
        // Both labels span the width minus the 4-pixel left inset, and the right label starts
        // directly below the left label's current height.
        leftLabel.setSize(width - 4, leftLabel.height);
        labelOffsetX = 4;
        labelOffsetY = 0;
        rightLabel.setSize(width - 4, rightLabel.height);
        labelOffsetX2 = 4;
        labelOffsetY2 = leftLabel.height;

        if (showIcons) {
            iconsHeight = getIconsHeight();
            textsWidth = getTextsWidth();
            int x = 0;
            if (leftIcon != null) {
                leftIconX = 0;
                // Each part is centred vertically in the strip and placed left to right with a
                // 4-pixel gap; for example a 16x16 left icon, a 20-pixel left text and a 20-pixel
                // strip give leftIconY 2, leftTextX 20 and rightIconX 44.
                leftIconY = (iconsHeight - leftIcon.getHeight()) / 2;
                x += 4 + leftIcon.getWidth();
            }
            if (leftText != null) {
                leftTextX = x;
                leftTextY = (iconsHeight - textFont.getHeight2()) / 2;
                x += 4 + textFont.stringWidth(leftText);
            }
            if (rightIcon != null) {
                rightIconX = x;
                rightIconY = (iconsHeight - rightIcon.getHeight()) / 2;
                x += 4 + rightIcon.getWidth();
            }
            if (rightText != null) {
                rightTextX = x;
                rightTextY = (iconsHeight - textFont.getHeight2()) / 2;
                x += 4 + textFont.stringWidth(rightText);
            }
        }
    }

    private void layoutCentered() {
        int itemsHeight = getIconsHeight();
        // The height left after the strip is split evenly; with height 38 and a 20-pixel strip,
        // each label gets 9 pixels and the right label starts at y 9.
        int h = height - itemsHeight;
        leftLabel.setSize(width - 4, h / 2);
        labelOffsetX = 4;
        labelOffsetY = 0;
        rightLabel.setSize(width - 4, h / 2);
        labelOffsetX2 = 4;
        labelOffsetY2 = h / 2;
    }

    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (this.focused) {
            leftLabel.color = normalRightColor;
            rightLabel.color = focusedIconColor;
            currentTextColor = focusedTextColor;
        } else {
            leftLabel.color = normalLeftColor;
            rightLabel.color = normalIconColor;
            currentTextColor = normalTextColor;
        }
    }

    public void paint(Graphics g) {
        if (!visible) return;
        // The caller's clip and translation are saved so each translate below can be undone by
        // moving back to tx, ty, and the clip is restored at the end.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        g.clipRect(x, y, width, height);
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }
        if (leftLabel != null) {
            g.translate(x + labelOffsetX, y + labelOffsetY);
            leftLabel.paint(g);
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        }
        if (rightLabel != null) {
            g.translate(x + labelOffsetX2, y + labelOffsetY2);
            rightLabel.paint(g);
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        }
        if (showIcons) {
            g.setColor(currentTextColor);
            // Moves the origin textsWidth pixels left of the row's right edge and iconsHeight
            // pixels above its bottom edge, so the strip sits in the bottom-right corner.
            g.translate(x + width - textsWidth, y + height - iconsHeight);
            if (leftIcon != null) {
                g.drawImage(leftIcon, leftIconX, leftIconY, Graphics.LEFT | Graphics.TOP);
            }
            if (rightIcon != null) {
                g.drawImage(rightIcon, rightIconX, rightIconY, Graphics.LEFT | Graphics.TOP);
            }
            if (rightText != null) {
                textFont.drawString(g, rightText, rightTextX, rightTextY, Graphics.LEFT | Graphics.TOP);
            }
            if (leftText != null) {
                textFont.drawString(g, leftText, leftTextX, leftTextY, Graphics.LEFT | Graphics.TOP);
            }
            g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        }
        if (focused) {
            g.setColor(focusColor);
        } else {
            g.setColor(backgroundColor);
        }
        // The border uses focusColor only while focused and the background colour otherwise; width
        // - 1 and height - 1 keep drawRect inside the row's bounds.
        g.drawRect(x, y, width - 1, height - 1);
        if (shadow) TileImages.drawShadeTiles(g, x, y, width, height);
        g.setClip(cx, cy, cw, ch);
    }

    public void dispose() {
        // Releases the two icons taken from Icons in the constructor.
        Icons.release(Icons.RIGHT_ICON, false);
        Icons.release(Icons.LEFT_ICON, false);
        leftLabel = null;
        rightLabel = null;
        super.dispose();
    }

}

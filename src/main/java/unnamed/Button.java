/*
 * Draws a push button whose fill, border and label colour come from a numeric style, with a
 * centred wrapped label on top. refreshStyle renders the normal and pressed looks into offscreen
 * images sized to the button, so size and style must be final before it runs. Height never drops
 * below 20, or 38 when componentSize is 1, in both setSize and layout. Pressing shifts the label
 * one pixel down and right, and focus adds an underline.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button extends ListItem {

    /**
     * 0, 1 and 2 pick distinct palettes; any other value gets the same label colour, images and
     * focus colour as style 1.
     */
    public int style;

    /**
     * Cached state images; null until loadImages runs, and rebuilt on each refreshStyle.
     */
    private Image normalImage = null;
    private Image focusedImage = null;
    public WrappedTextItem label;

    public Button(int x, int y, int width, int height, int style) {
        this.style = style;
        // The label is created before setSize because this class's setSize override writes to it.
        this.label = new WrappedTextItem(0, 0, width, height);
        this.label.setBounds(width, height);
        this.label.font = Theme.getInstance().font;
        this.label.align = 1;
        this.label.layoutLines();

        // A height of 0 is raised to the minimum here, e.g. 20 with componentSize 0.
        this.setSize(width, height);
        this.setLocation(x, y);
    }

    /**
     * Fits the height to the label text and keeps the width. Callers run it before refreshStyle so
     * that the images match the final size.
     */
    public final void layout() {
        this.label.updateHeight();
        int h = this.label.height;
        // The minimum height is 38 when componentSize is 1, else 20; setSize applies the same rule.
        // For example, a 15px label becomes 20px tall with componentSize 0.
        if (AppSettings.getInstance().componentSize == 1)
            h = Math.max(h, 38);
        else
            h = Math.max(h, 20);
        this.label.height = h;
        this.height = h;
        this.label.setBounds(this.width, this.height);
    }

    public final void setSize(int width, int height) {
        if (AppSettings.getInstance().componentSize == 1)
            height = Math.max(height, 38);
        else
            height = Math.max(height, 20);
        this.label.setSize(width, height);
        this.label.setBounds(width, height);
        super.setSize(width, height);
    }

    /**
     * Sets the label colour for the style, lays the label out again and rebuilds both images at
     * the current size. Call it after changing style or size.
     */
    public final void refreshStyle() {
        switch (this.style) {
            case 0: {
                this.label.color = 0xFFFFFF;
                break;
            }
            case 1: {
                this.label.color = 0x000000;
                break;
            }
            case 2: {
                this.label.color = 0xFFFFFF;
                break;
            }
            default: {
                this.label.color = 0x000000;
                break;
            }
        }
        this.label.layoutLines();
        this.loadImages();
    }

    public final void setText(String text) {
        if (this.label != null)
            this.label.setText(text);
    }

    public final void setLocation(int x, int y) {
        super.setPosition(x, y);
    }

    /**
     * Renders one state image: a vertical gradient with one row per pixel, highlight lines at rows
     * 1 and height-1, a border, then a line at row height-2. Returns null for a zero or negative
     * size. For a 20px button the border's bottom edge is row 18, which the last line redraws
     * between x 1 and width-2.
     */
    public final Image createGradient(int topColor, int bottomColor, int borderColor,
            int highlightColor1, int highlightColor2, int textColor) {
        Image image = null;
        if (this.width <= 0 || this.height <= 0)
            return image;
        image = Image.createImage(this.width, this.height);
        Graphics g = image.getGraphics();
        // One colour per row, indexed 0 to height-1.
        int[] gradient = TileImages.createGradient(topColor, bottomColor, this.height);
        for (int i = 0; i < this.height; i++) {
            g.setColor(gradient[i]);
            g.drawLine(0, i, this.width, i);
        }
        g.setColor(highlightColor1);
        g.drawLine(0, 1, this.width, 1);
        g.setColor(highlightColor2);
        g.drawLine(0, this.height - 1, this.width, this.height - 1);
        g.setColor(borderColor);
        g.drawRect(0, 0, this.width - 1, this.height - 2);
        g.setColor(textColor);
        g.drawLine(1, this.height - 2, this.width - 2, this.height - 2);
        return image;
    }

    private void loadImages() {
        switch (this.style) {
            case 0: {
                this.normalImage = this.createGradient(0x7C98BA, 0x335D8B, 0x13355A, 0x7E9CBC,
                        0x12416F, 0x6D8FB3);
                this.focusedImage = this.createGradient(0x6188B5, 0x3E6591, 0x13355A, 0x51779F,
                        0x7495B6, 0x3B6798);
                break;
            }
            case 1: {
                this.normalImage = this.createGradient(0xF5F6F6, 0xE4E4E3, 0x999999, 0xFFFFFF,
                        0xD4D6DB, 0x888888);
                this.focusedImage = this.createGradient(0xDDDDDD, 0xDDDDDD, 0x999999, 0xDDDDDD,
                        0xD4D6DB, 0xDDDDDD);
                break;
            }
            case 2: {
                this.normalImage = this.createGradient(0x75AE5C, 0x67A54B, 0x3B6E22, 0x98C286,
                        0xB4BCCB, 0x2C5115);
                this.focusedImage = this.createGradient(0x609946, 0x609946, 0x3B6E22, 0x609946,
                        0x2C5115, 0x609946);
                break;
            }
            default: {
                this.normalImage = this.createGradient(0xF5F6F6, 0xE4E4E3, 0x999999, 0xFFFFFF,
                        0xD4D6DB, 0x888888);
                this.focusedImage = this.createGradient(0xDDDDDD, 0xDDDDDD, 0x999999, 0xDDDDDD,
                        0xD4D6DB, 0xDDDDDD);
                break;
            }
        }
    }

    public final void paint(Graphics g) {
        if (!this.visible)
            return;

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        int oldTranslateX = g.getTranslateX();
        int oldTranslateY = g.getTranslateY();

        g.clipRect(this.x, this.y, this.width, this.height);

        if (this.backgroundColor != -1) {
            g.setColor(this.backgroundColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }

        int shiftX = 0;
        int shiftY = 0;
        // When the image for the current state is missing it is built now, and this frame draws no
        // image for the button.
        if (this.pressed) {
            if (this.focusedImage == null)
                this.loadImages();
            else
                g.drawImage(this.focusedImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);

            shiftX = 1;
            shiftY = 1;
        } else {
            if (this.normalImage == null)
                this.loadImages();
            else
                g.drawImage(this.normalImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }

        if (this.focused) {
            switch (this.style) {
                case 0: {
                    g.setColor(0x9C8452);
                    break;
                }
                case 1: {
                    g.setColor(0x333333);
                    break;
                }
                case 2: {
                    g.setColor(0x985AB4);
                    break;
                }
                default: {
                    g.setColor(0x333333);
                }
            }
            // The underline sits 4px above the bottom edge, from x+3 to x+width-4; a 20px button
            // gets it at y+16.
            g.drawLine(this.x + 3, this.y + 3 + this.height - 7, this.x + 3 + this.width - 7,
                    this.y + 3 + this.height - 7);
        }

        switch (this.style) {
            case 0: {
                g.setColor(0xFFFFFF);
                break;
            }
            case 1: {
                g.setColor(0x333333);
                break;
            }
            case 2: {
                g.setColor(0xFFFFCC);
                break;
            }
            default: {
                g.setColor(0x333333);
            }
        }

        // The label paints relative to the button origin plus the press shift; the next translate
        // restores the saved origin.
        g.translate(this.x + shiftX, this.y + shiftY);
        this.label.paint(g);
        g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());

        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }
}

/*
 * Draws one wall post as a list row: the inherited header (avatar, author, date, tags), one
 * optional line of attachment text, and a row with an attachment-type icon, like and dislike icons
 * and two counters. prepare must run before layout or paint, because contentTop and contentHeight
 * are set only there. prepare loads the icons, turns missing counters into "0", grows the row by
 * the content height and stores every position from the current x and y. layout recomputes the
 * same positions for a new origin. paint draws only from the stored coordinates and colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PostListItem extends ListItem2 {
    /**
     * Single line of attachment text; layout and prepare overwrite it with its truncated form,
     * sized to the width right of textX minus one gap.
     */
    public String text;
    public int textColor;
    public TextFont font = PlatformConfig.getInstance().mediumFont;
    private int textY;
    public Image typeIcon;
    public Image likeIcon;
    public Image dislikeIcon;
    /**
     * Compared against the Attachment type constants in prepare to choose typeIcon; when null,
     * typeIcon keeps whatever value it already had.
     */
    public String typeKey;
    /**
     * rightText is placed right after the like icon and countText after the dislike icon; prepare
     * replaces either one with "0" when it is null.
     */
    public String rightText;
    public String countText;
    /**
     * Offset from the row's top where post content starts; prepare sets it to the height reported
     * after super.prepare, so content sits below the header.
     */
    private int contentTop;
    /**
     * Height added under the header: the icon row, plus one text line when text exists, each with
     * padding above and below.
     */
    private int contentHeight;
    private int typeIconX;
    private int typeIconY;
    private int likeIconX;
    private int likeIconY;
    private int dislikeIconX;
    private int dislikeIconY;
    private int countX;
    private int countY;
    private int rightX;
    private int rightY;

    public PostListItem(Image image, String title, String date, String description, int index) {
        super(image, title, date, description, index);
        this.textColor = 0;
    }

    /**
     * Moves the row to (x, y) and recomputes every stored coordinate; header lines stack downward,
     * each one placed below the previous font height plus padding.
     */
    public final void layout(int x, int y) {
        super.layout(x, y);
        this.textX = x + this.gap;
        // With an avatar, the text column shifts right by the avatar width plus a margin, and the
        // avatar is centred on the full row height.
        if (this.avatar != null) {
            this.avatarX = x + this.margin;
            this.avatarY = y + this.height / 2 - this.avatar.getHeight() / 2;
            this.textX += this.avatar.getWidth() + this.margin;
        }
        if (this.authorName != null) {
            this.headerY = y + this.padding;
        }
        if (this.dateText != null) {
            this.dateY = y + this.headerFont.getHeight3() + 2 * this.padding;
        }
        if (this.tags != null) {
            this.tagsY = y + this.headerFont.getHeight3() + this.smallFont.getHeight3() + 3 * this.padding;
        }
        // iconX is a running horizontal cursor starting at the left margin; each element present
        // takes the cursor and advances it by its width plus gap, giving the order type icon, like
        // icon, rightText, dislike icon, countText.
        int iconX = this.margin;
        int top = this.contentTop;
        int textBlockHeight = 0;
        if (this.text != null) {
            this.text = TextUtil.truncateText(this.text, this.font, this.width - this.textX - this.gap);
            // Text sits one padding below contentTop; top then moves past the text block, so the
            // icon row starts below it.
            this.textY = y + top + this.padding;
            textBlockHeight = this.font.getHeight3() + 2 * this.padding;
            top += textBlockHeight;
        }
        if (this.typeIcon != null) {
            this.typeIconX = x + iconX;
            // Centres the element in the part of contentHeight left after the text block; e.g.
            // contentHeight 40, textBlockHeight 20 and a 12-pixel icon give y + top + 10 - 6, i.e.
            // 4 pixels into the row.
            this.typeIconY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.typeIcon.getHeight() / 2;
            iconX += this.gap + this.typeIcon.getWidth();
        }
        if (this.likeIcon != null) {
            this.likeIconX = x + iconX;
            this.likeIconY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.likeIcon.getHeight() / 2;
            iconX += this.gap + this.likeIcon.getWidth();
        }
        if (this.rightText != null) {
            this.rightX = x + iconX;
            this.rightY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.smallFont.getHeight3() / 2;
            iconX += this.gap + this.smallFont.stringWidth(this.rightText);
        }
        if (this.dislikeIcon != null) {
            this.dislikeIconX = x + iconX;
            this.dislikeIconY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.dislikeIcon.getHeight() / 2;
            iconX += this.gap + this.dislikeIcon.getWidth();
        }
        if (this.countText != null) {
            this.countX = x + iconX;
            this.countY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.smallFont.getHeight3() / 2;
        }
    }

    /**
     * Measures the content part after the inherited header is prepared, stores all positions using
     * the current x and y fields, then resizes the row to itemWidth by header height plus
     * contentHeight.
     */
    public final void prepare() {
        super.prepare();
        int height = this.height;
        this.contentTop = height;
        if (this.typeKey != null) {
            // The app check stands apart from the else-if chain below, so the app icon survives
            // only when no later constant also matches.
            if (this.typeKey.equals(Attachment.appType)) {
                this.typeIcon = Icons.load(Icons.APP_ICON);
            }
            if (this.typeKey.equals(Attachment.photoType) || this.typeKey.equals(Attachment.postedPhotoType)) {
                this.typeIcon = Icons.load(Icons.PHOTO_ICON);
            } else if (this.typeKey.equals(Attachment.audioType)) {
                this.typeIcon = Icons.load(Icons.AUDIO_ICON);
            } else if (this.typeKey.equals(Attachment.videoType)) {
                this.typeIcon = Icons.load(Icons.VIDEO_ICON);
            } else if (this.typeKey.equals(Attachment.noteType)) {
                this.typeIcon = Icons.load(Icons.NOTE_ICON);
            } else if (this.typeKey.equals(Attachment.pollType)) {
                this.typeIcon = Icons.load(Icons.POLL_ICON);
            } else if (this.typeKey.equals(Attachment.graffitiType)) {
                this.typeIcon = Icons.load(Icons.GRAFFITI_ICON);
            } else if (this.typeKey.equals(Attachment.linkType)) {
                this.typeIcon = Icons.load(Icons.LINK_ICON);
            }
        }
        this.likeIcon = Icons.load(Icons.LIKE_ICON);
        this.dislikeIcon = Icons.load(Icons.DISLIKE_ICON);
        // The row height comes from the tallest icon or the small font, whichever is larger, so
        // icons and counters of different sizes share one centred line.
        int max = Math.max(this.likeIcon.getHeight(), this.dislikeIcon.getHeight());
        if (this.typeIcon != null) {
            max = Math.max(max, this.typeIcon.getHeight());
        }
        // With these defaults in place, both counters always exist and are drawn once prepare has
        // run.
        if (this.countText == null) {
            this.countText = "0";
        }
        if (this.rightText == null) {
            this.rightText = "0";
        }
        // Example: small font 14, tallest icon 16, padding 2 gives 16 + 4 = 20; an 18-pixel text
        // font then adds 22, so contentHeight becomes 42.
        this.contentHeight = Math.max(this.smallFont.getHeight3(), max) + 2 * this.padding;
        if (this.text != null) {
            this.contentHeight += this.font.getHeight3() + 2 * this.padding;
        }
        int totalHeight = height + this.contentHeight;
        int iconX = this.margin;
        int top = this.contentTop;
        int textBlockHeight = 0;
        if (this.text != null) {
            this.text = TextUtil.truncateText(this.text, this.font, this.width - this.textX - this.gap);
            this.textY = y + top + this.padding;
            textBlockHeight = this.font.getHeight3() + 2 * this.padding;
            top += textBlockHeight;
        }
        if (this.typeIcon != null) {
            this.typeIconX = this.x + iconX;
            this.typeIconY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.typeIcon.getHeight() / 2;
            iconX += this.gap + this.typeIcon.getWidth();
        }
        if (this.likeIcon != null) {
            this.likeIconX = this.x + iconX;
            this.likeIconY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.likeIcon.getHeight() / 2;
            iconX += this.gap + this.likeIcon.getWidth();
        }
        if (this.rightText != null) {
            this.rightX = this.x + iconX;
            this.rightY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.smallFont.getHeight3() / 2;
            iconX += this.gap + this.smallFont.stringWidth(this.rightText);
        }
        if (this.dislikeIcon != null) {
            this.dislikeIconX = this.x + iconX;
            this.dislikeIconY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.dislikeIcon.getHeight() / 2;
            iconX += this.gap + this.dislikeIcon.getWidth();
        }
        if (this.countText != null) {
            this.countX = this.x + iconX;
            this.countY = y + top + (this.contentHeight - textBlockHeight) / 2 - this.smallFont.getHeight3() / 2;
        }
        super.setSize(this.itemWidth, totalHeight);
    }

    /**
     * Draws nothing when not visible; anchor 20 is Graphics.TOP | Graphics.LEFT, so every
     * coordinate is an element's top-left corner.
     */
    public final void paint(Graphics graphics) {
        if (this.visible) {
            int headerFill = this.headerColor;
            int dateFill = this.dateColor;
            int tagFill = this.tagColor;
            int textFill = this.textColor;
            // When highlighted, a background image is drawn 1 pixel inside the bounds and all four
            // text colours switch to one fixed value; without an image, a fixed colour fills the
            // inset area and the text colours stay unchanged.
            if (this.highlighted) {
                if (this.backgroundImage != null) {
                    graphics.drawImage(this.backgroundImage, this.x + 1, this.y + 1, 20);
                    headerFill = 16777215;
                    dateFill = 16777215;
                    tagFill = 16777215;
                    textFill = 16777215;
                } else {
                    graphics.setColor(15200761);
                    graphics.fillRect(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
                }
            } else {
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(this.x, this.y, this.width, this.height);
            }
            if (this.avatar != null) {
                graphics.drawImage(this.avatar, this.avatarX, this.avatarY, 20);
            }
            if (this.authorName != null) {
                graphics.setColor(headerFill);
                this.headerFont.drawString(graphics, this.authorName, this.textX, this.headerY, 20);
            }
            if (this.dateText != null) {
                graphics.setColor(dateFill);
                this.smallFont.drawString(graphics, this.dateText, this.textX, this.dateY, 20);
            }
            if (this.tags != null) {
                graphics.setColor(tagFill);
                int tagY = this.tagsY;
                for (int index = 0; index < this.tags.length; ++index) {
                    // A tag is drawn only when its line starts inside the clip range, but the
                    // cursor still advances for skipped tags, so later tags keep their positions.
                    if (tagY >= this.clipY && tagY < this.clipY + this.clipHeight) {
                        this.tagFont.drawString(graphics, this.tags[index], this.textX, tagY, 20);
                    }
                    tagY += this.tagFont.getHeight3() + this.padding;
                }
            }
            if (this.text != null) {
                graphics.setColor(textFill);
                this.font.drawString(graphics, this.text, this.textX, this.textY, 20);
            }
            // Icons and both counters are drawn in the date colour.
            graphics.setColor(dateFill);
            if (this.typeIcon != null) {
                graphics.drawImage(this.typeIcon, this.typeIconX, this.typeIconY, 20);
            }
            if (this.likeIcon != null) {
                graphics.drawImage(this.likeIcon, this.likeIconX, this.likeIconY, 20);
            }
            if (this.dislikeIcon != null) {
                graphics.drawImage(this.dislikeIcon, this.dislikeIconX, this.dislikeIconY, 20);
            }
            if (this.countText != null) {
                this.smallFont.drawString(graphics, this.countText, this.countX, this.countY, 20);
            }
            if (this.rightText != null) {
                this.smallFont.drawString(graphics, this.rightText, this.rightX, this.rightY, 20);
            }
            if (this.highlighted) {
                graphics.setColor(this.highlightBorderColor);
            } else {
                graphics.setColor(this.borderColor);
            }
            // Subtracting one from width and height keeps the outline inside the row's bounds.
            graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            // The pressed overlay is drawn last, so it lies over everything else in the row.
            if (this.pressed) {
                GraphicsUtil.drawFocus(graphics, this.x, this.y, this.width, this.height);
            }
        }
    }
}

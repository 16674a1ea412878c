/*
 * Builds a centred modal message box with either one confirm button or a pair of choice buttons,
 * and passes the chosen button's id to an ItemListener. The constructors size the box from the
 * screen and from the wrapped message height, then place the buttons in a strip along the bottom.
 * A message too tall for three quarters of the screen goes into a ScrollableList that is never
 * added as a child. Paint, pointer and key handlers therefore forward to that list by hand, in
 * coordinates relative to the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AlertDialog extends UIView implements ItemFilter {
    public String message = null;
    /**
     * Width less the two 10px margins, e.g. 180 for a 200px dialog.
     */
    public int contentWidth;
    /**
     * Height of the bottom button strip, the button row plus 6. Paint and button placement both
     * measure up from the bottom margin by this amount, so it must be final before setSize and the
     * setLocation calls.
     */
    public int buttonAreaHeight;
    public Button okButton;
    public Button yesButton;
    public Button noButton;
    /**
     * Picks the paint palette for 0, 1 and 2, and at 2 the two-button layout. Any other value gets
     * a white body and border and a single button.
     */
    public int style = 0;
    /**
     * Dialog id that the listener tells dialogs apart by; -1 when unset.
     */
    public int id = -1;

    /**
     * Set only when the message overflows the height cap; it then replaces messageLabel, which is
     * set to null.
     */
    public ScrollableList messageList;

    public ItemListener listener = null;
    public WrappedTextItem messageLabel;

    /**
     * Captions are translated when the object is created; the long constructor replaces each one
     * with its argument when that argument is non-null, before the buttons are built.
     */
    public String okText = Localizer.translate("Ok");
    public String yesText = Localizer.translate("Yes");
    public String noText = Localizer.translate("No");

    public AlertDialog() {
        // Three quarters of the screen height and five sixths of its width, e.g. 240 by 200 on a
        // 240x320 screen.
        int contentHeight = 3 * GameScreen.getInstance().height / 4;
        int contentWidth = 5 * GameScreen.getInstance().width / 6;

        this.setSize(contentWidth, contentHeight);
        // Centres the dialog; this.width and this.height read back what setSize stored.
        this.setPosition(GameScreen.getInstance().width / 2 - this.width / 2,
                GameScreen.getInstance().height / 2 - this.height / 2);

        this.contentWidth = contentWidth - 20;
        this.buttonAreaHeight = 0;

        // The button's y is first computed while buttonAreaHeight is still 0, so it is set again
        // once the height below has been added.
        this.okButton = new Button(14, this.height - 10 - this.buttonAreaHeight + 3, this.contentWidth - 8, 0, 1);
        this.okButton.id = 0;
        this.okButton.label.text = this.okText;
        this.okButton.listener = this;
        // layout sets the button height from its label, then refreshStyle builds the button images
        // at that size.
        this.okButton.layout();
        this.okButton.refreshStyle();
        this.addChild(this.okButton);
        this.buttonAreaHeight += this.okButton.height + 6;
        this.okButton.setLocation(14, this.height - 10 - this.buttonAreaHeight + 3);

        // onInit runs last, once size, position and children are all set.
        this.onInit();
    }

    /**
     * Only style 2 builds yes and no buttons; every other style builds okButton, and which field
     * is non-null later decides how the buttons are placed.
     */
    public AlertDialog(String message, int dialogStyle, String ok, String yes, String no,
            ItemListener listener) {
        this.message = message;
        this.style = dialogStyle;
        this.listener = listener;

        int contentHeight = 3 * GameScreen.getInstance().height / 4;
        int contentWidth = 5 * GameScreen.getInstance().width / 6;
        // calculatedHeight starts at the full cap, which stays the height when there is no
        // message.
        int calculatedHeight = contentHeight;

        this.contentWidth = contentWidth - 20;
        this.buttonAreaHeight = 0;

        if (ok != null)
            okText = ok;
        if (yes != null)
            yesText = yes;
        if (no != null)
            noText = no;

        // Each of the pair is (contentWidth - 32) / 2 wide, e.g. 84 for a 200px dialog, leaving a
        // 4px gap between them once placed.
        if (this.style == 2) {
            // create yes and no buttons
            yesButton = new Button(0, 0, (contentWidth - 20 - 12) / 2, 0, 1);
            yesButton.listener = this;
            yesButton.id = 1;
            this.yesButton.label.text = this.yesText;
            yesButton.layout();
            yesButton.refreshStyle();

            // The no button starts in style 0, which the key handlers treat as the selected one,
            // so no is preselected.
            noButton = new Button(0, 0, (contentWidth - 20 - 12) / 2, 0, 0);
            noButton.listener = this;
            noButton.id = 2;
            this.noButton.label.text = this.noText;
            noButton.layout();
            noButton.refreshStyle();

            // Only the yes button's height counts toward the strip.
            this.buttonAreaHeight += yesButton.height + 6;
        } else {
            // create ok button
            this.okButton = new Button(0, 0, (contentWidth - 20 - 8), 0, 1);
            this.okButton.listener = this;
            this.okButton.id = 0;
            this.okButton.label.text = this.okText;
            this.okButton.layout();
            this.okButton.refreshStyle();

            this.buttonAreaHeight += this.okButton.height + 6;
        }

        if (message != null) {
            // Built with height 0; updateHeight then sets the height from the wrapped message, and
            // that height drives the dialog height below.
            this.messageLabel = new WrappedTextItem(10, 10, contentWidth - 20, 0);
            this.messageLabel.text = message;
            this.messageLabel.font = Theme.getInstance().font;
            this.messageLabel.align = 1;
            this.messageLabel.maxLines = 0;
            this.messageLabel.updateHeight();
            this.messageLabel.layoutLines();

            // calculate total message height
            calculatedHeight = this.messageLabel.height + this.buttonAreaHeight + 20;

            // check if too big
            if (calculatedHeight > contentHeight) {
                // Example: a 300px label with a 26px strip needs 346, above a 240 cap, so the
                // height stays 240 and the list gets 240 - 20 - 26 = 194px to scroll in.
                calculatedHeight = contentHeight;
                this.messageList = new ScrollableList(10, 10, contentWidth - 20, contentHeight
                        - 20 - this.buttonAreaHeight, message, null, Theme.getInstance().font,
                        1, 1);
                // Clearing the label keeps it from being added as a child, so only the list shows
                // the text.
                this.messageLabel = null;
            }
        }

        // E.g. a 100px label and a 26px strip give 100 + 26 + 20 = 146.
        super.setSize(contentWidth, calculatedHeight);
        super.setPosition(GameScreen.getInstance().width / 2 - this.width / 2,
                GameScreen.getInstance().height / 2 - this.height / 2);

        if (this.okButton != null) {
            // Buttons sit 3px below the top of the strip: with height 146 and strip 26 that is y =
            // 146 - 10 - 26 + 3 = 113.
            this.okButton.setLocation(14, this.height - 10 - this.buttonAreaHeight + 3);
            this.addChild(this.okButton);
        } else if (this.yesButton != null && this.noButton != null) {
            this.yesButton.setLocation(14, this.height - 10 - this.buttonAreaHeight + 3);
            this.addChild(this.yesButton);

            // Right-aligns no with the same 14px inset that yes has on the left; at width 200 that
            // is x = 200 - 14 - 84 = 102.
            this.noButton.setLocation(this.width - 10 - 4 - this.noButton.width, this.height - 10
                    - this.buttonAreaHeight + 3);
            this.addChild(this.noButton);
        }

        if (this.messageLabel != null) {
            this.addChild(this.messageLabel);
        }

        this.onInit();
    }

    public AlertDialog(String message, int style, ItemListener listener) {
        this(message, style, null, null, null, listener);
    }

    /**
     * Draws the frame, body and strip itself, then super.paint draws the child buttons and label
     * on top.
     */
    public void paint(Graphics g) {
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

        TileImages.drawHighlightTiles(g, this.x, this.y, this.width, this.height);

        int bodyColor = 0xFFFFFF;
        int borderColor = 0xFFFFFF;
        // Each known style picks a body and border pair; other values keep the white defaults.
        switch (this.style) {
            case 0: {
                bodyColor = 0xE7F1F9;
                borderColor = 0x4C96D4;
                break;
            }
            case 1: {
                bodyColor = 0xFFEFE8;
                borderColor = 0xE89B88;
                break;
            }
            case 2: {
                bodyColor = 0xF9F6E7;
                borderColor = 0xBEAD61;
                break;
            }
        }

        g.setColor(bodyColor);
        g.fillRect(this.x + 10, this.y + 10, this.width - 20, this.height - 20);

        g.setColor(0xF2F2F2);
        // The grey strip and its divider start at the same y the buttons were placed from.
        g.fillRect(this.x + 10, this.y + this.height - 10 - this.buttonAreaHeight, this.width - 20,
                this.buttonAreaHeight);

        g.setColor(0xCCCCCC);
        g.drawLine(this.x + 10, this.y + this.height - 10 - this.buttonAreaHeight, this.x
                + this.width - 10, this.y + this.height - 10 - this.buttonAreaHeight);

        g.setColor(borderColor);
        g.drawRect(this.x + 10, this.y + 10, this.width - 20, this.height - 20);

        if (this.messageList != null) {
            // The list is not a child, so it is painted here at the dialog origin; the next
            // translate undoes the shift by the difference from the saved origin.
            g.translate(this.x, this.y);
            this.messageList.paint(g);
            g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());
        }

        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

        super.paint(g);
    }

    /**
     * Called when a button activates. The listener gets onItemChange before the screen is cleared
     * and onItemClick after, both with the button id: 0 ok, 1 yes, 2 no.
     */
    public boolean accept(ListItem item) {
        if (this.listener != null)
            this.listener.onItemChange(this, item.id);

        GameScreen.getInstance().clearScreen();

        if (this.listener != null)
            this.listener.onItemClick(this, item.id);

        return true;
    }

    public final boolean onPointerPressed(int x, int y) {
        // Pointer events go to the message list first, shifted into dialog coordinates; only
        // events it does not consume reach the children.
        if (this.messageList != null && this.messageList.onPointerPressed(x - this.x, y - this.y))
            return true;

        return super.onPointerPressed(x, y);
    }

    public final boolean onPointerReleased(int x, int y) {
        if (this.messageList != null && this.messageList.onPointerReleased(x - this.x, y - this.y))
            return true;

        return super.onPointerReleased(x, y);
    }

    public final boolean onPointerDragged(int x, int y) {
        if (this.messageList != null && this.messageList.onPointerDragged(x - this.x, y - this.y))
            return true;

        return super.onPointerDragged(x, y);
    }

    /**
     * Releasing key code -5 marks the selected button as pressed: in style 2 whichever of yes and
     * no has style 0, otherwise the ok button.
     */
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case -5: {
                if (this.style == 2) {
                    if (this.yesButton.style == 0)
                        this.yesButton.setPressed(true);
                    else
                        this.noButton.setPressed(true);
                } else
                    this.okButton.setPressed(true);
                break;
            }
        }
    }

    /**
     * Pressing key -5 clears the pressed state and activates that same button. Keys -4 and -3 move
     * the style 0 marker from yes to no and back, and keys -2 and -1 go to the message list if
     * there is one.
     */
    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -5: {
                if (this.style == 2) {
                    if (this.yesButton.style == 0) {
                        this.yesButton.setPressed(false);
                        this.yesButton.activate();
                    } else {
                        this.noButton.setPressed(false);
                        this.noButton.activate();
                    }
                } else {
                    this.okButton.setPressed(false);
                    this.okButton.activate();
                }
                break;
            }
            case -4: {
                // Acts only while yes holds the marker, so a repeated press does nothing.
                if (this.style == 2 && this.yesButton.style == 0) {
                    this.yesButton.style = 1;
                    this.yesButton.refreshStyle();
                    this.noButton.style = 0;
                    this.noButton.refreshStyle();
                }
                break;
            }
            case -3: {
                if (this.style == 2 && this.yesButton.style == 1) {
                    this.yesButton.style = 0;
                    this.yesButton.refreshStyle();
                    this.noButton.style = 1;
                    this.noButton.refreshStyle();
                }
                break;
            }
            case -2:
            case -1: {
                if (this.messageList != null)
                    this.messageList.onKeyPressed(keyCode);
                break;
            }
        }
    }

}

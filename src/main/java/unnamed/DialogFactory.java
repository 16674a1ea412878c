/*
 * Static builders for the rows and form items that screens add: page buttons, icon rows, two-line
 * rows, a video row, header and caption text, text inputs, a text box and a check item. Most make
 * an item as wide as the screen clip area with height 0, then set colours, fonts, id and listener.
 * They then run the item's own measuring and styling calls in a fixed order, so the result is
 * ready to add. commandId is stored as the item's id.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class DialogFactory {

    public static final TwoPartItem createNextPageButton(ItemFilter listener) {
        TwoPartItem item = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 1);
        item.style = 2;
        item.first.text = Localizer.translate("Next Page");
        item.normalColor1 = 0x2470D8;
        item.backgroundColor = 0xEDEFF4;
        item.first.alignment = 1;
        item.first.font = Theme.getInstance().font;
        // The next and previous page rows take Integer.MAX_VALUE and Integer.MIN_VALUE as ids,
        // which tells the two apart.
        item.id = Integer.MAX_VALUE;
        item.listener = listener;
        // measure runs after the text, font and alignment are set, and updateStyle runs after
        // measure.
        item.measure();

        item.updateStyle();

        return item;
    }

    public static final TwoPartItem createPreviousPageButton(ItemFilter listener) {
        TwoPartItem item = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 1);
        item.style = 2;
        item.first.text = Localizer.translate("Previous Page");
        item.normalColor1 = 0x2470D8;
        item.backgroundColor = 0xEDEFF4;
        item.first.alignment = 1;
        item.first.font = Theme.getInstance().font;
        item.id = Integer.MIN_VALUE;
        item.listener = listener;
        item.measure();

        item.updateStyle();
        return item;
    }

    /**
     * A single-text row with an icon; unlike createTwoPartItem it leaves second unset and passes 1
     * as the last constructor argument.
     */
    public static final TwoPartItem createImageButton(String text, Image icon, int commandId,
            ItemFilter listener) {
        TwoPartItem item = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 1);
        item.style = 0;

        item.backgroundColor = 0xFFFFFF;
        item.id = commandId;
        item.listener = listener;
        item.icon = icon;

        item.first.text = text;
        item.normalColor1 = 0x2B587A;
        item.focusColor1 = 0x2B587A;
        item.first.maxLines = 0;
        item.first.font = Theme.getInstance().font;
        item.measure();

        item.updateStyle();
        return item;
    }

    public static final TwoPartItem createTwoPartItem(String text, String address, Image icon,
            int commandId, ItemFilter listener) {
        TwoPartItem item = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 0);
        item.style = 0;

        item.backgroundColor = 0xFFFFFF;
        item.id = commandId;
        item.listener = listener;
        item.icon = icon;

        item.first.text = text;
        item.normalColor1 = 0x2B587A;
        item.focusColor1 = 0x2B587A;
        item.first.maxLines = 0;
        item.first.font = Theme.getInstance().font;

        item.second.text = address;
        item.second.maxLines = 1;
        item.normalColor2 = 0x000000;
        item.focusColor2 = 0x000000;
        item.second.font = Theme.getInstance().font;

        item.measure();

        item.updateStyle();
        return item;
    }

    /**
     * Same as createTwoPartItem except that second.maxLines is 0 instead of 1.
     */
    public static final TwoPartItem createTwoPartItemAlt(String text, String address, Image icon,
            int commandId, ItemFilter listener) {
        TwoPartItem item = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 0);
        item.style = 0;

        item.backgroundColor = 0xFFFFFF;
        item.id = commandId;
        item.listener = listener;
        item.icon = icon;

        item.first.text = text;
        item.normalColor1 = 0x2B587A;
        item.focusColor1 = 0x2B587A;
        item.first.maxLines = 0;
        item.first.font = Theme.getInstance().font;

        item.second.text = address;
        item.second.maxLines = 0;
        item.normalColor2 = 0x000000;
        item.focusColor2 = 0x000000;
        item.second.font = Theme.getInstance().font;

        item.measure();

        item.updateStyle();
        return item;
    }

    public static final VideoItemView createVideoItemView(String leftLabel, String rightLabel,
            String leftText, String rightText, int commandId, ItemFilter listener) {
        VideoItemView item = new VideoItemView(0, 0, GameScreen.getInstance().getClipArea()[2], 0);
        item.backgroundColor = 0xFFFFFF;
        item.id = commandId;
        item.listener = listener;

        item.leftLabel.text = leftLabel;
        item.rightLabel.text = rightLabel;

        // leftLabel and rightLabel are label children, while leftText and rightText are plain
        // fields; layout runs before updateContent.
        item.rightText = rightText;
        item.leftText = leftText;

        item.layout();
        item.updateContent();
        return item;
    }

    public static final WrappedTextItem createHeader(String text) {
        int[] clipArea = GameScreen.getInstance().getClipArea();
        // Unlike the other builders, this one is placed at the clip area origin and gets a fixed
        // height of a third of the clip area, e.g. 100 for a 300px area, with no updateHeight
        // call.
        WrappedTextItem item = new WrappedTextItem(clipArea[0], clipArea[1], clipArea[2],
                clipArea[3] / 3);
        item.backgroundColor = 0xE7F1F9;
        item.color = 0x77778F;
        item.text = text;
        item.align = 1;
        item.maxLines = 0;
        item.layoutLines();

        return item;
    }

    public static final WrappedTextItem createCaption(String text) {
        int[] clipArea = GameScreen.getInstance().getClipArea();
        // Height 0 is replaced by updateHeight from the wrapped text before the lines are laid
        // out.
        WrappedTextItem item = new WrappedTextItem(0, 0, clipArea[2], 0);
        item.text = text;
        item.color = 0x203360;
        item.updateHeight();
        item.layoutLines();

        return item;
    }

    public static final TextInputItem createTextInput(int contentType, String text, String title,
            int commandId, ItemCallback callback) {
        int[] clipArea = GameScreen.getInstance().getClipArea();
        TextInputItem textField = new TextInputItem(0, 0, clipArea[2], 0);
        textField.id = commandId;
        // contentType is stored as inputMode; the short overload passes TextField.ANY, which sets
        // no input restriction.
        textField.inputMode = contentType;
        textField.callback = callback;
        textField.title = title;
        textField.text = text;
        // calculateHeight and updateText run only after title and text are in place.
        textField.calculateHeight();
        textField.updateText();

        return textField;
    }

    public static final TextInputItem createTextInput(String text, String title, int commandId,
            ItemCallback callback) {
        return DialogFactory.createTextInput(TextField.ANY, text, title, commandId, callback);
    }

    public static final TextBoxItem createTextBox(String text, String title, int commandId,
            NoteComposer listener) {
        int[] clipArea = GameScreen.getInstance().getClipArea();
        TextBoxItem textBox = new TextBoxItem(0, 0, clipArea[2], 0);
        textBox.id = commandId;
        textBox.listener = listener;
        textBox.title = title;
        textBox.text = text;
        // updateHeight comes before wrapText, as it does for the other text items.
        textBox.updateHeight();
        textBox.wrapText();

        return textBox;
    }

    public static final CheckableTextItem createCheckableItem(String text, boolean isChecked,
            int commandId, ItemFilter listener) {
        int[] clipArea = GameScreen.getInstance().getClipArea();
        CheckableTextItem item = new CheckableTextItem(0, 0, clipArea[2], 0);
        item.label.text = text;
        item.id = commandId;
        // The checked state is set before the listener is attached, and layout runs before
        // positionIcon.
        item.setChecked(isChecked);
        item.listener = listener;
        item.layout();
        item.positionIcon();

        return item;
    }

}

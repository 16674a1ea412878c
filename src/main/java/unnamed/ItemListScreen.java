/*
 * A help screen that parses the localized help sections into items and shows each title and
 * description as a row in a scrolling list. init clears the components and builds them again, so
 * it can be called more than once. If parsing throws, the error is logged and the screen has no
 * list. Key -7 pops the screen.
 */
package unnamed;

import java.util.Vector;

public final class ItemListScreen extends BaseScreen {
    private ScrollContainer list;

    public ItemListScreen() {
        this.init();
    }

    public final void init() {
        this.clearComponents();
        MainCanvas mcv = MainCanvas.getInstance();
        int[] ib = mcv.getContentBounds();
        // Stays null when parsing throws, so the screen is left without a list.
        HelpItem[] items = null;

        try {
            items = VkResponseParser.getHelpItemsArray(Localizer.getHelpSections());
        } catch (Exception e) {
            Logger.error("Error: ", e);
        }

        if (items != null) {
            Vector v = new Vector();

            for (int i = 0; i < items.length; ++i) {
                // The subtitle slot is left empty and the description goes in the last text slot.
                ListItem2 item = new ListItem2(null, items[i].title, "", items[i].description, ib[2]);
                // Rows get focus colours, black text and a white (0xFFFFFF) background.
                item.focusColor = 2840698;
                item.focusBorderColor = 9021638;
                item.textColor = 0;
                item.backgroundColor = 16777215;
                item.titleFont = PlatformConfig.getInstance().mediumFont;
                item.subtitleFont = PlatformConfig.getInstance().smallFont;
                // The tag is the row's index in the parsed help array.
                item.tag = i;
                // Relayout runs after the fonts are set so the row is measured with them.
                item.relayout();
                v.addElement(item);
            }

            Widget[] itemsA = new Widget[v.size()];
            v.copyInto(itemsA);
            this.list = new ScrollContainer(ib[0], ib[1], ib[2], ib[3], 0, itemsA);
            this.addComponent(this.list);
        }

    }

    public final void onShow() {
        MainCanvas mcv = MainCanvas.getInstance();
        mcv.setBackgroundEnabled(false);
        mcv.setSplashVisible(false);
        mcv.setTitleAndMode(Localizer.translate("Help"), 0);
        // Only the Back label is set; the other soft key has none.
        mcv.setSoftKeyLabels(null, Localizer.translate("Back"));
        super.onShow();
    }

    public final void dispatchKey(int keyCode) {
        switch(keyCode) {
            case -7:
                ScreenStack.pop(true);
                return;
            default:
                super.dispatchKey(keyCode);
        }
    }

    public final void dispose() {
        super.dispose();
    }
}

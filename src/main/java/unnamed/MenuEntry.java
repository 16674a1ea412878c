/*
 * Builds a menu row showing a title in the theme font beside an icon. The short constructor uses
 * the full clip width at 0,0, and measure() runs only after every field is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuEntry extends TwoPartItem {

    public MenuEntry(int x, int y, int w, int h, String title, Image icon, int id, ItemFilter listener) {
        super(x, y, w, h, 1);
        style = 2;
        first.text = title;
        normalColor1 = 0x2b587a;
        first.alignment = 0;
        first.font = Theme.getInstance().font;
        this.icon = icon;
        this.id = id;
        this.listener = listener;
        measure();
        updateStyle();
    }

    public MenuEntry(String title, Image icon, int id, ItemFilter listener) {
        this(0, 0, GameScreen.getInstance().getClipArea()[2], 0, title, icon, id, listener);
    }
}

/*
 * Shows one wiki page as a single scrolling item: the page title above its time and the HTML body
 * with tags stripped. With no wikiPage set, reset() adds nothing.
 */
package unnamed;

import java.util.Vector;

public final class WikiPageScreen extends BaseListScreen {

    public WikiPage wikiPage;
    private TwoPartItem pageView;

    public final void reset() {
        super.reset();
        if (wikiPage != null) {
            GameScreen gs = GameScreen.getInstance();
            int[] clip = gs.getClipArea();
            Vector form_items = new Vector();
            ListItem[] realForm;

            // The time and the stripped text are joined with a newline into the second part of the
            // item.
            pageView = DialogFactory.createTwoPartItemAlt(wikiPage.getDisplayTitle(), wikiPage.getDisplayTime() + "\n" + HtmlParser.stripHtml(wikiPage.html), null, 0, this);
            form_items.addElement(pageView);


            realForm = new ListItem[form_items.size()];
            form_items.copyInto(realForm);
            addChild(new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, realForm));

        }
    }

    public final void onHide() {
        GameScreen.getInstance().setProgressVisible(false);
        GameScreen.getInstance().setTitle(Localizer.translate("Wiki Page"));
        GameScreen.getInstance().setLabels(null, Localizer.translate("Back"));
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // -7 pops back to the previous screen; other keys go to the list base class.
            case -7:
                ScreenStack.pop(true);
                break;
            default:
                super.onKeyPressed(keyCode);
                break;
        }
    }
}

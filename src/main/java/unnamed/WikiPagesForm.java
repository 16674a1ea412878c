/*
 * Shows the pages of one wiki as a tappable list and opens the page chosen. The caller fills pages
 * and wiki before buildView runs, and each row's tag is its index into pages. A click requests
 * that page through Api. A REQUEST_GET_PAGES reply is parsed and shown on a new ContactScreen
 * pushed on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * WikiPages
 *
 */
public final class WikiPagesForm extends BaseScreen implements ApiListener, ApiErrorListener, Commandable {

    public Account wiki;
    public Page[] pages;
    private Page selectedPage;
    private ItemList pageForm;
    
    public final void buildView() {
        Display2 display = Display2.getInstance();
        int[] contentBounds = display.getContentBounds();
        clearChildren();
        Vector itemList = new Vector();
        
        if (pages != null) {
            Image pageIcon = null;
            pageIcon = Icons.getIcon(Icons.PAGE);
            
            for (int i = 0; i < pages.length; i++) {
                ItemView wikiView;
                (wikiView = new ItemView(pageIcon, null, null, Formatter.format(pages[i].title), contentBounds[2])).lineColor = 2840698;
                wikiView.lineFont = Theme.getInstance().boldFont;
                wikiView.backgroundColor = 16777215;
                // The row tag is the page index that onItemClicked checks against the array bounds
                // before reading pages.
                wikiView.tag = i;
                wikiView.listener = this;
                wikiView.measure();
                itemList.addElement(wikiView);
            }
        }
        // With no pages nothing is added, so the screen stays blank.
        if (itemList.size() > 0) {
            Item[] items = new Item[itemList.size()];
            itemList.copyInto(items);
            pageForm = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 0, items);
            addChild(pageForm);
        }
    }
    
    /**
     * Clears the registered listeners through reloadPages before returning the base class's
     * result.
     */
    public final Button[] getListeners() {
        reloadPages();
        return super.getListeners();
    }
    
    private void reloadPages() {
        clearListeners();
    }
    
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7: {
                Navigator.pop(true);
                break;
            }
            default: {
                super.keyPressed(keyCode);
                break;
            }
        }
    }
    
    public final void onItemClicked(Item item) {
        if (item instanceof ItemView) {
            int id = item.tag;
            // Ignores tags outside the pages array, and does nothing if pages was never set.
            if (pages != null && id >= 0 && id < pages.length) {
                selectedPage = pages[id];
                Display2.getInstance().setLoading(true);
                Api.getInstance().getPages(selectedPage.id, null, wiki.getId(), null, "1", this);
            }
        }
    }
    
    public final void onError(String RequestKey, ApiError error) {
        Display2.getInstance().showDialogDefault(Strings.translate(error.message), 1, null);
    }
    
    public final void onResponse(String RequestKey, byte[] response) {
        // Only the page request's reply is handled; any other key just turns off the loading
        // indicator.
        if (RequestKey.equals("REQUEST_GET_PAGES")) {
            Page page = Parser.parsePage(new String(response));
            ContactScreen pic;
            (pic = new ContactScreen()).user = page;
            pic.buildView();
            Navigator.push(pic, true);
        }
        else {
            Display2.getInstance().setLoading(false);
        }
    }
    
    public final void onEnter() {
        
    }
    
    public final void onExit() {
        
    }
    
    public final void prepare() {
        Display2 display;
        (display = Display2.getInstance()).setLoading(false);
        display.setTitle(Strings.translate("Wiki Pages"));
        // There is no left soft-key label, only Back, which keyPressed handles as code -7.
        display.setSoftKeyLabels(null, Strings.translate("Back"));
    }
    
    public final void onLabelClicked(Button button) {
        
    }
    
}

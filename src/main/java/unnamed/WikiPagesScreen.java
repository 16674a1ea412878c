/*
 * Lists one page of WikiPage entries from items, 10 per page, with previous and next buttons. The
 * row ids are item indices, so accept can map a tap back to its page and request it with getPages.
 * onData then opens a WikiPageScreen for a REQUEST_GET_PAGES response. The title gets a range line
 * through withPagination.
 */
package unnamed;

import java.util.Vector;

/**
 *  User's wiki pages list screen
 */
public final class WikiPagesScreen extends BaseListScreen
{
    /**
     * Returns the page title
     * @param index the index of the page
     * @return the page title
     */
    private String getPageTitle(int index)
    {
        return ((WikiPage)items[index]).getDisplayTitle();
    }

    /**
     * Returns the page url
     * @param index the index of the page
     * @return the page url
     */
    private String getPageUrl(int index)
    {
        // A row's second line is the page's display time; appending "" turns null into "null".
        return ((WikiPage)items[index]).getDisplayTime()+"";
    }

    /**
     * Rebuilds the UI
     */
    public final void reset()
    {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] r = screen.getClipArea();

        Vector v = new Vector();

        if(items != null)
        {
            // The previous button appears only after page 1.
            if(page > 1)
                v.addElement(DialogFactory.createPreviousPageButton(this));

            for(int i = 0; i < items.length; i++)
                v.addElement(DialogFactory.createTwoPartItem(getPageTitle(i), getPageUrl(i), Icons.getIcon(Icons.PAGE), i, this));

            // When the total is known, a next button appears if it exceeds the pages shown so far:
            // 25 on page 2 gives 25 > 20, so one appears, but not on page 3. When the total is
            // unknown, a full page of 10 items is taken as a sign that more exist.
            if(totalItems != -1)
            {
                if(totalItems > page * 10)
                    v.addElement(DialogFactory.createNextPageButton(this));
            } else if(items.length >= 10)
                v.addElement(DialogFactory.createNextPageButton(this));
        } else
        {
            if(page > 1)
                v.addElement(DialogFactory.createPreviousPageButton(this));
            v.addElement(DialogFactory.createCaption(Localizer.translate("No Wiki Pages")));
        }

        // v is empty only when items is an empty array on page 1; then no list is added.
        if(v.size() > 0)
        {
            ListItem[] children = new ListItem[v.size()];
            v.copyInto(children);
            itemList = new VerticalScrollView(r[0], r[1], r[2], r[3], 0, children);
            addChild(itemList);
        }
    }

    /**
     * Event handler
     */
    public final void onHide()
    {
        GameScreen screen = GameScreen.getInstance();
        title = Localizer.translate("Wiki Pages");
        screen.setTitle(withPagination(title, 10));
        screen.setProgressVisible(false);
        screen.setLabels(null, Localizer.translate("Back"));
    }

    /**
     * Event handler
     */
    public final boolean accept(ListItem item)
    {
        if(!super.accept(item))
        {
            int index = item.id;
            // The range check ignores ids that are not item indices, such as the caption.
            if(items != null && index >= 0 && index < items.length)
            {
                selectedItem = items[index];
                WikiPage ti = (WikiPage)selectedItem;
                GameScreen.getInstance().setProgressVisible(true);
                // The progress indicator switched on here is hidden in onData.
                VkApiClient.getInstance().getPages(ti.pageId, (String)null, ti.groupId, (String)null, "1", this);
            }
        }
        return true;
    }

    /**
     * Event handler
     */
    public final void onData(String apiCall, byte[] data)
    {
        if(apiCall.equals("REQUEST_GET_PAGES"))
        {
            WikiPage page = VkResponseParser.parsePage(new String(data));
            WikiPageScreen screen = new WikiPageScreen();
            screen.wikiPage = page;
            ScreenStack.push(screen, true);
        } else
            GameScreen.getInstance().setProgressVisible(false);
    }
}

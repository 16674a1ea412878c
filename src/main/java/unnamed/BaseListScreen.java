/*
 * A base screen for paged lists. Subclasses fill the parallel key, item, user and group arrays;
 * this class turns the previous-page and next-page rows (ids Integer.MIN_VALUE and
 * Integer.MAX_VALUE) into onPageChanged calls, and fetches thumbnails for ImageItem rows through
 * the shared NetworkThread. loadPendingLinks queues one HttpTask per ImageItem that has no image
 * or only the placeholder, keyed by the row's detailText. onData and onFailure use that key to
 * find the rows, set the image or placeholder and re-init the list. reset builds a search box
 * tagged id -16, whose text reaches onSearch through searchText.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class BaseListScreen extends ComponentContainer implements ItemFilter, ItemCallback, SelectionListener, ApiListener, ItemListener, ResponseListener
{
    /**
     * -1 means the total is unknown; withPagination adds the range line only when this is above
     * zero.
     */
    public long totalItems = -1;
    public String[] keys;
    public Object[] items;
    public Object selectedItem;
    public User currentUser;
    public GroupInfo currentGroup;
    public User[] users;
    public GroupInfo[] groups;
    public VerticalScrollView itemList;
    public String searchText;
    public TextInputItem searchBox;
    public String title = "";

    /**
     * Page numbers start at 1. nextPage, previousPage and reloadPage set targetPage from this
     * value but leave page itself unchanged.
     */
    public int page = 1;
    public int pageCount;
    public int targetPage;
    public int pageOffset;

    public ActionListener view;

    /**
     * Decoded thumbnails keyed by the row's detailText, filled by onData only when decoding
     * succeeds.
     */
    public Hashtable imageCache = new Hashtable();

    /**
     * Loads external images using the network thread.
     * Any item currently being loaded is omitted
     * from the download queue.
     */
    public void loadPendingLinks()
    {
        if(itemList != null)
        {
            ListItem[] items = itemList.children;

            for(int i = 0; i < items.length; i++)
            {
                if(items[i] instanceof ImageItem)
                {
                    ImageItem ii = (ImageItem)items[i];
                    // The placeholder test compares references, so only the shared placeholder
                    // icon counts as not loaded; any other image is left as it is.
                    if(ii.image == null || (ii.image == Icons.getIcon(Icons.PLACEHOLDER, true)))
                    {
                        HttpRequest request = new HttpRequest();
                        request.method = "GET";
                        request.url = ii.primaryText;

                        // The task id is the row's detailText, which onData and onFailure match to
                        // find the row again; the URL comes from primaryText.
                        HttpTask task = new HttpTask(request, this, ii.detailText);
                        task.retryDelay = 0;

                        // A row with no id, or with a URL that does not contain "http", gets the
                        // placeholder at once and no request is made.
                        if(ii.detailText == null || ii.detailText.equals("") || request.url == null || request.url.indexOf("http") == -1)
                        {
                            ii.image = Icons.getIcon(Icons.PLACEHOLDER, true);
                            ii.setAnimated(false);
                            ii.updateSize();
                            ii.refresh();
                            itemList.onInit();
                        } else if(!NetworkThread.getInstance().hasJob(ii.detailText))
                        {
                            // A job is queued only when none with the same id is pending, so
                            // repeated calls do not download the same image twice.
                            NetworkThread.getInstance().addJob(task);
                        }
                    }
                }
            }
        }
    }

    public void onFailure(HttpTask task, NamedValue errorInfo)
    {
        try
        {
            // The task id is the detailText it was created with in loadPendingLinks.
            String url = task.taskId;

            if(itemList != null)
            {
                ListItem[] items = itemList.children;

                for(int i = 0; i < items.length; i++)
                {
                    if(items[i] instanceof ImageItem)
                    {
                        ImageItem ii = (ImageItem)items[i];
                        // Every row with a matching id is updated, so duplicate rows all receive
                        // the placeholder.
                        if(url.equals(ii.detailText))
                        {
                            ii.image = Icons.getIcon(Icons.PLACEHOLDER, true);
                            ii.setAnimated(false);
                            ii.updateSize();
                            ii.refresh();
                            itemList.onInit();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.error("Exception: ", e);
        }
    }

    public void onData(HttpTask task, byte[] data)
    {
        try
        {
            String url = task.taskId;

            Image img = null;
            // A decode failure is swallowed and leaves img null, so matching rows show the
            // placeholder instead of staying empty.
            try
            {
                img = Image.createImage(data, 0, data.length);
            }
            catch (Exception e)
            {
            }

            if(itemList != null)
            {
                ListItem[] items = itemList.children;

                for(int i = 0; i < items.length; i++)
                {
                    if(items[i] instanceof ImageItem)
                    {
                        ImageItem ii = (ImageItem)items[i];
                        if(url.equals(ii.detailText))
                        {
                            if(img != null)
                                imageCache.put(ii.detailText, img);
                            ii.image = img != null ? img : Icons.getIcon(Icons.PLACEHOLDER, true);
                            ii.setAnimated(false);
                            ii.updateSize();
                            ii.refresh();
                            itemList.onInit();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.error("Exception: ", e);
        }
    }

    public boolean shouldRetry(HttpTask task, HttpConnection connection)
    {
        return true;
    }

    public boolean accept(ListItem item)
    {
        // The page buttons carry the extreme int ids. Returning false lets a subclass handle
        // ordinary rows, as WikiPagesScreen does.
        int index = item.id;
        if(index == Integer.MAX_VALUE)
        {
            nextPage();
            return true;
        }
        else if(index == Integer.MIN_VALUE)
        {
            previousPage();
            return true;
        }
        return false;
    }

    /**
     * A linear search by id that returns "" when there is no match or no user list.
     */
    public final String getUserLabel(String userid)
    {
        if(users != null && userid != null)
        {
            for(int i = 0; i < users.length; i++)
            {
                if(users[i].id.equals(userid))
                    return users[i].getDisplayName();
            }
            return "";
        }
        return "";
    }

    public final User findUser(String userid)
    {
        if(users != null && userid != null)
        {
            for(int i = 0; i < users.length; i++)
                if(users[i].id.equals(userid))
                    return users[i];
            return null;
        }
        return null;
    }

    public final boolean hasGroup(String groupid)
    {
        if(groups != null && groupid != null)
        {
            // A leading "-" is stripped from both ids, so "-42" and "42" are treated as the same
            // group.
            if(groupid.startsWith("-"))
                groupid = groupid.substring(1);
            for(int i = 0; i < groups.length; i++)
            {
                String gid = groups[i].groupId;
                if(gid.startsWith("-"))
                    gid = gid.substring(1);
                if(gid.equals(groupid))
                    return true;
            }
            return false;
        }
        return false;
    }

    public final String getGroupLabel(String groupid)
    {
        if(groups != null && groupid != null)
        {
            if(groupid.startsWith("-"))
                groupid = groupid.substring(1);
            for(int i = 0; i < groups.length; i++)
            {
                String gid = groups[i].groupId;
                if(gid.startsWith("-"))
                    gid = gid.substring(1);
                if(gid.equals(groupid))
                    return HtmlParser.stripHtml(groups[i].name);
            }
            return "";
        }
        return "";
    }

    /**
     * Joins one page of ids with commas. For example, 7 ids on page 2 with 3 per page gives offset
     * 3 and limit 6, so elements 3 to 5 are returned. Page 3 returns only element 6. Page 4 has
     * offset 9, which is not below 7, so it returns null.
     */
    public static final String paginate(String[] data, int page, int numPerPage)
    {
        if(data != null && (page - 1) * numPerPage < data.length)
        {
            Vector v = new Vector();
            int offset = (page - 1) * numPerPage;
            int limit = Math.min(offset + numPerPage, data.length);
            for(int i = offset; i < limit; i++)
                v.addElement(data[i]);
            if(v.size() > 0)
            {
                StringBuffer buffer = new StringBuffer();
                for(int i = 0; i < v.size(); i++)
                {
                    buffer.append((String)v.elementAt(i));
                    buffer.append(',');
                }
                // Removes the trailing comma added after the last element.
                buffer.deleteCharAt(buffer.length() - 1);
                return buffer.toString();
            }
            return null;
        }
        return null;
    }

    public void reset()
    {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] r = screen.getClipArea();

        // The box spans the clip width r[2]. The id -16 is how onItemSelected and isExpandable
        // recognise it.
        searchBox = new TextInputItem(0, 0, r[2], 0);
        searchBox.inputMode = 3;
        ((ListItem)searchBox).id = -16;
        searchBox.callback = this;
        searchBox.title = Localizer.translate(Localizer.translate("Search")+":");
        searchBox.text = searchText;
        searchBox.calculateHeight();
        searchBox.updateText();
    }

    public void onSearch(String searchText)
    {
    }

    public final void onItemSelected(TextInputItem item)
    {
        // Passes the stored searchText, which isExpandable copies from the box's current text.
        if(((ListItem)item).id == -16)
            onSearch(searchText);
    }

    public final boolean isEnabled(TextInputItem item)
    {
        return true;
    }

    public final boolean isExpandable(TextInputItem item)
    {
        if(((ListItem)item).id == -16)
            searchText = item.text;
        return true;
    }

    public void onAction(MenuCommand command)
    {
    }

    public void onKeyPressed(int key)
    {
        // Key code -7 closes the screen and -6 reloads the current page; every other key goes to
        // the base class.
        switch(key)
        {
            case -7:
                ScreenStack.pop(true);
                break;
            case -6:
                reloadPage();
                break;
            default:
                super.onKeyPressed(key);
        }
    }

    public void onPageChanged(int direction)
    {
    }

    public final void nextPage()
    {
        // pageOffset is copied from pageCount before the hook runs. The hook's direction is 0 for
        // next, 2 for previous and 1 for reload.
        targetPage = page + 1;
        pageOffset = pageCount;
        onPageChanged(0);
    }

    public final void previousPage()
    {
        targetPage = page - 1;
        pageOffset = pageCount;
        onPageChanged(2);
    }

    public final void reloadPage()
    {
        targetPage = page;
        pageOffset = pageCount;
        onPageChanged(1);
    }

    public void onError(String apiCall, FacebookError e)
    {
        GameScreen.getInstance().showNewScreen(Localizer.translate(e.text), 1, (ItemListener) null);
    }

    public void onData(String apiCall, byte[] data)
    {
    }

    /**
     * Matches by reference (==), not by equals, and returns -1 when there is no match or no array.
     */
    public final int indexOfItem(Object item)
    {
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                if(items[i] == item)
                    return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Removes only the first match and shrinks the array by one. Nothing happens when the item is
     * absent.
     */
    public final void removeItem(Object item)
    {
        int index = indexOfItem(item);
        if(index != -1)
        {
            Object[] t = new Object[items.length-1];
            System.arraycopy(items, 0, t, 0, index);
            System.arraycopy(items, index+1, t, index, items.length-index-1);
            items = t;
        }
    }

    /**
     * Prepends: the new item takes index 0 and existing items shift up by one. addUser, addGroup
     * and addName work the same way.
     */
    public final void addItem(Object item)
    {
        if(items != null)
        {
            Object[] t = new Object[items.length+1];
            System.arraycopy(items, 0, t, 1, items.length);
            t[0] = item;
            items = t;
        } else
            items = new Object[]{item};
    }

    public final void addUser(User item)
    {
        if(users != null)
        {
            User[] t = new User[users.length+1];
            System.arraycopy(users, 0, t, 1, users.length);
            t[0] = item;
            users = t;
        } else
            users = new User[]{item};
    }

    public final void addGroup(GroupInfo item)
    {
        if(groups != null)
        {
            GroupInfo[] t = new GroupInfo[groups.length+1];
            System.arraycopy(groups, 0, t, 1, groups.length);
            t[0] = item;
            groups = t;
        } else
            groups = new GroupInfo[]{item};
    }

    public final int indexOfName(String name)
    {
        if(keys != null)
        {
            for(int i = 0; i < keys.length; i++)
            {
                if(keys[i].equals(name))
                    return i;
            }
            return -1;
        }
        return -1;
    }

    public final void removeName(String key)
    {
        int index = indexOfName(key);
        if(index != -1)
        {
            String[] t = new String[keys.length-1];
            System.arraycopy(keys, 0, t, 0, index);
            System.arraycopy(keys, index+1, t, index, keys.length-index-1);
            keys = t;
        }
    }

    public final void addName(String key)
    {
        if(keys != null)
        {
            String[] t = new String[keys.length+1];
            System.arraycopy(keys, 0, t, 1, keys.length);
            t[0] = key;
            keys = t;
        } else
            keys = new String[]{key};
    }

    public void destroy()
    {
        // Cancels this screen's pending network requests before its fields are cleared.
        NetworkThread.getInstance().cancelRequests(this);
        this.keys = null;
        this.items = null;
        this.users = null;
        this.groups = null;
        this.selectedItem = null;
        this.searchText = null;
        this.searchBox = null;
        this.currentUser = null;
        this.currentGroup = null;
        this.view = null;
        this.itemList = null;
        this.title = null;
        this.imageCache = null;
        super.destroy();
    }

    /**
     * The title is shortened to the clip width minus 4, then a range line is added. For example,
     * page 2, 10 per page and a total of 25 gives "11-20 of 25"; page 3 gives "21-25 of 25"
     * because 30 exceeds 25.
     */
    public final String withPagination(String title, int numPerPage)
    {
        if (totalItems > 0)
        {
            if (title == null)
                title = "";
            String title2 = TextUtils.ellipsizeEnd(title, Theme.getInstance().titleFont, GameScreen.getInstance().getClipArea()[2]-4);
            title = title2 + '\n' + ((page - 1) * numPerPage + 1) + '-'
                    + (page * numPerPage > totalItems ? totalItems : (page * numPerPage))
                    + ' ' + Localizer.translate("of") + ' ' + totalItems;
        }
        return title;
    }

    public void onItemClick(AlertDialog alert, int itemIndex)
    {
    }

    public final void onItemChange(AlertDialog alertDialog, int itemIndex)
    {
    }    
}

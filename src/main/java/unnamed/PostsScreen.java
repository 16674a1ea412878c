/*
 * The wall menu for an owner that is a user or a group, with three entries: all posts, the owner's
 * own posts, and a new post. The two post entries request 10 wall posts from offset 0, filtered by
 * "owner" or "all", and record the choice in pageCount. onData for call "45" builds a WallScreen
 * from the parsed result and passes pageCount to it; call "46" confirms a sent post. The owner's
 * id gets a "-" prefix whenever owner.isSelectable() is true.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 *  User's wall posts screen
 */
public final class PostsScreen extends BaseScreen
{
    /**
     * The owner must be set before reset or accept. Its type, User or GroupInfo, picks the first
     * entry's title and icon.
     */
    public ListEntry owner;

    public final void reset()
    {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] r = screen.getClipArea();

        Vector v = new Vector();

        // my posts
        Image icon = null;
        String title = null;

        // Your own user gets "My Posts". Another user gets "Posts" plus the declined first name
        // when it exists, and "My Posts" otherwise. An owner that is neither type leaves the title
        // and icon null.
        if(owner instanceof User)
        {
            User me = (User)owner;
            if(me.id.equals(VkApiClient.getInstance().mid))
                title = Localizer.translate("My Posts");
            else if(me.declinedFirstName != null)
                title = Localizer.translate("Posts") + ' ' + me.declinedFirstName;
            else
                title = Localizer.translate("My Posts");
            icon = Icons.getIcon(Icons.USER);
        } else if (owner instanceof GroupInfo) {
            title = Localizer.translate("Group Posts");
            icon = Icons.getIcon(Icons.GROUP);
        }

        MenuEntry mne = new MenuEntry(title, icon, 1, this);
        MenuEntry all = new MenuEntry(Localizer.translate("All Posts"), Icons.getIcon(Icons.ALL), 2, this);
        MenuEntry newPost = new MenuEntry(Localizer.translate("New Post"), Icons.getIcon(Icons.ADD), 3, this);

        // The list order (all, mine, new) differs from the ids (2, 1, 3) that accept switches on.
        v.addElement(all);
        v.addElement(mne);
        v.addElement(newPost);

        ListItem[] children = new ListItem[v.size()];
        v.copyInto(children);
        addChild(new VerticalScrollView(r[0], r[1], r[2], r[3], 0, children));
    }

    public final boolean accept(ListItem item)
    {
        switch(item.id)
        {
            // my posts
            case 1:
                // pageCount carries the choice to WallScreen.pageCount: 2 for the owner's own
                // posts, 1 for all.
                pageCount = 2;
                GameScreen.getInstance().setProgressVisible(true);
                // The same "-" prefix rule builds the owner id for the new-post composer.
                VkApiClient.getInstance().getWall(owner.isSelectable() ? ("-" + owner.getTitle()) : owner.getTitle(), "owner", 10, 0, this);
                break;

            // all posts
            case 2:
                pageCount = 1;
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getWall(owner.isSelectable() ? ("-" + owner.getTitle()) : owner.getTitle(), "all", 10, 0, this);
                break;

            // new posts
            case 3:
                NoteComposer screen = new NoteComposer();
                screen.type = 6;
                // A placeholder User that only carries the target wall id to NoteComposer.
                User filler = new User();
                filler.id = owner.isSelectable() ? ("-" + owner.getTitle()) : owner.getTitle();
                screen.friend = filler;
                screen.listener = this;
                ScreenStack.push(screen, true);
                break;
        }
        return true;
    }

    public final void onData(String apiCall, byte[] data)
    {
        // A WallScreen is pushed even when parsing returns null; it then has no items and keeps
        // its default total.
        if(apiCall.equals("45"))
        {
            Hashtable result = VkResponseParser.parseWallPostsData(new String(data));
            WallScreen screen = new WallScreen();
            screen.page = 1;
            screen.pageCount = pageCount;
            screen.owner = owner;
            if(result != null)
            {
                screen.items = (RecordData[])result.get("data");
                screen.users = (User[])result.get("users");
                screen.groups = (GroupInfo[])result.get("groups");
                try
                {
                    // A missing or non-numeric count is ignored, leaving totalItems at its
                    // default.
                    screen.totalItems = Long.parseLong((String)result.get("count"));
                }
                catch (Exception e)
                {
                }
            }
            ScreenStack.push(screen, true);
        }
        else if(apiCall.equals("46"))
            GameScreen.getInstance().showNewScreen(Localizer.translate("Your post has been sent"), 0, this);
        else
            GameScreen.getInstance().setProgressVisible(false);
    }

    public final void onHide()
    {
        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(false);
        screen.setTitle(Localizer.translate("Wall"));
        screen.setLabels(null, Localizer.translate("Back"));
    }

    public final void onKeyPressed(int key)
    {
        switch(key)
        {
            case -7:
                ScreenStack.pop(true);
                break;
            default:
                super.onKeyPressed(key);
        }
    }
}

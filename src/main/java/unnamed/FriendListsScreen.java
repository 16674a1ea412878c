/*
 * Lists friend lists as menu rows; choosing one requests that list's friends, and when the reply
 * arrives a UserList screen built from it is pushed.
 */
package unnamed;

import java.util.Vector;

public final class FriendListsScreen extends BaseListScreen {

    public final void reset() {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] clipArea = screen.getClipArea();
        Vector vector = new Vector();

        if (items != null) {
            int length = items.length;
            for (int i = 0; i < length; ++i) {
                // Each row's id is its index in items, which accept uses to find the chosen list.
                vector.addElement(new MenuEntry(((FriendList) items[i]).name, Icons.getIcon(Icons.FRIENDS), i, this));
            }
        } else {
            // With no lists, a single caption row is shown instead.
            vector.addElement(DialogFactory.createCaption(Localizer.translate("No Friend Lists")));
        }

        if (vector.size() > 0) {
            ListItem[] items = new ListItem[vector.size()];
            vector.copyInto(items);
            itemList = new VerticalScrollView(clipArea[0], clipArea[1], clipArea[2], clipArea[3], 0, items);
            addChild(itemList);
        }
    }


    public final void onHide() {
        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(false);
        screen.setTitle(Localizer.translate("Friend Lists"));
        screen.setLabels(null, Localizer.translate("Back"));
    }


    public final void onData(String requestId, byte[] data) {
        // Only request id "6" carries the friends reply; any other id just hides the progress
        // indicator.
        if (requestId.equals("6")) {
            UserList screen = new UserList();
            screen.view = view;
            screen.currentUser = currentUser;
            screen.pageCount = 4;
            screen.owner = (FriendList) selectedItem;
            screen.users = VkResponseParser.parseUsers(new String(data));
            ScreenStack.push(screen, true);
        } else {
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(false);
        }
    }

    public final boolean accept(ListItem item) {
        int index = item.id;

        // Ids outside items, or no current user, do nothing; true is returned either way.
        if (items != null && index >= 0 && index < items.length && currentUser != null) {
            selectedItem = items[index];
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(true);
            VkApiClient api = VkApiClient.getInstance();
            // Asks for up to 10 friends from offset 0 of the chosen list, with the listed fields;
            // the reply comes back to onData.
            api.getFriends(currentUser.id, "online,first_name,last_name,uid", ((FriendList) selectedItem).listId, 10, 0, this);
        }

        return true;
    }
}

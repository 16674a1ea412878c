/*
 * Offers a menu of friend lists for user and opens a list screen for the chosen entry. Each entry
 * sends a request and records in pageCount which list was asked for. onData turns the reply into a
 * UserList or FriendListsScreen and passes that code on as the new screen's pageCount. Online and
 * mutual friends come in two steps: first a list of ids arrives under path "7" or "7.1". Profiles
 * for the first ten ids are then requested, and their reply under "6" or "4" builds the list with
 * those ids as keys and their count as the total.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FriendsMenu extends BaseScreen {

    @Override
    public final void reset() {
        super.reset();
        GameScreen g = GameScreen.getInstance();
        int[] clip = g.getClipArea();
        Vector v = new Vector();
        // The count is shown in parentheses only when positive. For example, 12 gives "All Friends
        // (12)", while 0 gives "All Friends " with a trailing space.
        String itemText = new StringBuffer().append(Localizer.translate("All Friends")).append(" ").append(user.friendsCount > 0 ? new StringBuffer().append("(").append(user.friendsCount).append(")").toString() : "").toString();
        MenuEntry me = new MenuEntry(itemText, Icons.getIcon(Icons.ALL_FRIENDS), 1, this);
        String onlineText = new StringBuffer().append(Localizer.translate("Friends Online")).append(" ").append(user.onlineFriendsCount > 0 ? new StringBuffer().append("(").append(user.onlineFriendsCount).append(")").toString() : "").toString();
        MenuEntry online = new MenuEntry(onlineText, Icons.getIcon(Icons.ONLINE_FRIENDS), 2, this);
        MenuEntry mutual = new MenuEntry(Localizer.translate("Mutual Friends"), Icons.getIcon(Icons.MUTUAL_FRIENDS), 3, this);
        MenuEntry list = new MenuEntry(Localizer.translate("Friend Lists"), Icons.getIcon(Icons.LIST), 4, this);
        String requestText = new StringBuffer().append(Localizer.translate("Friend Requests")).append(" ").append(VkApiClient.getInstance().settings.unreadFriends > 0 ? new StringBuffer().append("(").append(VkApiClient.getInstance().settings.unreadFriends).append(")").toString() : "").toString();
        MenuEntry requests = new MenuEntry(requestText, Icons.getIcon(Icons.FRIEND_REQUESTS), 5, this);
        MenuEntry subscriptions = new MenuEntry(Localizer.translate("Subscriptions"), Icons.getIcon(Icons.SUBSCRIPTIONS), 7, this);
        // Followers uses id 6 and Subscriptions id 7, and accept depends on these ids rather than
        // on row order.
        MenuEntry followers = new MenuEntry(Localizer.translate("Followers"), Icons.getIcon(Icons.FOLLOWERS), 6, this);
        MenuEntry search = new MenuEntry(Localizer.translate("Search"), Icons.getIcon(Icons.SEARCH), 8, this);
        // Rows are built only when pageIndex is 0. Any other value leaves an empty list.
        if (pageIndex == 0) {
            v.addElement(online);
            v.addElement(me);
            // The signed-in user's own menu offers Friend Lists and Friend Requests. Anyone else's
            // offers Mutual Friends instead.
            if (user.id.equals(VkApiClient.getInstance().settings.id)) {
                v.addElement(list);
                v.addElement(requests);
            } else {
                v.addElement(mutual);
            }
            v.addElement(subscriptions);
            v.addElement(followers);
            v.addElement(search);
        }
        ListItem[] items = new ListItem[v.size()];
        v.copyInto(items);
        addChild(new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, items));
    }

    @Override
    public final boolean accept(ListItem item) {
        // pageCount remembers which list was requested, for the follow-up screen
        switch (item.id) {
            case 8:
                BaseListScreen f = new UserList();
                f.pageCount = 6;
                f.currentUser = user;
                ScreenStack.push(f, true);
                // The search box is activated after the push, once the screen is on the stack.
                f.searchBox.activate();
                break;
            case 1:
                GameScreen.getInstance().setProgressVisible(true);
                // Requests the first 10 friends at offset 0 with name, id and online fields.
                VkApiClient.getInstance().getFriends(user.id, "first_name,last_name,uid,online", null, 10, 0, this);
                pageCount = 3;
                break;
            case 2:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getOnlineFriends(user.id, this);
                pageCount = 2;
                break;
            case 3:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getMutualFriends(user.id, this);
                pageCount = 1;
                break;
            case 4:
                GameScreen.getInstance().setProgressVisible(true);
                // Friend lists do not set pageCount, because their "7.2" reply never reads it.
                VkApiClient.getInstance().getFriendLists(this);
                break;
            case 5:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getFriendRequests(10, 0, this);
                pageCount = 5;
                break;
            case 6:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getFollowers(user.id, 0, 10, this);
                pageCount = 7;
                break;
            case 7:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getSubscriptions(user.id, 0, 10, this);
                pageCount = 8;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final void onData(String path, byte[] data) {
        if (path.equals("7.1") || path.equals("7")) {
            // The id strings are kept in options for the profile request, the list keys and the
            // online or mutual total.
            options = VkResponseParser.parseStringsArray(new String(data));
            if (options != null) {
                // Fetches profiles only for the ids that paginate returns for page 1 at 10 per
                // page.
                VkApiClient.getInstance().getProfiles(BaseListScreen.paginate(options, 1, 10), "first_name,last_name,uid,online", null, this);
            } else {
                // When no ids parse, an empty UserList opens at once.
                BaseListScreen screen = new UserList();
                screen.currentUser = user;
                screen.view = listener;
                screen.page = 1;
                screen.pageCount = pageCount;
                ScreenStack.push(screen, true);
            }
        } else if (path.equals("6") || path.equals("4") || path.equals("REQUEST_GET_FRIENDS_REQUESTS") || path == "REQUEST_GET_SUBSCRIPTIONS" || path == "REQUEST_GET_FOLLOWERS") {
            BaseListScreen screen = new UserList();
            screen.currentUser = user;
            screen.view = listener;
            screen.page = 1;
            screen.pageCount = pageCount;
            screen.keys = options;
            if (path == "6" || path == "4" || path == "REQUEST_GET_FRIENDS_REQUESTS") {
                // Friend, profile and request replies are parsed as a plain user array.
                screen.users = VkResponseParser.parseUsers(new String(data));
                // The total comes from user.friendsCount for all friends, from the number of ids
                // for online or mutual friends, and from user.unreadFriends for requests. Example:
                // 23 online ids give totalItems 23. Requests and all friends set no total when
                // their count is 0.
                if (pageCount == 3 && user.friendsCount > 0) {
                    screen.totalItems = user.friendsCount;
                } else if (pageCount == 2 || pageCount == 1) {
                    screen.totalItems = options.length;
                } else if (pageCount == 5 && user.unreadFriends > 0) {
                    screen.totalItems = user.unreadFriends;
                }
            } else if (path == "REQUEST_GET_SUBSCRIPTIONS" || path == "REQUEST_GET_FOLLOWERS") {
                // Subscription and follower replies carry their own count. A missing or
                // non-numeric count is ignored.
                Hashtable result = VkResponseParser.parseUsersData(new String(data));
                if (result != null) {
                    screen.users = (User[])result.get("users");
                    try {
                        screen.totalItems = Long.parseLong((String)result.get("count"));
                    } catch (Exception e) {}
                }
            }
            ScreenStack.push(screen, true);
        } else if (path.equals("7.2")) {
            // The friend lists reply opens a FriendListsScreen instead of a UserList.
            BaseListScreen screen = new FriendListsScreen();
            screen.currentUser = user;
            screen.items = VkResponseParser.parseFriendListsArray(new String(data));
            screen.view = listener;
            ScreenStack.push(screen, true);
        } else {
            // Any other path only hides the progress indicator.
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    @Override
    public final void onHide() {
        GameScreen g = GameScreen.getInstance();
        g.setProgressVisible(false);
        // The title text is set only for page 0; otherwise the earlier message stays.
        if (pageIndex == 0) {
            message = Localizer.translate("Friends");
        }
        g.setTitle(message);
        // Only the right soft key gets a label, which is Back.
        g.setLabels(null, Localizer.translate("Back"));
    }

    @Override
    public final void onKeyPressed(int code) {
        switch (code) {
            case -7:
                // Key -7 pops this menu. Other keys go to the base class.
                ScreenStack.pop(true);
                break;
            default:
                super.onKeyPressed(code);
        }
    }
}

/*
 * Shows a friends menu for one profile and turns each pick into a friends request to ApiClient,
 * with this screen as the callback for the reply. init builds the items from the mode and from
 * whether the profile is the signed-in user. onCommand maps an item's tag to a request or to a
 * confirmation dialog. onBytesLoaded maps the reply's request id either to a list screen pushed on
 * Navigator or to a status dialog for add and remove. The ComposeScreen given at construction is
 * handed on to every list screen it opens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendMenuScreen extends BaseScreen implements CommandListener2, ApiListener, ConnectionListener {
    /**
     * Profile whose friends the menu covers; init reads its counts and id, so it must be non-null
     * by the time the constructor runs.
     */
    private Profile user;
    /**
     * Passed on as composer or owner to each list screen opened from a reply; it is null when the
     * two-argument profile constructor is used.
     */
    private ComposeScreen request;

    /**
     * 0 builds the browsing menu and 1 the add and remove actions; any other value gives an empty
     * layout and leaves the title unchanged in onShow.
     */
    public int mode;

    public FriendMenuScreen(Profile profile, ComposeScreen request, int mode) {
        this.mode = mode;
        this.user = profile;
        this.request = request;
        // init reads mode and user, so it has to run after both fields are assigned.
        this.init();
    }

    public FriendMenuScreen(Profile profile, int mode) {
        this(profile, null, mode);
    }

    public FriendMenuScreen(Profile user, ComposeScreen request) {
        this(user, request, 0);
    }


    public final void init() {
        // Clearing first lets init be called again without stacking a second layout.
        clearComponents();
        Display2 display = Display2.getInstance();
        int[] bounds = display.getContentBounds();

        Vector items = new Vector();

        Image icon = null;
        MenuItem item2;
        // The count suffix appears only when positive, so a friendCount of 12 gives "All Friends
        // (12)" and 0 gives "All Friends " with a trailing space; every item is as wide as the
        // content area.
        MenuItem item1 = new MenuItem(Icons.getIcon(Icons.ICON_FRIENDS), Strings.translate("All Friends") + " " + (this.user.friendCount > 0 ? ("(" + this.user.friendCount + ")") : ""), null, bounds[2]);
        item1.backgroundColor = 0x2B587A;
        item1.font = AppContext.getInstance().largeFont;
        // The tag is the only value onCommand switches on, so tags 1 to 7 must stay in step with
        // its cases.
        item1.tag = 1;
        // item1 is laid out before the gradient is made, and that one gradient image is then set
        // as the icon of all seven items.
        item1.relayout();
        icon = item1.createGradient(0x058CF5, 0x015FE6);
        item1.icon = icon;
        item1.listener = this;

        item2 = new MenuItem(Icons.getIcon(Icons.ICON_ONLINE), Strings.translate("Friends Online") + " " + (this.user.onlineFriendCount > 0 ? ("(" + this.user.onlineFriendCount + ")") : ""), null, bounds[2]);
        item2.icon = icon;
        item2.backgroundColor = 0x2B587A;
        item2.font = AppContext.getInstance().largeFont;
        item2.tag = 2;
        item2.listener = this;

        MenuItem item3;

        (item3 = new MenuItem(Icons.getIcon(Icons.ICON_MUTUAL), Strings.translate("Mutual Friends"), null, bounds[2])).icon = icon;
        item3.backgroundColor = 0x2B587A;
        item3.font = AppContext.getInstance().largeFont;
        item3.tag = 3;
        item3.listener = this;

        MenuItem item4;

        (item4 = new MenuItem(Icons.getIcon(Icons.ICON_LISTS), Strings.translate("Friend Lists"), null, bounds[2])).icon = icon;
        item4.backgroundColor = 0x2B587A;
        item4.font = AppContext.getInstance().largeFont;
        item4.tag = 4;
        item4.listener = this;

        MenuItem item5;
        (item5 = new MenuItem(Icons.getIcon(Icons.ICON_REQUEST), Strings.translate("Friend Requests") + " (" + ApiClient.getInstance().session.friendRequestCount+ ")", null, bounds[2])).icon = icon;
        item5.backgroundColor = 0x2B587A;
        item5.font = AppContext.getInstance().largeFont;
        item5.tag = 5;
        item5.listener = this;

        MenuItem item6;
        (item6 = new MenuItem(Icons.getIcon(Icons.ICON_REQUEST), Strings.translate("Add Friend"), null, bounds[2])).icon = icon;
        item6.backgroundColor = 0x2B587A;
        item6.font = AppContext.getInstance().largeFont;
        item6.tag = 6;
        item6.listener = this;

        MenuItem item7;
        ( item7 = new MenuItem(Icons.getIcon(Icons.ICON_REMOVE), Strings.translate("Remove Friend"), null, bounds[2])).icon = icon;
        item7.backgroundColor = 0x2B587A;
        item7.font = AppContext.getInstance().largeFont;
        item7.tag = 7;
        item7.listener = this;

        // All seven items are always built, but each mode adds only a subset.
        if (mode == 0) {
            items.addElement(item1);
            items.addElement(item2);

            // Lists and requests appear only on the signed-in user's own profile; for anyone else,
            // Mutual Friends is shown instead.
            if (user.id.equals(ApiClient.getInstance().userId)) {
                items.addElement(item4);
                if (ApiClient.getInstance().session.friendRequestCount>0)
                  items.addElement(item5);
            }
            else {
                items.addElement(item3);
            }
        } else if (mode == 1) {
            items.addElement(item6);
            items.addElement(item7);
        }

        FormItemBase[] arr = new FormItemBase[items.size()];
        items.copyInto(arr);

        // The layout fills the content bounds: x, y, width, height.
        ItemLayout layout = new ItemLayout(bounds[0], bounds[1], bounds[2], bounds[3], 0, arr);
        addComponent(layout);
    }

    public final void dispatchKey(int key) {
        switch (key) {
            // Key code -7 leaves the screen, like the Back soft key; every other code goes to the
            // base class.
            case -7:
                 Navigator.pop(true);
                 break;

            default: super.dispatchKey(key);
        }
    }


    /**
     * Each request shows the splash first; it is hidden again by a reply branch in onBytesLoaded
     * or by onShow.
     */
    public final void onCommand(FormItemBase item) {
        switch (item.tag) {
            case 1:
              Display2.getInstance().setSplashVisible(true);
              // Asks only for the uid and online fields.
              ApiClient.getInstance().getFriends(user.id, "uid,online", null, 50, 0, this);
              break;
            case 2:
                Display2.getInstance().setSplashVisible(true);
                ApiClient.getInstance().getOnlineFriends(user.id, this);
                break;

            case 3:
               Display2.getInstance().setSplashVisible(true);
               ApiClient.getInstance().getMutualFriends(user.id, this);
               break;
            case 4:
               Display2.getInstance().setSplashVisible(true);
               ApiClient.getInstance().getFriendLists(this);
               break;
            case 5:
               Display2.getInstance().setSplashVisible(true);
               ApiClient.getInstance().getFriendRequests(0, 50, this);
               break;
            case 6:
               // Adding needs no confirmation, while removal (tag 7) first asks through a dialog
               // that reports back to onDialogResult.
               changeFriendship(true);
               break;
            case 7:
               Display2.getInstance().showNewFormDefault(Strings.translate("Are you sure you want to remove this friend from Friend List?"), 2, this);
               break;
        }
    }

    public final void onDialogResult(MenuHandler form, int result) {
        // The dialog is recognised by its translated text, so this string must match the one in
        // onCommand exactly.
        if (form.message.equals(Strings.translate("Are you sure you want to remove this friend from Friend List?"))) {
            switch (result) {
                // Only result 1 confirms the removal; every other result just closes the dialog.
                case 1:
                    changeFriendship(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void changeFriendship(boolean add) {
        // With no profile, nothing is sent and no splash is shown.
        if (this.user != null) {
           Profile user = this.user;
           Display2.getInstance().setSplashVisible(true);
           ApiClient.getInstance().setFriendship(user.id, add, this);
        }
    }

    public final void onObjectLoaded(String requestId, ApiError error) {
        // The failed request is reported with the translated error message in a dialog that has no
        // listener.
        Display2.getInstance().showNewFormDefault(Strings.translate(error.message), 1, null);
    }

    public final void onBytesLoaded(String requestId, byte[] data) {
        // Each request id chooses how the body is parsed and which screen opens; the body is
        // decoded with new String, which uses the platform's default charset.
        if (requestId.equals("6")) {
            FriendListScreen screen = new FriendListScreen(3, this.user, JsonParser.getUsers(new String(data)), 1);
            screen.composer = request;
            Navigator.push(screen, true);
        } else if (requestId.equals("7")) {
            FriendListScreen screen = new FriendListScreen(2, this.user, null,  JsonParser.getStringsInArray(new String(data)), null, 1);
            screen.composer = request;
            Navigator.push(screen, true);
        } else if (requestId.equals("7.1")) {
            FriendListScreen screen = new FriendListScreen(1, this.user, null,  JsonParser.getStringsInArray(new String(data)), null, 1);
            screen.composer = request;
            Navigator.push(screen, true);
        } else if (requestId.equals("7.2")) {
            // Friend lists open a different screen type, which takes the ComposeScreen through
            // owner rather than composer.
            FriendListScreen2 screen2 = new  FriendListScreen2(user, JsonParser.getFriendListsArray(new String(data)));
            screen2.owner = request;
            Navigator.push(screen2, true);
        } else if (requestId.equals("USERAPI_REQUEST_FRIENDS_NEW")) {
            FriendListScreen screen = new FriendListScreen(5, this.user, JsonParser.getUsersUserApi(new String(data)), null, null, 1);
            screen.composer = request;
            Navigator.push(screen, true);
        } else if (requestId.equals("USERAPI_DEL_FRIEND") || requestId.equals("USERAPI_ADD_FRIEND")) {
            Display2.getInstance().setSplashVisible(false);
            String rawResponse = new String(data);
            // Codes 0 to 5 each show a message; any other code shows nothing beyond hiding the
            // splash.
            int status = JsonParser.getOkCode(rawResponse);
            if (status == 0 || status == 5) { //User was removed from friend lists
                Display2.getInstance().showNewFormDefault(Strings.translate("Friend was removed from Friend List"), 0, null);
            } else if (status == 1) { //User received friend request
                Display2.getInstance().showNewFormDefault(Strings.translate("User received friend request"), 0, null);
            } else if (status == 2) { //You are friends
                Display2.getInstance().showNewFormDefault(Strings.translate("You are friends"), 0, null);
            } else if (status == 3) { //Friend request approved
                Display2.getInstance().showNewFormDefault(Strings.translate("Friend request approved"), 0, null);
            } else if (status == 4) {
                Display2.getInstance().showNewFormDefault(Strings.translate("Friend request rejected"), 0, null);
            }
        } else {
            // Replies with any other id only hide the splash.
            Display2.getInstance().setSplashVisible(false);
        }
    }

    public final void onMenu(MenuHandler menu) {
        Display2 display = Display2.getInstance();
        // Stores Options and Back as the soft key labels while the menu is open.
        display.saveSoftKeyLabels(Strings.translate("Options"), Strings.translate("Back"));
    }

    public final void onShow() {
        Display2 display = Display2.getInstance();
        display.setSplashVisible(false);
        display.setBackgroundEnabled(false);
        if (this.mode == 0)
          display.setTitle(Strings.translate("Friends"));
        else if (this.mode == 1)
          display.setTitle(Strings.translate("Friend actions"));
        // Only the right soft key gets a label, which matches the -7 handling in dispatchKey.
        display.setSoftKeyLabels(null, Strings.translate("Back"));
        super.onShow();
    }


}

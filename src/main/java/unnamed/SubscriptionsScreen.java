/*
 * Shows two rows, Subscriptions and Followers, and appends a count in parentheses when the account
 * is a `Profile` with a positive count. Selecting a row requests the first 50 users of that kind
 * through `Api`. `onResponse` then parses the user page and pushes a `FriendListRequest` with mode
 * 8 for subscriptions or 9 for followers. For an account that is not a `Profile`, the rows show no
 * counts and selecting them does nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SubscriptionsScreen extends BaseScreen implements ApiListener, ApiErrorListener {

    public Account account;

    public final void buildView() {
        clearChildren();
        Display2 display = Display2.getInstance();
        int bounds[] = display.getContentBounds();
        Vector vector = new Vector();
        ItemView item = null;
        Image gradientNew = null;
        String count;

        if (account instanceof Profile) {
            Profile user = (Profile) account;
            // A count of 12 gives "Subscriptions (12)". A count of 0 gives an empty suffix, but
            // the label still ends with the space added below.
            count = user.subscriptionCount > 0 ? "("+user.subscriptionCount+")" : "";
        } else {
            count = "";
        }
        item = new ItemView(
                Icons.getIcon(Icons.SUBSCRIPTIONS),
                Strings.translate("Subscriptions") + " " + count,
                null, bounds[2]);
        item.focusImage = null;
        item.textColor = 0x2B587A;
        item.labelFont = Theme.getInstance().titleFont;
        item.actionId = 2;
        item.listener = this;
        item.measure();
        // The gradient is made from the measured first row and also used as the Followers row's
        // focus image.
        gradientNew = item.createGradient(0x058CF5, 0x015FE6);
        item.focusImage = gradientNew;

        vector.addElement(item);

        if (account instanceof Profile) {
            Profile user = (Profile) account;
            count = user.followerCount > 0 ? "("+user.followerCount+")" : "";
        } else {
            count = "";
        }
        item = new ItemView(
                Icons.getIcon(Icons.FOLLOWERS),
                Strings.translate("Followers") + " " + count,
                null, bounds[2]);
        item.focusImage = gradientNew;
        item.textColor = 0x2B587A;
        item.labelFont = Theme.getInstance().titleFont;
        item.actionId = 1;
        item.listener = this;
        item.measure();
        item.focusImage = gradientNew;

        vector.addElement(item);


        Item[] items = new Item[vector.size()];
        vector.copyInto(items);
        ItemList itemList = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, items);
        addChild(itemList);

    }

    /**
     * Only key -7 is handled here: it pops the screen and returns without passing the key on. Any
     * other key goes to the superclass.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                Navigator.pop(true);
                return;
        }
        super.keyPressed(keyCode);
    }

    /**
     * The `Profile` id is required for both requests, so another account type causes no request.
     */
    public final void onItemSelected(Item item) {
        if (account instanceof Profile) {
            Profile user = (Profile) account;
            switch (item.actionId) {
                case 1:
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getFollowers(user.id, 0, 50, this);
                    break;
                case 2:
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getSubscriptions(user.id, 0, 50, this);
                    break;
            }
        }
    }

    public final void showError(String requestId, ApiError error) {
        Display2.getInstance().setLoading(false);
        Display2.getInstance().showDialogDefault(Strings.translate(error.message), 1, null);
    }

    /**
     * Both branches build the same list screen and differ only in its mode, 8 for subscriptions
     * and 9 for followers. `user` is set only when the account is a `Profile`. Any other request
     * id only clears the loading indicator.
     */
    public final void onResponse(String requestId, byte[] data) {
        if (requestId.equals("REQUEST_GET_SUBSCRIPTIONS")) {
            String json = new String(data);
            UserPage response = null;
            response = Parser.parseUsersArray(json);

            FriendListRequest screen = new FriendListRequest();
            screen.page = 1;
            screen.mode = 8;
            screen.response = response;
            if (account instanceof Profile) {
                screen.user = (Profile) account;
            }
            screen.buildView();
            Navigator.push(screen, true);
        } else if (requestId.equals("REQUEST_GET_FOLLOWERS")) {
            String json = new String(data);
            UserPage response = Parser.parseUsersArray(json);

            FriendListRequest screen = new FriendListRequest();
            screen.page = 1;
            screen.mode = 9;
            screen.response = response;
            if (account instanceof Profile) {
                screen.user = (Profile) account;
            }
            screen.buildView();
            Navigator.push(screen, true);
        } else {
            Display2.getInstance().setLoading(false);
        }

    }

    public final void prepare() {
        Display2 display = Display2.getInstance();
        display.setLoading(false);
        display.setTitle(Strings.translate("Subscriptions"));
        display.setSoftKeyLabels(null, Strings.translate("Back"));
    }
}

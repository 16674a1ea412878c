/*
 * Shows a video menu for a user or a group and opens a VideoListScreen from the reply. accept
 * starts a VkApiClient request and records in pageOffset which entry started it. onData, called
 * with the reply, copies pageOffset into the new screen's pageCount, so it must be set before the
 * reply arrives. The search entry needs no request and opens an empty list with its editor.
 */
package unnamed;

import java.util.Vector;

public final class VideosScreen extends BaseListScreen {

    public final void reset() {
        super.reset();
        GameScreen gc = GameScreen.getInstance();
        int[] cl = gc.getClipArea();
        Vector elements = new Vector();
        String title;

        // The tagged-videos entry needs a user; the other two entries are always shown, even with
        // neither user nor group.
        if (currentUser != null) {
            title = Localizer.translate("Videos Of Me");
            if (!currentUser.id.equals(VkApiClient.getInstance().mid) && currentUser.declinedFirstName != null) {
                title = Localizer.translate("Videos Of") + " " + currentUser.declinedFirstName;
            }
            // The count is shown only when positive, so videosCount 4 gives "Videos Of Me (4)".
            title += " " + (currentUser.videosCount > 0 ? "(" + currentUser.videosCount + ")" : "");
            elements.addElement(new MenuEntry(title, Icons.getIcon(Icons.TAGGED), 1, this));
        }

        title = Localizer.translate("View All Videos");
        elements.addElement(new MenuEntry(title, Icons.getIcon(Icons.VIDEOS), 2, this));

        title = Localizer.translate("Search");
        elements.addElement(new MenuEntry(title, Icons.getIcon(Icons.SEARCH), 3, this));

        ListItem[] items = new ListItem[elements.size()];
        elements.copyInto(items);

        VerticalScrollView sv = new VerticalScrollView(cl[0], cl[1], cl[2], cl[3], 0, items);
        itemList = sv;
        addChild(sv);
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            case -7: {
                ScreenStack.pop(true);
            } break;
            default: super.onKeyPressed(key);
        }
    }

    public final boolean accept(ListItem item) {
        switch (item.id) {

            case 1: {
                if (currentUser != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getUserVideos(currentUser.id, 10, 0, this);
                    // pageOffset 2 marks tagged videos and 1 marks all videos; onData passes the
                    // value on as pageCount.
                    pageOffset = 2;
                }
            } break;

            case 2: {
                if (currentUser != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    // The owner goes in the second argument for a user and in the third for a
                    // group; "130" and the count of 10 are passed unchanged in both cases.
                    VkApiClient.getInstance().getVideos(null, currentUser.id, null, "130", 10, 0, this);
                    pageOffset = 1;
                } else if (currentGroup != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getVideos(null, null, currentGroup.groupId, "130", 10, 0, this);
                    pageOffset = 1;
                }
            } break;

            case 3: {
                VideoListScreen vsp = new VideoListScreen();
                vsp.pageCount = 0;
                vsp.currentUser = currentUser;
                vsp.currentGroup = currentGroup;
                vsp.view = view;
                ScreenStack.push(vsp, true);
                // The editor is opened only after the push, once the search screen is on the
                // stack.
                vsp.searchBox.showEditor();
            } break;

        }
        return true;
    }

    public final void onData(String operation, byte[] data) {
        // Both request kinds share one handler, and the total count is parsed from the same reply
        // as the items.
        if (operation.equals("REQUEST_GET_USER_VIDEOS") || operation.equals("REQUEST_GET_VIDEO")) {
            String str = new String(data);
            VideoListScreen vl = new VideoListScreen();
            vl.pageCount = pageOffset;
            vl.currentUser = currentUser;
            vl.currentGroup = currentGroup;
            vl.items = VkResponseParser.parseVideoArray(str);
            vl.totalItems = VkResponseParser.parseTotalCount(str);
            vl.view = view;
            ScreenStack.push(vl, true);
        } else {
            // Any other operation only hides the progress indicator.
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public final void onHide() {
        GameScreen gc = GameScreen.getInstance();
        gc.setProgressVisible(false);
        // Sets the inherited title field as well as the shared screen title.
        title = Localizer.translate("Videos");
        gc.setTitle(title);
        gc.setLabels(null, Localizer.translate("Back"));
    }
}

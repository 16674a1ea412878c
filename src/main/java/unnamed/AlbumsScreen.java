/*
 * Shows a photo menu for either a user or a group, and opens list screens from the server's
 * replies. reset builds up to four entries whose ids 1 to 4 drive accept. accept shows the
 * progress indicator and starts a VkApiClient request with this screen as callback. onData routes
 * on the reply type, parses the body with VkResponseParser, and pushes a PhotoListScreen or
 * AlbumListScreen that inherits user, form and listener. Album and new-photo loading take two
 * replies: the first fills the shared options key array, which a later reply branch reads back.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class AlbumsScreen extends BaseScreen {
    
    public final void reset() {
        super.reset();
        GameScreen gc = GameScreen.getInstance();
        int[] cl = gc.getClipArea();
        Vector elements = new Vector();
        String title;

        // The own account and the no-name case both keep the plain translated title; only another
        // user's page with a declined first name gets that name appended.
        title = Localizer.translate("Albums");
        if (user != null) {
            if (user.id.equals(VkApiClient.getInstance().mid)) {
                title = Localizer.translate("Albums");
            } else if (user.declinedFirstName != null) {
                title = Localizer.translate("Albums") + " " + user.declinedFirstName;
            } else {
                title = Localizer.translate("Albums");
            }
            // The count is shown only when positive, so albumsCount 5 gives "Albums (5)"; at zero
            // the title keeps a single trailing space.
            title+= " " + (user.albumsCount > 0 ? "(" + user.albumsCount + ")" : "");
        }
        ListItem albums = new MenuEntry(title, Icons.getIcon(Icons.ALBUMS), 1, this);

        title = Localizer.translate("Photos Of Me");
        if (user != null) {
            if (!user.id.equals(VkApiClient.getInstance().mid) && user.declinedFirstName != null) {
                title = Localizer.translate("Photos Of") + " " + user.declinedFirstName;
            }
            title+= " " + (user.userPhotosCount > 0 ? "(" + user.userPhotosCount + ")" : "");
        }
        ListItem photos = new MenuEntry(title, Icons.getIcon(Icons.TAGGED), 2, this);

        title = Localizer.translate("View All Photos");
        ListItem aallph = new MenuEntry(title, Icons.getIcon(Icons.PHOTOS), 3, this);

        // The unread count comes from the client's settings, not from user, so 3 unread gives "New
        // Photos Of Me (3)".
        MenuEntry natt = new MenuEntry(Localizer.translate("New Photos Of Me") + (VkApiClient.getInstance().settings.unreadPhotos > 0 ? " (" + VkApiClient.getInstance().settings.unreadPhotos + ")" : ""), Icons.getIcon(Icons.NEW_PHOTOS), 4, this);

        // A user gets albums, tagged photos and all photos, plus new photos on their own account.
        // A group gets only albums and all photos, and with neither the list is empty.
        if (user != null) {
            elements.addElement(albums);
            elements.addElement(photos);
            elements.addElement(aallph);
            if (user.id.equals(VkApiClient.getInstance().mid)) {
                elements.addElement(natt);
            }
        } else if (form != null) {
            elements.addElement(albums);
            elements.addElement(aallph);
        }

        ListItem[] items = new ListItem[elements.size()];
        elements.copyInto(items);

        VerticalScrollView sv = new VerticalScrollView(cl[0], cl[1], cl[2], cl[3], 0, items);
        addChild(sv);
    }

    public final boolean accept(ListItem item) {
        switch (item.id) {
            // A user's albums are requested by user id and a group's by group id, with the other
            // argument passed as null in each case.
            case 1: {
                if (user != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getAlbumIds(user.id, (String)null, this);
                } else if (form != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getAlbumIds(null, form.groupId, this);
                }
            } break;

            // Tagged photos exist only for a user; for a group this entry is not in the menu and
            // the case does nothing.
            case 2: {
                if (user != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getUserPhotos(user.id, 10, 0, this);
                }
            } break;

            case 3: {
                if (user != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getAllPhotos(user.id, 10, 0, this);
                } else if (form != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    // a group is addressed by its negated id
                    VkApiClient.getInstance().getAllPhotos("-" + form.groupId, 10, 0, this);
                }
            } break;

            case 4: {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getNewPhotos(0, 10, this);
            } break;
        }
        return true;
    }

    public final void onData(String type, byte[] data) {
        // The reply is parsed into a table whose "data" entry holds the photos and whose "count"
        // entry holds the total as a string.
        if (type == "41") {
            String str = new String(data);
            Hashtable photos = VkResponseParser.parsePhotosData(str);
            PhotoListScreen pl = new PhotoListScreen();
            pl.pageCount = 3;
            pl.view = listener;
            pl.currentUser = user;
            pl.currentGroup = form;
            if (photos != null) {
                pl.items = (Article[]) photos.get("data");
                try {
                    // If count is missing or not a number, the exception is swallowed and
                    // totalItems is left as it was.
                    pl.totalItems = Long.parseLong((String) photos.get("count"));
                } catch (Exception e) {
                }
            }
            ScreenStack.push(pl, true);
        } else if (type == "42") {
            String str = new String(data);
            Article[] items = VkResponseParser.parsePhotosArray(str);
            PhotoListScreen pl = new PhotoListScreen();
            pl.pageCount = 2;
            pl.currentUser = user;
            pl.currentGroup = form;
            pl.items = items;
            pl.view = listener;
            // The total comes from the user's cached tagged-photo count rather than from the
            // reply, and is set only when positive.
            if (user.userPhotosCount > 0) {
                pl.totalItems = user.userPhotosCount;
            }
            ScreenStack.push(pl, true);
        } else if (type == "USERAPI_REQUEST_PHOTOS_NEW") {
            String str = new String(data);
            Article[] items = VkResponseParser.parsePhotosUserApi(str);
            // options is cleared first, so a reply with no photos leaves it null and takes the
            // empty-list branch below.
            options = null;
            if (items != null) {
                Vector paths = new Vector();
                for (int i = 0; i < items.length; i++) {
                    // Each key is the owner id and the photo id joined by an underscore, so owner
                    // 5 and photo 7 give "5_7".
                    paths.addElement(items[i].ownerId + "_" + items[i].photoId);
                }
                if (paths.size() > 0) {
                    options = new String[paths.size()];
                    paths.copyInto(options);
                }
            }
            if (options != null) {
                // options keeps the full key list after this request, because a later reply branch
                // hands it to the list screen as keys and uses its length as the total.
                String route = BaseListScreen.paginate(options, 1, 10);
                VkApiClient.getInstance().getPhotosById(route, this);
            } else {
                // With no keys, an empty list screen is pushed directly and no further request is
                // made.
                PhotoListScreen pl = new PhotoListScreen();
                pl.pageCount = 4;
                pl.currentUser = user;
                ScreenStack.push(pl, true);
            }
        } else if (type == "36") {
            String str = new String(data);
            Article[] items = VkResponseParser.parsePhotosArray(str);
            PhotoListScreen pl = new PhotoListScreen();
            pl.pageCount = 4;
            pl.currentUser = user;
            pl.currentGroup = form;
            pl.items = items;
            pl.keys = options;
            pl.view = listener;
            // options must already have been set by an earlier reply. Its length, not the fetched
            // page, gives the total, so 25 keys with 10 photos fetched gives 25.
            pl.totalItems = options.length;
            ScreenStack.push(pl, true);
        } else if (type == "GET_ALBUMS_IDS") {
            // Progress is hidden first and shown again only when a follow-up album request is
            // sent.
            GameScreen.getInstance().setProgressVisible(false);
            String str = new String(data);
            options = VkResponseParser.parseStringsArray(str);
            AlbumListScreen ap;
            if (options != null) {
                if (user != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    // Only the slice of ids that paginate returns for 1 and 10 is requested; the
                    // whole id list stays in options.
                    VkApiClient.getInstance().getAlbums(user.id, null, BaseListScreen.paginate(options, 1, 10), this);
                } else if (form != null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getAlbums(null, form.groupId, BaseListScreen.paginate(options, 1, 10), this);
                }
            } else {
                ap = new AlbumListScreen();
                ap.items = null;
                ap.currentUser = user;
                ap.currentGroup = form;
                ap.view = listener;
                ap.pageCount = pageCount;
                ap.keys = options;
                ScreenStack.push(ap, true);
            }
        } else if (type == "34") {
            String str = new String(data);
            AlbumInfo[] items = VkResponseParser.parseAlbumsArray(str);
            AlbumListScreen ap = new AlbumListScreen();
            ap.items = items;
            ap.currentUser = user;
            ap.currentGroup = form;
            ap.view = listener;
            ap.pageCount = pageCount;
            ap.keys = options;
            // As with photos, the total is the number of ids from the earlier reply, not the
            // number of albums in this one.
            ap.totalItems = options.length;
            ScreenStack.push(ap, true);
        } else {
            // Any other reply type only hides the progress indicator.
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    /**
     * Whenever this screen is hidden, this hides progress and restores the shared title and
     * soft-key labels.
     */
    public final void onHide() {
        GameScreen gc = GameScreen.getInstance();
        gc.setProgressVisible(false);
        gc.setTitle(Localizer.translate("Photos"));
        gc.setLabels(null, Localizer.translate("Back"));
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            // Key -7 goes back by popping this screen; any other key goes to the base screen.
            case -7: {
                ScreenStack.pop(true);
            } break;
            default: super.onKeyPressed(key);
        }
    }
}

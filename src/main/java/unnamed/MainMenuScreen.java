package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class MainMenuScreen extends BaseScreen implements SelectionListener, ResponseListener {
    public MenuEntry friendsItem;
    public MenuEntry photosItem;
    public MenuEntry messagesItem;
    private int logoutAction = 0;
    private boolean mobileLoggedOut = false;
    private boolean apiLoggedOut = false;

    public MainMenuScreen() {
        // get client info
        User user = new User();
        user.id = VkApiClient.getInstance().mid;
        VkApiClient.getInstance().settings = user;

        VkApiClient.getInstance().getShortProfiles(user.id, this);
    }

    public final void reset() {
        super.reset();

        int clipArea[] = GameScreen.getInstance().getClipArea();

        Vector item = new Vector();

        MenuEntry wallItem = new MenuEntry(Localizer.translate("Wall"), Icons.getIcon(Icons.WALL), 6, this);
        friendsItem = new MenuEntry(Localizer.translate("Friends"), Icons.getIcon(Icons.FRIENDS), 2, this);
        photosItem = new MenuEntry(Localizer.translate("Photos"), Icons.getIcon(Icons.PHOTOS), 4, this);
        MenuEntry musicItem = new MenuEntry(Localizer.translate("Music"), Icons.getIcon(Icons.MUSIC), 7, this);
        MenuEntry videosItem = new MenuEntry(Localizer.translate("Videos"), Icons.getIcon(Icons.VIDEOS), 16, this);
        messagesItem = new MenuEntry(Localizer.translate("Messages"), Icons.getIcon(Icons.MESSAGES), 3, this);
        MenuEntry notesItem = new MenuEntry(Localizer.translate("Notes"), Icons.getIcon(Icons.NOTES), 5, this);
        MenuEntry profileItem = new MenuEntry(Localizer.translate("Profile"), Icons.getIcon(Icons.PROFILE), 1, this);
        MenuEntry newsItem = new MenuEntry(Localizer.translate("News"), Icons.getIcon(Icons.NEWS), 12,this);
        MenuEntry groupsItem = new MenuEntry(Localizer.translate("Groups"), Icons.getIcon(Icons.GROUPS), 13, this);

        MenuEntry settingsItem = new MenuEntry(Localizer.translate("Settings"), Icons.getIcon(Icons.SETTINGS), 8, this);
        MenuEntry helpItem = new MenuEntry(Localizer.translate("Help"), Icons.getIcon(Icons.HELP), 11, this);
        MenuEntry docsItem = new MenuEntry(Localizer.translate("Documents"), Icons.getIcon(Icons.DOCUMENTS), 15, this);

        item.addElement(profileItem);
        item.addElement(friendsItem);
        item.addElement(messagesItem);
        item.addElement(photosItem);
        item.addElement(musicItem);
        item.addElement(videosItem);
        item.addElement(newsItem);
        item.addElement(wallItem);
        item.addElement(groupsItem);
        item.addElement(notesItem);
        item.addElement(docsItem);
        item.addElement(settingsItem);
        item.addElement(helpItem);

        ListItem menuItems[] = new ListItem[item.size()];
        item.copyInto(menuItems);

        VerticalScrollView sview = new VerticalScrollView(clipArea[0], clipArea[1], clipArea[2], clipArea[3], 0, menuItems);

        addChild(sview);
    }

    private boolean firstLoad = true;

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
        case -7:
            GameScreen.getInstance().openMenu(GameScreen.getInstance().getClipArea()[2], GameScreen.getInstance().getClipArea()[3]);
            break;
        case -6:
            requestHistory();
            break;
        default:
            super.onKeyPressed(keyCode);
            break;
        }
    }

    public final MenuCommand[] getCommands() {
        clearCommands();

        MenuCommand cmdSwitch = new MenuCommand(Localizer.translate("Change Account"), MenuCommand.CHANGE_ACCOUNT);
        MenuCommand cmdExit = new MenuCommand(Localizer.translate("Close App"), MenuCommand.CLOSE_APP);

        addCommand(cmdSwitch);
        addCommand(cmdExit);

        return super.getCommands();
    }

    public final void onHide() {
        if (NetworkThread.getInstance().keepAliveJob != null) {
            NetworkThread.getInstance().keepAliveJob.setCallback(this);
        }

        GameScreen dsp = GameScreen.getInstance();
        dsp.setProgressVisible(false);
        dsp.setTitle(Localizer.translate("Main Menu") + "\n" + VkApiClient.getInstance().settings.getDisplayName());
        if (!GameScreen.getInstance().screenShown) {
            dsp.setLabels(Localizer.translate("Reload"), Localizer.translate("Logout"));
        }
    }

    public final void updateCounters() {
        if (friendsItem != null) {
            String s = Localizer.translate("Friends");
            if (VkApiClient.getInstance().settings.unreadFriends > 0) {
                s += " (" + VkApiClient.getInstance().settings.unreadFriends + ")";
            }
            if (!s.equals(friendsItem.first.text)) {
                friendsItem.first.text = s;
                friendsItem.measure();
                friendsItem.updateStyle();
            }
        }

        if (photosItem != null) {
            String s = Localizer.translate("Photos");
            if (VkApiClient.getInstance().settings.unreadPhotos > 0) {
                s += " (" + VkApiClient.getInstance().settings.unreadPhotos + ")";
            }
            if (!s.equals(photosItem.first.text)) {
                photosItem.first.text = s;
                photosItem.measure();
                photosItem.updateStyle();
            }
        }

        if (messagesItem != null) {
            String s = Localizer.translate("Messages");
            if (VkApiClient.getInstance().settings.unreadMessages > 0) {
                s += " (" + VkApiClient.getInstance().settings.unreadMessages + ")";
            }
            if (!s.equals(messagesItem.first.text)) {
                messagesItem.first.text = s;
                messagesItem.measure();
                messagesItem.updateStyle();
            }
        }
    }

    public final void requestHistory() {
        VkApiClient.getInstance().getUserCounters(VkApiClient.getInstance().settings.id, this);

        HttpRequest request = new HttpRequest();
        request.url = "http://userapi.com/data?act=history&id=" + VkApiClient.getInstance().mid + "&sid=" + VkApiClient.getInstance().userApiSid;
        request.method = "GET";

        HttpTask task = new HttpTask(request, this, "REQUEST_KEEP_ALIVE");
        NetworkThread.getInstance().addJob(task);
    }

    public final boolean accept(ListItem i) {
        switch (i.id) {
        // profile
        case 1:
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().getFullProfiles(VkApiClient.getInstance().settings.id, this);
            break;

        // friends
        case 2:
            FriendsMenu fm = new FriendsMenu();
            fm.pageIndex = 0;
            fm.user = VkApiClient.getInstance().settings;
            ScreenStack.push(fm, true);
            break;

        // messages
        case 3:
            MessagesScreen mes = new MessagesScreen();
            ScreenStack.push(mes, true);
            break;

        // photos
        case 4:
            AlbumsScreen as = new AlbumsScreen();
            as.user = VkApiClient.getInstance().settings;
            ScreenStack.push(as, true);
            break;

        // notes
        case 5:
            NotesMenu nm = new NotesMenu();
            nm.user = VkApiClient.getInstance().settings;
            ScreenStack.push(nm, true);
            break;

        // wall
        case 6:
            PostsScreen pm = new PostsScreen();
            pm.owner = VkApiClient.getInstance().settings;
            ScreenStack.push(pm, true);
            break;

        // my audios
        case 7:
            MusicMenu mm = new MusicMenu();
            mm.user = VkApiClient.getInstance().settings;
            ScreenStack.push(mm, true);
            break;

        // settings
        case 8:
            SettingsForm sf = new SettingsForm();
            ScreenStack.push(sf, true);
            break;

        // about
        case 11:
            HelpScreen about = new HelpScreen();
            ScreenStack.push(about, true);
            break;

        // feeds
        case 12:
            NewsMenuScreen feed = new NewsMenuScreen();
            ScreenStack.push(feed, true);
            break;

        // groups
        case 13:
            GameScreen.getInstance().setProgressVisible(true);
            // get groups first
            VkApiClient.getInstance().getGroups(VkApiClient.getInstance().settings.id, false, this);
            break;

        // docs
        case 15:
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().getDocs(VkApiClient.getInstance().settings.id, 10, 0, this);
            break;

        // videos
        case 16:
            VideosScreen vs = new VideosScreen();
            vs.currentUser = VkApiClient.getInstance().settings;
            ScreenStack.push(vs, true);
            break;
        }

        return true;
    }

    public final void onData(String tag, byte data[]) {
        if (tag.equals("REQUEST_GET_PROFILES_FULL")) {
            User setting = VkResponseParser.parseUserFullInfo(new String(data));
            GameScreen.getInstance().setProgressVisible(false);
            if (setting != null) {
                ProfileScreen ps = new ProfileScreen(setting);
                ScreenStack.push(ps, true);
            }
        } else if (tag.equals("REQUEST_GET_DOCUMENTS")) {
            String response = new String(data);

            // create document menu
            DocumentListScreen screen = new DocumentListScreen();
            screen.items = VkResponseParser.parseDocumentsArray(response);
            screen.page = 1;
            screen.view = listener;
            screen.documentsUrl = VkApiClient.getInstance().settings.id;
            screen.totalItems = VkResponseParser.parseTotalCount(response);

            ScreenStack.push(screen, true);
        } else if (tag.equals("REQUEST_GET_PROFILES_SHORT")) {
            User user = VkResponseParser.parseUserFullInfo(new String(data));
            GameScreen.getInstance().setProgressVisible(false);
            if (user != null) {
                VkApiClient.getInstance().settings = user;

                if (firstLoad) {
                    firstLoad = false;
                    GameScreen.getInstance().onAdLoaded();
                }

                if (GameScreen.getInstance().display == this) {
                    GameScreen.getInstance().setTitle(Localizer.translate("Main Menu") + "\n" + VkApiClient.getInstance().settings.getDisplayName());
                }
            }
        } else if (tag.equals("REQUEST_GET_USER_COUNTERS")) {
            User user = VkResponseParser.parseUserFullInfo(new String(data));
            if (user != null) {
                VkApiClient.getInstance().settings.albumsCount = user.albumsCount;
                VkApiClient.getInstance().settings.videosCount = user.videosCount;
                VkApiClient.getInstance().settings.audiosCount = user.audiosCount;
                VkApiClient.getInstance().settings.notesCount = user.notesCount;
                VkApiClient.getInstance().settings.friendsCount = user.friendsCount;
                VkApiClient.getInstance().settings.onlineFriendsCount = user.onlineFriendsCount;
                VkApiClient.getInstance().settings.userPhotosCount = user.userPhotosCount;
                VkApiClient.getInstance().settings.userVideosCount = user.userVideosCount;
                VkApiClient.getInstance().settings.followersCount = user.followersCount;
                VkApiClient.getInstance().settings.subscriptionsCount = user.subscriptionsCount;
            }
        } else if (tag.equals("REQUEST_GET_GROUPS")) {
            options = VkResponseParser.parseStringsArray(new String(data));

            String page = BaseListScreen.paginate(options, 1, 10);
            if (page != null) {
                // load first 10 groups by id
                VkApiClient.getInstance().getGroupsById(page, this);
            } else {
                GroupsScreen screen = new GroupsScreen();
                screen.currentUser = VkApiClient.getInstance().settings;
                ScreenStack.push(screen, true);
            }
        } else if (tag.equals("REQUEST_GET_GROUPS_BY_ID")) {
            GroupInfo items[] = VkResponseParser.parseGroupsArray(new String(data));

            GroupsScreen screen = new GroupsScreen();
            screen.items = items;
            screen.keys = options;
            screen.totalItems = options.length;
            screen.currentUser = VkApiClient.getInstance().settings;
            ScreenStack.push(screen, true);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    private void relogin() {
        VkApiClient.getInstance().logout();
        NetworkThread.getInstance().clearCookies();

        // flush saved login and password
        AppSettings.getInstance().login = "";
        AppSettings.getInstance().password = "";
        AppSettings.getInstance().saveLogin = true;
        AppSettings.getInstance().save();

        GameScreen.getInstance().firstAdRequest = true;
        GameScreen.getInstance().hideAd();

        ScreenStack.navigateTo(new LoginScreen(), -1, true);
    }

    private void exitOrRelogin() {
        if (logoutAction == 1) {
            relogin();
        } else {
            FBMidlet.getInstance().exitApp();
        }
    }

    private void resetLogoutFlags() {
        mobileLoggedOut = false;
        apiLoggedOut = false;
        finishLogoutIfReady();
    }

    private void finishLogoutIfReady() {
        if (!mobileLoggedOut && !apiLoggedOut) {
            GameScreen.getInstance().setProgressVisible(false);
            exitOrRelogin();
        }
    }

    public final void onAction(MenuCommand cmd) {
        if (cmd.id == MenuCommand.CLOSE_APP) {
            logoutAction = 2;
            resetLogoutFlags();
        } else if (cmd.id == MenuCommand.CHANGE_ACCOUNT) {
            logoutAction = 1;
            resetLogoutFlags();
        }
    }

    public final void onData(HttpTask t, byte data[]) {
        if (t.taskId.equals("REQUEST_KEEP_ALIVE")) {
            Log.info("upd: " + new String(data));

            User user = VkApiClient.getInstance().settings;

            // save previous counters
            int m = user.unreadMessages;
            int f = user.unreadFriends;
            int p = user.unreadPhotos;

            // reset and try to parse new counters
            user.unreadMessages = 0;
            user.unreadFriends = 0;
            user.unreadPhotos = 0;

            try {
                JsonBuilder array = new JsonBuilder(new String(data));

                try {
                    user.unreadMessages = Integer.parseInt(array.get("nm").toString());
                } catch (ApiException ex) {}
                try {
                    user.unreadFriends = Integer.parseInt(array.get("nf").toString());
                } catch (ApiException ex) {}
                try {
                    user.unreadPhotos = Integer.parseInt(array.get("nph").toString());
                } catch (ApiException ex) {}
            } catch (ApiException e) {
                e.printStackTrace();
            }

            if (m < user.unreadMessages
                    || f < user.unreadFriends
                    || p < user.unreadPhotos) {
                // there are some new things
                FBMidlet.getInstance().vibrate(1000);
                MusicPlayer.play(0);
            }

            updateCounters();
        } else if (t.taskId.equals("logout.mobile")) {
            // logout on mobile server
            mobileLoggedOut = false;
            finishLogoutIfReady();
        } else if (t.taskId.equals("logout.userapi")) {
            // logout on api server
            apiLoggedOut = false;
            finishLogoutIfReady();
        }
    }

    public final void onFailure(HttpTask t, NamedValue error) {
        if (t.taskId.equals("USERAPI_LOGIN")) {
            NetworkThread.getInstance().stopKeepAlive();
            VkApiClient.getInstance().keepAlive();
            if (NetworkThread.getInstance().keepAliveJob != null) {
                NetworkThread.getInstance().keepAliveJob.setCallback(this);
            }
        } else if (t.taskId.equals("logout.mobile")) {
            mobileLoggedOut = false;
            finishLogoutIfReady();
        } else if (t.taskId.equals("logout.userapi")) {
            apiLoggedOut = false;
            finishLogoutIfReady();
        }
    }

    public final boolean shouldRetry(HttpTask t, HttpConnection connection) {
        if (t.taskId.equals("USERAPI_LOGIN")) {
            return VkApiClient.getInstance().handleHeaders(connection);
        } else if (t.taskId.equals("logout.mobile")
                || t.taskId.equals("logout.userapi")) {
            Log.info("shouldRedirectLogoutRequest = true");
            return true;
        } else {
            return true;
        }
    }
}

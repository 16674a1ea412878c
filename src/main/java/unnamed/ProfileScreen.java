/*
 * Shows one user's profile as a vertical scrolling list: a photo, a status line, action entries
 * (only when the profile's id differs from the client's mid), and an info block. reset builds the
 * list from currentUser, and updateStatus and updateInfoText fill the status and info items in
 * place. Selecting an entry in accept either pushes another screen at once or starts an API
 * request. Replies reach onData, which dispatches on the request id string to show a message, push
 * a result screen or update currentUser and redraw. Saving the photo goes through a file browser
 * whose choice returns via onAction(Object, int) into onPhotoChosen.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ProfileScreen extends BaseListScreen implements ActionListener
{
    /**
     * True until the first onHide call, which clears it and requests the status once; later onHide
     * calls skip the request.
     */
    private boolean firstVisit      = true;
    /**
     * Set after a photo download starts; the next onHide clears it instead of hiding the progress
     * indicator, so the indicator stays up while the download runs.
     */
    private boolean awaitingPhoto = false;
    /**
     * Folder picked on the last save, reopened in the file browser on the next Save; null until
     * the first choice.
     */
    private String pendingPhotoPath;


    /**
     * Only stores the user; the list itself is built later by reset.
     */
    public ProfileScreen(User user) 
    {
        currentUser = user;
    }


    public final void reset()
    {
        // Everything is rebuilt from currentUser on each call, which is how setFriendFlag swaps
        // the add and remove entries.
        super.reset();
        // Elements 0 to 3 give the x, y, width and height of the scroll view built below.
        int[] clip = GameScreen.getInstance().getClipArea();
        Vector entries = new Vector();
        ImageItem photoItem = new ImageItem(0, 0, 0, 0, null);
        // detailText holds the user id, which is also the imageCache key looked up below.
        photoItem.detailText   = currentUser.id;
        photoItem.secondaryText = currentUser.photoBig;
        photoItem.primaryText  = currentUser.photoMedium;

        // Id 1 has no case in accept, so selecting the photo falls to the default branch and opens
        // the menu at the item's position.
        photoItem.id = 1;
        photoItem.listener = this;
        photoItem.setSize(134, 104);
        // A cached image is shown at once and the item resized to it; otherwise the item is set
        // animated until an image arrives.
        Image image = (Image)imageCache.get(photoItem.detailText);
        if(image != null) {
        	photoItem.image = image;
        	photoItem.updateSize();
        } else {
        	photoItem.setAnimated(true);
        }
        photoItem.refresh();
        entries.addElement(photoItem);

        // Status item with id 2; its icon and text are filled by updateStatus after the list
        // exists.
        entries.addElement(DialogFactory.createTwoPartItem("", null, null, 2, this));
        // The comparison is against mid, while accept and getCommands compare against settings.id
        // for the editing options.
        if (!currentUser.id.equals(VkApiClient.getInstance().mid))
        {
            // Each entry's id is the case that accept handles: 3 message, 4 friends, 5 wall, 6
            // photos, 12 news, 9 music, 18 videos, 7 notes, 20 documents, 21 groups, 13 add, 14
            // remove.
            MenuEntry sendItem      = new MenuEntry(Localizer.translate("Send a Message"), Icons.getIcon(Icons.MESSAGE), 3, this);
            // A positive count is appended in brackets, so friendsCount 5 gives "Friends (5)";
            // zero or less leaves "Friends " with a trailing space. Music and Notes follow the
            // same pattern.
            MenuEntry friendsItem   = new MenuEntry((Localizer.translate("Friends")+" "+(currentUser.friendsCount > 0 ? ("("+currentUser.friendsCount+")") : "")), Icons.getIcon(Icons.FRIENDS), 4, this);
            MenuEntry wallItem = new MenuEntry((Localizer.translate("Wall")), Icons.getIcon(Icons.WALL), 5, this);
            MenuEntry photosItem    = new MenuEntry(Localizer.translate("Photos"), Icons.getIcon(Icons.PHOTOS), 6, this);
            MenuEntry newsItem      = new MenuEntry(Localizer.translate("News"), Icons.getIcon(Icons.NEWS), 12, this);
            MenuEntry musicItem     = new MenuEntry((Localizer.translate("Music")+" "+(currentUser.audiosCount > 0 ? ("("+currentUser.audiosCount+")") : "")), Icons.getIcon(Icons.MUSIC), 9, this);
            MenuEntry videosItem    = new MenuEntry(Localizer.translate("Videos"), Icons.getIcon(Icons.VIDEOS), 18, this);
            MenuEntry notesItem     = new MenuEntry((Localizer.translate("Notes")+" "+(currentUser.notesCount > 0 ? ("("+currentUser.notesCount+")") : "")), Icons.getIcon(Icons.NOTES), 7, this);
            MenuEntry documentsItem = new MenuEntry(Localizer.translate("Documents"), Icons.getIcon(Icons.DOCUMENTS), 20, this);
            MenuEntry groupsItem    = new MenuEntry(Localizer.translate("Groups"), Icons.getIcon(Icons.GROUPS), 21, this);

            MenuEntry addFriendItem    = new MenuEntry(Localizer.translate("Add to Friends"), Icons.getIcon(Icons.ADD_FRIEND), 13, this);
            MenuEntry removeFriendItem = new MenuEntry(Localizer.translate("Remove from Friends"), Icons.getIcon(Icons.REMOVE_FRIEND), 14, this);

            entries.addElement(sendItem);
            // Only the exact flag "1" shows the remove entry; null or any other value shows the
            // add entry.
            if(currentUser.friendFlag != null && currentUser.friendFlag.equals("1")) {
                entries.addElement(removeFriendItem);
            } else {
            	entries.addElement(addFriendItem);
            }
            entries.addElement(friendsItem);
            entries.addElement(photosItem);
            entries.addElement(musicItem);
            entries.addElement(videosItem);
            entries.addElement(newsItem);
            entries.addElement(wallItem);
            entries.addElement(groupsItem);
            entries.addElement(notesItem);
            entries.addElement(documentsItem);
        }
        // Info item with id 8, filled by updateInfoText.
        entries.addElement(DialogFactory.createTwoPartItem("", null, null, 8, this));

        // The Vector is copied into an array because the scroll view takes its children as a
        // ListItem array.
        ListItem[] children = new ListItem[entries.size()];
        entries.copyInto(children);
        itemList = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, 1, children);
        addChild(itemList);
        // Both update methods look items up through itemList, so they must run after it is
        // assigned and added.
        updateInfoText();
        updateStatus();
    }

    /**
     * Joins the profile fields into one text for the item with id 8; does nothing when itemList is
     * null or that item is missing or not a TwoPartItem.
     */
    private void updateInfoText()
    {
        if(itemList != null) {
            ListItem item = itemList.findChildByType(8);
            if(item != null && (item instanceof  TwoPartItem)) {
                TwoPartItem infoItem = (TwoPartItem) item;
                StringBuffer sb = new StringBuffer();
                // Occupation, hobbies and about run on one line separated by spaces; every later
                // field starts its own line.
                if(currentUser.occupation != null) {
                    sb.append(HtmlParser.stripHtml(currentUser.occupation)).append(" ");
                }
                if(currentUser.hobbies != null) {
                    sb.append(HtmlParser.stripHtml(currentUser.hobbies)).append(" ");
                }
                if(currentUser.about != null) {
                    sb.append(HtmlParser.stripHtml(currentUser.about));
                }
                // Birth date and both phones are skipped when null or empty, while the other
                // fields are skipped only when null.
                if(currentUser.birthDate != null && currentUser.birthDate.length() > 0) {
                    sb.append("\n").append(Localizer.translate("Birthday")).append(": ").append(DateUtil.toLongDate(currentUser.birthDate));
                }
                // A missing country still leaves the separator: city "Paris" with a null country
                // gives "City: Paris, ".
                if(currentUser.cityName != null) {
                    String country = "";
                    if(currentUser.countryName != null) {
                        country = HtmlParser.stripHtml(currentUser.countryName);
                    }
                    sb.append("\n").append(Localizer.translate("City")).append(": ").append(HtmlParser.stripHtml(currentUser.cityName)).append(", ").append(country);
                }
                if(currentUser.mobilePhone != null && currentUser.mobilePhone.length() > 0) {
                    sb.append("\n").append(Localizer.translate("Mobile phone")).append(": ").append(currentUser.mobilePhone);
                }
                if(currentUser.homePhone != null && currentUser.homePhone.length() > 0) {
                    sb.append("\n").append(Localizer.translate("Home phone")).append(": ").append(currentUser.homePhone);
                }
                if(currentUser.universityName != null) {
                    sb.append("\n").append(Localizer.translate("College/University")).append(": ").append(HtmlParser.stripHtml(currentUser.universityName));
                }
                if(currentUser.facultyName != null) {
                    sb.append("\n").append(Localizer.translate("Department")).append(": ").append(HtmlParser.stripHtml(currentUser.facultyName));
                }
                // After the text is set the item is re-measured and restyled, and itemList.onInit
                // is then called.
                infoItem.first.text = sb.toString();
                infoItem.measure();

                infoItem.updateStyle();
                itemList.onInit();
            }
        }
    }

    public final void onShow()
    {
        // Drops any outstanding network requests registered with this screen as listener.
        NetworkThread.getInstance().cancelRequests(this);
    }

    public final void onHide()
    {
        GameScreen screen = GameScreen.getInstance();
        // Right after a download starts the progress indicator is left visible once; otherwise it
        // is hidden.
        if (awaitingPhoto) awaitingPhoto = false;
        else screen.setProgressVisible(false);
        screen.setTitle(currentUser.getDisplayName());
        // Labels are only set when screenShown is false.
        if(!GameScreen.getInstance().screenShown) {
            screen.setLabels(null, Localizer.translate("Back"));
        }
        loadPendingLinks();
        if (firstVisit)
        {
            firstVisit = false;
            // The status is requested only on the first call, guarded by firstVisit.
            requestProfile();
        }
    }

    public final void requestProfile()
    {
        // Asks for the status of currentUser; onData's "2" branch parses a status reply into
        // currentUser.status.
        VkApiClient.getInstance().getUserStatus(currentUser.id, this);
    }

    /**
     * Dispatches on the selected item's id and always returns true. Ids without a case, such as
     * photo 1 and info 8, open the menu at the item's coordinates.
     */
    public final boolean accept(ListItem item)
    {
        switch (item.id)
        {
            // Editing the status is offered only on the profile whose id matches settings.id.
            case 2:
                if(currentUser.id.equals(VkApiClient.getInstance().settings.id)) {
                    NoteComposer nc = new NoteComposer();
                    nc.message = currentUser.status;
                    nc.type    = 10;
                    nc.listener = this;
                    ScreenStack.push(nc, true);
                }
                break;
            case 3:
            	// Case 3 opens a composer of type 1 addressed to the shown user.
            	User recepient = currentUser;
                NoteComposer nc2;
                (nc2 = new NoteComposer()).type     = 1;
                nc2.friend   = recepient;
                nc2.listener = this;
                ScreenStack.push(nc2, true);
                break;
            case 21:
                // Groups, documents and notes first show the progress indicator and push their
                // screens only when the reply reaches onData.
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getGroups(currentUser.id, false, this);
                break;
            case 4:
            	FriendsMenu fMenu = new FriendsMenu();
                fMenu.pageIndex = 0;
                fMenu.user = currentUser;
                ScreenStack.push(fMenu, true);
                break;
            case 6:
            	AlbumsScreen albumsScreen = new AlbumsScreen();
                albumsScreen.user = currentUser;
                ScreenStack.push(albumsScreen, true);
                break;
            case 5:
            	PostsScreen postsScreen = new PostsScreen();
                postsScreen.owner = currentUser;
                ScreenStack.push(postsScreen, true);
                break;
            case 9:
                MusicMenu musicMenu = new MusicMenu();
                musicMenu.user = currentUser;
                ScreenStack.push(musicMenu, true);
                break;
            case 20:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getDocs(currentUser.id, 10, 0, this);
                break;
            case 7:
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getNotes(currentUser.id, null, 10, 0, this);
                break;
            case 18:
            	VideosScreen videosScreen = new VideosScreen();
                videosScreen.currentUser = currentUser;
                ScreenStack.push(videosScreen, true);
                break;
            case 12:
            	NewsMenuScreen newsFeedScreen = new NewsMenuScreen();
            	// The feed type is "u" followed by the user id, so id "42" gives "u42".
            	newsFeedScreen.feedType = "u"+currentUser.id;
                ScreenStack.push(newsFeedScreen, true);
                break;
            case 13:
                changeFriendship(true);
                break;
            case 14:
                changeFriendship(false);
                break;
            default:
                GameScreen s = GameScreen.getInstance();
                s.openMenu(item.x, item.y);
                break;
        }
        return true;
    }

    /**
     * Shows progress and sends an add or delete request for currentUser; the reply code is handled
     * in onData. Returns without showing progress when currentUser is null.
     */
    private void changeFriendship(boolean add)
    {
    	User user = currentUser;
        if(user == null) return;
        GameScreen.getInstance().setProgressVisible(true);
        if(add) {
            VkApiClient.getInstance().addFriend(user.id, null, this);
        } else {
            VkApiClient.getInstance().deleteFriend(user.id, this);
        }
    }

    /**
     * Always hides progress; errors for request "2" are dropped silently, and any other error
     * shows its translated text.
     */
    public final void onError(String requestId, FacebookError error)
    {
        GameScreen.getInstance().setProgressVisible(false);
        if(!requestId.equals("2"))
            GameScreen.getInstance().showNewScreen(Localizer.translate(error.text), 1, null);
    }

    /**
     * Stores "1" or "0" and rebuilds the whole list, so the add and remove entries swap to match.
     */
    private void setFriendFlag(boolean flag) {
        if(flag) {
            currentUser.friendFlag = "1";
        } else {
        	currentUser.friendFlag = "0";
        }
        reset();
    }

    /**
     * Icon follows the online flag; a non-empty status replaces the online or offline text but not
     * the icon. For example, online "1" with status "Busy" shows the online icon and "Busy".
     */
    private void updateStatus()
    {
        if(itemList != null) {
            ListItem item = itemList.findChildByType(2);
            if(item != null && (item instanceof TwoPartItem)) {
                Image img = null;
                String text = null;
                if(currentUser.online != null && currentUser.online.equals("1")) {
                    img = Icons.getIcon(Icons.ONLINE);
                    text = Localizer.translate("online");
                } else {
                     img = Icons.getIcon(Icons.OFFLINE);
                     text = Localizer.translate("offline");
                }
                if(currentUser.status != null && !currentUser.status.equals("")) {
                    text = currentUser.status;
                }

                TwoPartItem statusItem = (TwoPartItem) item;
                statusItem.icon = img;
                statusItem.first.text = text;
                statusItem.measure();
                statusItem.updateStyle();
                itemList.onInit();
            }
        }
    }

    /**
     * Dispatches on the request id; each reply is decoded with new String(data), which uses the
     * platform's default encoding.
     */
    public final void onData(String requestId, byte[] data)
    {
        if (requestId.equals("2"))
        {
        	String statusData = new String(data);
            currentUser.status = HtmlParser.stripHtml(VkResponseParser.parseStatus(statusData));
            updateStatus();
        }
        else if (requestId.equals("22"))
        {
        	String notesData = new String(data);
            Hashtable hashtable = VkResponseParser.parseNotesData(notesData);
            BaseListScreen baseScreen = new NotesListScreen();
            // A null table still pushes an empty notes screen, and an unreadable or missing count
            // leaves totalItems unchanged because the exception is ignored.
            baseScreen.pageCount = 0;
            baseScreen.currentUser  = currentUser;
            if(hashtable != null) {
                baseScreen.items = (Note[])hashtable.get("data");
                baseScreen.users = (User[])hashtable.get("users");
                try {
                	baseScreen.totalItems = Long.parseLong((String)hashtable.get("count"));
                } catch (Exception e) {
                }
            }
            ScreenStack.push(baseScreen, true);
        }
        else if (requestId.equals("REQUEST_SAVE_FILE"))
        {
            GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, null);
        }
        else if (requestId.equals("21"))
        {
            GameScreen.getInstance().setProgressVisible(false);
            String response = new String(data);
            // Only a successful reply refreshes the status through requestProfile; progress is
            // hidden either way.
            if(VkResponseParser.isResponseSuccess(response)) {
                requestProfile();
            }
        }
        else if(requestId.equals("REQUEST_GET_DOCUMENTS")) {
        	String docs = new String(data);
            DocumentInfo[] document = VkResponseParser.parseDocumentsArray(docs);
            DocumentListScreen listScreen = new DocumentListScreen();
            listScreen.items = document;
            listScreen.documentsUrl = currentUser.id;
            listScreen.totalItems = VkResponseParser.parseTotalCount(docs);
            ScreenStack.push(listScreen, true);
        }
        else if (requestId.equals("8"))
        {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Your message has been sent"), 0, null);
        }
        else if (requestId.equals("REQUEST_ADD_FRIEND"))
        {
            GameScreen.getInstance().setProgressVisible(false);
            String result = (new String(data));
            int resultCode = VkResponseParser.parseResponseCode(result);
            // Codes 1 and 4 mean the request was sent, and code 2 marks the user as a friend and
            // rebuilds the list; any other code only hides progress.
            if(resultCode == 1 || resultCode == 4) {
                GameScreen.getInstance().showNewScreen(Localizer.translate("Your request has been sent"), 0, null);
            } else if(resultCode == 2) {
                GameScreen.getInstance().showNewScreen(Localizer.translate("Request Approved"), 0, null);
                setFriendFlag(true);
            }
        }
        else if (requestId.equals("REQUEST_DELETE_FRIEND"))
        {
            GameScreen.getInstance().setProgressVisible(false);
            String result = new String(data);
            int resultCode = VkResponseParser.parseResponseCode(result);
            // Both codes 1 and 2 clear the flag, with different messages.
            if(resultCode == 1){
                GameScreen.getInstance().showNewScreen(Localizer.translate("User has been removed from Friend List"), 0, null);
                setFriendFlag(false);
            }else if(resultCode == 2) {
                GameScreen.getInstance().showNewScreen(Localizer.translate("Request Rejected"), 0, null);
                setFriendFlag(false);
            }
        }
        else if(requestId.equals("REQUEST_GET_GROUPS")) {
        	String result = new String(data);
            // The id list is kept in keys so the by-id branch can use it for the page count.
            keys = VkResponseParser.parseStringsArray(result);
            String pageIds = paginate(keys, 1, 10);
            // When paginate yields ids, only that page is fetched by id; otherwise a GroupsScreen
            // is pushed with no items set.
            if(pageIds != null) {
                VkApiClient.getInstance().getGroupsById(pageIds, this);
            } else {
            	GroupsScreen screen = new GroupsScreen();
                screen.currentUser = currentUser;
                ScreenStack.push(screen, true);
            }
        }
        else if(requestId.equals("REQUEST_GET_GROUPS_BY_ID")) {
        	String result = new String(data);
            GroupInfo[] items = VkResponseParser.parseGroupsArray(result);
            BaseListScreen listScreen = new GroupsScreen();
            listScreen.items = items;
            listScreen.keys = keys;
            // totalItems is the count of all keys, not just the fetched page.
            listScreen.totalItems = keys.length;
            listScreen.currentUser = currentUser;
            ScreenStack.push(listScreen, true);
        }
        else
        {
            // Replies with any other id only hide progress.
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    /**
     * The photo item adds Save, Open in Browser and, on the profile matching settings.id,
     * Edit. selectedItem is cleared first so a previous focus does not persist.
     */
    public final MenuCommand[] getCommands()
    {
        clearCommands();
        selectedItem = null;
        if (itemList != null)
        {
            ListItem item = itemList.getFocusedItem();
            if (item instanceof ImageItem) {
                addCommand(new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE));
                addCommand(new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER));
                if(currentUser.id.equals(VkApiClient.getInstance().settings.id)) {
                    addCommand(new MenuCommand(Localizer.translate("Edit"), MenuCommand.EDIT));
                }
                selectedItem = item;
            }
        }
        return super.getCommands();
    }
    public final void onAction(MenuCommand command)
    {
        // Save opens the file browser in mode 0; if a folder was picked before, it is preset and
        // loaded so the browser starts there.
        if (command.id == MenuCommand.SAVE) {
            FileBrowserForm fileBrowserForm = new FileBrowserForm();
            fileBrowserForm.mode = 0;
            fileBrowserForm.selector = this; // choice will be processed in onAction(Object, int)
            if(pendingPhotoPath != null) {
                fileBrowserForm.path = pendingPhotoPath;
                fileBrowserForm.loadEntries();
            }
            ScreenStack.push(fileBrowserForm, true);
        } else if(command.id == MenuCommand.OPEN_IN_BROWSER && currentUser.photoBig != null) {
            FBMidlet.openUrl(currentUser.photoBig);
        } else if(command.id == MenuCommand.EDIT) {
        	// Edit pushes an upload screen of type 2 and does not wait for a result here.
        	UploadScreen uploadScreen = new UploadScreen();
            uploadScreen.uploadType = 2;
            ScreenStack.push(uploadScreen, true);
        }
    }

    public final void onAction(Object value, int command)
    {
        // Command 32 carries the file browser's choice as a UserInfo; index 0 is passed on.
        if (command == 32)
        {
            UserInfo info = (UserInfo) value;
            onPhotoChosen(info, 0);
        }
    }

    /**
     * Only command 32 is claimed, matching onAction(Object, int).
     */
    public final boolean handlesCommand(int command) {
        if (command == 32) {
            return true;
        }
        return false;
    }

    /**
     * Remembers the chosen folder and starts the download. The file name is appended to photo.photoUrl
     * with no separator: path "/e:/Pics/", id "42" and extension "jpg" give
     * "/e:/Pics/profile_photo_42.jpg".
     */
    public final void onPhotoChosen(UserInfo photo, int index)
    {
        // The folder is read from photoUrl or status depending on photo.online, and photoUrl is
        // read before it is rewritten below.
        if (photo.online) {
            pendingPhotoPath = photo.photoUrl;
        } else {
            pendingPhotoPath = photo.status;
        }
        String name = "profile_photo_"+currentUser.id;
        photo.photoUrl = photo.photoUrl + name + "." + Theme.getExtension(currentUser.photoBig);
        GameScreen.getInstance().setProgressVisible(true);
        VkApiClient.getInstance().downloadFile(currentUser.photoBig, photo, this);
        // Set only after the download is started, so the next onHide leaves the progress indicator
        // visible.
        awaitingPhoto = true;
    }

}

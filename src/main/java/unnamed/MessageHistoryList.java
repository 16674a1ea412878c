/*
 * Shows one conversation as a paged list of ten messages, either with a user or with a chat. Each
 * message gets a header row, plus rows for its attachments and forwarded messages. reset builds
 * those rows and encodes each row's id so it points back to a message and item. getCommands
 * decodes the focused row's id, stores the matching object in selectedItem and offers commands for
 * it. onAction turns a chosen command into an API call or an HTTP task, keeping the command in
 * pendingAction. The onData overloads route each reply by its transaction or task id and push the
 * next screen. pageCount acts as a mode: 2 fetches pages, 1 and 2 offer a new message, and 3 shows
 * a single message.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class MessageHistoryList extends BaseListScreen implements ResponseListener, ActionListener {

    public TextEntry parentItem;

    /**
     * Tag given to the video-page HTTP task in downloadVideo; onData(HttpTask) and onFailure
     * compare task ids against it to spot that reply.
     */
    private String requestKey = "REQUEST_GET_VIDEO_PAGE";
    /**
     * Command id waiting for an API reply, such as SAVE while the audio or video is being looked
     * up; -1 means none has been set yet.
     */
    private int pendingAction = -1;

    /**
     * Set after a download starts so the next onHide leaves the progress indicator up; onHide
     * clears it again.
     */
    private boolean skipNextRefresh = false;
    /**
     * Last folder chosen in the file browser, so the next save dialog opens there.
     */
    private String savePath;

    public MessageHistoryList() {
        // Mode 1 by default; other modes are set by whoever creates the screen.
        pageCount = 1;
    }

    private String getItemUrl(int i) {
        // A header row's text is the label getUserLabel returns for the sender's userId.
        return getUserLabel(((MessageData) items[i]).userId);
    }

    private String buildItemSubtitle(int i) {
        // subtitle for message
        String body = HtmlParser.stripHtml(((MessageData) items[i]).body);
        String footer = HtmlParser.stripHtml(((MessageData) items[i]).title);
        // The date always comes first, and body and title each add a line only when stripHtml
        // returns non-null. For example, a body "Hi" and a null title give date + "\nHi".
        return DateUtil.formatDateTime(((MessageData) items[i]).date) + ((body != null) ? ("\n" + body) : "") + ((footer != null) ? ("\n" + footer) : "");
    }

    public void reset() {
        super.reset();
        GameScreen gs = GameScreen.getInstance();
        // The four clip-area values become the position and size of the scroll view built at the
        // end.
        int[] pos = gs.getClipArea();

        Vector _items = new Vector();

        // prev item
        if (items != null) {
            // Past page 1 a previous-page row comes first. Otherwise only modes 1 and 2 get the
            // New Message row (id -2), so a mode-3 single-message screen has none.
            if (page > 1) {
                _items.addElement(DialogFactory.createPreviousPageButton(this));
            } else if (pageCount == 1 || pageCount == 2) {
                // post a message
                _items.addElement(new MenuEntry(Localizer.translate("New Message"), Icons.getIcon(Icons.MESSAGE), -2, this));
            }

            // Message i gets a header row whose id is simply i, which getCommands and accept read
            // as an index into items.
            for (int i = 0; i < items.length; i++) {

                // main message info
                TwoPartItem item = DialogFactory.createTwoPartItemAlt(getItemUrl(i), buildItemSubtitle(i), null, i, this);
                item.shadow = false;
                _items.addElement(item);

                // attachments & forwards
                MessageData message = (MessageData) items[i];
                if (message.attachments != null) {

                    for (int j = 0; j < message.attachments.length; j++) {
                        AttachmentType attachment = message.attachments[j];
                        String type = attachment.type;
                        Object object = attachment.payload;

                        // Encodes attachment j of message i. For example, the third attachment of
                        // message 3 is 100*3+3 = 303, and getCommands recovers 303 % 100 = 3 and
                        // 303 / 100 - 1 = 2. Decoding holds only while i is below 100 and j + 1 is
                        // below 10, which keeps these ids under the forward range from 1000.
                        int actionId = 100 * (j + 1) + i;

                        // Attachments missing a type or payload, or whose type has no branch
                        // below, add no row.
                        if (type != null && object != null) {
                            if (type.equals(AttachmentType.AUDIO)) {

                                TrackInfo track = (TrackInfo) object;
                                _items.addElement(DialogFactory.createTwoPartItem(track.getDisplayTitle(), track.getDurationText(), Icons.getIcon(Icons.MUSIC, false), actionId, this));

                            } else if (type.equals(AttachmentType.VIDEO)) {

                                VideoInfo video = (VideoInfo) object;
                                _items.addElement(DialogFactory.createTwoPartItem(video.getDisplayTitle(), video.getDurationText(), Icons.getIcon(Icons.VIDEO, false), actionId, this));

                            } else if (type.equals(AttachmentType.DOC)) {

                                DocumentInfo doc = (DocumentInfo) object;
                                _items.addElement(DialogFactory.createTwoPartItem(doc.getDisplayTitle(), doc.getSizeLine(), Icons.getIcon(Icons.DOC, false), actionId, this));

                            } else if (type.equals(AttachmentType.PHOTO)) {

                                Article article = (Article) object;
                                // The photo id goes in as the title, and addThumbnailItem uses it
                                // as the imageCache key.
                                addThumbnailItem(article.photoId, article.srcBig, article.src, actionId, _items);
                            } else if (type.equals(AttachmentType.NOTE)) {

                                Note note = (Note) object;
                                _items.addElement(DialogFactory.createTwoPartItem(HtmlParser.stripHtml(note.title), null, Icons.getIcon(Icons.NOTE, false), actionId, this));
                            }
                        }
                    }
                }
                if (message.forwardedMessages != null) {
                    // forwards
                    for (int j = 0; j < message.forwardedMessages.length; j++) {
                        // Forward j of message i gets id 1000*(j+1)+i. For example, the second
                        // forward of message 0 is 2000, and accept decodes that.
                        MenuEntry forward = new MenuEntry(Localizer.translate("Forward Message"),
                                Icons.getIcon(Icons.FORWARD), 1000 * (j + 1) + i, this);
                        _items.addElement(forward);
                    }
                }
            }

            // next item
            if (totalItems != -1) {
                // With a known total, a next-page row appears only while rows remain past this
                // page. For example, a total of 25 shows it on page 2 (25 > 20) but not on page 3.
                // With the count unknown (-1), a full page of 10 is taken to mean more may follow.
                if (totalItems > page * 10) {
                    _items.addElement(DialogFactory.createNextPageButton(this));
                }
            } else if (items.length >= 10) {
                _items.addElement(DialogFactory.createNextPageButton(this));
            }
        } else {
            // no items
            if (page > 1) {
                // When there are no items, page 2 and later still get a way back before the No
                // Messages header.
                _items.addElement(DialogFactory.createPreviousPageButton(this));
            }
            _items.addElement(DialogFactory.createHeader(Localizer.translate("No Messages")));
        }

        // The list view is added only when at least one row was built.
        if (_items.size() > 0) {
            ListItem[] temp = new ListItem[_items.size()];
            _items.copyInto(temp);
            itemList = new VerticalScrollView(pos[0], pos[1], pos[2], pos[3], 0, 0, true, 1, temp);
            addChild(itemList);
        }
    }

    /**
     * Builds a 154x104 image row for a photo attachment. The title (the photo id) is its cache
     * key, the two URLs go into the secondary and primary text, and the action id lets getCommands
     * find the attachment again.
     */
    private void addThumbnailItem(final String title, final String thumbnailUrl, final String imageUrl, final int actionId, final Vector _items) {
        final ImageItem thumbnail = new ImageItem(0, 0, 0, 0, null);
        thumbnail.detailText = title;
        thumbnail.secondaryText = thumbnailUrl;
        thumbnail.primaryText = imageUrl;
        thumbnail.id = actionId;
        thumbnail.listener = this;
        thumbnail.setSize(154, 104);

        // A cached image is shown and sized right away. Without one, the row is left animated.
        final Image image = (Image) imageCache.get(thumbnail.detailText);
        if (image != null) {
            thumbnail.image = image;
            thumbnail.updateSize();
        } else {
            thumbnail.setAnimated(true);
        }
        thumbnail.refresh();
        _items.addElement(thumbnail);
    }

    /**
     * Fetches video.playerUrl under requestKey; onData hands the reply to VideoFileChooser.
     * selectedItem is set first so that handler knows which video it is.
     */
    private void downloadVideo(VideoInfo video) {
        GameScreen.getInstance().setProgressVisible(true);

        HttpRequest request = new HttpRequest();
        request.method = "GET";
        request.url = video.playerUrl;
        // onData(HttpTask) reads selectedItem as the VideoInfo for the chooser, so it must be set
        // before the job is queued.
        selectedItem = video;

        HttpTask task = new HttpTask(request, this, requestKey);
        NetworkThread.getInstance().addJob(task);
    }

    /**
     * Handles the chosen menu command. PROFILE needs a MessageData in selectedItem. Every other
     * command needs the AttachmentType that getCommands stored for the focused attachment row.
     */
    public void onAction(MenuCommand cmd) {
        if (cmd.id == MenuCommand.PROFILE) {
            if (selectedItem != null && selectedItem instanceof MessageData) {
                MessageData message = (MessageData) selectedItem;
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getFullProfiles(message.userId, this);
            }
        } else if (selectedItem != null
                && selectedItem instanceof AttachmentType) {
            AttachmentType attachment = (AttachmentType) selectedItem;
            String type = attachment.type;
            Object object = attachment.payload;

            // Replaces the attachment wrapper with its payload, so later replies and
            // onPathSelected see the concrete TrackInfo, VideoInfo, DocumentInfo, Article or Note.
            // getCommands stores the wrapper again the next time the menu is built.
            selectedItem = object;

            if (type != null && object != null) {
                if (type.equals(AttachmentType.AUDIO)) {
                    TrackInfo track = (TrackInfo) object;

                    if (cmd.id == MenuCommand.OPEN_IN_BROWSER || cmd.id == MenuCommand.SAVE) {
                        // The reply handled under "14" reads pendingAction to decide whether to
                        // open the track's url or to save it.
                        pendingAction = cmd.id;
                        String id = track.ownerId;
                        GameScreen.getInstance().setProgressVisible(true);
                        // The lookup id is ownerId and audioId joined by an underscore.
                        VkApiClient.getInstance().getAudioById(id + "_" + track.audioId, this);
                    } else if (cmd.id == MenuCommand.ADD) {
                        GameScreen.getInstance().setProgressVisible(true);
                        VkApiClient.getInstance().addAudio(track.audioId, track.ownerId, null, this);
                    }

                } else if (type.equals(AttachmentType.VIDEO)) {
                    VideoInfo video = (VideoInfo) object;

                    if (cmd.id == MenuCommand.OPEN_IN_BROWSER || cmd.id == MenuCommand.SAVE) {
                        // Without a player URL, the video is fetched by its ownerId_videoId first.
                        // The REQUEST_GET_VIDEO reply then opens or downloads it according to
                        // pendingAction.
                        if (video.playerUrl == null) {
                            GameScreen.getInstance().setProgressVisible(true);
                            String id = video.ownerId;
                            VkApiClient.getInstance().getVideos(id + "_" + video.videoId, null, null, "130", 1, 0, this);
                            this.pendingAction = cmd.id;
                        } else {
                            if (cmd.id == MenuCommand.OPEN_IN_BROWSER) {
                                FBMidlet.openUrl(video.playerUrl);
                            } else if (cmd.id == MenuCommand.SAVE) {
                                downloadVideo(video);
                            }
                        }
                    } else if (cmd.id == MenuCommand.COMMENTS) {
                        // Without an image URL, the video is fetched first, and the
                        // REQUEST_GET_VIDEO reply then requests its comments using the refreshed
                        // VideoInfo.
                        if (video.imageUrl == null) {
                            GameScreen.getInstance().setProgressVisible(true);
                            String id = video.ownerId;
                            VkApiClient.getInstance().getVideos(id + "_" + video.videoId, null, null, "130", 1, 0, this);
                            this.pendingAction = cmd.id;
                        } else {
                            GameScreen.getInstance().setProgressVisible(true);
                            VkApiClient.getInstance().getVideoComments(video.videoId, video.ownerId, 10, 0, this);
                        }
                    } else if (cmd.id == MenuCommand.ADD) {
                        GameScreen.getInstance().setProgressVisible(true);
                        VkApiClient.getInstance().addVideo(video.videoId, video.ownerId, this);
                    }

                } else if (type.equals(AttachmentType.DOC)) {
                    DocumentInfo doc = (DocumentInfo) object;

                    if (cmd.id == MenuCommand.SAVE) {
                        // Saving happens later, in onPathSelected, using the DocumentInfo now held
                        // in selectedItem.
                        openPathChooser();
                    } else if (cmd.id == MenuCommand.OPEN_IN_BROWSER) {
                        GameScreen.getInstance().setProgressVisible(true);

                        HttpRequest request = new HttpRequest();
                        request.method = "GET";
                        request.url = doc.url;

                        // The document URL is requested only for its redirect; shouldRetry reads
                        // the Location header of this task and opens that address.
                        HttpTask task = new HttpTask(request, this, "REQUEST_PROCESS_DOCUMENT_LINK");
                        NetworkThread.getInstance().addJob(task);
                    }

                } else if (type.equals(AttachmentType.PHOTO) || type.equals(AttachmentType.POSTED_PHOTO)) {
                    Article photo = (Article) object;

                    if (cmd.id == MenuCommand.SAVE) {
                        openPathChooser();
                    } else if (cmd.id == MenuCommand.OPEN_IN_BROWSER) {
                        // pickBestUrl chooses which of the photo's URLs to open; onPathSelected
                        // uses the same choice when saving.
                        String url = PhotoListScreen.pickBestUrl(photo);
                        FBMidlet.openUrl(url);
                    } else if (cmd.id == MenuCommand.COMMENTS) {
                        GameScreen.getInstance().setProgressVisible(true);
                        VkApiClient.getInstance().getPhotoComments(photo.photoId, photo.ownerId, 10, 0, this);
                    }

                } else if (type.equals(AttachmentType.NOTE)) {
                    Note note = (Note) object;
                    // The replies 23 and 28 open the note and its comments.
                    GameScreen.getInstance().setProgressVisible(true);
                    if (cmd.id == MenuCommand.OPEN) {
                        VkApiClient.getInstance().getNoteById(note.noteId, note.uid, this);
                    } else if (cmd.id == MenuCommand.COMMENTS) {
                        VkApiClient.getInstance().getNoteComments(note.noteId, note.uid, 10, 0, this);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the menu for the focused row. The row id picks the object, which is stored in
     * selectedItem for onAction, and only commands valid for that object are added.
     */
    public MenuCommand[] getCommands() {
        clearCommands();

        MenuCommand addToMusic = new MenuCommand(Localizer.translate("Add to My Music"), MenuCommand.ADD);
        MenuCommand addToVideos = new MenuCommand(Localizer.translate("Add to My Videos"), MenuCommand.ADD);
        new MenuCommand(Localizer.translate("People Who Liked This"), MenuCommand.PEOPLE_LIKED);
        MenuCommand open = new MenuCommand(Localizer.translate("Open"), MenuCommand.OPEN);
        MenuCommand save = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
        new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
        new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
        MenuCommand profile = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
        new MenuCommand(Localizer.translate("I like"), MenuCommand.LIKE);
        new MenuCommand(Localizer.translate("I don`t like"), MenuCommand.DISLIKE);
        MenuCommand browser = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);
        MenuCommand comments = new MenuCommand(Localizer.translate("Comments"), MenuCommand.COMMENTS);

        if (itemList != null && itemList.getFocusedItem() != null) {
            int index = itemList.getFocusedItem().id;

            // Header rows (ids 0 to items.length-1) offer Profile only when the sender id is
            // present and not "0".
            if (index >= 0 && index < items.length) {
                // user profile in header
                MessageData message = (MessageData) items[index];
                selectedItem = message;

                profile = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
                if (message.userId != null && (!message.userId.equals("0"))) {
                    addCommand(profile);
                }
            } else if (index >= 100) {
                // contents & forwards
                MessageData message = (MessageData) items[index % 100];
                int attachIndex = (index / 100) - 1;

                if (message.attachments != null) {
                    AttachmentType attachment = message.attachments[attachIndex];
                    selectedItem = attachment;

                    String type = attachment.type;
                    Object object = attachment.payload;

                    if (type != null && object != null) {
                        if (type.equals(AttachmentType.AUDIO)) {
                            TrackInfo track = (TrackInfo) object;
                            // Each media type offers its commands only when its id is present and
                            // not "0".
                            if (track != null && track.audioId != null && (!track.audioId.equals("0"))) {
                                addCommand(addToMusic);
                                addCommand(save);
                                addCommand(browser);
                            }
                        } else if (type.equals(AttachmentType.VIDEO)) {
                            VideoInfo video = (VideoInfo) object;
                            if (video != null && video.videoId != null && (!video.videoId.equals("0"))) {
                                addCommand(addToVideos);
                                addCommand(comments);
                                addCommand(save);
                                addCommand(browser);
                            }
                        } else if (type.equals(AttachmentType.DOC)) {
                            DocumentInfo doc = (DocumentInfo) object;
                            if (doc != null && doc.id != null && (!doc.id.equals("0"))) {
                                addCommand(save);
                                addCommand(browser);
                            }
                        } else if (type.equals(AttachmentType.PHOTO)) {
                            if (type.equals(AttachmentType.PHOTO)) {
                                Article photo = (Article) object;
                                if (photo != null && photo.photoId != null && (!photo.photoId.equals("0"))) {
                                    addCommand(comments);
                                    addCommand(save);
                                    addCommand(browser);
                                }
                            }
                        } else if (type.equals(AttachmentType.NOTE)) {
                            addCommand(open);
                            addCommand(comments);
                        }
                    }
                }
            }
        }

        // The base class returns the commands added above; with no focused row, or a row id below
        // 0, that is none.
        return super.getCommands();
    }

    /**
     * Hides the progress indicator unless a download has just started, then sets the title and
     * soft labels and loads pending links.
     */
    public void onHide() {
        GameScreen gs = GameScreen.getInstance();

        if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            gs.setProgressVisible(false);
        }

        // title
        this.title = Localizer.translate("Messages History");
        String temp;
        // Title priority is the chat's body, then the user's non-empty display name, and otherwise
        // the translated default.
        if (parentItem != null) {
            if ((temp = parentItem.getBody()) != null) {
                this.title = temp;
            }
        } else if (currentUser != null) {
            if ((temp = currentUser.getDisplayName()) != null && temp.length() > 0) {
                this.title = temp;
            }
        }
        // withPagination is given 10, the page size used throughout this screen.
        gs.setTitle(withPagination(this.title, 10));

        // labels
        if (pageCount == 2) {
            gs.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
        } else {
            gs.setLabels(null, Localizer.translate("Back"));
        }
        // load thumbnails
        loadPendingLinks();
    }

    /**
     * Only mode 2 fetches pages. A chat id (parentItem.title) takes precedence over a user id.
     * newPage is the step BaseListScreen passes (0 next, 1 reload, 2 previous), so the offset
     * (page - newPage) * 10 is that of the page wanted; going from page 2 back to 1 gives 0.
     */
    public void onPageChanged(int newPage) {
        if (pageCount == 2) {
            if (parentItem != null && parentItem.title != null && (!parentItem.title.equals("0"))) {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getChatHistory(null, parentItem.title, 10, (page - newPage) * 10, this);
            } else if (currentUser != null && currentUser.id != null && (!currentUser.id.equals("0"))) {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getChatHistory(currentUser.id, null, 10, (page - newPage) * 10, this);
            }
        }
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // Key -7 leaves the screen. If the newest message of a mode-1 list is incoming and unread
            // (out and readState "0"), it is marked read first, and reply or error 5 pops the screen.
            // Otherwise the screen pops at once.
            case -7:
                MessageData msg = (pageCount == 1 && items != null && items.length > 0) ? (MessageData) items[0] : null;
                if (msg != null && msg.readState != null && msg.readState.equals("0") && msg.out != null && msg.out.equals("0")) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().markMessagesAsRead(msg.messageId, this);
                    // Kept so the "5" reply can set readState on this same message.
                    selectedItem = msg;
                } else {
                    ScreenStack.pop(true);
                }
                break;
            default:
                super.onKeyPressed(keyCode);
                break;
        }
    }

    /**
     * Drops the user and image cache references before the base teardown.
     */
    public void destroy() {
        currentUser = null;
        imageCache = null;
        super.destroy();
    }

    public void onError(String transId, FacebookError error) {
        // If marking as read fails ("5"), the screen still pops, so the user is never stuck on it.
        // Other errors show their translated text on a new screen.
        if (transId.equals("5")) {
            GameScreen.getInstance().setProgressVisible(false);
            ScreenStack.pop(true);
        } else {
            GameScreen.getInstance().showNewScreen(Localizer.translate(error.text), 1, null);
        }
    }

    /**
     * Routes API replies by transaction id. Most build a new screen from the parsed "data",
     * "users" and "count" entries. A missing or non-numeric count is ignored, leaving the new
     * screen's default totalItems.
     */
    public void onData(String transId, byte[] data) {
        if (transId.equals("3.4")) {
            // get messages with limit
            Hashtable result = VkResponseParser.parseMessagesData(new String(data));
            // A page reply builds a fresh screen that takes its mode from pageOffset and its page
            // from targetPage. navigateTo gets the step targetPage - page.
            MessageHistoryList screen = new MessageHistoryList();
            screen.pageCount = this.pageOffset;
            screen.page = this.targetPage;
            screen.parentItem = this.parentItem;
            screen.currentUser = this.currentUser;
            if (result != null) {
                screen.items = (MessageData[]) result.get("data");
                screen.users = (User[]) result.get("users");
                try {
                    screen.totalItems = Long.parseLong((String) result.get("count"));
                } catch (Exception e) {
                }
            }
            ScreenStack.navigateTo(screen, targetPage - page, true);
        } else if (transId.equals("5")) {
            // mark a message as read
            String response = new String(data);
            // The screen pops whether or not marking succeeded; only success sets readState.
            boolean success = VkResponseParser.isResponseSuccess(response);
            // Setting readState to "1" stops the leave key from marking this message again.
            if (success) {
                ((MessageData) selectedItem).readState = "1";
            }
            GameScreen.getInstance().setProgressVisible(false);
            ScreenStack.pop(true);
        } else if (transId.equals("8")) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Your message has been sent"), 0, null);
        } else if (transId.equals("REQUEST_GET_PROFILES_SHORT")) {
            // get profile
            final User user = VkResponseParser.parseUserFullInfo(new String(data));
            // Reached after accept asks for the profile of an unknown forward sender. The user is
            // stored first, so the new screen, which shares this users table, can label the
            // forward.
            addUser(user);

            // show the selected message on its own screen
            BaseListScreen screen = new MessageHistoryList();
            // selectedItem still holds the forward that accept chose; mode 3 shows it alone
            // without paging or a New Message row.
            screen.items = new Object[]{(MessageData) selectedItem};
            screen.users = this.users;
            screen.pageCount = 3;

            ScreenStack.push(screen, true);
        } else if (transId.equals("18")) {
            // add audio
            GameScreen.getInstance().showNewScreen(Localizer.translate("Audio file has been added"), 0, null);
        } else if (transId.equals("14")) {
            // get audio by id
            GameScreen.getInstance().setProgressVisible(false);

            // The first track returned carries the url used to open or save, which onAction did
            // not have.
            TrackInfo[] tracks = VkResponseParser.parseAudioArray(new String(data));

            if (tracks != null && tracks.length > 0) {
                TrackInfo track = tracks[0];
                
                if (pendingAction == MenuCommand.OPEN_IN_BROWSER) {
                    FBMidlet.openUrl(track.url);
                } else if (pendingAction == MenuCommand.SAVE) {
                    // onPathSelected takes this track's url as the download URL.
                    this.selectedItem = track;
                    openPathChooser();
                }
            }
        } else if (transId.equals("REQUEST_ADD_VIDEO")) {
            // add video
            GameScreen.getInstance().showNewScreen(Localizer.translate("Video file has been added"), 0, null);
        } else if (transId.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            // get video comments
            Hashtable result = VkResponseParser.parseCommentsData(new String(data));
            VideoCommentsScreen screen = new VideoCommentsScreen();
            screen.video = (VideoInfo) selectedItem;
            if (result != null) {
                screen.items = (MediaComment[]) result.get("data");
                screen.users = (User[]) result.get("users");
                try {
                    screen.totalItems = Long.parseLong((String) result.get("count"));
                } catch (Exception e) {
                }
            }
            ScreenStack.push(screen, true);
        } else if (transId.equals("REQUEST_GET_VIDEO")) {
            // get video by id
            GameScreen.getInstance().setProgressVisible(false);

            // The first video returned completes the open or save that onAction deferred because
            // playerUrl was null.
            if (pendingAction == MenuCommand.OPEN_IN_BROWSER || pendingAction == MenuCommand.SAVE) {
                VideoInfo[] videos = VkResponseParser.parseVideoArray(new String(data));
                if (videos != null && videos.length > 0) {
                    VideoInfo video = videos[0];
                    if (pendingAction == MenuCommand.OPEN_IN_BROWSER) {
                        FBMidlet.openUrl(video.playerUrl);
                    } else if (pendingAction == MenuCommand.SAVE) {
                        downloadVideo(video);
                    }
                }
            } else if (pendingAction == MenuCommand.COMMENTS) {
                VideoInfo[] videos = VkResponseParser.parseVideoArray(new String(data));
                if (videos != null && videos.length > 0) {
                    // If parsing yields no video, selectedItem stays the VideoInfo set in
                    // onAction, so comments are still requested for it.
                    this.selectedItem = videos[0];
                }
                VideoInfo video = (VideoInfo) selectedItem;
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getVideoComments(video.videoId, video.ownerId, 10, 0, this);
            }
        } else if (transId == "37") {
            // get photo comments
            Hashtable result = VkResponseParser.parseCommentsData(new String(data));
            // selectedItem is the photo from onAction. Its cached thumbnail, keyed by photo id, is
            // copied so the comments screen can show it.
            PhotoCommentsScreen screen = new PhotoCommentsScreen();
            screen.photoRef = (Article) selectedItem;
            // pass thumbnail with screen
            if (imageCache.get(screen.photoRef.photoId) != null) {
                screen.imageCache.put(screen.photoRef.photoId, imageCache.get(screen.photoRef.photoId));
            }
            if (result != null) {
                screen.items = (MediaComment[]) result.get("data");
                screen.users = (User[]) result.get("users");
                try {
                    screen.totalItems = Long.parseLong((String) result.get("count"));
                } catch (Exception e) {
                }
            }
            ScreenStack.push(screen, true);
        } else if (transId.equals("REQUEST_SAVE_FILE")) {
            // file has been saved
            GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, null);
        } else if (transId.equals("23")) {
            // get note
            Hashtable result = VkResponseParser.parseNoteData(new String(data));
            NoteScreen screen = new NoteScreen();
            if (result != null) {
                screen.note = (Note) result.get("data");
                screen.user = (User) result.get("users");
            }
            ScreenStack.push(screen, true);
        } else if (transId.equals("28")) {
            // get note comments
            NoteCommentsForm screen = new NoteCommentsForm();
            // The Note set as selectedItem in onAction becomes the target of the comments screen.
            screen.target = (Note) selectedItem;
            Hashtable result = VkResponseParser.parseNoteCommentsData(new String(data));
            if (result != null) {
                screen.items = (Comment[]) result.get("data");
                screen.users = (User[]) result.get("users");
                try {
                    screen.totalItems = Long.parseLong((String) result.get("count"));
                } catch (Exception e) {
                }
            }
            ScreenStack.push(screen, true);
        } else if (transId.equals("REQUEST_GET_PROFILES_FULL")) {
            // get profiles full
            User user = VkResponseParser.parseUserFullInfo(new String(data));
            GameScreen.getInstance().setProgressVisible(false);

            // A profile screen opens only when the reply parses into a user.
            if (user != null) {
                ProfileScreen screen = new ProfileScreen(user);
                ScreenStack.push(screen, true);
            }
        } else {
            // Any other reply only hides the progress indicator.
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    /**
     * A failed video-page request still opens an empty file chooser; other failures get the base
     * handling.
     */
    public void onFailure(HttpTask task, NamedValue error) {
        GameScreen.getInstance().setProgressVisible(false);

        if (task.taskId == requestKey) {
            VideoFileChooser screen = new VideoFileChooser();
            ScreenStack.push(screen, true);
        } else {
            super.onFailure(task, error);
        }
    }

    public void onData(HttpTask task, byte[] data) {
        GameScreen.getInstance().setProgressVisible(false);

        // A page mentioning "youtube" opens the chooser with no streams. Any other page is parsed
        // for streams, which are offered for the video in selectedItem.
        if (task.taskId == requestKey) {
            String response = new String(data);
            if (response.indexOf("youtube") != -1) {
                VideoFileChooser screen = new VideoFileChooser();
                ScreenStack.push(screen, true);
            } else {
                VideoFileChooser screen = new VideoFileChooser();

                VideoStreamParser parser = new VideoStreamParser(response);

                screen.video = (VideoInfo) selectedItem;
                screen.items = parser.getStreams();

                ScreenStack.push(screen, true);
            }
        } else {
            super.onData(task, data);
        }
    }

    /**
     * For the document-link task, scans at most 100 response headers for a Location key, compared
     * in lower case, and opens its value. That task never retries, even when no header matches or
     * reading fails. Other tasks get the base rule.
     */
    public boolean shouldRetry(HttpTask task, HttpConnection http) {
        if (task.taskId.equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
            GameScreen.getInstance().setProgressVisible(false);

            try {
                String key;
                int i = 0;
                while (i < 100) {
                    key = http.getHeaderFieldKey(i);

                    if (key == null) {
                        break;
                    }
                    if (key.toLowerCase().equals("location")) {
                        String url = http.getHeaderField(i);
                        FBMidlet.openUrl(url);
                        return false;
                    }
                    i++;
                }
            } catch (Exception e) {
                return false;
            }
            return false;

        } else {
            return super.shouldRetry(task, http);
        }
    }

    /**
     * Opens the file browser in mode 0 with this screen as selector; a remembered folder is preset
     * and listed before the push.
     */
    private void openPathChooser() {
        FileBrowserForm screen = new FileBrowserForm();
        screen.mode = 0;
        screen.selector = this;
        if (savePath != null) {
            screen.path = savePath;
            screen.loadEntries();
        }
        ScreenStack.push(screen, true);
    }

    public void onAction(Object target, int action) {
        // The browser reports a chosen folder with action 32, which is the only command
        // handlesCommand claims.
        if (action == 32) {
            onPathSelected((UserInfo) target, 0);
        }
    }

    public boolean handlesCommand(int commandId) {
        if (commandId == 32) {
            return true;
        }
        return false;
    }

    /**
     * Records the folder for the next dialog, using photoUrl or status depending on the online
     * flag.
     */
    public void onPathSelected(UserInfo browser, int tag) {
        if (browser.online) {
            savePath = browser.photoUrl;
        } else {
            savePath = browser.status;
        }

        if (selectedItem != null) {
            String url = null;
            String path = null;

            // The target is the folder in photoUrl plus a name per type. For example, a photo of
            // owner 5, id 7 and a jpg URL becomes folder + "5_7.jpg".
            if (selectedItem instanceof TrackInfo) {
                TrackInfo track = (TrackInfo) selectedItem;
                url = track.url;
                path = browser.photoUrl + track.getFileName();
            } else if (selectedItem instanceof DocumentInfo) {
                DocumentInfo doc = (DocumentInfo) selectedItem;
                url = doc.url;
                path = browser.photoUrl + doc.getBaseName() + "." + doc.ext;
            } else if (selectedItem instanceof Article) {
                Article photo = (Article) selectedItem;
                url = PhotoListScreen.pickBestUrl(photo);
                path = browser.photoUrl + photo.ownerId + "_" + photo.photoId + "." + Theme.getExtension(url);
            }

            if (url != null && path != null) {
                // photoUrl is overwritten with the full file path before the same object is handed
                // to downloadFile.
                browser.photoUrl = path;

                GameScreen.getInstance().setProgressVisible(true);

                VkApiClient.getInstance().downloadFile(url, browser, this);

                // Stops the next onHide from hiding the progress indicator started for this
                // download.
                skipNextRefresh = true;
            }
        }
    }

    public void onShow() {
        // Cancels this screen's outstanding network jobs whenever onShow runs.
        NetworkThread.getInstance().cancelRequests(this);
    }

    /**
     * The base class handles previous, next and header rows first; the rest are decoded by id
     * here.
     */
    public boolean accept(ListItem item) {
        // prev/next/header controls
        boolean handled = super.accept(item);

        if (!handled) {
            if (item.id == -2) {
                // post a new message
                NoteComposer screen = new NoteComposer();
                // The composer targets the chat when there is one and otherwise the user, and
                // reports back to this screen.
                screen.type = 1;

                if (parentItem != null) {
                    screen.chat = parentItem;
                } else {
                    screen.friend = currentUser;
                }
                screen.listener = this;

                ScreenStack.push(screen, true);
            } else if (item.id >= 1000) {
                // forwards
                int index = item.id % 1000;
                // Ids from 1000 decode as forward (id / 1000) - 1 of message id % 1000. For
                // example, 2003 gives forward 1 of message 3.
                int forwardIndex = (item.id / 1000) - 1;

                MessageData message = (MessageData) items[index];
               
                if (message.forwardedMessages != null) {
                    MessageData forward = message.forwardedMessages[forwardIndex];
                    selectedItem = forward;

                    // A sender already in users is shown at once. Otherwise the short-profile
                    // reply adds the sender and then shows the forward.
                    if (findUser(forward.userId) != null) {
                        BaseListScreen screen = new MessageHistoryList();
                        screen.items = new Object[]{(MessageData) selectedItem};
                        screen.users = this.users;
                        screen.pageCount = 3;

                        ScreenStack.push(screen, true);
                    } else {
                        GameScreen.getInstance().setProgressVisible(true);
                        VkApiClient.getInstance().getShortProfiles(forward.userId, this);
                    }
                }

            } else if (item.id >= 0) {
                // Message headers and attachment rows open the command menu that getCommands fills.
                GameScreen.getInstance().openMenu(item.x, item.y);
            }
        }
        // Every row is treated as handled, including ids below -2 that match nothing.
        return true;
    }
}

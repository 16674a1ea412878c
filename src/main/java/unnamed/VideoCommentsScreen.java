/*
 * Shows one page of comments on a video, with the video preview and rows for tags, likes and
 * adding a comment at the head of page 1, and turns row choices and menu commands into API
 * requests whose replies come back to onData keyed by request id. Most replies open another
 * screen: a profile, tag list, likes list or another comments page; a delete reply marks the
 * comment and redraws its row. Saving or opening the video can take two requests: the video record
 * when its player URL is unknown, then the player page, whose streams go to a VideoFileChooser.
 * selectedItem and the openPending and savePending flags carry state from a command to its reply.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class VideoCommentsScreen extends BaseListScreen implements ResponseListener {
    public VideoInfo video;
    private boolean openPending = false;
    private boolean savePending = false;
    /**
     * Matched against task ids with == in onFailure and onData(HttpTask, ...), so the comparison
     * is by reference, not by content.
     */
    private String videoPageRequest = "REQUEST_GET_VIDEO_PAGE";

    /**
     * Row title: the user label for the comment's author id.
     */
    private String getTitle(int index) {
        return getUserLabel(((MediaComment) items[index]).fromId);
    }


    /**
     * Row subtitle: formatted date, a newline, then the message with HTML removed.
     */
    private String buildSubtitle(int index) {
        return DateUtil.formatDateTime(((MediaComment) items[index]).date) + '\n' + HtmlParser.stripHtml(((MediaComment) items[index]).message);
    }


    public final void reset() {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] clipArea = screen.getClipArea();
        Vector vector = new Vector();

        // Only page 1 carries the video header rows.
        if (page == 1) {
            ImageItem image = new ImageItem(0, 0, 0, 0, null);
            // detailText holds the video id, which also serves as the image cache key below; the
            // player and image URLs ride in secondaryText and primaryText.
            image.detailText = video.videoId;
            image.secondaryText = video.playerUrl;
            image.primaryText = video.imageUrl;
            // Header rows use negative ids, -2 to -5, so accept can tell them apart from comment
            // rows, whose ids are indexes from 0.
            image.id = -2;
            image.listener = this;
            image.setSize(134, 104);

            // The preview is cached under video.videoId. On a miss it animates as a loading
            // placeholder.
            Image photoImage = (Image) imageCache.get(image.detailText);

            if (photoImage != null) {
                image.image = photoImage;
                image.updateSize();
            } else {
                image.setAnimated(true);
            }

            image.refresh();
            vector.addElement(image);
            vector.addElement(new MenuEntry(Localizer.translate("Tagged on Video"), Icons.getIcon(Icons.TAG), -3, this));
            vector.addElement(new MenuEntry(Localizer.translate("People Who Liked This"), Icons.getIcon(Icons.LIKE), -4, this));

            // Add Comment is offered only when the owner id is set and does not start with "-".
            if (video != null && video.ownerId != null && !video.ownerId.startsWith("-")) {
                vector.addElement(new MenuEntry(Localizer.translate("Add Comment"), Icons.getIcon(Icons.COMMENT), -5, this));
            }
        }

        if (items != null) {
            // With a previous page, its button comes before the comment rows.
            if (page > 1) {
                ListItem label = DialogFactory.createPreviousPageButton(this);
                vector.addElement(label);
            }

            int length = items.length;

            for (int i = 0; i < length; ++i) {
                // Row id is the comment's index in items, used by accept, getCommands and
                // onAction.
                ListItem label = DialogFactory.createTwoPartItemAlt(getTitle(i), buildSubtitle(i), null, i, this);
                vector.addElement(label);
            }

            // With a known total, the next page button shows while comments remain past this page:
            // total 25 on page 2 gives 25 > 20, shown; on page 3, 25 > 30 fails. With an unknown
            // total (-1), a full page of 10 is taken to mean more may follow.
            if (totalItems != -1L) {
                if (totalItems > page * 10) {
                    vector.addElement(DialogFactory.createNextPageButton(this));
                }
            } else if (items.length >= 10) {
                vector.addElement(DialogFactory.createNextPageButton(this));
            }
        } else {
            if (page > 1) {
                ListItem label = DialogFactory.createPreviousPageButton(this);
                vector.addElement(label);
            }

            vector.addElement(DialogFactory.createCaption(Localizer.translate("No Comments")));
        }

        if (vector.size() > 0) {
            ListItem[] items = new ListItem[vector.size()];
            vector.copyInto(items);
            itemList = new VerticalScrollView(clipArea[0], clipArea[1], clipArea[2], clipArea[3], 0, 1, items);
            addChild(itemList);
        }
    }


    /**
     * Cancels any network requests registered for this screen.
     */
    public final void onShow() {
        NetworkThread thread = NetworkThread.getInstance();
        thread.cancelRequests(this);
    }


    /**
     * Sets the title with page info for 10 per page and the Reload and Back soft keys.
     */
    public final void onHide() {
        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(false);
        title = Localizer.translate("Video Comments");
        screen.setTitle(withPagination(title, 10));
        screen.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
        loadPendingLinks();
    }


    /**
     * Locates selectedItem in items by identity, then its row by that index; nothing happens
     * unless items, selectedItem and itemList are set and a TwoPartItem row is found. The row is
     * re-measured and restyled and the list re-initialised, as its line count changes.
     */
    private void refreshComment() {
        if (items != null && selectedItem != null && itemList != null) {
            int index = -1;
            int length = items.length;

            for (int i = 0; i < length; ++i) {
                if (items[i] != selectedItem) {
                    continue;
                }

                index = i;
                break;
            }

            if (index == -1) {
                return;
            }

            ListItem item = itemList.findChildByType(index);

            if (item == null || !(item instanceof TwoPartItem)) {
                return;
            }

            TwoPartItem item2 = (TwoPartItem) item;

            // checked marks a comment deleted by this screen. Its second line becomes "DELETED"
            // on one line.
            if (((MediaComment) selectedItem).deleted) {
                item2.second.text = Localizer.translate("DELETED");
                item2.second.maxLines = 1;
            } else {
                item2.second.text = this.buildSubtitle(index);
                item2.second.maxLines = 0;
            }

            item2.measure();
            item2.updateStyle();
            itemList.onInit();
        }
    }


    public final void onData(String requestId, byte[] data) {
        // This first chain builds whatever each reply leads to; the block after it also runs for
        // every reply.
        if (requestId.equals("REQUEST_VIDEO_CREATE_COMMENT")) {
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(false);
            screen.showNewScreen(Localizer.translate("Your comment has been added"), 0, this);
        } else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = VkResponseParser.parseUserFullInfo(new String(data));
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(false);

            if (user != null) {
                ProfileScreen profile = new ProfileScreen(user);
                ScreenStack.push(profile, true);
            }
        } else if (requestId.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            // Builds the new page as a new screen that shares the user, group, video and image
            // cache. A missing or non-numeric count is ignored, leaving totalItems at its default.
            Hashtable map = VkResponseParser.parseCommentsData(new String(data));
            VideoCommentsScreen screen = new VideoCommentsScreen();
            screen.page = targetPage;
            screen.currentUser = currentUser;
            screen.currentGroup = currentGroup;
            screen.video = video;
            screen.imageCache = imageCache;

            if (map != null) {
                screen.items = (MediaComment[]) map.get("data");
                screen.users = (User[]) map.get("users");

                try {
                    screen.totalItems = Long.parseLong((String) map.get("count"));
                } catch (Exception ex) {
                }
            }

            // Moves by the page difference, e.g. from page 2 to target 3 the step is 1.
            ScreenStack.navigateTo(screen, targetPage - page, true);
        } else if (requestId.equals("REQUEST_DELETE_VIDEO_COMMENT")) {
            if (VkResponseParser.isResponseSuccess(new String(data))) {
                // selectedItem is the comment set by onAction before the delete request; it is
                // cleared only after refreshComment has used it.
                if (selectedItem != null) {
                    ((MediaComment) selectedItem).deleted = true;
                    refreshComment();
                    selectedItem = null;
                }

                GameScreen screen = GameScreen.getInstance();
                screen.setProgressVisible(false);
            }
        } else if (requestId.equals("REQUEST_GET_VIDEO_TAGS")) {
            Tag[] tags = VkResponseParser.parseTags(new String(data));
            TagsListScreen screen = new TagsListScreen();
            screen.items = tags;
            screen.pageCount = 2;

            if (tags != null) {
                // No count is parsed here; the total is the number of tags.
                screen.totalItems = tags.length;
            }

            ScreenStack.push(screen, true);
        } else if (requestId == "REQUEST_GET_LIKES") {
            LikesList list = new LikesList();
            list.target = new LikesInfo();
            list.target.type = "video";
            // Owner and item come from video.ownerId and video.videoId, the same pair getLikes was
            // called with.
            list.target.ownerId = video.ownerId;
            list.target.itemId = video.videoId;
            Hashtable map = VkResponseParser.parseLikesData(new String(data));

            if (map != null) {
                list.users = (User[]) map.get("users");

                try {
                    list.totalItems = Long.parseLong((String) map.get("count"));
                } catch (Exception ex) {
                }
            }

            ScreenStack.push(list, true);
        }

        // Runs for every reply after the chain above: both branches hide the progress indicator,
        // and only REQUEST_GET_VIDEO goes on to finish a pending open or save.
        if (requestId.equals("REQUEST_GET_VIDEO")) {
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(false);

            // Only the first video in the reply is used, and only while a command waits for it;
            // the flag is cleared before acting, so a repeated reply does nothing.
            if (openPending || savePending) {
                VideoInfo[] photos = VkResponseParser.parseVideoArray(new String(data));

                if (photos != null && photos.length > 0) {
                    VideoInfo photo = photos[0];

                    if (openPending) {
                        openPending = false;
                        FBMidlet.openUrl(photo.playerUrl);
                    } else if (savePending) {
                        savePending = false;
                        openVideoUrl(photo);
                    }
                }
            }
        } else {
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(false);
        }
    }


    /**
     * Offset is the page difference times 10: this.page 3 and page 1 give 20.
     */
    public final void onPageChanged(int page) {
        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(true);
        int offset = (this.page - page) * 10;
        VkApiClient api = VkApiClient.getInstance();
        api.getVideoComments(video.videoId, video.ownerId, 10, offset, this);
    }


    public final boolean accept(ListItem item) {
        // Rows the base class accepts are left to it; the rest are dispatched by id here, and true
        // is returned in every case.
        if (!super.accept(item)) {
            int index = item.id;

            // -5 opens a composer for a new comment whose listener is this screen.
            if (index == -5) {
                NoteComposer composer = new NoteComposer();
                composer.type = 9;
                composer.event = video;
                composer.listener = this;
                ScreenStack.push(composer, true);
            } else if (index == -2) {
                GameScreen screen = GameScreen.getInstance();
                // The preview row and comment rows open the context menu at the row's position;
                // getCommands then decides its entries.
                screen.openMenu(item.x, item.y);
            } else if (index == -3) {
                GameScreen screen = GameScreen.getInstance();
                screen.setProgressVisible(true);
                VkApiClient api = VkApiClient.getInstance();
                api.getVideoTags(video.ownerId, video.videoId, this);
            } else if (index == -4) {
                GameScreen screen = GameScreen.getInstance();
                screen.setProgressVisible(true);
                VkApiClient api = VkApiClient.getInstance();
                api.getLikes(video.ownerId, "video", video.videoId, null, 0, 10, this);
            } else if (items != null && index >= 0 && index < items.length) {
                GameScreen screen = GameScreen.getInstance();
                screen.openMenu(item.x, item.y);
            }
        }

        return true;
    }


    /**
     * Rebuilds the command list on each call from the focused row. A comment row gives Delete,
     * when the current user owns the video or wrote the comment and it is not yet deleted, plus
     * Profile. The preview row gives Save and Open in Browser, plus Add to My Videos unless the
     * video's owner is the settings user. selectedItem ends as the focused comment, the video, or
     * null.
     */
    public final MenuCommand[] getCommands() {
        clearCommands();
        MenuCommand deleteCommand = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
        MenuCommand viewProfileCommand = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
        MediaComment item = null;
        selectedItem = null;

        if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
            int index = itemList.getFocusedItem().id;

            if (items != null && index >= 0 && index < items.length) {
                item = (MediaComment) items[index];
            }
        }

        if (item != null) {
            // Ownership is checked against the client's mid field here, while the Add command
            // below checks settings.id.
            if ((video.ownerId.equals(VkApiClient.getInstance().mid)
                    || item.fromId.equals(VkApiClient.getInstance().mid)) && !item.deleted) {
                addCommand(deleteCommand);
            }

            addCommand(viewProfileCommand);
        }

        selectedItem = item;

        if (itemList != null && itemList.getFocusedItem() instanceof ImageItem) {
            MenuCommand pinCommand = new MenuCommand(Localizer.translate("Add to My Videos"), MenuCommand.ADD);
            MenuCommand openCommand = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
            MenuCommand openInBrowserCommand = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);

            if (!video.ownerId.equals(VkApiClient.getInstance().settings.id)) {
                addCommand(pinCommand);
            }

            addCommand(openCommand);
            addCommand(openInBrowserCommand);
            selectedItem = video;
        }

        return super.getCommands();
    }


    /**
     * Delete and Profile read the focused row again rather than relying on selectedItem, then set
     * selectedItem for the reply.
     */
    public final void onAction(MenuCommand command) {
        if (command.id == MenuCommand.DELETE) {
            int index;

            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                index = itemList.getFocusedItem().id;

                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen screen = GameScreen.getInstance();
                    screen.setProgressVisible(true);
                    VkApiClient api = VkApiClient.getInstance();
                    // The reply arrives as REQUEST_DELETE_VIDEO_COMMENT and marks this same
                    // selectedItem.
                    api.deleteVideoComment(video.ownerId, ((MediaComment) selectedItem).commentId, this);
                }
            }
        } else if (command.id == MenuCommand.PROFILE) {
            int index;

            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                index = itemList.getFocusedItem().id;

                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen screen = GameScreen.getInstance();
                    screen.setProgressVisible(true);
                    VkApiClient api = VkApiClient.getInstance();
                    // The reply arrives as REQUEST_GET_PROFILES_FULL and pushes a ProfileScreen.
                    api.getFullProfiles(((MediaComment) selectedItem).fromId, this);
                }
            }
        } else if (command.id == MenuCommand.ADD) {
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(true);
            VkApiClient api = VkApiClient.getInstance();
            api.addVideo(video.videoId, video.ownerId, this);
        } else if (command.id == MenuCommand.OPEN_IN_BROWSER || command.id == MenuCommand.SAVE) {
            // Without a known URL, the video is fetched first: id ownerId + "_" + videoId, count 1,
            // offset 0. The flags record which action to finish in onData.
            if (video.playerUrl == null) {
                GameScreen screen = GameScreen.getInstance();
                screen.setProgressVisible(true);
                VkApiClient api = VkApiClient.getInstance();
                api.getVideos(video.ownerId + "_" + video.videoId, null, null, "130", 1, 0, this);
                openPending = command.id == MenuCommand.OPEN_IN_BROWSER;
                savePending = command.id == MenuCommand.SAVE;
            } else {
                // With a known URL, the action runs at once and no flag is left pending.
                if (command.id == MenuCommand.OPEN_IN_BROWSER) {
                    openPending = false;
                    FBMidlet.openUrl(video.playerUrl);
                } else if (command.id == MenuCommand.SAVE) {
                    savePending = false;
                    openVideoUrl(video);
                }
            }
        }
    }

    /**
     * Keeps the video as selectedItem and fetches its player page with a GET tagged with
     * videoPageRequest and no retry delay; the reply comes to onData(HttpTask, ...) or onFailure.
     */
    private void openVideoUrl(VideoInfo photo) {
        selectedItem = photo;
        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(true);
        HttpRequest request = new HttpRequest();
        request.method = "GET";
        request.url = photo.playerUrl;
        HttpTask task = new HttpTask(request, this, videoPageRequest);
        task.retryDelay = 0;
        NetworkThread thread = NetworkThread.getInstance();
        thread.addJob(task);
    }


    public final void onFailure(HttpTask task, NamedValue error) {
        // A failed player page fetch still opens a file chooser, which with no items shows only
        // its "Files Not Available" caption.
        if (task.taskId == videoPageRequest) {
            VideoFileChooser filechooser = new VideoFileChooser();
            ScreenStack.push(filechooser, true);
        } else {
            super.onFailure(task, error);
        }
    }


    public final void onData(HttpTask task, byte[] data) {
        if (task.taskId == videoPageRequest) {
            String response = new String(data);

            // A page mentioning youtube gives an empty chooser without the video; any other page
            // is parsed for its streams, which become the chooser's rows.
            if (response.indexOf("youtube") != -1) {
                VideoFileChooser filechooser = new VideoFileChooser();
                ScreenStack.push(filechooser, true);
            } else {
                VideoFileChooser filechooser = new VideoFileChooser();
                VideoStreamParser parser = new VideoStreamParser(response);
                filechooser.video = video;
                filechooser.items = parser.getStreams();
                ScreenStack.push(filechooser, true);
            }
        } else {
            super.onData(task, data);
        }
    }


    /**
     * Drops the video reference before the base destroy.
     */
    public final void destroy() {
        video = null;
        super.destroy();
    }
}

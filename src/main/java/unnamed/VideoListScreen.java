/*
 * Shows one page of up to 10 videos in one of three modes: a search (pageCount 0), a user's or
 * group's videos (pageCount 1), or videos of a user (pageCount 2). The search box and the filter
 * check boxes appear only in search mode. reset builds the rows from items and reuses each item's
 * index as its row id. Page changes and searches send requests; onData turns each reply into a
 * fresh VideoListScreen holding the parsed page and navigates to it. Menu commands act on the
 * focused video through selectedItem. Open and Save may first fetch the video to learn its
 * playerUrl, and Save then loads that page in fetchVideoUrl and passes the parsed streams to a
 * VideoFileChooser.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class VideoListScreen extends BaseListScreen implements ResponseListener {

    /**
     * Get title to show for an item in the video list.
     * @param index The index of the video item in the collection of VideoInfo items.
     * @return Title for the given video item.
     */
    private String getItemTitle(int index) {
        VideoInfo video = (VideoInfo) items[index];
        return video.getDisplayTitle();
    }

    /**
     * Get text to show for an item in video list.
     * @param index The index of the video item in the collection of VideoInfo items.
     * @return Text to describe the given video item.
     */
    private String getItemInfo(int index) {
        VideoInfo video = (VideoInfo) items[index];
        // The info line is the item's duration passed through DateUtil.formatDuration.
        return new StringBuffer().append(DateUtil.formatDuration(video.duration)).toString();
    }

    /**
     * These are set only when Open or Save is chosen for a video without a playerUrl, and only
     * one of them is true at a time. While one is set, the next get/search video reply is used for
     * that video and does not build a new page. onError clears both.
     */
    private boolean openAfterLoad = false;
    private boolean downloadAfterLoad = false;

    public void reset() {
        super.reset();

        GameScreen gs = GameScreen.getInstance();
        int[] clip = gs.getClipArea();
        Vector vector = new Vector();

        if (items != null) {
            if (pageCount == 0) {
                vector.addElement(searchBox);
                vector.addElement(DialogFactory.createCheckableItem(Localizer.translate("By duration"), AppSettings.getInstance().byDuration, -17, this));
                vector.addElement(DialogFactory.createCheckableItem(Localizer.translate("High-definition"), AppSettings.getInstance().highDefinition, -16, this));
            }
            if (page > 1) {
                vector.addElement(DialogFactory.createPreviousPageButton(this));
            }

            for (int i = 0; i < items.length; i++) {
                // Row ids are item indexes, which accept, onAction and getCommands use to find the
                // VideoInfo again; the check boxes use the negative ids -17 and -16, so they never
                // collide with a row.
                vector.addElement(DialogFactory.createTwoPartItem(getItemTitle(i), getItemInfo(i), Icons.getIcon(Icons.VIDEO_PLACEHOLDER), i, this));
            }
            // With a known total, the next button appears while items remain after this page: a
            // total of 25 shows it on page 2 (25 > 20) but not on page 3. With no total (-1), it
            // appears whenever this page is full.
            if (totalItems != -1) {
                if (totalItems > page * 10) {
                    vector.addElement(DialogFactory.createNextPageButton(this));
                }
            } else if (items.length >= 10) {
                vector.addElement(DialogFactory.createNextPageButton(this));
            }
        } else {
            // When items is null, a "No Video" caption takes the place of the rows, and the search
            // box and previous-page button stay.
            if (pageCount == 0) {
                vector.addElement(searchBox);
            }
            if (page > 1) {
                vector.addElement(DialogFactory.createPreviousPageButton(this));
            }
            vector.addElement(DialogFactory.createCaption(Localizer.translate("No Video")));
        }
        // When items is an empty array outside search mode, the vector can stay empty, and then
        // itemList is not created.
        if (vector.size() > 0) {
            ListItem[] newItems = new ListItem[vector.size()];
            vector.copyInto(newItems);
            itemList = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, newItems);
            addChild(itemList);
        }
    }

    public void onHide() {
        GameScreen gs = GameScreen.getInstance();
        gs.setProgressVisible(false);
        title = Localizer.translate("Videos");
        // pageCount selects the title; for another user's page the translated label is followed by
        // that user's declined first name, while the user's own page keeps the plain label.
        switch (pageCount) {
            case 0:
                title = Localizer.translate("Search");
                break;
            case 1:
                if (currentUser != null && !currentUser.id.equals(VkApiClient.getInstance().mid ) && currentUser.declinedFirstName != null) {
                    title = new StringBuffer(String.valueOf(Localizer.translate("Videos"))).append(" ").append(currentUser.declinedFirstName).toString();
                }
                break;
            case 2:
                title = Localizer.translate("Videos Of Me");
                if (currentUser != null && !currentUser.id.equals(VkApiClient.getInstance().mid ) && currentUser.declinedFirstName != null) {
                    title = new StringBuffer(String.valueOf(Localizer.translate("Videos Of"))).append(" ").append(currentUser.declinedFirstName).toString();
                }
                break;
            default:
                break;
        }
        gs.setTitle(withPagination(title, 10));
        gs.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
    }

    public MenuCommand[] getCommands() {
        clearCommands();
        // Item commands are offered only when no view is waiting for a picked video.
        if (view == null) {
            MenuCommand add = new MenuCommand(Localizer.translate("Add to My Videos"), MenuCommand.ADD);
            MenuCommand comments = new MenuCommand(Localizer.translate("Comments"), MenuCommand.COMMENTS);
            MenuCommand save = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
            MenuCommand remove = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
            MenuCommand openUrl = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);
            VideoInfo vi = null;
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                int id = itemList.getFocusedItem().id;
                if (items != null && id >= 0 && id < items.length) vi = (VideoInfo) items[id];
            }
            if (vi != null) {
                // The user's own videos get Delete in place of Add, and Delete is hidden once the
                // video is marked downloaded, which onData does after a successful delete.
                if (vi.ownerId.equals(VkApiClient.getInstance().settings.id)) {
                    addCommand(comments);
                    addCommand(save);
                    addCommand(openUrl);
                    if (!vi.downloaded) {
                        addCommand(remove);
                    }
                }
                else {
                    addCommand(comments);
                    addCommand(save);
                    addCommand(openUrl);
                    addCommand(add);
                }
            }
            // selectedItem follows the focus here and is null when no valid video row is focused.
            selectedItem = vi;
        }
        return super.getCommands();
    }

    public boolean accept(ListItem item) {
        boolean handled = super.accept(item);
        if (handled) return handled;
        int id = item.id;
        // -16 and -17 are the "High-definition" and "By duration" check boxes
        if (id == -16) {
            // Each filter is saved to settings at once, and reloadPage requests the page again
            // with the new value.
            AppSettings.getInstance().highDefinition = ((CheckableTextItem) item).checked;
            AppSettings.getInstance().save();
            reloadPage();
        } else if (id == -17) {
            AppSettings.getInstance().byDuration = ((CheckableTextItem) item).checked;
            AppSettings.getInstance().save();
            reloadPage();
        } else {
            if (items != null && id >= 0 && id < items.length) {
                VideoInfo vi = (VideoInfo) items[id];

                // When a view asked for a video and handles action 4, the video is passed to it
                // and the stack pops back to that view; otherwise the item menu opens at the row's
                // position.
                if (view != null && view.handlesCommand(4)) {
                    view.onAction(vi, 4);
                    if (view instanceof ComponentContainer) {
                        ScreenStack.popTo((ComponentContainer) view, true);
                    }
                }
                else {
                    GameScreen gs = GameScreen.getInstance();
                    gs.openMenu(item.x, item.y);
                }
            }
        }
        return true;
    }

    public void onPageChanged(int deltaPage) {
        // Every request uses an offset of 10 times (page - deltaPage); for example page 3 with
        // deltaPage 1 gives offset 20.
        if (pageCount == 0) {
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().searchVideos(searchText, AppSettings.getInstance().byDuration, AppSettings.getInstance().highDefinition, 10, 10 * (page - deltaPage), this);
        } else if (pageCount == 1) {
            // A user takes precedence over a group; with neither set, nothing is requested and no
            // progress is shown.
            if (currentUser != null) {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getVideos(null, currentUser.id, null, "130" ,10, 10 * (page - deltaPage), this);
            }
            else if (currentGroup != null) {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getVideos(null, null, currentGroup.groupId, "130", 10, 10 * (page - deltaPage), this);
            }
        }
        else if (pageCount == 2) {
            if (currentUser != null) {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getUserVideos(currentUser.id, 10, 10 * (page - deltaPage), this);
            }
        }
    }

    public void onAction(MenuCommand cmd) {
        // Only video rows carry commands, and the row id indexes items.
        if (itemList == null || !(itemList.getFocusedItem() instanceof TwoPartItem)) return;
        int id = itemList.getFocusedItem().id;
        if (id >= 0 && id < items.length) {
            selectedItem = items[id];
            VideoInfo vi = (VideoInfo) selectedItem;
            if (cmd.id == MenuCommand.DELETE) {
                // A video already marked downloaded is not deleted again.
                if (!vi.downloaded) {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().deleteVideo(vi.videoId, vi.ownerId, this);
                }
            }
            else if (cmd.id == MenuCommand.ADD) {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().addVideo(vi.videoId, vi.ownerId, this);
            }
            else if (cmd.id == MenuCommand.OPEN_IN_BROWSER || cmd.id == MenuCommand.SAVE) {
                if (vi.playerUrl == null) {
                    GameScreen.getInstance().setProgressVisible(true);
                    // This looks up the single video by "ownerId_videoId" to obtain its
                    // playerUrl. The flags set next tell onData to open or save it and not to
                    // build a page.
                    VkApiClient.getInstance().getVideos(new StringBuffer(String.valueOf(vi.ownerId)).append("_").append(vi.videoId).toString(), null, null, "130", 1, 0, this);
                    openAfterLoad = cmd.id == MenuCommand.OPEN_IN_BROWSER;
                    downloadAfterLoad = cmd.id == MenuCommand.SAVE;
                }
                else if (cmd.id == MenuCommand.OPEN_IN_BROWSER) {
                    // With playerUrl already known, Open goes straight to the browser and Save
                    // straight to fetchVideoUrl, with no lookup.
                    openAfterLoad = false;
                    FBMidlet.openUrl(vi.playerUrl );
                }
                else if (cmd.id == MenuCommand.SAVE) {
                    downloadAfterLoad = false;
                    fetchVideoUrl(vi);
                }
            }
            else if (cmd.id == MenuCommand.COMMENTS) {
                GameScreen.getInstance().setProgressVisible(true);
                // Requests the first 10 comments; the reply opens a VideoCommentsScreen.
                VkApiClient.getInstance().getVideoComments(vi.videoId, vi.ownerId, 10, 0, this);
            }
        }
    }

    /**
     * After a delete, updates the visible row of selectedItem: the item is found by identity in
     * items and its row by the same index, and a downloaded video's title becomes a single-line
     * "DELETED". The row is then re-measured and the list re-initialised so changed heights take
     * effect.
     */
    private void refreshItem() {
        if (items == null || selectedItem == null || itemList == null) return;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != selectedItem)continue;
            ListItem listItem = itemList.findChildByType(i);
            // Stops without changes when the row is missing or is not a two-part row.
            if (listItem == null || !(listItem instanceof TwoPartItem)) break;
            TwoPartItem item = (TwoPartItem) listItem;
            if (((VideoInfo) selectedItem).downloaded) {
                item.first.text = Localizer.translate("DELETED");
                item.first.maxLines = 1;
            }
            else {
                item.first.text = getItemTitle(i);
                item.first.maxLines = 0;
            }
            item.measure();
            item.updateStyle();
            itemList.onInit();
            return;
        }
    }

    public void onError(String requestUid, FacebookError error) {
        // A failed lookup must not leave a flag set, or the next page reply would be taken as a
        // single-video lookup.
        openAfterLoad = false;
        downloadAfterLoad = false;
        super.onError(requestUid, error);
    }

    public void onData(String requestUid, byte[] data) {
        if (requestUid.equals("REQUEST_GET_VIDEO") || requestUid.equals("REQUEST_SEARCH_VIDEO")) {
            // A pending open or save takes this reply: only its first video is used and no page is
            // built; an empty reply only hides progress.
            if (openAfterLoad || downloadAfterLoad) {
                GameScreen.getInstance().setProgressVisible(false);
                VideoInfo[] images = VkResponseParser.parseVideoArray(new String(data));
                if (images != null && images.length > 0) {
                    VideoInfo vi = images[0];
                    if (openAfterLoad) {
                        openAfterLoad = false;
                        FBMidlet.openUrl(vi.playerUrl );
                    }
                    else if (downloadAfterLoad) {
                        downloadAfterLoad = false;
                        fetchVideoUrl(vi);
                    }
                }
            }
            else {
                // A normal page reply becomes a new screen that copies the mode, user, group,
                // search text and view, and the stack moves targetPage - page steps to it.
                VideoListScreen screen = new VideoListScreen();
                screen.pageCount = pageOffset;
                screen.page = targetPage;
                screen.currentUser = currentUser;
                screen.currentGroup = currentGroup;
                screen.searchText = searchText;
                String str = new String(data);
                screen.items = VkResponseParser.parseVideoArray(str);
                screen.totalItems = VkResponseParser.parseTotalCount(str);
                screen.view = view;
                ScreenStack.navigateTo(screen, targetPage - page, true);
            }
        } else if (requestUid.equals("REQUEST_DELETE_VIDEO") && VkResponseParser.isResponseSuccess(new String(data))) {
            GameScreen gs = GameScreen.getInstance();
            gs.setProgressVisible(false);
            if (selectedItem != null) {
                ((VideoInfo) selectedItem).downloaded = true;
                refreshItem();
                selectedItem = null;
            }
        } else if (requestUid.equals("REQUEST_ADD_VIDEO")) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Video file has been added"), 0, null);
        } else if (requestUid.equals("REQUEST_SAVE_FILE")) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, null);
        } else if (requestUid.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            Hashtable fields = VkResponseParser.parseCommentsData(new String(data));
            VideoCommentsScreen screen = new VideoCommentsScreen();
            screen.currentUser = currentUser;
            screen.currentGroup = currentGroup;
            screen.video = (VideoInfo) selectedItem;
            if (fields != null) {
                screen.items = (MediaComment[]) fields.get("data");
                screen.users = (User[]) fields.get("users");
                // A missing or non-numeric count leaves totalItems at its default, and null fields
                // still push the screen with no comments.
                try {
                    screen.totalItems = Long.parseLong((String) fields.get("count"));
                } catch (Exception ex) {
                }
            }
            ScreenStack.push(screen, true);
        }
        else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public void onSearch(String text) {
        // Null or empty text sends nothing; otherwise the first page (offset 0) is requested, with
        // pageOffset and targetPage set so that onData builds page 1 in search mode.
        if (text != null && !text.equals("")) {
            GameScreen.getInstance().setProgressVisible(true);
            pageOffset = 0;
            targetPage = 1;
            VkApiClient.getInstance().searchVideos(searchText, AppSettings.getInstance().byDuration, AppSettings.getInstance().highDefinition, 10, 0, this);
        }
    }

    // Task id of the request that loads a video page to extract its streams
    private String videoPageRequest = "REQUEST_GET_VIDEO_PAGE";

    /**
     * Loads the video's player page directly with one GET. The video is kept in selectedItem
     * so the chooser can receive it. retryDelay 0 together with shouldRetry returning false means
     * one attempt only.
     */
    private void fetchVideoUrl(VideoInfo ti) {
        // selectedItem is overwritten so the chooser built in onData gets this video, which may be
        // a freshly fetched copy rather than the listed one.
        selectedItem = ti;
        GameScreen.getInstance().setProgressVisible(true);
        HttpRequest request = new HttpRequest();
        request.method = "GET";
        request.url = ti.playerUrl;
        HttpTask task = new HttpTask(request, this, videoPageRequest);
        task.retryDelay = 0;
        NetworkThread.getInstance().addJob(task);
    }

    public void onFailure(HttpTask job, NamedValue code) {
        // Task ids are compared by reference, so this matches only when taskId is the same String
        // object that fetchVideoUrl passed to HttpTask.
        if (job.taskId == videoPageRequest) {
            // A failed page load still opens the chooser, but with neither video nor streams set.
            VideoFileChooser screen = new VideoFileChooser();
            ScreenStack.push(screen, true);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public void onData(HttpTask job, byte[] data) {
        if (job.taskId == videoPageRequest) {
            String pageString = new String(data);
            // A page that contains "youtube" anywhere gets a chooser with no video or streams; any
            // other page is parsed for its streams.
            if (pageString.indexOf("youtube") != -1) {
                VideoFileChooser screen = new VideoFileChooser();
                ScreenStack.push(screen, true);
                return;
            }
            VideoFileChooser screen = new VideoFileChooser();
            VideoStreamParser parser = new VideoStreamParser(pageString);
            screen.video = (VideoInfo) selectedItem;
            screen.items = parser.getStreams();
            ScreenStack.push(screen, true);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public boolean shouldRetry(HttpTask job, HttpConnection conn) {
        return false;
    }
}

/*
 * Shows one page of a user's wall as a scrolling list of post rows, with page buttons and a
 * context menu to delete, restore, like or dislike a post or to open its comments or its author's
 * profile. Each row's tag is its post's index in posts, and menu actions, refreshes and server
 * responses all use it to find the row and the post. An action first stores the post or attachment
 * it concerns in a field, shows the splash and starts an ApiClient request with this screen as
 * listener. onBytesLoaded routes each response by request id, then either updates the row in place
 * or opens another screen.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WallScreen2 extends BaseScreen implements ImageLoadListener, DataListener, CommandListener2, MenuListener, ResultListener {
    /**
     * onResult matches commands by identity, so each command must be the same instance that
     * updateCommands adds.
     */
    private LabelItem deleteButton = new LabelItem(Localizer.translate("Delete Post"));
    private LabelItem undoButton = new LabelItem(Localizer.translate("Undo Post"));
    private LabelItem profileButton = new LabelItem(Localizer.translate("User Profile"));
    private LabelItem commentsButton = new LabelItem(Localizer.translate("Post Comments"));
    private LabelItem likeButton = new LabelItem(Localizer.translate("I like"));
    private LabelItem dislikeButton = new LabelItem(Localizer.translate("I don`t like"));
    private LabelItem nextPageButton = new LabelItem(Localizer.translate("Next page"));
    private LabelItem prevPageButton = new LabelItem(Localizer.translate("Prev page"));
    private UserProfile wallOwner;
    /**
     * Posts of the current page; row tags are indexes into this array.
     */
    private ListItem[] posts;
    /**
     * Post chosen by the last delete, restore, comments, like or dislike action; the response
     * handlers read it to know which row to restyle.
     */
    private ListItem selectedPost;
    /**
     * Hold the note (selectedMedia), photo (selectedTrack) and audio track (selectedUser) chosen
     * before a request, so that request's response can use them.
     */
    private Note selectedMedia;
    private PhotoInfo selectedTrack;
    private AudioTrack selectedUser;
    private ScrollContainer list;
    /**
     * Values 1, 2 and 3 request the "all", "owner" and "others" filters; any other value sends no
     * wall request.
     */
    private int wallType;
    /**
     * loadedType and pendingPage record the type and page of the wall request in flight, so the
     * wall-page response can build the screen for them.
     */
    private int loadedType;
    private int page;
    private int pendingPage;

    public WallScreen2(int wallType, UserProfile wallOwner, ListItem[] posts, int pageNumber) {
        this.wallType = wallType;
        this.page = pageNumber;
        this.wallOwner = wallOwner;
        this.posts = posts;
        this.init();
    }

    /**
     * Commands are rebuilt on every call, so the menu matches whichever row is selected when it
     * opens.
     */
    public final LabelItem[] getCommands() {
        this.updateCommands();
        return super.getCommands();
    }

    private void updateCommands() {
        int index;
        this.clearCommands();
        ListItem post = null;
        // The type and bounds checks leave post null when a page button is selected or the tag is
        // outside posts.
        if (this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
            post = this.posts[index];
        }
        if (post != null) {
            // Delete or undo appears only when the current user id equals the post's url or
            // subtitle; selected marks a post already deleted, so undo takes the place of delete.
            if (post.url.equals(ApiClient.getInstance().userId) || post.subtitle.equals(ApiClient.getInstance().userId)) {
                if (post.selected) {
                    this.addCommand(this.undoButton);
                } else {
                    this.addCommand(this.deleteButton);
                }
            }
            // The profile command is hidden when the post's url is the current user's own id.
            if (!post.url.equals(ApiClient.getInstance().userId)) {
                this.addCommand(this.profileButton);
            }
            this.addCommand(this.commentsButton);
            // When state is "1" the like command appears, otherwise the dislike command; the like
            // responses rewrite state, so the next menu shows the other command.
            if (post.data != null) {
                if (post.data.state.equals("1")) {
                    this.addCommand(this.likeButton);
                } else {
                    this.addCommand(this.dislikeButton);
                }
            }
        }
    }

    /**
     * Rebuilds all components from posts: an optional previous-page button, one row per post, then
     * a next-page button, all in one ScrollContainer filling the content bounds. Author names are
     * filled in afterwards by resolveUserNames.
     */
    public final void init() {
        MainCanvas mainCanvas = MainCanvas.getInstance();
        this.clearComponents();
        int[] bounds = mainCanvas.getContentBounds();
        Vector items = new Vector<>();
        // The previous-page button appears only from page 2 onward.
        if (this.page > 1) {
            ListItem2 prev;
            (prev = mainCanvas.createPrevPageButton(bounds[2])).listener = this;
            items.addElement(prev);
        }
        if (this.posts != null) {
            for (int index = 0; index < this.posts.length; ++index) {
                PostListItem item;
                (item = new PostListItem(null, "", TimeFormat.formatDate(this.posts[index].imageUrl), TextFormatter.format(this.posts[index].description), bounds[2])).headerColor = 2840698;
                item.dateColor = 9021638;
                item.tagColor = 0;
                item.textColor = 2840698;
                item.backgroundColor = 16777215;
                if (this.posts[index].listener != null) {
                    item.typeKey = this.posts[index].listener.label;
                    Object value = this.posts[index].listener.value;
                    // Attachment text by type: the title of a video, note or app, the question of
                    // a poll, the second string of a link, or "artist - title" for audio; photos
                    // and graffiti get no text line.
                    if (item.typeKey != null && value != null) {
                        if (item.typeKey.equals(Attachment.videoType)) {
                            item.text = TextFormatter.format(((Video) value).title);
                        } else if (item.typeKey.equals(Attachment.audioType)) {
                            AudioTrack track = (AudioTrack) value;
                            String text = "";
                            if (track.artist != null) {
                                // The separator is added only together with an artist, so a track
                                // with only an artist reads "Artist - ".
                                text = new StringBuffer(String.valueOf(text)).append(TextFormatter.format(track.artist)).append(" - ").toString();
                            }
                            if (track.title != null) {
                                text = new StringBuffer(String.valueOf(text)).append(TextFormatter.format(track.title)).toString();
                            }
                            item.text = text;
                        } else if (item.typeKey.equals(Attachment.linkType)) {
                            item.text = TextFormatter.format(((StringPair) value).second);
                        } else if (item.typeKey.equals(Attachment.noteType)) {
                            item.text = TextFormatter.format(((Note) value).title);
                        } else if (item.typeKey.equals(Attachment.appType)) {
                            item.text = TextFormatter.format(((App) value).title);
                        } else if (item.typeKey.equals(Attachment.pollType)) {
                            item.text = TextFormatter.format(((Poll) value).question);
                        }
                    }
                }
                // A missing data or image leaves its counter null, and prepare then turns it into
                // "0".
                if (this.posts[index].data != null) {
                    item.countText = this.posts[index].data.count;
                }
                if (this.posts[index].image != null) {
                    item.rightText = this.posts[index].image.count;
                }
                // The tag binds the row to posts[index]; findChildByTag and getSelectedItem().tag
                // rely on it.
                item.tag = index;
                item.listener = this;
                item.prepare();
                items.addElement(item);
            }
            // The next-page button is added whenever posts is non-null, even when posts is empty.
            ListItem2 next;
            (next = mainCanvas.createNextPageButton(bounds[2])).listener = this;
            items.addElement(next);
        }
        // No list is created only when posts is null on page 1.
        if (items.size() > 0) {
            Widget[] widgets = new Widget[items.size()];
            items.copyInto(widgets);
            this.list = new ScrollContainer(bounds[0], bounds[1], bounds[2], bounds[3], 0, widgets);
            this.addComponent(this.list);
        }
        this.resolveUserNames();
    }

    /**
     * Sets the title and the Menu/Back soft keys and hides the background and splash before the
     * base class shows the screen.
     */
    public final void onShow() {
        MainCanvas mainCanvas;
        (mainCanvas = MainCanvas.getInstance()).setBackgroundEnabled(false);
        mainCanvas.setSplashVisible(false);
        mainCanvas.setTitle(Localizer.translate("Wall"));
        mainCanvas.setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
        super.onShow();
    }

    /**
     * Fills author names from ProfileCache. Ids not cached are collected once each and requested
     * in a single call as a comma-joined list, e.g. post authors 5, 7, 5 with none cached give
     * "5,7".
     */
    private void resolveUserNames() {
        Vector unresolved = new Vector<>();
        if (this.posts != null && this.list != null) {
            for (int index = 0; index < this.posts.length; ++index) {
                ListItem post = this.posts[index];
                UserProfile profile = ProfileCache.getInstance().getProfile(post.url);
                // The cast assumes the row found for each post index is a PostListItem; prepare
                // runs again because the header text changed.
                PostListItem item = (PostListItem) this.list.findChildByTag(index);
                if (profile != null) {
                    item.authorName = TextFormatter.format(new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString());
                    item.prepare();
                } else if (!unresolved.contains(post.url)) {
                    unresolved.addElement(post.url);
                }
            }
        }
        if (unresolved.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < unresolved.size(); ++index) {
                buffer.append((String) unresolved.elementAt(index));
                buffer.append(",");
            }
            // This runs only when at least one id was collected, so the buffer always ends with a
            // comma that can be removed.
            buffer.deleteCharAt(buffer.length() - 1);
            ProfileCache.getInstance().updateProfiles(buffer.toString(), this);
        }
    }

    /**
     * Key code -7 closes this screen; every other key goes to the base screen.
     */
    public final void dispatchKey(int keyCode) {
        switch (keyCode) {
            case -7:
                ScreenStack.pop(true);
                return;
            default:
                super.dispatchKey(keyCode);
        }
    }

    public final void onImageLoaded(String url, Image image) {
    }

    /**
     * Reads ProfileCache again for every post row, fills in the names it now has, then calls
     * onUpdate so the list can re-measure; rows whose author is still uncached keep their current
     * name.
     */
    public final void onRefresh() {
        if (this.list != null) {
            Widget[] children = this.list.children;
            for (int index = 0; index < children.length; ++index) {
                if (children[index] instanceof PostListItem) {
                    PostListItem item = (PostListItem) children[index];
                    UserProfile profile = null;
                    if (item.tag >= 0 && this.posts != null) {
                        profile = ProfileCache.getInstance().getProfile(this.posts[item.tag].url);
                    }
                    if (profile != null) {
                        item.authorName = TextFormatter.format(new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString());
                        item.prepare();
                    }
                }
            }
            this.list.onUpdate();
        }
    }

    /**
     * Finds selectedPost's index by identity and restyles that row. A post marked selected shows
     * "Post deleted" with its own colour set and no description or attachment; otherwise the date,
     * description and attachment text are rebuilt the same way init builds them. selectedPost is
     * cleared and the list updated in both cases.
     */
    private void applyDeleteOrLikeResult() {
        if (this.posts != null && this.selectedPost != null && this.list != null) {
            int index = 0;
            while (index < this.posts.length) {
                if (this.posts[index] != this.selectedPost) {
                    ++index;
                    continue;
                }
                int headerColor = 2840698;
                int dateColor = 9021638;
                int tagColor = 0;
                int textColor = 2840698;
                int backgroundColor = 16777215;
                Object value = null;
                String descriptionText = null;
                String text = null;
                String typeKey = null;
                String dateText;
                if (this.posts[index].selected) {
                    dateText = Localizer.translate("Post deleted");
                    headerColor = 9472081;
                    dateColor = 9472081;
                    tagColor = 9472081;
                    backgroundColor = 16710372;
                } else {
                    dateText = TimeFormat.formatDate(this.selectedPost.imageUrl);
                    descriptionText = TextFormatter.format(this.selectedPost.description);
                    if (this.posts[index].listener != null) {
                        typeKey = this.posts[index].listener.label;
                        Object inner = this.posts[index].listener.value;
                        if (typeKey != null && inner != null) {
                            if (typeKey.equals(Attachment.videoType)) {
                                Video video;
                                text = TextFormatter.format((video = (Video) inner).title);
                            } else if (typeKey.equals(Attachment.audioType)) {
                                AudioTrack track = (AudioTrack) inner;
                                // As in init, the line reads as "artist - title" with the separator
                                // only when an artist exists.
                                text = new StringBuffer().append(track.artist != null ? TextFormatter.format(track.artist) + " - " : "").append(track.title != null ? TextFormatter.format(track.title) : "").toString();
                            } else if (typeKey.equals(Attachment.linkType)) {
                                StringPair pair;
                                text = TextFormatter.format((pair = (StringPair) inner).second);
                            } else if (typeKey.equals(Attachment.noteType)) {
                                Note note;
                                text = TextFormatter.format((note = (Note) inner).title);
                            } else if (typeKey.equals(Attachment.appType)) {
                                App app;
                                text = TextFormatter.format((app = (App) inner).title);
                            } else if (typeKey.equals(Attachment.pollType)) {
                                Poll poll;
                                text = TextFormatter.format((poll = (Poll) inner).question);
                            }
                        }
                    }
                }
                Widget widget;
                // The row is found through its tag; a widget of another type is left alone, and
                // the loop stops at the first match either way.
                if ((widget = this.list.findChildByTag(index)) != null && widget instanceof PostListItem) {
                    PostListItem item;
                    (item = (PostListItem) widget).headerColor = headerColor;
                    item.dateColor = dateColor;
                    item.tagColor = tagColor;
                    item.backgroundColor = backgroundColor;
                    item.textColor = textColor;
                    item.dateText = dateText;
                    item.descriptionText = descriptionText;
                    item.typeKey = typeKey;
                    item.text = text;
                    item.prepare();
                }
                break;
            }
            this.selectedPost = null;
            this.list.onUpdate();
        }
    }

    /**
     * Shows the translated error message from errorInfo in a dialog.
     */
    public final void onObjectLoaded(String requestId, ErrorInfo errorInfo) {
        MainCanvas.getInstance().showNewFormDefault(Localizer.translate(errorInfo.message), 1, null);
    }

    /**
     * Routes each finished request by its id; each branch parses the body with VkResponseParser,
     * then opens a screen for the result or updates a row in place.
     */
    public final void onBytesLoaded(String requestId, byte[] bytes) {
        if (requestId == "37") {
            CommentInfo[] comments = VkResponseParser.getPhotoCommentsArray(new String(bytes));
            PhotoCommentsScreen photoCommentsScreen;
            ScreenStack.push(photoCommentsScreen = new PhotoCommentsScreen(this.selectedTrack, comments, 1), true);
        } else if (requestId.equals("28")) {
            Profile[] comments = VkResponseParser.getNoteCommentsArray(new String(bytes));
            CommentListScreen commentListScreen;
            ScreenStack.push(commentListScreen = new CommentListScreen(this.selectedMedia, comments, 1), true);
        } else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
            UserProfile profile = VkResponseParser.getUserFullInfo(new String(bytes));
            MainCanvas.getInstance().setSplashVisible(false);
            if (profile != null) {
                ProfileScreen profileScreen;
                ScreenStack.push(profileScreen = new ProfileScreen(profile), true);
            }
        } else if (requestId.equals("23")) {
            // A loaded note is kept in selectedMedia and its first 20 comments are requested at
            // once, with the splash shown again until that response arrives.
            Note note = VkResponseParser.getNote(new String(bytes));
            MainCanvas.getInstance().setSplashVisible(false);
            if (note != null) {
                this.selectedMedia = note;
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadNoteComments(this.selectedMedia.ownerId, this.selectedMedia.noteId, true, 20, 0, this);
            }
        } else if (requestId.equals("14")) {
            AudioTrack[] tracks;
            // Only the first parsed track is used; its url opens outside the application.
            if ((tracks = VkResponseParser.getAudioArray(new String(bytes))) != null && tracks.length > 0) {
                this.selectedUser = tracks[0];
                FBMidlet.openUrl(this.selectedUser.url);
            }
            MainCanvas.getInstance().setSplashVisible(false);
        } else if (requestId.equals("47")) {
            // On success "47" marks the post deleted and "48" marks it restored, then the row is
            // restyled and selectedPost cleared.
            if (VkResponseParser.isResponseSuccess(new String(bytes)) && this.selectedPost != null) {
                this.selectedPost.selected = true;
                this.applyDeleteOrLikeResult();
                this.selectedPost = null;
            }
            MainCanvas.getInstance().setSplashVisible(false);
        } else if (requestId.equals("48")) {
            if (VkResponseParser.isResponseSuccess(new String(bytes)) && this.selectedPost != null) {
                this.selectedPost.selected = false;
                this.applyDeleteOrLikeResult();
                this.selectedPost = null;
            }
            MainCanvas.getInstance().setSplashVisible(false);
        } else if (requestId == "45") {
            ListItem[] posts = VkResponseParser.getWallPostsArray(new String(bytes));
            WallScreen2 wall;
            // The new screen replaces this one for pendingPage; the step is pendingPage - page,
            // e.g. +1 for next, -1 for previous, 0 for the reload started in onResume.
            ScreenStack.navigateTo(wall = new WallScreen2(this.loadedType, this.wallOwner, posts, this.pendingPage), this.pendingPage - this.page, true);
        } else if (requestId == "50") {
            Notification[] comments = VkResponseParser.getPostCommentsArray(new String(bytes));
            CommentsScreen commentsScreen;
            ScreenStack.push(commentsScreen = new CommentsScreen(this.selectedPost, comments, 1), true);
        } else if (requestId == "54" || requestId == "REQUEST_WALL_DELETE_LIKE") {
            if (this.selectedPost != null) {
                if (requestId == "54") {
                    this.selectedPost.data.state = "0";
                } else {
                    this.selectedPost.data.state = "1";
                }
            }
            int index;
            if (this.list != null && this.selectedPost != null && this.posts != null) {
                for (index = 0; index < this.posts.length; ++index) {
                    if (this.posts[index] == this.selectedPost) {
                        Widget widget = this.list.findChildByTag(index);
                        if (widget instanceof PostListItem) {
                            PostListItem item = (PostListItem) widget;
                            item.countText = VkResponseParser.getLikesCount(new String(bytes));
                            item.prepare();
                        }
                        break;
                    }
                }
            }
            MainCanvas.getInstance().setSplashVisible(false);
        } else {
            MainCanvas.getInstance().setSplashVisible(false);
        }
    }

    /**
     * Activating a post row opens its attachment: audio and notes fetch details first, links and
     * graffiti open a URL directly, photos load their first 20 comments, and video, poll and app
     * attachments do nothing here. Page buttons are sent on to onResult.
     */
    public final void onCommand(Widget widget) {
        if (widget instanceof PostListItem) {
            int index = widget.tag;
            ListItem post;
            if ((post = this.posts[index]).listener != null) {
                String label = post.listener.label;
                Object value = post.listener.value;
                if (label != null && value != null) {
                    if (label.equals(Attachment.audioType)) {
                        AudioTrack track = (AudioTrack) value;
                        this.selectedUser = track;
                        MainCanvas.getInstance().setSplashVisible(true);
                        // The audio id is ownerId and audioId joined by an underscore, e.g. owner
                        // 12 and audio 34 give "12_34".
                        ApiClient.getInstance().loadAudioInfo(new StringBuffer().append(track.ownerId).append("_").append(track.audioId).toString(), this);
                    } else if (label.equals(Attachment.linkType)) {
                        StringPair pair;
                        FBMidlet.openUrl((pair = (StringPair) value).first);
                    } else if (label.equals(Attachment.noteType)) {
                        this.selectedMedia = (Note) value;
                        MainCanvas.getInstance().setSplashVisible(true);
                        ApiClient.getInstance().loadNote(this.selectedMedia.ownerId, this.selectedMedia.accessKey, false, this);
                    } else if (label.equals(Attachment.graffitiType)) {
                        MessageHolder holder;
                        FBMidlet.openUrl((holder = (MessageHolder) value).text);
                    } else if (label.equals(Attachment.photoType) || label.equals(Attachment.postedPhotoType)) {
                        this.selectedTrack = (PhotoInfo) value;
                        MainCanvas.getInstance().setSplashVisible(true);
                        ApiClient.getInstance().loadPhotoComments(this.selectedTrack.photoId, this.selectedTrack.ownerId, 20, 0, this);
                    }
                }
            }
        } else if (widget instanceof ListItem2) {
            // Page buttons are tagged with MAX_VALUE (next) and MIN_VALUE (previous)
            int index;
            if ((index = widget.tag) == Integer.MAX_VALUE) {
                this.onResult(this.nextPageButton);
            } else if (index == Integer.MIN_VALUE) {
                this.onResult(this.prevPageButton);
            }
        }
    }

    /**
     * Reloads the current page at offset (page - 1) * 20, e.g. page 3 requests posts from offset
     * 40; the response then replaces this screen with a step of 0.
     */
    public final void onResume() {
        this.pendingPage = this.page;
        this.loadedType = this.wallType;
        switch (this.wallType) {
            case 1:
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadWall(this.wallOwner.id, "all", 20, (this.page - 1) * 20, this);
                break;
            case 2:
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadWall(this.wallOwner.id, "owner", 20, (this.page - 1) * 20, this);
                break;
            case 3:
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadWall(this.wallOwner.id, "others", 20, (this.page - 1) * 20, this);
                break;
        }
    }

    /**
     * Handles the menu commands and the page buttons. Actions on a post apply only when the
     * selected row is a PostListItem whose tag is a valid index into posts.
     */
    public final void onResult(LabelItem command) {
        if (command == this.deleteButton) {
            int index;
            if (this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
                this.selectedPost = this.posts[index];
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().deletePost(this.selectedPost.subtitle, this.selectedPost.title, this);
            }
        } else {
            int index;
            if (command == this.undoButton && this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
                this.selectedPost = this.posts[index];
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().restorePost(this.selectedPost.subtitle, this.selectedPost.title, this);
            }
        }
        if (command == this.profileButton) {
            int index;
            if (this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadUserProfile(this.posts[index].url, this);
            }
        } else if (command == this.nextPageButton) {
            // Next page starts at page * 20, e.g. page 3 requests from offset 60 with pendingPage
            // 4.
            this.pendingPage = this.page + 1;
            this.loadedType = this.wallType;
            switch (this.wallType) {
                case 1:
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().loadWall(this.wallOwner.id, "all", 20, this.page * 20, this);
                    break;
                case 2:
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().loadWall(this.wallOwner.id, "owner", 20, this.page * 20, this);
                    break;
                case 3:
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().loadWall(this.wallOwner.id, "others", 20, this.page * 20, this);
                    break;
            }
        } else if (command == this.prevPageButton) {
            // Previous page starts at (page - 2) * 20, e.g. page 3 requests from offset 20, the
            // start of page 2.
            this.pendingPage = this.page - 1;
            this.loadedType = this.wallType;
            switch (this.wallType) {
                case 1:
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().loadWall(this.wallOwner.id, "all", 20, (this.page - 2) * 20, this);
                    break;
                case 2:
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().loadWall(this.wallOwner.id, "owner", 20, (this.page - 2) * 20, this);
                    break;
                case 3:
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().loadWall(this.wallOwner.id, "others", 20, (this.page - 2) * 20, this);
                    break;
            }
        } else if (command == this.commentsButton) {
            int index;
            if (this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
                this.selectedPost = this.posts[index];
                MainCanvas.getInstance().setSplashVisible(true);
                // Requests the first 20 comments of the selected post; the response opens the
                // comments screen for selectedPost.
                ApiClient.getInstance().loadPostComments(this.selectedPost.title, this.selectedPost.subtitle, true, 20, 0, this);
            }
        } else if (command == this.likeButton) {
            int index;
            if (this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
                this.selectedPost = this.posts[index];
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().setLiked(this.selectedPost.subtitle, this.selectedPost.title, false, this);
            }
        } else {
            int index;
            if (command == this.dislikeButton && this.list != null && this.list.getSelectedItem() instanceof PostListItem && (index = this.list.getSelectedItem().tag) >= 0 && index < this.posts.length) {
                this.selectedPost = this.posts[index];
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().setDisliked(this.selectedPost.subtitle, this.selectedPost.title, this);
            }
        }
    }

    public final void onScreenEvent(AlertDialog dialog, int buttonIndex) {
    }

    /**
     * Restores the same Menu/Back soft-key labels that onShow sets.
     */
    public final void restoreMenu(AlertDialog dialog) {
        MainCanvas mainCanvas;
        (mainCanvas = MainCanvas.getInstance()).setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
    }
}

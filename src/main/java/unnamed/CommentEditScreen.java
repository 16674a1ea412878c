/*
 * Shows one page of a post's wall comments as a scrolling list and lets the user add, delete,
 * restore and page through them. buildView turns the comments array into list rows tagged with
 * their array index, plus page-navigation rows, and then fills in author names from the profile
 * cache, asking the cache for any that are missing. Menu commands and row selections start VkApi
 * requests with this screen as the callback, and onResponse tells the replies apart by request
 * code. Delete and restore keep their target in pendingComment until the reply arrives. The
 * loading flag tells a page reload apart from fetching a newly added comment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CommentEditScreen extends ScreenBase implements ImageListener, ApiCallback, CommandListener, CommandListener2, ActionListener {
    private TextItem addButton;
    private TextItem deleteButton;
    private TextItem undoButton;
    private TextItem nextPageButton;
    private TextItem prevPageButton;

    /**
     * Set only while requestFirstPage's single-comment fetch is outstanding; onResponse then
     * merges the result into this screen instead of opening a new one.
     */
    private boolean loading;

    private CommentTarget document;
    private PostComment[] comments;
    /**
     * Comment whose delete or restore request is in flight; set by onCommand and cleared once
     * refreshEditedItem has restyled its row.
     */
    private PostComment pendingComment;

    private VerticalScrollView list;

    /**
     * page is the 1-based page on screen; targetPage is the page the outstanding comments request
     * will produce, and it is used to build the next screen and its transition direction.
     */
    private int page;
    private int targetPage;

    public CommentEditScreen(CommentTarget document, PostComment[] comments, int page) {
        this.loading = false;

        this.addButton = new TextItem(Localization.translate("Add Comment"));
        this.deleteButton = new TextItem(Localization.translate("Delete Comment"));
        this.undoButton = new TextItem(Localization.translate("Undo Comment"));

        this.nextPageButton = new TextItem(Localization.translate("Next page"));
        this.prevPageButton = new TextItem(Localization.translate("Prev page"));

        this.page = page;
        this.document = document;
        this.comments = comments;

        buildView();
    }

    /**
     * Rebuilds the menu commands before the base class hands them out, so Delete or Undo match the
     * comment focused at that moment.
     */
    public final TextItem[] getListeners() {
        updateButtons();
        return super.getListeners();
    }

    private void updateButtons() {
        clearListeners();

        PostComment comment = null;
        // Only comment rows count, because their tag is an index into comments; a page-navigation
        // row or an out-of-range tag leaves comment null, and then only Add is offered.
        if (list != null && list.getFocusedItem() instanceof TextItem2) {
            int index = ((TextItem2) list.getFocusedItem()).tag;
            if (index >= 0 && index < comments.length) {
                comment = comments[index];
            }
        }

        addListener(this.addButton);

        if (comment != null) {
            // Delete or Undo appears only if the current user owns the commented document or wrote
            // the comment; a comment already marked deleted gets Undo instead of Delete.
            if (this.document.ownerId.equals(VkApi.getInstance().userId) || comment.authorId.equals(VkApi.getInstance().userId)) {
                if (comment.deleted) {
                    addListener(this.undoButton);
                } else {
                    addListener(this.deleteButton);
                }
            }
        }
    }

    private void refreshEditedItem() {
        if (comments == null || pendingComment == null || list == null) {
            return;
        }

        // Finds the row by object identity, since the response handlers hold only the PostComment
        // reference, not its index.
        int selectedIndex = -1;
        for(int i = 0; i < comments.length; i++) {
            if (comments[i] == pendingComment) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex >= 0) {
            int textColor = 0x2b587a;
            int labelColor = 0x89a8c6;
            int lineColor = 0x000000;
            int background = 0xffffff;

            String info = null;
            String text = null;

            // A deleted comment shows a localized notice in place of its date, no body text and
            // its own colour set; otherwise the date, the formatted text and the default colours
            // from buildView are put back.
            if (comments[selectedIndex].deleted) {
                info = Localization.translate("Comment deleted");

                textColor = 0x908851;
                labelColor = 0x908851;
                lineColor = 0x908851;
                background = 0xfefae4;
            } else {
                info = TimeFormat.format(comments[selectedIndex].date);
                text = TextUtil2.format(comments[selectedIndex].text);
            }

            Item item = list.findChildByTag(selectedIndex);
            if (item != null && item instanceof TextItem2) {
                TextItem2 i = (TextItem2) item;

                i.textColor = textColor;
                i.labelColor = labelColor;
                i.lineColor = lineColor;
                i.backgroundColor = background;

                i.valueText = info;
                i.sourceText = text;
                // Re-measure because the content changed; onLayout below then repositions the rows
                // that follow.
                i.measure();
            }
        }

        pendingComment = null;
        list.onLayout();
    }

    public final void buildView() {
        MainCanvas canvas = MainCanvas.getInstance();
        clearChildren();

        int[] bounds = canvas.getContentBounds();

        Vector buttonList = new Vector();

        // The previous-page row is added only past the first page, so on page 1 the list starts
        // with the first comment.
        if (page > 1) {
            TextItem2 b = canvas.prevPageItem(bounds[2]);
            b.listener = this;
            buttonList.addElement(b);
        }

        if (comments != null) {
            for (int i = 0; i < comments.length; i++) {
                TextItem2 b = new TextItem2(Icons.getIcon(Icons.commentIcon), "", TimeFormat.format(comments[i].date), TextUtil2.format(comments[i].text), bounds[2]);

                b.textColor = 0x2b587a;
                b.labelColor = 0x89a8c6;
                b.lineColor = 0x000000;
                b.backgroundColor = 0xffffff;

                // The tag is the comment's array index, which updateButtons, onRefresh,
                // onItemSelected and the delete and undo commands use to map a row back to its
                // comment.
                b.tag = i;
                b.listener = this;
                buttonList.addElement(b);
            }

            // A next-page row is added whenever comments is non-null, even when the array is
            // empty.
            TextItem2 b = canvas.nextPageItem(bounds[2]);
            b.listener = this;
            buttonList.addElement(b);
        }

        if (buttonList.size() > 0) {
            Item[] items = new Item[buttonList.size()];
            buttonList.copyInto(items);

            list = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, items);
            addChild(list);
        }

        // Names are filled after the list exists, because updateAuthorNames finds each row through
        // list.
        updateAuthorNames();
    }

    public final void prepare() {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(false);
        canvas.setTitleAndMode(Localization.translate("Post Comments"), 1);
        canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    }

    private void updateAuthorNames() {
        Vector requests = new Vector();
        if (comments != null && list != null) {
            for (int i = 0; i < comments.length; ++i) {
                PostComment comment = comments[i];

                // Cached authors get their name at once; each uncached author id is collected only
                // once, since Vector.contains compares with equals.
                UserProfile profile = ProfileCache.getInstance().getProfile(comment.authorId);

                TextItem2 button = (TextItem2) list.findChildByTag(i);

                if (profile != null) {
                    button.labelText = TextUtil2.format(profile.firstName + " " + profile.lastName);
                    button.measure();
                } else if (!requests.contains(comment.authorId)) {
                    requests.addElement(comment.authorId);
                }
            }
        } else {
            return;
        }

        if (requests.size() > 0) {
            StringBuffer request = new StringBuffer();

            for (int i = 0; i < requests.size(); ++i) {
                request.append((String) requests.elementAt(i));
                request.append(",");
            }
            // Drops the trailing comma, so ids "11" and "42" become "11,42"; this runs only when
            // at least one id was collected, so the buffer is never empty here.
            request.deleteCharAt(request.length() - 1);

            ProfileCache.getInstance().updateProfilesInfo(request.toString(), this);
        }
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
            {
                NavigationController.pop(true);

                break;
            }
            default:
            {
                super.keyPressed(keyCode);
                break;
            }
        }
    }

    public final void dispose() {
        super.dispose();
    }

    public final void onImageLoaded(String url, Image image) {
    }

    /**
     * Re-reads the profile cache for every comment row and sets the author's full name where one
     * is now cached; page rows, whose tags fall outside comments, are skipped.
     */
    public final void onRefresh() {
        if (list != null) {
            Item[] items = list.children;
            for (int i = 0; i < items.length; ++i) {
                if (items[i] instanceof TextItem2) {
                    TextItem2 item = (TextItem2) items[i];
                    UserProfile profile = null;
                    if (item.tag >= 0 && comments != null && item.tag < comments.length) {
                        profile = ProfileCache.getInstance().getProfile(comments[item.tag].authorId);
                    }

                    if (profile != null) {
                        item.labelText = TextUtil2.format(profile.firstName + " " + profile.lastName);
                        item.measure();
                    }
                }
            }
        }
    }

    public final void onError(String request, ErrorInfo info) {
        // A failed comments fetch must clear loading, otherwise the next page reply would be
        // merged into this screen instead of opening a new one.
        if (request.equals("50")) {
            loading = false;
        }
        MainCanvas.getInstance().showDialogDefault(Localization.translate(info.message), 1, null);
    }

    /**
     * Fetches only the newest comment (count 1, offset 0) and sets loading, so onResponse prepends
     * it to the current list.
     */
    private void requestFirstPage() {
        targetPage = 1;
        VkApi.getInstance().getWallComments(document.postId, document.ownerId, true, 1, 0, this);
        loading = true;
    }

    public final void onResponse(String request, byte[] data) {
        if (request.equals("50")) {
            // comments page loaded
            PostComment[] comments = ApiResponseParser.parsePostCommentsArray(new String(data));
            // A normal page load opens a new screen; the transition step is targetPage - page,
            // e.g. +1 for next, -1 for previous and 0 for the reload in onExit.
            if (!loading) {
                CommentEditScreen screen = new CommentEditScreen(document, comments, targetPage);
                NavigationController.transition(screen, targetPage - page, true);

                return;
            } else {
                loading = false;
                if (comments != null && comments.length > 0) {
                    PostComment newComment = comments[0];
                    if (this.comments != null) {
                        // Prepends the new comment and shifts the existing ones right by one: with
                        // 3 comments the new array holds 4 and the old entries land at indices 1
                        // to 3.
                        PostComment[] newComments = new PostComment[this.comments.length + 1];
                        System.arraycopy(this.comments, 0, newComments, 1, this.comments.length);
                        newComments[0] = newComment;

                        this.comments = newComments;
                    } else {
                        this.comments = new PostComment[]{ newComment };
                    }

                    this.page = targetPage;
                    // Rebuild so each row's tag again matches its shifted index.
                    buildView();
                    return;
                }
            }
        } else if (request.equals("52")) {
            // comment deleted
            if (ApiResponseParser.isResponseSuccess(new String(data))) {
                // Marking the comment and restyling its row keeps it in place without reloading
                // the page; the loading indicator is cleared even if the server reports failure.
                if (pendingComment != null) {
                    pendingComment.deleted = true;
                    refreshEditedItem();
                    pendingComment = null;
                }
            }

            MainCanvas.getInstance().setLoading(false);
            return;
        } else if (request.equals("53")) {
            // comment restored
            if (ApiResponseParser.isResponseSuccess(new String(data))) {
                if (pendingComment != null) {
                    pendingComment.deleted = false;
                    refreshEditedItem();
                    pendingComment = null;
                }
            }

            MainCanvas.getInstance().setLoading(false);
            return;
        } else if (request.equals("51")) {
            // comment added
            if (page == 1) {
                requestFirstPage();
                return;
            } else {
                MainCanvas.getInstance().showDialogDefault(Localization.translate("Your comment has been added"), 0, this);
                return;
            }
        } else if (request.equals("REQUEST_GET_PROFILES_FULL")) {
            // Reply to the author lookup started from onItemSelected; a non-null profile opens in
            // a new screen.
            UserProfile profile = ApiResponseParser.parseUserFullInfo(new String(data));
            MainCanvas.getInstance().setLoading(false);

            if (profile != null) {
                EditProfileScreen screen = new EditProfileScreen(profile);
                NavigationController.push(screen, true);
                return;
            }
        } else {
            MainCanvas.getInstance().setLoading(false);
        }
    }

    public final void onItemSelected(Item item) {
        if (item instanceof TextItem2) {
            int tag = item.tag;
            // Selecting a comment row loads its author's full profile; the page rows are
            // recognised by their extreme tag values and routed through onCommand.
            if (tag >= 0 && tag < comments.length) {
                MainCanvas.getInstance().setLoading(true);
                VkApi.getInstance().getFullProfile(comments[tag].authorId, this);
            } else if (tag == Integer.MAX_VALUE) {
                onCommand(nextPageButton);
            } else if (tag == Integer.MIN_VALUE) {
                onCommand(prevPageButton);
            }
        }
    }

    public final void onCommand(TextItem item) {
        if (item == addButton) {
            // Opens a composer in mode 7 for this document, with this screen as its listener.
            NoteComposer composer = new NoteComposer(7, document, this);
            NavigationController.push(composer, true);
            return;
        } else if (item == deleteButton) {
            int selectedIndex = -1;

            if (list != null && list.getFocusedItem() instanceof TextItem2) {
                selectedIndex = ((TextItem2) list.getFocusedItem()).tag;
            } else {
                return;
            }

            if (selectedIndex < 0 || selectedIndex >= comments.length) {
                return;
            }

            // The target is remembered so the reply can mark and restyle it; a single field means
            // one delete or restore is tracked at a time.
            pendingComment = comments[selectedIndex];
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().deleteWallComment(document.ownerId, pendingComment.id, this);
        } else if (item == undoButton) {
            int selectedIndex = -1;

            if (list != null && list.getFocusedItem() instanceof TextItem2) {
                selectedIndex = ((TextItem2) list.getFocusedItem()).tag;
            } else {
                return;
            }

            if (selectedIndex < 0 || selectedIndex >= comments.length) {
                return;
            }

            pendingComment = comments[selectedIndex];
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().restoreWallComment(document.ownerId, pendingComment.id, this);
        } else if (item == nextPageButton) {
            targetPage = page + 1;
            MainCanvas.getInstance().setLoading(true);
            // Pages hold 20 comments: from page 3, next requests offset 60, which is page 4.
            VkApi.getInstance().getWallComments(document.postId, document.ownerId, true, 20, 20 * page, this);
        } else if (item == prevPageButton) {
            targetPage = page - 1;
            MainCanvas.getInstance().setLoading(true);
            // From page 3, previous requests offset 20, i.e. 20 * (3 - 2), which is page 2.
            VkApi.getInstance().getWallComments(document.postId, document.ownerId, true, 20, 20 * (page - 2), this);
        }
    }

    /**
     * Reloads the current page, e.g. offset 40 on page 3, and opens it as a fresh screen with a
     * zero transition step because targetPage equals page.
     */
    public final void onExit() {
        targetPage = page;
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().getWallComments(document.postId, document.ownerId, true, 20, 20 * (page - 1), this);
    }

    public final void onAlertResult(AlertView alert, int button) {
    }

    /**
     * Puts back the same soft-key labels that prepare sets, once an alert goes away.
     */
    public final void onAlertDismissed(AlertView alert) {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    }
}

/*
 * Shows one page of comments on a post (owner), ten per page. The list can include an "Add
 * Comment" row on page 1, previous and next buttons, and a caption when there are no comments.
 * Comment rows use their index in items as the id, and getCommands and onAction read that id to
 * offer Delete, Undo and Profile. Replies arrive in onData keyed by path. A "50" reply either
 * opens a new screen for a page change or, when reloading is set, appends the newest comment here.
 * "51" confirms a posted comment, and successful "52" and "53" replies set or clear the deleted
 * flag and redraw only that row.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CommentsScreen extends BaseListScreen {

    /**
     * Set by loadComments and cleared when the next "50" reply arrives or any error is reported.
     * While it is set, a "50" reply is merged into this screen instead of opening a new page.
     */
    private boolean reloading;

    /**
     * The post whose comments are shown. Its postId and ownerId go into every request this screen
     * makes.
     */
    public RecordData owner;

    public CommentsScreen() {
        super();
    }

    private String getCommentText(int index) {
        // The row title is just the author label looked up from the comment's fromId.
        String author = getUserLabel(((WallComment)items[index]).fromId);
        return new StringBuffer().append(author).toString();
    }

    private String getCommentSubtitle(int index) {
        String value = HtmlParser.stripHtml(((WallComment)items[index]).text);
        String date = DateUtil.formatDateTime(((WallComment)items[index]).date);
        // The subtitle is the formatted date, followed by a newline and the comment text with HTML
        // stripped when that text is not null.
        String text = new StringBuffer().append(date).append(value != null ? new StringBuffer().append("\n").append(value).toString() : "").toString();
        return text;
    }

    @Override
    public final void reset() {
        super.reset();
        GameScreen g = GameScreen.getInstance();
        int[] clip = g.getClipArea();
        Vector v = new Vector();
        boolean showCommentItem = false;
        // The Add Comment row appears only on page 1, and only when owner.comments.detail equals
        // "1".
        if (owner != null && owner.comments != null && owner.comments.detail != null && owner.comments.detail.equals("1")) {
            showCommentItem = true;
        }
        if (page == 1 && showCommentItem) {
            // Id -5 cannot clash with comment rows, whose ids are indices from 0 up. accept
            // handles -5.
            MenuEntry comment = new MenuEntry(Localizer.translate("Add Comment"), Icons.getIcon(Icons.COMMENT), -5, this);
            v.addElement(comment);
        }
        if (items != null) {
            if (page > 1) {
                ListItem prev = DialogFactory.createPreviousPageButton(this);
                v.addElement(prev);
            }
            for (int i = 0; i < items.length; i++) {
                // The row id is the comment's index in items, which accept, getCommands and
                // onAction depend on.
                v.addElement(DialogFactory.createTwoPartItemAlt(getCommentText(i), getCommentSubtitle(i), null, i, this));
            }
            if (totalItems != -1) {
                // With a known total, the next button appears only if more comments remain.
                // Example: a total of 25 shows it on page 2 (25 > 20) but not on page 3 (25 > 30
                // is false).
                if (totalItems > page * 10) {
                    ListItem next = DialogFactory.createNextPageButton(this);
                    v.addElement(next);
                }
            } else if (items.length >= 10) {
                ListItem next = DialogFactory.createNextPageButton(this);
                v.addElement(next);
            }
        } else {
            if (page > 1) {
                ListItem prev = DialogFactory.createPreviousPageButton(this);
                v.addElement(prev);
            }
            // When items is null, the list holds only an optional previous button and the "No
            // Comments" caption.
            v.addElement(DialogFactory.createCaption(Localizer.translate("No Comments")));
        }
        // With an empty items array on page 1 and no Add Comment row, v stays empty and no list
        // view is added.
        if (v.size() > 0) {
            ListItem[] all = new ListItem[v.size()];
            v.copyInto(all);
            itemList = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, 1, all);
            addChild(itemList);
        }
    }

    @Override
    public final void onHide() {
        GameScreen g = GameScreen.getInstance();
        g.setProgressVisible(false);
        title = Localizer.translate("Post Comments");
        g.setTitle(withPagination(title, 10));
        // The left soft key is labelled Reload.
        g.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
    }

    private void loadComments() {
        // Asks for a single comment at offset 0. The reloading flag then makes onData append that
        // comment to this screen.
        VkApiClient.getInstance().getWallComments(owner.postId, owner.ownerId, false, 1, 0, this);
        reloading = true;
    }

    private void refreshCommentItem() {
        int index = 0;
        ListItem item;
        TwoPartItem tpi;
        if (items != null && selectedItem != null && itemList != null) {
            for (int i = 0; i < items.length; i++) {
                // Matching is by reference, so selectedItem must be the very object held in items.
                if (items[i] == selectedItem) {
                    index = i;
                    // The row is found by the comment's index, which is the id reset gave it.
                    item = itemList.findChildByType(index);
                    if (item != null && item instanceof TwoPartItem) {
                        tpi = (TwoPartItem)item;
                        // Here enabled means deleted: the row shows DELETED centred. Otherwise
                        // the normal subtitle and left alignment are restored.
                        if (((WallComment)selectedItem).deleted) {
                            tpi.second.text = Localizer.translate("DELETED");
                            tpi.second.alignment = 1;
                        } else {
                            tpi.second.text = getCommentSubtitle(index);
                            tpi.second.alignment = 0;
                        }
                        // The subtitle changed, so the row is measured and styled again and the
                        // list redone so its layout fits the new height.
                        tpi.measure();
                        tpi.updateStyle();
                        itemList.onInit();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void onData(String path, byte[] data) {
        if (path.equals("51")) {
            // After a comment is posted, page 1 fetches the newest comment to append. Other pages
            // only show a confirmation message.
            if (page == 1) {
                loadComments();
            } else {
                GameScreen.getInstance().showNewScreen(Localizer.translate("Your comment has been added"), 0, this);
            }
        }  else if (path.equals("50")) {
            Hashtable result = VkResponseParser.parsePostCommentsData(new String(data));
            // Not reloading means this reply answers onPageChanged. A new screen is built for
            // targetPage and the stack moves by the difference in pages, for example from page 2
            // to page 3 by 1.
            if (!reloading) {
                CommentsScreen screen = new CommentsScreen();
                screen.page = targetPage;
                screen.owner = owner;
                if (result != null) {
                    screen.items = (WallComment[])result.get("data");
                    screen.users = (User[])result.get("users");
                    try {
                        // A missing or non-numeric count leaves the new screen's totalItems
                        // unchanged, because the exception is ignored.
                        screen.totalItems = Long.parseLong((String)result.get("count"));
                    } catch (Exception e) {}
                }
                ScreenStack.navigateTo(screen, targetPage - page, true);
            } else {
                reloading = false;
                if (result != null) {
                    // When reloading, only the first comment and first user of the reply are
                    // added, then the list is rebuilt and the title set again.
                    WallComment comment = ((WallComment[])result.get("data"))[0];
                    User user = ((User[])result.get("users"))[0];
                    try {
                        totalItems = Long.parseLong((String)result.get("count"));
                    } catch (Exception e) {}
                    addItem(comment);
                    addUser(user);
                    reset();
                    GameScreen.getInstance().setTitle(withPagination(title, 10));
                }
            }
        } else if (path.equals("52") && VkResponseParser.isResponseSuccess(new String(data))) {
            // A delete that the server confirms marks the comment deleted and redraws its row as
            // DELETED. A failed "52" reply falls through to the final branch, which only hides the
            // progress indicator.
            if (selectedItem != null) {
                ((WallComment)selectedItem).deleted = true;
                refreshCommentItem();
                selectedItem = null;
            }
            GameScreen.getInstance().setProgressVisible(false);
        } else if (path.equals("53") && VkResponseParser.isResponseSuccess(new String(data))) {
            // A confirmed restore clears the deleted flag and puts back the date and text
            // subtitle.
            if (selectedItem != null) {
                ((WallComment)selectedItem).deleted = false;
                refreshCommentItem();
                selectedItem = null;
            }
            GameScreen.getInstance().setProgressVisible(false);
        } else if (path.equals("REQUEST_GET_PROFILES_FULL")) {
            // The full profile reply opens a ProfileScreen when it parses to a user.
            User user = VkResponseParser.parseUserFullInfo(new String(data));
            GameScreen.getInstance().setProgressVisible(false);
            if (user != null) {
                ProfileScreen screen = new ProfileScreen(user);
                ScreenStack.push(screen, true);
            }
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public final void onPageChanged(int page) {
        GameScreen.getInstance().setProgressVisible(true);
        // The offset is (this.page − page) × 10. For example, a current page of 3 and a page
        // argument of 2 give an offset of 10.
        VkApiClient.getInstance().getWallComments(owner.postId, owner.ownerId, false, 10, (this.page - page) * 10, this);
    }

    @Override
    public final void onError(String apiCall, FacebookError e) {
        // Clearing the flag stops the next page reply from being merged into this screen after a
        // failed reload.
        reloading = false;
        super.onError(apiCall, e);
    }

    @Override
    public final boolean accept(ListItem item) {
        // Rows the base class reports as handled skip the switch below.
        boolean processed = super.accept(item);
        if (!processed) {
            switch (item.id) {
                case -5:
                    NoteComposer nc = new NoteComposer();
                    // The composer receives the post in its video field and this screen as its
                    // listener.
                    nc.type = 7;
                    nc.video = owner;
                    nc.listener = this;
                    ScreenStack.push(nc, true);
                    break;
                default:
                    // Only rows whose id is a valid index into items open the context menu.
                    if (items != null && item.id >= 0 && item.id < items.length) {
                        GameScreen.getInstance().openMenu(item.x, item.y);
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public final MenuCommand[] getCommands() {
        clearCommands();
        MenuCommand delete = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
        MenuCommand undo = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
        MenuCommand profile = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
        ListItem li;
        int index;
        WallComment c = null;
        // Only TwoPartItem rows, which are the comment rows, can yield a comment.
        if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
            li = itemList.getFocusedItem();
            index = li.id;
            if (items != null && index >= 0 && index < items.length) {
                c = (WallComment)items[index];
            }
        }
        if (c != null) {
            // Delete or Undo appears only when the signed-in user owns the wall or wrote the
            // comment, with Undo in place of Delete once the comment is deleted. Profile appears
            // for any comment.
            if (owner.ownerId.equals(VkApiClient.getInstance().mid) || c.fromId.equals(VkApiClient.getInstance().mid)) {
                if (c.deleted) {
                    addCommand(undo);
                } else {
                    addCommand(delete);
                }
            }
            addCommand(profile);
        }
        // selectedItem is overwritten even with null, so a selection from an earlier focus does
        // not carry over.
        selectedItem = c;
        return super.getCommands();
    }

    @Override
    public final void onAction(MenuCommand command) {
        // Each branch reads the focused row again and stores its comment in selectedItem, which
        // the matching onData branch later updates.
        if (command.id == MenuCommand.DELETE) {
            ListItem li;
            int index;
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                li = itemList.getFocusedItem();
                index = li.id;
                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen.getInstance().setProgressVisible(true);
                    // The progress indicator stays on until onData handles the reply.
                    VkApiClient.getInstance().deleteWallComment(owner.ownerId, ((WallComment)selectedItem).commentId, this);
                }
            }
        } else if (command.id == MenuCommand.UNDO) {
            ListItem li;
            int index;
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                li = itemList.getFocusedItem();
                index = li.id;
                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().restoreWallComment(owner.ownerId, ((WallComment)selectedItem).commentId, this);
                }
            }
        } else if (command.id == MenuCommand.PROFILE) {
            ListItem li;
            int index;
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                li = itemList.getFocusedItem();
                index = li.id;
                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen.getInstance().setProgressVisible(true);
                    // Loads the comment author's full profile; the reply opens ProfileScreen in
                    // onData.
                    VkApiClient.getInstance().getFullProfiles(((WallComment)selectedItem).fromId, this);
                }
            }
        }
    }

    public final void destroy() {
        // Drops the reference to the post before the base class tears down.
        owner = null;
        super.destroy();
    }
}

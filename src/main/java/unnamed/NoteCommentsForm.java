/*
 * Lists the comments on one note, 10 per page. The first page also shows entries for the note's
 * likes and for adding a comment, and rows can be deleted, restored or used to open the author's
 * profile. Server replies arrive in onData() keyed by method name. A page change fetches the new
 * page and navigates to a fresh form built from the reply. After a comment is added on page 1,
 * only the newest comment is fetched and merged into this form. The reloading flag tells the two
 * kinds of "28" reply apart. selectedItem links the row chosen in getCommands() or onAction() to
 * the delete or restore reply that updates it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NoteCommentsForm
extends BaseListScreen {
    
    /** Returns the author label of the comment at the given index. */
    private String getAuthor(int index) {
        String name = getUserLabel(((Comment) items[index]).userId);
        return name;
    }

    /** Returns the date and text of the comment at the given index. */
    private String getDetails(int index) {
        Comment comment = (Comment) items[index];
        String date = DateUtil.formatDateTime(comment.date);
        // The date goes on the first line and the message, with its HTML stripped, on the next.
        String details = new StringBuffer(String.valueOf(date)).append("\n").
                append(HtmlParser.stripHtml(comment.message)).toString();
        return details;
    }
    
    /** Creates list of visible components. */
    public final void reset() {
        super.reset();
        // Get display size
        GameScreen instance = GameScreen.getInstance();
        int[] client = instance.getClipArea();
        // Array of child components
        Vector components = new Vector();
        // The fixed ids -4 and -5 sit outside the range of comment indexes, so accept() can tell
        // these entries from comment rows.
        if (page == 1) {
            components.addElement(new MenuEntry(
                    Localizer.translate("People Who Liked This"),
                    Icons.getIcon(Icons.LIKE), -4, this));
            components.addElement(new MenuEntry(
                    Localizer.translate("Add Comment"),
                    Icons.getIcon(Icons.COMMENT), -5, this));
        }
        // List of components
        if (items != null) {
            // Add pagination item
            if (page > 1) {
                components.addElement(DialogFactory.createPreviousPageButton(this));
            }
            for (int i = 0; i < items.length; i++) {
                // Each row's id is its index in items, which accept(), getCommands() and
                // onAction() map back to the comment.
                TwoPartItem item = DialogFactory.createTwoPartItemAlt(
                        getAuthor(i), getDetails(i), null, i, this);
                components.addElement(item);
            }
            // Add pagination item
            if (totalItems != -1) {
                // When the total is known, a next button appears while comments remain past this
                // page, e.g. 25 comments on page 2: 25 > 20, so it is shown. When the total is
                // unknown, a full page of 10 suggests there may be more.
                if (totalItems > page * 10) {
                    components.addElement(DialogFactory.createNextPageButton(this));
                }
            }
            else if (items.length >= 10) {
                components.addElement(DialogFactory.createNextPageButton(this));
            }
        }
        else {
            if (page > 1) {
                components.addElement(DialogFactory.createPreviousPageButton(this));
            }
            components.addElement(DialogFactory.createHeader(
                    Localizer.translate("No Comments")));
        }
        // Create the child form
        if (components.size() > 0) {
            ListItem[] children = new ListItem[components.size()];
            components.copyInto(children);
            itemList = new VerticalScrollView(
                    client[0], client[1], client[2], client[3], 0, 1, children);
            addChild(itemList);
        }
    }

    /** Target note instance. */
    public Note target;

    /** Sets title bar and softkey labels. */
    public final void onHide() {
        GameScreen instance = GameScreen.getInstance();
        instance.setProgressVisible(false);
        title = Localizer.translate("Note Comments");
        // withPagination is given 10, the page size used in reset() and onPageChanged().
        instance.setTitle(withPagination(title, 10));
        instance.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
    }

    /** Fetches the newest comment of the note. */
    private void requestNotes() {
        // One comment at offset 0 is requested, which is the newest one. Setting reloading makes
        // the "28" reply merge into this form instead of opening a new page.
        VkApiClient.getInstance().getNoteComments(target.noteId, target.uid, 1, 0, this);
        reloading = true;
    }

    /** True while the newest comment is being fetched. */
    private boolean reloading;

    /** Handles server responses. */
    public final void onData(String methodName, byte[] responseBody) {
        // A newly added comment is fetched and appended only when this form is on page 1. On other
        // pages the user only sees a confirmation.
        if (methodName.equals("29")) {
            if (page == 1) {
                requestNotes();
            }
            else {
                 GameScreen.getInstance().showNewScreen(
                        Localizer.translate("Your comment has been added"), 0, this);
            }
        }
        else if (methodName.equals("REQUEST_GET_PROFILES_FULL")) {
            User user = VkResponseParser.parseUserFullInfo(new String(responseBody));
            GameScreen.getInstance().setProgressVisible(false);
            if (user != null) {
                ProfileScreen screen = new ProfileScreen(user);
                ScreenStack.push(screen, true);
            }
        }
        else if (methodName.equals("28")) {
            Hashtable result = VkResponseParser.parseNoteCommentsData(new String(responseBody));
            // A page reply without a pending reload becomes a new form for targetPage, carrying
            // over the user, group and note. If count cannot be parsed, that form keeps its
            // default totalItems.
            if (!reloading) {
                NoteCommentsForm friends = new NoteCommentsForm();
                friends.page = targetPage;
                friends.currentUser = this.currentUser;
                friends.currentGroup = this.currentGroup;
                friends.target = this.target;
                if (result != null) {
                    friends.items = (Comment[]) result.get("data");
                    friends.users = (User[]) result.get("users");
                    try {
                        String count = (String) result.get("count");
                        friends.totalItems = Long.parseLong(count);
                    }
                    catch (Exception ignored) {}
                }
                // The step passed is the page distance, e.g. from page 1 to page 3 it is 2.
                ScreenStack.navigateTo(friends, targetPage - page, true);
            }
            else {
                // The flag is cleared before the reply is parsed, so one reply ends the reload
                // whatever it holds.
                reloading = false;
                if (result != null) {
                    Comment comment = ((Comment[]) result.get("data"))[0];
                    User user = ((User[]) result.get("users"))[0];
                    try {
                        String count = (String) result.get("count");
                        this.totalItems = Long.parseLong(count);
                    }
                    catch (Exception ignored) {}
                    // The newest comment and its author are added, and reset() rebuilds the rows.
                    // The title is refreshed because the new count can change the page display.
                    this.addItem(comment);
                    this.addUser(user);
                    this.reset();
                    GameScreen.getInstance().setTitle(withPagination(title, 10));
                }
            }
        }
        else if (methodName.equals("31")
                && VkResponseParser.isResponseSuccess(new String(responseBody))) {
            // selectedItem was set when the delete was sent. The row is marked deleted in place
            // rather than reloaded.
            if (selectedItem != null) {
                ((Comment) selectedItem).deleted = true;
                refreshItem();
                selectedItem = null;
            }
            GameScreen.getInstance().setProgressVisible(false);
        }
        else if (methodName.equals("32")
                && VkResponseParser.isResponseSuccess(new String(responseBody))) {
            if (selectedItem != null) {
                ((Comment) selectedItem).deleted = false;
                refreshItem();
                selectedItem = null;
            }
            GameScreen.getInstance().setProgressVisible(false);
        }
        else if (methodName == "REQUEST_GET_LIKES") {
            LikesList likes = new LikesList();
            likes.target = new LikesInfo();
            likes.target.type = "note";
            likes.target.ownerId = target.uid;
            likes.target.itemId = target.noteId;
            Hashtable result = VkResponseParser.parseLikesData(new String(responseBody));
            if (result != null) {
                likes.users = (User[]) result.get("users");
                try {
                    String count = (String) result.get("count");
                    likes.totalItems = Long.parseLong(count);
                }
                catch (Exception ignored) {}
            }
            ScreenStack.push(likes, true);
        }
        else {
            // Unhandled or failed response
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    /** Handles page selection event. */
    public final void onPageChanged(int page) {
        GameScreen.getInstance().setProgressVisible(true);
        // 10 comments are requested at offset (this.page - page) * 10, e.g. current page 3 with an
        // argument of 1 gives offset 20. The reply arrives as "28" and opens a new form.
        VkApiClient.getInstance().getNoteComments(target.noteId, target.uid,
                10, (this.page - page) * 10, this);
    }

    public final void onError(String methodName, FacebookError error) {
        // Clearing the flag makes the next "28" reply open a page again, instead of being merged
        // as a reload that failed.
        reloading = false;
        super.onError(methodName, error);
    }

    /** Handles command based events. */
    public final boolean accept(ListItem item) {
        // Only items that the base screen does not handle reach the checks below.
        if (!super.accept(item)) {
            int index = item.id;
            // Add new comment command
            if (index == -5) {
                // The composer gets this form as listener and type 4.
                NoteComposer note = new NoteComposer();
                note.type = 4;
                note.note = target;
                note.listener = this;
                ScreenStack.push(note, true);
            }
            // Show who liked the note
            else if (index == -4) {
                GameScreen.getInstance().setProgressVisible(true);
                // The first 10 likes are requested. The reply is handled under
                // "REQUEST_GET_LIKES", which opens the likes list.
                VkApiClient.getInstance().getLikes(target.uid, "note", target.noteId, null, 0, 10, this);
            }
            // Item context menu
            else if (items != null && index >= 0 && index < items.length) {
                // The menu opens at the row's position, and its contents come from getCommands().
                GameScreen.getInstance().openMenu(item.x, item.y);
            }
        }
        return true;
    }

    public final MenuCommand[] getCommands() {
        clearCommands();
        MenuCommand delete = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
        MenuCommand undo = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
        MenuCommand restoreCmd = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
        Comment wall = null;
        // Only a focused comment row yields a comment. Any other focus leaves wall null, so no
        // commands are added.
        if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
            int index = ((ListItem) itemList.getFocusedItem()).id;
            if (items != null && index >= 0 && index < items.length) {
                wall = (Comment) items[index];
            }
        }
        if (wall != null) {
            // Delete or Undo is offered only when the current user owns the note or wrote the
            // comment. A deleted comment offers Undo instead of Delete.
            if (target.uid.equals(VkApiClient.getInstance().mid)
                    || wall.userId.equals(VkApiClient.getInstance().mid)) {
                if (wall.deleted) {
                    addCommand(undo);
                }
                else {
                    addCommand(delete);
                }
            }
            addCommand(restoreCmd);
        }
        // Records the comment the menu was built for, or null if none is focused.
        selectedItem = wall;
        return super.getCommands();
    }

    /** Handle context menu events. */
    public final void onAction(MenuCommand cmd) {
        if (cmd.id == MenuCommand.DELETE) {
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                // Each command reads the focused row again and stores its comment in selectedItem
                // before the request, so the reply updates that row.
                int index = ((ListItem) itemList.getFocusedItem()).id;
                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().deleteNoteComment(((Comment) selectedItem).id, ((Comment) selectedItem).userId, this);
                }
            }
        }
        else if (cmd.id == MenuCommand.UNDO) {
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                int index = ((ListItem) itemList.getFocusedItem()).id;
                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().restoreNoteComment(((Comment) selectedItem).id, ((Comment) selectedItem).userId, this);
                }
            }
        }
        else if (cmd.id == MenuCommand.PROFILE) {
            if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
                int index = ((ListItem) itemList.getFocusedItem()).id;
                if (index >= 0 && index < items.length) {
                    selectedItem = items[index];
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().getFullProfiles(((Comment) selectedItem).userId, this);
                }
            }
        }
    }

    private void refreshItem() {
        // Nothing can be updated without a selected comment and a built list.
        if (this.items == null || selectedItem == null || itemList == null) {
            return;
        }
        for (int i = 0; i < this.items.length; i++) {
            // The comment is found by identity, and its index is the id of its row.
            if (this.items[i] == selectedItem) {
                ListItem parent;
                if ((parent = itemList.findChildByType(i)) != null && parent instanceof TwoPartItem) {
                    TwoPartItem two = (TwoPartItem) parent;
                    // A deleted comment shows "DELETED" on one line. A restored one gets its date
                    // and text back with maxLines set to 0.
                    if (((Comment) selectedItem).deleted) {
                        two.second.text = Localizer.translate("DELETED");
                        two.second.maxLines = 1;
                    }
                    else {
                        two.second.text = getDetails(i);
                        two.second.maxLines = 0;
                    }
                    // The row is measured and styled again and the list is re-initialised, because
                    // the row's height can change.
                    two.measure();
                    two.updateStyle();
                    itemList.onInit();
                }
                return;
            }
        }
    }

    /** Free memory. */
    public final void destroy() {
        target = null;
        super.destroy();
    }

}

/*
 * Shows one page of a note's comments as a scrolling list and drives comment actions through
 * asynchronous API calls, whose replies arrive in onServerResponse keyed by request id. Page 1
 * starts with the note itself as a header row, later pages start with a previous-page row, and a
 * next-page row follows the comments. A delete or restore keeps its comment in pendingComment
 * until the reply, then restyles only that row. Paging and reloads open a fresh screen for
 * targetPage, while a comment just posted on page 1 is fetched and prepended in place because
 * addPending is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CommentListScreen extends BaseScreen implements CommandListener,ApiErrorListener, ApiListener, DisplayListener, Commandable {
    private Button addCommand = new Button(Strings.translate("Add Comment")); 
    private Button deleteCommand = new Button(Strings.translate("Delete Comment"));
    private Button undoCommand = new Button(Strings.translate("Undo Comment"));    
    private Button nextPageCommand = new Button(Strings.translate("Next page")); 
    private Button prevPageCommand = new Button(Strings.translate("Prev page"));
    /**
     * True only while a just-posted comment is being fetched; it makes the next "28" reply prepend
     * to this screen instead of opening a new one, and onError clears it.
     */
    private boolean addPending = false;
    private Group note;
    private Comment2 comments[];
    /**
     * The comment awaiting a delete or restore reply; refreshPendingItem finds its row by
     * reference, not by id.
     */
    private Comment2 pendingComment;
    private VerticalScrollView list;    
    /**
     * The 1-based page this screen shows; targetPage is the page an outstanding request fetches,
     * and targetPage minus page gives the transition direction (+1 next, -1 previous, 0 reload).
     */
    private int page;
    private int targetPage;
    
    public CommentListScreen(Group note, Comment2 comments[], int page){
        super();
        this.page = page;
        this.note = note;
        this.comments = comments;
        buildView();
    }
    
    /**
     * Rebuilds the command set on every query so the menu follows whichever row is focused at that
     * moment.
     */
    public Button[] getListeners() {
        updateCommands();
        return super.getListeners();
    }
    
    private void updateCommands() {
        clearListeners();
        Comment2 cur = null;
        int i;
        // Comment rows carry their array index as id; the header (-2) and the page rows fall
        // outside 0..length-1, so with them focused only Add is offered.
        if (list != null
                && list.getFocusedItem() instanceof ItemView
                && (i = list.getFocusedItem().id) >= 0
                && (i < comments.length))
            cur = comments[i];

        addListener(addCommand);
        
        // Delete or Undo appears only when the current user owns the note or wrote the focused
        // comment; the comment's deleted flag picks which of the two.
        if (cur != null && 
                (this.note.ownerId.equals(Api.getInstance().userId) || cur.userId.equals(Api.getInstance().userId)))
            if (cur.deleted)
                addListener(undoCommand);
            else
                addListener(deleteCommand);
    }
    
    /**
     * Restyles the pendingComment row after a delete or restore reply without rebuilding the list:
     * a deleted comment shows "Comment deleted" in muted colours with no body, otherwise its date
     * and body return. pendingComment is cleared and the list refreshed even when no row matches.
     */
    private void refreshPendingItem() {
        if (comments == null || pendingComment == null || list == null)
            return;

        for (int i = 0; i < comments.length; i++) {
            if (comments[i] == pendingComment)
            {
                int color = 2840698;
                int date_color = 9021638;
                int border_color = 0;
                int bgnd_color = 0xFFFFFF;
                Image bottomImage = null;
                String status = null;
                String status2 = null;

                if (comments[i].deleted) {
                    status = Strings.translate("Comment deleted");
                    color = 0x908851;
                    date_color = 0x908851;
                    border_color = 0x908851;
                    bgnd_color = 0xFEFAE4;
                } else {
                    status = TimeFormat.format(comments[i].date);
                    status2 = Formatter.format(comments[i].text);
                }

                // Row ids equal comment indices, so findItem(i) returns the row buildView made for
                // comments[i].
                Item item = list.findItem(i);
                if (item != null && item instanceof ItemView) {
                    ItemView iv = (ItemView) item;
                    
                    iv.textColor = color;
                    iv.valueColor = date_color;
                    iv.borderColor = border_color;
                    iv.backgroundColor = bgnd_color;
                    iv.value = status;
                    iv.text = status2;
                    // The row is collapsed and laid out again because its value and text, and so
                    // its height, have changed.
                    iv.expanded = false;
                    iv.layout();
                }
                break;
            }
        }
        pendingComment = null;
        list.refresh();
    }
    
    /**
     * Recreates the whole list from note, comments and page; also used after a new comment is
     * prepended. Example: page 1 with three comments gives header, three rows and a next-page row;
     * page 2 gives a previous-page row, the comment rows and a next-page row.
     */
    public void buildView() {
        Display2 d = Display2.getInstance();
        clearChildren();
        int bnds[] = d.getContentBounds();
        Vector itemsV = new Vector();
        Item itemsArray[];        
        
        ItemView iv = new ItemView(
                null, 
                "", 
                TimeFormat.format(note.date), 
                Formatter.format(note.text),
                bnds[2]);    
        
        iv.focusImage = null;
        iv.textColor = 2840698;
        iv.valueColor = 9021638;
        iv.borderColor = 0;
        // Same value as the 0xFFFFFF used for a restored row in refreshPendingItem.
        iv.backgroundColor = 16777215;
        iv.id = -2; // note header
        iv.listener = this;
        if (page == 1) {
            itemsV.addElement(iv);
        }
        
        if (page > 1) {                           
            iv = d.prevPageItem(bnds[2]);
            iv.listener = this;
            itemsV.addElement(iv);  
        }
        
        if (comments != null) {
            for (int i = 0; i < comments.length; i++) {
                iv = new ItemView(
                        Icons.get(Icons.COMMENT), 
                        "", 
                        TimeFormat.format(comments[i].date), 
                        Formatter.format(comments[i].text),
                        bnds[2]);
                
                iv.textColor = 2840698;
                iv.valueColor = 9021638;
                iv.borderColor = 0;
                iv.backgroundColor = 16777215;
                iv.expanded = false;
                iv.id = i;
                iv.listener = this;
                itemsV.addElement(iv);
            }
            
            // The next-page row is added whenever comments is non-null, even for an empty array.
            iv = d.nextPageItem(bnds[2]);
            iv.listener = this;
            itemsV.addElement(iv);
        }
                
        itemsArray = new Item[itemsV.size()];
        itemsV.copyInto(itemsArray);
        list = new VerticalScrollView(bnds[0], bnds[1], bnds[2], bnds[3],
                0, itemsArray);

        addChild(list);
        
        // Names are filled in after the list exists because loadProfileNames locates rows through
        // list.findItem.
        loadProfileNames();
    }
    
    public void prepare() {
        Display2 d = Display2.getInstance();
        d.setLoading(false);
        d.setTitleAndMode(note.title + "", 1);
        d.setSoftKeyLabels(Strings.translate("Menu"), Strings.translate("Back"));
    }
    
    /**
     * Labels the header and each comment row with the author's name from ProfileCache. Ids missing
     * from the cache are collected once each and requested in one comma-joined call, so uncached
     * ids A, B, A become "A,B"; onRefresh relabels rows once the cache holds them.
     */
    private void loadProfileNames() {
        //first the note's author
        Vector profileIds = new Vector();
        Group group_profile;
        Profile profile;
        ItemView temp_item;        
        
        if (note != null) {
            group_profile = note;

            profile = ProfileCache.getInstance().getProfile(group_profile.ownerId);
            // Pages after the first have no header row, so temp_item is null here and the owner id
            // is queued for lookup anyway.
            temp_item = (ItemView) list.findItem(-2);
            if (profile != null && temp_item != null) {
                temp_item.label = Formatter.format(profile.firstName + " " + profile.lastName);
                temp_item.layout();
            } else {
                if (!profileIds.contains(group_profile.ownerId))
                    profileIds.addElement(group_profile.ownerId);
            }
        }
        
        //second, the commenters
        if (comments != null && list != null)
            for (int i = 0; i < comments.length; i++) {
                Comment2 comment = comments[i];
                profile = ProfileCache.getInstance().getProfile(comment.userId);
                temp_item = (ItemView) list.findItem(i);
                
                if (profile != null) {
                    temp_item.label = Formatter.format(profile.firstName + " " + profile.lastName);
                    temp_item.layout();
                }
                else {
                    if (!profileIds.contains(comment.userId))
                        profileIds.addElement(comment.userId);
                }
            }
        
        //request info profiles if needed
        if (profileIds.size() > 0) {
            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < profileIds.size(); i++)
                ids.append(((String)profileIds.elementAt(i))).append(',');
            // Removes the comma appended after the last id; the size check above guarantees at
            // least one id.
            ids.deleteCharAt(ids.length() - 1);
            ProfileCache.getInstance().updateProfilesInfo(ids.toString(), this);
        }
    }
    
    public void keyPressed(int key) {
        switch (key) {           
           // Key -7 leaves the screen.
           case -7:
                Navigator.pop(true);
                break;
            
           default:
               super.keyPressed(key);
               break;
        }
    }
    
    public void dispose() {
        note = null;
        super.dispose();
    }
    
    public void onImageLoaded(String name, Image img) {
    }

    /**
     * Walks every row and relabels comment rows and the header from ProfileCache; rows whose
     * profile is still absent keep their label, and page rows pass neither id test.
     */
    public void onRefresh() {        
        ItemView iv;
        Profile profile;
        
        if (list == null)
            return;
        
        Item items[] = list.items;
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof ItemView) {
                iv = (ItemView) items[i];
                profile = null;
                if (iv.id >= 0 && comments != null && iv.id < comments.length)
                    profile = ProfileCache.getInstance().getProfile(comments[iv.id].userId);
                else if (iv.id == -2) {
                    profile = ProfileCache.getInstance().getProfile(note.ownerId);
                }
                
                if (profile != null) {
                    iv.label = Formatter.format(profile.firstName + " " + profile.lastName);
                    iv.layout();
                }
            }            
        }
    }
    
    /**
     * With addPending cleared, a later comments reply opens a new screen instead of prepending.
     */
    public void onError(String request, ApiError error) {
        this.addPending = false;
        Display2.getInstance().showDialogDefault(Strings.translate(error.message), 1, null);
    }
    
    /**
     * Fetches only the newest single comment (count 1, offset 0) for page 1; addPending makes the
     * "28" handler prepend it rather than navigate.
     */
    private void sendComment() {
        this.targetPage = 1;
        Api.getInstance().getNoteComments(this.note.id, this.note.ownerId, true, 1, 0, this);
        this.addPending = true;
    }
    
    public void onServerResponse(String requestId, byte[] data) {
        // Delete ("31") and restore ("32") replies change the pending comment's flag only on
        // success; the loading indicator is stopped either way.
        if (requestId.equals("31")) {
            //delete comment ok
            if (Parser.isResponseSuccess(new String(data)) && pendingComment != null) {
                pendingComment.deleted = true;
                refreshPendingItem();
                pendingComment = null;
            }
            Display2.getInstance().setLoading(false);
        }
        else if (requestId.equals("32")) {
            //undo delete comment ok
            if (Parser.isResponseSuccess(new String(data)) && pendingComment != null) {
                pendingComment.deleted = false;
                refreshPendingItem();
                pendingComment = null;                
            }
            Display2.getInstance().setLoading(false);
        }
        else if (requestId.equals("29")) {
            // On page 1 the new comment is fetched and shown in place; on other pages only a
            // dialog reports it.
            if (page == 1)
                //post comment ok, add it
                sendComment();
            else
                //just let user know about it
                Display2.getInstance().showDialogDefault(Strings.translate("Your comment has been added"), 0, this);
        }
        else if (requestId.equals("28")) {
            Comment2 cmnts[] = Parser.parseNoteCommentsArray(new String(data));
            // Without addPending the reply is a full page for targetPage and a new screen replaces
            // this one; going from page 2 to 3 transitions with direction +1.
            if (!this.addPending) {
                CommentListScreen cl = new CommentListScreen(this.note, cmnts, this.targetPage);
                Navigator.transition(cl, this.targetPage - this.page, true);
            } else {
                //add comment to current
                this.addPending = false;
                if (cmnts != null && cmnts.length > 0) {
                    Comment2 c = cmnts[0];
                    if (this.comments != null) {
                        // Existing comments move one slot right and the new one takes index 0, so
                        // row ids in the rebuilt view again match array indices.
                        Comment2 nCmnts[] = new Comment2[this.comments.length + 1];
                        System.arraycopy(this.comments, 0, nCmnts, 1, this.comments.length);
                        nCmnts[0] = c;
                        this.comments = nCmnts;
                    } else {
                        this.comments = new Comment2[] { c };
                    }
                    this.page = this.targetPage;
                    buildView();
                }
            }
        } else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
            // Reply to a tap on a comment row: the commenter's profile opens only if it parses.
            Profile profile = Parser.parseUserFullInfo(new String(data));
            Display2.getInstance().setLoading(false);
            if (profile != null) {
                EditProfileScreen ps = new EditProfileScreen(profile);
                Navigator.push(ps, true);                
            }          
        } else {
            Display2.getInstance().setLoading(false);
        }
    }
    
    public void onItemSelected(Item item) {
        if (item instanceof ItemView) {
           int i = item.id;
           // Comment rows open the commenter's profile; ids Integer.MAX_VALUE and
           // Integer.MIN_VALUE are treated as the next-page and previous-page rows.
           if (i >= 0 && i < comments.length) {
                //user
                Display2.getInstance().setLoading(true);
                Api.getInstance().getFullProfile(comments[i].userId, this);
                return;
           }
           else if(i == Integer.MAX_VALUE) {
               onCommandSelected(this.nextPageCommand);
               return;
           }
           else if(i == Integer.MIN_VALUE) {
               onCommandSelected(this.prevPageCommand);
               return;
           }
        }      
    }

    public void onCommandSelected(Button b) {
        if (b == addCommand) {
            Navigator.push(new ProfileView(4/*comment*/, note, this), true);
        } else if (b == deleteCommand) {
            // Delete and Undo resolve the focused comment the same way updateCommands does and do
            // nothing when no comment row is focused.
            int i;
            if (list != null
                    && list.getFocusedItem() instanceof ItemView
                    && (i = list.getFocusedItem().id) >= 0
                    && (i < comments.length))
                pendingComment = comments[i];
            else
                return;
            Display2.getInstance().setLoading(true);
            Api.getInstance().deleteNoteComment(pendingComment.id, pendingComment.userId, this);
        } else if (b == undoCommand) {
            int i;
            if (list != null
                    && list.getFocusedItem() instanceof ItemView
                    && (i = list.getFocusedItem().id) >= 0
                    && (i < comments.length))
                pendingComment = comments[i];
            else
                return;
            Display2.getInstance().setLoading(true);
            Api.getInstance().restoreNoteComment(pendingComment.id, pendingComment.userId, this);
        } else if (b == this.nextPageCommand) {
            // Pages hold 20 comments and page p starts at offset (p-1)*20; from page 3, next
            // requests offset 60 and previous requests offset 20.
            this.targetPage = this.page + 1;
            Display2.getInstance().setLoading(true);
            Api.getInstance().getNoteComments(this.note.id, this.note.ownerId, true, 20, this.page * 20, this);
        } else if (b == this.prevPageCommand) {
            this.targetPage = this.page - 1;
            Display2.getInstance().setLoading(true);
            Api.getInstance().getNoteComments(this.note.id, this.note.ownerId, true, 20, (this.page - 2) * 20, this);
        }
    }
    
    /**
     * Reloads the current page at offset (page-1)*20 with direction 0, yielding a fresh screen
     * with current comments.
     */
    public void onExit() {
        this.targetPage = this.page;
        Display2.getInstance().setLoading(true);
        Api.getInstance().getNoteComments(this.note.id, this.note.ownerId, true, 20, (this.page - 1) * 20, this);
    }
    
    public void onEvent(Menu menu, int eventId) {}
    
    public void setSoftKeys(Menu menu) {
        Display2 d = Display2.getInstance();
        d.setSoftKeyLabels(Strings.translate("Menu"), Strings.translate("Back"));
    }    
}

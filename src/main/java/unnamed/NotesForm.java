/*
 * Shows one page of notes, ten per request, either one owner's notes (source 0) or friends' notes
 * (source 1), as a scrollable list with previous and next page buttons. Menu and list actions
 * start ApiClient calls with this screen as listener, and onBytesLoaded dispatches on the reply's
 * command id: it replaces the screen with a new instance for the target page and source, or opens
 * an editor or comments, or refreshes after a deletion. Author names come from ProfileCache, with
 * a batch fetch for missing ids reported through onRefresh.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * page and source are never reassigned after construction; moving to another page or source builds
 * a fresh instance instead.
 */
public final class NotesForm
extends BaseScreen
implements CommandListener2,
ImageLoadListener, DataListener, ResultListener, MenuListener {
    /**
     * Command objects are matched by reference in onResult, and onCommand reuses them to route
     * list taps.
     */
    private LabelItem nextPageCommand;
    private LabelItem prevPageCommand;
    private LabelItem newNoteCommand;
    private LabelItem editNoteCommand;
    private LabelItem deleteNoteCommand;
    private LabelItem noteCommentsCommand;
    private LabelItem friendsNotesCommand;
    private LabelItem myNotesCommand;
    private LabelItem userNotesCommand;
    /**
     * Whose notes are listed when source is 0; its id drives loadNotes and the constructor reads
     * it for the title, so it must be non-null for that source.
     */
    private UserProfile owner;
    /**
     * Array order defines item tags: the item for notes[i] carries tag i, and removeNote keeps
     * this true because init rebuilds the list after the array shrinks.
     */
    private Note[] notes;
    /**
     * Note chosen for editing, deletion or comments; the delete confirmation and the comments
     * reply read it afterwards.
     */
    private Note selectedNote;
    private String title;
    private ScrollContainer list;
    /**
     * page is 1-based; targetPage and targetSource record what the pending request loads, and
     * onBytesLoaded reads them to build the next screen, so they are set before each page request.
     */
    private int page;
    private int targetPage;
    private int source;
    private int targetSource;

    /**
     * init runs before the title is chosen; onShow reads the title later, and a source other than
     * 0 or 1 leaves it null.
     */
    public NotesForm(int source, UserProfile owner, Note[] notes, int page) {
        this.nextPageCommand = new LabelItem(Localizer.translate("Next page"));
        this.prevPageCommand = new LabelItem(Localizer.translate("Prev page"));
        this.newNoteCommand = new LabelItem(Localizer.translate("New Note"));
        this.editNoteCommand = new LabelItem(Localizer.translate("Edit Note"));
        this.deleteNoteCommand = new LabelItem(Localizer.translate("Delete Note"));
        this.noteCommentsCommand = new LabelItem(Localizer.translate("Note Comments"));
        this.friendsNotesCommand = new LabelItem(Localizer.translate("Friends Notes"));
        this.myNotesCommand = new LabelItem(Localizer.translate("My Notes"));
        this.userNotesCommand = new LabelItem(Localizer.translate("User Notes"));
        this.owner = owner;
        this.notes = notes;
        this.source = source;
        this.page = page;
        this.init();
        switch (source) {
            case 0: {
                // The owner's own id gives "My Notes"; otherwise the nickname is appended when
                // present.
                if (this.owner.id.equals(ApiClient.getInstance().userId)) {
                    this.title = Localizer.translate("My Notes");
                } else if (this.owner.nickname != null) {
                    this.title = new StringBuffer(String.valueOf(Localizer.translate("Notes"))).append(" ").append(this.owner.nickname).toString();
                } else {
                    this.title = Localizer.translate("Notes");
                }
                break;
            }
            case 1: {
                this.title = Localizer.translate("Friends Notes");
            }
        }
    }

    public final void init() {
        MainCanvas canvas = MainCanvas.getInstance();
        int[] bounds = canvas.getContentBounds();
        Image cachedImage = null;
        this.clearComponents();
        Vector items = new Vector();
        // The previous-page button appears only from page 2 on.
        if (this.page > 1) {
            ListItem2 item = canvas.createPrevPageButton(bounds[2]);
            item.listener = this;
            items.addElement(item);
        }
        if (this.notes != null) {
            Image image = null;
            int i = 0;
            // This icon goes into each item's constructor, but item.icon is then replaced by
            // cachedImage below.
            if (this.source == 0) {
                image = Icons.getImage(Icons.noteIcon);
            } else if (this.source == 1) {
                image = Icons.getImage(Icons.friendsNoteIcon);
            }
            while (i < this.notes.length) {
                // A non-numeric count stays 0 and drops the suffix; "5" yields the date followed
                // by " (5)".
                int count = 0;
                try {
                    count = Integer.parseInt(this.notes[i].commentCount);
                } catch (Exception e) {
                }
                ListItem2 item = new ListItem2(image, TextFormatter.format(this.notes[i].title),
                        new StringBuffer(String.valueOf(TimeFormat.formatDateOnly(this.notes[i].date))).append(count > 0 ? new StringBuffer(" (").append(this.notes[i].commentCount).append(")").toString() : "").toString(),
                        "", bounds[2]);
                item.focusable = false;
                // loadIcon runs only for the first item, and every later item shares that image.
                if (cachedImage == null) {
                    cachedImage = item.loadIcon(363765, 90086);
                }
                item.icon = cachedImage;
                item.color = 2840698;
                item.borderColor = 9021638;
                item.focusColor = 9021638;
                item.textColor = 16777215;
                // The tag is the note's array index; updateCommands, onCommand, loadUserNames and
                // onRefresh all map it back through notes.
                item.tag = i;
                item.listener = this;
                item.relayout();
                items.addElement(item);
                ++i;
            }
            // A next-page button is added whenever notes is non-null, even for an empty or short
            // page.
            ListItem2 item = canvas.createNextPageButton(bounds[2]);
            item.listener = this;
            items.addElement(item);
        }
        // A container is added only when at least one button or note exists.
        if (items.size() > 0) {
            Widget[] widgets = new Widget[items.size()];
            items.copyInto(widgets);
            this.list = new ScrollContainer(bounds[0], bounds[1], bounds[2], bounds[3], 0, widgets);
            this.addComponent(this.list);
        }
        // Names are requested after the list is built, since loadUserNames looks up items by tag
        // in it.
        this.loadUserNames();
    }

    public final LabelItem[] getCommands() {
        this.updateCommands();
        return super.getCommands();
    }

    /**
     * Only the delete command can be added here, and only for source 0.
     */
    private void updateCommands() {
        this.clearCommands();
        Note note = null;
        // A tag outside 0 to notes.length - 1 leaves note null, so no delete entry is offered.
        if (this.list != null && this.list.getSelectedItem() instanceof ListItem2) {
            int index = this.list.getSelectedItem().tag;
            if (this.notes != null && index >= 0 && index < this.notes.length) {
                note = this.notes[index];
            }
        }
        switch (this.source) {
            case 0: {
                // Only the author may delete an unlocked note
                if (note == null || note.locked || !note.authorId.equals(ApiClient.getInstance().userId)) break;
                this.addCommand(this.deleteNoteCommand);
            }
        }
    }

    public final void dispatchKey(int key) {
        switch (key) {
            case -7: { // Back
                ScreenStack.pop(true);
                return;
            }
            default:
                super.dispatchKey(key);
        }
    }

    public final void onCommand(Widget item) {
        // A tap on a note opens its comments; page buttons are told apart by the Integer.MAX_VALUE
        // (next) and Integer.MIN_VALUE (previous) tags.
        if (item instanceof ListItem2) {
            int index = item.tag;
            if (this.notes != null && index >= 0 && index < this.notes.length) {
                this.onResult(this.noteCommentsCommand);
            } else if (index == Integer.MAX_VALUE) {
                this.onResult(this.nextPageCommand);
            } else if (index == Integer.MIN_VALUE) {
                this.onResult(this.prevPageCommand);
            }
        }
    }

    @Override
    public final void onObjectLoaded(String cmdId, ErrorInfo error) {
        // Any load failure shows the error's translated message, whatever the command id.
        MainCanvas.getInstance().showNewFormDefault(Localizer.translate(error.message), 1, null);
    }

    /**
     * Compares references, not equals, so only the exact object held in notes is found; -1 when
     * absent or when notes is null.
     */
    private int indexOfNote(Note note) {
        if (this.notes != null) {
            for (int i = 0; i < this.notes.length; ++i) {
                if (this.notes[i] != note) continue;
                return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Example: five notes with the match at index 2 copy indices 0-1 and then 3-4 into a four-slot
     * array. A note not found leaves notes unchanged.
     */
    private void removeNote(Note note) {
        int index;
        if ((index = this.indexOfNote(note)) != -1) {
            Note[] newNotes = new Note[this.notes.length - 1];
            System.arraycopy(this.notes, 0, newNotes, 0, index);
            System.arraycopy(this.notes, index + 1, newNotes, index, this.notes.length - index - 1);
            this.notes = newNotes;
        }
    }

    public final void onBytesLoaded(String cmdId, byte[] response) {
        // Replies "22" and "24" both carry a notes page and replace this screen with one for
        // targetPage and targetSource; the navigation step is targetPage - page, e.g. +1 for next,
        // -1 for previous, 0 for a reload.
        if (cmdId.equals("22")) {
            ScreenStack.navigateTo(new NotesForm(this.targetSource, this.owner, VkResponseParser.getNotesArray(new String(response)), this.targetPage), this.targetPage - this.page, true);
        } else if (cmdId.equals("25")) {
            MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Your note has been published"), 0, this);
        } else if (cmdId.equals("24")) {
            ScreenStack.navigateTo(new NotesForm(this.targetSource, this.owner, VkResponseParser.getNotesArray(new String(response)), this.targetPage), this.targetPage - this.page, true);
        } else if (cmdId.equals("27")) {
            this.removeNote(this.selectedNote);
            this.init();
            MainCanvas.getInstance().setSplashVisible(false);
        } else if (cmdId.equals("23")) {
            Note note = null;
            if ((note = VkResponseParser.getNote(new String(response))) != null) {
                ScreenStack.push(new ComposeScreen(3, note, this), true);
            } else {
                MainCanvas.getInstance().setSplashVisible(false);
            }
        } else if (cmdId.equals("28")) {
            NoteComment[] comments = VkResponseParser.getNoteCommentsArray(new String(response));
            ScreenStack.push(new CommentListScreen(this.selectedNote, comments, 1), true);
        } else {
            MainCanvas.getInstance().setSplashVisible(false);
        }
    }

    @Override
    public final void onDialogResult(AlertDialog alert, int result) {
        // The 1 compared with buttonId is the value passed when the delete confirmation was shown.
        if (alert.buttonId == 1 && result == 1) {
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().deleteNote(this.selectedNote.id, this);
        }
    }

    /**
     * Restores the Menu and Back soft keys; while input is locked they are only saved, not shown.
     */
    public final void onAlertDismissed(AlertDialog alert) {
        MainCanvas canvas = MainCanvas.getInstance();
        if (!MainCanvas.getInstance().inputLocked) {
            canvas.setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
        } else {
            canvas.saveSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
        }
    }

    /**
     * For each unlocked note it sets the subtitle to the cached author name, else to the created
     * and modified dates if either exists, else collects the author id. Ids are deduplicated and
     * joined, e.g. "12" and "34" become "12,34" once the trailing comma is removed; ProfileCache
     * then fetches them and onRefresh fills in the names.
     */
    private void loadUserNames() {
        if (this.notes != null && this.list != null) {
            Vector missingIds = new Vector();
            for (int i = 0; i < this.notes.length; ++i) {
                Note note = this.notes[i];
                UserProfile profile = ProfileCache.getInstance().getProfile(note.authorId);
                ListItem2 item = (ListItem2)this.list.findChildByTag(i);
                if (note.locked) {
                    continue;
                }
                if (profile != null) {
                    item.subtitle = new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString();
                    item.relayout();
                    continue;
                }
                if (profile == null && (note.createdDate != null || note.modifiedDate != null)) {
                    item.subtitle = new StringBuffer(String.valueOf(TextFormatter.format(note.createdDate))).append(" ").append(TextFormatter.format(note.modifiedDate)).toString();
                    item.relayout();
                    continue;
                }
                if (profile != null || missingIds.contains(note.authorId)) continue;
                missingIds.addElement(note.authorId);
            }
            if (missingIds.size() > 0) {
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < missingIds.size(); ++i) {
                    ids.append((String)missingIds.elementAt(i));
                    ids.append(",");
                }
                ids.deleteCharAt(ids.length() - 1);
                ProfileCache.getInstance().updateProfiles(ids.toString(), this);
            }
        }
    }

    @Override
    public final void onImageLoaded(String imageUrl, Image img) {
    }

    /**
     * Runs after ProfileCache updates: writes the author name on each note item whose author is
     * now cached, replacing any date subtitle, then redraws the list. Items whose tag is outside
     * the notes range are skipped.
     */
    @Override
    public final void onRefresh() {
        if (this.list != null && this.notes != null) {
            Widget[] childs = this.list.children;
            for (int i = 0; i < childs.length; ++i) {
                if (!(childs[i] instanceof ListItem2)) continue;
                ListItem2 item = (ListItem2)childs[i];
                UserProfile profile = null;
                if (item.tag >= 0 && item.tag < this.notes.length) {
                    profile = ProfileCache.getInstance().getProfile(this.notes[item.tag].authorId);
                }
                if (profile == null) continue;
                item.subtitle = new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString();
                item.relayout();
            }
            this.list.onUpdate();
        }
    }

    @Override
    public final void onShow() {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setBackgroundEnabled(false);
        canvas.setSplashVisible(false);
        canvas.setTitle(this.title);
        canvas.setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
        super.onShow();
    }

    public final void onHide() {
        // Withdraws the name request that loadUserNames registered with this screen as listener.
        ProfileCache.getInstance().cancelUpdate(this);
        super.onHide();
    }

    @Override
    public final void onResume() {
        this.targetPage = this.page;
        this.targetSource = this.source;
        if (this.source == 0) {
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().loadNotes(this.owner.id, null, true, 10, (this.page - 1) * 10, this);
        } else if (this.source == 1) {
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().loadFriendsNotes(10, (this.page - 1) * 10, this);
        }
    }

    public final void onResult(LabelItem command) {
        // Next asks for offset page * 10 and previous for (page - 2) * 10; on page 3 these are 30
        // and 10, the starts of pages 4 and 2.
        if (command == this.nextPageCommand) {
            this.targetPage = this.page + 1;
            this.targetSource = this.source;
            if (this.source == 0) {
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadNotes(this.owner.id, null, true, 10, this.page * 10, this);
            } else if (this.source == 1) {
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadFriendsNotes(10, this.page * 10, this);
            }
        } else if (command == this.prevPageCommand) {
            this.targetPage = this.page - 1;
            this.targetSource = this.source;
            if (this.source == 0) {
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadNotes(this.owner.id, null, true, 10, (this.page - 2) * 10, this);
            } else if (this.source == 1) {
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadFriendsNotes(10, (this.page - 2) * 10, this);
            }
        } else if (command == this.newNoteCommand) {
            ScreenStack.push(new ComposeScreen(2, this), true);
        } else if (command == this.editNoteCommand) {
            if (this.list != null && this.list.getSelectedItem() instanceof ListItem2) {
                int index = this.list.getSelectedItem().tag;
                this.selectedNote = this.notes[index];
                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().loadNote(this.selectedNote.id, this.selectedNote.authorId, false, this);
            }
        } else if (command == this.deleteNoteCommand) {
            if (this.list != null && this.list.getSelectedItem() instanceof ListItem2) {
                int index = this.list.getSelectedItem().tag;
                this.selectedNote = this.notes[index];
                // The note is only remembered here; deletion happens in onDialogResult once the
                // user confirms.
                MainCanvas.getInstance().showNewForm(Localizer.translate("Are you sure you want to delete this note?"), 2, 1, this);
            }
        } else if (command == this.noteCommentsCommand) {
            if (this.list != null && this.list.getSelectedItem() instanceof ListItem2) {
                int index = this.list.getSelectedItem().tag;
                this.selectedNote = this.notes[index];
                MainCanvas.getInstance().setSplashVisible(true);
                // Comments are requested 20 at a time from offset 0.
                ApiClient.getInstance().loadComments(this.selectedNote.id, this.selectedNote.authorId, true, 20, 0, this);
            }
        } else if (command == this.friendsNotesCommand) {
            // Switching to another list always starts at page 1 with offset 0.
            this.targetPage = 1;
            this.targetSource = 1;
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().loadFriendsNotes(10, 0, this);
        } else if (command == this.myNotesCommand) {
            this.targetPage = 1;
            this.targetSource = 0;
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().loadNotes(ApiClient.getInstance().userId, null, true, 10, 0, this);
        } else if (command == this.userNotesCommand) {
            this.targetPage = 1;
            this.targetSource = 0;
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().loadNotes(this.owner.id, null, true, 10, 0, this);
        }
    }

    /**
     * Drops every reference this screen holds before the base class disposes its own state.
     */
    public final void dispose() {
        this.nextPageCommand = null;
        this.prevPageCommand = null;
        this.newNoteCommand = null;
        this.editNoteCommand = null;
        this.deleteNoteCommand = null;
        this.noteCommentsCommand = null;
        this.friendsNotesCommand = null;
        this.myNotesCommand = null;
        this.userNotesCommand = null;
        this.owner = null;
        this.notes = null;
        this.selectedNote = null;
        this.title = null;
        this.list = null;
        super.dispose();
    }
}

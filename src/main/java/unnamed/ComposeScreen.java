/*
 * A compose form whose fields and request are chosen by the integer type: 1 is a message with
 * recipient, subject and body; 2 (new) and 3 (edit) are notes with title, text and two four-option
 * privacy groups; 4, 5 and 7 are comments on a note, a photo and a list item; 6 is a wall post.
 * The constructor builds labels and fields into a ScrollContainer over the content bounds and
 * focuses the text field. Key -6 runs send, which checks the fields, shows the splash and passes
 * the request to ApiClient with this screen as the callback. onBytesLoaded pops the screen and
 * forwards the result to the caller's listener, while onObjectLoaded shows the error text.
 * Selecting the To field pushes a friend list instead of editing.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

public final class ComposeScreen extends BaseScreen implements DataListener, SelectionListener, CommandListener2 {
    /**
     * Chooses both the form layout in the constructor and the request made in send; values outside
     * 1 to 7 build an empty form and make send do nothing.
     */
    private int type;
    private ScrollContainer form;
    private TextEntryItem toField;
    private TextEntryItem titleField;
    private TextEntryItem textField;
    private CheckGroup notePrivacy;
    private CheckGroup commentPrivacy;
    /**
     * For type 3 it fills the fields and supplies the id to edit; for type 4 it supplies the note
     * id and owner for the comment.
     */
    private Note note;
    /**
     * Gets the server reply through onBytesLoaded after a request succeeds; may be null.
     */
    private DataListener listener;
    /**
     * Read only by type 5, which sends its photoId and ownerId.
     */
    private PhotoInfo profile;
    /**
     * Read only by type 7, whose title and subtitle are passed to addItemComment.
     */
    private ListItem item;
    /**
     * The message target for type 1 and the wall owner for type 6.
     */
    private UserProfile recipient;

    public ComposeScreen(int type, Note note, DataListener listener) {
        // The short constructors all pass through the five-argument one; the ListItem variant sets
        // item afterwards, once the form is built.
        this(type, null, note, null, listener);
    }

    public ComposeScreen(int type, ListItem item, DataListener listener) {
        this(type, null, null, null, listener);
        this.item = item;
    }

    public ComposeScreen(int type, DataListener listener) {
        this(type, null, null, null, listener);
    }

    public ComposeScreen(int type, PhotoInfo profile, DataListener listener) {
        this(type, null, null, profile, listener);
    }

    public ComposeScreen(int type, UserProfile recipient, DataListener listener) {
        this(type, recipient, null, null, listener);
    }

    public ComposeScreen(int type, UserProfile recipient, Note note, PhotoInfo profile, DataListener listener) {
        this.type = type;
        this.recipient = recipient;
        this.note = note;
        this.profile = profile;
        this.listener = listener;
        MainCanvas.getInstance().setSplashVisible(false);
        MainCanvas mcv = MainCanvas.getInstance();
        // Content bounds as x, y, width, height, as passed to the ScrollContainer below; ib[2]
        // gives every item its width.
        int[] ib = mcv.getContentBounds();
        Vector v = new Vector();
        switch (type) {
            case 1:
                TextLabel uLabel = new TextLabel(Localizer.translate("To") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                toField = new TextEntryItem(null);
                // Routing the To field's events here lets isItemSelectable swap typing for the
                // friend list.
                toField.listener2 = this;
                toField.setSize(ib[2], -1);
                // Must come after toField is created, because setRecipient writes the name into
                // it.
                this.setRecipient(recipient);
                TextLabel sLabel = new TextLabel(Localizer.translate("Subject") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                titleField = new TextEntryItem(Localizer.translate(Localizer.translate("Subject") + ":"));
                titleField.display = FBMidlet.getDisplay();
                titleField.setSize(ib[2], -1);
                TextLabel mLabel = new TextLabel(Localizer.translate("Message") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                textField = new TextEntryItem(Localizer.translate(Localizer.translate("Message") + ":"));
                textField.display = FBMidlet.getDisplay();
                textField.setSize(ib[2], -1);
                v.addElement(uLabel);
                v.addElement(toField);
                v.addElement(sLabel);
                v.addElement(titleField);
                v.addElement(mLabel);
                v.addElement(textField);
                // the message field takes the remaining height
                textField.setSize(ib[2], ib[3] - uLabel.height - toField.height - sLabel.height - titleField.height - mLabel.height - 20);
                MainCanvas.getInstance().setTitle(Localizer.translate("New Message"));
                MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Send"), Localizer.translate("Back"));
                break;
            case 2:
            case 3:
                int ph;
                TextLabel nLabel = new TextLabel(Localizer.translate("Title") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                this.titleField = new TextEntryItem(Localizer.translate(Localizer.translate("Title") + ":"));
                this.titleField.display = FBMidlet.getDisplay();
                this.titleField.setSize(ib[2], -1);
                // The note is set only through the note constructors; a new note starts with empty
                // fields.
                if (this.note != null) {
                    this.titleField.setText(TextFormatter.format(this.note.title));
                }

                TextLabel tLabel = new TextLabel(Localizer.translate("Text") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                this.textField = new TextEntryItem(Localizer.translate(Localizer.translate("Text") + ":"), 5, PlatformConfig.getInstance().mediumFont, 0);
                this.textField.display = FBMidlet.getDisplay();
                this.textField.setSize(ib[2], -1);
                if (this.note != null) {
                    this.textField.setText(TextFormatter.format(this.note.text));
                }

                // the tag of each option is the privacy value sent to the server
                TextLabel npLabel = new TextLabel(Localizer.translate("Who can read this note?"), ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                CheckItem np1 = new CheckItem(Localizer.translate("All users"), false);
                // The tags 0 to 3 are the privacy values send passes to the server, in the order
                // the options appear.
                np1.tag = 0;
                np1.setSize(ib[2], 0);
                np1.listener = this;
                CheckItem np2 = new CheckItem(Localizer.translate("Only my friends"), false);
                np2.tag = 1;
                np2.setSize(ib[2], 0);
                np2.listener = this;
                CheckItem np3 = new CheckItem(Localizer.translate("My friends and friends of friends"), false);
                np3.tag = 2;
                np3.setSize(ib[2], 0);
                np3.listener = this;
                CheckItem np4 = new CheckItem(Localizer.translate("Only me"), false);
                np4.tag = 3;
                np4.setSize(ib[2], 0);
                np4.listener = this;
                this.notePrivacy = new CheckGroup();
                this.notePrivacy.add(np1);
                this.notePrivacy.add(np2);
                this.notePrivacy.add(np3);
                this.notePrivacy.add(np4);
                if (this.note != null) {
                    try {
                        // The stored privacy string is parsed as an option index. A false result
                        // from select, or any exception from parsing, get or select, falls back to
                        // the first option, so the group always ends with a selection.
                        ph = Integer.parseInt(this.note.privacy);
                        CheckItem selectedPh = this.notePrivacy.get(ph);
                        if (!this.notePrivacy.select(selectedPh)) {
                            this.notePrivacy.select(np1);
                        }
                    } catch (Exception e1) {
                        this.notePrivacy.select(np1);
                    }
                } else {
                    this.notePrivacy.select(np1);
                }

                TextLabel cpLabel = new TextLabel(Localizer.translate("Who can leave comments on this note?"), ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                CheckItem cp1 = new CheckItem(Localizer.translate("All users"), false);
                cp1.tag = 0;
                cp1.setSize(ib[2], 0);
                cp1.listener = this;
                CheckItem cp2 = new CheckItem(Localizer.translate("Only my friends"), false);
                cp2.tag = 1;
                cp2.setSize(ib[2], 0);
                cp2.listener = this;
                CheckItem cp3 = new CheckItem(Localizer.translate("My friends and friends of friends"), false);
                cp3.tag = 2;
                cp3.setSize(ib[2], 0);
                cp3.listener = this;
                CheckItem cp4 = new CheckItem(Localizer.translate("Only me"), false);
                cp4.tag = 3;
                cp4.setSize(ib[2], 0);
                cp4.listener = this;
                this.commentPrivacy = new CheckGroup();
                this.commentPrivacy.add(cp1);
                this.commentPrivacy.add(cp2);
                this.commentPrivacy.add(cp3);
                this.commentPrivacy.add(cp4);
                // Same parse-and-fallback as the read privacy above, using the note's comment
                // privacy.
                if (this.note != null) {
                    try {
                        ph = Integer.parseInt(this.note.commentPrivacy);
                        CheckItem selectedPh = this.commentPrivacy.get(ph);
                        if (!this.commentPrivacy.select(selectedPh)) {
                            this.commentPrivacy.select(cp1);
                        }
                    } catch (Exception e1) {
                        this.commentPrivacy.select(cp1);
                    }
                } else {
                    this.commentPrivacy.select(cp1);
                }

                v.addElement(nLabel);
                v.addElement(this.titleField);
                v.addElement(tLabel);
                v.addElement(this.textField);
                v.addElement(npLabel);
                v.addElement(np1);
                v.addElement(np2);
                v.addElement(np3);
                v.addElement(np4);
                v.addElement(cpLabel);
                v.addElement(cp1);
                v.addElement(cp2);
                v.addElement(cp3);
                v.addElement(cp4);
                // Cases 2 and 3 share the form and differ only in title and the label of the send
                // key.
                if (type == 2) {
                    MainCanvas.getInstance().setTitle(Localizer.translate("New Note"));
                    MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Publish"), Localizer.translate("Back"));
                } else if (type == 3) {
                    MainCanvas.getInstance().setTitle(Localizer.translate("Edit Note"));
                    MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Save"), Localizer.translate("Back"));
                }
                break;
            case 4:
            case 5:
            case 7:
                TextLabel cLabel = new TextLabel(Localizer.translate("Your Comment") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                this.textField = new TextEntryItem(Localizer.translate(Localizer.translate("Your Comment") + ":"));
                this.textField.display = FBMidlet.getDisplay();
                this.textField.setSize(ib[2], -1);
                v.addElement(cLabel);
                v.addElement(this.textField);
                // The comment field fills the content height less its label and 8 px.
                this.textField.setSize(ib[2], ib[3] - cLabel.height - 8);
                MainCanvas.getInstance().setTitle(Localizer.translate("New Comment"));
                MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Add Comment"), Localizer.translate("Back"));
                break;
            case 6:
                TextLabel text = new TextLabel(Localizer.translate("Message") + ":", ib[2], PlatformConfig.getInstance().mediumFont, 2110304);
                this.textField = new TextEntryItem(Localizer.translate(Localizer.translate("Message") + ":"));
                this.textField.display = FBMidlet.getDisplay();
                this.textField.setSize(ib[2], -1);
                v.addElement(text);
                v.addElement(this.textField);
                // The post field is sized the same way as the comment field above.
                this.textField.setSize(ib[2], ib[3] - text.height - 8);
                MainCanvas.getInstance().setTitle(Localizer.translate("New Post"));
                MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Send"), Localizer.translate("Back"));
        }

        Widget[] items = new Widget[v.size()];
        v.copyInto(items);
        this.form = new ScrollContainer(ib[0], ib[1], ib[2], ib[3], 4, items);
        this.addComponent(this.form);
        // textField is null only for a type outside 1 to 7; otherwise it is focused and activated
        // so the user can type straight away.
        if (this.textField != null) {
            this.form.focusItem(this.textField);
            this.textField.onActivate();
        }

    }

    public final void setRecipient(UserProfile recipient) {
        this.recipient = recipient;
        if (this.recipient != null) {
            // Uses the names on the given profile when both are set, otherwise looks the id up in
            // ProfileCache.
            if (this.recipient.firstName != null && this.recipient.lastName != null) {
                this.toField.setText(this.recipient.firstName + " " + this.recipient.lastName);
            } else {
                UserProfile up = ProfileCache.getInstance().getProfile(this.recipient.id);
                this.toField.setText(up.firstName + " " + up.lastName);
            }
        }

    }

    private void send() {
        String subject;
        switch (this.type) {
            case 1:
                // The subject is read first so an empty one can be replaced with a default
                // translated line. The recipient is checked before the body, so a missing
                // recipient is reported first.
                subject = this.titleField.text;
                if (this.recipient == null) {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please select user"), 0, null);
                    return;
                }

                if (this.textField.text != null && !this.textField.text.equals("")) {
                    if (this.titleField.text == null || this.titleField.text.equals("")) {
                        subject = Localizer.translate("Sent from Vklient");
                    }

                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().sendMessage(this.recipient.id, this.textField.text, subject, this);
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter message text"), 0, null);
                }
                break;
            case 2:
                if (this.textField.text != null && !this.textField.text.equals("")) {
                    if (this.titleField.text != null && !this.titleField.text.equals("")) {
                        MainCanvas.getInstance().setSplashVisible(true);
                        // The tags of the selected options in the two groups go to the server as
                        // read and comment privacy.
                        ApiClient.getInstance().createNote(this.titleField.text, this.textField.text, this.notePrivacy.getSelected().tag, this.commentPrivacy.getSelected().tag, this);
                    } else {
                        MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter note title"), 0, null);
                    }
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter note text"), 0, null);
                }
                break;
            case 3:
                if (this.textField.text != null && !this.textField.text.equals("")) {
                    if (this.titleField.text != null && !this.titleField.text.equals("")) {
                        MainCanvas.getInstance().setSplashVisible(true);
                        ApiClient.getInstance().editNote(this.note.id, this.titleField.text, this.textField.text, this.notePrivacy.getSelected().tag, this.commentPrivacy.getSelected().tag, this);
                    } else {
                        MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter note title"), 0, null);
                    }
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter note text"), 0, null);
                }
                break;
            case 4:
                if (this.textField.text != null && !this.textField.text.equals("")) {
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().addNoteComment(this.note.id, this.note.ownerId, "0", this.textField.text, this);
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter comment text"), 0, null);
                }
                break;
            case 5:
                if (this.textField.text != null && !this.textField.text.equals("")) {
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().addPhotoComment(this.profile.photoId, this.profile.ownerId, this.textField.text, this);
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter comment text"), 0, null);
                }
                break;
            case 6:
                if (this.textField.text != null && !this.textField.text.equals("")) {
                    MainCanvas.getInstance().setSplashVisible(true);
                    // The casts pick the postToWall overload that takes a ResourceKey and a
                    // DataListener.
                    ApiClient.getInstance().postToWall(this.recipient.id, this.textField.text, (ResourceKey) null, (DataListener) this);
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter message text"), 0, null);
                }
                break;
            case 7:
                if (this.textField.text != null && !this.textField.text.equals("")) {
                    MainCanvas.getInstance().setSplashVisible(true);
                    // The list item's title and subtitle go to the server as the target of the
                    // comment.
                    ApiClient.getInstance().addItemComment(this.item.title, this.item.subtitle, null, this.textField.text, this);
                } else {
                    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Please enter comment text"), 0, null);
                }
        }

    }

    public final void dispatchKey(int keyCode) {
        switch(keyCode) {
            // -6 sends, -7 pops the screen, and every other code, listed or not, goes to the base
            // class.
            case -6:
                this.send();
                return;
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
            default:
                super.dispatchKey(keyCode);
                return;
            case -7:
                ScreenStack.pop(true);
        }
    }

    public final void onCommand(Widget item) {
        // Each option has this screen as its listener, so a pressed option comes here and is
        // selected in whichever group holds it.
        if (item instanceof CheckItem) {
            CheckItem check = (CheckItem) item;
            if (this.notePrivacy != null && this.notePrivacy.contains(check)) {
                this.notePrivacy.select(check);
            } else if (this.commentPrivacy != null && this.commentPrivacy.contains(check)) {
                this.commentPrivacy.select(check);
            }
        }

    }

    public final void onObjectLoaded(String tag, ErrorInfo error) {
        // Any callback through this method is shown as an error, using the translated message from
        // error.
        MainCanvas.getInstance().showNewFormDefault(Localizer.translate(error.message), 1, null);
    }

    public final void onBytesLoaded(String tag, byte[] data) {
        // Pops the compose screen before forwarding, so the listener runs with the earlier screen
        // back on top.
        ScreenStack.pop(true);
        if (this.listener != null) {
            this.listener.onBytesLoaded(tag, data);
        }

    }

    public final void onShow() {
        MainCanvas mcv = MainCanvas.getInstance();
        // When the screen is shown again, only types 1 and 2 reset their title and soft-key labels
        // here.
        switch (this.type) {
            case 1:
                MainCanvas.getInstance().setTitle(Localizer.translate("New Message"));
                MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Send"), Localizer.translate("Back"));
                break;
            case 2:
                MainCanvas.getInstance().setTitle(Localizer.translate("New Note"));
                MainCanvas.getInstance().setSoftKeyLabels(Localizer.translate("Publish"), Localizer.translate("Back"));
        }

        mcv.setBackgroundEnabled(false);
        super.onShow();
    }

    public final void onHide() {
        super.onHide();
    }

    public final boolean isItemSelectable(TextEntryItem item) {
        if (item == this.toField) {
            // the recipient is picked from the friend list instead of typed
            FriendMenuScreen ffs = new FriendMenuScreen(ApiClient.getInstance().friends, this);
            ScreenStack.push(ffs, true);
            return false;
        } else {
            return true;
        }
    }

    public final void onItemSelected(TextEntryItem item, boolean shownVkbd) {
    }
}

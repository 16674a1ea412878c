/*
 * Builds and runs one input form whose layout, checks and server call all depend on the integer
 * mode: a private message, a new or edited note, a comment on a note, photo, wall post or video, a
 * wall post, or a new photo album. The constructors store the target for the mode and call
 * buildView, which lays out labels, text fields, radio-style privacy groups and an attach row in
 * one scrolling ItemList. prepare sets the title and soft-key labels, keyPressed sends one key to
 * submit and another to closing the screen, and submit checks the fields and starts an Api call
 * with this object as listener. onResponse closes the screen and passes the reply on to the
 * listener given at construction.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The class passes itself as listener to its own items, to the recipient field, to every Api call
 * and to the screens it pushes (the friend list and the attachment picker).
 */
public final class ProfileView extends BaseScreen implements ApiErrorListener, ScreenListener, ApiListener, AudioHandler {

    /**
     * 1 - New Message
     * 2 - Create Note
     * 3 - Edit Note
     * 4 - Note comment
     * 5 - Photo comment
     * 6 - Post to wall
     * 7 - Wall comment
     * 8 - Create photo album
     * 9 - Video comment
     */
    public int mode;
    /**
     * Message recipient in mode 1; mode 6 also reads its id as the wall owner when posting. Only
     * the constructors or setRecipient set it.
     */
    private Profile recipient;
    /**
     * Note being edited in mode 3, whose title, text and privacy values prefill the form, and the
     * note commented on in mode 4. submit reads its id in both modes, so those modes require a
     * non-null note.
     */
    private Group existingNote;
    /**
     * Photo commented on in mode 5; submit reads its id and ownerId.
     */
    private PhotoItem commentSource;
    /**
     * Wall post commented on in mode 7; submit reads its ownerId and id.
     */
    private Post commentTarget;
    /**
     * Target of a mode 9 comment. No constructor sets it, so the caller assigns it before submit
     * can run.
     */
    public Author photoTarget;
    /**
     * Chosen attachments keyed by ResponseType constants. encodeAttachments casts each recognised
     * key's value to the matching item type, so each value must match its key.
     */
    public Hashtable attachments;
    
    /**
     * Subject or title input; created only in modes 1, 2, 3 and 8.
     */
    private SearchBox titleField;
    /**
     * Main body input; each mode branch from 1 to 9 creates it.
     */
    private SearchBox textField;
    /**
     * Recipient display field, created only in mode 1; clicking it pushes a friend list (see
     * onFieldClicked).
     */
    private SearchBox toField;
    /**
     * Radio-style group for who may comment, built only in modes 2, 3 and 8. The selected box's
     * tag, 0 to 3, is the value sent to the API.
     */
    private OptionGroup commentPrivacy;
    /**
     * Radio-style group for who may read the note or view the album, built only in modes 2, 3 and
     * 8. Its selected tag is sent the same way as commentPrivacy's.
     */
    private OptionGroup readPrivacy;
    private ItemList form;
    /**
     * Receives the raw response after a successful submit; may be null.
     */
    public ApiErrorListener listener;

    /**
     * Leaves mode at 0 and builds nothing. A later buildView with mode 0 adds an empty form, since
     * no branch matches.
     */
    public ProfileView() {}

    /**
     * Stores the targets, then builds the form at once, so mode, recipient and existingNote must
     * be set before buildView reads them.
     */
    public ProfileView(int mode, Profile recipient, Group existingNote, PhotoItem commentSource, ApiErrorListener listener) {
        this.mode = mode;
        this.recipient = recipient;
        this.existingNote = existingNote;
        this.commentSource = commentSource;
        this.listener = listener;
        buildView();
    }

    public ProfileView(int mode, Profile recipient, ApiErrorListener listener) {
        this(mode, recipient, null, null, listener);
    }
    
    public ProfileView(int mode, Group existingNote, ApiErrorListener listener) {
        this(mode, null, existingNote, null, listener);
    }

    /**
     * buildView runs inside the delegated call, before commentTarget is assigned; only submit
     * reads commentTarget, so the layout is unaffected.
     */
    public ProfileView(int mode, Post commentTarget, ApiErrorListener listener) {
        this(mode, null, null, null, listener);
        this.commentTarget = commentTarget;
    }

    public ProfileView(int mode, ApiErrorListener listener) {
        this(mode, null, null, null, listener);
    }

    public ProfileView(int mode, PhotoItem commentSource, ApiErrorListener listener) {
        this(mode, null, null, commentSource, listener);
    }

    /**
     * Rebuilds the screen from scratch for the current mode. It removes the old children, clears
     * the loading indicator and collects the mode's items into a Vector in display order. It then
     * wraps them in one ItemList sized to the content area and focuses the first input. Index 2 of
     * the content bounds serves as the width and index 3 as the available height.
     */
    public final void buildView() {
        clearChildren();
        Display2.getInstance().setLoading(false);
        Display2 display = Display2.getInstance();
        int[] contentBounds = display.getContentBounds();
        Vector itemList = new Vector();
        
        if (mode == 1) {
            Label label = new Label(Strings.translate("To") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
            toField = new SearchBox(null);
            toField.listener = this;
            toField.setSize(contentBounds[2], -1);
            // Must run after toField exists, because setRecipient writes the recipient's name into
            // it; with a null recipient the field stays empty.
            setRecipient(recipient);
            Label label1 = new Label(Strings.translate("Subject") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
            titleField = new SearchBox(Strings.translate(Strings.translate("Subject") + ":"));
            titleField.display = FBMidlet.getDisplay();
            titleField.setSize(contentBounds[2], -1);
            Label label2 = new Label(Strings.translate("Message") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
            textField = new SearchBox(Strings.translate(Strings.translate("Message") + ":"));
            textField.display = FBMidlet.getDisplay();
            textField.setSize(contentBounds[2], -1);
            Object image = null;
            ItemView attachView;
            attachView = new ItemView(Icons.getIcon(Icons.ATTACH), Strings.translate("Attach"), null, contentBounds[2]);
            attachView.textColor = 2840698;
            attachView.labelFont = Theme.getInstance().titleFont;
            // Tag 16 marks this row as the attach action. onItemClicked matches the same value, so
            // both must change together.
            attachView.tag = 16;
            attachView.listener = this;
            attachView.measure();
            attachView.focusImage = attachView.createGradient(363765, 90086);
            itemList.addElement(label);
            itemList.addElement(toField);
            itemList.addElement(label1);
            itemList.addElement(titleField);
            itemList.addElement(label2);
            itemList.addElement(textField);
            itemList.addElement(attachView);
            // Resized last, once every other item has been measured, so the message box takes the
            // height that is left. With height 300, labels of 20, fields of 30 and an attach row
            // of 40, it gets 300-20-30-20-30-20-40-20 = 120.
            textField.setSize(contentBounds[2], contentBounds[3] - label.height - toField.height - label1.height - titleField.height - label2.height - attachView.height - 20);
        }
        else {
            // Modes 2 and 3 share one layout. The title, text and privacy fields are prefilled
            // from existingNote whenever it is non-null.
            if (mode == 2 || mode == 3) {
                Label label = new Label(Strings.translate("Title") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
                titleField = new SearchBox(Strings.translate(Strings.translate("Title") + ":"));
                titleField.display = FBMidlet.getDisplay();
                titleField.setSize(contentBounds[2], -1);
                if (existingNote != null) {
                    titleField.setText(Formatter.format(existingNote.title));
                }
                Label label1 = new Label(Strings.translate("Text") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
                textField = new SearchBox(Strings.translate(Strings.translate("Text") + ":"), 5, Theme.getInstance().boldFont, 0);
                textField.display = FBMidlet.getDisplay();
                textField.setSize(contentBounds[2], -1);
                if (existingNote != null) {
                    textField.setText(Formatter.format(existingNote.text));
                }
                Label label2 = new Label(Strings.translate("Who can read this note?"), contentBounds[2], Theme.getInstance().boldFont, 2110304);
                CheckBoxItem readEveryone = new CheckBoxItem(Strings.translate("All users"), false);
                // Tags 0 to 3 follow the order in which the boxes are added to the group, so
                // getItem(index) and getSelected().tag refer to the same positions.
                readEveryone.tag = 0;
                readEveryone.setSize(contentBounds[2], 0);
                readEveryone.listener = this;
                CheckBoxItem readFriends = new CheckBoxItem(Strings.translate("Only my friends"), false);
                readFriends.tag = 1;
                readFriends.setSize(contentBounds[2], 0);
                readFriends.listener = this;
                CheckBoxItem readFriendsOfFriends = new CheckBoxItem(Strings.translate("My friends and friends of friends"), false);
                readFriendsOfFriends.tag = 2;
                readFriendsOfFriends.setSize(contentBounds[2], 0);
                readFriendsOfFriends.listener = this;
                CheckBoxItem readOnlyMe = new CheckBoxItem(Strings.translate("Only me"), false);
                readOnlyMe.tag = 3;
                readOnlyMe.setSize(contentBounds[2], 0);
                readOnlyMe.listener = this;
                readPrivacy = new OptionGroup();
                readPrivacy.add(readEveryone);
                readPrivacy.add(readFriends);
                readPrivacy.add(readFriendsOfFriends);
                readPrivacy.add(readOnlyMe);
                // Parses the stored read privacy as an index into the group, so "2" selects the
                // third box (friends of friends). A non-number, a null value, or an index that
                // getItem or select does not accept all fall back to the first box.
                if (existingNote != null) {
                    try {
                        int privacy = Integer.parseInt(existingNote.readPrivacy);
                        CheckBoxItem readItem = readPrivacy.getItem(privacy);
                        if (!readPrivacy.select(readItem)) {
                            readPrivacy.select(readEveryone);
                        }
                    } catch (Exception ex) {
                        readPrivacy.select(readEveryone);
                    }
                }
                else {
                    readPrivacy.select(readEveryone);
                }
                Label label3 = new Label(Strings.translate("Who can leave comments on this note?"), contentBounds[2], Theme.getInstance().boldFont, 2110304);
                CheckBoxItem commentEveryone = new CheckBoxItem(Strings.translate("All users"), false);
                commentEveryone.tag = 0;
                commentEveryone.setSize(contentBounds[2], 0);
                commentEveryone.listener = this;
                CheckBoxItem commentFriends = new CheckBoxItem(Strings.translate("Only my friends"), false);
                commentFriends.tag = 1;
                commentFriends.setSize(contentBounds[2], 0);
                commentFriends.listener = this;
                CheckBoxItem commentFriendsOfFriends = new CheckBoxItem(Strings.translate("My friends and friends of friends"), false);
                commentFriendsOfFriends.tag = 2;
                commentFriendsOfFriends.setSize(contentBounds[2], 0);
                commentFriendsOfFriends.listener = this;
                CheckBoxItem commentOnlyMe = new CheckBoxItem(Strings.translate("Only me"), false);
                commentOnlyMe.tag = 3;
                commentOnlyMe.setSize(contentBounds[2], 0);
                commentOnlyMe.listener = this;
                commentPrivacy = new OptionGroup();
                commentPrivacy.add(commentEveryone);
                commentPrivacy.add(commentFriends);
                commentPrivacy.add(commentFriendsOfFriends);
                commentPrivacy.add(commentOnlyMe);
                // Same parsing and fallback as the read group, applied to the note's comment
                // privacy.
                if (existingNote != null) {
                    try {
                        int privacy = Integer.parseInt(existingNote.commentPrivacy);
                        CheckBoxItem commentItem = commentPrivacy.getItem(privacy);
                        if (!commentPrivacy.select(commentItem)) {
                            commentPrivacy.select(commentEveryone);
                        }
                    } catch (Exception ex) {
                        commentPrivacy.select(commentEveryone);
                    }
                }
                else {
                    commentPrivacy.select(commentEveryone);
                }
                // The order of the addElement calls is the on-screen order; each privacy label is
                // followed by its four boxes.
                itemList.addElement(label);
                itemList.addElement(titleField);
                itemList.addElement(label1);
                itemList.addElement(textField);
                itemList.addElement(label2);
                itemList.addElement(readEveryone);
                itemList.addElement(readFriends);
                itemList.addElement(readFriendsOfFriends);
                itemList.addElement(readOnlyMe);
                itemList.addElement(label3);
                itemList.addElement(commentEveryone);
                itemList.addElement(commentFriends);
                itemList.addElement(commentFriendsOfFriends);
                itemList.addElement(commentOnlyMe);
            }
            else {
                // Every comment mode shares one plain five-row text box; submit alone decides
                // which object receives the comment.
                if (mode == 4 || mode == 5 || mode == 7 || mode == 9) {
                    Label label = new Label(Strings.translate("Your Comment") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
                    textField = new SearchBox(Strings.translate(Strings.translate("Your Comment") + ":"));
                    textField.display = FBMidlet.getDisplay();
                    textField.setSize(contentBounds[2], -1);
                    itemList.addElement(label);
                    itemList.addElement(textField);
                    textField.setRows(5);
                }
                else {
                    if (mode == 6) {
                        Label label = new Label(Strings.translate("Message") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
                        textField = new SearchBox(Strings.translate(Strings.translate("Message") + ":"));
                        textField.display = FBMidlet.getDisplay();
                        textField.setSize(contentBounds[2], -1);
                        Object image = null;
                        ItemView attachView;
                        attachView = new ItemView(Icons.getIcon(Icons.ATTACH), Strings.translate("Attach"), null, contentBounds[2]);
                        attachView.textColor = 2840698;
                        attachView.labelFont = Theme.getInstance().titleFont;
                        attachView.tag = 16;
                        attachView.listener = this;
                        attachView.measure();
                        attachView.focusImage = attachView.createGradient(363765, 90086);
                        itemList.addElement(label);
                        itemList.addElement(textField);
                        itemList.addElement(attachView);
                        // Here the leftover height subtracts only the single label and the attach
                        // row, minus 8: height 300, a label of 20 and an attach row of 40 leave
                        // 232.
                        textField.setSize(contentBounds[2], contentBounds[3] - label.height - attachView.height - 8);
                    }
                    else {
                        // Album mode never prefills; both privacy groups start on their first box.
                        if (mode == 8) {
                            Label label = new Label(Strings.translate("Title") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
                            titleField = new SearchBox(Strings.translate(Strings.translate("Title") + ":"));
                            titleField.display = FBMidlet.getDisplay();
                            titleField.setSize(contentBounds[2], -1);
                            Label label1 = new Label(Strings.translate("Description") + ":", contentBounds[2], Theme.getInstance().boldFont, 2110304);
                            textField = new SearchBox(Strings.translate(Strings.translate("Description") + ":"), 5, Theme.getInstance().boldFont, 0);
                            textField.display = FBMidlet.getDisplay();
                            textField.setSize(contentBounds[2], -1);
                            Label label2 = new Label(Strings.translate("Who can view this photo album?"), contentBounds[2], Theme.getInstance().boldFont, 2110304);
                            CheckBoxItem viewEveryone = new CheckBoxItem(Strings.translate("All users"), false);
                            viewEveryone.tag = 0;
                            viewEveryone.setSize(contentBounds[2], 0);
                            viewEveryone.listener = this;
                            CheckBoxItem viewFriends = new CheckBoxItem(Strings.translate("Only my friends"), false);
                            viewFriends.tag = 1;
                            viewFriends.setSize(contentBounds[2], 0);
                            viewFriends.listener = this;
                            CheckBoxItem viewFriendsOfFriends = new CheckBoxItem(Strings.translate("My friends and friends of friends"), false);
                            viewFriendsOfFriends.tag = 2;
                            viewFriendsOfFriends.setSize(contentBounds[2], 0);
                            viewFriendsOfFriends.listener = this;
                            CheckBoxItem viewOnlyMe = new CheckBoxItem(Strings.translate("Only me"), false);
                            viewOnlyMe.tag = 3;
                            viewOnlyMe.setSize(contentBounds[2], 0);
                            viewOnlyMe.listener = this;
                            readPrivacy = new OptionGroup();
                            readPrivacy.add(viewEveryone);
                            readPrivacy.add(viewFriends);
                            readPrivacy.add(viewFriendsOfFriends);
                            readPrivacy.add(viewOnlyMe);
                            readPrivacy.select(viewEveryone);
                            Label label3 = new Label(Strings.translate("Who can comment on these photos?"), contentBounds[2], Theme.getInstance().boldFont, 2110304);
                            CheckBoxItem commentEveryone = new CheckBoxItem(Strings.translate("All users"), false);
                            commentEveryone.tag = 0;
                            commentEveryone.setSize(contentBounds[2], 0);
                            commentEveryone.listener = this;
                            CheckBoxItem commentFriends = new CheckBoxItem(Strings.translate("Only my friends"), false);
                            commentFriends.tag = 1;
                            commentFriends.setSize(contentBounds[2], 0);
                            commentFriends.listener = this;
                            CheckBoxItem commentFriendsOfFriends = new CheckBoxItem(Strings.translate("My friends and friends of friends"), false);
                            commentFriendsOfFriends.tag = 2;
                            commentFriendsOfFriends.setSize(contentBounds[2], 0);
                            commentFriendsOfFriends.listener = this;
                            CheckBoxItem commentOnlyMe = new CheckBoxItem(Strings.translate("Only me"), false);
                            commentOnlyMe.tag = 3;
                            commentOnlyMe.setSize(contentBounds[2], 0);
                            commentOnlyMe.listener = this;
                            commentPrivacy = new OptionGroup();
                            commentPrivacy.add(commentEveryone);
                            commentPrivacy.add(commentFriends);
                            commentPrivacy.add(commentFriendsOfFriends);
                            commentPrivacy.add(commentOnlyMe);
                            commentPrivacy.select(commentEveryone);
                            itemList.addElement(label);
                            itemList.addElement(titleField);
                            itemList.addElement(label1);
                            itemList.addElement(textField);
                            itemList.addElement(label2);
                            itemList.addElement(viewEveryone);
                            itemList.addElement(viewFriends);
                            itemList.addElement(viewFriendsOfFriends);
                            itemList.addElement(viewOnlyMe);
                            itemList.addElement(label3);
                            itemList.addElement(commentEveryone);
                            itemList.addElement(commentFriends);
                            itemList.addElement(commentFriendsOfFriends);
                            itemList.addElement(commentOnlyMe);
                        }
                    }
                }
            }
        }
        Item[] items = new Item[itemList.size()];
        // ItemList takes an Item array, so the collected Vector is copied into one of the same
        // size.
        itemList.copyInto(items);
        form = new ItemList(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 4, items);
        addChild(form);
        // Mode 8 starts on the title because the album title is the only field it requires; every
        // other mode starts on the body text.
        if (textField != null && mode != 8) {
            form.focusChild(textField);
        } 
        if (titleField != null && mode == 8) {
            form.focusChild(titleField);
        }
    }
    
    /**
     * Turns the attachment map into one comma-separated string, each entry being the ResponseType
     * key followed by ownerId, an underscore and id. Keys are written in the fixed order photo,
     * author, profile, document, whatever order they were added in, and other keys are ignored. A
     * photo with ownerId 5 and id 7 plus a document with ownerId 5 and id 9 gives the photo key,
     * "5_7,", the document key and "5_9". Returns null for a null or empty map, which submit
     * treats as having no attachment.
     */
    private String encodeAttachments() {
        String attVal = null;
        if (attachments != null && !attachments.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            
            Object obj;
            if ((obj = attachments.get(ResponseType.PHOTO)) != null) {
                PhotoItem photo = (PhotoItem)obj;
                buffer.append(ResponseType.PHOTO);
                buffer.append(photo.ownerId);
                buffer.append("_").append(photo.id);
                buffer.append(",");
            }
            
            if ((obj = attachments.get(ResponseType.AUTHOR)) != null) {
                Author author = (Author)obj;
                buffer.append(ResponseType.AUTHOR);
                buffer.append(author.ownerId);
                buffer.append("_").append(author.id);
                buffer.append(",");
            }
            
            if ((obj = attachments.get(ResponseType.PROFILE)) != null) {
                Profile2 profile = (Profile2)obj;
                buffer.append(ResponseType.PROFILE);
                buffer.append(profile.ownerId);
                buffer.append("_").append(profile.id);
                buffer.append(",");
            }
            
            if ((obj = attachments.get(ResponseType.DOCUMENT)) != null) {
                DocumentInfo info = (DocumentInfo)obj;
                buffer.append(ResponseType.DOCUMENT);
                buffer.append(info.ownerId);
                buffer.append("_").append(info.id);
                buffer.append(",");
            }
            
            // Drops the comma appended after the last entry.
            buffer.deleteCharAt(buffer.length() - 1);
            attVal = buffer.toString();
        }
        return attVal;
    }
    
    /**
     * Checks the inputs the current mode requires. If one is missing it shows a dialog and returns
     * without sending a request. Otherwise it turns on the loading indicator and starts one Api
     * call with this as listener, so the result arrives in onResponse or onError. Modes outside 1
     * to 9 do nothing.
     */
    private void submit() {
        switch (mode) {
            case 1: {
                String title = titleField.text;
                // Encoded before the checks because the text check needs to know whether an
                // attachment exists.
                String attachStr = encodeAttachments();
                
                if (recipient == null) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please select user"), 0, null);
                    return;
                }
                
                // An attachment alone is enough; the message text may be empty only when attachStr
                // is non-null.
                if (attachStr == null && (textField.text == null || textField.text.equals(""))) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter message text"), 0, null);
                    return;
                }
                // An empty subject is replaced with a fixed translated default rather than
                // rejected.
                if (titleField.text == null || titleField.text.equals("")) {
                    title = Strings.translate("Sent from Vklient");
                }
                Display2.getInstance().setLoading(true);
                Api.getInstance().sendMessage(recipient.id, null, textField.text, attachStr, 
                        null, title, 0, this);
                break;
            }
            case 2: {
                if (textField.text == null || textField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter note text"), 0, null);
                    return;
                }
                if (titleField.text == null || titleField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter note title"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                // Privacy goes out as the selected box's tag, 0 to 3.
                Api.getInstance().addNote(titleField.text, textField.text, readPrivacy.getSelected().tag, commentPrivacy.getSelected().tag, this);
                break;
            }
            case 3: {
                if (textField.text == null || textField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter note text"), 0, null);
                    return;
                }
                if (titleField.text == null || titleField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter note title"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                Api.getInstance().editNote(existingNote.id, titleField.text, textField.text, readPrivacy.getSelected().tag, commentPrivacy.getSelected().tag, this);
                break;
            }
            case 4: {
                if (textField.text == null || textField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter comment text"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                // Mode 4 also reads existingNote, so the note-comment screen must be built with
                // the note.
                Api.getInstance().createNoteComment(existingNote.id, existingNote.ownerId, "0", textField.text, this);
                break;
            }
            case 5: {
                if (textField.text == null || textField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter comment text"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                Api.getInstance().createPhotoComment(commentSource.id, commentSource.ownerId, textField.text, this);
                break;
            }
            case 6: {
                String attachStr = encodeAttachments();
                if (attachStr == null && (textField.text == null || textField.text.equals(""))) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter message text"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                // Reads recipient.id as the wall to post on, so mode 6 requires a recipient.
                Api.getInstance().postToWall(recipient.id, textField.text, attachStr, this);
                break;
            }
            case 7: {
                if (textField.text == null || textField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter comment text"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                Api.getInstance().addWallComment(commentTarget.ownerId, commentTarget.id, null, textField.text, this);
                break;
            }
            case 8: {
                if (titleField.text == null || titleField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter album title"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                // The description is optional here; only the title is checked.
                Api.getInstance().createAlbum(titleField.text, readPrivacy.getSelected().tag, commentPrivacy.getSelected().tag, textField.text, this);
                break;
            }
            case 9: {
                if (textField.text == null || textField.text.equals("")) {
                    Display2.getInstance().showDialogDefault(Strings.translate("Please enter comment text"), 0, null);
                    return;
                }
                Display2.getInstance().setLoading(true);
                // Comments on photoTarget, which the caller assigns directly.
                Api.getInstance().createVideoComment(photoTarget.id, photoTarget.ownerId, textField.text, this);
                break;
            }
        }
    }
    
    /**
     * Key code -7 closes the screen without sending and -6 runs submit; every other code goes to
     * the base class.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7: {
                Navigator.pop(true);
                break;
            }
            case -6: {
                submit();
                break;
            }
            default: {
                super.keyPressed(keyCode);
                break;
            }
        }
    }
    
    /**
     * A checkbox click selects that box in whichever privacy group owns it, checking the read
     * group first; each group is built from its own boxes, so a box belongs to only one group. Any
     * other item tagged 16, the attach row, opens the attachment picker with this as listener. In
     * mode 6 the picker's mode is set to 2 before its buildView runs.
     */
    public final void onItemClicked(Item item) {
        if (item instanceof CheckBoxItem) {
            CheckBoxItem checkbox = (CheckBoxItem)item;
            if (readPrivacy != null && readPrivacy.contains(checkbox)) {
                readPrivacy.select(checkbox);
                return;
            }
            else if (commentPrivacy != null && commentPrivacy.contains(checkbox)) {
                commentPrivacy.select(checkbox);
                return;
            }
        }
        else {
            if (item.tag == 16) {
                ProfileRequest pic;
                (pic = new ProfileRequest()).listener = this;
                if (mode == 6) {
                    pic.mode = 2;
                }
                pic.buildView();
                Navigator.push(pic, true);
                return;
            }
        }
    }
    
    /**
     * Shows the server's message in a dialog and leaves the form open, so the user can edit it and
     * send again.
     */
    public final void onError(String RequestKey, ApiError error) {
        Display2.getInstance().showDialogDefault(Strings.translate(error.message), 1, null);
    }
    
    /**
     * Closes this form first, then hands the request key and response unchanged to the caller's
     * listener.
     */
    public final void onResponse(String RequestKey, byte[] response) {
        Navigator.pop(true);
        if (listener != null) {
            listener.onResponse(RequestKey, response);
        }
    }
    
    /**
     * Sets the title and the two soft-key labels for modes 1 to 9. The second label is always
     * Back, and the first names the action that submit performs.
     */
    public final void prepare() {
        Display2.getInstance();
        switch (mode) {
            case 1: {
                Display2.getInstance().setTitle(Strings.translate("New Message"));
                Display2.getInstance().setSoftKeyLabels(Strings.translate("Send"), Strings.translate("Back"));
                break;
            }
            case 2: case 3: {
                if (mode == 2) {
                    Display2.getInstance().setTitle(Strings.translate("New Note"));
                    Display2.getInstance().setSoftKeyLabels(Strings.translate("Publish"), Strings.translate("Back"));
                }
                else if (mode == 3) {
                    Display2.getInstance().setTitle(Strings.translate("Edit Note"));
                    Display2.getInstance().setSoftKeyLabels(Strings.translate("Save"), Strings.translate("Back"));
                }
                break;
            }
            case 4: case 5: case 7: case 9: {
                Display2.getInstance().setTitle(Strings.translate("New Comment"));
                Display2.getInstance().setSoftKeyLabels(Strings.translate("Add Comment"), Strings.translate("Back"));
                break;
            }
            case 6: {
                Display2.getInstance().setTitle(Strings.translate("New Post"));
                Display2.getInstance().setSoftKeyLabels(Strings.translate("Send"), Strings.translate("Back"));
                break;
            }
            case 8: {
                Display2.getInstance().setTitle(Strings.translate("Create Album"));
                Display2.getInstance().setSoftKeyLabels(Strings.translate("Create Album"), Strings.translate("Back"));
                break;
            }
        }
    }
    
    /**
     * Text changes need no handling; the interface requires the method.
     */
    public final void onTextChanged(SearchBox sender, boolean textDeleted) {
        
    }
    
    /**
     * Clicking the recipient field pushes a friend list with this as its listener and returns
     * false; any other field returns true.
     */
    public final boolean onFieldClicked(SearchBox sender) {
        if (sender == toField) {
            FriendsScreen friendsScreen = new FriendsScreen(Api.getInstance().settings, this);
            Navigator.push(friendsScreen, true);
            return false;
        }
        return true;
    }

    /**
     * Stores the recipient and shows its full name in the To field. When the first or last name is
     * missing, both are taken from the profile cache by id. toField is created only in mode 1, the
     * only mode whose buildView calls this.
     */
    public final void setRecipient(Profile recipient) {
        this.recipient = recipient;
        if (recipient != null) {
            if (recipient.firstName == null || recipient.lastName == null) {
                Profile profile = ProfileCache.getInstance().getProfile(recipient.id);
                toField.setText(profile.firstName + " " + profile.lastName);
            }
            else {
                toField.setText(recipient.firstName + " " + recipient.lastName);
            }
        }
    }

    /**
     * Receives the picker's selection as an Object and casts it to Hashtable, so only a Hashtable
     * or null may be passed in; encodeAttachments reads it at submit time.
     */
    public final void setAttachments(Object attachments) {
        this.attachments = (Hashtable)attachments;
    }

}

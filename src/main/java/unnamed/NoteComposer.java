/*
 * Builds and runs a compose form whose layout, checks and network request all depend on the
 * integer type: 1 a message to a friend or chat, 2 and 3 creating or editing a note, 4, 5, 7 and 9
 * comments, 6 a wall post, 8 a new photo album and 10 a status. The caller sets type and the
 * matching context fields, and reset then builds the labelled inputs into one VerticalScrollView.
 * Field callbacks copy typed text into toName, subject and message, and onAction takes results
 * from the friend picker and the attachments screen. Key -6 runs send, which checks the input and
 * calls VkApiClient with this object as listener. onData then closes the screen and forwards the
 * response to listener, while onError shows the error text.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NoteComposer extends ComponentContainer implements ApiListener, ItemCallback, ItemFilter, ActionListener
{

    /**
     * Selects the form built in reset, the check and API call in send and the title in onHide, so
     * it must be set before reset. Values outside 1 to 10 give an empty form, no request and an
     * empty title.
     */
    public int type;
    /**
     * Text of the attachment button: the translated label, plus the count when attachments is set,
     * for example " (2) " with two entries. onAction calls it again after the list changes.
     */
    private String attachmentLabel()
    {
        String text = Localizer.translate("Attachment");

        if (attachments != null)
        {
            text += " (" + attachments.length + ") ";
        }
        return text;
    }


    /**
     * Holds every item built by reset; onAction finds the attachment button through it.
     */
    private VerticalScrollView itemForm;
    /**
     * The ids given on creation are what the callbacks below test to tell fields apart: 17 title
     * or subject, 19 recipient, 18 message box, 16 attachment button.
     */
    private TextInputItem subjectField;
    private TextInputItem toField;
    private TextBoxItem messageField;
    /**
     * Built only for types 2, 3 and 8; send reads the selected ids of both groups for those types.
     */
    private SelectionGroup privacyGroup;
    private SelectionGroup commentsGroup;
    private TwoPartItem attachmentButton;



    /**
     * Context set by the caller before reset: friend or chat for type 1, friend for 6, note for 3
     * and 4 (optional for 2), photo for 5, video for 7 and event for 9. send reads the one its
     * type needs directly, so that field must be non-null.
     */
    public TextEntry chat;
    public User friend;
    public Note note;
    public Article photo;
    public RecordData video;
    public VideoInfo event;
    /**
     * Replaced as a whole by onAction with command 64; null means nothing is attached.
     */
    private AttachmentType[] attachments;
    /**
     * Receives the successful response after this screen has been popped.
     */
    public ApiListener listener;

    public void reset()
    {
        // The container's own reset runs first, then a new item list is built from scratch for the
        // current type.
        super.reset();

        GameScreen gameScreen = GameScreen.getInstance();
        // The four clip values bound the scroll view; clip[2] also sets the width of the message
        // box.
        int[] clip = gameScreen.getClipArea();

        Vector itemList = new Vector();

        switch (type)
        {
            // Message form: recipient, subject, message box and attachment button.
            case 1:

                WrappedTextItem toLabel = DialogFactory.createCaption(Localizer.translate("To") + ":");

                toField = DialogFactory.createTextInput(toName, Localizer.translate("To") + ":",
                        19, this);

                // toField must already exist here, because onAction writes the recipient name into
                // it. A preset friend takes priority over a preset chat.
                if (friend != null)
                {
                    onAction(friend, 16);
                }
                else if (chat != null)
                {
                    onAction(chat, 256);
                }

                WrappedTextItem subjectLabel =
                        DialogFactory.createCaption(Localizer.translate("Subject") + ":");

                subjectField = DialogFactory.createTextInput(subject, Localizer.translate("Subject") + ":",
                        17, this);

                WrappedTextItem messageLabel =
                        DialogFactory.createCaption(Localizer.translate("Message") + ":");

                messageField = DialogFactory.createTextBox(message, Localizer.translate("Message") + ":",
                        18, this);

                attachmentButton = new MenuEntry(attachmentLabel(), Icons.getIcon(Icons.ATTACHMENT_ICON),
                        16, this);

                itemList.addElement(toLabel);
                itemList.addElement(toField);
                itemList.addElement(subjectLabel);
                itemList.addElement(subjectField);
                itemList.addElement(messageLabel);
                itemList.addElement(messageField);
                itemList.addElement(attachmentButton);

                // The box is made full clip width and five times its single-line height, then
                // rewrapped to that width.
                messageField.setSize(clip[2], messageField.height * 5);
                messageField.wrapText();
                break;

            // Note form, shared by creating (2) and editing (3); only editing needs note, and both
            // need the two privacy groups.
            case 2:
            case 3:

                WrappedTextItem noteTitleLabel =
                        DialogFactory.createCaption(Localizer.translate("Title") + ":");

                String noteTitle = "";

                // Text already held in subject wins over the note's stored title, which is used
                // only when subject is null or empty, after HtmlParser.stripHtml.
                if (subject != null && subject.length() > 0)
                {
                    noteTitle = subject;
                }
                else if (note != null)
                {
                    noteTitle = HtmlParser.stripHtml(note.title);
                }

                subjectField = DialogFactory.createTextInput(noteTitle, Localizer.translate("Title") + ":",
                        17, this);

                WrappedTextItem noteMessageLabel =
                        DialogFactory.createCaption(Localizer.translate("Text") + ":");

                // Same rule for the body, and the note's text is stored back into message so later
                // callbacks start from it.
                if ((message == null || message.length() == 0) && note != null)
                {
                    message = HtmlParser.stripHtml(note.text);
                }

                messageField = DialogFactory.createTextBox(message, Localizer.translate("Text") + ":",
                        18, this);

                WrappedTextItem privacyLabel =
                        DialogFactory.createCaption(Localizer.translate("Who can read this note?") + ":");


                // Four options created with the values 0 to 3; accept routes each tap to the group
                // that holds the item.
                CheckableTextItem privacyAll = DialogFactory.createCheckableItem(Localizer.translate("All users"),
                        false, 0, this);

                CheckableTextItem privacyFriends = DialogFactory.createCheckableItem(Localizer.translate("Only my friends"),
                        false, 1, this);

                CheckableTextItem privacyFriendsOfFriends =
                        DialogFactory.createCheckableItem(Localizer.translate("My friends and friends of friends"),
                                false, 2, this);

                CheckableTextItem privacyOnlyMe = DialogFactory.createCheckableItem(Localizer.translate("Only me"),
                        false, 3, this);

                privacyGroup = new SelectionGroup();
                privacyGroup.addItem(privacyAll);
                privacyGroup.addItem(privacyFriends);
                privacyGroup.addItem(privacyFriendsOfFriends);
                privacyGroup.addItem(privacyOnlyMe);

                // For an existing note the privacy string is parsed and the matching option looked
                // up. A failed select or any exception falls back to All users: "2" looks up
                // findByKind(2), while "abc" makes parseInt throw and All users is selected.
                if (note != null)
                {
                    try
                    {
                        int visibilityType = Integer.parseInt(note.privacy);
                        CheckableTextItem item = privacyGroup.findByKind(visibilityType);

                        if (!privacyGroup.select(item))
                        {
                            privacyGroup.select(privacyAll);
                        }
                    }
                    catch (Exception e)
                    {
                        privacyGroup.select(privacyAll);
                    }
                }
                else
                {
                    privacyGroup.select(privacyAll);
                }

                WrappedTextItem commentsPrivacyLabel =
                        DialogFactory.createCaption(Localizer.translate("Who can leave comments on this note?") + ":");


                CheckableTextItem commentsAll = DialogFactory.createCheckableItem(Localizer.translate("All users"),
                        false, 0, this);

                CheckableTextItem commentsFriends = DialogFactory.createCheckableItem(Localizer.translate("Only my friends"),
                        false, 1, this);

                CheckableTextItem commentsFriendsOfFriends =
                        DialogFactory.createCheckableItem(Localizer.translate("My friends and friends of friends"),
                                false, 2, this);

                CheckableTextItem commentsOnlyMe =
                        DialogFactory.createCheckableItem(Localizer.translate("Only me"),
                                false, 3, this);

                commentsGroup = new SelectionGroup();
                commentsGroup.addItem(commentsAll);
                commentsGroup.addItem(commentsFriends);
                commentsGroup.addItem(commentsFriendsOfFriends);
                commentsGroup.addItem(commentsOnlyMe);

                // Same parsing and fallback for comment privacy, read from note.commentPrivacy.
                if (note != null)
                {
                    try
                    {
                        int commentsType = Integer.parseInt(note.commentPrivacy);
                        CheckableTextItem item = commentsGroup.findByKind(commentsType);

                        if (!commentsGroup.select(item))
                        {
                            commentsGroup.select(commentsAll);
                        }
                    }
                    catch (Exception e)
                    {
                        commentsGroup.select(commentsAll);
                    }
                }
                else
                {
                    commentsGroup.select(commentsAll);
                }

                itemList.addElement(noteTitleLabel);
                itemList.addElement(subjectField);
                itemList.addElement(noteMessageLabel);
                itemList.addElement(messageField);
                itemList.addElement(privacyLabel);
                itemList.addElement(privacyAll);
                itemList.addElement(privacyFriends);
                itemList.addElement(privacyFriendsOfFriends);
                itemList.addElement(privacyOnlyMe);
                itemList.addElement(commentsPrivacyLabel);
                itemList.addElement(commentsAll);
                itemList.addElement(commentsFriends);
                itemList.addElement(commentsFriendsOfFriends);
                itemList.addElement(commentsOnlyMe);

                messageField.setSize(clip[2], messageField.height * 5);
                messageField.wrapText();
                break;

            // Types 4, 5, 7 and 9 share one layout, a single comment box; they differ only in the
            // request send makes.
            case 4:
            case 5:
            case 7:
            case 9:

                WrappedTextItem noteCommentLabel =
                        DialogFactory.createCaption(Localizer.translate("Your Comment") + ":");
                messageField = DialogFactory.createTextBox(message, Localizer.translate("Your Comment") + ":",
                        18, this);

                itemList.addElement(noteCommentLabel);
                itemList.addElement(messageField);

                messageField.setSize(clip[2], messageField.height * 5);
                messageField.wrapText();
                break;

            // Wall post: message box and attachment button, with no subject.
            case 6:

                WrappedTextItem postAuthorLabel =
                        DialogFactory.createCaption(Localizer.translate("Message") + ":");

                messageField = DialogFactory.createTextBox(message, Localizer.translate("Message") + ":",
                        18, this);

                attachmentButton = new MenuEntry(attachmentLabel(), Icons.getIcon(Icons.ATTACHMENT_ICON),
                        16, this);

                itemList.addElement(postAuthorLabel);
                itemList.addElement(messageField);
                itemList.addElement(attachmentButton);

                messageField.setSize(clip[2], messageField.height * 5);
                messageField.wrapText();
                break;

            // Album form: title, description and both groups preset to All users; unlike the other
            // forms, its message box is not resized.
            case 8:

                WrappedTextItem albumTitleLabel =
                        DialogFactory.createCaption(Localizer.translate("Title") + ":");

                subjectField = DialogFactory.createTextInput(subject, Localizer.translate("Title") + ":",
                        17, this);

                WrappedTextItem albumMessageLabel =
                        DialogFactory.createCaption(Localizer.translate("Description") + ":");

                messageField = DialogFactory.createTextBox(message, Localizer.translate("Description") + ":",
                        18, this);

                WrappedTextItem albumPrivacyLabel =
                        DialogFactory.createCaption(Localizer.translate("Who can view this photo album?") + ":");


                CheckableTextItem albumPrivacyAll = DialogFactory.createCheckableItem(Localizer.translate("All users"),
                        false, 0, this);

                CheckableTextItem albumPrivacyFriends = DialogFactory.createCheckableItem(Localizer.translate("Only my friends"),
                        false, 1, this);

                CheckableTextItem albumPrivacyFriendsOfFriends =
                        DialogFactory.createCheckableItem(Localizer.translate("My friends and friends of friends"),
                                false, 2, this);

                CheckableTextItem albumPrivacyOnlyMe = DialogFactory.createCheckableItem(Localizer.translate("Only me"),
                        false, 3, this);

                privacyGroup = new SelectionGroup();
                privacyGroup.addItem(albumPrivacyAll);
                privacyGroup.addItem(albumPrivacyFriends);
                privacyGroup.addItem(albumPrivacyFriendsOfFriends);
                privacyGroup.addItem(albumPrivacyOnlyMe);
                privacyGroup.select(albumPrivacyAll);

                WrappedTextItem albumCommentsPrivacyLabel =
                        DialogFactory.createCaption(Localizer.translate("Who can comment on these photos?") + ":");


                CheckableTextItem albumCommentsAll = DialogFactory.createCheckableItem(Localizer.translate("All users"),
                        false, 0, this);

                CheckableTextItem albumCommentsFriends = DialogFactory.createCheckableItem(Localizer.translate("Only my friends"),
                        false, 1, this);

                CheckableTextItem albumCommentsFriendsOfFriends =
                        DialogFactory.createCheckableItem(Localizer.translate("My friends and friends of friends"),
                                false, 2, this);

                CheckableTextItem albumCommentsOnlyMe =
                        DialogFactory.createCheckableItem(Localizer.translate("Only me"),
                                false, 3, this);

                commentsGroup = new SelectionGroup();
                commentsGroup.addItem(albumCommentsAll);
                commentsGroup.addItem(albumCommentsFriends);
                commentsGroup.addItem(albumCommentsFriendsOfFriends);
                commentsGroup.addItem(albumCommentsOnlyMe);
                commentsGroup.select(albumCommentsAll);

                itemList.addElement(albumTitleLabel);
                itemList.addElement(subjectField);
                itemList.addElement(albumMessageLabel);
                itemList.addElement(messageField);
                itemList.addElement(albumPrivacyLabel);
                itemList.addElement(albumPrivacyAll);
                itemList.addElement(albumPrivacyFriends);
                itemList.addElement(albumPrivacyFriendsOfFriends);
                itemList.addElement(albumPrivacyOnlyMe);
                itemList.addElement(albumCommentsPrivacyLabel);
                itemList.addElement(albumCommentsAll);
                itemList.addElement(albumCommentsFriends);
                itemList.addElement(albumCommentsFriendsOfFriends);
                itemList.addElement(albumCommentsOnlyMe);

                break;

            // Status form: a single message box.
            case 10:

                WrappedTextItem statusLabel =
                        DialogFactory.createCaption(Localizer.translate("Your Status") + ":");
                messageField = DialogFactory.createTextBox(message, Localizer.translate("Your Status") + ":",
                        18, this);

                itemList.addElement(statusLabel);
                itemList.addElement(messageField);

                messageField.setSize(clip[2], messageField.height * 5);
                messageField.wrapText();
                break;
        }

        ListItem[] items = new ListItem[itemList.size()];
        itemList.copyInto(items);

        itemForm = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 2, items);
        addChild(itemForm);

        // Every form that has a message box focuses it, except the album form, which focuses its
        // title field instead.
        if (messageField != null && type != 8)
        {
            itemForm.requestFocus(messageField);
        }

        if (subjectField != null && type == 8)
        {
            itemForm.requestFocus(subjectField);
        }
    }

    /**
     * Builds the comma-separated attachment string for sendMessage and postToWall. Each entry is
     * its AttachmentType constant followed by ownerId, an underscore and the item id; entries with
     * a null payload or another type are skipped. Example: a photo owned by 5 with id 7 and a
     * document owned by 5 with id 9 give AttachmentType.PHOTO + "5_7," + AttachmentType.DOC +
     * "5_9,", and the trailing comma is then removed. Returns null when attachments is null or
     * nothing was appended.
     */
    private String attachmentsString()
    {
        String str = null;

        if (attachments != null)
        {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < attachments.length; i++)
            {
                AttachmentType at = attachments[i];

                if (at.type.equals(AttachmentType.PHOTO))
                {
                    Article photo = (Article) at.payload;

                    if (photo != null)
                    {
                        sb.append(AttachmentType.PHOTO);
                        sb.append(photo.ownerId);
                        sb.append("_");
                        sb.append(photo.photoId);

                        sb.append(",");
                    }
                }
                else if (at.type.equals(AttachmentType.VIDEO))
                {
                    VideoInfo video = (VideoInfo) at.payload;

                    if (video != null)
                    {
                        sb.append(AttachmentType.VIDEO);
                        sb.append(video.ownerId);
                        sb.append("_");
                        sb.append(video.videoId);

                        sb.append(",");
                    }
                }
                else if (at.type.equals(AttachmentType.AUDIO))
                {
                    TrackInfo tr = (TrackInfo) at.payload;

                    if (tr != null)
                    {
                        sb.append(AttachmentType.AUDIO);
                        sb.append(tr.ownerId);
                        sb.append("_");
                        sb.append(tr.audioId);

                        sb.append(",");
                    }
                }
                else if (at.type.equals(AttachmentType.DOC))
                {
                    DocumentInfo mi = (DocumentInfo) at.payload;

                    if (mi != null)
                    {
                        sb.append(AttachmentType.DOC);
                        sb.append(mi.ownerId);
                        sb.append("_");
                        sb.append(mi.id);

                        sb.append(",");
                    }
                }
            }

            // Only reached with at least one entry, so the last character is the comma appended
            // after it.
            if (sb.length() > 0)
            {
                sb.deleteCharAt(sb.length() - 1);

                str = sb.toString();
            }
        }

        return str;
    }

    /**
     * Checks the input for the current type, shows a translated message and returns before any
     * request when a check fails. Otherwise it shows the progress indicator and starts one
     * VkApiClient call with this as listener, so the result comes back through onData or onError.
     */
    private void send()
    {
        String subj;
        String attachmentsStr;

        switch (type)
        {
            case 1:

                subj = subjectField.text;
                attachmentsStr = attachmentsString();


                // A recipient is required before anything else is checked.
                if (friend == null && chat == null)
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please select user"), 0,
                            null);
                    return;
                }

                // An empty message is accepted only when at least one attachment entry was built.
                if (attachmentsStr == null && (messageField.text == null || messageField.text.equals("")))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter message text"),
                            0, null);
                    return;
                }

                // An empty subject is replaced by a translated default line rather than rejected.
                if (subjectField.text == null || subjectField.text.equals(""))
                {
                    subj = Localizer.translate("Sent from Vklient");
                }

                if (friend != null)
                {
                    GameScreen.getInstance().setProgressVisible(true);
                    VkApiClient.getInstance().sendMessage(friend.id, null, messageField.text,
                            attachmentsStr, null, subj, 0, this);
                }
                else
                {
                    // A chat is addressed by its title with last argument 1, a friend by id with
                    // 0. A chat with a null title sends nothing and leaves progress hidden.
                    if (chat != null && chat.title != null)
                    {
                        GameScreen.getInstance().setProgressVisible(true);
                        VkApiClient.getInstance().sendMessage(null, chat.title, messageField.text,
                                attachmentsStr, null, subj, 1, this);
                    }
                }
                break;

            case 2:

                // Notes need both text and title; the ids of the two selected privacy options go
                // along with them.
                if (messageField.text == null || messageField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter note text"),
                            0, null);
                    return;
                }

                if (subjectField.text == null || subjectField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter note title"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().addNote(subjectField.text, messageField.text,
                        privacyGroup.findSelected().id, commentsGroup.findSelected().id, this);
                break;

            case 3:

                if (messageField.text == null || messageField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter note text"),
                            0, null);
                    return;
                }

                if (subjectField.text == null || subjectField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter note title"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                // The note's noteId identifies which note is edited, so note must be set for type
                // 3.
                VkApiClient.getInstance().editNote(note.noteId, subjectField.text, messageField.text,
                        privacyGroup.findSelected().id, commentsGroup.findSelected().id, this);
                break;

            case 4:

                if (messageField.text == null || messageField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter comment text"),
                            0, null);
                    return;
                }

                // A comment must be at least two characters; a single character is rejected with
                // its own message.
                if (messageField.text.length() < 2)
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Your comment is too short"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                // The note's uid is sent as owner, with ownerId used when uid is null.
                String uid = note.uid;

                if (uid == null)
                {
                    uid = note.ownerId;
                }

                VkApiClient.getInstance().createNoteComment(note.noteId, uid, null, messageField.text, this);
                break;

            case 5:

                if (messageField.text == null || messageField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter comment text"),
                            0, null);
                    return;
                }

                if (messageField.text.length() < 2)
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Your comment is too short"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().createPhotoComment(photo.photoId, photo.ownerId, messageField.text, this);
                break;

            case 6:

                attachmentsStr = attachmentsString();

                if (attachmentsStr == null && (messageField.text == null || messageField.text.equals("")))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter message text"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                // Posts to the wall of friend.id, so friend must be set for type 6.
                VkApiClient.getInstance().postToWall(friend.id, messageField.text, attachmentsStr, this);
                break;


            case 7:

                if (messageField.text == null || messageField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter comment text"),
                            0, null);
                    return;
                }

                if (messageField.text.length() < 2)
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Your comment is too short"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                // Replies to the post identified by video.postId and video.ownerId.
                VkApiClient.getInstance().addWallComment(video.postId, video.ownerId, null,
                        messageField.text, this);
                break;


            case 8:

                // An album title is required.
                if (subjectField.text == null || subjectField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter album title"),
                            0, null);
                    return;
                }

                String desc = messageField.text;
                // An empty description is replaced by a translated default line.
                if (messageField.text == null || messageField.text.equals(""))
                {
                    desc = Localizer.translate("Posted from Vklient");
                }

                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().createAlbum(subjectField.text, privacyGroup.findSelected().id,
                        commentsGroup.findSelected().id, desc, this);
                break;


            case 9:

                if (messageField.text == null || messageField.text.equals(""))
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Please enter comment text"),
                            0, null);
                    return;
                }

                if (messageField.text.length() < 2)
                {
                    GameScreen.getInstance().showNewScreen(Localizer.translate("Your comment is too short"),
                            0, null);
                    return;
                }

                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().createVideoComment(event.videoId, event.ownerId, messageField.text, this);
                break;


            case 10:
                GameScreen.getInstance().setProgressVisible(true);
                // Status has no checks: a null message is sent as an empty string.
                VkApiClient.getInstance().setStatus(messageField.text == null ? "" : messageField.text, this);
                break;
        }
    }

    /**
     * -6 starts send and -7 pops this screen; every other code goes to the container's own
     * handling.
     */
    public void onKeyPressed(int code)
    {
        switch (code)
        {
            case -6:

                send();

                break;

            case -7:

                ScreenStack.pop(true);

                break;

            default:
                super.onKeyPressed(code);
                break;
        }
    }

    /**
     * Copies of the recipient name, message and subject kept by the callbacks below; reset reads
     * all three when it builds the inputs.
     */
    private String toName = "";
    public String message = "";
    private String subject = "";

    public boolean onMessageFocus(TextBoxItem field)
    {
        return true;
    }


    /**
     * Copies the message box text (id 18) into message on each change and always accepts the
     * change.
     */
    public boolean onMessageChanged(TextBoxItem field)
    {
        if (((ListItem) field).id == 18)
        {
            message = field.text;
        }

        return true;
    }

    /**
     * Reverse direction: writes message back into the box and rewraps it.
     */
    public void updateMessageField(TextBoxItem field)
    {
        if (((ListItem) field).id == 18)
        {
            messageField.text = message;
            messageField.wrapText();
        }
    }

    /**
     * For id 19, returning false keeps the field from being edited. The FriendsMenu opens on page
     * 0 with user set from VkApiClient's settings and this as listener, and onAction handles a
     * User delivered with command 16.
     */
    public boolean isEnabled(TextInputItem field)
    {
        // the recipient field opens the friend picker instead of being edited
        if (((ListItem) field).id == 19)
        {
            FriendsMenu menu = new FriendsMenu();

            menu.pageIndex = 0;
            menu.user = VkApiClient.getInstance().settings;
            menu.listener = this;

            ScreenStack.push(menu, true);
            return false;
        }
        return true;
    }


    /**
     * Copies subject (id 17) or recipient (id 19) text into their holders and always returns true.
     */
    public boolean isExpandable(TextInputItem field)
    {
        if (((ListItem) field).id == 17)
        {
            subject = field.text;
        }

        if (((ListItem) field).id == 19)
        {
            toName = field.text;
        }

        return true;
    }


    /**
     * Writes the stored subject back into the subject field and refreshes its display.
     */
    public void onItemSelected(TextInputItem field)
    {
        if (((ListItem) field).id == 17)
        {
            subjectField.text = subject;
            subjectField.updateText();
        }
    }

    /**
     * A tapped check item goes to whichever group holds it, so privacy and comment choices stay
     * separate. The item with id 16 opens AttachmentsScreen with the current attachments and this
     * as view. Returns true for every item.
     */
    public boolean accept(ListItem item)
    {
        if (item instanceof CheckableTextItem)
        {
            CheckableTextItem hit = (CheckableTextItem) item;

            if (privacyGroup != null && privacyGroup.contains(hit))
            {
                privacyGroup.select(hit);
            }
            else if (commentsGroup != null && commentsGroup.contains(hit))
            {
                commentsGroup.select(hit);
            }
        }
        else
        {
            if (item.id == 16)
            {
                AttachmentsScreen scr = new AttachmentsScreen();
                scr.items = this.attachments;
                scr.view = this;

                ScreenStack.push(scr, true);
            }
        }

        return true;
    }

    public boolean handlesCommand(int cmd)
    {
        // 64: chosen attachments, 16: chosen friend
        if (cmd == 64 || cmd == 16)
        {
            return true;
        }

        return false;
    }

    /**
     * Handles three results: command 64 with a Hashtable replaces attachments, 16 with a User sets
     * the recipient, and 256 with a TextEntry sets the recipient label from a chat. Null data and
     * any other pairing are ignored.
     */
    public void onAction(Object data, int command)
    {
        if (data != null)
        {
            if (data instanceof Hashtable && command == 64)
            {
                Hashtable ht = (Hashtable) data;

                if (ht != null)
                {
                    Log.info("ht get: " + ht.get("data"));
                    // The "data" entry replaces the whole list; a missing entry sets attachments
                    // to null.
                    attachments = (AttachmentType[]) ht.get("data");
                }

                if (attachments != null)
                {
                    Log.info("attach lngth: " + attachments.length);
                }

                // The button with id 16 is relabelled from the new list, for example to
                // "Attachment (3) " after three entries arrive.
                TwoPartItem attachmentButton = (TwoPartItem) itemForm.findChildByType(16);
                if (attachmentButton != null)
                {
                    attachmentButton.first.text = attachmentLabel();
                    attachmentButton.first.refresh();
                }
            }
            else if (data instanceof User && command == 16)
            {
                User usr = (User) data;
                // Kept in friend, which send uses for types 1 and 6; the user's display name fills
                // the recipient field.
                friend = usr;

                toName = usr.getDisplayName();
                toField.text = toName;
                toField.updateText();
            }
            else if (data instanceof TextEntry && command == 256)
            {
                TextEntry chat = (TextEntry) data;
                String title = chat.getBody();

                // A null body falls back to the translated word "Chat".
                if (title == null)
                {
                    title = Localizer.translate("Chat");
                }

                toName = title;
                toField.text = toName;
                toField.updateText();
            }
        }
    }

    public void onData(String method, byte[] data)
    {
        // On an edit the note object takes the new title and text, so the caller's copy shows
        // them. The screen is popped before the response is passed on to listener.
        if (type == 3)
        {
            note.title = subjectField.text;
            note.text = messageField.text;
        }
        ScreenStack.pop(true);

        if (listener != null)
        {
            listener.onData(method, data);
        }
    }

    /**
     * Sets the screen title for the current type and the Ok and Back labels.
     */
    public void onHide()
    {
        GameScreen gameScreen = GameScreen.getInstance();

        String title = "";

        switch (type)
        {
            case 1:

                title = Localizer.translate("New Message");
                break;

            case 2:

                title = Localizer.translate("New Note");
                break;

            case 3:

                title = Localizer.translate("Edit Note");
                break;

            case 4:
            case 5:
            case 7:
            case 9:

                title = Localizer.translate("New Comment");
                break;

            case 6:

                title = Localizer.translate("New Post");
                break;

            case 8:

                title = Localizer.translate("Create an Album");
                break;

            case 10:

                title = Localizer.translate("New Status");
                break;
        }

        gameScreen.setTitle(title);
        gameScreen.setLabels(Localizer.translate("Ok"), Localizer.translate("Back"));
    }

    /**
     * Shows the translated error text, passing 1 where the input checks in send pass 0; this
     * screen is not popped.
     */
    public void onError(String method, FacebookError error)
    {
        GameScreen.getInstance().showNewScreen(Localizer.translate(error.text),
                1, null);
    }

}

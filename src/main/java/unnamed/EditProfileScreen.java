/*
 * Shows one user's profile as a vertical scrolling list: a photo box, a status row, a column of
 * action buttons when the profile belongs to someone else, and a closing information row, then
 * fills these in as asynchronous replies arrive. The constructor builds the list, requests the
 * status and the full profile, and may queue a photo download. Replies reach onResponse or
 * onServerError tagged with a method-name string, and several handlers find their row by a fixed
 * index, so the row order built in buildView is shared state those handlers rely on. Selections
 * are dispatched by actionId in onItemSelected, and confirmation dialogs come back through
 * onAlertResult, matched by their translated message text.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// A complete profile of a VKontakte user.
// Available actions are:
// 1) observe detailed information about a profile;
// 2) change own status;
// 3) send a note to user;
// 4) add/delete friend.
public final class EditProfileScreen extends ScreenBase implements CommandListener, ErrorListener, ApiCallback, CommandListener2, BackHandler, ActionListener
{
    /**
     * Action ids are stored in each row's actionId in buildView and matched by value in
     * onItemSelected, so every id must differ from the others. The photo box gets
     * ACTION_OPEN_PHOTO, but onItemSelected handles image boxes before its switch, so that id
     * never reaches a case.
     */
    private static final int ACTION_MESSAGE = 3;
    private static final int ACTION_EDIT_STATUS = 2;
    private static final int ACTION_FRIENDS = 4;
    private static final int ACTION_WALL = 5;
    private static final int ACTION_PHOTOS = 6;
    private static final int ACTION_NOTES = 7;
    private static final int ACTION_NOTIFICATIONS = 12;
    private static final int ACTION_OPEN_INFO = 8;
    private static final int ACTION_AUDIOS = 9;
    private static final int ACTION_FRIEND_ACTIONS = 10;
    private static final int ACTION_OPEN_PHOTO = 1;
    private static final int ACTION_SUBSCRIPTIONS = 11;
    private static final int ACTION_ADD_FRIEND = 13;
    private static final int ACTION_REMOVE_FRIEND = 14;
    private static final int ACTION_CREATE_ALBUM = 15;
    private static final int ACTION_DELETE_ALBUM = 16;
    private static final int ACTION_VIDEOS = 18;
    private static final int ACTION_SUBSCRIPTION_ACTIONS = 17;
    private static final int ACTION_DOCUMENTS = 20;
    private static final int ACTION_EDIT_PHOTO = 19;

    // INTERNAL CONSTANTS

    private static final String REQUEST_STATUS = "2";

    /**
     * Each reply is routed by comparing its method string with these constants in onResponse and
     * onServerError. A string that matches none of them falls through to the last branch of
     * onResponse, which only clears the loading indicator.
     */
    private static final String REQUEST_SET_STATUS = "21";

    private static final String REQUEST_ENABLE = "8";

    private static final String REQUEST_NOTES = "22";

    private static final String REQUEST_AUDIOS = "12";

    /**
     * Replies to both friend add and friend delete share one branch in onResponse and are told
     * apart only by the numeric result inside the reply.
     */
    private static final String USERAPI_REQUEST_PROFILE = "USERAPI_REQUEST_PROFILE";
    private static final String USERAPI_DEL_FRIEND = "USERAPI_DEL_FRIEND";
    private static final String USERAPI_ADD_FRIEND = "USERAPI_ADD_FRIEND";

    /**
     * On a successful reply, the follow and unfollow branches set profile.subscribed to true and
     * false respectively; on failure the flag keeps its old value.
     */
    private static final String REQUEST_SUBSCRIPTIONS_FOLLOW = "REQUEST_SUBSCRIPTIONS_FOLLOW";
    private static final String REQUEST_SUBSCRIPTIONS_UNFOLLOW = "REQUEST_SUBSCRIPTIONS_UNFOLLOW";

    /**
     * The user being shown. Replies change it in place (status, relationship, friendship flags,
     * avatar, subscribed), and the same reference is passed to every screen opened from here.
     */
    private UserProfile profile;

    // VIEW
    private VerticalScrollView itemList;

    /**
     * Editable copy of the status. Its text is what setStatus sends after the user confirms, and
     * it is reset to profile.status whenever an edit is cancelled, refused or fails.
     */
    private TextField statusField;

    /**
     * Created only once; buildView reuses it when it is not null, so rebuilding the list keeps the
     * box and any image it already holds.
     */
    private ImageBox photoItem;

    // STATE
    public String[] friendIds = null;

    /**
     * buildView runs first so that itemList exists before loadPhotos scans its rows. Every reply
     * handler also checks itemList for null before touching rows, so a reply that arrives early
     * only updates profile fields.
     */
    public EditProfileScreen(final UserProfile user)
    {
        new TextItem(Localization.translate("Edit Profile"));
        profile = user;

        buildView();

        registerListener();

        // Passes this screen as the callback, so the reply is handled by onResponse or
        // onServerError.
        VkApi.getInstance().getProfile(user.userId, this);

        // When the setting is off, no download is queued; the box gets a null image and the list
        // is laid out again straight away.
        if (Settings.getInstance().showProfile)
        {
            loadPhotos();
        }
        else
        {
            if ((photoItem != null) && (itemList != null))
            {
                photoItem.setImage(null,true);
                itemList.onLayout();
            }
        }
    }

    /**
     * Rebuilds the whole list from the current profile. clearChildren runs first so repeated calls
     * do not stack scroll views. content holds the x, y, width and height used for the scroll
     * view, and its third entry is the width given to every row. Rows for another user: 0 photo, 1
     * status, 2 message, 3 subscription actions, 4 one friend row, then friends, photos, audios,
     * videos, notes, wall, news, subscriptions and, last, information. Own profile: 0 photo, 1
     * edit photo, 2 status, 3 information. onResponse and buildInfoText depend on these indices.
     */
    public void buildView()
    {
        clearChildren();

        final MainCanvas mainCanvas = MainCanvas.getInstance();

        final int content[] = mainCanvas.getContentBounds();

        // Compose a list of user properties
        Vector items = new Vector();
        // The box starts in loading state with a fixed 134 by 104 size. It stays loading until an
        // image, or null, is set on it by the constructor, onImageLoaded or onImageFailed.
        if (photoItem == null)
        {
            photoItem = new ImageBox(profile.userId, profile.photoUrl, profile.photoUrlBig, null);
            photoItem.setSize(134, 104);
            photoItem.setLoading(true);
            photoItem.actionId = ACTION_OPEN_PHOTO;
            photoItem.listener = this;
        }
        // An avatar cached by an earlier onImageLoaded is applied directly, so a rebuild shows the
        // photo without waiting for a new download.
        if (profile.avatar != null)
        {
            photoItem.setImage(profile.avatar, true);
        }
        items.addElement(photoItem);

        // Compose a list of user actions
        TextItem2 btnPhotoEdit = null;
        TextItem2 btnStatus;

        // The icon depends on hasPhoto being exactly "1". The null check comes first, so a missing
        // value picks the avatar icon instead of throwing. The row's text is profile.status, which
        // may still be null here; the status reply rewrites it later.
        btnStatus = new TextItem2((profile.hasPhoto != null && profile.hasPhoto.equals("1")) ? Icons.getIcon(Icons.ICON_EDIT) : Icons.getIcon(Icons.ICON_AVATAR), null, null, profile.status, content[2]);
        btnStatus.textColor = 0x45668e;
        btnStatus.focusColor = 0x45668e;
        btnStatus.lineColor = 0x45668e;
        btnStatus.backgroundColor = 0xffffff;
        btnStatus.wrapText = true;
        btnStatus.actionId = ACTION_EDIT_STATUS;
        btnStatus.listener = this;
        btnStatus.measure();

        statusField = new TextField(Localization.translate("Status") + ":", 1, PlatformSettings.getInstance().boldFont, 0);
        statusField.icon = Icons.getIcon(Icons.ICON_EDIT);

        // Starts empty; the cast selects the String overload of setText. The status reply and the
        // revert paths fill it in later.
        statusField.setText((String) null);
        
        statusField.setSize(content[2], -1);
        statusField.listener = this;
        statusField.display = FBMidlet.getDisplay();

        // The own-profile test compares with VkApi.getInstance().userId. The same test decides
        // which buttons are built below and which row index the status reply rewrites, so all of
        // these must agree for the indices to line up.
        if (!profile.userId.equals(VkApi.getInstance().userId))
        {
            items.addElement(btnStatus);
        }
        else
        {
            // On the own profile, the edit-photo row is added ahead of the status row, which moves
            // the status row from index 1 to index 2.
            btnPhotoEdit = new TextItem2(Icons.getIcon(Icons.ICON_EDIT_PHOTO), Localization.translate("Edit Photo"), null, content[2]);
            final Image photoEditGradient = btnPhotoEdit.createGradient(0x058cf5, 0x015fe6);
            btnPhotoEdit.focusImage = photoEditGradient;
            btnPhotoEdit.textColor = 0x2b587a;
            btnPhotoEdit.titleFont = PlatformSettings.getInstance().titleFont;
            btnPhotoEdit.actionId = ACTION_EDIT_PHOTO;
            btnPhotoEdit.listener = this;
            items.addElement(btnPhotoEdit);
            items.addElement(btnStatus);
        }

        TextItem2 btnMessage = null;
        TextItem2 btnFriends = null;
        TextItem2 btnFriendActions = null;
        TextItem2 btnWall = null;
        TextItem2 btnPhotos = null;
        TextItem2 btnAudios = null;
        TextItem2 btnVideos = null;
        TextItem2 btnNotes = null;
        TextItem2 btnInfo = null;
        TextItem2 btnAddFriend = null;
        TextItem2 btnRemoveFriend = null;
        TextItem2 btnDocuments = null;
        TextItem2 btnSubscriptions = null;
        TextItem2 btnNotifications = null;
        TextItem2 btnManageSubscription = null;

        // Every button in this block is built only for another user's profile. On the own profile
        // they stay null and are never added to the list.
        if (!profile.userId.equals(VkApi.getInstance().userId))
        {
            btnMessage = new TextItem2(Icons.getIcon(Icons.ICON_MESSAGE), Localization.translate("Send Message"), null, content[2]);
            // the gradient of the first button is shared by all other buttons
            final Image gradientImage = btnMessage.createGradient(0x058cf5, 0x015fe6);
            btnMessage.focusImage = gradientImage;
            btnMessage.textColor = 0x2b587a;
            btnMessage.titleFont = PlatformSettings.getInstance().titleFont;
            btnMessage.actionId = ACTION_MESSAGE;
            btnMessage.listener = this;

            // A count is shown only when it is positive. For example, friendsCount 12 gives
            // "Friends (12)", while 0 gives the label followed by a single trailing space. Audios
            // and notes use the same pattern.
            btnFriends = new TextItem2(Icons.getIcon(Icons.ICON_FRIENDS), Localization.translate("Friends") + " " + ((profile.friendsCount > 0) ? ("(" + profile.friendsCount + ")") : ""), null, content[2]);
            btnFriends.focusImage = gradientImage;
            btnFriends.textColor = 0x2b587a;
            btnFriends.titleFont = PlatformSettings.getInstance().titleFont;
            btnFriends.actionId = ACTION_FRIENDS;
            btnFriends.listener = this;

            btnFriendActions = new TextItem2(Icons.getIcon(Icons.ICON_ACTIONS), Localization.translate("Friend actions"), null, content[2]);
            btnFriendActions.focusImage = gradientImage;
            btnFriendActions.textColor = 0x2b587a;
            btnFriendActions.titleFont = PlatformSettings.getInstance().titleFont;
            btnFriendActions.actionId = ACTION_FRIEND_ACTIONS;
            btnFriendActions.listener = this;            

            btnSubscriptions = new TextItem2(Icons.getIcon(Icons.ICON_SUBSCRIPTIONS), Localization.translate("Subscriptions"), null, content[2]);
            btnSubscriptions.focusImage = gradientImage;
            btnSubscriptions.textColor = 0x2b587a;
            btnSubscriptions.titleFont = PlatformSettings.getInstance().titleFont;
            btnSubscriptions.actionId = ACTION_SUBSCRIPTIONS;
            btnSubscriptions.listener = this;
            
            btnNotifications = new TextItem2(Icons.getIcon(Icons.ICON_NEWS), Localization.translate("News"), null, content[2]);
            btnNotifications.focusImage = gradientImage;
            btnNotifications.textColor = 0x2b587a;
            btnNotifications.titleFont = PlatformSettings.getInstance().titleFont;
            btnNotifications.actionId = ACTION_NOTIFICATIONS;
            btnNotifications.listener = this;            

            btnWall = new TextItem2(Icons.getIcon(Icons.ICON_WALL), Localization.translate("Wall"), null, content[2]);
            btnWall.focusImage = gradientImage;
            btnWall.textColor = 0x2b587a;
            btnWall.titleFont = PlatformSettings.getInstance().titleFont;
            btnWall.actionId = ACTION_WALL;
            btnWall.listener = this;

            btnPhotos = new TextItem2(Icons.getIcon(Icons.ICON_PHOTOS), Localization.translate("Photos"), null, content[2]);
            btnPhotos.focusImage = gradientImage;
            btnPhotos.textColor = 0x2b587a;
            btnPhotos.titleFont = PlatformSettings.getInstance().titleFont;
            btnPhotos.actionId = ACTION_PHOTOS;
            btnPhotos.listener = this;

            btnAudios = new TextItem2(Icons.getIcon(Icons.ICON_AUDIO), Localization.translate("Audios") + " " + ((profile.audiosCount > 0) ? ("(" + profile.audiosCount + ")") : ""), null, content[2]);
            btnAudios.focusImage = gradientImage;
            btnAudios.textColor = 0x2b587a;
            btnAudios.titleFont = PlatformSettings.getInstance().titleFont;
            btnAudios.actionId = ACTION_AUDIOS;
            btnAudios.listener = this;

            btnVideos = new TextItem2(Icons.getIcon(Icons.ICON_VIDEO), Localization.translate("Videos"), null, content[2]);
            btnVideos.focusImage = gradientImage;
            btnVideos.textColor = 0x2b587a;
            btnVideos.titleFont = PlatformSettings.getInstance().titleFont;
            btnVideos.actionId = ACTION_VIDEOS;
            btnVideos.listener = this;
            btnVideos.measure();

            btnNotes = new TextItem2(Icons.getIcon(Icons.ICON_NOTES), Localization.translate("Notes") + " " + ((profile.notesCount > 0) ? ("(" + profile.notesCount + ")") : ""), null, content[2]);
            btnNotes.focusImage = gradientImage;
            btnNotes.textColor = 0x2b587a;
            btnNotes.titleFont = PlatformSettings.getInstance().titleFont;
            btnNotes.actionId = ACTION_NOTES;
            btnNotes.listener = this;

            btnAddFriend = new TextItem2(Icons.getIcon(Icons.ICON_ADD_FRIEND), Localization.translate("Add Friend"), null, content[2]);
            btnAddFriend.focusImage = gradientImage;
            btnAddFriend.textColor = 0x2b587a;
            btnAddFriend.titleFont = PlatformSettings.getInstance().titleFont;
            btnAddFriend.actionId = ACTION_ADD_FRIEND;
            btnAddFriend.listener = this;

            btnRemoveFriend = new TextItem2(Icons.getIcon(Icons.ICON_REMOVE_FRIEND), Localization.translate("Remove Friend"), null, content[2]);
            btnRemoveFriend.focusImage = gradientImage;
            btnRemoveFriend.textColor = 0x2b587a;
            btnRemoveFriend.titleFont = PlatformSettings.getInstance().titleFont;
            btnRemoveFriend.actionId = ACTION_REMOVE_FRIEND;
            btnRemoveFriend.listener = this;

            btnDocuments = new TextItem2(Icons.getIcon(Icons.ICON_DOCUMENTS), Localization.translate("Documents"), null, content[2]);
            btnDocuments.focusImage = gradientImage;
            btnDocuments.textColor = 0x2b587a;
            btnDocuments.titleFont = PlatformSettings.getInstance().titleFont;
            btnDocuments.actionId = ACTION_DOCUMENTS;
            btnDocuments.listener = this;

            btnManageSubscription = new TextItem2(Icons.getIcon(Icons.ICON_SUBSCRIPTION_ACTIONS), Localization.translate("Subscription actions"), null, content[2]);
            btnManageSubscription.focusImage = gradientImage;
            btnManageSubscription.textColor = 0x2b587a;
            btnManageSubscription.titleFont = PlatformSettings.getInstance().titleFont;
            btnManageSubscription.actionId = ACTION_SUBSCRIPTION_ACTIONS;
            btnManageSubscription.listener = this;
        }

        // Created with empty text; buildInfoText fills it in later. It must remain the last row
        // added, because buildInfoText finds it by the last index.
        btnInfo = new TextItem2(null, Localization.translate("Information") + ":", "", "", content[2]);

        btnInfo.textColor = 0x45668e;
        btnInfo.focusColor = 0;
        btnInfo.lineColor = 0;
        btnInfo.backgroundColor = 0xffffff;

        btnInfo.actionId = ACTION_OPEN_INFO;        
        btnInfo.listener = this;

        // Insertion order fixes the row indices used later. For another user, status is row 1 and
        // the friend row is row 4, because photo, status, message and subscription actions come
        // before it.
        if (!profile.userId.equals(VkApi.getInstance().userId))
        {
            items.addElement(btnMessage);
            items.addElement(btnManageSubscription);
            
            // Exactly one friend row is added. If isFriend is false, it is Friend actions. If
            // isFriend is true, friendStatus "1" gives Remove Friend and any other value gives Add
            // Friend. friendStatus must not be null when isFriend is true, because equals is
            // called on it.
            if (!profile.isFriend)
            {
                items.addElement(btnFriendActions);
            }
            else
            {
                if (profile.friendStatus.equals("1"))
                {
                    items.addElement(btnRemoveFriend);
                }
                else
                {
                    items.addElement(btnAddFriend);
                }
            }

            items.addElement(btnFriends);
            items.addElement(btnPhotos);
            items.addElement(btnAudios);
            items.addElement(btnVideos);
            items.addElement(btnNotes);
            items.addElement(btnWall);
            items.addElement(btnNotifications);
            items.addElement(btnSubscriptions);
        }

        items.addElement(btnInfo);

        // Convert vector into array
        final Item itemArray[] = new Item[items.size()];

        // The array is sized to the vector beforehand, so copyInto fills it exactly in insertion
        // order.
        items.copyInto(itemArray);

        itemList = new VerticalScrollView(content[0], content[1], content[2], content[3], 0, 1, itemArray);
        addChild(itemList);

        // Fills the information row with whatever profile fields are already known. It runs again
        // after the full profile reply brings relationship and political views.
        buildInfoText();
    }

    /**
     * Builds the multi-line information text from profile fields, adding a line only for each
     * field that is present, and then relays out the list. The name parts are joined by spaces,
     * and the only line break after them comes after lastName. If lastName is null, the next entry
     * continues on the same line as the first and middle names.
     */
    private void buildInfoText()
    {
        if (itemList == null)
        {
            return;
        }

        // The info row is found by position only: it is always the last row built in buildView.
        // If the row at that index is missing or not a TextItem2, the method returns and no text
        // is filled in.
        Item item = itemList.getItemAt(itemList.rows.length - 1);

        if ((item == null) || !(item instanceof TextItem2))
        {
            return;
        }

        final TextItem2 textItem2 = (TextItem2) item;

        final StringBuffer profileInfoBuffer = new StringBuffer();

        if (profile.firstName != null)
        {
            profileInfoBuffer.append(TextUtil2.format(profile.firstName));
            profileInfoBuffer.append(" ");
        }
        
        if (profile.middleName != null)
        {
            profileInfoBuffer.append(TextUtil2.format(profile.middleName));
            profileInfoBuffer.append(" ");
        }
        
        if (profile.lastName != null)
        {
            profileInfoBuffer.append(TextUtil2.format(profile.lastName));
            profileInfoBuffer.append("\n");
        }

        if (profile.birthday != null && profile.birthday.length() > 0)
        {
            profileInfoBuffer.append(Localization.translate("Birthday") + ": " + profile.birthday);
            profileInfoBuffer.append("\n");
        }

        // A relationship line is written only when sex and relationship are both present and
        // relationship is neither empty nor "0". A code outside 1 to 7 leaves s empty, giving
        // "Relationship Status: " with nothing after it. A sex value other than "1" or "2" uses
        // the gender-neutral keys.
        if (profile.sex != null && profile.relationship != null && profile.relationship.length() > 0 && !profile.relationship.equals("0"))
        {
            String s = "";
            //1 - не замужем, 2 - есть друг, 3 - помолвлена, 4 - замужем, 5 - всё сложно, 6 - в активном поиске, 7 - влюблена.
            if (profile.sex.equals("1")) // female
            {
                if (profile.relationship.equals("1"))
                {
                    s = Localization.translate("single_fem");
                }
                else if (profile.relationship.equals("2"))
                {
                    s = Localization.translate("has_a_friend_fem");
                }
                else if (profile.relationship.equals("3"))
                {
                    s = Localization.translate("engaged_fem");
                }
                else if (profile.relationship.equals("4"))
                {
                    s = Localization.translate("married_fem");
                }
                else if (profile.relationship.equals("5"))
                {
                    s = Localization.translate("It is complicated");
                }
                else if (profile.relationship.equals("6"))
                {
                    s = Localization.translate("Looking for a relationship");
                }
                else if (profile.relationship.equals("7"))
                {
                    s = Localization.translate("in_love_fem");
                }
            }
            else if (profile.sex.equals("2")) // male
            {
                if (profile.relationship.equals("1"))
                {
                    s = Localization.translate("single_m");
                }
                else if (profile.relationship.equals("2"))
                {
                    s = Localization.translate("has_a_friend_m");
                }
                else if (profile.relationship.equals("3"))
                {
                    s = Localization.translate("engaged_m");
                }
                else if (profile.relationship.equals("4"))
                {
                    s = Localization.translate("married_m");
                }
                else if (profile.relationship.equals("5"))
                {
                    s = Localization.translate("It is complicated");
                }
                else if (profile.relationship.equals("6"))
                {
                    s = Localization.translate("Looking for a relationship");
                }
                else if (profile.relationship.equals("7"))
                {
                    s = Localization.translate("in_love_m");
                }
            }
            else // male,female
            {
                if (profile.relationship.equals("1"))
                {
                    s = Localization.translate("single_fem_male");
                }
                else if (profile.relationship.equals("2"))
                {
                    s = Localization.translate("has_a_friend_fem_male");
                }
                else if (profile.relationship.equals("3"))
                {
                    s = Localization.translate("engaged_fem_male");
                }
                else if (profile.relationship.equals("4"))
                {
                    s = Localization.translate("married_fem_male");
                }
                else if (profile.relationship.equals("5"))
                {
                    s = Localization.translate("It is complicated");
                }
                else if (profile.relationship.equals("6"))
                {
                    s = Localization.translate("Looking for a relationship");
                }
                else if (profile.relationship.equals("7"))
                {
                    s = Localization.translate("in_love_fem_male");
                }                        
            }

            profileInfoBuffer.append(Localization.translate("Relationship Status") + ": " + s);
            profileInfoBuffer.append("\n");
        }
        
        // Follows the same rules as relationship. A code outside 1 to 8 leaves the value empty
        // after the label.
        if (profile.politicalViews != null && profile.politicalViews.length() > 0 && !profile.politicalViews.equals("0"))
        {
            String s = "";
            if (profile.politicalViews.equals("1"))
            {
                s = Localization.translate("Communist");
            }
            else if (profile.politicalViews.equals("2"))
            {
                s = Localization.translate("Socialist");
            }
            else if (profile.politicalViews.equals("3"))
            {
                s = Localization.translate("Moderate");
            }
            else if (profile.politicalViews.equals("4"))
            {
                s = Localization.translate("Liberal");
            }
            else if (profile.politicalViews.equals("5"))
            {
                s = Localization.translate("Conservative");
            }
            else if (profile.politicalViews.equals("6"))
            {
                s = Localization.translate("Monarchist");
            }
            else if (profile.politicalViews.equals("7"))
            {
                s = Localization.translate("Ultraconservative");
            }
            else if (profile.politicalViews.equals("8"))
            {
                s = Localization.translate("Apathetic");
            }
            
            profileInfoBuffer.append(Localization.translate("Political Views") + ": " + s);
            profileInfoBuffer.append("\n");
        }

        if (profile.city != null)
        {
            // A null country becomes an empty string, so the line ends in ", " with nothing after
            // the comma.
            final String country = (profile.country == null) ? ("") : (TextUtil2.format(profile.country));

            profileInfoBuffer.append(Localization.translate("City") + ": " + TextUtil2.format(profile.city) + ", " + country);
            profileInfoBuffer.append("\n");
        }

        // Phone lines require non-empty text, whereas university and department below are only
        // checked for null, so an empty value still produces a line with a bare label.
        if (profile.mobilePhone != null && profile.mobilePhone.length() > 0)
        {
            profileInfoBuffer.append(Localization.translate("Mobile phone") + ": " + profile.mobilePhone);
            profileInfoBuffer.append("\n");
        }

        if (profile.homePhone != null && profile.homePhone.length() > 0)
        {
            profileInfoBuffer.append(Localization.translate("Home phone") + ": " + profile.homePhone);
            profileInfoBuffer.append("\n");
        }

        if (profile.university != null)
        {
            profileInfoBuffer.append(Localization.translate("College/University") + ": " + TextUtil2.format(profile.university));
            profileInfoBuffer.append("\n");
        }

        if (profile.department != null)
        {
            profileInfoBuffer.append(Localization.translate("Department") + ": " + TextUtil2.format(profile.department));
            profileInfoBuffer.append("\n");
        }

        // The new text is measured before onLayout runs, so the list is repositioned using the
        // row's new height.
        textItem2.sourceText = profileInfoBuffer.toString();
        textItem2.measure();

        itemList.onLayout();
    }

    public void keyPressed(int keyCode)
    {
        // The back softkey pops this screen. Every other key goes to the base class, which handles
        // scrolling and selection.
        switch (keyCode)
        {
            // "back" softkey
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

    /**
     * Nothing needs to happen on entry, because the requests are started in the constructor.
     */
    public void onEnter()
    {
    }

    public void dispose()
    {
        // Cancels the network jobs queued with this screen as their owner, such as the photo
        // request, before the base class releases the view, so their callbacks do not reach a
        // disposed screen.
        NetworkThread.getInstance().cancelJobsFor(this);
        super.dispose();
    }

    public void prepare()
    {
        MainCanvas mainCanvas = MainCanvas.getInstance();

        mainCanvas.setLoading(false);
        // Concatenating a null first or last name yields the text "null" in the title.
        mainCanvas.setTitleAndMode(profile.firstName + " " + profile.lastName, 3);
        
        // The Back softkey label is set only when no dialog is showing; onAlertDismissed sets it
        // again once the dialog closes.
        if (!MainCanvas.getInstance().dialogActive)
        {
            mainCanvas.setSoftKeyLabels(null, Localization.translate("Back"));
        }
    }

    public void registerListener()
    {
        // Only the status is requested here, with this screen as the callback, so the reply
        // arrives in onResponse.
        VkApi.getInstance().getStatus(profile.userId, this);
    }

    /**
     * Queues one download for each ImageBox row that has no image yet. The request URL is the
     * box's subtitle, and the box's title travels with the request. onImageLoaded and
     * onImageFailed find the box again by comparing its title with the request's url field. If
     * itemList is null, nothing is queued.
     */
    private void loadPhotos()
    {
        if (itemList == null)
        {
            return;
        }
        final Item items[] = itemList.rows;

        // Request an image for every image box that has none yet
        for (int i = 0; i < items.length; i++)
        {
            if (items[i] instanceof ImageBox)
            {
                final ImageBox imageBox = (ImageBox) items[i];

                if (imageBox.image == null)
                {
                    final HttpRequest request = new HttpRequest();

                    request.method = "GET";
                    request.url = imageBox.subtitle;

                    final ImageRequest imageRequest = new ImageRequest(request, this, imageBox.title);
                    NetworkThread.getInstance().enqueue(imageRequest);
                }
            }
        }
    }

    public boolean shouldHandleConnection(final ImageRequest request, final HttpConnection connection)
    {
        return false;
    }

    /**
     * Finds the box whose title matches and gives it a null image, which ends its loading state,
     * then relays out the list. Only the first match is changed. Any exception is logged and not
     * passed on.
     */
    public void onImageFailed(final ImageRequest request, final HttpResponse response)
    {
        try
        {
            final String url = request.url;

            if (itemList == null)
            {
                return;
            }

            final Item items[] = itemList.rows;

            for (int i = 0; i < items.length; i++)
            {
                if (items[i] instanceof ImageBox)
                {
                    final ImageBox item = (ImageBox) items[i];

                    if (item.title.equals(url))
                    {
                        item.setImage(null, true);
                        itemList.onLayout();
                        break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            Log.error("Exception: ", exception);
        }
    }

    /**
     * Decodes the bytes into an Image and stores it as profile.avatar before looking for the box,
     * so the avatar is cached even when itemList is null. If decoding throws, image stays null,
     * the avatar keeps its previous value, and the matching box is given null.
     */
    public void onImageLoaded(final ImageRequest request, final byte data[])
    {
        try
        {
            final String url = request.url;

            Image image = null;

            // Trying to convert loaded data to image
            try
            {
                image = Image.createImage(data, 0, data.length);
                
                profile.avatar = image;
            }
            catch (Exception exception)
            {
            }

            // Put the image into its box
            if (itemList == null)
            {
                return;
            }            
            
            final Item items[] = itemList.rows;

            for (int i = 0; i < items.length; i++)
            {
                if (items[i] instanceof ImageBox)
                {
                    final ImageBox item = (ImageBox) items[i];

                    // Only the first box whose title equals the request's url field is updated,
                    // and the loop stops there.
                    if (item.title.equals(url))
                    {
                        item.setImage(image, true);
                        itemList.onLayout();
                        break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            Log.error("Exception: ", exception);
        }
    }

    /**
     * Image boxes open their caption as a URL and return before the switch. Any actionId without a
     * case, such as the information row's, does nothing.
     */
    public void onItemSelected(final Item item)
    {        
        if (item instanceof ImageBox)
        {
            FBMidlet.openUrl(((ImageBox) item).caption);

            return;
        }

        switch (item.actionId)
        {
            case ACTION_EDIT_STATUS:
            {
                // Here the own-profile check compares with VkApi.getInstance().settings.userId,
                // not with the userId field used in buildView. Focusing the field starts an edit,
                // which ends in onStatusEdit.
                if (profile.userId.equals(VkApi.getInstance().settings.userId))  // only for own
                {
                    statusField.focus();
                }

                break;
            }

            case ACTION_MESSAGE:
            {
                NavigationController.push(new NoteComposer(1, profile, this), true);

                break;
            }
            
            case ACTION_FRIENDS:
            {
                NavigationController.push(new FriendsScreen(profile, null), true);
                break;
            }

            case ACTION_WALL:
            {
                NavigationController.push(new WallScreen(profile), true);
                break;
            }

            case ACTION_PHOTOS:
            {
                NavigationController.push(new AlbumsScreen(profile), true);

                break;
            }

            case ACTION_NOTES:
            {
                if (profile.userId.equals(VkApi.getInstance().userId))
                {
                    // own profile: notes menu
                    NavigationController.push(new MyNotesMenuScreen(profile), true);
                }
                else
                {
                    // other user: load the notes list
                    MainCanvas.getInstance().setLoading(true);
                    // Another user's notes are requested as a reply with this screen as callback;
                    // the REQUEST_NOTES branch of onResponse then pushes the note list.
                    VkApi.getInstance().getNotes(profile.userId, null, true, 10, 0, this);
                }

                break;
            }

            case ACTION_AUDIOS:
            {
                NavigationController.push(new AudioMenuScreen(profile), true);
                break;
            }
            
            case ACTION_VIDEOS:
            {
                // Each of these screens has its fields set before buildView is called, and only
                // then is it pushed. Documents, subscriptions and upload below follow the same
                // set-then-build order.
                final VideoAlbumsScreen videoAlbumsScreen = new VideoAlbumsScreen();

                videoAlbumsScreen.source = profile;
                videoAlbumsScreen.buildView();
                NavigationController.push(videoAlbumsScreen, true);
                
                break;
            }            

            case ACTION_REMOVE_FRIEND:
            {
                // The text of this dialog is compared word for word in onAlertResult, so both
                // strings must stay identical. Confirming there calls changeFriendship(false).
                MainCanvas.getInstance().showDialog(Localization.translate("Are you sure you want to remove this friend from Friend List?"), 2, this);
                break;
            }

            case ACTION_ADD_FRIEND:
            {
                // Adding a friend needs no confirmation; removing one goes through the dialog
                // above first.
                changeFriendship(true);
                break;
            }

            case ACTION_FRIEND_ACTIONS:
            {
                NavigationController.push(new FriendsScreen(profile, 1), true);
                
                break;
            }

            case ACTION_CREATE_ALBUM:
            {
                MainCanvas.getInstance().setLoading(true);
                VkApi.getInstance().createAlbum(profile.userId, this);
                break;
            }

            case ACTION_DELETE_ALBUM:
            {
                MainCanvas.getInstance().setLoading(true);
                VkApi.getInstance().deleteAlbum(profile.userId, this);
                break;
            }
            
            case ACTION_DOCUMENTS:
            {
                final DocumentMenuScreen documentMenuScreen = new DocumentMenuScreen();
                
                documentMenuScreen.ownerId = profile.userId;
                documentMenuScreen.buildView();
                NavigationController.push(documentMenuScreen, true);
                
                break;
            }
            
            case ACTION_SUBSCRIPTIONS:
            {
                final SubscriptionsScreen subscriptionsScreen = new SubscriptionsScreen();

                subscriptionsScreen.profile = profile;
                subscriptionsScreen.buildView();
                NavigationController.push(subscriptionsScreen, true);
                
                break;
            }

            case ACTION_SUBSCRIPTION_ACTIONS:
            {
                NavigationController.push(new FriendsScreen(profile, 2), true);

                break;
            }
            
            case ACTION_EDIT_PHOTO:
            {
                UploadScreen uploadScreen = new UploadScreen();

                uploadScreen.mode = 2;
                uploadScreen.buildView();
                NavigationController.push(uploadScreen, true);   
                
                break;
            }

            case ACTION_NOTIFICATIONS:
            {
                NavigationController.push(new NotificationMenuScreen(profile.userId), true);
            
                break;
            }
        }
    }

    /**
     * Shows the loading indicator and asks the API to add or remove the friend; the reply comes
     * back through the friend branch of onResponse. If profile is null, nothing is sent and the
     * loading indicator is left unchanged.
     */
    private void changeFriendship(final boolean add)
    {
        if (profile != null)
        {
            final UserProfile profileCopy = profile;

            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().changeFriend(profileCopy.userId, add, this);
        }
    }

    /**
     * Any failed call shows the error's translated message. A failed status update also puts the
     * last known status back into the field, discarding the unsaved edit.
     */
    public void onServerError(final String method, final ErrorInfo error)
    {
        MainCanvas.getInstance().showDialog(Localization.translate(error.messageKey), 1, null);

        if (method.equals(REQUEST_SET_STATUS))
        {
            statusField.setText(profile.status);
        }
    }

    /**
     * Dispatches each reply by its method string. Branches that rely on a row index assume the
     * layout from buildView, and every branch except the notes, audios and status ones clears the
     * loading indicator.
     */
    public void onResponse(final String method, final byte data[])
    {
        if (method.equals(REQUEST_ENABLE))
        {
            // This dialog passes this screen as listener, but its text matches neither message
            // tested in onAlertResult, so closing it only triggers onAlertDismissed.
            MainCanvas.getInstance().showDialog(Localization.translate("Your message has been sent"), 0, this);
        }
        else if (method.equals(REQUEST_STATUS))
        {
            // The parsed status is formatted once, then stored both in the profile and in the
            // status row, so the two always match.
            final String longResponse = ApiResponseParser.parseStatus(new String(data));

            profile.status = TextUtil2.format(longResponse);

            Item item = null;

            if (itemList != null)
            {
                // The status row is found by position only: row 2 on the own profile, row 1
                // otherwise. Adding or moving rows before it in buildView changes which row gets
                // rewritten; the instanceof check only guards against a non-text row.
                item = itemList.getItemAt(profile.userId.equals(VkApi.getInstance().userId) ? 2 : 1);
            }

            if ((item != null) && (item instanceof TextItem2))
            {
                final TextItem2 status = (TextItem2) item;

                status.sourceText = profile.status;

                status.wrapText = true;
                status.measure();
                itemList.onLayout();
            }

            // The field is updated even when no status row was found, so a later edit starts from
            // the server's value.
            statusField.setText(profile.status);
            statusField.update();
        }
        else if (method.equals(REQUEST_SET_STATUS))
        {
            MainCanvas.getInstance().setLoading(false);

            // On success, the edited text becomes the profile's status and is copied into row 2.
            // On failure, the field goes back to the old status. In both cases, the Back softkey
            // label is set again afterwards.
            if (ApiResponseParser.isResponseSuccess(new String(data)))
            {
                profile.status = statusField.text;

                Item item = null;

                if (itemList != null)
                {
                    // Status is set only on the own profile, where row 2 is taken to be the
                    // status row.
                    item = itemList.getItemAt(2);
                }

                if ((item != null) && (item instanceof TextItem2))
                {
                    final TextItem2 status = (TextItem2) item;

                    status.sourceText = profile.status;

                    status.wrapText = true;
                    status.measure();
                    itemList.onLayout();
                }
            }
            else
            {
                statusField.setText(profile.status);
            }

            MainCanvas mainCanvas = MainCanvas.getInstance();

            mainCanvas.setSoftKeyLabels(null, Localization.translate("Back"));
        }
        else if (method.equals(REQUEST_NOTES))
        {
            final String fullResponse = new String(data);

            final Note notes[] = ApiResponseParser.parseNotesArray(fullResponse);

            // The loading indicator turned on in onItemSelected is not cleared in this branch
            // before the note list is pushed.
            final NoteList noteList = new NoteList(0, profile, notes, 1);

            NavigationController.push(noteList, true);
        }            
        else if (method.equals(REQUEST_AUDIOS))
        {
            final AudioList _audios[] = ApiResponseParser.parseAudioArray(new String(data));

            // friendIds is passed as it is and may still be null, since this screen never assigns
            // it.
            final AudioListScreen audioScreen = new AudioListScreen(0, profile, _audios, friendIds, null, 1);

            NavigationController.push(audioScreen, true);
        }        
        else if (method.equals(USERAPI_REQUEST_PROFILE))
        {
            final String fullResponse = new String(data);

            final UserProfile userProfile = ApiResponseParser.parseUserProfileUserApi(fullResponse);

            // Only these six fields are copied from the parsed profile; everything else in the
            // current profile stays as it was. A null parse result leaves the profile and the list
            // unchanged.
            if (userProfile != null)
            {
                profile.relationship = userProfile.relationship;
                profile.politicalViews = userProfile.politicalViews;
                profile.privacyPost = userProfile.privacyPost;
                profile.privacyMessages = userProfile.privacyMessages;
                profile.friendStatus = userProfile.friendStatus;
                profile.isFriend = userProfile.isFriend;

                // The row is relabelled only when the user is a friend. Otherwise, the Friend
                // actions row built earlier stays as it is.
                if (profile.isFriend)
                {
                    TextItem2 view = null;
                    
                    if (itemList != null)
                    {
                        // The friend button is relabelled in place rather than the list being
                        // rebuilt, so the row at index 4 has to be that button. The index follows
                        // the order in buildView.
                        view = (TextItem2) itemList.getItemAt(4);
                    }
                    
                    if (view != null)
                    {
                        // This follows the same rule as buildView: friendStatus "1" means Remove
                        // Friend and anything else means Add Friend. Changing actionId is enough
                        // to redirect the next selection, because onItemSelected switches on it.
                        if (profile.friendStatus.equals("1"))
                        {
                            view.labelText = Localization.translate("Remove Friend");
                            view.icon = Icons.getIcon(Icons.ICON_REMOVE_FRIEND);
                            view.actionId = ACTION_REMOVE_FRIEND;
                            
                            view.measure();
                        }
                        else
                        {
                            view.labelText = Localization.translate("Add Friend");
                            view.icon = Icons.getIcon(Icons.ICON_ADD_FRIEND);
                            view.actionId = ACTION_ADD_FRIEND;                     

                            view.measure();
                        }
                    }
                }

                // Runs again so the relationship and political-view lines appear now that the full
                // profile has arrived.
                buildInfoText();
            }
        }
        else if (method.equals(USERAPI_DEL_FRIEND) || method.equals(USERAPI_ADD_FRIEND))
        {
            MainCanvas.getInstance().setLoading(false);

            final String fullResponse = new String(data);
            // Maps the result to a dialog. Results 0 and 5 both report removal, and 1 to 4 report
            // the other outcomes; for example, an add that returns 1 shows "User received friend
            // request". Any other value shows nothing, and the loading indicator is already
            // cleared.
            final int result = ApiResponseParser.parseOkResult(fullResponse);

            if (result == 0 || result == 5)
            {
                MainCanvas.getInstance().showDialog(Localization.translate("Friend was removed from Friend List"), 0, this);
            }
            else if (result == 1)
            {
                MainCanvas.getInstance().showDialog(Localization.translate("User received friend request"), 0, this);
            }
            else if (result == 2)
            {
                MainCanvas.getInstance().showDialog(Localization.translate("You are friends"), 0, this);
            }
            else if (result == 3)
            {
                MainCanvas.getInstance().showDialog(Localization.translate("Friend request approved"), 0, this);
            }
            else if (result == 4)
            {
                MainCanvas.getInstance().showDialog(Localization.translate("Friend request rejected"), 0, this);
            }
        }
        else if (method.equals(REQUEST_SUBSCRIPTIONS_UNFOLLOW))
        {
            MainCanvas.getInstance().setLoading(false);
            
            final String fullResponse = new String(data);
            final boolean success = ApiResponseParser.isResponseSuccess(fullResponse);
            
            // A failed follow or unfollow leaves subscribed at its previous value; the loading
            // indicator is cleared either way.
            if (success)
            {
                profile.subscribed = false;
            }
        }
        else if (method.equals(REQUEST_SUBSCRIPTIONS_FOLLOW))
        {
            MainCanvas.getInstance().setLoading(false);
            
            final String fullResponse = new String(data);
            final boolean success = ApiResponseParser.isResponseSuccess(fullResponse);
            
            if (success)
            {
                profile.subscribed = true;
            }
        }
        else
        {
            // Replies with an unknown method string only clear the loading indicator.
            MainCanvas.getInstance().setLoading(false);
        }
    }

    /**
     * Tells dialogs apart by comparing their message with freshly translated text, so the strings
     * must match those passed to showDialog. Result 1 confirms. In the status dialog, result 2
     * restores the old status. Any other result is ignored.
     */
    public void onAlertResult(final AlertView alertView, final int result)
    {
        if (alertView.message.equals(Localization.translate("Are you sure you want to remove this friend from Friend List?")))
        {
            switch (result)
            {
                case 1:
                {
                    changeFriendship(false);
                    break;
                }
            }
        }
        else if (alertView.message.equals(Localization.translate("Update status?")))
        {
            switch (result)
            {
                case 1:
                {
                    MainCanvas.getInstance().setLoading(true);
                    VkApi.getInstance().setStatus(statusField.text, this);
                    
                    break;
                }
                
                case 2:
                {
                    // Reset to the current value
                    statusField.setText(profile.status);
                    
                    break;
                }
            }            
        }
    }

    /**
     * Puts the Back softkey label back after any dialog closes, because prepare skips that step
     * while a dialog is active.
     */
    public void onAlertDismissed(final AlertView alertView)
    {
        MainCanvas mainCanvas = MainCanvas.getInstance();

        mainCanvas.setSoftKeyLabels(null, Localization.translate("Back"));
    }

    /**
     * A committed edit only opens the confirmation dialog; setStatus is sent from onAlertResult
     * once the user agrees. A cancelled edit restores the profile's status straight away.
     */
    public void onStatusEdit(final TextField textField, final boolean commit)
    {        
        if (commit)
        {
            MainCanvas.getInstance().showDialog(Localization.translate("Update status?"), 2, this);
        }
        else
        {
            textField.setText(profile.status);  // Reset if the update is canceled
        }
    }
    
    /**
     * Accepts every text, including an empty one, so any committed edit reaches the confirmation
     * dialog.
     */
    public boolean validateStatus(final TextField textField)
    {
        return true;
    }

    public void onTitleSet(TextItem title)
    {
    }
}

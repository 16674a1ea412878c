/*
 * Shows one message from a contact as a scrolling text view headed by the sender's name and
 * optional photo, and offers reply, history and profile actions from its menu. The constructor and
 * onRefresh read the name and photo from ProfileCache, then init rebuilds the single TextScroller
 * from them. onShow asks the cache to fetch a missing profile or photo, and the cache answers
 * through onRefresh and onImageLoaded. Menu choices and the key handler start ApiClient requests
 * whose results come back in onBytesLoaded or onObjectLoaded, keyed by request string, where the
 * next screen is pushed or this one popped.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ContactScreen extends BaseScreen implements ImageLoadListener, DataListener, ResultListener, MenuListener {
    private ContactInfo contact;
    private TextScroller chatView;
    private String subtitle;
    private PhotoItem avatar;
    /**
     * onResult tells the menu items apart by reference, so these exact instances must be the ones
     * added as commands.
     */
    private LabelItem replyItem = new LabelItem(Localizer.translate("Reply"));
    private LabelItem historyItem = new LabelItem(Localizer.translate("Message History"));
    private LabelItem profileItem = new LabelItem(Localizer.translate("User Profile"));

    public ContactScreen(ContactInfo contact) {
        this.contact = contact;
        MainCanvas canvas;
        (canvas = MainCanvas.getInstance()).setBackgroundEnabled(false);
        UserProfile profile;
        // When the sender is not cached yet, subtitle stays null and avatar stays unset, so init
        // shows an empty view until onRefresh fills them in.
        if((profile = ProfileCache.getInstance().getProfile(contact.userId)) != null) {
            this.subtitle = new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString();
            if(profile.photo != null) {
                this.avatar = new PhotoItem(profile.photo);
            }
        }

        // init reads subtitle and avatar, so it has to run after they are set above.
        this.init();
    }

    public final void init() {
        MainCanvas canvas = MainCanvas.getInstance();
        // Clearing first lets onRefresh call init again without stacking a second view on the
        // screen.
        this.clearComponents();
        int[] bounds = canvas.getContentBounds();
        // With a known sender the text reads "name\ndate\ntitle\nbody"; with a null subtitle the
        // whole text is empty, date, title and body included.
        this.chatView = new TextScroller(bounds[0], bounds[1], bounds[2], bounds[3], this.subtitle == null?"":new StringBuffer(String.valueOf(this.subtitle)).append("\n").append(TimeFormat.formatDate(this.contact.date)).append("\n").append(TextFormatter.format(this.contact.title)).append("\n").append(TextFormatter.format(this.contact.body)).toString(), this.avatar, PlatformConfig.getInstance().mediumFont, 4, 1);
        this.chatView.textColor = 16777215;
        this.addComponent(this.chatView);
    }

    public final LabelItem[] getCommands() {
        // Clearing and re-adding on every call keeps the list at exactly these three items however
        // often the menu is opened.
        this.addMenuItems();
        return super.getCommands();
    }

    private void addMenuItems() {
        this.clearCommands();
        this.addCommand(this.replyItem);
        this.addCommand(this.historyItem);
        this.addCommand(this.profileItem);
    }

    public final void onShow() {
        MainCanvas canvas;
        (canvas = MainCanvas.getInstance()).setSplashVisible(false);
        canvas.setTitle(Localizer.translate("Message"));
        canvas.setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
        canvas.setBackgroundEnabled(false);
        // A missing profile is fetched through updateProfiles (answered by onRefresh); a cached
        // profile without a photo gets only its avatar fetched, and only when autoRefresh is on.
        this.requestProfile();
        super.onShow();
    }

    private void requestProfile() {
        if(this.contact != null) {
            ContactInfo current = this.contact;
            UserProfile profile;
            if((profile = ProfileCache.getInstance().getProfile(current.userId)) == null) {
                ProfileCache.getInstance().updateProfiles(current.userId, this);
            } else if(profile.photo == null && Settings.getInstance().autoRefresh) {
                ProfileCache.getInstance().updateAvatars(current.userId, this);
            }
        }

    }

    public final void dispatchKey(int key) {
        switch(key) {
            case -7:
                // Key -7 only closes the screen unless both readFlag and outFlag are "0"; in that
                // case a delete request is sent with the splash shown, and its answer closes the
                // screen through the listener methods below.
                if(this.contact == null || this.contact.readFlag == null || !this.contact.readFlag.equals("0") || this.contact.outFlag == null || !this.contact.outFlag.equals("0")) {
                    ScreenStack.pop(true);
                    return;
                }

                MainCanvas.getInstance().setSplashVisible(true);
                ApiClient.getInstance().requestDelete(this.contact.messageId, this);
                return;
            default:
                super.dispatchKey(key);
        }
    }

    public final void dispose() {
        // The null checks in requestProfile, onImageLoaded, onRefresh and onResult rely on this,
        // so answers that arrive after disposal leave the screen alone.
        this.contact = null;
        this.chatView = null;
        super.dispose();
    }

    public final void onImageLoaded(String userId, Image image) {
        // The user id check drops images that the cache loaded for some other user.
        if(this.contact != null && this.contact.userId.equals(userId)) {
            this.avatar = new PhotoItem(image);
            this.chatView.setAvatar(this.avatar);
        }

    }

    public final void onRefresh() {
        UserProfile profile;
        if(this.contact != null && (profile = ProfileCache.getInstance().getProfile(this.contact.userId)) != null) {
            this.subtitle = new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString();
            // init rebuilds the text with the new name; the photo only changes when onImageLoaded
            // runs.
            this.init();
            if(Settings.getInstance().autoRefresh) {
                ProfileCache.getInstance().updateAvatars(this.contact.userId, this);
            }
        }

    }

    public final void onObjectLoaded(String request, ErrorInfo error) {
        // A failed "5" request still hides the splash and closes the screen; any other failure
        // shows the translated error text instead.
        if(request.equals("5")) {
            MainCanvas.getInstance().setSplashVisible(false);
            ScreenStack.pop(true);
            return;
        }

        MainCanvas.getInstance().showNewFormDefault(Localizer.translate(error.message), 1, null);
    }

    public final void onBytesLoaded(String request, byte[] data) {
        UserProfile profile;
        if(request.equals("5")) {
            // readFlag becomes "1" only on a successful response, but the screen is closed either
            // way.
            if(VkResponseParser.isResponseSuccess((new String(data)))) {
                this.contact.readFlag = "1";
            }

            MainCanvas.getInstance().setSplashVisible(false);
            ScreenStack.pop(true);
        } else if(request.equals("8")) {
            // Passing this screen as listener makes the dialog call onEvent and onFocus here.
            MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Your message has been sent"), 0, this);
        } else if(request.equals("3.4")) {
            // When the sender is not cached, a bare profile holding only the id is built, so
            // MessageListScreen always gets a non-null profile.
            if((profile = ProfileCache.getInstance().getProfile(this.contact.userId)) == null) {
                profile = new UserProfile();
                profile.id = this.contact.userId;
            }

            ScreenStack.push(new MessageListScreen(4, VkResponseParser.getMessagesArray(new String(data)), profile, 1), true);
        } else if(request.equals("REQUEST_GET_PROFILES_FULL")) {
            UserProfile fullProfile = VkResponseParser.getUserFullInfo(new String(data));
            // The splash is hidden even when parsing yields no profile; then no screen is pushed.
            MainCanvas.getInstance().setSplashVisible(false);
            if(fullProfile != null) {
                ProfileScreen screen;
                ScreenStack.push(screen = new ProfileScreen(fullProfile), true);
            }
        } else {
            MainCanvas.getInstance().setSplashVisible(false);
        }
    }

    public final void onEvent(AlertDialog dialog, int result) {
    }

    /**
     * Restores this screen's soft key labels when focus comes back from a dialog.
     */
    public final void onFocus(AlertDialog dialog) {
        MainCanvas canvas;
        (canvas = MainCanvas.getInstance()).setSoftKeyLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
    }

    public final void onResult(LabelItem item) {
        if(item == this.replyItem) {
            UserProfile profile = ProfileCache.getInstance().getProfile(this.contact.userId);
            ScreenStack.push(new ComposeScreen(1, profile, this), true);
        } else if(item == this.historyItem) {
            MainCanvas.getInstance().setSplashVisible(true);
            // Asks for 20 messages with this contact starting at offset 0; the reply is handled by
            // the "3.4" branch of onBytesLoaded.
            ApiClient.getInstance().requestMessages(this.contact.userId, 20, 0, this);
        } else if(item == this.profileItem && this.contact != null) {
            MainCanvas.getInstance().setSplashVisible(true);
            ApiClient.getInstance().requestUserProfile(this.contact.userId, this);
        }

    }
}

/*
 * Displays one message with the sender's name, photo, time, body and subject, and offers reply,
 * history, profile and attachment actions from its menu. Sender details come from ProfileCache:
 * the constructor uses what is cached, prepare asks the cache to fetch a missing profile or photo,
 * and onRefresh and onImageLoaded update the view as these arrive. Network results come back
 * through onResponse, keyed by request id, which pops the screen, shows a dialog or pushes the
 * history or profile screen.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MessageScreen extends ScreenBase
  implements ImageListener, ApiCallback, ActionListener, CommandListener2
{
  private Message message;
  private ScrollableImageView messageLayout;
  private String senderName;
  private ImageBox senderPhoto;

  /**
   * The four menu items are created once per screen, so onCommand can match them by identity.
   */
  private TextItem replyButton = new TextItem(Localization.translate("Reply"));

  private TextItem historyButton = new TextItem(Localization.translate("Message History"));

  private TextItem profileButton = new TextItem(Localization.translate("User Profile"));

  private TextItem attachButton = new TextItem(Localization.translate("Attach"));

  public MessageScreen(Message message) {
    this.message = message;
    MainCanvas.getInstance();
    UserProfile profile;
    if ((profile = ProfileCache.getInstance().getProfile(message.userId)) != null) {
      // The name is firstName and lastName joined by a space, e.g. "Jo" and "Doe" give "Jo Doe".
      this.senderName = new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString();
      if (profile.photoUrl != null) {
        this.senderPhoto = new ImageBox(profile.photoUrl);
      }
    }
    buildView();
  }

  public final void buildView() {
    MainCanvas canvas = MainCanvas.getInstance();
    clearChildren();
    String body = TextUtil2.format(this.message.body);
    String subject = TextUtil2.format(this.message.subject);
    int[] bounds = canvas.getContentBounds();
    // The text is empty until a sender name is known. After that it is the name, the formatted
    // time, the body and the subject on separate lines, with a null body or subject giving an
    // empty line.
    this.messageLayout = new ScrollableImageView(bounds[0], bounds[1], bounds[2], bounds[3], this.senderName == null ? "" : new StringBuffer(String.valueOf(this.senderName)).append("\n").append(TimeFormat.format(this.message.time)).append("\n").append(body == null ? "" : body).append("\n").append(subject == null ? "" : subject).toString(), this.senderPhoto != null ? this.senderPhoto.image : null, PlatformSettings.getInstance().boldFont, 4, 1);

    this.messageLayout.setBgColor(16777215);
    addChild(this.messageLayout);
  }

  public final TextItem[] getListeners() {
    // The menu is rebuilt on every request, so the attach entry appears only while the message has
    // an attachment, ahead of reply, history and profile.
    addMenuItems();
    return super.getListeners();
  }

  private void addMenuItems() {
    clearListeners();
    if (this.message.attachment != null) {
      addListener(this.attachButton);
    }
    addListener(this.replyButton);
    addListener(this.historyButton);
    addListener(this.profileButton);
  }

  public final void prepare() {
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setLoading(false);
    canvas.setTitle(Localization.translate("Message"));
    canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    loadSender();
  }

  // Requests the sender's profile, or only the photo if the profile is cached
  private void loadSender() {
    if (this.message != null) {
      Message current = this.message;
      UserProfile profile;
      // A missing profile is requested in full. A cached profile without a photo URL only triggers
      // an image fetch, and only when showProfile is on.
      if ((profile = ProfileCache.getInstance().getProfile(current.userId)) == null) {
        ProfileCache.getInstance().updateProfilesInfo(current.userId, this);
      } else if ((profile.photoUrl == null) && (Settings.getInstance().showProfile))
        ProfileCache.getInstance().updateProfileImages(current.userId, this);
    }
  }

  public final void keyPressed(int keyCode)
  {
    switch (keyCode) {
    case -7:
      // An unread message (status "0" and state "0") is first marked as read, and the screen is
      // popped later by onResponse or onError for id "5"; any other message pops at once.
      if ((this.message != null) && (this.message.status != null) && (this.message.status.equals("0")) && (this.message.state != null) && (this.message.state.equals("0"))) {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(true);
        VkApi.getInstance().markMessagesAsRead(this.message.messageId, this);
      } else {
        NavigationController.pop(true);
      }
      break;
    default:
      super.keyPressed(keyCode);
    }
  }

  public final void dispose() {
    // onImageLoaded and onRefresh check message for null, so callbacks that arrive after dispose
    // do nothing.
    this.message = null;
    this.messageLayout = null;
    super.dispose();
  }

  public final void onImageLoaded(String id, Image image) {
    // Only an image for this message's sender is used, and the layout receives it without being
    // rebuilt.
    if ((this.message != null) && (this.message.userId.equals(id))) {
      this.senderPhoto = new ImageBox(image);
      this.messageLayout.setImage(this.senderPhoto.image);
    }
  }

  public final void onRefresh()
  {
    if (this.message != null) {
      UserProfile profile = ProfileCache.getInstance().getProfile(this.message.userId);
      if (profile != null) {
        // Rebuilding the view puts the newly known name into the text; the photo is then requested
        // if showProfile allows it.
        this.senderName = new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString();

        buildView();
        if (Settings.getInstance().showProfile)
          ProfileCache.getInstance().updateProfileImages(this.message.userId, this);
      }
    }
  }

  public final void onError(String requestId, ErrorInfo error)
  {
    // A failed read mark still pops the screen, just as a successful one does.
    if (requestId.equals("5")) {
      MainCanvas.getInstance().setLoading(false);
      NavigationController.pop(true);
    } else {
      MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
    }
  }

  public final void onResponse(String requestId, byte[] data)
  {
    if (requestId.equals("5")) {
      if (ApiResponseParser.isResponseSuccess(new String(data))) {
        // Setting status to "1" keeps a later back press on this message from sending the read
        // mark again.
        this.message.status = "1";
      }
      MainCanvas.getInstance().setLoading(false);
      NavigationController.pop(true);
      return;
    }

    if (requestId.equals("8")) {
      MainCanvas.getInstance().showDialogDefault(Localization.translate("Your message has been sent"), 0, this);
    }
    else {
      UserProfile profile;
      if (requestId.equals("3.4")) {
        // Without a cached profile the history screen gets a bare profile that holds only the
        // sender id.
        if ((profile = ProfileCache.getInstance().getProfile(this.message.userId)) == null) {
          profile = new UserProfile();
          profile.id = this.message.userId;
        }
        MessageListScreen historyScreen = new MessageListScreen(4, ApiResponseParser.parseMessagesArray(new String(data)), profile, 1);
        NavigationController.push(historyScreen, true);
      }
      else if (requestId.equals("REQUEST_GET_PROFILES_FULL")) {
        profile = ApiResponseParser.parseUserFullInfo(new String(data));
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(false);
        // If parsing gives null, nothing is pushed and the user stays here with loading cleared.
        if (profile != null) {
          EditProfileScreen profileScreen = new EditProfileScreen(profile);
          NavigationController.push(profileScreen, true);
        }
      }
      else {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(false);
      }
    }
  }

  public final void onDialogResult(AlertView dialog, int result)
  {
  }

  public final void onDialogClosed(AlertView dialog) {
    // Closing the sent-message dialog restores this screen's soft key labels.
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
  }

  public final void onCommand(TextItem command)
  {
    if (command == this.replyButton) {
      UserProfile profile = ProfileCache.getInstance().getProfile(this.message.userId);
      // The cached profile may be null here if it has not been loaded yet.
      NoteComposer composer = new NoteComposer(1, profile, this);

      NavigationController.push(composer, true);
    } else if (command == this.historyButton) {
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setLoading(true);
      VkApi.getInstance().getMessageHistory(this.message.userId, 20, 0, this);
    }
    else if (command == this.profileButton) {
      if (this.message != null) {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(true);
        VkApi.getInstance().getFullProfile(this.message.userId, this);
      }
    }
    else if (command == this.attachButton) {
      // The picker's mode and attachments are set after construction, so buildView is called
      // explicitly once they are in place, before the push, to show the single attachment.
      AttachPickerScreen pickerScreen = new AttachPickerScreen();
      pickerScreen.mode = 3;
      Hashtable attachments = new Hashtable();
      attachments.put(this.message.attachment.key, this.message.attachment.value);
      pickerScreen.attachments = attachments;
      pickerScreen.buildView();
      NavigationController.push(pickerScreen, true);
    }
  }
}

/*
 * Builds a scrollable menu of friend-related actions for one user profile and handles the API
 * replies those actions produce. The constructor stores the user, an optional composer and a mode,
 * then calls buildView, which picks the buttons for that mode. Selecting a button usually turns on
 * the loading indicator and starts a VkApi request with this screen as the listener. onResponse
 * routes each reply by its request id string: list results open a FriendListScreen2 or
 * FriendListScreen whose owner is the stored composer, while friendship and subscription results
 * show a dialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendsScreen extends ScreenBase implements ApiListener, ApiErrorListener, DisplayListener {
  private UserProfile user;
  /**
   * May be null when the two-argument (user, type) constructor is used; it is handed unchanged to
   * every list screen pushed from onResponse as its owner.
   */
  private NoteComposer context;

  /**
   * Selects both the button set in buildView and the title in prepare: 0 is the main friends menu,
   * 1 is add/remove, 2 is follow/unfollow; any other value builds an empty list and sets no title.
   */
  public int mode;

  public FriendsScreen(UserProfile user, NoteComposer context, int type) {
    this.mode = type;
    this.user = user;
    this.context = context;
    
    // buildView reads mode and user, so the fields above must be assigned before this call.
    buildView();
  }

  public FriendsScreen(UserProfile user, int type) {
    this(user, null, type);
  }

  public FriendsScreen(UserProfile user, NoteComposer context) {
    this(user, context, 0);
  }

  public final void buildView() {
    clearChildren();
    
    MainCanvas canvas = MainCanvas.getInstance();
    // The four entries are used as x, y, width, height for the scroll view; rect[2] also gives
    // every button its width.
    int[] rect = canvas.getContentBounds();
    
    Vector items = new Vector();
    
    Object selection = null;
    
    // With friendsCount 12 the label reads "All Friends (12)"; with 0 or a negative count the
    // parenthesised part is an empty string, leaving the label plus a trailing space.
    TextItem2 btnAAmigos = new TextItem2(Icons.get(Icons.FRIENDS), new StringBuffer(String.valueOf(Localization.translate("All Friends"))).append(" ").append(((this.user.friendsCount > 0) ? new StringBuffer("(").append(this.user.friendsCount).append(")").toString() : "")).toString(), null, rect[2]);
    btnAAmigos.textColor = 0x2B587A;
    btnAAmigos.labelFont = PlatformSettings.getInstance().titleFont;
    btnAAmigos.actionId = 1;
    // This button is measured before createGradient is called on it; the resulting image becomes
    // the focus image of all ten buttons below.
    btnAAmigos.measure();
    Image focusImage = btnAAmigos.createGradient(0x058CF5, 0x015FE6);
    btnAAmigos.focusImage = focusImage;
    btnAAmigos.listener = this;
    
    TextItem2 btnAOnline = new TextItem2(Icons.get(Icons.FRIENDS_ONLINE), new StringBuffer(String.valueOf(Localization.translate("Friends Online"))).append(" ").append(((this.user.onlineCount > 0) ? new StringBuffer("(").append(this.user.onlineCount).append(")").toString() : "")).toString(), null, rect[2]);
    btnAOnline.focusImage = focusImage;
    btnAOnline.textColor = 0x2B587A;
    btnAOnline.labelFont = PlatformSettings.getInstance().titleFont;
    btnAOnline.actionId = 2;
    btnAOnline.listener = this;
    
    TextItem2 btnAMutual = new TextItem2(Icons.get(Icons.MUTUAL_FRIENDS), Localization.translate("Mutual Friends"), null, rect[2]);
    btnAMutual.focusImage = focusImage;
    btnAMutual.textColor = 0x2B587A;
    btnAMutual.labelFont = PlatformSettings.getInstance().titleFont;
    btnAMutual.actionId = 3;
    btnAMutual.listener = this;
    
    TextItem2 btnALists = new TextItem2(Icons.get(Icons.FRIEND_LISTS), Localization.translate("Friend Lists"), null, rect[2]);
    btnALists.focusImage = focusImage;
    btnALists.textColor = 0x2B587A;
    btnALists.labelFont = PlatformSettings.getInstance().titleFont;
    btnALists.actionId = 4;
    btnALists.listener = this;
    
    // Unlike the two counts above, this count is always appended, e.g. "(3)"; the button is only
    // added to the list when the count is above zero.
    TextItem2 btnARequests = new TextItem2(Icons.get(Icons.ADD_FRIEND), new StringBuffer(String.valueOf(Localization.translate("Friend Requests"))).append(" (").append(VkApi.getInstance().settings.friendRequestCount).append(")").toString(), null, rect[2]);
    btnARequests.focusImage = focusImage;
    btnARequests.textColor = 0x2B587A;
    btnARequests.labelFont = PlatformSettings.getInstance().titleFont;
    btnARequests.actionId = 5;
    btnARequests.listener = this;
    
    TextItem2 btnALI = new TextItem2(Icons.get(Icons.ADD_FRIEND), Localization.translate("Add Friend"), null, rect[2]);
    btnALI.focusImage = focusImage;
    btnALI.textColor = 0x2B587A;
    btnALI.labelFont = PlatformSettings.getInstance().titleFont;
    btnALI.actionId = 6;
    btnALI.listener = this;
    
    TextItem2 btnARI = new TextItem2(Icons.get(Icons.REMOVE_FRIEND), Localization.translate("Remove Friend"), null, rect[2]);
    btnARI.focusImage = focusImage;
    btnARI.textColor = 0x2B587A;
    btnARI.labelFont = PlatformSettings.getInstance().titleFont;
    btnARI.actionId = 7;
    btnARI.listener = this;
    
    TextItem2 btnFollow = new TextItem2(Icons.get(Icons.FOLLOW), Localization.translate("Follow"), null, rect[2]);
    btnFollow.focusImage = focusImage;
    btnFollow.textColor = 0x2B587A;
    btnFollow.labelFont = PlatformSettings.getInstance().titleFont;
    btnFollow.actionId = 15;
    btnFollow.listener = this;
   
    TextItem2 btnUnfollow = new TextItem2(Icons.get(Icons.UNFOLLOW), Localization.translate("Unfollow"), null, rect[2]);
    btnUnfollow.focusImage = focusImage;
    btnUnfollow.textColor = 0x2B587A;
    btnUnfollow.labelFont = PlatformSettings.getInstance().titleFont;
    btnUnfollow.actionId = 16;
    btnUnfollow.listener = this;    
    
    TextItem2 btnASearch = new TextItem2(Icons.get(Icons.SEARCH), Localization.translate("Search Users"), null, rect[2]);
    btnASearch.textColor = 0x2B587A;
    btnASearch.labelFont = PlatformSettings.getInstance().titleFont;
    btnASearch.actionId = 17;
    btnASearch.listener = this;
    btnASearch.focusImage = focusImage;
    btnASearch.measure();
    
    // In mode 0, comparing the profile uid with the logged-in userId separates the own profile
    // (friend lists and requests) from someone else's (mutual friends); search is added last in
    // both cases.
    if (this.mode == 0) {
      items.addElement(btnAAmigos);
      items.addElement(btnAOnline);
      if (this.user.uid.equals(VkApi.getInstance().userId)) {
        items.addElement(btnALists);
        if (VkApi.getInstance().settings.friendRequestCount > 0) {
          items.addElement(btnARequests);
        }
      } else {
        items.addElement(btnAMutual);
      }
      items.addElement(btnASearch);
    } else if (this.mode == 1) {
      items.addElement(btnALI);
      items.addElement(btnARI);
    } else if (this.mode == 2) {
      items.addElement(btnFollow);
      items.addElement(btnUnfollow);
    }
    
    // The Vector is copied into an Item array because VerticalScrollView takes an array.
    Item[] itemList = new Item[items.size()];
    items.copyInto(itemList);
    addChild(new VerticalScrollView(rect[0], rect[1], rect[2], rect[3], 0, itemList));
  }

  public final void keyPressed(int keyCode) {
    switch (keyCode) {
      // Key code -7 pops this screen; every other key falls through to the base class handling.
      case -7:
        NavigationController.pop(true);
        return;
    }
    super.keyPressed(keyCode);
  }
  
  /**
   * Dispatches on the actionId assigned in buildView. Request-starting cases turn the loading
   * indicator on first; the reply then arrives in onResponse or onError.
   */
  public final void onItemSelected(Item item) {
    switch (item.actionId) {
      case 1:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().getFriends(user.uid, "uid,online", null, 50, 0, this);
        break;
      case 2:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().getOnlineFriends(user.uid, this);
        break;
      case 3:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().getMutualFriends(user.uid, this);
        break;
      case 4:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().getFriendLists(this);
        break;
      case 5:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().requestFriendsNew(0, 50, this);
        break;
      // Adding a friend is sent at once, while removal (case 7) waits for a confirmation dialog.
      case 6:
        changeFriendship(true);
        break;
      case 7:
        // The dialog carries no id, so onAlertAction recognises it by comparing its message with
        // this same translated text.
        MainCanvas.getInstance().showDialogDefault(Localization.translate("Are you sure you want to remove this friend from Friend List?"), 2, this);
        break;
      case 15:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().followUser(this.user.uid, this);
        break;
      case 16:
        MainCanvas.getInstance().setLoading(true);
        VkApi.getInstance().unfollowUser(this.user.uid, this);
        break;
      case 17:
        // The search screen is configured with page 1 and mode 10 before buildView, so those
        // fields must be set before it builds its view.
        FriendListScreen2 screen = new FriendListScreen2();
        screen.page = 1;
        screen.mode = 10;
        screen.buildView();
        NavigationController.push(screen, true);
        break;
    }
  }

  public final void onAlertAction(AlertView dialog, int actionIndex) {
    // Matching by message text means this string must stay identical to the one in onItemSelected
    // case 7. Only action index 1 proceeds to removal; other indexes close the dialog without a
    // request.
    if (dialog.message.equals(Localization.translate("Are you sure you want to remove this friend from Friend List?"))) {
      switch (actionIndex) {
        case 1:
          this.changeFriendship(false);
          break;
      }
    }
  }

  private void changeFriendship(boolean isAdd) {
    // With no user nothing is sent and the loading indicator is left as it was.
    if (this.user != null) {
      UserProfile user = this.user;
      MainCanvas.getInstance().setLoading(true);
      VkApi.getInstance().changeFriend(user.uid, isAdd, this);
    }
  }

  public final void onError(String requestId, ErrorInfo error) {
    // Every failed request ends here regardless of requestId; the server's message is passed
    // through translation and shown in a type 1 dialog.
    MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
  }

  public final void onResponse(String requestId, byte[] response) {
    // Ids "6", "7", "7.1", "7.2" and USERAPI_REQUEST_FRIENDS_NEW each open a list screen. The
    // first argument to FriendListScreen2 (3, 2, 1 or 5) and the parser used differ per id, and
    // each new screen gets this screen's composer as owner.
    if (requestId.equals("6")) {
        FriendListScreen2 screen = new FriendListScreen2(3, this.user, ApiResponseParser.parseUsers(new String(response)), 1);
        screen.owner = this.context;
        NavigationController.push(screen, true);
    } else if (requestId.equals("7")) {
      FriendListScreen2 screen = new FriendListScreen2(2, this.user, null, ApiResponseParser.parseStringsInArray(new String(response)), null, 1);
      screen.owner = this.context;
      NavigationController.push(screen, true);
    } else if (requestId.equals("7.1")) {
      FriendListScreen2 screen = new FriendListScreen2(1, this.user, null, ApiResponseParser.parseStringsInArray(new String(response)), null, 1);
      screen.owner = this.context;
      NavigationController.push(screen, true);
    } else if (requestId.equals("7.2")) {
      FriendListScreen listScreen = new FriendListScreen(this.user, ApiResponseParser.parseFriendListsArray(new String(response)));
      listScreen.owner = this.context;
      NavigationController.push(listScreen, true);
    } else if (requestId.equals("USERAPI_REQUEST_FRIENDS_NEW")) {
      FriendListScreen2 screen2 = new FriendListScreen2(5, this.user, ApiResponseParser.parseUsersUserApi(new String(response)), null, null, 1);
      screen2.owner = this.context;
      NavigationController.push(screen2, true);
    } else if (requestId.equals("USERAPI_DEL_FRIEND") || requestId.equals("USERAPI_ADD_FRIEND")) {
      MainCanvas.getInstance().setLoading(false);
      String xml = new String(response);
      int result = ApiResponseParser.parseOkResult(xml);
      // Result 0 and result 5 both produce the removed message; 1 to 4 each have their own
      // message, and any other value shows no dialog, though loading is already off.
      if ((result == 0) || (result == 5)) {
          MainCanvas.getInstance().showDialogDefault(Localization.translate("Friend was removed from Friend List"), 0, null);
      } else if (result == 1) {
          MainCanvas.getInstance().showDialogDefault(Localization.translate("User received friend request"), 0, null);
      } else if (result == 2) {
          MainCanvas.getInstance().showDialogDefault(Localization.translate("You are friends"), 0, null);
      } else if (result == 3) {
          MainCanvas.getInstance().showDialogDefault(Localization.translate("Friend request approved"), 0, null);
      } else if (result == 4) {
          MainCanvas.getInstance().showDialogDefault(Localization.translate("Friend request rejected"), 0, null);
      }
    } else if (requestId.equals("REQUEST_SUBSCRIPTIONS_UNFOLLOW")) {
      MainCanvas.getInstance().setLoading(false);
      String xml = new String(response);
      if (ApiResponseParser.isResponseSuccess(xml)) {
        // The profile's subscribed flag changes only when the response reports success; on failure
        // no flag changes and no dialog appears.
        this.user.subscribed = false;
        MainCanvas.getInstance().showDialogDefault(Localization.translate("You have unsubscribed from updates"), 0, null);
      }
    } else if (requestId.equals("REQUEST_SUBSCRIPTIONS_FOLLOW")) {
      MainCanvas.getInstance().setLoading(false);
      String xml = new String(response);
      if (ApiResponseParser.isResponseSuccess(xml)) {
        this.user.subscribed = true;
        MainCanvas.getInstance().showDialogDefault(Localization.translate("You have subscribed for updates"), 0, null);
      }
    } else {
      // Replies with an unrecognised id only clear the loading indicator.
      MainCanvas.getInstance().setLoading(false);
    }
  }

  public final void onMenuShown(AlertView menu) {    
    MainCanvas canvas = MainCanvas.getInstance();
    // Stores the soft-key labels shown while the menu is open: Options on the left, Back on the
    // right.
    canvas.saveSoftKeyLabels(Localization.translate("Options"), Localization.translate("Back"));   
  }

  public final void prepare() {
    MainCanvas canvas = MainCanvas.getInstance();
    // Clearing the loading flag here also removes any indicator left on from a request started
    // before this screen was shown again.
    canvas.setLoading(false);
    
    if (this.mode == 0) {
      canvas.setTitle(Localization.translate("Friends"));
    } else if (this.mode == 1) {
      canvas.setTitle(Localization.translate("Friend actions"));
    } else if (this.mode == 2) {
      canvas.setTitle(Localization.translate("Subscription actions"));
    }    
    // The left soft key is given no label; only Back is shown, matching the -7 handling in
    // keyPressed.
    canvas.setSoftKeyLabels(null, Localization.translate("Back"));
  }

}

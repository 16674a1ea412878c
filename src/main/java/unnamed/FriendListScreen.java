/*
 * Shows the user's friend lists as a scrollable list and, when one is picked, loads that list's
 * friends into a FriendListScreen2. The constructor stores the profile and the array and builds
 * the view at once. onItemSelected keeps the chosen list in selectedList and asks VkApi for its
 * members with this screen as the callback. onResponse then builds the next screen from the parsed
 * users, selectedList and owner, so selectedList must be set before that response arrives.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendListScreen extends ScreenBase
  implements CommandListener, ApiCallback
{
  private UserProfile profile;
  private FriendList[] friendLists;
  private FriendList selectedList;
  private VerticalScrollView listLayout;
  /**
   * Composer that is only handed on to the friends screen opened from onResponse.
   */
  public NoteComposer owner;

  public FriendListScreen(UserProfile profile, FriendList[] friendLists)
  {
    this.profile = profile;
    this.friendLists = friendLists;
    buildView();
  }

  public final void buildView() {
    clearChildren();
    MainCanvas canvas = MainCanvas.getInstance();
    int[] bounds = canvas.getContentBounds();
    // With a null array no children are added and the screen stays blank; an empty array also adds
    // no scroll view, because of the size check below.
    if (this.friendLists != null) {
      Vector items = new Vector();
      Image focusImage = null;
      for (int i = 0; i < this.friendLists.length; i++) {
        TextItem2 listItem = new TextItem2(Icons.getIcon(Icons.FRIEND_LIST), TextUtil2.format(this.friendLists[i].name), null, null, bounds[2]);

        // The focus gradient is created once, from the first item, and all later items share it.
        if (focusImage == null) {
          focusImage = listItem.createGradient(363765, 90086);
        }
        listItem.focusImage = focusImage;
        listItem.textColor = 4548238;
        listItem.borderColor = 8421504;

        listItem.lineColor = 8421504;

        listItem.backgroundColor = 16777215;

        // The tag holds the index into friendLists
        listItem.tag = i;

        listItem.listener = this;
        items.addElement(listItem);
      }

      if (items.size() > 0) {
        Item[] itemArray = new Item[items.size()];
        items.copyInto(itemArray);

        this.listLayout = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, itemArray);

        addChild(this.listLayout);
      }
    }
  }

  public final void keyPressed(int keyCode) {
    switch (keyCode) {
    // Key -7 pops this screen without sending any request.
    case -7:
      NavigationController.pop(true);
      break;
    default:
      super.keyPressed(keyCode);
    }
  }

  public final void dispose() {
    super.dispose();
  }

  public final void prepare() {
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setLoading(false);
    canvas.setTitle(Localization.translate("Friend Lists"));
    canvas.setSoftKeyLabels(null, Localization.translate("Back"));
  }

  public final void onResponse(String requestId, byte[] data)
  {
    // Only a response with id "6" is parsed as a user list and opens the next screen; any other id
    // just turns the loading indicator off.
    if (requestId.equals("6")) {
      FriendListScreen2 friendsScreen = new FriendListScreen2(4, this.profile, ApiResponseParser.parseUsers(new String(data)), null, this.selectedList, 1);

      friendsScreen.owner = this.owner;
      NavigationController.push(friendsScreen, true);
    } else {
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setLoading(false);
    }
  }

  public final void onError(String requestId, ErrorInfo error) {
    MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
  }

  public final void onItemSelected(Item item) {
    if ((item instanceof TextItem2)) {
      // The tag set in buildView is the index into friendLists, so it picks the list this row
      // shows.
      int index = item.tag;

      this.selectedList = this.friendLists[index];
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setLoading(true);
      VkApi.getInstance().getFriends(this.profile.id, "uid,online", this.selectedList.id, 50, 0, this);
    }
  }
}

/*
 * Shows one page of a user's photo albums as a scrollable list, with optional previous and next
 * rows for paging through the full id list 25 ids at a time. Selecting a row either hands the
 * album to an attached selector, or requests its photos and pushes a photo list when the response
 * arrives. Paging sends an album request for the ids of the target page and replaces this screen
 * with a new one built from the parsed response. On the owner's own list, a menu command asks for
 * confirmation and then sends a delete request, and a successful reply marks the album and
 * relabels its row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AlbumListScreen3 extends ScreenBase
  implements CommandListener, ApiCallback, ActionListener, CommandListener2
{
  /**
   * The only menu command; updateCommands adds it only for an undeleted focused album owned by the
   * current user when no selector is attached.
   */
  private TextItem deleteCommand = new TextItem(Localization.translate("Delete Album"));
  /**
   * The 1-based page shown here. requestedPage holds the page last asked for, so the album
   * response can build its screen and the transition can get the offset (+1, -1, or 0 from
   * onExit).
   */
  private int page;
  private int requestedPage;
  private UserProfile owner;
  private Album[] albums;
  /**
   * Ids of all the owner's albums across every page, handed unchanged to each new page screen;
   * albums holds only this page's parsed entries, indexed by a row's index.
   */
  private String[] albumIds;
  /**
   * Set when a row is selected or a delete is sent, and read later when the matching response
   * arrives.
   */
  private Album selectedAlbum;
  private VerticalScrollView itemList;
  /**
   * When set, the screen acts as a picker: selecting an album passes it back and pops, and the
   * delete command is hidden.
   */
  public AlbumSelector albumSelector;

  public AlbumListScreen3(UserProfile owner, Album[] albums, String[] albumIds, int page)
  {
    this.owner = owner;
    this.albums = albums;
    this.page = page;
    this.albumIds = albumIds;
    buildView();
  }

  // Comma-separated ids of the given 1-based page (25 per page), or null when that page is empty
  public static final String joinIds(int pageNumber, String[] ids)
  {
    // Example: with 30 ids, page 2 takes indices 25 to 29 (j is capped at 30); page 3 starts at
    // 50, which is not below 30, so it returns null.
    if ((ids != null) && ((pageNumber - 1) * 25 < ids.length))
    {
      Vector pageIds = new Vector();
      int i = (pageNumber - 1) * 25;
      int j = Math.min(i + 25, ids.length);
      for (int k = i; k < j; k++)
        pageIds.addElement(ids[k]);
      if (pageIds.size() > 0)
      {
        StringBuffer buffer = new StringBuffer();
        for (int m = 0; m < pageIds.size(); m++)
        {
          buffer.append((String)pageIds.elementAt(m));
          buffer.append(",");
        }
        // Drops the trailing comma; the buffer holds at least one id plus its comma here.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
      }
      return null;
    }
    return null;
  }

  public final void buildView()
  {
    clearChildren();
    Image rowImage = null;
    MainCanvas canvas = MainCanvas.getInstance();
    int[] bounds = canvas.getContentBounds();
    Vector items = new Vector();
    // A previous-page row appears only past the first page.
    if (this.page > 1)
    {
      TextItem2 prevItem = canvas.prevPageItem(bounds[2]);
      prevItem.listener = this;
      items.addElement(prevItem);
    }
    if (this.albums != null)
    {
      int i = 0;
      int j = this.albums.length;
      for (int k = 0; k < j; k++)
      {
        TextItem2 albumItem = new TextItem2(Icons.loadIcon(Icons.ALBUM), TextUtil2.format(this.albums[k].title), new StringBuffer(String.valueOf(TimeFormat.formatDate(this.albums[k].updatedTime))).append(" (").append(this.albums[k].photoCount).append(")").toString(), null, bounds[2]);
        // The focus gradient is built from the first row and shared by every row.
        if (rowImage == null)
          rowImage = albumItem.createGradient(363765, 90086);
        albumItem.focusImage = rowImage;
        albumItem.textColor = 4548238;
        albumItem.borderColor = 9021638;
        albumItem.lineColor = 9021638;
        albumItem.backgroundColor = 16777215;
        // Rows on the user's own albums show no arrow.
        if (this.owner.id.equals(VkApi.getInstance().userId))
          albumItem.showArrow = false;
        // The index links a selected row back to albums[k].
        albumItem.index = k;
        albumItem.listener = this;
        items.addElement(albumItem);
      }
      String str;
      // A next-page row appears only if the following page has ids; for example 30 ids on page 1
      // gives a non-null joinIds(2).
      if ((str = joinIds(this.page + 1, this.albumIds)) != null)
      {
        TextItem2 nextItem = canvas.nextPageItem(bounds[2]);
        nextItem.listener = this;
        items.addElement(nextItem);
      }
    }
    // With no rows no scroll view is added and itemList stays null, which the other methods check
    // for.
    if (items.size() > 0)
    {
      Item[] itemArray = new Item[items.size()];
      items.copyInto(itemArray);
      this.itemList = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, itemArray);
      addChild(this.itemList);
    }
  }

  public final TextItem[] getListeners()
  {
    // Commands are rebuilt on each call so the menu follows the currently focused row.
    updateCommands();
    return super.getListeners();
  }

  private void updateCommands()
  {
    clearListeners();
    Album focusedAlbum = null;
    int i;
    if ((this.itemList != null) && ((this.itemList.getFocusedItem() instanceof TextItem2)) && (this.albums != null) && ((i = this.itemList.getFocusedItem().index) >= 0) && (i < this.albums.length))
      focusedAlbum = this.albums[i];
    if ((focusedAlbum != null) && (!(focusedAlbum.deleted)) && (this.owner.id.equals(VkApi.getInstance().userId)) && (this.albumSelector == null))
      addListener(this.deleteCommand);
  }

  private void openSelected()
  {
    int i;
    // Despite the name, this sends the delete request for the focused album; the reply comes back
    // to onResponse as "REQUEST_REMOVE_ALBUM".
    if ((this.itemList != null) && ((this.itemList.getFocusedItem() instanceof TextItem2)) && ((i = this.itemList.getFocusedItem().index) >= 0) && (i < this.albums.length))
    {
      this.selectedAlbum = this.albums[i];
      MainCanvas.getInstance().setLoading(true);
      VkApi.getInstance().deleteAlbum(this.selectedAlbum.id, this);
    }
  }

  public final void onCommand(TextItem command)
  {
    if (command == this.deleteCommand)
      MainCanvas.getInstance().showDialog(Localization.translate("Are you sure you want to remove this album?"), 2, 16, this);
  }

  public final void prepare()
  {
    String str;
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setLoading(false);
    // Only the owner's own list gets a Menu soft key.
    if (this.owner.id.equals(VkApi.getInstance().userId))
    {
      str = Localization.translate("My Albums");
      canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    }
    else
    {
      if (this.owner.name != null)
        str = new StringBuffer(String.valueOf(Localization.translate("Albums"))).append(" ").append(this.owner.name).toString();
      else
        str = Localization.translate("Albums");
      canvas.setSoftKeyLabels(null, Localization.translate("Back"));
    }
    canvas.setTitle(str);
  }

  public final void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
    case -7:
      NavigationController.pop(true);
      break;
    default:
      super.keyPressed(keyCode);
    }
  }

  public final void dispose()
  {
    super.dispose();
  }

  public final void onExit()
  {
    // Re-requests the current page, so the album response transitions with an offset of 0.
    this.requestedPage = this.page;
    String str;
    if ((str = joinIds(this.requestedPage, this.albumIds)) != null)
    {
      MainCanvas.getInstance().setLoading(true);
      VkApi.getInstance().getAlbums(this.owner.id, str, this);
    }
  }

  public final void onError(String requestId, ErrorInfo error)
  {
    MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
  }

  public final void onResponse(String requestId, byte[] data)
  {
    // Request ids are compared as "35" for an album's photos and "34" for a page of albums.
    if (requestId == "35")
    {
      Photo[] photos = ApiResponseParser.parsePhotosArray(new String(data));
      PhotoList photoList;
      NavigationController.push(photoList = new PhotoList(1, this.owner, this.selectedAlbum, photos, 1), true);
    }
    else if (requestId == "34")
    {
      Album[] pageAlbums = ApiResponseParser.parseAlbumsArray(new String(data));
      AlbumListScreen3 albumsScreen;
      (albumsScreen = new AlbumListScreen3(this.owner, pageAlbums, this.albumIds, this.requestedPage)).albumSelector = this.albumSelector;
      // The offset is the page change; for example page 2 to requestedPage 3 gives 1.
      NavigationController.transition(albumsScreen, this.requestedPage - this.page, true);
    }
    else if (requestId.equals("REQUEST_REMOVE_ALBUM"))
    {
      MainCanvas.getInstance().setLoading(false);
      // A failed delete only clears the loading state.
      if (ApiResponseParser.isResponseSuccess(new String(data)))
      {
        // The deleted flag stops the album from being opened again and keeps the delete command
        // off its row.
        this.selectedAlbum.deleted = true;
        MainCanvas.getInstance().showDialogDefault(Localization.translate("Album was removed"), 0, this);
        if ((this.itemList != null) && ((this.itemList.getFocusedItem() instanceof TextItem2)))
        {
          TextItem2 focusedItem = (TextItem2)this.itemList.getFocusedItem();
          // Assumes focus is still on the deleted row; measure recomputes its layout after the
          // label change.
          focusedItem.labelText = Localization.translate("DELETED");
          focusedItem.measure();
        }
      }
    }
    else
    {
      // Any other request id only clears the loading state.
      MainCanvas.getInstance().setLoading(false);
    }
  }

  public final void onItemSelected(Item item)
  {
    if ((item instanceof TextItem2))
    {
      int i = item.index;
      if ((this.albums != null) && (i >= 0) && (i < this.albums.length))
      {
        this.selectedAlbum = this.albums[i];
        if (!(this.selectedAlbum.deleted))
        {
          if (this.albumSelector != null)
          {
            this.albumSelector.onAlbumSelected(this.selectedAlbum);
            NavigationController.pop(true);
          }
          else
          {
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().getPhotos(this.owner.id, this.selectedAlbum.id, null, this);
          }
        }
      }
      else
      {
        String str;
        // next page item
        if (i == 2147483647)
        {
          // Next page is fetched only when joinIds finds ids for it; otherwise the selection does
          // nothing.
          this.requestedPage = (this.page + 1);
          if ((str = joinIds(this.requestedPage, this.albumIds)) != null)
          {
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().getAlbums(this.owner.id, str, this);
          }
        }
        // previous page item
        else if (i == -2147483648)
        {
          // Previous page uses the same request; its result goes through the same "34" branch with
          // an offset of -1.
          this.requestedPage = (this.page - 1);
          if ((str = joinIds(this.requestedPage, this.albumIds)) != null)
          {
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().getAlbums(this.owner.id, str, this);
          }
        }
      }
    }
  }

  public final void onDialogResult(AlertView alert, int result)
  {
    // Only the delete confirmation dialog is handled, and only result 1 sends the delete.
    if (alert.dialogId == 16)
      switch (result)
      {
      case 1:
        openSelected();
      }
  }

  public final void onMenu(AlertView alert)
  {
    MainCanvas canvas = MainCanvas.getInstance();
    // Matches prepare's soft keys, but also drops Menu in picker mode, where no delete command is
    // offered.
    if ((this.owner.id.equals(VkApi.getInstance().userId)) && (this.albumSelector == null))
      canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    else
      canvas.setSoftKeyLabels(null, Localization.translate("Back"));
  }
}

/*
 * Lists a user's or group's photo albums ten per page and rebuilds a scroll view of album rows in
 * reset. Open, Add Photos and Delete are offered only for the signed-in user's own albums. The
 * current album travels through selectedItem: getCommands, accept and the helpers set it, and
 * onData reads it when the photo, delete or create responses arrive. onData routes each response
 * by request id: photos open a PhotoListScreen, an album page replaces this screen through
 * navigateTo, a successful delete relabels the row in place, and a created album is appended
 * before the list is rebuilt.
 */
package unnamed;

import java.util.Vector;

public final class AlbumListScreen extends BaseListScreen
{

	/**
	 * The row title is the display name of the AlbumInfo whose index equals the row's id.
	 */
	private String albumTitle(int index)
	{
		return ((AlbumInfo) items[index]).getDisplayName();
	}

	/**
	 * Builds "N photos" and, on a second line, "Edited <date>"; for example, size "12" gives "12
	 * photos". The date comes from updated, and falls back to created when updated is null, empty
	 * or "0"; both cases use the label "Edited".
	 */
	private String albumSubtitle(int index)
	{
		String dateLabel;
		
		if (((AlbumInfo) items[index]).updated != null && !((AlbumInfo) items[index]).updated.equals("") && !((AlbumInfo) items[index]).updated.equals("0"))
		{
			dateLabel = new StringBuffer(String.valueOf(Localizer.translate("Edited"))).append(" ").append(DateUtil.formatDate(((AlbumInfo) items[index]).updated)).toString();
		}
		else
		{
			dateLabel = new StringBuffer(String.valueOf(Localizer.translate("Edited"))).append(" ").append(DateUtil.formatDate(((AlbumInfo) items[index]).created)).toString();
		}
		
		return new StringBuffer(String.valueOf(((AlbumInfo) items[index]).size)).append(" ").append(Localizer.translate("photos")).append("\n").append(dateLabel).toString();
	}

	/**
	 * Resets the current screen's state and initializes new components
	 */
	public final void reset()
	{
		// The base reset runs first so earlier state is cleared before the new scroll view is
		// added.
		super.reset();
		
		GameScreen instance = GameScreen.getInstance();
		
		int[] region = instance.getClipArea();
		Vector menuItems = new Vector();
		
		if (items != null)
		{
			// Page 1 may show the create entry (id -17), but only for the signed-in user's own
			// albums (mid) outside a picker view; later pages show a previous-page button instead.
			if (page > 1)
			{
				menuItems.addElement(DialogFactory.createPreviousPageButton(this));
			}
			else if (this.currentUser != null && this.currentUser.id.equals(VkApiClient.getInstance().mid) && this.view == null)
			{
				menuItems.addElement(new MenuEntry(Localizer.translate("Create an Album"), Icons.getIcon(Icons.ADD), -17, this));
			}
			
			for (int index = 0; index < items.length; ++index)
			{
				// Each row's id is its index into items, which getCommands, accept and the helpers
				// use to get back to the AlbumInfo.
				menuItems.addElement(DialogFactory.createTwoPartItemAlt(albumTitle(index), albumSubtitle(index), Icons.getIcon(Icons.ALBUM), index, this));
			}
			
			// With a known total, next appears only if albums lie beyond this page: a total of 25
			// on page 2 gives 25 > 20, so it is shown, while on page 3 25 > 30 fails. An unknown
			// total (-1) always offers next.
			if (this.totalItems != -1)
			{
				if (this.totalItems > page * 10)
				{
					menuItems.addElement(DialogFactory.createNextPageButton(this));
				}
			}
			else
			{
				menuItems.addElement(DialogFactory.createNextPageButton(this));
			}
		}
		else
		{
			if (page > 1)
			{
				menuItems.addElement(DialogFactory.createPreviousPageButton(this));
			}
			else if (this.currentUser != null && this.currentUser.id.equals(VkApiClient.getInstance().mid) && this.view == null)
			{
				menuItems.addElement(new MenuEntry(Localizer.translate("Create an Album"), Icons.getIcon(Icons.ADD), -17, this));
			}
			
			// With no items, the caption replaces the album rows.
			menuItems.addElement(DialogFactory.createCaption(Localizer.translate("No Albums")));
		}
		
		// The vector can be empty, for example with an empty items array on page 1 of another
		// user's albums with no next page; then no scroll view is added.
		if (menuItems.size() > 0)
		{
			ListItem[] data = new ListItem[menuItems.size()];
			menuItems.copyInto(data);
			
			this.itemList = new VerticalScrollView(region[0], region[1], region[2], region[3], 0, data);
			
			addChild(this.itemList);
		}
	}

	/**
	 * Called to retrieve all available commands
	 * @return array of commands
	 */
	public final MenuCommand[] getCommands()
	{
		
		// Commands are cleared and rebuilt from the focused row on every call.
		this.clearCommands();
		
		// In a picker view (view set) no album commands are added and selectedItem is left as it
		// was.
		if (this.view == null)
		{
			AlbumInfo album = null;
			
			// Only TwoPartItem rows are albums; the create entry and the paging buttons yield no
			// album, and an out-of-range id yields none either.
			if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem && items != null)
			{
				int itemId = this.itemList.getFocusedItem().id;
				
				if (itemId >= 0 && itemId < items.length)
				{
					album = (AlbumInfo) items[itemId];
				}
			}
			
			// A deleted album keeps its row but gets no commands.
			if (album != null && !album.deleted)
			{
				if (this.currentUser != null && this.currentUser.id.equals(VkApiClient.getInstance().mid))
				{
					this.addCommand(new MenuCommand(Localizer.translate("Open"), MenuCommand.OPEN));
					this.addCommand(new MenuCommand(Localizer.translate("Add Photos"), MenuCommand.ADD));
					this.addCommand(new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE));
				}
				else
				{
					this.addCommand(new MenuCommand(Localizer.translate("Open"), MenuCommand.OPEN));
				}
			}
			
			// selectedItem is overwritten even with null, so requestAlbumPhotos sends nothing when
			// the focus is not on a live album.
			this.selectedItem = (Object) album;
		}
		
		return super.getCommands();
	}

	// Requests deletion of the focused album
	private void fetchSelectedAlbum()
	{
		
		// Reached only from onItemClick after the user confirms. selectedItem is set here because
		// the REQUEST_REMOVE_ALBUM branch of onData reads it to mark the album deleted.
		if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem)
		{
			int index = this.itemList.getFocusedItem().id;
			
			if (index >= 0 && index < items.length)
			{
				this.selectedItem = items[index];
				GameScreen.getInstance().setProgressVisible(true);
				
				VkApiClient.getInstance().deleteAlbum(((AlbumInfo) this.selectedItem).key, this);
			}
		}
	}

	private void openAlbumEditor()
	{
		
		if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem)
		{
			int index = this.itemList.getFocusedItem().id;
			
			if (index >= 0 && index < items.length)
			{
				this.selectedItem = items[index];
				AlbumInfo album = (AlbumInfo) this.selectedItem;
				
				// Pushes an upload screen with uploadType 1, bound to the focused album.
				UploadScreen uploadScreen = new UploadScreen();
				uploadScreen.uploadType = 1;
				uploadScreen.album = album;
				
				ScreenStack.push(uploadScreen, true);
			}
		}
	}

	private void requestAlbumPhotos()
	{
		
		// Uses the selectedItem already set by getCommands or accept, and requests the first ten
		// photos (count 10, offset 0) for the user, or for the group when no user is set; with
		// neither, nothing is sent.
		if (this.selectedItem != null && !((AlbumInfo) this.selectedItem).deleted)
		{
			if (this.currentUser != null)
			{
				GameScreen.getInstance().setProgressVisible(true);
				
				VkApiClient.getInstance().getPhotos(this.currentUser.id, null, ((AlbumInfo) this.selectedItem).key, null, false, 10, 0, this);
			}
			else if (this.currentGroup != null)
			{
				GameScreen.getInstance().setProgressVisible(true);
				
				VkApiClient.getInstance().getPhotos(null, this.currentGroup.groupId, ((AlbumInfo) this.selectedItem).key, null, false, 10, 0, this);
			}
		}
	}

	/**
	 * Handles command actions (delete, add, open)
	 * @param command the executed command
	 */
	public final void onAction(MenuCommand command)
	{
		if (command.id == MenuCommand.DELETE)
		{
			// The confirmation dialog carries id -16; onItemClick acts only on button 1 of that
			// dialog.
			GameScreen.getInstance().showNewScreen((String) Localizer.translate("Are you sure you want to delete this album?"), 2, -16, this);
		}
		else if (command.id == MenuCommand.ADD)
		{
			this.openAlbumEditor();
		}
		else if (command.id == MenuCommand.OPEN)
		{
			this.requestAlbumPhotos();
		}
	}

	/**
	 * Updates the title and the soft key labels
	 */
	public final void onHide()
	{
		GameScreen display = GameScreen.getInstance();
		display.setProgressVisible(false);
		
		// When viewing another user's albums, the declined first name is appended to "Albums";
		// withPagination then adds the page number for 10 items per page.
		this.title = Localizer.translate("Albums");
		
		if (this.currentUser != null && !this.currentUser.id.equals(VkApiClient.getInstance().mid) && this.currentUser.declinedFirstName != null)
		{
			this.title = new StringBuffer(String.valueOf(Localizer.translate("Albums"))).append(" ").append((String) this.currentUser.declinedFirstName).toString();
		}
		
		display.setTitle(this.withPagination((String) this.title, 10));
		display.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
	}

	/**
	 * Called when data is received from the network
	 * @param id the request identifier
	 * @param result the result data
	 */
	public final void onData(String id, byte[] result)
	{
		if (id == "35")
		{
			// The total is parsed from the album's size string; a non-numeric size leaves
			// totalItems unset because the exception is swallowed.
			Article[] photos = VkResponseParser.parsePhotosArray(new String(result));
			
			PhotoListScreen screen = new PhotoListScreen();
			screen.pageCount = 1;
			screen.currentUser = this.currentUser;
			screen.currentGroup = this.currentGroup;
			screen.items = photos;
			screen.view = this.view;
			screen.category = (AlbumInfo) this.selectedItem;
			
			try
			{
				screen.totalItems = Long.parseLong(((AlbumInfo) this.selectedItem).size);
			}
			catch (Exception exception)
			{
				
			}
			
			ScreenStack.push(screen, true);
		}
		else if (id == "34")
		{
			// A fresh screen inherits the context, keys and total, takes targetPage as its page,
			// and navigateTo receives the page delta targetPage - page.
			AlbumInfo[] albums = VkResponseParser.parseAlbumsArray(new String(result));
			
			BaseListScreen screen = new AlbumListScreen();
			screen.items = albums;
			screen.currentUser = this.currentUser;
			screen.currentGroup = this.currentGroup;
			screen.view = this.view;
			screen.page = this.targetPage;
			screen.pageCount = this.pageOffset;
			screen.keys = this.keys;
			screen.totalItems = this.totalItems;
			
			ScreenStack.navigateTo((BaseListScreen) screen, this.targetPage - this.page, true);
		}
		else if (id.equals("REQUEST_REMOVE_ALBUM"))
		{
			GameScreen.getInstance().setProgressVisible(false);
			
			// On success the album is flagged deleted, its key is dropped, and the focused row is
			// relabelled DELETED. The row is then remeasured and the list re-initialised, so the
			// layout updates without a reload.
			if (VkResponseParser.isResponseSuccess(new String(result)) && this.selectedItem != null && this.selectedItem instanceof AlbumInfo)
			{
				((AlbumInfo) this.selectedItem).deleted = true;
				
				this.removeName(((AlbumInfo) this.selectedItem).key);
				
				// The total decreases only while it is positive, so -1 (unknown) and 0 stay
				// unchanged.
				if (this.totalItems > 0)
				{
					--this.totalItems;
				}
				
				if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem)
				{
					TwoPartItem item = (TwoPartItem) this.itemList.getFocusedItem();
					item.first.text = Localizer.translate("DELETED");
					item.second.text = null;
					
					item.measure();
					item.updateStyle();
					
					this.itemList.onInit();
				}
				
				GameScreen.getInstance().setTitle(this.withPagination((String) this.title, 10));
			}
		}
		else if (id.equals("REQUEST_CREATE_PHOTO_ALBUM"))
		{
			GameScreen.getInstance().setProgressVisible(false);
			
			// The key and item are appended and the list is rebuilt through reset. The total is
			// then reset to the key count so the paging shown in the title includes the new album.
			AlbumInfo album = VkResponseParser.parseAlbum(new String(result));
			
			if (album != null)
			{
				this.addName(album.key);
				this.addItem(album);
				
				this.reset();
				
				this.totalItems = this.keys.length;
				
				GameScreen.getInstance().setTitle(this.withPagination((String) this.title, 10));
			}
		}
		else
		{
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	/**
	 * Called when the current page is changed
	 * @param previousPage the previous page number
	 */
	public final void onPageChanged(int previousPage)
	{
		
		// paginate picks the keys for targetPage at 10 per page; a null result means there is
		// nothing to fetch, so no request is sent.
		String sliced = BaseListScreen.paginate((String[]) this.keys, (int) this.targetPage, (int) 10);
		
		if (sliced != null)
		{
			if (this.currentUser != null)
			{
				GameScreen.getInstance().setProgressVisible(true);
				
				VkApiClient.getInstance().getAlbums((String) this.currentUser.id, null, sliced, this);
			}
			else if (this.currentGroup != null)
			{
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getAlbums(null, (String) this.currentGroup.groupId, sliced, this);
			}
		}
	}

	/**
	 * Handles user actions and navigates to appropriate screens
	 * @param item the selected item
	 * @return true if the action was handled
	 */
	public final boolean accept(ListItem item)
	{
		if (!super.accept((ListItem) item))
		{
			int itemId = item.id;
			
			// -17 is the create entry from reset; it opens a composer of type 8 with this screen
			// as the listener.
			if (itemId == -17)
			{
				NoteComposer composer = new NoteComposer();
				composer.type = 8;
				composer.listener = this;
				ScreenStack.push(composer, true);
			}
			else if (items != null && itemId >= 0 && itemId < items.length)
			{
				// In a picker view, choosing a live album opens its photos directly; otherwise the
				// context menu opens at the row's position.
				if (this.view != null)
				{
					AlbumInfo album = (AlbumInfo) items[itemId];
					
					if (album != null && !album.deleted)
					{
						this.selectedItem = album;
						
						this.requestAlbumPhotos();
					}
				}
				else
				{
					GameScreen.getInstance().openMenu(item.x, item.y);
				}
			}
		}
		
		// Always reports the event as handled, even when no branch matched.
		return true;
	}

	/**
	 * Handles dialog button clicks
	 * @param dialog the dialog
	 * @param buttonIndex the clicked button index
	 */
	public final void onItemClick(AlertDialog dialog, int buttonIndex)
	{
		if (dialog.id == -16 && buttonIndex == 1)
		{
			this.fetchSelectedAlbum();
		}
	}
}

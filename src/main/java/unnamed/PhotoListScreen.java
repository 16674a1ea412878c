/*
 * Shows one page of photos as image tiles and handles their menu, paging and saving. reset builds
 * the scroll view from items, and onHide sets the title and queues thumbnail downloads.
 * onPageChanged asks VkApiClient for another page according to pageCount, and onData turns the
 * reply into a new PhotoListScreen, a comments screen or a save notice. The photo that getCommands
 * or accept picks is stored in selectedItem, and onAction, savePhoto and the comments reply all
 * read it.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PhotoListScreen extends BaseListScreen implements ResponseListener, ActionListener {
	
	/**
	 * Folder of the last save, so the next Save reopens the file browser there.
	 */
	private String pendingFileName;
	/**
	 * Set by savePhoto and cleared by the next onHide, so that this onHide leaves the progress
	 * indicator showing while the download runs.
	 */
	private boolean saving = false;
	
	public AlbumInfo category; // used when pageCount == 1

	public PhotoListScreen() {
		super();
	}
	
	public final void reset() {
		super.reset();
		
		GameScreen d = GameScreen.getInstance();
		// Used as x, y, width and height of the scroll view built below.
		int clipArea[] = d.getClipArea();
		
		Vector children = new Vector();
		
		if (items != null) {
			if (page > 1) {
				// add "Prev" button
				children.addElement(DialogFactory.createPreviousPageButton(this));
			}
			for (int j=0; j<items.length; ++j) {
				// The tile id is the index into items, which getCommands and accept use to map
				// focus back to an Article; detailText (photoId) is both the image-cache key and
				// the network job key.
				ImageItem item = new ImageItem(0, 0, 0, 0, null);
				item.detailText = ((Article) items[j]).photoId;
				item.secondaryText = ((Article) items[j]).src;
				item.primaryText = ((Article) items[j]).srcSmall;
				item.id = j;
				item.listener = this;
				
				if (AppSettings.getInstance().loadLargePhotos) {
					item.setSize(134, 104);
				} else {
					item.setSize(79, 54);
				}
				
				// A cached image shows at once; otherwise the tile animates until loadPendingLinks
				// fetches it.
				final Image cached = (Image) imageCache.get(item.detailText);
				if (cached != null) {
					item.image = cached;
					item.updateSize();
				} else {
					item.setAnimated(true);
				}
				
				item.refresh();
				children.addElement(item);
			} 
			// With a known total, Next appears while more items remain: totalItems 25 on page 2
			// gives 25 > 20, so it shows; on page 3 it does not. With an unknown total (-1), Next
			// appears only when a full page of 10 arrived.
			if (totalItems != -1) {
				if (totalItems > (page * 10)) {
					// add "Next" button
					children.addElement(DialogFactory.createNextPageButton(this));
				}
			} else {
				if (items.length >= 10) {
					children.addElement(DialogFactory.createNextPageButton(this));
				}
			}
		} else {
			if (page > 1) {
				// add "Prev" button
				children.addElement(DialogFactory.createPreviousPageButton(this));
			}
			children.addElement(DialogFactory.createCaption(Localizer.translate("No Photos")));
		}
		
		// With an empty items array on page 1 and no Next button, children stays empty and no
		// scroll view is added.
		if (children.size() > 0) {
			ListItem array[] = new ListItem[children.size()];
			children.copyInto(array);
		
			itemList = new VerticalScrollView(clipArea[0], clipArea[1], clipArea[2], clipArea[3], 4, 4, true, 1, array);
			addChild(itemList);
		}
	}
	
	/* PANEL AND NAVIGATION (BEGINS) */
	public final MenuCommand[] getCommands() {
		clearCommands();
		
		// determine which menu to show
		selectedItem = null;
		if (itemList != null && items != null) {
			if (itemList.getFocusedItem() instanceof ImageItem) {
				final int index = itemList.getFocusedItem().id;
				if (index >= 0 && index < items.length) {
					selectedItem = (Article) items[index];
				}
			}
		}
		
		if (selectedItem != null) {
			addCommand(new MenuCommand(Localizer.translate("Comments"), MenuCommand.COMMENTS));
			addCommand(new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE));
			addCommand(new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER));
		}
		
		return super.getCommands();
	}

	public final void onAction(MenuCommand c) {
		final int action = c.id;
		if (selectedItem != null) {
			final Article photo = (Article) selectedItem;
			if (action == MenuCommand.COMMENTS) { // ACTION_COMMENTS
				GameScreen.getInstance().setProgressVisible(true);
				// Asks for the first 10 comments; the reply comes back through onData.
				VkApiClient.getInstance().getPhotoComments(photo.photoId, photo.ownerId, 10, 0, this);
				return;
			} else if (action == MenuCommand.SAVE) { // ACTION_SAVE
				final FileBrowserForm browser = new FileBrowserForm();
				// The browser calls back onAction(target, 32) with the chosen location.
				browser.mode = 0;
				browser.selector = this;
				if (pendingFileName != null) {
					browser.path = pendingFileName;
					browser.loadEntries();
				}
				ScreenStack.push(browser, true);
			} else if (action == MenuCommand.OPEN_IN_BROWSER) {
				FBMidlet.openUrl(pickBestUrl(photo));
			}
		}
	}
	
	/**
	 * Code 32 is the file browser's selection, which handlesCommand claims; the target is passed
	 * to savePhoto.
	 */
	public final void onAction(Object target, int progress) {
		if (progress == 32) {
			savePhoto((UserInfo) target, 0);
		}
		return;
	}
	
	public final boolean handlesCommand(int action) {
		if (action == 32) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries sizes from largest to smallest and returns the first non-null URL, or null when photo
	 * is null or has no URL.
	 */
	public static final String pickBestUrl(Article photo) {
		String url = null;
		if (photo != null) {
			url = photo.srcXXBig;
			if (url == null) {
				url = photo.srcXBig;
			}
			if (url == null) {
				url = photo.srcBig;
			}
			if (url == null) {
				url = photo.src;
			}
			if (url == null) {
				url = photo.srcSmall;
			}
		}
		return url;
	}

	public final void savePhoto(UserInfo path, int quality) {
		// The folder is stored before photoUrl is extended below, so pendingFileName keeps the
		// bare folder.
		if (path.online) {
			pendingFileName = path.photoUrl;
		} else {
			pendingFileName = path.status;
		}
		final Article photo = (Article) selectedItem;
		final String comment = photo.ownerId + "_" + photo.photoId;
		// Changes the caller's object: photoUrl "dir/" with owner 5 and photo 7 becomes "dir/5_7."
		// plus the extension that Theme.getExtension derives from the chosen URL.
		path.photoUrl += (comment);
		path.photoUrl += ("." + Theme.getExtension(pickBestUrl(photo))); 
		GameScreen.getInstance().setProgressVisible(true);
		
		VkApiClient.getInstance().downloadFile(pickBestUrl(photo), path, this);
		// Set after the request is queued, so the onHide that follows keeps the progress indicator
		// visible.
		saving = true;
	}
	
	public final void loadPendingLinks() {
		if (itemList != null) {
			ListItem array[] = itemList.children;
			for (int j=0; j<array.length; ++j) {
				if (array[j] instanceof ImageItem) {
					final ImageItem item = (ImageItem) array[j];
					// Tiles with no image or only the placeholder are fetched again, so each call
					// to onHide retries failed thumbnails.
					if (item.image == null || item.image == Icons.getIcon(Icons.PLACEHOLDER, true)) {
						final HttpRequest request = new HttpRequest();
						request.method = "GET";
						// The URL follows the same setting that sized the tile in reset.
						if (AppSettings.getInstance().loadLargePhotos) {
							request.url = item.secondaryText;
						} else {
							request.url = item.primaryText;
						}
						final HttpTask task = new HttpTask(request, this, (item.detailText));
						task.retryDelay = 0;
						// An empty id or a URL without "http" cannot be fetched, so the tile gets
						// the placeholder and the list is re-laid out. A job already queued for
						// the same photoId is not added twice.
						if (item.detailText == null || item.detailText.equals("") || request.url == null || request.url.indexOf("http") == -1) {
							// no usable source: show the placeholder icon
							item.image = Icons.getIcon(Icons.PLACEHOLDER, true);
							item.setAnimated(false);
							item.updateSize();
							item.refresh();
							itemList.onInit();
						} else if (!NetworkThread.getInstance().hasJob(item.detailText)) {
							NetworkThread.getInstance().addJob(task);
						}
					}
				}
			}
		}
	}
	/* PANEL AND NAVIGATION (ENDS) */


	public final void onShow() {
		// Drops any requests this screen still has queued.
		NetworkThread.getInstance().cancelRequests(this);
	}

	public final void onHide() {
		final GameScreen d = GameScreen.getInstance();
		if (saving) {
			saving = false;
		} else {
			d.setProgressVisible(false);
		}
		// The title follows the mode: 1 is the album, 2 is photos of a user, 3 is all photos. Any
		// other mode keeps the existing title, and an empty result falls back to "Photos".
		if (pageCount == 1) {
			title = category.getDisplayName();
		} else if (pageCount == 2) {
			if (currentUser != null && currentUser.id.equals(VkApiClient.getInstance().mid)) {
				title = Localizer.translate("Photos Of Me");
			} else if (currentUser != null && currentUser.declinedFirstName != null) {
				title = Localizer.translate("Photos Of") + " " + currentUser.declinedFirstName;
			}
		} else if (pageCount == 3) {
			title = Localizer.translate("View All Photos");
		}
		if (title == null || title.length() == 0) {
			title = Localizer.translate("Photos");
		}
		// The page size of 10 matches the paging in reset and onPageChanged.
		d.setTitle(withPagination(title, 10));
		d.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
		
		loadPendingLinks();
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case -7: {
				// "Back" soft key
				ScreenStack.pop(true);
			} return;
		}
		super.onKeyPressed(keyCode);
	}

	public final void onData(String methodName, byte[] response) {
		// These replies build the next page as a new screen that inherits this screen's context,
		// with pageOffset as its mode. Reply "41" carries data and count, while the others are a
		// plain array and keep the old total.
		if (methodName == "35" || methodName == "42" || methodName == "36" || methodName == "41") {
			final PhotoListScreen nextScreen = new PhotoListScreen();
			nextScreen.pageCount = pageOffset;
			nextScreen.page = targetPage;
			nextScreen.currentUser = currentUser;
			nextScreen.currentGroup = currentGroup;
			nextScreen.keys = keys;
			nextScreen.view = view;
			nextScreen.category = category;
			if (methodName == "41") {
				final Hashtable values = VkResponseParser.parsePhotosData(new String(response));
				if (values != null) {
					nextScreen.items = (Article[]) values.get("data");
					try {
						// A missing or bad count is ignored, leaving totalItems unchanged on the
						// new screen.
						nextScreen.totalItems = Long.parseLong((String) values.get("count"));
					} catch (Exception e) {}
				}
			} else {
				nextScreen.items = VkResponseParser.parsePhotosArray(new String(response));
				nextScreen.totalItems = totalItems;
			}
			// The step count targetPage - page tells the stack which way the move goes.
			ScreenStack.navigateTo(nextScreen, (targetPage - page), true);
			return;
		}
		if (methodName == "USERAPI_REQUEST_PHOTOS_NEW") {
			final Article[] array = VkResponseParser.parsePhotosUserApi(new String(response));
			keys = null;
			if (array != null) {
				// collect "owner_id" references of the new photos
				final Vector ids = new Vector();
				// Builds "owner_photo" keys, which the by-id request needs.
				for (int j=0; j<array.length; ++j) {
					ids.addElement(array[j].ownerId + "_" + array[j].photoId);
				}
				if (ids.size() > 0) {
					keys = new String[ids.size()];
					ids.copyInto(keys);
				}
			}
			if (keys != null) {
				// Asks for the target page of the stored keys, 10 per page; the reply returns as a
				// page reply above.
				final String idsStr = paginate(keys, targetPage, 10);
				VkApiClient.getInstance().getPhotosById(idsStr, this);
				return;
			}
			
			// With no new photos, an empty screen is shown so that reset renders "No Photos".
			final BaseListScreen nextScreen = new PhotoListScreen();
			nextScreen.pageCount = pageOffset;
			nextScreen.page = targetPage;
			nextScreen.view = view;
			nextScreen.currentUser = currentUser;
			nextScreen.currentGroup = currentGroup;
			ScreenStack.navigateTo(nextScreen, (targetPage - page), true);
			return;
		}
		if (methodName == "37") {
			Hashtable table = VkResponseParser.parseCommentsData(new String(response));
			
			final PhotoCommentsScreen nextScreen = new PhotoCommentsScreen();
			nextScreen.currentUser = currentUser;
			nextScreen.currentGroup = this.currentGroup;
			nextScreen.photoRef = (Article) selectedItem;
			// Hands over the cached large image so the comments screen need not download it again.
			if (AppSettings.getInstance().loadLargePhotos && imageCache.get(nextScreen.photoRef.photoId) != null) {
				nextScreen.imageCache.put(nextScreen.photoRef.photoId, imageCache.get(nextScreen.photoRef.photoId));
			}
			
			if (table != null) {
				nextScreen.items = (MediaComment[]) table.get("data");
				nextScreen.users = (User[]) table.get("users");
				try {
					nextScreen.totalItems = Long.parseLong((String) table.get("count"));
				} catch (Exception e) {}
			}
			
			ScreenStack.push(nextScreen, true);
			return;
		}
		if (methodName.equals("REQUEST_SAVE_FILE")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, null);
			return;
		}
		// Any other reply only hides the progress indicator.
		GameScreen.getInstance().setProgressVisible(false);
	}

	/**
	 * Modes 1, 3 and 4 request 10 items at offset (page - targetPage) * 10; going from page 3 to 2
	 * gives offset 10. Mode 2 slices the stored keys using the targetPage field, not the
	 * parameter.
	 */
	public final void onPageChanged(int targetPage) {
		if (pageCount == 1) {
			if (currentUser != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getPhotos(currentUser.id, null, category.key, null, false, 10, (page - targetPage) * 10, this);
				return;
			} else if (currentGroup != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getPhotos(null, currentGroup.groupId, category.key, null, false, 10, (page - targetPage) * 10, this);
				return;
			}
		} else if (pageCount == 2) {
			final String idsStr = paginate(keys, this.targetPage, 10);
			if (idsStr != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getPhotosById(idsStr, this);
				return;
			}
		} else if (pageCount == 3) {
			if (currentUser != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getAllPhotos(currentUser.id, 10, (page - targetPage) * 10, this);
				return;
			} else if (currentGroup != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getAllPhotos("-" + currentGroup.groupId, 10, (page - targetPage) * 10, this);
				return;
			}
		} else if (pageCount == 4) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getNewPhotos((page - targetPage) * 10, 10, this);
		}
	}

	/**
	 * When the base class does not take the item, a photo tile is either handed to a waiting view
	 * that handles command 2 (which is then returned to) or opens the menu at the tile. The method
	 * returns true in every case.
	 */
	public final boolean accept(ListItem li) {
		if (super.accept(li)) {
			return true;
		}
		final int index = li.id;
		if (li instanceof ImageItem && items != null && index >= 0 && index < items.length) {
			final Article photo = (Article) items[index];
			selectedItem = photo;
			if (view != null && view.handlesCommand(2)) {
				view.onAction(photo, 2);
				if (view instanceof ComponentContainer) {
					ScreenStack.popTo((ComponentContainer) view, true);
				}
			} else {
				GameScreen.getInstance().openMenu(li.x, li.y);
			}
		}
		return true;
	}

}

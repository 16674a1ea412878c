/*
 * Lists up to ten tracks per page, with pageCount selecting the mode: 0 for a user's or group's
 * tracks, 1 for search results with a search box on top, and 2 for one album's tracks.
 * onPageChanged and onSearch send requests, and onData builds a new AudioList from each reply,
 * copying over the user, group, album, search text and view. The context menu from getCommands
 * drives onAction, which deletes, restores, adds, saves or opens the focused track. Replies to
 * delete and restore update the track's downloaded flag and redraw its row through refreshItem. A
 * save goes through a FileBrowserForm and then applyTextInput.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

public final class AudioList extends BaseListScreen implements ActionListener {
	/**
	 * Read in mode 2 for the title and for the album id in paging requests.
	 */
	public AlbumInfo album;
	private boolean reset = false;
	/**
	 * Folder path remembered by applyTextInput. The next Save opens the file browser at this path
	 * with its entries already loaded.
	 */
	private String str;

	private String getTitle(int i) {
		return ((TrackInfo) items[i]).getDisplayTitle();
	}

	/**
	 * Returns the track's duration text, which becomes the second part of each row.
	 */
	private String getArtist(int i) {
		return ((TrackInfo) items[i]).getDurationText();
	}

	public void reset() {
		super.reset();
		GameScreen gs = GameScreen.getInstance();
		int[] r = gs.getClipArea();
		Vector vector = new Vector();
		if (items == null) {
			if (pageCount == 1) {
				vector.addElement(searchBox);
			}
			if (page > 1) {
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}
			vector.addElement(DialogFactory.createCaption(Localizer.translate("No Music")));
		} else {
			if (pageCount == 1) {
				vector.addElement(searchBox);
			}
			if (page > 1) {
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}
			for (int i = 0; i < items.length; i++) {
				vector.addElement(DialogFactory.createTwoPartItem(getTitle(i), getArtist(i), Icons.getIcon(Icons.AUDIO), i, this));
			}
			if (totalItems != -1) {
				if (totalItems > page * 10) {
					vector.addElement(DialogFactory.createNextPageButton(this));
				}
			} else if (items.length >= 10) {
				vector.addElement(DialogFactory.createNextPageButton(this));
			}
		}
		if (vector.size() > 0) {
			ListItem[] children = new ListItem[vector.size()];
			vector.copyInto(children);
			itemList = new VerticalScrollView(r[0], r[1], r[2], r[3], 0, children);
			addChild(itemList);
		}
	}

	public void onHide() {
		GameScreen gs = GameScreen.getInstance();
		// keep the progress indicator once while a file download is running
		if (reset) {
			reset = false;
		} else {
			gs.setProgressVisible(false);
		}
		title = Localizer.translate("Music");
		switch (pageCount) {
			case 0 : {
				if (currentUser != null && !currentUser.id.equals(VkApiClient.getInstance().settings.id) && currentUser.declinedFirstName != null) {
					title = Localizer.translate("Music") + " " + currentUser.declinedFirstName;
				}
				break;
			}
			case 1 : {
				title = Localizer.translate("Search");
				break;
			}
			case 2 : {
				if (album != null) {
					title = album.getDisplayName();
				}
				break;
			}
		}
		gs.setTitle(withPagination(title, 10));
		gs.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));

	}

	public MenuCommand[] getCommands() {
		clearCommands();
		if (view == null) {
			MenuCommand addMyMusMenu = new MenuCommand(Localizer.translate("Add to My Music"), MenuCommand.ADD);
			MenuCommand saveMenu = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
			MenuCommand deleteMenu = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
			MenuCommand undoMenu = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
			MenuCommand openInBrowserMenu = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);
			TrackInfo trackInfo = null;
			ListItem item = null;
			if (itemList != null) {
				item = itemList.getFocusedItem();
			}
			if (item instanceof TwoPartItem) {
				TwoPartItem twop = (TwoPartItem) item;
				int index = twop.id;
				if (items != null && index >= 0 && index < items.length) {
					trackInfo = (TrackInfo) items[index];
				}
			}
			if (trackInfo != null) {
				// On the logged-in user's own list, outside search mode, a track can be deleted.
				// Once it carries the downloaded flag, set by a successful "16" reply, it can be
				// restored instead. On any other list it can be added to the user's music.
				if (currentUser != null && currentUser.id.equals(VkApiClient.getInstance().settings.id) && pageCount != 1) {
					addCommand(saveMenu);
					addCommand(openInBrowserMenu);
					if (trackInfo.downloaded) {
						addCommand(undoMenu);
					} else {
						addCommand(deleteMenu);
					}
				} else {
					addCommand(saveMenu);
					addCommand(openInBrowserMenu);
					addCommand(addMyMusMenu);
				}
			}
			// selectedItem becomes null when focus is not on a track row.
			selectedItem = trackInfo;
		}
		return super.getCommands();
	}

	public boolean accept(ListItem item) {
		if (!super.accept(item)) {
			int index = item.id;
			if (items != null && index >= 0 && index < items.length) {
				TrackInfo info = (TrackInfo) items[index];
				// If a calling view accepts command 1, the track is handed to it and the stack
				// pops back to that view. Otherwise the context menu opens at the row, filled by
				// getCommands.
				if (view != null && view.handlesCommand(1)) {
					view.onAction(info, 1);
					if (view instanceof ComponentContainer) {
						ScreenStack.popTo((ComponentContainer) view, true);
					}
				} else {
					GameScreen.getInstance().openMenu(item.x, item.y);
				}
			}
		}
		return true;
	}

	public void onPageChanged(int delta) {
		if (pageCount == 1) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().searchAudios(searchText, true, false, 10, 10 * (page - delta), this);
		} else if (pageCount == 0) {
			if (currentUser != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getAudios(currentUser.id, null, null, null, false, 10, 10 * (page - delta), this);
			} else if (currentGroup != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getAudios(null, currentGroup.groupId, null, null, false, 10, 10 * (page - delta), this);
			}
		} else if (pageCount == 2) {
			if (album != null) {
				if (currentUser != null) {
					GameScreen.getInstance().setProgressVisible(true);
					VkApiClient.getInstance().getAudios(currentUser.id, null, album.albumId, null, false, 10, 10 * (page - delta), this);
				} else if (currentGroup != null) {
					GameScreen.getInstance().setProgressVisible(true);
					VkApiClient.getInstance().getAudios(null, currentGroup.groupId, album.albumId, null, false, 10, 10 * (page - delta), this);
				}
			}
		}
	}

	public void onAction(MenuCommand com) {
		if (itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
			TwoPartItem twop = (TwoPartItem) itemList.getFocusedItem();
			int index = twop.id;
			if (index >= 0 && index < items.length) {
				selectedItem = items[index];
				TrackInfo info = (TrackInfo) selectedItem;
				if (com.id == MenuCommand.DELETE) {
					if (!info.downloaded) {
						GameScreen.getInstance().setProgressVisible(true);
						VkApiClient.getInstance().deleteAudio(info.audioId, info.ownerId, this);
					}
				} else if (com.id == MenuCommand.UNDO) {
					if (info.downloaded) {
						GameScreen.getInstance().setProgressVisible(true);
						VkApiClient.getInstance().restoreAudio(info.audioId, info.ownerId, this);
					}
				} else if (com.id == MenuCommand.ADD) {
					GameScreen.getInstance().setProgressVisible(true);
					VkApiClient.getInstance().addAudio(info.audioId, info.ownerId, null, this);
				} else if (com.id == MenuCommand.SAVE) {
					// If str holds a path from an earlier save, the browser starts in that folder.
					FileBrowserForm fileScreen = new FileBrowserForm();
					fileScreen.mode = 0;
					fileScreen.selector = this;
					if (str != null) {
						fileScreen.path = str;
						fileScreen.loadEntries();
					}
					ScreenStack.push(fileScreen, true);
				} else if (com.id == MenuCommand.OPEN_IN_BROWSER) {
					FBMidlet.openUrl(info.url);
				}
			}
		}
	}

	public void onAction(Object selected, int id) {
		if (id == 32) {
			applyTextInput((UserInfo) selected, 0);
		}
	}

	/**
	 * Reports true only for id 32, the one id that onAction(Object, int) acts on.
	 */
	public boolean handlesCommand(int id) {
		if (id == 32) {
			return true;
		}
		return false;
	}

	public void applyTextInput(UserInfo input, int type) {
		// If input.online is true, str keeps photoUrl; otherwise it keeps status. photoUrl then
		// gets the track's file name appended and is passed with the track URL to downloadFile.
		if (input.online) {
			str = input.photoUrl;
		} else {
			str = input.status;
		}
		TrackInfo info = (TrackInfo) selectedItem;
		input.photoUrl = input.photoUrl + info.getFileName();
		GameScreen.getInstance().setProgressVisible(true);
		VkApiClient.getInstance().downloadFile(info.url, input, this);
		reset = true;
	}

	/**
	 * Updates only the first row whose track is selectedItem. A deleted track shows "DELETED" with
	 * maxLines 1. Restoring it brings back the title with maxLines 0.
	 */
	private void refreshItem() {
		if (items == null || selectedItem == null || itemList == null) {
			return;
		}
		// Rows are matched to selectedItem by identity. Because the loop index equals the row id
		// given in reset, that index is what gets passed to findChildByType.
		for (int i = 0; i < items.length; i++) {
			if (items[i] == selectedItem) {
				ListItem item;
				item = itemList.findChildByType(i);
				if (item != null && item instanceof TwoPartItem) {
					TwoPartItem tpi = (TwoPartItem) item;
					if (((TrackInfo) selectedItem).downloaded) {
						tpi.first.text = Localizer.translate("DELETED");
						tpi.first.maxLines = 1;
					} else {
						tpi.first.text = getTitle(i);
						tpi.first.maxLines = 0;
					}
					// The row is measured and restyled before itemList.onInit, so the list is set
					// up again with the new text and line count.
					tpi.measure();
					tpi.updateStyle();
					itemList.onInit();
				}
				return;
			}
		}
	}

	public void onData(String reqMode, byte[] data) {
		if (reqMode.equals("12") || reqMode.equals("15")) {
			AudioList audioList = new AudioList();
			audioList.currentUser = currentUser;
			audioList.currentGroup = currentGroup;
			audioList.album = album;
			audioList.searchText = searchText;
			audioList.view = view;
			audioList.page = targetPage;
			String response = new String(data);
			audioList.items = VkResponseParser.parseAudioArray(response);
			audioList.pageCount = pageOffset;
			// Only "15" replies have a total parsed. For "12", totalItems keeps the new screen's
			// starting value, so Next depends on the page being full.
			if (reqMode.equals("15")) {
				audioList.totalItems = VkResponseParser.parseTotalCount(response);
			}
			ScreenStack.navigateTo(audioList, targetPage - page, true);
		} else if (reqMode.equals("16") && VkResponseParser.isResponseSuccess(new String(data))) {
			GameScreen.getInstance().setProgressVisible(false);
			if (selectedItem != null) {
				((TrackInfo) selectedItem).downloaded = true;
				refreshItem();
				selectedItem = null;
			}
		} else if (reqMode.equals("18")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("Audio file has been added"), 0, null);
		} else if (reqMode.equals("17")) {
			GameScreen.getInstance().setProgressVisible(false);
			if (selectedItem != null) {
				((TrackInfo) selectedItem).downloaded = false;
				refreshItem();
				selectedItem = null;
			}
		} else if (reqMode.equals("REQUEST_SAVE_FILE")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, null);
		} else {
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	public void onSearch(String text) {
		if (text == null || text.equals("")) {
			return;
		}
		GameScreen.getInstance().setProgressVisible(true);
		// Both values are set before the request because onData copies them into the new screen's
		// pageCount and page. That makes the result page 1 in search mode.
		pageOffset = 1;
		targetPage = 1;
		VkApiClient.getInstance().searchAudios(searchText, true, false, 10, 0, this);
	}
}

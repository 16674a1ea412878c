/*
 * Shows one page of up to ten audio albums, for either currentUser or currentGroup. reset builds
 * the rows from items. onPageChanged and accept send requests with this screen as the listener.
 * onData then turns each reply into a new screen: an AlbumList for a page of albums, or an
 * AudioList in mode 2 for one album's tracks.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class AlbumList extends BaseListScreen {

	public void reset() {
		super.reset();
		GameScreen gs = GameScreen.getInstance();
		int[] r = gs.getClipArea();
		Vector vector = new Vector();
		if (items == null) {
			if (page > 1) {
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}
			vector.addElement(DialogFactory.createCaption(Localizer.translate("No Albums")));
		} else {
			if (page > 1) {
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}
			// Each button's id is its index in items, and accept uses that id to find the album.
			for (int i = 0; i < items.length; i++) {
				vector.addElement(DialogFactory.createImageButton(((AlbumInfo) items[i]).getDisplayName(), Icons.getIcon(Icons.ALBUM), i, this));
			}
			// With a known total, Next appears only while rows remain past this page. For example,
			// totalItems 25 on page 2 gives 25 > 20, so a button is added; on page 3, 25 > 30 is
			// false, so none is. An unknown total (-1) always adds Next.
			if (totalItems != -1) {
				if (totalItems > page * 10) {
					vector.addElement(DialogFactory.createNextPageButton(this));
				}
			} else {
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
		gs.setProgressVisible(false);
		title = Localizer.translate("Albums");
		gs.setTitle(withPagination(title, 10));
		gs.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
	}

	public void onData(String reqMode, byte[] data) {
		if (reqMode.equals("REQUEST_GET_AUDIO_ALBUMS")) {
			AlbumList albumList = new AlbumList();
			albumList.currentUser = currentUser;
			albumList.currentGroup = currentGroup;
			albumList.page = targetPage;
			albumList.pageCount = pageOffset;
			albumList.view = view;
			Hashtable parsedData = VkResponseParser.parseAlbumsData(new String(data));
			if (parsedData != null) {
				albumList.items = (AlbumInfo[]) parsedData.get("data");
				// If count is missing or is not a number, the exception is swallowed and
				// totalItems keeps the new screen's starting value.
				try {
					albumList.totalItems = Long.parseLong((String) parsedData.get("count"));
				} catch (Exception e) {
				}
			}
			ScreenStack.navigateTo(albumList, targetPage - page, true);
		} else if (reqMode.equals("12")) {
			AudioList audioList = new AudioList();
			audioList.currentUser = currentUser;
			audioList.currentGroup = currentGroup;
			// The album is the selectedItem that accept stored before asking for its tracks.
			audioList.album = (AlbumInfo) selectedItem;
			audioList.view = view;
			String response = new String(data);
			audioList.items = VkResponseParser.parseAudioArray(response);
			// album track list mode
			audioList.pageCount = 2;
			ScreenStack.push(audioList, true);
		} else {
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	public void onPageChanged(int delta) {
		if (currentUser != null) {
			GameScreen.getInstance().setProgressVisible(true);
			// The offset is 10 * (page - delta). Page 3 with delta 1 asks for offset 20, which is
			// items 21 to 30.
			VkApiClient.getInstance().getAudioAlbums(currentUser.id, null, 10, 10 * (page - delta), this);
		} else if (currentGroup != null) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getAudioAlbums(null, currentGroup.groupId, 10, 10 * (page - delta), this);
		}
	}

	public boolean accept(ListItem item) {
		// Only items the base class does not take are treated as album rows. For those, the
		// album's first ten tracks are requested from offset 0. True is returned either way.
		if (!super.accept(item)) {
			int index = item.id;
			if (items != null && index >= 0 && index < items.length) {
				selectedItem = items[index];
				AlbumInfo info = (AlbumInfo) selectedItem;
				if (currentUser != null) {
					GameScreen.getInstance().setProgressVisible(true);
					VkApiClient.getInstance().getAudios(currentUser.id, null, info.albumId, null, false, 10, 0, this);
				} else if (currentGroup != null) {
					GameScreen.getInstance().setProgressVisible(true);
					VkApiClient.getInstance().getAudios(null, currentGroup.groupId, info.albumId, null, false, 10, 0, this);
				}
			}
		}
		return true;
	}
}

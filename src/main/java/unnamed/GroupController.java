/*
 * Shows one group's page: its avatar above a list of six sections (news, wall, audios, videos,
 * wiki pages, documents). buildView makes the items and tags each with an action number;
 * onItemSelected turns that number into a pushed screen or an API call. The avatar loads in the
 * background: loadMissingImages queues requests, and onImageLoaded or onImageFailed find the
 * matching box by key and lay the list out again. API results come back to onResponse, which
 * builds and pushes the wiki or document screen. group must be set before buildView and prepare
 * run, or the screen shows no items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class GroupController extends ScreenBase implements
		CommandListener, ApiCallback, ErrorListener {
	public Group group = null;
	/**
	 * Kept across rebuilds, so an avatar that is already loaded is not fetched again when
	 * buildView runs a second time.
	 */
	private ImageBox avatarItem;
	private VerticalScrollView itemList;

	/**
	 * Rebuilds all children to fit the canvas content area. rect[2] is used as the width of every
	 * text row, and rect[0..3] as the scroll view's bounds.
	 */
	public final void buildView() {
		MainCanvas mc = MainCanvas.getInstance();
		final int[] rect = mc.getContentBounds();
		clearChildren();

		Vector items = new Vector();
		if (group != null) {
			// create items
			if (avatarItem == null) {
				// Made only on the first build, because its image arrives later through the image
				// callbacks.
				avatarItem = new ImageBox(group.id, group.photoUrl, group.photoUrl, null);
				avatarItem.setSize(104, 104);
				avatarItem.setLoading(true);
				avatarItem.action = 1;
				avatarItem.listener = this;
			}
			items.addElement(avatarItem);
			// The action numbers 2 to 7 set on these rows pick the branch taken in onItemSelected.
			final TextItem2 news = new TextItem2(
					Icons.getIcon(Icons.NEWS), Localization
							.translate("News"), null, rect[2]);
			news.textColor = 0x2b587a;
			news.labelFont = PlatformSettings.getInstance().titleFont;
			news.action = 2;
			news.layout();
			// The focus image is made once from the news row and shared by the other five rows,
			// which all have the same width.
			Image ft = news.createFocusImage(0x58cf5, 0x15fe6);
			news.focusImage = ft;
			news.listener = this;

			final TextItem2 wall = new TextItem2(
					Icons.getIcon(Icons.WALL), Localization
							.translate("Wall"), null, rect[2]);
			wall.focusImage = ft;
			wall.textColor = 0x2b587a;
			wall.labelFont = PlatformSettings.getInstance().titleFont;
			wall.action = 3;
			wall.layout();
			wall.listener = this;

			final TextItem2 audios = new TextItem2(
					Icons.getIcon(Icons.AUDIOS), Localization
							.translate("Audios"), null, rect[2]);
			audios.focusImage = ft;
			audios.textColor = 0x2b587a;
			audios.labelFont = PlatformSettings.getInstance().titleFont;
			audios.action = 4;
			audios.layout();
			audios.listener = this;

			final TextItem2 videos = new TextItem2(
					Icons.getIcon(Icons.VIDEOS), Localization
							.translate("Videos"), null, rect[2]);
			videos.focusImage = ft;
			videos.textColor = 0x2b587a;
			videos.labelFont = PlatformSettings.getInstance().titleFont;
			videos.action = 5;
			videos.listener = this;
			videos.layout();

			final TextItem2 wiki = new TextItem2(
					Icons.getIcon(Icons.WIKI), Localization
							.translate("Wiki Pages"), null, rect[2]);
			wiki.focusImage = ft;
			wiki.textColor = 0x2b587a;
			wiki.labelFont = PlatformSettings.getInstance().titleFont;
			wiki.action = 6;
			wiki.layout();
			wiki.listener = this;

			final TextItem2 docs = new TextItem2(
					Icons.getIcon(Icons.DOCUMENTS), Localization
							.translate("Documents"), null, rect[2]);
			docs.focusImage = ft;
			docs.textColor = 0x2b587a;
			docs.labelFont = PlatformSettings.getInstance().titleFont;
			docs.action = 7;
			docs.layout();
			docs.listener = this;

			items.addElement(news);
			items.addElement(wall);
			items.addElement(audios);
			items.addElement(videos);
			items.addElement(wiki);
			items.addElement(docs);
		}
		// Empty only when group is null. In that case no scroll view is added and itemList keeps
		// whatever value it had before.
		if (items.size() > 0) {
			Item[] itemArray = new Item[items.size()];
			items.copyInto(itemArray);
			itemList = new VerticalScrollView(rect[0], rect[1], rect[2],
					rect[3], 0, 1, itemArray);
			addChild(itemList);
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			// back
			NavigationController.pop(true);
			return;
		}
		super.keyPressed(keyCode);
	}

	/**
	 * The setting decides whether the avatar is fetched or cleared. Clearing needs itemList, so
	 * before the first buildView nothing is changed.
	 */
	public final void prepare() {
		MainCanvas mc = MainCanvas.getInstance();
		mc.setLoading(false);

		String name = Localization.translate("Group");
		if (group != null) {
			name = group.name;
		}
		mc.setTitle(name);

		mc.setSoftKeyLabels(null, Localization.translate("Back"));
		if (Settings.getInstance().showProfile)
			loadMissingImages();
		else {
			if (avatarItem != null) {
				if (itemList != null) {
					avatarItem.setImage(null, true);
					itemList.onLayout();
				}
			}
		}
	}

	/**
	 * Each ImageBox whose avatarFlag is null gets a GET request to its subtitle. The reply comes
	 * back later to onImageLoaded or onImageFailed with this screen as the callback.
	 */
	private void loadMissingImages() {
		// handle images
		if (itemList != null) {
			Item[] r = itemList.items;
			for (int i = 0; i < r.length; i++) {
				if (r[i] instanceof ImageBox) {
					ImageBox ib = (ImageBox) r[i];
					if (ib.avatarFlag == null) {
						HttpRequest req = new HttpRequest();
						req.method = "GET";
						req.url = ib.subtitle;
						ImageRequest ir = new ImageRequest(req,
								this, ib.key);
						NetworkThread.getInstance().enqueue(ir);
					}
				}
			}
		}
	}

	public final boolean handleConnection(ImageRequest request,
			HttpConnection con) {
		return false;
	}

	/**
	 * The request's url is matched against each box's key. Only the first match is set to no
	 * image, and the list is laid out again because the item's size may change.
	 */
	public final void onImageFailed(ImageRequest image,
			HttpResponse data) {
		try {
			String avatar = image.url;
			if (itemList != null) {
				Item[] r = itemList.items;
				for (int i = 0; i < r.length; i++) {
					if (r[i] instanceof ImageBox) {
						ImageBox ib = (ImageBox) r[i];
						if (ib.key.equals(avatar)) {
							ib.setImage(null, true);
							itemList.onLayout();
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("Exception: ", e);
		}
	}

	public final void onImageLoaded(ImageRequest image,
			byte[] data) {
		// create image
		try {
			String avatar = image.url;
			Image view = null;
			// If decoding fails, view stays null, so a bad image is shown the same way as a failed
			// download.
			try {
				view = Image.createImage(data, 0, data.length);
			} catch (Exception e) {
			}
			if (itemList != null) {
				Item[] r = itemList.items;
				for (int i = 0; i < r.length; i++) {
					if (r[i] instanceof ImageBox) {
						ImageBox ib = (ImageBox) r[i];
						if (ib.key.equals(avatar)) {
							ib.setImage(view, true);
							itemList.onLayout();
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("Exception: ", e);
		}
	}

	/**
	 * Rows that are not TextItem2, such as the avatar, are ignored. Actions 6 and 7 only start a
	 * request and show the loading indicator; their screens are pushed later from onResponse.
	 */
	public final void onItemSelected(Item item) {
		// handle item
		if (item instanceof TextItem2) {
			int action = item.action;
			if (action == 2) {
				// A group's id is prefixed with "-" when it is used as an owner id, for example
				// group 42 becomes "-42". The same form is used for the documents request and
				// folderId.
				NavigationController.push(
						new NotificationMenuScreen(
								new StringBuffer("-").append(group.id)
										.toString()), true);
				return;
			} else if (action == 3) {
				// wall here
				NavigationController.push(new WallScreen(group), true);
				return;
			} else if (action == 4) {
				// audios here
				NavigationController.push(new AudioMenuScreen(group), true);
				return;
			} else if (action == 5) {
				// videos here
				VideoAlbumsScreen albums = new VideoAlbumsScreen();
				albums.source = group;
				albums.buildView();
				NavigationController.push(albums, true);
				return;
			} else if (action == 6) {
				// wiki pages here
				MainCanvas mc = MainCanvas.getInstance();
				mc.setLoading(true);
				VkApi.getInstance().getPageTitles(group.id, this);
				return;
			} else if (action == 7) {
				// documents
				MainCanvas mc = MainCanvas.getInstance();
				mc.setLoading(true);
				// This asks for the first 25 documents, from offset 0, which matches page = 1 in
				// onResponse.
				VkApi.getInstance().getDocs(
						new StringBuffer("-").append(group.id).toString(),
						25, 0, this);
				return;
			}
		}
	}

	public final void onMessage(String type, ErrorInfo error) {
		// show error here
		MainCanvas mc = MainCanvas.getInstance();
		String msg = Localization.translate(error.messageKey);
		mc.showDialogDefault(msg, 1, null);
	}

	/**
	 * Dispatches on the request type string. Any type other than the two handled here only turns
	 * off the loading indicator.
	 */
	public final void onResponse(String type, byte[] data) {
		if (type.equals("REQUEST_GET_PAGES_TITLES")) {
			Page[] output = ApiResponseParser.parsePagesArray(new String(
					data));

			WikiPagesForm f = new WikiPagesForm();
			f.pages = output;
			f.wiki = group;
			f.buildView();
			NavigationController.push(f, true);
		} else if (type.equals("REQUEST_GET_DOCUMENTS")) {
			DocumentInfo[] output = ApiResponseParser.parseDocumentsArray(new String(data));
			DocumentListScreen f = new DocumentListScreen();
			f.documents = output;
			f.page = 1;
			f.folderId = new StringBuffer("-").append(group.id).toString();
			f.buildView();
			NavigationController.push(f, true);
		} else {
			MainCanvas mc = MainCanvas.getInstance();
			mc.setLoading(false);
		}
	}
}

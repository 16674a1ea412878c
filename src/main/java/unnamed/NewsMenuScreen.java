/*
 * A menu screen that lists news categories as MenuEntry rows in a vertical scroll view filling the
 * canvas clip area. Choosing an entry records its id and requests a news feed page for feedType
 * through VkApiClient, with this screen as the callback. The response arrives in onData, is parsed
 * into PageData and pushed as a new NewsFeedScreen.
 */
package unnamed;

import java.util.Vector;

public final class NewsMenuScreen extends BaseScreen {
	public String feedType;

	public final void reset() {
		super.reset();
		GameScreen screen = GameScreen.getInstance();
		// clip holds x, y, width and height of the drawable area, used as the scroll view's
		// bounds.
		int[] clip = screen.getClipArea();
		Vector listItems = new Vector();
		// The numbers 1 to 6 are the entry ids, later mapped to a feed type by
		// NewsFeedScreen.typeNameForCode.
		MenuEntry postsEntry = new MenuEntry(Localizer.translate("New Wall Posts"), Icons.getIcon(Icons.WALL), 1, this);
		MenuEntry photosEntry = new MenuEntry(Localizer.translate("New Photos"), Icons.getIcon(Icons.PHOTOS), 2, this);
		MenuEntry photoTagsEntry = new MenuEntry(Localizer.translate("New Photo Tags"), Icons.getIcon(Icons.PHOTO_TAGS), 3, this);
		MenuEntry friendsEntry = new MenuEntry(Localizer.translate("New Friends"), Icons.getIcon(Icons.FRIENDS), 4, this);
		MenuEntry notesEntry = new MenuEntry(Localizer.translate("New Notes"), Icons.getIcon(Icons.NOTES), 5, this);
		MenuEntry newsEntry = new MenuEntry(Localizer.translate("News Feed"), Icons.getIcon(Icons.NEWS), 6, this);

		MenuEntry entry = null;
		listItems.addElement(newsEntry);
		listItems.addElement(postsEntry);
		listItems.addElement(photosEntry);
		// The news, posts and photos entries always appear. Photo tags, friends and notes are
		// added only when feedType is null or starts with neither "-" nor "g".
		if (feedType == null || !(feedType.startsWith("-") || feedType.startsWith("g"))) {
			listItems.addElement(photoTagsEntry);
			listItems.addElement(friendsEntry);
			listItems.addElement(notesEntry);
		}

		ListItem[] items = new ListItem[listItems.size()];
		listItems.copyInto(items);

		VerticalScrollView scrollView = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, items);
		addChild(scrollView);
	}

	public final boolean accept(ListItem item) {
		String code = NewsFeedScreen.typeNameForCode(item.id);
		// pageCount is reused to carry the chosen entry id to the NewsFeedScreen built in onData.
		pageCount = item.id;
		GameScreen.getInstance().setProgressVisible(true);
		// The request asks for 10 items starting from NewsFeedScreen's stored since-timestamp.
		VkApiClient.getInstance().getNewsfeed(feedType, code, NewsFeedScreen.getSinceTimestamp(), null, 10, this);
		return true;
	}

	public final void onData(String uid, byte[] data) {
		// A null parse still pushes a screen, just with empty arrays.
		if (uid == "59") {
			PageData pd = VkResponseParser.parseNewsList(new String(data));
			NewsFeedScreen screen = new NewsFeedScreen();
			screen.pageCount = pageCount;
			screen.ownerId = feedType;
			if (pd != null) {
				screen.items = pd.rows;
				screen.users = pd.items;
				screen.groups = pd.thumbnails;
			}
			ScreenStack.push(screen, true);
			return;
		}
		// Any other response only hides the progress indicator.
		GameScreen.getInstance().setProgressVisible(false);
	}

	public final void onHide() {
		GameScreen screen = GameScreen.getInstance();
		screen.setProgressVisible(false);
		screen.setTitle(Localizer.translate("News"));
		screen.setLabels(null, Localizer.translate("Back"));
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		// Key code -7 pops this screen; every other key goes to the base screen handling.
		case -7 :
			ScreenStack.pop(true);
			break;
		default :
			super.onKeyPressed(keyCode);
		}
	}
}

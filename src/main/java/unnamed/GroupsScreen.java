/*
 * Lists one page of at most ten groups with previous and next page buttons, and opens a MainMenu
 * for the chosen group. Turning the page asks VkApiClient for the groups whose ids fall on the
 * target page. The reply builds a fresh GroupsScreen that carries over keys, totalItems and
 * currentUser, and navigation goes to it by the page difference.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shows one page of groups, one row per group. keys holds every group id, items the groups of this
 * page, and a row's id is the group's position in items.
 */
public final class GroupsScreen extends BaseListScreen {

	public final void reset() {
		super.reset();
		final int[] bounds = GameScreen.getInstance().getClipArea();
		Vector children = new Vector();
		if (this.page > 1)
			children.addElement(DialogFactory.createPreviousPageButton(this));
		if (this.items != null) {
			final Image avatar = Icons.getIcon(Icons.GROUP);
			for (int i = 0; i < this.items.length; ++i) {
				GroupInfo g = (GroupInfo) this.items[i];
				children.addElement(new MenuEntry(g.getLabel(), avatar, i, this));
			}
		}
		// The next page button shows only while later groups remain: with 25 groups, page 2 shows
		// it (25 > 20) and page 3 does not (25 > 30 fails).
		if (this.totalItems > this.page * 10)
			children.addElement(DialogFactory.createNextPageButton(this));
		// No scroll view is added when there is nothing to show.
		if (children.size() > 0) {
			ListItem[] reps = new ListItem[children.size()];
			children.copyInto(reps);
			this.itemList = new VerticalScrollView(bounds[0], bounds[1], bounds[2],
					bounds[3], 0, reps);
			this.addChild(itemList);
		}
	}

	public final void onHide() {
		GameScreen screen = GameScreen.getInstance();
		screen.setProgressVisible(false);
		this.title = Localizer.translate("Groups");
		screen.setTitle(withPagination(this.title, 10));
		screen.setLabels(null, Localizer.translate("Back"));
	}

	public final boolean accept(ListItem sender) {
		// Rows the base class does not handle are group rows. An id outside items is ignored, and
		// the item counts as handled either way.
		if (!super.accept(sender)) {
			final int index = sender.id;
			if (this.items != null && index >= 0 && index < this.items.length) {
				MainMenu controller = new MainMenu();
				controller.currentGroup = (GroupInfo) this.items[index];
				ScreenStack.push(controller, true);
			}
		}
		return true;
	}

	public final void onPageChanged(int direction) {
		String ids = paginate(this.keys, this.targetPage, 10);
		// When paginate gives null, no request is sent and the progress indicator stays off.
		if (ids != null) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getGroupsById(ids, this);
		}
	}

	public final void onData(String id, byte[] data) {
		if (id.equals("REQUEST_GET_GROUPS_BY_ID")) {
			GroupsScreen screen = new GroupsScreen();
			screen.items = VkResponseParser.parseGroupsArray(new String(data));
			screen.keys = this.keys;
			screen.totalItems = this.totalItems;
			screen.currentUser = this.currentUser;
			screen.page = this.targetPage;
			ScreenStack.navigateTo(screen, this.targetPage - this.page, true);
		} else
			GameScreen.getInstance().setProgressVisible(false);
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shows one row per group. A row's index is the group's position in groups.
 */
public final class GroupListScreen extends ScreenBase implements
		CommandListener, ApiCallback {
	public Group[] groups = null;
	private VerticalScrollView list;

	public final void buildView() {
		MainCanvas man = MainCanvas.getInstance();
		final int[] bounds = man.getContentBounds();
		this.clearChildren();
		Vector children = new Vector();
		int uw = bounds[2];
		if (this.groups != null) {
			// The same icon image is shared by every row.
			final Image avatar = Icons.load(Icons.groupIcon);
			for (int i = 0; i < this.groups.length; ++i) {
				Group g = this.groups[i];
				TextItem2 item = new TextItem2(avatar, null, null,
						TextUtil2.format(g.name), uw);
				item.lineColor = 2840698;
				item.lineFont = PlatformSettings.getInstance().boldFont;
				item.backgroundColor = 16777215;
				item.index = i;
				item.owner = this;
				item.measure();
				children.addElement(item);
			}
		}
		// No scroll view is added when groups is null or empty.
		if (children.size() > 0) {
			Item[] reps = new Item[children.size()];
			children.copyInto(reps);
			this.list = new VerticalScrollView(bounds[0], bounds[1], bounds[2],
					bounds[3], 0, reps);
			this.addChild(list);
		}
	}

	public final void prepare() {
		MainCanvas.getInstance().setLoading(false);
		MainCanvas.getInstance().setTitle(Localization.translate("Groups"));
		MainCanvas.getInstance().setSoftKeyLabels(null,
				Localization.translate("Back"));
	}

	public final void keyPressed(int i) {
		switch (i) {
		case -7: // back
			NavigationController.pop(true);
			break;
		default:
			super.keyPressed(i);
			break;
		}
	}

	public final void onItemSelected(Item sender) {
		if (sender instanceof TextItem2) {
			final TextItem2 item2 = (TextItem2) sender;
			final int index = item2.index;
			// The index is checked against the current array before it is used.
			if (this.groups != null && index >= 0 && index < this.groups.length) {
				GroupController controller = new GroupController();
				controller.group = this.groups[index];
				controller.buildView();
				NavigationController.push(controller, true);
			}
		}
	}

	/**
	 * Incoming data is ignored. Errors show the translated error message in a dialog.
	 */
	public final void onData(String id, byte[] data) {
	}

	public final void onError(String id, ErrorInfo error) {
		MainCanvas man = MainCanvas.getInstance();
		man.showDialogDefault(Localization.translate(error.message),
				1, null);
	}

}

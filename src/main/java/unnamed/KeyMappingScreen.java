/*
 * Walks the user through pressing nine keys in turn, records each raw key code, then saves the
 * codes to the app settings. currentIndex drives everything: -1 shows the start prompt, 0 to 8
 * record a key and advance, and 9 shows the completed prompt and waits for save or back. Each step
 * calls reset, which rebuilds the one prompt shown from prompts[currentIndex + 1].
 */
package unnamed;

import java.util.Vector;

public final class KeyMappingScreen extends ComponentContainer {
	/**
	 * Eleven prompts indexed by currentIndex + 1, so index -1 gives the start prompt and index 9
	 * the completed one.
	 */
	private static String[] prompts;

	private int[] keyCodes;
	private String title;

	public int currentIndex;

	static {
		String[] keysText = new String[] { Localizer.translate("Press any key to start"),
				Localizer.translate("Press Up key"),
				Localizer.translate("Press Down key"),
				Localizer.translate("Press Left key"),
				Localizer.translate("Press Right key"),
				Localizer.translate("Press Ok key"),
				Localizer.translate("Press Left Softkey"),
				Localizer.translate("Press Right Softkey"),
				Localizer.translate("Press Star key"),
				Localizer.translate("Press Hash key"), Localizer.translate("Completed") };
		prompts = keysText;
	}

	public KeyMappingScreen() {
		this.title = "";
		this.currentIndex = -1;
		// One slot per recorded key; index 8 is the last, which is why onKeyPressed switches to
		// save mode there.
		this.keyCodes = new int[9];
		for (int i = 0; i < this.keyCodes.length; i++) {
			this.keyCodes[i] = 0;
		}
	}

	public final void reset() {
		super.reset();
		GameScreen screen = GameScreen.getInstance();
		int[] bounds = screen.getClipArea();
		Vector items = new Vector();
		this.title = prompts[this.currentIndex + 1];
		WrappedTextItem promptText = new WrappedTextItem(bounds[0], bounds[1], bounds[2],
				bounds[3]);
		promptText.text = this.title;
		promptText.maxLines = 0;
		promptText.align = 1;
		promptText.color = 0x203360;
		promptText.layoutLines();
		items.addElement(promptText);

		ListItem[] mainItems = new ListItem[items.size()];
		items.copyInto(mainItems);
		VerticalScrollView mainList = new VerticalScrollView(bounds[0], bounds[1], bounds[2],
				bounds[3], 0, mainItems);

		this.addChild(mainList);
	}

	public final void onKeyPressed(int key) {
		// While recording, every key is stored, soft keys included. After the ninth (index 8) the
		// Save and Back labels appear and the index reaches 9.
		if (this.currentIndex > -1 && this.currentIndex < 9) {
			this.keyCodes[this.currentIndex] = key;
			if (this.currentIndex == 8) {
				GameScreen.getInstance().keyMapping = true;
				GameScreen.getInstance().setLabels(Localizer.translate("Save"),
						Localizer.translate("Back"));
			}
			this.currentIndex++;
			this.reset();
		} else if (this.currentIndex == -1 && key != -7 && key != -6) {
			// At the start prompt any key except -6 and -7 begins recording, and the labels are
			// cleared for the whole recording.
			GameScreen.getInstance().keyMapping = false;
			this.currentIndex++;
			this.reset();
			GameScreen.getInstance().setLabels((String) null, (String) null);
		} else {
			// Reached only at -1 with a soft key or at 9: -6 saves only at 9, while -7 leaves at
			// either.
			switch (key) {
			case -6:
				if (this.currentIndex == 9) {
					AppSettings.getInstance().setCounters(this.keyCodes);
					AppSettings.getInstance().save();
					Theme.getInstance().save();
					ScreenStack.pop(true);
				}
				break;
			case -7:
				ScreenStack.pop(true);
				break;
			}
		}
	}

	public final void onHide() {
		GameScreen screen = GameScreen.getInstance();
		screen.setProgressVisible(false);
		screen.setLabels(null, Localizer.translate("Back"));
		screen.setTitle(Localizer.translate("Key Mapping"));
	}

}

/*
 * Edits the application settings as a scrolling list of check boxes, one text field and a
 * key-mapping button. reset() reads each control's state from AppSettings, and accept() writes
 * each toggle back as soon as it changes. Toggles that change layout, font or language
 * re-initialise GameScreen and refresh every screen on the stack. The keep-alive delay is typed in
 * seconds, accepted in isExpandable() and stored in milliseconds. Settings are saved to storage
 * only when Back is pressed.
 */
package unnamed;

import java.util.Vector;

public final class SettingsForm
extends ComponentContainer
implements ItemFilter, ItemCallback {

	/** List of options */
	private VerticalScrollView form;
	/** Animation check box item. */
	private CheckableTextItem animationBox;
	/** Large photos check box item. */
	private CheckableTextItem largePhotosBox;
	/** Keep alive check box item. */
	private CheckableTextItem keepAliveBox;
	/** Load large photos check box item. */
	private CheckableTextItem loadLargePhotosBox;
	
	private CheckableTextItem bitmapSmallBox;
	private CheckableTextItem bitmapMediumBox;
	private CheckableTextItem systemSmallBox;
	private CheckableTextItem systemMediumBox;
	private CheckableTextItem systemLargeBox;
    private CheckableTextItem largeComponentsBox;
    private CheckableTextItem soundBox;
    private CheckableTextItem russianBox;
    private CheckableTextItem englishBox;
	private CheckableTextItem httpsBox;
	
	/** Button items */
	private Button spareItem, keyMappingItem;
	/** Keep alive delay text field **/
	private TextInputItem keepAliveDelayField;
	/** Creates the list of options. */
	public final void reset() {
		super.reset();
		// Get display size
		GameScreen instance = GameScreen.getInstance();
		int[] client = instance.getClipArea();
		// Array of child components
		Vector components = new Vector();
		// Network options
		components.addElement(DialogFactory.createHeader(Localizer.translate("Network") + ":"));
		// Plain toggles use -1 as their id, because accept() tells them apart by reference, not by
		// id.
		loadLargePhotosBox = DialogFactory.createCheckableItem(
				Localizer.translate("Load large photos"), 
						AppSettings.getInstance().loadLargePhotos, -1, this);
		components.addElement(loadLargePhotosBox);
		httpsBox = DialogFactory.createCheckableItem(
                Localizer.translate("Use HTTPS"), 
                        AppSettings.getInstance().useHttps, -1, this);
		components.addElement(httpsBox);
		// Keep alive options
		keepAliveBox = DialogFactory.createCheckableItem(Localizer.translate("Keep alive"), 
						AppSettings.getInstance().keepAlive, -1, this);
		components.addElement(this.keepAliveBox);
		// 16 is the id that onItemSelected() and isExpandable() react to.
		keepAliveDelayField = DialogFactory.createTextInput(
				shownDelay(), Localizer.translate("Keep alive delay") + " (" + Localizer.translate("sec") + ")" + ":", 
						16, this);
		keepAliveDelayField.inputMode = 1;
		((ListItem) keepAliveDelayField).enabled = keepAliveBox.checked;
		components.addElement(keepAliveDelayField);
		// User Interface options
		components.addElement(DialogFactory.createHeader(Localizer.translate("User Interface") + ":"));
		animationBox = DialogFactory.createCheckableItem(Localizer.translate("Show animation"), 
				AppSettings.getInstance().showAnimation, -1, this);
		components.addElement(this.animationBox);
        // Large components is stored as componentSize 1, normal as 0.
        largeComponentsBox = DialogFactory.createCheckableItem(Localizer.translate("Large components"), 
                (AppSettings.getInstance().componentSize == 1), -1, this);
        components.addElement(this.largeComponentsBox);
        soundBox = DialogFactory.createCheckableItem(Localizer.translate("Sound effects"), 
                AppSettings.getInstance().soundEffects, -1, this);
        components.addElement(this.soundBox);
        components.addElement(DialogFactory.createHeader(Localizer.translate("Language") + ":"));
        // The language boxes use the language id, 0 or 1, as their item id, and accept() passes
        // that id straight to the settings and the localizer.
        russianBox = DialogFactory.createCheckableItem(Localizer.translate("Russian"), 
                (AppSettings.getInstance().languageId == 0), 0, this);
        components.addElement(this.russianBox);
        englishBox = DialogFactory.createCheckableItem(Localizer.translate("English"), 
                (AppSettings.getInstance().languageId == 1), 1, this);
        components.addElement(this.englishBox);
		// Each font box's item index, 1 to 5, is the fontSize value it selects.
		components.addElement(DialogFactory.createHeader(Localizer.translate("Font") + ":"));
		// Font check boxes
		systemSmallBox = DialogFactory.createCheckableItem(
                Localizer.translate("System font small"), 
                        AppSettings.getInstance().fontSize == 1, 
                                1, this);
		components.addElement(systemSmallBox);
		systemMediumBox =DialogFactory.createCheckableItem(
                Localizer.translate("System font medium"), 
                        AppSettings.getInstance().fontSize == 2, 
                                2, this);
		components.addElement(systemMediumBox);
		systemLargeBox = DialogFactory.createCheckableItem(
                Localizer.translate("System font large"), 
                        AppSettings.getInstance().fontSize == 3, 
                                3, this);
		components.addElement(systemLargeBox);
		bitmapSmallBox = DialogFactory.createCheckableItem(
                Localizer.translate("Bitmap font small"), 
                        AppSettings.getInstance().fontSize == 4, 
                                4, this);
		components.addElement(bitmapSmallBox);
		bitmapMediumBox = DialogFactory.createCheckableItem(
                Localizer.translate("Bitmap font medium"), 
                        AppSettings.getInstance().fontSize == 5, 
                                5, this);
		components.addElement(bitmapMediumBox);
		// The button spans the full client width.
		keyMappingItem = new Button(0, 0, client[2], 0, 1);
		keyMappingItem.label.text = Localizer.translate("Key Mapping");
		keyMappingItem.listener = this; 
		keyMappingItem.layout();
		keyMappingItem.refreshStyle();
		components.addElement(keyMappingItem);
		// Create the form
		ListItem[] children = new ListItem[components.size()];
		components.copyInto(children);
		form = new VerticalScrollView(
				client[0], client[1], client[2], client[3], 4, children);
		addChild(form);
	}

	/** Handles relevant input events. */
	public final void onKeyPressed(int keys) {
		switch (keys) {
			// Back softkey: save and close
			case -7: {
				// Changes made in accept() are already live in AppSettings, and here they are
				// written out before the screen closes.
				AppSettings.getInstance().save();
				ScreenStack.pop(true);
				break;
			}
		}
		// Every key, Back included, is also passed to the base handler.
		super.onKeyPressed(keys);
	}

	public final void onShow() {
	}

	/** Make title bar and softkey labels. */
	public final void onHide() {
		GameScreen instance = GameScreen.getInstance();
		instance.setProgressVisible(false);
		// There is no left softkey label, because every option applies when it is toggled.
		instance.setLabels(null, Localizer.translate("Back"));
		instance.setTitle(Localizer.translate("Settings"));
	}

	/** Handles user interaction. */
	public final boolean accept(ListItem index) {
		if (index == largePhotosBox) {
			AppSettings.getInstance().loadLargePhotos = largePhotosBox.checked;
		}
		else if (index == animationBox) {
			AppSettings.getInstance().showAnimation = animationBox.checked;
			// The same flag also switches GameScreen drawing through canDraw.
			GameScreen.getInstance().canDraw = animationBox.checked;
		}
		else if (index == soundBox) {
			AppSettings.getInstance().soundEffects = soundBox.checked;
		}
        else if (index == httpsBox) {
            AppSettings.getInstance().useHttps = httpsBox.checked;
        }
		else if (index == largeComponentsBox) {
			// A checked box stores 1 and an unchecked box stores 0. GameScreen.init() and
			// refreshAll() then rebuild all screens at the new size.
			AppSettings.getInstance().componentSize = largeComponentsBox.checked ? 1 : 0;
            GameScreen.getInstance().init();
            ScreenStack.refreshAll();
		}
		else if (index == bitmapSmallBox || index == bitmapMediumBox ||
		         index == systemSmallBox || index == systemMediumBox ||  index == systemLargeBox ) {
			// The font box's id is its fontSize value, so the font is applied before screens are
			// rebuilt.
			AppSettings.getInstance().fontSize = index.id;
	        Theme.getInstance().applyFont();
	        GameScreen.getInstance().init();
	        ScreenStack.refreshAll();
		}
        else if (index == russianBox || index == englishBox) {
            AppSettings.getInstance().languageId = index.id;
            Localizer.setLanguage(index.id);
            GameScreen.getInstance().init();
            ScreenStack.refreshAll();
            // This screen's title and softkeys are set again so they appear in the new language.
            this.onHide();
        }
		else if (index == loadLargePhotosBox) {
			AppSettings.getInstance().loadLargePhotos = loadLargePhotosBox.checked;
		}
		else if (index == keepAliveBox) {
			AppSettings.getInstance().keepAlive = keepAliveBox.checked;
			// The client is told after the flag changes so that it works from the new setting.
			VkApiClient.getInstance().keepAlive();
			((ListItem) keepAliveDelayField).enabled = keepAliveBox.checked;
		}
		else if (index != spareItem && index == keyMappingItem) {
			ScreenStack.push(new KeyMappingScreen(), true);
		}
		return true;
	}

	/** Last accepted keep alive delay text. */
	private String delayText;

	/**
	 * The last accepted text, which survives rebuilds. Otherwise pollInterval is shown in seconds,
	 * e.g. 60000 ms shows "60".
	 */
	private String shownDelay() {
		return delayText != null ? delayText : ("" + (AppSettings.getInstance().pollInterval / 1000L));
	}

	public final void onItemSelected(TextInputItem item) {
		switch (((ListItem) item).id) {
			case 16: {
				// Selecting the field fills it with the last accepted value.
				this.keepAliveDelayField.text = shownDelay();
				this.keepAliveDelayField.updateText();
				break;
			}
		}
	}

	public final boolean isEnabled(TextInputItem item) {
		return true;
	}

	public final boolean isExpandable(TextInputItem item) {
		switch (((ListItem) item).id) {
			case 16: {
				try {
					// The text is read as whole seconds. Only positive values are stored, e.g.
					// "30" becomes 30000 ms, and delayText keeps "30" for later rebuilds.
					long delay = Long.parseLong(item.text);
					if (delay > 0 && delay < Long.MAX_VALUE) {
					    AppSettings.getInstance().pollInterval = delay * 1000L;
						this.delayText = "" + delay;
						VkApiClient.getInstance().keepAlive();
					}
				} catch (Exception e) {
					Log.error("Exception: ", e);
				}
				break;
			}
		}
		// The result is true whether or not the value was accepted.
		return true;
	}
}

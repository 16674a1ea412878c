/*
 * Builds a settings form whose check boxes, font choices and delay field each read from and write
 * to a field of the shared Settings object, plus an entry to the key setup screen. buildView loads
 * the current values into the controls. onItemSelected and onTextEdited write each change back at
 * once and apply its side effects. The Back key writes Settings to storage before leaving. Size
 * and font changes rebuild the layout and the screens, so they apply without a restart.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.io.IOException;
import java.util.Vector;

public final class SettingsScreen extends unnamed.ScreenBase implements unnamed.CommandListener, unnamed.BackHandler {
   private unnamed.VerticalScrollView list;
   public unnamed.CheckBoxItem alternativeLoginItem;
   public unnamed.CheckBoxItem loadPicturesItem;
   public unnamed.CheckBoxItem showAnimationItem;
   public unnamed.CheckBoxItem largePhotoPreviewItem;
   public unnamed.CheckBoxItem keepAliveItem;
   public unnamed.CheckBoxItem flagItem;
   public unnamed.CheckBoxItem bitmapFontSmallItem;
   public unnamed.CheckBoxItem bitmapFontMediumItem;
   public unnamed.CheckBoxItem systemFontSmallItem;
   public unnamed.CheckBoxItem systemFontMediumItem;
   public unnamed.CheckBoxItem largeComponentsItem;
   public unnamed.CheckBoxItem soundEffectsItem;
   /**
    * Selecting setUpItem pushes the key setup screen; selecting navItem pushes a
    * PlaceholderScreen.
    */
   public unnamed.ButtonItem navItem;
   public unnamed.ButtonItem setUpItem;
   /**
    * Shows the keep-alive delay in seconds; Settings stores it in milliseconds.
    */
   public unnamed.TextField keepAliveDelayField;

   public SettingsScreen() {
      this.buildView();
   }

   /**
    * Each box is bound to a Settings field whose name differs from its label: load pictures to
    * showProfile, large photo preview to notifyTags, alternative login to vibrate, keep alive to
    * allowNotifications, show animation to notifyMessages, sound effects to notifyComments.
    * onItemSelected writes the same fields back. Rebuilding replaces every control, so the public
    * fields always point at the current ones.
    */
   public final void buildView() {
      this.clearChildren();
      MainCanvas canvas = MainCanvas.getInstance();
      int[] bounds = canvas.getContentBounds();
      Vector items = new Vector();
      items.addElement(new Label((new StringBuffer(String.valueOf(Localization.translate("Network")))).append(":").toString(), bounds[2], PlatformSettings.getInstance().boldFont, 2110304));
      this.loadPicturesItem = new CheckBoxItem(Localization.translate("Load profiles pictures"), true);
      this.loadPicturesItem.setSize(bounds[2], 0);
      this.loadPicturesItem.setChecked(Settings.getInstance().showProfile);
      this.loadPicturesItem.listener = this;
      items.addElement(this.loadPicturesItem);
      this.largePhotoPreviewItem = new CheckBoxItem(Localization.translate("Large photo preview"), true);
      this.largePhotoPreviewItem.setSize(bounds[2], 0);
      this.largePhotoPreviewItem.setChecked(Settings.getInstance().notifyTags);
      this.largePhotoPreviewItem.listener = this;
      items.addElement(this.largePhotoPreviewItem);
      this.alternativeLoginItem = new CheckBoxItem(Localization.translate("Alternative Login"), true);
      this.alternativeLoginItem.setSize(bounds[2], 0);
      this.alternativeLoginItem.setChecked(Settings.getInstance().vibrate);
      this.alternativeLoginItem.listener = this;
      items.addElement(this.alternativeLoginItem);
      this.keepAliveItem = new CheckBoxItem(Localization.translate("Keep alive"), true);
      this.keepAliveItem.setSize(bounds[2], 0);
      this.keepAliveItem.setChecked(Settings.getInstance().allowNotifications);
      this.keepAliveItem.listener = this;
      items.addElement(this.keepAliveItem);
      this.keepAliveDelayField = new TextField((new StringBuffer(String.valueOf(Localization.translate("Keep alive delay")))).append(" (").append(Localization.translate("in seconds")).append(")").toString(), 1);
      this.keepAliveDelayField.setSize(bounds[2], -1);
      // Milliseconds to whole seconds, e.g. a cacheDuration of 30000 shows as "30".
      this.keepAliveDelayField.setText((new StringBuffer()).append(Settings.getInstance().cacheDuration / 1000L).toString());
      this.keepAliveDelayField.display = FBMidlet.getDisplay();
      this.keepAliveDelayField.listener = this;
      this.keepAliveDelayField.editListener = this;
      // The delay can be edited only while keep alive is checked; onItemSelected keeps this in
      // step.
      this.keepAliveDelayField.setEnabled(this.keepAliveItem.checked);
      items.addElement(this.keepAliveDelayField);
      items.addElement(new Label((new StringBuffer(String.valueOf(Localization.translate("User Interface")))).append(":").toString(), bounds[2], PlatformSettings.getInstance().boldFont, 2110304));
      this.showAnimationItem = new CheckBoxItem(Localization.translate("Show animation"), true);
      this.showAnimationItem.setSize(bounds[2], 0);
      this.showAnimationItem.setChecked(Settings.getInstance().notifyMessages);
      this.showAnimationItem.listener = this;
      items.addElement(this.showAnimationItem);
      this.largeComponentsItem = new CheckBoxItem(Localization.translate("Large components"), true);
      this.largeComponentsItem.setSize(bounds[2], 0);
      // Large components maps to pageSize: checked when it is 1, written back as 1 or 0.
      this.largeComponentsItem.setChecked(Settings.getInstance().pageSize == 1);
      this.largeComponentsItem.listener = this;
      items.addElement(this.largeComponentsItem);
      this.soundEffectsItem = new CheckBoxItem(Localization.translate("Sound effects"), true);
      this.soundEffectsItem.setSize(bounds[2], 0);
      this.soundEffectsItem.setChecked(Settings.getInstance().notifyComments);
      this.soundEffectsItem.listener = this;
      items.addElement(this.soundEffectsItem);
      items.addElement(new Label((new StringBuffer(String.valueOf(Localization.translate("Font")))).append(":").toString(), bounds[2], PlatformSettings.getInstance().boldFont, 2110304));
      // the tag of each font item holds the font setting it selects
      this.systemFontSmallItem = new CheckBoxItem(Localization.translate("System font small"), true);
      this.systemFontSmallItem.setSize(bounds[2], 0);
      // A font box is checked when refreshInterval equals its tag.
      this.systemFontSmallItem.setChecked(Settings.getInstance().refreshInterval == 32);
      this.systemFontSmallItem.listener = this;
      this.systemFontSmallItem.tag = 32;
      items.addElement(this.systemFontSmallItem);
      this.systemFontMediumItem = new CheckBoxItem(Localization.translate("System font medium"), true);
      this.systemFontMediumItem.setSize(bounds[2], 0);
      this.systemFontMediumItem.setChecked(Settings.getInstance().refreshInterval == 64);
      this.systemFontMediumItem.listener = this;
      this.systemFontMediumItem.tag = 64;
      items.addElement(this.systemFontMediumItem);
      this.bitmapFontSmallItem = new CheckBoxItem(Localization.translate("Bitmap font small"), true);
      this.bitmapFontSmallItem.setSize(bounds[2], 0);
      this.bitmapFontSmallItem.setChecked(Settings.getInstance().refreshInterval == 128);
      this.bitmapFontSmallItem.listener = this;
      this.bitmapFontSmallItem.tag = 128;
      items.addElement(this.bitmapFontSmallItem);
      this.bitmapFontMediumItem = new CheckBoxItem(Localization.translate("Bitmap font medium"), true);
      this.bitmapFontMediumItem.setSize(bounds[2], 0);
      this.bitmapFontMediumItem.setChecked(Settings.getInstance().refreshInterval == 256);
      this.bitmapFontMediumItem.listener = this;
      this.bitmapFontMediumItem.tag = 256;
      items.addElement(this.bitmapFontMediumItem);
      items.addElement(new Label((new StringBuffer(String.valueOf(Localization.translate("Key Mapping")))).append(":").toString(), bounds[2], PlatformSettings.getInstance().boldFont, 2110304));
      this.setUpItem = new ButtonItem(Localization.translate("Set Up"), 1);
      this.setUpItem.listener = this;
      this.setUpItem.setWidth(bounds[2]);
      items.addElement(this.setUpItem);
      Item[] children = new Item[items.size()];
      items.copyInto(children);
      this.list = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 3, children);
      this.addChild(this.list);
      MainCanvas.getInstance().setTitleAndMode(Localization.translate("Settings"), 0);
   }

   /**
    * Back (key -7) stores the settings first and only logs a storage failure, so leaving the
    * screen is never blocked by it.
    */
   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         try {
            Settings.getInstance().save();
         } catch (IOException ex) {
            Log.write("Store settings failed.", ex);
         }

         NavigationController.pop(true);
      default:
         super.keyPressed(keyCode);
      }
   }

   public final void onEnter() {
   }

   /**
    * The left soft key is left without a label because this screen has no menu.
    */
   public final void prepare() {
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setLoading(false);
      canvas.setSoftKeyLabels((String)null, Localization.translate("Back"));
      canvas.setTitleAndMode(Localization.translate("Settings"), 0);
   }

   /**
    * Writes the changed control to Settings straight away. Unchecking load pictures also clears
    * the cached avatars. Show animation also sets the canvas renderEnabled flag.
    */
   public final void onItemSelected(Item i) {
      if(i == this.loadPicturesItem) {
         Settings.getInstance().showProfile = this.loadPicturesItem.checked;
         if(!this.loadPicturesItem.checked) {
            ProfileCache.getInstance().clearAvatars();
         }
      } else if(i == this.largePhotoPreviewItem) {
         Settings.getInstance().notifyTags = this.largePhotoPreviewItem.checked;
      } else if(i == this.showAnimationItem) {
         Settings.getInstance().notifyMessages = this.showAnimationItem.checked;
         MainCanvas.getInstance().renderEnabled = this.showAnimationItem.checked;
      } else if(i == this.soundEffectsItem) {
         Settings.getInstance().notifyComments = this.soundEffectsItem.checked;
      } else if(i == this.alternativeLoginItem) {
         Settings.getInstance().vibrate = this.alternativeLoginItem.checked;
      } else if(i == this.largeComponentsItem) {
         Settings.getInstance().pageSize = this.largeComponentsItem.checked?1:0;
         // The layout is recomputed before the other screens and this one are rebuilt, so they
         // measure with the new component size.
         MainCanvas.getInstance().initLayout();
         NavigationController.updateViewControllers();
         this.buildView();
      } else if(i != this.bitmapFontMediumItem && i != this.bitmapFontSmallItem && i != this.systemFontSmallItem && i != this.systemFontMediumItem) {
         if(i == this.flagItem) {
            Settings.getInstance().useLocation = this.flagItem.checked;
         } else if(i == this.keepAliveItem) {
            Settings.getInstance().allowNotifications = this.keepAliveItem.checked;
            // keepAlive runs after the flag is stored, so it sees the new value.
            VkApi.getInstance().keepAlive();
            this.keepAliveDelayField.setEnabled(this.keepAliveItem.checked);
         } else if(i == this.navItem) {
            NavigationController.push(new PlaceholderScreen(), true);
         } else if(i == this.setUpItem) {
            NavigationController.push(new KeySetupScreen(), true);
         }
      } else {
         // a font item was chosen: apply the font and rebuild every screen on the stack
         Settings.getInstance().refreshInterval = i.tag;
         // Fonts are reloaded before the layout and each screen are rebuilt, so all measuring uses
         // the new font.
         PlatformSettings.getInstance().initFonts();
         MainCanvas.getInstance().initLayout();
         ScreenBase[] controllers = NavigationController.getStack();

         for(int i1 = 0; i1 < controllers.length; ++i1) {
            controllers[i1].buildView();
         }

         this.buildView();
      }
   }

   public final void dispose() {
      super.dispose();
   }

   /**
    * A committed value is read as seconds and stored only when it is positive, in milliseconds,
    * e.g. "45" becomes 45000. keepAlive then runs with the new delay. Text that is not a number
    * throws and is logged, and the stored delay stays as it was.
    */
   public final void onTextEdited(TextField tf, boolean commit) {
      try {
         if(commit) {
            long seconds = Long.parseLong(tf.text);
            if(seconds > 0L && seconds < Long.MAX_VALUE) {
               Settings.getInstance().cacheDuration = seconds * 1000L;
               VkApi.getInstance().keepAlive();
            }
         }
      } catch (Exception ex) {
         Log.write("Exception: ", ex);
      }

   }

   /**
    * Every edit is accepted; range checks happen in onTextEdited.
    */
   public final boolean validate(TextField tf) {
      return true;
   }
}

/*
 * Shows help entries, parsed from the localized about JSON, as a scrolling list of
 * title-and-subtitle rows. The constructor parses once, while reset rebuilds the row widgets from
 * items each time it runs. When items is null, reset shows a No Data caption instead.
 */
package unnamed;

import java.util.Vector;

public final class HelpListScreen extends BaseListScreen {
   public HelpListScreen() {
      // On a parse failure the error is only logged, and items keeps its prior value.
      try {
         this.items = VkResponseParser.parseHelpItemsArray(Localizer.getAboutJson());
      } catch (Exception e) {
         Log.error("Error: ", e);
      }
   }

   private String getItemTitle(int index) {
      // Every element of items must be a ListRecord, or this cast throws.
      return ((ListRecord)this.items[index]).title;
   }

   private String getItemSubtitle(int index) {
      return ((ListRecord)this.items[index]).subtitle;
   }

   public final void reset() {
      super.reset();
      GameScreen screen = GameScreen.getInstance();
      int[] area = screen.getClipArea();
      Vector entries = new Vector();
      if(this.items != null) {
         // The row that goes back to the previous page appears only past the first page.
         if(this.page > 1) {
            entries.addElement(DialogFactory.createPreviousPageButton(this));
         }

         for(int i = 0; i < this.items.length; ++i) {
            TwoPartItem entry = DialogFactory.createTwoPartItemAlt(this.getItemTitle(i), this.getItemSubtitle(i), null, i, this);
            entry.shadow = false;
            entries.addElement(entry);
         }
      } else {
         entries.addElement(DialogFactory.createCaption(Localizer.translate("No Data")));
      }

      // An empty items array on page one leaves no rows, and then no scroll view is added.
      if(entries.size() > 0) {
         ListItem[] itemArray = new ListItem[entries.size()];
         entries.copyInto(itemArray);
         this.itemList = new VerticalScrollView(area[0], area[1], area[2], area[3], 0, 1, itemArray);
         this.addChild(this.itemList);
      }
   }

   public final void onHide() {
      GameScreen screen = GameScreen.getInstance();
      screen.setProgressVisible(false);
      screen.setTitle(Localizer.translate("Help"));
      screen.setLabels((String)null, Localizer.translate("Back"));
   }
}

/*
 * Presents the music menu of a user or a group with Albums, All Audio Files and Search entries,
 * and turns each choice into a screen. Search opens an audio list straight away. The other two
 * start an API request with this screen as listener, and onData builds the album or audio list
 * from the reply and pushes it. When both user and form are set, the user takes precedence.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MusicMenu extends BaseScreen {
   public final void reset() {
      super.reset();
      GameScreen screen = GameScreen.getInstance();
      int[] area = screen.getClipArea();
      Vector items = new Vector();
      // Entry ids 3, 2 and 1 are the cases dispatched in accept.
      MenuEntry albumsEntry = new MenuEntry(Localizer.translate("Albums"), Icons.getIcon(Icons.ALBUMS), 3, this);
      String countLabel = "";
      // The count shows only when it is positive: audiosCount 7 gives "All Audio Files (7)", while
      // zero leaves a trailing space after the title.
      if(this.user != null) {
         countLabel = this.user.audiosCount > 0?"(" + this.user.audiosCount + ")":"";
      }
      MenuEntry allAudioEntry = new MenuEntry(Localizer.translate("All Audio Files") + " " + countLabel, Icons.getIcon(Icons.AUDIO), 2, this);
      MenuEntry searchEntry = new MenuEntry(Localizer.translate("Search"), Icons.getIcon(Icons.SEARCH), 1, this);
      items.addElement(albumsEntry);
      items.addElement(allAudioEntry);
      items.addElement(searchEntry);
      ListItem[] entries = new ListItem[items.size()];
      items.copyInto(entries);
      VerticalScrollView view = new VerticalScrollView(area[0], area[1], area[2], area[3], 0, entries);
      this.addChild(view);
   }

   public final boolean accept(ListItem item) {
      boolean handled;
      // Items the base class handles are not dispatched here; either way the item is reported as
      // handled, including unknown ids.
      if(!super.accept(item)) {
         switch(item.id) {
         case 1:
            // The search list opens with page count 1 and its text editor already shown.
            BaseListScreen searchList = new AudioList();
            searchList.pageCount = 1;
            searchList.view = this.listener;
            ScreenStack.push(searchList, true);
            searchList.searchBox.showEditor();
            break;
         case 2:
            // Progress is shown before the request; with neither user nor form set, nothing is
            // requested and no progress appears.
            if(this.user != null) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().getAudios(this.user.id, (String)null, (String)null, (String)null, false, '\n', 0, this);
            } else if(this.form != null) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().getAudios((String)null, this.form.groupId, (String)null, (String)null, false, '\n', 0, this);
            }
            break;
         case 3:
            if(this.user != null) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().getAudioAlbums(this.user.id, (String)null, 10, 0, this);
            } else if(this.form != null) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().getAudioAlbums((String)null, this.form.groupId, 10, 0, this);
            }
         }

         handled = true;
      } else {
         handled = true;
      }

      return handled;
   }

   public final void onHide() {
      GameScreen screen = GameScreen.getInstance();
      screen.setProgressVisible(false);
      screen.setTitle(Localizer.translate("Music"));
      screen.setLabels((String)null, Localizer.translate("Back"));
   }

   public final void onData(String request, byte[] data) {
      if(request.equals("REQUEST_GET_AUDIO_ALBUMS")) {
         BaseListScreen albumList = new AlbumList();
         albumList.currentUser = this.user;
         albumList.currentGroup = this.form;
         albumList.view = this.listener;
         // A null parse result still pushes the album list, just with no items set.
         Hashtable parsed = VkResponseParser.parseAlbumsData(new String(data));
         if(parsed != null) {
            albumList.items = (AlbumInfo[])parsed.get("data");

            try {
               // A missing or non-numeric count is ignored, leaving totalItems unchanged.
               albumList.totalItems = Long.parseLong((String)parsed.get("count"));
            } catch (Exception e) {
            }
         }

         ScreenStack.push(albumList, true);
      } else if(request.equals(Integer.toString(12))) {
         BaseListScreen audioList = new AudioList();
         audioList.currentUser = this.user;
         audioList.currentGroup = this.form;
         audioList.view = this.listener;
         audioList.items = VkResponseParser.parseAudioArray(new String(data));
         audioList.pageCount = 0;
         ScreenStack.push(audioList, true);
      } else {
         // Only replies other than the two list requests clear the progress indicator here.
         GameScreen.getInstance().setProgressVisible(false);
      }

   }

   public final void onKeyPressed(int keyCode) {
      switch(keyCode) {
      // Key -7 pops this menu; every other key goes to the base screen.
      case -7:
         ScreenStack.pop(true);
         break;
      default:
         super.onKeyPressed(keyCode);
      }

   }
}

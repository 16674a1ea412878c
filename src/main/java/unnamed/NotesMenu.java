/*
 * Offers a notes menu: the shown user's own notes, plus friends' notes and a new-note composer
 * when that user is the signed-in one. Choosing a list starts an API request and remembers a page
 * count. onData then builds a NotesListScreen from the reply with that count and pushes it. A
 * published new note produces a confirmation screen instead.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NotesMenu extends BaseScreen {
   public final void reset() {
      super.reset();
      GameScreen screen = GameScreen.getInstance();
      int[] area = screen.getClipArea();
      Vector items = new Vector();
      String countLabel = "";
      if(this.user != null) {
         // A notesCount of 5 yields "My Notes (5)", zero yields "My Notes " with a trailing space,
         // and with no user the label stays bare.
         countLabel = " " + (this.user.notesCount > 0?"(" + this.user.notesCount + ")":"");
      }

      MenuEntry myNotesEntry = new MenuEntry(Localizer.translate("My Notes") + countLabel, Icons.getIcon(Icons.NOTES), 1, this);
      MenuEntry friendsNotesEntry = new MenuEntry(Localizer.translate("My Friends' Notes"), Icons.getIcon(Icons.FRIENDS), 2, this);
      MenuEntry newNoteEntry = new MenuEntry(Localizer.translate("New Note"), Icons.getIcon(Icons.NEW_NOTE), 3, this);
      items.addElement(myNotesEntry);
      // Friends' notes and New Note appear only when the user's id equals the client's signed-in
      // id.
      if(this.user != null && this.user.id.equals(VkApiClient.getInstance().mid)) {
         items.addElement(friendsNotesEntry);
         items.addElement(newNoteEntry);
      }

      ListItem[] entries = new ListItem[items.size()];
      items.copyInto(entries);
      VerticalScrollView view = new VerticalScrollView(area[0], area[1], area[2], area[3], 0, entries);
      this.addChild(view);
   }

   public final void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         ScreenStack.pop(true);
         break;
      default:
         super.onKeyPressed(keyCode);
         return;
      }

   }

   public final boolean accept(ListItem item) {
      switch(item.id) {
      case 1:
         // Without a user, choosing My Notes does nothing and sends no request.
         if(this.user != null) {
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().getNotes(this.user.id, (String)null, 10, 0, this);
            // Page count 0 for the user's notes and 1 for friends' notes is copied into the list
            // screen built in onData.
            this.pageCount = 0;
         }
         break;
      case 2:
         GameScreen.getInstance().setProgressVisible(true);
         VkApiClient.getInstance().getFriendsNotes(10, 0, this);
         this.pageCount = 1;
         break;
      case 3:
         NoteComposer composer = new NoteComposer();
         // The composer reports back to this menu, whose onData handles the published reply.
         composer.type = 2;
         composer.listener = this;
         ScreenStack.push(composer, true);
      }

      // Every id, including unknown ones, reports the item as handled.
      return true;
   }

   public final void onData(String request, byte[] data) {
      // Replies 22 and 24 both hold notes lists and share the branch below; 25 confirms
      // publication.
      if(!request.equals(Integer.toString(22)) && !request.equals(Integer.toString(24))) {
         if(request.equals(Integer.toString(25))) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Your note has been published"), 0, this);
         } else {
            GameScreen.getInstance().setProgressVisible(false);
         }
      } else {
         String json = new String(data);
         Hashtable parsed = VkResponseParser.parseNotesData(json);
         BaseListScreen notesList = new NotesListScreen();
         notesList.pageCount = this.pageCount;
         notesList.currentUser = this.user;
         if(parsed != null) {
            notesList.items = (Note[])parsed.get("data");
            notesList.users = (User[])parsed.get("users");

            try {
               // A missing or non-numeric count is ignored, leaving totalItems unchanged.
               notesList.totalItems = Long.parseLong((String)parsed.get("count"));
            } catch (Exception e) {
            }
         }

         ScreenStack.push(notesList, true);
      }

   }

   public final void onHide() {
      GameScreen screen = GameScreen.getInstance();
      screen.setProgressVisible(false);
      screen.setTitle(Localizer.translate("Notes"));
      screen.setLabels((String)null, Localizer.translate("Back"));
   }
}

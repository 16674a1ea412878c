/*
 * Displays one note as a single scrolling block of title, author, date and plain text, with a menu
 * offering its comments and, for the signed-in user's own note, editing. Comments are fetched
 * through the API client with this screen as listener, and onData turns the reply into a pushed
 * NoteCommentsForm. Editing pushes a NoteComposer whose reply also lands in onData and rebuilds
 * the view. Both note and user must be set before reset runs, and destroy drops them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NoteScreen extends BaseScreen implements ApiListener, SelectionListener {
   private TwoPartItem textBlock;
   public Note note;
   public User user;

   public final void reset() {
      super.reset();
      // Without a note nothing is built; with one, user must be non-null because its display name
      // heads the body.
      if(this.note != null) {
         GameScreen screen = GameScreen.getInstance();
         int[] area = screen.getClipArea();
         Vector items = new Vector();
         // HTML is stripped from both title and text, and a null result becomes an empty string.
         String title = HtmlParser.stripHtml(this.note.title);
         String text = HtmlParser.stripHtml(this.note.text);
         this.textBlock = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 0);
         this.textBlock.selectable = false;
         this.textBlock.shadow = false;
         this.textBlock.first.text = title == null?"":title;
         this.textBlock.normalColor1 = 2840698;
         this.textBlock.focusColor1 = 2840698;
         this.textBlock.first.color = Theme.getInstance().textColor;
         this.textBlock.second.text = this.user.getDisplayName() + "\n" + DateUtil.formatDateTime(this.note.date) + "\n" + (text == null?"":text);
         this.textBlock.second.maxLines = 0;
         this.textBlock.x = 0;
         this.textBlock.y = 0;
         this.textBlock.second.color = Theme.getInstance().subtitleColor;
         // Measuring and styling run only after every text and color is assigned, so they see the
         // final content.
         this.textBlock.measure();
         this.textBlock.updateStyle();
         items.addElement(this.textBlock);
         ListItem[] entries = new ListItem[items.size()];
         items.copyInto(entries);
         VerticalScrollView view = new VerticalScrollView(area[0], area[1], area[2], area[3], 0, entries);
         this.addChild(view);
      }
   }

   public final MenuCommand[] getCommands() {
      // Commands are cleared first so that repeated calls do not pile up duplicate entries.
      this.clearCommands();
      this.addCommand(new MenuCommand(Localizer.translate("Comments"), MenuCommand.COMMENTS));
      // Only the signed-in user's own note can be edited.
      if(this.note != null && this.note.uid != null && this.note.uid.equals(VkApiClient.getInstance().mid)) {
         this.addCommand(new MenuCommand(Localizer.translate("Edit"), MenuCommand.EDIT));
      }
      return super.getCommands();
   }

   public final void onHide() {
      GameScreen screen = GameScreen.getInstance();
      screen.setProgressVisible(false);
      screen.setTitle(Localizer.translate("Note"));
      screen.setLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
   }

   public final void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         ScreenStack.pop(true);
         break;
      case -6:
         GameScreen screen = GameScreen.getInstance();
         int[] area = GameScreen.getInstance().getClipArea();
         // Key -6 opens the menu anchored at the clip area's height; -7 pops the screen.
         screen.openMenu(0, area[3]);
         break;
      default:
         super.onKeyPressed(keyCode);
      }

   }

   public final void destroy() {
      // References are dropped before the base teardown runs.
      this.note = null;
      this.user = null;
      super.destroy();
   }

   public final void onError(String request, FacebookError error) {
      // Any API error is shown to the user as its translated message on a new screen.
      GameScreen.getInstance().showNewScreen(Localizer.translate(error.text), 1, (ItemListener)null);
   }

   public final void onData(String request, byte[] data) {
      if(request.equals(Integer.toString(28))) {
         String json = new String(data);
         NoteCommentsForm commentsForm = new NoteCommentsForm();
         commentsForm.currentUser = this.user;
         commentsForm.target = this.note;
         Hashtable parsed = VkResponseParser.parseNoteCommentsData(json);
         if(parsed != null) {
            commentsForm.items = (Comment[])parsed.get("data");
            commentsForm.users = (User[])parsed.get("users");

            try {
               // A missing or unparsable count is ignored, and totalItems keeps its prior value.
               commentsForm.totalItems = Long.parseLong((String)parsed.get("count"));
            } catch (Exception e) {
            }
         }

         ScreenStack.push(commentsForm, true);
      } else if(request.equals(Integer.toString(26))) {
         // The composer has copied the edited title and text into the note.
         this.reset();
      } else {
         GameScreen.getInstance().setProgressVisible(false);
      }

   }

   public final void onAction(MenuCommand command) {
      if(command.id == MenuCommand.COMMENTS && this.note != null) {
         GameScreen.getInstance().setProgressVisible(true);
         // The reply arrives in onData, which builds and pushes the comments form.
         VkApiClient.getInstance().getNoteComments(this.note.noteId, this.note.uid, 10, 0, this);
      } else if(command.id == MenuCommand.EDIT && this.note != null) {
         NoteComposer composer = new NoteComposer();
         // The composer gets this note and reports back to this screen's onData.
         composer.type = 3;
         composer.note = this.note;
         composer.listener = this;
         ScreenStack.push(composer, true);
      }

   }
}

/*
 * Menu of note entries for a user: their notes always, plus friends' notes and writing a note when
 * the user is the logged-in one. Picking compose pushes the editor directly; the other entries
 * fetch ten notes, and the reply, keyed by request id, pushes a NoteList.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MyNotesMenuScreen extends BaseScreen implements ApiListener, ApiErrorListener, DisplayListener {

    private Profile user;

    public MyNotesMenuScreen(Profile user) {
        this.user = user;
        buildView();
    }

    public void buildView() {
        clearChildren();
        VerticalScrollView entries;
        Display2 d = Display2.getInstance();
        int bnds[] = d.getContentBounds();
        Vector itemsV = new Vector();
        Item itemsArray[] = null;
        
        ItemView iv;        
        
          Image focusImage = null;
  
        // The count is appended only when positive: 5 gives "My Notes (5)", otherwise a trailing
        // space remains.
        String text = Strings.translate("My Notes") + " " + (user.notesCount > 0 ? "(" + user.notesCount + ")" : "");
        iv = new ItemView(Icons.get(Icons.NOTES), text, null, bnds[2]);
        // One gradient is created and shared as the focus image of all three entries.
        focusImage = iv.createGradient(0x058CF5, 0x015FE6);
        iv.focusImage = focusImage;
        
        iv.textColor = 2840698;
        iv.labelFont = Theme.getInstance().titleFont;
        // Entry ids 1 to 3 select the branch taken in onItemSelected.
        iv.id = 1;
        iv.listener = this;
        
        //friend's notes
        ItemView iv2 = new ItemView(Icons.get(Icons.FRIENDS_NOTES), Strings.translate("My Friends' Notes"), null, bnds[2]);
        iv2.focusImage = focusImage;
        
        iv2.textColor = 2840698;
        iv2.labelFont = Theme.getInstance().titleFont;
        iv2.id = 2;
        iv2.listener = this;
        
        //write a note
        ItemView iv3 = new ItemView(Icons.get(Icons.WRITE_NOTE), Strings.translate("Write a Note"), null, bnds[2]);
        iv3.focusImage = focusImage;
        
        iv3.textColor = 2840698;
        iv3.labelFont = Theme.getInstance().titleFont;
        iv3.id = 3;
        iv3.listener = this;        
                
        itemsV.addElement(iv);        
        // Other users' menus list only the first entry.
        if (user.id.equals(Api.getInstance().userId)) {
            itemsV.addElement(iv2);
            itemsV.addElement(iv3);
        }
        
        // creates the scrollview
        itemsArray = new Item[itemsV.size()];
        itemsV.copyInto(itemsArray);         
        entries = new VerticalScrollView(bnds[0], bnds[1], bnds[2], bnds[3], 0, itemsArray);
        addChild(entries);
    }
    
    public void keyPressed(int key) {
        switch (key) {           
            case -7:
                Navigator.pop(true);
                break;
            
            default:
                super.keyPressed(key);
                break;
        }
    }
    
    public void onItemSelected(Item item) {
        // Ids 1 and 2 request the first ten notes (offset 0) and show loading until the reply; id
        // 3 opens the compose view without a request.
        switch (item.id) {
            case 1:
                Display2.getInstance().setLoading(true);
               Api.getInstance().getNotes(user.id, null, true, 10, 0, this);
               break;
            case 2:
                Display2.getInstance().setLoading(true);
               Api.getInstance().getFriendsNotes(10, 0, this);
               break;
            case 3:
                Navigator.push(new ProfileView(2, this), true);
               break;
           default:
               break;
        }
    }
    
    public void onError(String request, ApiError error) {
        Display2.getInstance().showDialogDefault(Strings.translate(error.message), 1, null);
    }

    public void onServerResponse(String requestId, byte[] data) {
      // Replies "22" and "24" both parse a notes array but build the NoteList with first argument
      // 0 and 1 respectively, each starting on page 1.
      if (requestId.equals("22")) {
        Group notes[] = Parser.parseNotesArray(new String(data));
        NoteList nl = new NoteList(0, user, notes, 1);
        Navigator.push(nl, true);
      } else if (requestId.equals("25")) {
          Display2.getInstance().showDialogDefault(Strings.translate("Your note has been published"), 0, this);
      } else if (requestId.equals("24")) {
          Group notes[] = Parser.parseNotesArray(new String(data));
          NoteList fnl = new NoteList(1, user, notes, 1);
          Navigator.push(fnl, true);
      } else {
          Display2.getInstance().setLoading(false);
      }
    }  
    
    public void onEvent(Menu menu, int eventId) {}
    
    public void setSoftKeys(Menu menu) {
        Display2 d = Display2.getInstance();
        d.saveSoftKeyLabels(Strings.translate("Options"), Strings.translate("Back"));
    }

    /**
     * Clears any loading indicator left by a fetch and shows only a Back soft key.
     */
    public void prepare() {
        Display2 d = Display2.getInstance();
        d.setLoading(false);
        d.setTitle(Strings.translate("Notes"));
        d.setSoftKeyLabels(null, Strings.translate("Back"));
    }

    
}

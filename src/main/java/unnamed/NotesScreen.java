/*
 * Shows the notes menu for one user profile as a scrolling list of up to three items: the user's
 * notes, friends' notes and writing a note. Choosing an item shows the splash and asks ApiClient
 * for data with this screen as the listener. The reply then comes back through onBytesLoaded,
 * which pushes a notes list or a confirmation, or through onObjectLoaded, which shows the error.
 * The back soft key (-7) pops the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NotesScreen extends BaseScreen implements CommandListener2, DataListener, MenuListener {

private UserProfile user;

public NotesScreen(UserProfile setUser) {
  this.user = setUser;
  init();
}

public void init() {
  clearComponents();
  MainCanvas mc = MainCanvas.getInstance();
  int[] area = mc.getContentBounds();

  Vector v = new Vector();
  // The gradient is created once from the first item and shared by all three items.
  Image gradient = null;
  
  ListItem2 myNotes  = new ListItem2(Icons.loadIcon(Icons.ICON_NOTES), 
      Localizer.translate("My Notes") + " " + (user.noteCount > 0 ? "(" + user.noteCount + ")" : ""), null, area[2]);
  gradient = myNotes.createGradient(0x58CF5,  0x15FE6);
  myNotes.image = gradient;
  myNotes.color = 0x2B587A;
  myNotes.font = PlatformConfig.getInstance().largeFont;   
  myNotes.tag = 1;
  myNotes.listener = this;
  
  ListItem2 friendsNotes = new ListItem2(Icons.loadIcon(Icons.ICON_FRIENDS_NOTES), 
      Localizer.translate("My Friends' Notes"), null, area[2]);
  friendsNotes.image = gradient;
  friendsNotes.color = 0x2B587A;
  friendsNotes.font = PlatformConfig.getInstance().largeFont;  
  friendsNotes.tag = 2;
  friendsNotes.listener = this;
  
  ListItem2 writeNote = new ListItem2(Icons.loadIcon(Icons.ICON_WRITE_NOTE), 
      Localizer.translate("Write a Note"), null, area[2]);
  writeNote.image = gradient;
  writeNote.color = 0x2B587A;
  writeNote.font = PlatformConfig.getInstance().largeFont;
  writeNote.tag = 3;
  writeNote.listener = this;
  
  v.addElement(myNotes);
  // friends' notes and writing are only offered on the own profile
  if (user.id.equals(ApiClient.getInstance().userId)) {
    v.addElement(friendsNotes);
    v.addElement(writeNote);
  }
  
  Widget[] w = new Widget[v.size()];
  v.copyInto(w);
  
  ScrollContainer container = new ScrollContainer(area[0], area[1], area[2], area[3], 0, w);
  addComponent(container);
}

public void dispatchKey(int key) {
  switch(key){
  // -7 is the key that the onShow soft-key labels mark as Back.
  case -7:
    ScreenStack.pop(true);
    return;
  }
  super.dispatchKey(key);
}

public void onCommand(Widget w) {

   switch(w.tag){
     case 1:
       MainCanvas.getInstance().setSplashVisible(true);
       // Asks for 10 notes starting at offset 0.
       ApiClient.getInstance().fetchNotes(user.id, null, true, 10, 0, this);
       break;
     case 2: 
       MainCanvas.getInstance().setSplashVisible(true);
       ApiClient.getInstance().fetchFriendsNotes(10, 0, this);
       break;
     case 3: 
       // ComposeScreen receives this screen, so it can report back through the listener methods.
       ScreenStack.push(new ComposeScreen(2, this), true);
       break;
     default: return; 
   }
 }

public void onObjectLoaded(String id, ErrorInfo ei) {
  MainCanvas mc = MainCanvas.getInstance();
  mc.showNewFormDefault(Localizer.translate(ei.message), 1, null);
}

public void onBytesLoaded(String id, byte[] b) {
  // The reply id picks the action: NotesForm mode 0 for "22", mode 1 for "24", a publish
  // confirmation for "25", and anything else just hides the splash.
  if (id.equals("22")) {
    ScreenStack.push(new NotesForm(0, user, VkResponseParser.getNotesArray(new String(b)), 1), true);
  } else if (id.equals("25")) {
    MainCanvas.getInstance().showNewFormDefault(Localizer.translate("Your note has been published"), 0, this);
  }
  else if (id.equals("24")) {
    ScreenStack.push(new NotesForm(1, user, VkResponseParser.getNotesArray(new String(b)), 1), true);
  }
  else {
    MainCanvas.getInstance().setSplashVisible(false);
  }
}

public void onMenuItem(AlertDialog alert, int commandID) {
  
}

public void onMenuOpen(AlertDialog alert) {
  MainCanvas mc = MainCanvas.getInstance();
  mc.saveSoftKeyLabels(Localizer.translate("Options"), Localizer.translate("Back"));
}

public void onShow() {
  MainCanvas mc = MainCanvas.getInstance();
  mc.setSplashVisible(false);
  mc.setBackgroundEnabled(false);
 mc.setTitle(Localizer.translate("Notes"));
 mc.setSoftKeyLabels(null, Localizer.translate("Back"));
 super.onShow();
}
}

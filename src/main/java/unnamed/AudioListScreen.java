/*
 * Shows one page of audio entries for a profile's or group's library (mode 0), a search (mode 1)
 * or a category (mode 2), and runs the VkApi requests for paging, searching, deleting, restoring,
 * adding and saving them. buildView turns the audios array into a VerticalScrollView whose rows
 * carry their array index in tag, so selection, menu commands and refreshItemState can map a row
 * back to its AttachmentInfo. Paging and searching first record pendingPage and pendingMode, then
 * onServerReply builds a new AudioListScreen from the parsed reply and transitions to it. When
 * handler is set, picking a row hands the audio to it and pops the screen instead of opening its
 * URL, and the menu offers no commands.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AudioListScreen extends ScreenBase implements CommandListener, ActionListener, ApiCallback, CommandListener2, BackHandler, Clickable {

   /**
    * Set before a request whose reply comes back after this screen is shown again, so that the
    * next prepare leaves the loading indicator on once instead of switching it off.
    */
   private boolean skipNextDismiss;
   /**
    * updateCommands never offers the next and previous buttons as menu commands; onItemSelected
    * passes them to onCommandPressed so page rows reuse its paging code.
    */
   private TextItem nextPageButton = new TextItem(Localization.translate("Next page"));
   private TextItem prevPageButton = new TextItem(Localization.translate("Prev page"));
   private TextItem addAudioButton = new TextItem(Localization.translate("Add Audio"));
   private TextItem saveAudioButton;
   private TextItem deleteAudioButton;
   private TextItem undoAudioButton;
   /**
    * Path or name of the last chosen save location; the next save opens the FileBrowser at it.
    */
   private String pendingName;
   private String title;
   public AudioSource source;
   /**
    * Entries of the current page; a list row whose tag is i shows audios[i].
    */
   public AttachmentInfo[] audios;
   /**
    * Entry that the running delete, restore, add or save works on; onServerReply and
    * refreshItemState read it and then set it back to null.
    */
   private AttachmentInfo selectedAudio;
   public Album category;
   private VerticalScrollView formLayout;
   private String query;
   private TextField searchField;
   public int page;
   /**
    * Page and mode of the screen the next list reply will build; pendingPage minus page sets the
    * transition direction.
    */
   private int pendingPage;
   private String[] sourceNames;
   /**
    * 0 lists the source's audios, 1 a search by query, 2 the audios of category; the branches in
    * buildView, prepare and the request code all key on it.
    */
   public int mode;
   private int pendingMode;
   public AudioHandler handler;

   /**
    * Rebuilds the command list on every request, so the menu always matches the row that has focus
    * at that moment.
    */
   public final TextItem[] getListeners() {
      this.updateCommands();
      return super.getListeners();
   }

   /**
    * No commands while a handler is picking audios. In mode 0, the user's own entries get delete
    * or undo, depending on deleted, and other owners' entries get add. In mode 1, other owners'
    * entries get add. Any focused entry that is not deleted also gets save. The tag range check
    * means the search field (tag -1) and page rows yield no entry and so no commands.
    */
   private void updateCommands() {
      this.clearListeners();
      if(this.handler != null) {
         return;
      }

      AttachmentInfo curAudio = null;
      int foc;
      if(this.formLayout != null && this.formLayout.getFocusedItem() instanceof TextItem2) {
         foc = this.formLayout.getFocusedItem().tag;
         if(foc >= 0 && foc < this.audios.length) {
            curAudio = this.audios[foc];
         }
      }

      switch(this.mode) {
      case 0:
         if(curAudio != null) {
            if(curAudio.ownerId != null && curAudio.ownerId.equals(VkApi.getInstance().userId)) {
               if(!curAudio.deleted) {
                  this.addListener(this.deleteAudioButton);
               } else {
                  this.addListener(this.undoAudioButton);
               }
            } else {
               this.addListener(this.addAudioButton);
            }
         }
         break;
      case 1:
         if(curAudio != null && curAudio.ownerId != null && !curAudio.ownerId.equals(VkApi.getInstance().userId)) {
            this.addListener(this.addAudioButton);
         }
      case 2:
      default:
         break;
      }

      if(curAudio != null && !curAudio.deleted) {
         this.addListener(this.saveAudioButton);
      }

   }

   /**
    * Builds the view at once from the given data; the no-argument constructor instead leaves the
    * fields for the caller to set before calling buildView, as onServerReply does.
    */
   public AudioListScreen(int mode, AudioSource owner, AttachmentInfo[] audios, String[] sourceNames, String query, int page) {
      new TextItem(Localization.translate("Play"));
      this.saveAudioButton = new TextItem(Localization.translate("Save Audio"));
      new TextItem(Localization.translate("My Audio Files"));
      this.deleteAudioButton = new TextItem(Localization.translate("Delete Audio"));
      this.undoAudioButton = new TextItem(Localization.translate("Undo Audio"));
      this.audios = audios;
      this.source = owner;
      this.mode = mode;
      this.page = page;
      this.query = query;
      this.sourceNames = sourceNames;
      this.buildView();
   }

   public AudioListScreen() {
      new TextItem(Localization.translate("Play"));
      this.saveAudioButton = new TextItem(Localization.translate("Save Audio"));
      new TextItem(Localization.translate("My Audio Files"));
      this.deleteAudioButton = new TextItem(Localization.translate("Delete Audio"));
      this.undoAudioButton = new TextItem(Localization.translate("Undo Audio"));
   }

   /**
    * Rows in order: the search field (mode 1 only), a previous-page row when page > 1 (in mode 1
    * only with a non-empty query), one row per audio, then a next-page row (in mode 1 only with a
    * non-empty query). With audios null, mode 1 shows just the search field, and modes 0 and 2
    * show a lone previous-page row when page > 1, else no view at all.
    */
   public final void buildView() {
      this.clearChildren();
      MainCanvas canvas = MainCanvas.getInstance();
      int[] bounds = canvas.getContentBounds();
      Image gradient = null;
      this.searchField = new TextField(new StringBuffer(String.valueOf(Localization.translate("Search"))).append(":").toString(), 1, PlatformSettings.getInstance().boldFont, 3);
      this.searchField.setText(query);
      this.searchField.setSize(bounds[2], -1);
      this.searchField.editListener = this;
      this.searchField.display = FBMidlet.getDisplay();
      // Tag -1 keeps the search field out of the 0..length-1 range that selection and commands
      // read as an audio index.
      this.searchField.tag = -1;
      Vector items = new Vector();
      if(this.audios != null) {
         if(this.mode == 1) {
            items.addElement(this.searchField);
            if(this.searchField.text != null && !this.searchField.text.equals("")) {
               if(this.page > 1) {
                  TextItem2 titleItem = canvas.prevPageItem(bounds[2]);
                  titleItem.listener = this;
                  items.addElement(titleItem);
               }
            }
         } else if((this.mode == 0 || this.mode == 2) && this.page > 1) {
            TextItem2 item = canvas.prevPageItem(bounds[2]);
            item.listener = this;
            items.addElement(item);
         }

         for(int i = 0; i < this.audios.length; ++i) {
            Image icon = Icons.load(Icons.AUDIO_ICON);
            int bgcolor = 16777215;
            // Row text is "artist - title", falling back to album, then to an empty prefix; an
            // entry with neither gives " - Song". The duration goes in the second text.
            String line1 = "";
            if(this.audios[i].artist != null) {
               line1 = TextUtil2.sanitize(this.audios[i].artist);
            } else if(this.audios[i].album != null) {
               line1 = TextUtil2.sanitize(this.audios[i].album);
            }

            String title = TextUtil2.sanitize(this.audios[i].title);
            line1 = (new StringBuffer(String.valueOf(line1))).append(" - ").append(title).toString();
            String date = TimeFormat.format(this.audios[i].duration);
            TextItem2 item2 = new TextItem2(icon, line1, date, bounds[2]);
            // The gradient is made once from the first row and shared by all later rows.
            if(gradient == null) {
               gradient = item2.createGradient(363765, 90086);
            }

            item2.focusImage = gradient;
            item2.textColor = 2840698;
            item2.highlightColor = 9021638;
            item2.backgroundColor = bgcolor;
            item2.focusable = false;
            // Tag i ties the row to audios[i]; refreshItemState, updateCommands and
            // onCommandPressed look the entry up through it.
            item2.tag = i;
            item2.listener = this;
            items.addElement(item2);
         }

         if(this.mode == 1) {
            if(this.searchField.text != null && !this.searchField.text.equals("")) {
               TextItem2 nextItem = canvas.nextPageItem(bounds[2]);
               nextItem.listener = this;
               items.addElement(nextItem);
            }
         } else if(this.mode == 0 || this.mode == 2) {
            TextItem2 nextItem = canvas.nextPageItem(bounds[2]);
            nextItem.listener = this;
            items.addElement(nextItem);
         }

         Item[] children = new Item[items.size()];
         items.copyInto(children);
         this.formLayout = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, children);
         this.addChild(this.formLayout);
      } else {
         if(this.mode == 1) {
            this.formLayout = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, new Item[]{this.searchField});
            this.addChild(this.formLayout);
         } else if(this.mode == 0 || this.mode == 2) {
            if(this.page > 1) {
               TextItem2 prevItem = canvas.prevPageItem(bounds[2]);
               prevItem.listener = this;
               this.formLayout = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, new Item[]{prevItem});
               this.addChild(this.formLayout);
            }
         }
      }

      canvas.setLoading(false);
   }

   /**
    * Key -7 leaves the screen; all other keys go to the base class.
    */
   public final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         NavigationController.pop(true);
         return;
      default:
         super.keyPressed(keyCode);
      }
   }

   /**
    * Audio rows go to the handler (then the screen pops) or open their URL. Page rows are
    * recognised by tag: Integer.MAX_VALUE acts as next page and Integer.MIN_VALUE as previous
    * page, both through onCommandPressed.
    */
   public final void onItemSelected(Item i) {
      if(i instanceof TextItem2) {
         int foc_id = i.tag;
         if(this.audios != null && foc_id >= 0 && foc_id < this.audios.length) {
            this.selectedAudio = this.audios[foc_id];
            if(this.handler != null) {
               this.handler.handle(this.selectedAudio);
               NavigationController.pop(true);
            } else {
               FBMidlet.openUrl(this.selectedAudio.url);
            }
         } else if(foc_id == Integer.MAX_VALUE) {
            this.onCommandPressed(this.nextPageButton);
         } else if(foc_id == Integer.MIN_VALUE) {
            this.onCommandPressed(this.prevPageButton);
         }
      }

   }

   /**
    * Any failed request ends in a dialog with the translated error message.
    */
   public final void onError(String methodName, ErrorInfo error) {
      MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
   }

   /**
    * Replies are told apart by methodName. "12" and "15" both carry an audio list and open a new
    * screen at pendingPage: "12" through the no-argument constructor, passing category on, "15"
    * through the full constructor, passing sourceNames and query on. The direction pendingPage -
    * page is +1 after next, -1 after previous and 0 after a reload.
    */
   public final void onServerReply(String methodName, byte[] response) {
      if(methodName.equals("12")) {
         AudioListScreen intent = new AudioListScreen();
         intent.page = this.pendingPage;
         intent.category = this.category;
         intent.mode = this.pendingMode;
         intent.source = this.source;
         intent.handler = this.handler;
         AttachmentInfo[] audios = ApiResponseParser.parseAudioArray(new String(response));
         intent.audios = audios;
         intent.buildView();
         NavigationController.transition(intent, this.pendingPage - this.page, true);
      } else if(methodName.equals("16") && ApiResponseParser.isResponseSuccess(new String(response))) {
         MainCanvas.getInstance().setLoading(false);
         if(this.selectedAudio != null) {
            this.selectedAudio.deleted = true;
            this.refreshItemState();
            this.selectedAudio = null;
         }
      } else if(methodName.equals("18") && ApiResponseParser.isResponseSuccess(new String(response))) {
         MainCanvas.getInstance().showDialogDefault(Localization.translate("Audio file has been added"), 0, this);
      } else if(methodName.equals("17")) {
         MainCanvas.getInstance().setLoading(false);
         if(this.selectedAudio != null) {
            this.selectedAudio.deleted = false;
            this.refreshItemState();
            this.selectedAudio = null;
         }
      } else if(methodName.equals("15")) {
         AttachmentInfo[] audios = ApiResponseParser.parseAudioArray(new String(response));
         AudioListScreen intent = new AudioListScreen(this.pendingMode, this.source, audios, this.sourceNames, this.query, this.pendingPage);
         intent.handler = this.handler;
         NavigationController.transition(intent, this.pendingPage - this.page, false);
      } else if(methodName.equals("REQUEST_SAVE_FILE")) {
         MainCanvas.getInstance().showDialogDefault(Localization.translate("File was saved"), 0, this);
      } else {
         MainCanvas.getInstance().setLoading(false);
      }
   }

   public final void onMenuShownWithIndex(AlertView sender, int idx) {
   }

   /**
    * Puts the screen's own soft key labels back when the menu opens.
    */
   public final void onMenuOpen(AlertView sender) {
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
   }

   /**
    * Redraws only the row of selectedAudio and then sets selectedAudio to null. The child search
    * starts at index i and steps forward until a child's tag equals i, because the search field
    * and previous-page row can sit before the audio rows; in mode 1 on page 2, audios[0] is child
    * 2. A deleted entry loses its icon and shows a deleted note instead of its duration.
    */
   private void refreshItemState() {
      if(this.audios != null && this.audios != null && this.formLayout != null) {
         for(int i = 0; i < this.audios.length; ++i) {
            if(this.audios[i] == this.selectedAudio) {
               Image image = null;
               int bgcolor = 0;
               int highlight = 9021638;
               int textcolor = 2840698;
               String line1 = TimeFormat.format(this.audios[i].duration);
               if(this.audios[i].deleted) {
                  bgcolor = 16710372;
                  highlight = 9472081;
                  textcolor = 9472081;
                  line1 = Localization.translate("Audio file deleted");
               } else {
                  image = Icons.load(Icons.AUDIO_ICON);
                  bgcolor = 16777215;
               }

               Item child;
               int j = i;
               while((child = this.formLayout.getChild(j)) != null && child.tag != i) {
                  ++j;
               }

               if(child != null && child instanceof TextItem2) {
                  TextItem2 item = (TextItem2)child;
                  item.backgroundColor = bgcolor;
                  item.highlightColor = highlight;
                  item.valueText = line1;
                  item.focusable = false;
                  item.textColor = textcolor;
                  item.icon = image;
                  item.measure();
               }
               break;
            }
         }

         this.selectedAudio = null;
      }
   }

   /**
    * Runs each time the screen is shown. The title depends on the mode: the user's own library,
    * another profile by name when it has one, a group, a search, or the category's title. The
    * refreshItemState call applies a delete or restore that finished while the screen was hidden.
    */
   public final void prepare() {
      MainCanvas canvas = MainCanvas.getInstance();
      if(this.skipNextDismiss) {
         this.skipNextDismiss = false;
      } else {
         canvas.setLoading(false);
      }

      switch(this.mode) {
      case 0:
         if(this.source instanceof UserProfile) {
            UserProfile profile = (UserProfile)this.source;
            if(profile.userId.equals(VkApi.getInstance().userId)) {
               this.title = "My Audio Files";
            } else if(profile.name != null) {
               this.title = (new StringBuffer(String.valueOf(Localization.translate("Audios")))).append(" ").append(profile.name).toString();
            } else {
               this.title = Localization.translate("Audios");
            }
         } else if(this.source instanceof Group) {
            this.title = "Group Audio Files";
         }
         break;
      case 1:
         this.title = "Search Audio";
         break;
      case 2:
         this.title = this.category.title;
         break;
      default:
         break;
      }

      canvas.setTitleAndMode(Localization.translate(this.title), 1);
      canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
      this.refreshItemState();
   }

   public final void onEnter() {
   }

   /**
    * Re-requests the current page at offset (page - 1) * 25, e.g. page 3 asks for offset 50, with
    * pendingPage and pendingMode equal to the current values. The reply rebuilds this same page
    * with a transition offset of 0. For a group the owner id goes in the second argument, for a
    * user in the first.
    */
   public final void onExit() {
      this.pendingPage = this.page;
      this.pendingMode = this.mode;
      if(this.mode == 1) {
         MainCanvas.getInstance().setLoading(true);
         VkApi.getInstance().searchAudio(this.query, true, false, 25, (this.page - 1) * 25, this);
      } else if(this.mode == 0) {
         MainCanvas.getInstance().setLoading(true);
         if(this.source.isGroup()) {
            VkApi.getInstance().getAudio((String)null, this.source.getOwnerId(), (String)null, null, false, 25, (this.page - 1) * 25, this);
         } else {
            VkApi.getInstance().getAudio(this.source.getOwnerId(), (String)null, (String)null, null, false, 25, (this.page - 1) * 25, this);
         }
      } else if(this.mode == 2) {
         MainCanvas.getInstance().setLoading(true);
         if(this.source.isGroup()) {
            VkApi.getInstance().getAudio((String)null, this.source.getOwnerId(), this.category.id, null, false, 25, (this.page - 1) * 25, this);
         } else {
            VkApi.getInstance().getAudio(this.source.getOwnerId(), (String)null, this.category.id, null, false, 25, (this.page - 1) * 25, this);
         }
      }

   }

   /**
    * Continues the save started in onCommandPressed, so selectedAudio must already be set. It
    * remembers the chosen location for the next save and sets skipNextDismiss so the prepare after
    * the browser closes keeps the loading indicator on during the download. It then appends
    * "artist - title.mp3" to the chosen path, e.g. "/Music/" becomes "/Music/Artist - Song.mp3",
    * and fetches the entry's URL into it.
    */
   public final void onFileChosen(FileEntry e, int requestCode) {
      if(e.hasPath) {
         this.pendingName = e.path;
      } else {
         this.pendingName = e.name;
      }

      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
      this.skipNextDismiss = true;
      String line1 = "";
      if(this.selectedAudio.artist != null) {
         line1 = TextUtil2.sanitize(this.selectedAudio.artist);
      } else if(this.selectedAudio.album != null) {
         line1 = TextUtil2.sanitize(this.selectedAudio.album);
      }

      String title = TextUtil2.sanitize(this.selectedAudio.title);
      line1 = (new StringBuffer(String.valueOf(line1))).append(" - ").append(title).toString();
      e.path = (new StringBuffer(String.valueOf(e.path))).append(line1).append(".mp3").toString();
      MainCanvas.getInstance().setLoading(true);
      VkApi.getInstance().fetchFile(this.selectedAudio.url, e, this);
   }

   /**
    * Every page request asks for 25 entries. Next page uses offset page * 25 and previous page
    * uses (page - 2) * 25, the starts of page + 1 and page - 1: from page 3, next asks for offset
    * 75 and previous for 25.
    */
   public final void onCommandPressed(TextItem sender) {
      if(sender == this.nextPageButton) {
         this.pendingPage = this.page + 1;
         this.pendingMode = this.mode;
         if(this.mode == 1) {
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().searchAudio(this.query, true, false, 25, this.page * 25, this);
         } else if(this.mode == 0) {
            MainCanvas.getInstance().setLoading(true);
            if(this.source.isGroup()) {
               VkApi.getInstance().getAudio((String)null, this.source.getOwnerId(), (String)null, null, false, 25, this.page * 25, this);
            } else {
               VkApi.getInstance().getAudio(this.source.getOwnerId(), (String)null, (String)null, null, false, 25, this.page * 25, this);
            }
         } else if(this.mode == 2) {
            MainCanvas.getInstance().setLoading(true);
            if(this.source.isGroup()) {
               VkApi.getInstance().getAudio((String)null, this.source.getOwnerId(), this.category.id, null, false, 25, this.page * 25, this);
            } else {
               VkApi.getInstance().getAudio(this.source.getOwnerId(), (String)null, this.category.id, null, false, 25, this.page * 25, this);
            }
         }
      } else if(sender == this.prevPageButton) {
         this.pendingPage = this.page - 1;
         this.pendingMode = this.mode;
         if(this.mode == 1) {
            MainCanvas.getInstance().setLoading(true);
            VkApi.getInstance().searchAudio(this.query, true, false, 25, (this.page - 2) * 25, this);
         } else if(this.mode == 0) {
            MainCanvas.getInstance().setLoading(true);
            if(this.source.isGroup()) {
               VkApi.getInstance().getAudio((String)null, this.source.getOwnerId(), (String)null, null, false, 25, (this.page - 2) * 25, this);
            } else {
               VkApi.getInstance().getAudio(this.source.getOwnerId(), (String)null, (String)null, null, false, 25, (this.page - 2) * 25, this);
            }
         } else if(this.mode == 2) {
            MainCanvas.getInstance().setLoading(true);
            if(this.source.isGroup()) {
               VkApi.getInstance().getAudio((String)null, this.source.getOwnerId(), this.category.id, null, false, 25, (this.page - 2) * 25, this);
            } else {
               VkApi.getInstance().getAudio(this.source.getOwnerId(), (String)null, this.category.id, null, false, 25, (this.page - 2) * 25, this);
            }
         }
      } else {
         int index;
         Item focused;
         // Delete, undo and add act on the focused row's entry. Delete runs only for an entry not
         // yet deleted, and undo only for one already deleted; onServerReply applies the result.
         if(sender == this.deleteAudioButton) {
            if((focused = this.formLayout.getFocusedItem()) instanceof TextItem2) {
               index = focused.tag;
               this.selectedAudio = this.audios[index];
               if(!this.selectedAudio.deleted) {
                  MainCanvas.getInstance().setLoading(true);
                  VkApi.getInstance().deleteAudio(this.selectedAudio.audioId, this.selectedAudio.ownerId, this);
               }
            }
         } else if(sender == this.undoAudioButton) {
            if((focused = this.formLayout.getFocusedItem()) instanceof TextItem2) {
               index = focused.tag;
               this.selectedAudio = this.audios[index];
               if(this.selectedAudio.deleted) {
                  MainCanvas.getInstance().setLoading(true);
                  VkApi.getInstance().restoreAudio(this.selectedAudio.audioId, this.selectedAudio.ownerId, this);
               }
            }
         } else if(sender == this.addAudioButton) {
            if((focused = this.formLayout.getFocusedItem()) instanceof TextItem2) {
               index = focused.tag;
               this.selectedAudio = this.audios[index];
               MainCanvas.getInstance().setLoading(true);
               VkApi.getInstance().addAudio(this.selectedAudio.audioId, this.selectedAudio.ownerId, (String)null, this);
            }
         } else if(sender == this.saveAudioButton) {
            Item foc;
            if(this.formLayout != null && (foc = this.formLayout.getFocusedItem()) instanceof TextItem2) {
               int selection = foc.tag;
               if(selection >= 0 && selection < this.audios.length) {
                  this.selectedAudio = this.audios[selection];
                  FileBrowser dialog = new FileBrowser();
                  dialog.requestCode = 1;
                  dialog.selectionMode = 0;
                  dialog.callback = this;
                  if(this.pendingName != null) {
                     dialog.currentPath = this.pendingName;
                     dialog.loadEntries();
                  }

                  NavigationController.push(dialog, true);
               }
            }
         }
      }

   }

   /**
    * Every edit is accepted; an empty search is handled on commit in onTextEdited.
    */
   public final boolean validate(TextField tf) {
      return true;
   }

   /**
    * A committed non-empty query starts a new search at page 1, offset 0, and the reply builds the
    * result screen. A committed empty query shows a prompt and puts the previous query back into
    * the field.
    */
   public final void onTextEdited(TextField tf, boolean commit) {
      if(tf == this.searchField && commit && this.searchField.text != null && !this.searchField.text.equals("")) {
         MainCanvas.getInstance().setLoading(true);
         this.skipNextDismiss = true;
         this.query = this.searchField.text;
         this.pendingMode = 1;
         this.pendingPage = 1;
         VkApi.getInstance().searchAudio(this.query, true, false, 25, 0, this);
      } else if(tf == this.searchField && commit && (this.searchField.text == null || this.searchField.text.equals(""))) {
         MainCanvas.getInstance().showDialogDefault(Localization.translate("Please enter your search"), 0, null);
         this.searchField.setText(this.query);
      }

   }
}

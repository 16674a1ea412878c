/*
 * Lets the user pick files and upload them as a document (uploadType 0), as photos into an album
 * (1, up to five files) or as a profile photo (2), as the titles in onHide show. Files are picked
 * in FileBrowserForm, which reports back through onAction into setFile. An upload is a chain of
 * requests: upload asks for an upload server, and the server reply stores the URL and calls upload
 * again to send the files. The upload reply is then parsed and passed to a save request, and the
 * save reply clears every slot and reports success. Only the server reply assigns the stored URL,
 * so later uploads go straight to the file transfer.
 */
package unnamed;

import java.util.Vector;

public final class UploadScreen extends ComponentContainer implements ItemCallback, ApiListener, ActionListener {
   public int uploadType;
   public AlbumInfo album;

   /**
    * Holds five file slots, with null marking an empty one; slot i belongs to the input whose id
    * is i.
    */
   private UserInfo[] files;
   /**
    * Holds the slot being edited while the file browser is open; isEnabled sets it and onAction
    * reads it.
    */
   private int selectedIndex;
   private String uploadServer;
   /**
    * Holds the status of the last chosen file, which becomes the browser's starting path the next
    * time.
    */
   private String previewUrl;
   /**
    * Holds the number of files in the current upload, which is added to the album size after a
    * successful photo save.
    */
   private int activeCount;
   private VerticalScrollView fileGrid;

   public UploadScreen() {
      selectedIndex = -1;
      activeCount = 0;
      files = new UserInfo[5];
   }

   /**
    * Builds the form for the upload type: one file field for types 0 and 2, or an album field plus
    * five file fields for type 1. Any other type gets no form. All five inputs are created every
    * time, but only the ones used are added. Focus starts on the first file field, or on the album
    * field for type 1.
    */
   public final void reset() {
      super.reset();
      GameScreen screen = GameScreen.getInstance();
      int[] clip = screen.getClipArea();
      Vector elements = new Vector();
      WrappedTextItem fileLabel1 = DialogFactory.createCaption(String.valueOf(Localizer.translate("File")) + ":");
      WrappedTextItem fileLabel2 = DialogFactory.createCaption(String.valueOf(Localizer.translate("File")) + ":");
      WrappedTextItem fileLabel3 = DialogFactory.createCaption(String.valueOf(Localizer.translate("File")) + ":");
      WrappedTextItem fileLabel4 = DialogFactory.createCaption(String.valueOf(Localizer.translate("File")) + ":");
      WrappedTextItem fileLabel5 = DialogFactory.createCaption(String.valueOf(Localizer.translate("File")) + ":");
      WrappedTextItem albumLabel = DialogFactory.createCaption(String.valueOf(Localizer.translate("Album")) + ":");
      String albumTitle = "";
      if(album != null) {
         albumTitle = HtmlParser.stripHtml(album.label);
      }

      // The album input has id -5, outside the slot range, so isEnabled opens no file browser for
      // it.
      TextInputItem albumInput = DialogFactory.createTextInput(albumTitle, String.valueOf(Localizer.translate("Select Album")) + ":", -5, this);
      String fileHint = String.valueOf(Localizer.translate("Select File")) + ":";
      // Each input's id is its slot number, which setFile and isEnabled rely on.
      TextInputItem fileInput1 = DialogFactory.createTextInput(files[0] != null?files[0].name:"", fileHint, 0, this);
      TextInputItem fileInput2 = DialogFactory.createTextInput(files[1] != null?files[1].name:"", fileHint, 1, this);
      TextInputItem fileInput3 = DialogFactory.createTextInput(files[2] != null?files[2].name:"", fileHint, 2, this);
      TextInputItem fileInput4 = DialogFactory.createTextInput(files[3] != null?files[3].name:"", fileHint, 3, this);
      TextInputItem fileInput5 = DialogFactory.createTextInput(files[4] != null?files[4].name:"", fileHint, 4, this);
      if(uploadType == 0) {
         elements.addElement(fileLabel1);
         elements.addElement(fileInput1);
      } else if(uploadType == 1) {
         elements.addElement(albumLabel);
         elements.addElement(albumInput);
         elements.addElement(fileLabel1);
         elements.addElement(fileInput1);
         elements.addElement(fileLabel2);
         elements.addElement(fileInput2);
         elements.addElement(fileLabel3);
         elements.addElement(fileInput3);
         elements.addElement(fileLabel4);
         elements.addElement(fileInput4);
         elements.addElement(fileLabel5);
         elements.addElement(fileInput5);
      } else if(uploadType == 2) {
         elements.addElement(fileLabel1);
         elements.addElement(fileInput1);
      }

      if(elements.size() > 0) {
         ListItem[] itemArray = new ListItem[elements.size()];
         elements.copyInto(itemArray);
         fileGrid = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 6, itemArray);
         addChild(this.fileGrid);
      }

      if(uploadType == 0) {
         fileGrid.requestFocus(fileInput1);
      } else if(uploadType == 2) {
         fileGrid.requestFocus(fileInput1);
      } else if(uploadType == 1) {
         this.fileGrid.requestFocus(albumInput);
      }

   }

   /**
    * Key -6 starts the upload, key -7 pops this screen, and other keys go to the container.
    */
   public final void onKeyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
         ScreenStack.pop(true);
         break;
      case -6:
         upload();
         break;
      default:
         super.onKeyPressed(keyCode);
      }

   }

   // Requests an upload server first when none is known yet; the server reply calls back into this method.
   private void upload() {
      // Types 0 and 2 send only slot 0, under the form field names file and photo respectively.
      if(uploadType == 0) {
         if(files[0] == null) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Please select a file"), 0, null);
         } else {
            if(uploadServer == null) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().getDocsUploadServer(this);
            } else {
               this.activeCount = 1;
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().uploadFile(uploadServer, files[0], "file", "REQUEST_UPLOAD_DOCUMENT", this);
            }

         }
      } else if(uploadType == 2) {
         if(files[0] == null) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Please select a file"), 0, null);
         } else if(uploadServer == null) {
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().getProfilePhotoUploadServer(this);
         } else {
            this.activeCount = 1;
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().uploadFile(uploadServer, files[0], "photo", "REQUEST_UPLOAD_PROFILE_PHOTO", this);
         }

      } else if(uploadType == 1) {
         if(album == null) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Please select an album"), 0, null);
         } else {
            // An album upload needs an album and at least one filled slot; the whole array, empty
            // slots included, goes to uploadFiles.
            if(this.countFiles() <= 0) {
               GameScreen.getInstance().showNewScreen(Localizer.translate("Please select a file"), 0, null);
            } else {
               if(uploadServer == null) {
                  GameScreen.getInstance().setProgressVisible(true);
                  VkApiClient.getInstance().getPhotoUploadServer(album.key, (String)null, this);
               } else {
                  // With slots 0 and 3 filled, for example, activeCount becomes 2.
                  this.activeCount = this.countFiles();
                  GameScreen.getInstance().setProgressVisible(true);
                  VkApiClient.getInstance().uploadFiles(uploadServer, files, "file", "REQUEST_UPLOAD_IMAGES_TO_ALBUM", this);
               }

            }
         }
      }
   }

   private int countFiles() {
      int count = 0;

      for(int i = 0; i < files.length; ++i) {
         if(files[i] != null) {
            ++count;
         }
      }

      return count;
   }

   public final void onItemSelected(TextInputItem item) {
   }

   /**
    * Selecting a slot's field records the slot and opens the file browser, starting at previewUrl
    * when one is known. The method returns false in every case.
    */
   public final boolean isEnabled(TextInputItem item) {
      int index = ((ListItem)item).id;
      if(index >= 0 && index < files.length) {
         this.selectedIndex = ((ListItem)item).id;
         FileBrowserForm browser;
         (browser = new FileBrowserForm()).selector = this;
         if(previewUrl != null) {
            browser.path = previewUrl;
            browser.loadEntries();
         }

         ScreenStack.push(browser, true);
      }

      return false;
   }

   public final boolean isExpandable(TextInputItem item) {
      return true;
   }

   // Command 32 delivers the file chosen for the slot being edited.
   public final void onAction(Object result, int commandId) {
      if(commandId == 32) {
         this.setFile((UserInfo)result, this.selectedIndex);
      }

   }

   /**
    * Only command 32 is claimed.
    */
   public final boolean handlesCommand(int commandId) {
      if(commandId == 32) {
         return true;
      } else {
         return false;
      }
   }

   // An index of -1 clears every slot.
   public final void setFile(UserInfo info, int index) {
      // Also updates the matching input's text. Choosing a file stores its status as the next
      // browser path, while clearing a slot leaves previewUrl as it was.
      if(index >= 0 && index < files.length) {
         files[index] = info;
         TextInputItem input;
         if((input = (TextInputItem)fileGrid.findChildByType(index)) != null) {
            if(files[index] == null) {
               input.text = "";
               input.updateText();
            } else {
               previewUrl = files[index].status;
               input.text = files[index].name;
               input.updateText();
            }
         }
      } else if(index == -1) {
         for(int i = 0; i < files.length; ++i) {
            files[i] = null;
            TextInputItem input;
            if((input = (TextInputItem)fileGrid.findChildByType(i)) != null) {
               input.text = "";
               input.updateText();
            }
         }
      }

   }

   /**
    * Hides the progress indicator and sets the title by upload type, with a generic title for any
    * other type. It also labels the keys Upload and Back.
    */
   public final void onHide() {
      GameScreen screen;
      (screen = GameScreen.getInstance()).setProgressVisible(false);
      String title = Localizer.translate("File Upload");
      if(uploadType == 0) {
         title = Localizer.translate("Document Upload");
      } else if(uploadType == 1) {
         title = Localizer.translate("Photos Upload");
      } else if(uploadType == 2) {
         title = Localizer.translate("Photo Upload");
      }

      screen.setTitle(title);
      screen.setLabels(Localizer.translate("Upload"), Localizer.translate("Back"));
   }

   /**
    * Any request error shows its translated error text.
    */
   public final void onError(String reqId, FacebookError error) {
      GameScreen.getInstance().showNewScreen(Localizer.translate(error.text), 1, null);
   }

   public final void onData(String reqId, byte[] data) {
      String errorText;
      // For each upload reply, a parsed result goes to the matching save request. Otherwise the
      // progress indicator is hidden and the server's error text, or a generic one, is shown.
      if(reqId.equals("REQUEST_UPLOAD_DOCUMENT")) {
         String fileInfo;
         if((fileInfo = VkResponseParser.parseFile(new String(data))) != null) {
            VkApiClient.getInstance().saveDoc(fileInfo, this);
         } else {
            GameScreen.getInstance().setProgressVisible(false);
            if((errorText = VkResponseParser.parseError(new String(data))) != null) {
               GameScreen.getInstance().showNewScreen(Localizer.translate(errorText), 1, null);
            } else {
               GameScreen.getInstance().showNewScreen(Localizer.translate("File(s) upload error"), 1, null);
            }
         }
      } else if(reqId.equals("REQUEST_UPLOAD_PROFILE_PHOTO")) {
         PhotoUpload upload;
         if((upload = VkResponseParser.parsePhotoUpload(new String(data))) != null) {
            VkApiClient.getInstance().saveProfilePhoto(upload.server, upload.photo, upload.hash, this);
         } else {
            GameScreen.getInstance().setProgressVisible(false);
            if((errorText = VkResponseParser.parseError(new String(data))) != null) {
               GameScreen.getInstance().showNewScreen(Localizer.translate(errorText), 1, null);
            } else {
               GameScreen.getInstance().showNewScreen(Localizer.translate("File(s) upload error"), 1, null);
            }
         }
      } else if(reqId.equals("REQUEST_UPLOAD_IMAGES_TO_ALBUM")) {
         PhotoUpload upload;
         if((upload = VkResponseParser.parsePhotoUpload(new String(data))) != null) {
            // The album id used for saving comes from the upload reply, not from the album field.
            VkApiClient.getInstance().savePhotos(upload.albumId, upload.server, upload.photosList, upload.hash, (String)null, this);
         } else {
            GameScreen.getInstance().setProgressVisible(false);
            if((errorText = VkResponseParser.parseError(new String(data))) != null) {
               GameScreen.getInstance().showNewScreen(Localizer.translate(errorText), 1, null);
            } else {
               GameScreen.getInstance().showNewScreen(Localizer.translate("File(s) upload error"), 1, null);
            }
         }
      } else if(reqId.equals("REQUEST_GET_DOCUMENTS_UPLOAD_SERVER") || reqId.equals("REQUEST_GET_PROFILE_PHOTO_UPLOAD_SERVER")
            || reqId.equals("REQUEST_GET_PHOTOS_UPLOAD_SERVER")) {
         GameScreen.getInstance().setProgressVisible(false);
         // A null URL leaves uploadServer unset and shows an error instead of uploading.
         uploadServer = VkResponseParser.parseUploadUrl(new String(data));
         if(uploadServer != null) {
            this.upload();
         } else {
            errorText = VkResponseParser.parseError(new String(data));
            GameScreen.getInstance().showNewScreen(Localizer.translate(errorText != null ? errorText : "File(s) upload error"), 1, null);
         }
      } else if(reqId.equals("REQUEST_SAVE_DOCUMENT")) {
         // A successful save clears all slots and moves focus back to the first file field.
         this.setFile((UserInfo)null, -1);
         GameScreen.getInstance().setProgressVisible(false);
         GameScreen.getInstance().showNewScreen(Localizer.translate("File(s) uploaded successfully"), 0, null);
         if(uploadType == 0) {
            fileGrid.requestFocus(fileGrid.findChildByType(0));
         }
      } else if(reqId.equals("REQUEST_SAVE_PHOTOS")) {
         this.setFile((UserInfo)null, -1);
         GameScreen.getInstance().setProgressVisible(false);
         GameScreen.getInstance().showNewScreen(Localizer.translate("File(s) uploaded successfully"), 0, null);
         if(uploadType == 1) {
            fileGrid.requestFocus(fileGrid.findChildByType(0));
            if(album != null) {
               // album.size is kept as text, so "12" plus 3 uploaded files gives "15"; a size that
               // is not a number stays unchanged.
               try {
                  long count = Long.parseLong(album.size);
                  album.size = (new StringBuffer()).append(count + (long)this.activeCount).toString();
               } catch (Exception ignored) {
                  ;
               }
            }
         }
      } else if(reqId.equals("REQUEST_SAVE_PROFILE_PHOTO")) {
         this.setFile((UserInfo)null, -1);
         GameScreen.getInstance().setProgressVisible(false);
         GameScreen.getInstance().showNewScreen(Localizer.translate("File(s) uploaded successfully"), 0, null);
         fileGrid.requestFocus(fileGrid.findChildByType(0));
      } else {
         // Any other id only hides the progress indicator.
         GameScreen.getInstance().setProgressVisible(false);
      }
   }
}

/*
 * Shows a short menu for one owner's documents: an entry that loads the document list and, only
 * when the owner is the current user, an upload entry. Selecting the list entry requests the first
 * 25 documents, and the reply pushes a DocumentListScreen for that owner. The upload entry and an
 * upload-server reply both push an UploadScreen. ownerId must be set before buildView, otherwise
 * the screen stays empty.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class DocumentMenuScreen extends ScreenBase implements CommandListener, ApiCallback {
    /**
     * Owner whose documents are listed; compared with the current user's id to decide whether
     * uploading is offered.
     */
    public String ownerId;

    /**
     * Joins screen elements into the UiView hierarchy
     */
    public final void buildView() {
        clearChildren();

        if (ownerId != null) {
            MainCanvas canvas = MainCanvas.getInstance();
            int[] bounds = canvas.getContentBounds();

            Vector buttonList = new Vector();

            TextItem2 listItem = null;

            {
                listItem = new TextItem2(Icons.getIcon(Icons.documentsIcon), Localization.translate("Documents"), null, bounds[2]);
                listItem.textColor = 0x2b587a;
                listItem.labelFont = PlatformSettings.getInstance().titleFont;

                // Tags 1 and 2 select the action in onItemSelected.
                listItem.tag = 1;
                listItem.listener = this;
                listItem.measure();

                Image image = listItem.createGradient(0x058cf5, 0x015fe6);
                listItem.focusImage = image;
            }

            TextItem2 uploadItem = null;

            {
                uploadItem = new TextItem2(Icons.getIcon(Icons.uploadIcon), Localization.translate("Document Upload"), null, bounds[2]);
                uploadItem.textColor = 0x2b587a;
                uploadItem.labelFont = PlatformSettings.getInstance().titleFont;

                uploadItem.tag = 2;
                uploadItem.listener = this;
                // Reuses the gradient made for the first item instead of creating a second one.
                uploadItem.focusImage = listItem.focusImage;
                uploadItem.measure();
            }

            buttonList.addElement(listItem);
            // only the owner may upload documents
            if (ownerId.equals(VkApi.getInstance().settings.userId)) {
                buttonList.addElement(uploadItem);
            }

            Item[] items = new Item[buttonList.size()];
            buttonList.copyInto(items);

            VerticalScrollView list = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, items);
            addChild(list);
        }
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
            {
                NavigationController.pop(true);
                break;
            }
            default:
            {
                super.keyPressed(keyCode);
                break;
            }
        }
    }

    public final void onItemSelected(Item item) {
        switch (item.tag) {
            case 1:
            {
                MainCanvas.getInstance().setLoading(true);
                // Requests 25 documents from offset 0; the reply arrives in onResponse.
                VkApi.getInstance().getDocs(ownerId, 25, 0, this);
                break;
            }
            case 2:
            {
                UploadScreen uploader = new UploadScreen();
                uploader.mode = 0;
                // No upload server is known on this path, unlike the upload-server reply, which
                // passes the parsed URL.
                uploader.uploadServer = null;
                uploader.buildView();

                NavigationController.push(uploader, true);
                break;
            }
        }
    }

    public final void onError(String request, ErrorInfo info) {
        MainCanvas.getInstance().showDialogDefault(Localization.translate(info.message), 1, null);
    }

    public final void onResponse(String request, byte[] data) {
        if (request.equals("REQUEST_GET_DOCUMENTS")) {
            DocumentInfo[] docs = ApiResponseParser.parseDocumentsArray(new String(data));

            DocumentListScreen screen = new DocumentListScreen();
            screen.documents = docs;
            // The list screen starts at page 1 and uses ownerId as its folder.
            screen.page = 1;
            screen.folderId = ownerId;
            screen.buildView();

            NavigationController.push(screen, true);
        } else if (request.equals("REQUEST_GET_DOCUMENTS_UPLOAD_SERVER")) {
            String url = ApiResponseParser.parseUploadUrl(new String(data));

            UploadScreen uploader = new UploadScreen();
            uploader.mode = 0;
            uploader.uploadServer = url;
            uploader.buildView();

            NavigationController.push(uploader, true);
        } else {
            // Any other reply only hides the loading indicator.
            MainCanvas.getInstance().setLoading(false);
        }
    }

    public final void prepare() {
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(false);
        canvas.setTitle(Localization.translate("Documents"));
        canvas.setSoftKeyLabels(null, Localization.translate("Back"));
    }
}

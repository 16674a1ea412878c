/*
 * Shows one page of a user's documents, ten per page, with an "Add Document" entry, page buttons,
 * and a context menu to save, open in a browser or delete a document. reset builds the rows from
 * items; page changes fetch a new batch, and onData opens it as a fresh DocumentListScreen. Menu
 * actions read the focused row through getSelectedItem, which stores it in selectedItem; later
 * delete and download callbacks act on that stored row. Saving first goes through a
 * FileBrowserForm, which calls back into onAction with command 32.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class DocumentListScreen extends BaseListScreen implements ResponseListener, ActionListener {
    /**
     * Owner id passed to getDocs and copied to each new page's screen; when it equals the current
     * user's settings.id and no view is attached, page 1 offers "Add Document".
     */
    public String documentsUrl;
    /**
     * Set by submitNewName so the next onHide call keeps the progress indicator visible instead of
     * hiding it; onHide clears it after one use.
     */
    private boolean ignoreNextRefresh = false;
    /**
     * Folder picked on the last save; the next Save opens the file browser already loaded at this
     * path.
     */
    private String savedText;

    private String getItemTitle(int index) {
        return ((DocumentInfo) this.items[index]).getDisplayTitle();
    }

    private String getItemSubtitle(int index) {
        return ((DocumentInfo) this.items[index]).getSizeLine();
    }

    /**
     * Checks image, then audio, then video by extension, so the first match wins and anything else
     * gets the generic file icon.
     */
    private Image getItemIcon(int index) {
        if (Theme.isImage(((DocumentInfo) this.items[index]).ext)) {
            return Icons.getIcon(Icons.IMAGE);
        }
        if (Theme.isAudio(((DocumentInfo) this.items[index]).ext)) {
            return Icons.getIcon(Icons.AUDIO);
        }
        if (Theme.isVideo(((DocumentInfo) this.items[index]).ext)) {
            return Icons.getIcon(Icons.VIDEO);
        }
        return Icons.getIcon(Icons.FILE);
    }

    public final void reset() {
        super.reset();
        GameScreen gs = GameScreen.getInstance();
        int[] clipArea = gs.getClipArea();
        Vector is = new Vector();
        int i;
        // Shown only on page 1, for the current user's own documents, and only when no view is
        // attached.
        if (this.page == 1 && this.documentsUrl != null && this.documentsUrl.equals(VkApiClient.getInstance().settings.id) && this.view == null) {
            is.addElement(new MenuEntry(Localizer.translate("Add Document"), Icons.getIcon(Icons.ADD), -5, this));
        }
        if (this.items != null) {
            if (this.page > 1) {
                is.addElement(DialogFactory.createPreviousPageButton(this));
            }
            for (i = 0; i < this.items.length; i++) {
                // The row id is the index into items, which getSelectedItem, getCommands and
                // refreshSelectedItem use to map a focused row back to its document.
                is.addElement(DialogFactory.createTwoPartItem(getItemTitle(i), getItemSubtitle(i), getItemIcon(i), i, this));
            }
            // With a known total, a next button appears only if more remain, e.g. total 25 on page
            // 2 gives 25 > 20, so one is shown. With an unknown total (-1), a full page of 10 is
            // taken to mean more may follow.
            if (this.totalItems != -1) {
                if (this.totalItems > this.page * 10) {
                    is.addElement(DialogFactory.createNextPageButton(this));
                }
            } else if (this.items.length >= 10) {
                is.addElement(DialogFactory.createNextPageButton(this));
            }
        } else {
            if (this.page > 1) {
                is.addElement(DialogFactory.createPreviousPageButton(this));
            }
            is.addElement(DialogFactory.createCaption(Localizer.translate("No Documents")));
        }
        if (is.size() > 0) {
            ListItem[] jsArr = new ListItem[is.size()];
            is.copyInto(jsArr);
            this.itemList = new VerticalScrollView(clipArea[0], clipArea[1], clipArea[2], clipArea[3], 0, 1, jsArr);
            addChild(this.itemList);
        }
    }

    public final void onHide() {
        GameScreen gs = GameScreen.getInstance();
        // After a download started by submitNewName, the progress indicator is left showing once;
        // otherwise it is hidden.
        if (this.ignoreNextRefresh) {
            this.ignoreNextRefresh = false;
        } else {
            gs.setProgressVisible(false);
        }
        this.title = Localizer.translate("Documents");
        gs.setTitle(withPagination(this.title, 10));
        gs.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
    }

    /**
     * Finds the row by object identity. The row is changed only when it is a TwoPartItem, and it
     * shows "DELETED" on one line while the deleted flag is set.
     */
    private void refreshSelectedItem() {
        if (this.items != null && this.selectedItem != null && this.itemList != null) {
            for (int i = 0; i < this.items.length; i++) {
                if (this.items[i] == this.selectedItem) {
                    TwoPartItem item;
                    // Rows are found by the id given in reset, which is the item index.
                    ListItem comp = this.itemList.findChildByType(i);
                    if (comp != null && (comp instanceof TwoPartItem)) {
                        item = (TwoPartItem) comp;
                    } else {
                        return;
                    }
                    if (((DocumentInfo) this.selectedItem).selected) {
                        item.second.text = Localizer.translate("DELETED");
                        item.second.maxLines = 1;
                    } else {
                        item.second.text = getItemTitle(i);
                        item.second.maxLines = 0;
                    }
                    // The row is re-measured and the list re-initialised because the text and line
                    // limit change the row's height.
                    item.measure();
                    item.updateStyle();
                    this.itemList.onInit();
                    return;
                }
            }
        }
    }

    public final void onData(String taskId, byte[] data) {
        if (taskId.equals("REQUEST_GET_DOCUMENTS")) {
            String response = new String(data);
            // A loaded page is not shown in place: a new screen gets the parsed items, page
            // number, view and owner id, and navigation moves by the page difference.
            DocumentListScreen screen = new DocumentListScreen();
            screen.items = VkResponseParser.parseDocumentsArray(response);
            screen.page = this.targetPage;
            screen.pageCount = this.pageOffset;
            screen.view = this.view;
            screen.documentsUrl = this.documentsUrl;
            screen.totalItems = VkResponseParser.parseTotalCount(response);
            ScreenStack.navigateTo(screen, this.targetPage - this.page, true);
        } else if (taskId.equals("REQUEST_REMOVE_DOCUMENT")) {
            GameScreen.getInstance().setProgressVisible(false);
            if (VkResponseParser.isResponseSuccess(new String(data)) && this.selectedItem != null) {
                ((DocumentInfo) this.selectedItem).selected = true;
                refreshSelectedItem();
                this.selectedItem = null;
            }
        } else if (taskId.equals("REQUEST_SAVE_FILE")) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, this);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public final void onPageChanged(int targetPage) {
        // Shows progress, then asks for a batch of 10 at this offset; the reply comes back through
        // this screen as listener.
        int offset = (this.page - targetPage) * 10;
        GameScreen.getInstance().setProgressVisible(true);
        VkApiClient.getInstance().getDocs(this.documentsUrl, 10, offset, this);
    }

    public final boolean accept(ListItem comp) {
        if (!super.accept(comp)) {
            int index = comp.id;
            // The "Add Document" entry opens an upload screen; a focused document row is then
            // handled below.
            if (index == -5) {
                UploadScreen pScreen = new UploadScreen();
                pScreen.uploadType = 0;
                ScreenStack.push(pScreen, true);
            }
            DocumentInfo file = getSelectedItem();
            if (file != null) {
                // With no attached view, or one that does not accept command 128, the row opens
                // the context menu at its position; otherwise the document is handed to the view
                // and the stack returns to it.
                if (this.view == null || !this.view.handlesCommand(128)) {
                    GameScreen.getInstance().openMenu(comp.x, comp.y);
                } else {
                    this.view.onAction(file, 128);
                    if (this.view instanceof ComponentContainer) {
                        ScreenStack.popTo((ComponentContainer) this.view, true);
                    }
                }
            }
        }
        // Always reports the item as handled, even if nothing happened.
        return true;
    }

    public final MenuCommand[] getCommands() {
        clearCommands();
        MenuCommand saveCmd = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
        MenuCommand deleteCmd = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
        MenuCommand openCmd = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);
        DocumentInfo selected = null;
        // Unlike getSelectedItem, this lookup does not store the focused document in selectedItem.
        if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem) {
            int index = this.itemList.getFocusedItem().id;
            if (this.items != null && index >= 0 && index < this.items.length) {
                selected = (DocumentInfo) this.items[index];
            }
        }
        if (!(selected == null || selected.selected)) {
            addCommand(saveCmd);
            addCommand(openCmd);
        }
        // Delete is offered only for a non-deleted document whose ownerId matches the current
        // user's id; a null ownerId hides it.
        if (!(selected == null || selected.selected || selected.ownerId == null || !selected.ownerId.equals(VkApiClient.getInstance().settings.id))) {
            addCommand(deleteCmd);
        }
        return super.getCommands();
    }

    private DocumentInfo getSelectedItem() {
        if (!(this.itemList == null || !(this.itemList.getFocusedItem() instanceof TwoPartItem))) {
            int index = this.itemList.getFocusedItem().id;
            if (index >= 0 && index < this.items.length) {
                // This side effect matters: delete, rename and the download path later read
                // selectedItem, not the focused row.
                this.selectedItem = this.items[index];
                return (DocumentInfo) this.selectedItem;
            }
        }
        return null;
    }

    private void removeSelectedDocument() {
        DocumentInfo file = getSelectedItem();
        if (file != null) {
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().deleteDoc(file.id, file.ownerId, this);
        }
    }

    public final void onAction(Object data, int command) {
        // Command 32 is the only one this screen accepts from other views, as handlesCommand
        // states.
        if (command == 32) {
            submitNewName((UserInfo) data, 0);
        }
    }

    public final boolean handlesCommand(int command) {
        return command == 32;
    }

    public final void submitNewName(UserInfo name, int index) {
        // The chosen path is remembered, from photoUrl when online is set and from status
        // otherwise, so the next Save starts there.
        if (name.online) {
            this.savedText = name.photoUrl;
        } else {
            this.savedText = name.status;
        }
        DocumentInfo mi = (DocumentInfo) this.selectedItem;
        // Appends the document's file name, e.g. "docs/" plus base name "report" and ext "pdf"
        // gives "docs/report.pdf", as the download target.
        name.photoUrl = new StringBuffer(String.valueOf(name.photoUrl)).append(mi.getBaseName()).append(".").append(mi.ext).toString();
        GameScreen.getInstance().setProgressVisible(true);
        VkApiClient.getInstance().downloadFile(mi.url, name, this);
        this.ignoreNextRefresh = true;
    }

    public final void onAction(MenuCommand cmd) {
        if (cmd.id == MenuCommand.DELETE) {
            // Asks for confirmation in a dialog with id -6; onItemClick removes the document only
            // when that dialog returns index 1.
            GameScreen.getInstance().showNewScreen(Localizer.translate("Are you sure you want to remove this document?"), 2, -6, this);
            return;
        }
        DocumentInfo file;
        if (cmd.id == MenuCommand.SAVE) {
            file = getSelectedItem();
            if (file != null) {
                FileBrowserForm form = new FileBrowserForm();
                // The form calls back into this screen as selector, which leads to onAction with
                // command 32 and then submitNewName.
                form.mode = 0;
                form.selector = this;
                if (this.savedText != null) {
                    form.path = this.savedText;
                    form.loadEntries();
                }
                ScreenStack.push(form, true);
                return;
            }
        } else if (cmd.id == MenuCommand.OPEN_IN_BROWSER) {
            file = getSelectedItem();
            if (file != null) {
                GameScreen.getInstance().setProgressVisible(true);
                HttpRequest request = new HttpRequest();
                request.method = "GET";
                request.url = file.url;
                // The response body is not used; shouldRetry reads the redirect header for this
                // task id.
                NetworkThread.getInstance().addJob(new HttpTask(request, this, "REQUEST_PROCESS_DOCUMENT_LINK"));
            }
        }
    }

    public final void onItemClick(AlertDialog dialog, int index) {
        if (dialog.id == -6 && index == 1) {
            removeSelectedDocument();
        }
    }

    public final void onFailure(HttpTask task, NamedValue err) {
        GameScreen.getInstance().setProgressVisible(false);
    }

    public final void onData(HttpTask task, byte[] data) {
        GameScreen.getInstance().setProgressVisible(false);
    }

    public final boolean shouldRetry(HttpTask task, HttpConnection conn) {
        if (task.taskId.equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
            GameScreen.getInstance().setProgressVisible(false);
            // Open the redirect target from the "Location" header in the browser
            try {
                String url;
                // Reads at most 100 header keys and stops at the first null key; the match ignores
                // case.
                for (int i = 0; i < 100 && (url = conn.getHeaderFieldKey(i)) != null; i++) {
                    if (url.toLowerCase().equals("location")) {
                        FBMidlet.openUrl(conn.getHeaderField(i));
                        return false;
                    }
                }
                return false;
            } catch (Exception e) {
            }
            return false;
        }
        // Only the document-link task is stopped here; every other task gets true.
        return true;
    }
}

/*
 * Builds and edits the list of attachments for a post. Four fixed rows open pickers for photo,
 * audio, video or document, and one row follows for each AttachmentType in items. A picker reports
 * its choice through onAction(Object, int), which wraps the payload in an AttachmentType, adds it
 * and calls reset to rebuild the list. Attachment rows carry the id 100 × (index + 1), and
 * getCommands decodes that id back to an index into items so it can offer Delete. Key -6 sends a
 * copy of items to the parent view as type 64 under the key "data", then pops back to that view.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AttachmentsScreen extends BaseListScreen implements ActionListener {

    /**
     * Ids of the fixed picker rows. They stay below ID_ATTACHMENT_OFFSET, so accept and
     * getCommands can tell them apart from attachment rows.
     */
    private static final int ID_PHOTO = 1;
    private static final int ID_VIDEO = 2;
    private static final int ID_AUDIO = 3;
    private static final int ID_DOC   = 4;
    /**
     * Attachment row ids are multiples of this value, so any id of 100 or more belongs to an
     * attachment. The entry at items index i gets 100 × (i + 1).
     */
    private static final int ID_ATTACHMENT_OFFSET = 100;

    @Override
    public final void reset() {
        super.reset();
        GameScreen g = GameScreen.getInstance();
        // The clip area gives the position and size of the scroll view built at the end of the
        // method.
        int[] clip = g.getClipArea();
        Vector v = new Vector();
        // Rows are added in the order Photo, Audio, Video, Document, which differs from the id
        // order. accept switches on the id, so the row order does not matter there.
        v.addElement(new MenuEntry(Localizer.translate("Photo"), Icons.getIcon(Icons.PHOTO), ID_PHOTO, this));
        v.addElement(new MenuEntry(Localizer.translate("Audio"), Icons.getIcon(Icons.AUDIO), ID_AUDIO, this));
        v.addElement(new MenuEntry(Localizer.translate("Video"), Icons.getIcon(Icons.VIDEO), ID_VIDEO, this));
        v.addElement(new MenuEntry(Localizer.translate("Document"), Icons.getIcon(Icons.LIST), ID_DOC, this));

        int id = 0;
        AttachmentType at;
        String title;
        Object o;

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                at = (AttachmentType)items[i];
                title = at.type; 
                o = at.payload;
                // Example: items[2] gets id 300, and getCommands turns it back into 300 / 100 − 1
                // = 2.
                id = ID_ATTACHMENT_OFFSET * (i + 1);
                // An entry with a null type or payload gets no row, but it still uses its index,
                // so the remaining ids stay aligned with items.
                if (title != null && o != null) {
                    // The type string selects the payload class to cast to. A type matching none
                    // of the four strings adds no row.
                    if (title.equals(AttachmentType.AUDIO)) {
                        TrackInfo ti = (TrackInfo)o;
                        v.addElement(DialogFactory.createTwoPartItem(ti.getDisplayTitle(), ti.getDurationText(), Icons.getIcon(Icons.AUDIO, false), id, this));
                    } else if (title.equals(AttachmentType.VIDEO)) {
                        VideoInfo vi = (VideoInfo)o;
                        v.addElement(DialogFactory.createTwoPartItem(vi.getDisplayTitle(), vi.getDurationText(), Icons.getIcon(Icons.VIDEO, false), id, this));
                    } else if (title.equals(AttachmentType.DOC)) {
                        DocumentInfo d = (DocumentInfo)o;
                        v.addElement(DialogFactory.createTwoPartItem(d.getDisplayTitle(), d.getSizeLine(), Icons.getIcon(Icons.LIST, false), id, this));
                    } else if (title.equals(AttachmentType.PHOTO)) {
                        Article a = (Article)o;
                        // Photo rows are ImageItems at a fixed 154×104. The photo id goes in
                        // detailText, where it also serves as the key into imageCache.
                        ImageItem ii = new ImageItem(0, 0, 0, 0, null);
                        ii.detailText = a.photoId;
                        ii.secondaryText = a.src;
                        ii.primaryText = a.srcBig;
                        ii.id = id;
                        ii.listener = this;
                        ii.setSize(154, 104);
                        // A cached image is shown at once and the item resized to fit it. Without
                        // one, the item is animated instead.
                        Image image = (Image)imageCache.get(ii.detailText);
                        if (image != null) {
                            ii.image = image;
                            ii.updateSize();
                        } else {
                            ii.setAnimated(true);
                        }
                        ii.refresh();
                        v.addElement(ii);
                    }
                }
            }
        }
        // This local array shadows the items field, which still holds the AttachmentType entries
        // that the row ids index into.
        ListItem[] items = new ListItem[v.size()];
        v.copyInto(items);
        itemList = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, 0, true, 1, items);
        addChild(itemList);
    }

    @Override
    public final MenuCommand[] getCommands() {
        // Commands are cleared each time. Delete is added only while an attachment row has focus,
        // so the fixed picker rows get only the base commands.
        clearCommands();
        MenuCommand del = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
        ListItem li;
        int index;
        if (itemList != null && itemList.getFocusedItem() != null) {
            li = itemList.getFocusedItem();
            index = li.id;
            if (index >= ID_ATTACHMENT_OFFSET) {
                // Decodes the row id back into an index into items, for example 100 → 0 and 400 →
                // 3.
                index = (index / ID_ATTACHMENT_OFFSET) - 1;
                // The selectedItem set here is what onAction(MenuCommand) removes, so getCommands
                // must run before the command arrives.
                selectedItem = (AttachmentType)items[index];
                addCommand(del);
            }
        }
        return super.getCommands();
    }

    @Override
    public final void onAction(MenuCommand command) {
        if (selectedItem != null && selectedItem instanceof AttachmentType) {
            if (command.id == MenuCommand.DELETE) {
                removeItem(selectedItem);
                // Rebuilding assigns fresh ids from the shortened items array, so later rows move
                // down one index.
                reset();
            }
        }
    }

    @Override
    public final boolean accept(ListItem item) {
        if (item.id >= ID_ATTACHMENT_OFFSET) {
            // An attachment row opens the context menu at the row's position, and getCommands
            // supplies that menu's commands.
            GameScreen.getInstance().openMenu(item.x, item.y);
        } else {
            switch (item.id) {
                case ID_PHOTO:
                    // Each picker gets this screen as its listener, or as its view in the video
                    // case, with the signed-in user's settings as the user.
                    BaseScreen a = new AlbumsScreen();
                    a.user = VkApiClient.getInstance().settings;
                    a.listener = this;
                    ScreenStack.push(a, true);
                    break;
                case ID_DOC:
                    GameScreen.getInstance().setProgressVisible(true);
                    // Asks for the first 10 documents of the signed-in user at offset 0. The reply
                    // arrives in onData.
                    VkApiClient.getInstance().getDocs(VkApiClient.getInstance().settings.id, 10, 0, this);
                    break;
                case ID_VIDEO:
                    {
                        BaseListScreen screen = new VideosScreen();
                        screen.currentUser = VkApiClient.getInstance().settings;
                        screen.view = this;
                        ScreenStack.push(screen, true);
                    }
                    break;
                case ID_AUDIO:
                    BaseScreen mm = new MusicMenu();
                    mm.user = VkApiClient.getInstance().settings;
                    mm.listener = this;
                    ScreenStack.push(mm, true);
                    break;
            }
        }
        // Returns true for every row, including ids that match no case.
        return true;
    }

    @Override
    public final void onAction(Object o, int type) {
        String id = null;
        if (o != null) {
            // Each payload class is accepted only together with its own type code, which matches
            // the set in handlesCommand. A mismatched pair leaves id null and is ignored.
            if (o instanceof Article && type == 2) {
                id = AttachmentType.PHOTO;
            } else if (o instanceof TrackInfo && type == 1) {
                id = AttachmentType.AUDIO;
            } else if (o instanceof VideoInfo && type == 4) {
                id = AttachmentType.VIDEO;
            } else if (o instanceof DocumentInfo && type == 128) {
                id = AttachmentType.DOC;
            }
            if (id != null) {
                AttachmentType at = new AttachmentType();
                at.payload = o;
                at.type = id;
                addItem(at);
                reset();
            }
        }
    }

    @Override
    public final boolean handlesCommand(int type) {
        // Accepts exactly the four codes 1, 2, 4 and 128 that onAction(Object, int) turns into
        // attachments.
        if (type != 2
                && type != 1
                && type != 4
                && type != 128) {
            return false;
        }
        return true;
    }

    @Override
    public final void onData(String url, byte[] data) {
        // The document list reply opens a DocumentListScreen filled with the parsed documents and
        // total count, with this screen as its view. Any other reply only hides the progress
        // indicator.
        if (url.equals("REQUEST_GET_DOCUMENTS")) {
            String response = new String(data);
            DocumentListScreen d = new DocumentListScreen();
            d.items = VkResponseParser.parseDocumentsArray(response);
            d.view = this;
            // The field documentsUrl receives the signed-in user's id.
            d.documentsUrl = VkApiClient.getInstance().settings.id;
            d.totalItems = VkResponseParser.parseTotalCount(response);
            ScreenStack.push(d, true);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    @Override
    public final void onHide() {
        GameScreen g = GameScreen.getInstance();
        title = Localizer.translate("Attachment");
        g.setTitle(withPagination(title, 10));
        // Hides any progress indicator left over from a document request and sets the soft key
        // labels to Ok and Back.
        g.setProgressVisible(false);
        g.setLabels(Localizer.translate("Ok"), Localizer.translate("Back"));
        loadPendingLinks();
    }

    public final void onShow() {
        // Cancels every outstanding network request this screen started.
        NetworkThread.getInstance().cancelRequests(this);
    }

    @Override
    public final void onKeyPressed(int code) {
        switch (code) {
            // Key -7 pops this screen. Key -6 returns the result to view, but only if view handles
            // type 64.
            case -7:
                ScreenStack.pop(true);
                break;
            case -6:
                if (view != null && view.handlesCommand(64)) {
                    AttachmentType[] t = null;
                    Hashtable result = new Hashtable();
                    if (items != null) {
                        // The parent gets its own copy of the array. When items is null, the
                        // Hashtable is sent with no "data" key.
                        t = new AttachmentType[items.length];
                        System.arraycopy(items, 0, t, 0, items.length);
                        result.put("data", t);
                    }
                    view.onAction(result, 64);
                    // Pops back to the parent only when it is a ComponentContainer. Otherwise this
                    // screen stays on the stack after the result is sent.
                    if (view instanceof ComponentContainer) {
                        ScreenStack.popTo((ComponentContainer)view, true);
                    }
                }
                break;
            default:
                super.onKeyPressed(code);
        }
    }
}

/*
 * Builds a list screen for picking attachments, with rows to add a photo, audio track, video or
 * document, and for any item already in `attachments`, a row showing it plus a Remove row. Action
 * ids group the rows: 1–4 add, 5–8 open an attached item, 9–12 remove. Choosing an add row starts
 * an `Api` fetch. `onResponse` then pushes a chooser screen with this object as its handler, and
 * the chosen item comes back through `setData`, which keeps only that one item and rebuilds the
 * list. In mode 3 the attached rows open their item instead, and the video, audio and document
 * cases go through further requests handled in `onResponse` and `handleRedirect`. The Done key
 * hands `attachments` to `listener`.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class AttachPickerScreen extends BaseScreen implements ApiListener, ApiErrorListener, AudioHandler, ActionListener {

    /**
     * Rebuilt on every `buildView` call, and scanned by the image callbacks to find the row that
     * matches a request key.
     */
    private ItemList itemList;
    public int mode; // 1 also offers documents, 3 only shows the attached items without add/remove entries
    /**
     * Holds at most one entry after `setData`, since that method clears the table before it adds
     * the new item.
     */
    public Hashtable attachments; //ResponseType : object
    public Profile currentUser;
    /**
     * Gets the `attachments` table on Done. When it is null, the add and remove actions in
     * `onItemSelected` are ignored and `prepare` shows no Done label.
     */
    public AudioHandler listener; //callback
    /**
     * Set only when an attached photo is opened in mode 3, and also passed to
     * `PhotoCommentsScreen` when a "37" response arrives.
     */
    private PhotoItem selectedPhoto;
    /**
     * Either the attached video or, after the mode 3 lookup, the first video in the response,
     * whose comments are then fetched.
     */
    private Author selectedVideo;
    /**
     * Marks that the next "REQUEST_GET_VIDEO" response is the mode 3 lookup of an attached video
     * and not a list to browse.
     */
    private boolean awaitingVideo = false;

    public AttachPickerScreen() {
        currentUser = Api.getInstance().settings;
        mode = 1;
    }

    /**
     * Rebuilds every row from `mode` and `attachments`, so after any change to either, this must
     * be called again before the screen reflects it. In mode 3 only the attached-item rows are
     * added. Each present item also gets its type icon, because the add row above it is absent.
     */
    public final void buildView() {
        clearChildren();
        Display2 display = Display2.getInstance();
        int bounds[] = display.getContentBounds();
        Vector vector = new Vector();

        ItemView photo;
        ItemView audio;
        ItemView document;
        Image gradientNew = null;

        //photo
        photo = new ItemView(
                Icons.getIcon(Icons.PHOTO),
                Strings.translate("Photo"), null, bounds[2]);
        photo.textColor = 0x2B587A;
        photo.labelFont = Theme.getInstance().titleFont;
        photo.actionId = 1;
        photo.listener = this;
        photo.measure();
        // The gradient is made once, from the measured photo row, and then reused as the focus
        // image of every add and Remove row below.
        gradientNew = photo.createGradient(0x058CF5, 0x015FE6);
        photo.focusImage = gradientNew;
        if (mode != 3) {
            vector.addElement(photo);
        }
        if (attachments != null && attachments.get(ResponseType.PHOTO) != null) {
            PhotoItem item = (PhotoItem) attachments.get(ResponseType.PHOTO);
            ImageItem imageItem = new ImageItem(item.id, item.largeUrl, item.requestKey, null);
            // The `notifyTags` setting picks the larger 134x104 size here and the large URL in
            // `loadPendingImages`, so the two choices must stay in step.
            if (Settings.getInstance().notifyTags) {
                imageItem.setSize(134, 104);
            } else {
                imageItem.setSize(79, 54);
            }
            // Starts in the loading state until `onImageLoaded` or `onRequestError` supplies an
            // image or null for its request key.
            imageItem.setLoading(true);
            imageItem.actionId = 5;
            imageItem.listener = this;
            vector.addElement(imageItem);

            ItemView removeItem = new ItemView(
                    Icons.getIcon(Icons.REMOVE),
                    Strings.translate("Remove"), null, bounds[2]);
            removeItem.focusImage = gradientNew;
            removeItem.textColor = 0x2B587A;
            removeItem.labelFont = Theme.getInstance().titleFont;
            removeItem.actionId = 9;
            removeItem.listener = this;
            if (mode != 3) {
                vector.addElement(removeItem);
            }
        }

        //audio
        audio = new ItemView(
                Icons.getIcon(Icons.AUDIO),
                Strings.translate("Audio"), null, bounds[2]);
        audio.focusImage = gradientNew;
        audio.textColor = 0x2B587A;
        audio.labelFont = Theme.getInstance().titleFont;
        audio.actionId = 3;
        audio.listener = this;
        if (mode != 3) {
            vector.addElement(audio);
        }
        if (attachments != null && attachments.get(ResponseType.AUDIO) != null) {
            Profile2 item = (Profile2) attachments.get(ResponseType.AUDIO);
            int bgColor = 0xFFFFFF;
            Image icon = null;
            if (mode == 3) {
                icon = Icons.getIcon(Icons.AUDIO);
            }
            // Artist takes precedence over album. With artist null, album "X" and title "Y", the
            // label becomes format("X") + " - " + format("Y"); with both null it starts with " -
            // ".
            String artistAlbum = "";
            if (item.artist != null) {
                artistAlbum = Formatter.format(item.artist);
            } else if (item.album != null) {
                artistAlbum = Formatter.format(item.album);
            }
            ItemView entryItem = new ItemView(icon, artistAlbum + " - " +
                    Formatter.format(item.title),
                    Decoder.decodeTime(item.date),
                    bounds[2]);
            entryItem.textColor = 0x2B587A;
            entryItem.focusedTextColor = 0x89A8C6;
            entryItem.backgroundColor = bgColor;
            entryItem.actionId = 6;
            entryItem.listener = this;
            entryItem.measure();
            vector.addElement(entryItem);

            ItemView removeItem = new ItemView(
                    Icons.getIcon(Icons.REMOVE),
                    Strings.translate("Remove"), null, bounds[2]);
            removeItem.focusImage = gradientNew;
            removeItem.textColor = 0x2B587A;
            removeItem.labelFont = Theme.getInstance().titleFont;
            removeItem.actionId = 10;
            removeItem.listener = this;
            if (mode != 3) {
                vector.addElement(removeItem);
            }
        }

        //video
        ItemView video = new ItemView(
                Icons.getIcon(Icons.VIDEO),
                Strings.translate("Video"), null, bounds[2]);
        video.focusImage = gradientNew;
        video.textColor = 0x2B587A;
        video.labelFont = Theme.getInstance().titleFont;
        video.actionId = 2;
        video.listener = this;
        if (mode != 3) {
            vector.addElement(video);
        }
        if (attachments != null && attachments.get(ResponseType.VIDEO) != null) {
            Author item = (Author) attachments.get(ResponseType.VIDEO);
            int bgColor = 0xFFFFFF;
            Image icon = null;
            if (mode == 3) {
                icon = Icons.getIcon(Icons.VIDEO);
            }
            ItemView entryItem = new ItemView(icon,
                    Formatter.format(item.title),
                    Decoder.decodeTime(item.duration),
                    bounds[2]);
            entryItem.textColor = 0x2B587A;
            entryItem.focusedTextColor = 0x89A8C6;
            entryItem.backgroundColor = bgColor;
            entryItem.actionId = 7;
            entryItem.listener = this;
            entryItem.measure();
            vector.addElement(entryItem);

            ItemView removeItem = new ItemView(
                    Icons.getIcon(Icons.REMOVE),
                    Strings.translate("Remove"), null, bounds[2]);
            removeItem.focusImage = gradientNew;
            removeItem.textColor = 0x2B587A;
            removeItem.labelFont = Theme.getInstance().titleFont;
            removeItem.actionId = 11;
            removeItem.listener = this;
            if (mode != 3) {
                vector.addElement(removeItem);
            }
        }


        //document
        document = new ItemView(
                Icons.getIcon(Icons.DOCUMENT),
                Strings.translate("Document"), null, bounds[2]);
        document.focusImage = gradientNew;
        document.textColor = 0x2B587A;
        document.labelFont = Theme.getInstance().titleFont;
        document.actionId = 4;
        document.listener = this;
        // The add-document row appears only in mode 1, but an attached document is still shown in
        // any mode.
        if (mode == 1) {
            vector.addElement(document);
        }
        if (attachments != null && attachments.get(ResponseType.DOCUMENT) != null) {
            DocumentInfo item = (DocumentInfo) attachments.get(ResponseType.DOCUMENT);
            Image icon = null;
            if (mode == 3) {
                icon = Icons.getIcon(Icons.DOCUMENT);
            }
            ItemView entryItem = new ItemView(icon,
                    Formatter.format(item.title),
                    TextWrapper.wrap(item.description), null, bounds[2]);
            entryItem.actionId = 8;
            entryItem.listener = this;
            entryItem.measure();
            vector.addElement(entryItem);

            ItemView removeItem = new ItemView(
                    Icons.getIcon(Icons.REMOVE),
                    Strings.translate("Remove"), null, bounds[2]);
            removeItem.focusImage = gradientNew;
            removeItem.textColor = 0x2B587A;
            removeItem.labelFont = Theme.getInstance().titleFont;
            removeItem.actionId = 12;
            removeItem.listener = this;
            if (mode != 3) {
                vector.addElement(removeItem);
            }
        }

        // `ItemList` takes an array, so the collected rows are copied out in the order they were
        // added.
        Item[] items = new Item[vector.size()];
        vector.copyInto(items);
        itemList = new ItemList(bounds[0], bounds[1], bounds[2], bounds[3], 0, items);
        addChild(itemList);

        // Must run after `itemList` is assigned, because it reads the new list's items.
        loadPendingImages();
    }

    /**
     * Queues one `ImageRequest` for each `ImageItem` that has no image yet. Each request is keyed
     * by the item's `requestKey`, which is how `onImageLoaded` and `onRequestError` find the row
     * again.
     */
    private void loadPendingImages() {
        if (itemList != null) {
            Item[] items = itemList.items;
            for (int i = 0; i < items.length; i++) {
                if (items[i] instanceof ImageItem) {
                    ImageItem imageItem = (ImageItem) items[i];
                    if (imageItem.image == null) {
                        HttpRequest request = new HttpRequest();
                        request.method = "GET";
                        if (Settings.getInstance().notifyTags) {
                            request.url = imageItem.largeUrl;
                        } else {
                            request.url = imageItem.smallUrl;
                        }
                        ImageRequest imgRequest = new ImageRequest(request, this, imageItem.requestKey);
                        Loader.getInstance().enqueue(imgRequest);
                    }
                }
            }
        }
    }

    /**
     * Key -6 returns the attachments and pops only when a listener exists, and -7 always pops.
     * Every key, handled or not, is then passed on to the superclass.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6: //done
                if (listener != null) {
                    listener.setData(attachments);
                    Navigator.pop(true);
                }
                break;
            case -7:
                Navigator.pop(true);
                break;
        }
        super.keyPressed(keyCode);
    }

    /**
     * Two independent switches. Add and remove ids (1–4, 9–12) act only when a listener is set,
     * and open ids (5–8) act only in mode 3. Remove cases rebuild at once, while add cases wait
     * for `onResponse`.
     */
    public final void onItemSelected(Item item) {
        if (listener != null) {
            switch (item.actionId) {
                case 1:
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getAllPhotos(currentUser.id, 28, 0, this);
                    break;
                case 2:
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getVideos(null, currentUser.id, null, "130", 25, 0, this);
                    break;
                case 3:
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getAudio(currentUser.id, null, null, null, false, 25, 0, this);
                    break;
                case 4:
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getDocs(currentUser.id, 25, 0, this);
                    break;
                // `attachments` is non-null here, because Remove rows are only built when it holds
                // the matching entry.
                case 9:
                    attachments.remove(ResponseType.PHOTO);
                    buildView();
                    break;
                case 12:
                    attachments.remove(ResponseType.DOCUMENT);
                    buildView();
                    break;
                case 11:
                    attachments.remove(ResponseType.VIDEO);
                    buildView();
                    break;
                case 10:
                    attachments.remove(ResponseType.AUDIO);
                    buildView();
                    break;
            }
        }

        //open attachments
        if (mode == 3) {
            // In mode 3 no Remove rows are built, so the entry read below is the one whose row was
            // selected.
            switch (item.actionId) {
                case 7:
                    selectedVideo = (Author) attachments.get(ResponseType.VIDEO);
                    Display2.getInstance().setLoading(true);
                    awaitingVideo = true;
                    // Looks the video up by its "ownerId_id" key with a count of 1. For owner 5
                    // and id 7 that is "5_7", and the "REQUEST_GET_VIDEO" branch then fetches
                    // comments for the first result.
                    Api.getInstance().getVideos(selectedVideo.ownerId + "_" + selectedVideo.id, null, null, "130", 1, 0, this);
                    break;
                case 8:
                    DocumentInfo document = (DocumentInfo) attachments.get(ResponseType.DOCUMENT);
                    HttpRequest request = new HttpRequest();
                    request.method = "GET";
                    request.url = document.url;
                    // Sends the API session cookie with the document download. The reply is
                    // handled in `handleRedirect` under the key passed below.
                    request.addHeader("Cookie", Api.getInstance().cookie);
                    ImageRequest imgRequest = new ImageRequest(request, this, "REQUEST_PROCESS_DOCUMENT_LINK");
                    Loader.getInstance().enqueue(imgRequest);
                    break;
                case 6:
                    Profile2 audio = (Profile2) attachments.get(ResponseType.AUDIO);
                    Display2.getInstance().setLoading(true);
                    // Uses the same "ownerId_id" key as the video case. The "14" branch of
                    // `onResponse` opens the first track's URL.
                    Api.getInstance().getAudioById(audio.ownerId + "_" + audio.id, this);
                    break;
                case 5:
                    selectedPhoto = (PhotoItem) attachments.get(ResponseType.PHOTO);
                    FBMidlet.openUrl(selectedPhoto.pageUrl);
                    break;
            }
        }
    }

    /**
     * Shows the error's message, run through `Strings.translate`, in a default dialog, whatever
     * the request id.
     */
    public final void showError(String requestId, ApiError error) {
        Display2.getInstance().showDialogDefault(Strings.translate(error.message), 1, null);
    }

    /**
     * Dispatches on request id. Each branch parses the JSON body and either pushes the matching
     * list or detail screen with this object wired in as its handler, or opens a URL. Ids not
     * listed here only clear the loading indicator.
     */
    public final void onResponse(String requestId, byte[] data) {
        if (requestId == "41") {
            String json = new String(data);
            PhotoItem[] photos = Parser.parsePhotosArray(json);
            PhotoList list = new PhotoList(3, currentUser, photos, 1);
            list.parent = this;
            Navigator.push(list, true);
        } else if (requestId.equals("REQUEST_GET_VIDEO")) {
            String json = new String(data);
            Author[] videos = Parser.parseVideoArray(json);

            // Without the flag, the response is the browse list for picking a video. With it, the
            // flag is reset so that later video responses go back to the browse path.
            if (!awaitingVideo) {
                VideoListScreen screen = new VideoListScreen();
                screen.mode = 0;
                screen.page = 1;
                screen.source = currentUser;
                screen.videos = videos;
                screen.player = this;
                screen.buildView();
                Navigator.push(screen, true);
            } else {
                Display2.getInstance().setLoading(false);
                awaitingVideo = false;

                // An empty or null result leaves the loading indicator off and pushes nothing.
                if (videos != null && videos.length > 0) {
                    selectedVideo = videos[0];
                    Display2.getInstance().setLoading(true);
                    Api.getInstance().getVideoComments(selectedVideo.id, selectedVideo.ownerId, 20, 0, this);
                }
            }


        } else if (requestId.equals("12")) {
            String json = new String(data);
            Profile2[] audioList = Parser.parseAudioArray(json);

            AudioListScreen screen = new AudioListScreen(0, currentUser, audioList, null, null, 1);
            screen.handler = this;
            Navigator.push(screen, true);
        } else if (requestId.equals("REQUEST_GET_DOCUMENTS")) {
            String json = new String(data);
            DocumentInfo docs[] = Parser.parseDocumentsArray(json);

            DocumentListScreen screen = new DocumentListScreen();
            screen.documents = docs;
            screen.page = 1;
            screen.folderId = currentUser.id;
            screen.pickerHandler = this;
            screen.buildView();
            Navigator.push(screen, true);
        } else if (requestId == "37") {
            String json = new String(data);
            Comment[] comments = Parser.parsePhotoCommentsArray(json);

            PhotoCommentsScreen screen = null;
            screen = new PhotoCommentsScreen(selectedPhoto, comments, 1);
            Navigator.push(screen, true);
        } else if (requestId.equals("REQUEST_GET_VIDEO_COMMENTS")) {
            String json = new String(data);
            Comment[] comments = Parser.parsePhotoCommentsArray(json);
            VideoComments screen = new VideoComments();
            screen.video = selectedVideo;
            screen.comments = comments;
            screen.pageCount = 1;
            screen.buildView();
            Navigator.push(screen, true);
        } else if (requestId.equals("14")) {
            Display2.getInstance().setLoading(false);
            String json = new String(data);
            Profile2[] audioList = Parser.parseAudioArray(json);
            // Only the first track is used, and nothing is opened when the list is empty.
            if (audioList != null && audioList.length > 0) {
                FBMidlet.openUrl(audioList[0].url);
            }
        } else {
            Display2.getInstance().setLoading(false);
        }
    }

    /**
     * The Done label is offered only when a listener exists, matching the -6 handling in
     * `keyPressed`.
     */
    public final void prepare() {
        Display2 display = Display2.getInstance();
        display.setLoading(false);
        display.setTitle(Strings.translate("Attach"));
        if (listener != null) {
            display.setSoftKeyLabels(Strings.translate("Done"), Strings.translate("Back"));
        } else {
            display.setSoftKeyLabels(null, Strings.translate("Back"));
        }
    }

    /**
     * Replaces every current attachment with the single given item, keyed by its class: for
     * example a `PhotoItem` goes under `PHOTO` and drops any earlier audio. An object of any other
     * type leaves the table empty, and the view is rebuilt in both cases.
     */
    public final void setData(Object data) {
        if (attachments == null) {
            attachments = new Hashtable();
        } else {
            attachments.clear();
        }
        if (data instanceof PhotoItem) {
            attachments.put(ResponseType.PHOTO, data);
        } else if (data instanceof DocumentInfo) {
            attachments.put(ResponseType.DOCUMENT, data);
        } else if (data instanceof Author) {
            attachments.put(ResponseType.VIDEO, data);
        } else if (data instanceof Profile2) {
            attachments.put(ResponseType.AUDIO, data);
        }
        buildView();
    }

    /**
     * Finds the first image row whose request key matches and gives it a null image, so it leaves
     * the loading state. The layout is then redone and the search stops.
     */
    public final void onRequestError(ImageRequest req, HttpResponse response) {
        try {
            String requestId = req.requestId;
            if (itemList != null) {
                Item items[] = itemList.items;
                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof ImageItem) {
                        ImageItem imageItem = (ImageItem) items[i];
                        if (imageItem.requestKey == requestId) {
                            imageItem.setImage(null, true);
                            itemList.onLayout();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.log("Exception: ", e);
        }
    }

    /**
     * When the bytes fail to decode, `image` stays null and the row is finished exactly as in the
     * error path. Only the first matching row is updated.
     */
    public final void onImageLoaded(ImageRequest req, byte[] data) {
        try {
            String requestId = req.requestId;
            Image image = null;
            try {
                image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
            }
            if (itemList != null) {
                Item items[] = itemList.items;
                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof ImageItem) {
                        ImageItem imageItem = (ImageItem) items[i];
                        if (imageItem.requestKey == requestId) {
                            imageItem.setImage(image, true);
                            itemList.onLayout();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.log("Exception: ", e);
        }
    }

    /**
     * Only the document request is handled here. Response headers are scanned by index until a
     * null key or 100 entries, and the first Location header, matched ignoring case, is opened as
     * a URL.
     */
    public final boolean handleRedirect(ImageRequest req, HttpConnection conn) {
        if (req.requestId.equals("REQUEST_PROCESS_DOCUMENT_LINK")) {
            Display2.getInstance().setLoading(false);
            String link = null;
            try {
                for (int i = 0; i < 100; i++) {
                    String key = conn.getHeaderFieldKey(i);
                    if (key == null) {
                        break;
                    }
                    if (key.toLowerCase().equals("location")) {
                        link = conn.getHeaderField(i);
                        FBMidlet.openUrl(link);
                        // False is returned only after a Location link has been opened. Every
                        // other outcome, including an exception while reading headers, returns
                        // true.
                        return false;
                    }
                }
            } catch (Exception e) {
                return true;
            }
            return true;
        }
        return true;
    }
}

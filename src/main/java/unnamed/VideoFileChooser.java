/*
 * Lists the files a video can be saved as, each row labelled by a KeyValue key whose value is the
 * source URL, and on a choice opens a FileBrowserForm to pick a folder. When the browser reports
 * command 0x20, saveToFile downloads the chosen file there. The folder is kept in selectedPath so
 * the next browser opens in it, and savePending makes the next onHide leave the progress indicator
 * showing.
 */
package unnamed;

import java.util.Vector;

public final class VideoFileChooser extends BaseListScreen implements ActionListener {
    public VideoInfo video;
    private boolean savePending = false;
    private String selectedPath;


    public final void reset() {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] clipArea = screen.getClipArea();
        Vector vector = new Vector();

        if (items != null) {
            int length = items.length;

            for (int i = 0; i < length; ++i) {
                TwoPartItem entry = new MenuEntry(((KeyValue) items[i]).key, Icons.getIcon(Icons.FILE), i, this);
                Log.info("videopath: " + ((KeyValue) items[i]).key + " path: " + ((KeyValue) items[i]).value);
                entry.measure();
                entry.updateStyle();
                vector.addElement(entry);
            }
        } else {
            vector.addElement(DialogFactory.createCaption(Localizer.translate("Files Not Available")));
        }

        if (vector.size() > 0) {
            ListItem[] items = new ListItem[vector.size()];
            vector.copyInto(items);
            itemList = new VerticalScrollView(clipArea[0], clipArea[1], clipArea[2], clipArea[3], 0, items);
            addChild(itemList);
        }
    }


    public final void onHide() {
        GameScreen screen = GameScreen.getInstance();

        // The flag lasts one onHide: the first one after a save keeps the progress indicator and
        // clears the flag.
        if (savePending) {
            savePending = false;
        } else {
            screen.setProgressVisible(false);
        }

        title = Localizer.translate("Select File");
        screen.setTitle(title);
        screen.setLabels(null, Localizer.translate("Back"));
    }


    public final boolean accept(ListItem item) {
        int selected = item.id;

        if (items != null && selected >= 0 && selected < items.length) {
            selectedItem = items[selected];
            FileBrowserForm browser = new FileBrowserForm();
            browser.mode = 0;
            browser.selector = this;

            // Reopens the browser in the last folder used, loading its entries before it is
            // pushed.
            if (selectedPath != null) {
                browser.path = selectedPath;
                browser.loadEntries();
            }

            ScreenStack.push(browser, true);
        }

        return true;
    }

    public final void onAction(Object item, int command) {
        // Only command 0x20 is acted on, and its item must be a UserInfo.
        if (command == 0x20) {
            saveToFile((UserInfo) item, 0);
        }
    }

    public final boolean handlesCommand(int command) {
        if (command == 0x20) {
            return true;
        }

        return false;
    }

    public final void saveToFile(UserInfo userInfo, int option) {
        // The online flag picks which field holds the chosen folder. photoUrl is then set to that
        // folder with the file name appended, whichever field supplied the folder.
        if (userInfo.online) {
            selectedPath = userInfo.photoUrl;
        } else {
            selectedPath = userInfo.status;
        }

        KeyValue item = (KeyValue) selectedItem;
        // The name is the text after the last '/', so "a/b/clip.mp4" gives "clip.mp4"; with no
        // '/', lastIndexOf gives -1 and the whole value is kept.
        String fileName = item.value.substring(item.value.lastIndexOf('/') + 1);

        // With a video, the name becomes its file name plus the extension Theme.getExtension takes
        // from the source name.
        if (video != null) {
            fileName = video.getVideoFileName() + "." + Theme.getExtension(fileName);
        }

        // The name is appended with no separator, so the folder string must already end with one.
        userInfo.photoUrl = selectedPath + fileName;

        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(true);

        VkApiClient api = VkApiClient.getInstance();
        api.downloadFile(item.value, userInfo, this);
        savePending = true;
    }

    public final void onData(String requestId, byte[] data) {
        // REQUEST_SAVE_FILE shows a confirmation; any other reply only hides the progress
        // indicator.
        if (requestId.equals("REQUEST_SAVE_FILE")) {
            GameScreen screen = GameScreen.getInstance();
            screen.showNewScreen(Localizer.translate("File was saved"), 0, null);
        } else {
            GameScreen screen = GameScreen.getInstance();
            screen.setProgressVisible(false);
        }
    }
}

/*
 * Drives the photo, album and document screens from the main menu through the same calls the UI
 * makes (accept, onAction, key codes). Each step waits with await for the asynchronous screen or
 * data change it expects, then checks screen fields and files written under the folder that
 * fileSystem returns. Private fields are read by reflection through field. Rows are focused before
 * a command is sent. Files are chosen in FileBrowserForm by replaying its keys, so the tests
 * follow the program's own paths rather than calling the screens' internals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.row;
import static unnamed.EmulatorHarness.top;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Photos and documents, file browser and uploads, from the main menu against
 * the stand-in, with MicroEmulator's JSR-75 file system on a temporary folder.
 */
public class PhotoJobsTest {

    /**
     * getCommands runs right after the focus change, before the test sends a command through
     * onAction, so the command acts on the row just focused.
     */
    private static void focus(BaseListScreen list, int id) {
        list.itemList.requestFocus(list.itemList.findChildByType(id));
        list.getCommands();
    }

    /**
     * The row must be a TwoPartItem; any other row type throws ClassCastException here.
     */
    private static String rowText(BaseListScreen list, int id) {
        return ((TwoPartItem) list.itemList.findChildByType(id)).first.text;
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and throws NoSuchFieldException for an unknown name.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The dialog GameScreen shows, once one is up; it is taken down. */
    private static AlertDialog dialog() throws Exception {
        // Waits for GameScreen to report a shown screen, takes it as the dialog, then clears it so
        // later steps act on the screen below. The cast fails if anything but an AlertDialog is
        // up.
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().screenShown;
            }
        });
        AlertDialog shown = (AlertDialog) field(GameScreen.getInstance(), "currentScreen");
        GameScreen.getInstance().clearScreen();
        return shown;
    }

    private static String alert() throws Exception {
        return dialog().message;
    }

    /** Opens the file browser of an upload slot, as selecting the slot's field does. */
    private static void chooseFile(UploadScreen upload, int slot, String root, String name) throws Exception {
        // isEnabled is given the slot's TextInputItem, which opens the file browser the way
        // selecting the field does. After the pick, top waits until the upload screen is back in
        // front.
        upload.isEnabled((TextInputItem) ((VerticalScrollView) field(upload, "fileGrid")).findChildByType(slot));
        pick(root, name);
        top(UploadScreen.class);
    }

    /** The entry called name in the browser's list as it stands, or null while it is being rebuilt. */
    private static ListItem entry(FileBrowserForm browser, String dir, String name) {
        try {
            VerticalScrollView form = (VerticalScrollView) field(browser, "form");
            ListItem[] rows = form == null ? null : form.children;
            // Row 0 holds the folder being listed, so a row with the same name in a stale or
            // half-built listing of another folder never matches.
            if (rows == null || !dir.equals(((WrappedTextItem) rows[0]).text)) return null;
            for (int i = 1; i < rows.length; i++) {
                if (((TwoPartItem) rows[i]).first.text.equals(name)) return rows[i];
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ListItem awaitEntry(final FileBrowserForm browser, final String dir, final String name) throws Exception {
        // A one-element array carries the found row out of the anonymous Condition, whose captured
        // locals must be final.
        final ListItem[] found = new ListItem[1];
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return (found[0] = entry(browser, dir, name)) != null;
            }
        });
        return found[0];
    }

    /**
     * Picks root/name in a FileBrowserForm as the keys do: open the root (unless the browser
     * reopened there), focus the entry, Select.
     */
    private static void pick(String root, String name) throws Exception {
        FileBrowserForm browser = (FileBrowserForm) top(FileBrowserForm.class);
        // A browser that reopened at a remembered folder already shows root, so it skips the step
        // through the "/" listing.
        if (!root.equals(browser.path)) browser.accept(awaitEntry(browser, "/", root));
        awaitEntry(browser, root, name);
        // A second listing (the browser reopened at a remembered folder) may rebuild the rows:
        // holding the lock its reset() takes, focus and Select act on one list.
        synchronized (browser) {
            ((VerticalScrollView) field(browser, "form")).requestFocus(entry(browser, root, name));
            // -6 is sent as the Select key.
            browser.onKeyPressed(-6);
        }
    }

    private static AlbumListScreen myAlbums() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(4));
        ((AlbumsScreen) top(AlbumsScreen.class)).accept(row(1));
        return (AlbumListScreen) top(AlbumListScreen.class);
    }

    @Test
    public void albumShowsItsPhotosAndAPhotoItsCommentsAndTags() throws Exception {
        // Menu row 4 leads to the albums menu and its row 1 to the user's own albums. The first
        // album of the seeded data is "Summer".
        AlbumListScreen albums = myAlbums();
        assertEquals("Summer", rowText(albums, 0));
        focus(albums, 0);
        albums.onAction(new MenuCommand("Open", MenuCommand.OPEN));
        final PhotoListScreen photos = (PhotoListScreen) top(PhotoListScreen.class);
        assertEquals(2, photos.items.length);
        // The thumbnail counts as loaded only once its image is set and is not the placeholder
        // icon.
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                ImageItem thumb = (ImageItem) photos.itemList.findChildByType(0);
                return thumb.image != null && thumb.image != Icons.getIcon(Icons.PLACEHOLDER, true);
            }
        });

        focus(photos, 0);
        photos.onAction(new MenuCommand("Comments", MenuCommand.COMMENTS));
        final PhotoCommentsScreen comments = (PhotoCommentsScreen) top(PhotoCommentsScreen.class);
        // The comment is posted directly through the client with the comments screen as listener.
        // The wait needs it as the first item and its rows on screen.
        VkApiClient.getInstance().createPhotoComment(comments.photoRef.photoId, comments.photoRef.ownerId, "Nice sea", comments);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return comments.items != null && "Nice sea".equals(((MediaComment) comments.items[0]).message)
                        && EmulatorHarness.rowsShown(comments);
            }
        });
        assertEquals("Ivan Petrov", rowText(comments, 0));
        focus(comments, 0);
        comments.onAction(new MenuCommand("Delete", MenuCommand.DELETE));
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Delete keeps the item in the list, flagged deleted and shown as "DELETED", and
                // leaves nothing selected. Undo clears the flag again.
                return ((MediaComment) comments.items[0]).deleted && comments.selectedItem == null;
            }
        });
        assertEquals("DELETED", ((TwoPartItem) comments.itemList.findChildByType(0)).second.text);
        comments.onAction(new MenuCommand("Undo", MenuCommand.UNDO));
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return !((MediaComment) comments.items[0]).deleted;
            }
        });

        comments.accept(row(-4));
        LikesList likes = (LikesList) top(LikesList.class);
        assertEquals("Anna", likes.users[0].firstName);
        ScreenStack.pop(false);

        File fs = EmulatorHarness.fileSystem();
        // Saving with row -2 focused and then choosing the "[..]" entry inside "saved/" writes the
        // photo into that folder as 1_1.png.
        focus(comments, -2);
        comments.onAction(new MenuCommand("Save", MenuCommand.SAVE));
        pick("saved/", "[..]");
        assertEquals("File was saved", alert());
        assertTrue(new File(fs, "saved/1_1.png").length() > 0);

        comments.accept(row(-3));
        TagsListScreen tags = (TagsListScreen) top(TagsListScreen.class);
        // Null items on the tags screen means this photo has no tags.
        assertNull(tags.items);
    }

    @Test
    public void photosOfMeOpenTheTaggedPhotoWithItsTag() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(4));
        ((AlbumsScreen) top(AlbumsScreen.class)).accept(row(2));
        PhotoListScreen photos = (PhotoListScreen) top(PhotoListScreen.class);
        // Row 2 of the albums menu lists the photos the user is tagged on. Seeded photo "3" comes
        // first, and its tags screen lists the tagged user.
        assertEquals("3", ((Article) photos.items[0]).photoId);
        focus(photos, 0);
        photos.onAction(new MenuCommand("Comments", MenuCommand.COMMENTS));
        ((PhotoCommentsScreen) top(PhotoCommentsScreen.class)).accept(row(-3));
        TagsListScreen tags = (TagsListScreen) top(TagsListScreen.class);
        assertEquals("Ivan Petrov", rowText(tags, 0));
    }

    @Test
    public void newAlbumTakesUploadedPhotosAndCanBeDeleted() throws Exception {
        // Called only to set up the file system the upload browser lists; the folder it returns is
        // not needed here.
        EmulatorHarness.fileSystem();
        final AlbumListScreen albums = myAlbums();
        VkApiClient.getInstance().createAlbum("Trip", 0, 0, "Autumn", albums);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // The new album makes two, and it is taken from index 0 below.
                return albums.items.length == 2 && EmulatorHarness.rowsShown(albums);
            }
        });
        final AlbumInfo trip = (AlbumInfo) albums.items[0];
        assertEquals("Trip", trip.getDisplayName());

        focus(albums, 0);
        albums.onAction(new MenuCommand("Add Photos", MenuCommand.ADD));
        UploadScreen upload = (UploadScreen) top(UploadScreen.class);
        chooseFile(upload, 0, "pics/", "sea.png");
        chooseFile(upload, 1, "pics/", "sky.png");
        // The soft key -6 submits both filled slots at once. The album's size field then has to
        // reach "2".
        upload.onKeyPressed(-6);
        assertEquals("File(s) uploaded successfully", alert());
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return "2".equals(trip.size);
            }
        });

        ScreenStack.pop(false);
        focus(albums, 0);
        albums.onAction(new MenuCommand("Open", MenuCommand.OPEN));
        PhotoListScreen photos = (PhotoListScreen) top(PhotoListScreen.class);
        assertEquals(2, photos.items.length);
        ScreenStack.pop(false);

        focus(albums, 0);
        albums.onAction(new MenuCommand("Delete", MenuCommand.DELETE));
        // Answers the delete confirmation with item 1 of the dialog.
        albums.onItemClick(dialog(), 1);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return ((AlbumInfo) albums.items[0]).deleted && "DELETED".equals(rowText(albums, 0));
            }
        });
    }

    private static DocumentListScreen documents(long uid) throws Exception {
        EmulatorHarness.mainMenu(uid).accept(row(15));
        return (DocumentListScreen) top(DocumentListScreen.class);
    }

    @Test
    public void documentIsSavedIntoTheChosenFolderThenDeleted() throws Exception {
        File fs = EmulatorHarness.fileSystem();
        final DocumentListScreen docs = documents(1);
        assertEquals("list.txt", rowText(docs, 0));
        focus(docs, 0);
        docs.onAction(new MenuCommand("Save", MenuCommand.SAVE));
        pick("saved/", "[..]");
        assertEquals("File was saved", alert());
        // The saved file must match the seeded document byte for byte.
        assertEquals("Shopping list: bread, milk, tea.\n", new String(Files.readAllBytes(new File(fs, "saved/list.txt").toPath())));

        // Waits for the document list to be in front again after the alert before focusing a row.
        top(DocumentListScreen.class);
        focus(docs, 0);
        docs.onAction(new MenuCommand("Delete", MenuCommand.DELETE));
        docs.onItemClick(dialog(), 1);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // The document's deletion shows in its selected flag, together with the cleared
                // selection and the "DELETED" text.
                return ((DocumentInfo) docs.items[0]).selected && docs.selectedItem == null;
            }
        });
        assertEquals("DELETED", ((TwoPartItem) docs.itemList.findChildByType(0)).second.text);
    }

    @Test
    public void addDocumentAsksForAFileThenUploadsIt() throws Exception {
        EmulatorHarness.fileSystem();
        // User 2 starts with no documents, so row 1 shows the empty-list text, and row -5 opens
        // the upload screen.
        DocumentListScreen none = documents(2);
        assertEquals("No Documents", ((WrappedTextItem) none.itemList.children[1]).text);
        none.accept(row(-5));
        UploadScreen upload = (UploadScreen) top(UploadScreen.class);
        // Submitting with no file picked gives only a prompt. An empty file gives the upload
        // error, and a real one succeeds and then lists under its file name.
        upload.onKeyPressed(-6);
        assertEquals("Please select a file", alert());
        chooseFile(upload, 0, "pics/", "empty.png");
        upload.onKeyPressed(-6);
        assertEquals("File(s) upload error", alert());
        chooseFile(upload, 0, "pics/", "sea.png");
        upload.onKeyPressed(-6);
        assertEquals("File(s) uploaded successfully", alert());
        ScreenStack.pop(false);
        DocumentListScreen docs = documents(2);
        assertEquals("sea.png", rowText(docs, 0));
    }
}

/*
 * Drives the Music and Videos screens from the main menu the way a user would: helpers open a
 * list, focus a row and run a command from its menu. Each step then waits on a state the screen
 * changes once the server's answer is handled: selectedItem cleared, a different screen on top, or
 * a file growing in the harness file system. Tests cover delete and undo, search then add, saving
 * to the phone through FileBrowserForm, albums, an empty list, video comments and a
 * high-definition search. Screens are reached by menu row ids, so reordering a menu changes these
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.row;
import static unnamed.EmulatorHarness.top;

import java.io.File;

import org.junit.Test;

/** Music and Videos, from the main menu against the stand-in. */
public class MediaJobsTest {

    /**
     * Row 7 of the main menu opens MusicMenu; the tests use its rows 1 (search), 2 (the user's
     * tracks) and 3 (albums).
     */
    private static MusicMenu music(long uid) throws Exception {
        EmulatorHarness.mainMenu(uid).accept(row(7));
        return (MusicMenu) top(MusicMenu.class);
    }

    private static String rowText(BaseListScreen list, int id) {
        // The row is found by its index in the list and cast to TwoPartItem; the first part holds
        // the title line.
        return ((TwoPartItem) list.itemList.findChildByType(id)).first.text;
    }

    /** Picks a command from a row's menu, as the user does: the row is focused, then the command runs. */
    private static void command(BaseListScreen list, int row, String label, int id) {
        // Focus comes first because the command acts on the focused row, just as a menu pick does.
        list.itemList.requestFocus(list.itemList.findChildByType(row));
        list.onAction(new MenuCommand(label, id));
    }

    /** Waits until the screen has handled the stand-in's answer to the action on its selected row. */
    private static void handled(final BaseListScreen list) throws Exception {
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // The screen clears selectedItem once it has handled the answer, so null is the
                // signal that the action finished.
                return list.selectedItem == null;
            }
        });
    }

    /** The list's own reload (left soft key): the stand-in's answer replaces the screen. */
    private static BaseListScreen reload(BaseListScreen list) throws Exception {
        list.reloadPage();
        return replaced(list);
    }

    /** Waits for the screen that the stand-in's answer puts in place of the list. */
    private static BaseListScreen replaced(final BaseListScreen list) throws Exception {
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Any screen other than the old list counts; top then requires it to be a
                // BaseListScreen.
                return ScreenStack.peek() != list;
            }
        });
        return (BaseListScreen) top(BaseListScreen.class);
    }

    @Test
    public void allAudioFilesThenDeleteAndUndo() throws Exception {
        music(1).accept(row(2));
        final AudioList list = (AudioList) top(AudioList.class);
        // The count is kept so that the reload at the end can show the undo also held on the
        // server and no row was lost.
        int count = list.items.length;
        assertEquals("Kino - Blood type", rowText(list, 0));

        command(list, 0, "Delete", MenuCommand.DELETE);
        handled(list);
        // A deleted row stays in place with its title replaced by "DELETED", which lets Undo
        // target the same index 0.
        assertEquals("DELETED", rowText(list, 0));

        command(list, 0, "Undo", MenuCommand.UNDO);
        handled(list);
        assertEquals("Kino - Blood type", rowText(list, 0));
        assertEquals(count, reload(list).items.length);
    }

    @Test
    public void searchThenAddToMyMusic() throws Exception {
        music(1).accept(row(1));
        AudioList search = (AudioList) top(AudioList.class);
        // Both searchText and onSearch are set, as the search box leaves them when the user
        // confirms.
        search.searchText = "city";
        search.onSearch("city");
        AudioList found = (AudioList) replaced(search);
        assertEquals("Aquarium - City of gold", rowText(found, 0));
        command(found, 0, "Add to My Music", MenuCommand.ADD);
        // The add shows its result through GameScreen, and the test waits until the screen is
        // shown again before reopening the list.
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().screenShown;
            }
        });
        music(1).accept(row(2));
        AudioList mine = (AudioList) top(AudioList.class);
        // The added track is expected as the last row of the user's list.
        assertEquals("Aquarium - City of gold", rowText(mine, mine.items.length - 1));
    }

    /** Saves into the phone's saved/ folder, as the file browser hands it back, and waits for the file. */
    private static File saveInto(ActionListener screen, final String name) throws Exception {
        top(FileBrowserForm.class);
        // The browser's answer arrives as a UserInfo whose photoUrl holds the chosen folder path,
        // passed to the screen with action id 32.
        UserInfo folder = new UserInfo();
        folder.online = true;
        folder.photoUrl = "saved/";
        screen.onAction(folder, 32);
        final File file = new File(EmulatorHarness.fileSystem(), "saved/" + name);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Both conditions are needed: the screen is back and the file has data, since the
                // file can exist before its bytes are written.
                return GameScreen.getInstance().screenShown && file.length() > 0;
            }
        });
        return file;
    }

    @Test
    public void saveTrackIntoThePhone() throws Exception {
        // The harness file system is set up before the save command starts.
        EmulatorHarness.fileSystem();
        music(1).accept(row(2));
        AudioList list = (AudioList) top(AudioList.class);
        command(list, 1, "Save", MenuCommand.SAVE);
        // The saved file is named from the row's title with an .mp3 ending.
        saveInto(list, "DDT - Autumn.mp3");
    }

    @Test
    public void albumOpensItsTracks() throws Exception {
        music(1).accept(row(3));
        AlbumList albums = (AlbumList) top(AlbumList.class);
        // The albums list shows album names, and accepting the first opens an AudioList holding
        // only that album's single track.
        assertEquals("Rock", ((AlbumInfo) albums.items[0]).getDisplayName());
        albums.accept(row(0));
        AudioList tracks = (AudioList) top(AudioList.class);
        assertEquals(1, tracks.items.length);
        assertEquals("Kino - Blood type", rowText(tracks, 0));
    }

    @Test
    public void emptyMusicSaysNoMusic() throws Exception {
        // User 3 has no tracks: items stays null and the only row is the "No Music" text.
        music(3).accept(row(2));
        AudioList list = (AudioList) top(AudioList.class);
        assertNull(list.items);
        assertEquals("No Music", ((WrappedTextItem) list.itemList.children[0]).text);
    }

    private static VideoListScreen myVideos() throws Exception {
        // Row 16 of the main menu opens VideosScreen; its row 2 is the user's videos and row 3 is
        // video search.
        EmulatorHarness.mainMenu(1).accept(row(16));
        ((VideosScreen) top(VideosScreen.class)).accept(row(2));
        return (VideoListScreen) top(VideoListScreen.class);
    }

    @Test
    public void videoCommentsThenDeleteOne() throws Exception {
        VideoListScreen list = myVideos();
        assertEquals(1, list.items.length);
        assertEquals("Cat and the ball", rowText(list, 0));
        command(list, 0, "Comments", MenuCommand.COMMENTS);
        final VideoCommentsScreen comments = (VideoCommentsScreen) top(VideoCommentsScreen.class);
        assertEquals("Funny", ((MediaComment) comments.items[0]).message);
        assertEquals("Anna Smirnova", rowText(comments, 0));

        command(comments, 0, "Delete", MenuCommand.DELETE);
        handled(comments);
        // For comments the "DELETED" mark goes in the second part of the row, while the first part
        // keeps the author's name.
        assertEquals("DELETED", ((TwoPartItem) comments.itemList.findChildByType(0)).second.text);
    }

    @Test
    public void saveListsTheFilesOfTheVideoPage() throws Exception {
        command(myVideos(), 0, "Save", MenuCommand.SAVE);
        VideoFileChooser chooser = (VideoFileChooser) top(VideoFileChooser.class);
        // The video page offers two files, one per quality, and row 1 picks the second.
        assertEquals(2, chooser.items.length);
        assertEquals("http://cs1.vkontakte.ru/u00001/video/v1.240.mp4", ((KeyValue) chooser.items[0]).value);
        assertEquals("http://cs1.vkontakte.ru/u00001/video/v1.360.mp4", ((KeyValue) chooser.items[1]).value);
        EmulatorHarness.fileSystem();
        chooser.accept(row(1));
        saveInto(chooser, "Cat and the ball.mp4");
    }

    @Test
    public void highDefinitionSearchKeepsTheOptionAndFilters() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(16));
        ((VideosScreen) top(VideosScreen.class)).accept(row(3));
        VideoListScreen search = (VideoListScreen) top(VideoListScreen.class);
        // The option is set before the search starts, so only the one result that passes the
        // high-definition filter is listed.
        AppSettings.getInstance().highDefinition = true;
        search.searchText = "a";
        search.onSearch("a");
        VideoListScreen found = (VideoListScreen) replaced(search);
        assertEquals(1, found.items.length);
        assertEquals("Mountain trip", rowText(found, 0));
    }

    @Test
    public void addFoundVideoThenDeleteIt() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(16));
        ((VideosScreen) top(VideosScreen.class)).accept(row(3));
        VideoListScreen search = (VideoListScreen) top(VideoListScreen.class);
        // Turned off so that the shared setting left by the other test doesn't filter this search.
        AppSettings.getInstance().highDefinition = false;
        search.searchText = "mountain";
        search.onSearch("mountain");
        VideoListScreen found = (VideoListScreen) replaced(search);
        command(found, 0, "Add to My Videos", MenuCommand.ADD);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return GameScreen.getInstance().screenShown;
            }
        });

        final VideoListScreen mine = myVideos();
        // The added video is expected as the last row, and deleting it marks that row in place.
        final int last = mine.items.length - 1;
        assertEquals("Mountain trip", rowText(mine, last));
        command(mine, last, "Delete", MenuCommand.DELETE);
        handled(mine);
        assertEquals("DELETED", rowText(mine, last));
    }
}

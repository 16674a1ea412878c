/*
 * Drives the notes screens from the main menu: NotesMenu opens the lists and the composer, a note
 * picked in a list opens NoteScreen or NoteCommentsForm, and NoteComposer sends text written into
 * it. One test writes a note, edits it and reopens it from a fresh list to show the edit was
 * saved. The other adds a comment to a friend's note, deletes it and restores it with Undo,
 * waiting each time for the answer to be handled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.row;
import static unnamed.EmulatorHarness.top;

import org.junit.Test;

/** Notes: NotesMenu, NotesListScreen, NoteScreen, NoteCommentsForm, NoteComposer. */
public class NotesJobsTest {

    /** "My Notes" (1) or "My Friends' Notes" (2) of the user, from the main menu. */
    private static NotesListScreen notes(long uid, int entry) throws Exception {
        // Row 5 of the main menu opens NotesMenu; its rows 1 and 2 are the lists and row 3 writes
        // a new note.
        EmulatorHarness.mainMenu(uid).accept(row(5));
        ((NotesMenu) top(NotesMenu.class)).accept(row(entry));
        return (NotesListScreen) top(NotesListScreen.class);
    }

    private static Note note(NotesListScreen list, String title) {
        for (int i = 0; i < list.items.length; i++) {
            if (title.equals(((Note) list.items[i]).title)) {
                return (Note) list.items[i];
            }
        }
        // Returns null when no note has that title; the tests then run the command with no note
        // selected.
        return null;
    }

    /** The composer as its text fields leave it after the user typed the title and the text. */
    private static void write(NoteComposer composer, String title, String text) {
        TextInputItem field = new TextInputItem(0, 0, 100, 0);
        field.id = 17;
        field.text = title;
        // The title reaches the composer through isExpandable, given a field with id 17 that holds
        // the title, as the composer's own title field would report it.
        composer.isExpandable(field);
        composer.message = text;
        composer.reset();
        // Key -6 sends the note; the callers then expect the screen that opened the composer back
        // on top.
        composer.onKeyPressed(-6);
    }

    @Test
    public void newNoteIsInMyNotesAndCanBeEdited() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(5));
        NotesMenu menu = (NotesMenu) top(NotesMenu.class);
        menu.accept(row(3));
        write((NoteComposer) top(NoteComposer.class), "Plans", "Buy a bike");
        top(NotesMenu.class);
        menu.accept(row(1));
        NotesListScreen list = (NotesListScreen) top(NotesListScreen.class);

        // The note is selected by setting selectedItem directly instead of focusing its row.
        list.selectedItem = note(list, "Plans");
        list.onAction(new MenuCommand("", MenuCommand.OPEN));
        NoteScreen screen = (NoteScreen) top(NoteScreen.class);
        assertEquals("Buy a bike", screen.note.text);
        screen.onAction(new MenuCommand("", MenuCommand.EDIT));
        write((NoteComposer) top(NoteComposer.class), "Plans", "Buy two bikes");
        top(NoteScreen.class);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return NetworkThread.getInstance().isIdle(); // the answer goes on to rebuild the note screen
            }
        });

        // Reopening from a freshly loaded list shows the edit was stored, not just shown on the
        // old screen.
        list = notes(1, 1);
        list.selectedItem = note(list, "Plans");
        list.onAction(new MenuCommand("", MenuCommand.OPEN));
        assertEquals("Buy two bikes", ((NoteScreen) top(NoteScreen.class)).note.text);
    }

    @Test
    public void commentOnAFriendsNoteIsAddedDeletedAndRestored() throws Exception {
        NotesListScreen list = notes(2, 2);
        list.selectedItem = note(list, "Shopping");
        list.onAction(new MenuCommand("", MenuCommand.COMMENTS));
        final NoteCommentsForm form = (NoteCommentsForm) top(NoteCommentsForm.class);
        final int before = form.items.length;
        // Row -5 is the form's add comment row and opens the composer.
        form.accept(row(-5));
        NoteComposer composer = (NoteComposer) top(NoteComposer.class);
        composer.message = "Add eggs";
        composer.reset();
        composer.onKeyPressed(-6);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Waiting for one more item and the rows being shown; the new comment is then
                // expected first, at index 0.
                return form.items.length == before + 1 && EmulatorHarness.rowsShown(form);
            }
        });
        final Comment comment = (Comment) form.items[0];
        assertEquals("Add eggs", comment.message);

        form.itemList.requestFocus(form.itemList.findChildByType(0));
        form.onAction(new MenuCommand("", MenuCommand.DELETE));
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return comment.deleted && form.selectedItem == null;
            }
        });
        // Row 0 stays focused after the delete, so Undo acts on the same comment.
        form.onAction(new MenuCommand("", MenuCommand.UNDO));
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return !comment.deleted && form.selectedItem == null;
            }
        });
    }
}

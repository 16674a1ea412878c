package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Issue 12: the note calls NotesMenu, NotesListScreen, NoteScreen, NoteCommentsForm and
 * NoteComposer make, answered by the stand-in and read by the parser as those screens read it.
 */
public class NotesJobsTest {
    private static String answer(StandInApiTest.Reply reply) throws Exception {
        reply.await();
        assertNull(reply.error == null ? null : reply.error.text, reply.error);
        return reply.data;
    }

    /** "My Notes" of the signed-in user, as NotesMenu asks for it. */
    private static Note myNote(String uid, String title) throws Exception {
        StandInApiTest.Reply reply = new StandInApiTest.Reply();
        VkApiClient.getInstance().getNotes(uid, null, 10, 0, reply);
        Hashtable data = VkResponseParser.parseNotesData(answer(reply));
        Note[] notes = (Note[]) data.get("data");
        for (int i = 0; notes != null && i < notes.length; i++)
            if (title.equals(notes[i].title)) return notes[i];
        return null;
    }

    /** The comments NoteCommentsForm shows, newest first. */
    private static Comment[] comments(String nid, int count) throws Exception {
        StandInApiTest.Reply reply = new StandInApiTest.Reply();
        VkApiClient.getInstance().getNoteComments(nid, "1", count, 0, reply);
        Comment[] comments = (Comment[]) VkResponseParser.parseNoteCommentsData(answer(reply)).get("data");
        return comments == null ? new Comment[0] : comments;
    }

    private static boolean has(Comment[] comments, String id) {
        for (int i = 0; i < comments.length; i++)
            if (id.equals(comments[i].id)) return true;
        return false;
    }

    @Test
    public void publishedNoteIsInMyNotesAndCanBeEdited() throws Exception {
        StandInHarness.signIn(1);
        StandInApiTest.Reply added = new StandInApiTest.Reply();
        VkApiClient.getInstance().addNote("Plans", "Buy a bike", 0, 0, added);
        answer(added);
        Note note = myNote("1", "Plans");
        assertEquals("1", note.uid);

        StandInApiTest.Reply edited = new StandInApiTest.Reply();
        VkApiClient.getInstance().editNote(note.noteId, "Plans", "Buy two bikes", 0, 0, edited);
        answer(edited);
        StandInApiTest.Reply reply = new StandInApiTest.Reply();
        VkApiClient.getInstance().getNoteById(note.noteId, note.uid, reply);
        Note read = (Note) VkResponseParser.parseNoteData(answer(reply)).get("data");
        assertEquals("Buy two bikes", read.text);
    }

    @Test
    public void newCommentComesFirstAndIsDeletedAndRestored() throws Exception {
        StandInHarness.signIn(2);
        StandInApiTest.Reply added = new StandInApiTest.Reply();
        VkApiClient.getInstance().createNoteComment("1", "1", null, "Add eggs", added);
        answer(added);
        // After posting, NoteCommentsForm fetches one comment at offset 0 and takes it as the new one.
        Comment comment = comments("1", 1)[0];
        assertEquals("Add eggs", comment.message);
        assertEquals("2", comment.userId);

        StandInApiTest.Reply deleted = new StandInApiTest.Reply();
        VkApiClient.getInstance().deleteNoteComment(comment.id, comment.userId, deleted);
        assertTrue(VkResponseParser.isResponseSuccess(answer(deleted)));
        assertFalse(has(comments("1", 10), comment.id));

        StandInApiTest.Reply restored = new StandInApiTest.Reply();
        VkApiClient.getInstance().restoreNoteComment(comment.id, comment.userId, restored);
        assertTrue(VkResponseParser.isResponseSuccess(answer(restored)));
        assertTrue(has(comments("1", 10), comment.id));
    }
}

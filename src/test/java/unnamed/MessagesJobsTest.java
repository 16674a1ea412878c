/*
 * Drives the messaging screens from the main menu: lists are opened by their MessagesScreen entry,
 * rows are focused and commands run from their menu, and the tests wait for the answer before
 * asserting. Some messages are first sent straight through VkApiClient as another user, so the UI
 * finds them in place. The composer tests go through NoteComposer and AttachmentsScreen and then
 * read the result from the recipient's Inbox. Other tests cover marking a message read when its
 * history is left, searching for text with quotes, and delete with undo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.row;
import static unnamed.EmulatorHarness.top;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Messages: MessagesScreen, MessageListScreen, MessageHistoryList, NoteComposer, AttachmentsScreen. */
public class MessagesJobsTest {

    /** Unread (3), Inbox (1) or Outbox (2) of the user, from the main menu. */
    private static MessageListScreen list(long uid, int entry) throws Exception {
        // Row 3 of the main menu opens MessagesScreen; its entries used here are 1 Inbox, 2
        // Outbox, 3 Unread, 4 new message and 5 search.
        EmulatorHarness.mainMenu(uid).accept(row(3));
        ((MessagesScreen) top(MessagesScreen.class)).accept(row(entry));
        return (MessageListScreen) top(MessageListScreen.class);
    }

    private static int indexOf(BaseListScreen list, String body) {
        // Returns -1 when no body matches or the list has no items; the unread test relies on -1
        // to show a message has gone.
        for (int i = 0; list.items != null && i < list.items.length; i++) {
            if (body.equals(((MessageData) list.items[i]).body)) {
                return i;
            }
        }
        return -1;
    }

    /** Focuses the row and picks the command from its menu. */
    private static void command(BaseListScreen list, int index, int command) {
        list.itemList.requestFocus(list.itemList.findChildByType(index));
        // The command menu is built for the focused row before the command runs, as when the user
        // opens it.
        list.getCommands();
        list.onAction(new MenuCommand("", command));
    }

    @Test
    public void unreadMessageIsMarkedReadWhenItsHistoryIsLeft() throws Exception {
        // User 3 sends the message directly, so user 1 has an unread message before the UI opens.
        StandInHarness.signIn(3);
        StandInHarness.Reply sent = new StandInHarness.Reply();
        VkApiClient.getInstance().sendMessage("1", null, "Chess at eight?", null, null, "Chess", 0, sent);
        assertNull(sent.await().error);

        final MessageListScreen unread = list(1, 3);
        command(unread, indexOf(unread, "Chess at eight?"), MenuCommand.OPEN);
        MessageHistoryList history = (MessageHistoryList) top(MessageHistoryList.class);
        assertEquals("Chess at eight?", ((MessageData) history.items[0]).body);
        // Key -7 leaves the history and key -6 on the list reloads it; the wait needs a new list,
        // which must no longer hold the message.
        history.onKeyPressed(-7);
        top(MessageListScreen.class).onKeyPressed(-6);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return ScreenStack.peek() instanceof MessageListScreen && ScreenStack.peek() != unread;
            }
        });
        assertEquals(-1, indexOf((MessageListScreen) top(MessageListScreen.class), "Chess at eight?"));
    }

    /** AttachmentsScreen of a new message from user 1 to user 2, with photo 2 of user 1 added. */
    private static AttachmentsScreen photoAttached() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(3));
        ((MessagesScreen) top(MessagesScreen.class)).accept(row(4));
        NoteComposer composer = (NoteComposer) top(NoteComposer.class);
        User friend = new User();
        friend.id = "2";
        // Action 16 with a User sets the recipient, here user 2.
        composer.onAction(friend, 16);

        composer.accept(row(16));
        AttachmentsScreen attachments = (AttachmentsScreen) top(AttachmentsScreen.class);
        Article photo = new Article();
        photo.photoId = "2";
        photo.ownerId = "1";
        // Action 2 attaches the photo given by photoId and ownerId.
        attachments.onAction(photo, 2);
        return attachments;
    }

    /** Closes the attachments, sends the message with the text and returns it from user 2's Inbox. */
    private static MessageData sentToUser2(AttachmentsScreen attachments, String text) throws Exception {
        // Key -6 closes the attachments and returns to the composer.
        attachments.onKeyPressed(-6);
        NoteComposer composer = (NoteComposer) top(NoteComposer.class);
        composer.message = text;
        // reset rebuilds the composer from message, so the text typed here is the text sent when
        // -6 is pressed.
        composer.reset();
        composer.onKeyPressed(-6);
        top(MessagesScreen.class);

        MessageListScreen inbox = list(2, 1);
        // The message must arrive, since indexOf giving -1 would make this lookup throw.
        return (MessageData) inbox.items[indexOf(inbox, text)];
    }

    @Test
    public void messageWithAPhotoFromTheComposerReachesTheRecipient() throws Exception {
        MessageData message = sentToUser2(photoAttached(), "Look at this");
        assertEquals("1", message.userId);
        assertEquals(AttachmentType.PHOTO, message.attachments[0].type);
        assertEquals("2", ((Article) message.attachments[0].payload).photoId);
    }

    @Test
    public void messageWhoseAttachmentWasDeletedReachesTheRecipient() throws Exception {
        AttachmentsScreen attachments = photoAttached();
        // Row 100 is the attachment's row; deleting it before sending checks that a message whose
        // attachment was removed still reaches user 2.
        command(attachments, 100, MenuCommand.DELETE);
        assertEquals("1", sentToUser2(attachments, "No photo after all").userId);
    }

    @Test
    public void searchForTextInQuotesListsTheMessage() throws Exception {
        StandInHarness.signIn(2);
        StandInHarness.Reply sent = new StandInHarness.Reply();
        VkApiClient.getInstance().sendMessage("1", null, "Say \"hi\" to Anna", null, null, "Anna", 0, sent);
        assertNull(sent.await().error);

        EmulatorHarness.mainMenu(1).accept(row(3));
        ((MessagesScreen) top(MessagesScreen.class)).accept(row(5));
        final MessageListScreen search = (MessageListScreen) top(MessageListScreen.class);
        // textField is private; setting it by reflection does what typing into the editor would.
        Field editor = TextInputItem.class.getDeclaredField("textField");
        editor.setAccessible(true);
        ((TextField) editor.get(search.searchBox)).setString("say \"hi\"");
        search.searchBox.commandAction(null, null); // the editor's Ok
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return ScreenStack.peek() != search;
            }
        });
        MessageListScreen found = (MessageListScreen) top(MessageListScreen.class);
        // The query differs in case from the body and keeps the quotes, yet the message from user
        // 2 is found.
        assertEquals("2", ((MessageData) found.items[indexOf(found, "Say \"hi\" to Anna")]).userId);
    }

    @Test
    public void deletedMessageIsRestoredByUndo() throws Exception {
        final MessageListScreen outbox = list(1, 2);
        final MessageData message = (MessageData) outbox.items[indexOf(outbox, "Fine, thanks. And you?")];
        // indexOfItem turns the message back into its row index, which the command helper focuses.
        command(outbox, outbox.indexOfItem(message), MenuCommand.DELETE);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Both conditions matter: the flag shows the delete took effect, and the cleared
                // selection shows the screen finished handling the answer.
                return message.deleted && outbox.selectedItem == null;
            }
        });
        command(outbox, outbox.indexOfItem(message), MenuCommand.UNDO);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return !message.deleted && outbox.selectedItem == null;
            }
        });
    }
}

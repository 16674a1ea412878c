package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Issue 7: the message calls MessagesScreen, MessageListScreen, MessageHistoryList and NoteComposer
 * make, answered by the stand-in and read by the parser as those screens read it.
 */
public class MessagesJobsTest {
    private static String answer(StandInApiTest.Reply reply) throws Exception {
        reply.await();
        assertNull(reply.error == null ? null : reply.error.text, reply.error);
        return reply.data;
    }

    /** Unread (true, 1), Inbox (true, -1) or Outbox (false, -1) as MessagesScreen asks for it. */
    private static MessageData[] list(boolean in, int filters) throws Exception {
        StandInApiTest.Reply reply = new StandInApiTest.Reply();
        VkApiClient.getInstance().getMessages(in, filters, 50, 100, 0, reply);
        Hashtable data = VkResponseParser.parseMessagesData(answer(reply));
        assertNotNull(data);
        MessageData[] messages = (MessageData[]) data.get("data");
        return messages == null ? new MessageData[0] : messages;
    }

    private static MessageData find(MessageData[] messages, String body) {
        for (int i = 0; i < messages.length; i++)
            if (body.equals(messages[i].body)) return messages[i];
        return null;
    }

    private static void send(String to, String body, String attachment) throws Exception {
        StandInApiTest.Reply sent = new StandInApiTest.Reply();
        VkApiClient.getInstance().sendMessage(to, null, body, attachment, null, "Hi", 0, sent);
        answer(sent);
    }

    @Test
    public void leavingAnUnreadMessageMarksItRead() throws Exception {
        StandInHarness.signIn(3);
        send("1", "Chess at eight?", null);
        StandInHarness.signIn(1);
        MessageData message = find(list(true, 1), "Chess at eight?");
        // MessageHistoryList marks the message read on leaving when it is incoming and unread.
        assertEquals("0", message.out);
        assertEquals("0", message.readState);
        StandInApiTest.Reply reply = new StandInApiTest.Reply();
        VkApiClient.getInstance().markMessagesAsRead(message.messageId, reply);
        assertTrue(VkResponseParser.isResponseSuccess(answer(reply)));
        assertNull(find(list(true, 1), "Chess at eight?"));
        assertNotNull(find(list(true, -1), "Chess at eight?"));
    }

    @Test
    public void sentMessageWithAPhotoIsInTheRecipientsHistory() throws Exception {
        StandInHarness.signIn(1);
        send("3", "Look at this", "photo1_2");
        StandInHarness.signIn(3);
        StandInApiTest.Reply reply = new StandInApiTest.Reply();
        VkApiClient.getInstance().getChatHistory("1", null, 10, 0, reply);
        Hashtable history = VkResponseParser.parseMessagesData(answer(reply));
        MessageData message = find((MessageData[]) history.get("data"), "Look at this");
        assertEquals("1", message.userId);
        assertEquals(AttachmentType.PHOTO, message.attachments[0].label);
        Article photo = (Article) message.attachments[0].payload;
        assertEquals("2", photo.photoId);
        assertEquals("1", photo.ownerId);
    }

    @Test
    public void deletedMessageLeavesTheOutboxUntilRestored() throws Exception {
        StandInHarness.signIn(1);
        send("2", "Delete me", null);
        MessageData message = find(list(false, -1), "Delete me");
        StandInApiTest.Reply deleted = new StandInApiTest.Reply();
        VkApiClient.getInstance().deleteMessage(message.messageId, deleted);
        assertTrue(VkResponseParser.isResponseSuccess(answer(deleted)));
        assertNull(find(list(false, -1), "Delete me"));

        StandInApiTest.Reply restored = new StandInApiTest.Reply();
        VkApiClient.getInstance().restoreMessage(message.messageId, restored);
        assertTrue(VkResponseParser.isResponseSuccess(answer(restored)));
        assertNotNull(find(list(false, -1), "Delete me"));
    }
}

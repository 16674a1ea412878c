package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The program's signed API calls against the stand-in: its sig check and its VKScript interpreter. */
public class StandInApiTest {
    static final class Reply implements ApiListener {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile String data;
        volatile FacebookError error;

        public void onData(String id, byte[] bytes) {
            data = new String(bytes);
            done.countDown();
        }

        public void onError(String id, FacebookError e) {
            error = e;
            done.countDown();
        }

        Reply await() throws InterruptedException {
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void fullProfileScriptRunsOnTheServer() throws Exception {
        StandInHarness.signIn(1);
        Reply reply = new Reply();
        VkApiClient.getInstance().getFullProfiles("1", reply);
        reply.await();
        assertNull(reply.error);
        User user = VkResponseParser.parseUserFullInfo(reply.data);
        assertEquals("Ivan", user.firstName);
        assertEquals("Ivana", user.declinedFirstName);
        assertEquals("Moscow", user.cityName);
        assertEquals("Russia", user.countryName);
    }

    @Test
    public void callSignedWithAnotherSecretIsRefused() throws Exception {
        String[] session = StandInHarness.server().api.newSession(1);
        VkApiClient.getInstance().setSession(session[0], "0123456789abcdef", "1", "0");
        Reply reply = new Reply();
        VkApiClient.getInstance().getProfiles("1", "first_name", null, reply);
        reply.await();
        assertEquals("4", reply.error.errorCode);
    }
}

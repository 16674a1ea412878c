package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StandIn;

/**
 * Test helper: starts the stand-in server (stubs/, seeded from stubs/data.json) once per test JVM
 * on a free loopback port and points this JVM's http and https traffic at it, so the program's
 * own network code reaches it with its hosts unchanged.
 */
public final class StandInHarness {
    private static StandIn server;

    private StandInHarness() {
    }

    public static synchronized StandIn server() throws Exception {
        if (server == null) {
            server = StandIn.start(0, new File("stubs/data.json"), Files.createTempDirectory("standin").toFile());
            server.useAsProxy();
        }
        return server;
    }

    /** Signs VkApiClient in as a user of the data file, as the login steps would, with a new API session. */
    public static void signIn(long uid) throws Exception {
        String[] session = server().api.newSession(uid);
        VkApiClient.getInstance().setSession(session[0], session[1], String.valueOf(uid), "0");
    }

    /** The answer of one API call made through VkApiClient. */
    public static final class Reply implements ApiListener {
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
            assertTrue("no answer", done.await(60, TimeUnit.SECONDS));
            return this;
        }
    }
}

package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.microemu.app.Headless;
import org.microemu.cldc.file.FileSystem;

/**
 * Test helper: starts the program (com.vk.main.FBMidlet) once per test JVM in MicroEmulator without
 * a window, with the stand-in server behind it, so screens have their GameScreen and ScreenStack.
 */
public final class EmulatorHarness {
    private static boolean started;
    private static File fsRoot;

    private EmulatorHarness() {
    }

    /** Starts the program if needed and signs it in as a data-file user, on a fresh main menu. */
    public static synchronized MainMenuScreen mainMenu(long uid) throws Exception {
        StandInHarness.server();
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "com.vk.main.FBMidlet"});
            while (!GameScreen.getInstance().ready) {
                Thread.sleep(50);
            }
        }
        if (GameScreen.getInstance().screenShown) {
            GameScreen.getInstance().clearScreen(); // the dialog left open (first the language question), as its OK would
        }
        StandInHarness.signIn(uid);
        MainMenuScreen menu = new MainMenuScreen();
        // Each test starts on a stack of its own: past 12 screens a push pops back to the root.
        ScreenStack.clear();
        ScreenStack.push(menu, false);
        final String id = String.valueOf(uid);
        // The profile's answer goes on to show the ad and rebuild the screens: the wait is for its end.
        await(new Condition() {
            public boolean holds() {
                return VkApiClient.getInstance().settings.firstName != null && id.equals(VkApiClient.getInstance().settings.id)
                        && NetworkThread.getInstance().isIdle();
            }
        });
        return menu;
    }

    /** The phone's file system: roots pics/ (two images and an empty file) and saved/ (empty). */
    public static synchronized File fileSystem() throws Exception {
        if (fsRoot == null) {
            fsRoot = Files.createTempDirectory("phonefs").toFile();
            new File(fsRoot, "pics").mkdir();
            new File(fsRoot, "saved").mkdir();
            byte[] png = Files.readAllBytes(new File("src/main/resources/icons/photo.png").toPath());
            Files.write(new File(fsRoot, "pics/sea.png").toPath(), png);
            Files.write(new File(fsRoot, "pics/sky.png").toPath(), png);
            Files.write(new File(fsRoot, "pics/empty.png").toPath(), new byte[0]);
            HashMap config = new HashMap();
            config.put("fsRoot", fsRoot.getAbsolutePath());
            new FileSystem().registerImplementation(config);
        }
        return fsRoot;
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Waits up to 60 s for the program's network thread to bring the condition about. A condition
     * that throws read a screen while that thread was rebuilding it, and is asked again.
     */
    public static void await(Condition c) throws InterruptedException {
        RuntimeException last = null;
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            try {
                if (c.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
        }
        fail("timed out" + (last == null ? "" : ": " + last));
    }

    /** True once the list has a row for its last item: screens add to items before they rebuild the rows. */
    public static boolean rowsShown(BaseListScreen list) {
        return list.itemList.findChildByType(list.items.length - 1) instanceof TwoPartItem;
    }

    /** Waits until a screen of the given class is on top of the stack and shown, and returns it. */
    public static ComponentContainer top(final Class type) throws InterruptedException {
        await(new Condition() {
            public boolean holds() {
                return type.isInstance(ScreenStack.peek()) && GameScreen.getInstance().display == ScreenStack.peek();
            }
        });
        return ScreenStack.peek();
    }

    /** A row as the program's widgets hand it to ItemFilter.accept: only its id matters. */
    public static ListItem row(int id) {
        ListItem item = new ListItem();
        item.id = id;
        return item;
    }
}

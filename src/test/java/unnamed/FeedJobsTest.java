package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * News feed, wall, comments, likes, groups and wiki pages (issues 8 and 14): each job starts on
 * the screen the program opens, goes to the stand-in and ends on the screen the reply builds.
 */
public class FeedJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        StandInHarness.server();
        // The program's canvas and fonts need a running MIDP host: MicroEmulator without a window.
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "com.vk.main.FBMidlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        for (int i = 0; i < 100 && GameScreen.getInstance() == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        StandInHarness.signIn(1);
    }

    private static ListItem row(int id) {
        ListItem item = new ListItem();
        item.id = id;
        return item;
    }

    /** Lets the network thread answer and waits until a new screen of that class is on top. */
    private static Object await(Class type) throws InterruptedException {
        return await(type, null);
    }

    private static Object await(Class type, Object old) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (type.isInstance(ScreenStack.peek()) && ScreenStack.peek() != old) {
                return ScreenStack.peek();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " on top, but " + ScreenStack.peek());
    }

    private static WallScreen openOwnWall() throws InterruptedException {
        PostsScreen posts = new PostsScreen();
        User me = new User();
        me.id = "1";
        posts.owner = me;
        ScreenStack.push(posts, false);
        posts.accept(row(2));
        return (WallScreen) await(WallScreen.class);
    }

    @Test
    public void wallListsPostsAndLikeChangesTheCount() throws Exception {
        WallScreen wall = openOwnWall();
        assertTrue(wall.items.length >= 2);
        RecordData post = null;
        for (int i = 0; i < wall.items.length; i++) {
            if ("Hello, world!".equals(((RecordData) wall.items[i]).key)) {
                post = (RecordData) wall.items[i];
            }
        }
        assertNotNull(post);
        int before = Integer.parseInt(post.location.label);
        wall.selectedItem = post;
        wall.onAction(new Command2("", Command2.LIKE));
        for (int i = 0; i < 200 && post.location.label.equals("" + before); i++) {
            Thread.sleep(50);
        }
        assertEquals("" + (before + 1), post.location.label);
        assertEquals("0", post.location.url);

        wall.selectedItem = post;
        wall.onAction(new Command2("", Command2.PEOPLE_LIKED));
        LikesList likes = (LikesList) await(LikesList.class);
        assertEquals(before + 1, likes.users.length);
    }

    @Test
    public void commentsOfAPostOpenWithTheirAuthors() throws Exception {
        WallScreen wall = openOwnWall();
        RecordData post = null;
        for (int i = 0; i < wall.items.length; i++) {
            if ("1".equals(((RecordData) wall.items[i]).name)) {
                post = (RecordData) wall.items[i];
            }
        }
        wall.selectedItem = post;
        wall.onAction(new Command2("", Command2.COMMENTS));
        CommentsScreen comments = (CommentsScreen) await(CommentsScreen.class);
        MediaInfo first = (MediaInfo) comments.items[0];
        assertEquals("Hi Ivan!", first.date);
        assertEquals("Anna Smirnova", comments.users[0].getDisplayName());
    }

    @Test
    public void newsFeedOpensWithItemsAndTheirSources() throws Exception {
        NewsFeedScreen2 menu = new NewsFeedScreen2();
        ScreenStack.push(menu, false);
        menu.accept(row(6));
        NewsFeedScreen feed = (NewsFeedScreen) await(NewsFeedScreen.class);
        assertTrue(feed.items.length > 0);
        FeedItem item = (FeedItem) feed.items[0];
        assertTrue(feed.findUser(item.sourceId) != null || feed.hasGroup(item.sourceId));
    }

    @Test
    public void groupOpensTheGroupMenuAndItsWikiPage() throws Exception {
        GroupsScreen groups = new GroupsScreen();
        groups.keys = new String[] {"1", "2"};
        groups.totalItems = 2;
        ScreenStack.push(groups, false);
        groups.targetPage = 1;
        groups.onPageChanged(1);
        groups = (GroupsScreen) await(GroupsScreen.class, groups);
        assertEquals("Java ME developers", ((TextItem) groups.items[0]).getLabel());
        groups.accept(row(0));
        MainMenu menu = (MainMenu) await(MainMenu.class);
        assertEquals("1", menu.currentGroup.title);

        menu.accept(row(8));
        UserList members = (UserList) await(UserList.class);
        assertTrue(members.users.length > 0);
        ScreenStack.pop(false);

        menu.accept(row(6));
        WikiPagesScreen pages = (WikiPagesScreen) await(WikiPagesScreen.class);
        pages.accept(row(0));
        WikiPageScreen page = (WikiPageScreen) await(WikiPageScreen.class);
        assertEquals("Rules", page.wikiPage.getDurationText());
        assertEquals("<b>Be polite.</b>", page.wikiPage.note);
    }
}

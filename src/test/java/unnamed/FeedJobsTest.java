/*
 * Drives the screens as a user would, passing bare rows to accept and menu commands to onAction,
 * then uses top or await to wait for the network thread's answer before checking what was parsed.
 * Each test signs in as user 1 through mainMenu, which also clears the screen stack. On the main
 * menu, row 6 leads to PostsScreen, 12 to NewsMenuScreen and 13 to GroupsScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.row;
import static unnamed.EmulatorHarness.top;

import org.junit.Test;

/** News feed, wall, comments and likes, groups and wiki pages, from the main menu. */
public class FeedJobsTest {

    /**
     * PostsScreen's row 2 opens the wall; top waits for each screen to be shown before the next
     * accept reaches it.
     */
    private static WallScreen ownWall() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(6));
        ((PostsScreen) top(PostsScreen.class)).accept(row(2));
        return (WallScreen) top(WallScreen.class);
    }

    /**
     * Linear search by postId, giving null when no item matches.
     */
    private static RecordData post(WallScreen wall, String id) {
        for (int i = 0; i < wall.items.length; i++) {
            if (id.equals(((RecordData) wall.items[i]).postId)) {
                return (RecordData) wall.items[i];
            }
        }
        return null;
    }

    @Test
    public void newPostShowsAtTheTopOfTheWall() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(6));
        final PostsScreen posts = (PostsScreen) top(PostsScreen.class);
        // Row 3 opens NoteComposer. The message is set before reset, and key -6, the default left
        // soft key code in Theme, sends it.
        posts.accept(row(3));
        NoteComposer composer = (NoteComposer) top(NoteComposer.class);
        composer.message = "Posted by the test";
        composer.reset();
        composer.onKeyPressed(-6);
        // Waiting for PostsScreen to come back means the post was sent before the wall is fetched
        // again.
        top(PostsScreen.class);
        posts.accept(row(2));
        WallScreen wall = (WallScreen) top(WallScreen.class);
        assertEquals("Posted by the test", ((RecordData) wall.items[0]).text);
    }

    @Test
    public void likeChangesTheCountAndLikesListTheUsers() throws Exception {
        final WallScreen wall = ownWall();
        final RecordData post = post(wall, "1");
        assertEquals("Hello, world!", post.text);
        // The old count is kept as a string, so the wait ends only once the like's answer has
        // replaced it.
        final String before = post.likes.count;
        wall.selectedItem = post;
        wall.onAction(new MenuCommand("", MenuCommand.LIKE));
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return !before.equals(post.likes.count);
            }
        });
        // A count of "3" before must read "4" after, and canLike drops to "0".
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(post.likes.count));
        assertEquals("0", post.likes.canLike);

        wall.onAction(new MenuCommand("", MenuCommand.PEOPLE_LIKED));
        // The list of people who liked the post must have one user per like.
        assertEquals(Integer.parseInt(post.likes.count), ((LikesList) top(LikesList.class)).users.length);
    }

    @Test
    public void escapedBracketsInAPostShowAsBrackets() throws Exception {
        WallScreen wall = ownWall();
        // indexOfItem maps post 5 to its row view; the caption's text after the first newline is
        // the post body.
        String caption = ((VideoItemView) wall.itemList.findChildByType(wall.indexOfItem(post(wall, "5")))).rightLabel.text;
        assertEquals("1 < 2 and 3 > 2", caption.substring(caption.indexOf('\n') + 1));
    }

    @Test
    public void commentsOpenWithTheirAuthors() throws Exception {
        WallScreen wall = ownWall();
        wall.selectedItem = post(wall, "1");
        wall.onAction(new MenuCommand("", MenuCommand.COMMENTS));
        CommentsScreen comments = (CommentsScreen) top(CommentsScreen.class);
        // The checked comment is expected last, and the first comment's author must be among the
        // users loaded with the comments.
        assertEquals("Hi Ivan!", ((WallComment) comments.items[comments.items.length - 1]).text);
        assertNotNull(comments.findUser(((WallComment) comments.items[0]).fromId));
    }

    @Test
    public void newsFeedShowsItemsWithTheirSources() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(12));
        ((NewsMenuScreen) top(NewsMenuScreen.class)).accept(row(6));
        NewsFeedScreen feed = (NewsFeedScreen) top(NewsFeedScreen.class);
        // Each sourceId must resolve to a loaded user or group, and is shown as the failure
        // message when it does not.
        assertTrue(feed.items.length > 0);
        for (int i = 0; i < feed.items.length; i++) {
            String source = ((FeedItem) feed.items[i]).sourceId;
            assertTrue(source, feed.findUser(source) != null || feed.hasGroup(source));
        }
    }

    @Test
    public void groupOpensItsMenuMembersAndWikiPage() throws Exception {
        EmulatorHarness.mainMenu(1).accept(row(13));
        GroupsScreen groups = (GroupsScreen) top(GroupsScreen.class);
        assertEquals("Java ME developers", ((GroupInfo) groups.items[0]).getLabel());
        groups.accept(row(0));
        MainMenu menu = (MainMenu) top(MainMenu.class);

        // Row 8 of the group's menu lists its members; pop(false) returns to that menu.
        menu.accept(row(8));
        assertTrue(((UserList) top(UserList.class)).users.length > 0);
        ScreenStack.pop(false);

        menu.accept(menu.itemList.findChildByType(6));
        ((WikiPagesScreen) top(WikiPagesScreen.class)).accept(row(0));
        WikiPageScreen page = (WikiPageScreen) top(WikiPageScreen.class);
        assertEquals("Rules", page.wikiPage.getDisplayTitle());
        assertEquals("<b>Be polite.</b>", page.wikiPage.html);

        // The three pops remove the page, the pages list and the group menu, leaving GroupsScreen
        // on top. Its second group then shows a pages list whose items stay null.
        ScreenStack.pop(false);
        ScreenStack.pop(false);
        ScreenStack.pop(false);
        groups.accept(row(1));
        menu = (MainMenu) top(MainMenu.class);
        menu.accept(menu.itemList.findChildByType(6));
        assertEquals(null, ((WikiPagesScreen) top(WikiPagesScreen.class)).items);
    }
}

/*
 * Covers the main menu counters, profiles, friends, friend requests and settings, switching users
 * between steps where a job spans two accounts. The helpers open a FriendsMenu entry, wait until
 * the new list screen has built its rows, focus a user's row and check which commands its menu
 * offers. Network steps are awaited either on a flag the answer sets on the User or on
 * NetworkThread going idle before the next user signs in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main menu counters, profile, friends, settings and key mapping: each job
 * starts on the screen the program opens and ends on what the stand-in's answer builds.
 */
public class MiscJobsTest {

    /** Waits for a list screen of that class other than old on top of the stack, built. */
    private static ComponentContainer next(final Class type, final Object old) throws InterruptedException {
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Waiting for the class alone is not enough: itemList is still null until the
                // screen has been built.
                return type.isInstance(ScreenStack.peek()) && ScreenStack.peek() != old
                        && ((BaseListScreen) ScreenStack.peek()).itemList != null;
            }
        });
        return ScreenStack.peek();
    }

    /** Opens a list of the signed-in user's FriendsMenu (entry id as in FriendsMenu.reset). */
    private static UserList friends(long uid, int entry) throws Exception {
        // Row 2 of the main menu opens FriendsMenu; the entries used are 1 friends, 4 friend lists
        // and 5 friend requests.
        EmulatorHarness.mainMenu(uid).accept(EmulatorHarness.row(2));
        FriendsMenu menu = (FriendsMenu) EmulatorHarness.top(FriendsMenu.class);
        menu.accept(EmulatorHarness.row(entry));
        return (UserList) next(UserList.class, null);
    }

    /** Focuses the row of the user with that id and returns the user. */
    private static User focus(UserList list, String id) {
        // The row index equals the user's position in users; a missing id fails the test with that
        // id in the message.
        for (int i = 0; i < list.users.length; i++) {
            if (id.equals(list.users[i].id)) {
                list.itemList.requestFocus(list.itemList.findChildByType(i));
                return list.users[i];
            }
        }
        throw new AssertionError("no user " + id);
    }

    private static boolean offers(UserList list, int command) {
        // The commands are built for the focused row, so focus must come before this check; a null
        // array counts as no command.
        MenuCommand[] commands = list.getCommands();
        for (int i = 0; commands != null && i < commands.length; i++) {
            if (commands[i].id == command) return true;
        }
        return false;
    }

    @Test
    public void reloadPutsTheKeepAliveCountersOnTheMenu() throws Exception {
        final MainMenuScreen menu = EmulatorHarness.mainMenu(1);
        final VkApiClient api = VkApiClient.getInstance();
        // The menu is the listener for this sign-in, and the history request below is made only
        // after userApiSid is set.
        api.loginUserApi("user@example.com", "secret", menu);
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return api.userApiSid != null;
            }
        });
        menu.requestHistory();
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // The label reads the translated "Photos" followed by the counter in brackets,
                // here 2.
                return (Localizer.translate("Photos") + " (2)").equals(menu.photosItem.first.text);
            }
        });
        NetworkThread.getInstance().stopKeepAlive();
        // Keep-alive is stopped first; the counter must also be stored in the user's settings, not
        // only shown on the label.
        assertEquals(2, api.settings.unreadPhotos);
    }

    @Test
    public void friendsProfileShowsCityNamesAndOffersRemoval() throws Exception {
        UserList list = friends(1, 1);
        focus(list, "2");
        assertTrue(offers(list, MenuCommand.REMOVE));
        list.onAction(new MenuCommand("", MenuCommand.PROFILE));
        final ProfileScreen profile = (ProfileScreen) next(ProfileScreen.class, null);
        // reset() assigns itemList before it fills the info row: the wait is for the text.
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return ((TwoPartItem) profile.itemList.findChildByType(8)).first.text.length() > 0;
            }
        });
        assertEquals("2", profile.currentUser.id);
        // Profile rows are looked up by type id: the profile of this friend must build row 14 but
        // not row 13.
        assertNotNull(profile.itemList.findChildByType(14));
        assertNull(profile.itemList.findChildByType(13));
        String info = ((TwoPartItem) profile.itemList.findChildByType(8)).first.text;
        // The info row shows city and country names, not ids.
        assertTrue(info, info.indexOf("Saint Petersburg, Russia") >= 0);
    }

    @Test
    public void friendListOpensItsMembers() throws Exception {
        EmulatorHarness.mainMenu(1).accept(EmulatorHarness.row(2));
        FriendsMenu menu = (FriendsMenu) EmulatorHarness.top(FriendsMenu.class);
        menu.accept(EmulatorHarness.row(4));
        FriendListsScreen lists = (FriendListsScreen) next(FriendListsScreen.class, null);
        assertEquals("Work", ((FriendList) lists.items[0]).name);
        lists.accept(EmulatorHarness.row(0));
        UserList members = (UserList) next(UserList.class, null);
        assertEquals(2, members.users.length);
        assertEquals("Oleg Volkov", members.users[0].getDisplayName());
    }

    @Test
    public void removedFriendIsRequestedAgainAndApproved() throws Exception {
        // User 2 removes friend 3 and sends the request again; user 3 then approves it from the
        // friend request list.
        UserList annas = friends(2, 1);
        final User oleg = focus(annas, "3");
        annas.onAction(new MenuCommand("", MenuCommand.REMOVE));
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return oleg.removed;
            }
        });
        assertTrue(offers(annas, MenuCommand.ADD));
        annas.onAction(new MenuCommand("", MenuCommand.ADD));
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Waiting for idle lets the request finish before the next call signs in as
                // another user.
                return NetworkThread.getInstance().isIdle();
            }
        });
        UserList requests = friends(3, 5);
        final User anna = focus(requests, "2");
        requests.onAction(new MenuCommand("", MenuCommand.ADD));
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return anna.approved;
            }
        });
        // After approval user 2 has two friends again, the same as before the removal.
        assertEquals(2, friends(2, 1).users.length);
    }

    @Test
    public void rejectedRequestIsDeclinedAndGone() throws Exception {
        UserList requests = friends(1, 5);
        final User pavel = focus(requests, "5");
        requests.onAction(new MenuCommand("", MenuCommand.REMOVE));
        EmulatorHarness.await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return pavel.rejected;
            }
        });
        // A rejected request is not a removal and offers no Add, and a fresh request list has no
        // users left.
        assertTrue(!pavel.removed && !offers(requests, MenuCommand.ADD));
        assertNull(friends(1, 5).users);
    }

    @Test
    public void settingsLanguageSwitchesTheTextAndIsKept() throws Exception {
        SettingsForm form = new SettingsForm();
        ScreenStack.push(form, false);
        // The language boxes are private; accepting one through the form works as a user's pick.
        java.lang.reflect.Field box = SettingsForm.class.getDeclaredField("russianBox");
        box.setAccessible(true);
        String english = Localizer.translate("Settings");
        form.accept((ListItem) box.get(form));
        // Picking Russian sets languageId 0 and changes the translation of "Settings"; picking
        // English afterwards brings back the first text.
        assertEquals(0, AppSettings.getInstance().languageId);
        assertTrue(!english.equals(Localizer.translate("Settings")));
        box = SettingsForm.class.getDeclaredField("englishBox");
        box.setAccessible(true);
        form.accept((ListItem) box.get(form));
        assertEquals(english, Localizer.translate("Settings"));
    }
}

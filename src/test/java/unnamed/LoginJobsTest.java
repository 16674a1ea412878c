/*
 * Exercises sign-in and the parts it rests on. LoginScreen is driven through its accept row until
 * a main menu is back on top with the signed-in user loaded, and a change of account is checked
 * through a save and load round trip. A captcha request is answered through CaptchaDialog so the
 * held call goes out again, and the JSON reader and cookie matcher are tested directly. Answers
 * arrive on another thread, so each step waits with EmulatorHarness.await before it asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.row;

import org.junit.Test;

/** Log in: LoginScreen's own steps against the stand-in, and the data layer rules they rest on. */
public class LoginJobsTest {

    @Test
    public void loginScreenSignsInAndOpensTheMainMenu() throws Exception {
        // The login screen is pushed after this menu and sits on top of it, so the wait below
        // passes only once signing in puts a main menu on top again.
        EmulatorHarness.mainMenu(2);
        AppSettings.getInstance().saveLogin = true;
        AppSettings.getInstance().login = "user@example.com";
        AppSettings.getInstance().password = "secret";
        LoginScreen login = new LoginScreen();
        ScreenStack.push(login, false);
        // Accepting row 1 starts sign-in with the saved login and password; success shows only as
        // the state the wait below checks: the user with id "1" and a first name loaded.
        login.accept(row(1));
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                User me = VkApiClient.getInstance().settings;
                return ScreenStack.peek() instanceof MainMenuScreen && me != null && "1".equals(me.id) && me.firstName != null;
            }
        });
        assertEquals("Ivan Petrov", VkApiClient.getInstance().settings.getDisplayName());
        // A non-null userApiSid shows that sign-in also obtained that session id, not just the
        // profile.
        assertNotNull(VkApiClient.getInstance().userApiSid);
    }

    @Test
    public void changeAccountEmptiesTheSavedLoginAndKeepsTheOtherSettings() throws Exception {
        MainMenuScreen menu = EmulatorHarness.mainMenu(1);
        AppSettings settings = AppSettings.getInstance();
        settings.login = "user@example.com";
        settings.fontSize = 3;
        menu.onAction(new MenuCommand("", MenuCommand.CHANGE_ACCOUNT));
        EmulatorHarness.top(LoginScreen.class);
        // The field is set to 1 in memory before load, so reading 3 back proves load restored the
        // saved value, while the empty login proves only the login was blanked.
        settings.fontSize = 1;
        settings.load();
        assertEquals(3, settings.fontSize);
        assertEquals("", settings.login);
        // AppSettings is a shared singleton, so the font size is put back and saved for the tests
        // that run after this one.
        settings.fontSize = 1;
        settings.save();
    }

    @Test
    public void captchaAnswerResendsTheCall() throws Exception {
        EmulatorHarness.mainMenu(1);
        // A one-element array lets the anonymous listener hand the answer to the test thread; null
        // means no answer has come yet.
        final String[] reply = new String[1];
        VkApiClient.getInstance().setStatus("hello", new ApiListener() {
            public void onData(String id, byte[] data) {
                reply[0] = new String(data);
            }

            public void onError(String id, FacebookError error) {
                // Errors are kept as text, so a failed resend shows up in the final comparison
                // rather than hanging the wait.
                reply[0] = "error " + error.errorCode;
            }
        });
        // currentScreen is private; it is read by reflection to see which dialog GameScreen is
        // showing.
        final java.lang.reflect.Field shown = GameScreen.class.getDeclaredField("currentScreen");
        shown.setAccessible(true);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                try {
                    return shown.get(GameScreen.getInstance()) instanceof CaptchaDialog;
                } catch (IllegalAccessException e) {
                    return false;
                }
            }
        });
        CaptchaDialog dialog = (CaptchaDialog) shown.get(GameScreen.getInstance());
        // A null reply while the dialog is open shows the call is held until the code is entered.
        assertTrue(dialog.captchaUrl.indexOf("captcha") > 0 && reply[0] == null);
        dialog.code = "k3m7";
        // Accepting yesButton with a code set sends the call again, and its answer reaches the
        // original listener through onData.
        dialog.accept(dialog.yesButton);
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return reply[0] != null;
            }
        });
        assertEquals("{\"response\":1}", reply[0]);
    }

    @Test
    public void jsonReaderGivesNestedValuesAsTextAndRefusesBadJson() throws Exception {
        JsonBuilder o = new JsonBuilder("{\"response\":[2,{\"name\":\"\\u0410 \\\"b\\\"\"}],\"n\":-1.5}");
        JsonArray a = new JsonArray(o.getString("response"));
        assertEquals(2, a.length());
        assertEquals("\u0410 \"b\"", new JsonBuilder(a.getString(1)).getString("name"));
        assertEquals("-1.5", o.getString("n"));
        // The four inputs are an unclosed object, a missing colon, a missing comma and a missing
        // value.
        String[] bad = {"{\"a\":1", "{\"a\" 1}", "[1 2]", "{\"a\":}"};
        for (int i = 0; i < bad.length; i++) {
            try {
                if (bad[i].startsWith("[")) new JsonArray(bad[i]); else new JsonBuilder(bad[i]);
                // Reached only when no ApiException was thrown; it fails with the bad input as its
                // message.
                assertTrue(bad[i], false);
            } catch (ApiException expected) {
            }
        }
    }

    @Test
    public void cookiesGoOnlyWhereTheirDomainPathAndDateAllow() {
        // The expires dates contain commas themselves, so getting exactly 2 cookies shows the
        // parser splits only at the comma between cookies.
        java.util.Vector v = Cookie.parseSetCookie("remixsid=1; expires=Thu, 01-Jan-2099 00:00:00 GMT; domain=.vk.com, old=2; expires=Wed, 09-Nov-1999 23:12:40 GMT");
        assertEquals(2, v.size());
        Cookie sid = new Cookie((String) v.elementAt(0), "login.vk.com");
        // The cookie's domain attribute starts with a dot, so it matches a sibling host of the one
        // that set it but not a host whose name merely ends in the same letters.
        assertTrue(sid.matches("m.vk.com", "/login") && !sid.matches("evilvk.com", "/"));
        assertTrue(new Cookie((String) v.elementAt(1), "vk.com").expires.getTime() < System.currentTimeMillis());
        // Without a domain attribute the cookie stays bound to the exact host, and path /data
        // matches /data/x but not /datax, whose prefix is not a whole path segment.
        Cookie own = new Cookie("a=b; path=/data", "userapi.com");
        assertTrue(own.matches("userapi.com", "/data/x") && !own.matches("x.userapi.com", "/data") && !own.matches("userapi.com", "/datax"));
    }
}

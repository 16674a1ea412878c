/*
 * Checks the framework side of the settings, key mapping and the ad banner. It clicks SettingsForm
 * rows found by reflection and drives GameScreen with raw key codes. It measures drawn text by
 * counting coloured pixels in a mutable image, and reads banner state through GameScreen's clip
 * area. AppSettings, Theme and GameScreen are shared singletons, so each test that changes them
 * puts them back in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.EmulatorHarness.await;
import static unnamed.EmulatorHarness.top;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Settings fonts, large components and key mapping and the ad banner: the framework side. */
public class UiJobsTest {

    /**
     * Reads a field declared on the object's own class, made accessible first; inherited fields
     * are not found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static SettingsForm settings() throws Exception {
        // mainMenu is reached first so the shared screens exist before a new SettingsForm is
        // pushed on top.
        EmulatorHarness.mainMenu(1);
        SettingsForm form = new SettingsForm();
        ScreenStack.push(form, false);
        return form;
    }

    /** A click on a SettingsForm row, as VerticalScrollView gives it on fire. */
    private static void click(SettingsForm form, String box) throws Exception {
        ((ListItem) field(form, box)).activate();
    }

    /** Pixels of the image whose colour is within 0x40 of rgb in each channel. */
    private static int pixels(Image img, int rgb) {
        // getRGB fills px row by row, with the image width as scan length. Each of red, green and
        // blue must differ by less than 0x40: for 0x000000, a pixel of 0x3f3f3f counts and one of
        // 0x404040 does not.
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            if (Math.abs((c >> 16 & 0xff) - (rgb >> 16 & 0xff)) < 0x40 && Math.abs((c >> 8 & 0xff) - (rgb >> 8 & 0xff)) < 0x40
                    && Math.abs((c & 0xff) - (rgb & 0xff)) < 0x40) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void bitmapFontChosenInSettingsDrawsTheText() throws Exception {
        SettingsForm form = settings();
        int size = AppSettings.getInstance().fontSize;
        try {
            click(form, "bitmapMediumBox");
            // The medium bitmap box sets font size 5 and swaps Theme's font for a BitmapFont.
            assertEquals(5, AppSettings.getInstance().fontSize);
            FontWrapper font = Theme.getInstance().font;
            assertTrue(field(font, "font") instanceof BitmapFont);
            assertEquals(21, font.getHeight2()); // system_16.fnt: 19 px glyph rows and 2 px padding
            Image img = Image.createImage(60, 24);
            Graphics g = img.getGraphics();
            g.setColor(0x000000);
            // A mutable MIDP image starts white, so more than ten near-black pixels after drawing
            // "Ab" show that glyphs were drawn.
            assertTrue(font.drawString(g, "Ab", 0, 0, Graphics.TOP | Graphics.LEFT) > 0);
            assertTrue(pixels(img, 0x000000) > 10);
        } finally {
            // Restores the size, re-applies the font and re-inits GameScreen so later tests lay
            // out with the old font.
            AppSettings.getInstance().fontSize = size;
            Theme.getInstance().applyFont();
            GameScreen.getInstance().init();
        }
    }

    @Test
    public void largeComponentsEnlargeTheSoftKeys() throws Exception {
        SettingsForm form = settings();
        int order = AppSettings.getInstance().componentSize;
        try {
            // The box toggles the setting, so a second click is needed only when large components
            // are already on; the test then starts from 0.
            if (order == 1) {
                click(form, "largeComponentsBox");
            }
            assertEquals(0, AppSettings.getInstance().componentSize);
            assertTrue(GameScreen.getInstance().leftKey.height < 38);
            click(form, "largeComponentsBox");
            assertEquals(1, AppSettings.getInstance().componentSize);
            // With large components both soft keys are exactly 38 px high, while the small ones
            // are lower.
            assertEquals(38, GameScreen.getInstance().leftKey.height);
            assertEquals(38, GameScreen.getInstance().rightKey.height);
        } finally {
            AppSettings.getInstance().componentSize = order;
            GameScreen.getInstance().init();
        }
    }

    @Test
    public void savedKeyMappingMakesGameScreenMapThoseKeys() throws Exception {
        EmulatorHarness.mainMenu(1);
        GameScreen screen = GameScreen.getInstance();
        int[] old = {Theme.altUp, Theme.altDown, Theme.altLeft, Theme.altRight, Theme.altFire, Theme.altLeftSoft,
                Theme.altRightSoft, Theme.altStar, Theme.altHash};
        ScreenStack.push(new KeyMappingScreen(), false);
        try {
            // Codes 101 to 109 are taken in order for the nine actions checked below. For example
            // 101 becomes up (-1) and 109 becomes pound. The KEY_NUM5 before them and the -6 after
            // them drive the mapping screen itself, which ends back on the main menu.
            int[] keys = {Canvas.KEY_NUM5, 101, 102, 103, 104, 105, 106, 107, 108, 109, -6};
            for (int i = 0; i < keys.length; i++) {
                screen.keyPressed(keys[i]);
                screen.keyReleased(keys[i]);
            }
            top(MainMenuScreen.class);
            assertEquals(109, AppSettings.getInstance().getCounters()[8]);
            int[] mapped = {-1, -2, -3, -4, -5, -6, -7, Canvas.KEY_STAR, Canvas.KEY_POUND};
            for (int i = 0; i < mapped.length; i++) {
                assertEquals(mapped[i], screen.mapKey(101 + i));
            }
            assertEquals(-2, screen.mapKey(Canvas.KEY_NUM8)); // the keypad digits still move
        } finally {
            // The saved mapping is reset to nine zeros, and the static alt-key fields are put back
            // from the copy taken before the test.
            AppSettings.getInstance().setCounters(new int[9]);
            AppSettings.getInstance().save();
            Theme.altUp = old[0];
            Theme.altDown = old[1];
            Theme.altLeft = old[2];
            Theme.altRight = old[3];
            Theme.altFire = old[4];
            Theme.altLeftSoft = old[5];
            Theme.altRightSoft = old[6];
            Theme.altStar = old[7];
            Theme.altHash = old[8];
        }
    }

    private static boolean adVisible() {
        try {
            // The banner counts as visible only while its flag is set and input is not locked. A
            // failed reflective read counts as not visible, since this runs inside await
            // conditions.
            return ((Boolean) field(GameScreen.getInstance(), "adVisible")).booleanValue() && !GameScreen.getInstance().inputLocked;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void bannerFromTheAdStandInOpensItsContactScreen() throws Exception {
        EmulatorHarness.mainMenu(1);
        final GameScreen screen = GameScreen.getInstance();
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                // Waiting for an idle network thread too makes sure the banner request has
                // finished before config is read.
                return adVisible() && NetworkThread.getInstance().isIdle();
            }
        });
        AppConfig ad = VkApiClient.getInstance().config;
        // The ad's title must be one of the seeded titles, found as a substring of the joined
        // string, and must come with a description.
        assertTrue(ad.title, "Chess club Pizza Quiz".indexOf(ad.title) >= 0 && ad.description != null);
        // Index 3 of the clip area is its height, so a larger value later means the banner no
        // longer takes space.
        int withBanner = screen.getClipArea()[3];
        // Key 0 opens the banner's contact screen, showing the same AppConfig object. The -7 key
        // returns with banner and height as before.
        screen.keyPressed(Canvas.KEY_NUM0);
        screen.keyReleased(Canvas.KEY_NUM0);
        ContactInfoScreen info = (ContactInfoScreen) top(ContactInfoScreen.class);
        assertSame(ad, info.contact);
        assertTrue(screen.getClipArea()[3] > withBanner);
        screen.keyPressed(-7);
        screen.keyReleased(-7);
        top(MainMenuScreen.class);
        assertTrue(adVisible());
        assertEquals(withBanner, screen.getClipArea()[3]);
    }

    @Test
    public void emptyAdAnswerShowsNoBanner() throws Exception {
        EmulatorHarness.mainMenu(1);
        GameScreen screen = GameScreen.getInstance();
        await(new EmulatorHarness.Condition() {
            public boolean holds() {
                return adVisible() && NetworkThread.getInstance().isIdle();
            }
        });
        AppConfig ad = VkApiClient.getInstance().config;
        int withBanner = screen.getClipArea()[3];
        try {
            // Feeds an empty JSON object straight to GameScreen as the answer to the banner
            // request, so no banner is shown and the content area grows. The finally block
            // re-shows the earlier ad.
            screen.onData(new HttpTask(new HttpRequest(), screen, "get.baner"), "{}".getBytes());
            assertFalse(adVisible());
            assertTrue(screen.getClipArea()[3] > withBanner);
        } finally {
            VkApiClient.getInstance().config = ad;
            screen.showAdBanner(ad);
            screen.onAdLoaded();
        }
    }

    @Test
    public void bitmapFontReadsItsGlyphsAndTintsThemToTheDrawingColour() throws Exception {
        EmulatorHarness.mainMenu(1);
        BitmapFont font = new BitmapFont("/tahoma_11.fnt");
        assertEquals(16, font.getHeight2());
        // The font must carry the Cyrillic letter, and measureString must equal the sum of the
        // single widths.
        assertTrue(font.charIndex('\u0416') >= 0);
        assertEquals(font.charWidth('A') + font.charWidth('\u0416'), font.measureString("A\u0416", 0, 2));
        assertEquals(font.charWidth(' '), font.charWidth('\u4e00')); // no glyph: a space's width
        Image img = Image.createImage(40, 20);
        Graphics g = img.getGraphics();
        g.setColor(0xff0000);
        // Drawn in red, the glyphs give many red pixels and none near black, so they take the
        // drawing colour rather than a fixed one.
        font.drawString(g, "WM", 0, 2, 0, 0, Graphics.TOP | Graphics.LEFT);
        assertTrue(pixels(img, 0xff0000) > 10);
        assertEquals(0, pixels(img, 0x000000));
    }
}

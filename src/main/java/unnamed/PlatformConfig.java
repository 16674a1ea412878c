/*
 * Sets up device-specific input and text settings once, through a lazily created singleton. The
 * constructor checks for pointer support, fills in any unset page size in Settings, and works out
 * the platform name. It then maps that name to soft key codes, lets stored key codes override the
 * results, and chooses fonts. Settings must be usable before the first getInstance call, because
 * construction both reads and saves it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PlatformConfig {
    /**
     * The three fonts are assigned by initFonts; they stay null if refreshInterval is not 32, 64,
     * 128 or 256.
     */
    public TextFont smallFont;
    public TextFont mediumFont;
    public TextFont largeFont;

    /**
     * These static key codes are shared by all users: the defaults here are replaced first by a
     * platform quirk and then by any nonzero stored code.
     */
    public static int keyUp = -1;
    public static int keyDown = -2;
    public static int keyLeft = -3;
    public static int keyRight = -4;
    public static int keyFire = -5;
    public static int keyLeftSoft = -6;
    public static int keyRightSoft = -7;
    public static int keyStar = '*';
    public static int keyHash = '#';

    // platform name fragment, left soft key code, right soft key code
    private static final Object[][] platformQuirks = {
        {"Nokia", new Integer(-6), new Integer(-7)},
        {"ricsson", new Integer(-6), new Integer(-7)},
        {"iemens", new Integer(-1), new Integer(-4)},
        {"otorola", new Integer(-21), new Integer(-22)},
        {"harp", new Integer(-21), new Integer(-22)},
        {"j2me", new Integer(-6), new Integer(-7)},
        {"intent JTE", new Integer(57345), new Integer(57346)},
        {"RIM", new Integer(-21), new Integer(27)}
    };

    private static PlatformConfig instance = null;
    public String platform = null;
    public boolean hasPointerEvents = true;

    public static final PlatformConfig getInstance() {
        if (instance == null)
            instance = new PlatformConfig();

        return instance;
    }

    private PlatformConfig() {
        // This Canvas is created only to ask whether the device delivers pointer events; it is
        // never shown.
        Canvas canvas = new Canvas() {
          public final void paint(Graphics g) {}
        };
        hasPointerEvents = canvas.hasPointerEvents();

        // A value of -1 means unset, so it defaults to 1 with pointer support and 0 without. If
        // saving fails, the value still applies in memory for this run.
        if (Settings.getInstance().pageSize == -1) {
            if (hasPointerEvents)
                Settings.getInstance().pageSize = 1;
            else
                Settings.getInstance().pageSize = 0;

            try { Settings.getInstance().save(); } catch (IOException ex) {}
        }

        // Motorola devices are detected by the carrier property or by the presence of the Motorola
        // 3D class. The lowercase name "motorola" then matches the "otorola" quirk, giving soft
        // keys -21 and -22.
        String carrierURL = System.getProperty("com.mot.carrier.URL");
        if (carrierURL != null) {
            platform = "motorola";
        } else {
            try {
                Class.forName("com.motorola.graphics.j3d.Graphics3D");
                platform = "motorola";
            } catch (Throwable t) {}
        }

        // Otherwise the standard MIDP platform property is used, and it may be null.
        if (platform == null)
            platform = System.getProperty("microedition.platform");
        Logger.debug("Running on platform: " + platform);

        // Only the first matching entry applies, so the order of the table decides any overlaps.
        for (int i = 0; i < platformQuirks.length; i++) {
            String searchString = (String)platformQuirks[i][0];
            // No quirk applies if the platform property is missing.
            if (platform != null && platform.indexOf(searchString) != -1) {
                // The P900 and P908 match the "ricsson" entry but have their soft keys reversed,
                // so left becomes -7 and right becomes -6.
                if (i == 1 && (platform.indexOf("P900") != -1 || platform.indexOf("P908") != -1)) {
                    keyLeftSoft = ((Integer)platformQuirks[i][2]).intValue();
                    keyRightSoft = ((Integer)platformQuirks[i][1]).intValue();
                } else {
                    keyLeftSoft = ((Integer)platformQuirks[i][1]).intValue();
                    keyRightSoft = ((Integer)platformQuirks[i][2]).intValue();
                }
                break;
            }
        }
        // Stored codes are loaded after the quirks so that user settings take precedence.
        loadKeyCodes();

        initFonts();
    }

    public final void initFonts() {
        // An unset value defaults to 256 with pointer support and 128 without, and is persisted
        // the same way as pageSize.
        if (Settings.getInstance().refreshInterval == -1) {
            if (hasPointerEvents)
                Settings.getInstance().refreshInterval = 256;
            else
                Settings.getInstance().refreshInterval = 128;

            try { Settings.getInstance().save(); } catch (IOException ex) {}
        }

        // 128 and 256 use a single bitmap font for all three sizes; 32 and 64 use native system
        // fonts.
        if (Settings.getInstance().refreshInterval == 128) {
            BitmapFont font = new BitmapFont("/tahoma_11.fnt");
            smallFont = new TextFont(font);
            mediumFont = new TextFont(font);
            largeFont = new TextFont(font);

            return;
        } else if (Settings.getInstance().refreshInterval == 256) {
            BitmapFont font = new BitmapFont("/system_16.fnt");
            smallFont = new TextFont(font);
            mediumFont = new TextFont(font);
            largeFont = new TextFont(font);

            return;
        } else if (Settings.getInstance().refreshInterval == 32) {
            Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

            smallFont = new TextFont(small);
            mediumFont = new TextFont(medium);
            largeFont = new TextFont(large);

        } else if (Settings.getInstance().refreshInterval == 64) {
            // A size of 0 is Font.SIZE_MEDIUM in MIDP.
            Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0);
            Font medium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0);
            Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);


            smallFont = new TextFont(small);
            mediumFont = new TextFont(medium);
            largeFont = new TextFont(large);
        }
    }

    public final void loadKeyCodes() {
        // The array needs at least nine entries, in the order up, down, left, right, fire, left
        // soft, right soft, star, hash; a zero keeps the current code.
        int[] codes = Settings.getInstance().toIntArray();
        if (codes[0] != 0) keyUp = codes[0];
        if (codes[1] != 0) keyDown = codes[1];
        if (codes[2] != 0) keyLeft = codes[2];
        if (codes[3] != 0) keyRight = codes[3];
        if (codes[4] != 0) keyFire = codes[4];
        if (codes[5] != 0) keyLeftSoft = codes[5];
        if (codes[6] != 0) keyRightSoft = codes[6];
        if (codes[7] != 0) keyStar = codes[7];
        if (codes[8] != 0) keyHash = codes[8];
    }

}

package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton holding detected platform traits, the key codes read by input handling, and the three
 * fonts.
 */
public final class PlatformSettings {
	public Font2 plainFont, boldFont;

	public Font2 titleFont;

	// Keyboard codes...
	public static int keyUp = -1;

	public static int keyDown = -2;

	public static int keyLeft = -3;

	public static int keyRight = -4;

	public static int keyFire = -5;

	public static int keySoftLeft = -6;

	public static int keySoftRight = -7;

	public static int keyStar = '*';

	public static int keyHash = '#';

	/**
	 * Rows are { substring of microedition.platform, left soft key, right soft key }. The first
	 * row found in the platform string wins, so row order matters. The row at index 1 is
	 * special-cased in the constructor.
	 */
	private final static Object[][] platformKeyTable = new Object[][] {
			// platform softleft, softright
			{ "Nokia", new Integer(-6), new Integer(-7) },
			{ "ricsson", new Integer(-6), new Integer(-7) },
			{ "iemens", new Integer(-1), new Integer(-4) },
			{ "otorola", new Integer(-21), new Integer(-22) },
			{ "harp", new Integer(-21), new Integer(-22) },
			{ "j2me", new Integer(-6), new Integer(-7) },
			{ "intent JTE", new Integer(0xe001), new Integer(0xe002) },
			{ "RIM", new Integer(-21), new Integer(27) },
	};

	public static final String getMimeType(String filename) {
		final String extension;
		// Text after the last dot, lower-cased. With no dot the whole name is used, so "a.tar.GZ"
		// gives "gz" and "readme" gives "readme".
		extension = filename.substring(Math.max(0, filename.lastIndexOf('.') + 1)).toLowerCase();

		if ("mp4".equals(extension)) {
			return "video/mpeg4-generic";
		} else if ("3gp".equals(extension)) {
			return "video/3gpp";
		} else if ("mp3".equals(extension)) {
			return "audio/mpeg";
		} else if ("mid".equals(extension) || "midi".equals(extension)) {
			return "audio/midi";
		} else if ("au".equals(extension)) {
			return "audio/basic";
		} else if ("amr".equals(extension)) {
			return "audio/amr";
		} else if ("mmf".equals(extension)) {
			return "audio/mmf";
		} else if ("aac".equals(extension)) {
			return "audio/aac";
		} else if ("wav".equals(extension)) {
			return "audio/X-wav";
		} else if ("doc".equals(extension)) {
			return "application/msword";
		} else if ("docx".equals(extension)) {
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if ("xls".equals(extension)) {
			return "application/vnd.ms-excel";
		} else if ("xlsx".equals(extension)) {
			return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if ("ppt".equals(extension)) {
			return "application/vnd.ms-powerpoint";
		} else if ("pptx".equals(extension)) {
			return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} else if ("rtf".equals(extension)) {
			return "application/rtf";
		} else if ("pdf".equals(extension)) {
			return "application/pdf";
		} else if ("png".equals(extension)) {
			return "image/png";
		} else if ("jpg".equals(extension) || "jpeg".equals(extension)) {
			return "image/jpeg";
		} else if ("gif".equals(extension)) {
			return "image/gif";
		} else if ("bmp".equals(extension)) {
			return "image/bmp";
		} else if ("psd".equals(extension)) {
			return "application/photoshop";
		} else if ("djvu".equals(extension)) {
			return "image/vnd.djvu";
		} else if ("djv".equals(extension)) {
			return "image/x-djvu";
		} else if ("fb2".equals(extension)) {
			return "text/xml";
		} else if ("ps".equals(extension)) {
			return "application/postscript";
		} else {
			// Unknown extensions give "???" rather than null.
			return "???";
		}
	}

	/**
	 * Same extension rule as getMimeType.
	 */
	public static final boolean isImageFile(final String filePath) {
		final String extension;
		extension = filePath.substring(Math.max(0, filePath.lastIndexOf('.') + 1)).toLowerCase();
		if (extension.equals("gif") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("bmp") || extension.equals("png")) {
			return true;
		}
		return false;
	}

	public static final boolean isAudioFile(final String filePath) {
		final String extension;
		extension = filePath.substring(Math.max(0, filePath.lastIndexOf('.') + 1)).toLowerCase();
		if (extension.equals("mp3") || extension.equals("wav") || extension.equals("mid") || extension.equals("au") || extension.equals("amr") ||
				extension.equals("mmf") || extension.equals("aac")) {
			return true;
		}
		return false;
	}

	private static PlatformSettings instance = null;

	public String platform = null;

	public boolean hasPointerEvents = true;

	public static final PlatformSettings getInstance() {
		if (instance == null) {
			instance = new PlatformSettings();
		}
		return instance;
	}

	private PlatformSettings() {
		// Pointer support is probed on a throwaway Canvas.
		hasPointerEvents = ((Canvas) new Canvas() {
			public void paint(Graphics g) {
			}
		}).hasPointerEvents();

		int pagesize = Settings.getInstance().pageSize;
		// -1 means unset. Touch devices default to 1 and others to 0, and the choice is saved. A
		// failed save is ignored, and the value then holds for this run only.
		if (pagesize == -1) {
			if (hasPointerEvents) {
				Settings.getInstance().pageSize = 1;
			} else {
				Settings.getInstance().pageSize = 0;
			}
			try {
				Settings.getInstance().save();
			} catch (IOException ioe) {
			}
		}

		if (this.platform == null) {
			this.platform = System.getProperty("microedition.platform");
		}

		// Special treatment for some platforms...
		for (int i = 0; i < platformKeyTable.length; i++) {
			String platformName = (String) platformKeyTable[i][0];
			if (platform.indexOf(platformName) == -1) {
				continue;
			}
			// For the row at index 1, platforms containing P900 or P908 get the two soft keys
			// swapped.
			if (i == 1) {
				if (platform.indexOf("P900") == -1 && platform.indexOf("P908") == -1) {
					PlatformSettings.keySoftLeft = ((Integer) platformKeyTable[i][1]).intValue();
					PlatformSettings.keySoftRight = ((Integer) platformKeyTable[i][2]).intValue();
				} else {
					PlatformSettings.keySoftLeft = ((Integer) platformKeyTable[i][2]).intValue();
					PlatformSettings.keySoftRight = ((Integer) platformKeyTable[i][1]).intValue();
				}
			} else {
				PlatformSettings.keySoftLeft = ((Integer) platformKeyTable[i][1]).intValue();
				PlatformSettings.keySoftRight = ((Integer) platformKeyTable[i][2]).intValue();
			}
			break;
		}

		this.platform = System.getProperty("microedition.platform");
		Log.debug("Running on platform: " + this.platform);
		// Runs after the table lookup, so non-zero saved key codes override the platform soft
		// keys.
		this.loadKeyCodes();
		this.initFonts();
	}

	/**
	 * refreshInterval selects the font set: 128 and 256 load bitmap fonts, 32 small system fonts
	 * and 64 medium ones. -1 is replaced by 32 and saved. Any other value leaves the fonts
	 * unchanged, which is null on first start.
	 */
	public final void initFonts() {
		final int fontSize = Settings.getInstance().refreshInterval;
		if (fontSize == -1) {
			if (hasPointerEvents) {
				Settings.getInstance().refreshInterval = 32;
			} else {
				Settings.getInstance().refreshInterval = 32;
			}
			try {
				Settings.getInstance().save();
			} catch (IOException ioe) {
			}
		}
		if (Settings.getInstance().refreshInterval == 128) {
			FontResource resource;
			resource = new FontResource("/tahoma_11.fnt");
			plainFont = new Font2(resource);
			// All three share one resource, so plain, bold and title text look alike.
			boldFont = new Font2(resource);
			titleFont = new Font2(resource);
			return;
		}
		if (Settings.getInstance().refreshInterval == 256) {
			FontResource resource;
			resource = new FontResource("/system_16.fnt");
			plainFont = new Font2(resource);
			boldFont = new Font2(resource);
			titleFont = new Font2(resource);
			return;
		}
		if (Settings.getInstance().refreshInterval == 32) {
			Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			this.plainFont = new Font2(plainFont);
			this.boldFont = new Font2(boldFont);
			this.titleFont = new Font2(titleFont);
		} else if (Settings.getInstance().refreshInterval == 64) {
			Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			this.plainFont = new Font2(plainFont);
			this.boldFont = new Font2(boldFont);
			this.titleFont = new Font2(titleFont);
		}
	}

	/**
	 * Stored codes come in the order up, down, left, right, fire, left soft, right soft, star,
	 * hash. 0 keeps the current value. The array must have at least nine entries.
	 */
	public final void loadKeyCodes() {
		int[] keys = Settings.getInstance().toIntArray();
		if (keys[0] != 0) {
			PlatformSettings.keyUp = keys[0];
		}
		if (keys[1] != 0) {
			PlatformSettings.keyDown = keys[1];
		}
		if (keys[2] != 0) {
			PlatformSettings.keyLeft = keys[2];
		}
		if (keys[3] != 0) {
			PlatformSettings.keyRight = keys[3];
		}
		if (keys[4] != 0) {
			PlatformSettings.keyFire = keys[4];
		}
		if (keys[5] != 0) {
			PlatformSettings.keySoftLeft = keys[5];
		}
		if (keys[6] != 0) {
			PlatformSettings.keySoftRight = keys[6];
		}
		if (keys[7] != 0) {
			PlatformSettings.keyStar = keys[7];
		}
		if (keys[8] != 0) {
			PlatformSettings.keyHash = keys[8];
		}
	}
}

/*
 * Keeps one lazily built instance. On creation it detects touch support, settles the default
 * component size, reads the platform name and maps its soft keys, then applies the stored key
 * codes and builds the fonts. The alternate key codes are static, so input code reads them without
 * the instance, and save can run again after new codes are stored. applyFont rebuilds the
 * per-instance fonts from the current font size setting. The file type helpers are static and look
 * only at the text after the last dot.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton holding detected platform traits, the alternate key codes read by input handling, the
 * three fonts and the file type helpers.
 */
public final class Theme {
	/**
	 * Set only by applyFont, which assigns new objects, so references taken earlier keep the old
	 * font after the font size changes.
	 */
	public FontWrapper font, boldFont;

	public FontWrapper titleFont;

	public int textColor = 0x000000;

	public int subtitleColor = 0x808080;

	// Alternate keyboard codes, set in KeyMappingScreen...
	public static int altUp = -1;

	public static int altDown = -2;

	public static int altLeft = -3;

	public static int altRight = -4;

	public static int altFire = -5;

	public static int altLeftSoft = -6;

	public static int altRightSoft = -7;

	/**
	 * Starts as the character code of '*'; a stored code other than 0 replaces it in save.
	 */
	public static int altStar = '*';

	public static int altHash = '#';

	/**
	 * Each row holds a platform substring, then the left and the right soft key code. The
	 * constructor uses the first row whose substring occurs in the platform property, so row order
	 * decides overlaps.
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

	/**
	 * lastIndexOf gives -1 when there is no dot, so the whole name is returned. For example,
	 * "Song.MP3" gives "mp3", "readme" gives "readme" and "name." gives an empty string.
	 */
	public static final String getExtension(String filename) {
		return filename.substring(Math.max(0, filename.lastIndexOf('.') + 1)).toLowerCase();
	}

	/**
	 * Matching is on the lower-cased extension, so "CLIP.3GP" gives "video/3gpp"; an unlisted
	 * extension gives "???" rather than null.
	 */
	public static final String getMimeType(String filename) {
		final String extension;
		extension = getExtension(filename);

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
			return "???";
		}
	}

	/**
	 * Case-insensitive through getExtension; only the five listed extensions count.
	 */
	public static final boolean isImage(final String filePath) {
		final String extension;
		extension = getExtension(filePath);
		if (extension.equals("gif") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("bmp") || extension.equals("png")) {
			return true;
		}
		return false;
	}

	public static final boolean isAudio(final String filePath) {
		final String extension;
		extension = getExtension(filePath);
		if (extension.equals("mp3") || extension.equals("wav") || extension.equals("mid") || extension.equals("au") || extension.equals("amr") ||
				extension.equals("mmf") || extension.equals("aac")) {
			return true;
		}
		return false;
	}

	/**
	 * Built on getMimeType, so only mp4 and 3gp count, in any letter case.
	 */
	public static final boolean isVideo(final String filePath) {
		return getMimeType(filePath).startsWith("video/");
	}

	private static Theme instance = null;

	public String deviceModel = null;

	/**
	 * Touch devices show the ad as a third soft button between the two soft keys.
	 */
	public boolean adInline = true;

	public static final void init() {
		getInstance();
	}

	public static final Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	/**
	 * Order matters here. The soft key table is applied before save, so codes stored in
	 * AppSettings override the table, and the fonts are built last from settings already read.
	 */
	private Theme() {
		// An empty Canvas is created only to ask whether the device reports pointer events.
		adInline = ((Canvas) new Canvas() {
			public void paint(Graphics g) {
			}
		}).hasPointerEvents();

		int componentSize = AppSettings.getInstance().componentSize;
		// -1 means unset. Touch devices default to 1 (large components) and others to 0, and the
		// choice is saved.
		if (componentSize == -1) {
			if (adInline) {
				AppSettings.getInstance().componentSize = 1;
			} else {
				AppSettings.getInstance().componentSize = 0;
			}
			AppSettings.getInstance().save();
		}

		// The property can be absent; with a null deviceModel no table row matches and the default
		// codes stay.
		if (this.deviceModel == null) {
			this.deviceModel = System.getProperty("microedition.platform");
		}

		// Special treatment for some platforms...
		for (int i = 0; i < platformKeyTable.length; i++) {
			String platformName = (String) platformKeyTable[i][0];
			if (deviceModel == null || deviceModel.indexOf(platformName) == -1) {
				continue;
			}
			// The second row swaps its two codes when the platform name contains P900 or P908.
			if (i == 1) {
				if (deviceModel.indexOf("P900") == -1 && deviceModel.indexOf("P908") == -1) {
					Theme.altLeftSoft = ((Integer) platformKeyTable[i][1]).intValue();
					Theme.altRightSoft = ((Integer) platformKeyTable[i][2]).intValue();
				} else {
					Theme.altLeftSoft = ((Integer) platformKeyTable[i][2]).intValue();
					Theme.altRightSoft = ((Integer) platformKeyTable[i][1]).intValue();
				}
			} else {
				Theme.altLeftSoft = ((Integer) platformKeyTable[i][1]).intValue();
				Theme.altRightSoft = ((Integer) platformKeyTable[i][2]).intValue();
			}
			// Stops at the first match so that a later row can't overwrite it.
			break;
		}

		Log.debug("Running on platform: " + this.deviceModel);
		this.save();
		this.applyFont();
	}

	/**
	 * AppSettings.fontSize selects the font set: 4 and 5 load bitmap fonts, 1, 2 and 3 small,
	 * medium and large system fonts. Any other value gives the small system fonts.
	 */
	public final void applyFont() {
		final int fontSize = AppSettings.getInstance().fontSize;
		if (fontSize == 4) {
			FontWrapper resource;
			// One wrapper serves as plain, bold and title font, so bold text looks the same as
			// plain text with bitmap fonts.
			resource = new FontWrapper(new BitmapFont("/tahoma_11.fnt"));
			font = resource;
			boldFont = resource;
			titleFont = resource;
			return;
		}
		if (fontSize == 5) {
			FontWrapper resource;
			resource = new FontWrapper(new BitmapFont("/system_16.fnt"));
			font = resource;
			boldFont = resource;
			titleFont = resource;
			return;
		}
		int size = Font.SIZE_SMALL;
		if (fontSize == 2) {
			size = Font.SIZE_MEDIUM;
		} else if (fontSize == 3) {
			size = Font.SIZE_LARGE;
		}
		Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
		Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
		// The title font is the same bold system font as boldFont, built as a separate wrapper.
		Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
		this.font = new FontWrapper(plainFont);
		this.boldFont = new FontWrapper(boldFont);
		this.titleFont = new FontWrapper(titleFont);
	}

	/**
	 * Applies the key codes KeyMappingScreen stored in AppSettings, in the order up, down, left,
	 * right, fire, left soft, right soft, star, hash. 0 keeps the current value.
	 */
	public final void save() {
		// getCounters must hold at least nine entries. For example, keys[5] = 0 keeps the left
		// soft code chosen from the platform table.
		int[] keys = AppSettings.getInstance().getCounters();
		if (keys[0] != 0) {
			Theme.altUp = keys[0];
		}
		if (keys[1] != 0) {
			Theme.altDown = keys[1];
		}
		if (keys[2] != 0) {
			Theme.altLeft = keys[2];
		}
		if (keys[3] != 0) {
			Theme.altRight = keys[3];
		}
		if (keys[4] != 0) {
			Theme.altFire = keys[4];
		}
		if (keys[5] != 0) {
			Theme.altLeftSoft = keys[5];
		}
		if (keys[6] != 0) {
			Theme.altRightSoft = keys[6];
		}
		if (keys[7] != 0) {
			Theme.altStar = keys[7];
		}
		if (keys[8] != 0) {
			Theme.altHash = keys[8];
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton holding the detected platform traits, the alternate key codes read by input handling,
 * the fonts and the file type helpers.
 */
public final class Theme {
	public FontWrapper font, boldFont, titleFont;

	public int textColor = 0x000000;

	public int subtitleColor = 0x808080;

	/**
	 * Touch devices show the ad as a third soft button between the two soft keys.
	 */
	public boolean adInline = false;

	public String deviceModel = null;

	// Alternate key codes, set in KeyMappingScreen
	public static int altUp = -1;

	public static int altDown = -2;

	public static int altLeft = -3;

	public static int altRight = -4;

	public static int altFire = -5;

	public static int altLeftSoft = -6;

	public static int altRightSoft = -7;

	public static int altStar = '*';

	public static int altHash = '#';

	private static Theme instance = null;

	public static final void init() {
		getInstance();
	}

	public static final Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	private Theme() {
		// Pointer support is probed on a throwaway Canvas.
		adInline = new Canvas() {
			public void paint(Graphics g) {
			}
		}.hasPointerEvents();
		deviceModel = System.getProperty("microedition.platform");
		Log.info("Running on platform: " + deviceModel);
		save();
		applyFont();
	}

	/**
	 * AppSettings.pageSize selects the font set: 1..3 small, medium and large system fonts, 4 and
	 * 5 the small and medium bitmap fonts. Other values give the small system fonts.
	 */
	public final void applyFont() {
		int size = AppSettings.getInstance().pageSize;
		if (size == 4 || size == 5) {
			FontWrapper f = new FontWrapper(new BitmapFont(size == 4 ? "/tahoma_11.fnt" : "/system_16.fnt"));
			// All three share one resource, so plain, bold and title text look alike.
			font = f;
			boldFont = f;
			titleFont = f;
			return;
		}
		int fontSize = size == 2 ? Font.SIZE_MEDIUM : size == 3 ? Font.SIZE_LARGE : Font.SIZE_SMALL;
		font = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize));
		boldFont = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize));
		titleFont = new FontWrapper(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize));
	}

	/**
	 * Applies the key codes stored in AppSettings, in the order up, down, left, right, fire, left
	 * soft, right soft, star, hash. 0 keeps the current value.
	 */
	public final void save() {
		int[] keys = AppSettings.getInstance().getCounters();
		if (keys[0] != 0) {
			altUp = keys[0];
		}
		if (keys[1] != 0) {
			altDown = keys[1];
		}
		if (keys[2] != 0) {
			altLeft = keys[2];
		}
		if (keys[3] != 0) {
			altRight = keys[3];
		}
		if (keys[4] != 0) {
			altFire = keys[4];
		}
		if (keys[5] != 0) {
			altLeftSoft = keys[5];
		}
		if (keys[6] != 0) {
			altRightSoft = keys[6];
		}
		if (keys[7] != 0) {
			altStar = keys[7];
		}
		if (keys[8] != 0) {
			altHash = keys[8];
		}
	}

	/**
	 * Text after the last dot, lower-cased. With no dot the whole name is used, so "a.tar.GZ"
	 * gives "gz" and "readme" gives "readme".
	 */
	public static final String getExtension(String filename) {
		return filename.substring(Math.max(0, filename.lastIndexOf('.') + 1)).toLowerCase();
	}

	public static final String getMimeType(String filename) {
		final String extension = getExtension(filename);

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

	public static final boolean isImage(String filePath) {
		return getMimeType(filePath).startsWith("image/");
	}

	public static final boolean isAudio(String filePath) {
		return getMimeType(filePath).startsWith("audio/");
	}

	public static final boolean isVideo(String filePath) {
		return getMimeType(filePath).startsWith("video/");
	}
}

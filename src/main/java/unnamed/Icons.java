package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registry of the images the UI draws. An icon is loaded once from /icons/NAME.png (NAME_l.png
 * for the large variant, which falls back to the normal one) and kept until released. Animated
 * icons are horizontal strips of frames: LOADING is 16x11 frames, its large variant 32x32; CHECKBOX
 * has the unchecked and the checked frame, 13x13 or 18x18. Gradients for item backgrounds are
 * built in code and kept under the key getKey gives.
 */
public final class Icons {
    public static final int LOADING = 0;
    public static final int CHECKBOX = 1;
    public static final int PLACEHOLDER = 2;
    public static final int VIDEO_PLACEHOLDER = 3;
    public static final int INPUT_ICON = 4;
    public static final int LEFT_ICON = 5;
    public static final int RIGHT_ICON = 6;
    public static final int PROFILE = 7;
    public static final int FRIENDS = 8;
    public static final int MESSAGES = 9;
    public static final int PHOTOS = 10;
    public static final int MUSIC = 11;
    public static final int VIDEOS = 12;
    public static final int NEWS = 13;
    public static final int WALL = 14;
    public static final int GROUPS = 15;
    public static final int NOTES = 16;
    public static final int DOCUMENTS = 17;
    public static final int SETTINGS = 18;
    public static final int HELP = 19;
    public static final int ALL_FRIENDS = 20;
    public static final int ONLINE_FRIENDS = 21;
    public static final int MUTUAL_FRIENDS = 22;
    public static final int FRIEND_REQUESTS = 23;
    public static final int SUBSCRIPTIONS = 24;
    public static final int FOLLOWERS = 25;
    public static final int SEARCH = 26;
    public static final int LIST = 27;
    public static final int ICON_INBOX = 28;
    public static final int ICON_OUTBOX = 29;
    public static final int ICON_UNREAD = 30;
    public static final int ICON_DIALOGS = 31;
    public static final int ICON_NEW_MESSAGE = 32;
    public static final int ALBUM = 33;
    public static final int ALBUMS = 34;
    public static final int NEW_PHOTOS = 35;
    public static final int TAGGED = 36;
    public static final int PHOTO_TAGS = 37;
    public static final int PHOTO = 38;
    public static final int TAG = 39;
    public static final int LIKE = 40;
    public static final int LIKES = 41;
    public static final int COMMENT = 42;
    public static final int NOTE = 43;
    public static final int NEW_NOTE = 44;
    public static final int AUDIO = 45;
    public static final int VIDEO = 46;
    public static final int DOC = 47;
    public static final int APP = 48;
    public static final int LINK = 49;
    public static final int POLL = 50;
    public static final int PAGE = 51;
    public static final int ATTACHMENT_ICON = 52;
    public static final int FORWARD = 53;
    public static final int MESSAGE = 54;
    public static final int USER = 55;
    public static final int GROUP = 56;
    public static final int ALL = 57;
    public static final int ADD = 58;
    public static final int ADD_FRIEND = 59;
    public static final int REMOVE_FRIEND = 60;
    public static final int ONLINE = 61;
    public static final int OFFLINE = 62;
    public static final int FILE = 63;
    public static final int FOLDER = 64;
    public static final int IMAGE = 65;
    public static final int APP_ICON = APP;
    public static final int AUDIO_ICON = AUDIO;
    public static final int DOC_ICON = DOC;
    public static final int ICON_SEARCH = SEARCH;
    public static final int LINK_ICON = LINK;
    public static final int NOTE_ICON = NOTE;
    public static final int POLL_ICON = POLL;
    public static final int USER_OFFLINE = OFFLINE;
    public static final int USER_ONLINE = ONLINE;
    public static final int VIDEO_ICON = VIDEO;

    private static final String[] FILES = {
            "loading", "checkbox", "placeholder", "video_placeholder", "input_icon", "left_icon",
            "right_icon", "profile", "friends", "messages", "photos", "music",
            "videos", "news", "wall", "groups", "notes", "documents",
            "settings", "help", "all_friends", "online_friends", "mutual_friends", "friend_requests",
            "subscriptions", "followers", "search", "list", "icon_inbox", "icon_outbox",
            "icon_unread", "icon_dialogs", "icon_new_message", "album", "albums", "new_photos",
            "tagged", "photo_tags", "photo", "tag", "like", "likes",
            "comment", "note", "new_note", "audio", "video", "doc",
            "app", "link", "poll", "page", "attachment_icon", "forward",
            "message", "user", "group", "all", "add", "add_friend",
            "remove_friend", "online", "offline", "file", "folder", "image"
    };

    private static Hashtable cache = null;

    /**
     * Prepares the registry; icons are loaded on first use.
     */
    public static final void init() {
        if (cache == null) {
            cache = new Hashtable();
        }
    }

    public static final Image getIcon(int key) {
        return getIcon(key, false);
    }

    /**
     * Returns null when the file can't be read.
     */
    public static final Image getIcon(int key, boolean large) {
        init();
        String name = large ? FILES[key] + "_l" : FILES[key];
        Image image = (Image) cache.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/icons/" + name + ".png");
            } catch (Exception e) {
                if (!large) {
                    Log.error("Icons: can't load " + name, e);
                    return null;
                }
                // The normal icon stands in for a missing large one, under the large name too.
                image = getIcon(key, false);
                if (image == null) {
                    return null;
                }
            }
            cache.put(name, image);
        }
        return image;
    }

    public static final String getKey(int rgb, int width, int height) {
        return "#" + Integer.toHexString(rgb) + "_" + width + "_" + height;
    }

    /**
     * A vertical gradient from a lighter tint of rgb at the top to rgb at the bottom; null for a
     * size of 2 px or less.
     */
    public static final Image getImage(int rgb, int width, int height) {
        if (width <= 0 || height <= 2) {
            return null;
        }
        init();
        String key = getKey(rgb, width, height);
        Image image = (Image) cache.get(key);
        if (image == null) {
            int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
            int top = (r + (255 - r) / 2) << 16 | (g + (255 - g) / 2) << 8 | (b + (255 - b) / 2);
            int[] colors = TileImages.createGradient(top, rgb & 0xffffff, height);
            image = Image.createImage(width, height);
            Graphics gr = image.getGraphics();
            for (int i = 0; i < height; i++) {
                gr.setColor(colors[i]);
                gr.drawLine(0, i, width - 1, i);
            }
            cache.put(key, image);
        }
        return image;
    }

    /**
     * Drops every cached image; the next use prepares the registry again.
     */
    public static final void release() {
        cache = null;
    }

    public static final void release(int key, boolean large) {
        init();
        cache.remove(large ? FILES[key] + "_l" : FILES[key]);
    }

    /**
     * Drops a gradient by the key getKey gave.
     */
    public static final void release(String key) {
        if (key != null && cache != null) {
            cache.remove(key);
        }
    }
}

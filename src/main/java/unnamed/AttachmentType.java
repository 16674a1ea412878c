/*
 * Defines string constants for eleven attachment kinds, from photo to page. An instance carries a
 * type string and an untyped payload, and neither field is checked against the constants.
 */
package unnamed;

public final class AttachmentType {

    public static String PHOTO = "photo";
    public static String POSTED_PHOTO = "posted_photo";
    public static String VIDEO = "video";
    public static String AUDIO = "audio";
    public static String DOC = "doc";
    public static String GRAFFITI = "graffiti";
    public static String LINK = "link";
    public static String NOTE = "note";
    public static String APP = "app";
    public static String POLL = "poll";
    public static String PAGE = "page";
    public String type;
    public Object payload;
}

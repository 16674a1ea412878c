/*
 * Pairs a label string with an untyped value, and offers static strings naming attachment kinds
 * such as photo, video, audio, link and poll.
 */
package unnamed;

public final class Attachment {

    public static String photoType = "photo";
    public static String postedPhotoType = "posted_photo";
    public static String videoType = "video";
    public static String audioType = "audio";
    public static String linkType = "link";
    public static String noteType = "note";
    public static String appType = "app";
    public static String pollType = "poll";
    public static String graffitiType = "graffiti";

    public String label;
    public Object value;

    public Attachment() {
    }

}

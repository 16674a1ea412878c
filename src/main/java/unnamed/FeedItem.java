package unnamed;

import java.util.Vector;

/**
 * A feed entry. toPost converts only entries of type "post" and returns null for every other type.
 */
public final class FeedItem {

    public String type;
    public String id;
    public String photoUrl;
    public String title;
    public String subtitle;
    public String text;
    public String date;
    public Geo attachmentInfo;
    public AttachmentType[] attachments;
    public CommentInfo author;
    public StringPair extra;
    public User[] users;
    public Article[] photos;
    public Article[] audios;
    public String cursor;
    public String link;
    public String body;

    public FeedItem() {
    }

    public final RecordData toPost() {
        RecordData post = null;
        if (type != null && type.equals("post")) {
            post = new RecordData();
            post.status = id;
            // id fills both status and avatarUrl.
            post.avatarUrl = id;
            post.kind = text;
            post.key = photoUrl;
            post.owner = extra;
            post.location = author;
            post.attachments = attachments;
            post.name = title;
        }
        return post;
    }

    /**
     * Returns the users' ids in order. It returns null when users is null and an empty array when
     * users is empty.
     */
    public final String[] getUrls() {
        if (users != null) {
            String[] urls = null;
            Vector v = new Vector();
            for (int i = 0; i < users.length; i++) {
                v.addElement(users[i].id);
            }
            urls = new String[v.size()];
            v.copyInto(urls);
            return urls;
        } else {
            return null;
        }
    }
}

package unnamed;

import java.util.Vector;

/**
 * A feed entry. toPost converts only entries of type "post" and returns null for every other type.
 */
public final class FeedItem {

    public String type;
    public String sourceId;
    public String postId;
    public String copyOwnerId;
    public String copyPostId;
    public String text;
    public String date;
    public Geo geo;
    public AttachmentType[] attachments;
    public LikesInfo likes;
    public StringPair comments;
    public User[] friends;
    public String friendsCount;
    public Article[] photos;
    public String photosCount;
    public Article[] photoTags;
    public String photoTagsCount;

    public FeedItem() {
    }

    public final RecordData toPost() {
        RecordData post = null;
        if (type != null && type.equals("post")) {
            post = new RecordData();
            post.ownerId = sourceId;
            // The source fills both the wall (status) and the author (avatarUrl).
            post.fromId = sourceId;
            post.date = date;
            post.text = text;
            post.comments = comments;
            post.likes = likes;
            post.attachments = attachments;
            post.postId = postId;
        }
        return post;
    }

    /**
     * Returns the friends' ids in order. It returns null when friends is null and an empty array when
     * friends is empty.
     */
    public final String[] getUrls() {
        if (friends != null) {
            String[] urls = null;
            Vector v = new Vector();
            for (int i = 0; i < friends.length; i++) {
                v.addElement(friends[i].id);
            }
            urls = new String[v.size()];
            v.copyInto(urls);
            return urls;
        } else {
            return null;
        }
    }
}

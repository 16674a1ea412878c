/*
 * Builds and queues network requests for a social network's signed API, its older userapi data
 * endpoint and a statistics server, and handles the replies. Each public method packs its
 * arguments into a Hashtable or an execute script and passes it to callApi or sendGetRequest,
 * which wrap it in a RequestCache and add it to the shared NetworkThread. Replies to those jobs
 * come back through onData, onFailure and shouldRetry on this same singleton, which turns error
 * replies into listener errors, opens captcha and reconnect dialogs, and forwards everything else
 * to the caller's ApiListener. Signed calls need a session first, set by setSession or a parse
 * method, because the signature uses mid and secret and every request carries sid. Banner, version
 * and userapi-login requests are plain HttpTask jobs that report to the listener passed in.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Serves as the ResponseListener of every RequestCache it queues, so signed-API and userapi
 * replies pass through onData, onFailure and shouldRetry here before reaching the caller's
 * ApiListener. As an ItemListener it also receives the results of the reconnect prompt and the
 * captcha dialog it opens.
 */
public final class VkApiClient
implements ResponseListener, ItemListener
{
    /**
     * Session id from setSession. callApi sends it as the sid parameter after signing, and
     * isLoggedIn treats any non-null value as a live session.
     */
    private String sid = null; 
    /**
     * Session secret that computeSignature appends to the end of the text it digests. It is never
     * sent as a request parameter.
     */
    private String secret = null; 
    /**
     * User id from the session. It starts every signature string and serves as the id for userapi
     * requests such as getNewPhotos and the keepAlive poll.
     */
    public String mid = null;
    /**
     * Raw session text last passed to parseSessionFromQuery or parseSessionResponse. logout clears
     * it.
     */
    private String sessionJson = null;
    /**
     * Session id for the userapi endpoints, taken from a Location header by handleHeaders. While
     * it is null, userapi requests send "-1" in its place.
     */
    public String userApiSid = null;
    /**
     * Cookie header value that downloadFile attaches to its GET request when the value is
     * non-null.
     */
    public String cookie = null;
    /**
     * Profile whose id, city, country, sex and birth year feed both banner requests. logout sets
     * it to null.
     */
    public User settings;
    public AppConfig config;
    private static VkApiClient instance;
    /**
     * Error parsed from the latest signed-API reply whose JSON carried an "error" key.
     */
    private FacebookError lastError;
    /**
     * Task whose reply onData handled most recently. onFailure uses it to report login failures
     * and to replay a userapi request with a fresh sid.
     */
    private RequestCache lastRequest;
    /**
     * Request held back while a captcha dialog is on screen. onItemChange resends it with the code
     * the user entered.
     */
    private RequestCache captchaRequest;
    /**
     * API error that asked for the captcha. Its captchaSid goes back with the answer when the
     * request is resent.
     */
    private FacebookError captchaError;

    /**
     * Private, so the only instance is the one the static block creates.
     */
    private VkApiClient()
    {
    }

    /**
     * Never null, because the instance is built when the class loads.
     */
    public static final VkApiClient getInstance()
    {
        return instance;
    }

    /**
     * Posts device and profile statistics. The job is an HttpTask carrying the caller's listener,
     * so the reply goes straight to that listener and skips this client's error and captcha
     * handling.
     */
    public final void sendBannerStats(ResponseListener responseListener)
    {
        // Returns early while a job with task id "get.baner" is queued. fetchPremiumBanner uses
        // the same id, so either request blocks the other.
        if (NetworkThread.getInstance().hasJob("get.baner")) {
            return;
        }
        // settings must already be set, because its fields are read without a null check on
        // settings itself.
        String id = settings.id;
        int width = GameScreen.getInstance().width;
        int height = GameScreen.getInstance().height;
        String version = FBMidlet.getInstance().getVersion();
        String deviceName = Theme.getInstance().deviceModel;
        String url = "http://stats.example/stats_new";
        JsonBuilder jsonObject = new JsonBuilder();
        try {
            jsonObject.put("cx_id", id);
            jsonObject.put("width", width + "");
            jsonObject.put("height", height + "");
            jsonObject.put("version", version);
            jsonObject.put("model", deviceName);
            // Each profile field defaults to 0 when it is missing or not a number. The parse
            // failure is swallowed.
            int lci = 0;
            if (settings.city != null) {
                try {
                    lci = Integer.parseInt(settings.city);
                } catch (Exception ex) {
                }
            }
            // The value sent is an integer sum, because the addition happens before the empty
            // string is appended. City 2 on a 240x320 screen gives 2 + 240 + 320, sent as "562".
            jsonObject.put("lci", lci + width + height+"");
            int lco = 0;
            if (settings.country != null) {
                try {
                    lco = Integer.parseInt(settings.country);
                } catch (Exception ex) {
                }
            }
            // Same sum rule for country: country 0 on a 240x320 screen is sent as "560".
            jsonObject.put("lco", lco + width + height+"");
            int gen = 0;
            if (settings.sex != null) {
                try {
                    gen = Integer.parseInt(settings.sex);
                } catch (Exception ex) {
                }
            }
            // Same sum rule for the sex field: 1 on a 240x320 screen gives "561".
            jsonObject.put("gen", gen + width + height+"");
            int ag = 0;
            if (settings.birthYear != null) {
                try {
                    ag = Integer.parseInt(settings.birthYear);
                } catch (Exception ex) {
                }
            }
            // Birth year 1990 on a 240x320 screen is sent as "2550".
            jsonObject.put("ag", ag + width + height+"");
        } catch (Exception ex2) {
            // A failure while filling the builder is logged, and the request is still sent with
            // the fields added so far.
            Log.error("getBaner.jsonObject", ex2);
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "POST";
        httpRequest.url = url;
        // The body is a form with a single field, json, so the form content type is declared.
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpRequest.body = jsonObject.toString().getBytes();
        // This second assignment replaces the one above, so the final body is "json=" followed by
        // the builder's JSON text.
        httpRequest.body = ("json=" + jsonObject.toString()).getBytes();
        HttpTask httpTask = new HttpTask(httpRequest, responseListener, "get.baner");
        // sendBannerStats waits 10 between retries and fetchPremiumBanner waits 5.
        httpTask.retryDelay = 10;
        NetworkThread.getInstance().addJob(httpTask);
    }

    /**
     * Builds the same request shape as sendBannerStats, without the version and model fields, and
     * sends it to the premium-banner endpoint.
     */
    public final void fetchPremiumBanner(ResponseListener responseListener) {
        // Shares the "get.baner" task id with sendBannerStats, so a pending stats job also
        // suppresses this request.
        if (NetworkThread.getInstance().hasJob("get.baner")) {
            return;
        }
        String id = settings.id;
        int width = GameScreen.getInstance().width;
        int height = GameScreen.getInstance().height;
        String url = "http://stats.example/stats_new/getprembanner";
        JsonBuilder jsonObject = new JsonBuilder();
        try {
            jsonObject.put("cx_id", id);
            jsonObject.put("width", width + "");
            jsonObject.put("height", height + "");
            // A missing or non-numeric profile field counts as 0 before the screen size is added.
            int lci = 0;
            if (settings.city != null) {
                try {
                    lci = Integer.parseInt(this.settings.city);
                } catch (Exception ex) {
                }
            }
            // For city 5 on a 176x208 screen the field is "389", because 5 + 176 + 208 is added
            // before the text conversion.
            jsonObject.put("lci", lci + width + height+"");
            int lco = 0;
            if (settings.country != null) {
                try {
                    lco = Integer.parseInt(this.settings.country);
                } catch (Exception ex2) {
                }
            }
            jsonObject.put("lco", lco + width + height+"");
            int gen = 0;
            if (settings.sex != null) {
                try {
                    gen = Integer.parseInt(this.settings.sex);
                } catch (Exception ex3) {
                }
            }
            jsonObject.put("gen", gen + width + height+"");
            int ag = 0;
            if (settings.birthYear != null) {
                try {
                    ag = Integer.parseInt(this.settings.birthYear);
                } catch (Exception ex4) {
                }
            }
            // A birth year that cannot be parsed is sent as just the screen sum, for example "560"
            // on 240x320.
            jsonObject.put("ag", ag + width + height+"");
        } catch (Exception ex5) {
            Log.error("getBaner.jsonObject", ex5);
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "POST";
        httpRequest.url = url;
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpRequest.body = jsonObject.toString().getBytes();
        httpRequest.body = ("json=" + jsonObject.toString()).getBytes();
        HttpTask httpTask = new HttpTask(httpRequest, responseListener, "get.baner");
        // Uses a shorter retry delay than the stats request.
        httpTask.retryDelay = 5;
        NetworkThread.getInstance().addJob(httpTask);
    }

    /**
     * A plain GET with no parameters. The reply goes straight to the caller's listener under task
     * id "REQUEST_GET_VERSION".
     */
    public final void fetchVersion(ResponseListener responseListener) {
        String url = "http://stats.example/stats_new/getversion";
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "GET";
        httpRequest.url = url;
        HttpTask httpTask = new HttpTask(httpRequest, responseListener, "REQUEST_GET_VERSION");
        httpTask.retryDelay = 10;
        NetworkThread.getInstance().addJob(httpTask);
    }

    /**
     * Reports a banner transition by posting the banner id as banid inside the json form field.
     * The reply goes straight to the given listener.
     */
    public final void registerBannerAction(String id, ResponseListener responseListener) {
        String url = "http://stats.example/stats_new/transits";
        JsonBuilder jsonObject = new JsonBuilder();
        try {
            jsonObject.put("banid", id + "");
        } catch (Exception ex) {
            Log.error("registerBanerAction.jsonObject", ex);
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "POST";
        httpRequest.url = url;
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpRequest.body = jsonObject.toString().getBytes();
        httpRequest.body = ("json=" + jsonObject.toString()).getBytes();
        HttpTask httpTask = new HttpTask(httpRequest, responseListener, "REQUEST_BANER_ACTION");
        httpTask.retryDelay = 10;
        NetworkThread.getInstance().addJob(httpTask);
    }

    /**
     * Queries the userapi data endpoint instead of the signed API, so no signature is built. mid
     * must be non-null, because Hashtable rejects null values.
     */
    public final void getNewPhotos(int from,int to,ApiListener listener) {

        Hashtable hashTable = new Hashtable();
        hashTable.put("act", "photos_new");
        hashTable.put("from", from+"");
        hashTable.put("to", to+"");
        hashTable.put("id", this.mid);
        // Without a userapi session the sid is "-1". sendGetRequest keeps these parameters, so
        // onFailure can later swap in a fresh sid.
        hashTable.put("sid", this.userApiSid != null ? this.userApiSid : "-1");
        this.sendGetRequest("http://userapi.com/data", hashTable, listener, "USERAPI_REQUEST_PHOTOS_NEW");
    }

    /**
     * A null userId leaves uid out of the request. The reply comes back to the listener under task
     * id "2".
     */
    public final void getUserStatus(String userId, ApiListener responseListener) {
        String method = "status.get";
        Hashtable table = new Hashtable();
        if (userId != null) {
            table.put("uid", userId);
        }
        this.callApi(method, table, responseListener, "2");
    }

    /**
     * A null status sends status.set without a text field.
     */
    public final void setStatus(String status, ApiListener responseListener) {
        String method = "status.set";
        Hashtable table = new Hashtable();
        if (status != null) {
            table.put("text", status);
        }
        this.callApi(method, table, responseListener, "21");
    }

    /**
     * Runs an execute script that pages through subscriptions and turns the returned user ids into
     * profiles in the same call. The reply has the form [count, profiles].
     */
    public final void getSubscriptions(String uid, int start, int pageSize, ApiListener listener) {
        String xUid = "";
        if (uid != null) {
            // The fragment starts with a comma because it is placed after count inside the object
            // literal. uid 7, start 0 and pageSize 20 give {"offset":0,"count":20,"uid":7}.
            xUid = ",\"uid\":" + uid;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.subscriptions.get({\"offset\":" + start + ",\"count\":" + pageSize + xUid + "});" + " return [m.count,API.getProfiles({\"uids\":m.users,\"fields\":\"first_name,last_name,uid,online\"})];");
        this.callApi(method, table, listener, "REQUEST_GET_SUBSCRIPTIONS");
    }

    /**
     * Follower version of getSubscriptions, with the same [count, profiles] reply shape and the
     * same optional uid fragment.
     */
    public final void getFollowers(String uid, int start, int pageSize, ApiListener listener) {
        String xUid = "";
        if (uid != null) {
            xUid = ",\"uid\":" + uid;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.subscriptions.getFollowers({\"offset\":" + start + ",\"count\":" + pageSize + xUid + "});" + " return [m.count,API.getProfiles({\"uids\":m.users,\"fields\":\"first_name,last_name,uid,online\"})];");
        this.callApi(method, table, listener, "REQUEST_GET_FOLLOWERS");
    }

    /**
     * A null uid sends subscriptions.follow with only the standard fields.
     */
    public final void followUser(String uid, ApiListener listener) {
        String method = "subscriptions.follow";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        this.callApi(method, table, listener, "REQUEST_SUBSCRIPTIONS_FOLLOW");
    }

    public final void unfollowUser(String uid, ApiListener listener) {
        String method = "subscriptions.unfollow";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        this.callApi(method, table, listener, "REQUEST_SUBSCRIPTIONS_UNFOLLOW");
    }

    /**
     * When all is set the request asks for extended group data. Otherwise the flag is left out.
     */
    public final void getGroups(String uid, boolean all, ApiListener listener) {
        String method = "groups.get";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (all) {
            table.put("extended", "1");
        }
        this.callApi(method, table, listener, "REQUEST_GET_GROUPS");
    }

    public final void getGroupsById(String gid, ApiListener listener) {
        String method = "groups.getById";
        Hashtable table = new Hashtable();
        if (gid != null) {
            // Every '-' is replaced by a space, so "-42" is sent as " 42".
            table.put("gids", gid.replace('-', ' '));
        }
        this.callApi(method, table, listener, "REQUEST_GET_GROUPS_BY_ID");
    }

    /**
     * pageSize comes before offset in this method, unlike most pagers in this class. The reply is
     * [count, profiles], built the same way as for subscriptions.
     */
    public final void getGroupMembers(String groupId, int pageSize, int offset, ApiListener listener) {
        String xGid = "";
        if (groupId != null) {
            // A null groupId leaves gid out of the script object.
            xGid = ",\"gid\":" + groupId;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.groups.getMembers({\"offset\":" + offset + ",\"count\":" + pageSize + xGid + "});" + " return [m.count,API.getProfiles({\"uids\":m.users,\"fields\":\"first_name,last_name,uid,online\"})];");
        this.callApi(method, table, listener, "REQUEST_GET_GROUP_MEMBERS");
    }

    /**
     * Every filter is optional. Null arguments are left out of the request.
     */
    public final void getNewsfeed(String apiUid, String apiType, String fromDate, String toDate, int limit, ApiListener listener) {
        String method = "newsfeed.get";
        Hashtable table = new Hashtable();
        if (apiUid != null) {
            table.put("source_ids", apiUid);
        }
        if (apiType != null) {
            table.put("filters", apiType);
        }
        if (fromDate != null) {
            table.put("start_time", fromDate);
        }
        if (toDate != null) {
            table.put("end_time", toDate);
        }
        // count is sent only for values from 1 to 99. Zero, negative values and 100 or more leave
        // it out, so 100 sends no count.
        if (limit > 0 && limit < 100) {
            table.put("count", limit + "");
        }
        this.callApi(method, table, listener, "59");
    }

    /**
     * Any mix of uid, gid and aids may be given. Null ones are dropped.
     */
    public final void getAlbums(String uid, String gid, String aids, ApiListener listener) {
        String method = "photos.getAlbums";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (gid != null) {
            table.put("gid", gid);
        }
        if (aids != null) {
            table.put("aids", aids);
        }
        this.callApi(method, table, listener, "34");
    }

    /**
     * Returns only the album ids. uid wins when both ids are given, and with both null the execute
     * call carries no code parameter.
     */
    public final void getAlbumIds(String uid, String gid, ApiListener listener) {
        String method = "execute";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("code", "var a=API.photos.getAlbums({\"uid\":" + uid + "});" + "return a@.aid;");
        } else if (gid != null) {
            table.put("code", "var a=API.photos.getAlbums({\"gid\":" + gid + "});" + "return a@.aid;");
        }
        this.callApi(method, table, listener, "GET_ALBUMS_IDS");
    }

    public final void deleteAlbum(String aid, ApiListener listener) {
        String method = "photos.deleteAlbum";
        Hashtable table = new Hashtable();
        if (aid != null) {
            table.put("aid", aid);
        }
        this.callApi(method, table, listener, "REQUEST_REMOVE_ALBUM");
    }

    /**
     * privacy and commentPrivacy are always sent as decimal text, even when they are zero. Title
     * and description are optional.
     */
    public final void createAlbum(String title, int privacy, int commentPrivacy, String description, ApiListener listener) {
        String method = "photos.createAlbum";
        Hashtable table = new Hashtable();
        if (title != null) {
            table.put("title", title);
        }
        if (description != null) {
            table.put("description", description);
        }
        table.put("privacy", privacy + "");
        table.put("comment_privacy", commentPrivacy + "");
        this.callApi(method, table, listener, "REQUEST_CREATE_PHOTO_ALBUM");
    }

    /**
     * Asks for an upload server for the album or group. Null ids are left out.
     */
    public final void getPhotoUploadServer(String aid, String gid, ApiListener listener) {
        String method = "photos.getUploadServer";
        Hashtable table = new Hashtable();
        if (gid != null) {
            table.put("gid", gid);
        }
        if (aid != null) {
            table.put("aid", aid);
        }
        this.callApi(method, table, listener, "REQUEST_GET_PHOTOS_UPLOAD_SERVER");
    }

    /**
     * Passes null params. callApi creates the table, so the request carries only the standard
     * fields.
     */
    public final void getProfilePhotoUploadServer(ApiListener listener) {
        this.callApi("photos.getProfileUploadServer", null, listener, "REQUEST_GET_PROFILE_PHOTO_UPLOAD_SERVER");
    }

    /**
     * gid, aid, server, photosList and hash are each forwarded as given, and only when non-null.
     */
    public final void savePhotos(String aid, String server, String photosList, String hash, String gid, ApiListener listener) {
        String method = "photos.save";
        Hashtable table = new Hashtable();
        if (gid != null) {
            table.put("gid", gid);
        }
        if (aid != null) {
            table.put("aid", aid);
        }
        if (server != null) {
            table.put("server", server);
        }
        if (photosList != null) {
            table.put("photos_list", photosList);
        }
        if (hash != null) {
            table.put("hash", hash);
        }
        this.callApi(method, table, listener, "REQUEST_SAVE_PHOTOS");
    }

    public final void saveProfilePhoto(String server, String photo, String hash, ApiListener listener) {
        String method = "photos.saveProfilePhoto";
        Hashtable table = new Hashtable();
        if (server != null) {
            table.put("server", server);
        }
        if (photo != null) {
            table.put("photo", photo);
        }
        if (hash != null) {
            table.put("hash", hash);
        }
        this.callApi(method, table, listener, "REQUEST_SAVE_PROFILE_PHOTO");
    }

    /**
     * limit and offset are always sent. extended is added as "1" only when requested.
     */
    public final void getPhotos(String uid, String gid, String aid, String pids, boolean extended, int limit, int offset, ApiListener listener) {
        String method = "photos.get";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (gid != null) {
            table.put("gid", gid);
        }
        if (aid != null) {
            table.put("aid", aid);
        }
        if (pids != null) {
            table.put("pids", pids);
        }
        if (extended) {
            table.put("extended", "1");
        }
        table.put("limit", limit + "");
        table.put("offset", offset + "");
        this.callApi(method, table, listener, "35");
    }

    public final void getPhotosById(String photos, ApiListener listener) {
        String method = "photos.getById";
        Hashtable table = new Hashtable();
        if (photos != null) {
            table.put("photos", photos);
        }
        this.callApi(method, table, listener, "36");
    }

    /**
     * Loads a page of photo comments and the commenters' profiles in one execute call. The reply
     * is [comments, profiles].
     */
    public final void getPhotoComments(String pid, String ownerUid, int count, int offset, ApiListener listener) {
        String xOwnerUid = "";
        if (ownerUid != null) {
            xOwnerUid = ",\"owner_id\":" + ownerUid;
        }
        String xPid = "";
        if (pid != null) {
            xPid = ",\"pid\":" + pid;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        // The profiles are looked up from the from_id values of the returned comments. Each
        // optional fragment carries its own leading comma.
        table.put("code", "var m=API.photos.getComments({\"offset\":" + offset + ",\"count\":" + count + xOwnerUid + xPid + "});" + " return [m,API.getProfiles({\"uids\":m@.from_id,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "37");
    }

    /**
     * pid, owner id and message are each optional. The reply comes back under task id "38".
     */
    public final void createPhotoComment(String pid, String ownerUid, String message, ApiListener listener) {
        String method = "photos.createComment";
        Hashtable table = new Hashtable();
        if (pid != null) {
            table.put("pid", pid);
        }
        if (ownerUid != null) {
            table.put("owner_id", ownerUid);
        }
        if (message != null) {
            table.put("message", message);
        }
        this.callApi(method, table, listener, "38");
    }

    public final void deletePhotoComment(String pid, String ownerUid, String cid, ApiListener listener) {
        String method = "photos.deleteComment";
        Hashtable table = new Hashtable();
        if (pid != null) {
            table.put("pid", pid);
        }
        if (ownerUid != null) {
            table.put("owner_id", ownerUid);
        }
        if (cid != null) {
            table.put("cid", cid);
        }
        this.callApi(method, table, listener, "39");
    }

    public final void restorePhotoComment(String pid, String ownerUid, String cid, ApiListener listener) {
        String method = "photos.restoreComment";
        Hashtable table = new Hashtable();
        if (pid != null) {
            table.put("pid", pid);
        }
        if (ownerUid != null) {
            table.put("owner_id", ownerUid);
        }
        if (cid != null) {
            table.put("cid", cid);
        }
        this.callApi(method, table, listener, "40");
    }

    /**
     * offset and count are always sent. owner_id is sent only when given.
     */
    public final void getAllPhotos(String ownerUid, int count, int offset, ApiListener listener) {
        String method = "photos.getAll";
        Hashtable table = new Hashtable();
        if (ownerUid != null) {
            table.put("owner_id", ownerUid);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "41");
    }

    public final void getUserPhotos(String uid, int count, int offset, ApiListener listener) {
        String method = "photos.getUserPhotos";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "42");
    }

    public final void getPhotoTags(String pid, String ownerId, ApiListener listener) {
        String method = "photos.getTags";
        Hashtable table = new Hashtable();
        if (pid != null) {
            table.put("pid", pid);
        }
        if (ownerId != null) {
            table.put("owner_id", ownerId);
        }
        this.callApi(method, table, listener, "43");
    }

    /**
     * Always asks for the extended form. domain is passed as the filter value, and offset and
     * count are always sent.
     */
    public final void getWall(String uid, String domain, int limit, int offset, ApiListener listener) {
        String method = "wall.get";
        Hashtable table = new Hashtable();
        table.put("offset", offset + "");
        table.put("count", limit + "");
        if (uid != null) {
            table.put("owner_id", uid);
        }
        table.put("extended", "1");
        if (domain != null) {
            table.put("filter", domain);
        }
        this.callApi(method, table, listener, "45");
    }

    /**
     * A null or empty message is left out, so a post can carry only the attachment.
     */
    public final void postToWall(String uid, String message, String photo, ApiListener listener) {
        String method = "wall.post";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("owner_id", uid);
        }
        if (message != null && message.length() > 0) {
            table.put("message", message);
        }
        if (photo != null) {
            table.put("attachment", photo);
        }
        this.callApi(method, table, listener, "46");
    }

    public final void deleteWallPost(String uid, String pid, ApiListener listener) {
        String method = "wall.delete";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("owner_id", uid);
        }
        if (pid != null) {
            table.put("post_id", pid);
        }
        this.callApi(method, table, listener, "47");
    }

    public final void restoreWallPost(String ownerUid, String postId, ApiListener listener) {
        String method = "wall.restore";
        Hashtable table = new Hashtable();
        if (ownerUid != null) {
            table.put("owner_id", ownerUid);
        }
        if (postId != null) {
            table.put("post_id", postId);
        }
        this.callApi(method, table, listener, "48");
    }

    /**
     * Comments are always requested with sort "desc". The reply is [comments, profiles], with the
     * profiles taken from each comment's uid.
     */
    public final void getWallComments(String postid, String wallUid, boolean hasDescChekbox, int limit, int offset, ApiListener listener) {
        String xWallUid = "";
        if (wallUid != null) {
            xWallUid = ",\"owner_id\":" + wallUid;
        }
        String w_posts = "";
        if (postid != null) {
            w_posts = ",\"post_id\":" + postid;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var n=API.wall.getComments({\"offset\":" + offset + ",\"count\":" + limit + ",\"sort\":" + "\"desc\"" + xWallUid + w_posts + "});" + " return [n,API.getProfiles({\"uids\":n@.uid,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "50");
    }

    /**
     * cid is sent as reply_to_cid, so a comment can answer another one.
     */
    public final void addWallComment(String postid, String wallid, String cid, String message, ApiListener listener) {
        String method = "wall.addComment";
        Hashtable table = new Hashtable();
        if (message != null) {
            table.put("text", message);
        }
        if (cid != null) {
            table.put("reply_to_cid", cid);
        }
        if (wallid != null) {
            table.put("owner_id", wallid);
        }
        if (postid != null) {
            table.put("post_id", postid);
        }
        this.callApi(method, table, listener, "51");
    }

    public final void deleteWallComment(String wallUid, String commentId, ApiListener listener) {
        String method = "wall.deleteComment";
        Hashtable table = new Hashtable();
        if (wallUid != null) {
            table.put("owner_id", wallUid);
        }
        if (commentId != null) {
            table.put("cid", commentId);
        }
        this.callApi(method, table, listener, "52");
    }

    public final void restoreWallComment(String wallUid, String commentId, ApiListener listener) {
        String method = "wall.restoreComment";
        Hashtable table = new Hashtable();
        if (wallUid != null) {
            table.put("owner_id", wallUid);
        }
        if (commentId != null) {
            table.put("cid", commentId);
        }
        this.callApi(method, table, listener, "53");
    }

    /**
     * repost adds need_publish=1. Otherwise only the like is placed.
     */
    public final void addWallLike(String uid, String postId, boolean repost, ApiListener listener) {
        String method = "wall.addLike";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("owner_id", uid);
        }
        if (postId != null) {
            table.put("post_id", postId);
        }
        if (repost) {
            table.put("need_publish", "1");
        }
        this.callApi(method, table, listener, "54");
    }

    /**
     * Removes a like. Its reply is told apart from other replies by the named task id.
     */
    public final void deleteWallLike(String uid, String postId, ApiListener listener) {
        String method = "wall.deleteLike";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("owner_id", uid);
        }
        if (postId != null) {
            table.put("post_id", postId);
        }
        this.callApi(method, table, listener, "REQUEST_WALL_DELETE_LIKE");
    }

    /**
     * The reply is [total, ids, titles, dates, comment counts, author ids, author profiles], which
     * the script builds from the note list.
     */
    public final void getNotes(String noteUid, String nids, int limit, int offset, ApiListener listener) {
        String xNoteUid = "";
        if (noteUid != null) {
            xNoteUid = ",\"uid\":" + noteUid;
        }
        String xNids = "";
        if (nids != null) {
            xNids = ",\"nids\":" + nids;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var n=API.notes.get({\"offset\":" + offset + ",\"count\":" + limit + xNoteUid + xNids + "});" + " return [n[0],n@.nid,n@.title,n@.date,n@.ncom,n@.uid,API.getProfiles({\"uids\":n@.uid,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "22");
    }

    /**
     * The nid fragment has no leading comma because it opens the object literal, and owner_id
     * follows with its own comma. nid 5 and owner 9 give {"nid":5,"owner_id":9}.
     */
    public final void getNoteById(String nid, String resourceId, ApiListener listener) {
        String xResId = "";
        if (resourceId != null) {
            xResId = ",\"owner_id\":" + resourceId;
        }
        String xNid = "";
        if (nid != null) {
            xNid = "\"nid\":" + nid;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var n=API.notes.getById({" + xNid + xResId + "});" + " return [n.id,n.title,n.text,n.date,n.ncom,n.user_id,API.getProfiles({\"uids\":n.user_id,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "23");
    }

    /**
     * Uses the same reply layout as getNotes, read from notes.getFriendsNotes through its id and
     * user_id fields.
     */
    public final void getFriendsNotes(int limit, int offset, ApiListener listener) {
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var n=API.notes.getFriendsNotes({\"offset\":" + offset + ",\"count\":" + limit + "});" + " return [n[0],n@.id,n@.title,n@.date,n@.ncom,n@.user_id,API.getProfiles({\"uids\":n@.user_id,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "24");
    }

    /**
     * privacy values are always sent, even when zero. Title and text are optional.
     */
    public final void addNote(String title, String content, int privacyPrivate, int privacyPrivateComments, ApiListener listener) {
        String method = "notes.add";
        Hashtable table = new Hashtable();
        if (title != null) {
            table.put("title", title);
        }
        if (content != null) {
            table.put("text", content);
        }
        table.put("privacy", privacyPrivate + "");
        table.put("comment_privacy", privacyPrivateComments + "");
        this.callApi(method, table, listener, "25");
    }

    /**
     * nid names the note to change. Title and text are sent only when non-null, and both privacy
     * values are always sent.
     */
    public final void editNote(String id, String title, String content, int privacyPrivate, int privacyPrivateComments, ApiListener listener) {
        String method = "notes.edit";
        Hashtable table = new Hashtable();
        if (title != null) {
            table.put("title", title);
        }
        if (id != null) {
            table.put("nid", id);
        }
        if (content != null) {
            table.put("text", content);
        }
        table.put("privacy", privacyPrivate + "");
        table.put("comment_privacy", privacyPrivateComments + "");
        this.callApi(method, table, listener, "26");
    }

    public final void deleteNote(String id, ApiListener listener) {
        String method = "notes.delete";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("nid", id);
        }
        this.callApi(method, table, listener, "27");
    }

    /**
     * Comments are requested with sort 1 and returned together with the commenters' profiles.
     */
    public final void getNoteComments(String noteId, String uid, int limit, int offset, ApiListener listener) {
        String xUid = "";
        if (uid != null) {
            xUid = ",\"owner_id\":" + uid;
        }
        String noteUid = "";
        if (noteId != null) {
            noteUid = ",\"nid\":" + noteId;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var n=API.notes.getComments({\"offset\":" + offset + ",\"count\":" + limit + ",\"sort\":" + 1 + xUid + noteUid + "});" + " return [n,API.getProfiles({\"uids\":n@.uid,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "28");
    }

    /**
     * cid is sent as reply_to, so the new comment answers an existing one.
     */
    public final void createNoteComment(String noteId, String uid, String cid, String message, ApiListener listener) {
        String method = "notes.createComment";
        Hashtable table = new Hashtable();
        if (noteId != null) {
            table.put("nid", noteId);
        }
        if (uid != null) {
            table.put("owner_id", uid);
        }
        if (cid != null) {
            table.put("reply_to", cid);
        }
        if (message != null) {
            table.put("message", message);
        }
        this.callApi(method, table, listener, "29");
    }

    public final void deleteNoteComment(String cid, String uid, ApiListener listener) {
        String method = "notes.deleteComment";
        Hashtable table = new Hashtable();
        if (cid != null) {
            table.put("cid", cid);
        }
        if (uid != null) {
            table.put("owner_id", uid);
        }
        this.callApi(method, table, listener, "31");
    }

    public final void restoreNoteComment(String cid, String uid, ApiListener listener) {
        String method = "notes.restoreComment";
        Hashtable table = new Hashtable();
        if (cid != null) {
            table.put("cid", cid);
        }
        if (uid != null) {
            table.put("owner_id", uid);
        }
        this.callApi(method, table, listener, "32");
    }

    /**
     * Builds an execute script over messages.get and chooses the task id from the filter and the
     * direction.
     */
    public final void getMessages(boolean isIn, int filters, int previewLength, int limit, int offset, ApiListener listener) {
        String method = "execute";
        Hashtable table = new Hashtable();
        // out is 0 for received messages and 1 for sent ones.
        int isOut = 0;
        if (!isIn) {
            isOut = 1;
        }
        String xFilters = "";
        // A filters value of -1 means no filter. Any other value is sent as filters.
        if (filters != -1) {
            xFilters = ",\"filters\":" + filters;
        }
		table.put("code", "var m=API.messages.get({\"out\":" + isOut + ",\"offset\":" + offset + ",\"count\":" + limit + xFilters + ",\"preview_length\":" + previewLength + "});" + " return [m,API.getProfiles({\"uids\":m@.uid,\"fields\":\"first_name,last_name,uid\"})];");
        String method2 = null;
        // filters 1 uses "3.1" in either direction. Otherwise received messages use "3.2" and sent
        // ones "3.3". The last branch always holds when it is reached, so the task id is never
        // null.
        if (filters == 1) {
            method2 = "3.1";
        } else if (isIn) {
            method2 = "3.2";
        } else if (!isIn) {
            method2 = "3.3";
        }
        this.callApi(method, table, listener, method2);
    }

    /**
     * id and ids may be combined. preview_length is always sent.
     */
    public final void getMessagesById(String id, String ids, int previewLength, ApiListener listener) {
        String method = "messages.getById";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("mid", id);
        }
        if (ids != null) {
            table.put("mids", ids);
        }
        table.put("preview_length", previewLength + "");
        this.callApi(method, table, listener, "REQUEST_GET_MESSAGE_BY_ID");
    }

    /**
     * Either uid or chatId selects the conversation. Profiles are fetched for the from_id of each
     * message.
     */
    public final void getChatHistory(String uid, String chatId, int limit, int offset, ApiListener listener) {
        String xUid = "";
        if (uid != null) {
            xUid = ",\"uid\":" + uid;
        }
        String xChatId = "";
        if (chatId != null) {
            xChatId = ",\"chat_id\":" + chatId;
        }
        String profiles = " return [m,API.getProfiles({\"uids\":m@.from_id,\"fields\":\"first_name,last_name,uid\"})];";
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.messages.getHistory({\"offset\":" + offset + ",\"count\":" + limit + xUid + xChatId + "});" + profiles);
        this.callApi(method, table, listener, "3.4");
    }

    /**
     * The reply is [dialogs, profiles], with the profiles taken from each dialog's uid.
     */
    public final void getDialogs(int previewLength, int limit, int offset, ApiListener listener) {
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.messages.getDialogs({\"offset\":" + offset + ",\"count\":" + limit + ",\"preview_length\":" + previewLength + "});" + " return [m,API.getProfiles({\"uids\":m@.uid,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "REQUEST_GET_DIALOGS");
    }

    public final void markMessagesAsRead(String messageId, ApiListener listener) {
        String method = "messages.markAsRead";
        Hashtable table = new Hashtable();
        if (messageId != null) {
            table.put("mids", messageId);
        }
        this.callApi(method, table, listener, "5");
    }

    /**
     * type is always sent. As in postToWall, an empty message is dropped, so a message can carry
     * only attachments or forwarded messages.
     */
    public final void sendMessage(String uid, String chatId, String message, String photo, String forwardMessages, String title, int type, ApiListener listener) {
        String method = "messages.send";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (chatId != null) {
            table.put("chat_id", chatId);
        }
        if (message != null && message.length() > 0) {
            table.put("message", message);
        }
        if (photo != null) {
            table.put("attachment", photo);
        }
        if (forwardMessages != null) {
            table.put("forward_messages", forwardMessages);
        }
        if (title != null) {
            table.put("title", title);
        }
        table.put("type", type + "");
        this.callApi(method, table, listener, "8");
    }

    public final void deleteMessage(String messageId, ApiListener listener) {
        String method = "messages.delete";
        Hashtable table = new Hashtable();
        if (messageId != null) {
            table.put("mid", messageId);
        }
        this.callApi(method, table, listener, "9");
    }

    /**
     * An offset or limit of -1 leaves that parameter out.
     */
    public final void deleteDialog(String uid, String chatId, int offset, int limit, ApiListener listener) {
        String method = "messages.deleteDialog";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (chatId != null) {
            table.put("chat_id", chatId);
        }
        if (offset != -1) {
            table.put("offset", offset + "");
        }
        if (limit != -1) {
            table.put("limit", limit + "");
        }
        this.callApi(method, table, listener, "REQUEST_DELETE_DIALOG");
    }

    public final void restoreMessage(String messageId, ApiListener listener) {
        String method = "messages.restore";
        Hashtable table = new Hashtable();
        if (messageId != null) {
            table.put("mid", messageId);
        }
        this.callApi(method, table, listener, "10");
    }

    /**
     * The query sits inside a quoted script string, so it goes through escapeScriptString first.
     * The script then loads the found messages again by id with the preview length and adds the
     * senders' profiles.
     */
    public final void searchMessages(String query, int count, int offset, int previewLength, ApiListener listener) {
        String xQuery = "";
        if (query != null) {
            xQuery = ",\"q\":\"" + escapeScriptString(query) + "\"";
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.messages.search({\"offset\":" + offset + ",\"count\":" + count + xQuery + "});" + " return [API.messages.getById({\"mids\":m@.mid,\"preview_length\":" + previewLength + "}),API.getProfiles({\"uids\":m@.uid,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "11");
    }

    /**
     * Puts a backslash before each double quote and each backslash, so a"b\c becomes a\"b\\c.
     * Other characters pass unchanged. s must not be null.
     */
    private static String escapeScriptString(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * fields, uids and nameCase are optional. nameCase is sent as name_case.
     */
    public final void getProfiles(String uids, String fields, String nameCase, ApiListener listener) {
        String method = "getProfiles";
        Hashtable table = new Hashtable();
        if (fields != null) {
            table.put("fields", fields);
        }
        if (uids != null) {
            table.put("uids", uids);
        }
        if (nameCase != null) {
            table.put("name_case", nameCase);
        }
        this.callApi(method, table, listener, "4");
    }

    /**
     * Uses getProfiles with a fixed field list, so the reply carries the counters, city and
     * country of each profile.
     */
    public final void getUserCounters(String uids, ApiListener listener) {
        String method = "getProfiles";
        Hashtable table = new Hashtable();
        table.put("fields", "uid,counters,city,country");
        if (uids != null) {
            table.put("uids", uids);
        }
        this.callApi(method, table, listener, "REQUEST_GET_USER_COUNTERS");
    }

    /**
     * queryString must be non-null, because Hashtable rejects null values. from and to are sent as
     * given.
     */
    public final void quickSearch(String queryString, int from, int to, ApiListener listener) {
        Hashtable hashTable = new Hashtable();
        hashTable.put("act", "quick_search");
        hashTable.put("q", queryString);
        hashTable.put("from", from+"");
        hashTable.put("to", to+"");
        hashTable.put("sid", this.userApiSid != null ? this.userApiSid : "-1");
        this.sendGetRequest("http://userapi.com/data", hashTable, listener, "USERAPI_QUICK_SEARCH");
    }

    /**
     * One execute call returns eight entries in a fixed order: the full profile, the name in five
     * name_case forms, then the city and country looked up from the profile's ids.
     */
    public final void getFullProfiles(String id, ApiListener listener) {

        String genConst = "var gen=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"gen\"});";
        String datConst = "var dat=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"dat\"});";
        String accConst = "var acc=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"acc\"});";
        String insConst = "var ins=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"ins\"});";
        String ablConst = "var abl=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"abl\"});";
        // city and country read p, so their lines must come after p is assigned in the script.
        String cityConst = "var city=API." + "places.getCityById" + "({\"cids\":p@.city});";
        String countryConst = "var country=API." + "places.getCountryById" + "({\"cids\":p@.country});";
        // The positions in arr are the reply layout, so reordering them shifts every entry the
        // listener receives.
        String arrConst = "var arr=[p,gen,dat,acc,ins,abl,city,country];";
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var p=API." + "getProfiles" + "({\"fields\":\"uid,first_name,last_name,nickname,domain,sex,bdate,city,country,timezone,photo,photo_medium,photo_big,has_mobile,rate,contacts,education,online,counters,photo_rec\",\"uids\":" + id + "});" + genConst + datConst + accConst + insConst + ablConst + cityConst + countryConst + arrConst + "return arr;");
        this.callApi(method, table, listener, "REQUEST_GET_PROFILES_FULL");
    }

    /**
     * Like getFullProfiles but with fewer fields and no city or country lookup, so the reply has
     * six entries.
     */
    public final void getShortProfiles(String id, ApiListener listener) {

        String iConst = "var p=API." + "getProfiles" + "({\"fields\":\"uid,first_name,counters,last_name,sex,bdate,city,country,timezone\",\"uids\":" + id + "});";
        String genConst = "var gen=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"gen\"});";
        String datConst = "var dat=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"dat\"});";
        String accConst = "var acc=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"acc\"});";
        String insConst = "var ins=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"ins\"});";
        String ablConst = "var abl=API." + "getProfiles" + "({\"uids\":" + id + ",\"name_case\":\"abl\"});";
        String arrConst = "var arr=[p,gen,dat,acc,ins,abl];";
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", iConst + genConst + datConst + accConst + insConst + ablConst + arrConst + "return arr;");
        this.callApi(method, table, listener, "REQUEST_GET_PROFILES_SHORT");
    }

    /**
     * offset and count are always sent. uid, fields and lid are optional.
     */
    public final void getFriends(String uid, String fields, String lid, int count, int offset, ApiListener listener) {
        String method = "friends.get";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (fields != null) {
            table.put("fields", fields);
        }
        if (lid != null) {
            table.put("lid", lid);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "6");
    }

    /**
     * The script returns only the profiles of the requesting users, not the raw id list.
     */
    public final void getFriendRequests(int limit, int offset, ApiListener listener) {
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.friends.getRequests({\"offset\":" + offset + ",\"count\":" + limit + "});" + " return API.getProfiles({\"uids\":m,\"fields\":\"first_name,last_name,online,uid\"});");
        this.callApi(method, table, listener, "REQUEST_GET_FRIENDS_REQUESTS");
    }

    public final void addFriend(String uid, String text, ApiListener listener) {
        String method = "friends.add";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        // A text of 500 characters or more is dropped silently, and the request itself still goes
        // out.
        if (text != null && text.length() < 500) {
            table.put("text", text);
        }
        this.callApi(method, table, listener, "REQUEST_ADD_FRIEND");
    }

    public final void deleteFriend(String uid, ApiListener listener) {
        String method = "friends.delete";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        this.callApi(method, table, listener, "REQUEST_DELETE_FRIEND");
    }

    /**
     * Sends only the standard fields, under task id "7.2".
     */
    public final void getFriendLists(ApiListener listener) {
        this.callApi("friends.getLists", null, listener, "7.2");
    }

    public final void getOnlineFriends(String uid, ApiListener listener) {
        String method = "friends.getOnline";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        this.callApi(method, table, listener, "7");
    }

    public final void getMutualFriends(String targetUid, ApiListener listener) {
        String method = "friends.getMutual";
        Hashtable table = new Hashtable();
        if (targetUid != null) {
            table.put("target_uid", targetUid);
        }
        this.callApi(method, table, listener, "7.1");
    }

    /**
     * id is sent as oid. offset and count are always included.
     */
    public final void getDocs(String id, int count, int offset, ApiListener listener) {
        String method = "docs.get";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("oid", id);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "REQUEST_GET_DOCUMENTS");
    }

    public final void getDocsUploadServer(ApiListener listener) {
        this.callApi("docs.getUploadServer", null, listener, "REQUEST_GET_DOCUMENTS_UPLOAD_SERVER");
    }

    public final void saveDoc(String file, ApiListener listener) {
        String method = "docs.save";
        Hashtable table = new Hashtable();
        if (file != null) {
            table.put("file", file);
        }
        this.callApi(method, table, listener, "REQUEST_SAVE_DOCUMENT");
    }

    public final void deleteDoc(String docId, String ownerUid, ApiListener listener) {
        String method = "docs.delete";
        Hashtable table = new Hashtable();
        if (docId != null) {
            table.put("did", docId);
        }
        if (ownerUid != null) {
            table.put("oid", ownerUid);
        }
        this.callApi(method, table, listener, "REQUEST_REMOVE_DOCUMENT");
    }

    /**
     * Downloads url into the given file through a RequestCache, so the reply passes through this
     * client. shouldRetry answers true for task id "REQUEST_SAVE_FILE".
     */
    public final void downloadFile(String url, UserInfo file, ApiListener listener) {
        if (url != null && file != null) {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.method = "GET";
            httpRequest.file = file;
            httpRequest.url = url;
            if (this.cookie != null) {
                httpRequest.addHeader("Cookie", this.cookie);
            }
            RequestCache cacheRequest = new RequestCache(httpRequest, this, "REQUEST_SAVE_FILE", listener);
            cacheRequest.retryDelay = 5;
            NetworkThread.getInstance().addJob(cacheRequest);
            // The early return keeps the error branch below for calls that lack url or file.
            return;
        }
        if (listener != null) {
            // A missing url or file is reported at once, without any network job. A null listener
            // means the failure is not reported.
            listener.onError("REQUEST_SAVE_FILE", new FacebookError(Localizer.translate("File(s) download error"), null, null));
        }
    }

    /**
     * filter is optional and quoted. type is always quoted, while likeUid and likeId go in as bare
     * values. The reply is [count, profiles].
     */
    public final void getLikes(String likeUid, String type, String likeId, String filter, int offset, int pageSize, ApiListener listener) {
        String method = "execute";
        Hashtable table = new Hashtable();
        String xFilter = "";
        if (filter != null) {
            xFilter = ",\"filter\":\"" + filter + "\"";
        }
        table.put("code", "var m=API.likes.getList({\"owner_id\":" + likeUid + ",\"offset\":" + offset + ",\"count\":" + pageSize + xFilter + ",\"type\":" + "\"" + type + "\"" + ",\"item_id\":" + likeId + "});" + " return [m.count,API.getProfiles({\"uids\":m.users,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "REQUEST_GET_LIKES");
    }

    /**
     * uid is sent as gid and pageVersion as mid. Each argument is optional.
     */
    public final void getPages(String id, String title, String uid, String pageVersion, String flag, ApiListener listener) {
        String method = "pages.get";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("pid", id);
        }
        if (title != null) {
            table.put("title", title);
        }
        if (uid != null) {
            table.put("gid", uid);
        }
        if (pageVersion != null) {
            table.put("mid", pageVersion);
        }
        if (flag != null) {
            table.put("need_html", flag);
        }
        this.callApi(method, table, listener, "REQUEST_GET_PAGES");
    }

    public final void getPagesTitles(String id, ApiListener listener) {
        String method = "pages.getTitles";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("gid", id);
        }
        this.callApi(method, table, listener, "REQUEST_GET_PAGES_TITLES");
    }

    /**
     * size is sent as width. offset and count are always included.
     */
    public final void getVideos(String vids, String uid, String gid, String size, int count, int offset, ApiListener listener) {
        String method = "video.get";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (gid != null) {
            table.put("gid", gid);
        }
        if (vids != null) {
            table.put("videos", vids);
        }
        if (size != null) {
            table.put("width", size);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "REQUEST_GET_VIDEO");
    }

    public final void getVideoTags(String uid, String id, ApiListener listener) {
        String method = "video.getTags";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("owner_id", uid);
        }
        if (id != null) {
            table.put("vid", id);
        }
        this.callApi(method, table, listener, "REQUEST_GET_VIDEO_TAGS");
    }

    public final void addVideo(String vid, String oid, ApiListener listener) {
        String method = "video.add";
        Hashtable table = new Hashtable();
        if (vid != null) {
            table.put("vid", vid);
        }
        if (oid != null) {
            table.put("oid", oid);
        }
        this.callApi(method, table, listener, "REQUEST_ADD_VIDEO");
    }

    public final void deleteVideo(String id, String oid, ApiListener listener) {
        String method = "video.delete";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("vid", id);
        }
        if (oid != null) {
            table.put("oid", oid);
        }
        this.callApi(method, table, listener, "REQUEST_DELETE_VIDEO");
    }

    /**
     * sort true sends "1" and false sends "0". hd is added only when set.
     */
    public final void searchVideos(String query, boolean sort, boolean hd, int count, int offset, ApiListener listener) {
        String method = "video.search";
        Hashtable table = new Hashtable();
        if (query != null) {
            table.put("q", query);
        }
        if (sort) {
            table.put("sort", "1");
        } else {
            table.put("sort", "0");
        }
        if (hd) {
            table.put("hd", "1");
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "REQUEST_SEARCH_VIDEO");
    }

    public final void getUserVideos(String uid, int count, int offset, ApiListener listener) {
        String method = "video.getUserVideos";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "REQUEST_GET_USER_VIDEOS");
    }

    public final void getVideoComments(String vid, String ownerId, int count, int offset, ApiListener listener) {
        String xOwnerId = "";
        if (ownerId != null) {
            xOwnerId = ",\"owner_id\":" + ownerId;
        }
        String xVid = "";
        if (vid != null) {
            xVid = ",\"vid\":" + vid;
        }
        String method = "execute";
        Hashtable table = new Hashtable();
        table.put("code", "var m=API.video.getComments({\"offset\":" + offset + ",\"count\":" + count + xOwnerId + xVid + "});" + " return [m,API.getProfiles({\"uids\":m@.from_id,\"fields\":\"first_name,last_name,uid\"})];");
        this.callApi(method, table, listener, "REQUEST_GET_VIDEO_COMMENTS");
    }

    public final void createVideoComment(String vid, String ownerId, String message, ApiListener listener) {
        String method = "video.createComment";
        Hashtable table = new Hashtable();
        if (vid != null) {
            table.put("vid", vid);
        }
        if (ownerId != null) {
            table.put("owner_id", ownerId);
        }
        if (message != null) {
            table.put("message", message);
        }
        this.callApi(method, table, listener, "REQUEST_VIDEO_CREATE_COMMENT");
    }

    public final void deleteVideoComment(String ownerId, String cid, ApiListener listener) {
        String method = "video.deleteComment";
        Hashtable table = new Hashtable();
        if (cid != null) {
            table.put("cid", cid);
        }
        if (ownerId != null) {
            table.put("owner_id", ownerId);
        }
        this.callApi(method, table, listener, "REQUEST_DELETE_VIDEO_COMMENT");
    }

    /**
     * needUser adds need_user=1. ids are sent as aids and albumId as album_id.
     */
    public final void getAudios(String uid, String gid, String albumId, String ids, boolean needUser, int count, int offset, ApiListener listener) {
        String method = "audio.get";
        Hashtable table = new Hashtable();
        if (needUser) {
            table.put("need_user", "1");
        }
        if (uid != null) {
            table.put("uid", uid);
        }
        if (gid != null) {
            table.put("gid", gid);
        }
        if (ids != null) {
            table.put("aids", ids);
        }
        if (albumId != null) {
            table.put("album_id", albumId);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "12");
    }

    public final void getAudioAlbums(String uid, String gid, int count, int offset, ApiListener listener) {
        String method = "audio.getAlbums";
        Hashtable table = new Hashtable();
        if (uid != null) {
            table.put("uid", uid);
        }
        if (gid != null) {
            table.put("gid", gid);
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "REQUEST_GET_AUDIO_ALBUMS");
    }

    public final void getAudioById(String audios, ApiListener listener) {
        String method = "audio.getById";
        Hashtable table = new Hashtable();
        if (audios != null) {
            table.put("audios", audios);
        }
        this.callApi(method, table, listener, "14");
    }

    /**
     * Unlike searchVideos, sort true sends "0" and false sends "1", and lyrics is always sent.
     * query must be non-null, because Hashtable rejects null values.
     */
    public final void searchAudios(String query, boolean sort, boolean lyrics, int count, int offset, ApiListener listener) {
        String method = "audio.search";
        Hashtable table = new Hashtable();
        table.put("q", query);
        if (sort) {
            table.put("sort", "0");
        } else {
            table.put("sort", "1");
        }
        if (lyrics) {
            table.put("lyrics", "1");
        } else {
            table.put("lyrics", "0");
        }
        table.put("offset", offset + "");
        table.put("count", count + "");
        this.callApi(method, table, listener, "15");
    }

    public final void deleteAudio(String id, String oid, ApiListener listener) {
        String method = "audio.delete";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("aid", id);
        }
        if (oid != null) {
            table.put("oid", oid);
        }
        this.callApi(method, table, listener, "16");
    }

    public final void restoreAudio(String id, String oid, ApiListener listener) {
        String method = "audio.restore";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("aid", id);
        }
        if (oid != null) {
            table.put("oid", oid);
        }
        this.callApi(method, table, listener, "17");
    }

    public final void addAudio(String id, String oid, String gid, ApiListener listener) {
        String method = "audio.add";
        Hashtable table = new Hashtable();
        if (id != null) {
            table.put("aid", id);
        }
        if (oid != null) {
            table.put("oid", oid);
        }
        if (gid != null) {
            table.put("gid", gid);
        }
        this.callApi(method, table, listener, "18");
    }

    /**
     * The scheme follows the useHttps setting. login and password go in as the email and pass
     * query values.
     */
    public final String buildLoginUrl(String login, String password) {
        return (AppSettings.getInstance().useHttps ? "https" : "http") + "://login.vk.com/?act=login&to=&from_host=m.vk.com&pda=1&email=" + login + "&pass=" + password;
    }

    public final String getAuthPageUrl() {
        return "http://vk.com/login.php?app=YOUR_APP_ID&layout=touch&type=browser&settings=408798";
    }

    /**
     * Every API method goes to one endpoint. The method name travels in the form body, so the
     * argument does not affect the address.
     */
    private String getApiUrl(String method) {
        return "http://" + "api.vkontakte.ru" + "/" + "api.php";
    }

    public static final String buildUrl(String url, Hashtable params) {
        // With null params the url comes back unchanged. onItemChange relies on this when it
        // resends a captcha URL that already holds its query.
        if (params == null) {
            return url;
        }
        String s = "";
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) params.get(key);
            if (s.length() > 0) {
                s = s + "&";
            }
            // Every key and value must be a String, or the cast above fails.
            s = s + (UrlCodec.urlEncode(key) + "=" + UrlCodec.urlEncode(value));
        }
        return url + "?" + s;
    }

    /**
     * Hashes the UTF-8 bytes of text with HashDigest and returns the digest as hex. If UTF-8 is
     * unsupported, it falls back to the platform default encoding.
     */
    public static final String computeDigest(String text) {
        String s = null;
        byte[] byteArray;
        try {
            byteArray = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            byteArray = text.getBytes();
        }
        final HashDigest hashDigest = new HashDigest(byteArray);
        final byte[] digest = hashDigest.digest();
        s = HashDigest.toHex(digest);
        return s;
    }

    // Request signature: digest over mid, the sorted key=value pairs and the session secret
    private String computeSignature(String method, Hashtable params) {
        // Starting with mid means the same parameters give different signatures for different
        // users.
        StringBuffer sb = new StringBuffer();
        sb.append(this.mid);
        final Enumeration keys = params.keys();
        final Vector elements = new Vector<String>();
        while (keys.hasMoreElements()) {
            elements.addElement((String)keys.nextElement());
        }
        // Hashtable keys come in no fixed order, so they are copied into an array and sorted to
        // give a repeatable string.
        final String[] array = new String[elements.size()];
        elements.copyInto(array);
        TextUtils.sortIgnoreCase(array);
        for (int i = 0; i < array.length; ++i) {
            final Object value = params.get(array[i]);
            // Only String values are signed. Entries of other types add nothing to the text.
            if (value instanceof String) {
                sb.append(array[i]);
                sb.append("=");
                sb.append(value);
            }
        }
        // For mid 1, params {v=3.0, format=json} and secret s, the digested text is
        // "1format=jsonv=3.0s".
        sb.append(this.secret);
        return computeDigest(sb.toString());
    }

    /**
     * Every signed API call passes through here. It adds the standard fields, signs them, adds sig
     * and sid, and queues a form POST whose reply returns through this client under taskId.
     */
    private void callApi(String method, Hashtable params, ApiListener responseListener, String taskId) {
        String url = getApiUrl(method);
        if (params == null) {
            // A null table is replaced, so methods with no arguments can pass null.
            params = new Hashtable();
        }
        params.put("api_id", "YOUR_APP_ID");
        params.put("method", method);
        params.put("v", "3.0");
        params.put("format", "json");
        // The signature is computed before sig and sid are added, so neither is part of the signed
        // text. Adding them earlier would change the digest.
        String sig = computeSignature(method, params);
        params.put("sig", sig);
        // sid must be non-null here, because Hashtable rejects null values, so signed calls need a
        // session.
        params.put("sid", this.sid);
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "POST";
        httpRequest.url = url;
        httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
        httpRequest.body = encodeParams(params);
        RequestCache cacheRequest = new RequestCache(httpRequest, this, taskId, responseListener);
        cacheRequest.retryDelay = 5;
        // The whole table, sig and sid included, is kept on the job. onItemChange rebuilds a
        // captcha retry from it after dropping the standard fields.
        cacheRequest.cache = params;
        NetworkThread.getInstance().addJob(cacheRequest);
    }

    /**
     * Uses the same key=value&... encoding as buildUrl without the address, turned into bytes with
     * the platform default encoding.
     */
    public final byte[] encodeParams(Hashtable params) {
        String s = "";
        Enumeration keys = params.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)params.get(key);
            if (s.length() > 0) {
                s = s + "&";
            }
            s = s + (UrlCodec.urlEncode(key) + "=" + UrlCodec.urlEncode(value));
        }
        return s.getBytes();
    }

    /**
     * These are the six fields callApi adds itself. A captcha retry leaves them out, so callApi
     * can add fresh ones and sign again.
     */
    private boolean isApiParam(String key) {
        return key.equals("api_id") || key.equals("method") || key.equals("v") || key.equals("format") || key.equals("sig") || key.equals("sid");
    }

    /**
     * Stores the base address in key and the parameters in cache, so onFailure can rebuild the
     * same request with a new userapi sid.
     */
    private void sendGetRequest(String url, Hashtable params, ApiListener responseListener, String taskId) {
        HttpRequest httpRequest = new HttpRequest();
        String value = buildUrl(url, params);
        httpRequest.method = "GET";
        httpRequest.url = value;
        RequestCache cacheRequest = new RequestCache(httpRequest, this, taskId, responseListener);
        cacheRequest.retryDelay = 5;
        cacheRequest.key = url;
        cacheRequest.cache = params;
        NetworkThread.getInstance().addJob(cacheRequest);
    }

    /**
     * Sends one file as multipart/form-data: an opening delimiter, the part headers, the file
     * bytes and a closing delimiter, all built in memory before the job is queued.
     */
    public final void uploadFile(String url, UserInfo file, String name, String taskName, ApiListener responseListener) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "POST";
        httpRequest.url = url;
        httpRequest.addHeader("Content-Type", getMultipartContentType());
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            outputStream.write(getMultipartHeader().getBytes());
            // The file name in the part is the text after the last '/' (char 47), so "a/b/c.jpg"
            // gives "c.jpg". A name without '/' is used whole, because lastIndexOf returns -1.
            final String s = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.name.substring(file.name.lastIndexOf(47)+1) + "\"\r\n";
            final String s2 = "Content-Type: " + Theme.getMimeType(file.name) + "\r\n\r\n";
            outputStream.write(s.getBytes());
            outputStream.write(s2.getBytes());
            outputStream.write(readFileData(file));
            outputStream.write(getMultipartFooter().getBytes());
            httpRequest.body = outputStream.toByteArray();
        } catch (Exception ex) {
            // Any failure while building the body is logged, and the job is still queued.
            Log.error("postFile error: ", ex);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex2) {
                }
            }
        }
        final RequestCache cacheRequest = new RequestCache(httpRequest, this, taskName, responseListener);
        cacheRequest.retryDelay = 5;
        // No parameter cache is kept, so onItemChange finds no fields to copy if an upload needs a
        // captcha.
        cacheRequest.cache = null;
        NetworkThread.getInstance().addJob(cacheRequest);
    }

    /**
     * Reads the whole file named by photoUrl into memory. Returns null when opening or reading
     * fails.
     */
    private byte[] readFileData(UserInfo file) {
        byte[] byteArray = null;
        Connection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
                String s = "file://localhost/" + file.photoUrl;
                Log.info("filepath: " + s);
                // Mode 1 is Connector.READ.
                FileConnection fileConnection = (FileConnection) Connector.open(s, 1);
                connection = fileConnection;
                inputStream = fileConnection.openInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] data = new byte[512];
                int count;
                // Copies in 512-byte chunks until read returns -1 at the end of the file.
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }
                byteArray = outputStream.toByteArray();
                // The finally block still closes the streams and the connection before this value
                // reaches the caller.
                return byteArray;
        } catch (Exception ex) {
            Log.error("getFileData", ex);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ex) {
                }
            }
        }
        return byteArray;
    }

    /**
     * The boundary here must match the delimiter lines below. Each delimiter is two hyphens plus
     * this boundary, and the footer adds two more hyphens to close the body, so changing one of
     * these four strings means changing them all.
     */
    private String getMultipartContentType() {
        return "multipart/form-data; boundary=-----Q233UA9dhQgP7128Nht6ThsjJkK223-----";
    }

    /**
     * The closing delimiter starts with CRLF, so it begins on its own line after the file bytes.
     */
    private String getMultipartFooter() {
        return "\r\n-------Q233UA9dhQgP7128Nht6ThsjJkK223-------\r\n";
    }

    private String getMultipartHeader() {
        return "-------Q233UA9dhQgP7128Nht6ThsjJkK223-----\r\n";
    }

    /**
     * The delimiter between parts. Its leading CRLF ends the previous part's data.
     */
    private String getMultipartSeparator() {
        return "\r\n-------Q233UA9dhQgP7128Nht6ThsjJkK223-----\r\n";
    }

    /**
     * Builds a multipart form with one part per non-null file. Field names get a 1-based suffix
     * that counts every slot, so files [a, null, c] under name "file" produce parts file1 and
     * file3.
     */
    public final void uploadFiles(String url, UserInfo[] file, String name, String taskName, ApiListener responseListener) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.method = "POST";
        httpRequest.url = url;
        httpRequest.addHeader("Content-Type", getMultipartContentType());
        ByteArrayOutputStream outputStream = null;
        try {
            // With a null array or a null name the body is empty, but the job is still queued.
            if (file != null && name != null) {
                outputStream = new ByteArrayOutputStream();
                int n = 0;
                int n2 = 1;
                while (n < file.length) {
                    if (file[n] != null) {
                        // Only the part at index 0 opens with the plain delimiter. Later parts use
                        // the separator, which also ends the previous part's data.
                        if (n == 0) {
                            outputStream.write(getMultipartHeader().getBytes());
                        } else {
                            outputStream.write(getMultipartSeparator().getBytes());
                        }
                        final String s = "Content-Disposition: form-data; name=\"" + name + n2 + "\"; filename=\"" + file[n].name.substring(file[n].name.lastIndexOf(47)+1) + "\"\r\n";
                        final String s2 = "Content-Type: " + Theme.getMimeType(file[n].name) + "\r\n\r\n";
                        outputStream.write(s.getBytes());
                        outputStream.write(s2.getBytes());
                        outputStream.write(readFileData(file[n]));
                    }
                    ++n;
                    ++n2;
                }
                outputStream.write(getMultipartFooter().getBytes());
                httpRequest.body = outputStream.toByteArray();
            } else {
                httpRequest.body = "".getBytes();
            }
        } catch (Exception ex) {
            // A failure partway through leaves the body unset, and the job below is still queued.
            Log.error("postFiles error: ", ex);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex2) {
                }
            }
        }
        final RequestCache cacheRequest = new RequestCache(httpRequest, this, taskName, responseListener);
        cacheRequest.retryDelay = 5;
        cacheRequest.cache = null;
        NetworkThread.getInstance().addJob(cacheRequest);
    }

    public final void setUserApiSid(String sid) {
        this.userApiSid = sid;
        // The log shows only whether a sid is set, never its value.
        Log.info("sid_userApi: " + (this.userApiSid != null ? "set" : "null"));
    }

    /**
     * Replaces the signed-API session used by computeSignature and callApi. It then clears the
     * network layer's cookies, so none from an earlier session are sent.
     */
    public final void setSession(String sid, String secret, String mid, String expireDate) {
        this.sid = sid;
        this.secret = secret;
        this.mid = mid;
        final String s = "new session started:\tmid=" + mid + "\texpire=" + expireDate;
        Log.info(s);
        NetworkThread.getInstance().clearCookies();
    }

    /**
     * Starts the periodic userapi history poll at the configured interval when the setting is on
     * and a session exists. In every other case it stops any running poll.
     */
    public final void keepAlive() {
        if (AppSettings.getInstance().keepAlive && this.isLoggedIn()) {
            final HttpRequest httpRequest = new HttpRequest();
            httpRequest.url = "http://userapi.com/data?act=history&id=" + this.mid + "&sid=" + this.userApiSid;
            httpRequest.method = "GET";
            final HttpTask httpTask = new HttpTask(httpRequest, null, "REQUEST_KEEP_ALIVE");
            httpTask.retryDelay = 0;
            NetworkThread.getInstance().startKeepAlive(httpTask, AppSettings.getInstance().pollInterval);
            return;
        }
        NetworkThread.getInstance().stopKeepAlive();
    }

    /**
     * Drops every session value and the profile, then shuts down the network thread. isLoggedIn
     * returns false afterwards.
     */
    public final void logout() {
        this.sid = null;
        this.secret = null;
        this.mid = null;
        this.sessionJson = null;
        this.userApiSid = null;
        this.cookie = null;
        this.settings = null;
        NetworkThread.getInstance().shutdown();
        Log.info("killSession");
    }

    /**
     * Reads expire, mid or id, secret and sid from JSON text. id is checked after mid, so id wins
     * when both are present.
     */
    public final void parseSessionFromQuery(String session) {
        this.sessionJson = session;
        String expireDate = null;
        String mid = null;
        String secret = null;
        String sid = null;
        try {
            final JsonBuilder data = new JsonBuilder(this.sessionJson);
            if (data.has("expire")) {
                expireDate = data.getString("expire");
            }
            if (data.has("mid")) {
                mid = data.getString("mid");
            }
            if (data.has("id")) {
                mid = data.getString("id");
            }
            if (data.has("secret")) {
                secret = data.getString("secret");
            }
            if (data.has("sid")) {
                sid = data.getString("sid");
            }
        } catch (Exception ex) {
        }
        // A parse error above is swallowed, and setSession still runs with whatever was read. If
        // that is all null, the client is left logged out.
        this.setSession(sid, secret, mid, expireDate);
    }

    /**
     * Expects the session under a "response" key, for example {"response":{"sid":"a","mid":"1"}}.
     * The inner value is read as text and parsed again. Errors propagate, so setSession does not
     * run when parsing fails.
     */
    public final void parseSessionResponse(String session) throws ApiException {
        this.sessionJson = session;
        String expireDate = null;
        String mid = null;
        String secret = null;
        String sid = null;
        JsonBuilder data;
        data = new JsonBuilder(this.sessionJson);
        data = new JsonBuilder(data.getString("response"));
        if (data.has("expire")) {
            expireDate = data.getString("expire");
        }
        if (data.has("mid")) {
            mid = data.getString("mid");
        }
        // id overrides mid when both are present.
        if (data.has("id")) {
            mid = data.getString("id");
        }
        if (data.has("secret")) {
            secret = data.getString("secret");
        }
        if (data.has("sid")) {
            sid = data.getString("sid");
        }
        this.setSession(sid, secret, mid, expireDate);
    }

    public final boolean isLoggedIn() {
        return this.sid != null;
    }

    /**
     * Looks for "#session=" and treats the URL-decoded rest of the text as session JSON, so
     * "x#session=abc" passes "abc" on. Returns true whenever the marker is found, even if parsing
     * fails. Returns false for null or for text without the marker.
     */
    public final boolean parseSessionFromJsonText(String body) {
        if (body == null) {
            return false;
        }
        final String token = "#session=";
        int begin = body.indexOf(token);
        if (begin != -1) {
            body = body.substring(begin + token.length());
            if (body != null) {
                Log.info("received session in json");
                body = UrlCodec.urlDecode(body);
                Log.info("converted session");
                try {
                    parseSessionFromQuery(body);
                } catch (Exception ex) {
                    Log.error("Error parsing session", ex);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the text contains "act=security_check". null gives false.
     */
    public final boolean isSecurityCheck(String body) {
        if (body != null) {
            final String token = "act=security_check";
            if (body.indexOf(token) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the old userapi sid and the cookies first, so the reply can set fresh ones.
     * handleHeaders reads the new sid when shouldRetry sees this task id.
     */
    public final void loginUserApi(String login, String password, ResponseListener responseListener) {
        setUserApiSid((String) null);
        NetworkThread.getInstance().clearCookies();
        String eLogin = UrlCodec.urlEncode(login);
        String ePass = UrlCodec.urlEncode(password);
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.url = (AppSettings.getInstance().useHttps ? "https" : "http") + "://login.userapi.com/auth?login=force&site=1&email=" + eLogin + "&pass=" + ePass;
        httpRequest.addHeader("Cookie", "remixchk=5; remixlang=0;");
        httpRequest.method = "GET";
        HttpTask httpTask = new HttpTask(httpRequest, responseListener, "USERAPI_LOGIN");
        NetworkThread.getInstance().addJob(httpTask);
    }

    /**
     * Resets the userapi sid, then scans header slots 0 to 99 until getHeaderFieldKey returns
     * null. The method returns false on every path.
     */
    public final boolean handleHeaders(HttpConnection connection) {
        getInstance().setUserApiSid((String)null);
        try {
            for (int i = 0; i < 100; ++i) {
                final String headerKey = connection.getHeaderFieldKey(i);
                if (headerKey == null) {
                    break;
                }
                // Header names are lowercased, so any capitalization matches.
                if (headerKey.toLowerCase().equals("set-cookie")) {
                    String headerField = connection.getHeaderField(i);
                    Log.info("set-cookie received");
                    int pwdPos = headerField.indexOf("remixpassword=");
                    int pwdPos2 = headerField.indexOf(";", pwdPos);
                    if (pwdPos != -1 && pwdPos2 != -1) {
                        headerField.substring(pwdPos + "remixpassword=".length(), pwdPos2);
                    }
                    int midPos = headerField.indexOf("remixmid=");
                    int midPos2 = headerField.indexOf(";", midPos);
                    if (midPos != -1 && midPos2 != -1) {
                        headerField.substring(midPos + "remixmid=".length(), midPos2);
                    }
                }
                else if (headerKey.toLowerCase().equals("location")) {
                    String loc = connection.getHeaderField(i);
                    // A Location header containing "sid=" sets the userapi sid to all the text
                    // after it, so ".../data?x=1&sid=abc" gives "abc".
                    int pos = loc.indexOf("sid=");
                    if (pos != -1) {
                        loc = loc.substring(pos + "sid=".length());
                        getInstance().setUserApiSid(loc);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Entry point for every reply to a job queued with this client as listener. Userapi replies
     * are checked against status codes, signed-API replies against an error object, and anything
     * else goes to the stored listener's onData.
     */
    public final void onData(final HttpTask httpTask, byte[] array) {
        try {
            // A login reply is reported to the pending request's listener as the user API being
            // unavailable, or hides the progress indicator when nothing is waiting. Processing
            // then continues below.
            if (httpTask.taskId.equals("USERAPI_LOGIN")) {
                getInstance().setUserApiSid((String)null);
                if (this.lastRequest != null) {
                    final RequestCache lastRequest = this.lastRequest;
                    if (lastRequest.listener != null) {
                        lastRequest.listener.onError(httpTask.taskId, new FacebookError(Localizer.translate("USER_API Server Unavailable"), null, null));
                    }
                    else {
                        GameScreen.getInstance().setProgressVisible(false);
                    }
                }
                else {
                    GameScreen.getInstance().setProgressVisible(false);
                }
            }
            String string = "";
            if (array != null) {
                final String s = new String(array);
                string = s;
            }
            final String s2 = "FBConnect.responce=" + string;
            Log.info(s2);
            // Remembered so that later failures, captcha retries and the reconnect flow know which
            // request to act on.
            this.lastRequest = (RequestCache)httpTask;
            if (httpTask.taskId.startsWith("USERAPI")) {
                // {"ok":-1} shows a reconnect prompt. The 5 passed here is the same value
                // onItemChange compares with the dialog id before it starts a userapi login.
                if (string.equals("{\"ok\":-1}")) {
                    final String translate = Localizer.translate("Session Expired.\nTry to reconnect?");
                    GameScreen.getInstance().showNewScreen(translate, 2, 5, this);
                    return;
                }
                // {"ok":-3} is reported to the listener as a privacy refusal. Without a listener,
                // the reply is dropped.
                if (string.equals("{\"ok\":-3}")) {
                    try {
                        if (this.lastRequest.listener == null) {
                            return;
                        }
                        final ApiListener listener = this.lastRequest.listener;
                        final String taskId = httpTask.taskId;
                        final String translate2 = Localizer.translate("Operation prohibited by privacy settings");
                        final FacebookError facebookError = new FacebookError(translate2, null, null);
                        listener.onError(taskId, facebookError);
                        return;
                    }
                    catch (Exception ex5) {
                        Log.error("FBConnect.notifySuccess exception: ", ex5);
                        return;
                    }
                }
                // {"ok":-2} holds the request and shows a captcha dialog with a fixed captcha sid.
                // onItemChange later resends the URL with the answer appended.
                if (string.equals("{\"ok\":-2}")) {
                    this.captchaRequest = this.lastRequest;
                    final CaptchaDialog captchaDialog = new CaptchaDialog("100000000", "http://userapi.com/data?act=captcha&csid=100000000", null, this);
                    GameScreen.getInstance().showScreen(captchaDialog);
                    return;
                }
            }
            else {
                try {
                    // Only replies that start with '{' are inspected for an error. Arrays and
                    // other text go straight to the listener.
                    if (string.startsWith("{")) {
                        final JsonBuilder jsonObject = new JsonBuilder(string);
                        if (jsonObject.has("error")) {
                            this.lastError = new FacebookError(string);
                            // Error code "14" asks for a captcha. The request and the error are
                            // kept, and the dialog is opened instead of notifying the listener.
                            if (this.lastError.errorCode.equals("14")) {
                                this.captchaRequest = this.lastRequest;
                                this.captchaError = this.lastError;
                                final CaptchaDialog captchaDialog2 = new CaptchaDialog(this.lastError.captchaSid, this.lastError.captchaImage, null, this);
                                GameScreen.getInstance().showScreen(captchaDialog2);
                                return;
                            }
                            if (this.lastRequest.listener != null) {
                                try {
                                    final ApiListener listener3 = this.lastRequest.listener;
                                    final String taskId3 = httpTask.taskId;
                                    final FacebookError facebookError2 = this.lastError;
                                    listener3.onError(taskId3, facebookError2);
                                }
                                catch (Exception ex4) {
                                    Log.error("FBConnect.notifySuccess exception: ", ex4);
                                }
                            }
                            // Any other API error ends here after onError, so the listener never
                            // also gets onData for it.
                            return;
                        }
                    }
                }
                catch (Exception ex2) {
                    Log.error("FBConnect.notifySuccess exception: ", ex2);
                }
            }
            // On the success path the raw bytes, not the decoded string, are passed to the
            // listener.
            try {
                if (this.lastRequest.listener != null) {
                    final ApiListener listener2 = this.lastRequest.listener;
                    final String taskId2 = httpTask.taskId;
                    listener2.onData(taskId2, array);
                }
            }
            catch (Exception ex3) {
                // If the listener's onData throws, the same listener gets onError carrying the
                // exception text.
                this.lastRequest.listener.onError(httpTask.taskId, new FacebookError(Localizer.translate("Error") + ": " + ex3, null, null));
                Log.error("FBConnect.notifySuccess exception: ", ex3);
            }
        }
        catch (Exception ex) {
            Log.error("FBConnect.notifySuccess exception: ", ex);
        }
    }

    /**
     * For the userapi login task, a failure whose priority is not 400 is reported to the pending
     * request's listener. A 400 with a fresh userapi sid replays the last userapi request.
     * Otherwise the server is reported unavailable. Other tasks pass the failure text to their own
     * listener.
     */
    public final void onFailure(final HttpTask httpTask, final NamedValue namedValue) {
        if (httpTask.taskId.equals("USERAPI_LOGIN")) {
            if (namedValue.priority != 400) {
                if (this.lastRequest != null) {
                    final RequestCache lastRequest = this.lastRequest;
                    if (lastRequest.listener != null) {
                        lastRequest.listener.onError(httpTask.taskId, new FacebookError(namedValue.text, null, null));
                    }
                    else {
                        GameScreen.getInstance().setProgressVisible(false);
                    }
                }
                else {
                    GameScreen.getInstance().setProgressVisible(false);
                }
            }
            else if (this.lastRequest != null && this.userApiSid != null && this.lastRequest.taskId.startsWith("USERAPI")) {
                // The base key and cached parameters from sendGetRequest let the request be
                // rebuilt with only sid changed.
                this.lastRequest.cache.put("sid", this.userApiSid);
                this.sendGetRequest(this.lastRequest.key, this.lastRequest.cache, this.lastRequest.listener, this.lastRequest.taskId);
            }
            else {
                final RequestCache lastRequest2 = this.lastRequest;
                if (lastRequest2 != null && lastRequest2.listener != null) {
                    lastRequest2.listener.onError(httpTask.taskId, new FacebookError(Localizer.translate("USER_API Server Unavailable"), null, null));
                }
                else {
                    GameScreen.getInstance().setProgressVisible(false);
                }
            }
        }
        else {
            try {
                // Without a listener the failure is ignored.
                if (((RequestCache)httpTask).listener == null) {
                    return;
                }
                ((RequestCache)httpTask).listener.onError(httpTask.taskId, new FacebookError(namedValue.text, null, null));
            }
            catch (Exception ex) {
                Log.error("FBConnect.notifyFailure exception: ", ex);
            }
        }
    }

    /**
     * Login tasks defer to handleHeaders, which captures the userapi sid. Every other task gets
     * true.
     */
    public final boolean shouldRetry(HttpTask task, HttpConnection connection) {
        if (task.taskId.equals("USERAPI_LOGIN")) {
            return this.handleHeaders(connection);
        }
        if (task.taskId.equals("REQUEST_SAVE_FILE")) {
            return true;
        }
        return true;
    }

    /**
     * Clicks are ignored. Dialog results arrive through onItemChange.
     */
    public final void onItemClick(AlertDialog alertDialog, int command) {
    }

    /**
     * Acts only when n is 1. For the reconnect prompt it starts a userapi login with the stored
     * credentials. For a captcha dialog it resends the held request with the entered code.
     */
    public final void onItemChange(final AlertDialog alertDialog, final int n) {
        Log.info("FBConnect.alertCommandAction");
        if (alertDialog.id == 5 && n == 1) {
            GameScreen.getInstance().setProgressVisible(true);
            this.loginUserApi(AppSettings.getInstance().login, AppSettings.getInstance().password, this);
        }
        else if (alertDialog instanceof CaptchaDialog && n == 1) {
            final CaptchaDialog captchaDialog = (CaptchaDialog)alertDialog;
            final RequestCache pending = this.captchaRequest;
            // Userapi requests carry their parameters in the URL, so the answer is appended there.
            if (pending.taskId.startsWith("USERAPI")) {
                String newUrl = pending.request.url;
                // An earlier "&fcsid" suffix is cut off first, so repeated captcha rounds do not
                // stack answers.
                final int index = newUrl.indexOf("&fcsid");
                if (index != -1) {
                        newUrl = newUrl.substring(0, index);
                }
                final StringBuffer sb = new StringBuffer();
                final String s = captchaDialog.code;
                String urlEncode;
                if (s == null) {
                    urlEncode = "";
                }
                else {
                    urlEncode = s;
                }
                // A null code is sent as an empty answer. The fixed sid matches the one onData
                // showed with the dialog, so ".../data?act=x&fcsid=..." is cut back to
                // ".../data?act=x" before the new fcsid and fccode are added.
                newUrl = sb.append(newUrl).append("&fcsid=").append("100000000").append("&fccode=").append(UrlCodec.urlEncode(urlEncode)).toString();
                // params is null, so buildUrl returns newUrl unchanged, and the resent job keeps
                // newUrl as its key.
                this.sendGetRequest(newUrl, null, pending.listener, pending.taskId);
            }
            else {
                // Signed requests are rebuilt from the cached table. The method name is recovered,
                // the standard fields are dropped, and callApi signs the call again with the
                // captcha fields added.
                final Hashtable contentValues = new Hashtable();
                String value = null;
                final Hashtable cache = pending.cache;
                if (cache != null) {
                    final Enumeration keys = cache.keys();
                    while (keys.hasMoreElements()) {
                        final String key = (String)keys.nextElement();
                        final String s2 = (String) cache.get(key);
                        if (key.equals("method")) {
                            value = s2;
                        }
                        else if (!this.isApiParam(key)) {
                            contentValues.put(key, s2);
                        }
                    }
                }
                // captcha_sid comes from the error that opened the dialog. captcha_key comes from
                // the user's input, or is empty.
                contentValues.put("captcha_sid", this.captchaError.captchaSid);
                final String s3 = captchaDialog.code;
                String value2;
                if (s3 == null) {
                    value2 = "";
                }
                else {
                    value2 = s3;
                }
                contentValues.put("captcha_key", value2);
                // The progress indicator is shown again while the resent request runs.
                GameScreen.getInstance().setProgressVisible(true);
                this.callApi(value, contentValues, pending.listener, pending.taskId);
            }
        }
    }

    static
    {
        // Creating the instance eagerly makes getInstance usable from the first access without any
        // locking.
        VkApiClient.instance = new VkApiClient();
    }
}

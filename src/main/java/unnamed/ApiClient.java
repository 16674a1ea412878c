/*
 * Builds, signs and queues requests for a social network's JSON API and its older userapi data
 * service, and routes each raw reply back to the caller's DataListener. Each public request method
 * fills a Hashtable and hands it to callApi, which goes through sendPost to add the app id,
 * method, version, format and an MD5 signature before queueing an ApiRequest on NetworkThread; the
 * userapi methods go through sendGet instead. The singleton holds the session fields (sid, secret,
 * mid, userApiSid) that signing and the userapi queries read, so parseSession or onSessionStarted
 * must run before any signed call. Replies come back through onBytes, which turns error bodies
 * into ErrorInfo objects, re-logs into the userapi service when its session lapses, and shows a
 * CaptchaAlert whose answer onSelectionChanged uses to resend the stored request.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Implements both the network-callback and the dialog-listener interfaces, so one instance
 * receives HTTP replies, connection headers and captcha dialog answers.
 */
public final class ApiClient implements ImageLoadListener2, MenuListener {
   /**
    * Session id from the API login; sendPost adds it unsigned as the sid parameter, and its
    * presence alone decides isLoggedIn.
    */
   private String sid = null;
   /**
    * Session secret appended after the sorted parameters when computeSig builds the text to hash;
    * null until a session is parsed.
    */
   private String secret = null;
   /**
    * Member id of the logged-in user; it starts the signature text and is sent as id in several
    * userapi queries and in the keep-alive request.
    */
   public String mid = null;
   /**
    * Last session JSON handed to parseSession, stored as received; logout clears it.
    */
   private String rawSession = null;
   /**
    * Separate session id for the userapi service, filled from the login response headers in
    * onConnection and cleared when that service answers {"ok":-1}.
    */
   public String userApiSid = null;
   public String userCookie = null;
   public UserProfile sessionStore;
   public VersionInfo settings;
   public Info network;
   /**
    * Created eagerly when the class loads, so getInstance never returns null and every caller
    * shares the same session fields.
    */
   private static ApiClient instance = new ApiClient();
   /**
    * Most recent API error parsed by onBytes; the captcha path copies it into captchaError.
    */
   private ErrorInfo lastError;
   /**
    * Job whose reply onBytes is handling, set at the start of each onBytes call and used there to
    * reach the caller's listener.
    */
   private ApiRequest lastRequest;
   /**
    * Request waiting for a captcha answer; written and read only inside synchronized(this) blocks,
    * and a newer captcha reply overwrites it, so only the latest pending request is resent.
    */
   private ApiRequest captchaRequest;
   /**
    * Error that carried the captcha sid for the pending API request; read together with
    * captchaRequest under the same lock.
    */
   private ErrorInfo captchaError;

   private ApiClient() {
   }

   public static final ApiClient getInstance() {
      return instance;
   }

   /**
    * Posts the banner id from sessionStore, the screen width and height, the app version and the
    * platform name as one JSON object inside a form field named json. The reply goes straight to
    * the given listener, not through onBytes. A failed JSON put is only logged, so the request is
    * still sent with the fields added so far. sessionStore must be set before calling, since its
    * bannerId is read first.
    */
   public final void requestBanner(ImageLoadListener2 listener) {
      String cx_id = this.sessionStore.bannerId;
      String width = "" + MainCanvas.getInstance().width;
      String height = "" + MainCanvas.getInstance().height;
      String ver = FBMidlet.getInstance().getVersion();
      String model = PlatformConfig.getInstance().platform;
      String url = "http://metrics.example/statistics.php";
      JsonObject jsonObject = new JsonObject();

      try {
         jsonObject.put("cx_id", cx_id);
         jsonObject.put("width", width);
         jsonObject.put("height", height);
         jsonObject.put("version", ver);
         jsonObject.put("model", model);
      } catch (Exception e) {
         Logger.error("getBaner.jsonObject", e);
      }

      // As in sendGet and sendPost, the HTTP verb is stored in the url field and the target
      // address in the method field.
      HttpRequest request;
      (request = new HttpRequest()).url = "POST";
      request.method = url;
      request.addHeader("Content-Type", "application/x-www-form-urlencoded");
      request.body = jsonObject.toString().getBytes();
      request.body = ("json=" + jsonObject.toString()).getBytes();
      RequestTask task;
      (task = new RequestTask(request, listener, "get.baner")).retries = 5;
      NetworkThread.getInstance().addJob(task);
   }

   /**
    * Asks the userapi service for the from..to range of the current user's new friends. mid and
    * userApiSid must both be non-null, because Hashtable.put throws NullPointerException for a
    * null value.
    */
   public final void requestNewFriends(int from, int to, DataListener listener) {
      Hashtable params;
      (params = new Hashtable()).put("act", "friends_new");
      params.put("from", "" + from);
      params.put("to", "" + to);
      params.put("id", this.mid);
      params.put("sid", this.userApiSid);
      this.sendGet("http://userapi.com/data", params, listener, "USERAPI_REQUEST_FRIENDS_NEW");
   }

   /**
    * Picks the act value and the request id together, so the listener can tell an add from a
    * removal by the id it gets back; uid and userApiSid must not be null for the same Hashtable
    * reason.
    */
   public final void setFriendship(String uid, boolean friend, DataListener listener) {
      Hashtable params = new Hashtable();
      String requestId;
      if (friend) {
         params.put("act", "add_friend");
         requestId = "USERAPI_ADD_FRIEND";
      } else {
         params.put("act", "del_friend");
         requestId = "USERAPI_DEL_FRIEND";
      }

      params.put("id", uid);
      params.put("sid", this.userApiSid);
      this.sendGet("http://userapi.com/data", params, listener, requestId);
   }

   /**
    * Same shape as requestNewFriends with act photos_new; from and to are sent as decimal strings.
    */
   public final void requestNewPhotos(int from, int to, DataListener listener) {
      Hashtable params;
      (params = new Hashtable()).put("act", "photos_new");
      params.put("from", "" + from);
      params.put("to", "" + to);
      params.put("id", this.mid);
      params.put("sid", this.userApiSid);
      this.sendGet("http://userapi.com/data", params, listener, "USERAPI_REQUEST_PHOTOS_NEW");
   }

   /**
    * Requests comments on photo pid owned by uid within the from..to range; uid, pid and
    * userApiSid are put without null checks, so none may be null.
    */
   public final void getPhotoComments(String uid, String pid, int from, int to, DataListener listener) {
      Hashtable params;
      (params = new Hashtable()).put("act", "photos_comments");
      params.put("from", "" + from);
      params.put("to", "" + to);
      params.put("id", uid);
      params.put("parent", pid);
      params.put("sid", this.userApiSid);
      this.sendGet("http://userapi.com/data", params, listener, "USERAPI_REQUEST_PHOTO_COMMENTS");
   }

   /**
    * Sends the uid as the parent parameter next to the tag id tid; removeTag uses the same two
    * parameter names with its own parent value.
    */
   public final void confirmTag(String tid, String uid, DataListener listener) {
      Hashtable params;
      (params = new Hashtable()).put("act", "confirm_tag");
      params.put("tid", tid);
      params.put("parent", uid);
      params.put("sid", this.userApiSid);
      this.sendGet("http://userapi.com/data", params, listener, "USERAPI_CONFIRM_TAG");
   }

   public final void removeTag(String tid, String parent, DataListener listener) {
      Hashtable params;
      (params = new Hashtable()).put("act", "delete_tag");
      params.put("tid", tid);
      params.put("parent", parent);
      params.put("sid", this.userApiSid);
      this.sendGet("http://userapi.com/data", params, listener, "USERAPI_REMOVE_TAG");
   }

   /**
    * Like every callApi wrapper here, it adds a parameter only when its argument is non-null,
    * since Hashtable cannot hold null; a null cids sends the method with no cids at all. The last
    * argument is the request id handed back to the listener with the reply.
    */
   public final void getCountryById(String cids, DataListener listener) {
      String method = "places.getCountryById";
      Hashtable params = new Hashtable();
      if (cids != null) {
         params.put("cids", cids);
      }

      this.callApi(method, params, listener, "57");
   }

   public final void getCityById(String cids, DataListener listener) {
      String method = "places.getCityById";
      Hashtable params = new Hashtable();
      if (cids != null) {
         params.put("cids", cids);
      }

      this.callApi(method, params, listener, "56");
   }

   /**
    * A null uid leaves uid out of the request entirely.
    */
   public final void getStatus(String uid, DataListener listener) {
      String method = "status.get";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      this.callApi(method, params, listener, "2");
   }

   /**
    * A null text sends status.set without any text parameter.
    */
   public final void setStatus(String text, DataListener listener) {
      String method = "status.set";
      Hashtable params = new Hashtable();
      if (text != null) {
         params.put("text", text);
      }

      this.callApi(method, params, listener, "21");
   }

   /**
    * Each of uid and aids is optional and added independently.
    */
   public final void getAlbums(String uid, String aids, DataListener listener) {
      String method = "photos.getAlbums";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      if (aids != null) {
         params.put("aids", aids);
      }

      this.callApi(method, params, listener, "34");
   }

   /**
    * Runs a server-side execute script that calls photos.getAlbums for uid and returns a@.aid. uid
    * is spliced into the script text unquoted and unescaped, so it must already be a valid script
    * literal such as a numeric id; a null uid becomes the literal text null.
    */
   public final void getAlbumIds(String uid, DataListener listener) {
      String method = "execute";
      Hashtable params;
      (params = new Hashtable()).put("code", "var a=API.photos.getAlbums({\"uid\":" + uid + "});return a@.aid;");
      this.callApi(method, params, listener, "GET_ALBUMS_IDS");
   }

   /**
    * uid, aid and pids are independent optional filters; any combination of them may be sent.
    */
   public final void getPhotos(String uid, String aid, String pids, DataListener listener) {
      String method = "photos.get";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      if (aid != null) {
         params.put("aid", aid);
      }

      if (pids != null) {
         params.put("pids", pids);
      }

      this.callApi(method, params, listener, "35");
   }

   /**
    * photos is passed through as one string, so any list format must be built by the caller.
    */
   public final void getPhotoById(String photos, DataListener listener) {
      String method = "photos.getById";
      Hashtable params = new Hashtable();
      if (photos != null) {
         params.put("photos", photos);
      }

      this.callApi(method, params, listener, "36");
   }

   /**
    * offset and count are always sent as decimal strings; pid and owner_id only when non-null.
    */
   public final void getPhotoCommentsPage(String pid, String ownerId, int count, int offset, DataListener listener) {
      String method = "photos.getComments";
      Hashtable params = new Hashtable();
      if (pid != null) {
         params.put("pid", pid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "37");
   }

   /**
    * The comment text travels in the message parameter here, while addWallComment uses text.
    */
   public final void createPhotoComment(String pid, String ownerId, String text, DataListener listener) {
      String method = "photos.createComment";
      Hashtable params = new Hashtable();
      if (pid != null) {
         params.put("pid", pid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (text != null) {
         params.put("message", text);
      }

      this.callApi(method, params, listener, "38");
   }

   /**
    * Takes the same three ids as restorePhotoComment and differs only in method name and request
    * id.
    */
   public final void deletePhotoComment(String pid, String ownerId, String cid, DataListener listener) {
      String method = "photos.deleteComment";
      Hashtable params = new Hashtable();
      if (pid != null) {
         params.put("pid", pid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (cid != null) {
         params.put("cid", cid);
      }

      this.callApi(method, params, listener, "39");
   }

   public final void restorePhotoComment(String pid, String ownerId, String cid, DataListener listener) {
      String method = "photos.restoreComment";
      Hashtable params = new Hashtable();
      if (pid != null) {
         params.put("pid", pid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (cid != null) {
         params.put("cid", cid);
      }

      this.callApi(method, params, listener, "40");
   }

   /**
    * offset and count are always sent; owner_id only when given.
    */
   public final void getAllPhotos(String ownerId, int count, int offset, DataListener listener) {
      String method = "photos.getAll";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "41");
   }

   /**
    * Same paging parameters as getAllPhotos, keyed by uid instead of owner_id.
    */
   public final void getUserPhotos(String uid, int count, int offset, DataListener listener) {
      String method = "photos.getUserPhotos";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "42");
   }

   /**
    * Paging is sent first, then the optional owner and filter; parameter order does not matter
    * because the Hashtable is re-read when the body is built.
    */
   public final void getWall(String ownerId, String filter, int count, int offset, DataListener listener) {
      String method = "wall.get";
      Hashtable params;
      (params = new Hashtable()).put("offset", "" + offset);
      params.put("count", "" + count);
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (filter != null) {
         params.put("filter", filter);
      }

      this.callApi(method, params, listener, "45");
   }

   /**
    * The attachment is sent as the string returned by ResourceKey.toKey.
    */
   public final void postToWall(String ownerId, String message, ResourceKey attachment, DataListener listener) {
      String method = "wall.post";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (message != null) {
         params.put("message", message);
      }

      if (attachment != null) {
         params.put("attachment", attachment.toKey());
      }

      this.callApi(method, params, listener, "46");
   }

   /**
    * Both ids are optional; a null one is simply left out of the request.
    */
   public final void deleteWallPost(String ownerId, String postId, DataListener listener) {
      String method = "wall.delete";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (postId != null) {
         params.put("post_id", postId);
      }

      this.callApi(method, params, listener, "47");
   }

   public final void restoreWallPost(String ownerId, String postId, DataListener listener) {
      String method = "wall.restore";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (postId != null) {
         params.put("post_id", postId);
      }

      this.callApi(method, params, listener, "48");
   }

   /**
    * isAsc false sends sort=asc and true sends sort=desc. For example getWallComments(p, o, false,
    * 20, 0, l) sends sort=asc, offset 0 and count 20 along with owner_id o and post_id p.
    */
   public final void getWallComments(String postId, String ownerId, boolean isAsc, int count, int offset, DataListener listener) {
      String method = "wall.getComments";
      Hashtable params = new Hashtable();
      if (!isAsc) {
         params.put("sort", "asc");
      } else {
         params.put("sort", "desc");
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (postId != null) {
         params.put("post_id", postId);
      }

      this.callApi(method, params, listener, "50");
   }

   /**
    * reply_to_cid is added only when replying to a comment; the body goes in the text parameter.
    */
   public final void addWallComment(String postId, String ownerId, String replyToCommentId, String message, DataListener listener) {
      String method = "wall.addComment";
      Hashtable params = new Hashtable();
      if (message != null) {
         params.put("text", message);
      }

      if (replyToCommentId != null) {
         params.put("reply_to_cid", replyToCommentId);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (postId != null) {
         params.put("post_id", postId);
      }

      this.callApi(method, params, listener, "51");
   }

   public final void deleteWallComment(String ownerId, String commentId, DataListener listener) {
      String method = "wall.deleteComment";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (commentId != null) {
         params.put("cid", commentId);
      }

      this.callApi(method, params, listener, "52");
   }

   public final void restoreWallComment(String ownerId, String commentId, DataListener listener) {
      String method = "wall.restoreComment";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (commentId != null) {
         params.put("cid", commentId);
      }

      this.callApi(method, params, listener, "53");
   }

   /**
    * need_publish=1 is sent only when notify is true; otherwise the parameter is omitted.
    */
   public final void addWallLike(String ownerId, String postId, boolean notify, DataListener listener) {
      String method = "wall.addLike";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (postId != null) {
         params.put("post_id", postId);
      }

      if (notify) {
         params.put("need_publish", "1");
      }

      this.callApi(method, params, listener, "54");
   }

   /**
    * Uses a descriptive request id rather than a numeric one, which is what the listener receives.
    */
   public final void deleteWallLike(String ownerId, String postId, DataListener listener) {
      String method = "wall.deleteLike";
      Hashtable params = new Hashtable();
      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (postId != null) {
         params.put("post_id", postId);
      }

      this.callApi(method, params, listener, "REQUEST_WALL_DELETE_LIKE");
   }

   /**
    * isAsc false maps to sort=1 and true to sort=0; offset and count are always sent.
    */
   public final void getNotes(String uid, String nids, boolean isAsc, int count, int offset, DataListener listener) {
      String method = "notes.get";
      Hashtable params = new Hashtable();
      if (!isAsc) {
         params.put("sort", "1");
      } else {
         params.put("sort", "0");
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      if (uid != null) {
         params.put("uid", uid);
      }

      if (nids != null) {
         params.put("nids", nids);
      }

      this.callApi(method, params, listener, "22");
   }

   /**
    * need_wiki=1 is added only when needWiki is true.
    */
   public final void getNoteById(String nid, String ownerId, boolean needWiki, DataListener listener) {
      String method = "notes.getById";
      Hashtable params = new Hashtable();
      if (needWiki) {
         params.put("need_wiki", "1");
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (nid != null) {
         params.put("nid", nid);
      }

      this.callApi(method, params, listener, "23");
   }

   /**
    * Only paging is sent; no owner, so the request relies on the session user.
    */
   public final void getFriendsNotes(int count, int offset, DataListener listener) {
      String method = "notes.getFriendsNotes";
      Hashtable params;
      (params = new Hashtable()).put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "24");
   }

   /**
    * privacy and comment_privacy are always sent as decimal strings, even when zero.
    */
   public final void addNote(String title, String text, int privacy, int commentPrivacy, DataListener listener) {
      String method = "notes.add";
      Hashtable params = new Hashtable();
      if (title != null) {
         params.put("title", title);
      }

      if (text != null) {
         params.put("text", text);
      }

      params.put("privacy", "" + privacy);
      params.put("comment_privacy", "" + commentPrivacy);
      this.callApi(method, params, listener, "25");
   }

   /**
    * Same fields as addNote plus the note id; null title or text leaves that field out.
    */
   public final void editNote(String nid, String title, String text, int privacy, int commentPrivacy, DataListener listener) {
      String method = "notes.edit";
      Hashtable params = new Hashtable();
      if (title != null) {
         params.put("title", title);
      }

      if (nid != null) {
         params.put("nid", nid);
      }

      if (text != null) {
         params.put("text", text);
      }

      params.put("privacy", "" + privacy);
      params.put("comment_privacy", "" + commentPrivacy);
      this.callApi(method, params, listener, "26");
   }

   public final void deleteNote(String nid, DataListener listener) {
      String method = "notes.delete";
      Hashtable params = new Hashtable();
      if (nid != null) {
         params.put("nid", nid);
      }

      this.callApi(method, params, listener, "27");
   }

   /**
    * Uses the opposite mapping to getNotes: isAsc false sends sort=0 and true sends sort=1.
    */
   public final void getNoteComments(String nid, String ownerId, boolean isAsc, int count, int offset, DataListener listener) {
      String method = "notes.getComments";
      Hashtable params = new Hashtable();
      if (!isAsc) {
         params.put("sort", "0");
      } else {
         params.put("sort", "1");
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      if (nid != null) {
         params.put("nid", nid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      this.callApi(method, params, listener, "28");
   }

   /**
    * reply_to is added only when replying; the comment body goes in message.
    */
   public final void createNoteComment(String nid, String ownerId, String replyToId, String text, DataListener listener) {
      String method = "notes.createComment";
      Hashtable params = new Hashtable();
      if (nid != null) {
         params.put("nid", nid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      if (replyToId != null) {
         params.put("reply_to", replyToId);
      }

      if (text != null) {
         params.put("message", text);
      }

      this.callApi(method, params, listener, "29");
   }

   /**
    * cid and owner_id are both optional and added independently.
    */
   public final void deleteNoteComment(String cid, String ownerId, DataListener listener) {
      String method = "notes.deleteComment";
      Hashtable params = new Hashtable();
      if (cid != null) {
         params.put("cid", cid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      this.callApi(method, params, listener, "31");
   }

   /**
    * Mirrors deleteNoteComment with its own method name and request id.
    */
   public final void restoreNoteComment(String cid, String ownerId, DataListener listener) {
      String method = "notes.restoreComment";
      Hashtable params = new Hashtable();
      if (cid != null) {
         params.put("cid", cid);
      }

      if (ownerId != null) {
         params.put("owner_id", ownerId);
      }

      this.callApi(method, params, listener, "32");
   }

   /**
    * out and the request id both come from isAsc and filters: out is 1 when isAsc is false and 0
    * when it is true. The id is 3.1 whenever filters equals 1, whatever isAsc is; otherwise 3.2
    * for isAsc true and 3.3 for false. So getMessages(false, 0, 50, 20, 0, l) sends out=1,
    * filters=0, preview_length=50 and reports id 3.3. The last else-if always holds when reached,
    * so requestId is never left null.
    */
   public final void getMessages(boolean isAsc, int filters, int previewLength, int count, int offset, DataListener listener) {
      String method = "messages.get";
      Hashtable params = new Hashtable();
      if (!isAsc) {
         params.put("out", "1");
      } else {
         params.put("out", "0");
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      params.put("filters", "" + filters);
      params.put("preview_length", "" + previewLength);
      String requestId = null;
      if (filters == 1) {
         requestId = "3.1";
      } else if (isAsc) {
         requestId = "3.2";
      } else if (!isAsc) {
         requestId = "3.3";
      }

      this.callApi(method, params, listener, requestId);
   }

   /**
    * uid is optional; paging parameters are always sent.
    */
   public final void getMessageHistory(String uid, int count, int offset, DataListener listener) {
      String method = "messages.getHistory";
      Hashtable params;
      (params = new Hashtable()).put("offset", "" + offset);
      params.put("count", "" + count);
      if (uid != null) {
         params.put("uid", uid);
      }

      this.callApi(method, params, listener, "3.4");
   }

   /**
    * mids is passed through as one string, so the caller builds any list format.
    */
   public final void markMessageAsRead(String mids, DataListener listener) {
      String method = "messages.markAsRead";
      Hashtable params = new Hashtable();
      if (mids != null) {
         params.put("mids", mids);
      }

      this.callApi(method, params, listener, "5");
   }

   /**
    * Each of uid, message and title is added only when non-null.
    */
   public final void sendMessage(String uid, String message, String title, DataListener listener) {
      String method = "messages.send";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      if (message != null) {
         params.put("message", message);
      }

      if (title != null) {
         params.put("title", title);
      }

      this.callApi(method, params, listener, "8");
   }

   /**
    * Takes a message id, which is unrelated to the mid field holding the member id.
    */
   public final void deleteMessage(String mid, DataListener listener) {
      String method = "messages.delete";
      Hashtable params = new Hashtable();
      if (mid != null) {
         params.put("mid", mid);
      }

      this.callApi(method, params, listener, "9");
   }

   public final void restoreMessage(String mid, DataListener listener) {
      String method = "messages.restore";
      Hashtable params = new Hashtable();
      if (mid != null) {
         params.put("mid", mid);
      }

      this.callApi(method, params, listener, "10");
   }

   /**
    * The search text is sent under the key q.
    */
   public final void searchMessages(String text, int count, int offset, DataListener listener) {
      String method = "messages.search";
      Hashtable params = new Hashtable();
      if (text != null) {
         params.put("q", text);
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "11");
   }

   /**
    * fields, uids and name_case are all optional and added independently.
    */
   public final void getProfiles(String uids, String fields, String nameCase, DataListener listener) {
      String method = "getProfiles";
      Hashtable params = new Hashtable();
      if (fields != null) {
         params.put("fields", fields);
      }

      if (uids != null) {
         params.put("uids", uids);
      }

      if (nameCase != null) {
         params.put("name_case", nameCase);
      }

      this.callApi(method, params, listener, "4");
   }

   /**
    * Reuses getProfiles with fields fixed to uid,counters under its own request id, so the
    * listener can tell this reply from a normal getProfiles result.
    */
   public final void getUserCounters(String uids, DataListener listener) {
      String method = "getProfiles";
      Hashtable params;
      (params = new Hashtable()).put("fields", "uid,counters");
      if (uids != null) {
         params.put("uids", uids);
      }

      this.callApi(method, params, listener, "REQUEST_GET_USER_COUNTERS");
   }

   /**
    * Builds one execute script that calls getProfiles six times for the same uids: once with the
    * full field list, then once for each name_case value gen, dat, acc, ins and abl, and returns
    * the six results as one array in that order. uids is spliced into the script unescaped, so it
    * must already be a valid script literal.
    */
   public final void getFullProfiles(String uids, DataListener listener) {
      String method = "execute";
      Hashtable params;
      (params = new Hashtable()).put("code", "var p=API.getProfiles({\"fields\":\"uid,first_name,last_name,nickname,domain,sex,bdate,city,country,timezone,photo,photo_medium,photo_big,has_mobile,rate,contacts,education,online,counters\",\"uids\":" + uids + "});" + "var " + "gen" + "=API." + "getProfiles" + "({\"uids\":" + uids + ",\"name_case\":\"" + "gen" + "\"});" + "var " + "dat" + "=API." + "getProfiles" + "({\"uids\":" + uids + ",\"name_case\":\"" + "dat" + "\"});" + "var " + "acc" + "=API." + "getProfiles" + "({\"uids\":" + uids + ",\"name_case\":\"" + "acc" + "\"});" + "var " + "ins" + "=API." + "getProfiles" + "({\"uids\":" + uids + ",\"name_case\":\"" + "ins" + "\"});" + "var " + "abl" + "=API." + "getProfiles" + "({\"uids\":" + uids + ",\"name_case\":\"" + "abl" + "\"});" + "var arr=[p," + "gen" + "," + "dat" + "," + "acc" + "," + "ins" + "," + "abl" + "];" + "return arr;");
      this.callApi(method, params, listener, "REQUEST_GET_PROFILES_FULL");
   }

   public final void getFriends(String uid, String fields, String lid, int count, int offset, DataListener listener) {
      String method = "friends.get";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      if (fields != null) {
         params.put("fields", fields);
      }

      if (lid != null) {
         params.put("lid", lid);
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "6");
   }

   /**
    * Passes null params; sendPost replaces null with a new Hashtable before adding the auth
    * fields.
    */
   public final void getFriendLists(DataListener listener) {
      this.callApi("friends.getLists", (Hashtable)null, listener, "7.2");
   }

   /**
    * A null uid leaves the uid parameter out.
    */
   public final void getOnlineFriends(String uid, DataListener listener) {
      String method = "friends.getOnline";
      Hashtable params = new Hashtable();
      if (uid != null) {
         params.put("uid", uid);
      }

      this.callApi(method, params, listener, "7");
   }

   /**
    * target_uid is optional; the reply comes back under request id 7.1.
    */
   public final void getMutualFriends(String target_uid, DataListener listener) {
      String method = "friends.getMutual";
      Hashtable params = new Hashtable();
      if (target_uid != null) {
         params.put("target_uid", target_uid);
      }

      this.callApi(method, params, listener, "7.1");
   }

   /**
    * need_user=1 is sent only when needUser is true; uid, gid and aids are independent optional
    * filters.
    */
   public final void getAudio(String uid, String gid, String aids, boolean needUser, DataListener listener) {
      String method = "audio.get";
      Hashtable params = new Hashtable();
      if (needUser) {
         params.put("need_user", "1");
      }

      if (uid != null) {
         params.put("uid", uid);
      }

      if (gid != null) {
         params.put("gid", gid);
      }

      if (aids != null) {
         params.put("aids", aids);
      }

      this.callApi(method, params, listener, "12");
   }

   /**
    * Same pattern as getAlbumIds: uid goes into the script text unescaped and a null uid becomes
    * the text null.
    */
   public final void getAudioIdsOfUser(String uid, DataListener listener) {
      String method = "execute";
      Hashtable params;
      (params = new Hashtable()).put("code", "var a=API.audio.get({\"uid\":" + uid + "});return a@.aid;");
      this.callApi(method, params, listener, "REQUEST_GET_AIDS_OF_USER");
   }

   /**
    * audios is passed through as one string.
    */
   public final void getAudioById(String audios, DataListener listener) {
      String method = "audio.getById";
      Hashtable params = new Hashtable();
      if (audios != null) {
         params.put("audios", audios);
      }

      this.callApi(method, params, listener, "14");
   }

   /**
    * query is put unconditionally, so a null query makes Hashtable.put throw NullPointerException.
    * bySize true sends sort=0 and false sort=1; lyrics is always sent as 1 or 0.
    */
   public final void searchAudio(String query, boolean bySize, boolean withLyrics, int count, int offset, DataListener listener) {
      String method = "audio.search";
      Hashtable params;
      (params = new Hashtable()).put("q", query);
      if (bySize) {
         params.put("sort", "0");
      } else {
         params.put("sort", "1");
      }

      if (withLyrics) {
         params.put("lyrics", "1");
      } else {
         params.put("lyrics", "0");
      }

      params.put("offset", "" + offset);
      params.put("count", "" + count);
      this.callApi(method, params, listener, "15");
   }

   /**
    * aid and oid are optional; restoreAudio takes the same pair.
    */
   public final void deleteAudio(String aid, String oid, DataListener listener) {
      String method = "audio.delete";
      Hashtable params = new Hashtable();
      if (aid != null) {
         params.put("aid", aid);
      }

      if (oid != null) {
         params.put("oid", oid);
      }

      this.callApi(method, params, listener, "16");
   }

   public final void restoreAudio(String aid, String oid, DataListener listener) {
      String method = "audio.restore";
      Hashtable params = new Hashtable();
      if (aid != null) {
         params.put("aid", aid);
      }

      if (oid != null) {
         params.put("oid", oid);
      }

      this.callApi(method, params, listener, "17");
   }

   /**
    * gid is added only when non-null, alongside the optional aid and oid.
    */
   public final void addAudio(String aid, String oid, String gid, DataListener listener) {
      String method = "audio.add";
      Hashtable params = new Hashtable();
      if (aid != null) {
         params.put("aid", aid);
      }

      if (oid != null) {
         params.put("oid", oid);
      }

      if (gid != null) {
         params.put("gid", gid);
      }

      this.callApi(method, params, listener, "18");
   }

   /**
    * Concatenates email and password exactly as given; no URL encoding happens here, so callers
    * must encode them first.
    */
   public final String buildLoginUrl(String email, String password) {
      return "https://login.vk.com/?act=login&to=&from_host=m.vk.com&pda=1&email=" + email + "&pass=" + password;
   }

   public final String getLoginPageUrl() {
      return "http://vkontakte.ru/login.php?app=YOUR_APP_ID&layout=touch&type=browser&settings=15374";
   }

   /**
    * Ignores method and returns a single endpoint; the method name reaches the server as the
    * method parameter that sendPost adds.
    */
   private String getApiUrl(String method) {
      return "http://api.vkontakte.ru/api.php";
   }

   /**
    * Writes each parameter as a form-data part followed by the boundary, then, when data is
    * present, one file part: type 1 names it photo with image/png, any other type names it data
    * with content/unknown. The boundary must stay identical to the one sendPost puts in the
    * Content-Type header, or the server cannot split the parts. Every value must be a String or
    * the cast in the loop throws ClassCastException.
    */
   private byte[] buildMultipartBody(Hashtable params, byte[] data, int type) throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
      String start = "--" + boundary + "\r\n";
      String middle = "\r\n--" + boundary + "\r\n";
      bos.write(start.getBytes());
      Enumeration keys = params.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         String val = (String)params.get(key);
         String header = "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n";
         bos.write(header.getBytes());
         bos.write(val.getBytes());
         bos.write(middle.getBytes());
      }

      if (data != null) {
         String header;
         String contentType;
         if (type == 1) {
            header = "Content-Disposition: form-data; filename=\"photo\"\r\n";
            contentType = "Content-Type: image/png\r\n\r\n";
            bos.write(header.getBytes());
            bos.write(contentType.getBytes());
            bos.write(data);
            bos.write(middle.getBytes());
         } else {
            header = "Content-Disposition: form-data; filename=\"data\"\r\n";
            contentType = "Content-Type: content/unknown\r\n\r\n";
            bos.write(header.getBytes());
            bos.write(contentType.getBytes());
            bos.write(data);
            bos.write(middle.getBytes());
         }
      }

      return bos.toByteArray();
   }

   /**
    * Returns url unchanged for null params; otherwise joins URL-encoded name=value pairs with & in
    * Hashtable enumeration order after a ?. For {act=history, id=5} the result is
    * url?act=history&id=5 or url?id=5&act=history, and an empty table yields url followed by a
    * bare ?.
    */
   private String appendQuery(String url, Hashtable params) {
      if (params == null) {
         return url;
      } else {
         String query = "";
         Enumeration keys = params.keys();

         while(keys.hasMoreElements()) {
            String name = (String)keys.nextElement();
            String value = (String)params.get(name);
            if (query.length() > 0) {
               query = query + "&";
            }

            query = query + Tokenizer.urlEncode(name) + "=" + Tokenizer.urlEncode(value);
         }

         return url + "?" + query;
      }
   }

   /**
    * Hashes the UTF-8 bytes of value with Md5 and returns the digest as hex text; if UTF-8 is
    * unsupported it falls back to the platform default charset.
    */
   private String hashString(String value) {
      Md5 md5 = null;

      byte[] b;
      try {
         b = value.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         b = value.getBytes();
      }

      md5 = new Md5(b);
      b = md5.digest();
      return Md5.toHex(b);
   }

   /**
    * Builds the text mid, then key=value for every String-valued parameter in the order
    * TextUtil.sortStrings gives, then secret, with no separators, and returns its MD5 hex through
    * hashString. Sorting makes the result independent of Hashtable enumeration order, which is
    * unspecified. With mid 5, params {v=3.0, format=json} and secret s, and an alphabetical sort,
    * the hashed text is 5format=jsonv=3.0s.
    */
   private String computeSig(String method, Hashtable params) {
      StringBuffer buff = new StringBuffer();
      buff.append(this.mid);
      Enumeration keys = params.keys();
      Vector vkeys = new Vector();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         vkeys.addElement(key);
      }

      String[] keys_array = new String[vkeys.size()];
      vkeys.copyInto(keys_array);
      TextUtil.sortStrings(keys_array);

      for(int i = 0; i < keys_array.length; ++i) {
         Object obj;
         // Values that are not Strings are skipped and never enter the signature.
         if ((obj = params.get(keys_array[i])) instanceof String) {
            buff.append(keys_array[i]);
            buff.append("=");
            buff.append(obj);
         }
      }

      // StringBuffer appends a null mid or secret as the text null, so signing before a session
      // exists still produces a hash, just one built from that text.
      buff.append(this.secret);
      return this.hashString(buff.toString());
   }

   /**
    * Every API wrapper funnels here; null data and type -1 select the url-encoded form body in
    * sendPost.
    */
   private void callApi(String method, Hashtable params, DataListener listener, String requestId) {
      this.sendPost(method, params, (byte[])null, -1, listener, requestId);
   }

   /**
    * Same pair encoding as appendQuery but returned as body bytes in the platform default charset;
    * an empty table gives an empty body.
    */
   private byte[] buildFormBody(Hashtable params) {
      String buff = "";
      Enumeration keys = params.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         String val = (String)params.get(key);
         if (buff.length() > 0) {
            buff = buff + "&";
         }

         buff = buff + Tokenizer.urlEncode(key) + "=" + Tokenizer.urlEncode(val);
      }

      return buff.getBytes();
   }

   /**
    * True only for the six keys sendPost adds itself (api_id, method, v, format, sig, sid);
    * onSelectionChanged drops these when rebuilding a request, so the resend gets a freshly
    * computed signature instead of signing over the old sig.
    */
   private boolean isAuthParam(String key) {
      return !key.equals("api_id") && !key.equals("method") && !key.equals("v") && !key.equals("format") && !key.equals("sig") && !key.equals("sid") ? false : true;
   }

   /**
    * Used for userapi calls: parameters go into the query string and the job's listener is this
    * instance, so onBytes inspects the reply before the caller's DataListener sees it. Five
    * retries are allowed.
    */
   private void sendGet(String url, Hashtable params, DataListener listener, String jobId) {
      HttpRequest request = new HttpRequest();
      url = this.appendQuery(url, params);
      request.url = "GET";
      request.method = url;
      ApiRequest jobRef;
      (jobRef = new ApiRequest(request, this, jobId, listener)).retries = 5;
      NetworkThread.getInstance().addJob(jobRef);
   }

   /**
    * Adds the fixed auth fields to params, which changes the caller's table, signs them, and sends
    * either a url-encoded form or, when data is non-null, a multipart body. The finished table is
    * kept on the job so a captcha retry can rebuild the call.
    */
   private void sendPost(String method, Hashtable params, byte[] data, int type, DataListener listener, String requestId) {
      String normalizedUrl = this.getApiUrl(method);
      if (params == null) {
         params = new Hashtable();
      }

      // Order matters: sig is computed after api_id, method, v and format are in the table, so
      // those four are signed, while sid is put afterwards and is not. sid must be non-null here,
      // since Hashtable.put throws NullPointerException for a null value.
      params.put("api_id", "YOUR_APP_ID");
      params.put("method", method);
      params.put("v", "3.0");
      params.put("format", "json");
      params.put("sig", this.computeSig(method, params));
      params.put("sid", this.sid);
      HttpRequest request = new HttpRequest();
      ApiRequest jobRef;
      if (data != null) {
         request.url = "POST";
         request.method = normalizedUrl;
         request.addHeader("Content-Type", "multipart/form-data; boundary=" + "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f");

         // If building the multipart body fails, the stack trace is printed and the request is
         // still queued without a body set here.
         try {
            request.body = this.buildMultipartBody(params, data, type);
         } catch (IOException e) {
            IOException error;
            (error = e).printStackTrace();
         }
      } else {
         request.url = "POST";
         request.method = normalizedUrl;
         request.addHeader("Content-Type", "application/x-www-form-urlencoded");
         request.body = this.buildFormBody(params);
      }

      (jobRef = new ApiRequest(request, this, requestId, listener)).retries = 5;
      // Keeping this exact table lets onSelectionChanged recover the method and the caller's own
      // parameters for a captcha resend.
      jobRef.params = params;
      NetworkThread.getInstance().addJob(jobRef);
   }

   /**
    * Logs only whether the value is set, never the value itself.
    */
   public final void setUserApiSid(String sid_userApi) {
      this.userApiSid = sid_userApi;
      Logger.info("sid_userApi: " + (this.userApiSid == null ? "null" : "set"));
   }

   /**
    * Stores the new credentials, clears the network thread's cookies, then starts or stops
    * keep-alive; keepSessionAlive must run after sid is stored because it checks isLoggedIn.
    */
   public final void onSessionStarted(String sid, String secret, String mid, String expires) {
      this.sid = sid;
      this.secret = secret;
      this.mid = mid;
      Logger.info("new session started:\tmid=" + mid + "\texpire=" + expires);
      NetworkThread.getInstance().clearCookies();
      this.keepSessionAlive();
   }

   /**
    * When keep-alive is enabled in Settings and a sid exists, installs a GET to the userapi
    * history query as the network thread's default job with the configured delay; otherwise
    * removes any default job. The query uses mid and userApiSid as they are at this moment, so a
    * later change to either needs another call here.
    */
   public final void keepSessionAlive() {
      if (Settings.getInstance().keepAliveEnabled && this.isLoggedIn()) {
         HttpRequest request = new HttpRequest();
         request.method = "http://userapi.com/data?act=history&id=" + this.mid + "&sid=" + this.userApiSid;
         request.url = "GET";
         RequestTask job = new RequestTask(request, null, "REQUEST_KEEP_ALIVE");
         NetworkThread.getInstance().setDefaultJob(job, Settings.getInstance().keepAliveDelay);
      } else {
         NetworkThread.getInstance().clearDefaultJob();
      }

   }

   /**
    * Clears every credential and the stored profile, then shuts the network thread down;
    * isLoggedIn is false afterwards because sid is null.
    */
   public final void logout() {
      this.sid = null;
      this.secret = null;
      this.mid = null;
      this.rawSession = null;
      this.userApiSid = null;
      this.userCookie = null;
      this.sessionStore = null;
      NetworkThread.getInstance().shutdown();
      Logger.info("logout");
   }

   /**
    * Parses the session JSON and reads expire, mid, secret and sid, each only if present, so a
    * missing key passes null on; a missing sid leaves the client logged out after
    * onSessionStarted. If the JsonObject constructor throws, only rawSession has changed.
    */
   public final void parseSession(String rawSession) throws ParseException {
      this.rawSession = rawSession;
      String expires = null;
      String mid = null;
      String secret = null;
      String sid = null;
      JsonObject session;
      if ((session = new JsonObject(this.rawSession)).has("expire")) {
         expires = session.getString("expire");
      }

      if (session.has("mid")) {
         mid = session.getString("mid");
      }

      if (session.has("secret")) {
         secret = session.getString("secret");
      }

      if (session.has("sid")) {
         sid = session.getString("sid");
      }

      this.onSessionStarted(sid, secret, mid, expires);
   }

   /**
    * Returns a constant false; no session state is consulted.
    */
   public final boolean needsReauth() {
      return false;
   }

   public final boolean isLoggedIn() {
      return this.sid != null;
   }

   /**
    * Looks for a #session= fragment in a browser URL, runs everything after it through
    * UrlDecoder.decode and hands it to parseSession. Returns true whenever the tag is present,
    * even if parsing fails, which is only logged; returns false for a null URL or one without the
    * tag.
    */
   public final boolean handleSessionResponse(String url) {
      if (url != null) {
         String sessionTag = "#session=";
         int loc;
         if ((loc = url.indexOf(sessionTag)) != -1) {
            String loginJson = null;
            if ((loginJson = url.substring(loc + sessionTag.length())) != null) {
               Logger.info("received session in json");
               loginJson = UrlDecoder.decode(loginJson);
               Logger.info("converted session");

               try {
                  this.parseSession(loginJson);
               } catch (Exception e) {
                  Logger.error("Error parsing session", e);
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Handles every reply for jobs queued with this instance as listener and decides what the
    * caller's DataListener gets. userapi jobs (id starting with USERAPI) are matched against three
    * exact bodies: {"ok":-1} drops userApiSid, queues a forced login with the stored email and
    * password and gives the caller empty bytes; {"ok":-3} becomes a privacy ErrorInfo; {"ok":-2}
    * opens a captcha dialog. API replies that are JSON objects with an error key become an
    * ErrorInfo, with code 14 opening a captcha dialog instead.
    */
   public final void onBytes(RequestTask job, byte[] bytes) {
      try {
         String responseStr = "";
         if (bytes != null) {
            // new String uses the platform default charset; the listener later receives the
            // original bytes, not this string.
            responseStr = new String(bytes);
         }

         Logger.info("FBConnect.responce=" + responseStr);
         // Stored on the instance, and the listener lookups below read this field rather than the
         // local job.
         this.lastRequest = (ApiRequest)job;
         if (job.id.startsWith("USERAPI")) {
            // Exact string comparison: any extra whitespace or field makes the reply fall through
            // to onBytesLoaded unchanged.
            if (responseStr.equals("{\"ok\":-1}")) {
               this.setUserApiSid((String)null);
               String login;
               // Credentials are URL-encoded here before being placed in the login query.
               login = Tokenizer.urlEncode(Settings.getInstance().email);
               String password = Tokenizer.urlEncode(Settings.getInstance().password);
               HttpRequest request;
               (request = new HttpRequest()).method = "https://login.userapi.com/auth?login=force&site=1&email=" + login + "&pass=" + password;
               request.url = "GET";
               // The login job uses this instance as its listener, so onConnection sees its
               // response headers and extracts the new userApiSid.
               RequestTask loginJob = new RequestTask(request, this, "USERAPI_LOGIN");
               NetworkThread.getInstance().addJob(loginJob);

               try {
                  if (this.lastRequest.dataListener == null) {
                     return;
                  }

                  // The caller receives an empty byte array, not an ErrorInfo; if its handler
                  // throws, the exception is turned into an ErrorInfo for the same listener.
                  this.lastRequest.dataListener.onBytesLoaded(job.id, "".getBytes());
                  return;
               } catch (Exception e) {
                  this.lastRequest.dataListener.onObjectLoaded(job.id, new ErrorInfo(Localizer.translate("Error") + ": " + e, null, null));
                  Logger.error("FBConnect.notifySuccess exception: ", e);
                  return;
               }
            }

            if (responseStr.equals("{\"ok\":-3}")) {
               try {
                  if (this.lastRequest.dataListener == null) {
                     return;
                  }

                  this.lastRequest.dataListener.onObjectLoaded(job.id, new ErrorInfo(Localizer.translate("Operation prohibited by privacy settings"), null, null));
                  return;
               } catch (Exception e) {
                  Logger.error("FBConnect.notifySuccess exception: ", e);
                  return;
               }
            }

            // Only the pending job is saved under the lock; the userapi resend in
            // onSelectionChanged does not read captchaError, and the dialog here uses a fixed sid
            // and captcha query instead of values from the reply.
            if (responseStr.equals("{\"ok\":-2}")) {
               synchronized(this) {
                  this.captchaRequest = (ApiRequest)job;
               }
               CaptchaAlert dialog = new CaptchaAlert("100000000", "http://userapi.com/data?act=captcha&csid=" + "100000000", this);
               MainCanvas.getInstance().showForm(dialog);
               return;
            }
         } else {
            try {
               JsonObject json;
               // Only bodies starting with { are parsed, so arrays and plain text skip the error
               // check. An error reply whose request has no listener falls through and is dropped,
               // since the raw-bytes delivery below also needs a listener.
               if (responseStr.startsWith("{") && (json = new JsonObject(responseStr)).has("error")) {
                  this.lastError = new ErrorInfo(responseStr);
                  // Code 14 is the only value handled specially: the job and error are saved and a
                  // CaptchaAlert with the reply's captcha sid and image address is shown, and the
                  // caller gets nothing until the resend's own reply arrives.
                  if (this.lastError.errorCode.equals("14")) {
                     synchronized(this) {
                        this.captchaRequest = (ApiRequest)job;
                        this.captchaError = this.lastError;
                     }
                     CaptchaAlert alert = new CaptchaAlert(this.lastError.captchaSid, this.lastError.captchaUrl, this);
                     MainCanvas.getInstance().showForm(alert);
                     return;
                  }

                  if (this.lastRequest.dataListener != null) {
                     try {
                        this.lastRequest.dataListener.onObjectLoaded(job.id, this.lastError);
                     } catch (Exception e) {
                        Logger.error("FBConnect.notifySuccess exception: ", e);
                     }

                     return;
                  }
               }
            } catch (Exception e) {
               // A parse failure is only logged, so the reply continues to the raw-bytes delivery
               // below.
               Logger.error("FBConnect.notifySuccess exception: ", e);
            }
         }

         // Reached for successful replies, userapi replies other than the three codes, and
         // unparsable bodies. If the listener's handler throws, the same listener is sent an
         // ErrorInfo describing the exception.
         try {
            if (this.lastRequest.dataListener != null) {
               this.lastRequest.dataListener.onBytesLoaded(job.id, bytes);
            }
         } catch (Exception e) {
            this.lastRequest.dataListener.onObjectLoaded(job.id, new ErrorInfo(Localizer.translate("Error") + ": " + e, null, null));
            Logger.error("FBConnect.notifySuccess exception: ", e);
            return;
         }
      } catch (Exception e) {
         Logger.error("FBConnect.notifySuccess exception: ", e);
      }

   }

   /**
    * Called for failed jobs; wraps the Option's label in an ErrorInfo for the request's listener.
    * The job is cast to ApiRequest, and any exception, including one from a null error, is only
    * logged.
    */
   public final void onResult(RequestTask job, Option error) {
      try {
         ApiRequest request;
         if ((request = (ApiRequest)job).dataListener != null) {
            request.dataListener.onObjectLoaded(job.id, new ErrorInfo(error.label, null, null));
         }
      } catch (Exception e) {
         Logger.error("FBConnect.notifyFailure exception: ", e);
      }

   }

   /**
    * Acts only when a CaptchaAlert reports state 1; any other dialog or state is ignored. It
    * copies the pending request and error under the lock and resends the request with the entered
    * code, through sendGet for userapi jobs and through callApi for API jobs. A null code is sent
    * as an empty string.
    */
   public final void onSelectionChanged(AlertDialog dialog, int state) {
      if (dialog instanceof CaptchaAlert && state == 1) {
         CaptchaAlert captchaDialog = (CaptchaAlert)dialog;
         ApiRequest pending;
         ErrorInfo pendingError;
         synchronized(this) {
            pending = this.captchaRequest;
            pendingError = this.captchaError;
         }
         // For userapi jobs the stored request address is reused, with any earlier &fcsid suffix
         // cut off first so repeated captchas do not stack parameters. For example
         // ...&sid=9&fcsid=X&fccode=ab becomes ...&sid=9 and then gains the new fcsid and fccode.
         if (pending.id.startsWith("USERAPI")) {
            String baseUrl = pending.callback.method;
            int loc;
            if ((loc = baseUrl.indexOf("&fcsid")) != -1) {
               baseUrl = baseUrl.substring(0, loc);
            }

            baseUrl = baseUrl + "&fcsid=" + "100000000" + "&fccode=" + Tokenizer.urlEncode(captchaDialog.getCode() == null ? "" : captchaDialog.getCode());
            this.sendGet(baseUrl, (Hashtable)null, pending.dataListener, pending.id);
         } else {
            // For API jobs, method and the caller's own parameters are copied from the stored
            // table while the auth fields are dropped, so callApi adds fresh ones and signs the
            // new set including captcha_sid and captcha_key.
            String method = null;
            Hashtable params = new Hashtable();
            Hashtable sourceParams;
            if ((sourceParams = pending.params) != null) {
               Enumeration keys = sourceParams.keys();

               while(keys.hasMoreElements()) {
                  String key = (String)keys.nextElement();
                  String val = (String)sourceParams.get(key);
                  if (key.equals("method")) {
                     method = val;
                  } else if (!this.isAuthParam(key)) {
                     params.put(key, val);
                  }
               }
            }

            params.put("captcha_sid", pendingError.captchaSid);
            params.put("captcha_key", captchaDialog.getCode() == null ? "" : captchaDialog.getCode());
            // The splash screen is turned on here; nothing in this method turns it off.
            MainCanvas.getInstance().setSplashVisible(true);
            this.callApi(method, params, pending.dataListener, pending.id);
         }
      }

   }

   /**
    * Does nothing; only onSelectionChanged reacts to dialog input.
    */
   public final void onSelected(AlertDialog dialog) {
   }

   /**
    * For the USERAPI_LOGIN job, reads the new userapi session id from the response headers; other
    * jobs pass through untouched. userApiSid is cleared first, so it stays null if no header
    * carries sid=. The Location header is tried first, and everything after its first sid= becomes
    * the id; otherwise up to 64 indexed header fields are scanned and the first containing sid=
    * gives the text up to the next semicolon.
    */
   public final boolean onConnection(RequestTask rtask, HttpConnection connection) {
      if (rtask.id.equals("USERAPI_LOGIN")) {
         String remixsid = null;
         String remixmid = null;
         String key = null;
         String remixpassword = null;
         getInstance().setUserApiSid((String)null);

         try {
            remixsid = connection.getHeaderField("Location");
         } catch (Exception e) {
            ;
         }

         int idx2;
         if (remixsid == null) {
            // Example: a field remixsid=abc12; path=/ matches at the sid= inside remixsid= and
            // yields abc12. Each read is wrapped because HttpConnection.getHeaderField(int) can
            // throw IOException, and a failed read keeps the previous field's value in remixsid.
            for(int k = 0; k < 64; ++k) {
               try {
                  remixsid = connection.getHeaderField(k);
               } catch (Exception e) {
                  ;
               }

               if (remixsid != null && (idx2 = remixsid.indexOf("sid=")) != -1) {
                  key = remixsid.substring(idx2 + "sid=".length());
                  if ((idx2 = key.indexOf(";")) != -1) {
                     key = key.substring(0, idx2);
                  }
                  getInstance().setUserApiSid(key);
                  break;
               }
            }
         } else if ((idx2 = remixsid.indexOf("sid=")) != -1) {
            // Unlike the indexed header scan, the Location value is not cut at a semicolon, so
            // everything after sid= is kept.
            key = remixsid.substring(idx2 + "sid=".length());
            getInstance().setUserApiSid(key);
         }

         int idx;
         int k;
         // Scans the same 64 header fields for a remixpassword= value that ends at a semicolon; a
         // later match replaces an earlier one.
         for(k = 0; k < 64; ++k) {
            try {
               remixsid = connection.getHeaderField(k);
            } catch (Exception e) {
               ;
            }

            if (remixsid != null && (idx2 = remixsid.indexOf("remixpassword=")) != -1 && (idx = remixsid.indexOf(";", idx2)) != -1) {
               remixpassword = remixsid.substring(idx2 + "remixpassword=".length(), idx);
            }
         }

         if (remixpassword == null) {
            try {
               remixsid = connection.getHeaderField("Set-Cookie");
            } catch (Exception e) {
               ;
            }

            if (remixsid != null && (idx2 = remixsid.indexOf("remixpassword=")) != -1 && (idx = remixsid.indexOf(";", idx2)) != -1) {
               remixsid.substring(idx2 + "remixpassword=".length(), idx);
            }
         }

         // Same scan for a remixmid= value ending at a semicolon, with the last match kept.
         for(k = 0; k < 64; ++k) {
            try {
               remixsid = connection.getHeaderField(k);
            } catch (Exception e) {
               ;
            }

            if (remixsid != null && (idx2 = remixsid.indexOf("remixmid=")) != -1 && (idx = remixsid.indexOf(";", idx2)) != -1) {
               remixmid = remixsid.substring(idx2 + "remixmid=".length(), idx);
            }
         }

         if (remixmid == null) {
            try {
               remixsid = connection.getHeaderField("Set-Cookie");
            } catch (Exception e) {
               ;
            }

            if (remixsid != null && (idx2 = remixsid.indexOf("remixmid=")) != -1 && (idx = remixsid.indexOf(";", idx2)) != -1) {
               remixsid.substring(idx2 + "remixmid=".length(), idx);
            }
         }
      }

      return false;
   }
}

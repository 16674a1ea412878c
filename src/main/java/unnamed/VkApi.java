/*
 * Builds and queues HTTP requests for three back ends. A statistics and banner service receives
 * JSON in a form field named json. The userapi data endpoint takes GET query strings that carry
 * userApiSid. The signed API endpoint takes POST forms carrying api_id, method, v, format, sig and
 * sid. Each request goes to NetworkThread, except an upload whose file cannot be read and the
 * keep-alive, which is scheduled through scheduleIdle instead. Replies to requests built with this
 * object come back to onResponse or onFailure, which pass them to the ApiCallback stored in each
 * ApiRequest. Session fields must be set through parseSession, startSession and setUserApiSid
 * before signed or userapi calls, and logout clears them. A captcha reply parks the request, shows
 * a CaptchaAlert, and onAlertAction later resends it with the user's answer.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * As ErrorListener it receives onResponse, onFailure and shouldRetry for every request built with
 * this as the listener. As CommandListener2 it receives onAlertAction and onAlertCancel from the
 * captcha dialogs it opens itself.
 */
public final class VkApi implements ErrorListener, CommandListener2
{
	/** Session id sent with API requests */
	private String sessionId 	= null;

	/** Session secret used to sign API requests */
	private String secret 		= null;

	/** ID of logged in user*/
	public String userId 	= null;

	/** Raw session JSON */
	private String sessionData	= null;

	/** userapi.com session id */
	public String userApiSid = null;

	/** Cookie sent when fetching files */
	public String cookie = null;

	/** User's profile settings*/
	public UserProfile settings;

	/** Current banner */
	public Banner statusListener;

	/**
	 * Created eagerly when the class loads. The private constructor makes this the only instance,
	 * so every caller shares the same session fields and captcha state.
	 */
	private static VkApi instance = new VkApi();
	/**
	 * Error parsed from the most recent signed-API reply that contained an error object. It is
	 * overwritten by each later error reply.
	 */
	private ErrorInfo lastError;
	/**
	 * Set at the start of every onResponse, before any branching. The callbacks invoked during
	 * that call are always taken from this request.
	 */
	private ApiRequest lastRequest;
	/**
	 * Request held while a captcha dialog is on screen. onAlertAction reads it to resend the call,
	 * and nothing clears it afterwards.
	 */
	private ApiRequest captchaRequest;
	/**
	 * Error whose captchaSid is sent back with the answer. It is only filled on the signed-API
	 * path; the userapi captcha path leaves it untouched.
	 */
	private ErrorInfo captchaError;
	
	/**
	 * Private, so getInstance is the only way to reach the shared object.
	 */
	private VkApi()
	{

	}
	
	public static final VkApi getInstance() { return instance; }

	/**
	 * Sends usage statistics and requests a banner
	 * @param target
	 */
	public final void requestStats(ErrorListener target)
	{
		// settings must be assigned before this runs. logout sets it to null, and reading uid from
		// a null settings throws NullPointerException.
		String cx_id = settings.uid;
		int cx = MainCanvas.getInstance().screenWidth;
		int cy = MainCanvas.getInstance().screenHeight;
		String version = FBMidlet.getInstance().getVersion();

		String model = PlatformSettings.getInstance().platform;
		String action1 = new String("http://stats.example/stats_new");

		JsonObject jsonObject = new JsonObject();
		try
		{
			jsonObject.put("cx_id", cx_id);
			jsonObject.put("width", cx+ "");
			jsonObject.put("height", cy+ "");
			jsonObject.put("version", version);
			jsonObject.put("model", model);
			// Each of the four demographic values stays 0 when its settings field is null or not a
			// valid integer, because the empty catch blocks below keep the default.
			int lci = 0;
			int lco = 0;
			int gen = 0;
			int ag = 0;
			if (settings.cityId != null)
			{
				try
				{
					lci = Integer.parseInt(settings.cityId);
				}
				catch (Exception ex1) {	}
			}
			// The int sum is taken before the string is appended. For cityId "2" on a 240x320
			// screen, 2+240+320 gives "562". A missing city still sends 560.
			jsonObject.put("lci", (lci+cx+cy+"") );
			if (settings.countryId != null)
			{
				try
				{
					lco = Integer.parseInt(settings.countryId);
				
				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("lco", (lco+cx+cy+"") );
			if (settings.gender != null)
			{
				try
				{
					gen = Integer.parseInt(settings.gender);
				
				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("gen", (gen+cx+cy+"") );
			if (settings.age != null)
			{
				try
				{
					ag = Integer.parseInt(settings.age);
				
				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("ag", (ag+cx+cy+"") );
		}
		catch (Exception e)
		{
			Log.error("getBaner.jsonObject", e);
		}
		
		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = action1;
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.body = jsonObject.toString().getBytes();
		// This assignment is the one that takes effect. The body becomes "json=" followed by the
		// JSON text exactly as toString renders it.
		request.body = ("json="+jsonObject.toString()).getBytes();
		// The reply goes to target, not to this object, so none of the error or captcha handling
		// in onResponse applies. The tag "get.baner" is what target sees as the action.
		ImageRequest imageRequest = new ImageRequest(request, target, "get.baner");
		// Priority 10 here, while signed and userapi requests use 5. How the two compare is
		// decided by NetworkThread.
		imageRequest.priority = 10;
		NetworkThread.getInstance().enqueue(imageRequest);
	}

	/**
	 * Request premium banner
	 */
	public final void requestPremiumBanner(ErrorListener target)
	{
		// Same scheme as requestStats but without version and model. It also reuses the tag
		// "get.baner", so a target waiting on both cannot tell the two replies apart by action.
		String cx_id = settings.uid;
		int cx = MainCanvas.getInstance().screenWidth;
		int cy = MainCanvas.getInstance().screenHeight;



		String action1 = new String("http://stats.example/stats_new/getprembanner");

		JsonObject jsonObject = new JsonObject();
		try
		{
			jsonObject.put("cx_id", cx_id);
			jsonObject.put("width", cx+ "");
			jsonObject.put("height", cy+ "");
			int lci = 0;
			int lco = 0;
			int gen = 0;
			int ag = 0;
			if (settings.cityId != null)
			{
				try
				{
					lci = Integer.parseInt(settings.cityId);
				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("lci", (lci+cx+cy+"") );
			if (settings.countryId != null)
			{
				try
				{
					lco = Integer.parseInt(settings.countryId);
				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("lco", (lco+cx+cy+"") );
			if (settings.gender != null)
			{
				try
				{
					gen = Integer.parseInt(settings.gender);

				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("gen", (gen+cx+cy+"") );
			if (settings.age != null)
			{
				try
				{
					ag = Integer.parseInt(settings.age);

				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("ag", (ag+cx+cy+"") );
		}
		catch (Exception e)
		{
			Log.error("getBaner.jsonObject", e);
		}

		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = action1;
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.body = jsonObject.toString().getBytes();
		request.body = ("json="+jsonObject.toString()).getBytes();
		ImageRequest imageRequest = new ImageRequest(request, target, "get.baner");
		imageRequest.priority = 10;
		NetworkThread.getInstance().enqueue(imageRequest);
	}

	public final void requestGeneralBanners(int offset, int limit, ErrorListener target)
	{
		// No cx_id is sent. offset and limit page the banner list, and the reply is tagged
		// REQUEST_GET_GENERAL_BANERS.
		int cx = MainCanvas.getInstance().screenWidth;
		int cy = MainCanvas.getInstance().screenHeight;

		String action1 = new String("http://stats.example/stats_new/getgenbanners");

		JsonObject jsonObject = new JsonObject();
		try
		{
			jsonObject.put("width", cx+ "");
			jsonObject.put("height", cy+ "");
			jsonObject.put("offset", offset + "");
			jsonObject.put("limit", limit + "");
			int lci = 0;
			int lco = 0;
			int gen = 0;
			int ag = 0;
			if (settings.cityId != null)
			{
				try
				{
					lci = Integer.parseInt(settings.cityId);
				}
				catch (Exception ex1) {	}
			}
			// Same offsetting as in requestStats: the parsed value plus width plus height, summed
			// as ints.
			jsonObject.put("lci", (lci+cx+cy+"") );
			if (settings.countryId != null)
			{
				try
				{
					lco = Integer.parseInt(settings.countryId);
				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("lco", (lco+cx+cy+"") );
			if (settings.gender != null)
			{
				try
				{
					gen = Integer.parseInt(settings.gender);

				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("gen", (gen+cx+cy+"") );
			if (settings.age != null)
			{
				try
				{
					ag = Integer.parseInt(settings.age);

				}
				catch (Exception ex1) {	}
			}
			jsonObject.put("ag", (ag+cx+cy+"") );
		}
		catch (Exception e)
		{
			Log.error("getBaner.jsonObject", e);
		}

		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = action1;
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.body = jsonObject.toString().getBytes();
		request.body = ("json="+jsonObject.toString()).getBytes();
		ImageRequest imageRequest = new ImageRequest(request, target, "REQUEST_GET_GENERAL_BANERS");
		imageRequest.priority = 10;
		NetworkThread.getInstance().enqueue(imageRequest);
	}

	public final void requestVersion(ErrorListener target)
	{
		// Plain GET with no body or headers. The reply goes straight to target under
		// REQUEST_GET_VERSION.
		String action1 = new String("http://stats.example/stats_new/getversion");

		HttpRequest request = new HttpRequest();
		request.method = "GET";
		request.url = action1;

		ImageRequest imageRequest = new ImageRequest(request,target,  "REQUEST_GET_VERSION");
		imageRequest.priority = 10;
		NetworkThread.getInstance().enqueue(imageRequest);
	}

	public final void registerBannerAction(String banerId, ErrorListener target)
	{
		// A null banerId is still sent, because null+"" becomes the four-character text "null".
		String action1 = new String("http://stats.example/stats_new/transits");

		JsonObject jsonObject = new JsonObject();
		try
		{
			jsonObject.put("banid",banerId+ "");
		}
		catch (Exception e)
		{
			Log.error("registerBanerAction.jsonObject",e);
		}


		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = action1;
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.body = jsonObject.toString().getBytes();
		request.body = ("json="+jsonObject.toString()).getBytes();
		ImageRequest imageRequest = new ImageRequest(request, target, "REQUEST_BANER_ACTION");
		imageRequest.priority = 10;
		NetworkThread.getInstance().enqueue(imageRequest);
	}
	
	/**
	 * Request friends_new from userapi
	 * @param start
	 * @param count
	 * @param callback
	 */
	public final void requestFriendsNew(int start, int count, ApiCallback callback)
	{
		// userapi calls put every value into a Hashtable, and Hashtable.put throws
		// NullPointerException on a null value. userId and userApiSid must therefore be set before
		// this is called.
		final Hashtable h = new Hashtable();
		h.put("act", "friends_new");
		// from and to receive start and count as given. No arithmetic is applied, so the caller
		// decides what the second number means to the server.
		h.put("from", start+"");
		h.put("to", count+"");
		h.put("id", userId);
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_REQUEST_FRIENDS_NEW");
	}
	
	/**
	 * Add or remove friend
	 * @param uid
	 * @param add
	 * @param callback
	 */
	public final void changeFriend(String uid, boolean add, ApiCallback callback)
	{
		Hashtable h = new Hashtable();
		// The tag starts as the add variant and is switched only on delete. The callback can then
		// tell the two outcomes apart.
		String action = "USERAPI_ADD_FRIEND";
		if (add)
		{
			h.put("act", "add_friend");
		}
		else
		{
			h.put("act", "del_friend");
			action = "USERAPI_DEL_FRIEND";
		}
		h.put("id", uid);
		h.put("sid", userApiSid);
		
		sendGetRequest("http://userapi.com/data", h,
                       callback, action);
	}

	public final void requestPhotosNew(int start, int count, ApiCallback callback)
	{
		// Same shape as requestFriendsNew. Only act and the tag differ.
		final Hashtable h = new Hashtable();
		h.put("act", "photos_new");
		h.put("from", start + "");
		h.put("to", count + "");
		h.put("id", userId);
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_REQUEST_PHOTOS_NEW");
	}

	public final void requestPhotoComments(String photoId, String ownerId, int start, int count, ApiCallback callback)
	{
		// The photo id goes under id and its owner under parent. Both must be non-null for the
		// same Hashtable reason.
		final Hashtable h = new Hashtable();
		h.put("act", "photos_comments");
		h.put("from", start + "");
		h.put("to", count + "");
		h.put("id", photoId);
		h.put("parent", ownerId);
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_REQUEST_PHOTO_COMMENTS");
	}

	public final void confirmTag(String tagId, String ownerId, ApiCallback callback)
	{
		// A tag is addressed by tid plus parent (the owner). deleteTag below builds the identical
		// table with a different act.
		final Hashtable h = new Hashtable();
		h.put("act", "confirm_tag");
		h.put("tid", tagId);
		h.put("parent", ownerId);
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_CONFIRM_TAG");
	}

	public final void deleteTag(String tagId, String ownerId, ApiCallback callback)
	{
		final Hashtable h = new Hashtable();
		h.put("act", "delete_tag");
		h.put("tid", tagId);
		h.put("parent", ownerId);
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_REMOVE_TAG");
	}

	/**
	 * Retrieves the status of a given user by ID
	 * @param uid -- The ID of the user to get the status for
	 */
	public final void getStatus(String uid, ApiCallback callback)
	{
		// The action string is only a tag passed back to the callback's onSuccess or onError. Some
		// methods use numbers and others descriptive names, and callers match on whichever is used
		// here.
		final String action = "2";//"status.get";
		final String method = "status.get";
		Hashtable params = new Hashtable();

		// Optional arguments are added only when non-null, because Hashtable rejects null values.
		// The server then simply does not receive that field.
		if (uid != null)
			params.put("uid", uid);

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Set a status for a user
	 * @param text -- Status text
	 */
	public final void setStatus(String text, ApiCallback callback)
	{
		final String action = "21";//"status.set";
		final String method = "status.set";
		Hashtable params = new Hashtable();

		if (text != null)
			params.put("text", text);

		sendApiRequest(method, params, callback, action);
	}
	
	public final void getSubscriptions(String uid, int offset, int count, ApiCallback callback)
	{
		// offset and count are always sent, even when zero. Only uid is optional.
		final String action = "REQUEST_GET_SUBSCRIPTIONS";
		final String method = "subscriptions.get";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);
		params.put("offset", offset + "");
		params.put("count", count + "");

		sendApiRequest(method, params, callback, action);
	}

	public final void getFollowers(String uid, int offset, int count, ApiCallback callback)
	{
		final String action = "REQUEST_GET_FOLLOWERS";
		final String method = "subscriptions.getFollowers";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);
		params.put("offset", offset + "");
		params.put("count", count + "");

		sendApiRequest(method, params, callback, action);
	}

	public final void followUser(String uid, ApiCallback callback)
	{
		// followUser and unfollowUser send the same single optional uid and differ only in method
		// and tag.
		final String action = "REQUEST_SUBSCRIPTIONS_FOLLOW";
		final String method = "subscriptions.follow";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);

		sendApiRequest(method, params, callback, action);
	}

	public final void unfollowUser(String uid, ApiCallback callback)
	{
		final String action = "REQUEST_SUBSCRIPTIONS_UNFOLLOW";
		final String method = "subscriptions.unfollow";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);

		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns a list of groups of the current user
	 */
	public final void getGroups(ApiCallback callback)
	{
		String action = "58";
		String method = "getGroupsFull";
		// Passing null is allowed; sendApiRequest replaces it with an empty table before adding
		// the standard fields.
		sendApiRequest(method, null, callback, action);
	}
	
	/*
	Returns the current user's newsfeed.
	 */
	public final void getNewsfeed(String sourceIds, String filters, String startTime, String endTime, int count, ApiCallback callback)
	{
		String action = "59";//"newsfeed.get";
		String method = "newsfeed.get";
		Hashtable params = new Hashtable();
		
		if (sourceIds != null)
			params.put("source_ids", sourceIds);
		if (filters != null)
			params.put("filters", filters);
		if (startTime != null)
			params.put("start_time", startTime);
		if (endTime != null)
			params.put("end_time", endTime);
		// count is sent only for 1 to 99. For 0, negative or 100 and above the key is left out
		// entirely.
		if (count > 0 && count < 100)
			params.put("count", count + "");
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void getAlbums(String uid, String aids, ApiCallback callback)
	{
		final String action = "34";//"photos.getAlbums";
		final String method = "photos.getAlbums";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);
		if (aids != null)
			params.put("aids", aids);

		sendApiRequest(method, params, callback, action);
	}

	public final void getAlbumIds(String uid, ApiCallback callback)
	{
		final String action = "GET_ALBUMS_IDS";//"photos.getAlbums";
		final String method = "execute";
		Hashtable params = new Hashtable();
		String code = "";
		// uid is inserted into the script text without quotes or escaping. It must be a plain
		// numeric id, and a null uid becomes the word null inside the script.
		code += "var a=API."+"photos.getAlbums"+"({\"uid\":"+uid+"});";
		code += "return a@."+"aid;";
		// The whole script travels as one form value under code, so UrlEncoder in encodeForm
		// handles its quotes and braces.
		params.put("code", code);

		sendApiRequest(method, params, callback, action);
	}

	public final void deleteAlbum(String aid, ApiCallback callback)
	{
		final String action = "REQUEST_REMOVE_ALBUM";
		final String method = "photos.deleteAlbum";
		Hashtable params = new Hashtable();

		if (aid != null)
			params.put("aid", aid);

		sendApiRequest(method, params, callback, action);
	}

	public final void createAlbum(String title, int privacy, int commentPrivacy, String description, ApiCallback callback)
	{
		// title and description are optional. Both privacy integers are always sent.
		final String action = "REQUEST_CREATE_PHOTO_ALBUM";
		final String method = "photos.createAlbum";
		Hashtable params = new Hashtable();

		if (title != null)
			params.put("title", title);

		if (description != null)
			params.put("description", description);

		params.put("privacy", privacy + "");
		params.put("comment_privacy", commentPrivacy + "");

		sendApiRequest(method, params, callback, action);
	}

	public final void getPhotoUploadServer(String aid, String gid, ApiCallback callback)
	{
		// gid and aid are each optional, so the request can name an album, a group, both or
		// neither.
		final String action = "REQUEST_GET_PHOTOS_UPLOAD_SERVER";
		final String method = "photos.getUploadServer";
		Hashtable params = new Hashtable();

		if (gid != null)
			params.put("gid", gid);

		if (aid != null)
			params.put("aid", aid);

		sendApiRequest(method, params, callback, action);
	}

	public final void getProfilePhotoUploadServer(ApiCallback callback)
	{
		// An empty table is passed, so only the standard signed fields reach the server.
		final String action = "REQUEST_GET_PROFILE_PHOTO_UPLOAD_SERVER";
		final String method = "photos.getProfileUploadServer";
		Hashtable params = new Hashtable();

		sendApiRequest(method, params, callback, action);
	}

	public final void savePhotos(String aid, String server, String photos_list, String hash, String gid, ApiCallback callback)
	{
		// Each of the five values is optional, and any that is null is left out of the request.
		final String action = "REQUEST_SAVE_PHOTOS";
		final String method = "photos.save";
		Hashtable params = new Hashtable();

		if (gid != null)
			params.put("gid", gid);

		if (aid != null)
			params.put("aid", aid);

		if (server != null)
			params.put("server", server);

		if (photos_list != null)
			params.put("photos_list", photos_list);

		if (hash != null)
			params.put("hash", hash);

		sendApiRequest(method, params, callback, action);
	}

	public final void saveProfilePhoto(String server, String photo, String hash, ApiCallback callback)
	{
		// Same pattern with three optional fields: server, photo and hash.
		final String action = "REQUEST_SAVE_PROFILE_PHOTO";
		final String method = "photos.saveProfilePhoto";
		Hashtable params = new Hashtable();

		if (server != null)
			params.put("server", server);

		if (photo != null)
			params.put("photo", photo);

		if (hash != null)
			params.put("hash", hash);

		sendApiRequest(method, params, callback, action);
	}

	public final void getPhotos(String uid, String aids, String pids, ApiCallback callback)
	{
		final String action = "35";//"photos.get";
		final String method = "photos.get";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);

		// The aids argument is sent under the key aid. Other methods such as getAlbums use aids.
		if (aids != null)
			params.put("aid", aids);

		if (pids != null)
			params.put("pids", pids);

		sendApiRequest(method, params, callback, action);
	}

	public final void getPhotoById(String photos, ApiCallback callback)
	{
		final String action = "36";//"photos.getById";
		final String method = "photos.getById";
		Hashtable params = new Hashtable();

		if (photos != null)
			params.put("photos", photos);

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * The parameter order here is count then offset. Calls in this file vary between
	 * count-before-offset and offset-before-count, so check each signature.
	 */
	public final void getPhotoComments(String pid, String owner_id, int count, int offset, ApiCallback callback)
	{
		final String action = "37";//"photos.getComments";
		final String method = "photos.getComments";
		Hashtable params = new Hashtable();

		if (pid != null)
			params.put("pid", pid);

		if (owner_id != null)
			params.put("owner_id", owner_id);

		// offset and count are always sent as decimal strings.
		params.put("offset", offset + "");
		params.put("count", count + "");

		sendApiRequest(method, params, callback, action);
	}

	public final void createPhotoComment(String pid, String owner_id, String message, ApiCallback callback)
	{
		// Create, delete and restore of photo comments share the pid and owner_id pair. Delete and
		// restore add cid.
		final String action = "38";//"photos.createComment";
		final String method = "photos.createComment";
		Hashtable params = new Hashtable();

		if (pid != null)
			params.put("pid", pid);

		if (owner_id != null)
			params.put("owner_id", owner_id);

		if (message != null)
			params.put("message", message);

		sendApiRequest(method, params, callback, action);
	}

	public final void deletePhotoComment(String pid, String owner_id, String cid, ApiCallback callback)
	{
		final String action = "39";//"photos.deleteComment";
		final String method = "photos.deleteComment";
		Hashtable params = new Hashtable();

		if (pid != null)
			params.put("pid", pid);

		if (owner_id != null)
			params.put("owner_id", owner_id);

		if (cid != null)
			params.put("cid", cid);

		sendApiRequest(method, params, callback, action);
	}

	public final void restorePhotoComment(String pid, String owner_id, String cid, ApiCallback callback)
	{
		final String action = "40";//"photos.restoreComment";
		final String method = "photos.restoreComment";
		Hashtable params = new Hashtable();

		if (pid != null)
			params.put("pid", pid);

		if (owner_id != null)
			params.put("owner_id", owner_id);

		if (cid != null)
			params.put("cid", cid);

		sendApiRequest(method, params, callback, action);
	}

	public final void getAllPhotos(String owner_id, int count, int offset, ApiCallback callback)
	{
		// owner_id is optional. Without it only offset and count are sent.
		final String action = "41";//"photos.getAll";
		final String method = "photos.getAll";
		Hashtable params = new Hashtable();

		if (owner_id != null)
			params.put("owner_id", owner_id);

		params.put("offset", offset + "");
		params.put("count", count + "");

		sendApiRequest(method, params, callback, action);
	}

	public final void getUserPhotos(String uid, int count, int offset, ApiCallback callback)
	{
		// Same paging fields as getAllPhotos, keyed by uid instead of owner_id.
		final String action = "42";//"photos.getUserPhotos";
		final String method = "photos.getUserPhotos";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);

		params.put("offset", offset + "");
		params.put("count", count + "");

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Returns a list of wall posts on a user's wall.
	 * @param offset -- Offset needed to return a specific subset of wall posts.
	 * @param count -- Maximum number of posts to return.
	 * @param owner_id -- ID of the user or community whose wall it is.
	 * @param filter -- Type or filter of posts in the list.
	 * */
	public final void getWall(String owner_id, String filter, int count, int offset, ApiCallback callback)
	{
		final String action = "45";//"wall.get";
		final String method = "wall.get";
		Hashtable params = new Hashtable();

		// Paging is always sent. owner_id and filter are added only when given.
		params.put("offset", offset + "");
		params.put("count", count + "");

		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (filter != null)
			params.put("filter", filter);
		

		sendApiRequest(method, params, callback, action);
	}
		
	/**
	* Retrieves user's wall posts from userapi
	* @param mid -- user id
	* @param offset -- first record
	* @param count -- last record
	*/
	public final void getWallPosts(String mid, int offset, int count, ApiCallback callback)
	{
		// The userapi variant of the wall. offset goes to from and count to to, and mid, offset,
		// count and userApiSid must all be non-null for Hashtable.
		final String action = "USERAPI_REQUEST_WALL_POSTS";
		final Hashtable h = new Hashtable();
		h.put("act", "wall");
		h.put("id", mid);
		h.put("from", offset+"");
		h.put("to", count+"");
		h.put("sid", userApiSid);
		
		sendGetRequest("http://userapi.com/data", h,
                       callback, action);
	}
	
	/**
	 * Post new message on a user's wall
	 * @param owner_id -- User wall id.
	 * @param message -- message to post
	 * @param attachment -- attachment to post
	 */
	public final void postToWall(String owner_id, String message, String attachment, ApiCallback callback)
	{
		final String action = "46";//"wall.post";
		final String method = "wall.post";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		// An empty message is treated like a missing one and omitted, so a post with only an
		// attachment sends no message key.
		if (message != null && message.length() > 0)
			params.put("message", message);
		
		if (attachment != null)
			params.put("attachment", attachment);
		
		sendApiRequest(method, params, callback, action);
	}	

	/**
	 * Remove post from a user's wall
	 * @param owner_id -- User wall id.
	 * @param post_id -- Post id.
	 */
	public final void deleteWallPost(String owner_id, String post_id, ApiCallback callback)
	{
		// deleteWallPost and restoreWallPost send the same owner_id and post_id pair. Only method
		// and tag differ.
		final String action = "47";//"wall.delete";
		final String method = "wall.delete";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (post_id != null)
			params.put("post_id", post_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Restore removed post on a user's wall
	 * @param owner_id -- User wall id.
	 * @param post_id -- Post id.
	 */
	public final void restoreWallPost(String owner_id, String post_id, ApiCallback callback)
	{
		final String action = "48";//"wall.restore";
		final String method = "wall.restore";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (post_id != null)
			params.put("post_id", post_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void getWallComments(String post_id, String owner_id, boolean sort,
	                                  int count, int offset, ApiCallback callback)
	{
		final String action = "50";//"wall.getComments";
		final String method = "wall.getComments";
		Hashtable params = new Hashtable();
		
		// sort false sends "asc" and true sends "desc". Offset and count are always included.
		if (!sort)
			params.put("sort", "asc");
		else
			params.put("sort", "desc");
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		if (post_id != null)
			params.put("post_id", post_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void addWallComment(String post_id, String owner_id, String reply_to_cid,
	                                  String text, ApiCallback callback)
	{
		final String action = "51";//"wall.addComment";
		final String method = "wall.addComment";
		Hashtable params = new Hashtable();
		
		// text and reply_to_cid are optional. A top-level comment simply omits reply_to_cid.
		if (text != null)
			params.put("text", text);
		if (reply_to_cid != null)
			params.put("reply_to_cid", reply_to_cid);
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		if (post_id != null)
			params.put("post_id", post_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void deleteWallComment(String owner_id, String cid, ApiCallback callback)
	{
		// Wall comment delete and restore are addressed by owner_id and cid only, with no post id.
		final String action = "52";//"wall.deleteComment";
		final String method = "wall.deleteComment";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (cid != null)
			params.put("cid", cid);
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void restoreWallComment(String owner_id, String cid, ApiCallback callback)
	{
		final String action = "53";//"wall.restoreComment";
		final String method = "wall.restoreComment";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (cid != null)
			params.put("cid", cid);
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void addWallLike(String owner_id, String post_id, boolean needPublish, ApiCallback callback)
	{
		final String action = "54";//"wall.addLike";
		final String method = "wall.addLike";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (post_id != null)
			params.put("post_id", post_id);

		// need_publish is sent as "1" only when requested. Otherwise the key is absent rather than
		// "0".
		if (needPublish)
			params.put("need_publish", "1");
		
		sendApiRequest(method, params, callback, action);
	}		
	
	public final void deleteWallLike(String owner_id, String post_id, ApiCallback callback)
	{
		// Unlike addWallLike there is no publish flag. The tag is a name instead of a number.
		final String action = "REQUEST_WALL_DELETE_LIKE";
		final String method = "wall.deleteLike";
		Hashtable params = new Hashtable();
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (post_id != null)
			params.put("post_id", post_id);
		
		sendApiRequest(method, params, callback, action);
	}	
	
	/**
	 * Returns notes list
	 * @param uid -- ID of the user whose notes you want to get
	 * @param nids -- IDs of notes you want to get, separated by commas
	 * @param sort -- Sorting flag: false sends sort=1, true sends sort=0
	 * @param count -- Number of notes to return
	 * @param offset -- Offset for selecting a certain subset
	 * */
	public final void getNotes(String uid, String nids, boolean sort, int count, int offset, ApiCallback callback)
	{
		final String action = "22";//"notes.get";
		final String method = "notes.get";
		Hashtable params = new Hashtable();
		
		if (!sort)
			params.put("sort", "1");
		else
			params.put("sort", "0");
		// sort is always sent, together with offset and count. uid and nids are optional filters.
		params.put("offset", offset + "");
		params.put("count", count + "");
		
		if (uid != null)
			params.put("uid", uid);
		
		if (nids != null)
			params.put("nids", nids);
		
		sendApiRequest(method, params, callback, action);
	}	
	
	/**
	 * Returns a note with given ID
	 * @param nid -- ID of the note
	 * @param owner_id -- ID of the note's owner
	 * @param need_wiki -- whether wiki markup is requested
	 * */
	public final void getNoteById(String nid, String owner_id, boolean need_wiki, ApiCallback callback)
	{
		final String action = "23";//"notes.getById";
		final String method = "notes.getById";
		Hashtable params = new Hashtable();
		
		// need_wiki is sent only when true, in the same way as need_publish in addWallLike.
		if (need_wiki)
			params.put("need_wiki", "1");
		
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		if (nid != null)
			params.put("nid", nid);
		
		
		sendApiRequest(method, params, callback, action);
	}	
	
	/**
	 * Returns a list of notes from current user's friends
	 * @param count -- Number of notes to return
	 * @param offset -- Offset needed to select a specific subset of notes
	 * */
	public final void getFriendsNotes(int count, int offset, ApiCallback callback)
	{
		final String action = "24";//"notes.getFriendsNotes";
		final String method = "notes.getFriendsNotes";
		Hashtable params = new Hashtable();
		
		// Only paging is sent; the current user comes from the signed session.
		params.put("offset", offset + "");
		params.put("count", count + "");
		
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Creates a new note for the current user
	 * @param title -- Note title
	 * @param text -- Note text
	 * @param privacy -- Who can view the note
	 * @param comment_privacy -- Who can comment the note
	 * */
	public final void addNote(String title, String text, int privacy, int comment_privacy, ApiCallback callback)
	{
		final String action = "25";//"notes.add";
		final String method = "notes.add";
		Hashtable params = new Hashtable();
		
		if (title != null)
			params.put("title", title);
		if (text != null)
			params.put("text", text);
		// Both privacy values are always sent as integers in text form, even when title or text is
		// missing.
		params.put("privacy", privacy + "");
		params.put("comment_privacy", comment_privacy + "");
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Edits a note owned by the current user
	 * @param nid -- Note ID
	 * @param title -- Note title
	 * @param text -- Note text
	 * @param privacy -- Who can view the note
	 * @param comment_privacy -- Who can comment the note
	 * */
	public final void editNote(String nid, String title, String text, int privacy, int comment_privacy, ApiCallback callback)
	{
		final String action = "26";//"notes.edit";
		final String method = "notes.edit";
		Hashtable params = new Hashtable();
		
		if (title != null)
			params.put("title", title);
		// editNote differs from addNote only by the optional nid identifying the note.
		if (nid != null)
			params.put("nid", nid);
		if (text != null)
			params.put("text", text);
		params.put("privacy", privacy + "");
		params.put("comment_privacy", comment_privacy + "");
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Delete a note with given ID
	 * @param nid -- Note ID
	 * */
	public final void deleteNote(String nid, ApiCallback callback)
	{
		final String action = "27";//"notes.delete";
		final String method = "notes.delete";
		Hashtable params = new Hashtable();
		
		// A null nid sends a delete request with no note id at all.
		if (nid != null)
			params.put("nid", nid);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns a list of comments on a note
	 * @param nid -- Note ID
	 * @param owner_id -- ID of the note's owner
	 * @param sort -- Sorting flag: false sends sort=0, true sends sort=1
	 * @param count -- Number of comments to return
	 * @param offset -- Offset needed to select a specific subset of comments
	 * */
	public final void getNoteComments(String nid, String owner_id, boolean sort,
	                                  int count, int offset, ApiCallback callback)
	{
		final String action = "28";//"notes.getComments";
		final String method = "notes.getComments";
		Hashtable params = new Hashtable();
		
		if (!sort)
			params.put("sort", "0");
		else
			params.put("sort", "1");
		// Paging is always present. nid and owner_id are optional.
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		if (nid != null)
			params.put("nid", nid);
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Adds a new comment on a note
	 * @param nid -- Note ID
	 * @param owner_id -- ID of the note owner
	 * @param reply_to -- ID of the replied comment, if available
	 * @param message -- Comment text
	 * */
	public final void createNoteComment(String nid, String owner_id, String reply_to, String message, ApiCallback callback)
	{
		final String action = "29";//"notes.createComment";
		final String method = "notes.createComment";
		Hashtable params = new Hashtable();
		
		if (nid != null)
			params.put("nid", nid);
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		// reply_to is left out for a top-level comment. A null message likewise sends no text.
		if (reply_to != null)
			params.put("reply_to", reply_to);
		if (message != null)
			params.put("message", message);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Deletes a note's comment
	 * @param cid -- Comment ID
	 * @param owner_id -- 	ID of the comment owner
	 * */
	public final void deleteNoteComment(String cid, String owner_id, ApiCallback callback)
	{
		final String action = "31";//"notes.deleteComment";
		final String method = "notes.deleteComment";
		Hashtable params = new Hashtable();
		
		// deleteNoteComment and restoreNoteComment send the same cid and owner_id pair.
		if (cid != null)
			params.put("cid", cid);
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Restores a deleted note's comment
	 * @param cid -- Comment ID
	 * @param owner_id -- ID of the comment owner
	 * */
	public final void restoreNoteComment(String cid, String owner_id, ApiCallback callback)
	{
		final String action = "32";//"notes.restoreComment";
		final String method = "notes.restoreComment";
		Hashtable params = new Hashtable();

		if (cid != null)
			params.put("cid", cid);
		if (owner_id != null)
			params.put("owner_id", owner_id);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns a list of messages.
	 * @param out -- false sends out=1, true sends out=0
	 * @param filters -- Message filter
	 * @param preview_length -- Number of characters after which to truncate a message
	 * @param count -- Number of messages to return
	 * @param offset -- Offset needed to return a specific subset of messages
	 * */
	public final void getMessages(boolean out, int filters, int preview_length, int count, int offset, ApiCallback callback)
	{
		final String action;
		final String method = "messages.get";
		Hashtable params = new Hashtable();
		
		if (!out)
			params.put("out", "1");
		else
			params.put("out", "0");
		params.put("offset", offset + "");
		params.put("count", count + "");
		params.put("filters", filters + "");
		params.put("preview_length", preview_length + "");
		
		// The tag depends on the flags. filters equal to 1 always gives "3.1"; otherwise out true
		// gives "3.2" and out false "3.3". For example getMessages(false, 0, ...) sends out=1 and
		// is tagged "3.3".
		if (filters == 1)
			action = "3.1";
		else
		if (out)
			action = "3.2";
		else
		if (!out)
			action = "3.3";
		else
			action = null;
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns messages from a conversation
	 * @param uid -- User ID
	 * @param count -- Number of messages to return
	 * @param offset -- Offset needed to return a specific subset of messages
	 * */
	public final void getMessageHistory(String uid, int count, int offset, ApiCallback callback)
	{
		// Every history request shares the tag "3.4", whichever uid it is for.
		final String action = "3.4";
		final String method = "messages.getHistory";
		Hashtable params = new Hashtable();
		
		params.put("offset", offset + "");
		params.put("count", count + "");
		if (uid != null)
			params.put("uid", uid);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns a list of the current user's conversations
	 * @param preview_length -- Number of characters after which to truncate a message
	 * @param count -- Number of conversations to return
	 * @param offset -- Offset needed to return a specific subset of conversations
	 * */
	public final void getDialogs(int preview_length, int count, int offset, ApiCallback callback)
	{
		// Always sends all three numbers, including preview_length even when zero.
		final String action = "REQUEST_GET_DIALOGS";
		final String method = "messages.getDialogs";
		Hashtable params = new Hashtable();
		
		params.put("offset", offset + "");
		params.put("count", count + "");
		params.put("preview_length", preview_length + "");
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Marks messages as read
	 * @param callback
	 */
	public final void markMessagesAsRead(String mids, ApiCallback callback)
	{
		final String action = "5";//"messages.markAsRead";
		final String method = "messages.markAsRead";
		Hashtable params = new Hashtable();

		// mids is passed through as one string, so several ids are joined by the caller.
		if (mids != null)
			params.put("mids", mids);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Send a message to another user.
	 */
	public final void sendMessage(String uid, String chat_id, String message, String attachment,
	                              String forward_messages, String title, int type, ApiCallback callback)
	{
		final String action = "8";//"messages.send";
		final String method = "messages.send";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);
		
		if (chat_id != null)
			params.put("chat_id", chat_id);
		
		// An empty message is dropped like a null one. type is always sent, so the smallest
		// request carries only type plus the standard fields.
		if (message != null && message.length() > 0)
			params.put("message", message);
		
		if (attachment != null)
			params.put("attachment", attachment);

		if (forward_messages != null)
			params.put("forward_messages", forward_messages);

		if (title != null)
			params.put("title", title);

		params.put("type", type+"");
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * delete a message with given ID.
	 */
	public final void deleteMessage(String mid, ApiCallback callback)
	{
		final String action = "9";//"messages.delete";
		final String method = "messages.delete";
		Hashtable params = new Hashtable();

		// deleteMessage and restoreMessage send the same optional mid and differ only in method
		// and tag.
		if (mid != null)
			params.put("mid", mid);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Restores a deleted message
	 */
	public final void restoreMessage(String mid, ApiCallback callback)
	{
		final String action = "10";//"messages.restore";
		final String method = "messages.restore";
		Hashtable params = new Hashtable();

		if (mid != null)
			params.put("mid", mid);
		
		sendApiRequest(method, params, callback, action);
	}	
	
	/**
	 * Returns a list of messages corresponding to search criteria
	 */
	public final void searchMessages(String q, int count, int offset, ApiCallback callback)
	{
		final String action = "11";//"messages.search";
		final String method = "messages.search";
		Hashtable params = new Hashtable();

		// q is optional here. Paging is always sent.
		if (q != null)
			params.put("q", q);
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		sendApiRequest(method, params, callback, action);
	}	

	
	public final void getProfiles(String uids, String fields, String name_case, ApiCallback callback)
	{
		final String action = "4";//"getProfiles";
		final String method = "getProfiles";
		Hashtable params = new Hashtable();

		// All three arguments are optional. With none of them set, only the standard signed fields
		// are sent.
		if (fields != null)
			params.put("fields", fields);
		if (uids != null)
			params.put("uids", uids);
		if (name_case != null)
			params.put("name_case", name_case);

		sendApiRequest(method, params, callback, action);
	}

	public final void getProfileCounters(String uids,ApiCallback callback)
	{
		final String action = "REQUEST_GET_USER_COUNTERS";
		final String method = "getProfiles";
		Hashtable params = new Hashtable();

		// Same server method as getProfiles with a fixed field list and its own tag, so the
		// callback can tell counter replies from ordinary profile replies.
		params.put("fields", "uid,counters,city,country");
		if (uids != null)
			params.put("uids", uids);


		sendApiRequest(method, params, callback, action);
	}

	public final void getProfile(String id, ApiCallback callback)
	{

		// userapi profile lookup. id and userApiSid must be non-null or Hashtable.put throws
		// NullPointerException.
		final Hashtable h = new Hashtable();
		h.put("act", "profile");
		h.put("id", id);
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_REQUEST_PROFILE");
	}

	public final void quickSearch(String q, int offset, int count, ApiCallback callback)
	{

		final Hashtable h = new Hashtable();
		// q is put without a null check, so a null query throws NullPointerException before
		// anything is queued.
		h.put("act", "quick_search");
		h.put("q", q);
		h.put("from", offset+"");
		h.put("to", count+"");
		h.put("sid", userApiSid);

		sendGetRequest("http://userapi.com/data", h,
		               callback, "USERAPI_QUICK_SEARCH");
	}

	//Batch calls
	public final void getFullProfile(String uid, ApiCallback callback)
	{
		final String action = "REQUEST_GET_PROFILES_FULL";
		final String method = "execute";
		Hashtable params = new Hashtable();

		String code = "";
		// The script runs one full-field profile lookup, five lookups in other name cases, and
		// city and country lookups based on the first result. It returns the eight results in the
		// fixed order p, gen, dat, acc, ins, abl, city, country, which the reply handler must
		// index by position.
		code += "var p=API."+"getProfiles"+"({\"fields\":\"uid,first_name," +
	                                          "last_name,nickname,domain,sex,bdate," +
				                                  "city,country,timezone,photo,photo_medium,photo_big," +
		                                  "has_mobile,rate,contacts,education,online,counters\",\"uids\":"+uid+"});";
		code += "var gen=API."+"getProfiles"+"({\"uids\":"+uid+",\"name_case\":\"gen\"});";
		code += "var dat=API."+"getProfiles"+"({\"uids\":"+uid+",\"name_case\":\"dat\"});";
		code += "var acc=API."+"getProfiles"+"({\"uids\":"+uid+",\"name_case\":\"acc\"});";
		code += "var ins=API."+"getProfiles"+"({\"uids\":"+uid+",\"name_case\":\"ins\"});";
		code += "var abl=API."+"getProfiles"+"({\"uids\":"+uid+",\"name_case\":\"abl\"});";
		code += "var city=API.places.getCityById({\"cids\":p@.city});";
		code += "var country=API.places.getCountryById({\"cids\":p@.country});";
		code += "var arr=[p,gen,dat,acc,ins,abl,city,country];";
		code += "return arr;";
		params.put("code", code);
		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Returns a list of the user's friends
	 * @param uid -- ID of the user whose friends you want to get
	 * @param fields -- Profile fields to return.
	 * @param lid -- Friend list ID
	 * @param count -- Number of profiles to return
	 * @param offset -- Offset needed to return a specific subset of users
	 * */
	public final void getFriends(String uid, String fields, String lid,
	                             int count, int offset, ApiCallback callback)
	{
		// uid, fields and lid are optional filters. Paging is always sent.
		final String action = "6";//"friends.get";
		final String method = "friends.get";
		Hashtable params = new Hashtable();

		if (uid != null)
			params.put("uid", uid);
		if (fields != null)
			params.put("fields", fields);
		if (lid != null)
			params.put("lid", lid);
		
		params.put("offset", offset+"");
		params.put("count", count+"");

		sendApiRequest(method, params, callback, action);
	}

	/*
	 * Returns the current user's friend lists
	 */
	public final void getFriendLists(ApiCallback callback)
	{
		final String action = "7.2";//"friends.getLists";
		final String method = "friends.getLists";
		// A null table is fine; sendApiRequest creates one.
		Hashtable params = null;

		sendApiRequest(method, params, callback, action);
	}

	/*
	 * Returns a list of IDs of the user's friends who are online
	 */
	public final void getOnlineFriends(String uid, ApiCallback callback)
	{
		final String action = "7";//"friends.getOnline";
		final String method = "friends.getOnline";
		Hashtable params = new Hashtable();
		
		// Without uid only the standard fields are sent, and the session identifies the user.
		if (uid != null)
			params.put("uid", uid);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/*
	 * Returns friends in common with the given user
	 * @param target_uid -- ID of the other user
	 */
	public final void getMutualFriends(String target_uid, ApiCallback callback)  
	{
		final String action = "7.1";//"friends.getMutual";
		final String method = "friends.getMutual";
		Hashtable params = new Hashtable();

		// A null target_uid sends no target at all.
		if (target_uid != null)
			params.put("target_uid", target_uid);


		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Returns a user's documents.
	 * @param oid -- ID of the user whose documents you want to get
	 * */
	public final void getDocs(String oid, int count, int offset, ApiCallback callback)
	{
		final String action = "REQUEST_GET_DOCUMENTS";//"docs.get";
		final String method = "docs.get";
		Hashtable params = new Hashtable();
		
		// oid is optional. Paging is always sent.
		if (oid != null)
			params.put("oid", oid);
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		sendApiRequest(method, params, callback, action);		
	}
	
	public final void getDocsUploadServer( ApiCallback callback)
	{
		final String action = "REQUEST_GET_DOCUMENTS_UPLOAD_SERVER";//"docs.getUploadServer";
		final String method = "docs.getUploadServer";
		// No extra parameters, only the standard signed fields.
		Hashtable params = null;
		
		sendApiRequest(method, params, callback, action);
	}

	public final void saveDocument(String file, ApiCallback callback)
	{
		final String action = "REQUEST_SAVE_DOCUMENT";//"docs.save";
		final String method = "docs.save";
		Hashtable params = new Hashtable();
		
		// file is passed through as the single optional value.
		if (file != null)
			params.put("file", file);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Deletes a user's document.
	 * @param did -- Document ID
	 * @param oid -- ID of the user that owns the document
	 * */
	public final void deleteDocument(String did, String oid, ApiCallback callback)
	{
		final String action = "REQUEST_REMOVE_DOCUMENT";//"docs.delete";
		final String method = "docs.delete";
		Hashtable params = new Hashtable();

		// Both document id and owner id are optional, following the same null-skip pattern.
		if (did != null)
			params.put("did", did);
		if (oid != null)
			params.put("oid", oid);

		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns information about wiki pages
	 * @param gid -- group ID
	 * */
	public final void getPages(String pid, String title, String gid, String mid, String need_html,  ApiCallback callback)
	{
		final String action =  "REQUEST_GET_PAGES";
		final String method =  "pages.get";
		Hashtable params = new Hashtable();

		if (pid != null)
			params.put("pid", pid);
		if (title != null)
			params.put("title", title);
		if (gid != null)
			params.put("gid", gid);
		if (mid != null)
			params.put("mid", mid);

		// need_html is a String here rather than a boolean, so the caller supplies the exact value
		// to send.
		if (need_html != null)
			params.put("need_html", need_html);

		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Returns a list of group's wiki page titles.
	 * @param gid -- id of group whose pages you want to get
	 * */
	public final void getPageTitles(String gid, ApiCallback callback)
	{
		final String action =  "REQUEST_GET_PAGES_TITLES";
		final String method =  "pages.getTitles";
		Hashtable params = new Hashtable();

		// Only the optional group id is sent.
		if (gid != null)
			params.put("gid", gid);

		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Get videos
	 * @param videos -- comma-separated video ids
	 * @param uid -- id of the user whose videos you want to get list of
	 * @param gid -- id of the group whose videos you want to get list of
	 * @param width -- requested video size
	 * @param count -- number of videos to return
	 * @param offset -- offset
	 * */
	public final void getVideos(String videos, String uid, String gid, String width, int count, int offset, ApiCallback callback)
	{
		final String action =  "REQUEST_GET_VIDEO";
		final String method =  "video.get";
		Hashtable params = new Hashtable();

		// The four string filters are optional. Paging is always sent.
		if (uid != null)
			params.put("uid", uid);
		if (gid != null)
			params.put("gid", gid);
		if (videos != null)
			params.put("videos", videos);
		if (width != null)
			params.put("width", width);

		params.put("offset", offset+"");
		params.put("count", count+"");

		sendApiRequest(method, params, callback, action);
	}
	
	public final void getVideoTags(String oid, final String vid, ApiCallback callback)
	{
		final String action = "REQUEST_GET_VIDEO_TAGS";
		final String method = "execute";
		Hashtable params = new Hashtable();

		String code = "";
		// oid and vid are inserted into the script text unquoted, like uid in getAlbumIds. The
		// script returns the uid field of each tag.
		code += "var a=API."+"video.getTags"+"({\"owner_id\":"+oid+",\"vid\":"+vid+" });";
		code += "return a@."+"uid;";
		params.put("code", code);
		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Adds a new video to the page
	 * @param vid -- video id
	 * @param oid -- id of the video owner
	 * */
	public final void addVideo(String vid, String oid, ApiCallback callback)
	{
		final String action = "REQUEST_ADD_VIDEO";//"video.add";
		final String method = "video.add";
		Hashtable params = new Hashtable();

		// The owner is sent under oid here. The video comment methods below send it under
		// owner_id.
		if (vid != null)
			params.put("vid", vid);
		if (oid != null)
			params.put("oid", oid);
        
		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Deletes a video
	 * @param vid -- video id
	 * @param oid -- id of the video owner
	 * */
	public final void deleteVideo(String vid, String oid, ApiCallback callback)
	{
		final String action = "REQUEST_DELETE_VIDEO";//"video.delete";
		final String method = "video.delete";
		Hashtable params = new Hashtable();

		// Same optional vid and oid pair as addVideo.
		if (vid != null)
			params.put("vid", vid);
		if (oid != null)
			params.put("oid", oid);

		sendApiRequest(method, params, callback, action);
	}
	

	
	/** 
	 * Get a list of videos corresponding to the search criteria
	 * @param sort -- sort flag, sent as 1 or 0
	 * @param hd -- if set, only high quality videos are requested
	 * @param count -- number of videos to return
	 * @param offset -- offset
	 */
	public final void searchVideos(String q, boolean sort, boolean hd, int count, int offset, ApiCallback callback)
	{
		final String action = "REQUEST_SEARCH_VIDEO";//"video.search";
		final String method = "video.search";
		Hashtable params = new Hashtable();
		
		if (q != null)
			params.put("q", q);
		
		// sort is always sent as "1" or "0". hd is sent only when true.
		if (sort)
			params.put("sort", "1");
		else
			params.put("sort", "0");
		if (hd)
			params.put("hd", "1");
		
		
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		sendApiRequest(method, params, callback, action);
	}
	

	
	/** 
	 * Get a list of videos of a user
	 * @param uid -- id of the user whose videos you want to get list of
	 * @param count -- number of videos to return
	 * @param offset -- offset
	 */
	public final void getUserVideos(String uid, int count, int offset, ApiCallback callback)
	{
		final String action = "REQUEST_GET_USER_VIDEOS";//"video.getUserVideos";
		final String method = "video.getUserVideos";
		Hashtable params = new Hashtable();

		// uid is optional. Paging is always sent.
		if (uid != null)
			params.put("uid", uid);

		params.put("offset", offset+"");
		params.put("count", count+"");

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Get a list of comments on video
	 * @param vid -- video id
	 * @param oid -- owner id
	 * @param count -- number of comments to return
	 * @param offset -- offset
	 * */
	public final void getVideoComments(String vid, String oid, int count, int offset, ApiCallback callback)
	{
		final String action =  "REQUEST_GET_VIDEO_COMMENTS";
		final String method =  "video.getComments";
		Hashtable params = new Hashtable();

		if (vid != null)
			params.put("vid", vid);
		// oid is renamed to owner_id on the wire.
		if (oid != null)
			params.put("owner_id", oid);

		params.put("offset", offset+"");
		params.put("count", count+"");

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Add new comment on video
	 * @param vid -- video id
	 * @param oid -- owner id
	 * @param message -- comment
	 * */
	public final void createVideoComment(String vid, String oid, String message, ApiCallback callback)
	{
		final String action =  "REQUEST_VIDEO_CREATE_COMMENT";
		final String method =  "video.createComment";
		Hashtable params = new Hashtable();

		// All three values are optional and are skipped when null.
		if (vid != null)
			params.put("vid", vid);

		if (oid != null)
			params.put("owner_id", oid);

		if (message != null)
			params.put("message", message);

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * delete comment
	 * @param  oid -- owner id
	 * @param cid -- comment id
	 * */
	public final void deleteVideoComment( String oid, String cid, ApiCallback callback)
	{
		final String action =  "REQUEST_DELETE_VIDEO_COMMENT";
		final String method =  "video.deleteComment";
		Hashtable params = new Hashtable();

		// Addressed by comment id and owner only, with no video id.
		if (cid != null)
			params.put("cid", cid);
		if (oid != null)
			params.put("owner_id", oid);

		sendApiRequest(method, params, callback, action);
	}

	/**
	 * Returns a list of albums with videos
	 * @param uid -- user id
	 * @param gid -- group id
	 * @param count -- count of albums to return
	 * @param offset -- offset
	 * */
	public final void getVideoAlbums(String uid, String gid, int count, int offset, ApiCallback callback)
	{
		final String action =  "REQUEST_GET_VIDEO_ALBUMS";
		final String method =  "video.getAlbums";
		Hashtable params = new Hashtable();

		// Either uid or gid, or neither, can be given. Paging is always sent.
		if (uid != null)
			params.put("uid", uid);
		if (gid != null)
			params.put("gid", gid);

		params.put("offset", offset+"");
		params.put("count", count+"");


		sendApiRequest(method, params, callback, action);
	}


	
	/**
	 * Returns a list of audio files of a user.
	 * @param uid -- user id to get data for
	 * @param gid -- group id to get data for
	 * @param album_id -- album id
	 * @param aids -- audio ids
	 * @param need_user -- if set, information about the audio owner is requested
	 * @param count -- number of audio files to return
	 * @param offset -- offset
	 */
	public final void getAudio(String uid, String gid, String album_id, String aids,
	                           boolean need_user, int count, int offset, ApiCallback callback)
	{
		final String action = "12";//"audio.get";
		final String method = "audio.get";
		Hashtable params = new Hashtable();
		
		// need_user is sent only as "1". The four id filters are optional, and offset and count
		// are always sent.
		if (need_user)
			params.put("need_user", "1");
		if (uid != null)
			params.put("uid", uid);
		if (gid != null)
			params.put("gid", gid);
		if (aids != null)
			params.put("aids", aids);
		if (album_id != null)
			params.put("album_id", album_id);
		
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final void getAudioAlbums(String uid, String gid, int count, int offset, ApiCallback callback)
	{
		final String action = "REQUEST_GET_AUDIO_ALBUMS";//"audio.getAlbums";
		final String method = "audio.getAlbums";
		Hashtable params = new Hashtable();

		// Same optional uid and gid plus paging as getVideoAlbums.
		if (uid != null)
			params.put("uid", uid);
		if (gid != null)
			params.put("gid", gid);

		params.put("offset", offset+"");
		params.put("count", count+"");

		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Get audio files by id
	 * @param audios -- comma-separated audio ids
	 */
	public final void getAudioById(String audios, ApiCallback callback)
	{
		final String action = "14";//"audio.getById";
		final String method = "audio.getById";
		Hashtable params = new Hashtable();
		
		// audios is sent only when given, as one joined string.
		if (audios != null)
			params.put("audios", audios);
		
		sendApiRequest(method, params, callback, action);
	}
	
	/** 
	 * Get a list of audio files corresponding to the search criteria
	 * @param sort -- true sends sort=0, false sends sort=1
	 * @param lyrics -- if set, only audio with lyrics is requested
	 * @param count -- number of audio files to return
	 * @param offset -- offset
	 */
	public final void searchAudio(String q, boolean sort, boolean lyrics, int count, int offset, ApiCallback callback)
	{
		final String action = "15";//"audio.search";
		final String method = "audio.search";
		Hashtable params = new Hashtable();
		
		// q is put without a null check, so a null query throws NullPointerException. sort and
		// lyrics are always sent as "0" or "1".
		params.put("q", q);
		
		if (sort)
			params.put("sort", "0");
		else
			params.put("sort", "1");
		if (lyrics)
			params.put("lyrics", "1");
		else
			params.put("lyrics", "0");
		
		
		params.put("offset", offset+"");
		params.put("count", count+"");
		
		sendApiRequest(method, params, callback, action);
	}
	
	/**
	 * Delete an audio file
	 * @param aid -- audio id
	 * @param oid -- owner id
	 */
	public final void deleteAudio( String aid, String oid, ApiCallback callback)
	{
		final String action = "16";//"audio.delete";
		final String method = "audio.delete";
		Hashtable params = new Hashtable();
		
		
		// deleteAudio and restoreAudio send the same optional aid and oid.
		if (aid != null)
			params.put("aid", aid);
		if (oid != null)
			params.put("oid", oid);
		
		
		sendApiRequest(method, params, callback, action);
	}

	public final void restoreAudio( String aid, String oid, ApiCallback callback)
	{
		final String action = "17";//"audio.restore";
		final String method = "audio.restore";
		Hashtable params = new Hashtable();
		
		
		if (aid != null)
			params.put("aid", aid);
		if (oid != null)
			params.put("oid", oid);
		
		
		sendApiRequest(method, params, callback, action);
	}
		
	/**
	 * Adds a new audio file to the page
	 * @param aid -- audio id
	 * @param oid -- id of the audio owner
	 * @param gid -- group id
	 */
	public final void addAudio( final String aid, final String oid, final String gid, ApiCallback callback)
	{
		final String action = "18";//"audio.add";
		final String method = "audio.add";
		Hashtable params = new Hashtable();
		
		
		// Like deleteAudio, with an extra optional gid.
		if (aid != null)
			params.put("aid", aid);
		if (oid != null)
			params.put("oid", oid);
		if (gid != null)
			params.put("gid", gid);
		
		
		sendApiRequest(method, params, callback, action);
	}
	
	public final String buildLoginUrl(String email, String password)
	{
		// Only builds the string; no request is made and no session state changes.
		return "https://login.vk.com/?act=login&to=&from_host=m.vk.com&pda=1&email=" + email + "&pass=" + password;
	}
	
	public final String getLoginPageUrl()
	{
		// The address is built from fixed parts only and does not read any session field.
		String url = "http://vkontakte.ru/login.php";
		url += "?app=YOUR_APP_ID";
		url += "&layout=touch";
		url += "&type=browser";
		url += "&settings=146590";

		return url;
	}
	
	private String getApiUrl(String method)
	{
		// The method name is ignored, so every signed call is posted to the same endpoint.
		return "http://api.vkontakte.ru/api.php";
	}
	
	private String buildQueryString(String url, Hashtable params)
	{
		// A null table returns the URL unchanged. onAlertAction relies on this when it resends a
		// userapi URL that already holds its query.
		if (params == null)
			return url;
		
		String queryString = "";	
		Enumeration e = params.keys();
		// Pairs follow Hashtable enumeration order, not insertion order. Every name and value
		// passes through UrlEncoder, and values are cast to String. For {act: "wall"} the result
		// is url + "?act=wall". An empty table gives url + "?".
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = (String)params.get(name);
			if (queryString.length() > 0)
				queryString += "&";
			queryString += UrlEncoder.encode(name);
			queryString += "=";
			queryString += UrlEncoder.encode(value);
		}
		return url + "?" + queryString;
	}
	
	private String hashString(String text)
	{
		byte[] bytes;
		try
		{
			// Hashes the UTF-8 bytes and falls back to the platform default encoding only if UTF-8
			// is unsupported.
			bytes = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			bytes = text.getBytes();
		}
		
		DigestUtil digest = new DigestUtil(bytes);
		byte[] hash = digest.digest();
		// The digest bytes are turned into hexadecimal text by DigestUtil.toHex, and that text
		// becomes the sig value.
		String result = DigestUtil.toHex(hash);
		
		return result;
	}
	
	/** Signature: user id, sorted key=value pairs, then the session secret, hashed */
	private String computeSignature(String method, Hashtable params)
	{
		// The signed text starts with userId. A null userId is appended as the text "null".
		StringBuffer text = new StringBuffer();
		text.append(userId);
		
		Enumeration e = params.keys();
		Vector keys = new Vector();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			keys.addElement(name);
		}
		String[] keyArray = new String[keys.size()];
		keys.copyInto(keyArray);
		// Keys are put into the order TextWrapper.sort leaves them, so the signature does not
		// depend on Hashtable enumeration order.
		TextWrapper.sort(keyArray);
		for (int i = 0; i < keyArray.length; ++i)
		{
			Object value = params.get(keyArray[i]);
			// Only String values are included. Pairs are joined with no separator, so userId "7"
			// and {method: "x"} give "7method=x" followed by the secret.
			if (value instanceof String)
			{
				text.append(keyArray[i]);
				text.append("=");
				text.append((String)value);
			}
		}
		
		// The secret comes last and never appears in the sent parameters, only inside the hash.
		text.append(secret);	
		
		return hashString(text.toString());
	}
	
	private void sendApiRequest(String method, Hashtable params, ApiCallback callback, String action)
	{
		String url = getApiUrl(method);
		
		// The caller's table is modified in place, which is why each method builds a fresh
		// Hashtable per call.
		if (params == null)
			params = new Hashtable();
		params.put("api_id", "YOUR_APP_ID");
		params.put("method", method);
		params.put("v", "3.0");
		params.put("format", "json");
		// The order matters. api_id, method, v and format are added before the signature, so they
		// are covered by it. sid is added afterwards and is not. Changing any signed value after
		// this line would leave sig out of date.
		params.put("sig", computeSignature(method, params));
		params.put("sid", sessionId);
		
		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = url;
		request.setHeader("Content-Type", "application/x-www-form-urlencoded");
		request.body = encodeForm(params);
		
		// This object is the listener, so replies pass through onResponse for error and captcha
		// handling before the callback sees them.
		ApiRequest apiRequest = new ApiRequest(request, this, action, callback);

		apiRequest.priority = 5;
		// The full parameter table is kept on the request so that a captcha replay can recover the
		// method name and the caller's original fields.
		apiRequest.params = params;
		NetworkThread.getInstance().enqueue(apiRequest);
	}
	
	public final byte[] encodeForm(Hashtable data)
	{
		// Same encoding as buildQueryString without the URL prefix. Values must be Strings, and
		// the result uses the platform default encoding.
		String s = "";	
		Enumeration e = data.keys();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = (String)data.get(name);
			if (s.length() > 0)
				s += "&";
			s += UrlEncoder.encode(name);
			s += "=";
			s += UrlEncoder.encode(value);
		}
		return s.getBytes();
	}
	
	private boolean isApiParam(String name)
	{
		// These are exactly the keys sendApiRequest adds itself. Dropping them before a replay
		// lets it add fresh values and recompute sig; an old sig left in the table would otherwise
		// be folded into the new signature.
		if (name.equals("api_id"))
			return true;
		if (name.equals("method"))
			return true;
		if (name.equals("v"))
			return true;
		if (name.equals("format"))
			return true;
		if (name.equals("sig"))
			return true;
		if (name.equals("sid"))
			return true;
		
		return false;
	}
	
	private void sendGetRequest(String url, Hashtable params, ApiCallback callback, String action)
	{
		// No signature is added. The params are not kept on the request, so a userapi captcha
		// replay has only the URL to work from.
		HttpRequest request = new HttpRequest();
		url = buildQueryString(url, params);
		request.method = "GET";
		request.url = url;
		
		// This object is the listener. Only actions starting with USERAPI get the userapi reply
		// codes checked in onResponse.
		ApiRequest apiRequest = new ApiRequest(request, this, action, callback);

		apiRequest.priority = 5;
		NetworkThread.getInstance().enqueue(apiRequest);
	}
	
	public final void uploadFile(String uploadUrl, FileEntry f, String param, String action, ApiCallback callback)
	{
		
		FileConnection fc = null;
		InputStream is = null;
		ByteArrayOutputStream bais = null;
		ByteArrayOutputStream baos = null;


		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = uploadUrl;
		// The same boundary is written in the header and around the part. Under the multipart
		// format it must not occur inside the file bytes.
		final String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		request.setHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary="+boundary);

		try
		{
			String filename = f.name;
			String filepath = f.path;
			// The stored path is turned into a file URL and opened read-only through the optional
			// file connection API.
			filepath = "file://localhost/"+filepath;
			Log.print("filepath: " + filepath);
			fc = (FileConnection)Connector.open(filepath, Connector.READ);
			is = fc.openInputStream();
			bais = new ByteArrayOutputStream();
			long offset = 0;
			int BUFFER_SIZE = 512;
			// Reads the whole file into memory in 512-byte chunks until read returns -1. The
			// entire upload body is therefore held in RAM twice, once here and once in baos.
			while (true)
			{
				byte[] buf = new byte[BUFFER_SIZE];
				int read = is.read(buf);
				if (read == -1)
					break;
				bais.write(buf, 0, read);
			}
			byte[] bbb = bais.toByteArray();

			baos = new ByteArrayOutputStream();
			// The single part opens with "--boundary" and ends with "\r\n--boundary\r\n".
			String delim = "--"+boundary+"\r\n";
			String closedelim = "\r\n--"+boundary+"\r\n";
			baos.write(delim.getBytes());
			String disp = new StringBuffer().append("Content-Disposition: form-data; name=\"").append(param).append("\"; filename=\"").append(filename).append("\"\r\n").toString();
			// The part's content type is looked up from the file name by
			// PlatformSettings.getMimeType.
			String types = new StringBuffer().append("Content-Type: ").append( PlatformSettings.getMimeType(filename) ).append(
					"\r\n\r\n").toString();
			baos.write(disp.getBytes());
			baos.write(types.getBytes());
			baos.write(bbb);
			baos.write(closedelim.getBytes());

			request.body = baos.toByteArray();
		}
		catch (Exception ex)
		{
			// On any failure the callback gets an error and the method returns before queueing.
			// The finally block still runs and closes the streams.
			Log.error("postFile error: ", ex);
			if (callback != null)
				callback.onError(action, new ErrorInfo(Localization.translate("Error") + ": " + ex, null, null));
			return;
		}
		finally
		{
			// Runs on both success and failure. Close errors are ignored so that every stream gets
			// a chance to be closed.
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException ex)
				{
				}
			}
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (IOException ex)
				{
				}
			}

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
				}
			}
			if (fc != null)
			{
				try
				{
					fc.close();
				}
				catch (IOException ex)
				{
				}
			}
		}



		ApiRequest apiRequest = new ApiRequest(request, this, action, callback);
		apiRequest.priority = 5;
		// params is null, so a captcha replay of an upload has no stored method or fields to
		// rebuild.
		apiRequest.params = null;
		NetworkThread.getInstance().enqueue(apiRequest);
	}
	
	public final void uploadFiles(String uploadUrl, FileEntry[] files, String param, String action, ApiCallback callback)
	{
		FileConnection fc = null;
		InputStream is = null;
		ByteArrayOutputStream bais = null;
		ByteArrayOutputStream baos = null;

		final String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		HttpRequest request = new HttpRequest();
		request.method = "POST";
		request.url = uploadUrl;
		request.setHeader("Content-Type", "multipart/form-data; charset=utf-8; boundary="+boundary);

		try
		{
			// With a null array or param the body is empty and the request is still queued.
			if (files != null && param != null)
			{
				String delim = "--"+boundary+"\r\n";
				String closedelim = "\r\n--"+boundary+"\r\n";

				baos = new ByteArrayOutputStream();
				// part names are numbered over the non-null entries only
				int partIndex = 1;
				// For files [a, null, b] and param "file" the parts are named file1 and file2. An
				// all-null array leaves partIndex at 1 and produces an empty body.
				for (int ii = 0;  ii < files.length;  ii++)
				{
					if (files[ii] == null)
						continue;
					
					String filepath = new StringBuffer().append("file://localhost/").append(files[ii].path).toString();
					Log.print("filepath: " + filepath);
					fc = (FileConnection)Connector.open(filepath, Connector.READ);
					is = fc.openInputStream();
					bais = new ByteArrayOutputStream();
					long offset = 0;
					int BUFFER_SIZE = 512;
					while (true)
					{
						byte[] buf = new byte[BUFFER_SIZE];
						int read = is.read(buf);
						if (read == -1)
							break;
						bais.write(buf, 0, read);
					}
					byte[] bbb = bais.toByteArray();
					// The first part opens with the plain delimiter. Each later part opens with
					// closedelim, which ends the previous part and starts the next in one write.
					baos.write((partIndex == 1 ? delim : closedelim).getBytes());
					String disp = new StringBuffer().append("Content-Disposition: form-data; name=\"").append(param)
							.append(partIndex++).append("\"; filename=\"").append(files[ii].name).append("\"\r\n").toString();
					String types = new StringBuffer().append("Content-Type: ")
							.append( PlatformSettings.getMimeType(files[ii].name) ).append("\r\n\r\n").toString();
					baos.write(disp.getBytes());
					baos.write(types.getBytes());
					baos.write(bbb);

					try
					{
						bais.close();
					}
					catch (IOException ex)
					{
					}
					// Per-file streams are closed and nulled inside the loop. The finally block
					// then only closes what an exception left open.
					bais = null;

					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException ex)
						{
						}
						is = null;
					}
					if (fc != null)
					{
						try
						{
							fc.close();
						}
						catch (IOException ex)
						{
						}
						fc = null;
					}

				}
				// The final "--boundary--" terminator is written only when at least one part was
				// added.
				if (partIndex > 1)
					baos.write(("\r\n--"+boundary+"--\r\n").getBytes());
				request.body = baos.toByteArray();
			}
			else
				request.body = "".getBytes();
		}
		catch (Exception ex)
		{
			// As in uploadFile, a read failure reports to the callback and returns without
			// queueing.
			Log.error("postFiles error: ", ex);
			if (callback != null)
				callback.onError(action, new ErrorInfo(Localization.translate("Error") + ": " + ex, null, null));
			return;
		}
		finally
		{

			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException ex)
				{
				}
			}
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (IOException ex)
				{
				}
			}

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
				}
			}
			if (fc != null)
			{
				try
				{
					fc.close();
				}
				catch (IOException ex)
				{
				}
			}
		}


		ApiRequest apiRequest = new ApiRequest(request, this, action, callback);
		apiRequest.priority = 5;
		apiRequest.params = null;
		NetworkThread.getInstance().enqueue(apiRequest);
	}

	/*
	 * Downloads a file into the given entry, sending the stored cookie
	 */
	public final void fetchFile(String url, FileEntry f, ApiCallback callback)
	{
		HttpRequest request = new HttpRequest();
		request.method = "GET";
		// The FileEntry is attached to the request itself. The reply is tagged REQUEST_SAVE_FILE
		// and still passes through onResponse.
		request.file = f;
		request.url = url;
		
		// The cookie field is sent as a header, whatever it currently holds.
		request.setHeader("Cookie", cookie);
		
		ApiRequest apiRequest = new ApiRequest(request, this, "REQUEST_SAVE_FILE", callback);
		
		apiRequest.priority = 5;
		NetworkThread.getInstance().enqueue(apiRequest);
		
	}
	
	public final void setUserApiSid(String sid)
	{
		// Only stores and logs the value. Nothing is resent or rescheduled here.
		userApiSid = sid;
		Log.print("sid_userApi: " + userApiSid);
	}
	
	public final void startSession(String sid, String secret, String mid, String expire)
	{
		// These three fields are what isLoggedIn, computeSignature and sendApiRequest read.
		sessionId = sid;
		this.secret = secret;
		userId = mid;
		
		Log.print("new session started:\tsid=" + sid
		      + "\tmid=" + mid
		      + "\texpire=" + expire);
		
		// Cookies from any earlier session are dropped before the keep-alive is set up.
		NetworkThread.getInstance().clearCookies();
		// Called last so that isLoggedIn already sees the new sessionId. A null sid therefore
		// cancels the keep-alive instead of scheduling it.
		keepAlive();
	}
	
	/**
	 * Schedules the keep-alive request when notifications are enabled and
	 * a session exists, otherwise cancels it
	 */
	public final void keepAlive()
	{
		// Both conditions must hold. Turning notifications off or logging out leads to cancelIdle
		// on the next call.
		if (Settings.getInstance().allowNotifications && isLoggedIn())
		{
			String action = "REQUEST_KEEP_ALIVE";
			HttpRequest request = new HttpRequest();
			request.url = "http://userapi.com/data?act=history&id=" + userId + "&sid=" + userApiSid;
			request.method = "GET";
			ImageRequest apiRequest = new ImageRequest(request, null, action);
			// The request has no listener, and its interval is the cacheDuration setting.
			NetworkThread.getInstance().scheduleIdle(apiRequest, Settings.getInstance().cacheDuration);
		}
		else
		{
			NetworkThread.getInstance().cancelIdle();
		}
	}
	
	/**
	 * Reset session data and stop the network thread.
	 * Invoke this method when user clicks logout.
	 */
	public final void logout()
	{
		// settings is cleared too. The banner and stats methods throw NullPointerException until
		// it is assigned again.
		sessionId = null;
		secret = null;
		userId = null;
		sessionData = null;
		userApiSid = null;
		cookie = null;
		settings = null;
		// Stops NetworkThread, so requests made afterwards depend on how that thread handles being
		// shut down.
		NetworkThread.getInstance().shutdown();
		
		Log.print("logout");
	}
	
	public final void parseSession(final String session) throws SessionException
	{
		// The raw JSON is kept even if later steps fail.
		sessionData = session;
		
		JsonObject json;
		String expire	= null;
		String mid 	 	= null;
		String secret 	= null;
		String sid 		= null;
		
		json	= new JsonObject(sessionData);
		
		// Each of the four keys is optional. A missing one stays null and is passed on as null to
		// startSession.
		if (json.has("expire"))
			expire = json.getString("expire");
		
		if (json.has("mid"))
			mid	= json.getString("mid");
		
		if (json.has("secret"))
			secret = json.getString("secret");
		
		if (json.has("sid"))
			sid	= json.getString("sid");

		startSession(sid, secret, mid, expire);
	}
	
	public final boolean isLoggedIn()
	{
		// Only sessionId decides. userApiSid and secret are not checked.
		if (sessionId != null)
			return true;
		return false;
	}
	
	public final boolean parseSessionFromUrl(String url)
	{
		if (url != null)
		{
			// Everything after "#session=" is treated as the session text. A URL without the
			// marker returns false and changes nothing.
			String sign = "#session=";
			int pos = url.indexOf(sign);
			if (pos != -1)
			{
				String session = null;
				session = url.substring(pos + sign.length());
				if (session != null)
				{
					Log.print("received session in json");
					String json = SessionParser.convert(session);
					Log.print("converted session");
					try
					{
						// A parsing failure is only logged. The method still returns true, so true
						// means a session fragment was found, not that a session was started.
						parseSession(json);
					}
					catch (Exception ex)
					{
						Log.error("Error parsing session", ex);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	public final void onResponse(ImageRequest request, byte[] buffer)
	{
		try
		{
			String response = "";
			// A null buffer is treated as an empty reply. Bytes are decoded with the platform
			// default charset.
			if (buffer != null)
				response = new String(buffer);			
			Log.print("FBConnect.responce=" + response);
			
			lastRequest = (ApiRequest)request;
			// The back end is chosen by the action tag's prefix. userapi replies are compared as
			// exact strings against three fixed bodies.
			if (request.action.startsWith("USERAPI"))
			{
				// The userapi session is gone: the sid is cleared, a forced login with the stored
				// credentials is queued, and the original callback receives onSuccess with an
				// empty body instead of an error.
				if (response.equals("{\"ok\":-1}"))
				{
					// userapi session expired: log in again
					setUserApiSid(null);
					
					String email = UrlEncoder.encode( Settings.getInstance().email );
					String pass = UrlEncoder.encode( Settings.getInstance().password );
					
					HttpRequest httpRequest = new HttpRequest();
					httpRequest.url = "https://login.userapi.com/auth?login=force&site=1&email=" + email + "&pass=" + pass;
					httpRequest.method = "GET";
					
					ImageRequest loginRequest = new ImageRequest( httpRequest, this, "USERAPI_LOGIN");
					NetworkThread.getInstance().enqueue(loginRequest);
					try
					{
						if (lastRequest.callback == null)
							return;
						lastRequest.callback.onSuccess(request.action, "".getBytes());						
					}
					catch (Exception ex)
					{
						lastRequest.callback.onError(request.action, new ErrorInfo(Localization.translate("Error") + ": " +  ex, null, null));
						Log.error("FBConnect.notifySuccess exception: ", ex);
					}
					return;
				}
				else
				if (response.equals("{\"ok\":-3}"))
				{
					try
					{
						if (lastRequest.callback == null)
							return;
						lastRequest.callback.onError(request.action,
								new ErrorInfo(Localization.translate("Operation prohibited by privacy settings"),
								null, null));
					}
					catch (Exception ex)
					{
						Log.error("FBConnect.notifySuccess exception: ", ex);
					}
					return;
				}
				else
				if (response.equals("{\"ok\":-2}"))
				{
					// The request is parked and a captcha dialog with fixed values is shown. The
					// callback is not called until onAlertAction resends the request.
					captchaRequest = lastRequest;
					CaptchaAlert box = new CaptchaAlert("100000000", "http://userapi.com/dataact=captcha&csid=100000000",  null, this);
					MainCanvas.getInstance().showDialogObject(box);
					return;
				}
			}
			else
			{				
				try
				{
					// Only bodies starting with "{" are inspected for an error. Arrays and
					// anything else go straight to onSuccess below.
					if ( response.startsWith("{") )
					{
						JsonObject res = new JsonObject(response);
						if ( res.has("error") )
						{
							// Error 14 parks the request and shows the server's captcha sid and
							// image. Any other code goes to onError. In both cases the method
							// returns, so onSuccess is never also called.
							lastError = new ErrorInfo(response);
							// error 14: captcha needed
							if (lastError.code.equals("14"))
							{
								captchaRequest = lastRequest;
								captchaError = lastError;
								CaptchaAlert box = new CaptchaAlert(lastError.captchaSid, lastError.captchaImage, null, this);
								MainCanvas.getInstance().showDialogObject(box);
							}
							else
							{
								try
								{
									if (lastRequest.callback != null)
									{
										lastRequest.callback.onError(request.action, lastError);
									}								
								}
								catch (Exception ex)
								{
									Log.error("FBConnect.notifySuccess exception: ", ex);
								}
							}
							return;
						}
						
					}
				}
				catch (Exception ex)
				{
					// A body that looks like JSON but fails to parse is only logged and then falls
					// through to onSuccess.
					Log.error("FBConnect.notifySuccess exception: ", ex);
				}
				
			}
			
			// Reached by userapi replies other than the three codes and by API replies without an
			// error object. If onSuccess throws, the same callback gets onError with the exception
			// text.
			try
			{
				if (lastRequest.callback == null)
					return;
				lastRequest.callback.onSuccess(request.action, buffer);
			}
			catch (Exception ex)
			{
				lastRequest.callback.onError(request.action, new ErrorInfo(Localization.translate("Error") + ": " +  ex, null, null));
				Log.error("FBConnect.notifySuccess exception: ", ex);
			}
		}
		catch (Exception ex)
		{
			Log.error("FBConnect.notifySuccess exception: ", ex);
		}
	}
	
	public final boolean shouldRetry(ImageRequest request, HttpConnection connection)
	{
		// Always true; any limit on retries is left to NetworkThread.
		return true;
	}
	
	public final void onFailure(ImageRequest request, HttpResponse response)
	{
		try
		{
			// A null callback skips reporting. Otherwise the HTTP failure message becomes the
			// error text.
			ApiRequest rq = (ApiRequest)request;
			if (rq.callback == null)
				return;
			rq.callback.onError(request.action, new ErrorInfo(response.message, null, null));
		}
		catch (Exception ex)
		{
			Log.error("FBConnect.notifyFailure exception: ", ex);
		}		
	}
	
	public final void onAlertAction(final AlertView alert, final int buttonIndex)
	{
		Log.print("FBConnect.alertCommandAction");
		// Only captcha dialogs are handled, and only button index 1 resends. Any other button
		// leaves the parked request in place and sends nothing.
		if (alert instanceof CaptchaAlert)
		{
			CaptchaAlert box = (CaptchaAlert)alert;
			if ( buttonIndex == 1 )
			{
				// These locals hide the fields of the same name, so the replay uses the parked
				// captcha request and error, not the request that arrived most recently.
				ApiRequest lastRequest = captchaRequest;
				ErrorInfo lastError = captchaError;
				if (lastRequest.action.startsWith("USERAPI"))
				{
					// repeat the userapi request with the captcha answer
					String au = lastRequest.request.url;
					// Cuts off any earlier "&fcsid" and everything after it, so repeated captchas
					// do not pile up parameters. The fixed sid and the encoded answer are then
					// appended, and a null answer sends an empty fccode.
					int pos = au.indexOf("&fcsid");
					if (pos != -1)
						au = au.substring(0, pos);
					au += "&fcsid=" + "100000000";
					au += "&fccode=" + UrlEncoder.encode(box.getText() == null ? "" : box.getText());
					// Null params make buildQueryString return this URL as it is.
					sendGetRequest(au, null, lastRequest.callback, lastRequest.action);
				}
				else
				{
					// repeat the API request with the original parameters and the captcha answer
					String method = null;
					// Rebuilds the caller's fields without the standard ones. For {method:
					// "wall.post", message: "hi", api_id, v, format, sig, sid} the table becomes
					// {message: "hi"}, and method is kept aside as "wall.post".
					Hashtable h = new Hashtable();

					Hashtable params = lastRequest.params;
					if (params != null)
					{
						Enumeration e = params.keys();
						while (e.hasMoreElements())
						{
							String name = (String)e.nextElement();
							String value = (String)params.get(name);
							if (name.equals("method"))
								method = value;
							else if (!isApiParam(name))
							{
								h.put(name, value);
							}
						}
					}
					// The captcha sid and answer are added before sendApiRequest, so they are
					// covered by the new signature.
					h.put("captcha_sid", lastError.captchaSid);
					h.put("captcha_key", box.getText() == null ? "" : box.getText());

					// Turns the loading indicator on for the resent request.
					MainCanvas.getInstance().setLoading(true);
					sendApiRequest(method, h, lastRequest.callback, lastRequest.action);
				}
			}
		}
	}
	
	/**
	 * Cancelling does nothing. No request is resent, and the parked request's callback receives no
	 * call.
	 */
	public final void onAlertCancel(AlertView dialog)
	{
		
	}

}

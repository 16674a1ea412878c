/*
 * Turns JSON response strings into the app's model objects, arrays of them, or Hashtables that
 * bundle a list with its total count and related profiles. Each method wraps the input in
 * JsonBuilder or JsonArray, reads the keys it knows when they are present, and copies their string
 * values into a new model; nested values are passed as strings to the other parse methods here.
 * For example, messages hand attachments to parseAttachmentsArray, and wall posts hand comments,
 * likes and attachments to their own parsers. No Exception leaves any method: failures are logged
 * through Log.error or swallowed, and the caller gets null, -1, false or a partly filled object.
 * Many list responses start with a total-count element that the list parsers skip, and several
 * single-object parsers accept the payload either inside a top-level "response" key or bare. The
 * class keeps no state between calls.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Most object parsers create their model right after the JSON wraps, before reading any key.
 * Unparsable input therefore gives null, while a failure partway through returns the object with
 * the fields read up to that point. parseUserApi and parsePhotoUserApi create the model before
 * wrapping, so they return an empty object even for unparsable input.
 */
public final class VkResponseParser {

	/**
	 * Returns the converted "text" value, or null when the key is missing or the input cannot be
	 * parsed. For example, {"response":{"text":"hi"}} and {"text":"hi"} give the same result,
	 * because of the unwrapping below.
	 */
	public static final String parseStatus(String json) {
		String status = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			// If "response" exists, its value must itself wrap as an object. If JsonBuilder
			// rejects it, the catch returns null instead of falling back to the top level.
			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			// User-visible text goes through ModifiedUtf8.toModifiedUtf8 before it is stored.
			// Identifiers and URLs elsewhere in this class are kept exactly as getString returns
			// them.
			if (object1.has("text"))
				status = ModifiedUtf8.toModifiedUtf8(object1.getString("text"));
		} catch (Exception e) {
			Log.error("Error parsing getStatus", e);
		}

		return status;
	}

	/**
	 * Uses the same optional "response" unwrapping as parseStatus, but keeps "upload_url" without
	 * text conversion. Null means the key was absent or the input could not be parsed; callers
	 * cannot tell which.
	 */
	public static final String parseUploadUrl(String json) {
		String uploadurl = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			if (object1.has("upload_url"))
				uploadurl = object1.getString("upload_url");
		} catch (Exception e) {
			Log.error("Error parsing getUploadUrl", e);
		}

		return uploadurl;
	}

	/**
	 * Reads the upload result at the top level, with no "response" unwrapping. The object is
	 * created before any key is read, so unparsable input gives null while missing keys give an
	 * empty PhotoUpload.
	 */
	public static final PhotoUpload parsePhotoUpload(String json) {
		PhotoUpload medialink = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			medialink = new PhotoUpload();
			if (object.has("aid"))
				medialink.albumId = object.getString("aid");
			if (object.has("hash"))
				medialink.hash = object.getString("hash");
			if (object.has("server"))
				medialink.server = object.getString("server");
			if (object.has("photos_list"))
				medialink.photosList = object.getString("photos_list");
			if (object.has("photo"))
				medialink.photo = object.getString("photo");
		} catch (Exception e) {
			Log.error("Error parsing getImagesUploadResponce", e);
		}

		return medialink;
	}

	/**
	 * Reads "file" only at the top level, with no "response" unwrapping, so a wrapped payload
	 * yields null.
	 */
	public static final String parseFile(String json) {
		String filename = null;

		try {
			JsonBuilder object = new JsonBuilder(json);

			if (object.has("file"))
				filename = object.getString("file");
		} catch (Exception e) {
			Log.error("Error parsing getFile", e);
		}

		return filename;
	}

	/**
	 * Top-level lookup only. Null is returned both when "error" is absent and when the JSON cannot
	 * be parsed, so pair this with hasError if that difference matters.
	 */
	public static final String parseError(String json) {
		String error = null;

		try {
			JsonBuilder object = new JsonBuilder(json);

			if (object.has("error"))
				error = object.getString("error");
		} catch (Exception e) {
			Log.error("Error parsing getError", e);
		}

		return error;
	}

	/**
	 * Only the presence of "error" counts; its value is never inspected. Unparsable input logs and
	 * yields false, so a body that is not JSON reads the same as one without an error.
	 */
	public static final boolean hasError(String json) {
		boolean result = false;

		try {
			JsonBuilder object = new JsonBuilder(json);

			if (object.has("error"))
				result = true;
		} catch (Exception e) {
			result = false;
			Log.error("Error parsing hasError", e);
		}

		return result;
	}

	/**
	 * True only when the "response" value's string form is exactly "1". For example,
	 * {"response":1} gives true, while {"response":0}, {"response":"ok"} or a missing key give
	 * false. Any exception from the lookup is caught and leaves the result false.
	 */
	public static final boolean isResponseSuccess(String json) {
		boolean result = false;

		try {
			JsonBuilder object = new JsonBuilder(json);

			if (object.has("response"))
				;

			if (object.getString("response").equals("1"))
				result = true;
		} catch (Exception e) {
			Log.error("Error parsing isResponceSuccess", e);
		}

		return result;
	}

	/**
	 * Returns -1 when the JSON cannot be parsed, when the key lookup fails, or when
	 * Integer.parseInt rejects the value. For example, "abc" gives -1 and {"response":"42"} gives
	 * 42. A real response of -1 looks the same as a failure.
	 */
	public static final int parseResponseCode(String json) {
		int result = -1;

		try {
			JsonBuilder object = new JsonBuilder(json);

			if (object.has("response"))
				;
			result = Integer.parseInt(object.getString("response"));
		} catch (Exception e) {
			Log.error("Error parsing isResponceSuccess", e);
		}

		return result;
	}

	/**
	 * Reads one message object at the top level, with no "response" unwrapping, and calls itself
	 * for each forwarded message, so forwards nested inside forwards are parsed to any depth.
	 */
	public static final MessageData parseMessage(String json) {
		MessageData message = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			// The message exists before any key is read. An exception in a later field, such as
			// attachments, still returns the fields filled so far.
			message = new MessageData();

			if (object.has("body"))
				message.body = ModifiedUtf8.toModifiedUtf8(object.getString("body"));
			if (object.has("date"))
				message.date = object.getString("date");
			if (object.has("mid"))
				message.messageId = object.getString("mid");
			if (object.has("out"))
				message.out = object.getString("out");
			if (object.has("read_state"))
				message.readState = object.getString("read_state");
			if (object.has("title"))
				message.title = ModifiedUtf8.toModifiedUtf8(object.getString("title"));

			// "uid" is read before "from_id", so uid wins for userId; from_id fills userId only
			// when uid was absent. For example, {"from_id":"7"} sets userId and fromId to "7",
			// while {"uid":"5","from_id":"7"} sets userId "5" and fromId "7".
			if (object.has("uid"))
				message.userId = object.getString("uid");
			if (object.has("from_id"))
			{
				message.fromId = object.getString("from_id");
				if (message.userId == null) message.userId = message.fromId; 
			}
			if (object.has("chat_id"))
				message.chatId = object.getString("chat_id");
			if (object.has("chat_active"))
				object.getString("chat_active");

			// Attachments

			if (object.has("attachments"))
				message.attachments = parseAttachmentsArray(object.getString("attachments"));

			// Fwd messages

			if (object.has("fwd_messages"))
			{
				// An empty "fwd_messages" array leaves forwardedMessages null rather than a
				// zero-length array. Any failure here is swallowed without logging, so the rest of
				// the message is still returned.
				JsonArray array = null;
				try 
				{
					array = new JsonArray(object.getString("fwd_messages"));
					MessageData[] messages = null;
					if (array.length() > 0)
					{
						messages = new MessageData[array.length()];
						for (int i = 0; i < array.length(); i++)
							messages[i] = parseMessage(array.getString(i));
					}
					message.forwardedMessages = messages;
				} 
				catch (Exception e) {}
			}
		} catch (Exception e) {
			Log.error("Error parsing getMessage", e);
		}

		return message;
	}

	/**
	 * "response" must be an array whose element 0 is the total. The total is read only when at
	 * least one item follows it. For example, [12] gives -1, [12,{...}] gives 12, and a
	 * non-numeric element 0 gives -1 through the catch.
	 */
	public static final int parseTotalCount(String json) {
		int i = -1;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 1)
				i = Integer.parseInt(array.getString(0));
		} catch (Exception e) {
			Log.error("Error parsing getTotalElementsCount", e);
			i = -1;
		}

		return i;
	}

	/**
	 * Element 0 of "response" is always treated as the count and dropped. For example,
	 * [2,{m1},{m2}] yields two messages, and an array of length 0 or 1 yields null.
	 */
	public static final MessageData[] parseMessagesArray(String json) {
		MessageData[] messages = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 1)
			{
				messages = new MessageData[array.length() - 1];

				for (int i = 1; i < array.length(); i++)
				{
					String mesString = array.getString(i);
					messages[i - 1] = parseMessage(mesString);
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getMessagesArray", e);
		}

		return messages;
	}

	/**
	 * Expects "response" to be exactly two arrays: [[count, message...],[profile...]]. Any other
	 * length returns null without logging. The result map holds "count" always, and "data"
	 * (MessageData[]) and "users" (User[]) only when non-empty.
	 */
	public static final Hashtable parseMessagesData(String json) {
		Hashtable data = null;

		String count = "";
		MessageData[] messages = null;
		User[] users = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 2) 
			{
				// total count

				JsonArray array1 = new JsonArray(array.getString(0));
				int size = array1.length();

				// With only the count present, such as [0], the count is not read and stays "",
				// and "data" is left out.
				if (size > 1) 
				{
					count = array1.getString(0);
					messages = new MessageData[size - 1];
					for (int i = 1; i < size; i++) {

						String mesString = array1.getString(i);
						messages[i - 1] = parseMessage(mesString);
					}
				}

				// profiles

				try {
					// The profiles block has its own try, so a missing or malformed second array
					// just leaves "users" out while the messages are kept.
					JsonArray array2 = new JsonArray(array.getString(1));
					int size1 = array2.length();

					if (size1 > 0) 
					{
						users = new User[size1];

						for (int i = 0; i < size1; i++) {
							String uString = array2.getString(i);
							users[i] = parseUser(uString);
						}
					}
				} catch (Exception e) {
				}

				data = new Hashtable();
				data.put("count", count);
				if (messages != null) data.put("data", messages);
				if (users != null) data.put("users", users);
			}
		} catch (Exception e) {
			// Any failure while reading the outer structure or the message column throws away the
			// whole result, so callers get null rather than a partial map.
			data = null;
			Log.error("Error parsing getMessagesData", e);
		}

		return data;
	}

	/**
	 * Expects "response" to be exactly [count, [user...]], with count stored as the raw element 0
	 * string. Unlike parseMessagesData, the profile list has no inner try, so a malformed profile
	 * array makes the whole result null.
	 */
	public static final Hashtable parseLikesData(String json) {
		Hashtable data = null;

		String count = null;
		User[] users = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 2) 
			{		
				count = array.getString(0);

				JsonArray array2 = new JsonArray(array.getString(1));
				int size1 = array2.length();

				if (size1 > 0) 
				{
					users = new User[size1];

					for (int i = 0; i < size1; i++) {

						String uString = array2.getString(i);
						users[i] = parseUser(uString);
					}
				}
				data = new Hashtable();
				data.put("count", count);
				if (users != null) data.put("users", users);
			}
		} catch (Exception e) {
			data = null;
			Log.error("Error parsing getLikesData", e);
		}

		return data;
	}

	/**
	 * Reads one user object at the top level. Keys are checked one after another, so an exception
	 * stops at that key and leaves every later field unset, while the partly filled user is still
	 * returned.
	 */
	public static final User parseUser(String json) {
		User user = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			user = new User();

			if (object.has("nickname"))
				user.nickname = ModifiedUtf8.toModifiedUtf8(object.getString("nickname"));
			if (object.has("bdate")) 
			{
				String str = object.getString("bdate");
				user.birthDate = str;
				// birthYear is element 2 of what DateUtil.splitDate returns. If that array has
				// fewer than three entries, the index exception is caught below, and all fields
				// after this one, including counters, stay unset.
				user.birthYear = DateUtil.splitDate(user.birthDate)[2];
			}
			if (object.has("timezone"))
				object.getString("timezone");
			if (object.has("city"))
				user.city = object.getString("city");
			if (object.has("contacts"))
				object.getString("contacts");
			if (object.has("mobile_phone"))
				user.mobilePhone = object.getString("mobile_phone");
			if (object.has("home_phone"))
				user.homePhone = object.getString("home_phone");
			if (object.has("country"))
				user.country = object.getString("country");
			if (object.has("domain"))
				object.getString("domain");
			if (object.has("faculty"))
				object.getString("faculty");
			if (object.has("faculty_name"))
				user.facultyName = ModifiedUtf8.toModifiedUtf8(object.getString("faculty_name"));
			if (object.has("first_name"))
				user.firstName = ModifiedUtf8.toModifiedUtf8(object.getString("first_name"));
			if (object.has("graduation"))
				object.getString("graduation");
			if (object.has("has_mobile"))
				object.getString("has_mobile");
			if (object.has("last_name"))
				user.lastName = ModifiedUtf8.toModifiedUtf8(object.getString("last_name"));
			if (object.has("lists"))
				object.getString("lists");
			if (object.has("online"))
				user.online = object.getString("online");
			if (object.has("photo"))
				object.getString("photo");
			if (object.has("photo_big"))
				user.photoBig = object.getString("photo_big");
			if (object.has("photo_medium"))
				user.photoMedium = object.getString("photo_medium");
			if (object.has("photo_rec"))
				object.getString("photo_rec");
			if (object.has("rate"))
				object.getString("rate");
			if (object.has("sex"))
				user.sex = object.getString("sex");
			if (object.has("status"))
				user.status = ModifiedUtf8.toModifiedUtf8(object.getString("status"));
			if (object.has("uid"))
				user.id = object.getString("uid");
			if (object.has("university"))
				object.getString("university");
			if (object.has("university_name"))
				user.universityName = ModifiedUtf8.toModifiedUtf8(object.getString("university_name"));

			// Each counter value is turned into text and then into an int. A value that
			// Integer.parseInt rejects stops at that counter, and the later counters keep the
			// values they had before.
			if (object.has("counters")) {
				JsonBuilder counters = new JsonBuilder(object.getString("counters"));
				if (counters.has("albums"))
					user.albumsCount = Integer.parseInt(counters.get("albums").toString());
				if (counters.has("videos"))
					user.videosCount = Integer.parseInt(counters.get("videos").toString());
				if (counters.has("audios"))
					user.audiosCount = Integer.parseInt(counters.get("audios").toString());
				if (counters.has("notes"))
					user.notesCount = Integer.parseInt(counters.get("notes").toString());
				if (counters.has("friends"))
					user.friendsCount = Integer.parseInt(counters.get("friends").toString());
				if (counters.has("online_friends"))
					user.onlineFriendsCount = Integer.parseInt(counters.get("online_friends").toString());
				if (counters.has("user_photos"))
					user.userPhotosCount = Integer.parseInt(counters.get("user_photos").toString());
				if (counters.has("user_videos"))
					user.userVideosCount = Integer.parseInt(counters.get("user_videos").toString());
				if (counters.has("followers"))
					user.followersCount = Integer.parseInt(counters.get("followers").toString());
				if (counters.has("subscriptions"))
					user.subscriptionsCount = Integer.parseInt(counters.get("subscriptions").toString());
			}
		} catch (Exception e) {
			Log.error("Error parsing getUser", e);
		}

		return user;
	}

	/**
	 * Same layout and rules as parseLikesData: exactly [count, [user...]], raw count string,
	 * "users" only when non-empty, and null if any part fails.
	 */
	public static final Hashtable parseUsersData(String json) {
		Hashtable data = null;

		String count = null;
		User[] users = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 2) 
			{		
				count = array.getString(0);

				JsonArray array2 = new JsonArray(array.getString(1));
				int size1 = array2.length();

				if (size1 > 0) 
				{
					users = new User[size1];

					for (int i = 0; i < size1; i++) {

						String uString = array2.getString(i);
						users[i] = parseUser(uString);
					}
				}
				data = new Hashtable();
				data.put("count", count);
				if (users != null) data.put("users", users);
			}
		} catch (Exception e) {
			data = null;
			Log.error("Error parsing getUsersData", e);
		}

		return data;
	}

	/**
	 * Accepts either {"response":[...]} or a bare array of users, with or without a leading count
	 * element. Returns null when no users can be found.
	 */
	public static final User[] parseUsers(String json) {
		User[] users = null;

		try {

			JsonArray array = null;
			JsonBuilder object = null;

			try {
				object = new JsonBuilder(json);
				if (object.has("response"))
					array = new JsonArray(object.getString("response"));
			} catch (Exception e) {
			}

			// Reached when there is no "response" key or when the input is not an object at all.
			// The whole input is then tried as a bare array.
			if (array == null) {
				try {
					array = new JsonArray(json);
				} catch (Exception e) {
				}
			}

			// If element 0 can be wrapped as an object, every element is a user; otherwise element
			// 0 is taken as a count and skipped. For example, [{u1},{u2}] and [2,{u1},{u2}] both
			// give two users. A lone count such as [0] falls through and gives null.
			if (array != null && array.length() > 0) {
				JsonBuilder object1 = null;
				try {
					object1 = new JsonBuilder(array.getString(0));
				} catch (Exception e) {
				}

				if (object1 != null) {
					users = new User[array.length()];

					for (int i = 0; i < array.length(); i++)
						users[i] = parseUser(array.getString(i));

					return users;
				} else if (array.length() > 1) {
					users = new User[array.length() - 1];
					for (int i = 1; i < array.length(); i++)
						users[i - 1] = parseUser(array.getString(i));

					return users;
				}
			}

		} catch (Exception e) {
			Log.error("Error parsing getUsers", e);
		}

		return users;
	}

	/**
	 * Returns a two-slot array holding the converted first name at index 0 and last name at index
	 * 1. A slot is null when its key is missing, and the whole array is null only when the input
	 * cannot be parsed.
	 */
	public static final String[] parseUserNameCase(String json) {
		String[] result = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			result = new String[2];

			if (object.has("first_name"))
				result[0] = ModifiedUtf8.toModifiedUtf8(object.getString("first_name"));
			if (object.has("last_name"))
				result[1] = ModifiedUtf8.toModifiedUtf8(object.getString("last_name"));
		} catch (Exception e) {
			Log.error("Error parsing getUserNameCase", e);
		}

		return result;
	}

	/**
	 * Reads a combined "response" array, uses slots 1 and 4 for declined names, and ignores the
	 * last names in every slot and slots 2, 3 and 5 entirely.
	 */
	public static final User parseUserFullInfo(String json) {
		User user = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			// A length of 8 or 6 selects the positional layout. Slot 0 holds the profile, slots 1
			// to 5 each hold a one-element array with a name object, and slots 6 and 7 hold
			// one-element arrays with the city and country objects. With length 6, the inner try
			// blocks absorb whatever slots 6 and 7 fail to yield.
			if (array.length() == 8 || array.length() == 6) 
			{
				JsonArray array1 = new JsonArray(array.getString(0));
				user = parseUser(array1.getString(0));

				JsonArray array2 = new JsonArray(array.getString(1));
				// Only the first name from slot 1 is kept. If parseUser returned null for slot 0,
				// setting this field throws, and the outer catch makes the method return null.
				String[] value = parseUserNameCase(array2.getString(0));
				if (value != null)
					user.declinedFirstName = value[0];

				JsonArray array3 = new JsonArray(array.getString(2));
				parseUserNameCase(array3.getString(0));

				JsonArray array4 = new JsonArray(array.getString(3));
				parseUserNameCase(array4.getString(0));

				JsonArray array5 = new JsonArray(array.getString(4));
				String[] value1 = parseUserNameCase(array5.getString(0));
				if (value1 != null)
					user.otherDeclinedFirstName = value1[0];

				JsonArray array6 = new JsonArray(array.getString(5));
				parseUserNameCase(array6.getString(0));

				try {
					JsonArray array7 = new JsonArray(array.getString(6));
					City city = parseCity(array7.getString(0));

					if (city.name != null)
						user.cityName = city.name;
				} catch (Exception e) {
				}

				try {
					JsonArray array8 = new JsonArray(array.getString(7));
					City city1 = parseCity(array8.getString(0));
					if (city1.name != null)
						user.countryName = city1.name;
				} catch (Exception e) {
				}
			} else if (array.length() > 0) {
				// Any other non-empty layout is treated as a plain user list, and only its first
				// element is parsed.
				user = parseUser(array.getString(0));
			}
		} catch (Exception e) {
			Log.error("Error parsing getUserFullInfo", e);
		}

		return user;
	}

	/**
	 * Reads a positional array: slot 0 holds the id, slot 1 the first name and slot 3 the online
	 * value. Each slot has its own try, so a short or odd array leaves only that field unset.
	 * lastName is set to "" only when the first name was read.
	 */
	public static final User parseUserApi(String json) {
		User user = null;

		try 
		{
			user = new User();
			JsonArray array = new JsonArray(json);

			try {
				user.id = array.getString(0);
			} catch (Exception e) {
			}
			try {
				user.firstName = ModifiedUtf8.toModifiedUtf8(array.getString(1));
				user.lastName = "";
			} catch (Exception e) {
			}
			try {
				user.online = array.getString(3);
			} catch (Exception e) {
			}

		} catch (Exception e) {
			Log.error("Error parsing getUserUserApi", e);
		}

		return user;
	}

	/**
	 * Expects an object with a "d" array of positional users and an optional "n" count; the input
	 * is parsed twice, once for each key. An empty "d" gives null. "count" is added only when "n"
	 * was read.
	 */
	public static final Hashtable parseSearchResultsUserApi(String json) {
		Hashtable data = null;
		User[] users = null;
		String count = null;

		try 
		{
			JsonArray array = new JsonArray(new JsonBuilder(json).getString("d"));

			try 
			{
				count = new JsonBuilder(json).getString("n");
			} 
			catch (Exception e) {
			}

			if (array.length() > 0) 
			{
				users = new User[array.length()];

				for (int i = 0; i < array.length(); i++)
					users[i] = parseUserApi(array.getString(i));
			}

			if (users != null) 
			{
				data = new Hashtable();
				data.put("users", users);

				if (count != null)
					data.put("count", count);
			}
		} catch (Exception e) {
			Log.error("Error parsing getSearchResultsUserApi", e);
		}

		return data;
	}

	/**
	 * Reads a positional photo array. Slot 0 is split at its first underscore, so "12_345" gives
	 * ownerId "12" and photoId "345". Without an underscore, indexOf returns -1 and substring
	 * throws; the catch then returns the Article with nothing set.
	 */
	public static final Article parsePhotoUserApi(String json) 
	{
		Article a = null;

		try 
		{
			a = new Article();
			JsonArray array = new JsonArray(json);

			String string0 = array.getString(0);

			// owner id and photo id

			int sep = string0.indexOf("_");
			a.ownerId = string0.substring(0, sep);
			a.photoId = string0.substring(sep + 1);

			a.srcSmall = array.getString(1);

			a.src = array.getString(1);

			a.srcBig = array.getString(2);

		} catch (Exception e) {
			Log.error("Error parsing getPhotoUserApi", e);
		}

		return a;
	}

	/**
	 * Each element of the top-level "d" array goes through parsePhotoUserApi. An empty array gives
	 * null, and any outer failure returns whatever articles array was built.
	 */
	public static final Article[] parsePhotosUserApi(String json) 
	{
		Article[] articles = null;

		try {
			JsonArray array = new JsonArray(new JsonBuilder(json).getString("d"));

			if (array.length() > 0) 
			{
				articles = new Article[array.length()];

				for (int i = 0; i < array.length(); i++)
					articles[i] = parsePhotoUserApi(array.getString(i));

				return articles;
			}

		} catch (Exception e) {
			Log.error("Error parsing getPhotosUserApi", e);
		}

		return articles;
	}

	/**
	 * Copies every element of the "response" array as a string, with no count element skipped. An
	 * empty array gives null.
	 */
	public static final String[] parseStringsArray(String json) {
		String[] strings = null;

		try {
			JsonArray array = new JsonArray(new JsonBuilder(json).getString("response"));
			if (array.length() > 0) 
			{
				strings = new String[array.length()];
				for (int i = 0; i < array.length(); i++)
					strings[i] = array.getString(i);
				return strings;
			}
		} catch (Exception e) {
			Log.error("Error parsing getStringsInArray", e);
		}

		return strings;
	}

	/**
	 * Only the converted "question" is kept, in the holder's text field.
	 */
	public static final TextHolder parsePoll(String json) {
		TextHolder poll = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			poll = new TextHolder();

			if (object.has("question"))
				poll.text = ModifiedUtf8.toModifiedUtf8(object.getString("question"));
			if (object.has("poll_id"))
				object.getString("poll_id");
		} catch (Exception e) {
			Log.error("Error parsing getPoll", e);
		}

		return poll;
	}

	/**
	 * Keeps "gid" as graffitiId and the two image URLs as they are.
	 */
	public static final Graffiti parseGraffiti(String json) {
		Graffiti graffiti = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			graffiti = new Graffiti();

			if (object.has("gid"))
				graffiti.graffitiId = object.getString("gid");
			if (object.has("owner_id"))
				object.getString("owner_id");
			if (object.has("src"))
				graffiti.src = object.getString("src");
			if (object.has("src_big"))
				graffiti.srcBig = object.getString("src_big");
		} catch (Exception e) {
			Log.error("Error parsing getGraffiti", e);
		}

		return graffiti;
	}

	/**
	 * Keeps "count" and "can_like" as raw strings.
	 */
	public static final LikesInfo parseLikes(String json) {
		LikesInfo comment = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			comment = new LikesInfo();

			if (object.has("count"))
				comment.count = object.getString("count");
			if (object.has("user_likes"))
				object.getString("user_likes");
			if (object.has("can_like"))
				comment.canLike = object.getString("can_like");
			if (object.has("can_publish"))
				object.getString("can_publish");
		} catch (Exception e) {
			Log.error("Error parsing getLikes", e);
		}

		return comment;
	}

	/**
	 * Uses the same optional "response" unwrapping as parseStatus, and returns the raw "likes"
	 * value.
	 */
	public static final String parseLikesCount(String json) {
		String count = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			if (object1.has("likes"))
				count = object1.getString("likes");
		} catch (Exception e) {
			Log.error("Error parsing getLikesCount", e);
		}

		return count;
	}

	/**
	 * Puts "count" into label and "can_post" into detail. For example, {"count":4,"can_post":1}
	 * gives label "4" and detail "1".
	 */
	public static final StringPair parseComments(String json) 
	{
		StringPair comment = null;
		try {
			JsonBuilder object = new JsonBuilder(json);
			comment = new StringPair();
			if (object.has("count"))
				comment.label = object.getString("count");
			if (object.has("can_post"))
				comment.detail = object.getString("can_post");
		} catch (Exception e) {
			Log.error("Error parsing getComments", e);
		}

		return comment;
	}

	/**
	 * Title and description are converted; "url" is stored as returned.
	 */
	public static final Event parseLink(String json) {
		Event event = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			event = new Event();

			if (object.has("image_src"))
				object.getString("image_src");
			if (object.has("description"))
				event.description = ModifiedUtf8.toModifiedUtf8(object
						.getString("description"));
			if (object.has("title"))
				event.title = ModifiedUtf8.toModifiedUtf8(object.getString("title"));
			if (object.has("url"))
				event.url = object.getString("url");
		} catch (Exception e) {
			Log.error("Error parsing getLink", e);
		}

		return event;
	}

	/**
	 * Only "app_name" reaches the result, converted.
	 */
	public static final AppInfo parseApp(String json) {
		AppInfo app = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			app = new AppInfo();

			if (object.has("app_id"))
				object.getString("app_id");
			if (object.has("app_name"))
				app.name = ModifiedUtf8.toModifiedUtf8(object
						.getString("app_name"));
			if (object.has("src"))
				object.getString("src");
			if (object.has("src_big"))
				object.getString("src_big");
		} catch (Exception e) {
			Log.error("Error parsing getApp", e);
		}

		return app;
	}

	/**
	 * Later keys overwrite earlier ones: "thumb" replaces "image" in imageUrl, and "id" replaces
	 * "vid" in videoId. For example, {"vid":"1","id":"2"} gives videoId "2".
	 */
	public static final VideoInfo parseVideo(String json) {
		VideoInfo video = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			video = new VideoInfo();

			if (object.has("date"))
				object.getString("date");
			if (object.has("description"))
				ModifiedUtf8.toModifiedUtf8(object.getString("description"));
			if (object.has("duration"))
				video.duration = object.getString("duration");
			if (object.has("image"))
				video.imageUrl = object.getString("image");
			if (object.has("thumb"))
				video.imageUrl = object.getString("thumb");
			if (object.has("title"))
				video.title = ModifiedUtf8.toModifiedUtf8(object.getString("title"));

			if (object.has("owner_id"))
				video.ownerId = object.getString("owner_id");
			if (object.has("link"))
				object.getString("link");
			if (object.has("vid"))
				video.videoId = object.getString("vid");
			if (object.has("id"))
				video.videoId = object.getString("id");
			if (object.has("player"))
				video.playerUrl = object.getString("player");
		} catch (Exception e) {
			Log.error("Error parsing getVideo", e);
		}

		return video;
	}

	/**
	 * Artist, title and performer are converted; ids, duration and url are kept raw.
	 */
	public static final TrackInfo parseAudio(String json) {
		TrackInfo audio = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			audio = new TrackInfo();

			if (object.has("aid"))
				audio.audioId = object.getString("aid");
			if (object.has("artist"))
				audio.artist = ModifiedUtf8.toModifiedUtf8(object
						.getString("artist"));
			if (object.has("duration"))
				audio.duration = object.getString("duration");
			if (object.has("lyrics_id"))
				object.getString("lyrics_id");
			if (object.has("title"))
				audio.title = ModifiedUtf8.toModifiedUtf8(object
						.getString("title"));
			if (object.has("owner_id"))
				audio.ownerId = object.getString("owner_id");
			if (object.has("url"))
				audio.url = object.getString("url");
			if (object.has("performer"))
				audio.performer = ModifiedUtf8.toModifiedUtf8(object
						.getString("performer"));
		} catch (Exception e) {
			Log.error("Error parsing getAudio", e);
		}

		return audio;
	}

	/**
	 * Needs a "response" array, unlike parseUsers, which also accepts a bare array. Uses the same
	 * rule for element 0: if it wraps as an object, all elements are tracks; otherwise it is a
	 * count and is skipped.
	 */
	public static final TrackInfo[] parseAudioArray(String json) {
		TrackInfo[] audios = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				JsonBuilder object1 = null;
				try {
					object1 = new JsonBuilder(array.getString(0));
				} catch (Exception e) {
				}

				if (object1 != null) 
				{
					audios = new TrackInfo[array.length()];

					for (int i = 0; i < array.length(); i++)
						audios[i] = parseAudio(array.getString(i));

					return audios;
				} 
				else if (array.length() > 1) 
				{
					audios = new TrackInfo[array.length() - 1];

					for (int i = 1; i < array.length(); i++)
						audios[i - 1] = parseAudio(array.getString(i));

					return audios;
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getAudioArray", e);
		}

		return audios;
	}

	/**
	 * Same element-0 rule as parseAudioArray, applied to videos. [count] alone or an empty array
	 * gives null.
	 */
	public static final VideoInfo[] parseVideoArray(String json) {
		VideoInfo[] videos = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);

			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				JsonBuilder object1 = null;
				try {
					object1 = new JsonBuilder(array.getString(0));
				} catch (Exception e) {
				}

				if (object1 != null) {
					videos = new VideoInfo[array.length()];

					for (int i = 0; i < array.length(); i++)
						videos[i] = parseVideo(array.getString(i));

					return videos;
				} 
				else if (array.length() > 1) {
					videos = new VideoInfo[array.length() - 1];

					for (int i = 1; i < array.length(); i++)
						videos[i - 1] = parseVideo(array.getString(i));

					return videos;
				}
			}
		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getVideoArray", e);
		}

		return videos;
	}

	/**
	 * Uses optional "response" unwrapping. noteId comes from "nid" or, when that is missing, from
	 * "id", and uid comes from "uid" or, when that is missing, from "user_id".
	 */
	public static final Note parseNote(String json) 
	{
		Note note = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			note = new Note();

			if (object1.has("title"))
				note.title = ModifiedUtf8.toModifiedUtf8(object1.getString("title"));
			if (object1.has("date"))
				note.date = object1.getString("date");
			if (object1.has("ncom"))
				note.commentsCount = object1.getString("ncom");
			if (object1.has("nid"))
				note.noteId = object1.getString("nid");
			// "nid" is read first, so "id" fills noteId only when nid was absent, while note.id
			// always keeps "id". For example, {"id":"9"} sets both id and noteId to "9".
			if (object1.has("id")) 
			{
				note.id = object1.getString("id");
				if (note.noteId == null) note.noteId = note.id;
			}
			if (object1.has("read_ncom"))
				object1.getString("read_ncom");
			if (object1.has("uid"))
				note.uid = object1.getString("uid");
			if (object1.has("owner_id"))
				note.ownerId = object1.getString("owner_id");
			// Same fallback pattern for the author: {"user_id":"3"} sets userId and uid to "3",
			// but an earlier "uid" is kept.
			if (object1.has("user_id")) 
			{
				note.userId = object1.getString("user_id");
				if (note.uid == null) note.uid = note.userId;
			}
			if (object1.has("first_name"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("first_name"));
			if (object1.has("last_name"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("last_name"));
			if (object1.has("text"))
				note.text = ModifiedUtf8.toModifiedUtf8(object1
						.getString("text"));
			if (object1.has("text_wiki"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("text_wiki"));
			if (object1.has("privacy"))
				note.privacy = object1.getString("privacy");
			if (object1.has("comment_privacy"))
				note.commentPrivacy = object1.getString("comment_privacy");
			if (object1.has("can_comment"))
				object1.getString("can_comment");

		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getMessage", e);
		}

		return note;
	}

	/**
	 * Expects "response" to be exactly seven slots in column form: count, ids, titles, dates,
	 * comment counts, uids, profiles. Any other length returns null.
	 */
	public static final Hashtable parseNotesData(String json) 
	{
		Hashtable data = null;

		Note[] notes = null;
		User[] users = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 7) 
			{
				String count = array.getString(0);

				// ids

				JsonArray array1 = new JsonArray(array.getString(1));

				// titles

				JsonArray array2 = new JsonArray(array.getString(2));

				// dates

				JsonArray array3 = new JsonArray(array.getString(3));

				// comments

				JsonArray array4 = new JsonArray(array.getString(4));

				// uids

				JsonArray array5 = new JsonArray(array.getString(5));

				// notes

				if (array1.length() > 1) 
				{
					// The id column drives the loop, and every column is read at the same index
					// from 1, so each column's element 0 is skipped. For example, an id column
					// [x,"10","11"] gives two notes. A column shorter than the id column throws,
					// and the outer catch returns null.
					notes = new Note[array1.length() - 1];
					for (int i = 1; i < array1.length(); i++) 
					{
						Note note = new Note();

						note.noteId = array1.getString(i);
						note.title = ModifiedUtf8.toModifiedUtf8(array2.getString(i));
						note.date = array3.getString(i);
						note.commentsCount = array4.getString(i);
						note.uid = array5.getString(i);

						notes[i - 1] = note;
					}
				}

				// profiles

				try 
				{
					// Profiles have their own try, so a bad slot 6 drops only "users".
					JsonArray array6 = new JsonArray(array.getString(6));
					if (array6.length() > 0) 
					{
						users = new User[array6.length()];

						for (int i = 0; i < array6.length(); i++) 
						{
							String userString = array6.getString(i);
							User user = parseUser(userString);
							users[i] = user;
						}
					}
				} catch (Exception e) {
				}

				// "count" is always stored; "data" and "users" appear only when they were built.
				data = new Hashtable();
				data.put("count", count);
				if (notes != null) data.put("data", notes);
				if (users != null) data.put("users", users);
			}
		} 
		catch (Exception e) 
		{
			data = null;
			Log.error("Error parsing getNotesData", e);
		}

		return data;
	}

	/**
	 * Expects "response" to be exactly seven slots for a single note: id, title, text, date,
	 * comment count, uid and a profile array. Only the first profile is parsed. It is stored under
	 * "users" as a single User, not an array, and "data" holds a single Note.
	 */
	public static final Hashtable parseNoteData(String json) 
	{
		Hashtable data = null;

		Note note = null;
		User user = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 7) 
			{
				note = new Note();

				note.noteId = array.getString(0);
				note.title = ModifiedUtf8.toModifiedUtf8(array.getString(1));
				note.text = ModifiedUtf8.toModifiedUtf8(array.getString(2));
				note.date = array.getString(3);
				note.commentsCount = array.getString(4);
				note.uid = array.getString(5);

				// profile

				try 
				{
					JsonArray array1 = new JsonArray(array.getString(6));
					if (array1.length() > 0) 
					{
						String userString = array1.getString(0);
						user = parseUser(userString);
					}
				} catch (Exception e) {
				}

				data = new Hashtable();
				data.put("data", note);
				if (user != null) data.put("users", user);
			}
		} 
		catch (Exception e) 
		{
			data = null;
			Log.error("Error parsing getNotesData", e);
		}

		return data;
	}

	/**
	 * Uses optional "response" unwrapping; keeps id, uid as userId, date, and the converted
	 * message.
	 */
	public static final Comment parseNoteComment(String json) 
	{
		Comment comment = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			comment = new Comment();

			if (object1.has("nid"))
				object1.getString("nid");
			if (object1.has("id"))
				comment.id = object1.getString("id");
			if (object1.has("uid"))
				comment.userId = object1.getString("uid");
			if (object1.has("date"))
				comment.date = object1.getString("date");
			if (object1.has("message"))
				comment.message = ModifiedUtf8.toModifiedUtf8(object1
						.getString("message"));
			if (object1.has("reply_to"))
				object1.getString("reply_to");
			if (object1.has("oid"))
				object1.getString("oid");

		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getNoteComment", e);
		}

		return comment;
	}

	/**
	 * Expects "response" to be [[count, comment...],[profile...]]. The count stays "" when there
	 * are no comments, and profile failures are isolated as in parseMessagesData.
	 */
	public static final Hashtable parseNoteCommentsData(String json) {
		Hashtable data = null;

		Comment[] comments = null;
		User[] users = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 2) 
			{
				// total count

				JsonArray array1 = new JsonArray(array.getString(0));
				String count = "";

				if (array1.length() > 1) 
				{
					count = array1.getString(0);
					comments = new Comment[array1.length() - 1];

					for (int i = 1; i < array1.length(); i++)
						comments[i - 1] = parseNoteComment(array1.getString(i));
				}

				// profiles

				try {
					JsonArray array2 = new JsonArray(array.getString(1));
					if (array2.length() > 0) 
					{
						users = new User[array2.length()];

						for (int i = 0; i < array2.length(); i++) 
						{
							String userString = array2.getString(i);
							User user = parseUser(userString);
							users[i] = user;
						}
					}
				} catch (Exception e) {
				}

				data = new Hashtable();
				data.put("count", count);
				if (comments != null) data.put("data", comments);
				if (users != null) data.put("users", users);
			}
		} catch (Exception e) {
			data = null;
			Log.error("Error parsing getNoteCommentsData", e);
		}

		return data;
	}

	/**
	 * Uses optional "response" unwrapping. "aid" goes to key, "album_id" to albumId, and the
	 * converted "title" to label.
	 */
	public static final AlbumInfo parseAlbum(String json) {
		AlbumInfo album = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			album = new AlbumInfo();

			if (object1.has("aid"))
				album.key = object1.getString("aid");
			if (object1.has("album_id"))
				album.albumId = object1.getString("album_id");
			if (object1.has("created"))
				album.created = object1.getString("created");
			if (object1.has("description"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("description"));
			if (object1.has("owner_id"))
				object1.getString("owner_id");
			if (object1.has("privacy"))
				object1.getString("privacy");
			if (object1.has("size"))
				album.size = object1.getString("size");
			if (object1.has("thumb_id"))
				object1.getString("thumb_id");
			if (object1.has("title"))
				album.label = ModifiedUtf8.toModifiedUtf8(object1.getString("title"));
			if (object1.has("updated"))
				album.updated = object1.getString("updated");

		} catch (Exception e) {
			Log.error("Error parsing getAlbum", e);
		}

		return album;
	}

	/**
	 * "response" must be a count-prefixed array [count, album...]. A map is returned even when it
	 * has no albums; then count is "" and "data" is left out. A parse failure gives null.
	 */
	public static final Hashtable parseAlbumsData(String json) {
		Hashtable data = null;

		AlbumInfo[] albums = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			JsonArray array1 = new JsonArray(object.getString("response"));
			int size1 = array1.length();
			String count = "";

			if (size1 > 1) 
			{
				count = array1.getString(0);
				albums = new AlbumInfo[size1 - 1];
				for (int i = 1; i < size1; i++) 
				{
					String albumString = array1.getString(i);
					AlbumInfo album = parseAlbum(albumString);
					albums[i - 1] = album;
				}
			}

			data = new Hashtable();
			data.put("count", count);
			if (albums != null) data.put("data", albums);
		} catch (Exception e) {
			data = null;
			Log.error("Error parsing getAlbumsData", e);
		}

		return data;
	}

	/**
	 * Same element-0 rule as parseAudioArray, applied to albums.
	 */
	public static final AlbumInfo[] parseAlbumsArray(String json) {
		AlbumInfo[] albums = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				JsonBuilder object1 = null;
				try {
					object1 = new JsonBuilder(array.getString(0));
				} catch (Exception e) {
				}

				if (object1 != null) 
				{
					albums = new AlbumInfo[array.length()];

					for (int i = 0; i < array.length(); i++)
						albums[i] = parseAlbum(array.getString(i));

					return albums;
				} 
				else if (array.length() > 1) 
				{
					albums = new AlbumInfo[array.length() - 1];

					for (int i = 1; i < array.length(); i++)
						albums[i - 1] = parseAlbum(array.getString(i));

					return albums;
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getAlbumsArray", e);
		}

		return albums;
	}

	/**
	 * Uses optional "response" unwrapping. "pid" goes to photoId, and each image size URL goes to
	 * its own field unchanged.
	 */
	public static final Article parsePhoto(String json) {
		Article article = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			article = new Article();

			if (object1.has("aid"))
				object1.getString("aid");
			if (object1.has("created"))
				object1.getString("created");
			if (object1.has("owner_id"))
				article.ownerId = object1.getString("owner_id");
			if (object1.has("pid"))
				article.photoId = object1.getString("pid");
			if (object1.has("src"))
				article.src = object1.getString("src");
			if (object1.has("src_big"))
				article.srcBig = object1.getString("src_big");
			if (object1.has("src_small"))
				article.srcSmall = object1.getString("src_small");
			if (object1.has("src_xbig"))
				article.srcXBig = object1.getString("src_xbig");
			if (object1.has("src_xxbig"))
				article.srcXXBig = object1.getString("src_xxbig");
		} catch (Exception e) {
			Log.error("Error parsing getPhoto", e);
		}

		return article;
	}

	/**
	 * Reads a count-prefixed "response" array [count, photo...] into "count" and "data", where
	 * "data" is an Article[].
	 */
	public static final Hashtable parsePhotosData(String json) {
		Hashtable data = null;

		Article[] articles = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;
			JsonArray array1 = new JsonArray(object.getString("response"));
			int size1 = array1.length();
			String count = "";

			if (size1 > 1) 
			{
				count = array1.getString(0);
				articles = new Article[size1 - 1];
				for (int i = 1; i < size1; i++) 
				{
					String articleString = array1.getString(i);
					Article article = parsePhoto(articleString);
					articles[i - 1] = article;
				}
			}

			data = new Hashtable();
			data.put("count", count);
			data.put("data", articles);
		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getMessagesData", e);
		}

		return data;
	}

	/**
	 * Returns element 0 of a bare array as a string, which is the leading count in count-prefixed
	 * lists. For example, [3,{...}] gives "3". The result is null only when the array cannot be
	 * parsed or read.
	 */
	public static final String parseArrayLength(String json) {
		try {
			JsonArray array1 = new JsonArray(json);
			String length = array1.getString(0);
			return length;
		} catch (Exception e) {
			Log.error("Error parsing getArrayLength", e);
		}
		return null;
	}

	/**
	 * Accepts {"response":[...]} or a bare array, and uses the same element-0 rule as parseUsers
	 * to decide whether a leading count is present.
	 */
	public static final Article[] parsePhotosArray(String json) {
		Article[] articles = null;

		try 
		{
			JsonArray array = null;
			JsonBuilder object = null;

			try {
				object = new JsonBuilder(json);
				if (object.has("response"))
					array = new JsonArray(object.getString("response"));
			} catch (Exception e) {
			}

			if (array == null) {
				try {
					array = new JsonArray(json);
				} catch (Exception e) {
				}
			}

			if (array != null && array.length() > 0) {
				JsonBuilder object1 = null;
				try {
					object1 = new JsonBuilder(array.getString(0));
				} catch (Exception e) {
				}

				if (object1 != null) {
					articles = new Article[array.length()];

					for (int i = 0; i < array.length(); i++)
						articles[i] = parsePhoto(array.getString(i));

					return articles;
				} else if (array.length() > 1) {
					articles = new Article[array.length() - 1];

					for (int i = 1; i < array.length(); i++)
						articles[i - 1] = parsePhoto(array.getString(i));

					return articles;
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getPhotosArray", e);
		}

		return articles;
	}

	/**
	 * Uses optional "response" unwrapping. "id" is read after "cid", so when both are present,
	 * commentId ends up as "id".
	 */
	public static final MediaComment parsePhotoComment(String json) 
	{
		MediaComment post = null;
		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			post = new MediaComment();

			if (object1.has("cid"))
				post.commentId = object1.getString("cid");
			if (object1.has("id"))
				post.commentId = object1.getString("id");
			if (object1.has("date"))
				post.date = object1.getString("date");
			if (object1.has("from_id"))
				post.fromId = object1.getString("from_id");
			if (object1.has("message"))
				post.message = ModifiedUtf8.toModifiedUtf8(object1
						.getString("message"));
		} catch (Exception e) {
			Log.error("Error parsing getPhotoComment", e);
		}

		return post;
	}

	/**
	 * Expects "response" to be [[count, comment...],[profile...]], with comments read by
	 * parsePhotoComment. Profile failures are isolated, and "count" is "" when no comments follow
	 * it.
	 */
	public static final Hashtable parseCommentsData(String json) {
		Hashtable data = null;

		MediaComment[] posts = null;
		User[] users = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 2) 
			{
				// total count

				JsonArray array1 = new JsonArray(array.getString(0));
				String count = "";

				if (array1.length() > 1) 
				{
					count = array1.getString(0);
					posts = new MediaComment[array1.length() - 1];

					for (int i = 1; i < array1.length(); i++)
						posts[i - 1] = parsePhotoComment(array1.getString(i));
				}

				// profiles

				try 
				{
					JsonArray array2 = new JsonArray(array.getString(1));
					if (array2.length() > 0) 
					{
						users = new User[array2.length()];

						for (int i = 0; i < array2.length(); i++) 
						{
							String userString = array2.getString(i);
							User user = parseUser(userString);
							users[i] = user;
						}
					}
				} catch (Exception e) {
				}

				data = new Hashtable();
				data.put("count", count);
				if (posts != null) data.put("data", posts);
				if (users != null) data.put("users", users);
			}
		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getCommentsData", e);
		}

		return data;
	}

	/**
	 * Uses optional "response" unwrapping. The author comes from "uid" and is stored as fromId,
	 * and the text is converted.
	 */
	public static final WallComment parsePostComment(String json) 
	{
		WallComment comment = null;
		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			comment = new WallComment();

			if (object1.has("cid"))
				comment.commentId = object1.getString("cid");
			if (object1.has("date"))
				comment.date = object1.getString("date");
			if (object1.has("uid"))
				comment.fromId = object1.getString("uid");
			if (object1.has("reply_to_uid"))
				object1.getString("reply_to_uid");
			if (object1.has("reply_to_\u0441id"))
				object1.getString("reply_to_\u0441id");
			if (object1.has("text"))
				comment.text = ModifiedUtf8.toModifiedUtf8(object1
						.getString("text"));
		} catch (Exception e) {
			Log.error("Error parsing getPostComment", e);
		}

		return comment;
	}

	/**
	 * Same two-slot layout as parseCommentsData, with each comment read by parsePostComment into a
	 * WallComment.
	 */
	public static final Hashtable parsePostCommentsData(String json) {
		Hashtable data = null;

		WallComment[] postComments = null;
		User[] users = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() == 2) 
			{
				// total count

				JsonArray array1 = new JsonArray(array.getString(0));
				String count = "";

				if (array1.length() > 1) 
				{
					count = array1.getString(0);
					postComments = new WallComment[array1.length() - 1];

					for (int i = 1; i < array1.length(); i++)
						postComments[i - 1] = parsePostComment(array1
								.getString(i));
				}

				// profiles

				try 
				{
					JsonArray array2 = new JsonArray(array.getString(1));
					if (array2.length() > 0) {
						users = new User[array2.length()];

						for (int i = 0; i < array2.length(); i++) {
							String userString = array2.getString(i);
							User user = parseUser(userString);
							users[i] = user;
						}
					}
				} catch (Exception e) {
				}

				data = new Hashtable();
				data.put("count", count);
				if (postComments != null) data.put("data", postComments);
				if (users != null) data.put("users", users);
			}
		} 
		catch (Exception e) 
		{
			data = null;
			Log.error("Error parsing getPostCommentsData", e);
		}

		return data;
	}

	/**
	 * "lid" goes to listId and the converted "name" to name.
	 */
	public static final FriendList parseFriendList(String json) {
		FriendList list = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			list = new FriendList();

			if (object.has("lid"))
				list.listId = object.getString("lid");
			if (object.has("name"))
				list.name = ModifiedUtf8.toModifiedUtf8(object
						.getString("name"));
		} catch (Exception e) {
			Log.error("Error parsing getFriendList", e);
		}

		return list;
	}

	/**
	 * Every element of "response" is a friend list, with no count skipped. An empty array gives
	 * null.
	 */
	public static final FriendList[] parseFriendListsArray(String json) {
		FriendList[] lists = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				lists = new FriendList[array.length()];

				for (int i = 0; i < array.length(); i++)
					lists[i] = parseFriendList(array.getString(i));

				return lists;
			}
		} catch (Exception e) {
			Log.error("Error parsing getFriendListsArray", e);
		}

		return lists;
	}

	/**
	 * Only the converted "name" is kept. parseUserFullInfo uses this for both the city and the
	 * country slot.
	 */
	public static final City parseCity(String json) {
		City city = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			city = new City();

			if (object.has("cid"))
				object.getString("cid");
			if (object.has("name"))
				city.name = ModifiedUtf8.toModifiedUtf8(object.getString("name"));
		} catch (Exception e) {
			Log.error("Error parsing getCity", e);
		}

		return city;
	}

	/**
	 * The "type" value picks which key holds the payload, and payload's class depends on the
	 * branch taken, so callers must check type before casting. An unmatched type or a missing
	 * payload key leaves payload null, and no "type" at all leaves both fields null.
	 */
	public static final AttachmentType parseAttachment(String json) {
		AttachmentType data = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			data = new AttachmentType();

			if (object.has("type")) 
			{
				data.type = object.getString("type");

				// POSTED_PHOTO and PHOTO both go through parsePhoto, so either gives an Article.
				// DOC gives a DocumentInfo, PAGE a WikiPage, AUDIO a TrackInfo and VIDEO a
				// VideoInfo.
				if (data.type.equals(AttachmentType.POSTED_PHOTO)) {
					if (object.has(AttachmentType.POSTED_PHOTO))
						data.payload = parsePhoto(object
								.getString(AttachmentType.POSTED_PHOTO));
				} 
				else if (data.type.equals(AttachmentType.PHOTO)) {
					if (object.has(AttachmentType.PHOTO))
						data.payload = parsePhoto(object
								.getString(AttachmentType.PHOTO));
				} else if (data.type.equals(AttachmentType.NOTE)) {
					if (object.has(AttachmentType.NOTE))
						data.payload = parseNote(object
								.getString(AttachmentType.NOTE));
				} else if (data.type.equals(AttachmentType.AUDIO)) {
					if (object.has(AttachmentType.AUDIO))
						data.payload = parseAudio(object
								.getString(AttachmentType.AUDIO));
				} else if (data.type.equals(AttachmentType.POLL)) {
					if (object.has(AttachmentType.POLL))
						data.payload = parsePoll(object
								.getString(AttachmentType.POLL));
				} else if (data.type.equals(AttachmentType.APP)) {
					if (object.has(AttachmentType.APP))
						data.payload = parseApp(object
								.getString(AttachmentType.APP));
				} else if (data.type.equals(AttachmentType.LINK)) {
					if (object.has(AttachmentType.LINK))
						data.payload = parseLink(object
								.getString(AttachmentType.LINK));
				} else if (data.type.equals(AttachmentType.VIDEO)) {
					if (object.has(AttachmentType.VIDEO))
						data.payload = parseVideo(object
								.getString(AttachmentType.VIDEO));
				} else if (data.type.equals(AttachmentType.GRAFFITI)) {
					if (object.has(AttachmentType.GRAFFITI))
						data.payload = parseGraffiti(object
								.getString(AttachmentType.GRAFFITI));
				} else if (data.type.equals(AttachmentType.DOC)) {
					if (object.has(AttachmentType.DOC))
						data.payload = parseDocument(object.getString(AttachmentType.DOC));
				} else if (data.type.equals(AttachmentType.PAGE)) {
					if (object.has(AttachmentType.PAGE))
						data.payload = parsePage(object
								.getString(AttachmentType.PAGE));
				}
			}
		} catch (Exception e) {
			Log.error("Error parsing getAttachment", e);
		}

		return data;
	}

	/**
	 * Takes a bare array, not a "response" wrapper, because callers pass the value of an
	 * "attachments" key. Elements are parsed one by one, and an empty array gives null.
	 */
	public static final AttachmentType[] parseAttachmentsArray(String json) {
		AttachmentType[] attachments = null;

		try {
			JsonArray array = new JsonArray(json);
			if (array.length() > 0) 
			{
				attachments = new AttachmentType[array.length()];

				for (int i = 0; i < array.length(); i++) 
				{
					String attachmentString = array.getString(i);
					AttachmentType attachment = parseAttachment(attachmentString);
					attachments[i] = attachment;
				}
				return attachments;
			}
		} catch (Exception e) {
			Log.error("Error parsing getAttachmentsArray", e);
		}

		return attachments;
	}

	/**
	 * "to_id" goes to ownerId and "from_id" to fromId. "comments" becomes a StringPair and "likes"
	 * a LikesInfo through their own parsers.
	 */
	public static final RecordData parseWallPost(String json) 
	{
		RecordData record = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			record = new RecordData();

			if (object.has("id"))
				record.postId = object.getString("id");
			if (object.has("to_id"))
				record.ownerId = object.getString("to_id");
			if (object.has("from_id"))
				record.fromId = object.getString("from_id");
			if (object.has("online"))
				object.getString("online");
			if (object.has("date"))
				record.date = object.getString("date");
			if (object.has("text"))
				record.text = ModifiedUtf8.toModifiedUtf8(object.getString("text"));

			if (object.has("comments"))
				record.comments = parseComments(object.getString("comments"));
			if (object.has("likes"))
				record.likes = parseLikes(object.getString("likes"));

			if (object.has("copy_owner_id"))
				object.getString("copy_owner_id");
			if (object.has("copy_post_id"))
				object.getString("copy_post_id");
			if (object.has("attachments"))
				record.attachments = parseAttachmentsArray(object.getString("attachments"));

		} catch (Exception e) {
			Log.error("Error parsing getWallPost", e);
		}

		return record;
	}

	/**
	 * "response" must wrap as an object that may hold "wall" as [count, post...], "profiles" and
	 * "groups". Each section is optional, but a failure in the wall posts or profiles loses the
	 * whole result.
	 */
	public static final Hashtable parseWallPostsData(String json) 
	{
		Hashtable data = null;

		RecordData[] posts = null;
		String count = "";
		User[] users = null;
		GroupInfo[] groups = null;

		try 
		{
			JsonBuilder object0 =  new JsonBuilder(json);
			JsonBuilder object = new JsonBuilder(object0.getString("response"));
			JsonArray array;

			if (object.has("wall")) 
			{
				JsonArray array0 = new JsonArray(object.getString("wall"));
				if (array0.length() > 1) 
				{
					count = array0.getString(0);

					posts = new RecordData[array0.length() - 1];

					for (int i = 1; i < array0.length(); i++) 
					{
						String recordString = array0.getString(i);
						RecordData record = parseWallPost(recordString);
						posts[i - 1] = record;
					}
				}
			}

			// Profiles go through parseUsers, so a bare user list and a count-prefixed list are
			// both accepted.
			if (object.has("profiles"))
				users = parseUsers(object.getString("profiles"));

			if (object.has("groups")) 
			{
				try 
				{
					// Unlike the other lists here, an empty groups array produces a zero-length
					// array, which is stored under "groups". A malformed one is dropped quietly.
					array = new JsonArray(object.getString("groups"));
					groups = new GroupInfo[array.length()];
					for (int i = 0; i < array.length(); i++) 
					{
						String groupString = array.getString(i);
						groups[i] = parseGroup(groupString);
					}
				} catch (Exception e) {
				}
			}

			// The map is built whenever "response" parsed, and "count" is always included; it
			// stays "" when the wall had no posts after its count.
			data = new Hashtable();
			if (count != null) data.put("count", count);
			if (posts != null) data.put("data", posts);
			if (users != null) data.put("users", users);
			if (groups != null) data.put("groups", groups);

		} catch (Exception e) {
			data = null;
			Log.error("Error parsing getWallPostsData", e);
		}

		return data;
	}

	/**
	 * Puts "title" into title and "text" into subtitle, both without text conversion.
	 */
	public static final ListRecord parseHelpItem(String json) 
	{
		ListRecord item = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			item = new ListRecord();

			if (object.has("title"))
				item.title = object.getString("title");
			if (object.has("text"))
				item.subtitle = object.getString("text");
		} catch (Exception e) {
			Log.error("Error parsing getHelpItem", e);
		}

		return item;
	}

	/**
	 * Takes a bare array. Each element becomes one ListRecord, and an empty array gives null.
	 */
	public static final ListRecord[] parseHelpItemsArray(String json) 
	{
		ListRecord[] items = null;

		try 
		{
			JsonArray array = new JsonArray(json);
			if (array.length() > 0) {
				items = new ListRecord[array.length()];

				for (int i = 0; i < array.length(); i++) {
					String itemString = array.getString(i);
					ListRecord item = parseHelpItem(itemString);
					items[i] = item;
				}
				return items;
			}
		} catch (Exception e) {
			Log.error("Error parsing getHelpItemsArray", e);
		}

		return items;
	}

	/**
	 * Reads "curversion" and "version_url" as they are from the top level.
	 */
	public static final Version parseVersion(String json) {
		Version version = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			version = new Version();

			if (object.has("curversion"))
				version.currentVersion = object.getString("curversion");
			if (object.has("version_url"))
				version.versionUrl = object.getString("version_url");
		} catch (Exception e) {
			Log.error("Error parsing getVersion", e);
		}

		return version;
	}

	/**
	 * Every banner field is stored raw, with no text conversion, including title and description.
	 */
	public static final AppConfig parseBanner(String json) {
		AppConfig banner = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			banner = new AppConfig();

			if (object.has("banner_id"))
				banner.bannerId = object.getString("banner_id");
			if (object.has("title"))
				banner.title = object.getString("title");
			if (object.has("description"))
				banner.description = object.getString("description");
			if (object.has("action"))
				banner.action = object.getString("action");
			if (object.has("pnumber"))
				banner.phoneNumber = object.getString("pnumber");
			if (object.has("sms"))
				banner.sms = object.getString("sms");
			if (object.has("website"))
				banner.website = object.getString("website");
		} catch (Exception e) {
			Log.error("Error parsing getBaner", e);
		}

		return banner;
	}

	/**
	 * Keeps the converted name, "gid" as groupId, and the medium and big photo URLs.
	 */
	public static final GroupInfo parseGroup(String json) 
	{
		GroupInfo group = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			group = new GroupInfo();

			if (object.has("name"))
				group.name = ModifiedUtf8.toModifiedUtf8(object
						.getString("name"));
			if (object.has("gid"))
				group.groupId = object.getString("gid");
			if (object.has("photo"))
				object.getString("photo");
			if (object.has("is_closed"))
				object.getString("is_closed");

			if (object.has("link"))
				object.getString("link");
			if (object.has("is_admin"))
				object.getString("is_admin");

			if (object.has("photo_medium"))
				group.photoMedium = object.getString("photo_medium");

			if (object.has("photo_big"))
				group.photoBig = object.getString("photo_big");

			if (object.has("screen_name"))
				object.getString("screen_name");
			if (object.has("type"))
				object.getString("type");

		} catch (Exception e) {
			Log.error("Error parsing getGroup", e);
		}

		return group;
	}

	/**
	 * Every element of "response" is a group, with no count skipped. An empty array gives null.
	 */
	public static final GroupInfo[] parseGroupsArray(String json) 
	{
		GroupInfo[] groups = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				groups = new GroupInfo[array.length()];

				for (int i = 0; i < array.length(); i++) 
				{
					String groupString = array.getString(i);
					GroupInfo group = parseGroup(groupString);
					groups[i] = group;
				}
				return groups;
			}
		} catch (Exception e) {
			Log.error("Error parsing getGroupsArray", e);
		}

		return groups;
	}

	/**
	 * "did" goes to id; the converted title, owner, size, extension and URL fill the rest.
	 */
	public static final DocumentInfo parseDocument(String json) {
		DocumentInfo document = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			document = new DocumentInfo();

			if (object.has("title"))
				document.title = ModifiedUtf8.toModifiedUtf8(object
						.getString("title"));
			if (object.has("did"))
				document.id = object.getString("did");
			if (object.has("owner_id"))
				document.ownerId = object.getString("owner_id");
			if (object.has("size"))
				document.size = object.getString("size");
			if (object.has("ext"))
				document.ext = object.getString("ext");
			if (object.has("url"))
				document.url = object.getString("url");

		} catch (Exception e) {
			Log.error("Error parsing getDocument", e);
		}

		return document;
	}

	/**
	 * Element 0 of "response" is always treated as a count and skipped, so [count] alone gives
	 * null.
	 */
	public static final DocumentInfo[] parseDocumentsArray(String json) {
		DocumentInfo[] documents = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 1) 
			{
				documents = new DocumentInfo[array.length() - 1];

				for (int i = 1; i < array.length(); i++) 
				{
					String documentString = array.getString(i);
					DocumentInfo document = parseDocument(documentString);
					documents[i - 1] = document;
				}
				return documents;
			}
		} catch (Exception e) {
			Log.error("Error parsing getDocumentsArray", e);
		}

		return documents;
	}

	public static final Geo parseGeo(String json) {
		Geo geo = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			geo = new Geo();

			if (object.has("type"))
				object.getString("type");
			if (object.has("title"))
				ModifiedUtf8.toModifiedUtf8(object.getString("title"));
			if (object.has("place_id"))
				object.getString("place_id");
			if (object.has("country_id"))
				object.getString("country_id");
			if (object.has("city_id"))
				object.getString("city_id");
			if (object.has("address"))
				object.getString("address");

		} catch (Exception e) {
			Log.error("Error parsing getGeo", e);
		}

		return geo;
	}

	/**
	 * Reads one feed item object. The photo, tag and friend lists are each parsed twice: once for
	 * the items and once through parseArrayLength for the count.
	 */
	public static final FeedItem parseNewsPost(String json) 
	{
		FeedItem feedItem = null;

		try 
		{
			JsonBuilder object = new JsonBuilder(json);
			feedItem = new FeedItem();

			if (object.has("type"))
				feedItem.type = object.getString("type");
			if (object.has("source_id"))
				feedItem.sourceId = object.getString("source_id");
			if (object.has("source_id"))
				feedItem.sourceId = object.getString("source_id");
			if (object.has("date"))
				feedItem.date = object.getString("date");
			if (object.has("post_id"))
				feedItem.postId = object.getString("post_id");
			if (object.has("copy_owner_id"))
				feedItem.copyOwnerId = object.getString("copy_owner_id");
			if (object.has("copy_post_id"))
				feedItem.copyPostId = object.getString("copy_post_id");
			if (object.has("text"))
				feedItem.text = ModifiedUtf8.toModifiedUtf8(object
						.getString("text"));

			if (object.has("comments"))
				feedItem.comments = parseComments(object.getString("comments"));
			if (object.has("likes"))
				feedItem.likes = parseLikes(object.getString("likes"));

			if (object.has("attachments"))
				feedItem.attachments = parseAttachmentsArray(object.getString("attachments"));
			if (object.has("geo"))
				feedItem.geo = parseGeo(object.getString("geo"));

			// The count comes from element 0 of the same array. For example,
			// "photos":[2,{p1},{p2}] gives two Articles and photosCount "2".
			if (object.has("photos")) 
			{
				feedItem.photos = parsePhotosArray(object.getString("photos"));
				feedItem.photosCount = parseArrayLength(object.getString("photos"));
			}

			if (object.has("photo_tags")) 
			{
				feedItem.photoTags = parsePhotosArray(object.getString("photo_tags"));
				feedItem.photoTagsCount = parseArrayLength(object.getString("photo_tags"));
			}

			if (object.has("friends")) 
			{
				feedItem.friends = parseUsers(object.getString("friends"));
				feedItem.friendsCount = parseArrayLength(object.getString("friends"));
			}

			if (object.has("post_source")) 
			{
				try 
				{
					PostSource source = new PostSource();
					JsonBuilder object_source = null;
					object_source = new JsonBuilder(object.getString("post_source"));

					if (object_source.has("type"))
						object_source.getString("type");
					if (object_source.has("data"))
						object_source.getString("data");

				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			Log.error("Error parsing getWallPost", e);
		}

		return feedItem;
	}

	/**
	 * "response" must wrap as an object. Its "items", "profiles" and "groups" arrays are parsed in
	 * separate try blocks, so one malformed section leaves only its own field null.
	 */
	public static final PageData parseNewsList(String json) {
		PageData data = null;

		try 
		{
			JsonBuilder object0 =  new JsonBuilder(json);
			JsonBuilder object = new JsonBuilder(object0.getString("response"));
			data = new PageData();

			FeedItem[] feedItems = null;
			User[] users = null;
			GroupInfo[] groups = null;

			if (object.has("items")) 
			{
				try 
				{
					JsonArray array = new JsonArray(object.getString("items"));
					if (array.length() > 0) 
					{
						feedItems = new FeedItem[array.length()];

						for (int i = 0; i < array.length(); i++) 
						{
							String feedString = array.getString(i);
							FeedItem feedItem = parseNewsPost(feedString);
							feedItems[i] = feedItem;
						}
					}
				} 
				catch (Exception e) 
				{
				}

			}
			if (object.has("profiles")) 
			{
				try 
				{
					JsonArray array1 = new JsonArray(object.getString("profiles"));
					if (array1.length() > 0) 
					{
						users = new User[array1.length()];
						for (int i = 0; i < array1.length(); i++) 
						{
							String userString = array1.getString(i);
							User user = parseUser(userString);
							users[i] = user;
						}
					}
				} 
				catch (Exception e) 
				{
				}
			}
			if (object.has("groups")) 
			{
				try 
				{
					JsonArray array2 = new JsonArray(object.getString("groups"));

					if (array2.length() > 0) 
					{
						groups = new GroupInfo[array2.length()];

						for (int i = 0; i < array2.length(); i++) 
						{
							String groupString = array2.getString(i);
							GroupInfo group = parseGroup(groupString);
							groups[i] = group;
						}
					}
				} 
				catch (Exception e) 
				{
				}
			}

			// Feed items go to rows, user profiles to items, and groups to thumbnails. Each is
			// null when its key was missing, its array was empty or it failed to parse.
			data.rows = feedItems;
			data.items = users;
			data.thumbnails = groups;

		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getNewsList", e);
		}

		return data;
	}

	/**
	 * Keeps the converted tagged name, "uid" as userId and the "viewed" value.
	 */
	public static final Tag parseTag(String json) 
	{
		Tag tag = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			tag = new Tag();

			if (object.has("tagged_name"))
				tag.taggedName = ModifiedUtf8.toModifiedUtf8(object
						.getString("tagged_name"));
			if (object.has("date"))
				object.getString("date");

			if (object.has("placer_id"))
				object.getString("placer_id");
			if (object.has("tag_id"))
				object.getString("tag_id");

			if (object.has("uid"))
				tag.userId = object.getString("uid");
			if (object.has("viewed"))
				tag.viewed = object.getString("viewed");

		} catch (Exception e) {
			Log.error("Error parsing getTag", e);
		}

		return tag;
	}

	/**
	 * Every element of "response" is a tag, with no count skipped. An empty array gives null.
	 */
	public static final Tag[] parseTags(String json) {
		Tag[] tags = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				tags = new Tag[array.length()];

				for (int i = 0; i < array.length(); i++) 
				{
					String tagString = array.getString(i);
					Tag tag = parseTag(tagString);
					tags[i] = tag;
				}
				return tags;
			}
		} catch (Exception e) {
			Log.error("Error parsing getTags", e);
		}

		return tags;
	}

	/**
	 * Uses optional "response" unwrapping. "gid" is read after "group_id", so it wins for groupId
	 * when both are present. The "html" field is converted before being stored.
	 */
	public static final WikiPage parsePage(String json) {
		WikiPage page = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = null;

			if (object.has("response"))
				object1 = new JsonBuilder(object.getString("response"));
			else
				object1 = object;

			page = new WikiPage();

			if (object1.has("pid"))
				page.pageId = object1.getString("pid");
			if (object1.has("title"))
				page.title = ModifiedUtf8.toModifiedUtf8(object1
						.getString("title"));
			if (object1.has("parent"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("parent"));

			if (object1.has("parent2"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("parent2"));
			if (object1.has("group_id"))
				page.groupId = object1.getString("group_id");
			if (object1.has("gid"))
				page.groupId = object1.getString("gid");
			if (object1.has("creator_id"))
				object1.getString("creator_id");
			if (object1.has("creator_name"))
				ModifiedUtf8.toModifiedUtf8(object1
						.getString("creator_name"));
			if (object1.has("created"))
				page.created = object1.getString("created");
			if (object1.has("editor_id"))
				object1.getString("editor_id");
			if (object1.has("editor_name"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("editor_name"));
			if (object1.has("edited"))
				page.edited = object1.getString("edited");
			if (object1.has("who_can_edit"))
				object1.getString("who_can_edit");
			if (object1.has("who_can_view"))
				object1.getString("who_can_view");
			if (object1.has("source"))
				ModifiedUtf8.toModifiedUtf8(object1.getString("source"));
			if (object1.has("html"))
				page.html = ModifiedUtf8.toModifiedUtf8(object1.getString("html"));
			if (object1.has("current_user_can_edit"))
				ModifiedUtf8.toModifiedUtf8(object1
						.getString("current_user_can_edit"));
			if (object1.has("current_user_can_edit_access"))
				ModifiedUtf8.toModifiedUtf8(object1
						.getString("current_user_can_edit_access"));

		} 
		catch (Exception e) 
		{
			Log.error("Error parsing getPage", e);
		}

		return page;
	}

	/**
	 * Every element of "response" becomes a WikiPage through parsePage. An empty array gives null.
	 */
	public static final WikiPage[] parsePagesArray(String json) {
		WikiPage[] pages = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonArray array = new JsonArray(object.getString("response"));

			if (array.length() > 0) 
			{
				pages = new WikiPage[array.length()];

				for (int i = 0; i < array.length(); i++) 
				{
					String pageString = array.getString(i);
					WikiPage page = parsePage(pageString);
					pages[i] = page;
				}
				return pages;
			}
		} catch (Exception e) {
			Log.error("Error parsing getPagesArray", e);
		}

		return pages;
	}

	/**
	 * "response" is required and must wrap as an object, with no fallback to the top level; any
	 * failure gives null.
	 */
	public static final String parseToken(String json) {
		String token = null;

		try {
			JsonBuilder object = new JsonBuilder(json);
			JsonBuilder object1 = new JsonBuilder(object.getString("response"));

			if (object1.has("token"))
				token = object1.getString("token");
		} catch (Exception e) {
			Log.error("Error parsing getToken", e);
		}

		return token;
	}
}

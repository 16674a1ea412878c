package unnamed;

/**
 * Class used to parse API methods responses
 * 
 */
public final class ApiResponseParser {

	/**
	 * Parses getStatus response
	 * 
	 * @param response API response for getStatus() method
	 * @return String status text or null of error
	 */
	public static final String parseStatus(String response) {
		// Every parser in this class catches its own exceptions, logs them and returns null or a
		// partly filled result, so callers see no exception but must handle null. Here a wrapped
		// body {"response": {...}} and a bare object are both accepted, and "text" is read from
		// whichever results. A missing "text" gives null without logging.
		try {
			JsonObject obj = new JsonObject(response);
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			if (obj.has("text")) return TextUtil.decode(obj.getString("text"));
		}
		catch (Exception ex) {
			Log.error("Error parsing getStatus", ex);
		}
		return null;
	}

	/**
	 * Parses getUploadUrl response
	 * 
	 * @param response API response for getUploadUrl() method
	 * @return String upload url or null of error
	 */
	public static final String parseUploadUrl(String response) {
		// Same unwrapping rule as parseStatus. "upload_url" is read from the inner "response"
		// object when there is one, otherwise from the top level.
		try {
			JsonObject obj = new JsonObject(response);
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			if (obj.has("upload_url")) return obj.getString("upload_url");
		}
		catch (Exception ex) {
			Log.error("Error parsing getUploadUrl", ex);
		}
		return null;
	}

	/**
	 * Parses getImagesUploadResponce response
	 * 
	 * @param response API response for getImagesUploadResponce() method
	 * @return ImagesUploadResponce object or null of error
	 */
	public static final ImagesUploadResponse parseImagesUploadResponse(String response) {
		// iur stays null if the text does not parse as an object. Once it is constructed, a later
		// failure returns the partly filled object instead of null.
		ImagesUploadResponse iur = null;
		try {
			JsonObject obj = new JsonObject(response);
			iur = new ImagesUploadResponse();
			if (obj.has("aid")) iur.albumId = obj.getString("aid");
			if (obj.has("hash")) iur.hash = obj.getString("hash");
			if (obj.has("server")) iur.server = obj.getString("server");
			if (obj.has("photos_list")) iur.photosList = obj.getString("photos_list");
			if (obj.has("photo")) iur.photo = obj.getString("photo");
			return iur;
		}
		catch (Exception ex) {
			Log.error("Error parsing getImagesUploadResponce", ex);
		}
		return iur;
	}

	/**
	 * Parses getFile response
	 * 
	 * @param response API response for getFile() method
	 * @return String file name or null of error
	 */
	public static final String parseFile(String response) {
		// No "response" unwrapping here, so "file" must sit at the top level.
		try {
			JsonObject obj = new JsonObject(response);
			if (obj.has("file")) return obj.getString("file");
		}
		catch (Exception ex) {
			Log.error("Error parsing getFile", ex);
		}
		return null;
	}

	/**
	 * Returns error text for requests that resulted in error
	 * 
	 * @param response API response string
	 * @return String error message or null of error
	 */
	public static final String parseError(String response) {
		// "error" is read only from the top level. A body without it gives null, and nothing is
		// logged.
		try {
			JsonObject obj = new JsonObject(response);
			if (obj.has("error")) return obj.getString("error");
		}
		catch (Exception ex) {
			Log.error("Error parsing getError", ex);
		}
		return null;
	}

	/**
	 * Tells true of API response is success
	 * 
	 * @param response API response string
	 * @return boolean true if API reaponded "1"
	 */
	public static final boolean isResponseSuccess(String response) {
		try {
			JsonObject obj = new JsonObject(response);
			obj.has("response");
			String strVal = obj.getString("response");
			// Success means the "response" value, read as a string, is exactly "1". Any other
			// value, or any exception while reading it, gives false.
			if (strVal.equals("1")) return true;
		}
		catch (Exception ex) {
			Log.error("Error parsing isResponceSuccess", ex);
		}
		return false;
	}

	/**
	 * Parses getMessage() response
	 * 
	 * @param response API response for getMessage() method
	 * @return Message object or null of error
	 */
	public static final Message parseMessage(String response) {
		// msg is created only after the text parses as an object. Unparsable input gives null,
		// while a later failure returns the fields read so far.
		Message msg = null;
		try {
			JsonObject obj = new JsonObject(response);
			msg = new Message();
			if (obj.has("body")) msg.body = TextUtil.decode(obj.getString("body"));
			if (obj.has("date")) msg.date = obj.getString("date");
			if (obj.has("mid")) msg.messageId = obj.getString("mid");
			if (obj.has("out")) msg.out = obj.getString("out");
			if (obj.has("read_state")) msg.readState = obj.getString("read_state");
			if (obj.has("title")) msg.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("uid")) msg.userId = obj.getString("uid");
			// "uid" is read before "from_id", so a present uid wins. from_id fills userId only
			// when uid was absent, and fromId itself is always kept.
			if (obj.has("from_id")) {
				msg.fromId = obj.getString("from_id");
				if (msg.userId == null) msg.userId = msg.fromId;
			}
			if (obj.has("chat_id")) obj.getString("chat_id"); // not used
			if (obj.has("chat_active")) obj.getString("chat_active"); // not used
			// parseAttachment catches its own errors, so a bad attachment leaves msg.attachment
			// null or partial without losing the message.
			if (obj.has("attachment")) msg.attachment = parseAttachment(obj.getString("attachment"));
			return msg;
		}
		catch (Exception ex) {
			Log.error("Error parsing getMessage", ex);
		}
		return msg;
	}

	/**
	 * Parses getMessagesArray() response
	 * 
	 * @param response API response for getMessagesArray() method
	 * @return Message array or null of error
	 */
	public static final Message[] parseMessagesArray(String response) {
		Message[] msgs = null;
		try {
			JsonObject obj = new JsonObject(response);
			// The "response" value must be an array. Element 0 is not treated as a message: [x,
			// {a}, {b}] gives two messages.
			JsonArray jsonMsgs = new JsonArray(obj.getString("response"));
			// A one-element or empty array yields null, not an empty array.
			if (jsonMsgs.length() > 1) {
				msgs = new Message[jsonMsgs.length() - 1];
				for (int i = 1; i < jsonMsgs.length(); i++) {
					// A slot holds null when its element does not parse as an object.
					Message msg = parseMessage(jsonMsgs.getString(i));
					msgs[i - 1] = msg;
				}
				return msgs;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getMessagesArray", ex);
		}
		return msgs;
	}

	/**
	 * Parses getUser() response
	 * 
	 * @param response API response for getUser() method
	 * @return UserProfile object or null of error
	 */
	public static final UserProfile parseUser(String response) {
		// profile is created only after the text parses. A later failure returns it with the
		// fields read up to that point.
		UserProfile profile = null;
		try {
			JsonObject obj = new JsonObject(response);
			profile = new UserProfile();
			if (obj.has("nickname")) profile.nickname = TextUtil.decode(obj.getString("nickname"));
			if (obj.has("bdate")) profile.birthDate = obj.getString("bdate");
			if (obj.has("city")) profile.city = obj.getString("city");
			if (obj.has("contacts")) obj.getString("contacts"); // not used
			if (obj.has("mobile_phone")) profile.mobilePhone = obj.getString("mobile_phone");
			if (obj.has("home_phone")) profile.homePhone = obj.getString("home_phone");
			if (obj.has("country")) profile.country = obj.getString("country");
			if (obj.has("domain")) obj.getString("domain"); // not used
			if (obj.has("faculty")) obj.getString("faculty"); // not used
			if (obj.has("faculty_name")) profile.facultyName = TextUtil.decode(obj.getString("faculty_name"));
			if (obj.has("first_name")) profile.firstName = TextUtil.decode(obj.getString("first_name"));
			if (obj.has("graduation")) obj.getString("graduation"); // not used
			if (obj.has("has_mobile")) obj.getString("has_mobile"); // not used
			if (obj.has("last_name")) profile.lastName = TextUtil.decode(obj.getString("last_name"));
			if (obj.has("lists")) obj.getString("lists"); // not used
			if (obj.has("online")) profile.online = obj.getString("online");
			if (obj.has("photo")) profile.photo = obj.getString("photo");
			if (obj.has("photo_big")) profile.photoBig = obj.getString("photo_big");
			if (obj.has("photo_medium")) profile.photoMedium = obj.getString("photo_medium");
			if (obj.has("photo_rec")) profile.photoRec = obj.getString("photo_rec");
			if (obj.has("rate")) obj.getString("rate"); // not used
			if (obj.has("sex")) profile.sex = obj.getString("sex");
			if (obj.has("status")) profile.status = TextUtil.decode(obj.getString("status"));
			if (obj.has("uid")) profile.uid = obj.getString("uid");
			if (obj.has("university")) obj.getString("university"); // not used
			if (obj.has("university_name")) profile.universityName = TextUtil.decode(obj.getString("university_name"));
			// Counters come last and use Integer.parseInt on the raw value's text. A non-integer
			// counter throws, the outer catch returns the profile, and every plain field above is
			// already set. Counters after the bad one keep their defaults.
			if (obj.has("counters")) {
				JsonObject counters = new JsonObject(obj.getString("counters"));
				if (counters.has("albums")) profile.albumsCount = Integer.parseInt(counters.get("albums").toString());
				if (counters.has("videos")) profile.videosCount = Integer.parseInt(counters.get("videos").toString());
				if (counters.has("audios")) profile.audiosCount = Integer.parseInt(counters.get("audios").toString());
				if (counters.has("notes")) profile.notesCount = Integer.parseInt(counters.get("notes").toString());
				if (counters.has("friends")) profile.friendsCount = Integer.parseInt(counters.get("friends").toString());
				if (counters.has("online_friends")) profile.onlineFriendsCount = Integer.parseInt(counters.get("online_friends").toString());
				if (counters.has("user_photos")) profile.userPhotosCount = Integer.parseInt(counters.get("user_photos").toString());
				if (counters.has("user_videos")) profile.userVideosCount = Integer.parseInt(counters.get("user_videos").toString());
				if (counters.has("followers")) profile.followersCount = Integer.parseInt(counters.get("followers").toString());
				if (counters.has("subscriptions")) profile.subscriptionsCount = Integer.parseInt(counters.get("subscriptions").toString());
			}
			return profile;
		}
		catch (Exception ex) {
			Log.error("Error parsing getUser", ex);
		}
		return profile;
	}

	/**
	 * Parses getUsers() response
	 * 
	 * @param response API response for getUsers() method
	 * @return UserProfile array or null if error
	 */
	public static final UserProfile[] parseUsers(String response) {
		// Two shapes are accepted: an object whose "response" holds the array, or a bare array. If
		// the first attempt throws or finds no "response", the text is retried as a bare array. If
		// both fail, null is returned without logging.
		UserProfile[] profiles = null;
		try {
			JsonObject obj = null;
			JsonArray arr = null;
			try {
				obj = new JsonObject(response);
				if (obj.has("response")) {
					arr = new JsonArray(obj.getString("response"));
				}
			}
			catch (Exception e) {
				arr = null;
			}
			if (arr == null) {
				try {
					arr = new JsonArray(response);
				}
				catch (Exception e) {
				}
			}
			
			if (arr != null) {
				// If element 0 parses as an object, every element is a profile. Otherwise element
				// 0 is skipped. Examples: [{a}, {b}] and [x, {a}, {b}] both give two profiles, and
				// [x] gives null.
				if (arr.length() > 0) {
					JsonObject fObject = null;
					try {
						fObject = new JsonObject(arr.getString(0));
					}
					catch (Exception e) {
						fObject = null;
					}
					if (fObject != null) {
						profiles = new UserProfile[arr.length()];
						for (int i = 0; i < arr.length(); i++) {
							UserProfile profile = parseUser(arr.getString(i));
							profiles[i] = profile;
						}
						return profiles;
					}
					else if (arr.length() > 1) {
						profiles = new UserProfile[arr.length() - 1];
						for (int i = 1; i < arr.length(); i++) {
							UserProfile profile = parseUser(arr.getString(i));
							profiles[i - 1] = profile;
						}
						return profiles;
					}
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getUsers", ex);
		}
		return profiles;
	}

	/**
	 * Parses getUserNameCase() response
	 * 
	 * @param response API response for getUserNameCase() method
	 * @return String array { first_name, last_name } or null if error
	 */
	public static final String[] parseUserNameCase(String response) {
		// Once the text parses, the result is always a two-slot array {first_name, last_name}. A
		// slot stays null when its key is absent.
		String[] strs = null;
		try {
			JsonObject obj = new JsonObject(response);
			strs = new String[2];
			if (obj.has("first_name")) strs[0] = TextUtil.decode(obj.getString("first_name"));
			if (obj.has("last_name")) strs[1] = TextUtil.decode(obj.getString("last_name"));
			return strs;
		}
		catch (Exception ex) {
			Log.error("Error parsing getUserNameCase", ex);
		}
		return strs;
	}

	/**
	 * Parses getUserFullInfo() response
	 * 
	 * @param response API response for getUserFullInfo() method
	 * @return UserProfile object with full information or null if error
	 */
	public static final UserProfile parseUserFullInfo(String response) {
		UserProfile profile = null;
		try {
			// The "response" array takes one of two layouts: exactly eight entries, or any other
			// non-empty length, where element 0 is the profile itself. An empty array gives null.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("response"));
			if (arr.length() == 8) {
				// profile, five name cases and two city lookups
				profile = parseUser(new JsonArray(arr.getString(0)).getString(0));
				// Only the first-name cases from entries 1 and 4 are kept, as firstNameNom and
				// firstNameAcc. The results for entries 2, 3 and 5 are overwritten without being
				// read.
				String[] nameCases = parseUserNameCase(new JsonArray(arr.getString(1)).getString(0));
				if (nameCases != null) {
					profile.firstNameNom = nameCases[0];
				}
				nameCases = parseUserNameCase(new JsonArray(arr.getString(2)).getString(0));
				nameCases = parseUserNameCase(new JsonArray(arr.getString(3)).getString(0));
				nameCases = parseUserNameCase(new JsonArray(arr.getString(4)).getString(0));
				if (nameCases != null) {
					profile.firstNameAcc = nameCases[0];
				}
				nameCases = parseUserNameCase(new JsonArray(arr.getString(5)).getString(0));
				// Entries 6 and 7 feed cityName and countryName. Each has its own catch, so a
				// missing or malformed lookup leaves only that field unset and keeps the profile.
				// A null name leaves the existing value.
				try {
					City city = parseCity(new JsonArray(arr.getString(6)).getString(0));
					if (city.name != null) profile.cityName = city.name;
				}
				catch (Exception e) {
				}
				try {
					City city = parseCity(new JsonArray(arr.getString(7)).getString(0));
					if (city.name != null) profile.countryName = city.name;
				}
				catch (Exception e) {
				}
				return profile;
			}
			else if (arr.length() > 0) {
				// Here element 0 is parsed directly, without the inner-array wrapper used in the
				// eight-entry layout.
				profile = parseUser(arr.getString(0));
				return profile;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getUserFullInfo", ex);
		}
		return profile;
	}

	/**
	 * Parses getUserProfile() response
	 * 
	 * @param response API response for getUserProfile() method
	 * @return UserProfile object with full information
	 */
	public static final UserProfile parseUserProfileUserApi(String response) {
		UserProfile profile = null;
		try {
			// The profile is created before parsing, so even unparsable input returns a non-null
			// empty profile. fromUserApi becomes true only when every step succeeded.
			profile = new UserProfile();
			JsonObject obj = new JsonObject(response);
			if (obj.has("id")) profile.uid = obj.getString("id");
			// Names here are stored as given, without TextUtil.decode, unlike parseUser.
			if (obj.has("fn")) profile.firstName = obj.getString("fn");
			if (obj.has("ln")) profile.lastName = obj.getString("ln");
			if (obj.has("sx")) {
				profile.sex = obj.getString("sx");
				// A "sx" of "3" is stored as "1". All other values are kept unchanged.
				if (profile.sex.equals("3")) {
					profile.sex = "1";
				}
			}
			if (obj.has("bp")) profile.photoBig = obj.getString("bp");
			if (obj.has("fs")) profile.fs = obj.getString("fs");
			if (obj.has("pv")) profile.pv = obj.getString("pv");
			if (obj.has("isf")) profile.isf = obj.getString("isf");
			if (obj.has("isi")) profile.isi = obj.getString("isi");
			if (obj.has("f")) profile.fValue = obj.getString("f");
			if (obj.has("bd")) obj.getString("bd"); // not used
			if (obj.has("bm")) obj.getString("bm"); // not used
			if (obj.has("by")) profile.birthYear = obj.getString("by");
			profile.fromUserApi = true;
			return profile;
		}
		catch (Exception ex) {
			Log.error("Error parsing getUserProfileUserApi", ex);
		}
		return profile;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return UserProfile object
	 */
	public static final UserProfile parseUserIdUserApi(String response) {
		UserProfile profile = null;
		try {
			// The profile exists before parsing, so the result is never null. The input is a bare
			// array whose element 0 is the user id. uid stays null when that element cannot be
			// read.
			profile = new UserProfile();
			JsonArray arr = new JsonArray(response);
			try {
				profile.uid = arr.getString(0);
			}
			catch (Exception e) {
			}
			return profile;
		}
		catch (Exception ex) {
			Log.error("Error parsing getUserIdUserApi", ex);
		}
		return profile;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return UserProfile array or null if error
	 */
	public static final UserProfile[] parseUsersUserApi(String response) {
		UserProfile[] profiles = null;
		try {
			// Items sit under "d". Each is parsed by parseUserIdUserApi, which never returns null,
			// so no slot is null. An empty "d" gives null.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("d"));
			if (arr.length() > 0) {
				profiles = new UserProfile[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					UserProfile profile = parseUserIdUserApi(arr.getString(i));
					profiles[i] = profile;
				}
				return profiles;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getUsersUserApi", ex);
		}
		return profiles;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return UserProfile object
	 */
	public static final UserProfile parseUserUserApi(String response) {
		UserProfile profile = null;
		try {
			// Positional array: 0 is the uid, 1 the first name, 3 the online value. Position 2 is
			// not read. Each position has its own try, so a short array fills only the fields it
			// reaches.
			profile = new UserProfile();
			JsonArray arr = new JsonArray(response);
			try {
				profile.uid = arr.getString(0);
			}
			catch (Exception e) {
			}
			try {
				profile.firstName = TextUtil.decode(arr.getString(1));
				// lastName becomes the empty string only when the first name was read. Otherwise
				// it stays unset.
				profile.lastName = "";
			}
			catch (Exception e) {
			}
			try {
				profile.online = arr.getString(3);
			}
			catch (Exception e) {
			}
			return profile;
		}
		catch (Exception ex) {
			Log.error("Error parsing getUserUserApi", ex);
		}
		return profile;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return UserProfile array or null if error
	 */
	public static final UserProfile[] parseSearchResultsUserApi(String response) {
		UserProfile[] profiles = null;
		try {
			// Like parseUsersUserApi, but each item goes through parseUserUserApi, so no slot is
			// null.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("d"));
			if (arr.length() > 0) {
				profiles = new UserProfile[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					UserProfile profile = parseUserUserApi(arr.getString(i));
					profiles[i] = profile;
				}
				return profiles;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getSearchResultsUserApi", ex);
		}
		return profiles;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Photo object
	 */
	public static final Photo parsePhotoUserApi(String response) {
		Photo photo = null;
		try {
			// photo exists before parsing, so every failure returns a non-null, possibly empty
			// Photo.
			photo = new Photo();
			JsonArray arr = new JsonArray(response);
			String pid = arr.getString(0);
			// Element 0 is split at the first underscore: "123_456" gives ownerId "123" and id
			// "456". Without an underscore indexOf is -1, substring throws, and the photo comes
			// back with no fields set.
			int indexOf = pid.indexOf("_");
			photo.ownerId = pid.substring(0, indexOf);
			photo.id = pid.substring(indexOf + 1);
			// Element 1 serves as both the small and the regular source, and element 2 is the big
			// one.
			photo.srcSmall = arr.getString(1);
			photo.src = arr.getString(1);
			photo.srcBig = arr.getString(2);
			return photo;
		}
		catch (Exception ex) {
			Log.error("Error parsing getPhotoUserApi", ex);
		}
		return photo;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Photo objects array or null if error
	 */
	public static final Photo[] parsePhotosUserApi(String response) {
		Photo[] profiles = null;
		try {
			// Each item goes through parsePhotoUserApi, which never returns null, so no slot is
			// null. An empty "d" gives null.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("d"));
			if (arr.length() > 0) {
				profiles = new Photo[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					Photo profile = parsePhotoUserApi(arr.getString(i));
					profiles[i] = profile;
				}
				return profiles;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getPhotosUserApi", ex);
		}
		return profiles;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Tag objects array or null if error
	 */
	public static final Tag[] parseTagsUserApi(String response) {
		Tag[] tags = null;
		try {
			// "tags" is read through get().toString() rather than getString. Each element is
			// parsed inline, so one that is not an object ends the loop. The array is still
			// returned, with that slot and all later ones null.
			JsonArray arr = new JsonArray(new JsonObject(new String(response)).get("tags").toString());
			if (arr.length() > 0) {
				tags = new Tag[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					JsonObject obj = new JsonObject(arr.getString(i));
					Tag tag = new Tag();
					if (obj.has("tid")) tag.tagId = obj.getString("tid");
					if (obj.has("placer_id")) tag.placerId = obj.getString("placer_id");
					if (obj.has("id")) tag.id = obj.getString("id");
					if (obj.has("name")) TextUtil.decode(obj.getString("name")); // not used
					tags[i] = tag;
				}
				return tags;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getTagsUserApi", ex);
		}
		return tags;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return String array or null if error
	 */
	public static final String[] parseStringsInArray(String response) {
		String[] strArr = null;
		try {
			// Elements are copied as strings in order, whatever their JSON type. An empty array
			// gives null.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("response"));
			if (arr.length() > 0) {
				strArr = new String[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					strArr[i] = arr.getString(i);
				}
				return strArr;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getStringsInArray", ex);
		}
		return strArr;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return UserIdList object
	 */
	public static final UserIdList parseUsersArray(String response) {
		UserIdList ui = null;
		try {
			// ui is non-null once constructed, even when "response" lacks "users" or the list is
			// empty. userIds then stays null. "response" must be an object here, not an array.
			ui = new UserIdList();
			JsonObject obj = new JsonObject(response);
			obj = new JsonObject(obj.getString("response"));
			if (obj.has("count")) obj.getString("count"); // not used
			if (obj.has("users")) {
				JsonArray arr = new JsonArray(obj.getString("users"));
				if (arr.length() > 0) {
					ui.userIds = new String[arr.length()];
					for (int i = 0; i < arr.length(); i++) {
						ui.userIds[i] = arr.getString(i);
					}
					return ui;
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getUsersArray", ex);
		}
		return ui;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Poll object or null if error
	 */
	public static final Poll parsePoll(String response) {
		// Only the question is kept. Result is null only when the text does not parse.
		Poll p = null;
		try {
			JsonObject obj = new JsonObject(response);
			p = new Poll();
			if (obj.has("question")) p.question = TextUtil.decode(obj.getString("question"));
			if (obj.has("poll_id")) obj.getString("poll_id"); // not used
			return p;
		}
		catch (Exception ex) {
			Log.error("Error parsing getPoll", ex);
		}
		return p;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Graffiti object or null if error
	 */
	public static final Graffiti parseGraffiti(String response) {
		Graffiti p = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Only "src_big" is kept.
			p = new Graffiti();
			if (obj.has("gid")) obj.getString("gid"); // not used
			if (obj.has("owner_id")) obj.getString("owner_id"); // not used
			if (obj.has("src")) obj.getString("src"); // not used
			if (obj.has("src_big")) p.srcBig = obj.getString("src_big");
			return p;
		}
		catch (Exception ex) {
			Log.error("Error parsing getGraffiti", ex);
		}
		return p;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Likes object or null if error
	 */
	public static final Likes parseLikes(String response) {
		Likes l = null;
		try {
			JsonObject obj = new JsonObject(response);
			l = new Likes();
			// Counts and flags are kept as strings, not numbers.
			if (obj.has("count")) l.count = obj.getString("count");
			if (obj.has("user_likes")) obj.getString("user_likes"); // not used
			if (obj.has("can_like")) l.canLike = obj.getString("can_like");
			if (obj.has("can_publish")) obj.getString("can_publish"); // not used
			return l;
		}
		catch (Exception ex) {
			Log.error("Error parsing getLikes", ex);
		}
		return l;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return String likes count or null if error
	 */
	public static final String parseLikesCount(String response) {
		try {
			JsonObject obj = new JsonObject(response);
			// Same unwrapping rule as parseStatus. "likes" is read from the inner object when
			// "response" is present.
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			if (obj.has("likes")) return obj.getString("likes");
		}
		catch (Exception ex) {
			Log.error("Error parsing getLikesCount", ex);
		}
		return null;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Comments object or null if error
	 */
	public static final Comments parseComments(String response) {
		Comments c = null;
		try {
			JsonObject obj = new JsonObject(response);
			c = new Comments();
			// The count stays a string.
			if (obj.has("count")) c.count = obj.getString("count");
			if (obj.has("can_post")) obj.getString("can_post"); // not used
			return c;
		}
		catch (Exception ex) {
			Log.error("Error parsing getComments", ex);
		}
		return c;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Link object or null if error
	 */
	public static final Link parseLink(String response) {
		Link l = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Only the title and url are kept. The title is decoded and the url is not.
			l = new Link();
			if (obj.has("image_src")) obj.getString("image_src"); // not used
			if (obj.has("description")) TextUtil.decode(obj.getString("description")); // not used
			if (obj.has("title")) l.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("url")) l.url = obj.getString("url");
			return l;
		}
		catch (Exception ex) {
			Log.error("Error parsing getLink", ex);
		}
		return l;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return App object or null if error
	 */
	public static final App parseApp(String response) {
		App a = null;
		try {
			JsonObject obj = new JsonObject(response);
			a = new App();
			if (obj.has("app_id")) obj.getString("app_id"); // not used
			if (obj.has("app_name")) a.appName = TextUtil.decode(obj.getString("app_name"));
			if (obj.has("src")) obj.getString("src"); // not used
			if (obj.has("src_big")) obj.getString("src_big"); // not used
			return a;
		}
		catch (Exception ex) {
			Log.error("Error parsing getApp", ex);
		}
		return a;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Video object or null if error
	 */
	public static final Video parseVideo(String response) {
		Video v = null;
		try {
			JsonObject obj = new JsonObject(response);
			v = new Video();
			if (obj.has("date")) obj.getString("date"); // not used
			if (obj.has("description")) TextUtil.decode(obj.getString("description")); // not used
			// Keys read later override earlier ones. "thumb" replaces "image" when both exist, and
			// "id" replaces "vid".
			if (obj.has("duration")) v.duration = obj.getString("duration");
			if (obj.has("image")) v.image = obj.getString("image");
			if (obj.has("thumb")) v.image = obj.getString("thumb");
			if (obj.has("title")) v.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("owner_id")) v.ownerId = obj.getString("owner_id");
			if (obj.has("link")) obj.getString("link"); // not used
			if (obj.has("vid")) v.id = obj.getString("vid");
			if (obj.has("id")) v.id = obj.getString("id");
			if (obj.has("player")) v.player = obj.getString("player");
			return v;
		}
		catch (Exception ex) {
			Log.error("Error parsing getVideo", ex);
		}
		return v;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return AttachmentInfo object or null if error
	 */
	public static final AttachmentInfo parseAudio(String response) {
		AttachmentInfo a = null;
		try {
			// Audio data goes into a general AttachmentInfo. "performer" and "artist" are kept in
			// separate fields.
			JsonObject obj = new JsonObject(response);
			a = new AttachmentInfo();
			if (obj.has("aid")) a.id = obj.getString("aid");
			if (obj.has("artist")) a.artist = TextUtil.decode(obj.getString("artist"));
			if (obj.has("duration")) a.duration = obj.getString("duration");
			if (obj.has("lyrics_id")) obj.getString("lyrics_id"); // not used
			if (obj.has("title")) a.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("owner_id")) a.ownerId = obj.getString("owner_id");
			if (obj.has("url")) a.url = obj.getString("url");
			if (obj.has("performer")) a.performer = TextUtil.decode(obj.getString("performer"));
			return a;
		}
		catch (Exception ex) {
			Log.error("Error parsing getAudio", ex);
		}
		return a;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return AttachmentInfo array or null if error
	 */
	public static final AttachmentInfo[] parseAudioArray(String response) {
		AttachmentInfo[] ats = null;
		try {
			// Same first-element test as parseUsers, but the outer object with a "response" array
			// is required here, with no bare-array fallback.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("response"));
			if (arr.length() > 0) {
				JsonObject fObject = null;
				try {
					fObject = new JsonObject(arr.getString(0));
				}
				catch (Exception e) {
					fObject = null;
				}
				if (fObject != null) {
					ats = new AttachmentInfo[arr.length()];
					for (int i = 0; i < arr.length(); i++) {
						AttachmentInfo a = parseAudio(arr.getString(i));
						ats[i] = a;
					}
					return ats;
				}
				else if (arr.length() > 1) {
					ats = new AttachmentInfo[arr.length() - 1];
					for (int i = 1; i < arr.length(); i++) {
						AttachmentInfo a = parseAudio(arr.getString(i));
						ats[i - 1] = a;
					}
					return ats;
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getAudioArray", ex);
		}
		return ats;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Video array or null if error
	 */
	public static final Video[] parseVideoArray(String response) {
		Video[] ats = null;
		try {
			// Same layout rules as parseAudioArray, applied to videos.
			JsonArray arr = new JsonArray(new JsonObject(response).getString("response"));
			if (arr.length() > 0) {
				JsonObject fObject = null;
				try {
					fObject = new JsonObject(arr.getString(0));
				}
				catch (Exception e) {
					fObject = null;
				}
				if (fObject != null) {
					ats = new Video[arr.length()];
					for (int i = 0; i < arr.length(); i++) {
						Video a = parseVideo(arr.getString(i));
						ats[i] = a;
					}
					return ats;
				}
				else if (arr.length() > 1) {
					ats = new Video[arr.length() - 1];
					for (int i = 1; i < arr.length(); i++) {
						Video a = parseVideo(arr.getString(i));
						ats[i - 1] = a;
					}
					return ats;
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getVideoArray", ex);
		}
		return ats;
	}

	/**
	 * Parses getNote() response
	 * 
	 * @param response API response for getNote() method
	 * @return Note object or null of error
	 */
	public static final Note parseNote(String response) {
		Note note = null;
		try {
			// Wrapped and bare objects are both accepted, so the same parser serves array elements
			// and attachment payloads.
			JsonObject obj = new JsonObject(response);
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			note = new Note();
			if (obj.has("title")) note.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("date")) note.date = obj.getString("date");
			if (obj.has("ncom")) note.commentCount = obj.getString("ncom");
			if (obj.has("nid")) note.nid = obj.getString("nid");
			// "nid" is read first. "id" fills nid only when nid was absent, and id itself is
			// always kept. uid and "user_id" follow the same pattern below.
			if (obj.has("id")) {
				note.id = obj.getString("id");
				if (note.nid == null) note.nid = note.id;
			}
			if (obj.has("read_ncom")) obj.getString("read_ncom"); // not used
			if (obj.has("uid")) note.uid = obj.getString("uid");
			if (obj.has("owner_id")) note.ownerId = obj.getString("owner_id");
			if (obj.has("user_id")) {
				note.userId = obj.getString("user_id");
				if (note.uid == null) note.uid = note.userId;
			}
			if (obj.has("first_name")) note.firstName = TextUtil.decode(obj.getString("first_name"));
			if (obj.has("last_name")) note.lastName = TextUtil.decode(obj.getString("last_name"));
			if (obj.has("text")) note.text = TextUtil.decode(obj.getString("text"));
			if (obj.has("text_wiki")) TextUtil.decode(obj.getString("text_wiki")); // not used
			if (obj.has("privacy")) note.privacy = obj.getString("privacy");
			if (obj.has("comment_privacy")) note.commentPrivacy = obj.getString("comment_privacy");
			if (obj.has("can_comment")) obj.getString("can_comment"); // not used
			return note;
		}
		catch (Exception ex) {
			Log.error("Error parsing getMessage", ex);
		}
		return note;
	}

	/**
	 * Parses getNotesArray() response
	 * 
	 * @param response API response for getNotesArray() method
	 * @return Note array or null of error
	 */
	public static final Note[] parseNotesArray(String response) {
		Note[] notes = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Element 0 is skipped, as in parseMessagesArray. Fewer than two elements give null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 1) {
				notes = new Note[jsonAr.length() - 1];
				for (int i = 1; i < jsonAr.length(); i++) {
					Note note = parseNote(jsonAr.getString(i));
					notes[i - 1] = note;
				}
				return notes;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getNotesArray", ex);
		}
		return notes;
	}

	/**
	 * Parses getNoteComment() response
	 * 
	 * @param response API response for getNoteComment() method
	 * @return Comment2 object or null of error
	 */
	public static final Comment2 parseNoteComment(String response) {
		Comment2 comment = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Same unwrapping rule as parseStatus.
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			comment = new Comment2();
			if (obj.has("nid")) obj.getString("nid"); // not used
			// "nid", "reply_to" and "oid" are read but not stored.
			if (obj.has("id")) comment.id = obj.getString("id");
			if (obj.has("uid")) comment.uid = obj.getString("uid");
			if (obj.has("date")) comment.date = obj.getString("date");
			if (obj.has("message")) comment.message = TextUtil.decode(obj.getString("message"));
			if (obj.has("reply_to")) obj.getString("reply_to"); // not used
			if (obj.has("oid")) obj.getString("oid"); // not used
			return comment;
		}
		catch (Exception ex) {
			Log.error("Error parsing getNoteComment", ex);
		}
		return comment;
	}

	/**
	 * Parses getNoteCommentsArray() response
	 * 
	 * @param response API response for getNoteCommentsArray() method
	 * @return Comment2 array or null of error
	 */
	public static final Comment2[] parseNoteCommentsArray(String response) {
		Comment2[] comments = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Element 0 is skipped, and fewer than two elements give null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 1) {
				comments = new Comment2[jsonAr.length() - 1];
				for (int i = 1; i < jsonAr.length(); i++) {
					Comment2 comment = parseNoteComment(jsonAr.getString(i));
					comments[i - 1] = comment;
				}
				return comments;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getNoteCommentsArray", ex);
		}
		return comments;
	}

	/**
	 * Parses getAlbum() response
	 * 
	 * @param response API response for getAlbum() method
	 * @return Album object or null of error
	 */
	public static final Album parseAlbum(String response) {
		Album album = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Same unwrapping rule as parseStatus. "aid" and "album_id" go into separate fields,
			// and neither replaces the other.
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			album = new Album();
			if (obj.has("aid")) album.aid = obj.getString("aid");
			if (obj.has("album_id")) album.albumId = obj.getString("album_id");
			if (obj.has("created")) album.created = obj.getString("created");
			if (obj.has("description")) TextUtil.decode(obj.getString("description")); // not used
			if (obj.has("owner_id")) obj.getString("owner_id"); // not used
			if (obj.has("privacy")) obj.getString("privacy"); // not used
			if (obj.has("size")) album.size = obj.getString("size");
			if (obj.has("thumb_id")) obj.getString("thumb_id"); // not used
			if (obj.has("title")) album.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("updated")) obj.getString("updated"); // not used
			return album;
		}
		catch (Exception ex) {
			Log.error("Error parsing getAlbum", ex);
		}
		return album;
	}

	/**
	 * Parses parseAlbumsArray() response
	 * 
	 * @param response API response for parseAlbumsArray() method
	 * @return Album array or null of error
	 */
	public static final Album[] parseAlbumsArray(String response) {
		Album[] albums = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Same first-element test as parseUsers: an object at index 0 means every element is
			// an album.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 0) {
				JsonObject fObject = null;
				try {
					fObject = new JsonObject(jsonAr.getString(0));
				}
				catch (Exception e) {
					fObject = null;
				}
				if (fObject != null) {
					albums = new Album[jsonAr.length()];
					for (int i = 0; i < jsonAr.length(); i++) {
						Album album = parseAlbum(jsonAr.getString(i));
						albums[i] = album;
					}
					return albums;
				}
				else if (jsonAr.length() > 1) {
					albums = new Album[jsonAr.length() - 1];
					for (int i = 1; i < jsonAr.length(); i++) {
						Album album = parseAlbum(jsonAr.getString(i));
						albums[i - 1] = album;
					}
					return albums;
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getAlbumsArray", ex);
		}
		return albums;
	}

	/**
	 * Parses getPhoto() response
	 * 
	 * @param response API response for getPhoto() method
	 * @return Photo object or null of error
	 */
	public static final Photo parsePhoto(String response) {
		Photo photo = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Same unwrapping rule as parseStatus, so this also parses the photo payload passed
			// from parseAttachment.
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			photo = new Photo();
			if (obj.has("aid")) obj.getString("aid"); // not used
			if (obj.has("created")) obj.getString("created"); // not used
			if (obj.has("owner_id")) photo.ownerId = obj.getString("owner_id");
			if (obj.has("pid")) photo.id = obj.getString("pid");
			if (obj.has("src")) photo.src = obj.getString("src");
			if (obj.has("src_big")) photo.srcBig = obj.getString("src_big");
			if (obj.has("src_small")) photo.srcSmall = obj.getString("src_small");
			if (obj.has("src_xbig")) obj.getString("src_xbig"); // not used
			if (obj.has("src_xxbig")) obj.getString("src_xxbig"); // not used
			return photo;
		}
		catch (Exception ex) {
			Log.error("Error parsing getPhoto", ex);
		}
		return photo;
	}

	/**
	 * Parses getPhotosArray() response
	 * 
	 * @param response API response for getPhotosArray() method
	 * @return Photo array or null of error
	 */
	public static final Photo[] parsePhotosArray(String response) {
		Photo[] photos = null;
		try {
			// Same two-shape handling as parseUsers. The bare-array fallback lets parseNewsItem
			// pass nested "photos" and "photo_tags" values straight in.
			JsonArray jsonAr = null;
			try {
				JsonObject obj = new JsonObject(response);
				if (obj.has("response")) {
					jsonAr = new JsonArray(obj.getString("response"));
				}
			}
			catch (Exception e) {
				jsonAr = null;
			}
			if (jsonAr == null) {
				try {
					jsonAr = new JsonArray(response);
				}
				catch (Exception e) {
				}
			}
			if (jsonAr != null) {
				if (jsonAr.length() > 0) {
					JsonObject fObject = null;
					try {
						fObject = new JsonObject(jsonAr.getString(0));
					}
					catch (Exception e) {
						fObject = null;
					}
					if (fObject != null) {
						photos = new Photo[jsonAr.length()];
						for (int i = 0; i < jsonAr.length(); i++) {
							Photo photo = parsePhoto(jsonAr.getString(i));
							photos[i] = photo;
						}
						return photos;
					}
					else if (jsonAr.length() > 1) {
						photos = new Photo[jsonAr.length() - 1];
						for (int i = 1; i < jsonAr.length(); i++) {
							Photo photo = parsePhoto(jsonAr.getString(i));
							photos[i - 1] = photo;
						}
						return photos;
					}
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getPhotosArray", ex);
		}
		return photos;
	}

	/**
	 * Parses getPhotoComment() response
	 * 
	 * @param response API response for getPhotoComment() method
	 * @return Comment object or null of error
	 */
	public static final Comment parsePhotoComment(String response) {
		Comment comm = null;
		try {
			JsonObject obj = new JsonObject(response);
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			comm = new Comment();
			// When both exist, "id" replaces "cid" because it is read second.
			if (obj.has("cid")) comm.id = obj.getString("cid");
			if (obj.has("id")) comm.id = obj.getString("id");
			if (obj.has("date")) comm.date = obj.getString("date");
			if (obj.has("from_id")) comm.fromId = obj.getString("from_id");
			if (obj.has("message")) comm.message = TextUtil.decode(obj.getString("message"));
			return comm;
		}
		catch (Exception ex) {
			Log.error("Error parsing getPhotoComment", ex);
		}
		return comm;
	}

	/**
	 * Parses getPhotoCommentsArray() response
	 * 
	 * @param response API response for getPhotoCommentsArray() method
	 * @return Comment array or null of error
	 */
	public static final Comment[] parsePhotoCommentsArray(String response) {
		Comment[] comments = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Element 0 is skipped, and fewer than two elements give null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 1) {
				comments = new Comment[jsonAr.length() - 1];
				for (int i = 1; i < jsonAr.length(); i++) {
					Comment comm = parsePhotoComment(jsonAr.getString(i));
					comments[i - 1] = comm;
				}
				return comments;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getPhotoCommentsArray", ex);
		}
		return comments;
	}

	/**
	 * Parses getPostComment() response
	 * 
	 * @param response API response for getPostComment() method
	 * @return PostComment object or null of error
	 */
	public static final PostComment parsePostComment(String response) {
		PostComment pComm = null;
		try {
			JsonObject obj = new JsonObject(response);
			if (obj.has("response")) {
				obj = new JsonObject(obj.getString("response"));
			}
			pComm = new PostComment();
			// Only "cid" supplies the id here, unlike parsePhotoComment.
			if (obj.has("cid")) pComm.id = obj.getString("cid");
			if (obj.has("date")) pComm.date = obj.getString("date");
			if (obj.has("uid")) pComm.uid = obj.getString("uid");
			if (obj.has("reply_to_uid")) obj.getString("reply_to_uid"); // not used
			if (obj.has("reply_to_\u0441id")) obj.getString("reply_to_\u0441id"); // not used
			if (obj.has("text")) pComm.text = TextUtil.decode(obj.getString("text"));
			return pComm;
		}
		catch (Exception ex) {
			Log.error("Error parsing getPostComment", ex);
		}
		return pComm;
	}

	/**
	 * Parses getPostCommentsArray() response
	 * 
	 * @param response API response for getPostCommentsArray() method
	 * @return PostComment array or null of error
	 */
	public static final PostComment[] parsePostCommentsArray(String response) {
		PostComment[] comments = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Element 0 is skipped, and fewer than two elements give null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 1) {
				comments = new PostComment[jsonAr.length() - 1];
				for (int i = 1; i < jsonAr.length(); i++) {
					PostComment pComm = parsePostComment(jsonAr.getString(i));
					comments[i - 1] = pComm;
				}
				return comments;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getPostCommentsArray", ex);
		}
		return comments;
	}

	/**
	 * Parses getFriendList() response
	 * 
	 * @param response API response for getFriendList() method
	 * @return FriendList object or null of error
	 */
	public static final FriendList parseFriendList(String response) {
		FriendList friendList = null;
		try {
			JsonObject obj = new JsonObject(response);
			friendList = new FriendList();
			if (obj.has("lid")) friendList.listId = obj.getString("lid");
			if (obj.has("name")) friendList.name = TextUtil.decode(obj.getString("name"));
			return friendList;
		}
		catch (Exception ex) {
			Log.error("Error parsing getFriendList", ex);
		}
		return friendList;
	}

	/**
	 * Parses getFriendListsArray() response
	 * 
	 * @param response API response for getFriendListsArray() method
	 * @return FriendList array or null of error
	 */
	public static final FriendList[] parseFriendListsArray(String response) {
		FriendList[] friendLists = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Every element is a list, and none is skipped. An empty array gives null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 0) {
				friendLists = new FriendList[jsonAr.length()];
				for (int i = 0; i < jsonAr.length(); i++) {
					FriendList friendList = parseFriendList(jsonAr.getString(i));
					friendLists[i] = friendList;
				}
				return friendLists;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getFriendListsArray", ex);
		}
		return friendLists;
	}

	/**
	 * Parses getCity() response
	 * 
	 * @param response API response for getCity() method
	 * @return City object or null of error
	 */
	public static final City parseCity(String response) {
		City city = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Only the name is kept. parseUserFullInfo reads it for both city and country names.
			city = new City();
			if (obj.has("cid")) obj.getString("cid"); // not used
			if (obj.has("name")) city.name = TextUtil.decode(obj.getString("name"));
			return city;
		}
		catch (Exception ex) {
			Log.error("Error parsing getCity", ex);
		}
		return city;
	}

	/**
	 * Parses getAttachment() response
	 * 
	 * @param response API response for getAttachment() method
	 * @return Attachment object or null of error
	 */
	public static final Attachment parseAttachment(String response) {
		Attachment att = null;
		try {
			JsonObject obj = new JsonObject(response);
			att = new Attachment();
			// The type value doubles as the payload key: {"type": T, T: {...}}. A type matching no
			// constant, or a missing payload, leaves content null with type still set. content's
			// class depends on the branch taken, so check type before casting it.
			if (obj.has("type")) {
				att.type = obj.getString("type");
				if (att.type.equals(Attachment.TYPE_PHOTO)) {
					if (obj.has(Attachment.TYPE_PHOTO)) att.content = parsePhoto(obj.getString(Attachment.TYPE_PHOTO));
				}
				else if (att.type.equals(Attachment.TYPE_PHOTO_ALT)) {
					if (obj.has(Attachment.TYPE_PHOTO_ALT)) att.content = parsePhoto(obj.getString(Attachment.TYPE_PHOTO_ALT));
				}
				else if (att.type.equals(Attachment.TYPE_NOTE)) {
					if (obj.has(Attachment.TYPE_NOTE)) att.content = parseNote(obj.getString(Attachment.TYPE_NOTE));
				}
				else if (att.type.equals(Attachment.TYPE_AUDIO)) {
					if (obj.has(Attachment.TYPE_AUDIO)) att.content = parseAudio(obj.getString(Attachment.TYPE_AUDIO));
				}
				else if (att.type.equals(Attachment.TYPE_POLL)) {
					if (obj.has(Attachment.TYPE_POLL)) att.content = parsePoll(obj.getString(Attachment.TYPE_POLL));
				}
				else if (att.type.equals(Attachment.TYPE_APP)) {
					if (obj.has(Attachment.TYPE_APP)) att.content = parseApp(obj.getString(Attachment.TYPE_APP));
				}
				else if (att.type.equals(Attachment.TYPE_LINK)) {
					if (obj.has(Attachment.TYPE_LINK)) att.content = parseLink(obj.getString(Attachment.TYPE_LINK));
				}
				else if (att.type.equals(Attachment.TYPE_VIDEO)) {
					if (obj.has(Attachment.TYPE_VIDEO)) att.content = parseVideo(obj.getString(Attachment.TYPE_VIDEO));
				}
				else if (att.type.equals(Attachment.TYPE_GRAFFITI)) {
					if (obj.has(Attachment.TYPE_GRAFFITI)) att.content = parseGraffiti(obj.getString(Attachment.TYPE_GRAFFITI));
				}
				else if (att.type.equals(Attachment.TYPE_DOCUMENT)) {
					if (obj.has(Attachment.TYPE_DOCUMENT)) att.content = parseDocument(obj.getString(Attachment.TYPE_DOCUMENT));
				}
			}
			return att;
		}
		catch (Exception ex) {
			Log.error("Error parsing getAttachment", ex);
		}
		return att;
	}

	/**
	 * Parses getWallPost() response
	 * 
	 * @param response API response for getWallPost() method
	 * @return Post object or null of error
	 */
	public static final Post parseWallPost(String response) {
		Post wp = null;
		try {
			JsonObject obj = new JsonObject(response);
			wp = new Post();
			if (obj.has("id")) wp.id = obj.getString("id");
			if (obj.has("to_id")) wp.toId = obj.getString("to_id");
			if (obj.has("from_id")) wp.fromId = obj.getString("from_id");
			if (obj.has("online")) obj.getString("online"); // not used
			if (obj.has("date")) wp.date = obj.getString("date");
			if (obj.has("text")) wp.text = TextUtil.decode(obj.getString("text"));
			// Nested comments, likes and attachment are handled by their own parsers, which catch
			// their own errors, so a bad nested value does not abort the post.
			if (obj.has("comments")) wp.comments = parseComments(obj.getString("comments"));
			if (obj.has("likes")) wp.likes = parseLikes(obj.getString("likes"));
			if (obj.has("copy_owner_id")) obj.getString("copy_owner_id"); // not used
			if (obj.has("copy_post_id")) obj.getString("copy_post_id"); // not used
			if (obj.has("attachment")) wp.attachment = parseAttachment(obj.getString("attachment"));
			return wp;
		}
		catch (Exception ex) {
			Log.error("Error parsing getWallPost", ex);
		}
		return wp;
	}

	/**
	 * Parses getWallPostsArray() response
	 * 
	 * @param response API response for getWallPostsArray() method
	 * @return Post array or null of error
	 */
	public static final Post[] parseWallPostsArray(String response) {
		Post[] posts = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Element 0 is skipped, and fewer than two elements give null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 1) {
				posts = new Post[jsonAr.length() - 1];
				for (int i = 1; i < jsonAr.length(); i++) {
					Post wallPost = parseWallPost(jsonAr.getString(i));
					posts[i - 1] = wallPost;
				}
				return posts;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getWallPostsArray", ex);
		}
		return posts;
	}

	/**
	 * Parses getHelpItem() response
	 * 
	 * @param response API response for getHelpItem() method
	 * @return Category object or null of error
	 */
	public static final Category parseHelpItem(String response) {
		Category category = null;
		try {
			JsonObject obj = new JsonObject(response);
			category = new Category();
			// Help title and text are stored as given, without TextUtil.decode.
			if (obj.has("title")) category.title = obj.getString("title");
			if (obj.has("text")) category.text = obj.getString("text");
			return category;
		}
		catch (Exception ex) {
			Log.error("Error parsing getHelpItem", ex);
		}
		return category;
	}

	/**
	 * Parses getHelpItemsArray() response
	 * 
	 * @param response API response for getHelpItemsArray() method
	 * @return Category array or null of error
	 */
	public static final Category[] parseHelpItemsArray(String response) {
		Category[] categories = null;
		try {
			// Help items arrive as a bare array, not wrapped in "response". An empty array gives
			// null.
			JsonArray jsonAr = new JsonArray(response);
			if (jsonAr.length() > 0) {
				categories = new Category[jsonAr.length()];
				for (int i = 0; i < jsonAr.length(); i++) {
					Category category = parseHelpItem(jsonAr.getString(i));
					categories[i] = category;
				}
				return categories;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getHelpItemsArray", ex);
		}
		return categories;
	}

	/**
	 * Reads the "ok" field of a response
	 * 
	 * @param response API response string
	 * @return int value of "ok" or Integer.MIN_VALUE if error
	 */
	public static final int parseOkResult(String response) {
		try {
			// Any failure, including a missing "ok" or a non-integer value, returns
			// Integer.MIN_VALUE without logging. Callers tell failure apart by that value.
			JsonObject obj = new JsonObject(response);
			return Integer.parseInt(obj.get("ok").toString());
		}
		catch (Exception ex) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Parses getVersion() response
	 * 
	 * @param response API response for getVersion() method
	 * @return Version object or null of error
	 */
	public static final Version parseVersion(String response) {
		Version v = null;
		try {
			JsonObject obj = new JsonObject(response);
			v = new Version();
			// Version fields are kept as raw strings, with no numeric parsing.
			if (obj.has("curversion")) v.currentVersion = obj.getString("curversion");
			if (obj.has("version_url")) v.versionUrl = obj.getString("version_url");
			return v;
		}
		catch (Exception ex) {
			Log.error("Error parsing getVersion", ex);
		}
		return v;
	}

	/**
	 * Parses getBaner() response
	 * 
	 * @param response API response for getBaner() method
	 * @return Banner object or null of error
	 */
	public static final Banner parseBanner(String response) {
		Banner banner = null;
		try {
			JsonObject obj = new JsonObject(response);
			banner = new Banner();
			if (obj.has("banner_id")) banner.bannerId = obj.getString("banner_id");
			if (obj.has("title")) banner.title = obj.getString("title");
			if (obj.has("description")) banner.description = obj.getString("description");
			if (obj.has("action")) banner.action = obj.getString("action");
			if (obj.has("pnumber")) banner.phoneNumber = obj.getString("pnumber");
			if (obj.has("sms")) banner.sms = obj.getString("sms");
			if (obj.has("website")) banner.website = obj.getString("website");
			return banner;
		}
		catch (Exception ex) {
			Log.error("Error parsing getBaner", ex);
		}
		return banner;
	}

	/**
	 * Parses getBanersArray() response
	 * 
	 * @param response API response for getBanersArray() method
	 * @return Banner array or null of error
	 */
	public static final Banner[] parseBannersArray(String response) {
		Banner[] banners = null;
		try {
			JsonArray jsonAr = null;
			try {
				// Only a bare array is accepted, and input that is not one is dropped silently,
				// giving null.
				jsonAr = new JsonArray(response);
			}
			catch (Exception e) {
			}
			if (jsonAr != null) {
				if (jsonAr.length() > 0) {
					// Element 0 is always skipped, with no check of its type: [x, {a}] gives one
					// banner, and a one-element array gives null.
					if (jsonAr.length() > 1) {
						banners = new Banner[jsonAr.length() - 1];
						for (int i = 1; i < jsonAr.length(); i++) {
							Banner baner = parseBanner(jsonAr.getString(i));
							banners[i - 1] = baner;
						}
						return banners;
					}
				}
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getBanersArray", ex);
		}
		return banners;
	}

	/**
	 * Parses getGroup() response
	 * 
	 * @param response API response for getGroup() method
	 * @return Group object or null of error
	 */
	public static final Group parseGroup(String response) {
		Group group = null;
		try {
			JsonObject obj = new JsonObject(response);
			group = new Group();
			if (obj.has("name")) group.name = TextUtil.decode(obj.getString("name"));
			if (obj.has("gid")) group.gid = obj.getString("gid");
			if (obj.has("photo")) group.photo = obj.getString("photo");
			if (obj.has("is_closed")) obj.getString("is_closed"); // not used
			return group;
		}
		catch (Exception ex) {
			Log.error("Error parsing getGroup", ex);
		}
		return group;
	}

	/**
	 * Parses getGroupsArray() response
	 * 
	 * @param response API response for getGroupsArray() method
	 * @return Group array or null of error
	 */
	public static final Group[] parseGroupsArray(String response) {
		Group[] groups = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Every element is a group, and none is skipped. An empty array gives null.
			JsonArray jsonAr = new JsonArray(obj.getString("response"));
			if (jsonAr.length() > 0) {
				groups = new Group[jsonAr.length()];
				for (int i = 0; i < jsonAr.length(); i++) {
					Group group = parseGroup(jsonAr.getString(i));
					groups[i] = group;
				}
				return groups;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getGroupsArray", ex);
		}
		return groups;
	}

	/**
	 * Parses getDocument() response
	 * 
	 * @param response API response for getDocument() method
	 * @return DocumentInfo object or null of error
	 */
	public static final DocumentInfo parseDocument(String response) {
		DocumentInfo a = null;
		try {
			JsonObject obj = new JsonObject(response);
			a = new DocumentInfo();
			if (obj.has("title")) a.title = TextUtil.decode(obj.getString("title"));
			if (obj.has("did")) a.docId = obj.getString("did");
			if (obj.has("owner_id")) a.ownerId = obj.getString("owner_id");
			// Size is kept as a string, as given.
			if (obj.has("size")) a.size = obj.getString("size");
			if (obj.has("ext")) a.ext = obj.getString("ext");
			if (obj.has("url")) a.url = obj.getString("url");
			return a;
		}
		catch (Exception ex) {
			Log.error("Error parsing getDocument", ex);
		}
		return a;
	}

	/**
	 * Parses getDocumentsArray() response
	 * 
	 * @param response API response for getDocumentsArray() method
	 * @return DocumentInfo array or null of error
	 */
	public static final DocumentInfo[] parseDocumentsArray(String response) {
		DocumentInfo[] docs = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Element 0 is skipped, and fewer than two elements give null.
			JsonArray ads = new JsonArray(obj.getString("response"));
			if (ads.length() > 1) {
				docs = new DocumentInfo[ads.length() - 1];
				for (int i = 1; i < ads.length(); i++) {
					DocumentInfo a = parseDocument(ads.getString(i));
					docs[i - 1] = a;
				}
				return docs;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getDocumentsArray", ex);
		}
		return docs;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Geo object or null of error
	 */
	public static final Geo parseGeo(String response) {
		Geo geo = null;
		try {
			JsonObject obj = new JsonObject(response);
			// Every field is read and discarded, so a non-null Geo only means the value parsed as
			// an object.
			geo = new Geo();
			if (obj.has("type")) obj.getString("type"); // not used
			if (obj.has("title")) TextUtil.decode(obj.getString("title")); // not used
			if (obj.has("place_id")) obj.getString("place_id"); // not used
			if (obj.has("country_id")) obj.getString("country_id"); // not used
			if (obj.has("city_id")) obj.getString("city_id"); // not used
			if (obj.has("address")) obj.getString("address"); // not used
			return geo;
		}
		catch (Exception ex) {
			Log.error("Error parsing getGeo", ex);
		}
		return geo;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return NewsItem object or null of error
	 */
	public static final NewsItem parseNewsItem(String response) {
		NewsItem ni = null;
		try {
			JsonObject obj = new JsonObject(response);
			ni = new NewsItem();
			if (obj.has("type")) ni.type = obj.getString("type");
			if (obj.has("source_id")) ni.sourceId = obj.getString("source_id");
			if (obj.has("source_id")) ni.sourceId = obj.getString("source_id");
			if (obj.has("date")) ni.date = obj.getString("date");
			if (obj.has("post_id")) ni.postId = obj.getString("post_id");
			if (obj.has("copy_owner_id")) ni.copyOwnerId = obj.getString("copy_owner_id");
			if (obj.has("copy_post_id")) ni.copyPostId = obj.getString("copy_post_id");
			if (obj.has("text")) ni.text = TextUtil.decode(obj.getString("text"));
			if (obj.has("comments")) ni.comments = parseComments(obj.getString("comments"));
			if (obj.has("likes")) ni.likes = parseLikes(obj.getString("likes"));
			if (obj.has("attachment")) ni.attachment = parseAttachment(obj.getString("attachment"));
			if (obj.has("geo")) ni.geo = parseGeo(obj.getString("geo"));
			// "photo_tags" also goes through the photo parser, so tags arrive as Photo objects.
			if (obj.has("photos")) ni.photos = parsePhotosArray(obj.getString("photos"));
			if (obj.has("photo_tags")) ni.photoTags = parsePhotosArray(obj.getString("photo_tags"));
			// Friends go through parseUsers, which accepts a wrapped or a bare array.
			if (obj.has("friends")) ni.friends = parseUsers(obj.getString("friends"));
			if (obj.has("post_source")) {
				// postSource is assigned only after its object parses. A malformed "post_source"
				// is dropped silently and leaves the item intact.
				try {
					PostSource postSource = new PostSource();
					JsonObject jso = new JsonObject(obj.getString("post_source"));
					if (jso.has("type")) jso.getString("type"); // not used
					if (jso.has("data")) postSource.data = jso.getString("data");
					ni.postSource = postSource;
				}
				catch (Exception e) {
				}
			}
			return ni;
		}
		catch (Exception ex) {
			Log.error("Error parsing getWallPost", ex);
		}
		return ni;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return NewsList object or null of error
	 */
	public static final NewsList parseNewsList(String response) {
		NewsList nl = null;
		try {
			JsonObject obj0 = new JsonObject(response);
			// "response" must be an object. Once it parses, nl is non-null.
			JsonObject obj = new JsonObject(obj0.getString("response"));
			nl = new NewsList();
			NewsItem[] items = null;
			UserProfile[] users = null;
			Group[] grs = null;
			// Items, profiles and groups are each parsed in their own try. A malformed section
			// stays null without affecting the others, and an empty section is null rather than a
			// zero-length array.
			if (obj.has("items")) {
				try {
					JsonArray ar = new JsonArray(obj.getString("items"));
					if (ar.length() > 0) {
						items = new NewsItem[ar.length()];
						for (int i = 0; i < ar.length(); i++) {
							items[i] = parseNewsItem(ar.getString(i));
						}
					}
				}
				catch (Exception e) {
				}
			}
			if (obj.has("profiles")) {
				try {
					JsonArray ar = new JsonArray(obj.getString("profiles"));
					if (ar.length() > 0) {
						users = new UserProfile[ar.length()];
						for (int i = 0; i < ar.length(); i++) {
							users[i] = parseUser(ar.getString(i));
						}
					}
				}
				catch (Exception e) {
				}
			}
			if (obj.has("groups")) {
				try {
					JsonArray ar = new JsonArray(obj.getString("groups"));
					if (ar.length() > 0) {
						grs = new Group[ar.length()];
						for (int i = 0; i < ar.length(); i++) {
							grs[i] = parseGroup(ar.getString(i));
						}
					}
				}
				catch (Exception e) {
				}
			}
			// Fields are assigned only after all three sections are attempted, so each holds a
			// complete array or null.
			nl.items = items;
			nl.profiles = users;
			nl.groups = grs;
			return nl;
		}
		catch (Exception ex) {
			Log.error("Error parsing getNewsList", ex);
		}
		return nl;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Page object or null of error
	 */
	public static final Page parsePage(String response) {
		Page page = null;
		try {
			JsonObject jsonObject = new JsonObject(response);
			// Same unwrapping rule as parseStatus, so this handles both a single page response and
			// elements of a pages array.
			if (jsonObject.has("response")) {
				jsonObject = new JsonObject(jsonObject.getString("response"));
			}
			page = new Page();
			if (jsonObject.has("pid")) page.pid = jsonObject.getString("pid");
			if (jsonObject.has("title")) page.title = TextUtil.decode(jsonObject.getString("title"));
			if (jsonObject.has("parent")) TextUtil.decode(jsonObject.getString("parent")); // not used
			if (jsonObject.has("parent2")) TextUtil.decode(jsonObject.getString("parent2")); // not used
			if (jsonObject.has("group_id")) jsonObject.getString("group_id"); // not used
			if (jsonObject.has("creator_id")) jsonObject.getString("creator_id"); // not used
			if (jsonObject.has("creator_name")) TextUtil.decode(jsonObject.getString("creator_name")); // not used
			if (jsonObject.has("created")) jsonObject.getString("created"); // not used
			if (jsonObject.has("editor_id")) page.editorId = jsonObject.getString("editor_id");
			if (jsonObject.has("editor_name")) TextUtil.decode(jsonObject.getString("editor_name")); // not used
			if (jsonObject.has("edited")) page.edited = jsonObject.getString("edited");
			if (jsonObject.has("who_can_edit")) jsonObject.getString("who_can_edit"); // not used
			if (jsonObject.has("who_can_view")) jsonObject.getString("who_can_view"); // not used
			if (jsonObject.has("source")) TextUtil.decode(jsonObject.getString("source")); // not used
			if (jsonObject.has("html")) page.html = TextUtil.decode(jsonObject.getString("html"));
			if (jsonObject.has("current_user_can_edit")) TextUtil.decode(jsonObject.getString("current_user_can_edit")); // not used
			if (jsonObject.has("current_user_can_edit_access")) TextUtil.decode(jsonObject.getString("current_user_can_edit_access")); // not used
			return page;
		}
		catch (Exception ex) {
			Log.error("Error parsing getPage", ex);
		}
		return page;
	}

	/**
	 * Parses method response
	 * 
	 * @param response API response for method
	 * @return Page array or null if error
	 */
	public static final Page[] parsePagesArray(String response) {
		Page[] msgs = null;
		try {
			JsonObject jsonObject = new JsonObject(response);
			// Every element is a page, and none is skipped. parsePage unwraps each one if needed.
			JsonArray jsonAr = new JsonArray(jsonObject.getString("response"));
			if (jsonAr.length() > 0) {
				msgs = new Page[jsonAr.length()];
				for (int i = 0; i < jsonAr.length(); i++) {
					Page msg = parsePage(jsonAr.getString(i));
					msgs[i] = msg;
				}
				return msgs;
			}
		}
		catch (Exception ex) {
			Log.error("Error parsing getPagesArray", ex);
		}
		return msgs;
	}
}

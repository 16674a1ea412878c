/*
 * Keeps one shared table of profiles keyed by id and fills it in two ways. updateProfilesInfo asks
 * the Api for basic profile fields, stores the parsed profiles when a response with request id "4"
 * arrives, and then calls the listener's onRefresh. updateProfileImages starts a background thread
 * that queues one image request for each cached profile in a comma-separated id list that has a
 * photo URL but no avatar. Each image callback sets the avatar, forwards it to the listener and
 * counts down a synchronized pending counter. One listener, one updating flag and one cancelled
 * flag are shared by both kinds of update, so starting either can cancel the one before it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ProfileCache implements Runnable, ApiErrorListener, ActionListener {
	private Hashtable profiles;
	private Thread updateThread;
	private boolean updating;
	/**
	 * Checked by run on each loop step, so a cancel stops the image thread before it queues more
	 * requests.
	 */
	private boolean cancelled;
	private CommandListener listener;
	private static ProfileCache instance;
	/**
	 * Comma-separated ids from the last updateProfileImages call, read later by run on the worker
	 * thread.
	 */
	private String profileIds;
	/**
	 * Image requests queued but not yet answered. All changes happen while holding this object's
	 * monitor.
	 */
	private int pendingImages;

	private ProfileCache() {
		// Init cache
		updating = false;
		cancelled = false;
		pendingImages = 0;
		profiles = new Hashtable();
	}

	// Return profile, if exists
	public final Profile getProfile(String id) {
		if (id != null) return (Profile) profiles.get(id);
		return null;
	}

	// Put a profile
	public final void putProfile(String id, Profile p) {
		profiles.put(id, p);
	}

	// Accessor
	public static final ProfileCache getInstance() {
		// Created on the first call, and later calls return the same instance.
		if (instance == null) instance = new ProfileCache();
		return instance;
	}

	// Clear all images from profiles to save memory
	public final void clearAvatars() {
		if (updating) {
			updating = false;
			listener = null;
			cancelUpdate(null);
		}
		Enumeration keys = profiles.keys();
		while (keys.hasMoreElements()) {
			String s = (String) keys.nextElement();
			Profile p = (Profile) profiles.get(s);
			// Only the images are dropped and the profiles stay, so a later updateProfileImages
			// queues them again, because run skips only profiles whose avatar is non-null.
			p.avatar = null;
		}
	}

	// Clear all except current user
	public final void clearExceptCurrent() {
		if (updating) {
			updating = false;
			listener = null;
			cancelUpdate(null);
		}
		// The current user's profile is read before the clear and put back after it. If that id is
		// not cached, the table ends up empty.
		Profile p = (Profile) profiles.get(Api.getInstance().userId);
		profiles.clear();
		if (p != null) profiles.put(Api.getInstance().userId, p);
	}

	// Load the images of the given profiles in a background thread
	public final void updateProfileImages(String ids, CommandListener l) {
		if (updating) {
			// Passing the current listener makes the identity check in cancelUpdate match, so its
			// queued jobs are dropped.
			cancelUpdate(listener);
			updating = false;
			listener = null;
		}
		if (ids != null) {
			// l is dereferenced here, so a caller passing ids must also pass a listener.
			Log.log("updateProfilesImages,listener=" + l.getClass().getName());
			// Reset before the thread starts, or a cancel from an earlier run would make the new
			// thread return at once.
			cancelled = false;
			profileIds = ids;
			// The field is set before start because run compares it with the current thread, and a
			// thread replaced by a newer call or by a cancel stops at its next step.
			updateThread = new Thread(this);
			updateThread.start();
			updating = true;
			this.listener = l;
		}
	}

	// Load profile info
	public final void updateProfilesInfo(String ids, CommandListener l) {
		if (updating) {
			cancelUpdate(listener);
			updating = false;
			listener = null;
		}
		Log.log("updateProfilesinfo,ids=" + ids);
		listener = l;
		// With no ids nothing is requested, and the listener is refreshed at once from what is
		// already cached.
		if (ids == null) {
			if (l != null) l.onRefresh();
			updating = false;
			return;
		}
		// onResponse stores data only for request id "4".
		Api.getInstance().getProfiles(ids, "uid,first_name,last_name,photo_rec",
				null, this);
		updating = true;
	}

	public final void cancelUpdate(CommandListener l) {
		if (listener != null) {
			// Acts only when the caller passes the same listener object that is registered. A null
			// or different listener leaves the update running.
			if (listener == l) {
				Log.log("cancelUpdate");
				cancelled = true;
				updateThread = null;
				updating = false;
				NetworkThread.getInstance().cancelJobsFor(this);
				synchronized (this) {
					pendingImages = 0;
				}
			}
		}
	}

	public final void run() {
		try {
			if (profiles != null) {
				Enumeration profileKeys = profiles.keys();
				// Commas at both ends make indexOf match whole ids only. For example, with ids
				// "12,345" the list becomes ",12,345,", and a profile with id "34" searches for
				// ",34," and is not found, although "12,345" contains "34".
				String idList = "," + profileIds + ",";
				while (profileKeys.hasMoreElements()) {
					if (cancelled || updateThread != Thread.currentThread()) return;
					String s = (String) profileKeys.nextElement();
					Profile p = (Profile) profiles.get(s);
					// Skips profiles not in the list, profiles that already have an avatar and
					// profiles with no photo URL.
					if (idList.indexOf("," + p.id + ",") == -1 || (p.avatar != null)
							|| (p.photoUrl == null)) {
						continue;
					}
					// Get image
					if (Settings.getInstance().showProfile) {
						HttpRequest r = new HttpRequest();
						r.method = "GET";
						r.url = p.photoUrl;
						ImageRequest r2 = new ImageRequest(r, this, p.id);
						// The counter goes up before the request is queued, so a fast callback's
						// decrement always follows its increment.
						synchronized (this) {
							pendingImages++;
						}
						NetworkThread.getInstance().enqueue(r2);
					}
				}
			}
		} catch (Throwable e) {
			Log.logError("Exception in ProfileCache.updateProfilesImages", e);
		}
	}

	// ApiErrorListener
	public final void onError(String requestId, ApiError e) {
		// Log the error, release the update and finish
		Log.logError("Error in ProfilesCache:" + e.message, null);
		updating = false;
	}

	public final void onResponse(String requestId, byte[] data) {
		// Cleared for every response id, including ones that are not parsed.
		updating = false;
		try {
			if (requestId.equals("4")) {
				try {
					Profile[] profileArray;
					profileArray = Parser.parseUsers(new String(data));
					if (profileArray != null) {
						for (int i = 0; i < profileArray.length; i++) {
							Profile p = profileArray[i];
							// Each parsed profile replaces any earlier object stored under the
							// same id.
							putProfile(p.id, p);
						}
					}
					if (this.listener == null) return;
					this.listener.onRefresh();
					return;
				} catch (Exception e) {
					Log.logError("Exception in ProfilesCache notifySuccess", e);
					return;
				}
			}
		} catch (Exception e) {
			Log.logError("Exception in ProfilesCache notifySuccess", e);
			return;
		}

	}

	// ActionListener
	public final void onImageFailed(ImageRequest request, HttpResponse response) {
		String id = "";
		try {
			id = request.key;
			// Mark as failed
			Profile p = (Profile) profiles.get(id);
			if (p != null) {
				// With a null avatar, a later run queues this profile again.
				p.avatar = null;
			}
			if (this.listener != null) this.listener.onImageLoaded(id, null);
			// When this was the last outstanding image, the whole update is marked finished.
			if (imageDone()) {
				try {
					if (this.listener != null) {}
				} catch (Exception e) {
					Log.logError("Exception in ProfilesAvatarsDidFinishLoaading", e);
				}
				updating = false;
				return;
			}
			return;
		} catch (Exception e) {
			Log.logError("Exception in Profiles.notifyFailure", e);
			return;
		}
	}

	// Counts one finished image; true when it was the last outstanding one
	private synchronized boolean imageDone() {
		// For example, with two images queued the first callback leaves 1 and returns false, and
		// the second leaves 0 and returns true.
		return --pendingImages == 0;
	}

	public final boolean onRedirect(ImageRequest request, HttpConnection connection) {
		return false;
	}

	public final void onImageLoaded(ImageRequest request, byte[] data) {
		String id = "";
		try {
			id = request.key;
			Profile p = (Profile) profiles.get(id);
			// Create the image
			Image img = null;
			try {
				// If the bytes cannot be decoded, img stays null, and null is stored as the avatar
				// and passed to the listener.
				img = Image.createImage(data, 0, data.length);
			} catch (Exception e) {}
			if (p != null) p.avatar = img;
			if (this.listener != null) this.listener.onImageLoaded(id, img);
			if (imageDone()) {
				try {
					if (this.listener != null) {}
				} catch (Exception e) {
					Log.logError("Exception in ProfilesAvatarsDidFinishLoaading", e);
				}
				updating = false;
				return;
			}
			return;
		} catch (Exception e) {
			Log.logError("Exception in Profiles.notifySuccess", e);
			return;
		}
	}
}

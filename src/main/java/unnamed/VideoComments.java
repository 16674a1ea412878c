/*
 * Shows one video's thumbnail, a row for its tags and one page of its comments in an ItemList, and
 * handles the Api results that its own actions request. Rows are told apart by tag: -2 for the
 * thumbnail, -3 for tags, 0 and up for comment indexes, while Integer.MAX_VALUE and MIN_VALUE are
 * treated as next and previous page when selected. After building, buildView asks ProfileCache for
 * authors it lacks, and their names arrive later through onRefresh. Changing or refreshing a page
 * records pendingPage and requests comments. The response usually builds a new VideoComments for
 * that page and transitions to it. Deleting a comment marks it and restyles its row in place
 * rather than removing it.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class VideoComments extends BaseScreen implements CommandListener,
		ApiErrorListener, ApiListener, DisplayListener, Commandable, ActionListener {
	private Button addCommentButton = new Button(Strings
			.translate("Add Comment"));
	private Button deleteCommentButton = new Button(Strings
			.translate("Delete Comment"));
	public Author video;
	public Comment[] comments;
	public Comment commentToDelete;
	private ItemList commentList;
	private ImageItem videoItem;
	public Image thumbnail;
	/**
	 * Page number starting at 1, with 20 comments per page. For example, page 3 loads from offset
	 * 40, next from 60 and previous from 20.
	 */
	public int pageCount;
	/**
	 * Page being requested, which becomes the new screen's pageCount when the comments arrive.
	 */
	private int pendingPage;
	private boolean loadingMore;

	public final Button[] getListeners() {
		// The buttons are rebuilt from the focused row each time the menu asks for them.
		updateCommands();
		return super.getListeners();
	}

	private void updateCommands() {
		ItemView focused;
		Comment selected;
		// We can add comments no matter what
		clearListeners();
		selected = null;
		if (commentList != null && commentList.getFocusedItem() instanceof ItemView) {
			focused = (ItemView) commentList.getFocusedItem();
			// The tag counts as a comment index only when it is in range, so the thumbnail, tags
			// and page rows select nothing.
			int i = focused.tag;
			if (comments != null && i >= 0 && i < comments.length) selected = comments[i];
		}
		addListener(addCommentButton);
		// Delete is offered only to the video owner or to the comment's author, and only for a
		// comment not already deleted.
		if (selected != null && (video.ownerId.equals(Api.getInstance().userId) || selected.authorId
				.equals(Api.getInstance().userId))) {
			if (selected.deleted) return;
			addListener(deleteCommentButton);
		}
	}

	private void removeDeletedComment() {
		ItemView item;
		// Find the comment in the array
		if (comments == null || commentToDelete == null || commentList == null) return;
		for (int i = 0; i < comments.length; i++) {
			// Matches by object identity against the comment chosen for deletion.
			if (comments[i] != commentToDelete) continue;
			String message;
			String subject;
			int textColor;
			int secondaryColor;
			int lineColor;
			int backgroundColor;
			message = null;
			subject = null;
			textColor = 0x2b587a;
			secondaryColor = 0x89a8c6;
			lineColor = 0;
			backgroundColor = 0xffffff;
			// onResponse sets deleted before calling this, so that path gives the muted "Comment
			// deleted" style. The else branch restores the date and text as buildView shows them.
			if (comments[i].deleted) {
				message = Strings.translate("Comment deleted");
				textColor = 0x908851;
				secondaryColor = 0x908851;
				lineColor = 0x908851;
				backgroundColor = 0xfefae4;
			} else {
				// Recover the message subject and body
				message = Decoder.decode(commentToDelete.date);
				subject = Formatter.format(commentToDelete.text);
			}
			// Get the itemview for this comment
			Item found;
			if ((found = findCommentRow(i)) != null && found instanceof ItemView) {
				item = (ItemView) found;
				item.textColor = textColor;
				item.secondaryColor = secondaryColor;
				item.lineColor = lineColor;
				item.backgroundColor = backgroundColor;
				item.valueText = message;
				item.sourceText = subject;
				// The restyled row can no longer be selected.
				item.selectable = false;
				item.measure();
			}
			break;
		}
		commentToDelete = null;
		// Relayout is needed because measure may change the row's height.
		commentList.onLayout();
	}

	/**
	 * Returns the list row whose tag is the given comment index, or null if there is none.
	 */
	private Item findCommentRow(int index) {
		Item[] items = commentList.items;
		for (int j = 0; j < items.length; j++) {
			// Returns the first ItemView with this tag. The thumbnail is an ImageItem and is never
			// matched.
			if (items[j] instanceof ItemView && items[j].tag == index) return items[j];
		}
		return null;
	}

	public final void buildView() {
		Display2 display = Display2.getInstance();
		clearChildren();
		int[] rect = display.getContentBounds();
		// Collect the list items
		Vector itemArray = new Vector();
		// Add the video image
		videoItem = new ImageItem(video.id, video.thumbnailUrl, video.thumbnailUrl, null);
		videoItem.setSize(134, 104);
		// If a thumbnail is already known it is set at once, and loadMissingImages then skips this
		// item because its image is non-null.
		videoItem.setLoading(true);
		// A negative tag keeps the thumbnail out of comment-index checks. onItemSelected handles
		// it by its type.
		videoItem.tag = -2;
		videoItem.listener = this;
		if (thumbnail != null) videoItem.setImage(thumbnail, true);
		itemArray.addElement(videoItem);
		String szSubject = null;
		ItemView item = new ItemView(Icons.get(Icons.TAG),
				Strings.translate("Tagged on Video"), null, null, rect[2]);
		item.textColor = 0x2b587a;
		item.backgroundColor = 0xffffff;
		// Selecting this row requests the video's tags.
		item.tag = -3;
		item.listener = this;
		item.measure();
		item.focusImage = item.createGradient(0x58cf5, 0x15fe6);
		itemArray.addElement(item);
		// The previous-page row is added only after the first page.
		if (pageCount > 1) {
			ItemView prev = display.prevPageItem(rect[2]);
			prev.listener = this;
			itemArray.addElement(prev);
		}
		if (comments != null) {
			for (int i = 0; i < comments.length; i++) {
				// Build the title (author date)
				// Get profile info
				Comment aux = comments[i];
				Profile p = ProfileCache.getInstance().getProfile(aux.authorId);
				String username = "";
				// The author name is blank until the profile is cached, and loadProfileNames or
				// onRefresh fills it in.
				if (p != null) username = p.firstName + " " + p.lastName;
				// Build the item
				item = new ItemView(Icons.get(Icons.COMMENT), username, Decoder
						.decode(comments[i].date), Formatter.format(comments[i].text), rect[2]);
				item.textColor = 0x2b587a;
				item.secondaryColor = 0x89a8c6;
				item.lineColor = 0;
				item.backgroundColor = 0xffffff;
				// The tag is the index into comments that findCommentRow, updateCommands and
				// onItemSelected rely on.
				item.tag = i;
				item.selectable = true;
				item.listener = this;
				item.measure();
				itemArray.addElement(item);
			}
			// The next-page row is added whenever a comments array exists.
			item = display.nextPageItem(rect[2]);
			item.listener = this;
			itemArray.addElement(item);
		}
		// Vector -> array
		Item[] itemArrayArray = new Item[itemArray.size()];
		itemArray.copyInto(itemArrayArray);
		commentList = new ItemList(rect[0], rect[1], rect[2], rect[3], 0, 1,
				itemArrayArray);
		addChild(commentList);
		// Must run after commentList is set, because it looks up the comment rows in it.
		loadProfileNames();
	}

	public final void onEnter() {
		// Drops any network jobs still queued for this screen.
		NetworkThread.getInstance().cancelJobsFor(this);
	}

	public final void prepare() {
		Display2 display = Display2.getInstance();
		display.setLoading(false);
		display.setTitleAndMode(Strings.translate("Video Comments"), 1);
		display.setSoftKeyLabels(Strings.translate("Menu"), Strings.translate("Back"));
		loadMissingImages();
	}

	private void loadMissingImages() {
		if (commentList != null) {
			Item[] items = commentList.items;
			for (int i = 0; i < items.length; i++) {
				if (!(items[i] instanceof ImageItem)) continue;
				ImageItem item = (ImageItem) items[i];
				if (item.image != null) continue;
				HttpRequest request = new HttpRequest();
				request.method = "GET";
				request.url = item.url;
				// The request carries the item's own key object, which the image callbacks compare
				// by reference.
				ImageRequest r = new ImageRequest(request, this, item.key);
				NetworkThread.getInstance().enqueue(r);
			}
		}
	}

	private void loadProfileNames() {
		ItemView item;
		Vector missingProfiles = new Vector();
		if (comments != null && commentList != null) {
			for (int i = 0; i < comments.length; i++) {
				Comment o = comments[i];
				Profile p = ProfileCache.getInstance().getProfile(o.authorId);
				// Load the profile information
				item = (ItemView) findCommentRow(i);
				if (p != null) {
					item.labelText = Formatter.format(p.firstName + " " + p.lastName);
					item.measure();
				} else {
					// Each missing author is added once. For example, uncached authors "5", "7",
					// "5" produce the request "5,7".
					if (!missingProfiles.contains(o.authorId)) missingProfiles
						.addElement(o.authorId);
				}
			}
		}
		if (missingProfiles.size() > 0) {
			StringBuffer profilesString = new StringBuffer();
			for (int i = 0; i < missingProfiles.size(); i++) {
				profilesString.append((String) missingProfiles.elementAt(i));
				profilesString.append(",");
			}
			// Removes the trailing comma. The size check guarantees at least one id was appended.
			profilesString.deleteCharAt(profilesString.length() - 1);
			ProfileCache.getInstance().updateProfilesInfo(profilesString
					.toString(), this);
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
			case -7:
				Navigator.pop(true);
				break;
			default:
				super.keyPressed(keyCode);
				break;
		}
	}

	/**
	 * Avatar callbacks from ProfileCache are not used on this screen.
	 */
	public final void onImageLoaded(String id, Image image) {}

	/**
	 * Called by ProfileCache after new profiles are stored. It relabels every comment row whose
	 * author is now cached.
	 */
	public final void onRefresh() {
		if (commentList != null) {
			Item[] items = commentList.items;
			for (int i = 0; i < items.length; i++) {
				if (!(items[i] instanceof ItemView)) continue;
				ItemView item = (ItemView) items[i];
				Profile p = null;
				if (item.tag >= 0 && comments != null && item.tag < comments.length) p = ProfileCache
					.getInstance().getProfile(comments[item.tag].authorId);
				if (p != null) {
					item.labelText = Formatter.format(p.firstName + " " + p.lastName);
					item.measure();
				}
			}
		}
	}

	public final void onError(String id, ApiError e) {
		Display2.getInstance().showDialogDefault(Strings.translate(e.message),
				1, null);
	}

	public final void onResponse(String id, byte[] data) {
		// Successful requests
		Display2 display;
		display = Display2.getInstance();
		if (id.equals("REQUEST_DELETE_VIDEO_COMMENT")) {
			// The comment is marked only on a successful response while a deletion is pending.
			if (Parser.isResponseSuccess(new String(data)) && commentToDelete != null) {
				commentToDelete.deleted = true;
				removeDeletedComment();
				commentToDelete = null;
			}
			display.setLoading(false);
			return;
		}
		if (id.equals("REQUEST_VIDEO_CREATE_COMMENT")) {
			display.showDialogDefault(Strings.translate("Your comment has been added"),
					0, this);
			return;
		}
		if (id.equals("REQUEST_GET_VIDEO_COMMENTS")) {
			// Fill members and display
			Comment[] newComments = Parser.parsePhotoCommentsArray(new String(
					data));
			// Builds a separate screen for the requested page and passes the page difference to
			// the transition. For example, this is +1 for next, -1 for previous and 0 for the
			// refresh from onExit.
			if (!loadingMore) {
				VideoComments item;
				(item = new VideoComments()).video = video;
				item.thumbnail = thumbnail;
				item.comments = newComments;
				item.pageCount = pendingPage;
				item.buildView();
				Navigator.transition(item, pendingPage - pageCount, true);
				return;
			}
			loadingMore = false;
			if (newComments != null && newComments.length > 0) {
				// Take the first returned comment
				Comment comment = newComments[0];
				if (comments != null) {
					// Shifts the existing comments one slot right and puts the new comment first.
					Comment[] aux = new Comment[comments.length + 1];
					System.arraycopy(comments, 0, aux, 1, comments.length);
					aux[0] = comment;
					comments = aux;
				} else {
					comments = new Comment[] { comment };
				}
				pageCount = pendingPage;
				buildView();
				return;
			}
		} else if (id.equals("REQUEST_GET_PROFILES_FULL")) {
			// A full profile! push it
			Profile profile;
			// A parsed full profile opens a profile screen. With no profile, only the loading
			// indicator is cleared.
			profile = Parser.parseUserFullInfo(new String(data));
			display.setLoading(false);
			if (profile != null) {
				ProfileFullScreen next;
				Navigator.push(next = new ProfileFullScreen(profile), true);
				return;
			}
		} else if (id.equals("REQUEST_GET_VIDEO")) {
			// Parse the video response

			Author list;
			Author[] videoArray;
			videoArray = Parser.parseVideoArray(new String(data));
			display.setLoading(false);
			if (videoArray != null && videoArray.length > 0) {
				// The first video returned is opened by its URL.
				list = videoArray[0];
				// Found the video, open it
				FBMidlet.openUrl(list.url);
				return;
			}
		} else if (id.equals("REQUEST_GET_VIDEO_TAGS")) {
			String[] list;
			// The parsed tag strings are handed to a new friend list screen.
			list = Parser.parseStringsInArray(new String(data));
			FriendListRequest view;
			Navigator.push(
					view = new FriendListRequest(11,
							Api.getInstance().settings, null, list, null, 1),
					true);
			return;
		} else {
			// For any other response id, only the loading indicator is cleared.
			display.setLoading(false);
		}
	}

	public final void onItemSelected(Item item) {
		if (item instanceof ImageItem) {
			// Without a URL, the video is first fetched by "ownerId_id", and the REQUEST_GET_VIDEO
			// response opens it.
			if (video.url == null) {
				Display2 display = Display2.getInstance();
				display.setLoading(true);
				Api.getInstance().getVideos(video.ownerId + "_" + video.id,
						null, null, "130", 1, 0, this);
			} else FBMidlet.openUrl(video.url);
		}
		if (item instanceof ItemView) {
			int t = item.tag;
			if (comments != null && t >= 0 && t < comments.length) {
				// Get the user!
				Display2.getInstance().setLoading(true);
				Api.getInstance().getFullProfile(comments[t].authorId, this);
			} else if (t == Integer.MAX_VALUE) {
				// Next page
				pendingPage = pageCount + 1;
				Display2.getInstance().setLoading(true);
				Api.getInstance().getVideoComments(
						video.id,
						video.ownerId,
						20,
						pageCount * 20, this);
			} else if (t == Integer.MIN_VALUE) {
				// Prev page
				pendingPage = pageCount - 1;
				Display2.getInstance().setLoading(true);
				Api.getInstance().getVideoComments(
						video.id,
						video.ownerId,
						20,
						(pageCount - 2)
								* 20, this);
			} else if (t == -3) {
				Display2.getInstance().setLoading(true);
				Api.getInstance().getVideoTags(video.ownerId, video.id, this);
			}
		}
	}

	public final void onCommand(Button b) {
		if (b == addCommentButton) {
			ProfileView prev;
			(prev = new ProfileView()).listener = this;
			prev.mode = 9;
			prev.photoTarget = video;
			prev.buildView();
			Navigator.push(prev, true);
			return;
		}
		if (b == deleteCommentButton && commentList != null) {
			int commentIndex;
			if (commentList.getFocusedItem() instanceof ItemView) {
				commentIndex = ((ItemView) commentList.getFocusedItem()).tag;
				if (commentIndex >= 0 && commentIndex < comments.length) {
					// Kept until the response arrives, so onResponse knows which comment to mark.
					commentToDelete = comments[commentIndex];
					Display2.getInstance().setLoading(true);
					Api.getInstance().deleteVideoComment(video.ownerId,
							commentToDelete.id, this);
				}
			}
		}
	}

	/**
	 * Re-requests the current page. With pendingPage equal to pageCount, the response builds a
	 * fresh screen with transition difference 0.
	 */
	public final void onExit() {
		// Refresh the list
		pendingPage = pageCount;
		Display2.getInstance().setLoading(true);
		Api.getInstance().getVideoComments(video.id, video.ownerId,
				20,
				(pageCount - 1) * 20, this);
	}

	public final void onMenuItemChanged(Menu menu, int command) {}

	public final void onMenuShown(Menu menu) {
		// Change button names
		Display2 display;
		display = Display2.getInstance();
		// Restores the soft key labels after the menu is shown.
		display.setSoftKeyLabels(Strings.translate("Menu"), Strings.translate("Back"));
	}

	public final void onImageFailed(ImageRequest request, HttpResponse response) {
		String id = "";
		try {
			id = request.key;
			if (commentList != null) {
				Item[] items = commentList.items;
				for (int i = 0; i < items.length; i++) {
					if (!(items[i] instanceof ImageItem)) continue;
					ImageItem item = (ImageItem) items[i];
					// Keys are compared by reference, which works because the request holds the
					// item's own key object.
					if (item.key == id) {
						// Mark the image as failed, also
						item.setImage(null, true);
						commentList.onLayout();
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.logError("Exception: ", e);
		}
	}

	public final void onImageLoaded(ImageRequest request, byte[] data) {
		String id = "";
		try {
			id = request.key;
			Image img = null;
			try {
				img = Image.createImage(data, 0, data.length);
			} catch (Exception e) {}
			// Check if it's a screen item
			if (commentList != null) {
				Item[] items = commentList.items;
				for (int i = 0; i < items.length; i++) {
					if (!(items[i] instanceof ImageItem)) continue;
					ImageItem item = (ImageItem) items[i];
					if (item.key == id) {
						item.setImage(img, true);
						// Set the thumbnail itself too
						thumbnail = img;
						commentList.onLayout();
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.logError("Exception: ", e);
		}
	}

	public final boolean onRedirect(ImageRequest request, HttpConnection connection) {
		return false;
	}
}

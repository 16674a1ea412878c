/*
 * Shows one page of wall posts as a scrollable list and turns menu commands and item selections
 * into asynchronous API requests, whose replies come back through onResponse. buildView builds a
 * VerticalScrollView from three parts: an optional previous-page item, one MenuItem per post and a
 * next-page item. Each MenuItem's index points back into posts, while list positions shift by one
 * when the previous-page item exists. Before a request, the post or attachment being acted on is
 * stored in a field that onResponse reads when the reply arrives, so each action sets that field
 * before calling the API. Paging builds a fresh WallPostScreen from the reply instead of changing
 * this one.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WallPostScreen extends ScreenBase implements ImageListener, ApiCallback, CommandListener, CommandListener2, ActionListener {
	
	/**
	 * Wall whose posts are listed; isGroup decides whether wall requests prefix its id with "-".
	 */
	public AudioSource owner;
	
	/**
	 * Posts of the current page; when null, buildView adds no post items and no next-page item.
	 */
	private CommentTarget[] posts;
	/**
	 * Page number starting at 1; page n begins at offset (n - 1) * 20 in wall requests.
	 */
	private int page;
	/**
	 * Post targeted by the last delete, restore, comment or like request; onResponse updates it,
	 * and refreshSelectedPost clears it.
	 */
	private CommentTarget selectedPost;
	
	/**
	 * Filter set at construction: 1 asks for all posts, 2 for the owner's, 3 for others'. Any
	 * other value makes the paging commands and onExit send no request.
	 */
	private int feedMode;
	/**
	 * Mode and page captured when a wall request is sent; the wall reply uses them to construct
	 * the next screen.
	 */
	private int loadedMode;
	private int pendingPage;
	
	/**
	 * Only assigned when buildView has at least one item, so every reader checks it for null.
	 */
	private VerticalScrollView postList;
	
	/**
	 * Menu entries are compared by identity in onCommand; updateButtons picks which of the first
	 * six appear, and the two page entries are only reached through onItemSelected.
	 */
	private TextItem deleteButton = new TextItem(Localization.translate("Delete Post"));
	private TextItem undoButton = new TextItem(Localization.translate("Undo Post"));
	private TextItem profileButton = new TextItem(Localization.translate("User Profile"));
	private TextItem commentsButton = new TextItem(Localization.translate("Post Comments"));
	private TextItem likeButton = new TextItem(Localization.translate("I like"));
	private TextItem dislikeButton = new TextItem(Localization.translate("I don`t like"));
	private TextItem nextPageButton = new TextItem(Localization.translate("Next page"));
	private TextItem prevPageButton = new TextItem(Localization.translate("Prev page"));
	/**
	 * Photo attachment whose comments were last requested; the photo-comments reply opens a
	 * PhotoCommentsScreen for it.
	 */
	private Photo thread;
	
	/**
	 * Audio attachment last selected; it is replaced by the first audio returned from the lookup.
	 */
	private AttachmentInfo profile;
	
	/**
	 * Video whose comments were last requested; the video-comments reply hands it to
	 * VideoComments.
	 */
	private Video author;
	
	/**
	 * Note last selected, later replaced by the full note parsed from the reply; the note-comments
	 * reply opens a CommentListScreen for it.
	 */
	private Note group;

	/**
	 * historyId becomes feedMode; the view is built at once, so posts and page are assigned first.
	 */
	public WallPostScreen(int historyId, AudioSource owner, CommentTarget[] posts, int page) {
		feedMode = historyId;
		this.page = page;
		this.owner = owner;
		this.posts = posts;
		
		buildView();
	}
	
	/**
	 * Recomputes the menu entries from the currently focused post before returning them, so the
	 * menu matches the focus at the moment it opens.
	 */
	public final TextItem[] getListeners() {
		updateButtons();
		return super.getListeners();
	}
	
	private void updateButtons() {
		// Starts from an empty menu; when the focus is on a page item or there is no list, no post
		// is found and the menu stays empty.
		clearListeners();
		
		CommentTarget post = null;
		int index;
		if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
				 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
			post = posts[index];
		}
		
		if (post != null) {
			// Delete or restore is offered only when the current user wrote the post or owns the
			// wall it is on; a post already marked deleted gets the restore entry instead.
			if (post.fromId.equals(VkApi.getInstance().userId) || post.ownerId.equals(VkApi.getInstance().userId)) {
				if (post.deleted) {
					addListener(undoButton);
				} else {
					addListener(deleteButton);
				}
			}
			
			// The profile entry is offered only for other users; author ids starting with "-" are
			// skipped, the same prefix this screen puts on group ids.
			if (!post.fromId.equals(VkApi.getInstance().userId) && !post.fromId.startsWith("-")) {
				addListener(profileButton);
			}
			
			addListener(commentsButton);
			
			// Posts without likes data get neither like entry; liked equal to "1" shows
			// likeButton, and any other value shows dislikeButton.
			if (post.likes != null) {
				if (post.likes.liked.equals("1")) {
					addListener(likeButton);
				} else {
					addListener(dislikeButton);
				}
			}
		}
	}

	/**
	 * Rebuilds all children from posts and page. Example: page 2 with 20 posts gives a
	 * previous-page item at position 0, post items at positions 1 to 20 and a next-page item at
	 * 21.
	 */
	public final void buildView() {
		MainCanvas c = MainCanvas.getInstance();
		
		clearChildren();
		
		int[] r = c.getContentBounds();
		
		Vector items = new Vector();
		
		// The previous-page item exists only after the first page; its presence shifts every
		// post's list position by one, and updateLabels and refreshSelectedPost allow for that
		// shift.
		if (page > 1) {
			TextItem2 prev = c.prevPageItem(r[2]);
			prev.screen = this;
			items.addElement(prev);
		}
		if (posts != null) {
			for (int i = 0; i < posts.length; i++) {				
				// The header shows the formatted timestamp and the body the post text; the
				// subtitle starts empty and is filled by updateLabels or onRefresh.
				MenuItem it = new MenuItem(null, "", TimeFormat.format(posts[i].timestamp), TextUtil2.format(posts[i].text), r[2]);				
				it.textColor = 0x2B587A;
				it.focusColor = 0x89A8C6;
				it.borderColor = 0x000000; 
				it.state = 0x2B587A;
				it.backgroundColor = 0xFFFFFF;
				
				// When the attachment has both a type and a value, its title replaces it.text;
				// audio uses artist and title, and a poll uses its question. kind is set even when
				// no branch matches.
				if (posts[i].attachment != null) {
					it.kind = posts[i].attachment.type;
					Object attachment = posts[i].attachment.value;
					
					if (it.kind != null && attachment != null) {					
						if (it.kind.equals(Attachment.VIDEO)) {
							Video video = (Video) attachment;
							it.text = TextUtil2.format(video.title);
						} else if (it.kind.equals(Attachment.AUDIO)) {
							AttachmentInfo audio = (AttachmentInfo) attachment;
							
							// Either part may be missing: with only an artist the text ends in " -
							// ", with only a title it is just the title, and with neither it stays
							// empty.
							String text = "";	
							if (audio.artist != null) {
								text += TextUtil2.format(audio.artist) + " - ";
							}
							if (audio.title != null) {
								text += TextUtil2.format(audio.title);
							}
							
							it.text = text;
						} else if (it.kind.equals(Attachment.LINK)) {
							Link link = (Link) attachment;
							it.text = TextUtil2.format(link.title);
						} else if (it.kind.equals(Attachment.NOTE)) {
							Note note = (Note) attachment;
							it.text = TextUtil2.format(note.title);
						} else if (it.kind.equals(Attachment.APP)) {
							App app = (App) attachment;
							it.text = TextUtil2.format(app.title);
						} else if (it.kind.equals(Attachment.POLL)) {
							Poll poll = (Poll) attachment;
							it.text = TextUtil2.format(poll.question);
						}
					}
				} 
				if (posts[i].likes != null) {
					it.tailText = posts[i].likes.countText;
				}
				
				if (posts[i].counter != null) {
					it.rightText = posts[i].counter.text;
				}
				
				it.selectable = false;
				// index links the item back to posts[i]; later lookups use it instead of the list
				// position.
				it.index = i;
				it.screen = this;
				it.measure();
				items.addElement(it);
			}
			// The next-page item is added whenever posts is non-null, even when the page is empty.
			TextItem2 next = c.nextPageItem(r[2]);
			next.screen = this;
			items.addElement(next);
		}
		
		// With posts null on page 1 no items exist and no new list is created.
		if (items.size() > 0) {
			Item[] temp = new Item[items.size()];
			items.copyInto(temp);
			
			postList = new VerticalScrollView(r[0], r[1], r[2], r[3], 0, temp);
			addChild(postList);
		}
		
		// Subtitles are filled only after the list exists, because updateLabels writes into its
		// items.
		updateLabels();
	}
	
	/**
	 * Turns loading off and sets the Wall title and the Menu and Back soft key labels.
	 */
	public final void prepare() {
		MainCanvas c = MainCanvas.getInstance();
		
		c.setLoading(false);
		c.setTitleAndMode(Localization.translate("Wall"), 1);
		c.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
	}
	
	/**
	 * Fills each post's subtitle with the author's name from ProfileCache, or with the group name
	 * for the group's own posts. Any other authors are collected without duplicates and requested
	 * in one call. Example: missing authors 5, 7 and 5 give the request string "5,7".
	 */
	private void updateLabels() {
		Vector requestList = new Vector();
		
		if (posts != null && postList != null) {
			for (int i = 0; i < posts.length; i++) {
				CommentTarget post = posts[i];
				UserProfile profile = ProfileCache.getInstance().getProfile(post.fromId);
				
				// Post i is at list position i + 1 when the previous-page item is present.
				MenuItem item = (MenuItem) postList.getItem(page > 1 ? i + 1 : i);
				if (profile != null) {
					item.subtitle = TextUtil2.format(profile.firstName + " " + profile.lastName);
					item.measure();
				} else if (owner.isGroup() && post.fromId.equals("-" + owner.getId())){
					item.subtitle = TextUtil2.format(((Group) owner).name);
				} else {
					if (!requestList.contains(post.fromId)) {
						requestList.addElement(post.fromId);
					}
				}
			}
		}
		
		if (requestList.size() > 0) {
			StringBuffer request = new StringBuffer();
			for (int i = 0; i < requestList.size(); i++) {
				String id = (String) requestList.elementAt(i);
				request.append(id);
				request.append(",");
			}
			
			// Drops the trailing comma; the list holds at least one id here, so there is always
			// one to drop.
			request.deleteCharAt(request.length() - 1);		
			ProfileCache cache = ProfileCache.getInstance();
			// This screen is passed as the listener for the profile update.
			cache.updateProfilesInfo(request.toString(), this);
		}
	}

	/**
	 * Key code -7 pops this screen from the navigation stack; every other key goes to the base
	 * class.
	 */
	public final void keyPressed(int keyCode) {		
		switch(keyCode) {
		case -7:
			NavigationController.pop(true);
			break;
		default:
			super.keyPressed(keyCode);
		}
	}

	public final void onImageLoaded(String link, Image image) {

	}

	/**
	 * Re-reads ProfileCache for every post item and fills in names that are now cached, then lays
	 * the list out again. Items whose author is still not cached keep their current subtitle,
	 * including group names set by updateLabels.
	 */
	public final void onRefresh() {
		if (postList != null) {
			Item[] all = postList.items;
			for (int i = 0; i < all.length; i++) {
				if (all[i] instanceof MenuItem) {
					MenuItem it = (MenuItem) all[i];
					UserProfile profile = null;
					
					if (0 <= it.index && posts != null) {
						profile = ProfileCache.getInstance().getProfile(posts[it.index].fromId);
					}
					if (profile != null) {
						it.subtitle = TextUtil2.format(profile.firstName + " " + profile.lastName);
						it.measure();
					}
				}
			}
			
			postList.onLayout();
		}
	}
	
	/**
	 * Redraws the list item of selectedPost after it was deleted or restored, then clears
	 * selectedPost and lays the list out again. The post is matched by reference, not by id. A
	 * deleted post shows "Post deleted" in muted colors with body, kind and text set to null; a
	 * live one gets its time, text and attachment title back.
	 */
	private void refreshSelectedPost() {
		if (posts == null || selectedPost == null || postList == null) {
			return;
		}
		
		for (int i = 0; i < posts.length; i++) {
			if (posts[i] != selectedPost) {
				continue;
			}
			
			int textColor = 0x2B587A;
			int focusColor = 0x89A8C6;
			int borderColor = 0x000000; 
			int state = 0x2B587A;
			int softColor = 0xFFFFFF;
			
			String time = null;
			String comment = null;
			String type = null;
			String content = null;
		
			if (posts[i].deleted) {
				time = Localization.translate("Post deleted");
				textColor = 0x908851;
				focusColor = 0x908851;
				borderColor = 0x908851; 
				softColor = 0xFEFAE4;
			} else {
				time = TimeFormat.format(selectedPost.timestamp);
				comment = TextUtil2.format(selectedPost.text);
				
				if (posts[i].attachment != null) {
					type = posts[i].attachment.type;
					Object attachment = posts[i].attachment.value;
					
					if (type != null && attachment != null) {					
						if (type.equals(Attachment.VIDEO)) {
							Video video = (Video) attachment;
							content = video.title;
						} else if (type.equals(Attachment.AUDIO)) {
							AttachmentInfo audio = (AttachmentInfo) attachment;
							
							String text = "";	
							if (audio.artist != null) {
								text += TextUtil2.format(audio.artist) + " - ";
							}
							if (audio.title != null) {
								text += TextUtil2.format(audio.title);
							}
							
							content = text;
						} else if (type.equals(Attachment.LINK)) {
							Link link = (Link) attachment;
							content = link.title;
						} else if (type.equals(Attachment.NOTE)) {
							Note note = (Note) attachment;
							content = note.title;
						} else if (type.equals(Attachment.APP)) {
							App app = (App) attachment;
							content = app.title;
						} else if (type.equals(Attachment.POLL)) {
							Poll poll = (Poll) attachment;
							content = poll.question;
						}
					}
				}
			} 
			
			// Uses the same position shift as buildView and updateLabels.
			Item item = postList.getItem(page > 1 ? i + 1 : i);
			if (item != null && item instanceof MenuItem) {
				MenuItem it = (MenuItem) item;
				it.textColor = textColor;
				it.focusColor = focusColor;
				it.borderColor = borderColor; 
				it.backgroundColor = softColor;
				it.state = state;
				it.headerText = time;
				it.bodyText = comment;
				it.kind = type;
				it.text = content;
				
				it.measure();
			}
			
			break;
		}
		
		selectedPost = null;
		postList.onLayout();
	}

	/**
	 * Any failed request ends in a default dialog with the translated message; loading is not
	 * changed here.
	 */
	public final void showError(String request, ErrorInfo info) {
		MainCanvas c = MainCanvas.getInstance();
		
		String text = Localization.translate(info.message);
		c.showDialogDefault(text, 1, null);
	}

	/**
	 * Dispatches on the request name and either opens the next screen or updates this one.
	 * Branches that open a comments screen use the field stored when the request was sent, so that
	 * field must still hold the matching object. Unknown names only turn loading off.
	 */
	public final void onResponse(String request, byte[] body) {
		if (request == "37") {
			Comment[] replies = ApiResponseParser.parsePhotoCommentsArray(new String(body));
			
			PhotoCommentsScreen screen = new PhotoCommentsScreen(thread, replies, 1);
			NavigationController.push(screen, true);
		} else if (request.equals("28")) {
			Comment2[] replies = ApiResponseParser.parseNoteCommentsArray(new String(body));
			
			CommentListScreen screen = new CommentListScreen(group, replies, 1);
			NavigationController.push(screen, true);
		} else if (request.equals("REQUEST_GET_PROFILES_FULL")) {
			UserProfile profile = ApiResponseParser.parseUserFullInfo(new String(body));
			
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
			if (profile != null) {
				EditProfileScreen access = new EditProfileScreen(profile);
				NavigationController.push(access, true);
			}
		} else if (request.equals("23")) {
			// A parsed note replaces group, and its first 20 comments are requested at once;
			// loading is switched back on for that second request.
			Note note = ApiResponseParser.parseNote(new String(body));
			
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
			if (note != null) {
				group = note;
				c.setLoading(true);
				VkApi.getInstance().getNoteComments(group.ownerId, group.noteId, true, 20, 0, this);
			}
		} else if (request.equals("14")) {
			// Opens the URL of the first audio returned; an empty or unparsable reply opens
			// nothing but still ends loading.
			AttachmentInfo[] all = ApiResponseParser.parseAudioArray(new String(body));
			
			if (all != null && all.length > 0) {
				profile = all[0];
				FBMidlet.openUrl(profile.url);	
			}
			
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
		} else if (request.equals("47")) {
			// The post is marked deleted only on a success reply while a target is still set; the
			// visible change comes from refreshSelectedPost.
			boolean result = ApiResponseParser.isResponseSuccess(new String(body));
			
			if (result && selectedPost != null) {
				selectedPost.deleted = true;								
				refreshSelectedPost();
				selectedPost = null;
			}
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
		} else if (request.equals("48")) {
			boolean result = ApiResponseParser.isResponseSuccess(new String(body));
			
			if (result && selectedPost != null) {
				selectedPost.deleted = false;								
				refreshSelectedPost();
				selectedPost = null;
			}
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
		} else if (request == "45") {
			// Builds a new screen for the fetched page; pendingPage - page gives the transition
			// direction, for example 1 for next, -1 for previous and 0 for a reload of the same
			// page.
			CommentTarget[] all = ApiResponseParser.parseWallPostsArray(new String(body));
			
			WallPostScreen screen = new WallPostScreen(loadedMode, owner, all, pendingPage);
			NavigationController.transition(screen, pendingPage - page, true);
		} else if (request == "50") {
			PostComment[] replies = ApiResponseParser.parsePostCommentsArray(new String(body));
			
			CommentEditScreen screen = new CommentEditScreen(selectedPost, replies, 1);
			NavigationController.push(screen, true);
		} else if (request == "54" || request == "REQUEST_WALL_DELETE_LIKE") {
			if (selectedPost != null) {
				if (request == "54") {
					selectedPost.likes.liked = "0";
				} else {
					selectedPost.likes.liked = "1";
				}
			}
			
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				MenuItem it = (MenuItem) postList.getFocusedItem();			
				it.tailText = ApiResponseParser.parseLikesCount(new String(body));
				it.measure();
			}
			
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
		} else if (request.equals("REQUEST_GET_VIDEO_COMMENTS")) {
			Comment[] replies = ApiResponseParser.parsePhotoCommentsArray(new String(body));
			
			// Fields are filled before buildView, which reads them.
			VideoComments screen = new VideoComments();
			screen.video = author;
			screen.comments = replies;
			screen.pageCount = 1;
			screen.buildView();
			
			NavigationController.push(screen, true);
		} else {		
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(false);
		}
	}

	/**
	 * Selecting a post acts on its attachment. Audio, video, note and photo attachments start a
	 * request and are stored for the reply; links and graffiti open their URL directly; posts
	 * without an attachment do nothing. Page items are recognised by the sentinel index values
	 * Integer.MAX_VALUE and Integer.MIN_VALUE.
	 */
	public final void onItemSelected(Item item) {
		if (item instanceof MenuItem) {
			int i = item.index;			
			
			CommentTarget post = posts[i];
			if (post.attachment != null) {
				String type = post.attachment.type;
				Object attachment = post.attachment.value;
				
				if (type != null && attachment != null) {
					if (type.equals(Attachment.AUDIO)) {
						AttachmentInfo audio = (AttachmentInfo) attachment;
						profile = audio;
						
						MainCanvas c = MainCanvas.getInstance();
						c.setLoading(true);
						// Audio is fetched by owner and audio id joined with "_", for example
						// owner 12 and audio 345 give "12_345".
						VkApi.getInstance().getAudioById(audio.ownerId + "_" + audio.audioId, this);
					} else if (type.equals(Attachment.VIDEO)) {
						author = (Video) attachment;
						
						MainCanvas c = MainCanvas.getInstance();
						c.setLoading(true);
						VkApi.getInstance().getVideoComments(author.ownerId, author.videoId, 20, 0, this);
					} else if (type.equals(Attachment.LINK)) {
						Link link = (Link) attachment;
						FBMidlet.openUrl(link.url);
					} else if (type.equals(Attachment.NOTE)) {
						group = (Note) attachment;
						
						MainCanvas c = MainCanvas.getInstance();
						c.setLoading(true);
						VkApi.getInstance().getNoteById(group.ownerId, group.accessKey, false, this);
					} else if (type.equals(Attachment.GRAFFITI)) {
						Graffiti graffiti = (Graffiti) attachment;
						FBMidlet.openUrl(graffiti.url);
					} else if (type.equals(Attachment.PHOTO) || type.equals(Attachment.PHOTO_ALBUM)) {
						thread = (Photo) attachment;
						
						MainCanvas c = MainCanvas.getInstance();
						c.setLoading(true);
						VkApi.getInstance().getPhotoComments(thread.ownerId, thread.photoId, 20, 0, this);
					}
				}
			}
		} else if (item instanceof TextItem2) {
			if (item.index == Integer.MAX_VALUE) {
				onCommand(nextPageButton);
			} else if (item.index == Integer.MIN_VALUE) {
				onCommand(prevPageButton);
			}
		}
	}

	/**
	 * Reloads the current page with the same filter; pendingPage equals page, so the reply's
	 * transition offset is 0. Example: page 3 requests 20 posts from offset 40.
	 */
	public final void onExit() {
		pendingPage = page;
		loadedMode = feedMode;
		
		switch(feedMode) {
		case 1:
			MainCanvas c = MainCanvas.getInstance();
			c.setLoading(true);		
			// Group walls are addressed by the group id with a "-" prefix.
			VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "all", 20, (page - 1) * 20, this);
			break;
		case 2:
			c = MainCanvas.getInstance();
			c.setLoading(true);	
			VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "owner", 20, (page - 1) * 20, this);
			break;
		case 3:
			c = MainCanvas.getInstance();
			c.setLoading(true);	
			VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "others", 20, (page - 1) * 20, this);
			break;
		}
	}

	/**
	 * Handles menu entries by identity. Each post action reads the focused post and stores it in
	 * selectedPost before the request, because onResponse needs it. Delete and restore are in
	 * their own if chain, so the second chain is still tested for them but matches nothing.
	 */
	public final void onCommand(TextItem item) {
		if (item == deleteButton) {
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				selectedPost = posts[index];
				
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);			
				VkApi.getInstance().deleteWallPost(selectedPost.ownerId, selectedPost.postId, this);
			}
		} else if (item == undoButton) {
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				selectedPost = posts[index];
				
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);			
				VkApi.getInstance().restoreWallPost(selectedPost.ownerId, selectedPost.postId, this);
			}
		} 
		
		if (item == profileButton) {
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);			
				VkApi.getInstance().getFullProfile(posts[index].fromId, this);
			}
		} else if (item == nextPageButton) {
			// The next-page offset is page * 20; for example, page 2 asks from offset 40, which is
			// where page 3 begins.
			pendingPage = page + 1;
			loadedMode = feedMode;
			
			switch(feedMode) {
			case 1:
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);		
				VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "all", 20, page * 20, this);
				break;
			case 2:
				c = MainCanvas.getInstance();
				c.setLoading(true);	
				VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "owner", 20, page * 20, this);
				break;
			case 3:
				c = MainCanvas.getInstance();
				c.setLoading(true);	
				VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "others", 20, page * 20, this);
				break;
			}
		} else if (item == prevPageButton) {
			// The previous-page offset is (page - 2) * 20; for example, page 2 asks from offset 0.
			// The item that leads here exists only when page > 1, so that path never produces a
			// negative offset.
			pendingPage = page - 1;
			loadedMode = feedMode;
			
			switch(feedMode) {
			case 1:
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);		
				VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "all", 20, (page - 2) * 20, this);
				break;
			case 2:
				c = MainCanvas.getInstance();
				c.setLoading(true);	
				VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "owner", 20, (page - 2) * 20, this);
				break;
			case 3:
				c = MainCanvas.getInstance();
				c.setLoading(true);	
				VkApi.getInstance().getWall(owner.isGroup()? "-" + owner.getId() : owner.getId(), "others", 20, (page - 2) * 20, this);
				break;
			}
		} else if (item == commentsButton) {
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				selectedPost = posts[index];
				
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);		
				// Asks for the first 20 comments of the post; the reply passes selectedPost on to
				// CommentEditScreen.
				VkApi.getInstance().getWallComments(selectedPost.postId, selectedPost.ownerId, true, 20, 0, this);
			}
		} else if (item == likeButton) {
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				selectedPost = posts[index];
				
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);		
				VkApi.getInstance().addWallLike(selectedPost.ownerId, selectedPost.postId, false, this);
			}
		} else if (item == dislikeButton) {
			int index;
			if (postList != null && postList.getFocusedItem() instanceof MenuItem &&
					 0 <= (index = postList.getFocusedItem().index) && index < posts.length) {
				selectedPost = posts[index];
				
				MainCanvas c = MainCanvas.getInstance();
				c.setLoading(true);	
				VkApi.getInstance().deleteWallLike(selectedPost.ownerId, selectedPost.postId, this);
			}
		}
	}

	public final void onItemAction(AlertView alert, int index) {
		
	}

	/**
	 * Only restores the soft key labels; the menu passed in is not used.
	 */
	public final void showMenu(AlertView menu) {
		MainCanvas c = MainCanvas.getInstance();
		c.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
	}
}

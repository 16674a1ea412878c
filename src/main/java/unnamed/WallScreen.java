/*
 * Shows one page of wall posts and their attachments as a scrolling list, and turns menu choices
 * into API or HTTP requests whose responses come back through the two onData methods. reset builds
 * the rows and packs each row's post index and attachment index into its id. getCommands decodes
 * the focused row's id, stores the matching post or attachment in selectedItem and offers the
 * commands that fit it. onAction acts on that selectedItem, and the response handlers read it back
 * later, together with lastAction, pendingFileName and skipRefresh. So getCommands must run before
 * onAction, and selectedItem must not change while a request is pending.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class WallScreen extends BaseListScreen implements ResponseListener, ActionListener {

	/**
	 * Wall owner whose title is sent as the owner id in getWall; it is handed unchanged to the
	 * WallScreen built for the next page.
	 */
	public ListEntry owner;
	
	/**
	 * Task id for the player-page fetch in openVideo. onFailure and onData(HttpTask, ...) compare
	 * it by reference, which works because openVideo passes this same field object to the
	 * HttpTask.
	 */
	private String videoPageRequest = "REQUEST_GET_VIDEO_PAGE";
	
	/**
	 * Command id (SAVE or OPEN_IN_BROWSER) remembered when an audio or video link must first be
	 * resolved, so the "14" and "REQUEST_GET_VIDEO" responses know whether to open the URL or save
	 * it; -1 means none yet.
	 */
	private int lastAction;
	/**
	 * Set by saveFile once a download starts; the next onHide clears it instead of hiding the
	 * progress indicator, so the download's progress stays visible.
	 */
	private boolean skipRefresh;
	/**
	 * Folder chosen in the last save, reused by openFileDialog as the browser's starting path.
	 */
	private String pendingFileName;
	
	public WallScreen() {
		lastAction = -1;
		skipRefresh = false;
	}
	
	/**
	 * Heading for post i: the user label when fromId is among the loaded users, otherwise the
	 * group label for that id.
	 */
	private String itemTitle(int i) {
		RecordData wi = (RecordData) items[i];
		
		String s = wi.fromId;
		User u = findUser (s);
		String title = u != null ? getUserLabel (s) : getGroupLabel (s);
		return "" + title;
	}
	
	/**
	 * Second line of a post row: formatted date, then a newline and the post text with HTML
	 * stripped, or only the date when stripping yields null.
	 */
	private String itemCaption(int i) {
		RecordData wi = (RecordData) items[i];
		
		String s = HtmlParser.stripHtml (wi.text);
		String date = DateUtil.formatDateTime (wi.date);
		return date + (s != null ? "\n" + s : "");
	}
	
	/**
	 * Like count text for a row, "0" when the post or its likes block is missing.
	 */
	private String likeCount(RecordData wi) {
		String s = "0";		
		if (wi != null && wi.likes != null) s = wi.likes.count;
		return s;
	}
	
	/**
	 * Comment count text for a row, taken from comments.label and "0" when either object is
	 * missing.
	 */
	private String commentCount(RecordData wi) {
		String s = "0";
		if (wi != null && wi.comments != null) s = wi.comments.label;
		return s;
	}
	
	/**
	 * Rebuilds the whole row list from items inside the screen's clip area. Post i gets id i and
	 * its attachment j gets id (j + 1) * 100 + i, so the third attachment of post 4 gets 304.
	 * getCommands decodes these ids, so the scheme only round-trips while the post index stays
	 * below 100.
	 */
	public void reset() {
		super.reset();
		
		GameScreen gs = GameScreen.getInstance();
		int[] ca = gs.getClipArea();
		
		Vector vi = new Vector();
	
		if (items != null) {
			// Pages are numbered from 1; only later pages get a way back.
			if (page > 1) {
				vi.addElement(DialogFactory.createPreviousPageButton (this));
			}
			for (int i = 0; i < items.length; ++i) {
				RecordData wi = (RecordData) items[i];
				
				ListItem wvi = DialogFactory.createVideoItemView (itemTitle (i), itemCaption (i), commentCount (wi), likeCount (wi), i, this);
				vi.addElement(wvi);
				
				// Attachments
				if (wi.attachments != null) {
					for (int j = 0; j < wi.attachments.length; ++j) {
						AttachmentType at = wi.attachments[j];
						String type = at.type;
						Object attachment = at.payload;
						// Example: post 2, first attachment (j = 0) gives 102; getCommands
						// recovers 102 % 100 = 2 and 102 / 100 - 1 = 0.
						int actionData = (j + 1) * 100 + i;
						
						if (type != null && attachment != null) {
							
							 if (type.equals (AttachmentType.APP)) {
								AppInfo ai = (AppInfo) attachment;
								
								String s = HtmlParser.stripHtml (ai.name);
								Image img = Icons.getIcon (Icons.APP, false);
								wvi = DialogFactory.createImageButton (s, img, actionData, this);
								vi.addElement(wvi);
							} else if (type.equals (AttachmentType.AUDIO)) {
								TrackInfo ai = (TrackInfo) attachment;
								
								String s = ai.getDisplayTitle();
								String s2 = ai.getDurationText();
								Image img = Icons.getIcon (Icons.AUDIO, false);
								wvi = DialogFactory.createTwoPartItem (s, s2, img, actionData, this);
								vi.addElement(wvi);
							} else if (type.equals (AttachmentType.VIDEO)) {
								VideoInfo ai = (VideoInfo) attachment;
								
								String s = ai.getDisplayTitle();
								String s2 = ai.getDurationText();
								Image img = Icons.getIcon (Icons.VIDEO, false);
								wvi = DialogFactory.createTwoPartItem (s, s2, img, actionData, this);
								vi.addElement(wvi);
							} else if (type.equals (AttachmentType.DOC)) {
								DocumentInfo ai = (DocumentInfo) attachment;
								
								String s = ai.getDisplayTitle();
								String s2 = ai.getSizeLine();
								Image img = Icons.getIcon (Icons.DOC, false);
								wvi = DialogFactory.createTwoPartItem (s, s2, img, actionData, this);
								vi.addElement(wvi);
							} else if ((type.equals (AttachmentType.GRAFFITI) ||
									type.equals (AttachmentType.PHOTO) ||
									type.equals (AttachmentType.POSTED_PHOTO)) && j < 3) {

								String imageUrl = "";
								String title = "";
								String url = "";
								if (type.equals (AttachmentType.GRAFFITI)) {
									Graffiti ai = (Graffiti) attachment;
									imageUrl = ai.graffitiId;
									title = ai.src;
									url = ai.srcBig;
								} else if (type.equals (AttachmentType.PHOTO) || type.equals (AttachmentType.POSTED_PHOTO)) {
									Article ai = (Article) attachment;
									imageUrl = ai.photoId;
									title = ai.src;
									url = ai.srcBig;
								}
								
								// Here detailText holds the photo or graffiti id and doubles as
								// the imageCache key below; primaryText gets src and secondaryText
								// srcBig.
								ImageItem ii = new ImageItem (0, 0, 0, 0, null);
								
								ii.detailText = imageUrl;
								ii.secondaryText = url;
								ii.primaryText = title;
								ii.id = actionData;
								ii.listener = this;
								ii.setSize (154, 104);
								
								// A cached bitmap is shown at once and the item resizes to it;
								// otherwise the item stays at 154 by 104 and shows its loading
								// animation.
								Image img = (Image) imageCache.get (ii.detailText);
								if (img != null) {
									ii.image = img;
									ii.updateSize();
								} else {
									ii.setAnimated (true);
								}
																
								ii.refresh();
								vi.addElement(ii);
							} else if (type.equals (AttachmentType.LINK)) {
								Event ai = (Event) attachment;
								
								String s = HtmlParser.stripHtml (ai.title);
								String s2 = HtmlParser.stripHtml (ai.description);
								Image img = Icons.getIcon (Icons.LINK, false);
								wvi = DialogFactory.createTwoPartItem (s, s2, img, actionData, this);
								vi.addElement(wvi);
							} else if (type.equals (AttachmentType.POLL)) {
								TextHolder ai = (TextHolder) attachment;
								
								String s = HtmlParser.stripHtml (ai.text);
								Image img = Icons.getIcon (Icons.POLL, false);
								wvi = DialogFactory.createImageButton (s, img, actionData, this);
								vi.addElement(wvi);
							} else if (type.equals (AttachmentType.NOTE)) {
								Note ai = (Note) attachment;
								
								String s = ai.getTitle();
								// The parser keeps no like counter for notes.
								String s2 = "0";
								Image img = Icons.getIcon (Icons.NOTE, false);
								wvi = DialogFactory.createTwoPartItem (s, s2, img, actionData, this);
								vi.addElement(wvi);
							} else if (type.equals (AttachmentType.PAGE)) {
								WikiPage ai = (WikiPage) attachment;
								
								String s = ai.getDisplayTitle();
								s = HtmlParser.stripHtml (s);
								Image img = Icons.getIcon (Icons.NOTE, false);
								wvi = DialogFactory.createImageButton (s, img, actionData, this);
								vi.addElement(wvi);
							}
						}
					}
				}
			}
			
			// With a known total, a next button appears only while more posts remain: 25 posts on
			// page 2 gives 25 > 20, so there is a button; on page 3, 25 > 30 is false. With an
			// unknown total (-1), a full page of 10 is taken to mean more may follow.
			if (totalItems != -1) {
				if (totalItems > page * 10) {
					vi.addElement(DialogFactory.createNextPageButton (this));
				}
			} else if (items.length >= 10) {
				vi.addElement(DialogFactory.createNextPageButton (this));
			}
		} else {
			// Add Back to Prev Page button
			if (page > 1) {
				vi.addElement(DialogFactory.createPreviousPageButton (this));
			}
			
			vi.addElement(DialogFactory.createCaption (Localizer.translate("No Posts"))); 
		}
		
		// When items is null, the list still holds at least the "No Posts" caption, so a scroll
		// view is always added.
		if (vi.size() > 0)  {
			ListItem[] subViews = new ListItem[vi.size()];		
			vi.copyInto (subViews);
			itemList = new VerticalScrollView (ca[0], ca[1], ca[2], ca[3], 
					0, 0, true, 1, subViews);
			addChild (itemList);
		}
	}
	
	/**
	 * Fetches the page at playerUrl and keeps the video in selectedItem. The response in
	 * onData(HttpTask, ...) reads it back from there to fill the stream chooser.
	 */
	private void openVideo(VideoInfo wi) {		
		// Shows the progress indicator before queueing; onData(HttpTask, ...) and onFailure hide
		// it again when the task ends.
		GameScreen gs = GameScreen.getInstance(); 
		gs.setProgressVisible(true);
		
		HttpRequest request;
		request = new HttpRequest();
		request.method = "GET";
		request.url = wi.playerUrl;
		selectedItem = wi;
		HttpTask t = new HttpTask (request, this, videoPageRequest);
		NetworkThread.getInstance().addJob (t);
	}
	
	/**
	 * Acts on selectedItem as set by getCommands: a whole post (RecordData) or one attachment
	 * (AttachmentType). Every network branch shows the progress indicator and passes this as the
	 * listener, so the result reaches onData under that call's operation tag.
	 */
	public void onAction (MenuCommand c) {
		if (selectedItem != null && selectedItem instanceof RecordData) {
			RecordData wi = (RecordData) selectedItem;
			
			if (c.id == MenuCommand.PEOPLE_LIKED) {
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
			
				// Asks for the first 10 likers of the post; the reply builds a LikesList from
				// selectedItem, so selectedItem must still be this post.
				VkApiClient.getInstance().getLikes (wi.ownerId, "post", wi.postId, null, 0, 10, this);
			} else if (c.id == MenuCommand.COMMENTS) {
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
				
				VkApiClient.getInstance().getWallComments (wi.postId, wi.ownerId, false, 10, 0, this);
			} else if (c.id == MenuCommand.ADD_COMMENT) {			
				NoteComposer dialog = new NoteComposer();
				// The composer is given this post and this screen as listener; a successful
				// comment comes back as op "51", which bumps the stored count.
				dialog.type = 7;
				dialog.video = wi;
				dialog.listener = this;			
				ScreenStack.push (dialog, true);
			} else if (c.id == MenuCommand.LIKE) {
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
				
				VkApiClient.getInstance().addWallLike (wi.ownerId, wi.postId, false, this);
			} else if (c.id == MenuCommand.DISLIKE) {
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
				
				VkApiClient.getInstance().deleteWallLike (wi.ownerId, wi.postId, this);
			} else if (c.id == MenuCommand.DELETE) {
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
				
				VkApiClient.getInstance().deleteWallPost (wi.ownerId, wi.postId, this);
			} else if (c.id == MenuCommand.UNDO) {
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
				
				VkApiClient.getInstance().restoreWallPost (wi.ownerId, wi.postId, this);
			} else if (c.id == MenuCommand.PROFILE) {
				// A fromId found among the loaded groups opens the group menu through
				// getGroupsById; any other id opens the full profile.
				if (hasGroup (wi.fromId)) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					
					VkApiClient.getInstance().getGroupsById (wi.fromId, this);
				} else {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					
					VkApiClient.getInstance().getFullProfiles (wi.fromId, this);
				}
			}
		} else if (selectedItem != null && selectedItem instanceof AttachmentType) {
			AttachmentType at = (AttachmentType) selectedItem;
			String type = at.type; 
			Object value = at.payload;
			// From here selectedItem is the attachment's payload (TrackInfo, VideoInfo, Article,
			// Note and so on), which the response handlers cast it to. This happens before the
			// null check, so a null payload also leaves selectedItem null.
			selectedItem = value;
			
			if (type == null || value == null) {
				return;
			}
			
			if (type.equals (AttachmentType.APP)) {
				// Apps do nothing
			} else if (type.equals (AttachmentType.AUDIO)) {
				TrackInfo ai = (TrackInfo) value;
				if (c.id == MenuCommand.SAVE || c.id == MenuCommand.OPEN_IN_BROWSER) {
					lastAction = c.id;
					
					String oid = ai.ownerId;
					// Ids of loaded groups are sent with a leading "-": audio 456 of group 123 is
					// requested as "-123_456". An id that already starts with "-" is left as is.
					if (hasGroup (oid) && !oid.startsWith ("-")) {
						oid = "-" + oid;
					}
						
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					
					// The reply arrives as op "14", where lastAction picks between opening the
					// track URL and opening the save dialog.
					VkApiClient.getInstance().getAudioById (oid + "_" + ai.audioId, this);
				} else if (c.id == MenuCommand.ADD) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					
					VkApiClient.getInstance().addAudio (ai.audioId, ai.ownerId, null, this);
				}
			} else if (type.equals (AttachmentType.VIDEO)) {
				VideoInfo ai = (VideoInfo) value;
				
				if (c.id == MenuCommand.SAVE || c.id == MenuCommand.OPEN_IN_BROWSER) {
					// Without a player URL the video is looked up first, and the
					// "REQUEST_GET_VIDEO" reply finishes the action using lastAction. With a URL
					// known, the action runs at once.
					if (ai.playerUrl == null) {
						GameScreen gs = GameScreen.getInstance();
						gs.setProgressVisible(true);
						
						String oid = ai.ownerId;
						if (hasGroup (oid) && !oid.startsWith ("-")) {
							oid = "-" + oid;
						}
						
						VkApiClient.getInstance().getVideos(oid + "_" + ai.videoId, null, null, "130", 1, 0, this);
						lastAction = c.id;
					} else {
						if (c.id == MenuCommand.OPEN_IN_BROWSER) {
							FBMidlet.openUrl (ai.playerUrl);
						} else
						if (c.id == MenuCommand.SAVE) {
							openVideo (ai);
						}
					}
				} else if (c.id == MenuCommand.COMMENTS) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					VkApiClient.getInstance().getVideoComments (ai.videoId,
							ai.ownerId, 10, 0, this);
				} else if (c.id == MenuCommand.ADD) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					
					VkApiClient.getInstance().addVideo (ai.videoId, ai.ownerId, this);
				}
			} else if (type.equals (AttachmentType.DOC)) {				
				DocumentInfo ai = (DocumentInfo) value;		
				if (c.id == MenuCommand.SAVE) {
					// Saving is two-step: the file browser calls back through onAction(Object,
					// int) with id 32, and saveFile then downloads the document kept in
					// selectedItem.
					openFileDialog();
				} else
				if (c.id == MenuCommand.OPEN_IN_BROWSER) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					
					// The document URL is fetched only so that shouldRetry can read its Location
					// header and open the redirect target in the browser.
					HttpRequest request;
					request = new HttpRequest();
					request.method = "GET";
					request.url = ai.url;
					HttpTask t = new HttpTask (request, this, "REQUEST_PROCESS_DOCUMENT_LINK");
					NetworkThread.getInstance().addJob (t);
				}
			} else if (type.equals (AttachmentType.GRAFFITI) ||
					type.equals (AttachmentType.PHOTO) ||
					type.equals (AttachmentType.POSTED_PHOTO)) {
				// Photos
				if (type.equals (AttachmentType.GRAFFITI)) {
					Graffiti ai = (Graffiti) value;
					if (c.id == MenuCommand.SAVE) {
						openFileDialog();
					} else if (c.id == MenuCommand.OPEN_IN_BROWSER) {
						FBMidlet.openUrl (ai.srcBig);
					}
				} else
				if (type.equals (AttachmentType.PHOTO) || type.equals (AttachmentType.POSTED_PHOTO)) {
					Article ai = (Article) value;
					if (c.id == MenuCommand.SAVE) {
						openFileDialog();
					} else if (c.id == MenuCommand.OPEN_IN_BROWSER) {
						// PhotoListScreen.pickBestUrl chooses which size of the photo to open;
						// saveFile uses the same choice for downloads.
						FBMidlet.openUrl (PhotoListScreen.pickBestUrl (ai));
					} else if (c.id == MenuCommand.COMMENTS) {
						GameScreen gs = GameScreen.getInstance(); 
						gs.setProgressVisible(true);
						VkApiClient.getInstance().getPhotoComments(ai.photoId, ai.ownerId, 10, 0, this);
					}
				}
			} else if (type.equals (AttachmentType.LINK)) {
				Event ai = (Event) value;
				if (c.id == MenuCommand.OPEN_IN_BROWSER) {
					FBMidlet.openUrl (ai.url);
				}
			} else if (type.equals (AttachmentType.POLL)) {
				// Polls do nothing
			} else if (type.equals (AttachmentType.NOTE)) {
				Note ai = (Note) value;
				if (c.id == MenuCommand.OPEN) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					VkApiClient.getInstance().getNoteById (ai.id, ai.ownerId, this);
				} else if (c.id == MenuCommand.COMMENTS) {
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
					VkApiClient.getInstance().getNoteComments (ai.id, ai.ownerId, 10, 0, this);
				}
			} else if (type.equals (AttachmentType.PAGE)) {
				WikiPage ti = (WikiPage) value;
				if (c.id == MenuCommand.OPEN) {
					// selectedItem already equals ti after the payload assignment above; the page
					// is then fetched by pageId and groupId.
					selectedItem = ti;
					WikiPage ti2 = (WikiPage) selectedItem; 
		
					GameScreen gs = GameScreen.getInstance(); 
					gs.setProgressVisible(true);
							
					String oid = ti2.pageId;		
					VkApiClient.getInstance().getPages (oid, null, ti2.groupId, null, "1", this);
				}
			}
		}
	}
	
	/**
	 * Rebuilds the menu on each call from the focused row and, as a side effect, sets selectedItem
	 * for onAction. A row id in 0..items.length-1 is a post, and an id of 100 or more is an
	 * attachment encoded as in reset. Other ids (such as page buttons) add nothing and leave
	 * selectedItem unchanged.
	 */
	public MenuCommand[] getCommands() {	
		clearCommands();
		
		// Both "Add" entries share MenuCommand.ADD; onAction tells audio from video by the
		// attachment's type.
		MenuCommand cAdd = new MenuCommand(Localizer.translate("Add to My Music"), MenuCommand.ADD);
		MenuCommand cAddVideo = new MenuCommand(Localizer.translate("Add to My Videos"), MenuCommand.ADD);
		MenuCommand cLiked = new MenuCommand(Localizer.translate("People Who Liked This"), MenuCommand.PEOPLE_LIKED);
		MenuCommand cOpen = new MenuCommand(Localizer.translate("Open"), MenuCommand.OPEN);
		MenuCommand cSave = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
		MenuCommand cDelete = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
		MenuCommand cUndo = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
		MenuCommand cProfile = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
		
		MenuCommand cLike = new MenuCommand(Localizer.translate("I like"), MenuCommand.LIKE);
		MenuCommand cDislike = new MenuCommand(Localizer.translate("I don`t like"), MenuCommand.DISLIKE);
		
		MenuCommand cInBrowser = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);

		MenuCommand cComments = new MenuCommand(Localizer.translate("Comments"), MenuCommand.COMMENTS);
		MenuCommand cAddComment = new MenuCommand(Localizer.translate("Add Comment"), MenuCommand.ADD_COMMENT);
		
		if (itemList != null && itemList.getFocusedItem() != null) {
			int actionData = itemList.getFocusedItem().id;
			
			if (actionData >= 0 && actionData < items.length) {
				RecordData wi = (RecordData) items[actionData];
				
				// A hidden (deleted) post offers no like, comment or profile commands. Its author
				// or wall owner can still Undo.
				if (!wi.hidden) {
					if (wi.likes != null) {
						// canLike "1" means the user has not liked the post yet, so Like is
						// offered; any other value offers the removal command.
						if (wi.likes.canLike.equals ("1")) {
							addCommand (cLike);
						} else {
							addCommand (cDislike);
						}
					}
					
					addCommand (cLiked);
					
					if (wi.comments != null && wi.comments.detail != null && wi.comments.detail.equals ("1")) {
						addCommand (cAddComment);
					}
					
					addCommand (cComments);
					addCommand (cProfile);
				}
				
				// Delete or Undo is offered only when the current user (mid) wrote the post or
				// owns the wall.
				if (wi.fromId.equals (VkApiClient.getInstance().mid)
						|| wi.ownerId.equals (VkApiClient.getInstance().mid)) {
					if (wi.hidden) {
						addCommand (cUndo);
					} else {
						addCommand (cDelete);
					}
				}
				
				// Stored even for hidden posts, so Undo and the "47"/"48" replies can find the
				// post again.
				selectedItem = wi;
			} else if (actionData >= 100) {
				int wallPostIndex = actionData % 100;
				int attachmentIndex = (actionData / 100) - 1;
				RecordData wi = (RecordData) items[wallPostIndex];
				
				// Attachments
				if (!wi.hidden && wi.attachments != null) {
					AttachmentType at = wi.attachments[attachmentIndex];
					selectedItem = at;
					String type = at.type; 
					Object attachment = at.payload;
				
					if (type != null && attachment != null) {
						
						if (type.equals (AttachmentType.APP)) {
							// Apps do nothing
						} else
						if (type.equals (AttachmentType.AUDIO)) {
							TrackInfo val = (TrackInfo) attachment;
							// An attachment whose id is null or "0" gets no commands. This same
							// check is used for each attachment type below except links, which
							// only need a URL.
							if (val != null && val.audioId != null && !val.audioId.equals ("0")) {
								addCommand (cAdd);
								addCommand (cSave);
								addCommand (cInBrowser);
							}
						} else if (type.equals (AttachmentType.VIDEO)) {
							VideoInfo val = (VideoInfo) attachment;
							if (val != null && val.videoId != null && !val.videoId.equals ("0")) {
								addCommand (cAddVideo);
								addCommand (cComments);
								addCommand (cSave);
								addCommand (cInBrowser);
							}
						} else if (type.equals (AttachmentType.DOC)) {
							DocumentInfo val = (DocumentInfo) attachment;
							if (val != null && val.id != null && !val.id.equals ("0")) {
								addCommand (cSave);
								addCommand (cInBrowser);
							}
						} else if (type.equals (AttachmentType.GRAFFITI) ||
								type.equals (AttachmentType.PHOTO) ||
								type.equals (AttachmentType.POSTED_PHOTO)) {
							// Photos
							if (type.equals (AttachmentType.GRAFFITI)) {
								Graffiti val = (Graffiti) attachment;
								if (val != null && val.graffitiId != null && !val.graffitiId.equals ("0")) {
									addCommand (cSave);
									addCommand (cInBrowser);
								}
							} else
							if (type.equals (AttachmentType.PHOTO) || type.equals (AttachmentType.POSTED_PHOTO)) {
								Article val = (Article) attachment;
								if (val != null && val.photoId != null && !val.photoId.equals ("0")) {
									addCommand (cComments);
									addCommand (cSave);
									addCommand (cInBrowser);
								}
							}
						} else if (type.equals (AttachmentType.LINK)) {
							Event val = (Event) attachment;
							if (val != null && val.url != null) {
								addCommand (cInBrowser);
							}
						} else if (type.equals (AttachmentType.POLL)) {
							// Polls do nothing
						} else if (type.equals (AttachmentType.NOTE)) {
							Note val = (Note) attachment;
							if (val != null && val.id != null && !val.id.equals ("0")) {
								addCommand (cOpen);
								addCommand (cComments);
							}
						} else if (type.equals (AttachmentType.PAGE)) {
							WikiPage val = (WikiPage) attachment;
							if (val != null && val.pageId != null && !val.pageId.equals ("0")) {
								addCommand (cOpen);
							}
						}
					}
				}
			}
		}
		
		return super.getCommands();
	}
	
	public void onPageChanged (int prevPage) {
		// pageCount selects the wall filter: 2 requests "owner" posts and 1 requests "all". Any
		// other value sends no request. prevPage is BaseListScreen's step (0 next, 2 previous,
		// 1 reload), so moving from page 2 to page 3 asks with offset 20.
		if (pageCount == 2) {
			GameScreen gs = GameScreen.getInstance(); 
			gs.setProgressVisible(true);
			
			// A selectable owner is sent as a negative id: title "123" becomes "-123", the same
			// form onAction builds for group ids.
			String ownerId = owner.isSelectable() ? "-" + owner.getTitle() : owner.getTitle();					
			VkApiClient.getInstance().getWall (ownerId, "owner", 10, (page - prevPage) * 10, this);
		} else if (pageCount == 1) {
			GameScreen gs = GameScreen.getInstance(); 
			gs.setProgressVisible(true);
			
			String ownerId = owner.isSelectable() ? "-" + owner.getTitle() : owner.getTitle();					
			VkApiClient.getInstance().getWall (ownerId, "all", 10, (page - prevPage) * 10, this);
		}
	}
	
	/**
	 * Always reports the selection as handled. If BaseListScreen did not act on the row, the
	 * context menu opens at the row's position so getCommands and onAction take over.
	 */
	public boolean accept(ListItem focusedItem) {
		// Open the menu if the base class did not handle the selection
		if (super.accept(focusedItem) == false) {			
			GameScreen gs = GameScreen.getInstance(); 
			gs.openMenu (focusedItem.x, focusedItem.y);
		}
		return true;
	}
	
	public void onShow() {
		// Cancels any queued requests that report to this screen.
		NetworkThread.getInstance().cancelRequests(this);
	}
	
	/**
	 * Restores this screen's title with the page counter, its soft-key labels and the progress
	 * indicator. Then loadPendingLinks runs.
	 */
	public void onHide() {
		GameScreen gs = GameScreen.getInstance();
		title = Localizer.translate("Wall"); 
		gs.setTitle (withPagination (title, 10));
		
		// Consumes the flag set by saveFile once: the first call after a download starts leaves
		// the progress indicator on, and later calls turn it off again.
		if (skipRefresh == true) {
			skipRefresh = false;
		} else {
			gs.setProgressVisible (false);
		}
		
		gs.setLabels (Localizer.translate("Reload"), Localizer.translate("Back"));
		
		loadPendingLinks();
	}
	
	/**
	 * Redraws the row of the post held in selectedItem after a delete or restore. It finds the
	 * post by identity in items and then the row by that index. A deleted post shows a centered
	 * "DELETED" with no icons; a restored one gets its caption back.
	 */
	private void refreshSelectedItem() {
		if (items == null || selectedItem == null || itemList == null) {
			return;
		}
		
		for (int i = 0; i < items.length; ++i) {
			if (items[i] == selectedItem) {
				ListItem li = itemList.findChildByType(i);
				if (li != null && li instanceof VideoItemView) {
					VideoItemView ivi = (VideoItemView) li;
					if (((RecordData) selectedItem).hidden) {
						ivi.rightLabel.text = Localizer.translate("DELETED");
						ivi.rightLabel.align = 1;
						ivi.showIcons = false;
					} else {
						ivi.rightLabel.text = itemCaption(i);
						ivi.rightLabel.align = 0;
						ivi.showIcons = true;
					}
					ivi.layout();
					ivi.updateContent();
					itemList.onInit();
				}
				break;
			}
		}
	}
	
	/**
	 * Opens the file browser with this screen as selector, so the chosen folder arrives through
	 * onAction(Object, int) with id 32. When an earlier save left a folder in pendingFileName, the
	 * browser starts there.
	 */
	private void openFileDialog() {
		FileBrowserForm dialog = new FileBrowserForm();
		dialog.mode = 0;
		dialog.selector = this;
		
		if (pendingFileName != null) {
			dialog.path = pendingFileName;
			dialog.loadEntries();
		}
		
		ScreenStack.push (dialog, true);
	}
	
	/**
	 * Handles API replies by operation tag, most of which open a follow-up screen built from
	 * selectedItem or refresh the focused row. Tags that match no branch only hide the progress
	 * indicator.
	 */
	public void onData(String op, byte[] data) {
		if (op.equals ("45")) {
			// Wall page reply: a fresh WallScreen gets the parsed posts, users, groups and total,
			// keeps targetPage, pageOffset as its filter mode and the same owner. It is navigated
			// to with the page difference, for example targetPage 3 from page 2 gives a step of 1.
			Hashtable response = VkResponseParser.parseWallPostsData (new String (data));
			
			WallScreen si = new WallScreen();
						
			si.page = targetPage;
			si.pageCount = pageOffset;
			si.owner = owner;
			
			if (response != null) {
				si.items = (RecordData[]) response.get ("data");
				si.users = (User[]) response.get ("users");
				si.groups = (GroupInfo[]) response.get ("groups");
				try {
					// A missing or non-numeric count leaves totalItems at the new screen's
					// default, and reset then falls back to the full-page test.
					si.totalItems = Long.parseLong ((String) response.get ("count"));
				} catch (Exception e) { }				
			}
			
			ScreenStack.navigateTo (si, targetPage - page, true);
		} else if (op.equals("51")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("Your comment has been added"), 0, this);
				
			if (selectedItem != null && selectedItem instanceof RecordData) {
				RecordData wi = (RecordData) selectedItem;
				
				// Update local comment count
				if (wi.comments != null) {
					// A non-numeric label counts as 0, so "4" becomes "5" and an unreadable label
					// becomes "1".
					int count = 0;
					try {
						count = Integer.parseInt (wi.comments.label);
					} catch (Exception ex) { }
					count ++;
					wi.comments.label = "" + count;
				}
				
				// Update label
				if (itemList != null && itemList.getFocusedItem() != null) {
					int focusedItem = itemList.getFocusedItem().id;						
					// Only a post row (id inside items) is updated; an attachment row keeps its
					// text.
					if (focusedItem >= 0 && focusedItem < items.length) {
						VideoItemView ivi = (VideoItemView) itemList.getFocusedItem();
						ivi.leftText = commentCount (wi);
						ivi.updateContent();
					}	
				}
			}
		} else if (op == "REQUEST_GET_LIKES") {
			// Likers screen for the post kept in selectedItem, so this assumes selectedItem is
			// still a RecordData.
			LikesList si = new LikesList();
			si.page = 1;
			
			RecordData wi = (RecordData) selectedItem;
						
			si.target = new LikesInfo();
			si.target.type = "post";
			si.target.ownerId = wi.ownerId;
			si.target.itemId = wi.postId;

			Hashtable table = VkResponseParser.parseLikesData (new String (data));
			if (table != null) {				
				si.users = (User[]) table.get ("users");
				
				try {
					si.totalItems = Long.parseLong ((String) table.get ("count"));
				} catch (Exception e) { }
			}
			
			ScreenStack.push (si, true);
		} else if (op.equals ("50")) {
			Hashtable result = VkResponseParser.parsePostCommentsData(new String (data));
			CommentsScreen si = new CommentsScreen();
			si.owner = (RecordData) selectedItem;
			if (result != null) {
				si.items = (WallComment[]) result.get("data");
				si.users = (User[]) result.get ("users");
				try {
					si.totalItems = Long.parseLong ((String) result.get ("count"));
				} catch (Exception e) { }
			}
			ScreenStack.push(si, true);
		} else if (op == "54" || op == "REQUEST_WALL_DELETE_LIKE") {
			RecordData wi = null;
			if (selectedItem != null) {
				if (selectedItem instanceof RecordData) {
					wi = (RecordData) selectedItem;
				}
			}
			
			if (wi != null && wi.likes != null) {
				if (op == "54") {					
					wi.likes.canLike = "0";
				} else {
					wi.likes.canLike = "1";
				}
				wi.likes.count = VkResponseParser.parseLikesCount (new String (data));
				
				if (itemList != null && itemList.getFocusedItem() != null) {
					int focusedItem = itemList.getFocusedItem().id;						
					if (focusedItem >= 0 && focusedItem < items.length) {
						VideoItemView ivi = (VideoItemView) itemList.getFocusedItem();
						ivi.rightText = likeCount (wi);
						ivi.updateContent();
					}	
				}
			}
			
			GameScreen.getInstance().setProgressVisible(false);
		} else if (op.equals ("47")) {
			RecordData wi = null;
			if (selectedItem != null) {
				if (selectedItem instanceof RecordData) {
					wi = (RecordData) selectedItem;
				}
			}
			
			// The post is marked deleted only when the reply reports success, then its row is
			// redrawn; "48" below restores it the same way.
			if (VkResponseParser.isResponseSuccess (new String (data)) && wi != null) {
				wi.hidden = true;
				refreshSelectedItem();
			}
			
			GameScreen.getInstance().setProgressVisible(false);
		} else if (op.equals ("48")) {	
			RecordData wi = null;
			if (selectedItem != null) {
				if (selectedItem instanceof RecordData) {
					wi = (RecordData) selectedItem;
				}
			}
			
			if (VkResponseParser.isResponseSuccess (new String (data)) && wi != null) {
				wi.hidden = false;
				refreshSelectedItem();
			}
			
			GameScreen.getInstance().setProgressVisible(false);
		} else
		if (op.equals ("18")) {			
			GameScreen.getInstance().showNewScreen(Localizer.translate("Audio file has been added"), 0, null);
		}
		else if (op.equals ("14")) {
			GameScreen.getInstance().setProgressVisible(false);
			
			TrackInfo[] audio = VkResponseParser.parseAudioArray(new String(data));
			if (audio != null && audio.length > 0) {
				// Only the first track of the reply is used, and lastAction decides between
				// opening it and saving it.
				TrackInfo wi = audio[0];
				if (lastAction == MenuCommand.OPEN_IN_BROWSER) {
					FBMidlet.openUrl(wi.url);
				} else
				if (lastAction == MenuCommand.SAVE) {
					// The resolved track replaces selectedItem so saveFile reads its url and
					// file name.
					selectedItem = wi;
					openFileDialog();
				}
			}
		} else if (op.equals("REQUEST_ADD_VIDEO")) {			
			GameScreen.getInstance().showNewScreen(Localizer.translate("Video file has been added"), 0, null);
		} else if (op.equals("REQUEST_GET_VIDEO_COMMENTS")) {
			Hashtable result = VkResponseParser.parseCommentsData (new String (data));
			VideoCommentsScreen si = new VideoCommentsScreen();
			si.video = (VideoInfo) selectedItem;
			
			if (result != null) {
				si.items = (MediaComment[]) result.get("data");
				si.users = (User[]) result.get ("users");
				try {
					si.totalItems = Long.parseLong ((String) result.get("count"));
				} catch (Exception e) { }				
			}
			ScreenStack.push(si, true);
		} else if (op.equals ("REQUEST_GET_VIDEO")) {
			GameScreen.getInstance().setProgressVisible(false);
			
			// Without a pending open or save, the video reply is ignored apart from hiding the
			// progress indicator.
			if (lastAction == MenuCommand.OPEN_IN_BROWSER || lastAction == MenuCommand.SAVE) {
				VideoInfo[] audio = VkResponseParser.parseVideoArray(new String(data));
				if (audio != null && audio.length > 0) {
					VideoInfo wi = audio[0];
					if (lastAction == MenuCommand.OPEN_IN_BROWSER) {
						FBMidlet.openUrl(wi.playerUrl);
					} else
					if (lastAction == MenuCommand.SAVE) {
						openVideo (wi);
					}
				}
			}
		} else if (op == "37") {
			Hashtable result = VkResponseParser.parseCommentsData(new String (data));
			PhotoCommentsScreen si = new PhotoCommentsScreen();
			si.photoRef = (Article) selectedItem;
			// The photo's bitmap already in this screen's cache, keyed by photo id, is copied into
			// the comments screen so it need not be loaded again.
			if (imageCache.get (si.photoRef.photoId) != null) {
				si.imageCache.put (si.photoRef.photoId, imageCache.get (si.photoRef.photoId));
			}
			
			if (result != null) {
				si.items = (MediaComment[]) result.get("data");
				si.users = (User[]) result.get ("users");
				try {
					si.totalItems = Long.parseLong ((String) result.get("count"));
				} catch (Exception e) { }				
			}
			
			ScreenStack.push(si, true);
		} else if (op.equals("REQUEST_SAVE_FILE")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"), 0, null);
		} else if (op.equals("23")) {
			Hashtable tab = VkResponseParser.parseNoteData (new String (data));
			NoteScreen ns = new NoteScreen();
			if (tab != null) {
				ns.note = (Note) tab.get ("data");
				ns.user = (User) tab.get ("users");
			}
			ScreenStack.push (ns, true);
		} else if (op.equals("28")) {
			NoteCommentsForm li = new NoteCommentsForm();
			li.target = (Note) selectedItem;
						
			Hashtable result = VkResponseParser.parseNoteCommentsData(new String (data));
			if (result != null) {
				li.items = (Comment[]) result.get("data");
				li.users = (User[]) result.get ("users");
				try {
					li.totalItems = Long.parseLong ((String) result.get("count"));
				} catch (Exception e) { }
			}
			ScreenStack.push (li, true);
		} else if (op.equals("REQUEST_GET_PAGES")) {
			WikiPage ti = VkResponseParser.parsePage(new String (data));
			WikiPageScreen si = new WikiPageScreen();
			si.wikiPage = ti;
			ScreenStack.push(si, true);
		} else if (op.equals("REQUEST_GET_PROFILES_FULL")) {
			User user = VkResponseParser.parseUserFullInfo(new String (data));
			
			GameScreen.getInstance().setProgressVisible(false);
			if (user != null) {
				ProfileScreen si = new ProfileScreen(user);
				ScreenStack.push(si, true);
			}
		} else if (op.equals("REQUEST_GET_GROUPS_BY_ID")) {
			GroupInfo[] atab = VkResponseParser.parseGroupsArray(new String (data));
			
			GameScreen.getInstance().setProgressVisible(false);
			if (atab != null && atab.length > 0) {
				GroupInfo group = atab[0];
				
				MainMenu si = new MainMenu();
				si.currentGroup = group;
				ScreenStack.push(si, true);
			}
		} else {
			GameScreen.getInstance().setProgressVisible(false);
		}
	}
	
	/**
	 * Callback from the file browser opened by openFileDialog; id 32 carries the chosen folder as
	 * a UserInfo.
	 */
	public void onAction(Object owner, int id) {
		if (id == 32) {
			saveFile ((UserInfo) owner, 0);
		}
	}

	public boolean handlesCommand(int id) {
		if (id == 32) {
			return true;
		}
		return false;
	}
	
	/**
	 * Starts the download of selectedItem into the folder in wi.photoUrl. The remembered folder
	 * comes from photoUrl when wi.online is true and from status otherwise. The target file is
	 * photoUrl plus a name built per type: for a photo with ownerId "5" and photoId "7", it is
	 * photoUrl + "5_7." + the extension of its URL. wi.photoUrl is then overwritten with that full
	 * path and wi is passed to downloadFile.
	 */
	public void saveFile(UserInfo wi, int op) {
		if (wi.online) {
			pendingFileName = wi.photoUrl;
		} else {
			pendingFileName = wi.status;
		}	
		
		if (selectedItem != null) {
			String path = null, uri = null;	

			if (selectedItem instanceof TrackInfo) {
				TrackInfo ai = (TrackInfo) selectedItem;
				uri = ai.url;				
				path = wi.photoUrl + ai.getFileName(); 
			} else if (selectedItem instanceof DocumentInfo) {
				DocumentInfo ai = (DocumentInfo) selectedItem;
				uri = ai.url;				
				path = wi.photoUrl + ai.getBaseName() + "." + ai.ext; 
			} else if (selectedItem instanceof Graffiti) {
				Graffiti ai = (Graffiti) selectedItem;
				uri = ai.srcBig;
				path = wi.photoUrl + ai.graffitiId + "." + Theme.getExtension(uri);
			} else if (selectedItem instanceof Article) {
				Article ai = (Article) selectedItem;
				uri = PhotoListScreen.pickBestUrl (ai);				
				path = wi.photoUrl + ai.ownerId + "_" + ai.photoId + "." + Theme.getExtension(uri); 
			}			 
			
			// If selectedItem is none of the four types, nothing is downloaded and skipRefresh
			// stays false.
			if (uri != null && path != null) {
				wi.photoUrl = path;
				
				GameScreen gs = GameScreen.getInstance(); 
				gs.setProgressVisible(true);
				VkApiClient.getInstance().downloadFile (uri, wi, this);
				
				skipRefresh = true;
			}
		}
	}
	
	/**
	 * A failed player-page fetch still opens the stream chooser, with no video or streams set;
	 * other failures go to BaseListScreen.
	 */
	public void onFailure(HttpTask t, NamedValue e) {
		GameScreen.getInstance().setProgressVisible(false);
		if (t.taskId == videoPageRequest) {
			VideoFileChooser chooser = new VideoFileChooser();
			ScreenStack.push(chooser, true);			
		} else {		
			super.onFailure(t, e);
		}
	}
	
	/**
	 * Player page from openVideo: a page containing "youtube" opens an empty chooser; any other
	 * page is scanned by VideoStreamParser, and its streams are listed for the video kept in
	 * selectedItem.
	 */
	public void onData(HttpTask t, byte [] data) {
		GameScreen.getInstance().setProgressVisible(false);
		if (t.taskId == videoPageRequest) {
			String content = new String (data); 
			
			// Check for youtube videos
			if (content.indexOf ("youtube") != -1) {
				VideoFileChooser chooser = new VideoFileChooser();
				ScreenStack.push(chooser, true);			
			} else {
				VideoFileChooser chooser = new VideoFileChooser();
				VideoStreamParser parser = new VideoStreamParser (content);
				chooser.video = (VideoInfo) selectedItem;
				chooser.items = parser.getStreams();
				ScreenStack.push(chooser, true);			
			}
		} else {		
			super.onData(t, data);
		}
	}
	
	/**
	 * For document links, reads the response headers instead of retrying: up to 100 keys are
	 * scanned until the first null one, and the first key matching "location" in any letter case
	 * has its value opened in the browser. Header errors are swallowed, and false is returned so
	 * the request ends there; other tasks use BaseListScreen's rule.
	 */
	public boolean shouldRetry(HttpTask t, HttpConnection connection) {		
		if (t.taskId.equals ("REQUEST_PROCESS_DOCUMENT_LINK")) {
			GameScreen.getInstance().setProgressVisible (false);			
			
			try {
				for (int i = 0; i < 100; ++i) {
					String key = connection.getHeaderFieldKey (i);
					if (key == null) {
						break;
					} else
					if (key.toLowerCase().equals ("location")) {
						String location = connection.getHeaderField (i);
						FBMidlet.openUrl (location);
						break;
					}	
				}
			} catch (Exception e) {
				// Ignore exceptions
			}
			
			return false;
		}
		return super.shouldRetry (t, connection);
	}	
}

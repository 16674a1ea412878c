/*
 * Shows a news feed as a list screen in which each feed entry becomes a row with comment and like
 * counts, followed by up to three photo cells and one view per supported attachment. getCommands
 * builds the menu for the focused row and stores the matching feed item, attachment or photo in
 * selectedItem. onAction reads selectedItem back, shows progress, and then sends an API request,
 * opens a URL or opens a file browser. onData routes each response by request id to a follow-up
 * screen or to an in-place update of the focused row. pendingAction carries a Save or Open in
 * Browser choice across a lookup request, and loadingMore makes the next feed response merge into
 * this list instead of opening a new screen.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Receives API replies through ResponseListener callbacks keyed by request id, and menu and
 * file-browser choices through ActionListener; items holds FeedItem objects, and list item ids map
 * back into that array.
 */
public final class NewsFeedScreen extends BaseListScreen implements ResponseListener, ActionListener
{
	/**
	 * Passed to every getNewsfeed call and copied onto the screen opened for a newly loaded page.
	 */
	public String ownerId;

	/**
	 * onData and onFailure compare taskId with this field using ==. Every video page HttpTask
	 * must be created with this same String reference.
	 */
	private String videoRequestName;

	/**
	 * Holds the chosen command id (SAVE or OPEN_IN_BROWSER) while an audio or video lookup runs,
	 * so the "14" and "REQUEST_GET_VIDEO" handlers know what to do with the result; -1 means
	 * nothing has been chosen yet.
	 */
	private int pendingAction;

	/**
	 * Set by onPageChanged for direction 2 and cleared by the next "59" response, which then adds
	 * its rows to this screen instead of opening a new one.
	 */
	private boolean loadingMore;

	/**
	 * Set once a download has been queued; the next onHide clears it and leaves the progress
	 * indicator showing that one time.
	 */
	private boolean uploadPending;

	/**
	 * Folder picked in the file browser last time; openCommentBox reopens the browser there.
	 */
	private String savedFilePath;

	public NewsFeedScreen()
	{
		this.videoRequestName = "REQUEST_GET_VIDEO_PAGE";

		this.pendingAction = -1;

		this.loadingMore = false;

		this.uploadPending = false;
	}

	/**
	 * Uses the user label when findUser resolves sourceId, otherwise the group label for that id.
	 */
	private String getItemTitle(int index)
	{
		String id = ((FeedItem)this.items[index]).sourceId;

		String title = "" + ((findUser(id) != null) ?
				(getUserLabel(id)) :
				(getGroupLabel(id)));

		return title;
	}

	/**
	 * Row text is the formatted date, followed by a newline and the post text with HTML removed
	 * when there is text; with no text only the date is shown.
	 */
	private String getPostText(int index)
	{
		String postText = HtmlParser.stripHtml(((FeedItem)this.items[index]).text);
		String date = DateUtil.formatDateTime(((FeedItem)this.items[index]).date);
		date += (postText != null) ? "\n" + postText : "";

		return date;
	}

	/**
	 * Date line, plus a localized "New photos count" line only when photosCount is not null.
	 */
	private String getPhotosText(int index)
	{
		String photos = ((FeedItem)this.items[index]).photosCount;
		String date = DateUtil.formatDateTime(((FeedItem)this.items[index]).date);
		date += (photos != null) ?
				("\n" + Localizer.translate("New photos count") + ": " + photos) :
			    "";

		return date;
	}

	/**
	 * Same layout as getPhotosText, built from friendsCount.
	 */
	private String getFriendsText(int index)
	{
		String friends = ((FeedItem)this.items[index]).friendsCount;
		String date = DateUtil.formatDateTime(((FeedItem)this.items[index]).date);
		date += (friends != null) ?
				("\n" + Localizer.translate("New friends count") + ": " + friends) :
			    "";

		return date;
	}

	/**
	 * Same layout as getPhotosText, built from photoTagsCount.
	 */
	private String getPhotoTagsText(int index)
	{
		String tags = ((FeedItem)this.items[index]).photoTagsCount;
		String date = DateUtil.formatDateTime(((FeedItem)this.items[index]).date);
		date += (tags != null) ?
				("\n" + Localizer.translate("New photo tags count") + ": " + tags) :
			    "";

		return date;
	}

	/**
	 * Only "post" items carry counts; any other type or a null item gives "0". toPost supplies the
	 * RecordData that the overload below reads.
	 */
	private String getLikeCount(FeedItem post)
	{
		String res = "0";
		if (post != null && post.type.equals("post"))
		{
			res = getLikeCount(post.toPost());
		}

		return res;
	}

	/**
	 * Reads likes.count; returns "0" when the record or its likes block is missing.
	 */
	private String getLikeCount(RecordData counts)
	{
		String res = "0";
		if (counts != null && counts.likes != null)
		{
			res = counts.likes.count;
		}

		return res;
	}

	/**
	 * Same rule as getLikeCount: non-posts give "0".
	 */
	private String getCommentCount(FeedItem post)
	{
		String res = "0";
		if (post != null && post.type.equals("post"))
		{
			res = getCommentCount(post.toPost());
		}

		return res;
	}

	/**
	 * The comment count is taken from comments.label, the field that the "51" handler increments.
	 */
	private String getCommentCount(RecordData counts)
	{
		String res = "0";
		if (counts != null && counts.comments != null)
		{
			res = counts.comments.label;
		}

		return res;
	}

	/**
	 * Rebuilds the whole list from items on every call, after super.reset, and places a new
	 * VerticalScrollView over the display's clip area.
	 */
	public final void reset()
	{
		super.reset();

		GameScreen display = GameScreen.getInstance();
		int[] clip = display.getClipArea();

		Vector array = new Vector();
		WrappedTextItem headerTitle = DialogFactory.createHeader(Localizer.translate("Last News"));
		array.addElement(headerTitle);

		if (this.items != null)
		{
			for (int i = 0; i < this.items.length; i++)
			{
				FeedItem item = ((FeedItem)this.items[i]);
				String label = "";
				boolean isPost = false;
				// post and photo are exclusive, while photo_tag and friend are checked separately;
				// any other type gets an empty label, and only posts get the count icons.
				if (item.type.equals("post"))
				{
					label = getPostText(i);
					isPost = true;
				}
				else if (item.type.equals("photo"))
				{
					label = getPhotosText(i);
				}

				if (item.type.equals("photo_tag"))
				{
					label = getPhotoTagsText(i);
				}
				if (item.type.equals("friend"))
				{
					label = getFriendsText(i);
				}

				// The row id is the feed index i, which getCommands and the like and comment
				// handlers use to tell a feed row (0 to items.length - 1) from a sub-cell (100 or
				// more).
				VideoItemView itemView = DialogFactory.createVideoItemView(getItemTitle(i), label, getCommentCount(item), getLikeCount(item), i, this);
				itemView.showIcons = isPost;
				itemView.layout();
				itemView.updateContent();

				array.addElement(itemView);

				// Photo cells come from photos when that array is set and from photoTags
				// otherwise.
				if ((item.type.equals("photo") && item.photos != null) ||
				    (item.type.equals("photo_tag") && item.photoTags != null))
				{
					Article photos[] = null;
					int pageSize = 3;

					if (item.photos != null)
					{
						photos = item.photos;
					}
					else
					{
						photos = item.photoTags;
					}
					if (photos != null)
					{
						// Caps the cells at three: five photos give cells for j = 0..2, and two
						// photos give cells for j = 0..1.
						pageSize = Math.min(pageSize, photos.length);
						for (int j = 0; j < pageSize; j++)
						{
							// cells below a feed item are indexed as 100 * (sub-index + 1) + feed index
							int index = 100 * (j+1) + i;
							// Example: the second photo (j = 1) of feed entry 4 gets id 204. The
							// photo id becomes the imageCache key.
							addPhotoCell(photos[j].photoId, photos[j].srcBig, photos[j].src, index, array);
						}
					}
				}

				if (item.attachments != null)
				{
					// Attachments use the same id encoding with j as the attachment position, so
					// getCommands can decode an id straight back to item.attachments[j]. An
					// attachment with a null type or payload, or an unlisted type, adds no view.
					for (int j = 0; j < item.attachments.length; j++)
					{
						int index = 100 * (j+1) + i;
						AttachmentType att = item.attachments[j];
						String attachType = att.type;
						Object attachData = att.payload;

						if (attachType != null && attachData != null)
						{
							if (attachType.equals(AttachmentType.APP))
							{
								AppInfo app = (AppInfo)attachData;
								TwoPartItem appView = DialogFactory.createImageButton(HtmlParser.stripHtml(app.name), Icons.getIcon(Icons.APP_ICON, false), index, this);
								array.addElement(appView);
							}
							else if (attachType.equals(AttachmentType.AUDIO))
							{
								TrackInfo audio = (TrackInfo)attachData;
								TwoPartItem audioView = DialogFactory.createTwoPartItem(audio.getDisplayTitle(), audio.getDurationText(), Icons.getIcon(Icons.AUDIO_ICON, false), index, this);
								array.addElement(audioView);
							}
							else if (attachType.equals(AttachmentType.VIDEO))
							{
								VideoInfo video = (VideoInfo)attachData;
								TwoPartItem videoView = DialogFactory.createTwoPartItem(video.getDisplayTitle(), video.getDurationText(), Icons.getIcon(Icons.VIDEO_ICON, false), index, this);
								array.addElement(videoView);
							}
							else if (attachType.equals(AttachmentType.DOC))
							{
								DocumentInfo doc = (DocumentInfo)attachData;
								TwoPartItem docView = DialogFactory.createTwoPartItem(doc.getDisplayTitle(), doc.getSizeLine(), Icons.getIcon(Icons.DOC_ICON, false), index, this);
								array.addElement(docView);
							}
							else if ((attachType.equals(AttachmentType.GRAFFITI) ||
									  attachType.equals(AttachmentType.PHOTO) ||
									  attachType.equals(AttachmentType.POSTED_PHOTO)) && j < 3)
							{
								String previewUrl = "";
								String fullUrl = "";
								String key = "";

								// For both graffiti and photos, the id goes in as the cache key,
								// src as the third argument and srcBig as the second.
								if (attachType.equals(AttachmentType.GRAFFITI))
								{
									Graffiti graffiti = (Graffiti)attachData;
									previewUrl = graffiti.graffitiId;
									key = graffiti.src;
									fullUrl = graffiti.srcBig;
								}
								else if (attachType.equals(AttachmentType.PHOTO) ||
										 attachType.equals(AttachmentType.POSTED_PHOTO))
								{
									Article photo = (Article)attachData;
									previewUrl = photo.photoId;
									key = photo.src;
									fullUrl = photo.srcBig;
								}

								addPhotoCell(previewUrl, fullUrl, key, index, array);
							}
							else if (attachType.equals(AttachmentType.LINK))
							{
								Event link = (Event)attachData;
								TwoPartItem linkView = DialogFactory.createTwoPartItem(HtmlParser.stripHtml(link.title), HtmlParser.stripHtml(link.description), Icons.getIcon(Icons.LINK_ICON, false), index, this);
								array.addElement(linkView);
							}
							else if (attachType.equals(AttachmentType.POLL))
							{
								TextHolder poll = (TextHolder)attachData;
								TwoPartItem pollView = DialogFactory.createImageButton(HtmlParser.stripHtml(poll.text), Icons.getIcon(Icons.POLL_ICON, false), index, this);
								array.addElement(pollView);
							}
							else if (attachType.equals(AttachmentType.NOTE))
							{
								Note note = (Note)attachData;
								// Note rows show the fixed text "0" as their second line.
								TwoPartItem noteView = DialogFactory.createTwoPartItem(note.getTitle(), "0", Icons.getIcon(Icons.NOTE_ICON, false), index, this);
								array.addElement(noteView);
							}
							else if (attachType.equals(AttachmentType.PAGE))
							{
								WikiPage page = (WikiPage)attachData;
								TwoPartItem pageView = DialogFactory.createImageButton(HtmlParser.stripHtml(page.getDisplayTitle()), Icons.getIcon(Icons.NOTE_ICON, false), index, this);
								array.addElement(pageView);
							}
						}
					}
				}
			}
		}
		else
		{
			array.addElement(DialogFactory.createCaption(Localizer.translate("No News")));
		}

		// Copies the collected views into the ListItem array that the scroll view needs.
		if (array.size() > 0)
		{
			ListItem[] newItems = new ListItem[array.size()];
			array.copyInto(newItems);

			this.itemList = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, 0, true, 1, newItems);
			this.addChild(this.itemList);
		}
	}

	/**
	 * Creates a 154 by 104 image cell. detailText holds the first argument and is the imageCache
	 * lookup key, secondaryText holds the second and primaryText the third. A cached image is
	 * shown right away; otherwise the cell is set to animate.
	 */
	private void addPhotoCell(String previewUrl, String fullUrl, String key, int index, Vector array)
	{
		ImageItem photoView = new ImageItem(0, 0, 0, 0, null);
		photoView.detailText = previewUrl;
		photoView.secondaryText = fullUrl;
		photoView.primaryText = key;
		photoView.id = index;
		photoView.listener = this;
		photoView.setSize(154, 104);
		Image img = (Image)this.imageCache.get(photoView.detailText);
		if (img != null)
		{
			photoView.image = img;
			photoView.updateSize();
		}
		else
		{
			photoView.setAnimated(true);
		}
		photoView.refresh();
		array.addElement(photoView);
	}

	/**
	 * Fetches the video's player page. The reply comes back through onData(HttpTask, byte[]) or
	 * onFailure, both of which match it on videoRequestName.
	 */
	private void requestVideoUrl(VideoInfo selectedVideo)
	{
		GameScreen display = GameScreen.getInstance();
		display.setProgressVisible(true);

		HttpRequest httpRequest = new HttpRequest();
		httpRequest.method = "GET";
		httpRequest.url = selectedVideo.playerUrl;

		// Stored so that onData can cast selectedItem back to VideoInfo when it hands the video to
		// the chooser.
		this.selectedItem = selectedVideo;

		HttpTask httpTask = new HttpTask(httpRequest, this, this.videoRequestName);
		NetworkThread.getInstance().addJob(httpTask);
	}

	/**
	 * Dispatches on what getCommands last put in selectedItem: a FeedItem, an AttachmentType
	 * (replaced by its payload below) or an Article from a photo cell. Each action that starts a
	 * request first shows the progress indicator.
	 */
	public final void onAction(MenuCommand cmd)
	{
		// PROFILE is checked before the post commands, so it works for a feed item of any type.
		// hasGroup decides between a group lookup and a full user profile.
		if (this.selectedItem != null && this.selectedItem instanceof FeedItem &&
			cmd.id == MenuCommand.PROFILE)
		{
			FeedItem item = ((FeedItem)this.selectedItem);

			if (this.hasGroup(item.sourceId))
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().getGroupsById(item.sourceId, this);
			}
			else
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().getFullProfiles(item.sourceId, this);
			}

			return;
		}

		if (this.selectedItem != null && this.selectedItem instanceof FeedItem &&
			((FeedItem)this.selectedItem).type.equals("post"))
		{
			FeedItem post = ((FeedItem)this.selectedItem);
			// The post record supplies the ownerId and postId that every request below uses.
			RecordData counts = post.toPost();
			if (cmd.id == MenuCommand.PEOPLE_LIKED)
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().getLikes(counts.ownerId, "post", counts.postId, null, 0, 10, this);

				return;
			}

			if (cmd.id == MenuCommand.COMMENTS)
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().getWallComments(counts.postId, counts.ownerId, false, 10, 0, this);

				return;
			}

			if (cmd.id == MenuCommand.ADD_COMMENT)
			{
				// Comment entry uses a NoteComposer given the post record and this screen as its
				// listener.
				NoteComposer nc = new NoteComposer();
				nc.type = 7;
				nc.video = counts;
				nc.listener = this;

				ScreenStack.push(nc, true);

				return;
			}

			if (cmd.id == MenuCommand.LIKE)
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().addWallLike(counts.ownerId, counts.postId, false, this);

				return;
			}

			if (cmd.id == MenuCommand.DISLIKE)
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().deleteWallLike(counts.ownerId, counts.postId, this);

				return;
			}

			if (cmd.id == MenuCommand.DELETE)
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().deleteWallPost(counts.ownerId, counts.postId, this);

				return;
			}

			if (cmd.id == MenuCommand.UNDO)
			{
				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().restoreWallPost(counts.ownerId, counts.postId, this);

				return;
			}
		}
		else if (this.selectedItem != null && this.selectedItem instanceof FeedItem &&
				((FeedItem)this.selectedItem).type.equals("friend") &&
				((FeedItem)this.selectedItem).friends != null)
		{
			FeedItem item = ((FeedItem)this.selectedItem);
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getProfiles(BaseListScreen.paginate(item.getUrls(), 1, 10), "first_name,last_name,uid,online", null, this);

			return;
		}
		else if (this.selectedItem != null && this.selectedItem instanceof AttachmentType)
		{
			AttachmentType att = (AttachmentType)this.selectedItem;
			String attachType = att.type;
			Object attachData = att.payload;
			// From here on, selectedItem holds the attachment payload rather than the AttachmentType.
			// The response handlers cast it to Video, Photo or Note. uploadSelectedFile tests it
			// with instanceof. This happens for every command, including ones that end without a
			// request.
			this.selectedItem = attachData;

			// APP attachments, and those with a missing type or payload, have no actions.
			if (attachType != null && attachData != null && !attachType.equals(AttachmentType.APP))
			{
				if (attachType.equals(AttachmentType.AUDIO))
				{
					TrackInfo audio = (TrackInfo)attachData;
					if (cmd.id == MenuCommand.SAVE || cmd.id == MenuCommand.OPEN_IN_BROWSER)
					{
						pendingAction = cmd.id;
						// Group owners need a leading minus in the full id: a group owner "123"
						// with audio "45" becomes "-123_45". An owner id that already starts with
						// "-" is left as it is.
						String ownerIdWithUnderscore = audio.ownerId;
						if (this.hasGroup(ownerIdWithUnderscore) && !ownerIdWithUnderscore.startsWith("-"))
						{
							ownerIdWithUnderscore = "-" + ownerIdWithUnderscore;
						}
						GameScreen display = GameScreen.getInstance();
						display.setProgressVisible(true);
						VkApiClient.getInstance().getAudioById(ownerIdWithUnderscore + "_" + audio.audioId, this);

						return;
					}
					else if (cmd.id == MenuCommand.ADD)
					{
						GameScreen.getInstance().setProgressVisible(true);

						VkApiClient.getInstance().addAudio(audio.audioId, audio.ownerId, null, this);

						return;
					}
				}
				else if (attachType.equals(AttachmentType.VIDEO))
				{
					VideoInfo selectedVideo = (VideoInfo)attachData;

					if (cmd.id == MenuCommand.SAVE || cmd.id == MenuCommand.OPEN_IN_BROWSER)
					{
						// Without a playerUrl, the video record is fetched first, and
						// pendingAction lets the "REQUEST_GET_VIDEO" handler carry on with the
						// same command.
						if (selectedVideo.playerUrl == null)
						{
							GameScreen.getInstance().setProgressVisible(true);

							String ownerIdWithUnderscore = selectedVideo.ownerId;
							if (this.hasGroup(ownerIdWithUnderscore) && !ownerIdWithUnderscore.startsWith("-"))
							{
								ownerIdWithUnderscore = "-" + ownerIdWithUnderscore;
							}

							VkApiClient.getInstance().getVideos(ownerIdWithUnderscore + "_" + selectedVideo.videoId, null, null, "130", 1, 0, this);

							pendingAction = cmd.id;

							return;
						}
						else
						{
							// With a playerUrl, the browser opens it directly, or Save fetches the
							// player page to list its streams.
							if (cmd.id == MenuCommand.OPEN_IN_BROWSER)
							{
								FBMidlet.openUrl(selectedVideo.playerUrl);

								return;
							}
							else if (cmd.id == MenuCommand.SAVE)
							{
								requestVideoUrl(selectedVideo);

								return;
							}
						}
					}
					else if (cmd.id == MenuCommand.COMMENTS)
					{
						GameScreen.getInstance().setProgressVisible(true);

						VkApiClient.getInstance().getVideoComments(selectedVideo.videoId, selectedVideo.ownerId, 10, 0, this);

						return;
					}
					else if (cmd.id == MenuCommand.ADD)
					{
						GameScreen.getInstance().setProgressVisible(true);

						VkApiClient.getInstance().addVideo(selectedVideo.videoId, selectedVideo.ownerId, this);

						return;
					}
				}
				else if (attachType.equals(AttachmentType.DOC))
				{
					DocumentInfo doc = (DocumentInfo)attachData;
					// Save opens the file browser; the download itself happens in
					// uploadSelectedFile, which finds the DocumentInfo in selectedItem.
					if (cmd.id == MenuCommand.SAVE)
					{
						this.openCommentBox();
						return;
					}
					else if (cmd.id == MenuCommand.OPEN_IN_BROWSER)
					{
						// The response to this task is handled in shouldRetry, which reads the
						// Location header and opens that link.
						GameScreen.getInstance().setProgressVisible(true);

						HttpRequest httpRequest = new HttpRequest();
						httpRequest.method = "GET";
						httpRequest.url = doc.url;

						HttpTask httpTask = new HttpTask(httpRequest, this, "REQUEST_PROCESS_DOCUMENT_LINK");
						NetworkThread.getInstance().addJob(httpTask);

						return;
					}
				}
				else if ((attachType.equals(AttachmentType.GRAFFITI) ||
						  attachType.equals(AttachmentType.PHOTO) ||
						  attachType.equals(AttachmentType.POSTED_PHOTO)))
				{
					if (attachType.equals(AttachmentType.GRAFFITI))
					{
						Graffiti graffiti = (Graffiti)attachData;
						if (cmd.id == MenuCommand.SAVE)
						{
							this.openCommentBox();
							return;
						}
						else if (cmd.id == MenuCommand.OPEN_IN_BROWSER)
						{
							FBMidlet.openUrl(graffiti.srcBig);

							return;
						}
					}
					else if (attachType.equals(AttachmentType.PHOTO) ||
							 attachType.equals(AttachmentType.POSTED_PHOTO))
					{
						Article photo = (Article)attachData;
						if (cmd.id == MenuCommand.SAVE)
						{
							this.openCommentBox();
							return;
						}
						else if (cmd.id == MenuCommand.OPEN_IN_BROWSER)
						{
							// The URL to open is the one that PhotoListScreen.pickBestUrl picks
							// from the photo's sizes.
							FBMidlet.openUrl(PhotoListScreen.pickBestUrl(photo));

							return;
						}
						else if (cmd.id == MenuCommand.COMMENTS)
						{
							GameScreen.getInstance().setProgressVisible(true);
							VkApiClient.getInstance().getPhotoComments(photo.photoId, photo.ownerId, 10, 0, this);

							return;
						}
					}
				}
				else if (attachType.equals(AttachmentType.LINK))
				{
					Event link = (Event)attachData;
					if (cmd.id == MenuCommand.OPEN_IN_BROWSER)
					{
						FBMidlet.openUrl(link.url);

						return;
					}
				}
				else if (attachType.equals(AttachmentType.POLL))
				{

				}
				else if (attachType.equals(AttachmentType.NOTE))
				{
					Note note = (Note)attachData;

					if (cmd.id == MenuCommand.OPEN)
					{
						GameScreen.getInstance().setProgressVisible(true);

						VkApiClient.getInstance().getNoteById(note.id, note.ownerId, this);

						return;
					}
					else if (cmd.id == MenuCommand.COMMENTS)
					{
						GameScreen.getInstance().setProgressVisible(true);

						VkApiClient.getInstance().getNoteComments(note.id, note.ownerId, 10, 0, this);

						return;
					}
				}
				else if (attachType.equals(AttachmentType.PAGE))
				{
					WikiPage page = (WikiPage)attachData;

					if (cmd.id == MenuCommand.OPEN)
					{
						// selectedItem already holds this same payload, having been set from
						// attachData above.
						page = (WikiPage)selectedItem;

						GameScreen.getInstance().setProgressVisible(true);
						VkApiClient.getInstance().getPages(page.pageId, null, page.groupId, null, "1", this);

						return;
					}
				}
			}
		}
		else if (selectedItem instanceof Article)
		{
			Article photo = (Article)selectedItem;

			if (cmd.id == MenuCommand.SAVE)
			{
				this.openCommentBox();
				return;
			}
			else if (cmd.id == MenuCommand.OPEN_IN_BROWSER)
			{
				FBMidlet.openUrl(PhotoListScreen.pickBestUrl(photo));

				return;
			}
			else if (cmd.id == MenuCommand.COMMENTS)
			{
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getPhotoComments(photo.photoId, photo.ownerId, 10, 0, this);

				return;
			}
		}
	}

	/**
	 * Clears and rebuilds the menu for the focused list item on every call, and records that
	 * item's target in selectedItem for onAction.
	 */
	public final MenuCommand[] getCommands()
	{
		this.clearCommands();

		MenuCommand addMusic = new MenuCommand(Localizer.translate("Add to My Music"), MenuCommand.ADD);
		MenuCommand addVideos = new MenuCommand(Localizer.translate("Add to My Videos"), MenuCommand.ADD);
		MenuCommand peopleLiked = new MenuCommand(Localizer.translate("People Who Liked This"), MenuCommand.PEOPLE_LIKED);
		MenuCommand open = new MenuCommand(Localizer.translate("Open"), MenuCommand.OPEN);
		MenuCommand save = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
		MenuCommand delete = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
		MenuCommand undo = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
		MenuCommand profile = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
		MenuCommand like = new MenuCommand(Localizer.translate("I like"), MenuCommand.LIKE);
		MenuCommand dislike = new MenuCommand(Localizer.translate("I don`t like"), MenuCommand.DISLIKE);
		MenuCommand openInBrowser = new MenuCommand(Localizer.translate("Open in Browser"), MenuCommand.OPEN_IN_BROWSER);
		MenuCommand commentsCmd = new MenuCommand(Localizer.translate("Comments"), MenuCommand.COMMENTS);
		MenuCommand addComment = new MenuCommand(Localizer.translate("Add Comment"), MenuCommand.ADD_COMMENT);
		MenuCommand newFriendsCmd = new MenuCommand(Localizer.translate("New Friends"), MenuCommand.NEW_FRIENDS);

		if (itemList != null && itemList.getFocusedItem() != null)
		{
			int index = itemList.getFocusedItem().id;

			// Ids in this range are feed rows. items is non-null here because rows exist only when
			// items was set during reset.
			if (index >= 0 && index < this.items.length)
			{
				FeedItem item = ((FeedItem)this.items[index]);
				if (item.type.equals("post"))
				{
					if (item.likes != null)
					{
						// canLike "1" offers Like, and any other value offers Dislike; the like
						// handlers in onData flip this value after each request.
						if (item.likes.canLike.equals("1"))
						{
							this.addCommand(like);
						}
						else
						{
							this.addCommand(dislike);
						}
					}

					this.addCommand(peopleLiked);

					if (item.comments != null)
					{
						boolean canComment = (item.comments.detail != null) && (item.comments.detail.equals("1"));
						if (canComment)
						{
							this.addCommand(addComment);
						}
					}

					this.addCommand(commentsCmd);

				}
				else if (item.type.equals("friend"))
				{
					if (item.friends != null)
					{
						this.addCommand(newFriendsCmd);
					}
				}

				this.addCommand(profile);

				this.selectedItem = item;
			}
			else if (index >= 100)
			{
				// index encodes 100 * (sub-index + 1) + feed index
				FeedItem item = ((FeedItem)this.items[index % 100]);
				// Example: id 204 gives feed index 204 % 100 = 4 and sub-index 204 / 100 - 1 = 1.
				int attachIndex = index / 100 - 1;
				if (item.type.equals("post"))
				{
					if (item.attachments != null)
					{
						AttachmentType att = item.attachments[attachIndex];
						this.selectedItem = att;
						String attachType = att.type;
						Object attachData = att.payload;

						// Each attachment type offers commands only when its id is present and is
						// not "0" (or, for links, when a url is present).
						if (attachType != null && attachData != null && !attachType.equals(AttachmentType.APP))
						{
							if (attachType.equals(AttachmentType.AUDIO))
							{
								TrackInfo audio = (TrackInfo)attachData;

								if (audio != null && audio.audioId != null && !audio.audioId.equals("0"))
								{
									// "Add to My Music" and "Add to My Videos" share the ADD id;
									// onAction tells them apart by attachment type.
									this.addCommand(addMusic);
									this.addCommand(save);
									this.addCommand(openInBrowser);
								}
							}
							else if (attachType.equals(AttachmentType.VIDEO))
							{
								VideoInfo selectedVideo = (VideoInfo)attachData;

								if (selectedVideo != null && selectedVideo.videoId != null && !selectedVideo.videoId.equals("0"))
								{
									this.addCommand(addVideos);
									this.addCommand(commentsCmd);
									this.addCommand(save);
									this.addCommand(openInBrowser);
								}
							}
							else if (attachType.equals(AttachmentType.DOC))
							{
								DocumentInfo doc = (DocumentInfo)attachData;

								if (doc != null && doc.id != null && !doc.id.equals("0"))
								{
									this.addCommand(save);
									this.addCommand(openInBrowser);
								}
							}
							else if (attachType.equals(AttachmentType.GRAFFITI) ||
									 attachType.equals(AttachmentType.PHOTO) ||
									 attachType.equals(AttachmentType.POSTED_PHOTO))
							{
								if (attachType.equals(AttachmentType.GRAFFITI))
								{
									Graffiti graffiti = (Graffiti)attachData;

									if (graffiti != null && graffiti.graffitiId != null && !graffiti.graffitiId.equals("0"))
									{
										this.addCommand(save);
										this.addCommand(openInBrowser);
									}
								}
								else if (attachType.equals(AttachmentType.PHOTO) ||
										 attachType.equals(AttachmentType.POSTED_PHOTO))
								{
									Article photo = (Article)attachData;

									if (photo != null && photo.photoId != null && !photo.photoId.equals("0"))
									{
										this.addCommand(commentsCmd);
										this.addCommand(save);
										this.addCommand(openInBrowser);
									}
								}
							}
							else if (attachType.equals(AttachmentType.LINK))
							{
								Event link = (Event)attachData;

								if (link != null && link.url != null)
								{
									this.addCommand(openInBrowser);
								}
							}
							else if (attachType.equals(AttachmentType.POLL))
							{

							}
							else if (attachType.equals(AttachmentType.NOTE))
							{
								Note note = (Note)attachData;

								if (note != null && note.id != null && !note.id.equals("0"))
								{
									this.addCommand(open);
									this.addCommand(commentsCmd);
								}
							}
							else if (attachType.equals(AttachmentType.PAGE))
							{
								WikiPage page = (WikiPage)attachData;

								if (page != null && page.pageId != null && !page.pageId.equals("0"))
								{
									this.addCommand(open);
								}
							}
						}
					}
				}
				else if (item.type.equals("photo") || item.type.equals("photo_tag"))
				{
					// For photo entries the sub-index points into photos, and for photo_tag
					// entries into photoTags, matching the arrays that reset drew from.
					Object targetItem = null;
					if (item.type.equals("photo"))
					{
						targetItem = item.photos[attachIndex];
					}
					else if (item.type.equals("photo_tag"))
					{
						targetItem = item.photoTags[attachIndex];
					}

					if (targetItem != null && targetItem instanceof Article)
					{
						Article photo = (Article)targetItem;

						this.selectedItem = photo;

						if (photo != null && photo.photoId != null && !photo.photoId.equals("0"))
						{
							this.addCommand(commentsCmd);
							this.addCommand(save);
							this.addCommand(openInBrowser);
						}
					}
				}
			}
		}

		return super.getCommands();
	}

	/**
	 * Maps codes 1 to 5 to feed type names; any other code gives null.
	 */
	public static final String typeNameForCode(int code)
	{
		String name = null;
		switch (code)
		{
			case 1:
				name = "post";
			break;

			case 2:
				name = "photo";
			break;

			case 3:
				name = "photo_tag";
			break;

			case 4:
				name = "friend";
			break;

			case 5:
				name = "note";
			break;
		}

		return name;
	}

	/**
	 * Requests up to ten feed entries of the type given by pageCount. Direction 1 and direction 2
	 * choose the time window from the loaded items.
	 */
	public final void onPageChanged(int direction)
	{
		String type = typeNameForCode(this.pageCount);

		// By default the window starts one year back and has no end time.
		String startTime = getSinceTimestamp();
		String endTime = null;

		int offset = 0;
		// Direction 1 spans from the last item's date to the first item's date.
		if (direction == 1)
		{
			if (this.items != null)
			{
				FeedItem lastItem = (FeedItem)this.items[this.items.length - 1];
				startTime = lastItem.date;
				FeedItem firstItem = (FeedItem)this.items[0];
				endTime = firstItem.date;
			}
		}
		else if (direction == 2)
		{
			// Marks the coming "59" response to be merged into this screen rather than opened as a
			// new one.
			this.loadingMore = true;
			if (this.items != null && this.page == 1)
			{
				FeedItem firstItem = (FeedItem)this.items[0];
				// Starts one second after the first item's date: "1700" becomes "1701". Applied
				// only when page is 1.
				startTime = (Long.parseLong(firstItem.date) + 1) + "";
			}
		}

		GameScreen display = GameScreen.getInstance();
		display.setProgressVisible(true);

		VkApiClient.getInstance().getNewsfeed(this.ownerId, type, startTime, endTime, 10, this);
	}

	/**
	 * When the base class does not handle the selection, the menu opens at the item's position;
	 * this method always reports the item as handled.
	 */
	public final boolean accept(ListItem wrapper)
	{
		boolean menuClickHandled = super.accept(wrapper);
		if (!menuClickHandled)
		{
			GameScreen display = GameScreen.getInstance();
			display.openMenu(wrapper.x, wrapper.y);
		}

		return true;
	}

	public final void onShow()
	{
		// Passes this screen to cancelRequests on the shared network thread.
		NetworkThread.getInstance().cancelRequests(this);
	}

	public final void onHide()
	{
		GameScreen display = GameScreen.getInstance();
		if (this.uploadPending)
		{
			this.uploadPending = false;
		}
		else
		{
			display.setProgressVisible(false);
		}

		this.title = Localizer.translate("News");
		switch (this.pageCount)
		{
			case 1:
				this.title = Localizer.translate("New Wall Posts");

				break;

			case 2:
				this.title = Localizer.translate("New Photos");

				break;

			case 3:
				this.title = Localizer.translate("New Photo Tags");

				break;

			case 4:
				this.title = Localizer.translate("New Friends");
				break;

			case 6:
				this.title = Localizer.translate("News Feed");
				break;

			default:
				this.title = Localizer.translate("News");
				break;
		}

		// Example title: "New Photos" followed by a newline and "Top 10".
		this.title += "\n" + Localizer.translate("Top 10");
		display.setTitle(this.title);

		display.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
		loadPendingLinks();
	}

	/**
	 * Routes each response by request id. Some ids are compared with ==, which matches only when
	 * the caller passed the identical String, such as the same literal.
	 */
	public final void onData(String requestId, byte[] response)
	{
		if (requestId == "59")
		{
			GameScreen display = GameScreen.getInstance();
			PageData newsList = VkResponseParser.parseNewsList(new String(response));

			if (this.loadingMore)
			{
				// Cleared before the null check, so a response that fails to parse still ends the
				// load-more state.
				this.loadingMore = false;
				if (newsList != null)
				{
					if (newsList.rows != null)
					{
						// Walks the rows, users and groups from the last element to the first.
						for (int i = newsList.rows.length - 1; i >= 0; i--)
						{
							FeedItem feedItem = newsList.rows[i];
							addItem(feedItem);
						}
					}
					if (newsList.items != null)
					{
						for (int i = newsList.items.length - 1; i >= 0; i--)
						{
							User user = newsList.items[i];
							addUser(user);
						}
					}
					if (newsList.thumbnails != null)
					{
						for (int i = newsList.thumbnails.length - 1; i >= 0; i--)
						{
							GroupInfo group = newsList.thumbnails[i];
							addGroup(group);
						}
					}

					// reset rebuilds the list so the newly added rows appear.
					this.reset();
				}

				display.setProgressVisible(false);
			}
			else
			{
				// Otherwise the new page opens as a fresh screen whose pageCount comes from this
				// screen's pageOffset.
				NewsFeedScreen newsList2 = new NewsFeedScreen();
				newsList2.pageCount = this.pageOffset;
				newsList2.page = 1;
				newsList2.ownerId = this.ownerId;
				if (newsList != null)
				{
					newsList2.items = newsList.rows;
					newsList2.users = newsList.items;
					newsList2.groups = newsList.thumbnails;
				}

				ComponentContainer screen = newsList2;
				ScreenStack.navigateTo(screen, 0, false);
			}
		}
		else if (requestId.equals("51"))
		{
			GameScreen display = GameScreen.getInstance();
			display.showNewScreen(Localizer.translate("Your comment has been added"), 0, null);
			if (this.selectedItem != null && this.selectedItem instanceof FeedItem &&
				((FeedItem)this.selectedItem).type.equals("post"))
			{
				RecordData post = ((FeedItem)this.selectedItem).toPost();
				if (post.comments != null)
				{
					int count = 0;
					try
					{
						// A label that cannot be parsed counts as 0, so after the increment it
						// shows 1; "4" becomes "5".
						count = Integer.parseInt(post.comments.label);
					}
					catch (Exception ex)
					{
					}
					count++;
					post.comments.label = "" + count;
				}
				// Only a focused feed row is a VideoItemView here; its leftText shows the comment
				// count.
				if (this.itemList != null && this.itemList.getFocusedItem() != null)
				{
					int index = this.itemList.getFocusedItem().id;
					if (index >= 0 && index < this.items.length)
					{
						VideoItemView vw = (VideoItemView)this.itemList.getFocusedItem();
						vw.leftText = this.getCommentCount(post);
						vw.updateContent();
					}
				}
			}
		}
		else if (requestId == "REQUEST_GET_LIKES")
		{
			LikesList likesList = new LikesList();
			likesList.page = 1;
			RecordData post = ((FeedItem)this.selectedItem).toPost();
			likesList.target = new LikesInfo();
			likesList.target.type = "post";
			likesList.target.ownerId = post.ownerId;
			likesList.target.itemId = post.postId;

			Hashtable data = VkResponseParser.parseLikesData(new String(response));
			if (data != null)
			{
				likesList.users = (User[])data.get("users");
				try
				{
					// If count is missing or not a number, totalItems keeps its default.
					likesList.totalItems = Long.parseLong((String)data.get("count"));
				}
				catch (Exception ex2)
				{
				}
			}

			ComponentContainer pl = likesList;
			ScreenStack.push(pl, true);
		}
		else if (requestId.equals("50"))
		{
			Hashtable data2 = VkResponseParser.parsePostCommentsData(new String(response));
			CommentsScreen commentsScreen = new CommentsScreen();
			commentsScreen.owner = ((FeedItem)this.selectedItem).toPost();
			if (data2 != null)
			{
				commentsScreen.items = (WallComment[])data2.get("data");
				commentsScreen.users = (User[])data2.get("users");
				try
				{
					commentsScreen.totalItems = Long.parseLong((String)data2.get("count"));
				}
				catch (Exception ex5)
				{
				}
			}

			ComponentContainer screen3 = commentsScreen;
			ScreenStack.push(screen3, true);
		}
		else if (requestId == "54" ||
				 requestId == "REQUEST_WALL_DELETE_LIKE")
		{
			GameScreen display = GameScreen.getInstance();

			RecordData post = null;
			if (this.selectedItem != null && this.selectedItem instanceof FeedItem &&
				((FeedItem)this.selectedItem).type.equals("post"))
			{
				post = ((FeedItem)this.selectedItem).toPost();
			}
			// "54" marks the post as liked (canLike "0"), and the delete-like reply makes it
			// likeable again; the new count replaces rightText on the focused row.
			if (post != null && post.likes != null)
			{
				if (requestId == "54")
				{
					post.likes.canLike = "0";
				}
				else
				{
					post.likes.canLike = "1";
				}
				post.likes.count = VkResponseParser.parseLikesCount(new String(response));

				if (this.itemList != null && this.itemList.getFocusedItem() != null)
				{
					int index = this.itemList.getFocusedItem().id;
					if (index >= 0 && index < this.items.length)
					{
						VideoItemView vw = (VideoItemView)this.itemList.getFocusedItem();
						vw.rightText = this.getLikeCount(post);
						vw.updateContent();
					}
				}
			}
			display.setProgressVisible(false);
		}
		else if (requestId.equals("4"))
		{
			// selectedItem is the friend entry chosen in onAction.
			FeedItem item = (FeedItem)this.selectedItem;

			BaseListScreen pubProfList = new UserList();
			User user = this.findUser(item.sourceId);
			if (user == null)
			{
				user = new User();
				user.id = item.sourceId;
			}
			pubProfList.currentUser = user;
			pubProfList.pageCount = 9;

			String[] keys = item.getUrls();
			pubProfList.keys = keys;
			// totalItems counts all friend ids, while users holds only the parsed first page.
			pubProfList.totalItems = keys.length;
			pubProfList.users = VkResponseParser.parseUsers(new String(response));

			ComponentContainer screen4 = pubProfList;
			ScreenStack.push(screen4, true);
		}
		else if (requestId.equals("18"))
		{
			GameScreen display = GameScreen.getInstance();
			display.showNewScreen(Localizer.translate("Audio file has been added"), 0, null);
		}
		else if (requestId.equals("14"))
		{
			GameScreen display = GameScreen.getInstance();
			display.setProgressVisible(false);

			TrackInfo[] audios = VkResponseParser.parseAudioArray(new String(response));
			if (audios != null && audios.length > 0)
			{
				TrackInfo audio = audios[0];

				// pendingAction decides between opening the track URL and downloading the track.
				if (this.pendingAction == MenuCommand.OPEN_IN_BROWSER)
				{
					FBMidlet.openUrl(audio.url);

					return;
				}
				else if (this.pendingAction == MenuCommand.SAVE)
				{
					// Replacing selectedItem with the full track lets uploadSelectedFile match its
					// TrackInfo branch and use the fetched url.
					this.selectedItem = audio;
					this.openCommentBox();

					return;
				}
			}
		}
		else if (requestId.equals("REQUEST_ADD_VIDEO"))
		{
			GameScreen display = GameScreen.getInstance();
			display.showNewScreen(Localizer.translate("Video file has been added"), 0, null);
		}
		else if (requestId.equals("REQUEST_GET_VIDEO_COMMENTS"))
		{
			Hashtable data2 = VkResponseParser.parseCommentsData(new String(response));
			VideoCommentsScreen videoCommentsScreen = new VideoCommentsScreen();
			videoCommentsScreen.video = (VideoInfo)this.selectedItem;
			if (data2 != null)
			{
				videoCommentsScreen.items = (MediaComment[])data2.get("data");
				videoCommentsScreen.users = (User[])data2.get("users");
				try
				{
					videoCommentsScreen.totalItems = Long.parseLong((String)data2.get("count"));
				}
				catch (Exception ex5)
				{
				}
			}

			ComponentContainer screen3 = videoCommentsScreen;
			ScreenStack.push(screen3, true);
		}
		else if (requestId.equals("REQUEST_GET_VIDEO"))
		{
			GameScreen display = GameScreen.getInstance();
			display.setProgressVisible(false);

			if (this.pendingAction == MenuCommand.OPEN_IN_BROWSER ||
				this.pendingAction == MenuCommand.SAVE)
			{
				// The fetched record supplies the playerUrl that the attachment lacked.
				VideoInfo[] videos = VkResponseParser.parseVideoArray(new String(response));
				if (videos != null && videos.length > 0)
				{
					VideoInfo selectedVideo = videos[0];

					if (this.pendingAction == MenuCommand.OPEN_IN_BROWSER)
					{
						FBMidlet.openUrl(selectedVideo.playerUrl);

						return;
					}
					else if (this.pendingAction == MenuCommand.SAVE)
					{
						this.requestVideoUrl(selectedVideo);

						return;
					}
				}
			}
		}
		else if (requestId == "37")
		{
			Hashtable data3 = VkResponseParser.parseCommentsData(new String(response));
			PhotoCommentsScreen photoCommentsScreen = new PhotoCommentsScreen();
			photoCommentsScreen.photoRef = (Article)this.selectedItem;
			// Hands over the already-cached image, keyed by photo id, so the comments screen can
			// show it without loading it again.
			if (this.imageCache.get(photoCommentsScreen.photoRef.photoId) != null)
			{
				photoCommentsScreen.imageCache.put(photoCommentsScreen.photoRef.photoId, this.imageCache.get(photoCommentsScreen.photoRef.photoId));
			}
			if (data3 != null)
			{
				photoCommentsScreen.items = (MediaComment[])data3.get("data");
				photoCommentsScreen.users = (User[])data3.get("users");
				try
				{
					photoCommentsScreen.totalItems = Long.parseLong((String)data3.get("count"));
				}
				catch (Exception ex6)
				{
				}
			}
			ComponentContainer screen6 = photoCommentsScreen;
			ScreenStack.push(screen6, true);
		}
		else if (requestId.equals("REQUEST_SAVE_FILE"))
		{
			GameScreen display = GameScreen.getInstance();
			display.showNewScreen(Localizer.translate("File was saved"), 0, null);
		}
		else if (requestId.equals("23"))
		{
			Hashtable data2 = VkResponseParser.parseNoteData(new String(response));
			NoteScreen noteScreen = new NoteScreen();
			if (data2 != null)
			{
				noteScreen.note = (Note)data2.get("data");
				noteScreen.user = (User)data2.get("users");
			}

			ComponentContainer screen3 = noteScreen;
			ScreenStack.push(screen3, true);
		}
		else if (requestId.equals("28"))
		{
			NoteCommentsForm noteCommentsList = new NoteCommentsForm();
			// selectedItem is the Note payload stored by onAction.
			noteCommentsList.target = (Note)this.selectedItem;

			Hashtable hashtable = VkResponseParser.parseNoteCommentsData(new String(response));
			if (hashtable != null)
			{
				noteCommentsList.items = (Comment[])hashtable.get("data");
				noteCommentsList.users = (User[])hashtable.get("users");
				try
				{
					noteCommentsList.totalItems = Long.parseLong((String)hashtable.get("count"));
				}
				catch (Exception ex2)
				{
				}
			}

			ComponentContainer pl = noteCommentsList;
			ScreenStack.push(pl, true);
		}
		else if (requestId.equals("REQUEST_GET_PAGES"))
		{
			WikiPage page = VkResponseParser.parsePage(new String(response));
			WikiPageScreen wikiPage = new WikiPageScreen();
			wikiPage.wikiPage = page;

			ScreenStack.push(wikiPage, true);
		}
		else if (requestId.equals("REQUEST_GET_PROFILES_FULL"))
		{
			User user = VkResponseParser.parseUserFullInfo(new String(response));
			GameScreen display = GameScreen.getInstance();
			display.setProgressVisible(false);

			// When the profile cannot be parsed, only the progress indicator is hidden.
			if (user != null)
			{
				ComponentContainer screen = new ProfileScreen(user);

				ScreenStack.push(screen, true);

				return;
			}
		}
		else if (requestId.equals("REQUEST_GET_GROUPS_BY_ID"))
		{
			GroupInfo[] groups = VkResponseParser.parseGroupsArray(new String(response));
			GameScreen display = GameScreen.getInstance();
			display.setProgressVisible(false);

			if (groups != null && groups.length > 0)
			{
				// Only the first group returned is opened, as the current group of a MainMenu.
				GroupInfo group = groups[0];

				MainMenu groupMenu = new MainMenu();
				groupMenu.currentGroup = group;

				ComponentContainer screen = groupMenu;

				ScreenStack.push(screen, true);

				return;
			}
		}
		else
		{
			// Any other request id just hides the progress indicator.
			GameScreen display = GameScreen.getInstance();
			display.setProgressVisible(false);
		}
	}

	/**
	 * Pushes a file browser in mode 0 with this screen as the selector, reopening the last folder
	 * when there is one; the chosen folder comes back through onAction(Object, int).
	 */
	private void openCommentBox()
	{
		FileBrowserForm fileBrowser = new FileBrowserForm();
		fileBrowser.mode = 0;
		fileBrowser.selector = this;

		if (this.savedFilePath != null)
		{
			fileBrowser.path = this.savedFilePath;
			fileBrowser.loadEntries();
		}

		ComponentContainer screen = fileBrowser;
		ScreenStack.push(screen, true);
	}

	/**
	 * Only mode 32 starts a download, with info cast to UserInfo.
	 */
	public final void onAction(Object info, int mode)
	{
		if (mode == 32)
		{
			this.uploadSelectedFile((UserInfo)info, 0);
		}
	}

	/**
	 * Reports that code 32 is the only one this screen accepts.
	 */
	public final boolean handlesCommand(int cmdCode)
	{
		boolean handles = false;

		if (cmdCode == 32)
		{
			handles = true;
		}

		return handles;
	}

	/**
	 * Downloads the selected media into the folder from info. info.photoUrl is the folder prefix
	 * and becomes the full target file name before downloadFile is called.
	 */
	public final void uploadSelectedFile(UserInfo info, int listId)
	{
		// The remembered folder comes from photoUrl when info.online is set and from status
		// otherwise.
		if (info.online)
		{
			this.savedFilePath = info.photoUrl;
		}
		else
		{
			this.savedFilePath = info.status;
		}

		if (this.selectedItem != null)
		{
			String fileUrl = null;
			String fileName = null;
			if (this.selectedItem instanceof TrackInfo)
			{
				TrackInfo audio = (TrackInfo)this.selectedItem;
				fileName = info.photoUrl + audio.getFileName();
				fileUrl = audio.url;
			}
			else if (this.selectedItem instanceof DocumentInfo)
			{
				DocumentInfo doc = (DocumentInfo)this.selectedItem;
				fileName = info.photoUrl + doc.getBaseName() + "." + doc.ext;
				fileUrl = doc.url;
			}
			else if (this.selectedItem instanceof Graffiti)
			{
				Graffiti graffiti = (Graffiti)this.selectedItem;
				fileName = info.photoUrl + graffiti.graffitiId + "." + Theme.getExtension(graffiti.srcBig);
				fileUrl = graffiti.srcBig;
			}
			else if (this.selectedItem instanceof Article)
			{
				Article photo = (Article)this.selectedItem;
				// Example: owner "7" and photo "9" give the folder followed by "7_9." and the
				// extension that Theme.getExtension returns for the chosen URL.
				fileName = info.photoUrl + photo.ownerId + "_" + photo.photoId + "." + Theme.getExtension(PhotoListScreen.pickBestUrl(photo));
				fileUrl = PhotoListScreen.pickBestUrl(photo);
			}

			// Other selection types, such as VideoInfo, produce no file name, so nothing is
			// downloaded.
			if (fileUrl != null && fileName != null)
			{
				info.photoUrl = fileName;

				GameScreen display = GameScreen.getInstance();
				display.setProgressVisible(true);

				VkApiClient.getInstance().downloadFile(fileUrl, info, this);
				// Keeps the next onHide from hiding the download's progress indicator.
				this.uploadPending = true;
			}
		}
	}

	public final void onFailure(HttpTask task, NamedValue errorDescription)
	{
		GameScreen display = GameScreen.getInstance();
		display.setProgressVisible(false);

		// A failed player-page fetch still opens a VideoFileChooser, with no video or streams set.
		if (task.taskId == this.videoRequestName)
		{
			VideoFileChooser chooser = new VideoFileChooser();

			ScreenStack.push(chooser, true);
		}
		else
		{
			super.onFailure(task, errorDescription);
		}
	}

	public final void onData(HttpTask httpTask, byte[] buffer)
	{
		GameScreen display = GameScreen.getInstance();
		display.setProgressVisible(false);

		if (httpTask.taskId == this.videoRequestName)
		{
			String streamPage = new String(buffer);
			// A page containing "youtube" opens an empty chooser; any other page is parsed into
			// streams for the selected video.
			if (streamPage.indexOf("youtube") != -1)
			{
				VideoFileChooser chooser = new VideoFileChooser();

				ScreenStack.push(chooser, true);
			}
			else
			{
				VideoFileChooser chooser = new VideoFileChooser();
				VideoStreamParser parser = new VideoStreamParser(streamPage);
				chooser.video = (VideoInfo)this.selectedItem;
				chooser.items = parser.getStreams();

				ScreenStack.push(chooser, true);
			}
		}
		else
		{
			super.onData(httpTask, buffer);
		}
	}

	/**
	 * For the document-link task, opens the Location header value in the browser and always
	 * returns false. Every other task defers to the base class.
	 */
	public final boolean shouldRetry(HttpTask httpTask, HttpConnection connection)
	{
		boolean retry = false;

		if (httpTask.taskId.equals("REQUEST_PROCESS_DOCUMENT_LINK"))
		{
			GameScreen display = GameScreen.getInstance();
			display.setProgressVisible(false);

			String link = null;

			try
			{
				// Checks at most 100 header slots and stops at the first null key or the first
				// Location match.
				for (int i = 0; i < 100; i++)
				{
					String headerKey = connection.getHeaderFieldKey(i);
					if (headerKey == null)
					{
						break;
					}
					// The key is lowercased first, so "Location" and "LOCATION" both match.
					if (headerKey.toLowerCase().equals("location"))
					{
						link = connection.getHeaderField(i);

						break;
					}
				}

				if (link != null)
				{
					FBMidlet.openUrl(link);
				}
			}
			catch (Exception ex)
			{
			}

			retry = false;
		}
		else
		{
			retry = super.shouldRetry(httpTask, connection);
		}

		return retry;
	}

	public static final String getSinceTimestamp()
	{
		// Uses 365 days of 31,536,000 seconds. Example: at 1,700,000,000 seconds the result is
		// "1668464000".
		long secondsInOneYear = 365 * 24 * 60 * 60;
		long timeValue = System.currentTimeMillis() / 1000 - secondsInOneYear;
		String startTime = timeValue + "";

		return startTime;
	}
}

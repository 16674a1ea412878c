/*
 * Shows a photo's comments ten per page, with the photo preview and the tag, like and add-comment
 * entries heading page 1; onData handles each API reply by method name. Paging requests a page and
 * opens a new screen that inherits the photo, user, group and image cache. A just-posted comment
 * is instead fetched alone and merged here, and awaitingPost tells the two replies apart. Delete
 * and restore keep the focused comment in selectedItem so the reply can flip its deleted flag and
 * redraw that row. Saving goes through a file browser, then a download.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PhotoCommentsScreen extends BaseListScreen implements ActionListener {
	public Article photoRef;

	/**
	 * Set when a single just-posted comment has been requested, so the next comments reply merges
	 * into this screen instead of opening a new page. Cleared on that reply or on any error.
	 */
	private boolean awaitingPost;

	/**
	 * Set by postComment so the following onHide leaves the progress indicator on while the
	 * download runs; onHide clears it again.
	 */
	private boolean skipReload = false;

	/**
	 * Folder taken from the UserInfo in postComment; the next Save opens the file browser at it.
	 */
	private String pendingText;

	/**
	 * MediaComment fields hold comment data here: url is the author id, text the date, imageUrl the
	 * body, name the comment id, and checked the deleted state.
	 */
	private String commentText(int index) {
		// Header line of a comment row: what getUserLabel gives for the comment's fromId.
		return getUserLabel(((MediaComment) this.items[index]).fromId);
	}

	/**
	 * Body of a comment row: the formatted date, a newline, then the message with HTML stripped.
	 * refreshCommentItem reuses it to restore the text after an undo.
	 */
	private String commentDetails(int index) {
		String dateStr = DateUtil.formatDateTime((((MediaComment) this.items[index]).date));
		String msg = (HtmlParser.stripHtml((((MediaComment) this.items[index]).message)));
		return (new StringBuffer(String.valueOf(dateStr))).append("\n").append(msg).toString();
	}

	public final void reset() {
		super.reset();
		GameScreen screen = GameScreen.getInstance();
		int[] bounds = screen.getClipArea();
		Vector mainItems = new Vector();
		// Only page 1 gets the photo preview and the tag, like and add-comment entries. Their
		// negative ids keep them apart from comment rows, whose ids are their indexes in items.
		if (this.page == 1) {
			ImageItem articleItem = new ImageItem(0, 0, 0, 0, null);
			articleItem.detailText = this.photoRef.photoId;
			articleItem.secondaryText = this.photoRef.src;
			articleItem.primaryText = this.photoRef.srcSmall;
			articleItem.id = -2;
			articleItem.listener = this;
			// The loadLargePhotos setting selects the 134x104 size; otherwise the item is 79x54.
			if (AppSettings.getInstance().loadLargePhotos) {
				articleItem.setSize(134, 104);
			} else {
				articleItem.setSize(79, 54);
			}
			// The image is looked up by photo id in the cache shared between pages; without it the
			// item is shown animated.
			Image cachedImage = (Image) this.imageCache.get(articleItem.detailText);
			if (cachedImage != null) {
				articleItem.image = cachedImage;
				articleItem.updateSize();
			} else {
				articleItem.setAnimated(true);
			}
			articleItem.refresh();
			mainItems.addElement(articleItem);
			MenuEntry tagsMenu = new MenuEntry(Localizer.translate("Tagged on Photo"),
					Icons.getIcon(Icons.TAG), -3, this);
			mainItems.addElement(tagsMenu);
			MenuEntry likesMenu = new MenuEntry(Localizer.translate("People Who Liked This"),
					Icons.getIcon(Icons.LIKES), -4, this);
			mainItems.addElement(likesMenu);
			MenuEntry addMenu = new MenuEntry(Localizer.translate("Add Comment"),
					Icons.getIcon(Icons.COMMENT), -5, this);
			mainItems.addElement(addMenu);
		}

		if (this.items != null) {
			if (this.page > 1) {
				TwoPartItem prevPanel = DialogFactory.createPreviousPageButton(this);
				mainItems.addElement(prevPanel);
			}
			for (int i = 0; i < this.items.length; i++) {
				TwoPartItem commentItem = DialogFactory.createTwoPartItemAlt(commentText(i), commentDetails(i),
						null, i, this);
				mainItems.addElement(commentItem);
			}
			// A known total shows Next while comments lie beyond this page: 25 comments on page 2
			// give 25 > 20, so Next shows, but on page 3 it does not. An unknown total (-1) shows
			// Next whenever this page is full at 10.
			if (this.totalItems != -1) {
				if (this.totalItems > this.page * 10) {
					TwoPartItem nextPanel = DialogFactory.createNextPageButton(this);
					mainItems.addElement(nextPanel);
				}
			} else if (this.items.length >= 10) {
				TwoPartItem nextPanel = DialogFactory.createNextPageButton(this);
				mainItems.addElement(nextPanel);
			}
		} else {
			// Without comments the screen still offers Previous on later pages, plus a No Comments
			// caption.
			if (this.page > 1) {
				TwoPartItem prevPanel = DialogFactory.createPreviousPageButton(this);
				mainItems.addElement(prevPanel);
			}
			WrappedTextItem noCommentsPanel = DialogFactory
					.createCaption(Localizer.translate("No Comments"));
			mainItems.addElement(noCommentsPanel);
		}
		// The list view is built only if at least one row was added.
		if (mainItems.size() > 0) {
			ListItem[] menuItems = new ListItem[mainItems.size()];
			mainItems.copyInto(menuItems);
			this.itemList = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3],
					0, 1, menuItems);
			this.addChild(this.itemList);
		}
	}

	public final void onShow() {
		// Cancels network requests registered for this screen.
		NetworkThread.getInstance().cancelRequests(this);
	}

	public final void onHide() {
		GameScreen screen = GameScreen.getInstance();
		// skipReload keeps the progress indicator on for one onHide after a download starts.
		if (this.skipReload) {
			this.skipReload = false;
		} else {
			screen.setProgressVisible(false);
		}
		this.title = Localizer.translate("Photo Comments");
		// The title gets pagination for the page size of 10 used throughout.
		screen.setTitle(withPagination(this.title, 10));
		screen.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
		this.loadPendingLinks();
	}

	/**
	 * Fetches one comment at offset 0 and sets awaitingPost, so the reply under "37" is merged
	 * into this page instead of opening a new screen.
	 */
	private void loadComments() {
		VkApiClient.getInstance()
				.getPhotoComments(this.photoRef.photoId, this.photoRef.ownerId, 1, 0, this);
		this.awaitingPost = true;
	}

	/**
	 * Finds selectedItem's position in items, then the list row with that id, and rewrites its
	 * second line. A deleted comment shows DELETED on one line; otherwise the full details return
	 * with maxLines 0. The row is then re-measured and the list re-initialised. The search stops
	 * at the first match even if no row is found.
	 */
	private void refreshCommentItem() {
		if (this.items != null && this.selectedItem != null && this.itemList != null) {
			for (int i = 0; i < this.items.length; i++) {
				if (this.items[i] == this.selectedItem) {
					ListItem commentItem = this.itemList.findChildByType(i);
					if (commentItem != null && commentItem instanceof TwoPartItem) {
						TwoPartItem twoPart = (TwoPartItem) commentItem;
						if (((MediaComment) this.selectedItem).deleted) {
							twoPart.second.text = Localizer.translate("DELETED");
							twoPart.second.maxLines = 1;
						} else {
							twoPart.second.text = this.commentDetails(i);
							twoPart.second.maxLines = 0;
						}
						twoPart.measure();
						twoPart.updateStyle();
						this.itemList.onInit();
						break;
					}
					break;
				}
			}
			return;
		}
		return;
	}

	public final void onData(String apiMethod, byte[] data) {
		// On page 1, "38" loads the posted comment into this page; on later pages it only reports
		// that the comment was added.
		if (apiMethod.equals("38")) {
			if (this.page == 1) {
				this.loadComments();
			} else {
				GameScreen.getInstance().showNewScreen(
						Localizer.translate("Your comment has been added"), 0,
						this);
			}
		} else if (apiMethod.equals("REQUEST_GET_PROFILES_FULL")) {
			User user = VkResponseParser.parseUserFullInfo(new String(data));
			GameScreen.getInstance().setProgressVisible(false);
			if (user != null) {
				ProfileScreen profileScreen = new ProfileScreen(user);
				ScreenStack.push(profileScreen, true);
			}
		} else if (apiMethod.equals("37")) {
			Hashtable commentsData = VkResponseParser.parseCommentsData(new String(data));
			// A page reply builds a new screen for targetPage that inherits the user, group, photo
			// and image cache. A count that fails to parse leaves totalItems unchanged. navigateTo
			// gets the page distance, so moving from page 2 to page 3 passes 1.
			if (!this.awaitingPost) {
				PhotoCommentsScreen nextScreen = new PhotoCommentsScreen();
				nextScreen.page = this.targetPage;
				nextScreen.currentUser = this.currentUser;
				nextScreen.currentGroup = this.currentGroup;
				nextScreen.photoRef = this.photoRef;
				nextScreen.imageCache = this.imageCache;
				if (commentsData != null) {
					nextScreen.items = (MediaComment[]) commentsData.get("data");
					nextScreen.users = (User[]) commentsData.get("users");
					try {
						String countStr = (String) commentsData.get("count");
						nextScreen.totalItems = Long.parseLong(countStr);
					} catch (Exception exception) {
					}
				}
				ScreenStack.navigateTo(nextScreen, this.targetPage - this.page, true);
			} else {
				// The reply to loadComments: the first comment and first user are appended here,
				// and the list and title are rebuilt so the new row and count appear.
				this.awaitingPost = false;
				if (commentsData != null) {
					MediaComment newComment = ((MediaComment[]) commentsData.get("data"))[0];
					User commentAuthor = ((User[]) commentsData.get("users"))[0];
					try {
						String countStr = (String) commentsData.get("count");
						this.totalItems = Long.parseLong(countStr);
					} catch (Exception exception) {
					}
					this.addItem(newComment);
					this.addUser(commentAuthor);
					this.reset();
					GameScreen.getInstance().setTitle(withPagination(this.title, 10));
				}
			}
		} else if (apiMethod.equals("39") && VkResponseParser.isResponseSuccess(new String(data))) {
			// "39" and "40" replies flip the deleted flag of the comment chosen in onAction and
			// redraw only its row; selectedItem is then cleared.
			if (this.selectedItem != null) {
				((MediaComment) this.selectedItem).deleted = true;
				this.refreshCommentItem();
				this.selectedItem = null;
			}
			GameScreen.getInstance().setProgressVisible(false);
		} else if (apiMethod.equals("40") && VkResponseParser.isResponseSuccess(new String(data))) {
			if (this.selectedItem != null) {
				((MediaComment) this.selectedItem).deleted = false;
				this.refreshCommentItem();
				this.selectedItem = null;
			}
			GameScreen.getInstance().setProgressVisible(false);
		} else if (apiMethod.equals("REQUEST_SAVE_FILE")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("File was saved"),
					0, null);
		} else if (apiMethod.equals("43")) {
			Tag[] resultTags;
			TagsListScreen tagsListScreen;
			// Tags come back as one page; totalItems keeps its default when parsing gives null.
			String jsonResponse = new String(data);
			resultTags = VkResponseParser.parseTags(jsonResponse);
			tagsListScreen = new TagsListScreen();
			tagsListScreen.items = resultTags;
			tagsListScreen.pageCount = 1;
			if (resultTags != null) {
				tagsListScreen.totalItems = resultTags.length;
			}
			ScreenStack.push(tagsListScreen, true);
		} else if (apiMethod == "REQUEST_GET_LIKES") {
			// The likes screen is pointed at this photo by type, owner and photo id, then filled
			// with the parsed users and count.
			LikesList nextPage = new LikesList();
			nextPage.target = new LikesInfo();
			nextPage.target.type = "photo";
			nextPage.target.ownerId = this.photoRef.ownerId;
			nextPage.target.itemId = this.photoRef.photoId;
			Hashtable likesResult = VkResponseParser.parseLikesData(new String(data));
			if (likesResult != null) {
				nextPage.users = (User[]) likesResult.get("users");
				try {
					String countStr = (String) likesResult.get("count");
					nextPage.totalItems = Long.parseLong(countStr);
				} catch (Exception exception) {
				}
			}
			ScreenStack.push(nextPage, true);
		} else {
			// Any other reply, including a failed "39" or "40", only hides the progress indicator.
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	public final void onPageChanged(int page) {
		GameScreen screen = GameScreen.getInstance();
		screen.setProgressVisible(true);
		// Requests ten comments at offset (this.page - page) * 10, so this.page 3 and page 1 give
		// offset 20. While awaitingPost is unset, the reply is handled as a page load.
		VkApiClient.getInstance().getPhotoComments(this.photoRef.photoId, this.photoRef.ownerId, 10,
				(this.page - page) * 10, this);
	}

	public final void onError(String apiMethod, FacebookError error) {
		// Clearing awaitingPost keeps a failed post fetch from turning the next page reply into a
		// merge.
		this.awaitingPost = false;
		super.onError(apiMethod, error);
	}

	public final boolean accept(ListItem selected) {
		// Rows are told apart by id: -5 composes, -2 opens the photo menu, -3 loads tags, -4 loads
		// likes, and an in-range index opens the comment menu. Other ids are ignored, yet the
		// selection still counts as handled.
		if (super.accept(selected)) {
			return true;
		} else {
			int itemIdx = selected.id;
			if (itemIdx == -5) {
				NoteComposer noteComposer = new NoteComposer();
				noteComposer.type = 5;
				noteComposer.photo = this.photoRef;
				noteComposer.listener = this;
				ScreenStack.push(noteComposer, true);
			} else if (itemIdx == -2) {
				GameScreen.getInstance().openMenu(selected.x, selected.y);
			} else if (itemIdx == -3) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getPhotoTags(this.photoRef.photoId, this.photoRef.ownerId,
						this);
			} else if (itemIdx == -4) {
				GameScreen.getInstance().setProgressVisible(true);
				// Asks for the first ten likes, from offset 0.
				VkApiClient.getInstance().getLikes(this.photoRef.ownerId,
						"photo", this.photoRef.photoId, null, 0, 10, this);
			} else if (this.items == null || itemIdx < 0 || itemIdx >= this.items.length) {
			} else {
				GameScreen.getInstance().openMenu(selected.x, selected.y);
			}
			return true;
		}
	}

	public final MenuCommand[] getCommands() {
		// Rebuilt on each call. selectedItem is reset first so an earlier choice never outlives
		// the focus.
		this.clearCommands();
		MenuCommand deleteCmd = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
		MenuCommand recoverCmd = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
		MediaComment targetItem = null;
		this.selectedItem = null;
		if (this.itemList != null) {
			if (this.itemList.getFocusedItem() instanceof TwoPartItem) {
				int focusedIdx = this.itemList.getFocusedItem().id;
				if (this.items != null && focusedIdx >= 0 && focusedIdx < this.items.length) {
					targetItem = (MediaComment) this.items[focusedIdx];
					this.selectedItem = targetItem;
				}
			}
		}
		MenuCommand viewUserCmd = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
		if (targetItem != null) {
			String userId = VkApiClient.getInstance().mid;
			// only the photo owner or the comment author may delete or restore it
			if (this.photoRef.ownerId.equals(userId) || targetItem.fromId.equals(userId)) {
				// A deleted comment offers Undo instead of Delete.
				if (targetItem.deleted) {
					this.addCommand(recoverCmd);
				} else {
					this.addCommand(deleteCmd);
				}
			}
			// Profile is offered for any focused comment, whoever wrote it.
			this.addCommand(viewUserCmd);
		}
		if (this.itemList != null) {
			if (this.itemList.getFocusedItem() instanceof ImageItem) {
				MenuCommand saveCmd = new MenuCommand(Localizer.translate("Save"), MenuCommand.SAVE);
				this.addCommand(saveCmd);
				MenuCommand browserCmd = new MenuCommand(Localizer.translate("Open in Browser"),
						MenuCommand.OPEN_IN_BROWSER);
				this.addCommand(browserCmd);
				// On the photo row, selectedItem points at the photo itself instead of a comment.
				this.selectedItem = this.photoRef;
			}
		}
		return super.getCommands();
	}

	public final void onAction(MenuCommand command) {
		// Delete, Undo and Profile read the focused row again instead of relying on getCommands.
		// Each stores the comment in selectedItem so onData knows which one to update.
		if (command.id == MenuCommand.DELETE) {
			if (this.itemList != null) {
				if (this.itemList.getFocusedItem() instanceof TwoPartItem) {
					int focusedIdx = this.itemList.getFocusedItem().id;
					if (focusedIdx >= 0 && focusedIdx < this.items.length) {
						this.selectedItem = this.items[focusedIdx];
						GameScreen.getInstance().setProgressVisible(true);
						VkApiClient.getInstance().deletePhotoComment(this.photoRef.photoId,
								this.photoRef.ownerId, ((MediaComment) this.selectedItem).commentId, this);
					}
				}
			}
		} else if (command.id == MenuCommand.UNDO) {
			if (this.itemList != null) {
				if (this.itemList.getFocusedItem() instanceof TwoPartItem) {
					int focusedIdx = this.itemList.getFocusedItem().id;
					if (focusedIdx >= 0 && focusedIdx < this.items.length) {
						this.selectedItem = this.items[focusedIdx];
						GameScreen.getInstance().setProgressVisible(true);
						VkApiClient.getInstance().restorePhotoComment(this.photoRef.photoId,
								this.photoRef.ownerId, ((MediaComment) this.selectedItem).commentId, this);
					}
				}
			}
		} else if (command.id == MenuCommand.PROFILE) {
			if (this.itemList != null) {
				if (this.itemList.getFocusedItem() instanceof TwoPartItem) {
					int focusedIdx = this.itemList.getFocusedItem().id;
					if (focusedIdx >= 0 && focusedIdx < this.items.length) {
						this.selectedItem = this.items[focusedIdx];
						GameScreen.getInstance().setProgressVisible(true);
						VkApiClient.getInstance().getFullProfiles(
								((MediaComment) this.selectedItem).fromId, this);
					}
				}
			}
		} else if (command.id == MenuCommand.SAVE) {
			FileBrowserForm fileBrowser = new FileBrowserForm();
			fileBrowser.mode = 0;
			fileBrowser.selector = this;
			// Reopens the browser at the folder used for the last save, if any.
			if (this.pendingText != null) {
				fileBrowser.path = this.pendingText;
				fileBrowser.loadEntries();
			}
			ScreenStack.push(fileBrowser, true);
		} else if (command.id == MenuCommand.OPEN_IN_BROWSER) {
			FBMidlet.openUrl(PhotoListScreen.pickBestUrl(this.photoRef));
		}
	}

	public final void onAction(Object sender, int command) {
		// Command 32 is the only one accepted, matching handlesCommand; the sender carries the
		// chosen destination.
		if (command == 32) {
			this.postComment((UserInfo) sender, 0);
		}
	}

	public final boolean handlesCommand(int command) {
		if (command == 32) {
			return true;
		}
		return false;
	}

	public final void postComment(UserInfo user, int type) {
		// pendingText takes photoUrl when online is set, otherwise status, before photoUrl is
		// extended below.
		if (user.online) {
			this.pendingText = user.photoUrl;
		} else {
			this.pendingText = user.status;
		}
		Article photo = this.photoRef;
		String filename = (new StringBuffer(String.valueOf(photo.ownerId))).append("_")
				.append(photo.photoId).toString();
		// The file name is ownerId_photoId plus the extension of the best URL: owner 5, photo 7
		// and an extension of jpg append 5_7.jpg to photoUrl.
		user.photoUrl = (new StringBuffer(String.valueOf(user.photoUrl))).append(filename)
				.append(".").append(Theme.getExtension(PhotoListScreen.pickBestUrl(photo)))
				.toString();
		GameScreen.getInstance().setProgressVisible(true);
		VkApiClient.getInstance()
				.downloadFile(PhotoListScreen.pickBestUrl(photo), user, this);
		// Keeps the progress indicator on through the next onHide; the "REQUEST_SAVE_FILE" reply
		// then reports success.
		this.skipReload = true;
	}

	public final void destroy() {
		this.photoRef = null;
		super.destroy();
	}
}

/*
 * Shows a scrollable list of photo thumbnails, 28 per page, from a source chosen by mode: an album
 * held in memory (1), a user's photos (2), all photos of a user (3) or new photos (4); mode 5 gets
 * no next-page item. buildView creates ImageBox items without images, prepare enqueues one
 * ImageRequest per empty box on the NetworkThread, and onImageLoaded or onLoadError fills the
 * matching box. Paging in modes 2 to 4 requests data through VkApi and, in onResponse, replaces
 * this screen with a new PhotoList for targetPage, while mode 1 pages locally. When parent is set,
 * picking a photo hands it to parent and leaves the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class PhotoList extends ScreenBase implements ApiCallback, ApiListener, ErrorListener, ActionListener {

	private VerticalScrollView list;

	private UserProfile owner;

	private int mode;
	private int page;

	private Photo[] photos;
	private Album album;
	private Photo selectedPhoto;

	private int targetPage;

	private TextItem nextButton = new TextItem(Localization.translate("Next page"));
	private TextItem prevButton = new TextItem(Localization.translate("Prev page"));

	/**
	 * Optional receiver for a picked photo; it is copied into each list that onResponse creates.
	 */
	public AudioHandler parent;

	public PhotoList(int mode, UserProfile owner, Photo[] photos, int page) {
		this(mode, owner, null, photos, page);
	}

	public PhotoList(int mode, UserProfile owner, Album newAlbum, Photo[] photos, int page) {
		super();
		this.owner = owner;
		this.page = page;
		this.mode = mode;
		this.photos = photos;
		this.album = newAlbum;
		buildView();
	}

	public final void buildView() {
		clearChildren();

		MainCanvas mainCanvas = MainCanvas.getInstance();
		int[] bounds = mainCanvas.getContentBounds();

		Vector views = new Vector();

		if (page > 1) {
			TextItem2 prevItem = mainCanvas.prevPageItem(bounds[2]);
			prevItem.listener = this;
			views.addElement(prevItem);
		}

		int startIndex = 0;
		int endIndex = 0;

		if (photos != null) {

			// mode 1 pages through the local photo array, 28 per page
			if (mode == 1) {
				if ((page - 1) * 28 < photos.length) {
					startIndex = (page - 1) * 28;
					endIndex = Math.min(startIndex + 28, photos.length);
				}
			} else {
				startIndex = 0;
				endIndex = photos.length;
			}

			for (int i = startIndex; i < endIndex; i++) {
				ImageBox imageBox = new ImageBox(photos[i].photoId, photos[i].bigUrl, photos[i].thumbUrl, null);
				// The box size follows the notifyTags setting, which also decides which URL
				// loadThumbnails fetches.
				if (Settings.getInstance().notifyTags) {
					imageBox.setSize(134, 104);
				} else {
					imageBox.setSize(79, 54);
				}
				imageBox.setLoading(true);
				imageBox.index = i;
				imageBox.listener = this;
				views.addElement(imageBox);
			}

			// There is no next-page item when nothing was shown on this page, for example on an
			// album page past the end.
			if (mode != 5 && endIndex != 0) {
				TextItem2 nextItem = mainCanvas.nextPageItem(bounds[2]);
				nextItem.listener = this;
				views.addElement(nextItem);
			}

		}

		if (views.size() > 0) {
			Item[] itemArr = new Item[views.size()];
			views.copyInto(itemArr);
			list = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, 0, true,
					1, itemArr);
			addChild(list);
		}

	}

	public final TextItem[] getListeners() {
		refreshItems();
		return super.getListeners();
	}

	private void refreshItems() {
		clearListeners();

		if (parent != null) {
			return;
		}

	}

	/**
	 * Only boxes still lacking an image are requested, so calling prepare again does not reload
	 * thumbnails already shown. The box title is passed to the request and used later to find the
	 * box.
	 */
	private void loadThumbnails() {
		if (list != null) {
			Item[] items = list.items;
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof ImageBox) {
					ImageBox imageBox = (ImageBox) items[i];
					if (imageBox.image == null) {
						HttpRequest request = new HttpRequest();
						request.method = "GET";
						if (Settings.getInstance().notifyTags) {
							request.url = imageBox.caption;
						} else {
							request.url = imageBox.subtitle;
						}
						ImageRequest imageRequest = new ImageRequest(request, this, imageBox.title);
						NetworkThread.getInstance().enqueue(imageRequest);
					}
				}
			}
		}
	}

	public final void onEnter() {
		// Queued image jobs for this screen are cancelled when it is entered.
		NetworkThread.getInstance().cancelJobsFor(this);
	}

	public final void prepare() {
		MainCanvas mainCanvas = MainCanvas.getInstance();
		mainCanvas.setLoading(false);
		if (mode == 1) {
			mainCanvas.setTitle(album.title);
		} else if (mode == 2) {
			if(owner.userId.equals(VkApi.getInstance().userId)){
				mainCanvas.setTitle(Localization.translate("Photos Of Me"));
			} else {
				if(owner.name != null){
					mainCanvas.setTitle(Localization.translate("Photos Of") + " " + owner.name);
				} else {
					mainCanvas.setTitle(Localization.translate("Photos"));
				}
			}
		} else if (mode == 3) {
			mainCanvas.setTitle(Localization.translate("View All Photos"));
		} else {
			mainCanvas.setTitle(Localization.translate("Photos"));
		}
		mainCanvas.setSoftKeyLabels(null, Localization.translate("Back"));
		// Thumbnails are requested after the title and soft keys are set.
		loadThumbnails();
	}

	public final void keyPressed(int k) {
		switch (k) {
		case -7:
			NavigationController.pop(true);
			return;
		default:
			super.keyPressed(k);
			return;
		}
	}

	public final void dispose() {
		super.dispose();
	}

	public final void onError(String requestType, ErrorInfo info) {
		MainCanvas.getInstance().showDialogDefault(Localization.translate(info.message), 1, null);
	}

	public final void onResponse(String requestType, byte[] data) {
		// Request types are compared with ==, so the routing works only when the caller passes the
		// same String instances as these literals.
		if (requestType == "37") {
			Comment[] comments = ApiResponseParser.parsePhotoCommentsArray(new String(data));
			PhotoCommentsScreen commentsScreen = new PhotoCommentsScreen(selectedPhoto, comments, 1);
			NavigationController.push(commentsScreen, true);
		} else if (requestType == "41" || requestType == "42") {
			Photo[] photos = ApiResponseParser.parsePhotosArray(new String(data));
			PhotoList list = new PhotoList(mode, owner, photos, targetPage);
			list.parent = parent;
			NavigationController.transition(list, targetPage - page, true);
		} else if (requestType == "36") {
			Photo[] photos = ApiResponseParser.parsePhotosArray(new String(data));
			PhotoList list = new PhotoList(4, owner, photos, targetPage);
			list.parent = parent;
			NavigationController.transition(list, targetPage - page, true);
		} else if (requestType == "USERAPI_REQUEST_PHOTOS_NEW"){
			Photo[] photos = ApiResponseParser.parsePhotosUserApi(new String(data));
			if(photos != null){
				// Builds owner_photo ids joined by commas; owner 1 with photos 10 and 11 gives
				// "1_10,1_11". It then requests those photos by id.
				StringBuffer buffer = new StringBuffer();
				for(int i = 0; i < photos.length; i++){
					buffer.append(photos[i].ownerId+"_"+photos[i].photoId);
					buffer.append(",");
				}
				buffer.deleteCharAt(buffer.length()-1);
				String ids = buffer.toString();
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getPhotoById(ids, this);
			} else {
				// When no photos are parsed, the screen moves to an empty mode 4 list for
				// targetPage.
				PhotoList list = new PhotoList(4, owner, null, targetPage);
				list.parent = parent;
				NavigationController.transition(list, targetPage - page, true);
			}
		} else {
			MainCanvas.getInstance().setLoading(false);
		}
	}

	public final void onItemSelected(Item item) {
		if (item instanceof ImageBox) {
			// Mode 4 opens the tag screen for the photo. Other modes either return the photo to
			// parent or load its first 20 comments, which arrive as response 37.
			if (mode == 4) {
				int index = item.index;
				selectedPhoto = photos[index];
				PhotoTagScreen photoTagScreen = new PhotoTagScreen(selectedPhoto,null);
				NavigationController.push(photoTagScreen, true);
			} else {
				int index = item.index;
				selectedPhoto = photos[index];
				if(parent != null) {
					parent.select(selectedPhoto);
					NavigationController.pop(true);
				} else {
					MainCanvas.getInstance().setLoading(true);
					VkApi.getInstance().getPhotoComments(selectedPhoto.photoId, selectedPhoto.ownerId, 20, 0, this);
				}
			}
		} else if (item instanceof TextItem2) {
			int index = item.index;
			if (index == Integer.MAX_VALUE) {
				onCommand(nextButton);
			} else if (index == Integer.MIN_VALUE) {
				onCommand(prevButton);
			}
		}
	}

	public final void onCommand(TextItem button) {
		if (button == nextButton) {
			targetPage = page + 1;
			// Album pages are cut from the in-memory array, so no request is needed.
			if (mode == 1) {
				PhotoList list = new PhotoList(1, owner, album, photos, targetPage);
				NavigationController.transition(list, targetPage - page, true);
			} else if (mode == 2) {
				MainCanvas.getInstance().setLoading(true);
				// Next from page p requests offset p * 28; from page 2 that is 56, the start of
				// page 3.
				VkApi.getInstance().getUserPhotos(owner.userId, 28, page * 28, this);
			} else if (mode == 3) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getAllPhotos(owner.userId, 28, page * 28, this);
			} else if (mode == 4) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().requestPhotosNew(page * 28, 28, this);
			}
		} else if (button == prevButton) {
			targetPage = page - 1;
			if (mode == 1) {
				PhotoList list = new PhotoList(1, owner, album, photos, targetPage);
				NavigationController.transition(list, targetPage - page, true);
			} else if (mode == 2) {
				MainCanvas.getInstance().setLoading(true);
				// Previous from page p requests offset (p - 2) * 28; from page 3 that is 28, the
				// start of page 2.
				VkApi.getInstance().getUserPhotos(owner.userId, 28, (page - 2) * 28, this);
			} else if (mode == 3) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getAllPhotos(owner.userId, 28, (page - 2) * 28, this);
			} else if (mode == 4) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().requestPhotosNew((page - 2) * 28, 28, this);
			}
		}
	}

	public final boolean onConnection(ImageRequest imageRequest, HttpConnection conn) {
		return false;
	}

	public final void onImageLoaded(ImageRequest imageRequest, byte[] data) {
		try {
			String id = imageRequest.url;
			Image image = null;
			try {
				// A decode failure leaves image null, which is still set on the box, so the box is
				// updated either way.
				image = Image.createImage(data, 0, data.length);
			} catch (Exception e) {
			}
			if (list != null) {
				Item[] items = list.items;
				for (int i = 0; i < items.length; i++) {
					if (items[i] instanceof ImageBox) {
						ImageBox imageBox = (ImageBox) items[i];
						// Boxes are matched by reference between the request's url and the box
						// title; only the first match is updated.
						if (imageBox.title == id) {
							imageBox.setImage(image, true);
							list.onLayout();
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("Exception: ", e);
		}
	}

	public final void onLoadError(ImageRequest imageRequest, HttpResponse response) {
		try {
			String id = imageRequest.url;
			if (list != null) {
				Item[] items = list.items;
				for (int i = 0; i < items.length; i++) {
					if (items[i] instanceof ImageBox) {
						ImageBox imageBox = (ImageBox) items[i];
						if (imageBox.title == id) {
							// A failed download clears the box image in the same way as an image
							// that could not be decoded.
							imageBox.setImage(null, true);
							list.onLayout();
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.error("Exception: ", e);
		}
	}

	public final void onExit() {
		// Reloads the current page: mode 1 rebuilds it from memory, and modes 2 to 4 request
		// offset (page - 1) * 28.
		targetPage = page;
		if (mode == 1) {
			PhotoList list = new PhotoList(1, owner, album, photos, targetPage);
			NavigationController.transition(list, targetPage - page, true);
		} else if (mode == 2) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getUserPhotos(owner.userId, 28, (page - 1) * 28, this);
		} else if (mode == 3) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getAllPhotos(owner.userId, 28, (page - 1) * 28, this);
		} else if (mode == 4) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().requestPhotosNew((page - 1) * 28, 28, this);
		}

	}

}

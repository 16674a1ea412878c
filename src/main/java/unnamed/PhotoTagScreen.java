/*
 * Shows a photo on which the current user was tagged, with the tagged user's name and buttons to
 * confirm or remove the tag. The constructor builds the list and then requests the photo's
 * comments. onResponse picks the first tag whose author is the current user, and updateTagLabel
 * fills the header from ProfileCache or asks the cache to load the profile, after which onRefresh
 * fills it. prepare queues downloads for image boxes that still lack an image, and the
 * ImageRequest callbacks match each result back to its box.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class PhotoTagScreen extends ScreenBase
  implements ImageListener, ApiCallback, CommandListener, CommandListener2, ActionListener, ErrorListener
{
  private Photo photo;
  private VerticalScrollView tagList;
  private ImageBox photoItem;
  /**
   * Tags parsed from the comments response; null until that response arrives.
   */
  public Tag[] comments = null;
  /**
   * Set from the matching tag in onResponse; confirm and remove do nothing while it is null.
   */
  public String taggerName = null;
  public String taggedUserId = null;

  public PhotoTagScreen(Photo photo, ImageBox photoItem) {
    this.photo = photo;
    this.photoItem = photoItem;
    buildView();
    loadPhoto();
  }

  public final void loadPhoto() {
    if (this.photo != null) {
      // The key is ownerId and id joined by an underscore, e.g. owner 12 and photo 345 give
      // "12_345"; confirm and remove build the same key.
      String photoKey = new StringBuffer(String.valueOf(this.photo.ownerId)).append("_").append(this.photo.id).toString();
      VkApi.getInstance().requestPhotoComments(VkApi.getInstance().settings.id, photoKey, 0, 0, this);
    }
  }

  public final TextItem[] getListeners() {
    // Listeners are cleared before the base class returns them, so this screen adds no menu
    // entries of its own.
    refreshTags();
    return super.getListeners();
  }

  private void refreshTags() {
    clearListeners();
  }

  public final void buildView() {
    MainCanvas canvas = MainCanvas.getInstance();
    clearChildren();
    int[] bounds = canvas.getContentBounds();
    Vector items = new Vector();
    // The tags set below identify the rows: -1 header, -2 photo, -3 confirm, -4 remove;
    // onItemSelected and the header lookups rely on them.
    TextItem2 header = new TextItem2(null, "", Localization.translate("tagged you on this photo"), null, bounds[2]);

    header.textColor = 4548238;
    header.borderColor = 0;

    header.lineColor = 0;

    header.backgroundColor = 16777215;

    header.tag = -1;

    header.measure();

    header.listener = this;

    items.addElement(header);
    // A photo box passed to the constructor is reused as is; only when none was passed is a new
    // 134 by 104 box made and marked as loading.
    if (this.photoItem == null) {
      this.photoItem = new ImageBox(this.photo.id, this.photo.title, this.photo.url, null);
      this.photoItem.setSize(134, 104);

      this.photoItem.setLoading(true);

      this.photoItem.tag = -2;

      this.photoItem.listener = this;
    }
    items.addElement(this.photoItem);

    Image focusImage = null;

    TextItem2 confirmItem = new TextItem2(null, Localization.translate("Confirm Tag"), null, null, bounds[2]);

    confirmItem.textColor = 2840698;
    confirmItem.backgroundColor = 16777215;

    confirmItem.tag = -3;

    confirmItem.listener = this;

    confirmItem.alignMode = 1;

    confirmItem.measure();

    // The remove row shares the confirm row's gradient and makes its own only if createGradient
    // returned null.
    focusImage = confirmItem.createGradient(363765, 90086);

    confirmItem.focusImage = focusImage;
    items.addElement(confirmItem);

    TextItem2 removeItem = new TextItem2(null, Localization.translate("Remove Tag"), null, null, bounds[2]);

    removeItem.textColor = 2840698;
    removeItem.backgroundColor = 16777215;

    removeItem.tag = -4;

    removeItem.listener = this;

    removeItem.alignMode = 1;

    removeItem.measure();

    if (focusImage == null) {
      focusImage = removeItem.createGradient(363765, 90086);
    }
    removeItem.focusImage = focusImage;

    items.addElement(removeItem);

    Item[] itemArray = new Item[items.size()];
    items.copyInto(itemArray);

    this.tagList = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, 1, itemArray);

    addChild(this.tagList);
  }

  public final void onEnter() {
    // Cancels the jobs NetworkThread holds for this screen.
    NetworkThread.getInstance().cancelJobsFor(this);
  }

  public final void prepare() {
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setLoading(false);
    canvas.setTitle(Localization.translate("New Photo"));
    canvas.setSoftKeyLabels(null, Localization.translate("Back"));

    loadMissingImages();
  }

  // Queues a download for every image box that has no image yet
  private void loadMissingImages() {
    if (this.tagList != null) {
      Item[] itemArray = this.tagList.items;
      for (int i = 0; i < itemArray.length; i++) {
        ImageBox imageBox;
        if ((itemArray[i] instanceof ImageBox)) {
          imageBox = (ImageBox)itemArray[i];
          // The box's subtitle serves as the download URL and its title as the request id, which
          // the completion callbacks use to find the box again.
          if (imageBox.image == null) {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.method = "GET";
            httpRequest.url = imageBox.subtitle;
            ImageRequest imageRequest = new ImageRequest(httpRequest, this, imageBox.title);
            NetworkThread.getInstance().enqueue(imageRequest);
          }
        }
      }
    }
  }

  public final void keyPressed(int keyCode)
  {
    switch (keyCode) {
    case -7:
      NavigationController.pop(true);
      break;
    default:
      super.keyPressed(keyCode);
    }
  }

  public final boolean onConnection(ImageRequest request, HttpConnection connection)
  {
    return false;
  }

  public final void onLoadError(ImageRequest request, HttpResponse response)
  {
    try {
      String requestId = request.id;
      if (this.tagList != null) {
        Item[] itemArray = this.tagList.items;
        for (int i = 0; i < itemArray.length; i++) {
          ImageBox imageBox;
          // Matching uses ==, so it depends on request.id being the same title object passed in
          // loadMissingImages; the first match ends the search.
          if (((itemArray[i] instanceof ImageBox)) && ((imageBox = (ImageBox)itemArray[i]).title == requestId)) {
            // A failed download gives the box a null image, and the list is laid out again.
            imageBox.setImage(null, true);
            this.tagList.onLayout();
            return;
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.error("Exception: ", e);
    }
  }

  public final void onImageLoaded(ImageRequest request, byte[] data) {
    try {
      String requestId = request.id;
      Image image = null;
      try {
        // Undecodable data leaves image null, so the box is then handled the same way as in
        // onLoadError.
        image = Image.createImage(data, 0, data.length);
      }
      catch (Exception e) {
      }
      if (this.tagList != null) {
        Item[] itemArray = this.tagList.items;
        for (int i = 0; i < itemArray.length; i++) {
          ImageBox imageBox;
          if (((itemArray[i] instanceof ImageBox)) && ((imageBox = (ImageBox)itemArray[i]).title == requestId)) {
            imageBox.setImage(image, true);
            this.tagList.onLayout();
            return;
          }
        }
      }
    } catch (Exception e) {
      Log.error("Exception: ", e);
    }
  }

  public final void dispose() {
    super.dispose();
  }

  public final void onImageLoaded(String id, Image image)
  {
  }

  public final void onRefresh() {
    if (this.tagList != null) {
      UserProfile profile = ProfileCache.getInstance().getProfile(this.taggedUserId);
      // -1 is the tag of the header row built in buildView.
      TextItem2 header = (TextItem2)this.tagList.getItem(-1);

      if (profile != null) {
        // Once the profile is cached, the header label becomes the tagged user's full name;
        // without it the label is left as it was.
        header.labelText = TextUtil2.format(new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString());
        header.measure();
      }
    }
  }

  public final void onError(String requestId, ErrorInfo error) {
    MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
  }

  public final void onResponse(String requestId, byte[] data)
  {
    if (requestId.equals("USERAPI_REQUEST_PHOTO_COMMENTS")) {
      this.comments = ApiResponseParser.parseTagsUserApi(new String(data));
      if ((this.comments != null) && (this.tagList != null)) {
        for (int i = 0; i < this.comments.length; i++) {
          // Only the first tag authored by the current user's id is used; if none matches,
          // taggerName stays null and confirm and remove do nothing.
          if (this.comments[i].authorId.equals(VkApi.getInstance().settings.id)) {
            this.taggerName = this.comments[i].name;

            this.taggedUserId = this.comments[i].userId;

            updateTagLabel();
            return;
          }
        }
      }
    }
    else if (requestId.equals("USERAPI_CONFIRM_TAG")) {
      MainCanvas.getInstance().setLoading(false);
      NavigationController.pop(true);
    }
    else if (requestId.equals("USERAPI_REMOVE_TAG")) {
      this.taggerName = null;
      MainCanvas.getInstance().setLoading(false);
      NavigationController.pop(true);
    }
    else {
      MainCanvas canvas = MainCanvas.getInstance();
      canvas.setLoading(false);
    }
  }

  public final void onItemSelected(Item item)
  {
    MainCanvas canvas;
    StringBuffer photoKey;
    if ((item instanceof ImageBox)) {
      ImageBox imageBox = (ImageBox)item;
      // Selecting the photo passes the box's caption to FBMidlet.openUrl.
      FBMidlet.openUrl(imageBox.caption);
    }
    if ((item instanceof TextItem2)) {
      int tag = item.tag;
      // Both buttons need taggerName and photo; the loading indicator stays on until onResponse
      // clears it and pops the screen.
      if (tag == -3) {
        if ((this.taggerName != null) && (this.photo != null)) {
          canvas = MainCanvas.getInstance();
          canvas.setLoading(true);
          photoKey = new StringBuffer(String.valueOf(this.photo.ownerId));
          VkApi.getInstance().confirmTag(this.taggerName, photoKey.append("_").append(this.photo.id).toString(), this);
        }
      }
      else if (tag == -4)
      {
        if ((this.taggerName != null) && (this.photo != null)) {
          canvas = MainCanvas.getInstance();
          canvas.setLoading(true);
          photoKey = new StringBuffer(String.valueOf(this.photo.ownerId));
          VkApi.getInstance().deleteTag(this.taggerName, photoKey.append("_").append(this.photo.id).toString(), this);
        }
      }
    }
  }

  public final void onDialogResult(AlertView dialog, int result)
  {
  }

  public final void onDialogClosed(AlertView dialog)
  {
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setSoftKeyLabels(null, Localization.translate("Back"));
  }

  public final void onCommand(TextItem command)
  {
  }

  // Shows the tagged user's name, or requests the profile if it is not cached
  private void updateTagLabel()
  {
    // Only taggedUserId can be added, so the list holds at most one id.
    Vector missingIds = new Vector();
    if (this.taggedUserId != null) {
      UserProfile profile = ProfileCache.getInstance().getProfile(this.taggedUserId);
      TextItem2 header = (TextItem2)this.tagList.getItem(-1);
      if (profile != null) {
        header.labelText = TextUtil2.format(new StringBuffer(String.valueOf(profile.firstName)).append(" ").append(profile.lastName).toString());
        header.measure();
      }
      else if (!missingIds.contains(this.taggedUserId)) {
        missingIds.addElement(this.taggedUserId);
      }
    }
    if (missingIds.size() > 0) {
      StringBuffer idList = new StringBuffer();
      for (int i = 0; i < missingIds.size(); i++) {
        idList.append((String)missingIds.elementAt(i));
        idList.append(",");
      }
      // The trailing comma is dropped, e.g. "777," becomes "777", before the cache is asked for
      // that profile.
      idList.deleteCharAt(idList.length() - 1);
      ProfileCache.getInstance().updateProfilesInfo(idList.toString(), this);
    }
  }
}

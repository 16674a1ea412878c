/*
 * Shows a screen where the current user can confirm or remove a tag that someone placed on them in
 * a photo. The constructor builds a header row, the photo and two buttons, then requests the
 * photo's tags. onBytesLoaded picks out the user's own tag and stores its tagId and tagger. The
 * tagger's name goes into the header, either straight from ProfileCache or later through
 * onRefresh. The buttons send confirm or remove calls that need tagId, and each reply closes the
 * screen; thumbnail downloads are matched back to their PhotoItem by request id.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PhotoTagForm extends BaseScreen implements ImageLoadListener, DataListener, CommandListener2, MenuListener, ResultListener, ImageLoadListener2 {

    private PhotoInfo photo;
    private ScrollContainer tagContainer;
    private PhotoItem photoItem;
    /**
     * Parsed tag entries from the last comments reply; null until that reply arrives or if parsing
     * yields nothing.
     */
    public TagEntry[] comments = null;
    /**
     * Id of the tag that names the current user; the confirm and remove buttons do nothing while
     * it is null.
     */
    public String tagId = null;
    /**
     * Id of the user who placed the tag, used to look up the name shown in the header row.
     */
    public String tagUser = null;
    

    /**
     * Builds the widgets before asking for tags, because the reply handler only fills fields when
     * tagContainer exists.
     */
    public PhotoTagForm(PhotoInfo _photo, PhotoItem _photoItem) {
        photo = _photo;
        photoItem = _photoItem;
        init();
        loadComments();
    }

    public void loadComments() {
        if (photo != null) {
            // The photo is addressed as owner and photo id joined by an underscore, e.g. owner 5
            // and photo 7 give "5_7"; the confirm and remove calls use the same key.
            String photoFid = photo.ownerId + "_" + photo.photoId;
            ApiClient.getInstance().requestPhotoComments(
                    ApiClient.getInstance().auth.userId,
                    photoFid,
                    0,
                    0,
                    this);
        }
    }    

    /**
     * Clears the command list on each call before handing back the base class's list.
     */
    public LabelItem[] getCommands() {
        reload();
        return super.getCommands();
    }

    private void reload() {
        clearCommands();
    }
    
    /**
     * Rebuilds every component: a header row (tag -1) whose text is later replaced by the tagger's
     * name, the photo, a Confirm button (tag -3) and a Remove button (tag -4); onCommand and the
     * name lookups find rows by these tags.
     */
    public void init() 
    {
        MainCanvas displayable = MainCanvas.getInstance();
        clearComponents();
        int[] clip = displayable.getContentBounds();
        Vector items = new Vector();
        {
            ListItem2 item = new ListItem2(null, "", Localizer.translate("tagged you on this photo"), null, clip[2]);
            item.backgroundColor = 0x45668e;
            item.offsetX = 0;
            item.offsetY = 0;
            item.textColor = 0xffffff;
            item.tag = -1;
            item.relayout();
            item.listener = this;
            items.addElement(item);
        }
        // A PhotoItem passed to the constructor is reused as is; otherwise one is built from
        // photo, so photo must then be non-null.
        if (photoItem == null) {
            photoItem = new PhotoItem(photo.photoId, photo.accessKey, photo.thumbUrl, null);
            photoItem.setSize(138, 108);
            photoItem.setLoading(true);
            photoItem.tag = -2;
            photoItem.listener = this;
        }
        items.addElement(photoItem);
        Image gradient = null;

        {
            ListItem2 item = new ListItem2(null, Localizer.translate("Confirm Tag"), null, null, clip[2]);
            item.backgroundColor = 0x2b587a;
            item.textColor = 0xffffff;
            item.tag = -3;
            item.listener = this;
            item.alignment = Graphics.HCENTER;
            item.relayout();
            gradient = item.createGradient(0x58cf5, 0x15fe6);
            item.image = gradient;
            items.addElement(item);
        }
        {
            ListItem2 item = new ListItem2(null, Localizer.translate("Remove Tag"), null, null, clip[2]);
            item.backgroundColor = 0x2b587a;
            item.textColor = 0xffffff;
            item.tag = -4;
            item.listener = this;
            item.alignment = Graphics.HCENTER;
            item.relayout();
            // Both buttons share the same gradient image
            if (gradient == null) {
                gradient = item.createGradient(0x58cf5, 0x15fe6);
            }
            item.image = gradient;
            items.addElement(item);
        }
        Widget[] children = new Widget[items.size()];
        items.copyInto(children);
        // The container takes the content bounds from getContentBounds as x, y, width and height.
        tagContainer = new ScrollContainer(clip[0], clip[1], clip[2], clip[3], 0, 1, children);
        addComponent(tagContainer);
    }

    public void onHide() {
        super.onHide();
        // Asks NetworkThread to cancel jobs registered for this screen, so downloads started here
        // stop once the screen is hidden.
        NetworkThread.getInstance().cancelJobsFor(this);
    }

    public void onShow() {
        MainCanvas displayable = MainCanvas.getInstance();
        displayable.setSplashVisible(false);
        displayable.setTitle(Localizer.translate("New Photo"));
        displayable.setSoftKeyLabels(null, Localizer.translate("Back"));
        displayable.setBackgroundEnabled(false);
        // Thumbnail jobs are queued before the base class shows the screen.
        loadThumbnails();
        super.onShow();
    }

    // Queues a download for every photo item that has no image yet
    private void loadThumbnails() {
        if (tagContainer != null) {
            Widget[] children = tagContainer.children;
            for (int i = 0; i < children.length; ++i) {
                if (children[i] instanceof PhotoItem) {
                    PhotoItem item = (PhotoItem) children[i];
                    if (item.image == null) {
                        HttpRequest request = new HttpRequest();
                        request.url = HttpConnection.GET;
                        request.method = item.url;
                        // The job carries the item's requestId, which onImageReceived and
                        // onLoadFailed use to find the matching PhotoItem.
                        RequestTask job = new RequestTask(request, this, item.requestId);
                        NetworkThread.getInstance().addJob(job);
                    }
                }
            }
        }
    }

    /**
     * Puts the tagger's name into the header row when ProfileCache already has the profile;
     * otherwise asks the cache to fetch it, and onRefresh fills the name in later.
     */
    private void requestUserNames() {
        Vector userIds = new Vector();
        if (tagUser != null) {
            UserProfile profile = ProfileCache.getInstance().getProfile(tagUser);
            // The header row is looked up before the null check but is only written when a profile
            // exists.
            ListItem2 item =(ListItem2) tagContainer.findChildByTag(-1);
            if (profile != null) {
                
                item.text = (TextFormatter.format(profile.firstName + " " + profile.lastName));
                item.relayout();
            } else {
                if (!userIds.contains(tagUser)) {
                    userIds.addElement(tagUser);
                }
            }
        }
        
        if (userIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < userIds.size(); ++i) {
                sb.append((String) userIds.elementAt(i));
                sb.append(",");
            }
            // Drops the trailing comma, so a single id "42" is sent as "42" rather than "42,".
            sb.deleteCharAt(sb.length() - 1);
            ProfileCache.getInstance().updateProfiles(sb.toString(), this);
        }

    }

    public void dispatchKey(int code) {
        switch (code) {
            // This key closes the screen, the same way a finished confirm or remove does.
            case -7: {
                ScreenStack.pop(true);
                break;
            }
            default: {
                super.dispatchKey(code);
                break;
            }
        }
    }

    public void dispose() {
        super.dispose();
    }

    public void onImageLoaded(String imageId, Image image) {
    }



    /**
     * Callback from ProfileCache.updateProfiles; it writes the tagger's name into the header once
     * the profile is cached and leaves the header unchanged if the profile is still missing.
     */
    public void onRefresh() {
        if (tagContainer != null) {
            UserProfile profile = ProfileCache.getInstance().getProfile(tagUser);
            ListItem2 item =(ListItem2) tagContainer.findChildByTag(-1);
            if (profile != null) {
                item.text = (TextFormatter.format(profile.firstName + " " + profile.lastName));
                item.relayout();
            }
        }
        
    }

    /**
     * Shows the error's message, passed through Localizer, in a new default form.
     */
    public void onObjectLoaded(String requestId, ErrorInfo info) {
         MainCanvas.getInstance().showNewFormDefault( Localizer.translate( info.message ), 1 , null);       
    }    

    public void onBytesLoaded(String requestId, byte[] result) {
        // Scans the parsed tags and keeps the first entry whose userId is the logged-in user;
        // later matches are ignored, and with no match tagId stays null and both buttons stay
        // inactive.
        if (requestId.equals("USERAPI_REQUEST_PHOTO_COMMENTS")) {
            comments = VkResponseParser.getTagsUserApi(new String(result));
            if (comments != null && tagContainer != null) {
                for (int i = 0;i < comments.length; i++) {
                    if (comments[i].userId.equals(ApiClient.getInstance().auth.userId)) {
                        tagId = comments[i].tagId;
                        tagUser = comments[i].taggerId;
                        requestUserNames();
                        return;
                    }
                }              
            }
        } else if (requestId.equals("USERAPI_CONFIRM_TAG")) {
             MainCanvas.getInstance().setSplashVisible(false);
             ScreenStack.pop(true);
            return;
        } else if (requestId.equals("USERAPI_REMOVE_TAG")) {
            tagId = null;
             MainCanvas.getInstance().setSplashVisible(false);
             ScreenStack.pop(true);
            return;
       } else {
           // Any other reply only hides the splash.
           MainCanvas.getInstance().setSplashVisible(false);
       }
    }

    public void onCommand(Widget w) 
    {
        // Tapping the photo opens its link outside the app; the local variable shadows the photo
        // field within this block only.
        if (w instanceof PhotoItem) {
            PhotoItem photo = (PhotoItem) w;
            FBMidlet.openUrl(photo.linkUrl);
        }        
        if (w instanceof ListItem2) {
            int tag = w.tag;
            // Both buttons show the splash and send their call only once tagId is known and a
            // photo is set; the reply arrives in onBytesLoaded under its own request id.
            if (tag == -3) {
                if (tagId != null && photo != null) {
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().confirmTag(tagId,
                                 photo.ownerId + "_" + photo.photoId, this);
                }
            } else if (tag == -4) {
                if (tagId != null && photo != null) {
                    MainCanvas.getInstance().setSplashVisible(true);
                    ApiClient.getInstance().removeTag(tagId,
                                 photo.ownerId + "_" + photo.photoId, this);
                }
            }
        }
    }
    
    public void onResult(LabelItem result) {   

    }

    public void onPanelChanged(AlertDialog panel, int buttonId) {

    }


    /**
     * Restores the Back soft-key label whenever a dialog panel is shown over this screen.
     */
    public void onPanelShown(AlertDialog panel) {
        MainCanvas displayable = MainCanvas.getInstance();
        displayable.setSoftKeyLabels(null, Localizer.translate("Back"));
    }

    public void onLoadFailed(RequestTask task, Option option) {
         try {
            String requestId = task.id;
            if (tagContainer != null) {
                Widget[] children = tagContainer.children;
                for (int i = 0; i < children.length; ++i) {
                    if (children[i] instanceof PhotoItem) {
                        PhotoItem item = (PhotoItem) children[i];
                        if (item.requestId == requestId) {
                            // A failed download gives the item a null image, and the container is
                            // refreshed to redraw it.
                            item.setImage(null, true);
                            tagContainer.onUpdate();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Exception: ", e);
        }
      
    }

    public void onImageReceived(RequestTask task, byte[] result) {
        try {
            String requestId = task.id;
            Image image = null;
            try {
                // A decode failure leaves image null, which then takes the same path as a failed
                // download.
                image = Image.createImage(result, 0, result.length);
            } catch (Exception e) {
            }
            if (tagContainer != null) {
                Widget[] children = tagContainer.children;
                for (int i = 0; i < children.length; ++i) {
                    if (children[i] instanceof PhotoItem) {
                        PhotoItem item = (PhotoItem) children[i];
                        if (item.requestId == requestId) {
                            item.setImage(image, true);
                            tagContainer.onUpdate();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Exception: ", e);
        }
        
    }

    public boolean handleConnection(RequestTask task, HttpConnection connection) {
        return false;
    }    



}

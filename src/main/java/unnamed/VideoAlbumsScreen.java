/*
 * Builds a menu of video entry points for one Account and opens the matching screen when an entry
 * is picked. buildView needs source to be set and leaves the screen empty when it is null. Each
 * item carries an action code: 4 opens a video search screen at once, while 1–3 turn on the
 * loading indicator and call VkApi with this screen as callback. onData chooses the next screen
 * from the request code, fills it with the parsed results and pushes it. The right soft key (-7)
 * pops back, matching the Back label set in prepare.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class VideoAlbumsScreen extends ScreenBase implements CommandListener, ApiCallback {

    /**
     * Whether this is a UserProfile decides which argument slot its id takes in the VkApi calls.
     */
    public Account source;
        
    public final void buildView() {
        // Cleared first so that a repeated build does not stack a second scroll view.
        this.clearChildren();

        if (this.source==null){
            return;
        }

        
        MainCanvas mcanvas = MainCanvas.getInstance();
        // content[2] serves as the item width; all four values give the scroll view's x, y, width
        // and height.
        int[] content=mcanvas.getContentBounds();
        Vector entItems = new Vector();
        TextItem2 ent = null;
        String viewAlbumsText=Localization.translate("Albums");
        if (source instanceof UserProfile){
            UserProfile p=(UserProfile) source;
            // The signed-in user's own profile gets the "My Albums" wording; other profiles use
            // albumsName when it is present.
            if ( p.id.equals(VkApi.getInstance().userId)){
                viewAlbumsText=Localization.translate("My Albums");
            }else{
                
                if (p.albumsName!=null){
                    viewAlbumsText=""+Localization.translate("Albums")+" "+p.albumsName;
                }else{
                    viewAlbumsText=Localization.translate("Albums");
                }
            }
            
        }
        
        ent= new TextItem2(Icons.getIcon(Icons.ICON_ALBUMS),viewAlbumsText,null,content[2]);
        // One gradient is made here and reused as the focus image of every item.
        Image bg=ent.createGradient(0x058cf5,0x015fe6);
        ent.focusImage=bg;
        ent.textColor=0x2b587a;
        ent.labelFont=PlatformSettings.getInstance().titleFont;
        ent.action=1;
        ent.listener=this;
        TextItem2 ent2=null;
        // The "Videos Of" item exists only for user profiles; otherwise ent2 stays null and is
        // skipped when the list is assembled.
        if (source instanceof UserProfile){
            UserProfile p=(UserProfile) source;
            String videofMeText=Localization.translate("Videos Of Me");
            if (!p.id.equals(VkApi.getInstance().userId)){
                
                if (p.videosName!=null){
                    videofMeText=""+Localization.translate("Videos Of")+" "+p.videosName;
                }else{
                    videofMeText=Localization.translate("Videos Of Me");
                }
            }
            // The count is appended only when positive: 12 gives "Videos Of Me (12)", while 0
            // leaves only a trailing space.
            videofMeText+=" "+(p.videoCount>0?"("+p.videoCount+")":"");
        ent2= new TextItem2(Icons.getIcon(Icons.ICON_VIDEOS_OF_ME),videofMeText,null,content[2]);
        
        ent2.focusImage=bg;
        ent2.textColor=0x2b587a;
        ent2.labelFont=PlatformSettings.getInstance().titleFont;
        ent2.action=2;
        ent2.listener=this;
        }
            
            
        TextItem2 ent3= new TextItem2(Icons.getIcon(Icons.ICON_VIDEO),Localization.translate("View All Videos"),null,content[2]);
        
        ent3.focusImage=bg;
        ent3.textColor=0x2b587a;
        ent3.labelFont=PlatformSettings.getInstance().titleFont;
        ent3.action=3;
        ent3.listener=this;
        
        TextItem2 searchItem = new TextItem2(Icons.getIcon(Icons.ICON_SEARCH),Localization.translate("Search Video"),null,content[2]);        
        searchItem.textColor=0x2b587a;
        searchItem.labelFont=PlatformSettings.getInstance().titleFont;
        searchItem.action=4;
        searchItem.listener=this;
        searchItem.focusImage=bg;        
        searchItem.measure();
        if (ent2!=null) entItems.addElement(ent2);
        entItems.addElement(ent3);
        entItems.addElement(searchItem);
        
        // The Vector is copied into an array because VerticalScrollView takes Item[].
        Item[] itemslist= new Item[entItems.size()];
        entItems.copyInto(itemslist);        
        VerticalScrollView settingschild= new VerticalScrollView(content[0],content[1],content[2], content[3],0,itemslist);
        addChild(settingschild);
        
    }
    
    /**
     * -7 leaves the screen; all other codes keep the base screen's handling.
     */
    public final void keyPressed(int code) {
        switch (code) {
            case -7:
                    
                    NavigationController.pop(true);
                    break;
                    
            default:
                    super.keyPressed(code);
                    break;
        }
    }
    
    /**
     * Search (4) needs no network call. Codes 1–3 start a request whose answer arrives in onData
     * or onError.
     */
    public final void onMenuAction(Item item) {
        switch (item.action) {
                
            case 4:
                    VideoListScreen vis = new VideoListScreen();
                    // Search mode with no preloaded videos; the list screen is built before it is
                    // pushed.
                    vis.mode=1;
                    vis.page=1;
                    vis.source=this.source;
                    vis.buildView();
                    NavigationController.push(vis,true);
                    break;
                case 1:
                    MainCanvas.getInstance().setLoading(true);
                    // A user profile's id goes in the first slot, any other account's id in the
                    // second; each request asks for the first 25 results from offset 0.
                    if (this.source instanceof UserProfile){
                        VkApi.getInstance().getVideoAlbums(this.source.getId(),null, 25, 0, this);
                    }else{
                        VkApi.getInstance().getVideoAlbums(null,this.source.getId(), 25, 0, this);
                    }
                    break;
                case 2:
                    // The guard matches buildView, which creates this item only for user profiles,
                    // and keeps the loading indicator off otherwise.
                    if (this.source instanceof UserProfile){
                    MainCanvas.getInstance().setLoading(true);
                    VkApi.getInstance().getUserVideos(this.source.getId(), 25, 0, this);
                    }
                    break;
                case 3:
                    MainCanvas.getInstance().setLoading(true);
                    if (this.source instanceof UserProfile){
                        // The source id goes in the second slot for a user profile and in the
                        // third otherwise.
                        VkApi.getInstance().getVideos(null, source.getId(),null, "130",25, 0, this);
                    }else{
                        VkApi.getInstance().getVideos(null, null,source.getId(), "130",25, 0, this);
                    }
                    break;
            }
            };

    public final void onError(String requestCode, ApiError error) {
        // Shows the API's error message, translated, in a dialog of type 1.
        MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
    }
    
    /**
     * Each recognised request code parses the data, pushes a new screen on page 1 and returns
     * early. Only an unmatched code reaches the setLoading(false) at the end.
     */
    public final void onData(String requestCode, byte[] data) {
        
         if (requestCode.equals("REQUEST_GET_VIDEO")){
        Video[] nitems=ApiResponseParser.parseVideoArray(new String(data));
        
                VideoListScreen vis = new VideoListScreen();
                // Mode 0 for this request and mode 3 for user videos below; both screens start
                // with the parsed videos already loaded.
                vis.mode=0;
                vis.page=1;
                vis.source=this.source;
                vis.videos=nitems;
                vis.buildView();
                NavigationController.push(vis,true);
                        
        return;
            }
            if (requestCode.equals("REQUEST_GET_USER_VIDEOS")){
        Video[] nitems=ApiResponseParser.parseVideoArray(new String(data));
        
                VideoListScreen vis = new VideoListScreen();
                vis.mode=3;
                vis.page=1;
                vis.source=this.source;
                vis.videos=nitems;
                vis.buildView();
                NavigationController.push(vis,true);
                        
        return;
            }
        if (requestCode.equals("REQUEST_GET_VIDEO_ALBUMS")){
        Album[] nitems=ApiResponseParser.parseAlbumsArray(new String(data));
        
                AlbumListScreen2 vis = new AlbumListScreen2();                
                vis.source=this.source;
                vis.page=1;
                vis.albums=nitems;
                // Albums are shown as kind 1 and start on page 1 with the parsed list.
                vis.kind=1;
                vis.buildView();
                NavigationController.push(vis,true);
                        
        return;
            }
       MainCanvas.getInstance().setLoading(false);
    }
    
    /**
     * Clears any loading state and sets the title and a Back label on the right soft key, which
     * keyPressed handles as a pop.
     */
    public final void prepare() {
        MainCanvas mcanvas = MainCanvas.getInstance();
        mcanvas.setLoading(false);
        mcanvas.setTitle(Localization.translate("Videos"));
        mcanvas.setSoftKeyLabels(null, Localization.translate("Back"));                         
    }
    
    
}

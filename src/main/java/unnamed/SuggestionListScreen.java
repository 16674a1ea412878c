/*
 * Paged list of banner entries with previous/next page rows; selecting a banner opens it in an
 * InfoScreen without actions. The constructor builds nothing: the creator sets page and banners
 * and then calls buildView, as onServerResponse does for each page it loads. Paging and reload
 * requests record requestPage, and the reply builds a new screen for that page and transitions to
 * it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class SuggestionListScreen extends BaseScreen implements ApiListener, Commandable, ActionListener {

    public boolean backConfirm = true;
    public int page = 1;
    public Info banners[];
    private Info selected;
    private VerticalScrollView list;    
    /**
     * Page being fetched; requestPage minus page gives the transition direction.
     */
    private int requestPage;
    
    public SuggestionListScreen(){
        super();
        this.banners = null;
    }
    
    public void buildView() {
        Display2 d = Display2.getInstance();
        int bnds[] = d.getContentBounds();
        clearChildren();
        Vector itemsV = new Vector();
        Item itemsArray[];
        
        ItemView iv;
        
                 
        // The previous-page row appears only after page 1, and the next-page row whenever banners
        // is non-null.
        if (page > 1) {                           
            iv = d.prevPageItem(bnds[2]);
            iv.listener = this;
            itemsV.addElement(iv);  
        }
        
        if (banners != null) {
            for (int i = 0; i < banners.length; i++) {
                iv = new ItemView(
                        null, 
                        null,
                        null, 
                        banners[i].text, 
                        bnds[2]);  
                              
                iv.borderColor = 2840698;
                iv.textFont = Theme.getInstance().boldFont;
                iv.backgroundColor = 0xFFFFFF;
                // Row ids are banner indices, which onItemSelected uses to pick the banner.
                iv.id = i;
                iv.listener = this;
                iv.layout();             
               
                itemsV.addElement(iv);
            }
            
            iv = d.nextPageItem(bnds[2]);
            iv.listener = this;
            itemsV.addElement(iv);  
        }  
        
        // On page 1 with no banners nothing is added and list stays null.
        if (itemsV.size() > 0) {
            itemsArray = new Item[itemsV.size()];
            itemsV.copyInto(itemsArray);
            list = new VerticalScrollView(bnds[0], bnds[1], bnds[2], bnds[3], 0, itemsArray);
            addChild(list);
        }
    }
    
    public Button[] getListeners() {
        updateCommands();
        return super.getListeners();
    }
    
    private void updateCommands() {
        clearListeners();
    }
    
    public void prepare() {
        Display2 d = Display2.getInstance();
        d.setLoading(false);
        d.setTitleAndMode(Strings.translate("All suggestions"), 0);
        d.setSoftKeyLabels(null, Strings.translate("Back"));
    }
    
    public void keyPressed(int key) {
        switch (key) {           
           case -7:
               // Key -7 marks the banner as shown when backConfirm is set, then leaves the screen.
               if (backConfirm)
                Display2.getInstance().markBannerShown();
               Navigator.pop(true);
               break;
            
           default:
               super.keyPressed(key);
               break;
        }
    }
    
    public void onError(ImageRequest request, HttpResponse resp) {
        Display2.getInstance().setLoading(false);
        Display2.getInstance().showDialogDefault(Strings.translate(resp.message), 1, null);
    }
    
    public void onServerResponse(ImageRequest r, byte[] data) {
        // Only this reply builds the next screen; any other reply just clears loading.
        if (r.requestId.equals("REQUEST_GET_GENERAL_BANERS")) {
            Log.debug("resp: " + new String(data));
            Info bnrs[] = Parser.parseBannersArray(new String(data));
            SuggestionListScreen n = new SuggestionListScreen();
            n.page = this.requestPage;
            n.banners = bnrs;
            n.buildView();
            Navigator.transition(n, requestPage - this.page, true);
        } else {
            Display2.getInstance().setLoading(false);
        }
    }
    
    public void onItemSelected(Item item) {        
        if (item instanceof ItemView) {
        int i = item.id;
        //banner selected
           if (this.banners != null && i >= 0 && i < this.banners.length) {
                // Banner ids are indices 0..length-1, so they never match the page-row ids tested
                // below.
                this.selected = this.banners[i];
                InfoScreen infoScreen = new InfoScreen();
                infoScreen.info = this.selected;
                infoScreen.showActions = false;
                infoScreen.buildView();
                Navigator.push(infoScreen, true);
           }
           
           if (i == Integer.MAX_VALUE) {
               // Pages hold 25 entries starting at (page-1)*25; from page 3, next requests offset
               // 75 and previous offset 25.
               requestPage = page + 1;
               Display2.getInstance().setLoading(true);
               //1st position, maxRes, callback
                Api.getInstance().requestFriendsNew(this.page * 25, 25, this);
           } else if (i == Integer.MIN_VALUE) {
               requestPage = page - 1;
               Display2.getInstance().setLoading(true);
               Api.getInstance().requestFriendsNew((this.page - 2) * 25, 25, this);                              
           }
        }        
    }

    public void onCommandSelected(Button b) {      
    }

    /**
     * Reloads the current page at offset (page-1)*25 with transition direction 0.
     */
    public void onExit() {
        requestPage = page;
        Display2.getInstance().setLoading(true);
               //1st position, maxRes, callback
                Api.getInstance().requestFriendsNew((this.page - 1) * 25, 25, this);
    }

    /**
     * Every connection is accepted.
     */
    public boolean onConnection(ImageRequest request, HttpConnection hc) {
        return true;
    }
    
    
}

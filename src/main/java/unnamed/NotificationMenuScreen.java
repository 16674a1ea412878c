/*
 * Presents a menu of news categories for one user id and, when a row is chosen, fetches that
 * category's newsfeed and opens it in a NewsFeedScreen. buildView gives each row an index from 1
 * to 6. onItemSelected turns the index into a filter and keeps it in category, which onResponse
 * passes on as the feed's newsType, so category is always set before the reply is handled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NotificationMenuScreen extends ScreenBase implements CommandListener, ApiCallback {
	public String userId; 
	/**
	 * Index of the last chosen row, read by onResponse.
	 */
	private int category;
	
    public NotificationMenuScreen(String userId) {
    	this.userId = userId;
		buildView();
	}
    
    public void buildView() {
	    clearChildren();
	    
	    MainCanvas canvas = MainCanvas.getInstance();
	    int[] bounds = canvas.getContentBounds();
	    
	    Vector menuItems = new Vector();
		
		TextItem2 wallItem = new TextItem2(Icons.getIcon(Icons.ICON_WALL), 
                Localization.translate("New Wall Posts"), null, bounds[2]);
        // One gradient is made from the wall row and shared as the focus image of every row.
        Image focusImage = wallItem.createGradient(0x058cf5, 0x015fe6);
        wallItem.focusImage = focusImage;
        wallItem.textColor = 0x2b587a;
        wallItem.labelFont = PlatformSettings.getInstance().titleFont;
        // Indices are what onItemSelected switches on; they do not follow list order.
        wallItem.index = 1;
        wallItem.listener = this;
        
        TextItem2 photoItem = new TextItem2(Icons.getIcon(Icons.ICON_PHOTO), 
                Localization.translate("New Photos"), null, bounds[2]);
        photoItem.focusImage = focusImage;
        photoItem.textColor = 0x2b587a;
        photoItem.labelFont = PlatformSettings.getInstance().titleFont;
        photoItem.index = 2;
        photoItem.listener = this;
        
        TextItem2 photoTagItem = new TextItem2(Icons.getIcon(Icons.ICON_PHOTO_TAG), 
                Localization.translate("New Photo Tags"), null, bounds[2]);
        photoTagItem.focusImage = focusImage;
        photoTagItem.textColor = 0x2b587a;
        photoTagItem.labelFont = PlatformSettings.getInstance().titleFont;
        photoTagItem.index = 3;
        photoTagItem.listener = this;
        
        TextItem2 friendItem = new TextItem2(Icons.getIcon(Icons.ICON_FRIEND), 
                Localization.translate("New Friends"), null, bounds[2]);
        friendItem.focusImage = focusImage;
        friendItem.textColor = 0x2b587a;
        friendItem.labelFont = PlatformSettings.getInstance().titleFont;
        friendItem.index = 4;
        friendItem.listener = this;
        
        TextItem2 noteItem = new TextItem2(null, 
                Localization.translate("Notes"), null, bounds[2]);
        noteItem.focusImage = focusImage;
        noteItem.textColor = 0x2b587a;
        noteItem.labelFont = PlatformSettings.getInstance().titleFont;
        noteItem.index = 5;
        noteItem.listener = this;
        
        TextItem2 feedItem = new TextItem2(Icons.getIcon(Icons.ICON_NEWS), 
                Localization.translate("News Feed"), null, bounds[2]);
        feedItem.focusImage = focusImage;
        feedItem.textColor = 0x2b587a;
        feedItem.labelFont = PlatformSettings.getInstance().titleFont;
        feedItem.index = 6;
        feedItem.listener = this;
        
        // The news feed row is listed first even though its index is 6.
        menuItems.addElement(feedItem);
        
        menuItems.addElement(wallItem);
        menuItems.addElement(photoItem);
        // photo tags, friends and notes are left out for ids starting with "-"
        if (userId == null||!userId.startsWith("-")) {
	        menuItems.addElement(photoTagItem);
	        menuItems.addElement(friendItem);
	        menuItems.addElement(noteItem);
        } 
	    
		Item[] menuItemArray = new Item[menuItems.size()];
		menuItems.copyInto(menuItemArray);
	  
		VerticalScrollView feedReaderView = new VerticalScrollView(bounds[0], bounds[1], bounds[2], 
		        bounds[3], 0, menuItemArray);
		
		addChild(feedReaderView);
	}

	public void keyPressed(int code) {
		switch (code) {
			case -7: {
				NavigationController.pop(true);
				break;
			}
			
			default: {
				super.keyPressed(code);
			}
		}
	}

	/**
	 * Index 6 falls to the default case and leaves filter null, so the unfiltered feed is
	 * requested; choosing the photos row sends "photo".
	 */
	public void onItemSelected(Item item) {
		String filter = null;
		
		switch (item.index) {
			case 1: {
				category = item.index;
				filter = "post";
				break;
			}
			
			case 2: {
				category = item.index;
				filter = "photo";
				break;
			}
			
			case 3: {
				category = item.index;
				filter = "photo_tag";
				break;
			}
			
			case 4: {
				category = item.index;
				filter = "friend";
				break;
			}
			
			case 5: {
				category = item.index;
				filter = "note";
				break;
			}
			
			default: {
				category = item.index;
				break;
			}
		}
		
		MainCanvas.getInstance().setLoading(true);
		VkApi.getInstance().getNewsfeed(userId, filter, null, null, -1, this);
	}

	public void onError(String type, ApiError error) {
        MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 
                1, null);
    }

    /**
     * A "59" reply opens the feed screen with the chosen category and user id; any other reply
     * only clears the loading indicator.
     */
    public void onResponse(String type, byte[] response) {
        if (type == "59") {
        	NewsList wall = ApiResponseParser.parseNewsList(new String(response));
            
            NewsFeedScreen feedScreen = new NewsFeedScreen();
            feedScreen.newsFeed = wall;
            feedScreen.dayOffset = 1;
            feedScreen.newsType = category;
            feedScreen.userId = userId;
            feedScreen.buildView();
            
            NavigationController.push(feedScreen, true);
        } else {
            MainCanvas.getInstance().setLoading(false);
        }
    }

	/**
	 * Clears the loading indicator, titles the screen and shows only a Back soft key.
	 */
	public void prepare() {
		MainCanvas canvas = MainCanvas.getInstance();
        canvas.setLoading(false);
        canvas.setTitle(Localization.translate("News"));
        canvas.setSoftKeyLabels(null, Localization.translate("Back"));
	}
}

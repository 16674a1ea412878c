/*
 * Builds a group's home menu: a header image row for the group, followed by seven section entries
 * whose ids route the choice in accept. News, Wall, Music and Videos push their screens at once.
 * Members, Documents and Wiki Pages first show progress and send a request, and onData builds the
 * target screen from the response. currentGroup must be set before reset, onHide and accept run.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseListScreen
{
	
	/**
	 * Resets the current screen's state and initializes new components
	 */
	public final void reset()
	{
		super.reset();
		
		GameScreen factory = GameScreen.getInstance();
		
		int[] params = factory.getClipArea();
		
		Vector result = new Vector();
		
		// The header row carries the group id, name and photo, and its id (detailText) is also the
		// imageCache key.
		ImageItem item = new ImageItem(0, 0, 0, 0, null);
		item.detailText = ((String) this.currentGroup.groupId);
		item.secondaryText = ((String) this.currentGroup.name);
		item.primaryText = ((String) this.currentGroup.photoMedium);
		item.id = 1;
		item.listener = this;
		item.setSize(134, 104);
		
		// A cached avatar is shown at once; otherwise the row animates as a placeholder.
		Image avatar = (Image) imageCache.get((String) item.detailText);
		
		if (avatar != null)
		{
			item.image = avatar;
			item.updateSize();
		}
		else
		{
			item.setAnimated(true);
		}
		
		item.refresh();
		result.addElement(item);
		
		// The ids 8, 2, 3, 4, 5, 6 and 7 must stay in step with the branches in accept.
		result.addElement(new MenuEntry(Localizer.translate("Group Members"), Icons.getIcon(Icons.FRIENDS), 8, this));
		result.addElement(new MenuEntry(Localizer.translate("News"), Icons.getIcon(Icons.NEWS), 2, this));
		result.addElement(new MenuEntry(Localizer.translate("Wall"), Icons.getIcon(Icons.WALL), 3, this));
		result.addElement(new MenuEntry(Localizer.translate("Music"), Icons.getIcon(Icons.MUSIC), 4, this));
		result.addElement(new MenuEntry(Localizer.translate("Videos"), Icons.getIcon(Icons.VIDEOS), 5, this));
		result.addElement(new MenuEntry(Localizer.translate("Wiki Pages"), Icons.getIcon(Icons.PAGE), 6, this));
		result.addElement(new MenuEntry(Localizer.translate("Documents"), Icons.getIcon(Icons.DOCUMENTS), 7, this));
		
		ListItem[] array = new ListItem[result.size()];
		result.copyInto(array);
		
		this.itemList = new VerticalScrollView(params[0], params[1], params[2], params[3], 0, 1, (ListItem[]) array);
		addChild(this.itemList);
	}

	/**
	 * Cancels the pending requests of this screen
	 */
	public final void onShow()
	{
		
		NetworkThread.getInstance().cancelRequests((ResponseListener) this);
	}

	/**
	 * Updates the title and the soft key labels
	 */
	public final void onHide()
	{
		GameScreen factory = GameScreen.getInstance();
		
		factory.setProgressVisible(false);
		// The title is the group's label; the left soft key is cleared, so only Back is labelled.
		this.title = (String) this.currentGroup.getLabel();
		
		factory.setTitle((String) this.title);
		factory.setLabels(null, (String) Localizer.translate("Back"));
		
		this.loadPendingLinks();
	}

	/**
	 * Called when data is received from the network
	 * @param id the request identifier
	 * @param result the result data
	 */
	public final void onData(String id, byte[] result)
	{
		// The documents owner is the group id with a "-" prefix (group 123 gives "-123"), the same
		// form the request in accept used; the total comes from the response count.
		if (id.equals("REQUEST_GET_DOCUMENTS"))
		{
			String data = new String(result);
			DocumentInfo[] documents = VkResponseParser.parseDocumentsArray((String) data);
			
			DocumentListScreen screen = new DocumentListScreen();
			screen.items = documents;
			StringBuffer buffer = new StringBuffer();
			
			screen.documentsUrl = (String) buffer.append("-").append((String) this.currentGroup.groupId).toString();
			screen.totalItems = VkResponseParser.parseTotalCount((String) data);
			
			ScreenStack.push(screen, true);
		}
		else if (id.equals("REQUEST_GET_PAGES_TITLES"))
		{
			WikiPage[] pages = VkResponseParser.parsePagesArray(new String(result));
			
			BaseListScreen screen = new WikiPagesScreen();
			
			// If parsing yields null, the wiki screen is still pushed, with no items, total or
			// group set.
			if (pages != null)
			{
				screen.items = pages;
				screen.totalItems = pages.length;
				screen.currentGroup = this.currentGroup;
			}
			
			ScreenStack.push(screen, true);
		}
		else if (id.equals("REQUEST_GET_GROUP_MEMBERS"))
		{
			// A missing table or a non-numeric count leaves totalItems at its default, because the
			// exception is swallowed.
			UserList list = new UserList();
			list.currentGroup = this.currentGroup;
			list.pageCount = 10;
			
			Hashtable table = VkResponseParser.parseUsersData(new String(result));
			
			if (table != null)
			{
				list.users = (User[]) table.get("users");
				
				try
				{
					list.totalItems = Long.parseLong((String) table.get("count"));
				}
				catch (Exception exception)
				{
					
				}
			}
			
			ScreenStack.push(list, true);
		}
		else
		{
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	/**
	 * Handles user actions and navigates to appropriate screens
	 * @param item the selected item
	 * @return true if the action was handled
	 */
	public final boolean accept(ListItem item)
	{
		if (!super.accept((ListItem) item))
		{
			int id = item.id;
			
			// Ids 8, 7 and 6 only send a request and wait for onData; the other ids push a screen
			// immediately.
			if (id == 8)
			{
				GameScreen.getInstance().setProgressVisible(true);
				
				VkApiClient.getInstance().getGroupMembers(this.currentGroup.groupId, 10, 0, this);
			}
			else if (id == 2)
			{
				NewsMenuScreen screen = new NewsMenuScreen();
				StringBuffer buffer = new StringBuffer();
				
				// The news feed type is "g" followed by the group id.
				screen.feedType = (String) buffer.append("g").append((String) this.currentGroup.groupId).toString();
				
				ScreenStack.push(screen, true);
			}
			else if (id == 3)
			{
				PostsScreen screen = new PostsScreen();
				screen.owner = this.currentGroup;
				
				ScreenStack.push(screen, true);
			}
			else if (id == 4)
			{
				MusicMenu menu = new MusicMenu();
				menu.form = this.currentGroup;
				ScreenStack.push(menu, true);
			}
			else if (id == 5)
			{
				VideosScreen screen = new VideosScreen();
				screen.currentGroup = this.currentGroup;
				
				ScreenStack.push(screen, true);
			}
			else if (id == 7)
			{
				GameScreen.getInstance().setProgressVisible(true);
				
				// Asks for 10 documents at offset 0.
				VkApiClient.getInstance().getDocs(new StringBuffer().append("-").append((String) this.currentGroup.groupId).toString(), 10, 0, this);
			}
			else if (id == 6)
			{
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getPagesTitles((String) this.currentGroup.groupId, this);
			}
		}
		
		// Always reports the event as handled, even for the header row (id 1).
		return true;
	}
}

/*
 * Shows a paged list of audio or video albums belonging to a user or group, with a previous-page
 * row, one row per album and a next-page row. buildView turns the albums array into rows inside a
 * vertical scroll view. Selecting a row, or onExit, sends an API request with this screen as the
 * callback. onResponse then builds a new screen from the result and navigates to it. The target
 * page travels through nextPage, which is set before each paging request and read in onResponse;
 * pages hold 25 albums, so page p starts at offset (p-1)*25.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AlbumListScreen2 extends ScreenBase implements CommandListener, ApiCallback
{
	public int page = 1;
	/**
	 * Only 0 and 1 are handled; any other value gives rows without an icon, an empty title and no
	 * requests.
	 */
	public int kind = 0; /* 0 => audio, 1 => video */
	/**
	 * Page the pending request will show; onResponse gives it to the new screen and uses nextPage
	 * - page as the transition direction.
	 */
	public int nextPage;

	public AudioSource source;
	private VerticalScrollView albumList;
	public Album[] albums = null;
	public String title;
	/**
	 * Remembered on selection so onResponse can pass the album to the track list screen.
	 */
	private Album selectedAlbum;

	public AlbumListScreen2()
	{
	}

	public void buildView()
	{
		MainCanvas canvas = MainCanvas.getInstance();
		int[] contentBounds = canvas.getContentBounds();
		// Clearing first lets buildView be called again without stacking a second scroll view.
		clearChildren();

		int headerHeight = 0;

		Vector items = new Vector();

		// The previous-page row appears only after page 1, so the (page - 2) * 25 offset in
		// onItemSelected never goes below zero.
		if(page > 1)
		{
			TextItem2 prevPage = canvas.prevPageItem(contentBounds[2]);
			prevPage.listener = this;
			items.addElement(prevPage);
		}

		if(albums != null)
		{
			Image arrowImage = null;

			if(kind == 0)
				arrowImage = Icons.getImage(Icons.ICON_AUDIO_ALBUM);
			else if(kind == 1)
				arrowImage = Icons.getImage(Icons.ICON_VIDEO_ALBUM);

			for(int i = 0; i < albums.length; ++i)
			{
				TextItem2 textItem = new TextItem2(arrowImage, null, null, TextUtil2.formatText(albums[i].title), contentBounds[2]);
				textItem.lineColor = 0x2B587A;
				textItem.lineFont = PlatformSettings.getInstance().boldFont;
				textItem.backgroundColor = 0xFFFFFF;
				// Album rows carry their array index; onItemSelected tells them apart from the
				// page rows, which it expects to carry Integer.MAX_VALUE or Integer.MIN_VALUE.
				textItem.index = i;
				textItem.listener = this;
				textItem.measure();
				items.addElement(textItem);
			}

			// Added whenever albums is non-null, even when the array is empty or the last page has
			// been reached.
			TextItem2 nextPage = canvas.nextPageItem(contentBounds[2]);
			nextPage.listener = this;
			items.addElement(nextPage);
		}

		// With a null albums array on page 1 there are no rows, so no scroll view is added.
		if(items.size() > 0)
		{
			Item[] vItems = new Item[items.size()];
			items.copyInto(vItems);

			albumList = new VerticalScrollView(contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], headerHeight, vItems);
			this.addChild(albumList);
		}
	}

	public void prepare()
	{
		MainCanvas mainCanvas = MainCanvas.getInstance();
		mainCanvas.setLoading(false);

		if(kind == 0)
		{
			title = Localization.translate("Audio Albums");
		}
		else if(kind == 1)
		{
			title = Localization.translate("Video Albums");
		}

		mainCanvas.setTitleAndMode(title, 1);
		mainCanvas.setSoftKeyLabels(null, Localization.translate("Back"));
	}

	/**
	 * Re-requests the current page; nextPage equals page here, so the transition delta in
	 * onResponse is 0. For page 3 the offset is (3-1)*25 = 50.
	 */
	public void onExit()
	{
		nextPage = page;

		if(kind == 0)
		{
			// Audio requests are sent only for UserProfile or Group sources; any other source
			// sends nothing and leaves loading off.
			if(source instanceof UserProfile)
			{
				MainCanvas.getInstance().setLoading(true);
				UserProfile user = (UserProfile)source;
				VkApi.getInstance().getAudioAlbums(user.id, null, 25, (page - 1) * 25, this);
			}
			else if(source instanceof Group)
			{
				MainCanvas.getInstance().setLoading(true);
				Group group = (Group)source;
				VkApi.getInstance().getAudioAlbums(null, group.id, 25, (page - 1) * 25, this);
			}
		}
		else if(kind == 1)
		{
			MainCanvas.getInstance().setLoading(true);
			// Any source that is not a UserProfile is treated as the group argument here.
			if(source instanceof UserProfile)
				VkApi.getInstance().getVideoAlbums(source.getId(), null, 25, (page - 1) * 25, this);
			else
				VkApi.getInstance().getVideoAlbums(null, source.getId(), 25, (page - 1) * 25, this);
		}
	}

    public void keyPressed(int i)
    {
        switch(i)
        {
        	case -7:
        		// Pops this screen off the navigation stack; every other key goes to the base
        		// class.
        		NavigationController.pop(true);
        		break;
            default:
            	super.keyPressed(i);
        }
    }

	public void onItemSelected(Item item)
	{
		if(item instanceof TextItem2)
		{
			int id = item.index;

			if(albums != null && id >= 0 && id < albums.length)
			{
				Album aAlbum = albums[id];
				selectedAlbum = aAlbum;

				if(kind == 0)
				{
					MainCanvas.getInstance().setLoading(true);

					if(source.isGroup())
						VkApi.getInstance().getAudio(null, source.getId(), aAlbum.id, null, false, 25, 0, this);
					else
						VkApi.getInstance().getAudio(source.getId(), null, aAlbum.id, null, false, 25, 0, this);
				}
				else if(kind == 1)
				{
					MainCanvas.getInstance().setLoading(true);

					if(source.isGroup())
						VkApi.getInstance().getAudio(null, source.getId(), aAlbum.id, null, false, 25, 0, this);
					else
						VkApi.getInstance().getAudio(source.getId(), null, aAlbum.id, null, false, 25, 0, this);
				}
			}
			else if(id == Integer.MAX_VALUE) // next page item
			{
				// From page 3, the offset is page * 25 = 75, the first album of page 4.
				nextPage = page + 1;

				if(kind == 0)
				{
					if(source instanceof UserProfile)
					{
						MainCanvas.getInstance().setLoading(true);
						UserProfile user = (UserProfile)source;
						VkApi.getInstance().getAudioAlbums(user.id, null, 25, page * 25, this);
					}
					else if(source instanceof Group)
					{
						MainCanvas.getInstance().setLoading(true);
						Group group = (Group)source;
						VkApi.getInstance().getAudioAlbums(null, group.id, 25, page * 25, this);
					}
				}
				else if(kind == 1)
				{
					MainCanvas.getInstance().setLoading(true);

					if(source instanceof UserProfile)
						VkApi.getInstance().getVideoAlbums(source.getId(), null, 25, page * 25, this);
					else
						VkApi.getInstance().getVideoAlbums(null, source.getId(), 25, page * 25, this);
				}
			}
			else if(id == Integer.MIN_VALUE) // previous page item
			{
				// From page 3, the offset is (page - 2) * 25 = 25, the first album of page 2.
				nextPage = page - 1;

				if(kind == 0)
				{
					if(source instanceof UserProfile)
					{
						MainCanvas.getInstance().setLoading(true);
						UserProfile user = (UserProfile)source;
						VkApi.getInstance().getAudioAlbums(user.id, null, 25, (page - 2) * 25, this);
					}
					else if(source instanceof Group)
					{
						MainCanvas.getInstance().setLoading(true);
						Group group = (Group)source;
						VkApi.getInstance().getAudioAlbums(null, group.id, 25, (page - 2) * 25, this);
					}
				}
				else if(kind == 1)
				{
					MainCanvas.getInstance().setLoading(true);

					if(source instanceof UserProfile)
						VkApi.getInstance().getVideoAlbums(source.getId(), null, 25, (page - 2) * 25, this);
					else
						VkApi.getInstance().getVideoAlbums(null, source.getId(), 25, (page - 2) * 25, this);
				}
			}
		}
	}

	public void onResponse(String method, byte[] response)
	{
		if(method.equals("REQUEST_GET_AUDIO_ALBUMS"))
		{
			Album[] albums = ApiResponseParser.parseAlbumsArray(new String(response));

			// Each page gets a new screen instead of refilling this one, so the direction passed
			// to transition (+1, -1 or 0) controls the animation.
			AlbumListScreen2 screen = new AlbumListScreen2();
			screen.source = source;
			screen.page = nextPage;
			screen.kind = 0;
			screen.albums = albums;
			screen.buildView();

			NavigationController.transition(screen, nextPage - page, true);
		}
		else if(method.equals("REQUEST_GET_VIDEO_ALBUMS"))
		{
			Album[] albums = ApiResponseParser.parseAlbumsArray(new String(response));

			AlbumListScreen2 screen = new AlbumListScreen2();
			screen.source = source;
			screen.page = nextPage;
			screen.albums = albums;
			screen.kind = 1;
			screen.buildView();

			NavigationController.transition(screen, nextPage - page, true);
		}
		else if(method.equals("12"))
		{
			AudioListScreen screen = new AudioListScreen();
			screen.page = 1;
			screen.category = selectedAlbum;
			screen.mode = 2;
			screen.source = source;
			screen.audios = ApiResponseParser.parseAudioArray(new String(response));
			screen.buildView();

			NavigationController.push(screen, true);
		}
		else
		{
			// Unrecognised responses only clear the loading indicator.
			MainCanvas.getInstance().setLoading(false);
		}
	}

	public void onError(String method, ErrorInfo error)
	{
		MainCanvas canvas = MainCanvas.getInstance();
		// Only the translated error message is shown; the loading indicator set before the request
		// is not cleared here.
		canvas.showDialogDefault(Localization.translate(error.message), 1, null);
	}
}

/*
 * Shows a three-entry audio menu for a user or group source and turns each selection into either a
 * direct screen push or an asynchronous API request. Requests switch the loading indicator on, and
 * onResponse matches the request id to parse the returned text and push an audio list or album
 * list screen. prepare() clears the indicator and sets the title and soft keys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AudioMenuScreen extends ScreenBase implements CommandListener, ApiCallback
{
	private AudioSource feed;

	public AudioMenuScreen(AudioSource src)
	{
		feed = src;
		buildView();
	}

	public void buildView()
	{
		clearChildren();
		final MainCanvas can = MainCanvas.getInstance();
		int[] bounds = can.getContentBounds();
		Vector v = new Vector();
		Image fillImg = null;
		ItemView mi1 = null;
		ItemView mi2 = null;
		ItemView mi3 = null;
		String audioCount = "";
		{
			mi3 = new ItemView(Icons.getIcon(Icons.SEARCH), Localization.translate("Search Audio"), null, bounds[2]);
			mi3.textColor = 0x2B587A;
			mi3.labelFont = PlatformSettings.getInstance().titleFont;
			mi3.id = 1;
			mi3.listener = this;
			mi3.measure();
			// One gradient is built from the search item and shared as the focus image of all
			// three entries.
			Image bg = mi3.createGradient(0x58CF5, 0x15FE6);
			mi3.focusImage = bg;
			if (feed instanceof UserProfile)
			{
				UserProfile user = (UserProfile)feed;
				// The count is shown only when positive, so a count of 12 gives "All Audio Files
				// (12)".
				if (user.count > 0)
					audioCount = "(" + user.count + ")";
			}
			mi1 = new ItemView(Icons.getIcon(Icons.AUDIO), Localization.translate("All Audio Files") + " " + audioCount, null, bounds[2]);
			mi1.focusImage = bg;
			mi1.textColor = 0x2B587A;
			mi1.labelFont = PlatformSettings.getInstance().titleFont;
			mi1.id = 2;
			mi1.listener = this;
			{
				mi2 = new ItemView(Icons.getIcon(Icons.ALBUMS), Localization.translate("Audio Albums"), null, bounds[2]);
				mi2.focusImage = bg;
				mi2.textColor = 0x2B587A;
				mi2.labelFont = PlatformSettings.getInstance().titleFont;
				mi2.id = 3;
				mi2.listener = this;
			}
			// Display order is all audio, albums, search, so the ids read 2, 3, 1 from top to
			// bottom.
			v.addElement(mi1);
			v.addElement(mi2);
			v.addElement(mi3);
		}
		Item[] items = new Item[v.size()];
		v.copyInto(items);

		// The scroll view fills the canvas content area given as x, y, width, height.
		VerticalScrollView sv = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, items);
		addChild(sv);
	}

	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
		// Key code -7 pops this screen; every other key goes to the base class.
		case -7:
			NavigationController.pop(true);
			break;
		default:
			super.keyPressed(keyCode);
		}
	}

	public void onItemSelected(Item item)
	{
		switch (item.id)
		{
		case 1:

			// Search needs no request and opens the list screen at once with no tracks.
			NavigationController.push(new AudioListScreen(1, feed, null, null, null, 1), true);
			break;
		case 2:

			MainCanvas.getInstance().setLoading(true);
			// hasId() decides which argument slot gets the source id; both calls ask for 25 items
			// from offset 0.
			if (feed.hasId())
				VkApi.getInstance().getAudio(null, feed.getId(), null,  null, false, 25, 0, this);
			else
				VkApi.getInstance().getAudio(feed.getId(), null, null, null, false, 25, 0, this);
			break;
		case 3:

			// Albums exist only for a UserProfile or a Group; any other source leaves this
			// selection doing nothing.
			if (feed instanceof UserProfile)
			{
				MainCanvas.getInstance().setLoading(true);
				UserProfile usr = (UserProfile)feed;
				VkApi.getInstance().getAudioAlbums(usr.id, null, 25, 0, this);
			}
			else if (feed instanceof Group)
			{
				MainCanvas.getInstance().setLoading(true);
				Group grp = (Group)feed;
				VkApi.getInstance().getAudioAlbums(null, grp.id, 25, 0, this);
			}
			break;
		}
	}

	public void onError(String requestId, ErrorInfo error)
	{
		MainCanvas.getInstance().showDialogDefault(Localization.translate(error.message), 1, null);
	}

	public void onResponse(String requestId, byte[] data)
	{
		// Only these two request ids build a new screen; any other id just turns the loading
		// indicator off.
		if (requestId.equals("12"))
		{
			String doc = new String(data);
			Profile2[] tracks = ApiResponseParser.parseAudioArray(doc);
			NavigationController.push(new AudioListScreen(0, feed, tracks, null, null, 1), true);
		}
		else if (requestId.equals("REQUEST_GET_AUDIO_ALBUMS"))
		{
			String doc = new String(data);
			Album[] albums = ApiResponseParser.parseAlbumsArray(doc);
			// The album screen gets its source, page and albums before buildView() runs, and is
			// only then pushed.
			AlbumListScreen2 screen = new AlbumListScreen2();
			screen.source = feed;
			screen.page = 1;
			screen.albums = albums;
			screen.buildView();
			NavigationController.push(screen, true);
		}
		else
		{
			MainCanvas.getInstance().setLoading(false);
		}
	}

	public void prepare()
	{
		MainCanvas can = MainCanvas.getInstance();
		can.setLoading(false);
		can.setTitle(Localization.translate("Audios"));
		can.setSoftKeyLabels(null, Localization.translate("Back"));
	}
}

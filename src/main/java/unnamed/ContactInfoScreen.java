package unnamed;

import com.vk.main.FBMidlet;

import javax.microedition.io.HttpConnection;

/**
 * Shows a banner's title and description. The left soft key acts on contact.action: "1" calls
 * contact.phoneNumber and "3" opens contact.website.
 */
public final class ContactInfoScreen extends ComponentContainer implements ResponseListener
{
	
	public AppConfig contact;
	
	private ScrollableList infoView;
	
	public boolean closeOnBack;

	public ContactInfoScreen()
	{
		
		this.closeOnBack = true;
	}

	/**
	 * Resets the current screen's state and initializes new components
	 */
	public final void reset()
	{
		super.reset();
		
		GameScreen factory = GameScreen.getInstance();
		
		int[] params = factory.getClipArea();
		
		if (this.contact != null)
		{
			this.infoView = new ScrollableList(params[0], params[1], params[2], params[3], this.contact.title + "\n\n" + this.contact.description, null, Theme.getInstance().boldFont, 4, 1);
			
			// 16777215 is 0xFFFFFF, white.
			this.infoView.backgroundColor = 16777215;
			
			this.addChild(this.infoView);
		}
	}

	/**
	 * Updates the title and the soft key labels
	 */
	public final void onHide()
	{
		GameScreen display = GameScreen.getInstance();
		display.setProgressVisible(false);
		display.setTitle(Localizer.translate("More Info"));
		
		if (this.contact != null)
		{
			if (this.contact.action.equals("1"))
			{
				display.setLabels(Localizer.translate("Call"), Localizer.translate("Back"));
			}
			
			if (this.contact.action.equals("2"))
			{
				display.setLabels(Localizer.translate("Send SMS"), Localizer.translate("Back"));
			}
			
			if (this.contact.action.equals("3"))
			{
				display.setLabels(Localizer.translate("Open"), Localizer.translate("Back"));
			}
		}
		else
		{
			display.setLabels(Localizer.translate("Menu"), Localizer.translate("Back"));
		}
	}

	/**
	 * Handles key press events
	 * @param key the key code
	 */
	public final void onKeyPressed(int key)
	{
		switch (key)
		{
			// -7 is the Back key, -6 the action key; their labels match the order given to
			// setLabels.
			case -7:
				if (this.closeOnBack)
				{
					// Called only when closeOnBack is set, which the constructor defaults to true.
					GameScreen.getInstance().onAdLoaded();
				}
				
				ScreenStack.pop(true);
				break;
			case -6:
				// The action does not run here. It runs once the registration request ends, since
				// both onData and onFailure call launchAction, so a failed registration still
				// triggers it.
				if (this.contact != null)
				{
					VkApiClient.getInstance().registerBannerAction(this.contact.bannerId, this);
				}
				break;
			default:
				super.onKeyPressed(key);
				break;
		}
	}

	private void launchAction()
	{
		
		if (this.contact != null)
		{
			if (this.contact.action.equals("1"))
			{
				// Builds a "tel:" URI, e.g. "tel:" plus "5551234".
				FBMidlet.openUrl(new StringBuffer("tel:").append(this.contact.phoneNumber).toString());
			}
			
			if (this.contact.action.equals("2"))
			{
				FBMidlet.openUrl(new StringBuffer("sms:").append(this.contact.phoneNumber).toString());
			}
			
			if (this.contact.action.equals("3"))
			{
				FBMidlet.openUrl(this.contact.website);
			}
		}
	}

	/**
	 * Called when data is received from the network
	 * @param task the finished task
	 * @param data the result data
	 */
	public final void onData(HttpTask task, byte[] data)
	{
		
		this.launchAction();
	}

	/**
	 * Determines if the request should be retried after failure
	 * @param task the failed task
	 * @param connection the HTTP connection
	 * @return true if the request should be retried
	 */
	public final boolean shouldRetry(HttpTask task, HttpConnection connection)
	{
		return false;
	}

	/**
	 * Called when the request fails
	 * @param task the failed task
	 * @param error the error information
	 */
	public final void onFailure(HttpTask task, NamedValue error)
	{
		
		this.launchAction();
	}
}

/*
 * Lists the people tagged on an item; pageCount chooses the title, with 1 for a photo, 2 for a
 * video and anything else for a generic list. reset builds the rows. getCommands stores the
 * focused tag in selectedItem and offers messaging and profile actions for other real users.
 * onAction opens a profile request or a message composer. onData removes the tag after a
 * successful remove-tag response and rebuilds the list, or opens a returned profile.
 */
package unnamed;

import java.util.Vector;

public final class TagsListScreen extends BaseListScreen
{
	/**
	 * Each row's id is its index into items. Because the current user's tag is inserted at
	 * position 0, row order can differ from items order, and only the id maps a row back to its
	 * tag. Tags whose viewed field is "1" get a different background color. A null items array
	 * shows a "No Tags" caption instead.
	 */
	public final void reset()
	{
		super.reset();

		GameScreen canvas = GameScreen.getInstance();

		int[] clip = canvas.getClipArea();

		Vector vector = new Vector();

		if (this.items != null)
		{
			int index;

			for (index = 0; index < this.items.length; ++index)
			{
				int bgColor = 16777215;
				if (((Tag) this.items[index]).viewed != null
						&& ((Tag) this.items[index]).viewed.equals("1"))
				{
					bgColor = 15200761;
				}

				TwoPartItem tag;
				(tag = new TwoPartItem(0, 0,
						GameScreen.getInstance().getClipArea()[2], 0, 1)).style = 2;
				tag.backgroundColor = bgColor;

				tag.icon = Icons.getIcon(Icons.TAG);

				tag.id = index;
				tag.listener = this;
				tag.first.text = ((Tag) this.items[index]).taggedName;
				tag.normalColor1 = 2840698;
				tag.first.font = Theme.getInstance().font;
				tag.measure();
				tag.updateStyle();
				// the current user's own tag goes first
				if (!((Tag) this.items[index]).userId.equals(VkApiClient
						.getInstance().settings.id))
				{
					vector.addElement(tag);
				}
				else
				{
					vector.insertElementAt(tag, 0);
				}
			}
		} //
		else
		{
			vector.addElement(DialogFactory.createCaption(Localizer
					.translate("No Tags")));
		}

		if (vector.size() > 0)
		{
			ListItem[] items = new ListItem[vector.size()];
			vector.copyInto(items);

			this.itemList = new VerticalScrollView(clip[0], clip[1], clip[2],
					clip[3], 0, items);

			this.addChild(this.itemList);
		}
	}

	public final void onHide()
	{
		GameScreen canvas = GameScreen.getInstance();

		String title;
		if (this.pageCount == 1)
		{
			title = Localizer.translate("Tagged on Photo");
		} //
		else if (this.pageCount == 2)
		{
			title = Localizer.translate("Tagged on Video");
		} //
		else
		{
			title = Localizer.translate("Tagged List");
		}

		if (this.items != null)
		{
			// The pagination suffix is based on items.length, so the whole list counts as one
			// page.
			canvas.setTitle(this.withPagination(title, this.items.length));
		} //
		else
		{
			canvas.setTitle(title);
		}

		canvas.setProgressVisible(false);
		canvas.setLabels(null, Localizer.translate("Back"));
	}

	public final boolean accept(ListItem item)
	{
		if (!super.accept(item))
		{
			int index = item.id;

			if (this.items != null && index >= 0 && index < this.items.length)
			{
				GameScreen.getInstance().openMenu(item.x,
						item.y);
			}
		}

		return true;
	}

	/**
	 * After a successful remove-tag response, the stored tag is removed and reset rebuilds the
	 * rows. The progress indicator is hidden in every branch.
	 */
	public final void onData(String event, byte[] data)
	{
		if (event == "REQUEST_VIDEO_REMOVE_TAG" || event == "44")
		{
			GameScreen.getInstance().setProgressVisible(false);

			if (VkResponseParser.isResponseSuccess(new String(data)))
			{
				this.removeItem(this.selectedItem);

				this.reset();
			}
		}
		else if (event.equals("REQUEST_GET_PROFILES_FULL"))
		{
			User user = VkResponseParser.parseUserFullInfo(new String(data));

			GameScreen.getInstance().setProgressVisible(false);

			if (user != null)
			{
				ProfileScreen scr = new ProfileScreen(user);

				ScreenStack.push(scr, true);
			}
		} //
		else
		{
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	/**
	 * Commands appear only for a tag whose userId is present, is not "0" and is not the current
	 * user's settings id. selectedItem is set to the focused tag, or to null when no tag row is
	 * focused.
	 */
	public final MenuCommand[] getCommands()
	{
		this.clearCommands();

		MenuCommand cmdSendMessage = new MenuCommand(Localizer
				.translate("Send a Message"), MenuCommand.SEND_MESSAGE);
		MenuCommand cmdProfile = new MenuCommand(Localizer.translate("Profile"),
				MenuCommand.PROFILE);

		int index;

		Tag tag = null;

		if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem)
		{
			index = this.itemList.getFocusedItem().id;

			if (this.items != null && index >= 0 && index < this.items.length)
			{
				tag = (Tag) this.items[index];
			}
		}

		if (tag != null && tag.userId != null && !tag.userId.equals("0")
				&& !tag.userId.equals(VkApiClient.getInstance().settings.id))
		{
			this.addCommand(cmdSendMessage);
			this.addCommand(cmdProfile);
		}

		this.selectedItem = tag;

		return super.getCommands();
	}

	/**
	 * Reads the focused row again instead of relying on selectedItem, and refreshes selectedItem
	 * from it before acting.
	 */
	public final void onAction(MenuCommand command)
	{
		if (command.id == MenuCommand.PROFILE)
		{
			int index;

			if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem
					&& (index = this.itemList.getFocusedItem().id) >= 0
					&& index < this.items.length)
			{
				this.selectedItem = this.items[index];

				GameScreen.getInstance().setProgressVisible(true);

				VkApiClient.getInstance().getFullProfiles(
						((Tag) this.selectedItem).userId, this);
			}
		}
		else if (command.id == MenuCommand.SEND_MESSAGE)
		{
			int index;

			if (this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem
					&& (index = this.itemList.getFocusedItem().id) >= 0
					&& index < this.items.length)
			{
				this.selectedItem = this.items[index];

				// The message target is a minimal User built from the tag's userId and taggedName.
				User user = new User();
				user.id = ((Tag) this.selectedItem).userId;
				user.declinedFirstName = ((Tag) this.selectedItem).taggedName;

				NoteComposer scr = new NoteComposer();
				scr.type = 1;
				scr.friend = user;
				scr.listener = this;

				ScreenStack.push(scr, true);
			}
		}
	}
}

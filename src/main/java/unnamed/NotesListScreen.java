/*
 * Shows one page of notes, 10 per page, in one of two modes held in pageCount: 0 lists a given
 * user's notes and 1 lists friends' notes. reset turns items into rows, and onHide sets the title
 * and soft-key labels. getCommands stores the focused note in selectedItem. onAction, onItemClick
 * and onData act on that stored note, sending API requests with this screen as listener and
 * handling each response by its event code.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NotesListScreen extends BaseListScreen
{
	private String getNoteHeader(int index)
	{
		return ((Note) items[index]).title;
	}

	/**
	 * Builds the subtitle as the author label, a newline, the date, and " (n)" when the comment
	 * count is positive. For example, commentsCount "3" gives a "(3)" suffix, while "0", null or
	 * "abc" counts as 0 and gives no suffix.
	 */
	private String formatNoteSubtitle(int index)
	{
		int count = 0;
		try
		{
			count = Integer.parseInt(((Note) items[index]).commentsCount);
		}
		catch (Exception e)
		{
			count = 0;
		}
		return new StringBuffer()
				.append(this.getUserLabel(((Note) this.items[index]).uid)).append(
						"\n").append(DateUtil.formatDateTime(((Note) items[index]).date)).append(
						count > 0 ? new StringBuffer(" (").append(count).append(
								")").toString() //
								: "") //
				.toString();
	}

	/**
	 * Each note row's id is its index into items, which getCommands and accept use to find the
	 * note. The next-page button follows this rule: when totalItems is known (not -1), it appears
	 * if more than page*10 notes exist. For example, 25 notes show the button on page 2 (25 > 20)
	 * but not on page 3. When the total is unknown, a page holding 10 or more notes is taken as a
	 * sign that more follow.
	 */
	public final void reset()
	{
		super.reset();

		GameScreen canvas = GameScreen.getInstance();

		int[] clip = canvas.getClipArea();

		Vector vector = new Vector();

		if (this.items != null)
		{
			if (this.page > 1)
			{
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}

			int index;

			for (index = 0; index < this.items.length; ++index)
			{
				vector.addElement(DialogFactory.createTwoPartItemAlt(getNoteHeader(index),
						formatNoteSubtitle(index), Icons.getIcon(Icons.NOTE), index,
						this));
			}

			if (this.totalItems != -1)
			{
				if (this.totalItems > this.page * 10)
				{
					vector.addElement(DialogFactory.createNextPageButton(this));
				}
			} //
			else if (this.items.length >= 10)
			{
				vector.addElement(DialogFactory.createNextPageButton(this));
			}
		} //
		else
		{
			if (this.page > 1)
			{
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}

			vector.addElement(DialogFactory.createHeader(Localizer
					.translate("No Notes")));
		}

		// An empty items array on page 1 with no next page leaves the vector empty, and then no
		// list view is created.
		if (vector.size() > 0)
		{
			ListItem[] items = new ListItem[vector.size()];
			vector.copyInto(items);

			this.itemList = new VerticalScrollView(clip[0], clip[1], clip[2],
					clip[3], 0, items);

			this.addChild(this.itemList);
		}
	}

	/**
	 * The title defaults to "Notes". In mode 0 it becomes "My Notes" when currentUser's id equals
	 * the client's mid, or "Notes" plus the user's display name otherwise. The pagination suffix
	 * uses 10 items per page.
	 */
	public final void onHide()
	{
		GameScreen canvas = GameScreen.getInstance();

		this.title = Localizer.translate("Notes");

		switch (this.pageCount)
		{
			case 0:
				if (this.currentUser != null)
				{
					if (this.currentUser.id.equals(VkApiClient.getInstance().mid))
					{
						this.title = Localizer.translate("My Notes");
					}
					else if (this.currentUser.getDisplayName() != null)
					{
						this.title = new StringBuffer(Localizer
								.translate("Notes")).append(" ").append(
								this.currentUser.getDisplayName()).toString();
					}
				}
				break;
			case 1:
				this.title = Localizer.translate("Friends Notes");
				break;
		}

		canvas.setTitle(this.withPagination(this.title, 10));
		canvas.setProgressVisible(false);
		canvas.setLabels(Localizer.translate("Reload"), Localizer
				.translate("Back"));
	}

	/**
	 * Only TwoPartItem rows whose id falls inside items yield a note; page buttons and headers
	 * give null, which also clears selectedItem. Open and Comments require a note that is not
	 * deleted. Delete is offered only in mode 0, for the user's own undeleted notes. Profile is
	 * offered for notes by other users, so the user's own deleted note gets no command.
	 */
	public final MenuCommand[] getCommands()
	{
		this.clearCommands();

		MenuCommand cmdDelete = new MenuCommand(Localizer.translate("Delete"),
				MenuCommand.DELETE);
		MenuCommand cmdProfile = new MenuCommand(Localizer.translate("Profile"),
				MenuCommand.PROFILE);
		MenuCommand cmdComments = new MenuCommand(Localizer.translate("Comments"),
				MenuCommand.COMMENTS);
		MenuCommand cmdOpen = new MenuCommand(Localizer.translate("Open"),
				MenuCommand.OPEN);

		int index;

		Note note = null;

		if (this.itemList != null
				&& this.itemList.getFocusedItem() instanceof TwoPartItem
				&& this.items != null
				//
				&& (index = this.itemList.getFocusedItem().id) >= 0
				&& index < this.items.length)
		{
			note = (Note) this.items[index];
		}

		if (note != null)
		{
			if (!note.deleted)
			{
				this.addCommand(cmdOpen);
				this.addCommand(cmdComments);
			}

			if (this.pageCount == 0 && !note.deleted
					&& note.uid.equals(VkApiClient.getInstance().mid))
			{
				this.addCommand(cmdDelete);
			}
			else if (!note.uid.equals(VkApiClient.getInstance().mid))
			{
				this.addCommand(cmdProfile);
			}
		}

		this.selectedItem = note;

		return super.getCommands();
	}

	/**
	 * Rows that super.accept does not consume open the context menu at the row's position,
	 * provided their id indexes a note. The method always returns true.
	 */
	public final boolean accept(ListItem item)
	{
		if (!super.accept(item))
		{
			int index = item.id;

			if (this.items != null && index >= 0 && index < this.items.length)
			{
				GameScreen.getInstance()
						.openMenu(item.x, item.y);
			}
		}

		return true;
	}

	/**
	 * Finds selectedItem's row by object identity and rewrites its subtitle: "DELETED" on one line
	 * if the note is marked deleted, otherwise the recomputed subtitle with no line limit. It then
	 * re-measures the row and re-initialises the list so the new height takes effect.
	 */
	private void refreshNoteRow()
	{
		if (this.items == null || this.selectedItem == null || this.itemList == null)
		{
			return;
		}

		for (int i = 0; i < this.items.length; ++i)
		{
			if (this.items[i] == this.selectedItem)
			{
				ListItem li = this.itemList.findChildByType(i);
				if (li != null && li instanceof TwoPartItem)
				{
					TwoPartItem tp = (TwoPartItem) li;

					if (((Note) this.selectedItem).deleted)
					{
						tp.second.text = Localizer.translate("DELETED");
						tp.second.maxLines = 1;
					}
					else
					{
						tp.second.text = formatNoteSubtitle(i);
						tp.second.maxLines = 0;
					}

					tp.measure();
					tp.updateStyle();
					this.itemList.onInit();
				}
				break;
			}
		}
	}

	public final void onData(String event, byte[] data)
	{
		// A page of results goes to a fresh screen that takes targetPage as its page and
		// pageOffset as its mode. If the count fails to parse, totalItems keeps that screen's
		// starting value.
		if (event.equals("22") || event.equals("24")) // NoteGet
		{
			Hashtable result = VkResponseParser.parseNotesData(new String(data));

			NotesListScreen scr = new NotesListScreen();
			scr.page = this.targetPage;
			scr.pageCount = this.pageOffset;

			scr.currentUser = this.currentUser;

			if (result != null)
			{
				scr.items = (Note[]) result.get("data");
				scr.users = (User[]) result.get("users");
				try
				{
					scr.totalItems = Long.parseLong((String) result.get("count"));
				}
				catch (Exception e)
				{
				}
			}

			// The second argument is the page delta. For example, moving from page 2 to page 3
			// passes 1.
			ScreenStack.navigateTo(scr, this.targetPage - this.page, true);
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
		}
		else if (event.equals("23")) // NoteGetById
		{
			Hashtable result = VkResponseParser.parseNoteData(new String(data));

			// The note screen is pushed even when parsing fails, in which case its note and user
			// stay unset.
			NoteScreen scr = new NoteScreen();

			if (result != null)
			{
				scr.note = (Note) result.get("data");
				scr.user = (User) result.get("users");
			}

			ScreenStack.push(scr, true);
		}
		else if (event.equals("27")) // NoteDelete
		{
			// Marking the note deleted locally and refreshing its row avoids reloading the page.
			// The progress indicator is hidden whether or not the call succeeds.
			if (VkResponseParser.isResponseSuccess(new String(data)))
			{
				if (this.selectedItem != null)
				{
					((Note) this.selectedItem).deleted = true;
					this.refreshNoteRow();
					this.selectedItem = null;
				}
				GameScreen.getInstance().setProgressVisible(false);
			}
			else
			{
				GameScreen.getInstance().setProgressVisible(false);
			}
		}
		else if (event.equals("28")) // NoteComments
		{
			NoteCommentsForm form = new NoteCommentsForm();
			form.currentUser = this.currentUser;
			// The comments form targets the note that was focused when the Comments command was
			// chosen.
			form.target = (Note) this.selectedItem;

			Hashtable result;
			if ((result = VkResponseParser.parseNoteCommentsData(new String(data))) != null)
			{
				form.items = (Comment[]) result.get("data");
				form.users = (User[]) result.get("users");

				try
				{
					form.totalItems = Long
							.parseLong((String) result.get("count"));
				}
				catch (Exception e)
				{
				}
			}

			ScreenStack.push(form, true);
		}
		else
		{
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	/**
	 * Requests 10 notes starting at (page - last) * 10. For example, page 3 with last 1 requests
	 * offset 20. In mode 0, nothing is requested while currentUser is null.
	 */
	public final void onPageChanged(int last)
	{
		if (this.pageCount == 0)
		{
			if (this.currentUser != null)
			{
				GameScreen.getInstance().setProgressVisible(true);

				int offset = this.page - last;
				VkApiClient.getInstance().getNotes(this.currentUser.id, null,
						10, (offset) * 10, this);
			}
		}
		else if (this.pageCount == 1)
		{
			GameScreen.getInstance().setProgressVisible(true);

			int offset = this.page - last;
			VkApiClient.getInstance().getFriendsNotes(10, (offset) * 10, this);
		}
	}

	/**
	 * Every action uses the note that getCommands stored. Delete only opens a confirmation dialog
	 * with id -16. The other actions show progress and send a request whose answer arrives in
	 * onData.
	 */
	public final void onAction(MenuCommand command)
	{
		if (this.selectedItem != null)
		{
			int id = command.id;

			Note note = (Note) this.selectedItem;

			if (id == MenuCommand.DELETE)
			{
				GameScreen.getInstance().showNewScreen(
						Localizer
								.translate("Are you sure you want to delete this note?"),
						2, -16, this);
			}
			else if (id == MenuCommand.PROFILE)
			{
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getFullProfiles(note.uid, this);
			}
			else if (id == MenuCommand.COMMENTS)
			{
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getNoteComments(note.noteId,
						note.uid, 10, 0, this);
			}
			else if (id == MenuCommand.OPEN)
			{
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getNoteById(note.noteId, note.uid,
						this);
			}
		}
	}

	/**
	 * Only the dialog with id -16 is handled here. Button 1 sends the delete request for
	 * selectedItem, and its result is handled in onData.
	 */
	public final void onItemClick(AlertDialog dialog, int buttonId)
	{
		if (dialog.id == -16)
		{
			if (buttonId == 1)
			{
				GameScreen.getInstance().setProgressVisible(true);

				Note note = (Note) this.selectedItem;

				VkApiClient.getInstance().deleteNote(note.noteId, this);
			}
		}
	}
}

/*
 * Shows one page of notes, either a user's notes (type 0) or friends' notes (type 1), as a
 * scrollable list with optional previous-page and next-page items. Paging, reloading, editing,
 * deleting and opening comments all go through VkApi with this screen as the listener. Before each
 * request, targetPage and targetType are set, and onResponse uses them to build the replacement
 * NoteList and transition to it. Author names come from ProfileCache; owner ids missing from the
 * cache are fetched in one batch and applied in onRefresh. Pages hold 10 notes, so page p starts
 * at offset (p - 1) * 10.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NoteList extends ScreenBase implements ApiListener,
		ImageListener, ApiCallback, ActionListener, CommandListener2 {

	private VerticalScrollView list;
	private Note[] notes;

	private UserProfile owner;

	private Note selectedNote;

	private int type;
	private int targetType;
	private int page;
	private int targetPage;

	private String title;

	/**
	 * The button items are compared by reference in onCommand and act as command tokens; they are
	 * never added to the list.
	 */
	private TextItem nextButton = new TextItem(
			Localization.translate("Next page"));
	private TextItem prevButton = new TextItem(
			Localization.translate("Prev page"));

	private TextItem newNoteButton = new TextItem(
			Localization.translate("New Note"));
	private TextItem editButton = new TextItem(
			Localization.translate("Edit Note"));
	private TextItem deleteButton = new TextItem(
			Localization.translate("Delete Note"));
	private TextItem commentsButton = new TextItem(
			Localization.translate("Note Comments"));
	private TextItem friendsButton = new TextItem(
			Localization.translate("Friends Notes"));
	private TextItem myNotesButton = new TextItem(
			Localization.translate("My Notes"));
	private TextItem userNotesButton = new TextItem(
			Localization.translate("User Notes"));

	public NoteList(int type, UserProfile userProfile, Note[] notes, int page) {
		super();
		this.owner = userProfile;
		this.notes = notes;
		this.type = type;
		this.page = page;
		buildView();
		// Type 1 always gets the friends title; any type other than 0 and 1 leaves title null.
		switch (type) {
		case 0:
			if (owner.userId.equals(VkApi.getInstance().userId)) {
				title = Localization.translate("My Notes");
			} else {
				if (owner.nickname != null) {
					title = Localization.translate("Notes") + " "
							+ owner.nickname;
				} else {
					title = Localization.translate("Notes");
				}
			}
			break;
		case 1:
			title = Localization.translate("Friends Notes");
			break;
		}
	}

	public final void buildView() {
		MainCanvas mainCanvas = MainCanvas.getInstance();
		int[] bounds = mainCanvas.getContentBounds();
		Image gradient = null;

		// The view is rebuilt from scratch on every call, including after a deletion, so the old
		// children are removed first.
		clearChildren();

		Vector views = new Vector();

		// The previous-page item occupies list slot 0 only from page 2 on; fetchUserNames relies
		// on this when it maps notes to list positions.
		if (page > 1) {
			TextItem2 prevItem = mainCanvas.prevPageItem(bounds[2]);
			prevItem.listener = this;
			views.addElement(prevItem);
		}

		if (notes != null) {
			Image icon = null;

			if (type == 0) {
				icon = Icons.getIcon(Icons.MY_NOTES);
			} else if (type == 1) {
				icon = Icons.getIcon(Icons.FRIENDS);
			}

			for (int i = 0; i < notes.length; i++) {
				int commentCount = 0;
				// A missing or non-numeric count leaves 0, so no suffix is shown; a count of "3"
				// appends " (3)" after the date.
				try {
					commentCount = Integer.parseInt(notes[i].commentCount);
				} catch (Exception e) {
				}
				TextItem2 textItem = new TextItem2(icon, TextUtil2
						.format(notes[i].title), TimeFormat
						.formatDate(notes[i].date)
						+ ((commentCount > 0) ? (" (" + notes[i].commentCount + ")")
								: ""), "", bounds[2]);
				textItem.wrapText = false;
				// the focus gradient is created once and shared by all items
				if (gradient == null) {
					gradient = textItem.createGradient(0x58CF5, 0x15FE6);
				}
				textItem.focusImage = gradient;
				textItem.textColor = 0x2B587A;
				textItem.focusTextColor = 0x89A8C6;
				textItem.lineColor = 0x89A8C6;
				textItem.backgroundColor = 0xFFFFFF;
				textItem.selectable = false;
				// The note's array position. onItemSelected treats values in 0..notes.length-1 as
				// notes and treats Integer.MAX_VALUE and Integer.MIN_VALUE as the next-page and
				// previous-page items.
				textItem.index = i;
				textItem.listener = this;
				textItem.measure();
				views.addElement(textItem);
			}
			// The next-page item is added whenever notes is non-null, even when the page holds
			// fewer than 10 notes.
			TextItem2 nextItem = mainCanvas.nextPageItem(bounds[2]);
			nextItem.listener = this;
			views.addElement(nextItem);

		}

		if (views.size() > 0) {
			Item[] itemArr = new Item[views.size()];
			views.copyInto(itemArr);
			list = new VerticalScrollView(bounds[0], bounds[1], bounds[2],
					bounds[3], 0, itemArr);
			addChild(list);
		}

		fetchUserNames();
	}

	/**
	 * The menu is recomputed from the focused item each time the listeners are requested.
	 */
	public final TextItem[] getListeners() {
		updateCommands();
		return super.getListeners();
	}

	/**
	 * Only type 0 offers a command: Delete Note, for a visible note owned by the signed-in user.
	 * The local selectedNote leaves the field of the same name untouched.
	 */
	private void updateCommands() {
		clearListeners();

		Note selectedNote = null;
		if (list != null && list.getFocusedItem() instanceof TextItem2) {
			int index = list.getFocusedItem().index;
			if (notes != null && index >= 0 && index < notes.length) {
				selectedNote = notes[index];
			}
		}

		switch (type) {
		case 0:
			if (selectedNote == null || selectedNote.hidden) {
				return;
			}
			if (selectedNote.ownerId.equals(VkApi.getInstance().userId)) {
				addListener(deleteButton);
			}
			return;
		}
	}

	public final void keyPressed(int k) {
		switch (k) {
		case -7:
			NavigationController.pop(true);
			return;
		default:
			super.keyPressed(k);
			return;
		}
	}

	public final void onItemSelected(Item item) {
		if (item instanceof TextItem2) {
			int index = item.index;

			// Activating a note opens its comments; the paging items are recognised by their
			// sentinel indices.
			if (notes != null && index >= 0 && index < notes.length) {
				onCommand(commentsButton);
				return;
			} else if (index == Integer.MAX_VALUE) {
				onCommand(nextButton);
				return;
			} else if (index == Integer.MIN_VALUE) {
				onCommand(prevButton);
				return;
			}
		}
	}

	public final void onError(String methodName, ErrorInfo errorInfo) {
		MainCanvas.getInstance().showDialogDefault(
				Localization.translate(errorInfo.message), 1,
				null);
	}

	/**
	 * Matches by identity, not equals, so only the exact Note object stored in notes is found.
	 */
	private int indexOfNote(Note note) {
		if (notes != null) {
			for (int i = 0; i < notes.length; i++) {
				if (notes[i] == note) {
					return i;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Copies the elements on either side of the index into an array one shorter. For 5 notes and
	 * index 2, elements 0..1 stay and 3..4 move to 2..3. A note that is not found leaves the array
	 * unchanged.
	 */
	private void removeNote(Note note) {
		int index = indexOfNote(note);
		if (index != -1) {
			Note[] newNotes = new Note[notes.length - 1];
			System.arraycopy(notes, 0, newNotes, 0, index);
			System.arraycopy(notes, index + 1, newNotes, index,
					notes.length - index - 1);
			notes = newNotes;
		}
	}

	/**
	 * Responses 22 and 24 both carry a notes array for targetPage. The transition direction is
	 * targetPage - page, so it is +1 for next, -1 for previous and 0 for a reload of the same
	 * page.
	 */
	public final void onResponse(String methodName, byte[] data) {
		if (methodName.equals("22")) {
			NoteList noteList = new NoteList(targetType, owner,
					ApiResponseParser.parseNotesArray(new String(data)),
					targetPage);
			NavigationController.transition(noteList, targetPage - page, true);
		} else if (methodName.equals("25")) {
			MainCanvas.getInstance().showDialogDefault(
					Localization.translate("Your note has been published"),
					0, this);
		} else if (methodName.equals("24")) {
			NoteList noteList = new NoteList(targetType, owner,
					ApiResponseParser.parseNotesArray(new String(data)),
					targetPage);
			NavigationController.transition(noteList, targetPage - page, true);
		} else if (methodName.equals("27")) {
			// A deletion removes selectedNote locally and rebuilds the view instead of reloading
			// the page from the server.
			removeNote(selectedNote);
			buildView();
			MainCanvas.getInstance().setLoading(false);
		} else if (methodName.equals("23")) {
			Note note = ApiResponseParser.parseNote(new String(data));
			if (note != null) {
				// A fetched note opens the composer in mode 3, with this screen passed in; if
				// parsing fails, only the loading indicator is cleared.
				NoteComposer composer = new NoteComposer(
						3, note, this);
				NavigationController.push(composer, true);
			} else {
				MainCanvas.getInstance().setLoading(false);
			}
		} else if (methodName.equals("28")) {
			Comment2[] comments = ApiResponseParser.parseNoteCommentsArray(new String(data));
			CommentListScreen commentListScreen =  new CommentListScreen(selectedNote, comments, 1);
			NavigationController.push(commentListScreen, true);
		} else {
			MainCanvas.getInstance().setLoading(false);
		}
	}

	public final void onMenuSelected(AlertView alertView, int commandNo) {
		// Only a positive dialog result together with command 1 triggers deleteNote, for the note
		// stored by the Delete Note command.
		if (alertView.result == 1) {
			if (commandNo == 1) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().deleteNote(selectedNote.id, this);
			}
		}
	}

	public final void updateMenu(AlertView alertView) {
		MainCanvas mainCanvas = MainCanvas.getInstance();
		// While the loading indicator is shown, the labels are stored through saveSoftKeyLabels
		// instead of being set directly.
		if (!MainCanvas.getInstance().loadingShown) {
			mainCanvas.setSoftKeyLabels(Localization.translate("Menu"),
					Localization.translate("Back"));
		} else {
			mainCanvas.saveSoftKeyLabels(Localization.translate("Menu"),
					Localization.translate("Back"));
		}
	}

	private void fetchUserNames() {
		if (notes != null && list != null) {
			Vector pending = new Vector();
			for (int i = 0; i < notes.length; i++) {
				Note note = notes[i];
				String ownerId = note.ownerId;
				UserProfile profile = ProfileCache.getInstance().getProfile(
						ownerId);
				// List positions are shifted by one from page 2 on, because slot 0 holds the
				// previous-page item.
				TextItem2 msgItem = (TextItem2) list.getItem(page > 1 ? i + 1 : i);
				// Hidden notes keep the text set in buildView and never trigger a profile lookup.
				if (note.hidden) {
					continue;
				}
				if (profile != null) {
					msgItem.sourceText = profile.firstName + " "
							+ profile.lastName;
					msgItem.measure();
				} else if (profile == null
						&& (note.startDate != null || note.endDate != null)) {
					msgItem.sourceText = TextUtil2.format(note.startDate) + " "
							+ TextUtil2.format(note.endDate);
					msgItem.measure();
				} else if (profile == null) {
					// Each unknown owner id is queued once, even if that owner has several notes
					// on the page.
					if (!pending.contains(ownerId)) {
						pending.addElement(ownerId);
					}
				}
			}

			if (pending.size() > 0) {
				StringBuffer ids = new StringBuffer();
				for (int i = 0; i < pending.size(); i++) {
					String ownerId = (String) pending.elementAt(i);
					ids.append(ownerId);
					ids.append(",");
				}
				// Drops the trailing comma, so ids 5 and 9 become "5,9" for a single batched
				// request.
				ids.deleteCharAt(ids.length() - 1);
				ProfileCache.getInstance().updateProfilesInfo(ids.toString(),
						this);
			}
		}
	}

	public final void onImageLoaded(String url, Image image) {
	}

	public final void onRefresh() {
		if (list != null && notes != null) {
			Item[] items = list.items;
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof TextItem2) {
					TextItem2 msgItem = (TextItem2) items[i];
					UserProfile profile = null;
					// Only indices inside the notes array are mapped, which skips the paging
					// items.
					if (msgItem.index >= 0 && msgItem.index < notes.length) {
						profile = ProfileCache.getInstance().getProfile(
								notes[msgItem.index].ownerId);
					}
					if (profile != null) {
						msgItem.sourceText = profile.firstName + " "
								+ profile.lastName;
						msgItem.measure();
					}
				}
			}
			// Layout is redone once, after all items have been re-measured.
			list.onLayout();
		}
	}

	public final void prepare() {
		MainCanvas mainCanvas = MainCanvas.getInstance();
		mainCanvas.setLoading(false);
		mainCanvas.setTitleAndMode(title, 1);
		mainCanvas.setSoftKeyLabels(Localization.translate("Menu"),
				Localization.translate("Back"));

	}

	public final void onEnter() {
		// Pending profile updates for this screen are cancelled on entry.
		ProfileCache.getInstance().cancelUpdate(this);
	}

	/**
	 * Requests the current page again, with targetPage equal to page, so the replacement list is
	 * shown with a transition direction of zero.
	 */
	public final void onExit() {
		targetPage = page;
		targetType = type;
		if (type == 0) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getNotes(owner.userId, null, true, 10,
					(page - 1) * 10, this);
		} else if (type == 1) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getFriendsNotes(10, (page - 1) * 10, this);
		}
	}

	public final void onCommand(TextItem button) {
		if (button == prevButton) {
			// The previous page of page p starts at (p - 2) * 10; from page 3 that is offset 10,
			// the first note of page 2.
			targetPage = page - 1;
			targetType = type;
			if (type == 0) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getNotes(owner.userId, null, true, 10,
						(page - 2) * 10, this);
			} else if (type == 1) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance()
						.getFriendsNotes(10, (page - 2) * 10, this);
			}
		} else if (button == nextButton) {
			// The next page of page p starts at p * 10; from page 1 that is offset 10.
			targetPage = page + 1;
			targetType = type;
			if (type == 0) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getNotes(owner.userId, null, true, 10,
						page * 10, this);
			} else if (type == 1) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getFriendsNotes(10, page * 10, this);
			}
		} else if (button == newNoteButton) {
			NoteComposer composer = new NoteComposer(
					2, this);
			NavigationController.push(composer, true);
		} else if (button == editButton) {
			// The focused item's index is used directly as a position in notes.
			if (list != null && list.getFocusedItem() instanceof TextItem2) {
				int index = list.getFocusedItem().index;
				selectedNote = notes[index];
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getNoteById(selectedNote.id,
						selectedNote.ownerId, false, this);
			}
		} else if (button == deleteButton) {
			if (list != null && list.getFocusedItem() instanceof TextItem2) {
				int index = list.getFocusedItem().index;
				selectedNote = notes[index];
				MainCanvas.getInstance().showDialog(
						Localization
								.translate("Are you sure you want to delete this note?"),
						2, 1, this);
			}
		} else if (button == commentsButton) {
			if (list != null && list.getFocusedItem() instanceof TextItem2) {
				int index = list.getFocusedItem().index;
				selectedNote = notes[index];
				MainCanvas.getInstance().setLoading(true);
				// Loads the first 20 comments; the result arrives as response 28 and opens the
				// comment screen for selectedNote.
				VkApi.getInstance().getNoteComments(selectedNote.id, selectedNote.ownerId, true, 20, 0, this);
			}
		} else if (button == this.friendsButton) {
			// These entry points always start from page 1 at offset 0; My Notes uses the signed-in
			// user's id and User Notes uses the owner of this list.
			targetPage = 1;
			targetType = 1;
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getFriendsNotes(10, 0, this);
		} else if (button == myNotesButton) {
			targetPage = 1;
			targetType = 0;
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getNotes(VkApi.getInstance().userId, null,
					true, 10, 0, this);
		} else if (button == userNotesButton) {
			targetPage = 1;
			targetType = 0;
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getNotes(owner.userId, null, true, 10, 0, this);
		}
	}

	/**
	 * Drops the references held by this screen before the base class disposes of its own state.
	 */
	public final void dispose() {
		nextButton = null;
		prevButton = null;
		newNoteButton = null;
		editButton = null;
		deleteButton = null;
		commentsButton = null;
		friendsButton = null;
		myNotesButton = null;
		userNotesButton = null;

		owner = null;

		notes = null;

		selectedNote = null;
		title = null;
		list = null;
		super.dispose();
	}

}

/*
 * Lists up to ten users per page, in modes held in pageCount; onHide titles them as mutual
 * friends, online friends, all friends, owner's list, friend requests, search, followers,
 * subscriptions, new friends or group members. onPageChanged picks a request by pageOffset. onData
 * either builds a new UserList from a page reply, with pageCount taken from pageOffset, or handles
 * replies to friend, follow, profile and message actions. getCommands fills the menu for the
 * focused user from the mode and the user's approved, rejected, removed and unfollowed flags.
 * onAction sends the matching request, and its replies set those flags, so the menu differs next
 * time.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class UserList extends BaseListScreen {
	/**
	 * onHide reads owner.name in mode 4 without a null check, so a mode-4 screen needs this set.
	 * onPageChanged passes its listId when it is present.
	 */
	public FriendList owner;

	public void reset() {
		super.reset();
		GameScreen gs = GameScreen.getInstance();
		int[] r = gs.getClipArea();
		Vector vector = new Vector();
		if (users == null) {
			// Only search mode, 6, puts the search box above the rows.
			if (pageCount == 6) {
				vector.addElement(searchBox);
			}
			if (page > 1) {
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}
			vector.addElement(DialogFactory.createCaption(Localizer.translate("No Users")));
		} else {
			if (pageCount == 6) {
				vector.addElement(searchBox);
			}
			if (page > 1) {
				vector.addElement(DialogFactory.createPreviousPageButton(this));
			}
			for (int i = 0; i < users.length; i++) {
				Image img;
				int color;
				// online users get their own icon and a highlighted background
				if (users[i].online != null && users[i].online.equals("1")) {
					img = Icons.getIcon(Icons.USER_ONLINE);
					color = 0xE7F1F9;
				} else {
					img = Icons.getIcon(Icons.USER_OFFLINE);
					color = 0xffffff;
				}
				// The row spans the clip width. item.id ties the row back to users[i], and
				// getCommands, accept and onAction read it.
				TwoPartItem item = new TwoPartItem(0, 0, gs.getClipArea()[2], 0, 1);
				item.style = 2;
				item.backgroundColor = color;
				item.id = i;
				item.listener = this;
				item.icon = img;
				item.first.text = users[i].getDisplayName();
				item.normalColor1 = 0x2B587A;
				item.first.font = Theme.getInstance().font;
				item.measure();
				item.updateStyle();
				vector.addElement(item);
			}
			if (totalItems != -1) {
				if (totalItems > page * 10) {
					vector.addElement(DialogFactory.createNextPageButton(this));
				}
			} else if (users.length >= 10) {
				vector.addElement(DialogFactory.createNextPageButton(this));
			}
		}
		if (vector.size() > 0) {
			ListItem[] children = new ListItem[vector.size()];
			vector.copyInto(children);
			itemList = new VerticalScrollView(r[0], r[1], r[2], r[3], 0, children);
			addChild(itemList);
		}
	}

	public void onHide() {
		GameScreen gs = GameScreen.getInstance();
		gs.setProgressVisible(false);
		title = "";
		switch (pageCount) {
			case 1 :
				title = Localizer.translate("Mutual Friends");
				break;
			case 2 :
				title = Localizer.translate("Friends Online");
				break;
			case 3 :
				title = Localizer.translate("All Friends");
				break;
			case 4 :
				title = owner.name;
				break;
			case 5 :
				title = Localizer.translate("Friend Requests");
				break;
			case 6 :
				title = Localizer.translate("Search");
				break;
			case 7 :
				title = Localizer.translate("Followers");
				break;
			case 8 :
				title = Localizer.translate("Subscriptions");
				break;
			case 9 :
				title = Localizer.translate("New Friends");
				break;
			case 10 : {
				title = Localizer.translate("Group Members");
				break;
			}
			default : {
				title = Localizer.translate("Users");
				break;
			}
		}
		gs.setTitle(withPagination(title, 10));
		gs.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
	}

	public MenuCommand[] getCommands() {
		clearCommands();
		if (view == null) {
			int index;

			MenuCommand sendMessMenu = new MenuCommand(Localizer.translate("Send a Message"), MenuCommand.SEND_MESSAGE);
			MenuCommand profileMenu = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
			MenuCommand rejectMenu = new MenuCommand(Localizer.translate("Reject Request"), MenuCommand.REMOVE);
			MenuCommand addMenu = new MenuCommand(Localizer.translate("Add to Friends"), MenuCommand.ADD);
			MenuCommand removeMenu = new MenuCommand(Localizer.translate("Remove from Friends"), MenuCommand.REMOVE);
			MenuCommand unfollowMenu = new MenuCommand(Localizer.translate("Unfollow"), MenuCommand.UNFOLLOW);
			// Rows are TwoPartItems whose id indexes users. When focus is elsewhere, only the base
			// commands are returned.
			if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
				TwoPartItem gmb = (TwoPartItem) itemList.getFocusedItem();
				index = gmb.id;
				if (index >= 0 && index < users.length) {
					User user = users[index];
					// A pending request in mode 5 offers Add and Reject. Reject shares the REMOVE
					// id with Remove from Friends, so onAction sends deleteFriend for both.
					if (pageCount == 5) {
						if (!user.approved && !user.rejected) {
							addCommand(addMenu);
							addCommand(rejectMenu);
						}
					}
					addCommand(sendMessMenu);
					addCommand(profileMenu);

					// On the logged-in user's own lists, users in modes 2, 3 and 4 can be removed,
					// or added back once flagged as removed. In mode 8, a user can be unfollowed
					// until the unfollowed flag is set.
					if (currentUser != null
							&& currentUser.id.equals(VkApiClient.getInstance().settings.id)) {
						if (pageCount == 3 || pageCount == 2 || pageCount == 4) {
							if (!user.removed) {
								addCommand(removeMenu);
							} else if (user.removed) {
								addCommand(addMenu);
							}
						} else if (pageCount == 8) { 
							if (!user.unfollowed) {
								addCommand(unfollowMenu);
							}
						}
					} else if (pageCount != 6 
							&& pageCount != 1 
							&& !user.id.equals(VkApiClient.getInstance().settings.id)) {						
						addCommand(addMenu);
					}
					
					if (pageCount == 6) {
						addCommand(addMenu);
					}
					
				}
			}
		}
		return super.getCommands();
	}

	public boolean accept(ListItem item) {
		if (!super.accept(item)) {
			int index = item.id;
			if (users != null && index >= 0 && index < users.length) {
				User user = users[index];
				// If a calling view accepts command 16, the user is handed to it and the stack
				// pops back to that view. Otherwise the context menu opens at the row.
				if (view != null && view.handlesCommand(16)) {
					view.onAction(user, 16);
					if (view instanceof ComponentContainer) {
						ScreenStack.popTo((ComponentContainer) view, true);
					}
				} else {
					GameScreen.getInstance().openMenu(item.x, item.y);
				}
			}
		}
		return true;
	}

	public void onPageChanged(int delta) {
		String ids;
		// Offsets are 10 * (page - delta). Page 2 with delta 1 gives 10, which is the second block
		// of ten.
		if (pageOffset == 3 || pageOffset == 4) {
			GameScreen gs = GameScreen.getInstance();
			gs.setProgressVisible(true);
			VkApiClient.getInstance().getFriends(currentUser.id, "online,first_name,last_name,uid", owner != null ? owner.listId : null, 10, 10 * (page - delta), this);
		} else if (pageOffset == 2 || pageOffset == 1 || pageOffset == 9) {
			// Modes 2, 1 and 9 page through keys. paginate returns the ids for targetPage, ten at
			// a time; when it returns null, no request is sent.
			if ((ids = paginate(keys, targetPage, 10)) != null) {
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getProfiles(ids, "first_name,last_name,uid,online", null, this);
			}
		} else if (pageOffset == 5) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getFriendRequests(10, 10 * (page - delta), this);
		} else if (pageOffset == 10) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getGroupMembers(this.currentGroup.groupId, 10, 10 * (page - delta), this);
		} else if (pageOffset == 6) {
			GameScreen.getInstance().setProgressVisible(true);
			// quickSearch takes a start and an end rather than a count, so page 3 with delta 1
			// asks for 20 to 30.
			VkApiClient.getInstance().quickSearch(searchText, 10 * (page - delta), 10 * (page - delta) + 10, this);
		} else if (pageOffset == 8) {
			GameScreen.getInstance().setProgressVisible(true);
			// Subscriptions and followers take the offset before the count, the reverse of the
			// other calls.
			VkApiClient.getInstance().getSubscriptions(currentUser.id, (page - delta) * 10, 10, this);
		} else if (pageOffset == 7) {
			GameScreen.getInstance().setProgressVisible(true);
			VkApiClient.getInstance().getFollowers(currentUser.id, (page - delta) * 10, 10, this);
		}
	}

	public void onAction(MenuCommand com) {
		if (com.id == MenuCommand.SEND_MESSAGE) {
			if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
				TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
				int index = item.id;
				User user = users[index];
				NoteComposer dlg = new NoteComposer();
				dlg.type = 1;
				dlg.friend = user;
				dlg.listener = this;
				ScreenStack.push(dlg, true);
			}
		} else if (com.id == MenuCommand.ADD) {
			// Add from a request row and Add to Friends share the ADD id, so both reach addFriend.
			this.changeFriendship(true);
		} else if (com.id == MenuCommand.REMOVE) {
			this.changeFriendship(false);
		} else if (com.id == MenuCommand.UNFOLLOW) {
			if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
				TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
				int index = item.id;
				User user = users[index];
				// The user is kept in selectedItem so the unfollow reply in onData can flag it.
				selectedItem = user;
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().unfollowUser(user.id, this);
			}
		} else if (com.id == MenuCommand.FOLLOW) {
			if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
				TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
				int index = item.id;
				User user = users[index];
				selectedItem = user;
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().followUser(user.id, this);
			}
		} else if (com.id == MenuCommand.PROFILE) {
			if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
				TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
				int index = item.id;
				User user = users[index];
				selectedItem = user;
				GameScreen.getInstance().setProgressVisible(true);
				VkApiClient.getInstance().getFullProfiles(user.id, this);
			}
		}
	}

	private void changeFriendship(boolean add) {
		if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
			TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
			int index = item.id;
			User user = users[index];
			GameScreen.getInstance().setProgressVisible(true);
			if (add) {
				VkApiClient.getInstance().addFriend(user.id, null, this);
			} else {
				VkApiClient.getInstance().deleteFriend(user.id, this);
			}
		}
	}

	/**
	 * Sets either approved or rejected on the focused user and clears removed. The focused row is
	 * read when the reply arrives, not when the request was sent.
	 */
	private void setRequestState(boolean accept) {
		if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
			TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
			int index = item.id;
			User user = users[index];
			if (accept) {
				user.approved = true;
				user.rejected = false;
				user.removed = false;
			} else {
				user.rejected = true;
				user.approved = false;
				user.removed = false;
			}
		}
	}

	/**
	 * true marks the focused user as removed and clears the other two flags; false clears all
	 * three. While removed is set, getCommands offers Add instead of Remove in modes 2 to 4.
	 */
	private void setFriendState(boolean friend) {
		if (users != null && itemList != null && itemList.getFocusedItem() instanceof TwoPartItem) {
			TwoPartItem item = (TwoPartItem) itemList.getFocusedItem();
			int index = item.id;
			User user = users[index];
			if (friend) {
				user.approved = false;
				user.rejected = false;
				user.removed = true;
			} else {
				user.rejected = false;
				user.approved = false;
				user.removed = false;
			}
		}
	}

	public void onData(String reqMode, byte[] data) {
		if (reqMode.equals("6") || reqMode.equals("4") || reqMode.equals("REQUEST_GET_FRIENDS_REQUESTS")
				|| reqMode == "REQUEST_GET_SUBSCRIPTIONS" || reqMode == "REQUEST_GET_FOLLOWERS"
				|| reqMode.equals("REQUEST_GET_GROUP_MEMBERS")) {
			// Each list-page reply builds a new screen carrying the same user, view, keys, owner
			// and group. Its page comes from targetPage and its pageCount from pageOffset.
			UserList userList = new UserList();
			userList.currentUser = currentUser;
			userList.view = view;
			userList.page = targetPage;
			userList.pageCount = pageOffset;
			userList.keys = keys;
			userList.owner = owner;
			userList.currentGroup = this.currentGroup;
			if (reqMode.equals("6") || reqMode.equals("4")
					|| reqMode.equals("REQUEST_GET_FRIENDS_REQUESTS")) {
				// These three reply kinds are parsed without a count, so the current totalItems is
				// passed on.
				userList.users = VkResponseParser.parseUsers(new String(data));
				userList.totalItems = totalItems;
			} else if (reqMode == "REQUEST_GET_SUBSCRIPTIONS" || reqMode == "REQUEST_GET_FOLLOWERS"
					|| reqMode.equals("REQUEST_GET_GROUP_MEMBERS")) {
				// The other kinds carry a count. If it is missing or not a number, the exception
				// is swallowed and totalItems keeps the new screen's starting value.
				Hashtable parsedData = VkResponseParser.parseUsersData(new String(data));
				if (parsedData != null) {
					userList.users = (User[]) parsedData.get("users");
					try {
						userList.totalItems = Long.parseLong((String) parsedData.get("count"));
					} catch (Exception e) {
					}
				}
			}
			ScreenStack.navigateTo(userList, targetPage - page, true);
		} else if (reqMode.equals("8")) {
			GameScreen.getInstance().showNewScreen(Localizer.translate("Your message has been sent"), 0, null);
		} else if (reqMode.equals("REQUEST_GET_PROFILES_FULL")) {
			User user = VkResponseParser.parseUserFullInfo(new String(data));
			GameScreen.getInstance().setProgressVisible(false);
			if (user != null) {
				// friendFlag is the getActionFlag result as a string, either "1" or "0".
				user.friendFlag = getActionFlag(user) + "";
				ScreenStack.push(new ProfileScreen(user), true);
			}
		} else if (reqMode.equals("REQUEST_ADD_FRIEND")) {
			GameScreen.getInstance().setProgressVisible(false);
			int resp = VkResponseParser.parseResponseCode(new String(data));
			// Codes 1 and 4 show the request-sent message. Code 2 shows Request Approved and flags
			// the focused user as approved. Any other code only hides the progress indicator.
			if (resp == 1 || resp == 4) {
				GameScreen.getInstance().showNewScreen(Localizer.translate("Your request has been sent"), 0, null);
			} else if (resp == 2) {
				GameScreen.getInstance().showNewScreen(Localizer.translate("Request Approved"), 0, null);
				setRequestState(true);
			}
		} else if (reqMode.equals("REQUEST_DELETE_FRIEND")) {
			GameScreen.getInstance().setProgressVisible(false);
			int resp = VkResponseParser.parseResponseCode(new String(data));
			// Code 1 flags the focused user as removed, and code 2 flags it as rejected.
			if (resp == 1) {
				GameScreen.getInstance().showNewScreen(Localizer.translate("User has been removed from Friend List"), 0, null);
				setFriendState(true);
			} else if (resp == 2) {
				GameScreen.getInstance().showNewScreen(Localizer.translate("Request Rejected"), 0, null);
				setRequestState(false);
			}
		} else if (reqMode.equals("REQUEST_SUBSCRIPTIONS_UNFOLLOW")) {
			GameScreen.getInstance().setProgressVisible(false);
			// The flag is set only on success, and getCommands then drops Unfollow. selectedItem
			// comes from onAction.
			if (VkResponseParser.isResponseSuccess(new String(data))) {
				((User) selectedItem).unfollowed = true;
			}
		} else if (reqMode.equals("REQUEST_SUBSCRIPTIONS_FOLLOW")) {
			GameScreen.getInstance().setProgressVisible(false);
			VkResponseParser.isResponseSuccess(new String(data));
		} else if (reqMode.equals("USERAPI_QUICK_SEARCH")) {
			User[] users = null;
			// count stays -1 when it is missing or cannot be parsed, so reset shows Next only for
			// a full page.
			int count = -1;
			Hashtable parsedData = VkResponseParser.parseSearchResultsUserApi(new String(data));
			if (parsedData != null) {
				users = (User[]) parsedData.get("users");
				try {
					count = Integer.parseInt((String) parsedData.get("count"));
				} catch (Exception e) {
				}
			}
			UserList userList = new UserList();
			userList.currentUser = currentUser;
			userList.view = view;
			userList.page = targetPage;
			userList.pageCount = pageOffset;
			userList.searchText = searchText;
			userList.keys = keys;
			userList.owner = owner;
			userList.users = users;
			userList.totalItems = count;
			ScreenStack.navigateTo(userList, targetPage - page, true);
		} else {
			GameScreen.getInstance().setProgressVisible(false);
		}
	}

	// 1 when the user counts as a friend of the list owner or has just been approved
	private int getActionFlag(User user) {
		// For example, mutual mode gives 1 for anyone. In request mode, a user gives 1 only after
		// setRequestState(true), such as after a code-2 add reply.
		if (this.pageCount == 1) {
			return 1;
		} else if (pageCount == 2 || pageCount == 3 || pageCount == 4) {
			if (!user.removed && !user.rejected) {
				return 1;
			}
		} else if (pageCount == 5) {
			if (user.approved) {
				return 1;
			}
		}
		return 0;
	}

	public void onSearch(String text) {
		if (text == null || text.equals("")) {
			return;
		}
		GameScreen.getInstance().setProgressVisible(true);
		// Both values are set first because onData copies them into the results screen, making it
		// page 1 of search mode. Results 0 to 10 are requested.
		pageOffset = 6;
		targetPage = 1;
		VkApiClient.getInstance().quickSearch(text, 0, 10, this);
	}
}

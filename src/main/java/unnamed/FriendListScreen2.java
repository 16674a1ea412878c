/*
 * Shows one page of up to 50 users in a scrolling list, and pages, searches and acts on them
 * according to an integer mode. buildView turns a page slice of userIds, a UserPage reply or a
 * ready users array into rows. refreshUserNames then fills in names from ProfileCache and requests
 * any that are missing, and onRefresh applies them later. Paging, reloading on exit and searching
 * first record targetPage and lastMode, then either build the next screen at once or send a VkApi
 * request whose onResponse builds it and transitions with the page difference as direction. The
 * menu is rebuilt from the focused row each time getListeners is called.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendListScreen2 extends ScreenBase implements
    CommandListener, ImageListener, ActionListener, ApiCallback, CommandListener2, BackHandler 
{
	/**
	 * Command objects used only as identities: onCommand compares against them, and onItemSelected
	 * forwards page rows to the first two.
	 */
	private TextItem nextPageButton; 
	private TextItem prevPageButton;
	
	private TextItem addFriendButton;
	private TextItem rejectButton;
	
	private TextItem unfollowButton;
	private TextItem followButton;
	
	private TextItem messageButton;
	
	/**
	 * Profiles shown on this page; a row's index is its position in this array.
	 */
	private UserProfile[] users;
	/**
	 * Full id list for modes that page locally; buildView slices 50 ids per page out of it when
	 * users is null.
	 */
	private String[] userIds;
	/**
	 * Friend list whose listId filters getFriends and whose title names the screen in mode 4.
	 */
	private FriendList source;
	
	public UserProfile user;
	/**
	 * Target of the last follow or unfollow request, kept so onResponse can flip its following
	 * flag.
	 */
	public UserProfile selectedUser;	
	private VerticalScrollView itemList;
	
	/**
	 * When set, choosing a row hands that user to this composer instead of opening a profile, and
	 * no message command is offered.
	 */
	public NoteComposer owner;
	/**
	 * Subscriptions or followers reply; buildView turns its ids into rows.
	 */
	public UserPage response;
	
	/**
	 * One-based page number; page p covers entries (p-1)*50 to p*50-1.
	 */
	public int page;
	public int mode;
	/**
	 * Page and mode of the pending request, written before each call so onResponse can build the
	 * replacement screen.
	 */
	private int targetPage;
	private int lastMode;
	
	private String title;

	/**
	 * Current search text, carried to the next search screen and put back into the box after an
	 * empty submit.
	 */
	public String query; 
	
	private TextField searchBox;
	
	/**
	 * Creates the menu commands only; a caller using this form sets the fields buildView reads and
	 * then calls buildView, as onResponse does.
	 */
	public FriendListScreen2() {
	    nextPageButton = new TextItem(Localization.translate("Next page"));
	    prevPageButton = new TextItem(Localization.translate("Prev page"));
	    
        addFriendButton = new TextItem(Localization.translate("Add Friend"));
        rejectButton = new TextItem(Localization.translate("Reject Request"));
        
        unfollowButton = new TextItem(Localization.translate("Unfollow"));
        followButton = new TextItem(Localization.translate("Follow"));
        
        messageButton = new TextItem(Localization.translate("Send a Message"));
	}

	public FriendListScreen2(int mode, UserProfile user, UserProfile[] users,
			String[] userIds, FriendList source, int page) {
		this();
		this.mode = mode;
		this.source = source;
		this.user = user;
		this.users = users;
		this.page = page;
		this.userIds = userIds;
		buildView();
	}
	
	public void buildView() {
		clearChildren();
		
		MainCanvas canvas = MainCanvas.getInstance();
		int[] bounds = canvas.getContentBounds();
				
		// pages hold 50 users each
		if (userIds != null && users == null) {
			// Skips when the page starts past the end of the list: with 120 ids, page 3 takes ids
			// 100 to 119, while page 4 takes none and users stays null.
			if ((page - 1) * 50 < userIds.length) {
				Vector v = new Vector();
				for (int i = (page - 1) * 50; i < Math.min((page - 1) * 50 + 50, userIds.length); i++) {
					UserProfile p = new UserProfile();
					p.id = userIds[i];
					// Mode 2 lists online friends, so every stub is marked online to get the
					// online colour and icon.
					if (mode == 2) {
						p.online = "1";
					}

					v.addElement(p);
				}
				
				if (v.size() > 0) {
					UserProfile[] usersArray = new UserProfile[v.size()];
					v.copyInto(usersArray);
					users = usersArray;
				}
			}
		}
		
		// Ids from a subscriptions or followers reply replace users; in mode 8 the listed users
		// are followed, so each stub starts with following set.
		if (response != null && response.ids != null) {
			Vector v = new Vector();
			for (int i = 0; i < response.ids.length; i++) {
				UserProfile p = new UserProfile();
				p.id = response.ids[i];
				if (mode == 8) {
					p.following = true;
				}
	
				v.addElement(p);
			}
			
			// An empty id list leaves users as it was.
			if (v.size() > 0) {
				UserProfile[] usersArray = new UserProfile[v.size()];
				v.copyInto(usersArray);
				users = usersArray;
			}
		}

		searchBox = new TextField(Localization.translate("Search") + ":", 1, PlatformSettings.getInstance().boldFont, 3);
		searchBox.setText(query);
		searchBox.setSize(bounds[2], -1);
		searchBox.listener = this;
		searchBox.display = FBMidlet.getDisplay();
		((Item) searchBox).index = -1;
		
		Vector items = new Vector();
		
		if (mode == 10) {
			items.addElement(searchBox);
			// In search mode the previous-page row appears only once a query exists and page is
			// above 1.
			if (searchBox.text != null && !searchBox.text.equals("") && page > 1) {
				TextItem2 newestPage = canvas.prevPageItem(bounds[2]);
				newestPage.listener = this;
				items.addElement(newestPage);
			}
		} else {
			if (page > 1) {
				TextItem2 newestPage = canvas.prevPageItem(bounds[2]);
				newestPage.listener = this;
				items.addElement(newestPage);
			}

		}
		
		if (users != null) {
			for (int i = 0; i < users.length; i++) {
				// Profiles that arrive already named seed the cache, so refreshUserNames can label
				// them without a request.
				UserProfile cachedProfile = ProfileCache.getInstance().getProfile(users[i].id);
				if (cachedProfile == null) {
					if (users[i].firstName != null || users[i].lastName != null) {
						ProfileCache.getInstance().putProfile(users[i].id, users[i]);
					}
				}
				
				Image icon = null;
				int color;
				if (users[i].online != null && users[i].online.equals("1")) {
					color = 0xe7f1f9;
					icon = Icons.getIcon(Icons.ICON_ONLINE);
				} else {
					color = 0xffffff;
					icon = Icons.getIcon(Icons.ICON_OFFLINE);
				}

				// Rows start with an empty label; refreshUserNames or onRefresh fills in the name
				// later.
				TextItem2 userItem = new TextItem2(icon, null, null, "", bounds[2]);
				userItem.textColor = 0x2b587a;
				userItem.backgroundColor = color;
				userItem.labelFont = PlatformSettings.getInstance().titleFont;
				userItem.lineColor = 0x2b587a;
				userItem.lineFont = PlatformSettings.getInstance().titleFont;
				userItem.highlighted = true;
				// The index is the position in users, which every handler uses to find the profile
				// behind a row.
				userItem.index = i;
				userItem.listener = this;
				userItem.measure();
				userItem.focusable = false;
				items.addElement(userItem);
			}

			if (mode == 10) {
				if (searchBox.text != null && !searchBox.text.equals("")) {
					TextItem2 olderPage = canvas.nextPageItem(bounds[2]);
					olderPage.listener = this;
					items.addElement(olderPage);
				}
			} else {
				// Modes 6 and 7 get no next-page row; search mode gets one only when a query
				// exists.
				if(mode!=6 && mode!=7)
				{
				TextItem2 olderPage = canvas.nextPageItem(bounds[2]);
				olderPage.listener = this;
				items.addElement(olderPage);
				}
			}
		}
		
		// With no rows at all no scroll view is created, so itemList stays null on a fresh screen
		// and refreshUserNames does nothing.
		if (items.size() > 0) {
			Item[] itemArray = new Item[items.size()];
			items.copyInto(itemArray);
			itemList = new VerticalScrollView(bounds[0], bounds[1], bounds[2], bounds[3], 0, itemArray);
			addChild(itemList);
		}
		
		refreshUserNames();
	}
	
	/**
	 * Recomputes the menu each time it is requested, so it matches the row focused right now.
	 */
	public TextItem[] getListeners() {
	    updateMenuButtons();
	    
		return super.getListeners();
	}
	
	private void updateMenuButtons() {
	    clearListeners();
	    
	    TextItem2 focusedUser;
	    UserProfile selectedUser;
	    int index;
	    
	    // Friend-request mode offers accept and reject only while the focused request is
	    // undecided; setRequestState sets the flags that remove them.
	    if (mode == 5 
	            && users != null 
	            && itemList != null 
	            && itemList.getFocusedItem() instanceof TextItem2) {
	        focusedUser = (TextItem2) itemList.getFocusedItem();
            
            index = focusedUser.index;
            if (index >= 0 && index < users.length) {
                selectedUser = users[index];
                
                if (!selectedUser.requestApproved && !selectedUser.requestRejected) {
                    addListener(addFriendButton);
                    addListener(rejectButton);
                }
            }
	    }
	    
		if (itemList != null && itemList.getFocusedItem() instanceof TextItem2) {
	        selectedUser = null;
	        
		    index = itemList.getFocusedItem().index;
		    // With owner set, selectedUser stays null, so no message command is offered.
		    if (users != null && index >= 0 && index < users.length && owner == null) {
		        selectedUser = users[index];
		    }
		    
		    // Messaging the logged-in account itself is not offered.
		    if (selectedUser != null && selectedUser.id != null
		            && !selectedUser.id.equals(VkApi.getInstance().settings.userId)) {
		        addListener(messageButton);
		    }

	        // Follow controls appear only in mode 8 when the listed subscriptions belong to the
	        // logged-in account, and the profile's following flag picks which one.
	        if (mode == 8 
	                && selectedUser != null && selectedUser.id != null
	                && user.id.equals(VkApi.getInstance().settings.userId)) {
	            
	            if (selectedUser.following) {
	                addListener(unfollowButton);
	            } else {
	                addListener(followButton);
	            }        
	        }
		}
	}

	/**
	 * Convenience form for callers that already hold the profiles; no id list or source is kept.
	 */
	public FriendListScreen2(int mode, UserProfile user,
			UserProfile[] users, int page) {
		this(mode, user, users, null, null, page);
	}

	/**
	 * Code -7 pops this screen; every other code goes to the base screen handling.
	 */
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
	 * A user row either returns the user to the owning composer or requests the full profile,
	 * which onResponse opens in EditProfileScreen; rows with index Integer.MAX_VALUE or
	 * Integer.MIN_VALUE act as next and previous page.
	 */
	public void onItemSelected(Item item) {
		if (item instanceof TextItem2) {
			TextItem2 tagItem = (TextItem2) item;
			int index = tagItem.index;
			
			if (users != null && index >= 0 && index < users.length) {
				UserProfile userProfile = users[index];
				
				if (owner != null) {
					owner.setRecipient(userProfile);
					if (owner instanceof ScreenBase) {
					    // Pops the screens above the composer so it shows again with the recipient
					    // set.
					    NavigationController.popTo((ScreenBase) owner, true);
					} else {
					    NavigationController.pop(true);
					}
				} else {
				    MainCanvas.getInstance().setLoading(true);
				    VkApi.getInstance().getFullProfile(userProfile.id, this);
				}
			} else if (index == Integer.MAX_VALUE) {
				onCommand(nextPageButton);
			} else if (index == Integer.MIN_VALUE) {
				onCommand(prevPageButton);
			}
		}
	}
	/**
	 * Reloads the current page: targetPage equals page, so the replacement screen transitions with
	 * direction 0. For example, mode 9 on page 3 asks for 50 followers from offset 100.
	 */
	public void onExit() {
		targetPage = page;
		lastMode = mode;
		
		if (lastMode == 3 || lastMode == 4) {
			MainCanvas.getInstance().setLoading(true);
			ProfileCache.getInstance().cancelUpdate(this);
			VkApi.getInstance().getFriends(user.id, "uid,online", source != null ? source.listId : null, 50, (page - 1) * 50, this);
		} else if (lastMode == 1 || lastMode == 11) {
		    // Modes 1 and 11 page from the local userIds, so the screen is rebuilt without a
		    // request.
		    NavigationController.transition(new FriendListScreen2(lastMode, 
                    user, null, userIds, null, targetPage), targetPage - page, true);
		} else if (lastMode == 2) {
			MainCanvas.getInstance().setLoading(true);
			// Online friends are fetched as a whole list, with no offset sent.
			VkApi.getInstance().getOnlineFriends(user.id, this);
		} else if (lastMode == 5) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().requestFriendsNew((page - 1) * 50, 50, this);
		} else if (lastMode == 8) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getSubscriptions(user.id, (page - 1) * 50, 50, this);
		} else if (lastMode == 9) {
			MainCanvas.getInstance().setLoading(true);
			VkApi.getInstance().getFollowers(user.id, (page - 1) * 50, 50, this);
		} else if(lastMode == 10) {
			MainCanvas.getInstance().setLoading(true);
			// Search sends a start and an end instead of an offset and a count; page 2 gives 50
			// and 100.
			VkApi.getInstance().quickSearch(query, (page - 1) * 50, (page - 1) * 50 + 50, this);
		}
	}
	/**
	 * Offsets come from the current page: from page 2, next requests offset 100 with targetPage 3
	 * and direction +1, and previous requests offset 0 with targetPage 1 and direction -1.
	 */
	public void onCommand(TextItem command) {
		if (command == nextPageButton) {
			targetPage = page + 1;
			lastMode = mode;
			
			if (lastMode == 3 || lastMode == 4) {
				MainCanvas.getInstance().setLoading(true);
				ProfileCache.getInstance().cancelUpdate(this);
				VkApi.getInstance().getFriends(user.id, 
				        "uid,online", source != null ? source.listId : null, 50, page * 50, this);
			} else if (lastMode == 2 || lastMode == 1 || lastMode == 11) {
			    NavigationController.transition(new FriendListScreen2(lastMode, 
			            user, null, userIds, null, targetPage), targetPage - page, true);
			} else if (lastMode == 5) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().requestFriendsNew(page * 50, 50, this);
			} else if (lastMode == 8) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getSubscriptions(user.id, page * 50, 50, this);
			} else if (lastMode == 9) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getFollowers(user.id, page * 50, 50, this);
			} else if(lastMode==10) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().quickSearch(query, page * 50, page * 50 + 50, this);
			}
		} else if (command == prevPageButton) {
			targetPage = page - 1;
			lastMode = mode;
			
			if (lastMode == 3 || lastMode == 4) {
				MainCanvas.getInstance().setLoading(true);
				ProfileCache.getInstance().cancelUpdate(this);
				VkApi.getInstance().getFriends(user.id, "uid,online", source != null ? source.listId : null, 50, (page - 2) * 50, this);
			} else if (lastMode == 2 || lastMode == 1 || lastMode == 11) {
			    NavigationController.transition(new FriendListScreen2(lastMode, 
                        user, null, userIds, null, targetPage), targetPage - page, true);
			} else if (lastMode == 5) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().requestFriendsNew((page - 2) * 50, 50, this);
			} else if (lastMode == 8) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getSubscriptions(user.id, (page - 2) * 50, 50, this);
			} else if (lastMode == 9) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().getFollowers(user.id, (page - 2) * 50, 50, this);
			} else if(lastMode==10) {
				MainCanvas.getInstance().setLoading(true);
				VkApi.getInstance().quickSearch(query, (page - 2) * 50, (page - 2) * 50 + 50, this);
			}
		} else if (command == messageButton) {
		    if (users != null 
		            && itemList != null 
		            && itemList.getFocusedItem() instanceof TextItem2) {
		        
		        int index = ((TextItem2) itemList.getFocusedItem()).index;
		        // The composer gets the cached profile when there is one, so it has the user's
		        // name instead of a bare id stub.
		        UserProfile selectedUser = users[index];
		        
		        UserProfile cachedProfile = ProfileCache.getInstance().getProfile(selectedUser.id);
                if (cachedProfile != null) {
                    selectedUser = cachedProfile;
                }
			    
			    NavigationController.push(new NoteComposer(1, 
			            selectedUser, this), true);
		    }
		} else if (command == addFriendButton) {
            respondToRequest(true);
		} else if (command == rejectButton) {
		    respondToRequest(false);
		} else if (command == unfollowButton) {
		    if (users != null 
                    && itemList != null 
                    && itemList.getFocusedItem() instanceof TextItem2) {
		        
		        int index = ((TextItem2) itemList.getFocusedItem()).index;
		        UserProfile selectedUser = users[index];
                // Remembered so the follow reply can update this profile, and the next menu build
                // then shows the other command.
                this.selectedUser = selectedUser;
		        
		        MainCanvas.getInstance().setLoading(true);
		        VkApi.getInstance().unfollowUser(selectedUser.id, this);
		    }
		} else if (command == followButton) {
		    if (users != null 
                    && itemList != null 
                    && itemList.getFocusedItem() instanceof TextItem2) {
		        
		        int index = ((TextItem2) itemList.getFocusedItem()).index;
		        UserProfile selectedUser = users[index];
		        this.selectedUser = selectedUser;
		        
		        MainCanvas.getInstance().setLoading(true);
		        VkApi.getInstance().followUser(selectedUser.id, this);
		    }
		}
	}
	
	/**
	 * An already decided request only reports its state; otherwise changeFriend sends accept or
	 * reject, and onResponse handles the reply.
	 */
	private void respondToRequest(boolean add) {
	    if (users != null 
            && itemList != null 
            && itemList.getFocusedItem() instanceof TextItem2) {
	        int index = ((TextItem2) itemList.getFocusedItem()).index;
	        UserProfile selectedUser = users[index];
	        
	        if (selectedUser.requestApproved) {
                MainCanvas.getInstance().showDialogDefault(Localization.translate("Request Approved"), 
                        0, null);
            } else if (selectedUser.requestRejected) {
                MainCanvas.getInstance().showDialogDefault(Localization.translate("Request Rejected"), 
                        0, null);
            } else {
		        MainCanvas.getInstance().setLoading(true);
	            VkApi.getInstance().changeFriend(selectedUser.id, add, this);
            }
        }
	}
	
	/**
	 * Marks the request on the row focused when the reply arrives as approved or rejected, so the
	 * menu stops offering both actions.
	 */
	private void setRequestState(boolean result) {
	    if (users != null 
            && itemList != null 
            && itemList.getFocusedItem() instanceof TextItem2) {
	        int index = ((TextItem2) itemList.getFocusedItem()).index;
	        UserProfile selectedUser = users[index];
	        
	        if (result) {
	            selectedUser.requestApproved = true;
            } else {
                selectedUser.requestRejected = true;
            }
	    }
    }
	
	/**
	 * Labels rows whose profiles are cached, then requests all missing profiles in one call with
	 * this screen as listener; only when nothing is missing is the list laid out here.
	 */
	private void refreshUserNames() {
		if (users != null && itemList != null) {
			Vector unknownIds = new Vector();
			
			// User rows follow the search box and previous-page row, so find where they start.
			int offset = 0;
			// Stops at the first row with index 0, which is the first user row; with the search
			// box and one row before the users, the offset is 2.
			while (offset < itemList.items.length && itemList.items[offset].index != 0) {
				offset++;
			}
			
			for (int i = 0; i < users.length; i++) {
				UserProfile userProfile = ProfileCache.getInstance().getProfile(users[i].id);
				// User rows follow in users order from offset, so user i sits at position i +
				// offset.
				TextItem2 userItem = (TextItem2) itemList.getItem(i + offset);
				
				if (userProfile != null) {
    				userItem.sourceText = TextUtil2.formatText(userProfile.firstName + " " + userProfile.lastName);
    				userItem.measure();
				} else if (!unknownIds.contains(users[i].id)) {
				    unknownIds.addElement(users[i].id);
				}
			}
			
			if (unknownIds.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				
				for (int i = 0; i < unknownIds.size(); i++) {
					buffer.append((String) unknownIds.elementAt(i));
					buffer.append(",");
				}
				
				// Drops the trailing comma, so ids a and b become "a,b".
				buffer.deleteCharAt(buffer.length() - 1);
				ProfileCache.getInstance().updateProfilesInfo(buffer.toString(), this);
			} else {
				itemList.onLayout();
			}
		}
	}
	public void onEnter() {
		ProfileCache.getInstance().cancelUpdate(this);
	}

	/**
	 * Runs before display: clears the loading indicator left by the request that built this
	 * screen, picks a title for the mode and sets the soft keys.
	 */
	public void prepare() {
		MainCanvas canvas = MainCanvas.getInstance();
		canvas.setLoading(false);
		
		switch (mode) {
		    case 3: {
		        title = Localization.translate("All Friends");
		        break;
		    }
		    case 4: {
		        // Mode 4 needs source, since its title comes from the friend list.
		        title = source.title;
		        break;
		    }
		    case 1: {
		        title = Localization.translate("Mutual Friends");
		        break;
		    }
		    case 2: {
		        title = Localization.translate("Online Friends");
		        break;
		    }
		    case 5: {
		        title = Localization.translate("Friend Requests");
		        break;
		    }
		    case 8: {
		        title = Localization.translate("Subscriptions");
		        break;
		    }
		    case 9: {
		        title = Localization.translate("Followers");
		        break;
		    }
		    case 6: {
                title = Localization.translate("Tagged on Photo");
                break;
            }
		    case 7: {
                title = Localization.translate("New Friends");
                break;
            }
			case 11: {
                title = Localization.translate("Tagged on Video");
                break;
            }
		    default: {
		        title = Localization.translate("Users");
		    }
		}
		
		canvas.setTitleAndMode(title, 1);
		canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
	}

	public void onMenuChanged(AlertView alertView, int oldValue) {
	}

	/**
	 * Restores the soft-key labels once the menu is shown.
	 */
	public void onMenuShown(AlertView alertView) {
		MainCanvas canvas = MainCanvas.getInstance();
		canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
	}

	/**
	 * For each user whose id equals key, puts the image into the row at position i of the scroll
	 * view, then lays the list out once.
	 */
	public void onImageLoaded(String key, Image image) {
		if (itemList != null && users != null) {
			for (int i = 0; i < users.length; i++) {
				if (users[i].id.equals(key)) {
					TextItem2 userItem = (TextItem2) itemList.getItem(i);
					if (userItem != null) {
						userItem.icon = image;
						userItem.measure();
					}
				}
			}
			
			itemList.onLayout();
		}
	}

	/**
	 * Matches rows to users by their index, not by position, so the range check skips search and
	 * page rows; names now in the cache replace the empty labels.
	 */
	public void onRefresh() {
		if (itemList != null && users != null) {
			Item[] items = itemList.items;
			
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof TextItem2) {
					TextItem2 userItem = (TextItem2) items[i];
					int index = userItem.index;
					
					UserProfile p = null;
					if (index >= 0 && index < users.length) {
						p = ProfileCache.getInstance().getProfile(users[index].id);
					}
					
					if (p != null && userItem != null) {
						userItem.sourceText = TextUtil2.formatText(p.firstName + " " + p.lastName);
						userItem.measure();
					}
				}
			}
			
			itemList.onLayout();
		}
	}

	/**
	 * Shows the error's message, translated, in a dialog.
	 */
	public void onError(String type, ApiError error) {
		MainCanvas.getInstance().showDialogDefault(
				Localization.translate(error.message), 1, null);
	}

	/**
	 * Replies that page build a new screen from lastMode and targetPage, which the request
	 * recorded, and transition by targetPage - page; types not handled here only clear the loading
	 * indicator.
	 */
	public void onResponse(String type, byte[] response) {
		if (type.equals("6")) {
            UserProfile[] users = ApiResponseParser.parseUsers(new String(response));
            
            FriendListScreen2 screen = new FriendListScreen2(lastMode, user, users, null, source, targetPage);
            // Owner is carried over so a picker stays a picker across pages.
            screen.owner = owner;
            
            NavigationController.transition(screen, targetPage - page, true);
        } else if (type.equals("8")) {
            MainCanvas.getInstance().showDialogDefault(
                    Localization.translate("Your message has been sent"),
                    0, this);
        } else if (type.equals("REQUEST_GET_PROFILES_FULL")) {
            UserProfile full = ApiResponseParser.parseUserFullInfo(new String(response));
            
            MainCanvas.getInstance().setLoading(false);
            
            if (full != null) {
                EditProfileScreen editScreen = new EditProfileScreen(full);
                NavigationController.push(editScreen, true);
            }
        } else if (type.equals("USERAPI_DEL_FRIEND")
                || type.equals("USERAPI_ADD_FRIEND")) {
            MainCanvas.getInstance().setLoading(false);
            
            int type2 = ApiResponseParser.parseOkResult(new String(response));
            // Result codes 5, 0 and 4 are reported as rejected and codes 2 and 3 as approved; any
            // other code only clears the loading indicator.
            if (type2 == 5 || type2 == 0 || type2 == 4) {
                MainCanvas.getInstance().showDialogDefault(Localization.translate("Request Rejected"),
                        0, null);
                setRequestState(false);
            } else if (type2 == 2 || type2 == 3) {
                MainCanvas.getInstance().showDialogDefault(Localization.translate("Request Approved"),
                        0, null);
                setRequestState(true);
            }
        } else if (type.equals("7")) {
            String[] users = ApiResponseParser.parseStringsInArray(new String(response));
            
            // Mode 2 is fixed here and the full id list is passed, so buildView slices the page
            // and marks each user online.
            FriendListScreen2 screen = new FriendListScreen2(2, user, null, users, null, targetPage);
            screen.owner = owner;
            
            NavigationController.transition(screen, targetPage - page, true);
        } else if (type.equals("USERAPI_REQUEST_FRIENDS_NEW")) {
            UserProfile[] requests = ApiResponseParser.parseUsersUserApi(new String(response));
            
            FriendListScreen2 screen = new FriendListScreen2(5, 
                    user, requests, null, null, targetPage);
            screen.owner = owner;
            
            NavigationController.transition(screen, targetPage -  this.page, true);
        } else if (type.equals("REQUEST_SUBSCRIPTIONS_UNFOLLOW")) {
            MainCanvas.getInstance().setLoading(false);
            
            if (ApiResponseParser.isResponseSuccess(new String(response))) {
                selectedUser.following = false;
            }
        } else if (type.equals("REQUEST_SUBSCRIPTIONS_FOLLOW")) {
            MainCanvas.getInstance().setLoading(false);
            
            if (ApiResponseParser.isResponseSuccess(new String(response))) {
                selectedUser.following = true;
            }
        } else if (type.equals("REQUEST_GET_SUBSCRIPTIONS")) {
            UserPage page = ApiResponseParser.parseUsersArray(new String(response));
            
            // Built through fields so buildView can read response; source and owner are not
            // carried to this screen.
            FriendListScreen2 screen = new FriendListScreen2();
            screen.page = targetPage;
            screen.mode = 8;
            screen.response = page;
            screen.user = user;
            screen.buildView();
            
            NavigationController.transition(screen, targetPage - this.page, true);
        } else if (type.equals("REQUEST_GET_FOLLOWERS")) {
            UserPage page = ApiResponseParser.parseUsersArray(new String(response));
            
            FriendListScreen2 screen = new FriendListScreen2();
            screen.page = targetPage;
            screen.mode = 9;
            screen.response = page;
            screen.user = user;
            screen.buildView();
            
            NavigationController.transition(screen, targetPage - this.page, true);
        } else if (type.equals("USERAPI_QUICK_SEARCH")) {
        	UserProfile[] page1 = ApiResponseParser.parseSearchResultsUserApi(new String(response));
            
            FriendListScreen2 screen = new FriendListScreen2();
            screen.page = targetPage;
            screen.mode = 10;
            screen.users = page1;
            screen.user = user;
            // Query is copied so the new screen's search box and page commands keep the same
            // search.
            screen.query=query;
            screen.buildView();
            NavigationController.transition(screen, targetPage - this.page,true);
        }else {
            MainCanvas.getInstance().setLoading(false);
        }
	}
	
	/**
	 * Every search input is accepted; empty text is handled in onSearchSubmit.
	 */
	public boolean validateSearch(TextField field) {
		return true;
	}
	
	/**
	 * A non-empty query always restarts at page 1 with bounds 0 and 50, and the reply builds a new
	 * mode 10 screen; an empty one shows a prompt and puts the previous query back.
	 */
	public void onSearchSubmit(TextField field, boolean result) {
		if (field == searchBox && result 
				&& searchBox.text != null && !searchBox.text.equals("")) {
			MainCanvas.getInstance().setLoading(true);
			query=searchBox.text;
			lastMode = 10;
			targetPage = 1;
			VkApi.getInstance().quickSearch(query, 0, 50, this);
		} else if (field == searchBox && result 
				&& (searchBox.text == null || searchBox.text.equals(""))) {
			MainCanvas.getInstance().showDialogDefault(Localization.translate("Please enter your search"), 
					0, null);
			searchBox.setText(query);
		}
	}

}

/*
 * Shows one page of messages or dialogs and acts on them. The integer pageCount selects the mode,
 * and the titles set in onHide give the modes: 0 outbox, 1 inbox, 2 unread, 3 search, 4 dialogs.
 * That mode decides the icons, the commands and which request a page change or an open sends.
 * reset builds one row per entry in items, and each row's id is its index into items; menus and
 * actions map the focused row back through that id and keep the target in selectedItem. Replies
 * arrive in onData by request id: page and search replies build a fresh screen and navigate to it,
 * while delete and restore replies mark the selected message and redraw only its row.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A page holds 10 rows, and the size 10 recurs in the next-page check, the title pagination and
 * every request offset.
 */
public final class MessageListScreen extends BaseListScreen {
   /**
    * A chat message (non-empty chatId) shows its chat title without HTML, or the translated word
    * Chat when stripping returns null. Any other message shows the label getUserLabel gives for
    * its sender.
    */
   private String senderName(int index) {
      String senderId = ((MessageData)this.items[index]).userId;
      String chatId = ((MessageData)this.items[index]).chatId;
      if(chatId != null && !chatId.equals("")) {
         String chatTitle = HtmlParser.stripHtml(((MessageData)this.items[index]).title);
         String name = Localizer.translate("Chat");
         if(chatTitle != null) {
            name = chatTitle;
         }

         return name;
      } else {
         return this.getUserLabel(senderId);
      }
   }

   /**
    * Builds two lines: the formatted date, then the body without HTML. A message with no body but
    * with forwarded messages shows a translated placeholder, and one with neither has an empty
    * second line.
    */
   private String previewText(int index) {
      String text = HtmlParser.stripHtml(((MessageData)this.items[index]).body);
      MessageData[] forwarded = ((MessageData)this.items[index]).forwardedMessages;
      if(text == null && forwarded != null) {
         text = Localizer.translate("Forward Messages");
      }

      return (new StringBuffer(String.valueOf(DateUtil.formatDateTime(((MessageData)this.items[index]).date)))).append("\n").append(text == null?"":text).toString();
   }

   /**
    * Rebuilds the scroll view after super.reset(). The row order is: the search box (search mode
    * only), a previous-page button past page 1, one row per message, then a next-page button when
    * more may follow. With no items, a No Messages header takes the place of the message rows.
    */
   public final void reset() {
      super.reset();
      GameScreen screen;
      int[] clip = (screen = GameScreen.getInstance()).getClipArea();
      Vector elements = new Vector();
      if(this.items != null) {
         if(this.pageCount == 3) {
            elements.addElement(this.searchBox);
         }

         if(this.page > 1) {
            elements.addElement(DialogFactory.createPreviousPageButton(this));
         }

         for(int index = 0; index < this.items.length; ++index) {
            Object extra = null;
            Image icon = null;
            // 16777215 is 0xFFFFFF, white; unread rows in inbox and unread modes get a different
            // colour.
            int background = 16777215;
            // Outbox mode always uses the outbox icon, and inbox and unread modes use the inbox
            // icon. Only dialogs and search modes look at each message, where out equal to "1"
            // picks the outbox icon.
            if(this.pageCount == 0) {
               icon = Icons.getIcon(Icons.ICON_OUTBOX);
            } else if(this.pageCount != 4 && this.pageCount != 3) {
               icon = Icons.getIcon(Icons.ICON_INBOX);
            } else if(((MessageData)this.items[index]).out != null && ((MessageData)this.items[index]).out.equals("1")) {
               icon = Icons.getIcon(Icons.ICON_OUTBOX);
            } else {
               icon = Icons.getIcon(Icons.ICON_INBOX);
            }

            // In inbox and unread modes, readState "0" gives the row the unread colour and icon
            // and overrides the icon chosen above.
            if(this.pageCount == 1 || this.pageCount == 2) {
               if(((MessageData)this.items[index]).readState != null && ((MessageData)this.items[index]).readState.equals("0")) {
                  background = 15200761;
                  icon = Icons.getIcon(Icons.ICON_UNREAD);
               } else {
                  background = 16777215;
                  icon = Icons.getIcon(Icons.ICON_INBOX);
               }
            }

            // The first attachment decides the icon.
            if(((MessageData)this.items[index]).attachments != null) {
               AttachmentType attachment;
               if((attachment = ((MessageData)this.items[index]).attachments[0]).type.equals(AttachmentType.DOC)) {
                  icon = Icons.getIcon(Icons.DOC);
               } else if(attachment.type.equals(AttachmentType.AUDIO)) {
                  icon = Icons.getIcon(Icons.AUDIO);
               } else if(attachment.type.equals(AttachmentType.PHOTO)) {
                  icon = Icons.getIcon(Icons.PHOTO);
               } else if(attachment.type.equals(AttachmentType.VIDEO)) {
                  icon = Icons.getIcon(Icons.VIDEO);
               }
            }

            TwoPartItem item;
            (item = new TwoPartItem(0, 0, GameScreen.getInstance().getClipArea()[2], 0, 0)).style = 2;
            item.backgroundColor = background;
            // The row id is the index into items; getCommands, openMessage, accept, onAction and
            // refreshItem all use it to find the message again.
            item.id = index;
            item.listener = this;
            item.icon = icon;
            item.first.text = this.senderName(index);
            item.normalColor1 = 2840698;
            item.first.font = Theme.getInstance().font;
            item.second.text = this.previewText(index);
            // The preview keeps two lines here; refreshItem drops it to one for a deleted message.
            item.second.maxLines = 2;
            item.normalColor2 = 9021638;
            item.second.font = Theme.getInstance().font;
            item.measure();
            item.updateStyle();
            elements.addElement(item);
         }

         // With a known total, a next button appears while the total exceeds the rows of the pages
         // so far. A total of 25 on page 2 gives 25 > 20 and a button; on page 3, 25 > 30 fails.
         // Without a total (-1), a full page of 10 is taken to mean more may follow.
         if(this.totalItems != -1L) {
            if(this.totalItems > (long)(this.page * 10)) {
               elements.addElement(DialogFactory.createNextPageButton(this));
            }
         } else if(this.items.length >= 10) {
            elements.addElement(DialogFactory.createNextPageButton(this));
         }
      } else {
         if(this.pageCount == 3) {
            elements.addElement(this.searchBox);
         }

         if(this.page > 1) {
            elements.addElement(DialogFactory.createPreviousPageButton(this));
         }

         elements.addElement(DialogFactory.createHeader(Localizer.translate("No Messages")));
      }

      if(elements.size() > 0) {
         ListItem[] itemArray = new ListItem[elements.size()];
         elements.copyInto(itemArray);
         this.itemList = new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, itemArray);
         super.addChild(this.itemList);
      }

   }

   /**
    * Sets the screen title from the mode, passing it through withPagination with a page size of
    * 10. It also hides the progress indicator and labels the soft keys Reload and Back.
    */
   public final void onHide() {
      GameScreen screen = GameScreen.getInstance();
      this.title = "";
      switch(this.pageCount) {
      case 0:
         this.title = Localizer.translate("Outbox");
         break;
      case 1:
         this.title = Localizer.translate("Inbox");
         break;
      case 2:
         this.title = Localizer.translate("Unread");
         break;
      case 3:
         this.title = Localizer.translate("Search");
         break;
      case 4:
         this.title = Localizer.translate("Dialogs");
         break;
      default:
         this.title = Localizer.translate("Messages");
      }

      screen.setTitle(this.withPagination(this.title, 10));
      screen.setProgressVisible(false);
      screen.setLabels(Localizer.translate("Reload"), Localizer.translate("Back"));
   }

   /**
    * Rebuilds the command list on each call from the focused row, and adds no commands when no
    * message row is focused. Profile is offered only for a one-to-one message with a user id other
    * than "0". Modes 0 to 3 offer Undo for a message already marked deleted; dialogs mode offers
    * nothing in its place.
    */
   public final MenuCommand[] getCommands() {
      super.clearCommands();
      MenuCommand openCommand = new MenuCommand(Localizer.translate("Open"), MenuCommand.OPEN);
      MenuCommand deleteCommand = new MenuCommand(Localizer.translate("Delete"), MenuCommand.DELETE);
      MenuCommand undoCommand = new MenuCommand(Localizer.translate("Undo"), MenuCommand.UNDO);
      MenuCommand profileCommand = new MenuCommand(Localizer.translate("Profile"), MenuCommand.PROFILE);
      MessageData message = null;
      int index;
      // The focused row must be a message row, not a button or the search box, and its id must
      // still fall inside items.
      if(this.itemList != null && this.itemList.getFocusedItem() instanceof TwoPartItem && this.items != null && (index = this.itemList.getFocusedItem().id) >= 0 && index < this.items.length) {
         message = (MessageData)this.items[index];
      }

      switch(this.pageCount) {
      case 0:
      case 1:
      case 2:
      case 3:
         if(message != null) {
            super.addCommand(openCommand);
            if(message.userId != null && !message.userId.equals("0") && message.chatId == null) {
               super.addCommand(profileCommand);
            }

            if(!message.deleted) {
               super.addCommand(deleteCommand);
            } else {
               super.addCommand(undoCommand);
            }
         }
         break;
      case 4:
         if(message != null) {
            super.addCommand(openCommand);
            if(message.userId != null && !message.userId.equals("0") && message.chatId == null) {
               super.addCommand(profileCommand);
            }

            if(!message.deleted) {
               super.addCommand(deleteCommand);
            }
         }
      }

      return super.getCommands();
   }

   /**
    * A message marked deleted is not opened. Dialogs mode requests the first 10 entries of the
    * conversation, by chat id when it is set and not "0", and otherwise by user id. Other modes
    * open an already loaded message at once, or fetch it by id first.
    */
   private void openMessage() {
      ListItem focused;
      int index;
      if((focused = this.itemList.getFocusedItem()) instanceof TwoPartItem && (index = focused.id) >= 0 && index < this.items.length) {
         this.selectedItem = this.items[index];
         if(((MessageData)this.selectedItem).deleted) {
            return;
         }

         if(this.pageCount == 4) {
            GameScreen.getInstance().setProgressVisible(true);
            MessageData message;
            if((message = (MessageData)this.selectedItem).chatId != null && !message.chatId.equals("0")) {
               VkApiClient.getInstance().getChatHistory((String)null, message.chatId, 10, 0, this);
            } else {
               VkApiClient.getInstance().getChatHistory(message.userId, (String)null, 10, 0, this);
            }
         } else if(((MessageData)this.selectedItem).loaded) {
            // The history screen gets only this one message and the sender looked up among this
            // screen's users. A chat message also gets a TextEntry holding the chat id and title
            // as its parent.
            MessageHistoryList history;
            (history = new MessageHistoryList()).items = new Object[]{(MessageData)this.selectedItem};
            history.users = new User[]{this.findUser(((MessageData)this.selectedItem).userId)};
            history.currentUser = this.findUser(((MessageData)this.selectedItem).userId);
            if(((MessageData)this.selectedItem).chatId != null) {
               TextEntry chat;
               (chat = new TextEntry()).title = ((MessageData)this.selectedItem).chatId;
               chat.body = ((MessageData)this.selectedItem).title;
               history.parentItem = chat;
            }

            ScreenStack.push(history, true);
         } else {
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().getMessagesById(((MessageData)this.selectedItem).messageId, (String)null, 0, this);
         }

      }
   }

   /**
    * A row the base class does not handle stores its message and opens the context menu at the
    * row's position. The method returns true in every case.
    */
   public final boolean accept(ListItem item) {
      if(!super.accept(item)) {
         int index;
         if(this.items != null && (index = item.id) >= 0 && index < this.items.length) {
            this.selectedItem = this.items[index];
            GameScreen.getInstance().openMenu(item.x, item.y);
         }
      }

      return true;
   }

   /**
    * Finds the selected message in items by identity, and its index is also the row id passed to
    * findChildByType. A deleted message shows a one-line DELETED label, and a restored one shows
    * its two-line preview again. The row is then re-measured and the list's onInit is run again.
    */
   private void refreshItem() {
      if(this.items != null && this.selectedItem != null && this.itemList != null) {
         for(int index = 0; index < this.items.length; ++index) {
            if(this.items[index] == this.selectedItem) {
               ListItem child;
               if((child = this.itemList.findChildByType(index)) != null && child instanceof TwoPartItem) {
                  TwoPartItem item;
                  (item = (TwoPartItem)child).second.text = ((MessageData)this.selectedItem).deleted?Localizer.translate("DELETED"):this.previewText(index);
                  item.second.maxLines = ((MessageData)this.selectedItem).deleted?1:2;
                  item.measure();
                  item.updateStyle();
                  this.itemList.onInit();
               }
               break;
            }
         }
      }

   }

   public final void onData(String reqId, byte[] data) {
      // Marks the message loaded and copies the fetched body into it, so the next open skips the
      // fetch. This history screen gets the whole users array instead of one looked-up user.
      if(reqId.equals("REQUEST_GET_MESSAGE_BY_ID")) {
         MessageData[] messages = VkResponseParser.parseMessagesArray(new String(data));
         GameScreen.getInstance().setProgressVisible(false);
         if(messages != null && messages.length > 0) {
            ((MessageData)this.selectedItem).loaded = true;
            ((MessageData)this.selectedItem).body = messages[0].body;
            MessageHistoryList history;
            (history = new MessageHistoryList()).items = new Object[]{(MessageData)this.selectedItem};
            history.users = super.users;
            history.currentUser = this.findUser(((MessageData)this.selectedItem).userId);
            if(((MessageData)this.selectedItem).chatId != null) {
               TextEntry chat;
               (chat = new TextEntry()).title = ((MessageData)this.selectedItem).chatId;
               chat.body = ((MessageData)this.selectedItem).title;
               history.parentItem = chat;
            }

            ScreenStack.push(history, true);
         }
      } else if(!reqId.equals("3.1") && !reqId.equals("3.2") && !reqId.equals("3.3") && !reqId.equals("REQUEST_GET_DIALOGS")) {
         // The conversation reply opens a history screen with pageCount 2. When the sender is not
         // among the known users, a new User holding only the id is used.
         if(reqId.equals("3.4")) {
            Hashtable result;
            MessageHistoryList history;
            (history = new MessageHistoryList()).pageCount = 2;
            MessageData message;
            if((message = (MessageData)this.selectedItem).chatId != null) {
               TextEntry chat;
               (chat = new TextEntry()).title = message.chatId;
               chat.body = message.title;
               history.parentItem = chat;
            }

            User user;
            if((user = this.findUser(message.userId)) == null) {
               (user = new User()).id = message.userId;
            }

            history.currentUser = user;
            if((result = VkResponseParser.parseMessagesData(new String(data))) != null) {
               history.items = (MessageData[])result.get("data");
               history.users = (User[])result.get("users");

               // A missing or non-numeric count leaves totalItems at its default.
               try {
                  history.totalItems = Long.parseLong((String)result.get("count"));
               } catch (Exception ignored) {
                  ;
               }
            }

            ScreenStack.push(history, true);
         } else if(reqId.equals("8")) {
            GameScreen.getInstance().showNewScreen(Localizer.translate("Your message has been sent"), 0, (ItemListener)null);
         } else if(reqId.equals("11")) {
            Hashtable result;
            MessageListScreen screen;
            (screen = new MessageListScreen()).page = this.targetPage;
            screen.pageCount = this.pageOffset;
            screen.searchText = this.searchText;
            if((result = VkResponseParser.parseMessagesData(new String(data))) != null) {
               screen.items = (MessageData[])result.get("data");
               screen.users = (User[])result.get("users");

               try {
                  screen.totalItems = Long.parseLong((String)result.get("count"));
               } catch (Exception ignored) {
                  ;
               }
            }

            // The page difference tells the stack how far to move; going from page 2 to target
            // page 3 gives a step of 1.
            ScreenStack.navigateTo(screen, this.targetPage - this.page, true);
         } else if(reqId.equals("9") && VkResponseParser.isResponseSuccess(new String(data))) {
            if(this.selectedItem != null) {
               ((MessageData)this.selectedItem).deleted = true;
               this.refreshItem();
               this.selectedItem = null;
            }

            GameScreen.getInstance().setProgressVisible(false);
         } else if(reqId.equals("10") && VkResponseParser.isResponseSuccess(new String(data))) {
            if(this.selectedItem != null) {
               ((MessageData)this.selectedItem).deleted = false;
               this.refreshItem();
               this.selectedItem = null;
            }

            GameScreen.getInstance().setProgressVisible(false);
         } else if(reqId.equals("REQUEST_DELETE_DIALOG") && VkResponseParser.isResponseSuccess(new String(data))) {
            if(this.selectedItem != null) {
               this.removeItem(this.selectedItem);
               this.reset();
               this.selectedItem = null;
            }

            GameScreen.getInstance().setProgressVisible(false);
            GameScreen.getInstance().showNewScreen(Localizer.translate("Message history cleared"), 0, (ItemListener)null);
         } else if(reqId.equals("REQUEST_GET_PROFILES_FULL")) {
            User user;
            if((user = VkResponseParser.parseUserFullInfo(new String(data))) != null) {
               GameScreen.getInstance().setProgressVisible(false);
               ProfileScreen profileScreen;
               ScreenStack.push(profileScreen = new ProfileScreen(user), true);
            } else {
               GameScreen.getInstance().setProgressVisible(false);
            }
         } else {
            // Any other id, including a 9, 10 or dialog deletion that did not report success, only
            // hides the progress indicator.
            GameScreen.getInstance().setProgressVisible(false);
         }
      } else {
         // The new screen takes pageOffset as its mode and targetPage as its page. Navigation
         // happens even when parsing returns null, which leaves the new screen without items.
         Hashtable result = VkResponseParser.parseMessagesData(new String(data));
         MessageListScreen screen;
         (screen = new MessageListScreen()).page = this.targetPage;
         screen.pageCount = this.pageOffset;
         if(result != null) {
            screen.items = (MessageData[])result.get("data");
            screen.users = (User[])result.get("users");

            try {
               screen.totalItems = Long.parseLong((String)result.get("count"));
            } catch (Exception ignored) {
               ;
            }
         }

         ScreenStack.navigateTo(screen, this.targetPage - this.page, true);
      }

   }

   /**
    * Requests 10 rows at offset (page - newPage) * 10; page 3 and an argument of 1 give offset 20.
    * Dialogs mode uses getDialogs and search mode repeats the stored search text. Other modes call
    * getMessages, whose first argument is true for pageOffset 1 or 2 and whose second is 1 only
    * for pageOffset 2.
    */
   public final void onPageChanged(int newPage) {
      if(this.pageCount == 4) {
         GameScreen.getInstance().setProgressVisible(true);
         VkApiClient.getInstance().getDialogs(50, 10, (this.page - newPage) * 10, this);
      } else if(this.pageCount != 3) {
         GameScreen.getInstance().setProgressVisible(true);
         VkApiClient.getInstance().getMessages(this.pageOffset == 1 || this.pageOffset == 2, this.pageOffset == 2?1:-1, 50, 10, (this.page - newPage) * 10, this);
      } else {
         GameScreen.getInstance().setProgressVisible(true);
         VkApiClient.getInstance().searchMessages(this.searchText, 10, (this.page - newPage) * 10, 50, this);
      }
   }

   public final void onAction(MenuCommand cmd) {
      int index;
      ListItem focused;
      if(cmd.id == MenuCommand.PROFILE) {
         if(this.selectedItem != null && this.selectedItem instanceof MessageData) {
            MessageData message = (MessageData)this.selectedItem;
            GameScreen.getInstance().setProgressVisible(true);
            VkApiClient.getInstance().getFullProfiles(message.userId, this);
         }
      } else if(cmd.id == MenuCommand.DELETE) {
         // In dialogs mode, deleting clears the whole conversation, so it first shows a
         // confirmation with wording chosen for a chat or a user, and onItemClick carries it out.
         // Other modes delete a single message at once unless it is already marked deleted.
         if((focused = this.itemList.getFocusedItem()) instanceof TwoPartItem && (index = focused.id) >= 0 && index < this.items.length) {
            this.selectedItem = this.items[index];
            if(this.pageCount == 4) {
               if(((MessageData)this.selectedItem).chatId != null) {
                  GameScreen.getInstance().showNewScreen(Localizer.translate("Are you sure you want to delete this chat?\nThis action is irreversible."), 2, 1, (ItemListener)this);
               } else {
                  GameScreen.getInstance().showNewScreen(Localizer.translate("Are you sure you want to clear the whole message history between this user and you?\nThis action is irreversible."), 2, 1, (ItemListener)this);
               }
            } else if(!((MessageData)this.selectedItem).deleted) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().deleteMessage(((MessageData)this.selectedItem).messageId, this);
            }
         }
      } else if(cmd.id == MenuCommand.UNDO) {
         // Undo acts only on a message marked deleted.
         if((focused = this.itemList.getFocusedItem()) instanceof TwoPartItem && (index = focused.id) >= 0 && index < this.items.length) {
            this.selectedItem = this.items[index];
            if(((MessageData)this.selectedItem).deleted) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().restoreMessage(((MessageData)this.selectedItem).messageId, this);
            }
         }
      } else if(cmd.id == MenuCommand.COMPOSE) {
         // Compose opens a composer of type 1 aimed at currentUser, with this screen as its
         // listener.
         NoteComposer composer;
         (composer = new NoteComposer()).type = (byte)1;
         composer.friend = super.currentUser;
         composer.listener = this;
         ScreenStack.push(composer, true);
      } else if(cmd.id == MenuCommand.OPEN) {
         this.openMessage();
      }

   }

   /**
    * A null or empty query is ignored. Otherwise the first 10 results are requested, and
    * pageOffset 3 with targetPage 1 set the mode and page of the screen onData builds from the
    * reply.
    */
   public final void onSearch(String query) {
      if(query != null && !query.equals("")) {
         GameScreen.getInstance().setProgressVisible(true);
         this.pageOffset = 3;
         this.targetPage = 1;
         VkApiClient.getInstance().searchMessages(query, 10, 0, 50, this);
      }

   }

   /**
    * Acts only on alert id 1 and choice 1. A chat is deleted by its chat id, and otherwise by a
    * user id that is set and not "0"; with neither, no request is sent and the progress indicator
    * is not shown.
    */
   public final void onItemClick(AlertDialog alert, int index) {
      if(alert.id == 1) {
         if(index == 1) {
            if(((MessageData)this.selectedItem).chatId != null) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().deleteDialog((String)null, ((MessageData)this.selectedItem).chatId, -1, -1, this);
            } else if(((MessageData)this.selectedItem).userId != null && !((MessageData)this.selectedItem).userId.equals("0")) {
               GameScreen.getInstance().setProgressVisible(true);
               VkApiClient.getInstance().deleteDialog(((MessageData)this.selectedItem).userId, (String)null, -1, -1, this);
            }
         }
      }

   }
}

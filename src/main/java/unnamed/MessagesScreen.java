/*
 * Shows the messages menu and opens message lists. Picking an entry either pushes a screen
 * directly or starts an API request, recording in pageCount which list was asked for. The reply
 * reaches onData, which parses it and pushes a MessageListScreen carrying that pageCount with the
 * parsed items, users and total count.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MessagesScreen extends BaseScreen {

    public final void reset() {
        super.reset();
        GameScreen gs = GameScreen.getInstance();
        int[] clip = gs.getClipArea();
        Vector form_items = new Vector();
        ListItem[] realForm;
        MenuEntry menuInbox;
        MenuEntry menuOutbox;
        MenuEntry menuNew;
        MenuEntry menuSearch;
        MenuEntry menuDialogs;

        // The display order differs from the ids accept() switches on: Unread 3, Inbox 1, Outbox
        // 2, Dialogs 6, New Message 4, Search 5.
        menuInbox = new MenuEntry(Localizer.translate("Unread"), Icons.getIcon(Icons.ICON_UNREAD), 3, this);
        form_items.addElement(menuInbox);

        menuInbox = new MenuEntry(Localizer.translate("Inbox"), Icons.getIcon(Icons.ICON_INBOX), 1, this);
        form_items.addElement(menuInbox);

        menuOutbox = new MenuEntry(Localizer.translate("Outbox"), Icons.getIcon(Icons.ICON_OUTBOX), 2, this);
        form_items.addElement(menuOutbox);

        menuDialogs = new MenuEntry(Localizer.translate("Dialogs"), Icons.getIcon(Icons.ICON_DIALOGS), 6, this);
        form_items.addElement(menuDialogs);

        menuNew = new MenuEntry(Localizer.translate("New Message"), Icons.getIcon(Icons.ICON_NEW_MESSAGE), 4, this);
        form_items.addElement(menuNew);

        menuSearch = new MenuEntry(Localizer.translate("Search"), Icons.getIcon(Icons.ICON_SEARCH), 5, this);
        form_items.addElement(menuSearch);

        realForm = new ListItem[form_items.size()];
        form_items.copyInto(realForm);
        addChild(new VerticalScrollView(clip[0], clip[1], clip[2], clip[3], 0, realForm));
    }

    /**
     * Requests show progress and set pageCount: Inbox 1, Outbox 0, Unread 2, Dialogs 4, while
     * Search pushes a list with 3 directly. pageCount must be set here because onData copies it
     * into the list it builds when the reply arrives.
     */
    public final boolean accept(ListItem item) {
        int i = item.id;
        switch (i) {
            case 1: {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getMessages(true, -1, 50, 10, 0, this);
                pageCount = 1;
                break;
            }
            case 2: {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getMessages(false, -1, 50, 10, 0, this);
                pageCount = 0;
                break;
            }
            case 3: {
                GameScreen.getInstance().setProgressVisible(true);
                // Differs from the Inbox call only in the second argument, 1 instead of -1.
                VkApiClient.getInstance().getMessages(true, 1, 50, 10, 0, this);
                pageCount = 2;
                break;
            }
            case 4: {
                NoteComposer composer;
                composer = new NoteComposer();
                composer.type = 1;
                composer.listener = this;
                ScreenStack.push(composer, true);
                break;
            }
            case 5: {
                // The search editor is opened after the push, once the list is on the stack.
                BaseListScreen list = new MessageListScreen();
                list.pageCount = 3;
                list.currentUser = user;
                ScreenStack.push(list, true);
                list.searchBox.showEditor();
                break;
            }
            case 6: {
                GameScreen.getInstance().setProgressVisible(true);
                VkApiClient.getInstance().getDialogs(50, 10, 0, this);
                pageCount = 4;
                break;
            }
        }
        return true;
    }

    public final void onData(String serviceId, byte[] responseData) {
        // These four service ids share one list builder. If parsing returns null, the list is
        // still pushed, empty. A count that fails to parse leaves totalItems at whatever the list
        // already held.
        if (serviceId.equals("3.2") || serviceId.equals("3.1") || serviceId.equals("REQUEST_GET_DIALOGS") || serviceId.equals("3.3")) {
            Hashtable h = VkResponseParser.parseMessagesData(new String(responseData));
            BaseListScreen list = new MessageListScreen();
            list.page = 1;
            list.pageCount = pageCount;
            if (h != null) {
                list.items = (MessageData[]) h.get("data");
                list.users = (User[]) h.get("users");
                try {
                    list.totalItems = Long.parseLong((String) h.get("count"));
                } catch (Exception ex) {
                }
            }

            ScreenStack.push(list, true);

        } else if (serviceId.equals("8")) {
            // Service id 8 is answered with a message-sent notice. Any other id only hides
            // progress.
            GameScreen.getInstance().showNewScreen(Localizer.translate("Your message has been sent"), 0, null);
        } else {
            GameScreen.getInstance().setProgressVisible(false);
        }
    }

    public final void onHide() {
        GameScreen.getInstance().setProgressVisible(false);
        GameScreen.getInstance().setTitle(Localizer.translate("Messages"));
        GameScreen.getInstance().setLabels(null, Localizer.translate("Back"));
    }

    /**
     * -7 returns to the previous screen; other keys go to the base screen.
     */
    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                ScreenStack.pop(true);
                break;
            default:
                super.onKeyPressed(keyCode);
                break;
        }
    }
}

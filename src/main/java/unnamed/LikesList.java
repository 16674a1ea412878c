package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Displays a list of the users that like a certain piece of content.
 */
public final class LikesList extends BaseListScreen
{
    /**
     * The item whose likes are listed.
     */
    public LikesInfo target;

    public final void reset() {
        super.reset();
        
        GameScreen app = GameScreen.getInstance();
        int[] cl = app.getClipArea();

        Vector v = new Vector();
        if (users != null) {
            if (page > 1) {
                v.addElement(DialogFactory.createPreviousPageButton(this));
            }
			
            for (int i = 0; i < users.length; i++) {
                MenuEntry ce = new MenuEntry(users[i].getDisplayName(),
                    Icons.getIcon(Icons.USER), i, this);
                // Each user is appended in order, after the previous-page item. Each entry keeps
                // its index into users, so selection still maps back.
                v.addElement(ce);
            }

			// Skip the "more..." link if there are not as many likes as the max limit.
            if (totalItems != -1) {
                if (totalItems > page * 10) {
                    v.addElement(DialogFactory.createNextPageButton(this));
                }
            }
            else if (users.length >= 10) {
                v.addElement(DialogFactory.createNextPageButton(this));
            }
        }
        else {
            if (page > 1) {
                v.addElement(DialogFactory.createPreviousPageButton(this));
            }

            v.addElement(DialogFactory.createCaption(
                Localizer.translate("No Users")));
        }

        if (v.size() > 0) {
            ListItem[] sl = new ListItem[v.size()];
            v.copyInto(sl);
            itemList = new VerticalScrollView(cl[0], cl[1], cl[2], cl[3], 
                0, sl); 
            addChild(itemList);
        }
    }

    public final void onHide() {
        GameScreen ca = GameScreen.getInstance();
        title = Localizer.translate("People Who Liked This");
        ca.setTitle(withPagination(title, 10));
        ca.setProgressVisible(false);
        ca.setLabels(Localizer.translate("Reload"),
            Localizer.translate("Back"));
    }

    public final boolean accept(ListItem rl) {
        if (! super.accept(rl)) {
            // Items the base class does not handle are user entries. Their index is checked
            // against users before the menu opens. Always returns true.
            int select = rl.id;
            if ((users != null) && (select >= 0) && (select < users.length)) {
                GameScreen.getInstance().openMenu(rl.x, rl.y);
            }
        }
        return true;
    }

    public final MenuCommand[] getCommands()
    {
        clearCommands();
        // Commands are rebuilt on every call and added only while no view is shown.
        if (this.view == null)
        {
            // Show 'Send a Message' and 'Profile' if the focused user is not the current user
            MenuCommand sendMsg = new MenuCommand(
                Localizer.translate("Send a Message"),
                MenuCommand.SEND_MESSAGE);

            MenuCommand profile = new MenuCommand(
               Localizer.translate("Profile"),
                MenuCommand.PROFILE);
            
            // Menu commands depends on which of the listed items is focused
            User focus = null;
            
            if ((this.users != null) && 
                (this.itemList != null) && 
                (this.itemList.getFocusedItem() instanceof TwoPartItem))
            {
                TwoPartItem item = (TwoPartItem) this.itemList.getFocusedItem();
                int index = item.id;
                
                // Don't show the profile or 'Send a Message' command for the 
                // current user
                if ((index >= 0) && 
                    (index < this.users.length) && 
                    (!(focus = this.users[index]).id.equals(
                    VkApiClient.getInstance().settings.id)))
                {
                    this.addCommand(sendMsg);
                    this.addCommand(profile);
                }    
            }
            
            // Set which item in the list is 
            // currently focused so any Menu entries can have valid data
            this.selectedItem = focus;
        }
        
        return super.getCommands();    
    }

    public final void onAction(MenuCommand command) {
        // Send a message, or open the profile
        if (command.id == MenuCommand.SEND_MESSAGE) {
            // Compose a message to the selected user
            if ((this.selectedItem != null) && 
                    (this.selectedItem instanceof User)) 
            {
                User u = (User) this.selectedItem;
                NoteComposer mc = new NoteComposer();
                mc.type = 1;
                mc.friend = u;
                // So the Msg Screen will know to go 'back' to this screen
                mc.listener = this;
                ScreenStack.push(mc, true);
            }
        }
        else if (command.id == MenuCommand.PROFILE) {
            // Go to profile now
            if ((this.selectedItem != null) && 
                (this.selectedItem instanceof User)) {
                User u = (User) this.selectedItem;
                this.selectedItem = u;
                // Call 'getUserProfiles' for this entry
                GameScreen app = GameScreen.getInstance();
                app.setProgressVisible(true);
                
                VkApiClient vkn = VkApiClient.getInstance();
                vkn.getFullProfiles(u.id, this);
            }
        }
    }

    public final void onPageChanged(int np) {
        GameScreen ca = GameScreen.getInstance();
        ca.setProgressVisible(true);
        VkApiClient vkn = VkApiClient.getInstance();
        // With page 3 and np 1, this requests 10 entries from offset 20.
        vkn.getLikes(target.ownerId, target.type,  target.itemId, 
            null, (page - np) * 10, 10, this);
    }

    public final void onData(String cmd, byte[] data) {
        if (cmd == "REQUEST_GET_LIKES") {
            // Each loaded page gets a new screen, reached by moving targetPage - page steps. If
            // count is missing or not a number, totalItems keeps its default.
            LikesList as = new LikesList();
            as.page = targetPage;
            as.target = this.target;
            String ols = new String(data);
            Hashtable tab = VkResponseParser.parseLikesData(ols);
            if (tab != null) {
                as.users = (User[])tab.get("users");
                try {
                    as.totalItems = Long.parseLong((String)tab.get("count"));
                }
                catch (Exception ex) {}
            }
            ScreenStack.navigateTo(as, targetPage - page, true);
        }
        else if (cmd.equals("REQUEST_GET_PROFILES_FULL")) {
            String sf = new String(data);
            User u = VkResponseParser.parseUserFullInfo(sf);
            GameScreen ca = GameScreen.getInstance();
            ca.setProgressVisible(false);

            if(u != null) {
                ProfileScreen ps = new ProfileScreen(u);
                ScreenStack.push(ps, true);
            }
        }
        else if (cmd.equals("8")) {
            // Display success 'popup label' now
            GameScreen ca = GameScreen.getInstance();
            ca.showNewScreen(Localizer.translate("Your message has been sent"), 0, null);
        }
        else {
            // Any other command only hides the progress indicator.
            GameScreen ca = GameScreen.getInstance();
            ca.setProgressVisible(false);
        }
    }
}

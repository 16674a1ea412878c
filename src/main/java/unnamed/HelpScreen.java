/*
 * A help menu with three entries, ids 1 for help contents, 3 for about and 2 for the update check.
 * accept dispatches on these ids. The update check requests the version, and onData parses it and
 * compares it with the running version as floats. If it is newer, onData shows a dialog with id
 * 18; choosing item 1 in that dialog opens the release URL kept in latestRelease.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 *  Help screen
 */
public final class HelpScreen extends BaseScreen implements ResponseListener
{
    /**
     * Holds the last parsed release so that onItemClick can open its URL after the dialog is
     * answered.
     */
    private Version latestRelease = null;

    public final void reset()
    {
        super.reset();
        GameScreen screen = GameScreen.getInstance();
        int[] r = screen.getClipArea();

        Vector v = new Vector();

        MenuEntry help = new MenuEntry(Localizer.translate("Help Contents"), null, 1, this);

        MenuEntry about = new MenuEntry(Localizer.translate("About"), null, 3, this);

        MenuEntry update = new MenuEntry(Localizer.translate("Check for updates"), null, 2, this);

        // Entries are shown as help, about, update; accept relies on their ids, not on their
        // position.
        v.addElement(help);
        v.addElement(about);
        v.addElement(update);

        ListItem[] children = new ListItem[v.size()];
        v.copyInto(children);
        addChild(new VerticalScrollView(r[0], r[1], r[2], r[3], 0, children));
    }

    public final boolean accept(ListItem item)
    {
        // The base class gets the item first. The method returns true in every case.
        if(!super.accept(item))
        {
            switch(item.id)
            {
                case 1:
                    GameScreen.getInstance().setProgressVisible(true);
                    HelpListScreen help = new HelpListScreen();
                    ScreenStack.push(help, true);
                    break;

                case 2:
                    GameScreen.getInstance().setProgressVisible(true);
                    // The progress indicator switched on here is switched off again in onData or
                    // onFailure.
                    VkApiClient.getInstance().fetchVersion(this);
                    break;

                case 3:
                    FBMidlet.showAbout();
                    break;
            }
        }
        return true;
    }

    public final void onKeyPressed(int key)
    {
        switch(key)
        {
            case -7:
                ScreenStack.pop(true);
                break;
            default:
                super.onKeyPressed(key);
        }
    }

    public final void onHide()
    {
        GameScreen screen = GameScreen.getInstance();
        screen.setProgressVisible(false);
        screen.setTitle(Localizer.translate("Help"));
        screen.setLabels(null, Localizer.translate("Back"));
    }
    
    public final void onItemClick(AlertDialog dialog, int itemIndex)
    {
        // Only the update dialog (id 18, created in onData) is handled, and only item index 1
        // opens the release URL.
        if(dialog.id == 18)
        {
            switch(itemIndex)
            {
                case 1:
                if(latestRelease != null)
                    FBMidlet.openUrl(latestRelease.versionUrl);
                break;
            }
        }
    }

    public final void onData(HttpTask task, byte[] data)
    {
        String apiCall = task.taskId;
        // Only the version response is compared; any other response just hides the progress
        // indicator.
        if(apiCall.equals("REQUEST_GET_VERSION"))
        {
            GameScreen.getInstance().setProgressVisible(false);

            // If parsing fails before newVersion is set, it stays at 0.0, below the running
            // version, so the "latest version" message is shown.
            float newVersion = 0.0f;
            float currentVersion = 1.0f;
            try
            {
                latestRelease = VkResponseParser.parseVersion(new String(data));
                currentVersion = Float.parseFloat(FBMidlet.getInstance().getVersion());
                newVersion = Float.parseFloat(latestRelease.currentVersion);
                Log.info("newVersion: "+newVersion+" currentVersion: "+currentVersion);
                Log.info("newVersionUrl: "+latestRelease.versionUrl);
            }
            catch (Exception e)
            {
            }
            // Compared as floats, so for example "2.1" beats "2.0". The dialog id 18 and this
            // listener route the user's answer to onItemClick.
            if(newVersion > currentVersion)
                GameScreen.getInstance().showNewScreen(Localizer.translate("New version available. Update?"), 2, 18, this);
            else
                GameScreen.getInstance().showNewScreen(Localizer.translate("You have the latest version"), 0, (ItemListener)null);
        } else
            GameScreen.getInstance().setProgressVisible(false);
    }

    public final boolean shouldRetry(HttpTask task, HttpConnection connection)
    {
        return true;
    }

    public final void onFailure(HttpTask task, NamedValue error)
    {
        // A failure only hides the progress indicator; no message is shown.
        GameScreen.getInstance().setProgressVisible(false);
    }
}

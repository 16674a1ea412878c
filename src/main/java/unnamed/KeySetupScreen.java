/*
 * Runs a wizard that records nine key codes, one prompt at a time. At step -1 any key except -6 or
 * -7 starts it: it turns off Display2 key handling and clears the soft key labels. Steps 0 to 8
 * store the pressed code and show the next prompt. After the ninth code, keys are turned back on
 * with Save and Back labels, and step 9 shows the completion prompt. At step 9, -6 writes the
 * codes to Settings, saves, reloads the theme's key codes and leaves; -7 leaves without saving.
 */
package unnamed;

import java.io.IOException;

public final class KeySetupScreen extends BaseScreen {

    /**
     * -1 before starting, 0 to 8 for the slot being captured, 9 when done; prompts[step + 1] is
     * the text shown, which is why there are eleven prompts.
     */
    public int step = -1;
    private String message = "";
    private int keyCodes[];

    private static String[] prompts = { Strings.translate("Press any key to start"),
            Strings.translate("Press Up key"),
            Strings.translate("Press Down key"),
            Strings.translate("Press Left key"),
            Strings.translate("Press Right key"),
            Strings.translate("Press Ok key"),
            Strings.translate("Press Left Softkey"),
            Strings.translate("Press Right Softkey"),
            Strings.translate("Press Star key"),
            Strings.translate("Press Hash key"),
            Strings.translate("Completed"),
    };

    public KeySetupScreen() {
        super();

        // One slot per captured key, matching the nine prompts between the start and completion
        // prompts.
        keyCodes = new int[9];
        for (int i = 0; i < keyCodes.length; i++) {
            keyCodes[i] = 0;
        }

        buildView();
    }

    /**
     * The form is rebuilt on every step so that it shows the current prompt in the screen's
     * content bounds.
     */
    public final void buildView() {
        clearChildren();

        message = prompts[step + 1];

        Display2 disp = Display2.getInstance();
        int[] bounds = disp.getContentBounds();
        Form form = new Form(bounds[0], bounds[1], bounds[2], bounds[3],
                message, null, Theme.getInstance().boldFont, 4, 1);
        form.setBgColor(0x00FFFFFF);

        addChild(form);
    }

    public final void keyPressed(int whichAction) {
        // Any code is accepted here, including -6 and -7, because key handling is off during
        // capture.
        if (step > -1 && step < 9) {
            keyCodes[step] = whichAction;

            // last key captured
            if (step == 8) {
                Display2.getInstance().keysEnabled = true;
                Display2.getInstance().setSoftKeyLabels(
                        Strings.translate("Save"), Strings.translate("Back"));
            }

            // advance to next step
            step++;
            buildView();

            return;
        }
        else if (step == -1 && whichAction != -7
                && whichAction != -6) {
            // advance to next step
            Display2.getInstance().keysEnabled = false;

            step++;
            buildView();

            Display2.getInstance().setSoftKeyLabels((String) null, (String) null);

            return;
        }

        // Reached only at step 9, or at step -1 with -6 or -7; at step -1, -6 does nothing.
        switch (whichAction) {

        case -7:
            // cancel without saving
            Navigator.pop(true);

            break;

        case -6:
            // done, save updated keycodes
            if (step == 9) {
                // A failed save is only logged; the key codes are still reloaded and the screen
                // still closes.
                Settings.get().fromIntArray(keyCodes);
                try {
                    Settings.get().save();
                }
                catch (IOException e) {
                    Log.log("Store settings failed.", e);
                }

                Theme.getInstance().loadKeyCodes();

                Navigator.pop(true);
            }
            break;
        }

    }

    public final void prepare() {
        Display2 disp = Display2.getInstance();
        disp.setLoading(false);
        disp.setSoftKeyLabels(null, Strings.translate("Back"));
        disp.setTitleAndMode(Strings.translate("Edit Keys"), 0);
    }

}

/*
 * Shows a centred modal dialog that stacks a prompt label, a captcha image and a text field for
 * the code, with the two soft keys labelled Send and Cancel. When no image is passed in, it marks
 * the image as loading and queues a GET of the captcha URL through the Loader. onSuccess or
 * onFailure then puts the decoded image, or null, into the image item. Key presses either go to
 * the soft keys through Menu's onAction or move focusIndex across the children. onExit cancels
 * this dialog's queued jobs before Menu closes it.
 */
package unnamed;

import com.fb.main.FBMidlet;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CaptchaAlert extends Menu implements ActionListener {

    /** tag used in requests to keep track of loaded captchas */
    public String captchaTag;

    /** url of captcha image on server */
    public String captchaUrl;

    /**
     * Index into children of the item that gets focus and the centre key's press; starts at the
     * code input and is kept within 0..children.length-1.
     */
    private int focusIndex;

    public SearchBox codeInput;
    public ImageItem captchaImage;
    public Label promptLabel;

    public CaptchaAlert(String tag, String url, Image captcha, DisplayListener listener) {
        super();
        captchaTag = tag;
        captchaUrl = url;

        font = Theme.getInstance().boldFont;

        message = Strings.translate("Enter captcha code") + ":";
        buttonType = 2;

        dialogListener = listener;

        captchaImage = new ImageItem(url, captcha);

        // With no image yet, a fixed placeholder size gives the layout below real dimensions,
        // since the image width also sets the input width, the label width and the dialog width.
        if (captcha == null) {
            captchaImage.setSize(134, 54);
        }

        // Selecting the image calls onAction, which fetches the captcha again.
        captchaImage.listener = this;

        codeInput = new SearchBox(Strings.translate("Captcha code") + ":");
        codeInput.setSize(captchaImage.width, -1);
        codeInput.display = FBMidlet.getDisplay();

        promptLabel = new Label(message, captchaImage.width, font, 0);

        Display2.getInstance();

        // size and position
        int w = 8 + captchaImage.width + 2 * 10;
        // Width is 8 plus the image width plus a 10px inset on each side; for example a 134px
        // placeholder gives 8 + 134 + 20 = 162.
        int h = 0;
        footerHeight = 0;

        yesLabel = Strings.translate("Send");
        noLabel = Strings.translate("Cancel");

        footerHeight = 0;

        // Height adds the top inset, the three stacked children, the 2px gaps around them and room
        // for the border; the footer adds nothing while footerHeight is 0.
        h = 10 + promptLabel.height + footerHeight + captchaImage.height + codeInput.height + 2*4 + 14;

        // Centres the dialog; for example, on a 240px-wide screen a 162px dialog gets x = 120 - 81
        // = 39.
        super.setSize(w, h);
        super.setPosition(Display2.getInstance().screenWidth / 2 - super.width
                / 2, Display2.getInstance().screenHeight / 2 - super.height / 2);

        // add components
        promptLabel.setPosition(super.width / 2 - promptLabel.width / 2, 14); // shift below border
        addChild(promptLabel);

        // Children use coordinates relative to the dialog, and paint translates by x,y. Each child
        // sits 2px below the one above it.
        captchaImage.setPosition(super.width / 2 - captchaImage.width / 2, promptLabel.y + promptLabel.height + 2);
        addChild(captchaImage);

        codeInput.setPosition(width / 2 - codeInput.width / 2, captchaImage.y + captchaImage.height + 2);
        addChild(codeInput);

        // auto focus on code input
        codeInput.focused = true;
        // Must run after addChild so that the index matches the input's real slot in children.
        focusIndex = indexOfChild(codeInput);

        if (captcha == null)
            requestCaptcha();

        // Both soft keys report to this dialog, so their actions reach onAction.
        Display2.getInstance().leftKey.softKeyType = 1;
        Display2.getInstance().leftKey.listener = this;
        Display2.getInstance().leftKey.setLabel(yesLabel);

        Display2.getInstance().rightKey.softKeyType = 2;
        Display2.getInstance().rightKey.listener = this;
        Display2.getInstance().rightKey.setLabel(noLabel);

        // perform layout
        onLayout();
    }

    public final String getCode() {
        return codeInput.text;
    }

    /**
     * Requests the captcha image from the server; the result is set to the
     * captcha image when the request finishes.
     */
    private void requestCaptcha() {
        // The loading state stays on until onSuccess or onFailure replaces the image.
        captchaImage.setLoading(true);

        // perform request
        HttpRequest req = new HttpRequest();
        req.method = "GET";
        req.url = captchaUrl;

        // Carries captchaTag and this dialog as the listener, so the result comes back through
        // onSuccess or onFailure.
        ImageRequest imgReq = new ImageRequest(req, this, captchaTag);

        Loader loader = Loader.getInstance();
        loader.enqueue(imgReq);
    }

    /**
     * Paint order is frame, white body inset 10px, footer band and its top line, blue border, then
     * the children.
     */
    public final void paint(Graphics g) {
        g.setClip(x, y, width, height);

        Painter.paintFrame(g, x, y, width, height);

        int cback = 0x00FFFFFF;
        int cborder = 0x004C96D4;

        // draw background
        g.setColor(cback);
        g.fillRect(x + 10, y + 10, width - 20, height - 20);

        g.setColor(0x00F2F2F2);
        g.fillRect(x + 10, y + height - 10 - footerHeight, width - 20,
                footerHeight);

        g.setColor(0x00CCCCCC);

        // draw footer's top border
        g.drawLine(x + 10, y + height - 10 - footerHeight, x + width - 10, y
                + height - 10 - footerHeight);

        // draw border
        g.setColor(cborder);
        g.drawRect(x + 10, y + 10, width - 20, height - 20);

        if (children != null) {
            // Children are positioned relative to the dialog, so the origin is shifted while they
            // paint and restored afterwards.
            g.translate(x, y);

            for (int i = 0; i < children.length; i++) {
                children[i].paint(g);
            }

            g.translate(-x, -y);
        }
    }

    /**
     * Button actions go to Menu's yes/no handling. A press on the image reloads it, and anything
     * else is ignored.
     */
    public final void onAction(Item component) {
        Log.log("uicaptchaalert componentAction");

        if (component instanceof ButtonItem) {
            super.onAction(component);
            return;
        }

        if (component == captchaImage) {
            requestCaptcha();
        }
    }

    /** sets focus on current item on focusIndex */
    private void updateFocus() {
        // Exactly one child ends up focused, the one at focusIndex.
        for (int i = 0; i < children.length; i++) {
            if (i == focusIndex)
                children[i].focused = true;
            else
                children[i].focused = false;
        }
    }

    public final void onKeyReleased(int keyCode) {
        switch (keyCode) {
        case -7:
            Display2.getInstance().rightKey.pressed = true;
            break;

        case -6:
            Display2.getInstance().leftKey.pressed = true;
            break;

        // Flags the focused child as pressed on release, and the -5 branch of onKeyPressed clears
        // it and calls prepare on that child.
        case -5:
            Item target = getChild(focusIndex);
            target.pressed = true;
            break;
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
        case -7:
            super.onAction(Display2.getInstance().rightKey);
            break;

        case -6:
            super.onAction(Display2.getInstance().leftKey);
            break;

        case -5:
            Item target = getChild(focusIndex);
            target.pressed = false;
            target.prepare();
            break;

        // Moves focus to the previous child and stops at the first one.
        case -1:
            focusIndex--;
            if (focusIndex < 0) focusIndex = 0;
            updateFocus();
            break;

        // Moves focus to the next child and stops at the last one.
        case -2:
            focusIndex++;
            if (focusIndex >= children.length) focusIndex = children.length - 1;
            updateFocus();
            break;
        }
    }

    // /////////////////////////////////////////
    // requestlistener methods

    public final void onFailure(ImageRequest req, HttpResponse resp) {
        try {
            // A failed load puts a null image in place of the loading state.
            captchaImage.setImage(null, false);
        }
        catch (Exception e) {
            Log.log("Exception in UICaptchaAlert.notifyFailure", e);
        }
    }

    public final void onSuccess(ImageRequest req, byte[] data) {
        try {
            Image image = null;

            try {
                // A decode error, or null data failing on data.length, is swallowed here, so a bad
                // payload ends like a failure with a null image.
                image = Image.createImage(data, 0, data.length);
            }
            catch (Exception e) {
            }

            captchaImage.setImage(image, false);
        }
        catch (Exception e) {
            Log.log("Exception in UICaptchaAlert.notifySuccess", e);
        }
    }

    public final boolean onConnection(ImageRequest req, HttpConnection input) {
        return false;
    }

    public final void onExit() {
        // Drops queued requests that name this dialog, so none of them calls back into it once it
        // is gone.
        Loader.getInstance().cancelJobsFor(this);
        super.onExit();
    }

}

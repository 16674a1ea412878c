package unnamed;

import com.fb.main.FBMidlet;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main application canvas: draws the title bar, current content, soft keys,
 * banner bar and overlays, and runs the animation loop.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener, RequestListener, ErrorListener {
    
    // Singleton instance
    private static MainCanvas instance = null;
    
    // Current visible screen content
    public ScreenBase content = null;
    
    // Screen transition effect being played
    private NavigationEvent transition = null;
    
    // If screen is blocked during long-running operations
    public boolean inputBlocked;
    
    // Shutdown flag for thread termination
    private boolean shutdownRequested;
    
    private boolean paused;
    
    // If transition effects may be used
    public boolean renderEnabled = true;
    
    // If transition effect is active
    private boolean transitionActive;
    
    // Cached background image (gradient header)
    private Image backgroundImage;
    
    // If background should be cached
    private boolean backgroundVisible = true;
    
    // Screen title text
    private String title;
    
    // Height of header section (title bar)
    private int headerHeight;
    
    // Header container (holds title label)
    private UiView headerBar;
    
    // Title text label
    private Label titleLabel;
    
    // Title text font
    private Font2 titleFont;
    
    // Long-press soft key mode
    // 1 - reload and home, 2 - reload only, 3 - home only
    private int titleMode = 0;
    
    // Height of footer section (soft keys)
    private int footerHeight;
    
    // Left softkey label text
    private String leftLabel;
    
    // Right softkey label text
    private String rightLabel;
    
    // Footer container (holds softkey buttons)
    private UiView footerBar;
    
    // Left softkey button
    public ButtonItem leftKey;
    
    // Right softkey button
    public ButtonItem rightKey;
    
    // Logical screen size
    public int screenHeight, screenWidth;
    
    // Currently active dialog alert
    private AlertView dialog = null;
    
    // If a dialog is currently displayed
    public boolean dialogActive = false;
    
    // If a loading animation is currently displayed
    public boolean loadingShown;
    
    // Loading spinner animation
    private Spinner spinner;
    
    // If tab selection mode is active
    private boolean selectionMode = false;
    
    // Tab list for selection mode
    private TextItem[] tabs;
    
    // Saved softkey left label (to restore later)
    private String savedLeftLabel;
    
    // Saved softkey right label (to restore later)
    private String savedRightLabel;
    
    // Tab selection scrollable bar
    private VerticalScrollView tabBar;
    
    // If number keys are mapped to navigation and soft keys
    public boolean keysEnabled = true;
    
    // Banner bar shown above the footer
    private StatusBar statusBar;
    
    // Last time status banner was auto-refreshed
    private long lastAutoRefresh = 0L;
    
    // If should auto-refresh periodically
    private boolean wantsRefresh = false;
    
    // If status bar is visible
    private boolean statusVisible = false;
    
    // If the next banner refresh is the first one
    public boolean firstRun = true;
    
    // If the banner bar height changed and layout needs refreshing
    private boolean statusDirty = false;
    
    // If a key is currently held down (prevent repeat events)
    private boolean keyHeld = false;
    
    // Timestamp when left key (reload) was pressed down
    private long reloadPressTime = 0L;
    
    // If the left soft key is held down
    private boolean reloadHeld = false;
    
    // Timestamp when right key (home) was pressed down
    private long homePressTime = 0L;
    
    // If the right soft key is held down
    private boolean homeHeld = false;
    
    // If the reload label was shown (2 second hold)
    private boolean reloadTriggered = false;
    
    // If the home label was shown (2 second hold)
    private boolean homeTriggered = false;
    
    // If the finger is pressed on the screen
    private boolean pointerHeld = false;
    
    // Maximum number of log lines to keep
    private int maxLogLines = 50;
    
    // Line gap for debug log display
    private int logLineGap = 1;
    
    // Collection of debug log messages
    private Vector logLines = new Vector();
    
    // If debug console is enabled
    public static boolean debugMode = false;
    
    // Private constructor (singleton)
    private MainCanvas() {
        // Full-screen mode is tried in a try block so a device that throws here can still build
        // the canvas.
        try {
            super.setFullScreenMode(true);
        } catch (Exception e) {}
        this.shutdownRequested = false;
        // Starts paused, so paint and run do nothing until resume is called.
        this.paused = true;
    }
    
    /**
     * Initializes layout dimensions based on current screen size.
     * Creates header bar, footer bar, softkey buttons, and spinner.
     */
    public final void initLayout() {
        Log.log("M2CScreen.init");
        int canvasHeight = super.getHeight();
        int canvasWidth = super.getWidth();
        this.screenHeight = canvasHeight;
        this.screenWidth = canvasWidth;
        this.titleFont = PlatformSettings.getInstance().titleFont;
        // The title bar is the title font height plus 4 pixels, 2 above and 2 below the text.
        this.headerHeight = this.titleFont.getHeight() + 4;
        if(PlatformSettings.getInstance().hasPointerEvents) {
            if(this.headerHeight < -1) this.headerHeight = -1;
        }
        else if(this.headerHeight < -1) {
            this.headerHeight = -1;
        }
        
        // Create header bar with title
        this.headerBar = new UiView(0, 0, this.screenWidth, this.headerHeight);
        this.titleLabel = new Label(this.title, this.screenWidth - 8, this.titleFont, 16777215);
        // Anchor 17 is HCENTER | TOP, so the label is placed by its top centre at half the screen
        // width.
        this.titleLabel.anchor = 17;
        this.titleLabel.setPosition(this.screenWidth / 2, this.headerHeight / 2 - this.titleFont.getHeight() / 2);
        this.headerBar.addChild(this.titleLabel);
        this.headerBar.onLayout();
        this.setTitleAndMode(this.title, this.titleMode);
        
        // Each soft key gets half the screen less 2 pixels, e.g. 118 on a 240 wide screen.
        this.leftKey = new ButtonItem("", this.screenWidth / 2 - 2, 1);
        this.leftKey.actionId = 18;
        this.rightKey = new ButtonItem("", this.screenWidth / 2 - 2, 0);
        this.rightKey.actionId = 19;
        this.leftKey.maxWidth = this.screenWidth / 2 - 2;
        this.rightKey.maxWidth = this.screenWidth / 2 - 2;
        this.leftKey.listener = this;
        this.rightKey.listener = this;
        this.footerHeight = this.leftKey.height + 2;
        this.footerBar = new UiView(0, this.screenHeight - this.footerHeight, this.screenWidth, this.footerHeight);
        this.footerBar.setBgColor(16777215);
        // Anchor 24 is RIGHT | TOP, so the right key is placed by its right edge at footer width -
        // 1.
        this.rightKey.anchor = 24;
        this.rightKey.updateLayout();
        this.leftKey.updateLayout();
        this.leftKey.setPosition(1, 1);
        this.rightKey.setPosition(this.footerBar.width - 1, 1);
        this.footerBar.addChild(this.leftKey);
        this.footerBar.addChild(this.rightKey);
        this.footerBar.onLayout();
        // Labels are reapplied because the buttons were just rebuilt with empty text; this also
        // lets sizeChanged keep the current labels.
        this.setSoftKeyLabels(this.leftLabel, this.rightLabel);
        this.spinner = new Spinner(new AnimatedImage(Image.createImage(Icons.loadIcon(Icons.spinnerFrame)), 32, 32));
        this.spinner.setPosition(this.screenWidth / 2 - this.spinner.width / 2, this.screenHeight / 2 - this.spinner.height / 2);
        this.backgroundImage = null;
        if(this.statusBar != null) {
            this.statusBar.setAnchor(this.screenWidth, 0);
            this.statusBar.font = PlatformSettings.getInstance().plainFont;
            this.statusBar.layout();
            // The banner sits right above the footer and is repositioned for the new size.
            this.statusBar.setPosition(0, this.screenHeight - this.footerHeight - this.statusBar.height);
        }
        if(debugMode) {
            this.updateLogCapacity();
        }
        System.gc();
    }
    
    /**
     * Creates and displays a status bar banner with the given info.
     * @param banner Banner object containing text and status info
     */
    public final void showBanner(Banner banner) {
        int oldHeight = 0;
        if(this.statusBar != null) {
            oldHeight = this.statusBar.height;
        }
        this.statusBar = new StatusBar();
        this.statusBar.setAnchor(this.screenWidth, 0);
        this.statusBar.font = PlatformSettings.getInstance().plainFont;
        this.statusBar.backgroundColor = 13162239;
        String bannerText = null;
        if(banner != null) {
            bannerText = banner.text;
        }
        if(bannerText != null) {
            // The "0: " prefix matches key handling: digit 0 (48) is not remapped by mapKeyCode
            // and presses or releases the banner when it is visible.
            bannerText = (new StringBuffer()).append("0: ").append(bannerText).toString();
        }
        this.statusBar.text = bannerText;
        this.statusBar.listener = this;
        this.statusBar.layout();
        this.statusBar.actionId = 256;
        this.statusBar.setPosition(0, this.screenHeight - this.footerHeight - this.statusBar.height);
        // A height change moves the content bottom, so markBannerShown must resize the view
        // controllers; an unchanged height needs no resize.
        if(oldHeight != this.statusBar.height) {
            this.statusDirty = true;
        }
    }
    
    /**
     * Marks the status bar as visible, refreshes the layout if needed
     * and enables periodic banner refresh.
     */
    public final void markBannerShown() {
        if(this.statusBar != null && this.statusBar.text != null) {
            if(!this.statusDirty) {
                // Becoming visible also shrinks the content area by the banner height, so a
                // hidden-to-visible change needs a resize too.
                this.statusDirty = !this.statusVisible;
            }
            this.statusVisible = true;
            if(this.statusDirty) {
                this.statusDirty = false;
                NavigationController.resizeViewControllers();
            }
        }
        this.wantsRefresh = true;
    }
    
    /**
     * Marks the status bar as hidden and stops refresh.
     */
    public final void clearBannerShown() {
        this.statusVisible = false;
        this.wantsRefresh = false;
    }
    
    /**
     * Creates a "Next page" button for pagination.
     * @param id Item ID
     * @return TextItem2 button for next page
     */
    public final TextItem2 nextPageItem(int id) {
        TextItem2 nextBtn;
        (nextBtn = new TextItem2(null, Localization.translate("Next page"), null, null, id)).textColor = 2388184;
        nextBtn.backgroundColor = 15593460;
        // The next and previous buttons use the two extreme int ids so that they differ from each
        // other.
        nextBtn.actionId = Integer.MAX_VALUE;
        nextBtn.alignMode = 1;
        nextBtn.measure();
        nextBtn.focusImage = nextBtn.createGradient(363765, 90086);
        return nextBtn;
    }
    
    /**
     * Creates a "Prev page" button for pagination.
     * @param id Item ID
     * @return TextItem2 button for previous page
     */
    public final TextItem2 prevPageItem(int id) {
        TextItem2 prevBtn;
        (prevBtn = new TextItem2(null, Localization.translate("Prev page"), null, null, id)).textColor = 2388184;
        prevBtn.backgroundColor = 15593460;
        prevBtn.actionId = Integer.MIN_VALUE;
        prevBtn.alignMode = 1;
        prevBtn.measure();
        prevBtn.focusImage = prevBtn.createGradient(363765, 90086);
        return prevBtn;
    }
    
    public static final MainCanvas getInstance() {
        if(instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }
    
    /**
     * Shows an alert dialog with custom AlertView.
     * @param dialogView The alert dialog to show
     */
    public final void showDialogObject(AlertView dialogView) {
        // The current key texts are read before closeDialog, because closeDialog puts back the
        // labels saved for the previous dialog; they are reapplied below, and this path saves no
        // labels of its own.
        String prevLeft = getInstance().leftKey.text;
        String prevRight = getInstance().rightKey.text;
        if(this.dialogActive) {
            this.closeDialog();
        }
        if(this.loadingShown) {
            this.setLoading(false);
        }
        this.dialog = dialogView;
        this.leftKey.setText(prevLeft);
        this.rightKey.setText(prevRight);
        this.dialogActive = true;
    }
    
    /**
     * Shows a simple text message dialog.
     * @param message Dialog message
     * @param buttonType Button configuration
     * @param customSize Custom width or -1 for default
     * @param listener Callback for button clicks
     * @return The created AlertView
     */
    public final AlertView showDialog(String message, int buttonType, int customSize, CommandListener2 listener) {
        // An open dialog is closed first so its saved labels are restored before they are saved
        // again; otherwise the saved pair would hold the dialog's null labels.
        if(this.dialogActive) {
            this.closeDialog();
        }
        if(this.loadingShown) {
            this.setLoading(false);
        }
        this.savedLeftLabel = this.leftLabel;
        this.savedRightLabel = this.rightLabel;
        this.setSoftKeyLabels(null, null);
        this.dialog = new AlertView(message, buttonType, listener);
        this.dialog.width = customSize;
        this.dialogActive = true;
        return this.dialog;
    }
    
    /**
     * Shows a simple dialog with default width.
     * @param message Dialog message
     * @param buttonType Button configuration
     * @param listener Callback for button clicks
     * @return The created AlertView
     */
    public final AlertView showDialogDefault(String message, int buttonType, CommandListener2 listener) {
        return this.showDialog(message, buttonType, -1, listener);
    }
    
    /**
     * Closes the currently open dialog.
     */
    public final void closeDialog() {
        // Call only while a dialog is set, since dialog is dereferenced below; showDialog and
        // showDialogObject guard this with dialogActive.
        this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
        this.dialogActive = false;
        this.dialog.dispose();
        this.dialog = null;
        System.gc();
        // Soft key ids 18 and 19 route through onCommand back to key codes -6 and -7, so resetting
        // them here brings back normal soft key handling.
        this.leftKey.actionId = 18;
        this.leftKey.listener = this;
        this.rightKey.actionId = 19;
        this.rightKey.listener = this;
    }
    
    /**
     * Sets soft key labels for left and right keys.
     */
    public final void setSoftKeyLabels(String leftText, String rightText) {
        this.leftLabel = leftText;
        this.rightLabel = rightText;
        this.leftKey.setText(leftText);
        this.rightKey.setText(rightText);
    }
    
    /**
     * Saves current softkey labels to restore later.
     */
    public final void saveSoftKeyLabels(String leftText, String rightText) {
        this.savedLeftLabel = leftText;
        this.savedRightLabel = rightText;
    }
    
    /**
     * Sets the screen title; only the home long press is enabled.
     */
    public final void setTitle(String newTitle) {
        this.setTitleAndMode(newTitle, 3);
    }
    
    /**
     * Sets the screen title and the long-press soft key mode.
     */
    public final void setTitleAndMode(String newTitle, int mode) {
        this.titleMode = mode;
        this.title = newTitle;
        this.titleLabel.setWidth(this.screenWidth - 8);
        this.headerBar.onLayout();
        this.titleLabel.setText(newTitle);
    }
    
    /**
     * Returns the content area bounds (accounting for header, footer, and status bar).
     * @return Array of [x, y, width, height]
     */
    public final int[] getContentBounds() {
        int[] bounds;
        (bounds = new int[4])[0] = 1;
        bounds[1] = this.headerHeight + 1;
        bounds[2] = this.screenWidth - 2;
        if(this.statusVisible) {
            // Assumes statusBar is set while statusVisible is true, which markBannerShown ensures.
            // Example: 320 high, header 20, footer 24, banner 18 gives 320 - 20 - 24 - 2 - 18 =
            // 256.
            bounds[3] = this.screenHeight - this.headerHeight - this.footerHeight - 2 - this.statusBar.height;
        } else {
            bounds[3] = this.screenHeight - this.headerHeight - this.footerHeight - 2;
        }
        return bounds;
    }
    
    public final void hideNotify() {
    }
    
    public final void showNotify() {
    }
    
    /**
     * Captures a screenshot of the entire screen or just content area.
     * @param fullScreen true for full screen, false for content only
     * @return Image of the screen
     */
    public final Image captureScreen(boolean fullScreen) {
        Image screenshot;
        if(fullScreen) {
            screenshot = Image.createImage(this.screenWidth, this.screenHeight);
            this.paint(screenshot.getGraphics());
        } else {
            int[] bounds;
            // Content paints in screen coordinates, so the graphics is shifted by the content
            // origin to land at 0,0 of an image sized to the content area; paintHeader fills it
            // white first.
            Graphics temp = (screenshot = Image.createImage((bounds = this.getContentBounds())[2], bounds[3])).getGraphics();
            if(this.content != null) {
                temp.translate(-bounds[0], -bounds[1]);
                this.paintHeader(temp);
                this.content.paint(temp);
            }
        }
        return screenshot;
    }
    
    /**
     * Captures a screenshot of a specific content view.
     * @param contentView The view to capture
     * @return Image of the content
     */
    public final Image captureContent(ScreenBase contentView) {
        int[] bounds;
        Image screenshot;
        Graphics temp = (screenshot = Image.createImage((bounds = this.getContentBounds())[2], bounds[3])).getGraphics();
        if(contentView != null) {
            temp.translate(-bounds[0], -bounds[1]);
            this.paintHeader(temp);
            contentView.paint(temp);
        }
        return screenshot;
    }
    
    /**
     * Sets the transition animation between screens.
     * @param event Transition effect object
     */
    public final void setTransition(NavigationEvent event) {
        if(this.renderEnabled) {
            this.transition = event;
            this.transitionActive = true;
        }
    }
    
    /**
     * Ends the current transition animation.
     */
    public final void clearTransition() {
        this.transitionActive = false;
        this.transition.dispose();
        this.transition = null;
        System.gc();
    }
    
    /**
     * Called when canvas size changes (rotation, keyboard, etc).
     * Updates layout and recreates the dialog if open.
     */
    public final void sizeChanged(int newWidth, int newHeight) {
        super.sizeChanged(newWidth, newHeight);
        this.initLayout();
        NavigationController.resizeViewControllers();
        if(this.dialog != null) {
            if(this.dialog instanceof CaptchaAlert) {
                // The replacement captcha keeps the same tag, URL, image and sid, and copies the
                // typed code, so a size change doesn't lose what the user entered.
                CaptchaAlert oldCaptcha = (CaptchaAlert) this.dialog;
                CaptchaAlert newCaptcha;
                (newCaptcha = new CaptchaAlert(oldCaptcha.captchaTag, oldCaptcha.captchaUrl, oldCaptcha.captchaImage.image, oldCaptcha.captchaSid)).codeInput.setText(oldCaptcha.codeInput.value);
                this.showDialogObject(newCaptcha);
            } else {
                // The arguments are read from the old dialog before showDialog runs, because
                // showDialog calls closeDialog, which disposes that dialog and clears the field.
                this.showDialog(this.dialog.message, this.dialog.buttonType, this.dialog.width, this.dialog.dialogListener);
            }
        }
        if(this.loadingShown) {
            this.spinner.start();
        }
        if(this.selectionMode) {
            this.buildTabs();
        }
    }
    
    /**
     * Layer order: content or transition, then the header over it, then banner, tab list, footer,
     * and last the spinner or dialog; the spinner wins over a dialog, and the debug log covers
     * everything.
     */
    public final void paint(Graphics graphics) {
        // Nothing is drawn while paused, so a full-screen captureScreen taken then gives a blank
        // image.
        if(this.paused) {
            return;
        }
        try {
            // The clip is reset each frame because child views may leave a narrowed clip behind.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.paintHeader(graphics);
            if(this.transitionActive) {
                this.transition.paint(graphics);
            } else if(this.content != null) {
                this.content.paint(graphics);
            }
            this.paintBackground(graphics);
            if(this.statusVisible && this.statusBar != null) {
                this.statusBar.paint(graphics);
            }
            this.paintSelection(graphics);
            this.paintFooter(graphics);
            if(this.loadingShown) {
                this.paintLoading(graphics);
            } else if(this.dialogActive) {
                this.paintDialog(graphics);
            }
            if(debugMode) {
                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                Painter.drawBackground(graphics, 0, 0, this.screenWidth, this.screenHeight);
                int y = 0;
                Font2 logFont;
                int fontHeight;
                fontHeight = (logFont = PlatformSettings.getInstance().plainFont).getHeight();
                graphics.setColor(65280);
                for(int i = 0; i < this.logLines.size(); i++) {
                    logFont.drawString(graphics, (String) this.logLines.elementAt(i), 0, y, 20);
                    y += fontHeight + this.logLineGap;
                }
            }
        }
        catch(Throwable t) {
            Log.log("M2CScreen.paint exception: ", t);
        }
    }
    
    /**
     * Paints the current dialog.
     */
    private void paintDialog(Graphics graphics) {
        this.dialog.paint(graphics);
    }
    
    /**
     * Creates a gradient image for header background.
     * @param width Gradient width
     * @param height Gradient height
     * @return Image with gradient pattern
     */
    public final Image createGradientImage(int width, int height) {
        Image gradientImage;
        Graphics g = (gradientImage = Image.createImage(width, height)).getGraphics();
        int[] fadeData = Painter.createGradient(4485015, 1394034, height);
        for(int i = 0; i < height; i++) {
            g.setColor(fadeData[i]);
            g.drawLine(0, i, width, i);
        }
        return gradientImage;
    }
    
    /**
     * Fills the content area between header and footer with white.
     */
    private void paintHeader(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, this.headerHeight, this.screenWidth, 
                         this.screenHeight - this.headerHeight - this.footerHeight);
    }
    
    /**
     * Sets whether background should be cached (affects memory usage).
     */
    public final void setBackgroundVisible(boolean visible) {
        this.backgroundVisible = visible;
        if(!this.backgroundVisible) {
            this.backgroundImage = null;
            System.gc();
        }
    }
    
    /**
     * Paints the header background gradient.
     */
    private void paintBackground(Graphics graphics) {
        // The clip is saved because clipRect can only narrow it; it is restored at the end so
        // later layers can draw outside the header.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        graphics.clipRect(0, 0, this.screenWidth, this.headerHeight);
        
        // Generate gradient image if needed
        if(this.backgroundVisible && this.backgroundImage == null) {
            this.backgroundImage = this.createGradientImage(this.screenWidth, this.headerHeight);
        }
        
        // Paint gradient
        if(this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(5930918);
            graphics.fillRect(0, 0, this.screenWidth, this.headerHeight);
        }
        
        // Paint title
        this.headerBar.paint(graphics);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    /**
     * Paints the footer bar with soft key buttons.
     */
    private void paintFooter(Graphics graphics) {
        this.footerBar.paint(graphics);
    }
    
    /**
     * Paints the loading spinner.
     */
    private void paintLoading(Graphics graphics) {
        Painter.drawBackground(graphics, 0, 0, this.screenWidth, this.screenHeight);
        this.spinner.paint(graphics);
    }
    
    /**
     * Builds the tab selection bar from the current content's items.
     */
    private void buildTabs() {
        this.tabs = this.content.getListeners();
        int totalHeight = 0;
        int totalWidth = 0;
        for(int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].font = PlatformSettings.getInstance().boldFont;
            this.tabs[i].layoutText();
            totalHeight = (totalHeight += this.tabs[i].height) + 0;
            totalWidth = Math.max(totalWidth, this.tabs[i].width);
        }
        // Width lies between half the screen and the screen width less 16; on a 240 wide screen
        // that is 120 to 224.
        totalWidth = Math.min(Math.max(totalWidth, this.screenWidth / 2), this.screenWidth - 16);
        // Height is capped at two thirds of the screen less the footer: 320 high with a 24 footer
        // gives 213 - 24 = 189. The list sits one pixel above the footer.
        totalHeight = Math.min(totalHeight, 2 * this.screenHeight / 3 - this.footerHeight);
        for(int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].setWidth(totalWidth);
        }
        (this.tabBar = new VerticalScrollView(0, this.screenHeight - this.footerHeight - totalHeight - 1, totalWidth, totalHeight, 0, this.tabs)).setBgColor(16777215);
    }
    
    /**
     * Paints the tab selection bar when in selection mode.
     */
    private void paintSelection(Graphics graphics) {
        if(this.selectionMode) {
            int tabX = this.tabBar.x;
            int tabY = this.tabBar.y;
            int tabW = this.tabBar.width;
            int tabH = this.tabBar.height;
            Painter.drawBackground(graphics, 0, 0, this.screenWidth, this.screenHeight - this.footerHeight);
            this.tabBar.paint(graphics);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();
            // The clip is one pixel wider and taller than the bar because drawRect covers width +
            // 1 by height + 1 pixels.
            graphics.clipRect(tabX, tabY, tabW + 1, tabH + 1);
            graphics.setColor(1917064);
            graphics.drawRect(tabX, tabY, tabW, tabH);
            graphics.drawRect(tabX + 1, tabY + 1, tabW - 2, tabH - 2);
            graphics.setClip(clipX, clipY, clipW, clipH);
        }
    }
    
    /**
     * Requests fresh status/banner data from API.
     */
    private void refreshStatus() {
        // The first refresh asks for stats and every later one asks for the premium banner;
        // firstRun is public, so setting it back to true repeats the stats request.
        if(this.firstRun) {
            VkApi.getInstance().requestStats(this);
            this.firstRun = false;
        } else {
            VkApi.getInstance().requestPremiumBanner(this);
        }
    }
    
    public final void run() {
        long sleepTime = 30L;
        do {
            try {
                long frameStart = System.currentTimeMillis();
                // While paused the thread polls once a second; continue in a do-while still tests
                // shutdownRequested, so stop ends the thread even while paused.
                if(this.paused) {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException ex2) {}
                    continue;
                }
                // Refreshes at most every 120000 ms (2 minutes); lastAutoRefresh starts at 0, so
                // the first pass after wantsRefresh is set fires at once.
                if(this.wantsRefresh && frameStart - this.lastAutoRefresh >= 120000L) {
                    this.lastAutoRefresh = frameStart;
                    this.refreshStatus();
                }
                if(this.loadingShown) {
                    this.spinner.update();
                }
                if(this.transitionActive) {
                    this.transition.update();
                    if(this.transition.isFinished()) {
                        this.clearTransition();
                    }
                }
                if(this.content != null) {
                    this.content.onShow();
                }
                if(this.dialogActive) {
                    this.dialog.update();
                }
                if(this.selectionMode) {
                    this.tabBar.update();
                }
                // A soft key held for 2000 ms only swaps the labels to show the pending action;
                // the action itself runs on release. titleMode 1 or 2 allows reload here, 1 or 3
                // allows home below.
                if(this.reloadHeld && !this.reloadTriggered && !this.selectionMode && !this.dialogActive && frameStart - this.reloadPressTime >= 2000L && 
                    (this.titleMode == 1 || this.titleMode == 2)) {
                    // Both labels are saved so that release, by key or pointer, can put back the
                    // labels shown before the long press.
                    this.savedLeftLabel = this.leftLabel;
                    this.savedRightLabel = this.rightLabel;
                    this.setSoftKeyLabels(Localization.translate("Reload"), null);
                    this.reloadTriggered = true;
                }
                if(this.homeHeld && !this.homeTriggered && !this.selectionMode && !this.dialogActive && frameStart - this.homePressTime >= 2000L && 
                    (this.titleMode == 1 || this.titleMode == 3)) {
                    this.savedRightLabel = this.rightLabel;
                    this.savedLeftLabel = this.leftLabel;
                    this.setSoftKeyLabels(null, Localization.translate("Home"));
                    this.homeTriggered = true;
                }
                this.repaint();
                // Keeps frames about 30 ms apart: a frame that took 12 ms sleeps 18 ms, and one
                // that took 30 ms or more loops again at once.
                if((sleepTime = System.currentTimeMillis() - frameStart) >= 30L) {
                    continue;
                }
                try {
                    Thread.sleep(sleepTime = 30L - sleepTime);
                    continue;
                }
                catch(InterruptedException e2) {
                    Log.log("Interrupted inside animation thread.", e2);
                }
            }
            catch(OutOfMemoryError memError) {
                if(this.transitionActive) {
                    this.clearTransition();
                }
                this.renderEnabled = false;
                this.setBackgroundVisible(false);
                Icons.clear();
                FBMidlet.getInstance().flushCaches();
                Runtime.getRuntime().gc();
                Log.log("M2cScreen.run out of memory", memError);
                continue;
            }
            catch(Throwable t) {
                Runtime.getRuntime().gc();
                Log.log("M2cScreen.run exception", t);
            }
        } while(!this.shutdownRequested);
    }
    
    public final void pause() {
        this.paused = true;
    }
    
    public final void stop() {
        this.paused = false;
        this.shutdownRequested = true;
    }
    
    public final void resume() {
        this.paused = false;
    }
    
    /**
     * Gets the currently selected tab item.
     */
    private TextItem getSelectedTab() {
        if(this.tabBar != null) {
            return (TextItem) this.tabBar.getFocusedItem();
        }
        return null;
    }
    
    /**
     * Maps physical key codes to virtual key codes for different platforms.
     */
    public final int mapKeyCode(int keyCode) {
        if(this.keysEnabled) {
            // With keysEnabled, digits 2, 8, 4, 6 and 5 act as up, down, left, right and fire, and
            // 1 and 3 as left and right soft keys; digit 0 is never remapped.
            if(keyCode == Canvas.KEY_NUM2 || keyCode == PlatformSettings.keyUp) {
                keyCode = -1;
            } else if(keyCode == Canvas.KEY_NUM8 || keyCode == PlatformSettings.keyDown) {
                keyCode = -2;
            } else if(keyCode == Canvas.KEY_NUM6 || keyCode == PlatformSettings.keyRight) {
                keyCode = -4;
            } else if(keyCode == Canvas.KEY_NUM4 || keyCode == PlatformSettings.keyLeft) {
                keyCode = -3;
            } else if(keyCode == Canvas.KEY_NUM5 || keyCode == PlatformSettings.keyFire) {
                keyCode = -5;
            } else if(keyCode == Canvas.KEY_NUM1 || keyCode == PlatformSettings.keySoftLeft) {
                keyCode = -6;
            } else if(keyCode == Canvas.KEY_NUM3 || keyCode == PlatformSettings.keySoftRight) {
                keyCode = -7;
            } else if(keyCode == PlatformSettings.keyStar) {
                keyCode = '*';
            } else if(keyCode == PlatformSettings.keyHash) {
                keyCode = '#';
            }
        }
        return keyCode;
    }
    
    public final void keyPressed(int keyCode) {
        try {
            if(this.inputBlocked) {
                return;
            }
            // Only one key is tracked at a time: a second key pressed while one is down is
            // ignored, and keyReleased ignores a release with no matching press.
            if(this.keyHeld) {
                return;
            }
            this.keyHeld = true;
            Log.log((new StringBuffer()).append("keyPressed.keyCode=").append(keyCode).toString());
            int vkey = this.mapKeyCode(keyCode);
            if(this.dialogActive) {
                this.dialog.onKeyReleased(vkey);
                return;
            }
            
            // Hold left key to reload (long press)
            if(vkey == -6) {
                this.leftKey.pressed = true;
                this.reloadHeld = true;
                this.reloadPressTime = System.currentTimeMillis();
                return;
            }
            
            // Hold right key to go home (long press)
            if(vkey == -7) {
                this.rightKey.pressed = true;
                this.homeHeld = true;
                this.homePressTime = System.currentTimeMillis();
                return;
            }
            
            // Key 0 presses the banner bar
            if(vkey == 48 && this.statusVisible && this.statusBar != null) {
                this.statusBar.pressed = true;
                return;
            }
            
            // Other keys go to the content only outside tab selection mode; in that mode they are
            // handled on release.
            if(this.content == null || this.selectionMode) {
                return;
            }
            this.content.keyReleased(vkey);
        }
        catch(Throwable t) {
            Log.log("M2CScreen.keyPressed exception:", t);
        }
    }
    
    public final void keyReleased(int keyCode) {
        try {
            if(this.inputBlocked) {
                return;
            }
            if(!this.keyHeld) {
                return;
            }
            this.keyHeld = false;
            Log.log((new StringBuffer()).append("keyReleased.keyCode=").append(keyCode).toString());
            int vkey = this.mapKeyCode(keyCode);
            if(this.dialogActive) {
                this.dialog.onKeyPressed(vkey);
                return;
            }
            
            // Reload or button press
            if(vkey == -6) {
                this.leftKey.pressed = false;
                this.reloadHeld = false;
                if(this.reloadTriggered) {
                    this.reloadTriggered = false;
                    this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
                    this.refreshContent();
                    return;
                }
            }
            
            // Home or select button press
            if(vkey == -7) {
                this.rightKey.pressed = false;
                this.homeHeld = false;
                if(this.homeTriggered) {
                    this.homeTriggered = false;
                    this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
                    this.openHome();
                    return;
                }
            }
            // Tab selection is offered only when the content is an ActionListener with a non-null
            // item list; left soft key opens the list, then left soft key or fire picks the
            // focused tab and right soft key cancels.
            if(this.content != null && 
               this.content instanceof ActionListener && !this.dialogActive && this.content.getListeners() != null) {
                switch(vkey) {
                    case -7: // right soft key
                        if(this.selectionMode) {
                            this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
                            this.selectionMode = false;
                            return;
                        }
                        break;
                    case -6: // left soft key
                        if(!this.selectionMode) {
                            // Tabs are built before the labels are saved and replaced; buildTabs
                            // reads content.getListeners(), so the content must be set.
                            this.buildTabs();
                            this.savedLeftLabel = this.leftLabel;
                            this.savedRightLabel = this.rightLabel;
                            this.setSoftKeyLabels(Localization.translate("Select"), Localization.translate("Cancel"));
                            this.selectionMode = true;
                            return;
                        }
                        ActionListener actionTarget = (ActionListener) this.content;
                        this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
                        this.selectionMode = false;
                        actionTarget.onCommand(this.getSelectedTab());
                        return;
                    case -5: // fire button
                        if(this.selectionMode) {
                            actionTarget = (ActionListener) this.content;
                            this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
                            this.selectionMode = false;
                            actionTarget.onCommand(this.getSelectedTab());
                            return;
                        }
                        break;
                    case -2: // down
                    case -1: // up
                        if(this.selectionMode) {
                            this.tabBar.onKeyPressed(vkey);
                            return;
                        }
                        break;
                }
            }
            
            // Released the status bar
            if(vkey == 48 && this.statusVisible && this.statusBar != null) {
                this.statusBar.pressed = false;
                this.statusBar.reset();
                return;
            }
            if(this.content == null) {
                return;
            }
            this.content.keyPressed(vkey);
        }
        catch(Throwable t) {
            Log.log("M2CScreen.keyReleased exception:", t);
        }
    }
    
    public final void pointerPressed(int x, int y) {
        try {
            if(this.inputBlocked) {
                return;
            }
            if(this.pointerHeld) {
                return;
            }
            this.pointerHeld = true;
            Log.log((new StringBuffer()).append("pointerPressed x=").append(x).append(",y=").append(y).toString());
            if(this.dialogActive) {
                if(!this.dialog.pointerPressed(x, y)) {
                    this.footerBar.pointerPressed(x, y);
                }
                return;
            }
            if(this.footerBar.pointerPressed(x, y)) {
                if(this.leftKey.pressed) {
                    this.reloadHeld = true;
                    this.reloadPressTime = System.currentTimeMillis();
                    return;
                }
                if(this.rightKey.pressed) {
                    this.homeHeld = true;
                    this.homePressTime = System.currentTimeMillis();
                    return;
                }
                return;
            }
            if(this.selectionMode && this.tabBar.pointerPressed(x, y)) {
                return;
            }
            if(this.statusVisible && this.statusBar != null) {
                if(this.statusBar.handlePress(x, y)) {
                    return;
                }
            }
            if(this.content == null) {
                return;
            }
            this.content.pointerPressed(x, y);
        }
        catch(Throwable t) {
            Log.log("M2CScreen.pointerPressed exception:", t);
        }
    }
    
    public final void pointerReleased(int x, int y) {
        try {
            if(this.inputBlocked) {
                return;
            }
            if(!this.pointerHeld) {
                return;
            }
            this.pointerHeld = false;
            Log.log((new StringBuffer()).append("pointerReleased x=").append(x).append(",y=").append(y).toString());
            if(this.dialogActive) {
                this.dialog.pointerReleased(x, y);
                this.footerBar.pointerReleased(x, y);
                return;
            }
            // The footer gets the release first, so a soft key button that calls back into
            // onCommand still sees reloadTriggered or homeTriggered set and runs reload or home;
            // the flags are cleared only after that, and the labels saved at the long press are
            // put back.
            this.footerBar.pointerReleased(x, y);
            if(this.reloadTriggered || this.homeTriggered) {
                this.homeTriggered = false;
                this.reloadHeld = false;
                this.reloadTriggered = false;
                this.homeHeld = false;
                this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
            }
            if(this.selectionMode) {
                this.tabBar.pointerReleased(x, y);
                return;
            }
            if(this.statusVisible && this.statusBar != null) {
                boolean wasPressed = this.statusBar.pressed;
                if(this.statusBar.handleRelease(x, y) && wasPressed) {
                    // wasPressed is read before handleRelease, so the banner action fires only
                    // when the press also began on the banner.
                    this.onCommand(this.statusBar);
                    return;
                }
            }
            if(this.content == null) {
                return;
            }
            this.content.pointerReleased(x, y);
        }
        catch(Throwable t) {
            Log.log("M2CScreen.pointerReleased exception:", t);
        }
    }
    
    public final void pointerDragged(int x, int y) {
        try {
            if(this.inputBlocked) {
                return;
            }
            if(this.dialogActive) {
                this.dialog.pointerDragged(x, y);
                this.footerBar.pointerDragged(x, y);
                return;
            }
            // Dragging off the footer cancels a pending long press, so no Reload or Home label
            // appears after the finger leaves the key.
            if(!this.footerBar.pointerDragged(x, y)) {
                if(this.reloadHeld || this.homeHeld) {
                    this.reloadHeld = false;
                    this.homeHeld = false;
                }
            }
            if(this.selectionMode) {
                this.tabBar.pointerDragged(x, y);
                return;
            }
            if(!this.statusVisible || this.statusBar == null) {
                if(this.content == null) {
                    return;
                }
                this.content.pointerDragged(x, y);
                return;
            }
            if(!this.statusBar.handleDrag(x, y)) {
                if(this.content == null) {
                    return;
                }
                this.content.pointerDragged(x, y);
            }
        }
        catch(Throwable t) {
            Log.log("M2CScreen.pointerDragged exception:", t);
        }
    }
    
    public final void refreshContent() {
        if(this.content != null) {
            this.content.onExit();
        }
    }
    
    public final void openHome() {
        NavigationController.popTo(NavigationController.current, true);
    }
    
    public final void onCommand(Item item) {
        // Taps on the soft key buttons are replayed as a key press and release of -6 or -7, so
        // touch and keys share the long-press and selection logic; both calls return early while
        // inputBlocked is set.
        if(item.actionId == 18) {
            this.keyPressed(-6);
            this.keyReleased(-6);
            return;
        }
        if(item.actionId == 19) {
            this.keyPressed(-7);
            this.keyReleased(-7);
            return;
        }
        if(item.actionId == 256) {
            Banner info = VkApi.getInstance().statusListener;
            Log.log("TAG_MORE_INFO");
            InfoScreen infoScreen;
            (infoScreen = new InfoScreen()).info = info;
            this.clearBannerShown();
            infoScreen.buildView();
            NavigationController.push(infoScreen, true);
            return;
        }
        if(item.actionId == 305) {
            Log.log("TAG_ANOTHER_SUGGESTIONS");
            this.setLoading(true);
            VkApi.getInstance().requestGeneralBanners(0, 25, this);
        }
    }
    
    /**
     * Shows or hides the loading spinner.
     * @param isLoading true to show spinner, false to hide
     */
    public final void setLoading(boolean isLoading) {
        // Acts only on a real change, so a second setLoading(true) can't overwrite the saved
        // labels with the nulls set here, and setLoading(false) without a spinner leaves the
        // labels alone.
        if(this.loadingShown != isLoading) {
            this.loadingShown = isLoading;
            if(this.loadingShown) {
                // Loading leaves tab selection mode and blocks all key and pointer input until
                // setLoading(false).
                if(this.selectionMode) {
                    this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
                }
                this.selectionMode = false;
                this.savedLeftLabel = this.leftLabel;
                this.savedRightLabel = this.rightLabel;
                this.setSoftKeyLabels(null, null);
                this.inputBlocked = true;
                this.spinner.start();
            } else {
                this.inputBlocked = false;
                this.spinner.stop();
                this.setSoftKeyLabels(this.savedLeftLabel, this.savedRightLabel);
            }
        }
    }
    
    /**
     * Calculates how many log lines fit on screen.
     */
    private void updateLogCapacity() {
        // Adding one gap to the height accounts for the last line needing no gap below it: 320
        // high, font 14, gap 1 gives 321 / 15 = 21 lines.
        this.maxLogLines = (this.screenHeight + this.logLineGap) / 
                          (PlatformSettings.getInstance().plainFont.getHeight() + this.logLineGap);
    }
    
    /**
     * Adds a debug message to the on-screen log.
     * @param message Message to log
     */
    public final void addLogLine(String message) {
        if(message == null) {
            return;
        }
        String[] wrapped;
        // Messages are wrapped to the screen width, and the oldest lines are dropped until at most
        // maxLogLines remain.
        if((wrapped = TextWrapper.wrap(message, PlatformSettings.getInstance().plainFont, this.screenWidth)) != null) {
            for(int i = 0; i < wrapped.length; i++) {
                this.logLines.addElement(wrapped[i]);
            }
            while(this.logLines.size() > this.maxLogLines) {
                this.logLines.removeElementAt(0);
            }
        }
    }
    
    /**
     * API response handler - processes server responses.
     * @param request The ImageRequest that completed
     * @param responseData Response data from server
     */
    public final void onResponse(ImageRequest request, byte[] responseData) {
        // The parsed banners open in a list screen and the banner bar is hidden, which also stops
        // auto-refresh.
        if(request.tag.equals("REQUEST_GET_GENERAL_BANERS")) {
            Log.log((new StringBuffer()).append("resp: ").append(new String(responseData)).toString());
            Banner[] banners;
            banners = ApiResponseParser.parseBannersArray(new String(responseData));
            BannerListScreen bannerList;
            (bannerList = new BannerListScreen()).mode = 1;
            bannerList.banners = banners;
            this.setLoading(false);
            this.clearBannerShown();
            bannerList.buildView();
            NavigationController.push(bannerList, true);
            return;
        }
        // Banner replies that arrive after clearBannerShown are dropped, so an info or list screen
        // opened meanwhile isn't covered by a new banner.
        if(request.tag.equals("get.baner") && this.wantsRefresh) {
            Log.log((new StringBuffer()).append("resp:").append(new String(responseData)).toString());
            Banner latestBanner = ApiResponseParser.parseBanner(new String(responseData));
            VkApi.getInstance().statusListener = latestBanner;
            this.showBanner(latestBanner);
            this.markBannerShown();
            return;
        }
        // Responses not matched above also clear the loading spinner.
        this.setLoading(false);
    }
    
    public final void onResponseObject(ImageRequest request, HttpResponse response) {
    }
    
    public final boolean onConnection(ImageRequest request, HttpConnection connection) {
        return false;
    }
}

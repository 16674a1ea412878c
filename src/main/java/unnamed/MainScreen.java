/*
 * MainScreen is a single full-screen Canvas that paints the current page together with a title
 * bar, a soft-key bar, optional suggestion panels, a popup menu, popups, views and a loading
 * indicator. It routes key and pointer input to whichever layer is on top: view first, then soft
 * keys, menu, panels and page. layout() must run (through onResume) before painting or input,
 * because it builds the components that setTitleText and setSoftKeys use. Shared flags such as
 * viewActive, menuOpen, suggestionsMode and panelsVisible decide what is drawn and who gets input.
 * The run loop ticks components, detects long soft-key holds that offer Reload or Home, and
 * recovers from memory errors. As an HttpListener it turns banner and suggestion responses into
 * screens or panels.
 */
package unnamed;

import com.fb.main.FBMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main screen class
 * Handles rendering, input and everything else
 * Drives the page stack
 */
public final class MainScreen extends Canvas implements Runnable, Lifecycle, ButtonListener, HttpListener {
  
  /**
   * Created lazily by getInstance; the constructor is private, so that method is the only way to
   * obtain the screen.
   */
  private static MainScreen instance = null;
  
  /**
   * Currently visible page
   */
  public Page page = null;
  
  /**
   * Currently visible popup
   */
  private Popup popup = null;

  /**
   * True when popup is shown
   */
  private boolean popupShown;
  
  
  /**
   * Blocks all input while true
   */
  public boolean inputBlocked;
  
  /**
   * True if thread is stopped
   */
  private boolean stopped;
  
  /**
   * True while the animation loop is paused
   */
  private boolean paused;

  /**
   * True if the popups are enabled
   */
  public boolean popupAllowed = true;

  /**
   * Cached title bar gradient for faster re-paints
   */
  private Image cachedBackground;
  
  /**
   * When false, paintTitleBar draws a flat colour instead of building and keeping the gradient
   * image.
   */
  private boolean useCache = true;
  
  /**
   * Text last passed to setTitleText, kept so that layout can reapply it to the newly built label.
   */
  private String titleText;
  /**
   * Font height plus 4; it sets the top of the content area and the height of the gradient image.
   */
  private int titleHeight;
  private ComponentPanel titleBar;
  private TextLabel titleLabel;
  private TextFont titleFont;
  
  /**
   * The behavior of the title string
   * @see TextLabel
   */
  private int titleMode = 0;

  /**
   * Soft-key height plus 2; subtracted from screenHeight when placing the bottom bar, the
   * suggestion panels and the menu.
   */
  private int bottomBarHeight;
  /**
   * setSoftKeys stores its left argument here and its right argument in leftSoftText. Code that
   * saves labels reads the two fields crosswise, so the saved pair can be passed straight back to
   * setSoftKeys.
   */
  private String rightSoftText;
  private String leftSoftText;
  private ComponentPanel bottomBar;
  
  /**
   * The soft keys carry ids 18 and 19, which onButtonClick turns back into key codes -6 and -7.
   */
  public SoftKey leftSoftKey;
  public SoftKey rightSoftKey;


  /**
   * The screen height (cached in the config once measured)
   */
  public int screenHeight;
  
  public int screenWidth;
  
  /**
   * Non-null while viewActive. It is drawn over everything except the debug log and receives all
   * key and pointer input.
   */
  private View currentView = null;
  public boolean viewActive = false;
  
  /**
   * While true, input is blocked and the loading indicator covers the screen and is ticked each
   * frame.
   */
  public boolean suggestionsMode;
  private LoadingIndicator loadingIndicator;
  
  /**
   * menuOpen is true while popupMenu is shown. The saved texts hold the labels to restore when a
   * menu, view, long press or suggestions mode gives the soft keys back.
   */
  private boolean menuOpen = false;
  private MenuItem[] menuItems;
  private String savedLeftText;
  private String savedRightText;
  private MenuPanel popupMenu;

  /**
   * When false, mapKeyCode returns raw key codes unchanged.
   */
  public boolean keyMappingEnabled = true;
  
  //suggestions display
  private SuggestionPanel topPanel;
  /**
   * Both panels are created together in showSuggestions, so a non-null topPanel implies a non-null
   * bottomPanel.
   */
  private NavigationBar bottomPanel;
  
  /**
   * Starts at 0, so the first run-loop frame after navigationActive becomes true already passes
   * the 2-minute check.
   */
  private long lastActivityTime = 0;

  //are top and bottom panels operational
  private boolean navigationActive = false;
  
  //are top and bottom panels drawn
  private boolean panelsVisible = false;
  


  /**
   * The first activity tick registers this screen with AppState; later ticks unregister it.
   */
  public boolean firstNavigation = true;
  /**
   * Set when the top panel's height changes; markActive then calls Navigator.refresh once and
   * clears the flag.
   */
  private boolean needsRedraw = false;
  
  //avoids repeated key presses
  private boolean keyDown = false;

  /**
   * Long-press tracking. Press times are in milliseconds. A *Held flag is true while the key is
   * down, and a *Triggered flag is true once 2000 ms have passed and the prompt label is showing.
   */
  private long reloadPressTime = 0;
  private boolean reloadHeld = false;
  private long homePressTime = 0;
  private boolean homeHeld = false;
  private boolean reloadTriggered = false;
  private boolean homeTriggered = false;
  
  /**
   * Ignores further press events until a release arrives.
   */
  private boolean pointerDown = false;
  
  
  public static boolean debugMode = false;
  /**
   * Recomputed by layout from the font and screen height, but only in debug mode.
   */
  private int maxLogLines = 50;
  private int logLineSpacing = 1;
  /**
   * Oldest wrapped line at index 0; addLogLine trims from the front.
   */
  private Vector logLines = new Vector();

  
  /**
   * Full-screen mode is attempted and any exception is swallowed so that construction continues.
   * The screen starts paused, so run only idles until resume is called.
   */
  private MainScreen() {
    try {
      super.setFullScreenMode(true);
    }
    catch (Exception e) {
    }

    this.stopped = false;
    this.paused = true;
  }
  
  /**
   * Rebuilds the whole layout each time the screen resumes.
   */
  public final void onResume() {
    layout();
  }
  
  
  /**
   * Uses screen dimensions cached in Config when both are positive. Otherwise it measures the
   * canvas and stores the sizes; an IOException from save is ignored, and the values stay set on
   * the Config instance. The title label must exist before setTitleText, and the soft keys before
   * setSoftKeys, since both methods write into those components.
   */
  private void layout() {
    int cachedHeight = Config.getInstance().cachedHeight;
    int cachedWidth = Config.getInstance().cachedWidth;
    // Example: a cached height of 320 and width of 240 are used directly, and getHeight and
    // getWidth are not called.
    if (cachedHeight > 0 && cachedWidth > 0) {
      screenHeight = cachedHeight;
      screenWidth = cachedWidth;
    }
    else {
       screenHeight = this.getHeight();
       screenWidth = this.getWidth();
       Config.getInstance().cachedHeight = screenHeight;
       Config.getInstance().cachedWidth = screenWidth;
      try {
        Config.getInstance().save();
      }
      catch (IOException ioe) {
      }
    }
    
    titleFont = Settings.getInstance().titleFont;
    
    // Example: a 14-pixel font gives a title bar 18 pixels high.
    titleHeight = titleFont.getHeight() + 4;

    if (Settings.getInstance().compactTitle && titleHeight < -1)
      titleHeight = -1;
    else if (!Settings.getInstance().compactTitle && titleHeight < -1)
      titleHeight = -1;
    
    
    titleBar = new ComponentPanel(0, 0, screenWidth, titleHeight);
    
    titleLabel = new TextLabel(this.titleText, screenWidth - 8, titleFont, 0xffffff);
    titleLabel.alignment = 17;
    // Centres the label horizontally, and vertically within the bar. With titleHeight 18 and font
    // height 14, y = 9 - 7 = 2.
    titleLabel.setPosition(screenWidth/2, titleHeight/2 - titleFont.getHeight()/2);
    
    titleBar.addComponent(titleLabel);

    titleBar.layout();
    
    // Reapplies the stored text and mode to the new label; titleText may still be null on the
    // first layout.
    setTitleText(titleText, titleMode);

    
    // Each key gets half the width minus 2. On a 240-pixel screen that is 118 pixels.
    this.leftSoftKey = new SoftKey("", screenWidth/2 - 2, 1);
    this.rightSoftKey = new SoftKey("", screenWidth/2 - 2, 0);
    this.leftSoftKey.id = 18;
    this.rightSoftKey.id = 19;
    this.leftSoftKey.width = screenWidth/2 - 2;
    this.rightSoftKey.width = screenWidth/2 - 2;

    // With this as listener, taps on the keys reach onButtonClick with ids 18 and 19.
    this.leftSoftKey.listener = this;
    this.rightSoftKey.listener = this;

    bottomBarHeight = leftSoftKey.height + 2;
    bottomBar = new ComponentPanel(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
    bottomBar.setBackground(0xffffff);
    
    rightSoftKey.anchor = 24;
    rightSoftKey.layout();
    leftSoftKey.layout();
    leftSoftKey.setPosition(1, 1);
    // The right key is placed one pixel in from the bar's right edge, the left key one pixel in
    // from its left edge.
    rightSoftKey.setPosition(bottomBar.width - 1, 1);

    bottomBar.addComponent(leftSoftKey);
    bottomBar.addComponent(rightSoftKey);
    bottomBar.layout();

    // Because setSoftKeys stores its arguments crosswise, passing rightSoftText then leftSoftText
    // reapplies the same labels that were showing before layout.
    setSoftKeys(this.rightSoftText, this.leftSoftText);

    // The loading image is cut into 32x32 frames and the indicator is centred on the screen.
    loadingIndicator = new LoadingIndicator(new ImageSprite(Image.createImage(ResourceManager.resourcePath(ResourceManager.loadingImageId)), 32, 32));
    loadingIndicator.setPosition(screenWidth/2 - loadingIndicator.width/2, screenHeight/2 - + loadingIndicator.height/2);
    
    // Cleared so that the next paintTitleBar builds a gradient matching the new width and title
    // height.
    cachedBackground = null;
        
    
    // Existing suggestion panels are re-laid out with the current font. The bottom panel sits
    // directly on the soft-key bar and the top panel sits on the bottom panel.
    if (this.bottomPanel != null) {
      bottomPanel.font = Settings.getInstance().mainFont;
      bottomPanel.layout();
      bottomPanel.setPosition(0, screenHeight - bottomBarHeight - bottomPanel.height);
    }

    if (this.topPanel != null) {
      topPanel.font = Settings.getInstance().mainFont;
      topPanel.layout();
      topPanel.setPosition(0, screenHeight - bottomBarHeight - topPanel.height - bottomPanel.height);
    }
    
    
    if (debugMode)
      updateMaxLogLines();
    System.gc();
  }
  
  /**
   * Builds the "9:" bar and the collapsible "0:" panel; keys 9 and 0 press them in keyPressed. The
   * bar text prefers suggestQuery, then lastQuery. Example: suggestQuery null and lastQuery
   * "pizza" gives "9: " + translated "All suggestions for:" + " pizza".
   */
  public final void showSuggestions(SuggestionList suggestions) {
    SearchState searchState = AppState.getInstance().searchState;
    String query1;
    if (searchState.suggestQuery != null)
      query1 = "9: " + Localizer.translate("All suggestions for:") + " " + searchState.suggestQuery;
    else if (searchState.lastQuery != null)
      query1 = "9: " + Localizer.translate("All suggestions for:") + " " + searchState.lastQuery;
    else
      query1 = "9: " + Localizer.translate("All suggestions");

    
    bottomPanel = new NavigationBar(null, null, null, query1, screenWidth);
    bottomPanel.align = 0;
    bottomPanel.scrollable = false;
    bottomPanel.font = Settings.getInstance().mainFont;
    bottomPanel.backgroundColor = 0xe3e9ff;
    // onButtonClick reacts to id 305 by requesting a new set of suggestions.
    bottomPanel.id = 305; // another suggestions
    bottomPanel.listener = this;
    bottomPanel.layout();
    
    bottomPanel.setPosition(0, screenHeight - bottomBarHeight - bottomPanel.height);
    
    // The old height is kept so that a change in the panel's size can flag a redraw; with no
    // previous panel it counts as 0.
    int oldHeight = 0;
    if (this.topPanel != null)
      oldHeight = topPanel.height;
    topPanel = new SuggestionPanel();
    topPanel.setSize(screenWidth, 0);
    topPanel.font = Settings.getInstance().mainFont;
    topPanel.color = 0xc8d6ff;
    String queryString = null;
    // A null list or query leaves the title null, and markActive then does not make the panels
    // visible.
    if (suggestions != null)
      queryString = suggestions.query;
    if (queryString != null)
      queryString = "0: " + queryString;
    topPanel.title = queryString;
    topPanel.listener = this;
    topPanel.collapsible = true;
    topPanel.layout();
    // onButtonClick reacts to id 256 by opening an InfoScreen.
    topPanel.id = 256; // more info
    topPanel.setPosition(0, screenHeight - bottomBarHeight - topPanel.height - bottomPanel.height);
    if (oldHeight != topPanel.height)
      this.needsRedraw = true;
  }
  
  
  /**
   * Makes the panels visible only when the top panel has a title. Navigator.refresh is called once
   * when the panels were hidden or their height changed. Example: panelsVisible false and
   * needsRedraw false gives needsRedraw true, so refresh runs and the flag is reset.
   * navigationActive is set in every case, which enables the 2-minute activity tick in run.
   */
  public final void markActive() {
    if (this.topPanel != null && this.topPanel.title != null) {
      if (!needsRedraw)
        needsRedraw = !panelsVisible;
      panelsVisible = true;
      if (needsRedraw) {
        needsRedraw = false;
        Navigator.refresh();
      }
    }
    this.navigationActive = true;
  }
  
  /**
   * Hides the panels and stops activity ticks; the panel objects are kept for a later markActive.
   */
  public final void markInactive() {
    panelsVisible = false;
    navigationActive = false;
  }
  
  
  /**
   * Id Integer.MAX_VALUE, and Integer.MIN_VALUE for the previous-page button, keep these buttons
   * apart from the ids 18, 19, 256 and 305 used in this class. The shadow colour is set after
   * layout.
   */
  public final NavigationBar createNextPageButton(int availableWidth) {
    NavigationBar moreButton = new NavigationBar(null, Localizer.translate("Next page"), null, null, availableWidth);
    moreButton.textColor = 0x2470d8;
    moreButton.backgroundColor = 0xedeff4;
    moreButton.id = Integer.MAX_VALUE;
    moreButton.rowCount = 1;
    moreButton.layout();
    moreButton.shadowColor = moreButton.blendColor(0x058cf5, 0x015fe6);
    return moreButton;
  }
  
  
  public final NavigationBar createPrevPageButton(int availableWidth) {
    NavigationBar moreButton = new NavigationBar(null, Localizer.translate("Prev page"), null, null, availableWidth);
    moreButton.textColor = 0x2470d8;
    moreButton.backgroundColor = 0xedeff4;
    moreButton.id = Integer.MIN_VALUE;
    moreButton.rowCount = 1;
    moreButton.layout();
    moreButton.shadowColor = moreButton.blendColor(0x058cf5, 0x015fe6);
    return moreButton;
  }

  
  /**
   * Creates the screen on the first call and returns the same object afterwards.
   */
  public final static MainScreen getInstance() {
    if (instance == null)
      instance = new MainScreen();
    return instance;
  }

  public final void setView(View view) {
    // The labels are read before popView or setSuggestionsMode can change them and are reapplied
    // afterwards, so the new view starts with the labels shown at call time. Unlike pushView,
    // nothing is saved here, so popView later restores whatever the saved fields hold.
    String leftSoftKeyText = MainScreen.this.getInstance().leftSoftKey.text;
    String rightSoftKeyText = MainScreen.this.getInstance().rightSoftKey.text;
    if (this.viewActive)
      popView();
    if (this.suggestionsMode)
      setSuggestionsMode(false);
    this.currentView = view;
    this.leftSoftKey.setText(leftSoftKeyText);
    this.rightSoftKey.setText(rightSoftKeyText);
    this.viewActive = true;
  }
  
  
  /**
   * Closes any open view and suggestions mode, saves the labels (read crosswise to match
   * setSoftKeys), and clears both soft keys. It then creates a View that receives all input. The
   * three-argument overload passes -1 as the width hint.
   */
  public final View pushView(String title, int topSpacing, int specifiedWidth, ViewCallback viewResultListener) {
    if (this.viewActive)
      popView();
    if (this.suggestionsMode)
      setSuggestionsMode(false);
    this.savedLeftText = rightSoftText;
    this.savedRightText = leftSoftText;
    setSoftKeys(null, null);

    this.currentView = new View(title, topSpacing, viewResultListener);
    this.currentView.widthHint = specifiedWidth;
    this.viewActive = true;
    return this.currentView;
    
    
  }

  public final View pushView(String title, int topSpacing, ViewCallback viewResultListener) {
    return pushView(title, topSpacing, -1, viewResultListener);
  }
  
  
  /**
   * Restores the saved labels and drops the view. It then resets the soft-key ids and listener, so
   * that taps again reach onButtonClick with the ids it checks.
   */
  public final void popView() {
    this.setSoftKeys(savedLeftText, savedRightText);
    this.viewActive = false;
    this.currentView = null;

    System.gc();
    this.leftSoftKey.id = 18;
    this.leftSoftKey.listener = this;
    this.rightSoftKey.id = 19;
    this.rightSoftKey.listener = this;
  }

  
  /**
   * Sets the soft key labels
   * @param leftText left soft key label
   * @param rightText right softkey label
   */
  public final void setSoftKeys(String leftText, String rightText) {
    // Example: setSoftKeys("Select", "Cancel") shows Select on the left key and stores
    // rightSoftText "Select". Saving code then sets savedLeftText = "Select", so
    // setSoftKeys(savedLeftText, savedRightText) puts Select back on the left.
    this.rightSoftText = leftText;
    this.leftSoftText = rightText;
    this.leftSoftKey.setText(leftText);
    this.rightSoftKey.setText(rightText);
  }
  
  /**
   * Sets the pair that the next popView, menu close, long-press release or end of suggestions mode
   * restores.
   */
  public final void saveSoftKeys(String leftText, String rightText) {
    this.savedLeftText = leftText;
    this.savedRightText = rightText;
  }

  /**
   * Mode 3 allows the Home long press but not Reload; run allows Reload in modes 1 and 2 and Home
   * in modes 1 and 3.
   */
  public final void setTitle(String text) {
    setTitleText(text, 3);
  }
  
  

  /**
   * Needs layout to have run, since it writes into titleLabel and titleBar. Width and bar layout
   * are reset before the text is set.
   */
  public final void setTitleText(String text, int mode) {
    this.titleMode = mode;
    this.titleText = text;
    titleLabel.setWidth(screenWidth - 8);
    this.titleBar.layout();
    this.titleLabel.setText(text);

  }
  
  /**
   * @return the x, y, width, height of the page content area
   */
  public final int[] getContentBounds() {
    // Example: a 240x320 screen with titleHeight 18 and bottomBarHeight 20 gives {1, 19, 238,
    // 280}. While panels are visible their heights are subtracted as well. This is only reached
    // after markActive found a non-null topPanel, which always comes with a bottomPanel.
    int[] bounds = new int[4];
    bounds[0] = 1;
    bounds[1] = titleHeight + 1;
    bounds[2] = screenWidth - 2;
    if (panelsVisible)
      bounds[3] = screenHeight - titleHeight - bottomBarHeight - 2 - topPanel.height - bottomPanel.height;
    else
      bounds[3] = screenHeight - titleHeight - bottomBarHeight - 2;
    return bounds;
  }
  
  /**
   * Visibility changes do not touch the animation loop; pause and resume control it.
   */
  public final void hideNotify() {
  }

  public final void showNotify() {
  }
  

  /**
   * @param fullscreen if true the screen is fully captured otherwise only 
   * content area
   * @return an image with the current content of the screen
   */
  public final Image captureScreen(boolean fullscreen) {
    // Fullscreen capture runs the whole paint into an offscreen image. Otherwise only the
    // background and page are drawn, shifted so the content origin lands at (0,0); with bounds {1,
    // 19, ...} the translation is (-1, -19). With no page the mutable image stays blank.
    Image image;
    if (fullscreen) {
      image = Image.createImage(this.screenWidth, this.screenHeight);
      Graphics g = image.getGraphics();
      this.paint(g);
    }
    else {
      int[] bounds = this.getContentBounds();
      image = Image.createImage(bounds[2], bounds[3]);
      //draw only the main view
      Graphics g = image.getGraphics();
      
      if (this.page != null) {
        g.translate(-bounds[0], -bounds[1]);
        paintBackground(g);
        this.page.draw(g);
      }
    }
    
    return image;
  }
  
  
  /**
   * Same as the content capture, but for any given page rather than the one currently shown.
   */
  public final Image captureView(Page page) {
    int[] bounds = this.getContentBounds();
    Image image = Image.createImage(bounds[2], bounds[3]);
    //draw only the main view
    Graphics g = image.getGraphics();
    
    if (page != null) {
      g.translate(-bounds[0], -bounds[1]);
      paintBackground(g);
      page.draw(g);
    }
    return image;
  }
  

  
  /**
   * Ignored when popupAllowed is false, which run sets after an OutOfMemoryError.
   */
  public final void showPopup(Popup popup_) {
    if (this.popupAllowed) {
      this.popup = popup_;
      this.popupShown = true;
    }
  }
  
  /**
   * Needs a non-null popup; run calls it only while popupShown is true.
   */
  public final void hidePopup() {
    this.popupShown = false;
    this.popup.dispose();
    this.popup = null;
    System.gc();
  }
  
  /**
   * The main painter
   */
  public final void paint(Graphics g) {
    // Draw order sets what overlaps: background, then popup or page, then title bar, panels, menu
    // and bottom bar, then the loading screen or view, and finally the debug log. Any Throwable is
    // logged so that a failing component does not escape paint.
    try {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      
      paintBackground(g);
      
      //now paint the components on top of the background
      if (popupShown)
        popup.draw(g);
      else if (this.page != null)
        page.draw(g);
      
      paintTitleBar(g);
      if (panelsVisible) {

        if (this.topPanel != null)
          topPanel.draw(g);
        if (this.bottomPanel != null)
          bottomPanel.draw(g);
        
      }
      paintMenu(g);
      paintBottomBar(g);
      
      if (suggestionsMode)
        paintLoading(g);
      else if (viewActive)
        paintView(g);
      
      // Log lines are drawn top-down, each lineHeight plus logLineSpacing below the last;
      // maxLogLines is chosen so they fit.
      if (debugMode) {   //covers the screen and draws the text log on top
        g.setClip(0, 0,  this.screenWidth, this.screenHeight);
        Painter.fillBackground(g, 0, 0, this.screenWidth, this.screenHeight);
        int position = 0;
        int lineHeight = Settings.getInstance().mainFont.getHeight();
        TextFont font = Settings.getInstance().mainFont;
        
        g.setColor(0xff00);
        for (int i = 0; i < logLines.size(); ++i) {
          font.drawText(g, (String)logLines.elementAt(i), 0, position, Graphics.TOP | Graphics.LEFT);
          position += lineHeight + logLineSpacing;
        }
      }
    }
    catch (Throwable e) {
      Log.write("M2CScreen.paint exception: ", e);
    }
  }
  
  
  /**
   * Called only while viewActive, which is set together with currentView in setView and pushView.
   */
  private void paintView(Graphics g) {
    this.currentView.draw(g);
  }
  
  
  /**
   * Painter.gradientColors supplies one colour per row (h entries), and each row is drawn as one
   * horizontal line.
   */
  public final Image createGradientImage(int w, int h) {
    Image img = Image.createImage(w, h);
    Graphics g = img.getGraphics();
    int[] gradientColors = Painter.gradientColors(0x446f97, 0x154572, h);
    for (int j = 0; j < h; ++j) {
      g.setColor(gradientColors[j]);
      g.drawLine(0, j, w, j);
    }
    return img;
  }
  
  /**
   * Fills only the band between the title bar and the soft-key bar; those bars paint their own
   * areas.
   */
  private void paintBackground(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0, titleHeight, screenWidth, screenHeight - titleHeight - bottomBarHeight);
  }
  
  
  /**
   * If memory is a problem this method can be used to avoid using cached
   * data such as the cached title background.
   */
  public final void setUseCache(boolean useCache) {
    // Turning caching off drops the current gradient image at once and asks for garbage
    // collection.
    this.useCache = useCache;
    if (!useCache) {
      this.cachedBackground = null;
      System.gc();
    }
  }
  
  
  /**
   * The caller's clip is saved and narrowed to the title bar, then restored so that later layers
   * are not clipped. The gradient is built on first use while caching is on; with caching off a
   * flat colour is used instead.
   */
  private void paintTitleBar(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();      
    g.clipRect(0, 0, screenWidth, titleHeight);

    if (useCache && cachedBackground == null) {
      cachedBackground = createGradientImage(screenWidth, titleHeight);
    }
    if (cachedBackground != null)
      g.drawImage(cachedBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
    else {
      g.setColor(0x5a7fa6);
      g.fillRect(0, 0, screenWidth, titleHeight);
    }
    titleBar.draw(g);
    
    g.setClip(clipX, clipY, clipW, clipH);
  }

  private void paintBottomBar(Graphics g) {
    bottomBar.draw(g);
  }

  /**
   * Covers the whole screen through Painter.fillBackground, then draws the indicator in the
   * centre.
   */
  private void paintLoading(Graphics g) {
    Painter.fillBackground(g, 0, 0, screenWidth, screenHeight);
    loadingIndicator.draw(g);
  }
  
  /**
   * Covers everything above the soft-key bar, draws the menu, then draws a two-line frame.
   * drawRect covers width plus one pixel, so the clip is widened by 1 to keep the frame's right
   * and bottom edges.
   */
  private void paintMenu(Graphics g) {
    if (menuOpen) {
      int menuX = popupMenu.x;
      int menuY = popupMenu.y;
      int menuW = popupMenu.width;
      int menuH = popupMenu.height;
      
      Painter.fillBackground(g, 0, 0, screenWidth, screenHeight - bottomBarHeight);
      popupMenu.draw(g);


      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();      
    
      g.clipRect(menuX, menuY, menuW + 1, menuH + 1);
      g.setColor(0x1d4088);
      g.drawRect(menuX, menuY, menuW, menuH);
      g.drawRect(menuX + 1, menuY + 1, menuW - 2, menuH - 2);

      g.setClip(clipX, clipY, clipW, clipH);

    }
  }
  
  /**
   * Called from run every 2 minutes while navigation is active.
   */
  private void onActivityTick() {
    if (firstNavigation) {
      AppState.getInstance().addListener(this);
      firstNavigation = false;
    }
    else 
      AppState.getInstance().removeListener(this);
  }
  
  
  /**
   * Paused frames sleep 1 s. Because continue in a do-while jumps to the condition, stop still
   * ends the loop. Active frames tick components, check long presses and repaint, then sleep out
   * the remainder of 30 ms. Example: a 12 ms frame sleeps 18 ms.
   */
  public final void run() {
    final long targetFrameTime = 30;
    long frameStart;
    long frameTime;
    do {
      try {
        frameStart = System.currentTimeMillis();
        if (paused) {
          try {
            Thread.sleep(1000);
          }
          catch (InterruptedException ie) {
          }
          continue;
        }
        long currentTime = frameStart;
        //every 2 minutes
        if (navigationActive && (currentTime - lastActivityTime) >= 120000) {
          lastActivityTime = currentTime;
          onActivityTick();
        }
        
        if (suggestionsMode) {
          loadingIndicator.tick();
        }
        if (popupShown) {
          popup.update();
          //hides popups that are no longer active
          if (!popup.isActive())
            hidePopup();
        }
        if (page != null)
          page.tick();
        
        if (viewActive)
          this.currentView.update();
        
        // Left soft key held for 2000 ms or more, with no menu or view and title mode 1 or 2,
        // replaces the labels with Reload after saving them. reloadTriggered stops this from
        // repeating; releasing the key restores the labels and calls onPageDeactivated.
        if (reloadHeld && !reloadTriggered && !menuOpen && !viewActive && (currentTime - reloadPressTime) >= 2000 && (titleMode == 1 || titleMode == 2)) {
          this.savedLeftText = rightSoftText;
          this.savedRightText = leftSoftText;
          this.setSoftKeys(Localizer.translate("Reload"), null);
          reloadTriggered = true;
        }
        // Same rule for the right soft key and the Home prompt, in title modes 1 and 3;
        // keyReleased then calls showHomeScreen.
        if (homeHeld && !homeTriggered && !menuOpen && !viewActive && (currentTime - homePressTime) >= 2000 && (titleMode == 1 || titleMode == 3)) {
          this.savedRightText = leftSoftText;
          this.savedLeftText = rightSoftText;
          this.setSoftKeys(null, Localizer.translate("Home"));
          homeTriggered = true;
        }
        
        this.repaint();
        frameTime = System.currentTimeMillis() - frameStart;
        if (frameTime < targetFrameTime) {
          try {
            Thread.sleep(targetFrameTime - frameTime);
          }
          catch (InterruptedException ie) {
            Log.write("Interrupted inside animation thread.", ie);
          }
        }
      }
      catch (OutOfMemoryError oome) {
        if (this.popupShown)
          hidePopup();
        this.popupAllowed = false;
        setUseCache(false);
        ResourceManager.releaseMemory();
        FBMidlet.getInstance().releaseResources();
        Runtime.getRuntime().gc();

        Log.write("M2cScreen.run out of memory", oome);
      }
      catch (Throwable exception) {
        Runtime.getRuntime().gc();
        Log.write("M2cScreen.run exception",  exception);
      }
    }
    while(!stopped);
  }
  
  public final void pause() {
    this.paused = true;
  }
  
  /**
   * Clearing paused does not delay the exit: the loop stops at its next condition check, after at
   * most one sleep.
   */
  public final void stop() {
    this.paused = false;
    this.stopped = true;
  }
  
  public final void resume() {
    this.paused = false;
  }
  
  
  /**
   * Returns null when no menu has been built yet.
   */
  private MenuItem getSelectedMenuItem() {
    return (popupMenu != null)? (MenuItem)popupMenu.selectedItem() : null;
  }
 
  
  /**
   * Maps digits and configured keys to the codes the rest of the class uses: -1/-2 up/down, -3/-4
   * left/right, -5 fire, -6/-7 soft keys. Example: KEY_NUM1 becomes -6, so key 1 acts as the left
   * soft key. The first matching branch wins if a configured key equals a digit.
   */
  public final int mapKeyCode(int code) {
    if (!keyMappingEnabled)
      return code;
    if (code == Canvas.KEY_NUM2 || code == Settings.UP_KEY)
      code = -1; // up
    else if (code == Canvas.KEY_NUM8 || code == Settings.DOWN_KEY)
      code = -2; // down
    else if (code == Canvas.KEY_NUM6 || code == Settings.RIGHT_KEY)
      code = -4; // right
    else if (code == Canvas.KEY_NUM4 || code == Settings.LEFT_KEY)
      code = -3; // left
    else if (code == Canvas.KEY_NUM5 || code == Settings.FIRE_KEY)
      code = -5; // fire
    else if (code == Canvas.KEY_NUM1 || code == Settings.LEFT_SOFT_KEY)
      code = -6; // left soft key
    else if (code == Canvas.KEY_NUM3 || code == Settings.RIGHT_SOFT_KEY)
      code = -7; // right soft key
    else if (code == Settings.STAR_KEY)
      code = Canvas.KEY_STAR;
    else if (code == Settings.HASH_KEY)
      code = Canvas.KEY_POUND;
    return code;
  }


  /**
   * keyDown drops repeated presses until a release. Routing order is view, soft keys, 0/9 panels,
   * then page. Soft-key presses only start long-press timing and never reach the page on press,
   * and the page gets nothing while the menu is open.
   */
  public final void keyPressed(int code) {
    try {
      if (this.inputBlocked)
        return;
      if (this.keyDown)  //avoids repeated calls
        return;
      this.keyDown = true;
      
      code = mapKeyCode(code);
      
      if (viewActive) {
        this.currentView.keyDown(code);
        return;
      }
      
      if (code == -6) {
        this.leftSoftKey.pressed = true;
        this.reloadHeld = true;
        this.reloadPressTime = System.currentTimeMillis();
        return;
      }
      if (code == -7) {
        this.rightSoftKey.pressed = true;
        this.homeHeld = true;
        this.homePressTime = System.currentTimeMillis();
        return;
      }
      if (code == Canvas.KEY_NUM0 && panelsVisible && topPanel != null) {
        this.topPanel.pressed = true;
        return;
      }
      if (code == Canvas.KEY_NUM9 && panelsVisible && bottomPanel != null) {
        this.bottomPanel.pressed = true;
        return;
      }
      
      if (page == null || this.menuOpen)
        return;
      
      page.keyDown(code);
    }
    catch (Throwable ex) {
      Log.write("M2CScreen.keyPressed exception:", ex);
    }
  }
  
  /**
   * A release without a matching press is ignored. Soft-key releases first finish any triggered
   * long press. On a MenuPage with menu items they then open, close or apply the menu. Other codes
   * go to the 0/9 panels and then the page.
   */
  public final void keyReleased(int code) {
    try {
      if (this.inputBlocked)
        return;
    
      if (!this.keyDown)
        return;
      this.keyDown = false;
      
      code = mapKeyCode(code);
      
      if (viewActive) {
        this.currentView.keyUp(code);
        return;
      }
      // When Reload was not triggered, the release falls through to the menu handling and then the
      // page.
      if (code == -6) {
        this.leftSoftKey.pressed = false;
        this.reloadHeld = false;
        if (this.reloadTriggered) {
          this.reloadTriggered = false;
          this.setSoftKeys(savedLeftText, savedRightText);
          onPageDeactivated();
          return;
        }
      }
      if (code == -7) {
        this.rightSoftKey.pressed = false;
        this.homeHeld = false;
        if (this.homeTriggered) {
          this.homeTriggered = false;
          this.setSoftKeys(savedLeftText, savedRightText);
          showHomeScreen();
          return;
        }
      }
      //is this the main menu?
      if (this.page != null && this.page instanceof MenuPage && !viewActive && this.page.getMenuItems() != null) {
        // With the menu closed, -7 falls into the -5 case, whose check also fails, and the break
        // passes the code on to the panels and page; -1 and -2 also leave the switch when no menu
        // is open.
        switch (code) {  
          case -6:
            if (!menuOpen) {
              menuItems = this.page.getMenuItems();
              int menuHeight = 0;
              int menuWidth = 0;
              int gap = 0;
              // The gap is 0, so the height is the sum of item heights and the width is the widest
              // item. Example on 240x320 with bottomBarHeight 20: ten 30-pixel items give 300,
              // capped at 213 - 20 = 193. A 100-pixel width is raised to 120 and kept under 224.
              for (int i=0; i < menuItems.length; ++i) {
                menuHeight += menuItems[i].height + gap;
                menuWidth = Math.max(menuWidth, menuItems[i].width);
              }
              menuHeight -= gap;
              menuWidth = Math.max(menuWidth, screenWidth/2);
              menuWidth = Math.min(menuWidth, screenWidth - 16); 
              menuHeight = Math.min(menuHeight, 2*screenHeight/3 - bottomBarHeight);
              for (int i=0; i < menuItems.length; ++i) {
                menuItems[i].setWidth(menuWidth);
              }
              // The menu sits at the left edge, its bottom one pixel above the soft-key bar.
              popupMenu = new MenuPanel(0, screenHeight - bottomBarHeight - menuHeight - 1, menuWidth, menuHeight, 0, menuItems);
              popupMenu.setBackground(0xffffff);
              // Page labels are saved before they become Select and Cancel, so closing the menu
              // restores them.
              this.savedLeftText = rightSoftText;
              this.savedRightText = leftSoftText;
              setSoftKeys(Localizer.translate("Select"), Localizer.translate("Cancel"));
              menuOpen = true;
              return;
            }
            else {
              MenuPage page2 = (MenuPage)page;
              this.setSoftKeys(savedLeftText, savedRightText);
              menuOpen = false;
              page2.applyMenuItem(getSelectedMenuItem());
              return;
            }
          case -7: if (this.menuOpen) {
              this.setSoftKeys(savedLeftText, savedRightText);
              menuOpen = false;
              return;
            }
          case -5: if (this.menuOpen) {
              MenuPage page2 = (MenuPage)page;
              this.setSoftKeys(savedLeftText, savedRightText);
              this.menuOpen = false;
              page2.applyMenuItem(getSelectedMenuItem());
              return;
            }
            break;
          case -1:
          case -2:  if (this.menuOpen) {
              popupMenu.keyUp(code);
              return;
            }
        }
      }

      // Releasing 0 or 9 calls release on the panel pressed in keyPressed.
      if (code == Canvas.KEY_NUM0 && panelsVisible && topPanel != null) {
        this.topPanel.pressed = false;
        this.topPanel.release();
        return;
      }
      if (code == Canvas.KEY_NUM9 && panelsVisible && bottomPanel != null) {
        this.bottomPanel.pressed = false;
        this.bottomPanel.release();
        return;
      }

      if (page == null)
        return;
      
      page.keyUp(code);
      
    }
    catch (Throwable ex) {
      Log.write("M2CScreen.keyReleased exception:", ex);
    }
  }
  
  /**
   * A view gets the first chance, then the bottom bar. A press on a soft key starts the same
   * long-press timing as a hardware key. If the menu does not take the press, it falls through to
   * the panels and then the page.
   */
  public final void pointerPressed(int x, int y) {
    try {
      if (inputBlocked)
        return;
      if (pointerDown)  //avoids repeated calls
        return;
      pointerDown = true;
      if (viewActive) {
        if (currentView.pointerDown(x, y))
          return;
        if (bottomBar.pointerDown(x, y))
          return;
        return;
      }
      if (bottomBar.pointerDown(x, y)) {
        if (leftSoftKey.pressed) {
          reloadHeld = true;
          reloadPressTime = System.currentTimeMillis();
        }
        else if (rightSoftKey.pressed) {
          homeHeld = true;
          homePressTime = System.currentTimeMillis();
        }
        return;
      }
      
      if (menuOpen) {
        if (popupMenu.pointerDown(x, y))
        return;
      }
      
      if (panelsVisible && topPanel != null) {
        if (this.topPanel.pointerDown(x, y))
          return;
      }
      if (panelsVisible && bottomPanel != null) {
        if (this.bottomPanel.pointerDown(x, y))
          return;
      }
      
      if (page == null)
        return;
      
      page.pointerDown(x, y);
    }
    catch (Throwable ex) {
      Log.write("M2CScreen.pointerPressed exception:", ex);
    }
  }
  
  /**
   * A touch long press that reached its prompt is cancelled here and the labels are restored.
   * Unlike a key release, this does not run Reload or Home. A panel click counts only if the panel
   * was pressed before and released reports true.
   */
  public final void pointerReleased(int x, int y) {
    try {
      if (this.inputBlocked)
        return;
      if (!pointerDown)  //avoids repeated calls
        return;
      pointerDown = false;
      if (viewActive) {
        this.currentView.pointerUp(x, y);
        this.bottomBar.pointerUp(x, y);
        return;
      }
      bottomBar.pointerUp(x, y);
      if (this.reloadTriggered || this.homeTriggered) {
        homeTriggered = false;
        this.reloadHeld = false;
        this.reloadTriggered = false;
        this.homeHeld = false;
        this.setSoftKeys(savedLeftText, savedRightText);
      }
      
      if (menuOpen) {
        this.popupMenu.pointerUp(x, y);
        return;
      }
      if (this.panelsVisible && this.topPanel != null) {
        boolean wasPressed = this.topPanel.pressed;
        if (this.topPanel.released(x, y) && wasPressed) {
          onButtonClick(topPanel);
          return;
        }
      }
      if (this.panelsVisible && this.bottomPanel != null) {
        boolean wasPressed = this.bottomPanel.pressed;
        if (this.bottomPanel.released(x, y) && wasPressed) {
          onButtonClick(bottomPanel);
          return;
        }
      }
 
      if (page == null)
        return;
      
      page.pointerUp(x, y);
    }
    catch (Throwable ex) {
      Log.write("M2CScreen.pointerReleased exception:", ex);
    }
  }

  /**
   * Dragging outside the bottom bar clears the hold flags, so no Reload or Home prompt appears
   * afterwards. Drags are not filtered by pointerDown.
   */
  public final void pointerDragged(int x, int y) {
    try {
      if (this.inputBlocked)
        return;
      
      if (viewActive) {
        this.currentView.pointerDrag(x, y);
        this.bottomBar.pointerDrag(x, y);
        return;
      }
      if (!this.bottomBar.pointerDrag(x, y)) {
        if (this.reloadHeld || this.homeHeld) {
          reloadHeld = false;
          homeHeld = false;
        }
      }
      
      if (menuOpen) {
        this.popupMenu.pointerDrag(x, y);
        return;
      }
      if (this.panelsVisible && this.topPanel != null) {
        if (this.topPanel.dragged(x, y))
          return;
      }
      if (this.panelsVisible && this.bottomPanel != null) {
        if (this.bottomPanel.dragged(x, y))
          return;
      }
 
      if (page == null)
        return;
      
      page.pointerDrag(x, y);
    }
    catch (Throwable ex) {
      Log.write("M2CScreen.pointerDragged exception:", ex);
    }
  }
  
  /**
   * Used by the Reload long press; does nothing when no page is shown.
   */
  public final void onPageDeactivated() {
    if (this.page != null)
      this.page.deactivate();
  }
  
  /**
   * Passes Navigator.current back to Navigator.replace with true.
   */
  public final void showHomeScreen() {
    Navigator.replace(Navigator.current, true);
  }

  /**
   * Soft-key taps replay a press and release of -6 or -7, so they follow the same path as hardware
   * keys. Id 256 opens an InfoScreen for the stored suggestions and hides the panels. Id 305
   * enters suggestions mode and requests 25 suggestions starting at 0, with the answer arriving in
   * onResponse.
   */
  public final void onButtonClick(Command command) {
    if (command.id == 18) {
      keyPressed(-6);
      keyReleased(-6);
    }
    else if (command.id == 19) {
      keyPressed(-7);
      keyReleased(-7);
    }
    else if (command.id == 256) {
      SuggestionList list = AppState.getInstance().suggestions;
      Log.write("TAG_MORE_INFO");
      
      InfoScreen infoScreen = new InfoScreen();
      infoScreen.suggestion = list;
      
      markInactive();
      infoScreen.show();
      Navigator.show(infoScreen, true);
    }
    else if(command.id == 305) {
      Log.write("TAG_ANOTHER_SUGGESTIONS");
      setSuggestionsMode(true);
      AppState.getInstance().requestSuggestions(0, 25, this);
    }

  }
  
  
  /**
   * Does nothing when the mode is unchanged. Entering closes any menu first, restoring the page
   * labels, so the labels saved next are the page's and not Select/Cancel. It then clears the
   * keys, blocks input and starts the indicator; leaving reverses those steps.
   */
  public final void setSuggestionsMode(boolean suggestionsMode) {
    if (this.suggestionsMode != suggestionsMode) {
      this.suggestionsMode = suggestionsMode;
      if (this.suggestionsMode) {
        if (menuOpen)
          setSoftKeys(savedLeftText, savedRightText);
        menuOpen = false;
        savedLeftText = rightSoftText;
        savedRightText = leftSoftText;
        setSoftKeys(null, null);
        inputBlocked = true;
        loadingIndicator.start();
      }
      else {
        inputBlocked = false;
        loadingIndicator.stop();
        setSoftKeys(savedLeftText, savedRightText);
      }
    }
  }
  
  
  /**
   * n lines need n*fontHeight + (n-1)*spacing pixels, so n = (height + spacing)/(fontHeight +
   * spacing). Example: 320 and 14 with spacing 1 gives 321/15 = 21 lines, using 314 pixels.
   */
  private void updateMaxLogLines() {
    this.maxLogLines = (screenHeight + logLineSpacing)/(Settings.getInstance().mainFont.getHeight() + logLineSpacing);
  }
  
  
  /**
   * Text is wrapped to the screen width and each piece is appended; the oldest lines are dropped
   * until at most maxLogLines remain.
   */
  public final void addLogLine(String text) {
    if (text == null)
      return;
    
    String[] logLines_ = TextWrapper.wrap(text, Settings.getInstance().mainFont, this.screenWidth);
    if (logLines_ == null)
      return;
    for (int i = 0; i < logLines_.length; ++i) {
      this.logLines.addElement(logLines_[i]);
    }
    while (this.logLines.size() > maxLogLines) {
      this.logLines.removeElementAt(0);
    }
  }

  /**
   * A banner response is parsed into a list array and shown in a BannerScreen with mode 1, after
   * leaving suggestions mode and hiding the panels. A suggestion response is used only while
   * navigation is active: it is stored in AppState, the panels are rebuilt and markActive shows
   * them. Any other response, including a suggestion response while inactive, ends suggestions
   * mode. The bytes are decoded with the platform default charset.
   */
  public final void onResponse(Request request, byte[] data) {
    if (request.name.equals("REQUEST_GET_GENERAL_BANERS")) {
      Log.write("resp: " + new String(data));
      
      SuggestionList[] suggestions = Parser.parseBanners(new String(data));
      BannerScreen bannerScreen = new BannerScreen();
      bannerScreen.mode = 1;
      bannerScreen.banners = suggestions;
      this.setSuggestionsMode(false);
      markInactive();
      bannerScreen.show();
      Navigator.show(bannerScreen, true);
    }
    else if (request.name.equals("get.baner") && navigationActive) {
      Log.write("resp:" + new String(data));

      SuggestionList suggestions = Parser.parseSuggestions(new String(data));

      AppState.getInstance().suggestions = suggestions;

      showSuggestions(suggestions);

      markActive();
    }
    else {
      this.setSuggestionsMode(false);
    }
  }

  /**
   * Empty responses do nothing here.
   */
  public final void onEmptyResponse(Request request, EmptyResult result) {
  }

  /**
   * Returns false for every connection without using it.
   */
  public final boolean onConnection(Request request, HttpConnection conn) {
    return false;
  }

}

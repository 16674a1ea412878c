/*
 * A full-screen canvas singleton that draws the app's frame: a gradient title bar, a soft-key bar,
 * an optional ad banner, a popup command menu, a modal dialog, a spinner, a loading bar and a
 * debug log. The constructor starts a refresh thread. Once resume clears the suspended flag, it
 * ticks animations, refreshes the current container, dialog and menu, polls for ads, detects long
 * soft-key presses and requests a repaint about every 30 ms. Key and pointer events go first to
 * the dialog, then the soft keys, the menu and the banner, and finally the display container. init
 * must run before setTitle, setLabels, getClipArea or painting, because they use the widgets and
 * sizes it builds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable,ItemFilter,LogSink,ResponseListener {
    
    /**
     * sizeChanged rebuilds the layout only while this is true; this class itself only ever sets it
     * to false.
     */
    public boolean ready;
    /**
     * Cleared by destroy, so the next getInstance call builds a new screen with a new refresh
     * thread.
     */
    private static GameScreen instance;
    private Thread animationThread;
    /**
     * The container that is painted and receives input when no dialog, menu or overlay takes it.
     * openMenu also requires it to be a SelectionListener with commands.
     */
    public ComponentContainer display;
    /**
     * While hasOverlay is set, this transition is painted instead of display. The run loop
     * disposes of it once it reports inactive.
     */
    private SlideTransition overlay;
    /**
     * When set, every key and pointer handler returns at once; setProgressVisible sets and clears
     * it along with the spinner.
     */
    public boolean inputLocked;
    /**
     * Loop condition of run; only destroy sets it.
     */
    private boolean stopRequested;
    /**
     * While true, run sleeps one second per pass and paint draws nothing; the constructor starts
     * it as true.
     */
    private boolean suspended;
    /**
     * setOverlay ignores transitions unless this is set; the out-of-memory handler in run clears
     * it.
     */
    public boolean canDraw;
    private boolean hasOverlay;
    /**
     * Title gradient of width by titleHeight pixels; null when caching is off, and paintTitle then
     * fills a flat color.
     */
    private Image backBuffer;
    private boolean cachingEnabled;    
    private String title;
    /**
     * Comes from measuring a placeholder title in init, so the bar height does not follow the real
     * title text.
     */
    private int titleHeight; 
    private UIView titleBar;
    private WrappedTextItem titleForm;    
    /**
     * Left button height plus two, leaving a one-pixel margin above and below the buttons.
     */
    private int softkeysHeight;    
    /**
     * Current soft-key labels, kept so sizeChanged can put them back on the rebuilt buttons.
     */
    private String lsk;
    private String rsk;
    private UIView softkeys;
    public Button leftKey;
    public Button rightKey;
    public Button adButton;
    public int height;
    public int width;    
    /**
     * 0 when the screen is taller than wide, otherwise 2, so a square screen counts as 2.
     */
    public int orientation;
    /**
     * The modal dialog. While screenShown is set, it is drawn over dimmed tiles and takes all key
     * and pointer input.
     */
    private AlertDialog currentScreen;
    public boolean screenShown;
    /**
     * The spinner layer; it is painted instead of the dialog and locks input while shown.
     */
    private boolean progressShown;
    private AnimatedImageItem progressDialog;
    private boolean loadingShown;
    private ProgressBar loadingBar;
    private boolean menuShown;
    private MenuCommand[] menuItems;
    /**
     * Labels that were on the soft keys before openMenu replaced them with Select and Cancel;
     * every path that closes the menu by user action restores them.
     */
    private String prevLsk;
    private String prevRsk;    
    private VerticalScrollView menu;      
    /**
     * Turns mapKey's translation of numeric and theme keys on or off.
     */
    public boolean keyMapping;
    /**
     * Lets only one key be active at a time: a second press is ignored until a release clears
     * this.
     */
    private boolean keyDown;
    
    /**
     * Press times of the soft keys; run marks a long press once a key has been held 2000 ms with
     * no menu or dialog open.
     */
    private long leftKeyDownTime;
    private boolean leftKeyDown;    
    private long rightKeyDownTime;
    private boolean rightKeyDown;
    private boolean leftLongPress;
    private boolean rightLongPress;
    /**
     * Pairs pointer presses with releases so a release without a recorded press is ignored.
     */
    private boolean pointerDown;
    /**
     * Set when a press lands outside the open menu; a release that the menu also does not take
     * then closes it.
     */
    private boolean menuClickedOutside;
    public static boolean debugMode;
    /**
     * Upper bound on the debug message list; starts at 50, and init recomputes it from the font
     * when debugMode is on.
     */
    private int maxLines;
    private int linespace;
    private Vector messages;   

    /**
     * Ads are polled once timer - lastAdTime reaches 120000 ms. Starting from 0 makes the first
     * poll happen on the first frame with ads enabled and the network idle.
     */
    private long lastAdTime;
    /**
     * Turns ad polling on; onData also ignores banner replies while it is false. onAdLoaded sets
     * it and hideAd clears it.
     */
    private boolean adEnabled;
    /**
     * While set, the banner is painted above the soft keys and getClipArea loses the banner's
     * height.
     */
    private boolean adVisible;
    /**
     * Picks sendBannerStats for the first ad request and fetchPremiumBanner afterwards; cleared
     * after the first banner reply is handled.
     */
    public boolean firstAdRequest;
    private TwoPartItem adBanner;
    /**
     * Marks a change in banner height or visibility; onAdLoaded consumes it by refreshing all
     * stacked screens.
     */
    private boolean adChanged;    

    /**
     * Singleton built by getInstance(). Its refresh thread starts here but stays suspended until
     * resume() clears the flag.
     */
    private GameScreen() {
        ready = false;
        display = null;
        overlay = null;
        canDraw = false;
        cachingEnabled = true;
        title = "";
        orientation = 0;
        currentScreen = null;
        screenShown = false;
        keyMapping = true;
        keyDown = false;
        leftKeyDownTime = 0;
        leftKeyDown = false;
        rightKeyDownTime = 0;
        rightKeyDown = false;
        leftLongPress = false;
        rightLongPress = false;
        pointerDown = false;
        menuClickedOutside = false;
        maxLines = 50;
        linespace = 1;
        messages = new Vector(); 
        lastAdTime = 0;
        adEnabled = false;
        adVisible = false;
        firstAdRequest = true;
        adChanged = false;

        // показываем экран на весь экран
        setFullScreenMode(true);

        // измеряем экранчик
        int h = super.getHeight();
        int w = super.getWidth();
        // The size is read after full-screen mode is switched on, so it covers the whole display.
        // For example, 240x320 gives orientation 0 and 320x240 gives 2.
        if (h > w) { orientation = 0; }
        else { orientation = 2; }
        height = h;
        width = w;                

        // запускаем поток обновления
        stopRequested = false;
        // The thread is already running but idles in its suspended branch, and paint stays blank,
        // until resume is called.
        suspended = true;
        animationThread = new Thread(this);
        animationThread.start();
    }
    
    /**
     * Builds the title bar, soft keys, spinner and ad layout for the current screen size. It is
     * called at startup and again by sizeChanged after a rotation. Any exception is logged and
     * swallowed, so a failure partway leaves only the widgets built before it.
     */
    public final void init() {
        try {
            Log.info("M2CScreen.init");

            // загружаем глобальный набор иконок
            Icons.init();
            Icons.release();

            // измеряем экранчик
            int h = super.getHeight();
            // The size is measured again because after a rotation it differs from what the
            // constructor saw.
            int w = super.getWidth();
            if (h > w) { orientation = 0; }
            else { orientation = 2; }
            height = h;
            width = w;            

            // считаем размеры заголовка
            titleForm = new WrappedTextItem(0, 0, width, 0);
            // A placeholder text, limited to two lines, is measured here to fix titleHeight; the
            // real title is put in afterwards by setTitle.
            titleForm.text = "TITLE";
            titleForm.font = Theme.getInstance().titleFont;
            titleForm.color = 0xffffff;
            titleForm.align = 1;
            titleForm.maxLines = 2;
            titleForm.updateHeight();
            titleForm.layoutLines();
            titleHeight = titleForm.height;

            // создаем заголовок экрана
            titleBar = new UIView(0, 0, width, titleHeight);
            // The title text lives inside titleBar, which paintTitle draws on top of the gradient.
            titleBar.addChild(titleForm);
            setTitle(title);

            // создаем софт-клавиши
            int bw = (width / 2) - 2;
            // Each soft key gets half the width minus two. For example, width 240 gives 118, so
            // the left key sits at x=1 and the right key at 240-1-118=121.
            leftKey = new Button(0, 0, bw, 0, 0);
            leftKey.label.text = "LSK";
            leftKey.listener = this;
            leftKey.id = 23;
            leftKey.layout();
            leftKey.refreshStyle();
            rightKey = new Button(0, 0, bw, 0, 0);
            rightKey.label.text = "RSK";
            rightKey.listener = this;
            rightKey.id = 24;
            rightKey.layout();
            rightKey.refreshStyle();
            
            softkeysHeight = leftKey.height + 2;
            
            // создаём кнопки
            softkeys = new UIView(0, height - softkeysHeight, width, softkeysHeight);
            // The bar is anchored at the bottom of the screen, at height - softkeysHeight.
            softkeys.backgroundColor = 0xffffff;

            leftKey.setLocation(1, 1);
            rightKey.setLocation((softkeys.width - 1 - rightKey.width), 1);            
            
            softkeys.addChild(leftKey);
            softkeys.addChild(rightKey);

            // инициализируем компоненты
            softkeys.onInit();

            // устанавливаем лейблы
            setLabels(lsk, rsk);

            // создаем иконку-анимацию для загрузки
            progressDialog = new AnimatedImageItem(new FrameAnimation(
                Image.createImage(Icons.getIcon(Icons.LOADING, true)), 32, 32));
            // A spinner with 32x32 frames, centered on the screen.
            progressDialog.setPosition(width / 2 - progressDialog.width / 2,
                height / 2 - progressDialog.height / 2);           
           
            // An existing banner is re-measured for the new width and placed directly above the
            // soft-key bar.
            if (adBanner != null) {
                adBanner.setSize(width, 0);
                adBanner.first.font = Theme.getInstance().font;
                adBanner.measure();
                adBanner.updateStyle();
                adBanner.setPosition(0, height - softkeysHeight - adBanner.height);
            }
            // Chooses between the two-button bar and the three-button bar with an ad button.
            updateAdLayout();
            
            // The debug log line limit depends on the screen height and the font, so it is
            // recomputed here.
            if (debugMode) { updateMaxLines(); }
            // The gradient is rebuilt for the new width and titleHeight, which is why this comes
            // last.
            setCacheEnabled(cachingEnabled);
            
        } catch (Exception err) {
            Log.error("screen init error: ", err);
        }
    }  

    public final void sizeChanged(int w, int h) {
        Log.info("sizeChanged");
        if (!ready) {
            super.sizeChanged(w, h);
            return;
        } 
        try {
            // обрабатываем изменение размера во время работы приложения
            super.sizeChanged(w, h);

            // определяем текущую ориентацию
            int curOrientation = orientation;
            // Only a change between portrait and landscape triggers a rebuild; a size change that
            // keeps the orientation returns early.
            int newOrientation;
            if (h > w) { newOrientation = 0; }
            else { newOrientation = 2; }
            Log.info("newOrientation: " + newOrientation + "\tlastOrientation: " + curOrientation);
            if (newOrientation == curOrientation) { return; }

            // переинитим заново
            String oldTitle = title;
            // While the menu is open, the visible labels are Select and Cancel, so the labels
            // saved before the menu are kept instead.
            String newLsk = lsk;
            String newRsk = rsk;
            if (menuShown) {
                newLsk = prevLsk;
                newRsk = prevRsk;
            }
            // init replaces the title, soft keys and spinner, so the state saved above is applied
            // to the new widgets below.
            init();

            // восстанавливаем данные
            ScreenStack.setOrientation(orientation);

            setTitle(oldTitle);
            setLabels(newLsk, newRsk);
            // The dialog is rebuilt at the new size. A captcha dialog keeps its id, URL, image,
            // listener and typed code. Other dialogs are rebuilt from message, style, id and
            // listener, which are read from the old dialog before showNewScreen clears it.
            if (screenShown && currentScreen != null) {
                if (currentScreen instanceof CaptchaDialog) {
                    CaptchaDialog old = (CaptchaDialog)currentScreen;
                    CaptchaDialog d = new CaptchaDialog(
                        old.captchaId, old.captchaUrl, old.captchaImageView.image, old.listener);
                    d.setCode(old.code);
                    showScreen(d);
                } else {
                    showNewScreen(
                        currentScreen.message,
                        currentScreen.style, 
                        currentScreen.id,
                        currentScreen.listener);
                }                
            }  
            // init created a new spinner; progressShown is still true, so setProgressVisible would
            // do nothing, and the animation is started directly.
            if (progressShown) { progressDialog.start(); }   
            // Hiding and showing again rebuilds the loading bar at the new width and height.
            if (loadingShown) {
                hideLoading();
                showLoading();
            }
            // The menu is closed rather than laid out again; the labels restored above are already
            // the ones from before the menu.
            if (menuShown) { closeMenu(); }            

        } catch (Exception err) {
            Log.error("size changed error: ", err);
        }
    }    
    
    /**
     * Lazily creates the single screen; the first call also starts its refresh thread.
     */
    public static final GameScreen getInstance(){
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * Releases any previous dialog and hides the spinner, because the spinner would otherwise be
     * painted instead of the new dialog and keep input locked.
     */
    public final void showScreen(AlertDialog screen) {
        if (screenShown) { clearScreen(); }
        if (progressShown) { setProgressVisible(false); }
        currentScreen = screen;
        screenShown = true;
    } 
    
    /**
     * Same replacement as showScreen, but builds a plain dialog and returns it so the caller can
     * adjust it; the shorter overload passes id -1.
     */
    public final AlertDialog showNewScreen(String message, int style, int id, 
                                     ItemListener l) {
        if (screenShown) { clearScreen(); }
        if (progressShown) { setProgressVisible(false); }

        currentScreen = new AlertDialog(message, style, l);
        currentScreen.id = id;

        screenShown = true;
        return currentScreen;
    }
    public final AlertDialog showNewScreen(String message, int style, ItemListener l) {
        return showNewScreen(message, style, -1, l);
    }    

    public final void clearScreen() {
        // Needs a current dialog; callers check screenShown first. The flag drops first, so the
        // frame loop never updates a dialog that is already gone.
        screenShown = false;
        currentScreen.releaseChildren();
        currentScreen = null;
        System.gc();
    }

    public final void setLabels(String left, String right) {
        lsk = left;
        rsk = right;
        leftKey.setText(left);
        rightKey.setText(right);
    }

    public final void setTitle(String text) {
        if (text == null) { text = ""; }
        title = text;
        titleForm.setText(title);
    }

    /**
     * Returns {x, y, width, height} of the content area between the title, the soft keys and a
     * visible banner, with a one-pixel margin. For example, 240x320 with a title of 30 and soft
     * keys of 24 gives {1, 31, 238, 264}.
     */
    public final int[] getClipArea() {
        int[] clipArea = new int[4];
        clipArea[0] = 1;
        clipArea[1] = titleHeight + 1;
        clipArea[2] = width - 2;
        clipArea[3] = height - titleHeight - softkeysHeight - 2;
        clipArea[3] -= adVisible ? adBanner.height : 0;
        return clipArea;
    }

    public final void showNotify(){
    }
    
    public final void hideNotify(){
    }    

    /**
     * With all set, the whole frame is drawn through paint, which draws nothing while suspended.
     * Otherwise only the background and display children of the content area are drawn, translated
     * so the clip corner lands at 0,0.
     */
    public final Image captureScreen(boolean all) {

        // получим буфер изображения
        Image captureBuffer;

        // захват экрана
        if (all) {
            captureBuffer = Image.createImage(width, height);
            paint(captureBuffer.getGraphics());
        }

        // захват текущего экрана
        else {
            // If display is null, the content-sized image is returned without any drawing on it.
            int[] clip = getClipArea();
            captureBuffer = Image.createImage(clip[2], clip[3]);
            Graphics g = captureBuffer.getGraphics();
            if (display != null) {
                g.translate(-clip[0], -clip[1]);
                paintBackground(g);
                display.paintChildren(g);
            }
        }

        return captureBuffer;
    }

    /**
     * Draws the given container's children into an image the size of the content area, using the
     * same translation as captureScreen.
     */
    public final Image captureDisplay(ComponentContainer container) {
        int[] clip = getClipArea();
        Image captureBuffer = Image.createImage(clip[2], clip[3]);
        Graphics g = captureBuffer.getGraphics();
        if (container != null) {
            g.translate(-clip[0], -clip[1]);
            paintBackground(g);
            container.paintChildren(g);
        }        
        return captureBuffer;
    }
    
    /**
     * Requests are dropped while canDraw is false, for example after the run loop recovered from
     * running out of memory.
     */
    public final void setOverlay(SlideTransition trans) {

        // если можно рисовать в принципе
        if (canDraw) {
            overlay = trans;
            hasOverlay = true;
        }

    }

    /**
     * Expects an overlay to be present. run calls it when the transition finishes, and the
     * out-of-memory handler calls it only when hasOverlay is set.
     */
    public final void clearOverlay() {
        hasOverlay = false;
        overlay.dispose();
        overlay = null;
        System.gc();
    }
    
    /**
     * Отрисовка приложения
     */
    public final void paint(Graphics g) {

        // A suspended screen paints nothing, which also leaves captureScreen's image blank.
        if (suspended) return;
        // Layers are drawn in a fixed order, each over the previous: background, overlay or
        // container, title, banner, menu, soft keys, spinner or dialog, loading bar, debug log.
        // Any Throwable is caught and logged.
        try {

            // фон экрана
            paintBackground(g);

            // изображение
            if (hasOverlay) {
                overlay.paint(g);
            } else if (display != null) {
                display.paintChildren(g);
            }            

            // заголовок экрана
            paintTitle(g);

            // реклама
            if (adVisible && adBanner != null) {
                adBanner.paint(g);
            }

            // меню
            paintMenu(g);

            // софт-клавиши
            paintSoftKeys(g);

            // прогрессбар
            if (progressShown) {
                // The spinner wins over a dialog; both cannot be painted in the same frame.
                paintProgress(g);
            } else if (screenShown) {
                paintScreen(g);
            }

            // лоадер
            if (loadingShown) { loadingBar.paint(g); }

            // отладка
            if (debugMode) {

                // выставляем рамки рисования
                g.setClip(0, 0, width, height);
                // Debug mode dims the whole frame and writes the buffered messages in green, top
                // down, one font height plus linespace apart.
                TileImages.drawDimTiles(g, 0, 0, width, height);

                // рисуем отладочные сообщения
                int my = 0;
                FontWrapper f = Theme.getInstance().font;
                int fh = f.getHeight2();
                g.setColor(0x00ff00);
                for (int i = 0; i < messages.size(); ++i) {
                    f.drawString(g, (String)messages.elementAt(i), 0, my, Graphics.TOP | Graphics.LEFT);
                    my += fh + linespace;
                }
            }

        } catch (Throwable err) {
            Log.error("M2CScreen.paint exception: ", err);
        }

    }

    private void paintScreen(Graphics g){
        TileImages.drawDimTiles(g, 0, 0, width, height);          
        currentScreen.paint(g);
    }

    /**
     * Draws one horizontal line per row, using the h colors that TileImages.createGradient returns
     * between the two fixed blues.
     */
    public final Image createGradient(int w, int h) {
        Image img = Image.createImage(w,h);
        Graphics g = img.getGraphics();
        int[] colors = TileImages.createGradient(0x446f97,0x154572,h);
        for (int i = 0; i < h; ++i) {
            g.setColor(colors[i]);
            g.drawLine(0,i,w,i);
        }             
        return img;
    }

    private void paintBackground(Graphics g) {
        // White fills the area from the bottom of the title down to the top of the soft keys,
        // including the place of the banner.
        g.setColor(0xffffff);
        g.fillRect(0, titleHeight, width, height - titleHeight - softkeysHeight);
    }
    /**
     * Turning caching on builds a gradient of width by titleHeight pixels, so titleHeight must
     * already be measured; turning it off drops the image and asks for garbage collection.
     */
    public final void setCacheEnabled(boolean enabled) {
        cachingEnabled = enabled;
        if (!cachingEnabled) {
            backBuffer = null;
            System.gc();
        } else {
            backBuffer = createGradient(width,titleHeight);
        }
    }
    private void paintTitle(Graphics g) {
        // сохраним рамки рисования
        int cx = g.getClipX();
        // The clip is saved because clipRect can only narrow it; restoring it afterwards lets
        // later layers draw outside the title.
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        // ограничиваем рисование заголовком
        g.clipRect(0, 0, width, titleHeight);                

        // рисуем фон заголовка
        if (backBuffer != null) {
            // The cached gradient is used when present; otherwise the bar gets a flat color.
            g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0x5a7fa6);
            g.fillRect(0,0,width,titleHeight);
        }        
        
        // заголовок
        titleBar.paint(g);

        // возвращаем рамки рисования обратно
        g.setClip(cx, cy, cw, ch);
    }

    private void paintSoftKeys(Graphics g) {
        // рисуем кнопки
        softkeys.paint(g);
    }

    private void paintProgress(Graphics g) {
        
        TileImages.drawDimTiles(g, 0, 0, width, height);

        // рисуем диалог
        progressDialog.paint(g);        
    }

    /**
     * px and py position the menu relative to the content area; a negative value centers it on
     * that axis.
     */
    public final void openMenu(int px, int py) {
        if (screenShown) { return; }
        // The display must be a SelectionListener, because the chosen command is handed to its
        // onAction.
        if (display == null || !(display instanceof SelectionListener) ||
            display.getCommands() == null) { return; }
        layoutMenu(px, py);
        prevLsk = lsk;
        prevRsk = rsk;
        setLabels(Localizer.translate("Select"),
                  Localizer.translate("Cancel"));
        menuShown = true;
    }

    /**
     * Lays the commands out as a scrolling list whose width is the widest item capped at half the
     * screen, and whose height is their sum capped at two thirds of the screen minus the soft
     * keys. Each item reports clicks to this screen's accept.
     */
    private void layoutMenu(int px, int py) {
        menuItems = display.getCommands();
        int mw = 0;
        int mh = 0;
        MenuCommand defButton = null;
        for (int i = 0; i < menuItems.length; ++i) {
            mh += menuItems[i].height;
            mw = Math.max(mw, menuItems[i].width);
            menuItems[i].listener = this;
            if (i == 0 && !Theme.getInstance().adInline) { defButton = menuItems[i]; }
        }
        // For example, on a 240x320 screen with soft keys of 24, the width cap is 120 and the
        // height cap is 213-24=189.
        mw = Math.min(mw, width / 2);
        mh = Math.min(mh, 2 * height / 3 - softkeysHeight);
        // масштабируем
        for (int i = 0; i < menuItems.length; ++i) {
            menuItems[i].setSize(mw, menuItems[i].height);
            menuItems[i].updateStyle();
        }
        // определяем позицию
        int my = (height - softkeysHeight) / 2 - mh / 2;
        // With no position given, the menu is centered in the area above the soft keys.
        int mx = (width - mw) / 2;
        // может задан параметр
        if (py >= 0 && py <= height - softkeysHeight) {
            // py is measured from the bottom of the title. For example, py=250 with a title of 30,
            // mh=100, height 320 and soft keys of 24 gives my=280, which is then pulled up to
            // 296-100-1=195 so the menu clears the soft keys.
            my = py + titleHeight;
            if (my + mh + 1 > height - softkeysHeight) {
                my = height - softkeysHeight - mh - 1;
            }
            if (my < titleHeight) { my = titleHeight; }
        }
        int[] clip = getClipArea();
        // px is measured from the content area's left edge and is clamped so the menu stays inside
        // it.
        if (px >= 0 && px <= clip[2]) {
            mx = px + clip[0];
            if (mx + mw > clip[0] + clip[2]) {
                mx = clip[0] + clip[2] - mw - 1;
            }
            if (mx < clip[0]) { mx = clip[0]; }
        }
        // создаем меню
        menu = new VerticalScrollView(mx, my, mw, mh, 0 ,menuItems);
        menu.backgroundColor = 0xffffff;
        // The first command gets focus, except when the theme puts ads inline.
        if (defButton != null) {
            menu.requestFocus(defButton);
        }
    }

    /**
     * Does not restore the soft-key labels; each caller that needs this does it before the call.
     */
    private void closeMenu() {
        menuItems = null;
        if (menu != null) { menu.releaseChildren(); menu = null; }
        menuShown = false;
    }

    /**
     * Dims everything except the soft keys, so the Select and Cancel labels stay readable, then
     * draws a double frame. The clip is widened by one pixel because drawRect covers width plus
     * one.
     */
    private void paintMenu(Graphics g) {
        if (!menuShown) { return; }

        // берем данные меню
        int mx = menu.x;
        int my = menu.y;
        int mw = menu.width;
        int mh = menu.height;

        // рисуем полупрозрачный шаблон
        TileImages.drawDimTiles(g, 0, 0, width, height - softkeysHeight);

        // рисуем компоненты меню
        menu.paint(g);

        // рисуем рамку
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(mx, my, mw + 1, mh + 1);
        g.setColor(0x1d4088);
        g.drawRect(mx, my, mw, mh);
        g.drawRect(mx + 1, my + 1, mw - 2, mh - 2);
        g.setClip(cx, cy, cw, ch);
    }
    
    /**
     * Поток перерисовки системы
     */
    public final void run() {

        // Each pass updates the animations and then sleeps what is left of a 30 ms frame. For
        // example, a pass that took 12 ms sleeps 18 ms; one that took 30 ms or more does not
        // sleep.
        long timer;
        final long framerate = 30;
        do {

            try {

                // обновляем состояние таймера
                timer = System.currentTimeMillis();

                // ничего не делать если поток приостановлен
                if (suspended) {
                    try { Thread.sleep(1000); }
                    catch (InterruptedException err) { }
                }

                // рисуем приложение
                else {

                    // обновляем рекламу
                    if (adEnabled && timer - lastAdTime >= 120000) {
                        // Ads are requested only when the network thread is idle. lastAdTime is
                        // updated before the request, so a failed request waits for the next
                        // two-minute window.
                        if (NetworkThread.getInstance().isIdle()) {
                            lastAdTime = timer;
                            requestAd();
                        }
                    }

                    // анимация прогрессдиалога
                    if (progressShown) { progressDialog.tick(); }

                    // обновляем состояние слайд-перехода
                    if (hasOverlay) {
                        overlay.update();
                        if (!overlay.isActive()) { clearOverlay(); }
                    }

                    // обновляем список предметов
                    if (display != null) {
                        display.refreshChildren();
                    }

                    // обновляем состояние диалога
                    if (screenShown) {
                        currentScreen.show();
                    }

                    // обновляем состояние меню
                    if (menuShown) { menu.show(); }

                    // отслеживаем долгое удержание клавиш
                    if (leftKeyDown && !leftLongPress && !menuShown && !screenShown &&
                        timer - leftKeyDownTime >= 2000) {
                        // Long presses are detected here, because key and pointer events arrive
                        // only at press and release. The flag makes the matching release act
                        // differently.
                        leftLongPress = true;
                    }
                    if (rightKeyDown && !rightLongPress && !menuShown && !screenShown &&
                        timer - rightKeyDownTime >= 2000) {
                        rightLongPress = true;
                    }

                    // перерисовываем экран
                    repaint();

                    // выбираем частоту обновления
                    timer = System.currentTimeMillis() - timer;
                    if (timer < framerate) {
                        try { Thread.sleep(framerate - timer); }
                        catch (InterruptedException err){
                            Log.error("Interrupted inside animation thread.", err);
                        }
                    }
                }

            } catch (OutOfMemoryError err) {

                // падение из-за нехватки памяти
                if (hasOverlay) { clearOverlay(); }
                // After running out of memory, the loop drops the overlay, blocks new overlays,
                // drops the title gradient, reloads the icons and asks for garbage collection,
                // then keeps running.
                canDraw = false;
                setCacheEnabled(false);                
                Icons.release();
                Icons.init();                
                Runtime.getRuntime().gc();
                    
                Log.error("M2cScreen.run out of memory", err);

            }catch (Throwable t){
                // Any other error is logged and the loop continues with the next frame.
                Runtime.getRuntime().gc();
                Log.error("M2cScreen.run exception",t);
            }
            
        } while (!stopRequested);

    }    

    /**
     * Приостановка приложения
     */
    public final void pause() {
        suspended = true;
    }
    
    /**
     * Остановка системы
     */
    public final void destroy() {
        // The loop ends after its current pass. Clearing instance makes getInstance create a new
        // screen and thread.
        suspended = false;
        stopRequested = true;
        animationThread = null;
        instance = null;
    }

    /**
     * Возобновление приложения
     */
    public final void resume() {
        suspended = false;
    }

    private MenuCommand getSelectedMenuItem() {
        if (menu != null) {
            return (MenuCommand) menu.getFocusedItem();
        } else {
            return null;
        }
    }
    /**
     * Translates keypad digits and the theme's alternate codes into the negative codes this class
     * tests: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft and -7 right soft. The first
     * matching branch wins. For example, KEY_NUM2 becomes -1, and KEY_NUM0 is never translated.
     */
    public final int mapKey(int keyCode) {
        if (!keyMapping) { return keyCode; }
        if (keyCode == Canvas.KEY_NUM2 || keyCode == Theme.altUp) {
            keyCode = -1;
        } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Theme.altDown) {
            keyCode = -2;
        } else if (keyCode == Canvas.KEY_NUM6 || keyCode == Theme.altRight) {
            keyCode = -4;
        } else if (keyCode == Canvas.KEY_NUM4 || keyCode == Theme.altLeft) {
            keyCode = -3;
        } else if (keyCode == Canvas.KEY_NUM5 || keyCode == Theme.altFire) {
            keyCode = -5;
        } else if (keyCode == Canvas.KEY_NUM1 || keyCode == Theme.altLeftSoft) {
            keyCode = -6;
        } else if (keyCode == Canvas.KEY_NUM3 || keyCode == Theme.altRightSoft) {
            keyCode = -7;
        } else if (keyCode == Theme.altStar) {
            keyCode = Canvas.KEY_STAR;
        } else if (keyCode == Theme.altHash) {
            keyCode = Canvas.KEY_POUND;
        }
        return keyCode;
    }

    /**
     * Нажатие кнопки
     */
    public final void keyPressed(int keyCode) {

        // Routes a press: the dialog takes it if shown, soft keys only start their press timer,
        // fire or navigation goes to an open menu, and key 0 highlights the banner. Anything else
        // reaches the container only when no menu is open.
        try {

            if(inputLocked) { return; }

            // защитим от залипания
            if (keyDown) { return; }

            // защитим от негераторной кнопки
            keyDown = true;

            // стандартная обработка клавиш
            keyCode = mapKey(keyCode);
            // Once a dialog is shown, it takes all presses, including the soft keys.
            if(screenShown){
                currentScreen.onKeyReleased(keyCode);
                return;
            }
            // A soft-key press only highlights the button and starts its long-press timer; its
            // action happens on release.
            if (keyCode == -6) {
                leftKey.setPressed(true);
                leftKeyDown = true;
                leftKeyDownTime = System.currentTimeMillis();
                return;
            } else if (keyCode == -7) {
                rightKey.setPressed(true);
                rightKeyDown = true;
                rightKeyDownTime = System.currentTimeMillis();
                return;
            }
            switch (keyCode) {

                // управление навигацией по меню
                case -1:
                case -2:
                    if (menuShown) {
                        menu.onKeyReleased(keyCode);
                        return;
                    }
                    break;

                // With the menu open, fire only highlights the focused command; keyReleased runs
                // it.
                case -5:
                    if (menuShown) { // подсвечиваем меню
                        MenuCommand item = getSelectedMenuItem();
                        if (item != null) { item.setPressed(true); }
                        return;
                    }
                    break;
            }
            // Key 0 belongs to the visible banner, whose text starts with "0: ".
            if (keyCode == Canvas.KEY_NUM0 && adVisible && adBanner != null) {
                adBanner.setPressed(true);
                return;
            }

            // передаем действие контейнеру
            if (display == null || menuShown) { return; }
            display.onKeyReleased(keyCode);
        } catch (Throwable err) {
            Log.error("M2CScreen.keyPressed exception:", err);
        }

    }

    /**
     * Отпускание кнопки
     */
    public final void keyReleased(int keyCode) {

        // A release is handled only after a recorded press, so one press and one release always
        // come as a pair.
        try {

            if(inputLocked) { return; }

            // пропускаем только после нажатия
            if (!keyDown) return;
            keyDown = false;

            // стандартная обработка клавиш
            keyCode = mapKey(keyCode);
            if(screenShown){
                currentScreen.onKeyPressed(keyCode);
                return;
            }

            if (keyCode == -6) {
                leftKey.setPressed(false);
                leftKeyDown = false;
                // The release that ends a long left press is swallowed, so it does not also act as
                // a normal left soft key.
                if (leftLongPress) {
                    leftLongPress = false;
                    return;
                }
            } if (keyCode == -7) {
                rightKey.setPressed(false);
                rightKeyDown = false;
                // Holding the right soft key for two seconds goes back instead of acting as a
                // normal right key.
                if (rightLongPress) {
                    rightLongPress = false;
                    goBack(); return;
                }
            }
            // With the menu open, the right soft key cancels it, the left soft key or fire runs
            // the focused command, and up or down moves the focus. Before the listener runs, the
            // labels from before the menu are put back.
            if (menuShown) {
                switch (keyCode) {

                    // отмена меню
                    case -7:
                        setLabels(prevLsk, prevRsk); closeMenu();
                        return;

                    // действие меню
                    case -6:
                    case -5: {
                        MenuCommand item = getSelectedMenuItem();
                        if (item != null) {
                            SelectionListener sl = ((SelectionListener) display);
                            setLabels(prevLsk, prevRsk);
                            sl.onAction(item); closeMenu();
                        }
                        return;
                    }

                    // управление навигацией по меню
                    case -2:
                    case -1:
                        menu.onKeyPressed(keyCode);
                        return;
                }
            }
            // Releasing key 0 on a visible banner opens the ad screen.
            if (keyCode == Canvas.KEY_NUM0 && adVisible && adBanner != null) {
                adBanner.setPressed(false);
                openAdScreen();
                return;
            }

            // передаем действие контейнеру
            if (display == null) return;
            // Without a menu, even the soft-key codes -6 and -7 reach the container here.
            display.onKeyPressed(keyCode);
        } catch (Throwable err) {
            Log.error("M2CScreen.keyReleased exception:", err);
        }

    }
    /**
     * Нажатие на экран
     */
    public final void pointerPressed(int x, int y) {

        // Pointer input follows the same order as keys: dialog, soft keys, menu, container. Only
        // one pointer press is tracked at a time.
        try {

            if(inputLocked) { return; }

            // пропускаем только после нажатия
            if (pointerDown) { return; }
            pointerDown = true;

            // if screen
            if(screenShown){
                currentScreen.onPointerPressed(x, y);
                return;
            }

            // нажата кнопка на софт-клавиатуре
            if (softkeys.onPointerPressed(x, y)) {
                // A touched soft key starts the same long-press timer as its hardware key.
                if(leftKey.pressed){
                    leftKeyDown = true;
                    leftKeyDownTime = System.currentTimeMillis();
                }else if(rightKey.pressed){
                    rightKeyDown = true;
                    rightKeyDownTime = System.currentTimeMillis();
                }
                return;
            }

            // реакция на меню
            if (menuShown) {
                // A press outside the menu is remembered; the release decides whether the menu
                // closes.
                if (!menu.onPointerPressed(x, y)) {
                    menuClickedOutside = true;
                }
                return;
            }

            // передаем действие контейнеру
            if (display == null) return;
            display.onPointerPressed(x, y);

        } catch (Throwable err) {
            Log.error("M2CScreen.pointerPressed exception:", err);
        }

    }

    /**
     * Отпускание кнопки
     */
    public final void pointerReleased(int x, int y) {

        try {

            if(inputLocked) { return; }

            // пропускаем только после нажатия
            if (!pointerDown) return;
            pointerDown = false;

            // if screen
            if(screenShown){
                currentScreen.onPointerReleased(x, y);
                return;
            }

            // нажатие на кнопку клавиатуры
            softkeys.onPointerReleased(x, y);
            // Clears the long-press state left by a touch on a soft key, whichever branch consumed
            // it.
            if (leftLongPress || rightLongPress) {
                rightLongPress = false;
                leftKeyDown = false;
                leftLongPress = false;
                rightKeyDown = false;                
            }
            // обработка нажатия алерт слоя
            if (menuShown) {
                // The menu closes only when both the press and the release fell outside it; the
                // outside mark is reset in either case.
                if (!menu.onPointerReleased(x, y)) {
                    if (menuClickedOutside) {
                        setLabels(prevLsk, prevRsk);
                        closeMenu();
                    }
                    menuClickedOutside = false;
                }
                return;
            }

            // передаем действие контейнеру
            if (display == null) return;
            display.onPointerReleased(x, y);
        } catch (Throwable err) {
            Log.error("M2CScreen.pointerReleased exception:", err);
        }

    }

    /**
     * Тачпад
     */
    public final void pointerDragged(int x, int y) {

        try {

            if(inputLocked) { return; }

            // if screen
            if(screenShown){
                currentScreen.onPointerDragged(x, y);
                return;
            }

            // перемещение на клавиатуре
            if (!softkeys.onPointerDragged(x, y)) { 
                // Dragging off the soft keys cancels their held state, so no long press is
                // detected.
                if(leftKeyDown||rightKeyDown){
                    leftKeyDown =false;
                    rightKeyDown=false;
                }
            }

            // Drag events are not paired with pointerDown, so they are routed even without a
            // recorded press.
            if (menuShown) { menu.onPointerDragged(x, y); return; }

            // передаем действие контейнеру
            if (display == null) return;
            display.onPointerDragged(x, y);
        } catch (Throwable err) {
            Log.error("M2CScreen.pointerDragged exception:", err);
        }

    }

    public final void goBack() {
        ScreenStack.popTo(ScreenStack.top,true);
    }
    /**
     * Returns true for every command. Ids 23 and 24 replay the soft keys, ids of 1024 and up are
     * menu commands, and 256 is the ad button.
     */
    public final boolean accept(ListItem command) {
        Log.info("componentAction: "+command);

        // стандартная обработка
            if (command.id == 23) {
                // The soft key buttons (id 23 and 24, set in init) replay a full press and
                // release, so taps take the same path as hardware keys, including the menu
                // handling. This is skipped while another key is held down.
                keyPressed(-6);
                keyReleased(-6);
            } else if (command.id == 24) {
                keyPressed(-7);
                keyReleased(-7);
            } else if (command.id >= 1024) { // выбор пункта меню
                
                // Same as choosing the command by key: restore the labels, hand the command to the
                // display's onAction, then close the menu.
                MenuCommand item = (MenuCommand)command;
                if (item != null) {
                    SelectionListener sl = ((SelectionListener) display);
                    setLabels(prevLsk, prevRsk);
                    sl.onAction(item); closeMenu();
                }
            } else if (command.id == 256) { // реклама
                openAdScreen();
            }

        return true;
}

    /**
     * Only one loading bar exists at a time; a second call replaces the first.
     */
    public final void showLoading() {

        // если уже есть
        if (loadingShown) {
            hideLoading();
        }

        // отобразим лоадер
        loadingShown = true;
        // The bar has a 16-pixel margin on each side, is 14 pixels high, and sits 32 pixels below
        // the middle of the screen.
        loadingBar = new ProgressBar(
            16, height / 2 + 32,
            width - 32,
            14, 1);
        loadingBar.loadImage();
    }

    public final void hideLoading() {

        // если уже спрятан
        if (!loadingShown) {
            return;
        }

        // спрячем лоадер
        loadingShown = false;
        loadingBar.dispose();
        loadingBar = null;        
    }

    /**
     * Fractions outside 0..1 are ignored. For example, 1.5 leaves the bar where it was.
     */
    public final void setLoadingProgress(double percent) {
        if (loadingShown && percent >= 0.0 && percent <= 1.0) { loadingBar.fraction = percent; }
    }

    public final void setProgressVisible(boolean visible) {
        // Repeating the current state does nothing, so start and stop are never called twice in a
        // row.
        if (progressShown == visible) { return; }

        // установим параметры
        progressShown = visible;
        if (progressShown) {
            // Showing the spinner closes any menu, restoring the labels first if it was open, and
            // locks input until it is hidden.
            if (menuShown) { setLabels(prevLsk, prevRsk); }
            closeMenu();
            inputLocked = true;
            progressDialog.start();
        } else {
            inputLocked = false;
            progressDialog.stop();
        }
    }

    /**
     * Counts the lines that fit on the screen. For example, height 320, font height 15 and
     * linespace 1 give 321/16 = 20.
     */
    private void updateMaxLines() {
        maxLines = (height + linespace) / (Theme.getInstance().font.getHeight2() + linespace);
    }

    public final void write(String message) {
        // Messages are wrapped to the screen width and buffered whether or not debugMode is on;
        // the oldest lines are dropped beyond maxLines.
        if (message == null) { return; }

        // разобъем на строчки
        String[] lines = TextUtils.wrapLines(message, Theme.getInstance().font, width);

        // добавляем строчки
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                messages.addElement(lines[i]);
            }
            while (messages.size() > maxLines) {
                messages.removeElementAt(0);
            }
        }

    }
    public final void onData(HttpTask task, byte[] data) {
        // Only the banner task is handled, and only while ads are enabled. The body is decoded
        // with the platform's default charset and parsed into the config that openAdScreen later
        // shows.
        if(task.taskId.equals("get.baner")&& adEnabled){
            Log.info("resp:"+new String(data));
            AppConfig b = VkResponseParser.parseBanner(new String(data));
            VkApiClient.getInstance().config = b;
            showAdBanner(b);
            onAdLoaded();
            if (firstAdRequest) { firstAdRequest=false; }
        }
    }
    /**
     * Failures are ignored; the next attempt comes in the next polling window.
     */
    public final void onFailure(HttpTask task, NamedValue result) {
    }
    public final boolean shouldRetry(HttpTask task, HttpConnection conn) {
        return true;
    }
    /**
     * A config with a title rebuilds the banner above the soft keys and marks a change when its
     * height differs. Any other input removes the banner and marks a change if it was visible.
     */
    public final void showAdBanner(AppConfig ad) {

        // получаем предыдущее значение высоты
        if (ad != null && ad.title != null) {
            int oldHeight = adBanner != null ? adBanner.height : 0;

            // выставляем значения
            String text = ad != null ? (ad.title) : null;

            // формируем объект баннера
            if (text != null) { text = ("0: " + text); }
            // The "0: " prefix names the key that opens the banner; key 0 is handled in keyPressed
            // and keyReleased.
            adBanner = new TwoPartItem(0, 0, width, 0, 1);
            adBanner.compact = false;
            adBanner.first.text = text;
            adBanner.first.alignment = 0;
            adBanner.first.font = Theme.getInstance().font;
            adBanner.style = 0;
            adBanner.normalColor1 = 0x000000;
            adBanner.focusColor1 = 0x000000;
            adBanner.measure();
            adBanner.updateStyle();

            adBanner.setFocused(true);
            adBanner.setPosition(0, height - softkeysHeight - adBanner.height);
            if (oldHeight != adBanner.height) { adChanged = true; }
        } else {
            adBanner = null;
            if (adVisible) {
                adChanged = true;
                return;
            }
        }
    }
    /**
     * The first request goes through sendBannerStats and later ones through fetchPremiumBanner;
     * both report back to onData.
     */
    private void requestAd() {
        if (firstAdRequest) { VkApiClient.getInstance().sendBannerStats(this); }
        else { VkApiClient.getInstance().fetchPremiumBanner(this); }
    }

    /**
     * Does nothing while a menu, dialog or spinner is up. Otherwise it hides the banner, which
     * also stops polling, and pushes a contact screen with the last received config.
     */
    private void openAdScreen() {

        // проверяем на блокировку
        if (menuShown || screenShown || progressShown) { return; }

        AppConfig c = VkApiClient.getInstance().config;
        Log.info("TAG_BANER");

        // удаляем рекламу
        hideAd();

        ContactInfoScreen n = new ContactInfoScreen();
        n.contact = c;
        ScreenStack.push(n,true);
    }
    public final void onAdLoaded() {
        if (adBanner != null && adBanner.first.text != null) {
            // A change is also recorded when the banner goes from hidden to visible, so the
            // content area shrinks.
            if (!adChanged) { adChanged = !adVisible; }
            adVisible = true;
        } else { adVisible = false; }
        // All stacked screens are refreshed only when visibility or height actually changed.
        if (adChanged) {
            adChanged = false;
            ScreenStack.refreshAll();
        }
        updateAdLayout();
        adEnabled = true;
    }
    /**
     * Stops polling as well as hiding the banner; the banner object itself is kept.
     */
    public final void hideAd() {
        adVisible = false;
        adEnabled = false;
        updateAdLayout();
    }
    /**
     * With the theme's inline ads and a visible banner, the bar holds three buttons of width/3-2
     * each. Otherwise it goes back to two halves, and only when an ad button was present.
     */
    public final void updateAdLayout() {
        if(!adVisible||adBanner==null||!Theme.getInstance().adInline){
            if(adButton!=null){
                softkeys.removeChild(softkeys.findChildByType(256));

                int bw = (width / 2) - 2;

                leftKey.setSize(bw,leftKey.height);
                leftKey.refreshStyle();
                rightKey.setSize(bw,rightKey.height);
                rightKey.refreshStyle();

                leftKey.setLocation(1, 1);
                rightKey.setLocation((softkeys.width - 1 - rightKey.width), 1);
                softkeys.onInit();
                adButton = null;
            }
            return;
        }
        // layout keys
            softkeys.removeChild(softkeys.findChildByType(256));

            // For example, width 240 gives 78 per button: the left key at 1, the right key at 161,
            // and the ad button at 120-39=81.
            int bw = (width / 3) - 2;
            // Any earlier ad button is removed just before this, so repeated layouts keep one ad
            // button only.
            adButton = new Button(0, 0, bw, 0, 1);
            adButton.label.text = "[AD]";
            adButton.listener = this;
            adButton.id = 256;
            adButton.layout();
            adButton.refreshStyle();

            leftKey.setSize(bw,leftKey.height);
            leftKey.refreshStyle();
            rightKey.setSize(bw,rightKey.height);
            rightKey.refreshStyle();

            leftKey.setLocation(1, 1);
            rightKey.setLocation((softkeys.width - 1 - rightKey.width), 1);
            // The button is found again through its id 256 when removed.
            adButton.setLocation((softkeys.width / 2) - adButton.width/2, 1);

            softkeys.addChild(adButton);
            // инициализируем компоненты
            softkeys.onInit();
    }

}

/*
 * Declares soft-menu command ids as consecutive ints drawn from one static counter that starts at
 * 1024, and builds the menu row that carries a caption and one of those ids. Java runs static
 * field initializers and static blocks in textual order, so each id depends on its position: BACK
 * is 1024 and SEND_MESSAGE is 1057. The two static blocks each skip one value. Handlers compare a
 * command's id field against these constants.
 */
package unnamed;

/**
 * Soft-menu command whose id identifies it to handlers.
 */
public final class MenuCommand extends TwoPartItem {

    /**
     * Each id constant below takes the current value and then advances it. Reordering or inserting
     * constants shifts every later id.
     */
    private static int idCounter = 1024;

    public static final int BACK = idCounter++;
    public static final int SEND = idCounter++;

    public static final int REFRESH = idCounter++;
    public static final int CANCEL = idCounter++;
    public static final int SHARE = idCounter++;

    public static final int PROFILE = idCounter++;
    public static final int DELETE = idCounter++;
    public static final int UNDO = idCounter++;
    public static final int ADD = idCounter++;
    public static final int RESTORE = idCounter++;

    public static final int EDIT = idCounter++;
    public static final int COMMENTS = idCounter++;

    public static final int SAVE = idCounter++;
    public static final int OPEN_IN_BROWSER = idCounter++;

    static {
        // this id is skipped
        idCounter++;
    }

    /**
     * The skip before this line moves OPEN to 1039, one past OPEN_IN_BROWSER at 1037.
     */
    public static final int OPEN = idCounter++;

    public static final int PEOPLE_LIKED = idCounter++;
    public static final int LIKE = idCounter++;
    public static final int DISLIKE = idCounter++;

    public static final int REPLY = idCounter++;

    static {
        // this id is skipped
        idCounter++;
    }

    public static final int ATTACH = idCounter++;
    public static final int CLOSE = idCounter++;

    public static final int COMPOSE = idCounter++;
    public static final int ADD_COMMENT = idCounter++;
    public static final int CHANGE_ACCOUNT = idCounter++;
    public static final int CLOSE_APP = idCounter++;
    public static final int FOLLOW = idCounter++;
    public static final int UNFOLLOW = idCounter++;
    public static final int HELP = idCounter++;
    public static final int SETTINGS = idCounter++;
    public static final int NEW_FRIENDS = idCounter++;
    public static final int REMOVE = idCounter++;
    public static final int SEND_MESSAGE = idCounter++;

    /**
     * Sets the caption, alignment and theme font on the first text part, stores the id handlers
     * check, and then calls measure() and updateStyle() once the text and style are in place.
     */
    public MenuCommand(final int x, final int y, final int width, final int height, final String caption, final int id) {
        super(x, y, width, height, 1);
        this.style = 2;
        this.first.text = caption;
        this.first.alignment = 0;
        this.first.font = Theme.getInstance().font;
        this.id = id;
        this.measure();
        this.updateStyle();
    }

    public MenuCommand(final String caption, final int id) {
       // Uses half the GameScreen width and passes zero for position and height.
       this(0, 0, GameScreen.getInstance().width / 2, 0, caption, id);
    }

}

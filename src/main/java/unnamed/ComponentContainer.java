/*
 * Holds a screen's child views and menu commands in arrays that grow by one slot per add, and
 * passes painting, refresh, key and pointer events to every child in the order added. A null array
 * stands for none, so each pass checks for null first. reset only drops the children; the screens
 * shown here call it first and then add fresh views. destroy releases the children, disposes the
 * commands, drops both arrays and asks for garbage collection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ComponentContainer {
    /**
     * Null when there are no children; array order is both paint order and event order.
     */
    private UIView[] children = null;
    private MenuCommand[] commands = null;

    /**
     * Called by ScreenStack when the screen stops being the current one (covered or removed).
     */
    public void onShow() {
    }


    /**
     * Called by ScreenStack when the screen becomes the current one, after reset; screens set
     * their title and soft keys here.
     */
    public void onHide() {
    }


    /**
     * Children paint in array order, so a later child draws over an earlier one where they
     * overlap.
     */
    public final void paintChildren(Graphics g) {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].paint(g);
            }
        }
    }


    public final void refreshChildren() {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].show();
            }
        }
    }


    public void reset() {
        clearChildren();
    }


    /**
     * A null command is ignored and duplicates are not checked, so adding the same command twice
     * lists it twice. Each add copies the whole array: the fourth add allocates four slots and
     * copies three.
     */
    public final void addCommand(MenuCommand command) {
        if (command == null) {
            return;
        }
        if (commands != null) {
            MenuCommand[] _commands = new MenuCommand[commands.length + 1];
            System.arraycopy(commands, 0, _commands, 0, commands.length);
            _commands[commands.length] = command;
            commands = _commands;
        } else {
            commands = new MenuCommand[] { command };
        }
    }


    /**
     * Drops the array without calling dispose on the commands, unlike destroy.
     */
    public final void clearCommands() {
        commands = null;
    }


    /**
     * Returns the stored array itself, or null when no command was added.
     */
    public MenuCommand[] getCommands() {
        return commands;
    }


    public final void addChild(UIView child) {
        if (child == null) {
            return;
        }
        if (children != null) {
            UIView[] _children = new UIView[children.length + 1];
            System.arraycopy(children, 0, _children, 0, children.length);
            _children[children.length] = child;
            children = _children;
        } else {
            children = new UIView[] { child };
        }
    }


    /**
     * Each child gets releaseChildren before the array is dropped.
     */
    public final void clearChildren() {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].releaseChildren();
            }
        }
        children = null;
    }


    public final void onKeyReleased(int keyCode) {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].onKeyReleased(keyCode);
            }
        }
    }


    /**
     * Not final, unlike the other input handlers, so a screen may override key presses.
     */
    public void onKeyPressed(int keyCode) {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].onKeyPressed(keyCode);
            }
        }
    }


    public final void onPointerPressed(int x, int y) {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].onPointerPressed(x, y);
            }
        }
    }


    public final void onPointerDragged(int x, int y) {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].onPointerDragged(x, y);
            }
        }
    }


    public final void onPointerReleased(int x, int y) {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].onPointerReleased(x, y);
            }
        }
    }


    public void destroy() {
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; ++i) {
                children[i].releaseChildren();
            }
            children = null;
        }
        if (commands != null) {
            int length = commands.length;
            for (int i = 0; i < length; ++i) {
                commands[i].dispose();
            }
            commands = null;
        }
        // Only a request; the JVM may or may not collect at once.
        System.gc();
    }
}

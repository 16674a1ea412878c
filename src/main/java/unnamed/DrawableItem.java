package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for widgets that draw themselves; subclasses must implement paint with the given Graphics.
 */
public abstract class DrawableItem extends Widget 
{
    public abstract void paint(Graphics g);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for items that draw themselves over the screen, such as a slide between two screens or the
 * loading animation; subclasses must implement paint with the given Graphics.
 */
public abstract class Transition extends ListItem 
{
    public abstract void paint(Graphics g);
}

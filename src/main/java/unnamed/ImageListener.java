/*
 * Callbacks for a general refresh and for an image loaded under an id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract interface ImageListener
{
  public abstract void onRefresh();

  public abstract void onImageLoaded(String id, Image image);
}

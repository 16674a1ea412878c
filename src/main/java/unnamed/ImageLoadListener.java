/*
 * Callback contract with two methods: one receives a loaded Image along with its source string,
 * the other signals a refresh and carries no data.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageLoadListener {

	public void onImageLoaded(String source, Image image);
	public void onRefresh();
}

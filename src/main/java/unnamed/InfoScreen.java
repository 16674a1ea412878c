/*
 * Shows a banner's text on a white scroll view and lets the user act on it according to the banner
 * type. prepare chooses the left soft key label from info.type. Key -6 registers the action with
 * VkApi, and either completion callback, success or load error, then calls runAction, which opens
 * a tel: link or the banner's url.
 */
package unnamed;

import com.fb.main.FBMidlet;

import javax.microedition.io.HttpConnection;

public final class InfoScreen extends ScreenBase
  implements ErrorListener
{
  public Banner info;
  private ScrollableImageView infoLayout;
  public boolean showActions = true;

  /**
   * Nothing is shown unless info was set before this is called.
   */
  public final void buildView() {
    MainCanvas canvas = MainCanvas.getInstance();
    clearChildren();
    if (this.info != null) {
      int[] bounds = canvas.getContentBounds();
      this.infoLayout = new ScrollableImageView(bounds[0], bounds[1], bounds[2], bounds[3], this.info.text, null, PlatformSettings.getInstance().boldFont, 4, 1);

      this.infoLayout.setBgColor(16777215);
      addChild(this.infoLayout);
    }
  }

  public final void prepare() {
    MainCanvas canvas = MainCanvas.getInstance();
    canvas.setLoading(false);
    canvas.setTitleAndMode(Localization.translate("More Info"), 0);

    if (this.info != null) {
      // Types "1", "2" and "3" each set their own left label; any other type leaves whatever
      // labels the canvas already had.
      if (this.info.type.equals("1")) {
        canvas.setSoftKeyLabels(Localization.translate("Call"), Localization.translate("Back"));
      }
      if (this.info.type.equals("2")) {
        canvas.setSoftKeyLabels(Localization.translate("Send SMS"), Localization.translate("Back"));
      }
      if (this.info.type.equals("3"))
        canvas.setSoftKeyLabels(Localization.translate("Go to website"), Localization.translate("Back"));
    }
    else {
      canvas.setSoftKeyLabels(Localization.translate("Menu"), Localization.translate("Back"));
    }
  }

  public final void keyPressed(int keyCode) {
    switch (keyCode) {
    case -7:
      // The banner is marked as shown only when showActions is true.
      if (this.showActions) {
        MainCanvas.getInstance().markBannerShown();
      }
      NavigationController.pop(true);
      break;
    case -6:
      // Only runs when info is set. The action runs from the request callbacks, after success and after
      // a load error alike.
      if (this.info != null)
        VkApi.getInstance().registerBannerAction(this.info.id, this);
      break;
    default:
      super.keyPressed(keyCode);
    }
  }

  // Runs the banner's action once the action request has finished
  private void runAction() {
    if (this.info != null)
    {
      if (this.info.type.equals("1")) {
        // For type "1" the number is appended to "tel:", so a number "123" opens "tel:123".
        FBMidlet.openUrl(new StringBuffer("tel:").append(this.info.number).toString());
      }
      this.info.type.equals("2");

      if (this.info.type.equals("3")) {
        FBMidlet.openUrl(this.info.url);
      }
    }
  }

  public final boolean onConnection(ImageRequest request, HttpConnection connection)
  {
    return false;
  }

  public final void onLoadError(ImageRequest request, HttpResponse response)
  {
    runAction();
  }

  public final void onImageLoaded(ImageRequest request, byte[] data)
  {
    runAction();
  }
}

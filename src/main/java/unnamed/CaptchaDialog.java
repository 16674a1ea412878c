/*
 * Shows a captcha picture, a text field and Send and Cancel buttons, fetching the picture over
 * HTTP when none is supplied and keeping the typed text in code. The constructor reuses
 * AlertDialog's fields but lays out its own column of prompt, image, field and button row.
 * focusedItem tracks focus and is moved by key codes through the children's ids; updateFocus then
 * marks the focused child and restyles the buttons. Button activation goes to AlertDialog.accept,
 * activating the image fetches it again, and the network callbacks swap in the new picture.
 */
package unnamed;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CaptchaDialog extends AlertDialog implements ResponseListener, ItemCallback {
	public String captchaUrl;
	public String captchaId;
	public String code;
	/**
	 * The child that key code -5 acts on; updateFocus matches it against the children.
	 */
	private ListItem focusedItem;
	public ImageItem captchaImageView;
	private TextInputItem codeField;
	/**
	 * Vertical gap between rows, 2 or 6 depending on componentSize.
	 */
	private int spacing = 2;

	public CaptchaDialog(String captchaId, String captchaUrl, Image captcha, ItemListener listener) {
		// The implicit AlertDialog no-arg constructor has already built and added an ok button;
		// disposeChildren runs before this layout adds its own children.
		this.disposeChildren();

		// Row spacing follows the same componentSize switch as the button minimum height.
		if (AppSettings.getInstance().componentSize == 1)
			this.spacing = 6;
		else
			this.spacing = 2;

		this.message = Localizer.translate("Enter captcha code") + ':';
		this.style = 2;
		this.listener = listener;
		this.captchaId = captchaId;
		this.captchaUrl = captchaUrl;

		int y = 10;
		int maxWidth = 5 * GameScreen.getInstance().width / 6;
		int maxHeight = 0;
		// The width is held at 154 or more so that the 134px captcha fits between the two 10px
		// margins; on a 120px screen five sixths is 100, which is raised to 154.
		int dialogWidth = Math.max(maxWidth, 154);

		this.contentWidth = dialogWidth - 20;
		this.buttonAreaHeight = 0;

		this.yesText = Localizer.translate("Send");
		this.noText = Localizer.translate("Cancel");

		// Both buttons start in style 1 and are (contentWidth - 12) / 2 wide, e.g. 84 for a 200px
		// dialog; updateFocus later gives style 0 to whichever one is focused.
		this.yesButton = new Button(0, 0, (contentWidth - 12) / 2, 0, 1);
		this.yesButton.id = 1;
		this.yesButton.label.text = this.yesText;
		this.yesButton.listener = this;
		this.yesButton.layout();
		this.yesButton.refreshStyle();

		this.noButton = new Button(0, 0, (contentWidth - 12) / 2, 0, 1);
		this.noButton.id = 2;
		this.noButton.label.text = this.noText;
		this.noButton.listener = this;
		this.noButton.layout();
		this.noButton.refreshStyle();

		this.buttonAreaHeight += this.yesButton.height + 6;

		int labelWidth = dialogWidth - 20;
		this.messageLabel = new WrappedTextItem(10, 10, labelWidth, 0);
		this.messageLabel.text = message;
		this.messageLabel.font = Theme.getInstance().font;
		this.messageLabel.align = 1;
		this.messageLabel.maxLines = 1;
		this.messageLabel.updateHeight();
		this.messageLabel.layoutLines();
		y += this.messageLabel.height + this.spacing;

		// Centres the 134px image in the label area: with labelWidth 180 the left edge is 10 + 90
		// - 67 = 33.
		int offsetX = 10 + labelWidth / 2 - 134 / 2;
		this.captchaImageView = new ImageItem(offsetX, y, 134, 54, captcha);
		this.captchaImageView.listener = this;
		// onKeyPressed navigates by these ids: 32 for the image, 16 for the field, 1 for Send and
		// 2 for Cancel.
		this.captchaImageView.id = 32;
		this.captchaImageView.refresh();
		y += this.captchaImageView.height + this.spacing;

		this.codeField = new TextInputItem(14, y, labelWidth - 8, 0);
		this.codeField.calculateHeight();
		this.codeField.callback = this;
		this.codeField.id = 16;
		this.codeField.title = Localizer.translate("Captcha code") + ':';
		this.codeField.updateText();

		// The dialog height is the sum of the rows, their gaps, the button strip and both 10px
		// margins.
		maxHeight =
				10 + this.messageLabel.height + this.spacing + this.captchaImageView.height
						+ this.spacing + this.codeField.height + this.spacing + this.buttonAreaHeight + 10;

		super.setSize(dialogWidth, maxHeight);
		super.setPosition(GameScreen.getInstance().width / 2 - this.width / 2,
				GameScreen.getInstance().height / 2 - this.height / 2);

		if (this.messageLabel != null)
			this.addChild(this.messageLabel);

		if (this.captchaImageView != null)
			this.addChild(this.captchaImageView);

		if (this.codeField != null) {
			this.addChild(this.codeField);
			this.focusedItem = this.codeField;
			// Focus starts on the code field, so both buttons get style 1.
			this.updateFocus();
		}

		if (this.yesButton != null && this.noButton != null) {
			this.yesButton.setLocation(14, this.height - 10 - this.buttonAreaHeight + 3);
			this.addChild(this.yesButton);

			this.noButton.setLocation(this.width - 10 - 4 - this.noButton.width, this.height - 10
					- this.buttonAreaHeight + 3);
			this.addChild(this.noButton);
		}

		// With no picture given, the fetch starts only after the image view has been placed and
		// added.
		if (captcha == null)
			this.loadCaptchaImage();

		this.onInit();
	}

	public final void setCode(String captchaCode) {
		this.code = captchaCode;
		if (this.codeField != null) {
			this.codeField.text = this.code;
			this.codeField.updateText();
		}
	}

	/**
	 * Turns on the image view's animation and queues a GET of captchaUrl on the shared network
	 * thread, passing this dialog as listener along with captchaId. The result comes back through
	 * onData or onFailure.
	 */
	private void loadCaptchaImage() {
		this.captchaImageView.setAnimated(true);

		HttpRequest request = new HttpRequest();
		request.method = "GET";
		request.url = this.captchaUrl;
		HttpTask job = new HttpTask(request, this, this.captchaId);
		NetworkThread.getInstance().addJob(job);
	}

	public final void paint(Graphics g) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		int oldTranslateX = g.getTranslateX();
		int oldTranslateY = g.getTranslateY();

		g.clipRect(this.x, this.y, this.width, this.height);

		TileImages.drawHighlightTiles(g, this.x, this.y, this.width, this.height);

		int bodyColor = 0xFFFFFF;
		int borderColor = 0x4C96D4;

		g.setColor(bodyColor);
		g.fillRect(this.x + 10, this.y + 10, this.width - 20, this.height - 20);

		g.setColor(0xF2F2F2);
		g.fillRect(this.x + 10, this.y + this.height - 10 - this.buttonAreaHeight, this.width - 20,
				this.buttonAreaHeight);

		g.setColor(0xCCCCCC);
		g.drawLine(this.x + 10, this.y + this.height - 10 - this.buttonAreaHeight, this.x
				+ this.width - 10, this.y + this.height - 10 - this.buttonAreaHeight);

		g.setColor(borderColor);
		g.drawRect(this.x + 10, this.y + 10, this.width - 20, this.height - 20);

		// Unlike AlertDialog.paint, this draws the children itself, translated to the dialog
		// origin, and does not call super.paint.
		if (this.children != null) {
			g.translate(this.x, this.y);
			for (int i = 0; i < this.children.length; i++)
				this.children[i].paint(g);
			g.translate(oldTranslateX - g.getTranslateX(), oldTranslateY - g.getTranslateY());
		}

		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/**
	 * Buttons go through AlertDialog.accept, which notifies the listener and clears the screen,
	 * and activating the image fetches a new captcha. Any other item is ignored, and the result is
	 * true in every case.
	 */
	public final boolean accept(ListItem item) {
		if (item instanceof Button)
			super.accept(item);
		else if (item == this.captchaImageView)
			this.loadCaptchaImage();

		return true;
	}

	/**
	 * Sets focused on focusedItem and clears it on every other child. A focused button gets style
	 * 0 and its partner style 1; with focus elsewhere both get style 1. Each call rebuilds the
	 * button images through refreshStyle.
	 */
	private void updateFocus() {
		for (int i = 0; i < this.children.length; i++) {
			if (this.children[i] == this.focusedItem) {
				this.children[i].setFocused(true);

				if (this.children[i] == this.yesButton) {
					this.yesButton.style = 0;
					this.yesButton.refreshStyle();
					this.noButton.style = 1;
					this.noButton.refreshStyle();
				} else if (this.children[i] == this.noButton) {
					this.yesButton.style = 1;
					this.yesButton.refreshStyle();
					this.noButton.style = 0;
					this.noButton.refreshStyle();
				} else {
					this.yesButton.style = 1;
					this.yesButton.refreshStyle();
					this.noButton.style = 1;
					this.noButton.refreshStyle();
				}
			} else
				this.children[i].setFocused(false);
		}
	}

	public final void onKeyReleased(int keyCode) {
		switch (keyCode) {
			case -5: {
				if (this.focusedItem != null)
					this.focusedItem.setPressed(true);
				break;
			}
		}
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case -5: {
				if (this.focusedItem != null) {
					this.focusedItem.setPressed(false);
					this.focusedItem.activate();
					return;
				}
				break;
			}
			// Key -2 moves focus image, field, Send; -1 moves from the field back to the image and
			// from either button to the field; -4 moves Send to Cancel and -3 moves Cancel to
			// Send. A move with no target leaves focus in place but still refreshes it.
			case -4: {
				if (this.focusedItem != null) {
					if (this.focusedItem.id == 1)
						this.focusedItem = this.noButton;
				}
				this.updateFocus();
				break;
			}
			case -3: {
				if (this.focusedItem != null) {
					if (this.focusedItem.id == 2)
						this.focusedItem = this.yesButton;
				}
				this.updateFocus();
				return;
			}
			case -2: {
				if (this.focusedItem != null) {
					if (this.focusedItem.id == 32)
						this.focusedItem = this.codeField;
					else if (this.focusedItem.id == 16)
						this.focusedItem = this.yesButton;
				}
				this.updateFocus();
				return;
			}
			case -1: {
				if (this.focusedItem != null) {
					if (this.focusedItem.id == 16)
						this.focusedItem = this.captchaImageView;
					else if (this.focusedItem.id == 1
							|| this.focusedItem.id == 2)
						this.focusedItem = this.codeField;
				}
				this.updateFocus();
				return;
			}
		}
	}

	/**
	 * A failed fetch clears the picture and stops the animation; any exception is logged, not
	 * thrown.
	 */
	public final void onFailure(HttpTask task, NamedValue error) {
		try {
			this.captchaImageView.image = null;
			this.captchaImageView.setAnimated(false);
			this.captchaImageView.refresh();
		} catch (Exception e) {
			Log.error("Exception in UICaptchaAlert.notifyFailure", e);
		}
	}

	public final void onData(HttpTask task, byte[] data) {
		try {
			Image image = null;
			try {
				// Bytes that do not decode leave image null, the same state onFailure sets.
				image = Image.createImage(data, 0, data.length);
			} catch (Exception e) {
			}
			this.captchaImageView.image = image;
			this.captchaImageView.setAnimated(false);
			this.captchaImageView.refresh();
		} catch (Exception e) {
			Log.error("Exception in UICaptchaAlert.notifySuccess", e);
		}
	}

	/**
	 * Always answers false to the network layer's retry check.
	 */
	public final boolean shouldRetry(HttpTask task, HttpConnection c) {
		return false;
	}

	/**
	 * Asks the network thread to cancel this dialog's requests before releasing the children.
	 */
	public final void releaseChildren() {
		NetworkThread.getInstance().cancelRequests(this);

		super.releaseChildren();
	}

	/**
	 * Selecting the code field resets its text to the stored code.
	 */
	public final void onItemSelected(TextInputItem item) {
		if (item.id == 16) {
			this.codeField.text = this.code;
			this.codeField.updateText();
		}
	}

	public final boolean isEnabled(TextInputItem item) {
		return true;
	}

	/**
	 * Copies the field text into code on every call for id 16, and always returns true.
	 */
	public final boolean isExpandable(TextInputItem item) {
		if (item.id == 16)
			this.code = item.text;

		return true;
	}

}

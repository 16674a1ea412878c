/*
 * Base for screens that take list selections, dialog item events and API replies. Most hooks do
 * nothing, and accept returns false. onError shows the translated error text on a new screen.
 * destroy drops the shared references before the parent's teardown.
 */
package unnamed;

public class BaseScreen extends ComponentContainer implements ItemFilter, ItemListener,
		ApiListener {

	public User user;

	public GroupInfo form;

	public ActionListener listener;

	public int pageIndex;

	public int pageCount;

	public String[] options;

	public String message;

	public boolean accept(ListItem selected) {
		return false;
	}

	public void onItemClick(AlertDialog alert, int index) {
	}

	public final void onItemChange(AlertDialog alert, int index) {
	}

	/**
	 * By default an API error shows its localized message on a new screen.
	 */
	public void onError(String apiMethod, FacebookError error) {
		GameScreen.getInstance().showNewScreen(Localizer.translate(error.text),
				1, null);
	}

	public void onData(String apiMethod, byte[] data) {
	}

	public void destroy() {
		this.user = null;
		this.form = null;
		this.listener = null;
		this.options = null;
		this.message = null;
		super.destroy();
	}
}

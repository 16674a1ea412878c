/*
 * Shows a browsable list of the device's file system and hands the chosen file or folder to a
 * listener. Each listing is read on a background thread from the current path and stored as a
 * vector of UserInfo entries, and reset() then builds one row per entry, whose id is the entry's
 * index. accept() moves between folders through changeDir(), which updates path and starts a new
 * listing. The Select softkey passes the focused entry to selector as command 32 and returns to
 * it. path and previousPath are shared between the UI and the loader thread; a failed listing
 * restores the last path that listed without error.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

/** 
 * File browser form.
 */

public final class FileBrowserForm
extends ComponentContainer
implements ItemFilter {

	/** List of options. */
	private VerticalScrollView form;

	/** Selection mode: 1 selects a file, 0 selects a folder. */
	public int mode = 1;
	
	/** Current entries. */
	private Vector entries;

	/** Current path. */
	public String path = "/";
	
	/** Last visited path. */
	private String previousPath = "/";
	
	/** Form title. */
	public String title;
	
	/** Header item showing the current path. */
	public WrappedTextItem parent;
	
	/** Action listener. */
	public ActionListener selector;
	
	/** Creates file browser form. */
	public FileBrowserForm () {
		// The first listing starts at the root, so a newly created form shows the storage roots.
		loadEntries();
	}
	
	/** Loads file system entries. */ 
	public final void loadEntries() {
		new Thread() {
			public void run() {
				// One listing at a time, so the last one started is the one shown. The rows are built
				// into list, which replaces entries under the lock that reset() takes: the rows and
				// entries change together, and a listing's reset and ScreenStack.push's never run over
				// each other.
				synchronized (FileBrowserForm.class) {
					Connection connection = null;
					try {
						Enumeration entries = null;
						Vector list = new Vector();
						if ("/".equals(path)) {
							entries = FileSystemRegistry.listRoots();
						}
						else {
							FileConnection connect = (FileConnection) Connector.open("file://localhost/" + path);
							connection = connect;
							entries = connect.list();
							// The parent entry always comes first below the root, at index 0.
							// online marks an entry as a folder, and verified marks it as the
							// parent link.
							UserInfo item = new UserInfo();
							item.name = "[..]";
							item.online = true;
							item.verified = true;
							list.addElement(item);
						}
						while (entries.hasMoreElements()) {
							String entry = (String) entries.nextElement();
							// Folder names end with '/', as FileConnection.list() and listRoots()
							// return them. photoUrl holds the full path, e.g. "E:/" plus "music/"
							// gives "E:/music/".
							if (entry.charAt(entry.length() - 1) == '/') {
								UserInfo item = new UserInfo();
								item.name = entry;
								item.online = true;
								item.photoUrl = "/".equals(path) ? item.name : path + item.name;
								list.addElement(item);
							}
							else if (mode == 1) {
								UserInfo file = new UserInfo();
								file.name = entry;
								file.status = path;
								file.photoUrl = path + file.name;
								list.addElement(file);
							}
						}
						if (connection != null) {
							connection.close();
						}
						// This runs only after a listing succeeds, so previousPath always names a
						// path that could be read.
						previousPath = path;
						synchronized (FileBrowserForm.this) {
							FileBrowserForm.this.entries = list;
							reset();
						}
					}
					catch (SecurityException e) {
						closeConnection(connection);
						// changeDir() has already moved path. Rolling it back keeps path in step
						// with the entries still shown, and the old list stays on screen.
						path = previousPath;
						GameScreen.getInstance().showNewScreen(Localizer.translate(
								"Read file system security exception") + ": " +
								e.getMessage(), 1, null);
						return;
					}
					catch (Throwable e) {
						closeConnection(connection);
						path = previousPath;
						GameScreen.getInstance().showNewScreen(Localizer.translate(
								"Read file system exception") + ": " +
								e.getMessage(), 1, null);
						return;
					}
				}
			}
		}.start();
	}
	
	/** Closes a connection, ignoring any error. */
	private static void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			}
			catch (Throwable ignored) {
			}
		}
	}
	
	/** Navigates to specified path. */
	public final void changeDir(String location) {
		// From the root, the chosen name is a whole root such as "E:/" and becomes the path.
		if (this.path.equals("/")) {
			this.path = location;
		}
		else {
			if (location.equals("[..]")) {
				int slashIndex;
				// The search begins before the trailing '/'. So "E:/photos/" finds the '/' at 2
				// and becomes "E:/". In "E:/" no earlier '/' exists, so the path returns to "/".
				if ((slashIndex = this.path.lastIndexOf('/', this.path.length() - 2)) != -1) {
					this.path = this.path.substring(0, slashIndex + 1);
				}
				else {
					this.path = "/";
				}
				
			}
			else {
				// A subfolder name ends with '/', so appending keeps the trailing slash, e.g.
				// "E:/" + "photos/" = "E:/photos/".
				this.path += location;
			}
		}
		loadEntries();
	}
	
	/**
	 * Make components.
	 */
	public final synchronized void reset() {
		super.reset();
		// Get available display area
		GameScreen instance = GameScreen.getInstance();
		int[] client = instance.getClipArea();
		// List of components
		Vector components = new Vector();
		parent = DialogFactory.createHeader(path);
		parent.id = -2;
		parent.truncateMode = 0;
		components.addElement(parent);
		MenuEntry first = null;
		if (entries != null) {
			UserInfo entry = null;
			Image icon = null;
			for (int i = 0; i < entries.size(); i++) {
				entry = (UserInfo) entries.elementAt(i);
				if (entry.online) {
					if (entry.verified) {
						icon = Icons.getIcon(Icons.FOLDER);
					}
					else {
						icon = Icons.getIcon(Icons.FOLDER);
					}
				}
				else {
					if (Theme.isAudio(entry.name)) {
						icon = Icons.getIcon(Icons.AUDIO);
					}
					else if (Theme.isVideo(entry.name)) {
						icon = Icons.getIcon(Icons.VIDEO);
					}
					else if (Theme.isImage(entry.name)) {
						icon = Icons.getIcon(Icons.IMAGE);
					}
					else {
						icon = Icons.getIcon(Icons.FILE);
					}
				}
				// The row id is the entry's index, which onKeyPressed() and accept() use to look
				// the entry up again.
				MenuEntry item = new MenuEntry(entry.name, icon, i, this);
				components.addElement(item);
				if (i == 0) {
					first = item;
				}
			}
		}
		// The header is always the first component, so more than one means at least one entry
		// exists.
		if (components.size() > 1) {
			ListItem[] children = new ListItem[components.size()];
			components.copyInto(children);
			form = new VerticalScrollView(
					client[0], client[1], client[2], client[3], 0, children);
			addChild(form);
			if (first != null) {
				form.requestFocus(first);
			}
		}
		else {
			components.addElement(DialogFactory.createCaption(
					Localizer.translate("No Files")));
			ListItem[] children = new ListItem[components.size()];
			components.copyInto(children);
			form = new VerticalScrollView(
					client[0], client[1], client[2], client[3], 0, children);
			addChild(form);
		}
	}

	/** Make title bar and softkey labels. */
	public final void onHide() {
		GameScreen instance = GameScreen.getInstance();
		instance.setProgressVisible(false);
		// Any other mode leaves title as it was.
		if (mode == 1) {
			title = Localizer.translate("Select File");
		}
		else if (mode == 0) {
			title = Localizer.translate("Select Folder");
		}
		instance.setTitle(title);
		if (!(GameScreen.getInstance().screenShown)) {
			instance.setLabels(Localizer.translate("Select"), Localizer.translate("Back"));
		}
	}

	/** Handles relevant input events. */
	public final void onKeyPressed(int keys) {
		switch (keys) {
			// Back softkey
			case -7: {
				ScreenStack.pop(true);
				break;
			}
	
			// Select softkey
			case -6: {
				ListItem item;
				if (form != null && form.getFocusedItem() != null &&
					(item = form.getFocusedItem()) instanceof TwoPartItem) {
					int index = item.id;
					// The id is checked against entries because the rows may have been built from
					// an older listing.
					if (entries != null && index >= 0 && index < entries.size()) {
						UserInfo file = (UserInfo) entries.elementAt(index);
						if (!file.name.equals("[..]")) {
							// A folder can be returned only in folder mode, and a file only in
							// file mode. A mismatched selection does nothing.
							if (file.name.endsWith("/") && mode == 0 || !file.name.endsWith("/") && mode == 1) {
								if (selector != null && selector.handlesCommand(32)) {
									selector.onAction(file, 32);
									if (selector instanceof ComponentContainer) {
										ScreenStack.popTo((ComponentContainer) selector, true);
									}
								}		
							}
						}
						else {
							// Selecting the parent entry in folder mode returns the current folder
							// itself, built as a folder entry whose photoUrl is path.
							if (mode == 0) {
								if (selector != null && selector.handlesCommand(32)) {
									UserInfo folder = new UserInfo();
									folder.online = true;
									folder.photoUrl = path;
									selector.onAction(folder, 32);
									if (selector instanceof ComponentContainer) {
										ScreenStack.popTo((ComponentContainer) selector, true);
									}		
								}
							}
						}
					}
				}
				break;
			}
			default: {
				super.onKeyPressed(keys);
				break;
			}
		}
	}
	
	/** Handles user interaction. */
	public final boolean accept(ListItem index) {
		if (index instanceof TwoPartItem) {
			int id = index.id;
			if (entries != null && id >= 0 && id < entries.size()) {
				UserInfo entry = (UserInfo) entries.elementAt(id);
				// Only folders and the parent link open here. Files are chosen with the Select
				// softkey.
				if (entry.name.endsWith("/") || entry.name.equals("[..]")) {
					changeDir(entry.name);
				}
			}
		}
		return true;
	}

}

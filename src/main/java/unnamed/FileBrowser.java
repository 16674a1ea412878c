/*
 * Lets the user walk the device file system and pick a file or a folder, then hands the choice to
 * a callback. Listing runs on a background thread started by loadEntries, which fills entries and
 * then calls buildView to rebuild the scrolling list. navigateTo changes currentPath and reloads.
 * Each list row stores its index into entries, and keyPressed and onItemSelected use that index to
 * find the chosen entry. Opening a folder happens on item selection, while the select soft key
 * reports the choice and pops the screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

public final class FileBrowser extends ScreenBase implements CommandListener {

	private Vector entries;
	public String currentPath = "/";
	/**
	 * Last path that was listed without an exception; currentPath falls back to it when a listing
	 * fails.
	 */
	private String loadedPath = "/";
	public String title;
	/**
	 * FILE_SELECT lists folders and plain files, FOLDER_SELECT lists folders only and lets a
	 * folder be returned.
	 */
	public int selectionMode = FILE_SELECT;
	public static final int FILE_SELECT = 1;
	public static final int FOLDER_SELECT = 0;

	/**
	 * Receives the chosen FileEntry along with requestCode; with no callback set, the select key
	 * never closes the screen.
	 */
	public Clickable callback;
	public int requestCode = -1;

	public Label titleBar;
	private VerticalScrollView list;

	public FileBrowser() {
		super();
		// The listing is asynchronous, so the screen has no children until the thread reaches
		// buildView.
		this.loadEntries();
	}

	public final void loadEntries() {
		// Connector.open and list() can block, so the listing is done off the caller's thread.
		Thread t = new Thread() {
			public void run() {
				try {
					final Enumeration e;
					Connection conn = null;
					final Vector list = new Vector();
					if ("/".equals(FileBrowser.this.currentPath)) {
						// at the top level only the file system roots can be listed
						e = FileSystemRegistry.listRoots();
						FileBrowser.this.entries = list;
					} else {
						FileConnection connection = (FileConnection) Connector
								.open("file://localhost/"
										+ FileBrowser.this.currentPath);
						conn = connection;
						try {
							// If listing fails the connection is closed here, because the close
							// further down would be skipped when the exception jumps to the outer
							// catch.
							e = connection.list();
						} catch (Exception ex) {
							connection.close();
							throw ex;
						}
						FileBrowser.this.entries = list;
						// Every non-root listing starts with a parent link at index 0, so initial
						// focus lands on it.
						FileEntry fe = new FileEntry();
						fe.name = "[..]";
						fe.isDirectory = true;
						fe.parentLink = true;
						list.addElement(fe);
					}
					while (e.hasMoreElements()) {
						String n = (String) e.nextElement();
						// Names ending in '/' are directories and are kept in both modes.
						if (n.charAt(n.length() - 1) == '/') {
							final FileEntry entry;
							entry = new FileEntry();
							entry.name = n;
							// At the root the root name itself is the path; deeper down the name
							// is appended, e.g. "E:/photos/" + "raw/" gives "E:/photos/raw/".
							entry.path = "/".equals(FileBrowser.this.currentPath) ? entry.name
									: FileBrowser.this.currentPath + entry.name;
							entry.isDirectory = true;
							list.addElement(entry);
						} else {
							// Plain files are added only in FILE_SELECT mode; in FOLDER_SELECT no
							// case matches and they are skipped.
							switch (FileBrowser.this.selectionMode) {
							case FILE_SELECT:
								FileEntry entry = new FileEntry();
								entry.name = n;
								entry.dir = FileBrowser.this.currentPath;
								entry.path = FileBrowser.this.currentPath
										+ entry.name;
								list.addElement(entry);
								break;
							}
						}
					}
					if (conn != null) {
						conn.close();
					}
					FileBrowser.this.loadedPath = FileBrowser.this.currentPath;
				} catch (SecurityException se) {
					// Restoring the last good path leaves a failed navigation where it started, so
					// the title built below shows a folder that was actually listed.
					FileBrowser.this.currentPath = FileBrowser.this.loadedPath;
					MainCanvas.getInstance().showDialogDefault(
							Localization.translate("Read file system security exception: ")
									+ se.getMessage(),
							1, null);
				} catch (Exception e) {
					FileBrowser.this.currentPath = FileBrowser.this.loadedPath;
					MainCanvas.getInstance().showDialogDefault(
							Localization.translate("Read file system exception: ")
									+ e.getMessage(),
							1, null);
				}
				// Runs after both success and failure, so the view is rebuilt from whatever
				// entries currently holds.
				FileBrowser.this.buildView();
			}
		};
		t.start();
	}

	public final void navigateTo(String dir) {
		if (this.currentPath.equals("/")) {
			this.currentPath = dir;
		} else if (dir.equals("[..]")) {
			// Search starts before the trailing slash: for "E:/photos/" (length 10) it starts at
			// index 8 and finds the slash at 2, giving "E:/"; for "E:/" nothing is found and the
			// path returns to the root list.
			int i = this.currentPath.lastIndexOf('/',
					currentPath.length() - 2);
			if (i != -1) {
				this.currentPath = currentPath.substring(0, i + 1);
			} else {
				this.currentPath = "/";
			}
		} else {
			// dir is an entry name ending in '/', so the path keeps its trailing slash.
			this.currentPath += dir;
		}
		this.loadEntries();
	}

	public final void buildView() {
		MainCanvas canvas = MainCanvas.getInstance();
		final int[] bounds = canvas.getContentBounds();
		final int x = bounds[0];
		final int y = bounds[1];
		final int w = bounds[2];
		final int h = bounds[3];
		this.clearChildren();
		Vector children = new Vector();
		TextItem2 first = null;
		Image gradient = null;
		this.titleBar = new Label(this.currentPath, w,
				PlatformSettings.getInstance().plainFont, 2110304);
		titleBar.alignment = 1;
		titleBar.setWidth(false);
		// the title row does not stand for a file entry
		titleBar.index = -2;
		titleBar.measure();
		children.addElement(titleBar);
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				FileEntry entry = (FileEntry) entries.elementAt(i);
				Image icon = null;
				if (entry.isDirectory) {
					if (entry.parentLink) {
						icon = Icons.load(Icons.parentFolderIcon);
					} else {
						icon = Icons.load(Icons.folderIcon);
					}
				} else {
					if (PlatformSettings.isImageFile(entry.name)) {
						icon = Icons.load(Icons.imageIcon);
					} else if (PlatformSettings.isAudioFile(entry.name)) {
						icon = Icons.load(Icons.audioIcon);
					} else {
						icon = Icons.load(Icons.fileIcon);
					}
				}
				// The row index equals the entry's position in entries, which the select handlers
				// use to look the entry up again.
				TextItem2 file = new TextItem2(icon, entry.name, null, w);
				file.textColor = 2840698;
				file.labelFont = PlatformSettings.getInstance().titleFont;
				file.index = i;
				file.owner = this;
				file.measure();
				// One focus gradient is made from the first row's size and shared by all rows.
				if (gradient == null) {
					gradient = file.createGradient(363765, 90086);
				}
				file.focusImage = gradient;
				children.addElement(file);
				if (i == 0) {
					first = file;
				}
			}
		}
		if (children.size() > 0) {
			Item[] reps = new Item[children.size()];
			children.copyInto(reps);
			this.list = new VerticalScrollView(x, y, w, h,
					0, reps);
			this.addChild(list);
			// first is the row for index 0, the parent link whenever the browser is below the
			// root.
			if (first != null) {
				this.list.focusChild(first);
			}
		}
	}

	public final void prepare() {
		MainCanvas canvas = MainCanvas.getInstance();
		canvas.setLoading(false);
		if (this.selectionMode == FILE_SELECT) {
			this.title = Localization.translate("Select File");
		} else if (this.selectionMode == FOLDER_SELECT) {
			this.title = Localization.translate("Select Folder");
		}
		canvas.setTitle(this.title);
		// Soft key labels are left alone while a dialog is showing.
		if (MainCanvas.getInstance().dialogActive == false) {
			canvas.setSoftKeyLabels(Localization.translate("Select"),
					Localization.translate("Back"));
		}
	}

	public final void onExit() {
	}

	public final void keyPressed(int i) {
		switch (i) {
		case -7: // back
			NavigationController.pop(true);
			break;
		case -6: // select
			if (this.list != null && this.list.getFocusedItem() != null) {
				Item focused = this.list.getFocusedItem();
				if (focused instanceof TextItem2) {
					TextItem2 item = (TextItem2) focused;
					final int index = item.index;
					if (entries != null && (index >= 0)
							&& (index < entries.size())) {
						FileEntry fe = (FileEntry) entries.elementAt(index);
						// The parent link has no path of its own, so in folder mode the else
						// branch returns the current folder instead.
						if (fe.name.equals("[..]") == false) {
							// Whether an entry is a folder is judged by the trailing slash of its
							// name, not by isDirectory.
							if (fe.name.endsWith("/")) {
								if ((this.selectionMode == FOLDER_SELECT)
										&& this.callback != null) {
									this.callback
											.onSelect(fe, this.requestCode);
									NavigationController.pop(true);
									break;
								}
							} else {
								if ((this.selectionMode == FILE_SELECT)
										&& (this.callback != null)) {
									this.callback
											.onSelect(fe, this.requestCode);
									NavigationController.pop(true);
									break;
								}
							}
						} else {
							if (this.selectionMode == FOLDER_SELECT
									&& this.callback != null) {
								FileEntry fes = new FileEntry();
								fes.isDirectory = true;
								fes.path = this.currentPath;
								this.callback.onSelect(fes,
										this.requestCode);
								NavigationController.pop(true);
								break;
							}
						}
					}
				}
			}
			// An entry that does not match the mode, or a missing callback, leaves the screen open
			// with nothing reported.
			break;
		default:
			super.keyPressed(i);
			break;
		}
	}

	public final void onItemSelected(Item sender) {
		if (sender instanceof TextItem2) {
			TextItem2 item = (TextItem2) sender;
			final int index = item.index;
			if (entries != null && (index >= 0) && (index < entries.size())) {
				FileEntry fe = (FileEntry) entries.elementAt(index);
				// Selecting a row only navigates; files are ignored here and can be returned only
				// through the select key.
				if (fe.name.endsWith("/") || fe.name.equals("[..]")) {
					this.navigateTo(fe.name);
				}
			}
		}
	}

}

/*
 * Starts the application as a MIDlet. startApp shows a splash screen, initialises the singletons
 * in a fixed order while advancing the splash progress, starts the main canvas on its own thread
 * and then pushes the login screen. The MIDlet instance and the display are kept in static fields
 * so other code can reach them through getInstance and getDisplay. shutdown stops the network
 * loader and the canvas before telling the platform the MIDlet is destroyed.
 */
package com.fb.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Bootstrap;
import unnamed.Icons;
import unnamed.LoginScreen;
import unnamed.Localization;
import unnamed.Log;
import unnamed.MainCanvas;
import unnamed.NavigationController;
import unnamed.NetworkThread;
import unnamed.PlatformSettings;
import unnamed.ProfileCache;
import unnamed.Settings;
import unnamed.SplashScreen;

public class FBMidlet extends MIDlet  implements Runnable {

	private static FBMidlet instance;
	
	private static NetworkThread loader;
	private static MainCanvas mainScreen;
	private static Display display;

	private Thread thread;

	public FBMidlet() {
		instance = this;
		Log.enabled = false;
	}
	
	public final void startApp() throws MIDletStateChangeException {
		try {
			// startApp can be called again after a pause; once the main canvas exists, the UI
			// already built is kept rather than built again.
			if (mainScreen != null) {
				return;
			}
			display = Display.getDisplay(this);
			
			SplashScreen splash = new SplashScreen();
			splash.backgroundColor = 0x2C5A84;
			try {
				splash.logo = Image.createImage(getClass().getResourceAsStream(
						"/logo.png"));
			} catch (Exception e) {
				splash.text = Localization.translate("Vklient");
			}
			splash.text = "";
			display.setCurrent(splash);
			// Full-screen mode is optional; any failure is ignored and the splash stays in normal
			// mode.
			try {
				((Canvas) splash).setFullScreenMode(true);
			} catch (Exception e) {
			}
			PlatformSettings.getInstance();
			splash.setProgress(25);
			loader = NetworkThread.getInstance();
			splash.setProgress(50);
			Icons.load();
			Settings.getInstance();
			splash.setProgress(75);
			Localization.setLanguage(Localization.LANGUAGES[0]);
			Bootstrap.init();
			splash.setProgress(100);
			mainScreen = MainCanvas.getInstance();
			// The canvas is the Runnable of a new thread, which is started before the canvas
			// becomes the current displayable.
			thread = new Thread(mainScreen);
			thread.start();
			display.setCurrent(mainScreen);
			
			try {
				((Canvas) mainScreen).setFullScreenMode(true);
			} catch (Exception e) {
			}
			mainScreen.initLayout();
			mainScreen.resume();
			mainScreen.renderEnabled = Settings.getInstance().notifyMessages;
			LoginScreen loginScreen = new LoginScreen();
			NavigationController.push(loginScreen, true);
			loginScreen.submitIfFilled();
		} catch (Throwable e) {
			Log.error("Application Failed to start", e);
		}
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	public final void pauseApp() {
	}

	/**
	 * Needs startApp to have run, since it dereferences loader and mainScreen; the network thread
	 * and the canvas are stopped before notifyDestroyed.
	 */
	public final void shutdown() {
		loader.shutdown();
		mainScreen.stop();
		notifyDestroyed();
	}

	public final static FBMidlet getInstance() {
		return instance;
	}
	
	public final static Display getDisplay() {
		return display;
	}
	
	/**
	 * Failures of platformRequest, and a null instance, end up in the catch block and are logged
	 * rather than thrown.
	 */
	public final static void openUrl(String url) {
		try {
			Log.info("platformRequest: "+url);
			instance.platformRequest(url);
		} catch (Exception e) {
			Log.error("Error: ", e);
		}
	}

	public final void run() {

	}

	/**
	 * Pops the navigation stack down to the current screen, then asks the profile cache to clear
	 * all but the current profile and to clear avatars.
	 */
	public final void flushCaches() {
		NavigationController.popTo(NavigationController.current, false);
		
		ProfileCache.getInstance().clearExceptCurrent();
		ProfileCache.getInstance().clearAvatars();
	}

	public final String getVersion() {
		return "2.31";
	}
	
	public final void vibrate(int durationMillis) {
		try {
			display.vibrate(durationMillis);
		} catch (Exception e) {
		}
	}
	
	public static final void showAbout() {
		MainCanvas.getInstance().showDialogDefault(
			(new StringBuffer(String.valueOf(Localization.translate("Vklient")))).append("\n")
			.append(Localization.translate("version")).append(" ").append(FBMidlet.getInstance().getVersion()).append("\n")
			.append("(c) 2009-2011 ").append(Localization.translate("Иван Петров")).append("\n")
			.append(Localization.translate("All rights reserved")).append("\n")
			.append(Localization.translate("This program is freeware")).append("\n")
			.append(Localization.translate("Homepage")).append(": ").append("http://homepage.example").toString(),
			0,
			null);
	}
}

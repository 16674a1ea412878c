/*
 * Serves as the MIDlet entry point. On the first startApp it loads the theme and settings, applies
 * any saved language, puts the GameScreen singleton on the display and starts it, then opens
 * either a language dialog or the login screen. The midlet is the listener for its own language
 * dialog, so onItemClick saves the choice and then moves on to login. The static display, mainForm
 * and client are assigned in startApp, so exitApp, vibrate and getDisplay need startApp to have
 * run first. The static instance is set in the constructor and is used by openUrl and showAbout.
 */
package com.vk.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlertDialog;
import unnamed.AppSettings;
import unnamed.GameScreen;
import unnamed.Log;
import unnamed.Icons;
import unnamed.ItemListener;
import unnamed.LoginScreen;
import unnamed.MusicPlayer;
import unnamed.NetworkThread;
import unnamed.ScreenStack;
import unnamed.Localizer;
import unnamed.Theme;

public class FBMidlet extends MIDlet implements ItemListener {
	private static Display display;
	private static GameScreen mainForm;
	private static NetworkThread client;
	/**
	 * The platform calls startApp again after each resume from pause, so this flag makes every
	 * call after the first return at once.
	 */
	private boolean started;
	private static FBMidlet instance; 

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
	public final void pauseApp() {}
	
	public FBMidlet() {
		instance = this;
		started = false;
		Log.enabled = false;
	}	
	
	/**
	 * Must only run after startApp, because client and mainForm are assigned there. After the
	 * shutdown steps, notifyDestroyed ends the midlet.
	 */
	public final void exitApp() {
		client.shutdown();
		mainForm.destroy();
		
		Icons.release();
		
		Icons.init();
		
		// reset language
		Localizer.setLanguage(1);
		
		ScreenStack.clear();
		
		MusicPlayer.stop();
		notifyDestroyed();
	}	
	
	 public final void startApp() throws MIDletStateChangeException {
		 try {
			if (started) {
				return;
			}
	
			started = true;

			display = Display.getDisplay(this);
			
			Theme.init();
			AppSettings.getInstance(); // force settings loading
			// A languageId of -1 means no language has been chosen yet, so only a stored choice is
			// applied here.
			if (AppSettings.getInstance().languageId != -1) {
				Localizer.setLanguage(AppSettings.getInstance().languageId);
			}
	        
	        client = NetworkThread.getInstance();
	        mainForm = GameScreen.getInstance();
	        display.setCurrent(mainForm);
	        
	        // set main form parameters
	        mainForm.init();
	        mainForm.resume();
	        mainForm.setProgressVisible(true);
	        mainForm.ready = true;
	        mainForm.canDraw = AppSettings.getInstance().showAnimation;	        
	        
	        // With no stored language, the login screen is not pushed here; onItemClick pushes it
	        // once the user picks a language.
	        if (AppSettings.getInstance().languageId == -1) {
	        	showLanguageSelect();
	        } else {
	        	showMainScreen();
	        }
		 } catch (Throwable ex) {
			 Log.error("Application Failed to start", ex);
		 }
	 }	
	
	public static final FBMidlet getInstance() {
		return instance;
	}
	
	public static final Display getDisplay() {
		return display;
	}

	public static final void openUrl(String url) {
		try {
			Log.info("platformRequest: " + url);
			instance.platformRequest(url);
		} catch (Exception ex) {
			Log.error("platformRequest error: ", ex);
		}
	}

	public final String getVersion() {
		return "2.32";
	}

	public final void vibrate(int duration) {
		try {
			display.vibrate(duration);
		} catch (Exception ex) {
			Log.error("vibrate error: ", ex);
		}
	} 	
	
	public static final void showAbout() {
		String aboutText = Localizer.translate("Vklient") + "\n" + 
			Localizer.translate("version") + " " + FBMidlet.getInstance().getVersion() + "\n" +
			"(c) 2011" + " " + Localizer.translate("Jan Novak") + "\n" +
			Localizer.translate("All rights reserved") + "\n" +
			Localizer.translate("This program is freeware") + "\n" +
			Localizer.translate("Homepage") + ": " + "http://homepage.example";
		
		GameScreen.getInstance().showNewScreen(aboutText, 0, null);
	}	
	
	private void showLanguageSelect() {
		// Id 128 tags this dialog so that onItemClick can recognise it, and this midlet is passed
		// in as its listener.
		AlertDialog dialog = new AlertDialog(Localizer.translate("Please select language"), 2, null, "[RU]", "[EN]", this);
		dialog.id = 128;
		GameScreen.getInstance().showScreen(dialog);
	}
	
	private void showMainScreen() {
		ScreenStack.push(new LoginScreen(), false);
	}
	
	/**
	 * Button id 1 selects language 0, and any other id selects language 1. The choice is saved so
	 * the next startup skips the dialog. Dialogs with other ids are ignored.
	 */
	public final void onItemClick(AlertDialog dialog, int id) {
		if (dialog.id == 128) {
			if (id == 1) {
				Localizer.setLanguage(0);
				AppSettings.getInstance().languageId = 0;
			} else {
				Localizer.setLanguage(1);
				AppSettings.getInstance().languageId = 1;
			}
			AppSettings.getInstance().save();
			
			showMainScreen();
			return;
		}
	}
	
	public final void onItemChange(AlertDialog dialog, int id) {
	}
	
}

package com.vk.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AlertDialog;
import unnamed.AppSettings;
import unnamed.Display2;
import unnamed.ErrorLogger;
import unnamed.Icons;
import unnamed.ItemListener;
import unnamed.LoginScreen;
import unnamed.MusicPlayer;
import unnamed.NetworkThread;
import unnamed.ScreenStack;
import unnamed.Strings;
import unnamed.Theme;

public class FBMidlet extends MIDlet implements ItemListener {
	private static Display display;
	private static Display2 mainForm;
	private static NetworkThread client;
	private boolean started;
	private static FBMidlet instance; 

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
	public final void pauseApp() {}
	
	public FBMidlet() {
		instance = this;
		started = false;
		ErrorLogger.enabled = false;
	}	
	
	public final void exitApp() {
		client.shutdown();
		mainForm.destroy();
		
		Icons.release();
		
		Icons.load();
		
		// reset language
		Strings.setLanguage(1);
		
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
			if (AppSettings.getInstance().languageId != -1) {
				Strings.setLanguage(AppSettings.getInstance().languageId);
			}
	        
	        client = NetworkThread.getInstance();
	        mainForm = Display2.getInstance();
	        display.setCurrent(mainForm);
	        
	        // set main form parameters
	        mainForm.init();
	        mainForm.pause();
	        mainForm.setProgressVisible(true);
	        mainForm.ready = true;
	        mainForm.canDraw = AppSettings.getInstance().debugMode;	        
	        
	        if (AppSettings.getInstance().languageId == -1) {
	        	showLanguageSelect();
	        } else {
	        	showMainScreen();
	        }
		 } catch (Throwable ex) {
			 ErrorLogger.error("Application Failed to start", ex);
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
			ErrorLogger.info("platformRequest: " + url);
			instance.platformRequest(url);
		} catch (Exception ex) {
			ErrorLogger.error("platformRequest error: ", ex);
		}
	}

	public final String getVersion() {
		return "2.32";
	}

	public final void vibrate(int duration) {
		try {
			display.vibrate(duration);
		} catch (Exception ex) {
			ErrorLogger.error("vibrate error: ", ex);
		}
	} 	
	
	public static final void showAbout() {
		String aboutText = Strings.translate("Vklient") + "\n" + 
			Strings.translate("version") + " " + FBMidlet.getInstance().getVersion() + "\n" +
			"(c) 2011" + " " + Strings.translate("Jan Novak") + "\n" +
			Strings.translate("All rights reserved") + "\n" +
			Strings.translate("This program is freeware") + "\n" +
			Strings.translate("Homepage") + ": " + "http://homepage.example";
		
		Display2.getInstance().showNewScreen(aboutText, 0, null);
	}	
	
	private void showLanguageSelect() {
		AlertDialog dialog = new AlertDialog(Strings.translate("Please select language"), 2, null, "[RU]", "[EN]", this);
		dialog.tag = 128;
		Display2.getInstance().showScreen(dialog);
	}
	
	private void showMainScreen() {
		ScreenStack.push(new LoginScreen(), false);
	}
	
	public final void onItemClick(AlertDialog dialog, int id) {
		if (dialog.tag == 128) {
			if (id == 1) {
				Strings.setLanguage(0);
				AppSettings.getInstance().languageId = 0;
			} else {
				Strings.setLanguage(1);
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

/*
 * Plays one MIDI resource through the MMAPI and keeps at most one static Player. play acts only
 * when the music setting is on. It releases any earlier player, then creates, realizes, prefetches
 * and starts a new one. release stops, deallocates and closes the player, ignoring each failure,
 * and then clears it.
 */
package unnamed;

import com.vk.main.FBMidlet;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
	private static final String[] resourcePaths = new String[] { "/message.mid" };
	private static Player player = null;

	public static final void release() {
		if (player == null)
			return;
		try {
			player.stop();
		} catch (Exception e) {
		}
		try {
			player.deallocate();
		} catch (Exception e) {
		}
		try {
			player.close();
		} catch (Exception e) {
		}
		player = null;
		System.gc();
	}

	public static final void play(int seq) {
		// resourcePaths has only index 0, so any other seq does nothing.
		if (Settings.getInstance().music && seq == 0) {
			if (player != null) {
				release();
			}
			InputStream midi = null;
			try {
				midi = FBMidlet.getDisplay().getClass()
						.getResourceAsStream(resourcePaths[seq]);
				player = Manager.createPlayer(midi, "audio/midi");
			} catch (Exception e) {
				if (midi != null) {
					try {
						midi.close();
					} catch (Exception e2) {
					}
				}
			}
			// Each step has its own catch, so a failure in one step does not skip the later ones.
			try {
				player.realize();
			} catch (Exception e) {
			}
			try {
				player.prefetch();
			} catch (Exception e) {
			}
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}
			try {
				player.start();
			} catch (Exception e) {
			}
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}
		}
	}
}

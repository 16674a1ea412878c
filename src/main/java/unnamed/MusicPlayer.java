/*
 * Plays one bundled sound through a single static MIDP media Player, loaded from the resource
 * "update.mp3" or, if that fails, "update.mid". play loads the sound on demand while needsLoad is
 * set, realizes and prefetches the player on first use, then starts it once. stop closes the
 * player and sets needsLoad, so the next play reloads it from the resource. Any error inside play
 * goes through stop, so the player is rebuilt on the following call.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static Player player = null;
    /**
     * Only a successful load clears this; if both resources fail it stays true, and every play
     * tries loading again.
     */
    private static boolean needsLoad = true;

    public static final void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception ex) {}
            player = null;
            System.gc();
        }
        needsLoad = true;
    }

    public static final void load() {
        player = createPlayer("update.mp3");
        if (player == null) {
            player = createPlayer("update.mid");
        }
        if (player != null) {
            needsLoad = false;
        }
    }

    /**
     * Plays only for index 0 and only while soundEffects is on. Any media failure stops the player,
     * which forces a reload next time.
     */
    public static final void play(int index) {
        if (!AppSettings.getInstance().soundEffects || index != 0) return;
        if (needsLoad) load();
        try {
            if (player == null) return;
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
                player.prefetch();
            }
            if (player.getState() == Player.STARTED) return;
            player.setLoopCount(1);
            player.start();
        } catch (MediaException merr) {
            stop();
        } catch (Exception ex) {
            stop();
        }
    }

    /**
     * Any unmatched extension falls back to WAV; matching ignores case, so "UPDATE.MP3" gives
     * audio/mpeg.
     */
    private static String getMimeType(String resourceName) {
        resourceName = resourceName.toLowerCase();
        String mime = "audio/X-wav";
        if (resourceName.endsWith(".mp3")) mime = "audio/mpeg";
        else if (resourceName.endsWith(".amr")) mime = "audio/amr";
        else if (resourceName.endsWith(".jts")) mime = "audio/x-tone-seq";
        else if (resourceName.endsWith(".mid") || resourceName.endsWith(".midi")) mime = "audio/midi";
        else if (resourceName.endsWith(".mmf")) mime = "audio/x-smaf";
        return mime;
    }
    private static Player createPlayer(String resourceName) {
        InputStream is = null;
        try {
            Class cl = MusicPlayer.class;
            is = cl.getResourceAsStream(resourceName);
            // The name is tried first relative to this class's package, then from the jar root
            // with a leading slash.
            if (is == null) is = cl.getResourceAsStream(new StringBuffer("/").append(resourceName).toString());
            if (is == null) return null;
            return Manager.createPlayer(is, getMimeType(resourceName));
        } catch (Exception ex) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {}
            }
            return null;
        }
    }
}

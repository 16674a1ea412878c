/*
 * Holds the user's preferences, saved login and nine unread counters in one lazily created shared
 * instance, and stores them all as a single binary record. The constructor runs load, so the first
 * getInstance call fills the fields from the record named "storage" when one is read, and
 * otherwise leaves the defaults below. save deletes the old record and writes a new one. load
 * reads the fields back in exactly the order save wrote them, so a field added to one method must
 * go at the same position in the other.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class AppSettings {

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static AppSettings instance = null;

    public static final AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Defaults used when no record is read or reading stops early; save and load between them
     * cover every field below.
     */
    public boolean keepAlive = true;
    public long pollInterval = 5000;
    public boolean saveLogin = true;
    public String login = "";
    public String password = "";
    public boolean showAnimation = false;
    public boolean soundEffects = true;
    public boolean loadLargePhotos = true;
    public int componentSize = -1;
    public int fontSize = 1;
    public int unreadMessages = 0;
    public int unreadNotes = 0;
    public int unreadRequests = 0;
    public int unreadPhotos = 0;
    public int unreadEvents = 0;
    public int unreadGroups = 0;
    public int unreadGifts = 0;
    public int unreadComments = 0;
    public int unreadOther = 0;
    public int languageId = -1;
    public boolean highDefinition = false;
    public boolean byDuration = false;
    public boolean useHttps = true;

    private AppSettings() {
        load();
    }

    /**
     * Returns a new array in the fixed order messages, notes, requests, photos, events, groups,
     * gifts, comments, other; setCounters expects the same order.
     */
    public int[] getCounters() {
        return new int[]{
                unreadMessages,
                unreadNotes,
                unreadRequests,
                unreadPhotos,
                unreadEvents,
                unreadGroups,
                unreadGifts,
                unreadComments,
                unreadOther
        };
    }

    public void setCounters(int[] arr) {
        // An array that is null or not exactly nine long is ignored, and every counter keeps its
        // value.
        if (arr != null && arr.length == 9) {
            unreadMessages = arr[0];
            unreadNotes = arr[1];
            unreadRequests = arr[2];
            unreadPhotos = arr[3];
            unreadEvents = arr[4];
            unreadGroups = arr[5];
            unreadGifts = arr[6];
            unreadComments = arr[7];
            unreadOther = arr[8];
        }
    }

    public void save() {

        String storageName = "storage";
        RecordStoreHelper helper = new RecordStoreHelper();

        ByteArrayOutputStream os = null;
        DataOutputStream dos = null;

        try {
            // Deleting first means writeStore starts from no record; a failed delete is only
            // logged and the write still goes ahead.
            try {
                helper.deleteStore(storageName);
            } catch (Throwable e) {
                Log.warn("Failed to delete old saved settings file. " + e.getMessage());
            }

            os = new ByteArrayOutputStream();
            dos = new DataOutputStream(os);

            dos.writeBoolean(showAnimation);
            dos.writeBoolean(keepAlive);
            dos.writeLong(pollInterval);
            dos.writeBoolean(saveLogin);

            // With saveLogin off, two empty strings keep the layout the same size, so load reads
            // the same fields either way.
            if (saveLogin) {
                dos.writeUTF(login);
                dos.writeUTF(password);
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
            }

            dos.writeInt(unreadMessages);
            dos.writeInt(unreadNotes);
            dos.writeInt(unreadRequests);
            dos.writeInt(unreadPhotos);
            dos.writeInt(unreadEvents);
            dos.writeInt(unreadGroups);
            dos.writeInt(unreadGifts);
            dos.writeInt(unreadComments);
            dos.writeInt(unreadOther);

            dos.writeInt(fontSize);
            dos.writeBoolean(soundEffects);
            dos.writeInt(componentSize);
            dos.writeBoolean(loadLargePhotos);
            dos.writeInt(languageId);
            dos.writeBoolean(highDefinition);
            dos.writeBoolean(byDuration);
            dos.writeBoolean(useHttps);

            // The whole record is built in memory and handed over in one write.
            byte[] data = os.toByteArray();
            helper.writeStore(storageName, data);

            Log.info("Stored settings to record store: " + storageName);

        } catch (Throwable e) {
            // Any failure, including one inside writeStore, is logged and not rethrown, so callers
            // cannot tell whether the save happened.
            Log.error("Store settings failed: ", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void load() {

        String storageName = "storage";
        RecordStoreHelper helper = new RecordStoreHelper();
        InputStream is = null;
        DataInputStream dis = null;

        try {
            is = helper.readStore(storageName);

            // When readStore gives null, every field keeps its current value.
            if (is != null) {
                dis = new DataInputStream(is);

                // A read failure, such as a record shorter than this layout, ends the load at that
                // field. Fields read before it keep their stored values and the rest keep what
                // they had.
                showAnimation = dis.readBoolean();
                keepAlive = dis.readBoolean();
                pollInterval = dis.readLong();
                saveLogin = dis.readBoolean();

                // Read unconditionally because save always writes both strings, empty ones when
                // saveLogin was off.
                login = dis.readUTF();
                password = dis.readUTF();

                unreadMessages = dis.readInt();
                unreadNotes = dis.readInt();
                unreadRequests = dis.readInt();
                unreadPhotos = dis.readInt();
                unreadEvents = dis.readInt();
                unreadGroups = dis.readInt();
                unreadGifts = dis.readInt();
                unreadComments = dis.readInt();
                unreadOther = dis.readInt();

                fontSize = dis.readInt();
                soundEffects = dis.readBoolean();
                componentSize = dis.readInt();
                loadLargePhotos = dis.readBoolean();
                languageId = dis.readInt();
                highDefinition = dis.readBoolean();
                byDuration = dis.readBoolean();

                useHttps = dis.readBoolean();

                Log.info("Loaded settings from record store: " + storageName);
                Log.info("lang: " + languageId);
            }
        } catch (Throwable e) {
            // Errors are only logged, so load never throws and the constructor cannot fail because
            // of a bad record.
            Log.error("Can not load settings", e);
        } finally {
            if (is != null) {

                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Keeps one shared set of user settings and saves it as a single record in the record store named
 * "settings_storage". The settings are notification, vibration, cache timeout, saved login and
 * password, thumbnail size, nine "new item" counters and the last user and group ids. The first
 * getInstance call builds the object, fills in defaults, then replaces them from the stored record
 * when one can be read. Setters change only the in-memory values; nothing is saved until
 * saveSettings runs. The load and save code use one fixed field order, so the two must always be
 * changed together.
 */
package com.vk.main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.Log;
import unnamed.StorageHelper;

public final class SettingsStore {
    private static SettingsStore instance = null;
    private boolean notifyEnabled;
    private boolean vibrate;
    private long cacheTimeout;
    private boolean rememberCredentials;
    private String login;
    private String password;
    private boolean autoStart;

    /**
     * Thumbnail size defaults to 32 unless a stored value replaces it.
     */
    private int thumbSize;

    private int newMessages;
    private int newFriends;
    private int newPhotos;
    private int newWall;
    private int newAudio;
    private int newNotes;
    private int newGifts;
    private int newEvents;
    private int newPhotoTags;

    /**
     * Both ids start at -1 and keep that value until a setter or a loaded record changes them.
     */
    private int lastUserId;
    private int lastGroupId;


    /**
     * The first call creates the instance, and its constructor reads the record store, so that
     * first call can be slow.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }
    private SettingsStore() {
        notifyEnabled = true;
        vibrate = true;
        lastUserId = -1;
        lastGroupId = -1;
        cacheTimeout = 8000;
        rememberCredentials = true;
        login = "";
        password = "";
        this.autoStart = true;
        this.thumbSize = 32;

        this.newMessages = 0;
        this.newFriends = 0;
        this.newPhotos = 0;
        this.newWall = 0;
        this.newAudio = 0;
        this.newNotes = 0;
        this.newGifts = 0;
        this.newEvents = 0;
        this.newPhotoTags = 0;

        String storeName = "settings_storage";
        try {
            new StorageHelper();
            try {
                InputStream is;
                // A null stream means no record has been stored yet, so every default is kept.
                if ((is = StorageHelper.readRecord(storeName)) != null) {
                    DataInputStream dis = new DataInputStream(is);
                    // Fields are read in exactly the order saveSettings writes them: booleans take
                    // 1 byte, ints 4, the long 8, and each UTF string has a 2-byte length prefix.
                    // If the record is shorter than expected, a read throws partway through, so
                    // the fields already read keep their stored values and the rest keep their
                    // defaults.
                    autoStart = dis.readBoolean();
                    notifyEnabled = dis.readBoolean();
                    lastGroupId = dis.readInt();
                    lastUserId = dis.readInt();
                    vibrate = dis.readBoolean();
                    cacheTimeout = dis.readLong();
                    rememberCredentials = dis.readBoolean();
                    login = dis.readUTF();
                    password = dis.readUTF();

                    newMessages = dis.readInt();
                    newFriends = dis.readInt();
                    newPhotos = dis.readInt();
                    newWall = dis.readInt();
                    newAudio = dis.readInt();
                    newNotes = dis.readInt();
                    newGifts = dis.readInt();
                    newEvents = dis.readInt();
                    newPhotoTags = dis.readInt();
                    thumbSize = dis.readInt();
                    Log.info("Loaded settings from record store: " + storeName);
                }
            } catch(Throwable t) {
                // Errors that are not IOExceptions are wrapped in one, and the outer catch only
                // logs them, so the constructor never throws on a load failure.
                if(t instanceof IOException) {
                    throw(IOException)t;
                } else
                    throw(new IOException("Load settings failed. " + t.getMessage()));
            }
        } catch (Exception e) {
            Log.error("Can not load settings", e);
        }
    }

    public final int getThumbSize() {
        return thumbSize;
    }

    public final void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
    }

    /**
     * Returns a new 9-element array in the order messages, friends, photos, wall, audio, notes,
     * gifts, events, photo tags; changing the array does not change the stored fields.
     */
    public final int[] getCounters() {
        int[] result = new int[9];
        result[0] = newMessages;
        result[1] = newFriends;
        result[2] = newPhotos;
        result[3] = newWall;
        result[4] = newAudio;
        result[5] = newNotes;
        result[6] = newGifts;
        result[7] = newEvents;
        result[8] = newPhotoTags;
        return result;
    }

    public final void setCounters(int[] incounts) {
        // Input that is null or not exactly 9 long is silently ignored; for example, an 8-element
        // array leaves every counter unchanged.
        if (incounts != null && incounts.length == 9) {
            this.newMessages = incounts[0];
            this.newFriends = incounts[1];
            this.newPhotos = incounts[2];
            this.newWall = incounts[3];
            this.newAudio = incounts[4];
            this.newNotes = incounts[5];
            this.newGifts = incounts[6];
            this.newEvents = incounts[7];
            this.newPhotoTags = incounts[8];
        }
    }

    public final String getLogin() {
        return login;
    }

    public final String getPassword() {
        return password;
    }

    public final void setLogin(String login) {
        this.login = login;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final boolean isRememberCredentials() {
        return rememberCredentials;
    }

    public final void setRememberCredentials(boolean b) {
        this.rememberCredentials = b;
    }

    public final boolean isVibrate() {
        return vibrate;
    }

    public final void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public final boolean isAutoStart() {
        return autoStart;
    }
    
    public final boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public final void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public final void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public final long getCacheTimeout() {
        return cacheTimeout;
    }

    public final void setCacheTimeout(long timeout) {
        cacheTimeout = timeout;
    }

    public final int getLastUserId() {
        return lastUserId;
    }

    public final int getLastGroupId() {
        return lastGroupId;
    }

    public final void setLastUserId(int lastUserId) {
        this.lastUserId = lastUserId;
    }

    public final void setLastGroupId(int lastGroupId) {
        this.lastGroupId = lastGroupId;
    }

    /**
     * Turns all settings into one byte array in the field order the constructor reads, then
     * replaces the stored record with it; any failure reaches the caller as an IOException.
     */
    public final void saveSettings() throws IOException  {
        String storeName = "settings_storage";
        new StorageHelper();
        try {
            try {
                // Deleting the whole store first clears out old records. A failure here, such as
                // on the first save when no store exists yet, is only logged.
                RecordStore.deleteRecordStore(storeName);
            } catch(Throwable t) {
                Log.warn("Failed to delete old saved settings file. " + t.getMessage());
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(autoStart);
            dos.writeBoolean(notifyEnabled);
            dos.writeInt(lastGroupId);
            dos.writeInt(lastUserId);
            dos.writeBoolean(vibrate);
            dos.writeLong(cacheTimeout);
            dos.writeBoolean(rememberCredentials);
            // When credentials are not remembered, two empty strings are written so the record
            // layout stays the same; the next load then reads an empty login and password, while
            // the in-memory values are left as they are.
            if(rememberCredentials) {
                dos.writeUTF(login);
                dos.writeUTF(password);
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
            }
            dos.writeInt(newMessages);
            dos.writeInt(newFriends);
            dos.writeInt(newPhotos);
            dos.writeInt(newWall);
            dos.writeInt(newAudio);
            dos.writeInt(newNotes);
            dos.writeInt(newGifts);
            dos.writeInt(newEvents);
            dos.writeInt(newPhotoTags);
            dos.writeInt(thumbSize);

            byte[] buf = baos.toByteArray();
            RecordStore store = null;
            try {
                // Creates the store if it is missing and opens it as private to this suite
                // (authmode 0) and writable.
                store = RecordStore.openRecordStore(storeName, true, 0, true);
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                // keep a single record in the store
                if (records.hasNextElement()) {
                    store.deleteRecord(records.nextRecordId());
                }
                store.addRecord(buf, 0, buf.length);
            } finally {
                // Errors on close are ignored so they cannot hide the result of the write.
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception e) {
                }
            }
        } catch(Throwable t) {
            // The success message below is logged only when no exception was thrown above.
            if(t instanceof IOException) {
                throw(IOException)t;
            } else
                throw(new IOException("Store settings failed. " + t.getMessage()));
        }
        Log.info("Stored settings to record store: " + storeName);
    }

}

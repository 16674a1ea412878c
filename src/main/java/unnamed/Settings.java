/*
 * Holds the app's user settings as one shared instance and stores them in a single record named
 * "set" through RecordStorage. The first getInstance call loads the record. save deletes the old
 * store and writes every field with DataOutputStream, and load reads the fields back with
 * DataInputStream in the same order. The nine private values can only be reached together as one
 * array through toIntArray and fromIntArray.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Settings
{
  /**
   * Created lazily by getInstance and shared by all callers.
   */
  private static Settings instance = null;
  public boolean showProfile = true;

  public boolean allowNotifications = true;

  public long cacheDuration = 8000L;

  public boolean useLocation = true;

  public String city = "";

  public String country = "";

  public boolean notifyMessages = true;

  public boolean notifyComments = true;

  public boolean notifyTags = true;

  public boolean vibrate = false;

  /**
   * The -1 values are defaults that stay until load replaces them.
   */
  public int pageSize = -1;

  public int refreshInterval = -1;

  public int sortOrder = -1;

  public int theme = -1;
  /**
   * These nine values make up the array of toIntArray and fromIntArray, at indexes 0 to 8 in
   * order.
   */
  private int setting0 = 0;
  private int setting1 = 0;
  private int setting2 = 0;
  private int setting3 = 0;
  private int setting4 = 0;
  private int setting5 = 0;
  private int setting6 = 0;
  private int setting7 = 0;
  private int setting8 = 0;

  public static final Settings getInstance()
  {
    if (instance == null) {
      instance = new Settings();
    }
    return instance;
  }

  private Settings() {
    // If load fails the error is only logged: fields read before the failure keep their loaded
    // values and the rest keep their defaults.
    try {
      load();
    } catch (Exception e) {
      Log.error("Can not load settings", e);
    }
  }

  public final int[] toIntArray() {
    return new int[] { this.setting0, this.setting1, this.setting2, this.setting3, this.setting4, this.setting5, this.setting6, this.setting7, this.setting8 };
  }

  public final void fromIntArray(int[] values)
  {
    // An array that is null or not exactly nine long is ignored, and nothing changes.
    if ((values != null) && (values.length == 9)) {
      this.setting0 = values[0];
      this.setting1 = values[1];
      this.setting2 = values[2];
      this.setting3 = values[3];
      this.setting4 = values[4];
      this.setting5 = values[5];
      this.setting6 = values[6];
      this.setting7 = values[7];
      this.setting8 = values[8];
    }
  }

  // The write order here must match the read order in load()
  public final void save()
    throws IOException
  {
    String storeName = "set";
    RecordStorage storage = new RecordStorage();
    try
    {
      try {
        // A failed delete is only logged as a warning, and the write is still attempted.
        storage.deleteStore(storeName);
      } catch (Throwable deleteError) {
        Log.warn(new StringBuffer("Failed to delete old saved settings file. ").append(deleteError.getMessage()).toString());
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      output.writeBoolean(this.notifyMessages);
      output.writeBoolean(this.showProfile);
      output.writeInt(this.sortOrder);
      output.writeInt(this.theme);
      output.writeBoolean(this.allowNotifications);
      output.writeLong(this.cacheDuration);
      output.writeBoolean(this.useLocation);
      // Empty strings are written when location is off, so the record still holds the two strings
      // that load always reads; city and country then come back empty.
      if (this.useLocation) {
        output.writeUTF(this.city);

        output.writeUTF(this.country);
      }
      else {
        output.writeUTF("");
        output.writeUTF("");
      }

      output.writeInt(this.setting0);
      output.writeInt(this.setting1);
      output.writeInt(this.setting2);
      output.writeInt(this.setting3);
      output.writeInt(this.setting4);
      output.writeInt(this.setting5);
      output.writeInt(this.setting6);
      output.writeInt(this.setting7);
      output.writeInt(this.setting8);

      output.writeInt(this.refreshInterval);
      output.writeBoolean(this.notifyComments);

      output.writeInt(this.pageSize);
      output.writeBoolean(this.notifyTags);

      output.writeBoolean(this.vibrate);

      // With empty city and country the record is 71 bytes: seven booleans at one byte each,
      // thirteen ints at four, one long at eight, and two empty strings at two bytes each.
      byte[] record = bytes.toByteArray();
      storage.saveRecord(storeName, record);
    }
    catch (Throwable error) {
      // Other failures are wrapped in an IOException that carries their message, so callers handle
      // a single type; the success log below is reached only when nothing was thrown.
      if ((error instanceof IOException)) {
        throw ((IOException)error);
      }
      throw new IOException(new StringBuffer("Store settings failed. ").append(error.getMessage()).toString());
    }
    Log.info(new StringBuffer("Stored settings to record store: ").append(storeName).toString());
  }

  public final void load()
    throws IOException
  {
    String storeName = "set";
    RecordStorage storage = new RecordStorage();
    try
    {
      InputStream stream;
      // With no stored record the defaults stay, and nothing is logged.
      if ((stream = storage.readRecord(storeName)) == null) {
        return;
      }
      DataInputStream input = new DataInputStream(stream);

      this.notifyMessages = input.readBoolean();
      this.showProfile = input.readBoolean();
      this.sortOrder = input.readInt();
      this.theme = input.readInt();

      this.allowNotifications = input.readBoolean();
      this.cacheDuration = input.readLong();
      this.useLocation = input.readBoolean();

      this.city = input.readUTF();

      this.country = input.readUTF();

      this.setting0 = input.readInt();
      this.setting1 = input.readInt();
      this.setting2 = input.readInt();
      this.setting3 = input.readInt();
      this.setting4 = input.readInt();
      this.setting5 = input.readInt();
      this.setting6 = input.readInt();
      this.setting7 = input.readInt();
      this.setting8 = input.readInt();

      this.refreshInterval = input.readInt();
      this.notifyComments = input.readBoolean();

      this.pageSize = input.readInt();
      this.notifyTags = input.readBoolean();

      this.vibrate = input.readBoolean();
      Log.info(new StringBuffer("Loaded settings from record store: ").append(storeName).toString());
    }
    catch (Throwable error) {
      if ((error instanceof IOException)) {
        throw ((IOException)error);
      }
      throw new IOException(new StringBuffer("Load settings failed. ").append(error.getMessage()).toString());
    }
  }
}

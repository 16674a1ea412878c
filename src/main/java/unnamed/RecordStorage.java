/*
 * Keeps one byte blob per named MIDP record store and reads it back. saveRecord and readRecord
 * each open the store, work on the first record the enumeration yields, and close the store in a
 * finally block. Errors from closing are swallowed so they cannot replace the main result or
 * exception. deleteStore removes the whole store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {

    public final void deleteStore(final String name)
            throws RecordStoreNotFoundException, RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public final void saveRecord(final String storeName, final byte[] data) throws RecordStoreFullException,
            RecordStoreException {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            // Only the first enumerated record is deleted before the new one is added, so a store
            // written only through this method holds a single record.
            if (e.hasNextElement()) {
                int id = e.nextRecordId();
                recordStore.deleteRecord(id);
            }
            recordStore.addRecord(data, 0, data.length);
        } finally {
            try {
                if (recordStore != null) { // clean up
                    recordStore.closeRecordStore();
                }
            } catch (Exception ignore) {
            }
        }
    }

    public final InputStream readRecord(final String storeName) throws IOException {
        RecordStore recordStore = null;
        try {
            // false: a missing store is not created; it raises RecordStoreNotFoundException, which
            // is mapped to null below.
            recordStore = RecordStore.openRecordStore(storeName, false);
            RecordEnumeration e = recordStore.enumerateRecords(null, null, false);
            if (e.hasNextElement()) {
                byte[] data = e.nextRecord();
                return new ByteArrayInputStream(data);
            } else {
                // An existing but empty store also yields null, the same as a missing store.
                return null;
            }
        } catch (RecordStoreNotFoundException notFound) {
            return null;
        } catch (Exception e) {
            // Other failures are wrapped with the store name and the original exception class,
            // since getMessage alone may be null.
            throw new IOException("Recordstore read failed for " + storeName + ". " + e.getClass().getName() + ": "
                    + e.getMessage());
        } finally {
            try {
                if (recordStore != null) { // clean up
                    recordStore.closeRecordStore();
                }
            } catch (Exception ignore) {
            }
        }
    }
}

/*
 * Keeps one byte payload per named RMS record store. writeStore replaces the store's first record
 * with new data, and readStore returns the first record as a stream. Both close the store in
 * finally and drop any error from closing.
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

public final class RecordStoreHelper {
	public final void deleteStore(String storeName) throws RecordStoreNotFoundException,
			RecordStoreException {
		RecordStore.deleteRecordStore(storeName);
	}

	public final void writeStore(String storeName, byte[] data) throws RecordStoreFullException,
			RecordStoreException {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			// the store keeps a single record: replace the first existing one
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (enumeration.hasNextElement()) {
				int existingId = enumeration.nextRecordId();
				recordStore.deleteRecord(existingId);
			}

			// The old record is already deleted here, so if adding fails, for example with
			// RecordStoreFullException, the store is left with no record. data must not be null.
			recordStore.addRecord(data, 0, data.length);
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception ignored) {
			}
		}
	}

	public final InputStream readStore(String storeName) throws IOException {
		RecordStore recordStore = null;
		try {
			// Opened without create, so a missing store raises RecordStoreNotFoundException, which
			// returns null just as an empty store does.
			recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (!enumeration.hasNextElement()) {
				return null;
			}
			byte[] payload = enumeration.nextRecord();
			// The stream reads from the fetched byte array, so closing the store in finally does
			// not affect it.
			ByteArrayInputStream bais = new ByteArrayInputStream(payload);
			return bais;
		} catch (RecordStoreNotFoundException notFound) {
			InputStream result = null;
			return result;
		} catch (final Exception error) {
			// Any other failure becomes an IOException naming the store and the cause's class and
			// message.
			throw new IOException("Recordstore read failed for " + storeName + ". "
					+ error.getClass().getName() + ": " + error.getMessage());
		} finally {
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception ignored) {
			}
		}
	}

}

package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The error log kept in a record store and sent to the gateway at the end of a sync.
 */
public final class ErrorLog {
    private static final String STORE = "ERRLOG";
    public static boolean logBusy = false;
    private static RecordStore store;
    private static RecordEnumeration records;

    public static synchronized void clear() {
        closeStore();
        try {
            RecordStore.deleteRecordStore(STORE);
        }
        catch (Exception ex) {}
    }

    /**
     * The first record, or "n/a" when the log is empty.
     */
    public static synchronized String getFirstRecord() {
        closeStore();
        try {
            store = RecordStore.openRecordStore(STORE, true);
            records = store.enumerateRecords(null, null, false);
        }
        catch (Exception ex) {
            return "n/a";
        }
        return getNextRecord();
    }

    /**
     * The next record, or "n/a" past the end.
     */
    public static synchronized String getNextRecord() {
        try {
            if (records != null && records.hasNextElement()) {
                return new String(records.nextRecord());
            }
        }
        catch (Exception ex) {}
        return "n/a";
    }

    public static synchronized void closeStore() {
        try {
            if (records != null) {
                records.destroy();
            }
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {}
        records = null;
        store = null;
    }

    /**
     * The bytes the record stores may still take, or 0 when that can't be read.
     */
    public static synchronized int getAvailableSize() {
        try {
            final RecordStore probe = RecordStore.openRecordStore(STORE, true);
            final int size = probe.getSizeAvailable();
            probe.closeRecordStore();
            return size;
        }
        catch (Exception ex) {
            return 0;
        }
    }
}

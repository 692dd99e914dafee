package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The contacts of one folder, one record store per folder, each record in ContactRecord's PLX
 * bytes.
 */
public final class ContactStore {
    private String name;
    private RecordStore store;

    public ContactStore(final String name) {
        this.name = name;
    }

    public final void open() throws EnvException {
        try {
            if (this.store == null) {
                this.store = RecordStore.openRecordStore(this.name, true);
            }
        }
        catch (RecordStoreException ex) {
            throw new EnvException(15000, (short)300, ex);
        }
    }

    public final void close() {
        try {
            if (this.store != null) {
                this.store.closeRecordStore();
            }
        }
        catch (RecordStoreException ex) {}
        this.store = null;
    }

    public final void delete() throws EnvException {
        this.close();
        try {
            RecordStore.deleteRecordStore(this.name);
        }
        catch (RecordStoreNotFoundException ex) {}
        catch (RecordStoreException ex) {
            throw new EnvException(15001, (short)300, ex);
        }
    }

    /**
     * A record that is not set yet gets the next record id, then is added. Returns the record id.
     */
    public final int saveRecord(final AbstractTable record) throws EnvException, ProgramException {
        try {
            if (!record.isSet()) {
                record.index = this.store.getNextRecordID();
                final byte[] bytes = record.getBytes();
                return this.store.addRecord(bytes, 0, bytes.length);
            }
            final byte[] bytes = record.getBytes();
            this.store.setRecord(record.index, bytes, 0, bytes.length);
            return record.index;
        }
        catch (RecordStoreException ex) {
            throw new EnvException(15002, (short)301, ex);
        }
    }

    public final AbstractTable loadRecord(final int id, final int type) throws EnvException, ProgramException {
        final AbstractTable record = ContactSync.createRecord(type);
        try {
            record.setBytes(this.store.getRecord(id));
        }
        catch (InvalidRecordIDException ex) {
            throw new ProgramException(15003, (short)124, ex);
        }
        catch (RecordStoreException ex) {
            throw new EnvException(15004, (short)300, ex);
        }
        return record;
    }

    public final void deleteRecord(final int id) throws EnvException, ProgramException {
        try {
            this.store.deleteRecord(id);
        }
        catch (InvalidRecordIDException ex) {
            throw new ProgramException(15005, (short)124, ex);
        }
        catch (RecordStoreException ex) {
            throw new EnvException(15006, (short)300, ex);
        }
    }

    public final int[] recordIds() throws EnvException {
        try {
            final RecordEnumeration enumeration = this.store.enumerateRecords(null, null, false);
            final int[] ids = new int[enumeration.numRecords()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = enumeration.nextRecordId();
            }
            enumeration.destroy();
            return ids;
        }
        catch (RecordStoreException ex) {
            throw new EnvException(15007, (short)300, ex);
        }
    }
}

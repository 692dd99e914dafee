package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine behind the MIDlet's tasks: the session and settings, the gateway exchanges, and the
 * contacts kept in the folders' record stores.
 */
public final class ContactSync {
    public AppConfig session;
    public Synchronizer connection;
    public ProgressDisplay listener;
    public Hashtable sortedContacts;
    private ClientInfo clientInfo;
    private Thread runner;

    public ContactSync(final ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        this.session = new AppConfig(clientInfo);
        this.connection = new Synchronizer(this.session);
        this.sortedContacts = new Hashtable();
    }

    /**
     * A contact record that builds its display name in the given style.
     */
    public static AbstractTable createRecord(final int type) {
        return new ContactRecord(type);
    }

    public static ContactStore openStore(final String folderName) {
        return new ContactStore(folderName);
    }

    public static String[] getFieldNames() {
        return ContactRecord.fieldLabels;
    }

    public static String[] getFieldTypes() {
        return ContactRecord.fieldSchemes;
    }

    public final void setListener(final ProgressDisplay listener) {
        this.listener = listener;
        this.connection.listener = listener;
    }

    /**
     * Keeps the login details. The ID type is kept as the region, "Aol" for a screen name.
     */
    public final void login(final String id, final String password, final boolean isEmail) {
        this.session.accountName = id;
        this.session.setSecret(password);
        this.session.region = isEmail ? "Email" : "Aol";
    }

    /**
     * With true, the next sync is a slow one.
     */
    public final void setSyncEnabled(final boolean slow) {
        if (slow) {
            this.session.changeCount = 0;
        }
    }

    public final boolean isReady() {
        return this.session.hasSecret();
    }

    public final boolean isConnected() {
        return this.session.hasAccountName();
    }

    /**
     * Clears the cancel flag. Each task calls it first, on its own thread, which the engine keeps.
     */
    public final void endSync() {
        Synchronizer.resetCancel();
        this.runner = Thread.currentThread();
    }

    /**
     * Raises the cancel flag, and returns the thread of the last task, which the caller may join
     * to wait for it to stop.
     */
    public final Thread beginSync() {
        Synchronizer.cancel();
        Thread thread = this.runner;
        if (thread == null || thread == Thread.currentThread()) {
            thread = new Thread();
            thread.start();
        }
        return thread;
    }

    public final void checkDevice() throws EnvException {
        if (this.clientInfo.cldcVersion.compareTo(new Version(1, 1)) < 0) {
            throw new EnvException(9010, (short)101);
        }
        if (this.clientInfo.midpVersion.compareTo(new Version(2, 0)) < 0) {
            throw new EnvException(9011, (short)103);
        }
    }

    public final void fullSync() throws EnvException {
        this.session.load();
    }

    public final void flushPending() throws Exception {
        this.connection.saveConfig();
    }

    /**
     * The licence request.
     */
    public final void commitSync() throws Exception {
        this.connection.submit();
    }

    /**
     * The login.
     */
    public final void sync() throws Exception {
        this.connection.register();
    }

    public final Folder[] fetchItems() throws Exception {
        return this.connection.fetchItems();
    }

    public final void downloadChanges(final boolean resume) throws Exception {
        this.connection.loadStats(resume);
    }

    public final int[] uploadChanges(final boolean resume) throws Exception {
        return this.connection.runSync(resume);
    }

    /**
     * Sends the error log, clears it and saves the configuration with the new change count.
     */
    public final void performSync() throws Exception {
        this.connection.syncLoop();
        ErrorLog.clear();
        this.finishSession();
    }

    public final void finishSession() throws EnvException {
        this.session.save();
    }

    public final void updateFolders() throws EnvException {
        this.session.saveFolders();
    }

    public final void flushAndRelease() {
        ErrorLog.closeStore();
    }

    /**
     * The record ids of the selected folder, sorted by display name. sortedContacts maps each id
     * to its display name.
     */
    public final Vector loadContacts() throws EnvException, ProgramException {
        final ContactStore store = openStore(this.session.getSelectedFolder().name);
        this.sortedContacts = new Hashtable();
        int longest = 0;
        try {
            store.open();
            final int[] ids = store.recordIds();
            for (int i = 0; i < ids.length; i++) {
                final String name = store.loadRecord(ids[i], this.session.displayStyle).getValue(17);
                this.sortedContacts.put(new Integer(ids[i]), name);
                longest = Math.max(longest, name.length());
            }
        }
        finally {
            store.close();
        }
        return RadixSorter.sortByPasses(this.sortedContacts, new KeyReader(), longest);
    }

    /**
     * The record's field values, the display name first.
     */
    public final String[] readFields(final int id) throws EnvException, ProgramException {
        final ContactStore store = openStore(this.session.getSelectedFolder().name);
        try {
            store.open();
            return store.loadRecord(id, this.session.displayStyle).names;
        }
        finally {
            store.close();
        }
    }
}

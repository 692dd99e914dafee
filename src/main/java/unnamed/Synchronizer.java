package unnamed;

import java.io.IOException;

/**
 * Drives the gateway exchanges. Each public step first checks the cancel flag.
 */
public final class Synchronizer {
    public RequestBuilder builder;
    public ProgressDisplay listener;
    public boolean configured;
    /**
     * Static, so cancel() affects every instance. The constructor and saveConfig clear it.
     */
    private static boolean cancelled;
    private AppConfig profile;
    public int[] counters;

    public Synchronizer(final AppConfig profile) {
        this.configured = false;
        this.counters = new int[] { 0, 0, 0, 0 };
        this.profile = profile;
        this.builder = new RequestBuilder(profile);
        Synchronizer.cancelled = false;
    }

    public static void cancel() {
        Synchronizer.cancelled = true;
    }

    public static void resetCancel() {
        Synchronizer.cancelled = false;
    }

    public static boolean isCancelled() {
        return Synchronizer.cancelled;
    }

    public final void register() throws SyncException, GatewayException, ParseException, ProgramException, CancelledException, AbortException, Exception, IOException {
        if (Synchronizer.cancelled) {
            throw new CancelledException();
        }
        final SyncSlot syncSlot = new SyncSlot();
        final GatewayClient gatewayClient = new GatewayClient(syncSlot, this.profile, true);
        // Without a region, the plugin license is fetched first.
        if (!this.profile.hasRegion()) {
            syncSlot.submitRequest(this.builder.buildUrl(0), "PST ", RequestBuilder.userAgent(), 0);
            this.profile.setPluginLicense(GatewayProtocol.readValueVerified(syncSlot.awaitResponse(), this.profile));
        }
        if (this.profile.hasLanguage()) {
            try {
                syncSlot.submitRequest(this.builder.buildUrl(1), "PST ", this.builder.buildBody(), 0);
                GatewayProtocol.verifyResponse(syncSlot.awaitResponse(), this.profile);
            }
            catch (Exception ex) {
                // Any failure clears the language. That switches buildBody to the account layout
                // and makes the block below request a new language.
                this.profile.setLanguage(null);
            }
        }
        if (!this.profile.hasLanguage()) {
            syncSlot.submitRequest(this.builder.buildUrl(1), "PST ", this.builder.buildBody(), 0);
            this.profile.setLanguage(GatewayProtocol.readValue(syncSlot.awaitResponse(), this.profile));
        }
        // Dropped so that later bodies are rebuilt with the values updated above.
        this.builder.clearCache();
        gatewayClient.stop();
    }

    public final Folder[] fetchItems() throws SyncException, GatewayException, ParseException, ProgramException, AbortException, CancelledException, Exception, IOException {
        if (Synchronizer.cancelled) {
            throw new CancelledException();
        }
        final SyncSlot syncSlot = new SyncSlot();
        new GatewayClient(syncSlot, this.profile);
        syncSlot.submitRequest(this.builder.buildUrl(2), "PST ", this.builder.buildBody(), 0);
        return GatewayProtocol.readEntries(syncSlot.awaitResponse(), this.profile);
    }

    public final void submit() throws SyncException, GatewayException, ParseException, ProgramException, AbortException, CancelledException, Exception, IOException {
        if (Synchronizer.cancelled) {
            throw new CancelledException();
        }
        final SyncSlot syncSlot = new SyncSlot();
        new GatewayClient(syncSlot, this.profile);
        syncSlot.submitRequest(this.builder.buildUrl(7), "PST ", RequestBuilder.emptyBody(), 0);
        this.profile.setLicenseKey(GatewayProtocol.readValueVerified(syncSlot.awaitResponse(), this.profile));
    }

    public final void saveConfig() throws ProgramException, GatewayException, ParseException, CancelledException, Exception, IOException {
        // Clears any pending cancel. The config is fetched at most once per instance.
        Synchronizer.cancelled = false;
        if (!this.configured) {
            final SyncSlot syncSlot = new SyncSlot();
            final GatewayClient gatewayClient = new GatewayClient(syncSlot, this.profile);
            syncSlot.submitRequest(this.builder.buildUrl(999), "CFG ", this.builder.buildIdentity(), 0);
            GatewayProtocol.applyConfig(syncSlot.awaitResponse(), this.profile);
            this.configured = true;
            gatewayClient.stop();
        }
        System.gc();
        Thread.yield();
    }

    /**
     * The first log record is always sent, even if it is "n/a". Sending stops when getNextRecord
     * returns "n/a".
     */
    public final void syncLoop() throws ProgramException, CancelledException, Exception, IOException {
        int sequence = 0;
        final SyncSlot syncSlot = new SyncSlot();
        final GatewayClient gatewayClient = new GatewayClient(syncSlot, this.profile, true);
        String entry = ErrorLog.getFirstRecord();
        do {
            syncSlot.submitRequest(this.builder.buildUrl(6), "PST ", RequestBuilder.encodeField(entry), sequence++);
            syncSlot.awaitResponse();
        } while (!(entry = ErrorLog.getNextRecord()).equals("n/a"));
        ErrorLog.closeStore();
        gatewayClient.stop();
        System.gc();
        Thread.yield();
    }

    /**
     * When resuming, the counts come from stored values 3 to 5 instead of the server.
     */
    public final void loadStats(final boolean resume) throws ProgramException, EnvException, SyncException, GatewayException, AbortException, CancelledException, Exception, IOException {
        if (Synchronizer.cancelled) {
            throw new CancelledException();
        }
        if (!resume) {
            final SyncSlot syncSlot = new SyncSlot();
            final GatewayClient gatewayClient = new GatewayClient(syncSlot, this.profile, true);
            syncSlot.submitRequest(this.builder.buildUrl(3), "PST ", this.builder.flagList(), 0);
            syncSlot.awaitResponse();
            syncSlot.submitRequest(this.builder.buildUrl(4), "CON ", this.builder.buildFinal(), 0);
            syncSlot.awaitResponse();
            syncSlot.submitRequest(this.builder.buildUrl(4), "DON ", new byte[0], 1);
            final String[] awaitResponse = syncSlot.awaitResponse();
            // Response fields 1 to 3 must be decimal, or NumberFormatException is thrown.
            this.counters[0] = Integer.parseInt(awaitResponse[1]);
            this.counters[1] = Integer.parseInt(awaitResponse[2]);
            this.counters[2] = Integer.parseInt(awaitResponse[3]);
            RecordStoreManager.saveGroupA(this.counters);
            gatewayClient.stop();
            System.gc();
            Thread.yield();
        }
        else {
            this.counters[0] = RecordStoreManager.values[3];
            this.counters[1] = RecordStoreManager.values[4];
            this.counters[2] = RecordStoreManager.values[5];
        }
        // The total is the denominator for the progress percentage in runSync.
        this.counters[3] = this.counters[0] + this.counters[1] + this.counters[2];
    }

    /**
     * When resuming, the applied counts, sequence, anchor and record id are restored from stored
     * state.
     */
    public final int[] runSync(final boolean resume) throws SyncException, GatewayException, ParseException, ProgramException, EnvException, AbortException, CancelledException, Exception, IOException {
        final SyncSlot syncSlot = new SyncSlot();
        final GatewayClient gatewayClient = new GatewayClient(syncSlot, this.profile, true);
        if (Synchronizer.cancelled) {
            throw new CancelledException();
        }
        final int[] applied = new int[3];
        String anchor = null;
        String recordId = null;
        int sequence;
        if (!resume) {
            applied[0] = 0;
            applied[1] = 0;
            applied[2] = 0;
            sequence = 0;
        } else {
            applied[0] = RecordStoreManager.values[6];
            applied[1] = RecordStoreManager.values[7];
            applied[2] = RecordStoreManager.values[8];
            sequence = RecordStoreManager.values[1];
            anchor = RecordStoreManager.label;
            recordId = RecordStoreManager.tag;
        }
        int recordType = this.profile.displayStyle;
        // Progress is kept in hundredths of a change. For example, 3 applied out of 12 gives 300 /
        // 12 = 25 percent.
        int progress = (applied[0] + applied[1] + applied[2]) * 100;
        ContactStore contactStore = ContactSync.openStore(this.profile.getSelectedFolder().name);
        // The header exchange runs only on a fresh start or when the saved sequence is 0. A
        // changeCount of 0 wipes the local store before it is opened.
        if (!resume || sequence == 0) {
            syncSlot.submitRequest(this.builder.buildUrl(5), "CON ", this.builder.buildHeaders(), sequence++);
            GatewayProtocol.verifyResponse(syncSlot.awaitResponse(), this.profile);
            if (this.profile.changeCount == 0) {
                contactStore.delete();
            }
        }
        contactStore.open();
        syncSlot.submitRequest(this.builder.buildUrl(5), "CHK ", RequestBuilder.encodePair(anchor, recordId), sequence);
        try {
            String[] response;
            while (true) {
                // State is saved before each step, so a resume restarts at this sequence.
                RecordStoreManager.saveState(sequence, anchor, recordId);
                ++sequence;
                if (this.listener != null) {
                    String status = new StringBuffer().append("Add: ").append(applied[0]).append("/").append(this.counters[0]).append(" Rpl: ").append(applied[1]).append("/").append(this.counters[1]).append(" Del: ").append(applied[2]).append("/").append(this.counters[2]).toString();
                    RecordStoreManager.saveGroupB(applied);
                    this.listener.setStatus(status);
                    // A zero total shows 100 percent and avoids division by zero.
                    if (this.counters[3] == 0) {
                        this.listener.setPercent(100);
                    } else {
                        this.listener.setPercent(progress / this.counters[3]);
                    }
                    progress += 100;
                }
                if (Synchronizer.cancelled) {
                    this.profile.reset(false);
                    throw new CancelledException();
                }
                Thread.yield();
                response = syncSlot.awaitResponse();
                try {
                    GatewayProtocol.checkStatus(response[0], this.profile);
                }
                catch (GatewayException gatewayException) {
                    // On a resume, a gateway error resets the profile with true and sets the
                    // log-busy flag. A cancel resets it with false.
                    if (resume) {
                        this.profile.reset(true);
                        ErrorLog.logBusy = true;
                        throw new SyncException(0, (short)420);
                    }
                    throw gatewayException;
                }
                // Request the next change before applying the current one.
                if (response[1].equals("/")) {
                    // This request carries the anchor and record id from the previous response.
                    // They are replaced just below.
                    syncSlot.submitRequest(this.builder.buildUrl(5), "DON ", this.builder.buildSigned(anchor, recordId), sequence);
                } else {
                    syncSlot.submitRequest(this.builder.buildUrl(5), "CHK ", RequestBuilder.encodePair(anchor, recordId), sequence);
                }
                anchor = response[2];
                recordId = response[3];
                if (response[1].equals("A")) {
                    // Up to three attempts with a 5 ms pause, retried only on RuntimeException. A
                    // third failure rethrows. Checked exceptions propagate at once.
                    int attempt = 1;
                    boolean retry;
                    do {
                        try {
                            if (Synchronizer.cancelled) {
                                throw new CancelledException();
                            }
                            retry = false;
                            recordId = Requests.executeQuery(contactStore, response, recordType);
                        }
                        catch (RuntimeException runtimeException) {
                            Thread.sleep(5L);
                            retry = true;
                            if (attempt >= 3) {
                                throw runtimeException;
                            }
                        }
                    } while (retry && attempt++ <= 3);
                    applied[0]++;
                    continue;
                }
                if (response[1].equals("R")) {
                    int attempt = 1;
                    boolean retry;
                    do {
                        try {
                            if (Synchronizer.cancelled) {
                                throw new CancelledException();
                            }
                            retry = false;
                            recordId = Requests.executeReplace(contactStore, response, recordId, recordType);
                        }
                        catch (RuntimeException runtimeException) {
                            Thread.sleep(5L);
                            retry = true;
                            if (attempt >= 3) {
                                throw runtimeException;
                            }
                        }
                    } while (retry && attempt++ <= 3);
                    // A non-null id means the replace became an insert, so it counts as an add and
                    // the anchor is kept.
                    if (recordId != null) {
                        applied[0]++;
                        continue;
                    }
                    applied[1]++;
                    anchor = null;
                    continue;
                }
                // Any code other than A, R or D leaves the loop, including "/".
                if (!response[1].equals("D")) {
                    break;
                }
                int attempt = 1;
                boolean retry;
                do {
                    try {
                        if (Synchronizer.cancelled) {
                            throw new CancelledException();
                        }
                        retry = false;
                        Requests.executeDelete(contactStore, recordId);
                    }
                    catch (RuntimeException runtimeException) {
                        Thread.sleep(5L);
                        retry = true;
                        if (attempt >= 3) {
                            throw runtimeException;
                        }
                    }
                } while (retry && attempt++ <= 3);
                applied[2]++;
                anchor = null;
            }
            // Waits for the reply to the "DON " request. A RuntimeException resends the request as
            // "CHK " with the signed body.
            if (response[1].equals("/")) {
                int attempt = 1;
                if (this.listener != null) {
                    this.listener.setStatus("Finalizing folder...");
                }
                boolean retry;
                do {
                    try {
                        if (Synchronizer.cancelled) {
                            throw new CancelledException();
                        }
                        retry = false;
                        syncSlot.awaitResponse();
                    }
                    catch (RuntimeException runtimeException) {
                        Thread.sleep(5L);
                        retry = true;
                        if (attempt >= 3) {
                            throw runtimeException;
                        }
                        syncSlot.submitRequest(this.builder.buildUrl(5), "CHK ", this.builder.buildSigned(anchor, recordId), sequence);
                    }
                } while (retry && attempt++ <= 3);
                // The saved resume state is cleared only after a complete run.
                RecordStoreManager.clearValues();
                return applied;
            }
            // The loop ended on an unknown code.
            throw new ParseException(12000, (short)106);
        }
        catch (IOException iOException) {
            throw new EnvException(12001, (short)800, iOException);
        }
        finally {
            // The store is closed and the client stopped on every exit, including cancel.
            contactStore.close();
            gatewayClient.stop();
            System.gc();
            Thread.yield();
        }
    }

}

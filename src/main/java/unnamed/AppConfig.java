package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The settings and the session: login details, the gateway's config, the sync state and the
 * chosen folders. The settings and folders are kept in record stores across starts; the password
 * only when "Save password" is on.
 */
public final class AppConfig {
    private static final String CONFIG_STORE = "CONFIG";
    private static final String FOLDER_STORE = "FOLDERS";

    // Login details and session
    public String accountName = "";
    public String secret = "";
    public String region = null;
    public String language = null;
    public String pluginLicense = null;
    private String licenseKey = null;

    // Gateway config
    public String serverUrl = "gateway.vendor.example/braveRen";
    public String[] fields = new String[] { "plugin", "login", "folders", "fields", "stats", "sync", "log", "license" };
    public String label = "";
    public String notes = "";
    public char tier = ' ';
    private long expiry = 0;

    // Settings and sync state
    public int changeCount = 0;
    public int flags = 23;
    public int displayStyle = 0;
    public int echoPassword = 0;
    private boolean savePassword = false;
    private boolean secure = false;
    public int bufferSize = 2048;
    public int chunkSize = 512;
    public Vector folders = null;
    private int selectedIndex = 0;
    public int viewFolderIndex = 0;
    public int searchOption = 0;

    public Version fileVersion;
    public ClientInfo clientInfo;

    public AppConfig(final ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        try {
            this.fileVersion = Version.parse(clientInfo.midletVersion);
        }
        catch (ProgramException ex) {
            this.fileVersion = new Version();
        }
    }

    public static boolean hasStoredConfig() {
        return storeExists(CONFIG_STORE);
    }

    public final boolean hasAccountName() {
        return this.accountName != null && this.accountName.length() > 0;
    }

    public final boolean hasSecret() {
        return this.secret != null && this.secret.length() > 0;
    }

    public final boolean hasRegion() {
        return this.region != null;
    }

    public final boolean hasLanguage() {
        return this.language != null && this.language.length() > 0;
    }

    public final boolean hasLicenseKey() {
        return this.licenseKey != null && this.licenseKey.length() > 0;
    }

    public final void setLanguage(final String language) {
        this.language = language;
    }

    public final void setPluginLicense(final String pluginLicense) {
        this.pluginLicense = pluginLicense;
    }

    public final void setLicenseKey(final String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public final void setSecret(final String secret) {
        this.secret = secret;
    }

    /**
     * "Save password".
     */
    public final boolean isSavePassword() {
        return this.savePassword;
    }

    public final void setSavePassword(final boolean savePassword) {
        this.savePassword = savePassword;
    }

    /**
     * "Echo password".
     */
    public final boolean isEchoPassword() {
        return this.echoPassword == 1;
    }

    public final void setEchoPassword(final boolean echo) {
        this.echoPassword = echo ? 1 : 0;
    }

    public final boolean isSecureMode() {
        return this.secure;
    }

    public final void setSecureMode(final boolean secure) {
        this.secure = secure;
    }

    public final void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public final void setChunkSize(final int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * The display name style: 0 is "First (Middle) Last", 1 is "Last, First (Middle)".
     */
    public final void setDisplayStyle(final int displayStyle) throws ProgramException {
        if (displayStyle != 0 && displayStyle != 1) {
            throw new ProgramException(26000, (short)120);
        }
        this.displayStyle = displayStyle;
    }

    public final void setFlags(final int flags) {
        this.flags = flags;
    }

    /**
     * For example, flags 20 have 16 (phones) and 4 (names) but not 1 (addresses).
     */
    public final boolean hasFlag(final int flag) {
        return (this.flags & flag) != 0;
    }

    public final void setFolders(final Vector folders) {
        this.folders = folders;
    }

    public final void setSelectedIndex(final int index) {
        this.selectedIndex = index;
    }

    public final Folder getSelectedFolder() {
        return (Folder)this.folders.elementAt(this.selectedIndex);
    }

    /**
     * Every address starts at the "Mobile Gateway" setting. Action 999 is the config address;
     * the others are completed by RequestBuilder.buildUrl.
     */
    public final String getUrl(final int action) {
        if (action == 999) {
            return this.serverUrl + "/config.cgi";
        }
        return this.serverUrl + "/";
    }

    /**
     * The next sync is a slow one. With all, a saved resume state is dropped as well.
     */
    public final void reset(final boolean all) {
        this.changeCount = 0;
        if (all) {
            RecordStoreManager.clearValues();
        }
    }

    /**
     * Past the expiry date that the gateway's config gave; 0 is no date.
     */
    public final boolean isExpired() {
        return this.expiry != 0 && System.currentTimeMillis() > this.expiry;
    }

    public final void setExpiry(final long expiry) {
        this.expiry = expiry;
    }

    public final void load() throws EnvException {
        try {
            final DataInputStream in = read(CONFIG_STORE);
            if (in != null) {
                this.accountName = in.readUTF();
                this.secret = in.readUTF();
                this.region = readNullable(in);
                this.language = readNullable(in);
                this.serverUrl = in.readUTF();
                this.tier = in.readChar();
                this.expiry = in.readLong();
                this.changeCount = in.readInt();
                this.flags = in.readInt();
                this.displayStyle = in.readInt();
                this.echoPassword = in.readInt();
                this.savePassword = in.readBoolean();
                this.bufferSize = in.readInt();
                this.chunkSize = in.readInt();
                this.viewFolderIndex = in.readInt();
                this.searchOption = in.readInt();
            }
        }
        catch (Exception ex) {
            throw new EnvException(16000, (short)202, ex);
        }
        try {
            final DataInputStream in = read(FOLDER_STORE);
            if (in != null) {
                final int count = in.readInt();
                this.folders = new Vector(count);
                for (int i = 0; i < count; i++) {
                    this.folders.addElement(new Folder(in.readUTF(), in.readUTF()));
                }
            }
        }
        catch (Exception ex) {
            throw new EnvException(16001, (short)200, ex);
        }
    }

    public final void save() throws EnvException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.accountName);
            out.writeUTF(this.savePassword ? this.secret : "");
            writeNullable(out, this.region);
            writeNullable(out, this.language);
            out.writeUTF(this.serverUrl);
            out.writeChar(this.tier);
            out.writeLong(this.expiry);
            out.writeInt(this.changeCount);
            out.writeInt(this.flags);
            out.writeInt(this.displayStyle);
            out.writeInt(this.echoPassword);
            out.writeBoolean(this.savePassword);
            out.writeInt(this.bufferSize);
            out.writeInt(this.chunkSize);
            out.writeInt(this.viewFolderIndex);
            out.writeInt(this.searchOption);
            write(CONFIG_STORE, bytes.toByteArray());
        }
        catch (Exception ex) {
            throw new EnvException(16002, (short)203, ex);
        }
    }

    public final void saveFolders() throws EnvException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            final int count = (this.folders == null) ? 0 : this.folders.size();
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                final Folder folder = (Folder)this.folders.elementAt(i);
                out.writeUTF(folder.name);
                out.writeUTF(folder.path);
            }
            write(FOLDER_STORE, bytes.toByteArray());
        }
        catch (Exception ex) {
            throw new EnvException(16003, (short)201, ex);
        }
    }

    private static DataInputStream read(final String name) throws Exception {
        if (!storeExists(name)) {
            return null;
        }
        final RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        }
        finally {
            store.closeRecordStore();
        }
    }

    private static boolean storeExists(final String name) {
        final String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void write(final String name, final byte[] data) throws Exception {
        final RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
        }
        finally {
            store.closeRecordStore();
        }
    }

    private static String readNullable(final DataInputStream in) throws Exception {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static void writeNullable(final DataOutputStream out, final String value) throws Exception {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }
}

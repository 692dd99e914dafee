package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds request URLs and binary request bodies from one AppConfig. Strings are written with a
 * 16-bit little-endian length prefix and numbers as little-endian bytes.
 */
public final class RequestBuilder {
    private AppConfig profile;
    private ByteArrayOutputStream cache;
    /**
     * Indexed by the value of record.getCount() in flagList. It has 43 entries (indices 0 to 42),
     * and the chosen entry is passed to hasFlag.
     */
    public static final short[] sizes = new short[] { (short) 4, (short) 4, (short) 4, (short) 4, (short) 4, (short) 4,(short) 1, (short) 1, (short) 1, (short) 1, (short) 1, (short) 1, (short) 1, (short) 16, (short) 16, (short) 16,(short) 16, (short) 2, (short) 2, (short) 2, (short) 1, (short) 1, (short) 1, (short) 1, (short) 1, (short) 1, (short)1, (short) 16, (short) 16, (short) 16, (short) 16, (short) 2, (short) 2, (short) 2, (short) 1, (short) 1, (short) 1,(short) 1, (short) 1, (short) 1, (short) 1, (short) 16, (short) 16 };
    /**
     * Walked by flagList. Entries of -1 are skipped, and every other entry equals its own position
     * in the array.
     */
    private static final short[] indexMap = new short[] {
            (short)(-1), (short)(-1), (short)(-1), (short)(-1), (short)(-1), (short) 5, (short) 6,
            (short)7, (short)(-1), (short)(-1), (short)(-1), (short)11, (short)(-1), (short)(-1), (short)(-1),
            (short)15, (short)(-1), (short)17, (short)(-1), (short)19, (short)20, (short)21, (short)22, (short)23,
            (short)24, (short)25, (short)26, (short)27, (short)28, (short)29, (short)30, (short)31,
            (short)(-1), (short)33, (short)(-1), (short)(-1), (short)(-1), (short)(-1), (short)(-1), (short)39, (short)40,
            (short)41, (short)42, (short)43, (short)44, (short)45, (short)46, (short)47, (short)48, (short)49,
            (short)50, (short)(-1), (short)(-1), (short)(-1), (short)54, (short)(-1), (short)(-1), (short)(-1), (short)(-1),
            (short)(-1), (short)(-1), (short)(-1), (short)62, (short)63, (short)64, (short)65, (short)66,
            (short)67, (short)(-1), (short)69, (short)70, (short)71, (short)72 };

    public RequestBuilder(final AppConfig cfg) {
        this.profile = cfg;
        this.cache = null;
    }

    /**
     * Action 999 always uses plain "http" and yields only the scheme plus getUrl(999). Any other
     * action uses "https" in secure mode and appends fields[action] + "-1" + label + ".cgi". For
     * example, fields "sync" and label "ab" end the URL with "sync-1ab.cgi".
     */
    public final String buildUrl(final int actionType) throws ProgramException {
        if (this.profile == null) {
            throw new ProgramException(25000, (short)101);
        }
        final StringBuffer stringBuffer = new StringBuffer("http");
        switch (actionType) {
            case 999: {
                break;
            }
            default: {
                if (this.profile.isSecureMode()) {
                    stringBuffer.append('s');
                    break;
                }
                break;
            }
        }
        stringBuffer.append("://");
        stringBuffer.append(this.profile.getUrl(actionType));
        if (actionType != 999) {
            // An action outside the bounds of fields throws ArrayIndexOutOfBoundsException.
            stringBuffer.append(this.profile.fields[actionType]);
            stringBuffer.append('-');
            stringBuffer.append("1");
            stringBuffer.append(this.profile.label);
            stringBuffer.append(".cgi");
        }
        return stringBuffer.toString();
    }

    public final void clearCache() {
        this.cache = null;
    }

    /**
     * The checks run in a fixed order, so when several values are missing, only the first failing
     * check's code is reported. For example, a missing region reports 25002 even if the
     * credentials are missing too.
     */
    public final byte[] buildBody() throws ProgramException, IOException {
        if (this.cache != null) {
            return this.cache.toByteArray();
        }
        if (this.profile == null) {
            throw new ProgramException(25001, (short)101);
        }
        if (!this.profile.hasRegion()) {
            throw new ProgramException(25002, (short)103);
        }
        if (!this.profile.hasAccountName() || !this.profile.hasSecret()) {
            throw new ProgramException(25003, (short)104);
        }
        if (!this.profile.hasLicenseKey()) {
            throw new ProgramException(25004, (short)105);
        }
        // An empty region is accepted only when a language is set.
        if (this.profile.region.length() == 0 && !this.profile.hasLanguage()) {
            throw new ProgramException(25005, (short)106);
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(128);
        byteArrayOutputStream.write(encodeString("1"));
        byteArrayOutputStream.write(encodeString(this.profile.pluginLicense));
        // Each pair of zero bytes is an empty length-prefixed string. Both layouts write the same
        // number of string slots after the license (five), so slot positions match whichever
        // branch runs.
        if (!this.profile.hasLanguage()) {
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(encodeString(this.profile.accountName));
            byteArrayOutputStream.write(encodeString(this.profile.secret));
            byteArrayOutputStream.write(encodeString(this.profile.region));
        }
        else {
            byteArrayOutputStream.write(encodeString(this.profile.language));
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(encodeString(this.profile.secret));
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Null and "" both encode to the two bytes 00 00.
     */
    public static byte[] encodeField(final String str) throws ProgramException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32);
        byteArrayOutputStream.write(encodeString(str));
        return byteArrayOutputStream.toByteArray();
    }

    public final byte[] buildIdentity() throws ProgramException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32);
        byteArrayOutputStream.write(encodeString(this.profile.fileVersion.toString()));
        byteArrayOutputStream.write(encodeString(this.profile.clientInfo.device));
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Always returns a zero-length array.
     */
    public static byte[] emptyBody() throws ProgramException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32);
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] userAgent() throws ProgramException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(128);
        byteArrayOutputStream.write(encodeString("1"));
        byteArrayOutputStream.write(encodeString("Generic/1.0"));
        byteArrayOutputStream.write(encodeString("MIDP/2.0"));
        byteArrayOutputStream.write(encodeString("BraveRen/1.1"));
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Writes one 5-byte entry per mapped index whose size passes hasFlag: intPair.first as 4
     * bytes, then the low byte of intPair.second.
     */
    public final byte[] flagList() throws ProgramException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(128);
        byteArrayOutputStream.write(encodeString("1"));
        // Always uses record type 0, unlike runSync, which uses profile.displayStyle.
        int recordType = 0;
        final AbstractTable record = ContactSync.createRecord(recordType);
        final IntPair intPair = new IntPair();
        for (int count = RequestBuilder.indexMap.length, i = 0; i < count; ++i) {
            final short second = RequestBuilder.indexMap[i];
            if (second != -1) {
                intPair.set(second, second);
                final int first = intPair.first;
                if (first != -1) {
                    int size = 0;
                    try {
                        size = RequestBuilder.sizes[record.getCount(first)];
                    }
                    catch (RuntimeException ex) {}
                    if (this.profile.hasFlag((short)size)) {
                        byteArrayOutputStream.write(intBytes(intPair.first));
                        byteArrayOutputStream.write((byte)intPair.second);
                    }
                }
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    public final byte[] buildHeaders() throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32);
        byteArrayOutputStream.write(encodeString("1"));
        byteArrayOutputStream.write(encodeString(this.profile.getSelectedFolder().name));
        byteArrayOutputStream.write(encodeString(this.profile.getSelectedFolder().name));
        return byteArrayOutputStream.toByteArray();
    }

    public final byte[] buildSigned(final String s, final String s2) throws IOException, ProgramException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(128);
        byteArrayOutputStream.write(this.buildBody());
        byteArrayOutputStream.write(encodeString(this.profile.getSelectedFolder().name));
        byteArrayOutputStream.write(encodeString(this.profile.getSelectedFolder().name));
        byteArrayOutputStream.write(encodePair(s, s2));
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Layout: body, folder name twice, changeCount as 4 bytes, then a single 0xFF byte at the end.
     */
    public final byte[] buildFinal() throws ProgramException, IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(128);
        byteArrayOutputStream.write(this.buildBody());
        byteArrayOutputStream.write(encodeString(this.profile.getSelectedFolder().name));
        byteArrayOutputStream.write(encodeString(this.profile.getSelectedFolder().name));
        byteArrayOutputStream.write(intBytes(this.profile.changeCount));
        byteArrayOutputStream.write(255);
        return byteArrayOutputStream.toByteArray();
    }

    // Length-prefixed string: 16-bit little-endian length followed by the raw bytes.
    private static byte[] encodeString(final String s) throws IOException {
        // For example, "abc" becomes 03 00 61 62 63, and null becomes 00 00, the same as "".
        int length = 0;
        if (s != null) {
            length = s.length();
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length + 2);
        byteArrayOutputStream.write(length & 0xFF);
        byteArrayOutputStream.write(length >>> 8 & 0xFF);
        if (s != null) {
            byteArrayOutputStream.write(s.getBytes());
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] encodePair(final String s, final String s2) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32);
        byteArrayOutputStream.write(encodeString(s));
        byteArrayOutputStream.write(encodeString(s2));
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * For example, 0x1234 becomes 34 12. Bits above 16 are dropped.
     */
    public static byte[] shortBytes(final int n) {
        final byte[] array = new byte[2];
        array[0] = (byte)(n & 0xFF);
        array[1] = (byte)(n >>> 8 & 0xFF);
        return array;
    }

    /**
     * For example, 300 becomes 2C 01 00 00. Negative values keep two's complement, so -1 becomes
     * FF FF FF FF.
     */
    public static byte[] intBytes(final int n) {
        final byte[] array = new byte[4];
        array[0] = (byte)(n & 0xFF);
        array[1] = (byte)(n >>> 8 & 0xFF);
        array[2] = (byte)(n >>> 16 & 0xFF);
        array[3] = (byte)(n >>> 24 & 0xFF);
        return array;
    }
}

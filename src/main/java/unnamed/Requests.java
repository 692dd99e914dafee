package unnamed;

public final class Requests {

    /**
     * Needs at least three params. Returns the new record number as a decimal string.
     */
    public static String executeQuery(ContactStore contactStore, String[] params, int dbType) throws EnvException, ParseException, ProgramException {
        if (params == null || params.length < 3) {
            throw new ParseException(20000, (short)101);
        }
        AbstractTable dbRecord = ContactSync.createRecord(dbType);
        Requests.fillParams(dbRecord, params);
        int recordNumber = contactStore.saveRecord(dbRecord);
        return String.valueOf(recordNumber);
    }

    // Fields start at index 4 as pairs of (hex field id, value).
    private static void fillParams(AbstractTable record, String[] params) throws ProgramException {
        int length = params.length;
        IntPair intPair = new IntPair();
        // Each field id needs a following value. A trailing id on its own throws
        // ArrayIndexOutOfBoundsException, and an id that is not hex throws NumberFormatException.
        // For example, "1A" is 26.
        for (int i = 4; i < length; i += 2) {
            intPair.setBoth(Integer.parseInt(params[i], 16));
            record.setValue(intPair.second, params[i + 1]);
        }
    }

    public static String executeReplace(ContactStore contactStore, String[] params, String recordId, int dbType) throws EnvException, ParseException, ProgramException {
        if (params == null || params.length < 3) {
            throw new ParseException(20001, (short)101);
        }
        AbstractTable dbRecord;
        try {
            dbRecord = contactStore.loadRecord(Integer.valueOf(recordId).intValue(), dbType);
        } catch (ProgramException programException) {
            // Load failure code 124 falls back to inserting a new record and returns its number. A
            // normal replace returns null, and callers use that to count the change as a replace
            // rather than an add.
            if (programException.code == 124) {
                return Requests.executeQuery(contactStore, params, dbType);
            }
            throw programException;
        }
        Requests.fillParams(dbRecord, params);
        contactStore.saveRecord(dbRecord);
        return null;
    }

    public static void executeDelete(ContactStore contactStore, String recordId) throws EnvException, ProgramException {
        // recordId must be decimal, or NumberFormatException is thrown.
        contactStore.deleteRecord(Integer.valueOf(recordId).intValue());
    }
}

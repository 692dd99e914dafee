package unnamed;

import java.util.Vector;

/**
 * Reads the gateway's answers. An answer is a text of quoted fields, for example
 * "200" "A" "anchor" "" "13" "Ann": a quote inside a field is doubled, and only white space
 * stands between fields. Field 0 is the status section: the status code, and after a space the
 * change count that the next fast sync sends, where the gateway gives one.
 */
public final class GatewayProtocol {

    public static String[] parse(final String text) throws ParseException {
        if (text == null || text.trim().length() == 0) {
            throw new ParseException(24000, (short)101);
        }
        int quotes = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '"') {
                quotes++;
            }
        }
        if (quotes % 2 != 0) {
            throw new ParseException(24001, (short)102);
        }
        final Vector fields = new Vector();
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                i++;
                continue;
            }
            if (c != '"') {
                throw new ParseException(24002, (short)100);
            }
            final StringBuffer field = new StringBuffer();
            i++;
            while (true) {
                if (text.charAt(i) == '"') {
                    if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
                        field.append('"');
                        i += 2;
                        continue;
                    }
                    i++;
                    break;
                }
                field.append(text.charAt(i++));
            }
            fields.addElement(field.toString());
        }
        final String[] answer = new String[fields.size()];
        fields.copyInto(answer);
        return answer;
    }

    /**
     * 200 passes; 420 and 412 ask for a slow sync; 100, 401, 402 and 404 are the user's; any
     * other status is the gateway's refusal.
     */
    public static void checkStatus(final String status, final AppConfig profile) throws GatewayException, SyncException, UserException, ParseException {
        if (status == null || status.trim().length() == 0) {
            throw new ParseException(24003, (short)104);
        }
        final String section = status.trim();
        final int space = section.indexOf(' ');
        final int code;
        try {
            code = Integer.parseInt(space == -1 ? section : section.substring(0, space));
            if (space != -1) {
                profile.changeCount = Integer.parseInt(section.substring(space + 1).trim());
            }
        }
        catch (NumberFormatException ex) {
            throw new ParseException(24004, (short)107, ex);
        }
        switch (code) {
            case 200:
                return;
            case 412:
            case 420:
                throw new SyncException(24005, (short)code);
            case 100:
            case 401:
            case 402:
            case 404:
                throw new UserException(24006, (short)code);
            default:
                throw new GatewayException(24007, (short)code);
        }
    }

    public static void verifyResponse(final String[] response, final AppConfig profile) throws Exception {
        checkStatus(response[0], profile);
    }

    public static String readValue(final String[] response, final AppConfig profile) throws Exception {
        verifyResponse(response, profile);
        if (response.length < 2) {
            throw new ParseException(24009, (short)100);
        }
        return response[1];
    }

    /**
     * A value that may not be empty.
     */
    public static String readValueVerified(final String[] response, final AppConfig profile) throws Exception {
        final String value = readValue(response, profile);
        if (value.length() == 0) {
            throw new ParseException(24010, (short)100);
        }
        return value;
    }

    /**
     * The folders: a name and a path each.
     */
    public static Folder[] readEntries(final String[] response, final AppConfig profile) throws Exception {
        verifyResponse(response, profile);
        if (response.length % 2 != 1) {
            throw new ParseException(24011, (short)100);
        }
        final Folder[] folders = new Folder[response.length / 2];
        for (int i = 0; i < folders.length; i++) {
            folders[i] = new Folder(response[1 + 2 * i], response[2 + 2 * i]);
        }
        return folders;
    }

    /**
     * The config: tier, expiry date (milliseconds, 0 for none), label, notes, then the names of
     * actions 0 to 7 in the addresses.
     */
    public static void applyConfig(final String[] response, final AppConfig profile) throws Exception {
        verifyResponse(response, profile);
        if (response.length < 5 || response[1].length() == 0) {
            throw new ParseException(24012, (short)100);
        }
        profile.tier = response[1].charAt(0);
        try {
            profile.setExpiry(Long.parseLong(response[2]));
        }
        catch (NumberFormatException ex) {
            throw new ParseException(24013, (short)107, ex);
        }
        profile.label = response[3];
        profile.notes = response[4];
        if (response.length >= 5 + profile.fields.length) {
            for (int i = 0; i < profile.fields.length; i++) {
                profile.fields[i] = response[5 + i];
            }
        }
    }
}

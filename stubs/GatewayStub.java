/*
 * A stand-in for the vendor's mobile gateway, which can't be had: a small HTTP server on loopback that
 * serves the exchange of the MIDlet's GatewayClient from the data file beside it. It is not the vendor's
 * server. Licence requests are always refused.
 *
 * Start it with the MIDlet's classes built (it reads and writes the block streams with the MIDlet's own
 * SecureBlockReader and CompressedWriter):
 *     java -cp target/classes stubs/GatewayStub.java PORT stubs/gateway-data.txt
 *
 * Addresses: /gw/config.cgi, and /gw/NAME-1LABEL.cgi for the actions 0 to 7 named in the config answer.
 * A request is the block stream of: method, session, sequence, answer block size, body. An answer is the
 * block stream of one text of quoted fields, field 0 the status.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import unnamed.CompressedWriter;
import unnamed.SecureBlockReader;

public final class GatewayStub {
    static final String[] ACTIONS = {"plugin", "login", "folders", "fields", "stats", "sync", "log", "license"};
    static final String SESSION = "session-";

    final String dataFile;
    // Data file, read again at every request
    Map<String, String> config;
    Map<String, String> passwords;
    Map<String, String> folders;
    Map<String, Map<String, Map<String, String>>> contacts;

    // What the phone holds, per account and folder: anchor (contact key) to its record id and values
    final Map<String, Map<String, Held>> held = new HashMap<>();
    // The change counts handed to each account; they start at a random number, so a restart forgets them
    final Map<String, Set<Integer>> counts = new HashMap<>();
    int nextCount = 1000 + new Random().nextInt(1000000);
    // The sync under way, per account: its folder, the fields the phone takes and the changes to send
    final Map<String, Session> sessions = new HashMap<>();

    static final class Held {
        String recordId;
        Map<String, String> values;
    }

    static final class Session {
        String folder;
        Set<String> fields = new HashSet<>();
        List<String[]> changes = new ArrayList<>();
        Map<String, Map<String, String>> sent = new HashMap<>();
    }

    GatewayStub(String dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws Exception {
        GatewayStub stub = new GatewayStub(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Gateway stand-in on port " + args[0] + ", data " + args[1]);
    }

    void handle(HttpExchange exchange) {
        try {
            byte[] answer;
            synchronized (this) {
                answer = serve(exchange.getRequestURI().getPath(), exchange.getRequestBody());
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        }
        exchange.close();
    }

    byte[] serve(String path, InputStream in) throws Exception {
        SecureBlockReader reader = new SecureBlockReader(new ByteArrayInputStream(in.readAllBytes()), 65535);
        String method = reader.readString();
        String session = reader.readString();
        int sequence = reader.readInt();
        int blockSize = reader.readInt();
        byte[] body = new byte[reader.readInt()];
        reader.read(body);
        load();

        String name = path.substring(path.lastIndexOf('/') + 1);
        List<String> answer;
        if (name.equals("config.cgi")) {
            answer = config(new Body(body));
        } else {
            int action = List.of(ACTIONS).indexOf(name.substring(0, Math.max(0, name.indexOf('-'))));
            answer = action(action, method, session, sequence, new Body(body));
        }

        StringBuilder text = new StringBuilder();
        for (String field : answer) {
            text.append('"').append(field.replace("\"", "\"\"")).append("\" ");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CompressedWriter writer = new CompressedWriter(out, blockSize);
        writer.writeString(text.toString().trim());
        writer.close();
        return out.toByteArray();
    }

    List<String> config(Body body) throws Exception {
        String version = body.string();
        if (compare(version, config.getOrDefault("minimum-version", "0.0.0")) < 0) {
            return List.of("403");
        }
        List<String> answer = new ArrayList<>(List.of("200", config.get("tier"), config.get("expiry"), config.get("label"), config.getOrDefault("notes", "")));
        for (String action : ACTIONS) {
            answer.add(action);
        }
        return answer;
    }

    List<String> action(int action, String method, String session, int sequence, Body body) throws Exception {
        switch (action) {
            case 0:
            case 7:
                return List.of("406");
            case 1: {
                String account = login(body);
                return account == null ? List.of("100") : List.of("200", SESSION + account);
            }
            case 2: {
                if (login(body) == null) {
                    return List.of("100");
                }
                List<String> answer = new ArrayList<>(List.of("200"));
                for (Map.Entry<String, String> folder : folders.entrySet()) {
                    answer.add(folder.getKey());
                    answer.add(folder.getValue());
                }
                return answer;
            }
            case 6:
                System.out.println("Error log: " + body.string());
                return List.of("200");
            default:
                break;
        }
        String account = session != null && session.startsWith(SESSION) ? session.substring(SESSION.length()) : null;
        if (account == null || !passwords.containsKey(account)) {
            return List.of("100");
        }
        Session sync = sessions.computeIfAbsent(account, a -> new Session());
        if (action == 3) {
            // The fields the phone takes: 4-byte field ids with a byte each, after the version
            sync.fields.clear();
            body.string();
            while (body.left() >= 5) {
                sync.fields.add(String.format("%02X", body.integer() & 0xFF));
                body.bytes(1);
            }
            return List.of("200");
        }
        if (action == 4 && method.equals("CON ")) {
            if (login(body) == null) {
                return List.of("100");
            }
            return stats(account, sync, body.string(), body.skipString().integer());
        }
        if (action == 4) {
            int[] kinds = new int[3];
            for (String[] change : sync.changes) {
                kinds["ARD".indexOf(change[1])]++;
            }
            return List.of("200", "" + kinds[0], "" + kinds[1], "" + kinds[2]);
        }
        if (action == 5 && method.equals("CON ")) {
            body.string();
            return sync.folder != null && sync.folder.equals(body.string()) ? List.of("200") : List.of("412");
        }
        if (action == 5) {
            if (sync.folder == null) {
                return List.of("412");
            }
            if (method.equals("DON ")) {
                login(body);
                body.string();
                body.string();
            }
            report(account, sync, body.string(), body.string());
            if (method.equals("DON ")) {
                return List.of("200");
            }
            if (sequence - 1 < sync.changes.size()) {
                return Arrays.asList(sync.changes.get(sequence - 1));
            }
            int count = nextCount++;
            counts.computeIfAbsent(account, a -> new HashSet<>()).add(count);
            return List.of("200 " + count, "/", "", "");
        }
        return List.of("404");
    }

    /** The changes of the folder since the change count: all of it for 0, 412 for a count it didn't give. */
    List<String> stats(String account, Session sync, String folder, int changeCount) {
        Map<String, Held> phone = held.computeIfAbsent(account + "/" + folder, f -> new HashMap<>());
        if (changeCount != 0 && !counts.getOrDefault(account, Set.of()).contains(changeCount)) {
            sync.folder = null;
            return List.of("412");
        }
        if (changeCount == 0) {
            phone.clear();
        }
        sync.folder = folder;
        sync.changes.clear();
        sync.sent.clear();
        Map<String, Map<String, String>> now = contacts.getOrDefault(folder, Map.of());
        for (Map.Entry<String, Map<String, String>> contact : now.entrySet()) {
            Map<String, String> values = new LinkedHashMap<>(contact.getValue());
            values.keySet().retainAll(sync.fields);
            Held before = phone.get(contact.getKey());
            if (before == null) {
                sync.changes.add(change("A", contact.getKey(), "", values));
                sync.sent.put(contact.getKey(), values);
            } else if (!before.values.equals(values)) {
                sync.changes.add(change("R", contact.getKey(), before.recordId, values));
                before.values = values;
            }
        }
        for (Map.Entry<String, Held> entry : new ArrayList<>(phone.entrySet())) {
            if (!now.containsKey(entry.getKey())) {
                sync.changes.add(change("D", entry.getKey(), entry.getValue().recordId, Map.of()));
                phone.remove(entry.getKey());
            }
        }
        return List.of("200");
    }

    static String[] change(String code, String anchor, String recordId, Map<String, String> values) {
        List<String> fields = new ArrayList<>(List.of("200", code, anchor, recordId));
        for (Map.Entry<String, String> value : values.entrySet()) {
            fields.add(value.getKey());
            fields.add(value.getValue());
        }
        return fields.toArray(new String[0]);
    }

    /** The phone tells where it put a contact that was sent as an add (or a replace it had to add). */
    void report(String account, Session sync, String anchor, String recordId) {
        Map<String, String> values = sync.sent.get(anchor);
        if (anchor.isEmpty() || recordId.isEmpty()) {
            return;
        }
        Held entry = held.get(account + "/" + sync.folder).computeIfAbsent(anchor, a -> new Held());
        entry.recordId = recordId;
        if (values != null) {
            entry.values = values;
        }
    }

    /** The account of a request body, checked against the data file, or null. */
    String login(Body body) throws Exception {
        body.string();
        body.string();
        String session = body.string();
        String account = body.string();
        String password = body.string();
        body.string();
        if (session.startsWith(SESSION)) {
            account = session.substring(SESSION.length());
        }
        return password.equals(passwords.get(account)) ? account : null;
    }

    void load() throws Exception {
        config = new HashMap<>();
        passwords = new HashMap<>();
        folders = new LinkedHashMap<>();
        contacts = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 3) {
                continue;
            }
            switch (f[0]) {
                case "config":
                    config.put(f[1], f[2]);
                    break;
                case "account":
                    passwords.put(f[1], f[2]);
                    break;
                case "folder":
                    folders.put(f[1], f[2]);
                    break;
                case "contact":
                    Map<String, String> values = new LinkedHashMap<>();
                    for (int i = 3; i < f.length; i++) {
                        values.put(f[i].substring(0, f[i].indexOf('=')).toUpperCase(), f[i].substring(f[i].indexOf('=') + 1));
                    }
                    contacts.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], values);
                    break;
                default:
                    break;
            }
        }
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Reads a request body: strings with a 16-bit little-endian length, numbers little-endian. */
    static final class Body {
        final byte[] data;
        int at;

        Body(byte[] data) {
            this.data = data;
        }

        int left() {
            return data.length - at;
        }

        byte[] bytes(int n) {
            byte[] b = new byte[n];
            System.arraycopy(data, at, b, 0, n);
            at += n;
            return b;
        }

        String string() {
            if (left() < 2) {
                return "";
            }
            byte[] n = bytes(2);
            return new String(bytes((n[0] & 0xFF) | (n[1] & 0xFF) << 8), StandardCharsets.ISO_8859_1);
        }

        Body skipString() {
            string();
            return this;
        }

        int integer() {
            byte[] b = bytes(4);
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        }
    }
}

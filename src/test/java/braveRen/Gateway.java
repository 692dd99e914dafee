package braveRen;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The gateway stand-in of stubs/, started on loopback as the README starts it, serving a copy of its
 * data file that a test may change.
 */
final class Gateway {
    final Path data;
    final int port;
    private Process process;

    Gateway() throws Exception {
        data = Files.createTempFile("gateway-data", ".txt");
        Files.copy(new File("stubs/gateway-data.txt").toPath(), data, StandardCopyOption.REPLACE_EXISTING);
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start();
    }

    String url() {
        return "localhost:" + port + "/gw";
    }

    void start() throws Exception {
        process = new ProcessBuilder("java", "-cp", "target/classes", "stubs/GatewayStub.java", "" + port, data.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/gateway-stub.log")).start();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("localhost", port)) {
                return;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Changes the data file: each pair of arguments replaces the first text with the second. */
    void edit(String... replacements) throws Exception {
        String text = new String(Files.readAllBytes(data), "UTF-8");
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(data, text.getBytes("UTF-8"));
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Posts the requests of a SyncSlot to the gateway over HTTP, on a thread of its own: one request,
 * or every request until stop(). A request body is the block stream of CompressedWriter holding
 * the method, the session, the sequence, the block size for the answer and the body; the answer
 * is the block stream of one text, read with SecureBlockReader.
 */
public final class GatewayClient implements Runnable {
    private SyncSlot slot;
    private AppConfig profile;
    private boolean serveAll;
    boolean stopped;

    public GatewayClient(final SyncSlot slot, final AppConfig profile) {
        this(slot, profile, false);
    }

    public GatewayClient(final SyncSlot slot, final AppConfig profile, final boolean serveAll) {
        this.slot = slot;
        this.profile = profile;
        this.serveAll = serveAll;
        new Thread(this).start();
    }

    public final void stop() {
        this.stopped = true;
        this.slot.wake();
    }

    public final void run() {
        try {
            do {
                if (!this.slot.takeRequest(this)) {
                    return;
                }
                try {
                    this.slot.answer(this.post(), null);
                }
                catch (Exception ex) {
                    this.slot.answer(null, ex);
                }
            } while (this.serveAll);
        }
        catch (InterruptedException ex) {}
    }

    private String[] post() throws Exception {
        final ByteArrayOutputStream request = new ByteArrayOutputStream();
        final CompressedWriter writer = new CompressedWriter(request, this.profile.bufferSize);
        writer.writeString(this.slot.method);
        writer.writeString(this.profile.language);
        writer.writeInt(this.slot.sequence);
        writer.writeInt(this.profile.bufferSize);
        writer.writeInt(this.slot.body.length);
        writer.write(this.slot.body);
        writer.close();
        final byte[] data = request.toByteArray();

        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            connection = (HttpConnection)Connector.open(this.slot.url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));
            out = connection.openOutputStream();
            for (int offset = 0; offset < data.length; offset += this.profile.chunkSize) {
                out.write(data, offset, Math.min(this.profile.chunkSize, data.length - offset));
            }
            out.flush();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new GatewayException(22000, (short)connection.getResponseCode());
            }
            in = connection.openInputStream();
            final ByteArrayOutputStream answer = new ByteArrayOutputStream();
            final byte[] chunk = new byte[this.profile.chunkSize];
            int read;
            while ((read = in.read(chunk)) != -1) {
                answer.write(chunk, 0, read);
            }
            final SecureBlockReader reader = new SecureBlockReader(new ByteArrayInputStream(answer.toByteArray()), this.profile.bufferSize);
            final String text = reader.readString();
            reader.close();
            return GatewayProtocol.parse(text);
        }
        catch (IOException ex) {
            throw new EnvException(22001, (short)800, ex);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException ex) {}
        }
    }
}

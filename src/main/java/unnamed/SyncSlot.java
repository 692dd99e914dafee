package unnamed;

/**
 * Hands one request at a time from the engine to a GatewayClient's thread, and its answer back.
 */
public final class SyncSlot {
    private static final long TIMEOUT = 60000L;
    public String url;
    public String method;
    public byte[] body;
    public int sequence;
    private boolean requested;
    private String[] response;
    private Exception error;

    public final synchronized void submitRequest(final String url, final String method, final byte[] body, final int sequence) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.sequence = sequence;
        this.response = null;
        this.error = null;
        this.requested = true;
        this.notifyAll();
    }

    /**
     * The answer to the last request, parsed into fields; field 0 is the status. The client's
     * failure is thrown here, and a cancel ends the wait.
     */
    public final synchronized String[] awaitResponse() throws Exception {
        final long end = System.currentTimeMillis() + TIMEOUT;
        try {
            while (this.response == null && this.error == null) {
                final long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new EnvException(21000, (short)501);
                }
                if (Synchronizer.isCancelled()) {
                    throw new CancelledException();
                }
                this.wait(Math.min(left, 250L));
            }
        }
        catch (InterruptedException ex) {
            throw new EnvException(21001, (short)500, ex);
        }
        final String[] answer = this.response;
        final Exception failure = this.error;
        this.response = null;
        this.error = null;
        if (failure != null) {
            throw failure;
        }
        return answer;
    }

    /**
     * Waits for the next request; false once the client is stopped.
     */
    final synchronized boolean takeRequest(final GatewayClient client) throws InterruptedException {
        while (!this.requested && !client.stopped) {
            this.wait();
        }
        this.requested = false;
        return !client.stopped;
    }

    final synchronized void answer(final String[] response, final Exception error) {
        this.response = response;
        this.error = error;
        this.notifyAll();
    }

    final synchronized void wake() {
        this.notifyAll();
    }
}

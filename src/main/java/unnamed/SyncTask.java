package unnamed;

public final class SyncTask {
    public String name;
    public Worker worker;

    public SyncTask(final String name) {
        this.name = name;
    }

    public final void setWorker(final Worker worker) {
        this.worker = worker;
    }
}

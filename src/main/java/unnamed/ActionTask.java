package unnamed;

/**
 * Runs one Action and remembers whether it threw.
 */
public final class ActionTask implements FailableTask {
    private Action action;
    private boolean failed;

    public final void setTask(final Action action) {
        this.action = action;
    }

    public final void run() {
        this.failed = false;
        try {
            this.action.perform();
        }
        catch (Exception ex) {
            this.failed = true;
        }
    }

    public final boolean hasFailed() {
        return this.failed;
    }
}

package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Runs a FailableTask on a worker thread when shown, then reports success or failure to the
 * listener.
 */
public final class ResultScreen extends BaseScreen {
    private Alert alert;
    private Displayable displayable;
    public static final Command successCommand;
    public static final Command failureCommand;
    public FailableTask task;
    private Thread worker;

    static {
        // In MIDP, command type 4 is Command.OK. Both commands share it, so listeners tell them
        // apart by identity.
        successCommand = new Command("Success", 4, 0);
        failureCommand = new Command("Failure", 4, 0);
    }

    public ResultScreen(final Display display) throws IllegalArgumentException {
        super(display);
        this.task = null;
        this.worker = null;
    }

    public final void showNotify() {
        super.showNotify();
        if (this.task != null) {
            // A show while a worker is still running does not start a second one.
            if (this.worker == null) {
                (this.worker = new Thread(new Runnable() {
                    private final FailableTask job;

                    {
                        // The task is captured when the thread is created, so later changes to the
                        // task field do not affect a running job.
                        if (task == null) {
                            throw new IllegalArgumentException("Task parameter cannot be null");
                        }
                        this.job = task;
                    }

                    public final void run() {
                        try {
                            this.job.run();
                        }
                        finally {
                            // Runs even if the job throws. The worker is cleared first so that a
                            // later show can start a new run. Dispatch here happens on the worker
                            // thread.
                            setWorker(ResultScreen.this, null);
                            finishTask(ResultScreen.this);
                        }
                    }
                })).start();
            }
        }
        else {
            // With no task, the result is dispatched on the UI thread, where it reports success.
            super.display.callSerially(new Runnable() {
                private final ResultScreen screen;

                {
                    this.screen = ResultScreen.this;
                }

                public final void run() {
                    finishTask(this.screen);
                }
            });
        }
    }

    /**
     * If there is no listener, a failed task shows the alert over the saved displayable. Otherwise
     * the previous display is restored.
     */
    private void dispatchResult() {
        final CommandListener commandListener = super.commandListener;
        if (commandListener != null) {
            if (this.task != null && this.task.hasFailed()) {
                commandListener.commandAction(ResultScreen.failureCommand, this);
            }
            else {
                commandListener.commandAction(ResultScreen.successCommand, this);
            }
        }
        else if (this.task != null && this.task.hasFailed() && this.displayable != null) {
            BaseScreen.showWithAlert(super.display, this.alert, this.displayable);
        }
        else {
            this.restoreDisplay();
        }
    }

    public static void finishTask(final ResultScreen resultScreen) {
        resultScreen.dispatchResult();
    }

    public static Thread setWorker(final ResultScreen resultScreen, final Thread worker) {
        return resultScreen.worker = worker;
    }
}

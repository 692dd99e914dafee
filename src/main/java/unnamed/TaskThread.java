package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Runs a SyncTask's worker on its own thread. When the worker ends, the listener gets
 * TaskRunner.successCommand or failureCommand with the displayable; a stopped task sends nothing.
 */
public final class TaskThread implements Runnable {
    public Thread thread;
    private SyncTask task;
    private Displayable displayable;
    private CommandListener listener;
    private boolean stopped;
    private Exception error;

    public TaskThread(final SyncTask task, final Displayable displayable, final CommandListener listener) {
        this.task = task;
        this.displayable = displayable;
        this.listener = listener;
    }

    public final void start() {
        this.stopped = false;
        this.error = null;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void stop() {
        this.stopped = true;
        this.task.worker.isFinished();
    }

    public final boolean isAlive() {
        return this.thread != null && this.thread.isAlive();
    }

    public final void run() {
        try {
            this.task.worker.execute();
        }
        catch (Exception ex) {
            this.error = ex;
        }
        if (!this.stopped) {
            this.listener.commandAction(this.error == null ? TaskRunner.successCommand : TaskRunner.failureCommand, this.displayable);
        }
    }

    /**
     * The kind of the failure, read from its message "errorCode:KINDstatus: text", for example
     * "ENV" from "9000:ENV103: Invalid MIDP Version.". Empty when there is none.
     */
    public final String getErrorMessage() {
        final String message = this.errorText();
        int end = message.indexOf(':') + 1;
        final int start = end;
        while (end < message.length() && !Character.isDigit(message.charAt(end))) {
            end++;
        }
        return message.substring(start, end);
    }

    /**
     * The status code that follows the kind in the failure's message, or 0.
     */
    public final int getResultCode() {
        final String message = this.errorText();
        final int start = message.indexOf(':') + 1 + this.getErrorMessage().length();
        int end = start;
        while (end < message.length() && Character.isDigit(message.charAt(end))) {
            end++;
        }
        return (end == start) ? 0 : Integer.parseInt(message.substring(start, end));
    }

    private String errorText() {
        String message = null;
        if (this.error != null) {
            message = this.error.getMessage();
        }
        return (message == null || message.indexOf(':') == -1) ? "" : message;
    }
}

package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The commands that a TaskThread sends to its listener when its worker ends.
 */
public final class TaskRunner {
    public static final Command successCommand = new Command("Success", Command.OK, 0);
    public static final Command failureCommand = new Command("Failure", Command.OK, 0);
}

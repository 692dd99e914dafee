package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Turns a change of any item of the form into the command, so that picking an entry acts as OK.
 */
public final class CommandRelay implements ItemStateListener {
    private Form form;
    private Command command;
    private CommandListener listener;

    public CommandRelay(final Form form, final Command command, final CommandListener listener) {
        this.form = form;
        this.command = command;
        this.listener = listener;
    }

    public final void itemStateChanged(final Item item) {
        this.listener.commandAction(this.command, this.form);
    }
}

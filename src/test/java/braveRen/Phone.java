package braveRen;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import unnamed.AppConfig;
import unnamed.ClientInfo;

/**
 * The phone for the tests: MicroEmulator's headless host, started once, running the MIDlet from
 * the built JAD's properties; each start() ends the MIDlet before and starts a new one.
 */
final class Phone {
    private static Common emulator;

    static BraveRenHandler start(String profiles) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.configuration", "CLDC-1.1");
        System.setProperty("microedition.profiles", profiles);
        Object before = MIDletBridge.getCurrentMIDlet();
        if (emulator == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/braveRen.jad", "braveRen.BraveRenHandler"});
            emulator = (Common) MIDletBridge.getMicroEmulator();
        } else {
            if (before instanceof BraveRenHandler && MIDletBridge.getMIDletContext((BraveRenHandler) before) != null) {
                ((BraveRenHandler) before).destroyApp(true);
                ((BraveRenHandler) before).notifyDestroyed();
            }
            emulator.initMIDlet(true);
        }
        long end = System.currentTimeMillis() + 10000;
        while ((MIDletBridge.getCurrentMIDlet() == before || !(MIDletBridge.getCurrentMIDlet() instanceof BraveRenHandler))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return (BraveRenHandler) MIDletBridge.getCurrentMIDlet();
    }

    /** Stores a configuration that holds an account, and starts the MIDlet again. */
    static BraveRenHandler restartWithAccount(BraveRenHandler midlet) throws Exception {
        settled(midlet);
        AppConfig config = new AppConfig(new ClientInfo(midlet));
        config.accountName = "ann@example.org";
        config.save();
        return start("MIDP-2.0");
    }

    /**
     * Waits until the start-up of a started MIDlet has ended, with Ok on its welcome screen; from then
     * on it leaves the stores alone until it is driven.
     */
    static BraveRenHandler settled(BraveRenHandler midlet) throws Exception {
        Field welcome = BraveRenHandler.class.getDeclaredField("welcomeForm");
        Field startingUp = BraveRenHandler.class.getDeclaredField("initScreenForm");
        welcome.setAccessible(true);
        startingUp.setAccessible(true);
        boolean welcomed = false;
        long end = System.currentTimeMillis() + 15000;
        Displayable current;
        while ((current = Display.getDisplay(midlet).getCurrent()) == null || current == startingUp.get(midlet)
                || current == welcome.get(midlet)) {
            if (current != null && current == welcome.get(midlet) && !welcomed) {
                midlet.commandAction(midlet.get_okCommand(), current);
                welcomed = true;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The start-up has not ended; the screen shows: " + text(current));
            }
            Thread.sleep(20);
        }
        return midlet;
    }

    /** Empties the phone's record stores once the MIDlet's start-up has ended. */
    static void clearStores(BraveRenHandler midlet) throws Exception {
        settled(midlet);
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    /** Waits until the screen shows the text, and returns the screen. */
    static Displayable await(BraveRenHandler midlet, String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Displayable current = null;
        while (System.currentTimeMillis() < end) {
            current = Display.getDisplay(midlet).getCurrent();
            if (text(current).indexOf(text) != -1) {
                return current;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("'" + text + "' not shown; the screen shows: " + text(current));
    }

    /** Picks an entry of the main menu, once it shows, and returns the screen that follows. */
    static Displayable menu(BraveRenHandler midlet, int entry) throws Exception {
        Displayable menu = await(midlet, "Main menu");
        midlet.get_commandChoice().setSelectedIndex(entry, true);
        midlet.commandAction(midlet.get_okCommand(), menu);
        long end = System.currentTimeMillis() + 15000;
        while (Display.getDisplay(midlet).getCurrent() == menu && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Sets "Mobile Gateway" in the settings, from the main menu. */
    static void setGateway(BraveRenHandler midlet, String url) throws Exception {
        Displayable settings = menu(midlet, midlet.KMenuSettings);
        midlet.get_textGwServer().setString(url);
        midlet.commandAction(midlet.get_okCommand(), settings);
    }

    /** Selects an item as the phone's keys do: its default command goes to its command listener. */
    static void press(Item item) throws Exception {
        Field command = Item.class.getDeclaredField("defaultCommand");
        Field listener = Item.class.getDeclaredField("commandListener");
        command.setAccessible(true);
        listener.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    /** The texts of a form's string items, or an alert's text. */
    static String text(Displayable screen) {
        StringBuffer text = new StringBuffer();
        if (screen instanceof Alert) {
            text.append(((Alert) screen).getString());
        } else if (screen instanceof Form) {
            Form form = (Form) screen;
            try {
                for (int i = 0; i < form.size(); i++) {
                    Item item = form.get(i);
                    if (item.getLabel() != null) {
                        text.append(item.getLabel()).append(' ');
                    }
                    if (item instanceof StringItem) {
                        text.append(((StringItem) item).getText()).append('\n');
                    }
                }
            } catch (IndexOutOfBoundsException emptied) {
                // The MIDlet emptied the form, which it leaves, while it was read.
            }
        }
        return text.toString();
    }
}

package braveRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.AppConfig;
import unnamed.ClientInfo;
import unnamed.ContactStore;
import unnamed.ContactSync;
import unnamed.Folder;
import unnamed.RecordStoreManager;
import unnamed.Requests;

/**
 * The menu, the contact list with its search and cards, settings, update, about, exit and pause, on
 * contacts written into the folders' stores.
 */
public class PhoneJobsTest {
    static final List<String> requests = new ArrayList<String>();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                synchronized (requests) {
                    requests.add(text);
                }
            }
        });
    }

    BraveRenHandler midlet;

    @Before
    public void emptyPhone() throws Exception {
        midlet = Phone.start("MIDP-2.0");
        Phone.clearStores(midlet);
        RecordStoreManager.clearValues();
    }

    /** A stored configuration with the account, and three folders: 23 contacts, none, and one. */
    AppConfig phoneHolds(int changeCount) throws Exception {
        AppConfig config = new AppConfig(new ClientInfo(midlet));
        config.accountName = "ann@example.org";
        config.tier = 'D';
        config.changeCount = changeCount;
        Vector folders = new Vector();
        String[][][] contacts = {new String[23][], {}, {{"13", "Gil", "1F", "Grant", "0B", "+1 555 0401", "14", "1 Elm St", "1D", "Salem"}}};
        contacts[0][0] = new String[] {"13", "Bob", "1F", "Brown", "36", "+1 555 0101"};
        contacts[0][1] = new String[] {"13", "Carol", "21", "Ann", "1F", "Clark"};
        contacts[0][2] = new String[] {"13", "Dave", "1F", "Doyle"};
        for (int i = 3; i < 23; i++) {
            contacts[0][i] = new String[] {"13", "Test", "1F", "Person " + (char) ('A' + i)};
        }
        for (int f = 0; f < 3; f++) {
            folders.addElement(new Folder("folder" + f, new String[] {"Personal", "Empty", "One"}[f]));
            ContactStore store = ContactSync.openStore("folder" + f);
            store.open();
            for (String[] fields : contacts[f]) {
                String[] params = new String[4 + fields.length];
                System.arraycopy(new String[] {"200", "A", "", ""}, 0, params, 0, 4);
                System.arraycopy(fields, 0, params, 4, fields.length);
                Requests.executeQuery(store, params, 0);
            }
            store.close();
        }
        config.setFolders(folders);
        config.saveFolders();
        config.save();
        midlet = Phone.settled(Phone.start("MIDP-2.0"));
        return config;
    }

    Displayable openFolder(int folder) throws Exception {
        Displayable list = Phone.await(midlet, "Plaxo folders");
        midlet.get_folderChoice().setSelectedIndex(folder, true);
        midlet.get_folderChoice().notifyStateChanged();
        return Phone.await(midlet, new String[] {"displayed.", "Folder is empty", "Salem"}[folder]);
    }

    @Test
    public void mainMenuSuggestsTheNextStepAndPickingAnEntryActsAsOk() throws Exception {
        phoneHolds(0);
        Phone.await(midlet, "Demo version");
        assertEquals(midlet.KMenuSlowSync, midlet.get_commandChoice().getSelectedIndex());
        midlet.get_commandChoice().setSelectedIndex(midlet.KMenuAbout, true);
        midlet.get_commandChoice().notifyStateChanged();
        Phone.await(midlet, "About braveRen");

        AppConfig expired = phoneHolds(5);
        expired.setExpiry(1);
        expired.save();
        midlet = Phone.start("MIDP-2.0");
        Phone.await(midlet, "Main menu");
        assertEquals(midlet.KMenuFastSync, midlet.get_commandChoice().getSelectedIndex());

        Phone.clearStores(midlet);
        midlet = Phone.start("MIDP-2.0");
        midlet.commandAction(midlet.get_okCommand(), Phone.await(midlet, "braveRen"));
        midlet.commandAction(midlet.get_okCommand(), Phone.await(midlet, "Airtime Alert"));
        midlet.commandAction(midlet.get_cancelCommand(), Phone.await(midlet, "Plaxo login details"));
        Phone.menu(midlet, midlet.KMenuAbout);
        Phone.await(midlet, "Plaxo login details");
    }

    @Test
    public void viewingAFolderOpensTheSortedListTheCardOrTheEmptyAlert() throws Exception {
        AppConfig config = phoneHolds(5);
        Form list = (Form) openFolder(0);
        assertTrue(Phone.text(list).contains("20 of 23 displayed."));
        assertEquals("Bob Brown", midlet.get_contactChoice().getString(0));
        assertEquals("Test Person D", midlet.get_contactChoice().getString(3));
        midlet.commandAction(midlet.get_foldersCommand(), list);
        midlet.commandAction(midlet.get_backCommand(), openFolder(1));
        openFolder(2);

        config.setFolders(new Vector());
        config.saveFolders();
        midlet = Phone.start("MIDP-2.0");
        Phone.await(midlet, "Plaxo folders");
    }

    @Test
    public void searchFiltersTheListAndTheOptionIsRemembered() throws Exception {
        phoneHolds(5);
        Displayable list = openFolder(0);
        TextField search = midlet.get_searchBox();
        String[][] searches = {{"0", "car", "Carol Ann Clark"}, {"1", "OYL", "Dave Doyle"}, {"2", "own", "Bob Brown"}};
        for (String[] s : searches) {
            midlet.get_searchOptionChoice().setSelectedIndex(Integer.parseInt(s[0]), true);
            search.setString(s[1]);
            search.notifyStateChanged();
            long end = System.currentTimeMillis() + 5000;
            while (!midlet.get_statsItem().getText().startsWith("1 of") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("1 of 23 displayed.", midlet.get_statsItem().getText());
            assertEquals(s[2], midlet.get_contactChoice().getString(0));
        }
        midlet.commandAction(midlet.get_foldersCommand(), list);
        openFolder(0);
        assertEquals(2, midlet.get_searchOptionChoice().getSelectedIndex());
    }

    @Test
    public void theCardShowsItsSectionsAndDialAsksThePlatformForTheEditedNumber() throws Exception {
        phoneHolds(5);
        Form card = (Form) openFolder(2);
        assertTrue(Phone.text(card), Phone.text(card).contains("Gil Grant\n- Work:"));
        assertTrue(Phone.text(card), Phone.text(card).contains("mb:  +1 555 0401"));
        assertTrue(Phone.text(card), Phone.text(card).contains("- Home:\n 1 Elm St\n Salem"));
        StringItem phone = null;
        for (int i = 0; i < card.size(); i++) {
            if ("mb: ".equals(card.get(i).getLabel())) {
                phone = (StringItem) card.get(i);
            }
        }
        Phone.press(phone);
        Form edit = (Form) Phone.await(midlet, "Edit number before dial");
        assertEquals("+1 555 0401", ((TextField) edit.get(2)).getString());
        ((TextField) edit.get(2)).setString("5550401");
        midlet.commandAction(midlet.get_dialCommand(), edit);
        awaitRequest("tel:5550401");
    }

    static void awaitRequest(String url) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (requests) {
                for (String request : requests) {
                    if (request.endsWith(": " + url)) {
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no platform request for " + url + " in " + requests);
    }

    @Test
    public void settingsAreKeptAcrossStartsAndAChangeOfFieldsMakesTheNextSyncSlow() throws Exception {
        phoneHolds(5);
        midlet.commandAction(midlet.get_mainCommand(), Phone.await(midlet, "Plaxo folders"));
        Displayable settings = Phone.menu(midlet, midlet.KMenuSettings);
        midlet.get_textGwServer().setString("localhost:9/gw");
        midlet.get_displayAsChoice().setSelectedIndex(1, true);
        midlet.get_choiceSync().setSelectedFlags(new boolean[] {true, false, true});
        midlet.get_textLZBuffer().setString("1024");
        midlet.get_textPostSize().setString("");
        midlet.get_choiceSecurity().setSelectedIndex(0, true);
        midlet.commandAction(midlet.get_okCommand(), settings);
        Phone.await(midlet, "Main menu");
        assertEquals(midlet.KMenuSlowSync, midlet.get_commandChoice().getSelectedIndex());

        exit(false);
        midlet = Phone.start("MIDP-2.0");
        Phone.menu(midlet, midlet.KMenuSettings);
        assertEquals("localhost:9/gw", midlet.get_textGwServer().getString());
        assertEquals(1, midlet.get_displayAsChoice().getSelectedIndex());
        boolean[] fields = new boolean[3];
        midlet.get_choiceSync().getSelectedFlags(fields);
        assertTrue(fields[0] && !fields[1] && fields[2]);
        assertEquals("1024", midlet.get_textLZBuffer().getString());
        assertEquals("512", midlet.get_textPostSize().getString());
        assertTrue(midlet.get_choiceSecurity().isSelected(0));
    }

    @Test
    public void updateHandsTheEditedAddressFromTheJadToThePlatform() throws Exception {
        phoneHolds(0);
        Form update = (Form) Phone.menu(midlet, midlet.KMenuUpdate);
        TextField address = (TextField) update.get(2);
        assertEquals("http://downloads.vendor.example/braveRen/braveRen.jad", address.getString());
        address.setString("http://localhost:9/braveRen.jad");
        midlet.commandAction(midlet.get_updateCommand(), update);
        awaitRequest("http://localhost:9/braveRen.jad");
        Phone.await(midlet, "Main menu");
    }

    @Test
    public void aboutAndDeviceInfoShowTheVersionsTheDeviceAndTheFreeBytes() throws Exception {
        phoneHolds(0);
        Displayable about = Phone.menu(midlet, midlet.KMenuAbout);
        assertTrue(Phone.text(about).contains("BraveRen v1.1.0"));
        midlet.commandAction(midlet.get_sysInfoCommand(), about);
        String info = Phone.text(Phone.await(midlet, "Device Information"));
        assertTrue(info, info.contains("CLDC Version:  CLDC-1.1") && info.contains("MIDP Version:  MIDP-2.0"));
        assertTrue(info, info.contains("Device:  Generic MIDP 2.0"));
        assertTrue(info, info.matches("(?s).*RMS free bytes:  [1-9][0-9]*\n.*JVM free memory:  [1-9].*"));
    }

    /** The Exit command of the main menu, or its Exit entry, until the MIDlet has ended. */
    void exit(boolean entry) throws Exception {
        Displayable menu = Phone.await(midlet, "Main menu");
        if (entry) {
            midlet.get_commandChoice().setSelectedIndex(midlet.KMenuExit, true);
        }
        midlet.commandAction(entry ? midlet.get_okCommand() : midlet.get_exitCommand(), menu);
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getMIDletContext(midlet) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void exitSavesTheConfigurationAndThePasswordOnlyWhenAskedTo() throws Exception {
        AppConfig config = phoneHolds(0);
        exit(false);
        midlet = Phone.start("MIDP-2.0");
        Phone.setGateway(midlet, "localhost:9/gw");
        exit(true);
        midlet = Phone.start("MIDP-2.0");
        Phone.menu(midlet, midlet.KMenuSettings);
        assertEquals("localhost:9/gw", midlet.get_textGwServer().getString());

        for (boolean save : new boolean[] {false, true}) {
            config.setSecret("pw");
            config.setSavePassword(save);
            config.save();
            AppConfig stored = new AppConfig(new ClientInfo(midlet));
            stored.load();
            assertEquals(save ? "pw" : "", stored.secret);
        }
    }

    @Test
    public void pauseStopsTheRunningExchangeAndComingBackShowsProgramInterrupted() throws Exception {
        phoneHolds(0);
        try (ServerSocket silent = new ServerSocket(0)) {
            Phone.setGateway(midlet, "localhost:" + silent.getLocalPort() + "/gw");
            Phone.menu(midlet, midlet.KMenuChooseFolder);
            Phone.await(midlet, "Downloading configuration...");
            midlet.pauseApp();
            midlet.startApp();
            Displayable interrupted = Phone.await(midlet, "Program interrupted.");
            Thread.sleep(500);
            assertEquals(interrupted, Display.getDisplay(midlet).getCurrent());
            midlet.commandAction(midlet.get_backCommand(), interrupted);
            Phone.await(midlet, "Main menu");
        }
    }
}

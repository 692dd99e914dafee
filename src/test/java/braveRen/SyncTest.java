package braveRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AppConfig;
import unnamed.CancelledException;
import unnamed.ClientInfo;
import unnamed.ContactSync;
import unnamed.Folder;
import unnamed.ProgressDisplay;
import unnamed.RecordStoreManager;
import unnamed.Synchronizer;

public class SyncTest {
    Gateway gateway;
    BraveRenHandler midlet;

    @Before
    public void startGateway() throws Exception {
        gateway = new Gateway();
        midlet = Phone.start("MIDP-2.0");
        Phone.clearStores(midlet);
        RecordStoreManager.clearValues();
    }

    @After
    public void stopGateway() throws Exception {
        gateway.stop();
    }

    /** Logged in behind the licence check, every folder chosen, the password saved. */
    ContactSync loggedIn() throws Exception {
        ContactSync engine = new ContactSync(new ClientInfo(midlet));
        engine.session.serverUrl = gateway.url();
        engine.session.setSavePassword(true);
        engine.login("ann@example.org", "secret", true);
        engine.flushPending();
        engine.session.setLicenseKey("key set by the test");
        engine.sync();
        Folder[] folders = engine.fetchItems();
        Vector chosen = new Vector();
        for (int i = 0; i < folders.length; i++) {
            chosen.addElement(folders[i]);
        }
        engine.session.setFolders(chosen);
        engine.updateFolders();
        engine.finishSession();
        return engine;
    }

    /** The folders' sync as the MIDlet's sync task runs it; the changes applied to each folder. */
    static List<int[]> sync(ContactSync engine) throws Exception {
        List<int[]> applied = new ArrayList<int[]>();
        for (int i = 0; i < engine.session.folders.size(); i++) {
            engine.session.setSelectedIndex(i);
            engine.downloadChanges(false);
            applied.add(engine.uploadChanges(false));
        }
        engine.performSync();
        return applied;
    }

    static List<String> names(ContactSync engine, int folder) throws Exception {
        engine.session.setSelectedIndex(folder);
        List<String> names = new ArrayList<String>();
        for (Object id : engine.loadContacts()) {
            names.add((String) engine.sortedContacts.get(id));
        }
        return names;
    }

    @Test
    public void slowSyncBringsEveryContactOfEveryChosenFolder() throws Exception {
        ContactSync engine = loggedIn();
        engine.session.reset(true);
        List<int[]> applied = sync(engine);
        assertArrayEquals(new int[] {3, 0, 0}, applied.get(0));
        assertEquals(List.of("Bob Brown", "Carol Ann Clark", "Dave Doyle"), names(engine, 0));
        assertEquals(List.of("Eve Evans", "Frank Fisher"), names(engine, 1));
        assertEquals(List.of("Grace Green"), names(engine, 2));
        assertTrue(engine.session.changeCount != 0);
        engine.session.setSelectedIndex(0);
        String[] bob = engine.readFields(((Integer) engine.loadContacts().get(0)).intValue());
        assertEquals("+1 555 0101", bob[27]);
    }

    @Test
    public void fastSyncBringsTheAddsReplacesAndDeletesSinceTheLastSync() throws Exception {
        ContactSync engine = loggedIn();
        sync(engine);
        gateway.edit("contact\twork\tw1", "contact\tpersonal\tp4\t13=Hal\t1F=Hill\ncontact\twork\tw1",
                "contact\tpersonal\tp2\t13=Carol\t21=Ann", "contact\tpersonal\tp2\t13=Caroline\t21=Ann",
                "contact\tclub\tk1\t13=Grace\t1F=Green\t36=+1 555 0301\n", "");
        List<int[]> applied = sync(engine);
        assertArrayEquals(new int[] {1, 1, 0}, applied.get(0));
        assertArrayEquals(new int[] {0, 0, 0}, applied.get(1));
        assertArrayEquals(new int[] {0, 0, 1}, applied.get(2));
        assertEquals(List.of("Bob Brown", "Caroline Ann Clark", "Dave Doyle", "Hal Hill"), names(engine, 0));
        assertEquals(List.of(), names(engine, 2));
    }

    /** Syncs the first folder with the MIDlet's steps until one contact is in, then stops as a pause does. */
    void interruptedSlowSync(ContactSync engine) throws Exception {
        engine.setListener(new ProgressDisplay(new Gauge(null, false, 100, 0), new StringItem(null, "") {
            public void setText(String text) {
                super.setText(text);
                if (text.startsWith("Add: 1/")) {
                    Synchronizer.cancel();
                }
            }
        }));
        engine.session.reset(true);
        engine.session.setSelectedIndex(0);
        RecordStoreManager.saveValues(0, 0, engine.session.changeCount);
        engine.downloadChanges(false);
        try {
            engine.uploadChanges(false);
            fail("the sync was not stopped");
        } catch (CancelledException expected) {
        }
        assertTrue(RecordStoreManager.probe());
    }

    /** The MIDlet started again, its main menu's suggested entry run with the key set from here. */
    Displayable resumeFromTheMainMenu() throws Exception {
        midlet = Phone.start("MIDP-2.0");
        Displayable menu = Phone.await(midlet, "Main menu");
        assertEquals("Resume synchronization", midlet.get_commandChoice().getString(1));
        assertEquals(1, midlet.get_commandChoice().getSelectedIndex());
        Field settings = BraveRenHandler.class.getDeclaredField("settings");
        settings.setAccessible(true);
        ((AppConfig) settings.get(midlet)).setLicenseKey("key set by the test");
        midlet.commandAction(midlet.get_okCommand(), menu);
        return Phone.await(midlet, "Synchronized with the gateway stand-in.");
    }

    @Test
    public void resumeGoesOnFromTheSavedFolderAndPosition() throws Exception {
        ContactSync engine = loggedIn();
        interruptedSlowSync(engine);
        assertEquals(List.of("Bob Brown"), names(engine, 0));
        resumeFromTheMainMenu();
        assertFalse(RecordStoreManager.probe());
        assertEquals(List.of("Bob Brown", "Carol Ann Clark", "Dave Doyle"), names(engine, 0));
        assertEquals(List.of("Eve Evans", "Frank Fisher"), names(engine, 1));
    }

    @Test
    public void aGatewayThatLostTheSyncMakesTheResumedFolderASlowSync() throws Exception {
        ContactSync engine = loggedIn();
        interruptedSlowSync(engine);
        gateway.stop();
        gateway.start();
        resumeFromTheMainMenu();
        assertEquals(List.of("Bob Brown", "Carol Ann Clark", "Dave Doyle"), names(engine, 0));
        assertEquals(List.of("Grace Green"), names(engine, 2));
    }

    @Test
    public void cancelStopsTheRunningTaskAndReturnsToTheMainMenu() throws Exception {
        loggedIn();
        try (ServerSocket silent = new ServerSocket(0)) {
            midlet = Phone.start("MIDP-2.0");
            Phone.setGateway(midlet, "localhost:" + silent.getLocalPort() + "/gw");
            Phone.menu(midlet, midlet.KMenuChooseFolder);
            Displayable task = Phone.await(midlet, "Downloading configuration...");
            midlet.commandAction(midlet.get_cancelCommand(), task);
            Phone.await(midlet, "Main menu");
            Thread.sleep(500);
            assertTrue(Phone.text(Display.getDisplay(midlet).getCurrent()).contains("Main menu"));
        }
    }
}

package braveRen;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ClientInfo;
import unnamed.ContactSync;
import unnamed.Folder;

public class LoginTest {
    static Gateway gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new Gateway();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        gateway.stop();
    }

    @Test
    public void behindTheLicenceCheckLoginListsTheFoldersAndKeepsTheChoice() throws Exception {
        BraveRenHandler midlet = Phone.start("MIDP-2.0");
        Phone.clearStores(midlet);
        ContactSync engine = new ContactSync(new ClientInfo(midlet));
        engine.session.serverUrl = gateway.url();
        engine.login("ann@example.org", "secret", true);
        engine.flushPending();
        engine.session.setLicenseKey("key set by the test");
        engine.sync();
        Folder[] folders = engine.fetchItems();
        assertEquals(3, folders.length);
        assertEquals("Work", folders[1].path);
        Vector chosen = new Vector();
        chosen.addElement(folders[1]);
        engine.session.setFolders(chosen);
        engine.updateFolders();
        engine.finishSession();

        AppConfig stored = new AppConfig(new ClientInfo(midlet));
        stored.load();
        assertEquals("ann@example.org", stored.accountName);
        assertEquals("work", ((Folder) stored.folders.elementAt(0)).name);
        assertEquals('D', stored.tier);
    }

    @Test
    public void asShippedTheLicenceRefusalEndsTheLoginInLoginFailed() throws Exception {
        BraveRenHandler midlet = Phone.start("MIDP-2.0");
        midlet = Phone.restartWithAccount(midlet);
        Phone.setGateway(midlet, gateway.url());

        Displayable login = Phone.menu(midlet, midlet.KMenuLoginDetails);
        midlet.get_textLogin().setString("ann@example.org");
        midlet.get_textPassword().setString("secret");
        midlet.commandAction(midlet.get_okCommand(), login);
        Displayable failed = Phone.await(midlet, "License request refused");
        midlet.commandAction(midlet.get_backCommand(), failed);
        Phone.await(midlet, "Plaxo login details");
    }
}

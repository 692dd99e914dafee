package braveRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.AppConfig;
import unnamed.ClientInfo;
import unnamed.ContactStore;
import unnamed.ContactSync;
import unnamed.GatewayException;
import unnamed.GatewayProtocol;
import unnamed.ImageBackground;
import unnamed.IntPair;
import unnamed.ParseException;
import unnamed.RecordStoreManager;
import unnamed.Requests;
import unnamed.SyncException;
import unnamed.UserException;

/** The rules that the jobs rest on, run on the phone where they need its record stores. */
public class RulesTest {
    static BraveRenHandler midlet;

    @BeforeClass
    public static void startPhone() throws Exception {
        midlet = Phone.start("MIDP-2.0");
        Phone.clearStores(midlet);
    }

    static short parseError(String text) {
        try {
            GatewayProtocol.parse(text);
        } catch (ParseException ex) {
            return ex.statusCode;
        }
        throw new AssertionError("parsed: " + text);
    }

    @Test
    public void answersAreQuotedFieldsAndMalformedOnesAreRefused() throws Exception {
        assertArrayEquals(new String[] {"200", "say \"hi\"", ""}, GatewayProtocol.parse(" \"200\"\n\"say \"\"hi\"\"\" \"\" "));
        assertEquals(101, parseError("  "));
        assertEquals(102, parseError("\"200\" \"A"));
        assertEquals(100, parseError("\"200\" A"));
    }

    @Test
    public void theStatusSectionDecidesWhoseFaultItIs() throws Exception {
        AppConfig profile = new AppConfig(new ClientInfo(midlet));
        GatewayProtocol.checkStatus("200 17", profile);
        assertEquals(17, profile.changeCount);
        String[] statuses = {"", "2x0", "412", "100", "403"};
        Class<?>[] kinds = {ParseException.class, ParseException.class, SyncException.class, UserException.class, GatewayException.class};
        for (int i = 0; i < statuses.length; i++) {
            try {
                GatewayProtocol.checkStatus(statuses[i], profile);
                fail("passed: " + statuses[i]);
            } catch (Exception ex) {
                assertEquals(statuses[i], kinds[i], ex.getClass());
            }
        }
    }

    @Test
    public void requestsFillTheFieldsAndAReplaceOfAMissingRecordAddsIt() throws Exception {
        ContactStore store = ContactSync.openStore("rules");
        store.open();
        String id = Requests.executeQuery(store, new String[] {"200", "A", "p1", "", "13", "Bob", "1F", "Brown"}, 0);
        assertEquals("Bob Brown", store.loadRecord(Integer.parseInt(id), 0).getValue(17));

        assertNull(Requests.executeReplace(store, new String[] {"200", "R", "p1", id, "13", "Rob"}, id, 1));
        assertEquals("Brown, Rob", store.loadRecord(Integer.parseInt(id), 1).getValue(17));

        String added = Requests.executeReplace(store, new String[] {"200", "R", "p2", "99", "13", "Ann"}, "99", 0);
        assertEquals("Ann", store.loadRecord(Integer.parseInt(added), 0).getValue(17));

        try {
            Requests.executeQuery(store, new String[] {"200", "A", "p3", "", "13"}, 0);
            fail("a field id without a value was taken");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        store.delete();
    }

    @Test
    public void theResumeStateIsKeptInItsStoreUntilCleared() throws Exception {
        RecordStoreManager.clearValues();
        assertFalse(RecordStoreManager.probe());
        RecordStoreManager.saveValues(1, 0, 42);
        RecordStoreManager.saveGroupA(new int[] {3, 1, 0});
        RecordStoreManager.saveState(5, "p2", "7");
        RecordStoreManager.saveGroupB(new int[] {2, 0, 0});
        for (int i = 0; i < 9; i++) {
            RecordStoreManager.values[i] = 0;
        }
        RecordStoreManager.label = null;
        RecordStoreManager.tag = null;

        assertTrue(RecordStoreManager.probe());
        assertTrue(RecordStoreManager.loadRecords());
        RecordStoreManager.readRecords();
        assertArrayEquals(new int[] {1, 5, 42, 3, 1, 0, 2, 0, 0}, RecordStoreManager.values);
        assertEquals("p2", RecordStoreManager.label);
        assertEquals("7", RecordStoreManager.tag);

        RecordStoreManager.clearValues();
        assertFalse(RecordStoreManager.probe());
    }

    @Test
    public void pairsAreEqualOnlyWhenBothValuesAre() {
        IntPair pair = new IntPair();
        pair.set(19, 19);
        IntPair other = new IntPair();
        other.set(19, 31);
        assertFalse(pair.equals(other));
        assertFalse(pair.equals("19|19"));
        other.setBoth(19);
        assertTrue(pair.equals(other));
    }

    @Test
    public void aTiledBackgroundCoversAClipAwayFromTheOrigin() {
        final Image tile = Image.createImage(4, 4);
        Image screen = Image.createImage(40, 40);
        Graphics g = screen.getGraphics();
        g.fillRect(0, 0, 40, 40);
        g.setClip(20, 20, 12, 12);
        new ImageBackground() {
            public int getBackgroundColor(int component) {
                return 0;
            }

            public Image getImage() {
                return tile;
            }

            public int getAlign() {
                return Graphics.TOP | Graphics.LEFT;
            }

            public boolean isTiled() {
                return true;
            }

            public boolean isOpaque() {
                return true;
            }
        }.paint(g, true);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 31, 31, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }
}

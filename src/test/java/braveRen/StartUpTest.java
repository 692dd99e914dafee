package braveRen;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartUpTest {

    @Test
    public void firstStartGoesFromWelcomeToTheAirtimeNoticeAndOkOpensLoginDetails() throws Exception {
        BraveRenHandler midlet = Phone.start("MIDP-2.0");
        Phone.clearStores(midlet);
        midlet = Phone.start("MIDP-2.0");
        Displayable welcome = Phone.await(midlet, "braveRen");
        midlet.commandAction(midlet.get_okCommand(), welcome);
        Displayable airtime = Phone.await(midlet, "Airtime Alert");
        midlet.commandAction(midlet.get_okCommand(), airtime);
        Phone.await(midlet, "Plaxo login details");
    }

    @Test
    public void storedConfigurationWithAnAccountStartsInTheMainMenu() throws Exception {
        BraveRenHandler midlet = Phone.start("MIDP-2.0");
        midlet = Phone.restartWithAccount(midlet);
        Phone.await(midlet, "Main menu");
    }

    @Test
    public void tooOldProfileIsNotSupportedAndExitEndsTheMidlet() throws Exception {
        BraveRenHandler midlet = Phone.start("MIDP-1.0");
        Displayable alert = Phone.await(midlet, "Your device is not supported");
        midlet.commandAction(midlet.get_exitCommand(), alert);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}

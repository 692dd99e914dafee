package braveRen;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AppConfig;
import unnamed.ClientInfo;

public class StartUpTest {

    @Test
    public void firstStartGoesFromWelcomeToTheAirtimeNoticeAndOkOpensLoginDetails() throws Exception {
        BraveRenHandler midlet = Phone.start("MIDP-2.0");
        Phone.clearStores();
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
        AppConfig config = new AppConfig(new ClientInfo(midlet));
        config.accountName = "ann@example.org";
        config.save();
        midlet = Phone.start("MIDP-2.0");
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

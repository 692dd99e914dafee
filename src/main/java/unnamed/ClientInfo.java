package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Reads device and update settings from application properties, filling in defaults where a read
 * throws.
 */
public final class ClientInfo {
    public String compatibleVersion;
    public String midletVersion;
    public String updatePath;
    public Version midpVersion;
    public Version cldcVersion;
    public int screenWidth;
    public String device;

    public ClientInfo(final MIDlet midlet) throws EnvException, ProgramException {
        try {
            // The height is parsed but not kept. A missing or non-numeric height still sends the
            // width to the display-derived fallback.
            this.screenWidth = Integer.valueOf(midlet.getAppProperty("ScreenWidth")).intValue();
            Integer.valueOf(midlet.getAppProperty("ScreenHight")).intValue();
        }
        catch (Exception ex) {
            final Display display = Display.getDisplay(midlet);
            // In MIDP, 1 is Display.LIST_ELEMENT.
            this.screenWidth = display.getBestImageWidth(1);
            display.getBestImageHeight(1);
        }
        try {
            this.device = midlet.getAppProperty("Device");
        }
        catch (Exception ex) {
            this.device = "MobileDevice";
        }
        // An empty Device property gets the same default as a failed read.
        if (this.device.length() == 0) {
            this.device = "MobileDevice";
        }
        try {
            midlet.getAppProperty("BrowserHttp").equals("Y");
        }
        catch (Exception ex) {}
        try {
            midlet.getAppProperty("BrowserHttps").equals("Y");
        }
        catch (Exception ex) {}
        try {
            midlet.getAppProperty("BrowserWap").equals("Y");
        }
        catch (Exception ex) {}
        try {
            Integer.parseInt(midlet.getAppProperty("PackageSize"));
        }
        catch (Exception ex) {}
        try {
            // new String(null) throws NullPointerException, so a missing property ends in the
            // "0.0.0" default.
            this.midletVersion = new String(midlet.getAppProperty("MIDlet-Version"));
        }
        catch (Exception ex) {
            this.midletVersion = "0.0.0";
        }
        try {
            this.compatibleVersion = new String(midlet.getAppProperty("Version-Compatible"));
        }
        catch (Exception ex) {
            this.compatibleVersion = "0.0.0";
        }
        try {
            this.updatePath = new String(midlet.getAppProperty("Update-Path"));
        }
        catch (Exception ex) {
            this.updatePath = "http://downloads.example/";
        }
        try {
            // Update-Name is appended to the base path. If it is missing, "braveRen.jad" is
            // appended instead.
            this.updatePath = new StringBuffer().append(this.updatePath).append(new String(midlet.getAppProperty("Update-Name"))).toString();
        }
        catch (Exception ex) {
            this.updatePath = new StringBuffer().append(this.updatePath).append("braveRen.jad").toString();
        }
        this.cldcVersion = parseVersion(System.getProperty("microedition.configuration"), "CLDC-");
        this.midpVersion = parseVersion(System.getProperty("microedition.profiles"), "MIDP-");
        System.gc();
    }

    /**
     * A null property throws ProgramException 14000. A property without the prefix throws
     * EnvException 14001.
     */
    private static Version parseVersion(final String s, final String s2) throws EnvException, ProgramException {
        if (s == null) {
            throw new ProgramException(14000, (short)108);
        }
        if (s.indexOf(s2) == -1) {
            throw new EnvException(14001, (short)104);
        }
        // The cut always starts at index 0, whatever index the prefix was found at. For example,
        // "CLDC-1.1" gives "1.1".
        return Version.parse(s.substring(s2.length()));
    }
}

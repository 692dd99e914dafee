package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full screen that paints one image centred on a white background, and remembers what was
 * shown before it so that it can go back there.
 */
public class BaseScreen extends Canvas {
    public Display display;
    public CommandListener commandListener;
    private Displayable previous;
    private Image image;
    private final ImageBackground background = new ImageBackground() {
        public int getBackgroundColor(int component) {
            return 0xFFFFFF;
        }

        public Image getImage() {
            return image;
        }

        public int getAlign() {
            return Graphics.HCENTER | Graphics.VCENTER;
        }

        public boolean isTiled() {
            return false;
        }

        public boolean isOpaque() {
            return false;
        }
    };

    public BaseScreen(final Display display) {
        this.display = display;
        this.previous = display.getCurrent();
    }

    public void setCommandListener(final CommandListener commandListener) {
        super.setCommandListener(commandListener);
        this.commandListener = commandListener;
    }

    public final void setImage(final Image image) {
        this.image = image;
    }

    public void showNotify() {
        repaint();
    }

    protected void paint(final Graphics g) {
        this.background.paint(g, true);
    }

    public final void restoreDisplay() {
        this.display.setCurrent(this.previous);
    }

    public static void showWithAlert(final Display display, final Alert alert, final Displayable next) {
        display.setCurrent(alert, next);
    }
}

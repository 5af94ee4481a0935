import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Bootstrap {
    public static int runState = 0;
    public static int gcMode;
    public static void begin() {  }
    public static void drawLoading(Graphics g) {  }
    public static void handleKey(int keyCode) {  }
    public static void refreshStartMenu() {  }
}

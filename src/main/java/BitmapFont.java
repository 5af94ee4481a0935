import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BitmapFont {
    public BitmapFont(String imagePath, String charsPath, String cfgPath) {  }
    public String highlightTag, normalTag;
    public static String tagMarker;
    public static AnimatedSprite bigDigits;
    public static void initDigits() {  }
    public int stringWidth(String s) { return 0; }
    public int height() { return 0; }
    public void drawText(Graphics g, String s, int x, int y, int maxWidth, int anchor) {  }
}

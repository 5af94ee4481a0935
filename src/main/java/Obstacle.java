import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Obstacle {
    public Obstacle(byte kind, byte variant, byte cellX, byte cellY, byte param) {  }
    public static byte blankKind;
    public byte kind;
    public static boolean isBlocked(byte x, byte y) { return false; }
    public void push(int dx, int dy) {  }
    public void takeDamage(int power, int trapType) {  }
    public void draw(Graphics g) {  }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Directions {
    public static int[] counters;
    public static void reset() {  }
    public static byte stepX(byte dir, byte x) { return 0; }
    public static byte stepY(byte dir, byte y) { return 0; }
    public static byte turnLeft(byte d) { return 0; }
    public static byte turnRight(byte d) { return 0; }
    public static byte opposite(byte d) { return 0; }
    public static byte directionTo(byte x1, byte y1, byte x2, byte y2) { return 0; }
    public static Creature findTarget(byte x, byte y, boolean flag, int range, Creature owner) { return null; }
    public static boolean isFriendly(Creature a, Creature b) { return false; }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Tile {
    public int code;
    public byte data;
    public Obstacle occupant;
    public int[] triggerSlots, armSlots;
}

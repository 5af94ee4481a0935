import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Animation extends Effect {
    public Animation(Actor host, int x, int y, int dx, int dy, int interval, int lifetime, AnimSpec spec) {  }
    public boolean loop;
    public boolean stopped;
}

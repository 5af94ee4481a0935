import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AnimSpec extends Effect {
    public AnimSpec(byte mode, AnimatedSprite sheet, int delay, int x, int y, int vx, int vy) {  }
    public void spawn(int x, int y) {  }
}

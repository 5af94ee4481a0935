import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Effect {
    public Effect(AnimatedSprite sheet, int x, int y, byte delay, boolean mirror, int passes) {  }
    protected Effect() {  }
    public int height;
    public boolean done;
    public void update() {  }
    public void draw(Graphics g) {  }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AnimatedMenuItem {
    public AnimatedMenuItem(String text) {  }
    public void setText(String text) {  }
    public void setX(int x) {  }
    public void setY(int y) {  }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public void layout() {  }
    public void setTarget(int x, int y) {  }
    public void update() {  }
    public void draw(Graphics g) {  }
}

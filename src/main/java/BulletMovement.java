import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class BulletMovement {
    public BulletMovement(Enemy owner, byte pattern) {  }
    public void configure(byte speed, byte x, byte y, boolean mirrored, boolean homing) {  }
    public boolean stopsSpawner() { return false; }
    public void step() {  }
}

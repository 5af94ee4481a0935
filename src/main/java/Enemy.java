import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Enemy extends Creature {
    public Enemy(byte x, byte y, byte type, byte p1, byte p2, byte p3, byte p4, byte p5, byte p6, byte p7, boolean p8, boolean p9, boolean p10, byte p11, byte p12, boolean p13, byte p14) { super((byte)0,(byte)-1,(byte)0); }
    public Enemy(byte type, byte level) { super((byte)0,(byte)-1,(byte)0); }
    public boolean fromSpawner;
    public BulletMovement movement;
    public void init(byte x, byte y, boolean spawned) {  }
    public void update() {  }
}

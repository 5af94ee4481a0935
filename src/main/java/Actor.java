import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Actor extends GameObject {
    public Actor(AnimatedSprite sheet, byte frame, int x, int y, int weight, int bounce, int friction, boolean collides) { super((byte)-1,(byte)-1,0,0); }
    public static final byte BEHAVIOR_A = 1, BEHAVIOR_B = 2;
    public AnimatedSprite anim;
    public byte behavior, bumpDir, moveState;
    public boolean ignoreWalls, bouncy, collides, boosted, onGround, shielded, actionPressed;
    public int height, lift;
    public void setVelocity(int vx, int vy, int lift) {  }
    public boolean isAirborne() { return false; }
    public void setRespawn(int h) {  }
    public void move() {  }
    public void draw(Graphics g) {  }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Creature extends GameObject {
    public Creature(byte kind, byte x, byte y) { super((byte)-1,(byte)-1,0,0); }
    public static Creature[] findAllAt(byte x, byte y, int mode, Creature ref) { return null; }
    public static Creature findNear(int px, int py, int exceptId) { return null; }
    public static Creature byId(byte id) { return null; }
    public static int getPower(Creature owner, byte trapType) { return 0; }
    public static int getLifespan(Creature owner) { return 0; }
    public static int getDamage(Creature owner, byte trapType) { return 0; }
    public byte id, kind, team, slot, idleMode;
    public boolean dead, busy, immune, disabled, collected, armored, exposed, reserved;
    public int reward, energy, cooldown, hp, altitude, frameCounter, ammo;
    public int[] stats, levels;
    public Equipment item;
    public Object attachment;
    public byte getDirection() { return 0; }
    public void setCell(byte x, byte y) {  }
    public void moveTo(boolean a, byte x, byte y, boolean b, boolean c) {  }
    public void setMotion(int a, int b, int c, boolean d, boolean e) {  }
    public void startMove(byte x, byte y, byte dir, byte steps, boolean a, boolean b, boolean turned, byte tile, byte sourceId, byte d, byte e) {  }
    public void hit(int power, int team, int trapType, boolean quiet) {  }
    public void hit(int power, int team, int trapType, boolean isTarget, boolean sameKind, boolean sweep) {  }
    public void applySplash(byte amount) {  }
    public boolean isValid() { return false; }
    public boolean hasArrived() { return false; }
    public boolean isIdle() { return false; }
    public boolean isPaused() { return false; }
    public void startTimedBoost(byte ticks, boolean sync) {  }
    public void startTimedCharge(byte ticks, boolean sync) {  }
    public void startTimedGuard(byte ticks, boolean sync) {  }
    public int chargeDuration() { return 0; }
    public void setLevel(byte idx, int value, boolean sync) {  }
    public void setStat(byte idx, int value, boolean sync) {  }
    public void setHp(int value, boolean sync) {  }
    public void update() {  }
    public void walk(byte dir) {  }
    public void draw(Graphics g) {  }
}

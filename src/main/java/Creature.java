/*
 * Moves creatures over the cell grid and answers queries about them through the shared
 * World.creatures list, which the constructor, Enemy.init, findAllAt, findNear and byId all use.
 * walk and startMove only plan motion. Each update then moves toward the planned target cell
 * centre at a capped speed, takes one forced slide step when idle, lets any Building on a newly
 * entered cell act, and counts down the stun, cooldown, boost, charge and guard timers. Positions
 * in pixelX, pixelY and targets are in tenths of a pixel, 300 per cell.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A walking creature on the cell grid: the hero (kind 0) or an Enemy. Walking goes one cell per
 * step; forced moves (banana skins, pushers) slide several cells.
 */
public class Creature extends GameObject {
    public byte id, kind, team, slot, idleMode;
    public boolean dead, busy, immune, disabled, collected, armored, exposed, reserved;
    public int reward, energy, cooldown, hp, altitude, frameCounter;
    public int ammo = 1;	// a mine under this creature bursts on blast frame ammo - 1
    /**
     * setLevel and setStat write into these by index, so they must be assigned before those calls.
     */
    public int[] stats, levels;
    public Equipment item;
    public Object attachment;

    static byte nextId;	// reset per map by World.resetMap
    boolean moving;	// a step is in progress
    int stepSpeed = 50;	// tenths of a pixel per tick
    byte dir;
    private int targetX, targetY;	// pixel (tenths) the step ends on
    private boolean arrived;
    private byte slideDir, slideSteps;
    private boolean sliding;
    /**
     * Each counts down by one per update; busy and immune are recomputed from boost, charge and
     * guard there.
     */
    private int stunTimer, boostTimer, chargeTimer, guardTimer;
    /**
     * Frame of the last walk call; -1 keeps a new creature idle.
     */
    private long lastWalk = -1;

    /**
     * A creature on cell (x, y), registered in World.creatures. x = -1 leaves it unplaced and
     * unregistered (Enemy.init places it).
     */
    public Creature(byte kind, byte x, byte y) {
        super((byte) -1, (byte) -1, x * 30 + 15, y * 30 + 15);
        this.kind = kind;
        // Ids are bytes, so after 127 they wrap to -128 and repeat after 256 creatures in one map.
        id = nextId++;
        if (x >= 0) {
            setCell(x, y);
            World.creatures.addElement(this);
        }
    }

    // live creatures on cell (x, y), ref first; null when there are none
    public static Creature[] findAllAt(byte x, byte y, int mode, Creature ref) {
        if (World.creatures == null) {
            return null;
        }
        // Counts first so the result array is exactly sized, then fills it in a second pass.
        int count = 0;
        for (int i = 0; i < World.creatures.size(); i++) {
            Creature c = (Creature) World.creatures.elementAt(i);
            if (!c.dead && c.cellX == x && c.cellY == y) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Creature[] found = new Creature[count];
        int n = 0;
        // ref goes first only if it is alive, on this cell and still registered; otherwise
        // found[0] stays null until the loop fills it.
        if (ref != null && !ref.dead && ref.cellX == x && ref.cellY == y && World.creatures.contains(ref)) {
            found[n++] = ref;
        }
        for (int i = 0; i < World.creatures.size(); i++) {
            Creature c = (Creature) World.creatures.elementAt(i);
            // Comparing with found[0] skips ref when it was placed first; when it was not, every
            // match passes.
            if (!c.dead && c.cellX == x && c.cellY == y && c != found[0]) {
                found[n++] = c;
            }
        }
        return found;
    }

    public static Creature findNear(int px, int py, int exceptId) {
        Creature best = null;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; World.creatures != null && i < World.creatures.size(); i++) {
            Creature c = (Creature) World.creatures.elementAt(i);
            int d = distance(px, py, c.pixelX / 10, c.pixelY / 10);
            // The earliest creature in the list wins ties; returns null when all are dead or
            // excluded.
            if (!c.dead && c.id != exceptId && d < bestDist) {
                best = c;
                bestDist = d;
            }
        }
        return best;
    }

    public static Creature byId(byte id) {
        for (int i = 0; World.creatures != null && i < World.creatures.size(); i++) {
            Creature c = (Creature) World.creatures.elementAt(i);
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static final byte[] POWER = {40, 60, 30, 50, 70, 40, 60, 60, 80, 1, 3, 30, 80, 50};

    // blast power of a trap type; a timed boost adds half
    public static int getPower(Creature owner, byte trapType) {
        int power;
        if (trapType >= 0 && trapType < POWER.length) {
            power = POWER[trapType];
        } else {
            // Types outside the table: -4 gives 10, -6 gives 60, any other gives 30 (so -5 gives
            // 30).
            power = trapType == -4 ? 10 : trapType == -6 ? 60 : 30;
        }
        if (owner != null && owner.boostTimer > 0) {
            // Half rounded down: 40 becomes 60, but 1 stays 1.
            power += power / 2;
        }
        return power;
    }

    public static int getLifespan(Creature owner) {
        return owner == null ? 3 : 2;
    }

    public static int getDamage(Creature owner, byte trapType) {
        return 2;
    }

    public byte getDirection() {
        return dir;
    }

    public void setCell(byte x, byte y) {
        // Placing cancels any step in progress and any slide.
        super.setCell(x, y);
        moving = false;
        sliding = false;
        velX = 0;
        velY = 0;
    }

    public void moveTo(boolean a, byte x, byte y, boolean b, boolean c) {
        if (cellX != x || cellY != y) {
            setCell(x, y);
        }
    }

    // (0,0,0,false,false) stops the creature: no slide and a short freeze, then a grace period
    public void setMotion(int a, int b, int c, boolean d, boolean e) {
        slideSteps = 0;
        // A running stun is not restarted. A new one of 40 ticks pauses for 20 (isPaused is
        // stunTimer > 20), then gives 20 unpaused ticks during which further calls do nothing.
        if (stunTimer == 0) {
            stunTimer = 40;
        }
    }

    public void startMove(byte x, byte y, byte dir, byte steps, boolean a, boolean b, boolean turned, byte tile, byte sourceId, byte d, byte e) {
        // The slide starts on a later update, once the creature is not moving and not paused.
        if (cellX != x || cellY != y || moving) {
            setCell(x, y);
        }
        slideDir = dir;
        slideSteps = steps;
    }

    public void hit(int power, int team, int trapType, boolean quiet) {
        // Dead or guarded creatures take no damage, sound or popup.
        if (dead || immune) {
            return;
        }
        hp -= power;
        if (hp <= 0) {
            hp = 0;
            dead = true;
        }
        if (GameState.soundManager != null && isCellInViewport(cellX, cellY)) {
            // Picks one of two death or pain sounds at random, only when the creature's cell is in
            // view.
            boolean first = GameState.random.nextInt(2) == 0;
            GameState.soundManager.play(dead ? (first ? GameState.death1Sound : GameState.death2Sound) : (first ? GameState.pain1Sound : GameState.pain2Sound), 0);
        }
        if (!quiet && World.popupSprite != null) {
            new Effect(World.popupSprite, pixelX / 10, pixelY / 10 - 10, (byte) 2, false, 1);
        }
    }

    public void hit(int power, int team, int trapType, boolean isTarget, boolean sameKind, boolean sweep) {
        // The extra flags are dropped and this form never shows the popup.
        hit(power, team, trapType, true);
    }

    // puts on a helmet that wears down by the bricks' splash
    public void wearHelmet(int durability) {
        item = new Equipment();
        item.durability = durability;
        armored = true;
        exposed = false;
    }

    public void applySplash(byte amount) {
        if (item == null) {
            return;
        }
        item.durability -= amount;
        // At zero or below the helmet is gone and the creature is marked exposed.
        if (item.durability <= 0) {
            item = null;
            armored = false;
            exposed = true;
        }
    }

    public boolean isValid() {
        return !dead && isOnMap();
    }

    public boolean hasArrived() {
        return arrived;
    }

    public boolean isIdle() {
        // False in the frame walk was called, even if that walk was refused.
        return !moving && slideSteps == 0 && lastWalk != World.frameCounter;
    }

    public boolean isPaused() {
        return stunTimer > 20;
    }

    public void startTimedBoost(byte ticks, boolean sync) {
        boostTimer = ticks;
        busy = true;
    }

    public void startTimedCharge(byte ticks, boolean sync) {
        chargeTimer = ticks;
        busy = true;
    }

    public void startTimedGuard(byte ticks, boolean sync) {
        guardTimer = ticks;
        immune = true;
    }

    public int chargeDuration() {
        return 60;
    }

    public void setLevel(byte idx, int value, boolean sync) {
        levels[idx] = value;
    }

    public void setStat(byte idx, int value, boolean sync) {
        stats[idx] = value;
    }

    public void setHp(int value, boolean sync) {
        hp = value;
    }

    public void update() {
        frameCounter++;
        arrived = false;
        if (moving) {
            // A slide always uses 100; a charge doubles stepSpeed. With stepSpeed 50 a 300-tenth
            // step takes 6 ticks, charged 3, sliding 3.
            int speed = sliding ? 100 : chargeTimer > 0 ? stepSpeed * 2 : stepSpeed;
            // Each axis takes the remaining distance capped at speed, so the last tick's velocity
            // is exactly what is left and the equality test below can succeed.
            velX = clamp(targetX - pixelX, speed);
            velY = clamp(targetY - pixelY, speed);
            move();
            if (pixelX == targetX && pixelY == targetY) {
                moving = false;
                sliding = false;
                arrived = true;
                velX = 0;
                velY = 0;
            }
        }
        if (!moving && slideSteps > 0 && !isPaused()) {
            // forced slide: walls and obstacles stop it
            slideSteps--;
            // One cell per slide step; a blocked cell cancels the remaining steps.
            if (step(slideDir)) {
                sliding = true;
            } else {
                slideSteps = 0;
            }
        }
        if (consumeCellChange()) {
            // Runs only when consumeCellChange reports a new cell, so a Building acts on arrival
            // rather than every tick.
            Building b = Building.findAt(cellX, cellY);
            if (b != null) {
                b.actOn(this);
            }
        }
        if (stunTimer > 0) {
            stunTimer--;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (boostTimer > 0) {
            boostTimer--;
        }
        if (chargeTimer > 0) {
            chargeTimer--;
        }
        // Set from the timers here, so a busy or immune set elsewhere lasts only until the next
        // update once its timer is zero.
        busy = boostTimer > 0 || chargeTimer > 0;
        if (guardTimer > 0) {
            guardTimer--;
        }
        immune = guardTimer > 0;
        if (hp <= 0) {
            dead = true;
        }
    }

    private static int clamp(int v, int max) {
        // For example clamp(-120, 50) gives -50 and clamp(30, 50) gives 30.
        return v > max ? max : v < -max ? -max : v;
    }

    // faces dir and starts a one-cell step when the cell there can be entered
    public void walk(byte dir) {
        // Recorded before the pause check, so a refused walk still makes isIdle false this frame.
        lastWalk = World.frameCounter;
        if (isPaused() || slideSteps > 0 || sliding) {
            return;
        }
        this.dir = dir;
        // The step sound plays only for the hero and only when a new step actually starts.
        if (!moving && step(dir) && this == World.hero && GameState.soundManager != null) {
            GameState.soundManager.play(GameState.stepSound, 0);
        }
    }

    private boolean step(byte d) {
        byte nx = Directions.stepX(d, cellX);
        byte ny = Directions.stepY(d, cellY);
        // Only map bounds and cellMap zero block a step; creatures and obstacles on the cell do
        // not.
        if (!isCellValid(nx, ny) || World.cellMap == null || World.cellMap[nx][ny] == 0) {
            return false;
        }
        moving = true;
        idleMode = d;
        // The target is the cell centre in tenths: cell 2 gives (2 * 30 + 15) * 10 = 750.
        targetX = (nx * 30 + 15) * 10;
        targetY = (ny * 30 + 15) * 10;
        return true;
    }

    public void draw(Graphics g) {
        AnimatedSprite s = World.creatureSprite;
        if (dead || s == null) {
            return;
        }
        // Two frames per direction; while moving the second alternates every 3 ticks.
        s.frame = dir * 2 + (moving && frameCounter / 3 % 2 == 1 ? 1 : 0);
        s.animation = kind;
        s.draw(g, pixelX / 10 - World.cameraX, pixelY / 10 - World.cameraY);
        // The sprite is shared by all creatures, so its animation is set to this kind only for the
        // draw and then reset to 0.
        s.animation = 0;
    }
}

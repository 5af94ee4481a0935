import javax.microedition.lcdui.Graphics;

/**
 * The thrown or rolling body of a Trap: ground motion from GameObject plus a height with gravity,
 * bounce and friction.
 */
public final class Actor extends GameObject {
    public static final byte BEHAVIOR_STOP = 1, BEHAVIOR_ROLL = 2;	// stops where it lands, or rolls on
    public AnimatedSprite anim;
    public byte behavior, bumpDir, moveState;
    public boolean ignoreWalls, bouncy, collides, boosted, onGround, shielded, actionPressed;
    public int height, lift;	// height in pixels, lift in tenths of a pixel per tick (+ = up)
    private int weight, bounce, friction;
    private int z;	// height in tenths of a pixel

    public Actor(AnimatedSprite sheet, byte frame, int x, int y, int weight, int bounce, int friction, boolean collides) {
        super((byte) -1, frame, x, y);
        anim = new AnimatedSprite(sheet);
        anim.frame = frame;
        this.weight = weight;
        this.bounce = bounce;
        this.friction = friction;
        this.collides = collides;
        onGround = true;
    }

    public void setVelocity(int vx, int vy, int lift) {
        velX = vx;
        velY = vy;
        this.lift = lift;
        if (lift != 0) {
            onGround = false;
        }
    }

    public boolean isAirborne() {
        return pixelY / 10 - height - World.cameraY + anim.frameHeight > 0;
    }

    public void setRespawn(int h) {
        height = h;
    }

    public void move() {
        int oldX = pixelX;
        int oldY = pixelY;
        byte oldCellX = cellX;
        byte oldCellY = cellY;
        super.move();
        if (World.actionKey) {
            actionPressed = true;
        }
        if (!ignoreWalls && (cellX != oldCellX || cellY != oldCellY) && isBlocking(cellX, cellY)) {
            // blocked: step back and reverse the velocity on the axis that ran into the cell
            byte tx = (byte) ((oldX + velX) / 300);
            if (tx != oldCellX && isBlocking(tx, oldCellY)) {
                bumpDir = 1;
                velX = -velX;
            } else {
                bumpDir = 2;
                velY = -velY;
            }
            pixelX = oldX;
            pixelY = oldY;
            cellX = oldCellX;
            cellY = oldCellY;
        }
        // vertical motion
        if (height != z / 10) {
            z = height * 10;	// height was set from outside
        }
        if (behavior != 0) {
            if (!shielded) {
                lift -= Math.max(2, weight / 50);
            }
            z += lift;
            if (z <= 0 && lift <= 0) {
                z = 0;
                if (bouncy && -lift * bounce / 100 > 10) {
                    lift = -lift * bounce / 100;
                } else {
                    lift = 0;
                    onGround = true;
                    if (behavior == BEHAVIOR_STOP) {
                        velX = 0;
                        velY = 0;
                    }
                }
            } else {
                onGround = false;
            }
            height = z / 10;
        }
        if (onGround && friction > 0) {
            velX = slow(velX);
            velY = slow(velY);
        }
        anim.update();
    }

    private int slow(int v) {
        int d = Math.max(1, Math.abs(v) * friction / 100);
        if (Math.abs(v) <= d) {
            return 0;
        }
        return v > 0 ? v - d : v + d;
    }

    // off the map or a wall; creatures are met by the Trap's own reach test
    private boolean isBlocking(byte x, byte y) {
        return !isCellValid(x, y) || World.cellMap[x][y] == 0 || World.cells[x][y].occupant != null;
    }

    public void draw(Graphics g) {
        anim.draw(g, pixelX / 10 - World.cameraX, pixelY / 10 - height - World.cameraY);
    }
}

/*
 * Marks one cell as blocked for walking and blasts until its hit points run out. It then clears
 * itself from the cell and marks the cell in World.cellMap. Its sprite wobbles by a shove offset
 * that decays on every draw.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The occupant of a cell. It blocks walking and blasts; param is its hit points (0 = unbreakable).
 */
public final class Obstacle {
    public static byte blankKind = -1;
    public byte kind;
    private byte variant;
    private byte cellX, cellY;
    private int hp;
    private int pushX, pushY;	// visual shove, tenths of a pixel

    public Obstacle(byte kind, byte variant, byte cellX, byte cellY, byte param) {
        this.kind = kind;
        this.variant = variant;
        this.cellX = cellX;
        this.cellY = cellY;
        this.hp = param;
    }

    public static boolean isBlocked(byte x, byte y) {
        return World.cells[x][y].occupant != null;
    }

    public void push(int dx, int dy) {
        pushX += dx;
        pushY += dy;
    }

    public void takeDamage(int power, int trapType) {
        // Hit points at or below 0 from the start mean the obstacle never breaks.
        if (hp <= 0) {
            return;
        }
        hp -= power;
        if (hp <= 0) {
            // Cleared only if this is still the cell's occupant, so a newer occupant stays.
            if (World.cells[cellX][cellY].occupant == this) {
                World.cells[cellX][cellY].occupant = null;
            }
            if (World.cellMap != null) {
                World.cellMap[cellX][cellY] = 1;
            }
        }
    }

    public void draw(Graphics g) {
        AnimatedSprite s = World.obstacleSprite;
        if (kind >= 0 && s != null) {
            s.frame = variant;
            s.animation = kind;
            // Cells are 30 px with the sprite centred at +15. The shove is in tenths, so pushX 45
            // shifts 4 px.
            s.draw(g, cellX * 30 + 15 + pushX / 10 - World.cameraX, cellY * 30 + 15 + pushY / 10 - World.cameraY);
            s.animation = 0;
        }
        // springs back
        pushX = pushX * 2 / 3;
        // Shrinks to two thirds each draw, 45, 30, 20, 13 and so on, reaching 0 by integer
        // division.
        pushY = pushY * 2 / 3;
    }
}

/*
 * Represents a map object in fixed point. Pixel coordinates are stored multiplied by ten, and each
 * cell is 30 pixels square, so a cell index is pixelX / 10 / 30. move() advances the position by
 * the velocity, recomputes the cell and latches a cell change, which consumeCellChange reads and
 * clears once. All objects of a type share one AnimatedSprite, so draw sets its frame and position
 * just before painting. The static helpers test cells and rectangles against the map bounds, the
 * World viewport and region, and the camera-relative screen.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject
{
    private AnimatedSprite sprite;
    /**
     * Position in tenths of a pixel. getX and getY divide it by 10.
     */
    public int pixelX;
    public int pixelY;
    protected byte type;
    protected byte frame;
    public byte cellX;
    public byte cellY;
    /**
     * The cell seen at the last change in move(). It starts at 0, so the first move of an object
     * outside cell (0, 0) reports a change.
     */
    private byte lastCellX;
    private byte lastCellY;
    private boolean cellChanged;
    /**
     * Added to pixelX and pixelY on each move, so it is also in tenths of a pixel.
     */
    public int velX;
    public int velY;
    /**
     * Integer length of the velocity, refreshed only every third frame.
     */
    public int speed;
    /**
     * Sprite frame size in pixels, or -1 when no sprite was found.
     */
    private int width;
    private int height;
    
    /**
     * x and y are pixel coordinates. A type or frame of -1 makes an object with no sprite, and
     * width and height stay -1.
     */
    public GameObject(final byte type, final byte frame, final int x, final int y) {
        this.type = type;
        this.frame = frame;
        // For example, x 95 and y 40 give pixelX 950, pixelY 400 and cell (3, 1).
        this.pixelX = x * 10;
        this.pixelY = y * 10;
        this.cellX = (byte)(x / 30);
        this.cellY = (byte)(y / 30);
        this.width = -1;
        this.height = -1;
        if (this.type == -1 || this.frame == -1) {
            return;
        }
        // Sprites are shared per type, so every object of one type draws through the same AnimatedSprite
        // instance.
        if (this.type == 0) {
            this.sprite = World.objectSprite0;
        }
        if (this.type == 1) {
            this.sprite = World.objectSprite1;
        }
        if (this.type == 2) {
            this.sprite = World.objectSprite2;
        }
        if (this.type == 3) {
            this.sprite = World.objectSprite3;
        }
        if (this.type == 4) {
            this.sprite = World.objectSprite4;
        }
        if (this.type == 5) {
            this.sprite = World.objectSprite5;
        }
        // A type outside 0 to 5, or a type whose World sprite is still null, leaves the size at -1
        // and only logs the type.
        if (this.sprite != null) {
            this.width = this.sprite.frameWidth;
            this.height = this.sprite.frameHeight;
            return;
        }
        System.out.println(new StringBuffer("ogr=").append(this.type).toString());
    }
    
    public final int getX() {
        return this.pixelX / 10;
    }
    
    public final int getY() {
        return this.pixelY / 10;
    }
    
    public static int distance(final int x1, final int y1, final int x2, final int y2) {
        // Returns the truncated Euclidean distance. (0, 0) to (3, 4) gives 5, and (0, 0) to (1, 1)
        // gives 1.
        return (int)Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }
    
    public static boolean isCellValid(final byte x, final byte y) {
        return x >= 0 && x < World.mapWidth && y >= 0 && y < World.mapHeight;
    }
    
    public final boolean isOnMap() {
        return isCellValid(this.cellX, this.cellY);
    }
    
    public final boolean isInsideMapBorder() {
        // Works like isOnMap but leaves out the outermost ring of cells.
        return this.cellX > 0 && this.cellX < World.mapWidth - 1 && this.cellY > 0 && this.cellY < World.mapHeight - 1;
    }
    
    public static boolean isCellInViewport(final byte x, final byte y) {
        // Both ends are inclusive, so viewWidth + 1 columns and viewHeight + 1 rows count as in
        // view.
        return x >= World.viewX && x <= World.viewX + World.viewWidth && y >= World.viewY && y <= World.viewY + World.viewHeight;
    }
    
    public final boolean isCellInRegion() {
        return cellX >= World.regionX && cellX <= World.regionX + World.regionWidth && cellY >= World.regionY && cellY <= World.regionY + World.regionHeight;
    }
    
    // Tests the centre and corners of the rectangle against the screen, then edges spanning it
    public static boolean isRectOnScreen(final int centerX, final int centerY, final int rectWidth, final int rectHeight) {
        // The centre is given in world pixels. Subtracting the camera position turns it into
        // screen coordinates.
        final int screenX = centerX - World.cameraX;
        final int screenY = centerY - World.cameraY;
        if (GameState.inRange(screenX, screenY, GameState.screenWidth, GameState.screenHeight)) {
            return true;
        }
        if (GameState.inRange(screenX - rectWidth / 2, screenY - rectHeight / 2, GameState.screenWidth, GameState.screenHeight)) {
            return true;
        }
        if (GameState.inRange(screenX + rectWidth / 2, screenY - rectHeight / 2, GameState.screenWidth, GameState.screenHeight)) {
            return true;
        }
        if (GameState.inRange(screenX + rectWidth / 2, screenY + rectHeight / 2, GameState.screenWidth, GameState.screenHeight)) {
            return true;
        }
        if (GameState.inRange(screenX - rectWidth / 2, screenY + rectHeight / 2, GameState.screenWidth, GameState.screenHeight)) {
            return true;
        }
        // When the rectangle is smaller than the screen in both directions, the five point tests
        // above decide alone.
        if (rectWidth < GameState.screenWidth && rectHeight < GameState.screenHeight) {
            return false;
        }
        // The remaining tests catch large rectangles whose corners all lie off screen, such as a
        // 400-pixel-wide strip across a 240-pixel screen. They pass when one horizontal or
        // vertical edge lies within the screen and spans it fully.
        if (screenY - rectHeight / 2 >= 0 && screenY - rectHeight / 2 <= GameState.screenHeight && screenX - rectWidth / 2 <= 0 && screenX + rectWidth / 2 >= GameState.screenWidth) {
            return true;
        }
        if (screenY + rectHeight / 2 >= 0 && screenY + rectHeight / 2 <= GameState.screenHeight && screenX - rectWidth / 2 <= 0 && screenX + rectWidth / 2 >= GameState.screenWidth) {
            return true;
        }
        if (screenX - rectWidth / 2 >= 0 && screenX - rectWidth / 2 <= GameState.screenWidth && screenY - rectHeight / 2 <= 0 && screenY + rectHeight / 2 >= GameState.screenHeight) {
            return true;
        }
        if (screenX + rectWidth / 2 >= 0 && screenX + rectWidth / 2 <= GameState.screenWidth && screenY - rectHeight / 2 <= 0 && screenY + rectHeight / 2 >= GameState.screenHeight) {
            return true;
        }
        return false;
    }
    
    public boolean isVisible() {
        if (this.width == -1 || this.height == -1) {
            try {
                throw new Exception("ERROR: only object class can use this function. u can initialize w & h params in subclass constructor of object");
            }
            catch (Exception ex) {}
        }
        return isRectOnScreen(this.pixelX / 10, this.pixelY / 10, this.width, this.height);
    }
    
    public boolean hasVelocity() {
        return this.velX != 0 || this.velY != 0;
    }
    
    public final boolean consumeCellChange() {
        final boolean cellChanged = this.cellChanged;
        this.cellChanged = false;
        return cellChanged;
    }
    
    public final void setPosition(final int x, final int y) {
        // Only the pixel coordinates change here. cellX and cellY keep their old values until the
        // next move().
        this.pixelX = x * 10;
        this.pixelY = y * 10;
    }
    
    public void setCell(final byte cellX, final byte cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
        // Centres the object in the cell, so cell (3, 1) puts it at pixel (105, 45). The change
        // flag is not touched.
        this.setPosition(cellX * 30 + 15, cellY * 30 + 15);
    }
    
    public void move() {
        this.pixelX += this.velX;
        this.pixelY += this.velY;
        if (World.frameCounter % 3L == 0L) {
            // For example, velX 30 and velY 40 give a speed of 50.
            this.speed = (int)Math.sqrt(this.velX * this.velX + this.velY * this.velY);
        }
        // Integer division truncates toward zero, so pixelX -150 gives -15 pixels and still cell
        // 0.
        this.cellX = (byte)(this.pixelX / 10 / 30);
        this.cellY = (byte)(this.pixelY / 10 / 30);
        if (this.lastCellX != this.cellX || this.lastCellY != this.cellY) {
            this.cellChanged = true;
            this.lastCellX = this.cellX;
            this.lastCellY = this.cellY;
        }
    }
    
    public void draw(final Graphics graphics) {
        if (this.sprite == null) {
            return;
        }
        this.sprite.frame = this.frame;
        // The sprite position is its top-left corner. A centre of (100, 60) with a 20 by 10 frame
        // and the camera at (0, 0) draws at (90, 55).
        this.sprite.setPosition(this.pixelX / 10 - this.width / 2 - World.cameraX, this.pixelY / 10 - this.height / 2 - World.cameraY);
        this.sprite.paint(graphics);
    }
}

/*
 * Runs one level as static state that other classes read and write directly. load() reads the
 * sprite sheets and the map, builds the free-cell grid and places the hero with weapon and item
 * counts. Each endFrame() call is one tick: keys gathered since the last tick by onKeyDown/onKeyUp
 * move or arm the hero, then creatures, spawners, traps, towers, buildings, decals and effects are
 * updated and pruned. After that the camera follows the hero, and the level ends on the hero's
 * death or once no enemy or active spawner is left. draw() paints the cells in view back to front,
 * then the HUD; clear() drops the lists, and endFrame and draw return at once while cells is null.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level: the static level state, the sheets, the per-tick update and the drawing. The live
 * instance is GameState.world.
 */
public final class World {
    /**
     * True only after a successful load or a refresh, and until pause, halt or finish; endFrame
     * does nothing while it is false.
     */
    public static boolean active;
    /**
     * Set by finish or by a failed load. Once set it blocks key input and ticks, and finish
     * ignores later calls, so only the first outcome is reported.
     */
    public static boolean gameOver;
    public static int currentLevel;
    public static String mapId;
    public static int gameType;
    public static boolean isServer;
    public static boolean costsActive = true;
    public static boolean fullSpeed;
    /**
     * Counts ticks since the last clear; its parity flips the sign of the shake offset.
     */
    public static long frameCounter;
    public static Vector rules = new Vector();

    /**
     * Map size in cells; each cell is 30 pixels square in camera and drawing maths. As bytes,
     * sizes stop at 127.
     */
    public static byte mapWidth, mapHeight;
    /**
     * Indexed [x][y]; rebuilt with a fresh Tile per cell by resetMap.
     */
    public static Tile[][] cells;
    /**
     * 1 where the cell has no occupant, else 0; built by load and used to pick a start cell.
     */
    public static byte[][] cellMap;
    /**
     * The numbers in Tile.triggerSlots and armSlots are indexes into objects.
     */
    public static Vector objects, records, buildings, trapList, towers, mapEntities, spawners;
    public static Vector creatures;
    public static Vector effects;
    public static int kindThreeCount, pickupCount;
    /**
     * Bit set, one bit per addFlag index, cleared by resetMap.
     */
    private static int flags;

    /**
     * Screen top-left in map pixels, so a cell at x is drawn at x * 30 - cameraX.
     */
    public static int cameraX, cameraY;
    /**
     * The view is the visible cells; the region is the view widened by two cells on each side.
     */
    public static int viewX, viewY, viewWidth, viewHeight;
    public static int regionX, regionY, regionWidth, regionHeight;
    /**
     * shakeTotal keeps the starting tick count so the offset can fade in proportion.
     */
    private static int shakeAmount, shakeTicks, shakeTotal;
    public static int layoutWidth, layoutHeight, layoutMode;

    /**
     * The instance whose panel drawHud paints; set by the constructor, dropped by clear.
     */
    public static World hud;
    public AnimatedMenuItem panel;
    public static Creature hero;
    public static World slotHandler;
    public Object link;

    /** Index of the selected weapon (trap type) in hero.stats. */
    public static int selected;
    /** Index of the selected item (Trap.getItemName) in hero.levels. */
    public static int item;
    /**
     * Set by key 0 and used once by the next applyInput.
     */
    private static boolean itemPending;
    static boolean actionKey;	// keyAction3 this tick: thrown bodies get actionPressed
    /**
     * Set by the right soft key while paused; the next endFrame ends the level as lost.
     */
    private static boolean quitPending;
    private static boolean paused;
    private static boolean firePending;
    /**
     * Bit d stands for direction d as numbered by dirOf, so at most bits 0 to 3 are set.
     */
    private static int heldKeys;	// bit per direction
    /**
     * Newest direction pressed; preferred when several are held.
     */
    private static int lastDir = -1;
    /**
     * Direction pressed since the last tick; it gives one step even when the key is released
     * before the tick.
     */
    private static int tapDir = -1;

    public static AnimatedSprite sprite0, sprite1, sprite2, sprite3, sprite4, sprite5, sprite6, sprite7, sprite8, sprite9, sprite10, sprite11, sprite12, sprite13, spriteNeg4, spriteNeg5, spriteNeg6;
    public static AnimatedSprite objectSprite0, objectSprite1, objectSprite2, objectSprite3, objectSprite4, objectSprite5;
    public static AnimatedSprite itemSprite2, itemSprite3, itemSprite4, itemSprite5, itemSprite7, itemSprite8, itemSprite9, itemSprite10, itemSprite11, itemSprite12, itemSprite13, itemSprite14, itemSprite15, itemSprite17, pushSprite, slotSprite, bonusSprite, shadowSprite;
    public static AnimatedSprite splashFlat, splashHit, splashBoom, popupDeath, popupSprite, flashEffect, effectA, effectB, animFrames, spriteSheet, valueText, nameText;
    public static AnimatedSprite cannonSprite, archerSprite, archerAuxSprite, mageSprite, mageAuxSprite, boltSprite, bombSprite, effectSprite;
    public static AnimatedSprite terrainSprite, obstacleSprite, creatureSprite;
    public static Image trailImage;

    /**
     * Fixed answers for this game: local, no teams, no free play, always enabled.
     */
    public static boolean isLocalGame() {
        return true;
    }

    public static boolean isTeamMode() {
        return false;
    }

    public static boolean isFreePlay() {
        return false;
    }

    public static int getMode() {
        return gameType;
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Registers this instance as hud and slot handler and starts with empty lists; the level stays
     * inactive until load succeeds.
     */
    public World() {
        hud = this;
        slotHandler = this;
        newLists();
        active = false;
        paused = false;
        quitPending = false;
    }

    private static void newLists() {
        objects = new Vector();
        records = new Vector();
        buildings = new Vector();
        trapList = new Vector();
        towers = new Vector();
        mapEntities = new Vector();
        spawners = new Vector();
        creatures = new Vector();
        effects = new Vector();
    }

    // --- map ---

    public static void resetMap() {
        // mapWidth and mapHeight must be set before this call. Besides the grid it resets the
        // other per-level statics: Trap.occupied, Building.typeGrid, the creature id counter and
        // the hero.
        cells = new Tile[mapWidth][mapHeight];
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                cells[x][y] = new Tile();
            }
        }
        newLists();
        kindThreeCount = 0;
        pickupCount = 0;
        flags = 0;
        cellMap = null;
        Trap.occupied = null;
        Building.typeGrid = null;
        Creature.nextId = 0;
        hero = null;
    }

    public static void addFlag(int flag) {
        // Java keeps only the low five bits of an int shift count, so index 33 sets the same bit
        // as 1.
        flags |= 1 << flag;
    }

    public static byte tileAt(byte x, byte y) {
        // Coordinates must lie inside the map; no bounds check is made here.
        return cells[x][y].data;
    }

    public static GameObject findObject(int x, int y, int type) {
        // Trigger slots are searched first, so a trigger object hides an armed object of the same
        // type on the same cell.
        GameObject o = findIn(cells[x][y].triggerSlots, type);
        return o != null ? o : findIn(cells[x][y].armSlots, type);
    }

    private static GameObject findIn(int[] slots, int type) {
        // A null slot array counts as empty, and negative entries are free slots and are skipped.
        for (int i = 0; slots != null && i < slots.length; i++) {
            if (slots[i] >= 0) {
                GameObject o = (GameObject) objects.elementAt(slots[i]);
                if (o.type == type) {
                    return o;
                }
            }
        }
        return null;
    }

    // --- camera ---

    public static void shake(int amount, int ticks) {
        // Zero or negative tick counts are ignored, which keeps shakeTotal above zero for the
        // division in updateCamera.
        if (ticks > 0) {
            shakeAmount = amount;
            shakeTicks = ticks;
            shakeTotal = ticks;
        }
    }

    public static void relayout(int w, int h, int mode) {
        layoutWidth = w;
        layoutHeight = h;
        layoutMode = mode;
    }

    // centres on the hero, clamped to the map (a map smaller than the screen is centred)
    private static void updateCamera() {
        int w = GameState.screenWidth;
        int h = GameState.screenHeight;
        if (hero != null) {
            // pixelX is in tenths of a pixel. Example: pixelX 4500 is 450 px; on a 240 px screen
            // 450 - 120 = 330, and a 20-cell map allows at most 600 - 240 = 360, so cameraX is
            // 330.
            cameraX = clampView(hero.pixelX / 10 - w / 2, mapWidth * 30 - w);
            cameraY = clampView(hero.pixelY / 10 - h / 2, mapHeight * 30 - h);
        }
        if (shakeTicks > 0) {
            // The offset fades in step with the remaining ticks: amount 8, total 10 and 5 ticks
            // left give 4. Its sign alternates each tick and it goes to both axes, so the screen
            // shakes diagonally. It is added after clamping, so it can pass the map edge.
            int off = shakeAmount * shakeTicks / shakeTotal;
            if (frameCounter % 2 == 0) {
                off = -off;
            }
            cameraX += off;
            cameraY += off;
            shakeTicks--;
        }
        viewX = cameraX / 30;
        viewY = cameraY / 30;
        // The extra cell covers a cell only partly on screen at the right or bottom edge.
        viewWidth = w / 30 + 1;
        viewHeight = h / 30 + 1;
        regionX = viewX - 2;
        regionY = viewY - 2;
        regionWidth = viewWidth + 4;
        regionHeight = viewHeight + 4;
    }

    private static int clampView(int c, int max) {
        // A map smaller than the screen gives a negative max; half of it centres the map. Example:
        // a 6-cell map is 180 px on a 240 px screen, so max is -60 and the camera is -30, which
        // draws the map from x 30.
        if (max < 0) {
            return max / 2;
        }
        return c < 0 ? 0 : c > max ? max : c;
    }

    // --- slot markers (slot game only, not used by the campaign) ---

    public void handle(byte slot, byte event, byte creatureId, byte x, byte y, byte reason) {
    }

    public static byte slotOf(Creature c) {
        return -1;
    }

    public static boolean isSlotUsed(byte slot) {
        return false;
    }

    public static void releaseSlot(byte slot) {
    }

    // --- level life ---

    private static AnimatedSprite sheet(String name, int w, int h) {
        // Path is gfx/<name>.png, cut into frames of w by h pixels.
        return GameState.loadSprite(new StringBuffer("gfx/").append(name).append(".png").toString(), w, h);
    }

    private static void loadSheets() {
        // Frames are 30 by 30 except the shadow (24 by 12) and the two text sheets (30 by 10).
        sprite0 = sheet("trap0", 30, 30);
        sprite1 = sheet("trap1", 30, 30);
        sprite2 = sheet("trap2", 30, 30);
        sprite3 = sheet("trap3", 30, 30);
        sprite4 = sheet("trap4", 30, 30);
        sprite5 = sheet("trap5", 30, 30);
        sprite6 = sheet("trap6", 30, 30);
        sprite7 = sheet("trap7", 30, 30);
        sprite8 = sheet("trap8", 30, 30);
        sprite9 = sheet("trap9", 30, 30);
        sprite10 = sheet("trap10", 30, 30);
        sprite11 = sheet("trap11", 30, 30);
        sprite12 = sheet("trap12", 30, 30);
        sprite13 = sheet("trap13", 30, 30);
        spriteNeg4 = sheet("trap_4", 30, 30);
        spriteNeg5 = sheet("trap_5", 30, 30);
        spriteNeg6 = sheet("trap_6", 30, 30);
        objectSprite0 = sheet("object0", 30, 30);
        objectSprite1 = sheet("object1", 30, 30);
        objectSprite2 = sheet("object2", 30, 30);
        objectSprite3 = sheet("object3", 30, 30);
        objectSprite4 = sheet("object4", 30, 30);
        objectSprite5 = sheet("object5", 30, 30);
        itemSprite2 = sheet("item2", 30, 30);
        itemSprite3 = sheet("item3", 30, 30);
        itemSprite4 = sheet("item4", 30, 30);
        itemSprite5 = sheet("item5", 30, 30);
        itemSprite7 = sheet("item7", 30, 30);
        itemSprite8 = sheet("item8", 30, 30);
        itemSprite9 = sheet("item9", 30, 30);
        itemSprite10 = sheet("item10", 30, 30);
        itemSprite11 = sheet("item11", 30, 30);
        itemSprite12 = sheet("item12", 30, 30);
        itemSprite13 = sheet("item13", 30, 30);
        itemSprite14 = sheet("item14", 30, 30);
        itemSprite15 = sheet("item15", 30, 30);
        itemSprite17 = sheet("item17", 30, 30);
        pushSprite = sheet("push", 30, 30);
        slotSprite = sheet("slot", 30, 30);
        bonusSprite = sheet("bonus", 30, 30);
        shadowSprite = sheet("shadow", 24, 12);
        splashFlat = sheet("splash_flat", 30, 30);
        splashHit = sheet("splash_hit", 30, 30);
        splashBoom = sheet("splash_boom", 30, 30);
        popupDeath = sheet("popup_death", 30, 30);
        popupSprite = sheet("popup", 30, 30);
        flashEffect = sheet("flash", 30, 30);
        effectA = sheet("effect_a", 30, 30);
        effectB = sheet("effect_b", 30, 30);
        animFrames = sheet("ambient", 30, 30);
        spriteSheet = sheet("spawner", 30, 30);
        valueText = sheet("value_text", 30, 10);
        nameText = sheet("name_text", 30, 10);
        cannonSprite = sheet("blast_cannon", 30, 30);
        archerSprite = sheet("blast_archer", 30, 30);
        archerAuxSprite = sheet("blast_archer_aux", 30, 30);
        mageSprite = sheet("blast_mage", 30, 30);
        mageAuxSprite = sheet("blast_mage_aux", 30, 30);
        boltSprite = sheet("blast_bolt", 30, 30);
        bombSprite = sheet("blast_bomb", 30, 30);
        effectSprite = sheet("blast_effect", 30, 30);
        terrainSprite = sheet("terrain", 30, 30);
        obstacleSprite = sheet("obstacle", 30, 30);
        creatureSprite = sheet("creature", 30, 30);
        // The trail image is optional: any failure leaves it null.
        try {
            trailImage = Image.createImage("/gfx/trail.png");
        } catch (Exception e) {
            trailImage = null;
        }
    }

    /**
     * Loads the sheets and the map, builds cellMap, places the hero and starts the level. A map
     * that does not load ends the level at once (gameOver) and returns false.
     */
    public boolean load() {
        // Sheets are loaded before the map, so they stay loaded when the map fails.
        loadSheets();
        if (!MapLoader.loadMap(new StringBuffer("/maps/").append(mapId).toString(), false)) {
            gameOver = true;
            return false;
        }
        // Built after the map load because it reads each cell's occupant.
        cellMap = new byte[mapWidth][mapHeight];
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                cellMap[x][y] = (byte) (cells[x][y].occupant == null ? 1 : 0);
            }
        }
        // A record of kind 9 gives the start cell as groupId, itemId. Without one, columns are
        // scanned left to right for the first cell with no occupant and no trap; the outer loop
        // stops because hx is no longer negative.
        byte hx = -1;
        byte hy = -1;
        for (int i = 0; i < records.size(); i++) {
            Record r = (Record) records.elementAt(i);
            if (r.kind == 9) {
                hx = r.groupId;
                hy = r.itemId;
                break;
            }
        }
        for (byte x = 0; hx < 0 && x < mapWidth; x++) {
            for (byte y = 0; y < mapHeight; y++) {
                if (cellMap[x][y] != 0 && (Trap.occupied == null || !Trap.occupied[x][y])) {
                    hx = x;
                    hy = y;
                    break;
                }
            }
        }
        hero = new Creature((byte) 0, hx, hy);
        hero.stats = Game.copy(Game.statValues);
        hero.levels = Game.copy(Game.equipValues);
        hero.hp = GameState.maxEnergy;
        selected = 0;
        // If weapon 0 has no count left, the next weapon with a count is selected; item 0 is
        // handled the same way.
        if (hero.stats[0] <= 0) {
            selectWeapon(1);
        }
        item = hero.levels[0] > 0 ? 0 : next(hero.levels, 0, 1);
        panel = new AnimatedMenuItem("");
        // Input left over from before the level is dropped so it cannot act on the first tick.
        heldKeys = 0;
        tapDir = -1;
        firePending = false;
        itemPending = false;
        // The camera is placed before the level goes active so the first drawn frame is already
        // centred on the hero.
        updateCamera();
        active = true;
        return true;
    }

    public void unload() {
        // Drops the sheet references and stops music; map and lists are kept until clear.
        sprite0 = sprite1 = sprite2 = sprite3 = sprite4 = sprite5 = sprite6 = sprite7 = sprite8 = sprite9 = null;
        sprite10 = sprite11 = sprite12 = sprite13 = spriteNeg4 = spriteNeg5 = spriteNeg6 = null;
        objectSprite0 = objectSprite1 = objectSprite2 = objectSprite3 = objectSprite4 = objectSprite5 = null;
        itemSprite2 = itemSprite3 = itemSprite4 = itemSprite5 = itemSprite7 = itemSprite8 = itemSprite9 = null;
        itemSprite10 = itemSprite11 = itemSprite12 = itemSprite13 = itemSprite14 = itemSprite15 = itemSprite17 = null;
        pushSprite = slotSprite = bonusSprite = shadowSprite = null;
        splashFlat = splashHit = splashBoom = popupDeath = popupSprite = flashEffect = null;
        effectA = effectB = animFrames = spriteSheet = valueText = nameText = null;
        cannonSprite = archerSprite = archerAuxSprite = mageSprite = mageAuxSprite = boltSprite = bombSprite = effectSprite = null;
        terrainSprite = obstacleSprite = creatureSprite = null;
        trailImage = null;
        if (GameState.soundManager != null) {
            GameState.soundManager.stopMusic();
        }
    }

    public void clear() {
        // After this, endFrame and draw see cells as null and return at once.
        objects = records = buildings = trapList = towers = mapEntities = spawners = creatures = effects = null;
        cells = null;
        cellMap = null;
        hero = null;
        hud = null;
        slotHandler = null;
        cameraX = cameraY = 0;
        shakeTicks = 0;
        kindThreeCount = pickupCount = 0;
        frameCounter = 0;
    }

    /**
     * Resumes play with input cleared, so keys held during the pause do not act. A finished level
     * stays inactive.
     */
    public void refresh(boolean a, boolean b) {
        heldKeys = 0;
        tapDir = -1;
        firePending = false;
        paused = false;
        if (!gameOver) {
            active = true;
        }
    }

    /**
     * Held keys are cleared so no direction is stuck after resuming.
     */
    public void pause() {
        active = false;
        paused = true;
        heldKeys = 0;
    }

    public void halt() {
        active = false;
        if (GameState.soundManager != null) {
            GameState.soundManager.stopMusic();
        }
    }

    // --- keys ---

    private static int gameAction(int keyCode) {
        // MIDP's getGameAction throws for a code that is not a valid key; that case, and a missing
        // canvas, count as no action.
        try {
            return GameState.gameCanvas != null ? GameState.gameCanvas.getGameAction(keyCode) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // 0 down, 1 left, 2 up, 3 right, -1 none
    private static int dirOf(int keyCode) {
        // A configured key code or the standard game action both count; directions are tested in
        // the order down, left, up, right.
        int a = gameAction(keyCode);
        if (keyCode == GameState.keyDown || a == Canvas.DOWN) {
            return 0;
        }
        if (keyCode == GameState.keyLeft || a == Canvas.LEFT) {
            return 1;
        }
        if (keyCode == GameState.keyUp || a == Canvas.UP) {
            return 2;
        }
        if (keyCode == GameState.keyRight || a == Canvas.RIGHT) {
            return 3;
        }
        return -1;
    }

    private static boolean isFire(int keyCode) {
        return keyCode == GameState.keyFire || gameAction(keyCode) == Canvas.FIRE;
    }

    /**
     * Keys only record intent; walking, placing and item use happen in the next endFrame. While
     * paused, the right soft key asks to quit, and fire, the left soft key or the menu key resume.
     * While running, either soft key or the menu key pauses.
     */
    public void onKeyDown(int keyCode) {
        if (gameOver) {
            return;
        }
        if (paused) {
            if (keyCode == GameState.softKeyRight) {
                quitPending = true;
            } else if (isFire(keyCode) || keyCode == GameState.softKeyLeft || keyCode == GameState.menuKey) {
                refresh(false, false);
            }
            return;
        }
        if (!active) {
            return;
        }
        if (keyCode == GameState.softKeyLeft || keyCode == GameState.softKeyRight || keyCode == GameState.menuKey) {
            pause();
            return;
        }
        int d = dirOf(keyCode);
        if (d >= 0) {
            heldKeys |= 1 << d;
            lastDir = d;
            tapDir = d;
        } else if (isFire(keyCode)) {
            firePending = true;
        } else if (keyCode == GameState.keyAction1) {
            selectWeapon(-1);
        } else if (keyCode == GameState.keyAction2) {
            selectWeapon(1);
        } else if (keyCode == GameState.keyAction3) {
            actionKey = true;
        } else if (keyCode == Canvas.KEY_POUND) {
            item = next(hero.levels, item, 1);
        } else if (keyCode == Canvas.KEY_NUM0) {
            itemPending = true;
        }
    }

    public void onKeyUp(int keyCode) {
        int d = dirOf(keyCode);
        if (d >= 0) {
            // Only the held bit is cleared; tapDir stays, so a quick tap still gives one step.
            heldKeys &= ~(1 << d);
        }
    }

    // the next weapon in step direction (+1/-1) with ammo left, starting after the current one
    private static void selectWeapon(int step) {
        if (hero == null) {
            return;
        }
        selected = next(hero.stats, selected, step);
    }

    // the next index after current in step direction with a count above 0, else current
    private static int next(int[] counts, int current, int step) {
        int n = counts.length;
        for (int i = 1; i <= n; i++) {
            // The double modulo wraps negative indexes: with 4 entries, current 0 and step -1 give
            // ((0 - 1) % 4 + 4) % 4 = 3. Example: counts {0,3,0,2}, current 1, step +1 tries 2
            // (empty) and then 3, which is returned.
            int w = ((current + step * i) % n + n) % n;
            if (counts[w] > 0) {
                return w;
            }
        }
        // The loop tries current itself last, so it is returned both when it is the only entry
        // with a count and when every count is zero.
        return current;
    }

    /**
     * Uses the selected item: Banana puts a banana skin down, Berserker, Invisibility and Carrot
     * start a timed boost (stronger blasts), guard (no damage) and charge (double speed), Helmet is
     * put on and Life adds 50 hit points. Charged like a weapon, from the level tables.
     */
    private static void useItem() {
        // Nothing is used without a count, and a banana is not put on a cell that already holds a
        // solid trap.
        if (hero.levels[item] <= 0 || item == 0 && Trap.hasSolidAt(hero.cellX, hero.cellY)) {
            return;
        }
        if (item == 0) {
            // The banana skin is placed as trap type 10 owned by the hero.
            Trap.create((byte) 10, hero.cellX, hero.cellY, hero, null);
            if (GameState.soundManager != null) {
                GameState.soundManager.play(GameState.putSound, 0);
            }
        } else if (item == 1) {
            hero.startTimedBoost((byte) 100, true);
        } else if (item == 2) {
            hero.startTimedGuard((byte) 100, true);
        } else if (item == 3) {
            hero.wearHelmet(5);
        } else if (item == 4) {
            hero.startTimedCharge((byte) 100, true);
        } else {
            hero.setHp(hero.hp + 50, true);
        }
        // Each use lowers the item's count by one and charges its cost.
        hero.setLevel((byte) item, hero.levels[item] - 1, true);
        GameState.spendCostAlt(item, 1);
    }

    private static void applyInput() {
        // A tap from this tick wins. Otherwise lastDir is used if still held, else the lowest held
        // bit. Example: left and right held (bits 1 and 3) with lastDir up: d starts at 0 and
        // steps to 1, left. While lastDir is -1, 1 << -1 is bit 31, which is never held, so d
        // starts at 0.
        int d = tapDir;
        tapDir = -1;
        if (d < 0 && heldKeys != 0) {
            d = (heldKeys & (1 << lastDir)) != 0 ? lastDir : 0;
            while ((heldKeys & (1 << d)) == 0) {
                d++;
            }
        }
        if (d >= 0) {
            hero.walk((byte) d);
        }
        if (itemPending) {
            itemPending = false;
            useItem();
        }
        if (firePending) {
            firePending = false;
            // A weapon is placed only with a count left and no solid trap on the hero's cell; the
            // count drops by one and the cost is charged.
            if (hero.stats[selected] > 0 && !Trap.hasSolidAt(hero.cellX, hero.cellY)) {
                Trap.create((byte) selected, hero.cellX, hero.cellY, hero, null);
                hero.stats[selected]--;
                GameState.spendCost(selected, 1);
                if (GameState.soundManager != null) {
                    // Shooters and stationary traps play the put sound; others play the throw
                    // sound.
                    GameState.soundManager.play(Trap.isShooter((byte) selected) || Trap.isStationary((byte) selected) ? GameState.putSound : GameState.throwSound, 0);
                }
            }
        }
    }

    // --- tick ---

    public void endFrame() {
        // Checked before the active test because pausing clears active, and the quit request comes
        // while paused.
        if (quitPending) {
            quitPending = false;
            paused = false;
            finish(false);
            return;
        }
        if (!active || gameOver || cells == null) {
            return;
        }
        frameCounter++;
        // A dead hero takes no input, but the rest of the world still runs this tick.
        if (!hero.dead) {
            applyInput();
        }
        // size() is read on each pass, so creatures added during an update are also updated this
        // tick.
        for (int i = 0; i < creatures.size(); i++) {
            ((Creature) creatures.elementAt(i)).update();
        }
        for (int i = 0; i < spawners.size(); i++) {
            ((Spawner) spawners.elementAt(i)).update();
        }
        // Finished traps are removed in a separate backward pass, so indexes stay valid while
        // traps update.
        for (int i = 0; i < trapList.size(); i++) {
            Trap t = (Trap) trapList.elementAt(i);
            if (!t.done) {
                t.update();
            }
        }
        for (int i = trapList.size() - 1; i >= 0; i--) {
            if (((Trap) trapList.elementAt(i)).done) {
                trapList.removeElementAt(i);
            }
        }
        for (int i = 0; i < towers.size(); i++) {
            ((Tower) towers.elementAt(i)).update();
        }
        for (int i = towers.size() - 1; i >= 0; i--) {
            if (((Tower) towers.elementAt(i)).done) {
                towers.removeElementAt(i);
            }
        }
        for (int i = 0; i < buildings.size(); i++) {
            ((Building) buildings.elementAt(i)).move();
        }
        for (int i = buildings.size() - 1; i >= 0; i--) {
            if (((Building) buildings.elementAt(i)).acted) {
                buildings.removeElementAt(i);
            }
        }
        // decals: crowded ones go, a positive radius is a lifetime in ticks
        for (int i = mapEntities.size() - 1; i >= 0; i--) {
            MapEntity e = (MapEntity) mapEntities.elementAt(i);
            // Crowded decals go at once, before the countdown. A positive radius counts down and
            // the decal is removed at 0; a radius of 0 or below lasts until it is crowded.
            if (e.crowded || e.radius > 0 && --e.radius == 0) {
                mapEntities.removeElementAt(i);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).update();
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (((Effect) effects.elementAt(i)).done) {
                effects.removeElementAt(i);
            }
        }
        for (int i = creatures.size() - 1; i >= 0; i--) {
            Creature c = (Creature) creatures.elementAt(i);
            // The hero stays in the list when dead, so hero.dead is still readable for the end
            // test below.
            if (c.dead && c != hero) {
                creatures.removeElementAt(i);
            }
        }
        // actionKey lasts exactly one tick.
        actionKey = false;
        updateCamera();
        // end test
        if (hero.dead) {
            finish(false);
        } else if (isCleared()) {
            finish(true);
        }
    }

    /**
     * Cleared means no living Enemy and every spawner either has none remaining or is inactive;
     * empty lists count as cleared.
     */
    private static boolean isCleared() {
        for (int i = 0; i < creatures.size(); i++) {
            Object c = creatures.elementAt(i);
            if (c instanceof Enemy && !((Enemy) c).dead) {
                return false;
            }
        }
        for (int i = 0; i < spawners.size(); i++) {
            Spawner s = (Spawner) spawners.elementAt(i);
            if (s.remaining != 0 && s.active) {
                return false;
            }
        }
        return true;
    }

    private static void finish(boolean won) {
        if (gameOver) {
            return;
        }
        gameOver = true;
        active = false;
        // Reports mode 0 with the outcome, only on the first call.
        if (GameState.gameData != null) {
            GameState.gameData.setMode(0, won);
        }
    }

    // --- drawing ---

    public void draw(Graphics g) {
        if (cells == null) {
            return;
        }
        // The visible cell range is clamped to the map; x1 and y1 are inclusive.
        int x0 = Math.max(0, viewX);
        int y0 = Math.max(0, viewY);
        int x1 = Math.min(mapWidth - 1, viewX + viewWidth);
        int y1 = Math.min(mapHeight - 1, viewY + viewHeight);
        if (terrainSprite != null) {
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    // Code 0 draws no terrain.
                    if (cells[x][y].code > 0) {
                        terrainSprite.frame = cells[x][y].code;
                        terrainSprite.setPosition(x * 30 - cameraX, y * 30 - cameraY);
                        terrainSprite.paint(g);
                    }
                }
            }
        }
        for (int i = 0; i < mapEntities.size(); i++) {
            MapEntity e = (MapEntity) mapEntities.elementAt(i);
            // A decal with a level sheet shows frame kind; otherwise its own sprite is drawn, and
            // only when visible.
            if (e.level != null) {
                e.level.frame = e.kind;
                e.level.draw(g, e.posX - cameraX, e.posY - cameraY);
            } else if (e.sprite != null && e.visible) {
                e.sprite.draw(g, e.posX - cameraX, e.posY - cameraY);
            }
        }
        for (int i = 0; i < objects.size(); i++) {
            ((GameObject) objects.elementAt(i)).draw(g);
        }
        // Only obstacles on cells in view are drawn, after decals and objects.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                if (cells[x][y].occupant != null) {
                    cells[x][y].occupant.draw(g);
                }
            }
        }
        for (int i = 0; i < buildings.size(); i++) {
            ((Building) buildings.elementAt(i)).draw(g);
        }
        for (int i = 0; i < trapList.size(); i++) {
            Trap t = (Trap) trapList.elementAt(i);
            // Invisible traps are still drawn for their owner when that owner is the hero.
            if (!t.isInvisible() || t.owner == hero) {
                t.draw(g);
            }
        }
        for (int i = 0; i < spawners.size(); i++) {
            Spawner s = (Spawner) spawners.elementAt(i);
            if (s.effects != null) {
                // Adding 15, half a cell, draws the effect at the spawner cell's centre.
                s.effects.draw(g, s.positionX * 30 + 15 - cameraX, s.positionY * 30 + 15 - cameraY);
            }
        }
        // creatures sorted by y
        int n = creatures.size();
        // Insertion sort by pixelY. It is stable, so equal heights keep list order, and creatures
        // lower on screen are painted later, on top.
        Creature[] sorted = new Creature[n];
        for (int i = 0; i < n; i++) {
            Creature c = (Creature) creatures.elementAt(i);
            int j = i;
            while (j > 0 && sorted[j - 1].pixelY > c.pixelY) {
                sorted[j] = sorted[j - 1];
                j--;
            }
            sorted[j] = c;
        }
        for (int i = 0; i < n; i++) {
            sorted[i].draw(g);
        }
        // Towers, effects and then the HUD go over the creatures.
        for (int i = 0; i < towers.size(); i++) {
            ((Tower) towers.elementAt(i)).draw(g);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).draw(g);
        }
        drawHud(g);
    }

    // the selected hazard, its count and the hero's hit points; the selected item in the panel
    // below the hazard; the pause box when paused
    private static void drawHud(Graphics g) {
        int w = GameState.screenWidth;
        int h = GameState.screenHeight;
        if (hero != null) {
            // The selected weapon's tag and count go top-left, and the hero's hit points near the
            // top-right edge.
            Game.drawText(g, new StringBuffer(Game.localize(Trap.getTypeTag(selected))).append(" x").append(hero.stats[selected]).toString(), 2, 2, 0);
            Game.drawText(g, new StringBuffer("HP ").append(hero.hp).toString(), w - 2, 2, 1);
            if (hud != null && hud.panel != null) {
                hud.panel.setText(new StringBuffer(Game.localize(Trap.getSubtypeTag(item))).append(" x").append(hero.levels[item]).toString());
                // The panel is placed just below the first text line, under the weapon text.
                hud.panel.setX(hud.panel.getWidth() / 2 - 2);
                hud.panel.setY(Game.textHeight() * 3 / 2 + 4);
                hud.panel.draw(g);
            }
        }
        if (paused) {
            // The pause box is four lines tall, centred, and two thirds of the screen wide, with
            // three localized lines of text.
            int lh = Game.textHeight() + 2;
            int top = h / 2 - lh * 2;
            g.setColor(0);
            g.fillRect(w / 6, top - 4, w * 2 / 3, lh * 4 + 8);
            g.setColor(0xFFFFFF);
            g.drawRect(w / 6, top - 4, w * 2 / 3, lh * 4 + 8);
            Game.drawText(g, Game.localize("^77~"), w / 2, top, 2);
            Game.drawText(g, Game.localize("5: ^78~"), w / 2, top + lh * 2, 2);
            Game.drawText(g, Game.localize("^57~: ^79~"), w / 2, top + lh * 3, 2);
        }
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class World {
    public static boolean active;
    public static boolean gameOver;
    public static int currentLevel;
    public static String mapId;
    public static int gameType;
    public static boolean isServer;
    public static boolean isLocalGame() { return false; }
    public static boolean isTeamMode() { return false; }
    public static boolean isFreePlay() { return false; }
    public static boolean costsActive;
    public static int getMode() { return 0; }
    public static boolean isEnabled() { return false; }
    public static boolean fullSpeed;
    public static long frameCounter;
    public static Vector rules;
    public static byte mapWidth, mapHeight;
    public static Tile[][] cells;
    public static byte[][] cellMap;
    public static Vector objects, records, buildings, trapList, towers, mapEntities, spawners;
    public static Vector creatures;
    public static Vector effects;
    public static int kindThreeCount, pickupCount;
    public static void resetMap() {  }
    public static void addFlag(int flag) {  }
    public static byte tileAt(byte x, byte y) { return 0; }
    public static GameObject findObject(int x, int y, int type) { return null; }
    public static int cameraX, cameraY;
    public static int viewX, viewY, viewWidth, viewHeight;
    public static int regionX, regionY, regionWidth, regionHeight;
    public static void shake(int amount, int ticks) {  }
    public static int layoutWidth, layoutHeight, layoutMode;
    public static void relayout(int w, int h, int mode) {  }
    public static World hud;
    public AnimatedMenuItem panel;
    public static Creature hero;
    public static World slotHandler;
    public void handle(byte slot, byte event, byte creatureId, byte x, byte y, byte reason) {  }
    public static byte slotOf(Creature c) { return 0; }
    public static boolean isSlotUsed(byte slot) { return false; }
    public static void releaseSlot(byte slot) {  }
    public static AnimatedSprite sprite0, sprite1, sprite2, sprite3, sprite4, sprite5, sprite6, sprite7, sprite8, sprite9, sprite10, sprite11, sprite12, sprite13, spriteNeg4, spriteNeg5, spriteNeg6;
    public static AnimatedSprite objectSprite0, objectSprite1, objectSprite2, objectSprite3, objectSprite4, objectSprite5;
    public static AnimatedSprite itemSprite2, itemSprite3, itemSprite4, itemSprite5, itemSprite7, itemSprite8, itemSprite9, itemSprite10, itemSprite11, itemSprite12, itemSprite13, itemSprite14, itemSprite15, itemSprite17, pushSprite, slotSprite, bonusSprite, shadowSprite;
    public static AnimatedSprite splashFlat, splashHit, splashBoom, popupDeath, popupSprite, flashEffect, effectA, effectB, animFrames, spriteSheet, valueText, nameText;
    public static AnimatedSprite cannonSprite, archerSprite, archerAuxSprite, mageSprite, mageAuxSprite, boltSprite, bombSprite, effectSprite;
    public static AnimatedSprite terrainSprite, obstacleSprite, creatureSprite;
    public static Image trailImage;
    public Object link;
    public World() {  }
    public boolean load() { return false; }
    public void unload() {  }
    public void clear() {  }
    public void draw(Graphics g) {  }
    public void endFrame() {  }
    public void onKeyDown(int keyCode) {  }
    public void onKeyUp(int keyCode) {  }
    public void refresh(boolean a, boolean b) {  }
    public void pause() {  }
    public void halt() {  }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game {
    public static AnimatedSprite hudIcon;
    public static int[] statValues, equipValues, itemValues;
    public static int progressCounter;
    public int screenId;
    public int nextStage;
    public int loadStep;
    public int cursor;
    public int totalBonus;
    public int bonusTimer;
    public AnimatedMenuItem topWidget, leftWidget, rightWidget;
    public Game() {  }
    public void initialize() {  }
    public void setActive(boolean a) {  }
    public void drawScreen(Graphics g) {  }
    public void onKeyPressed(int keyCode) {  }
    public void onKeyReleased(int keyCode) {  }
    public void rebuildLayout() {  }
    public void setScreen(int id) {  }
    public void setMode(int mode, boolean won) {  }
    public void beginGame() {  }
    public void reset() {  }
    public void resumeGame() {  }
    public void onBonus() {  }
    public int getBonus() { return 0; }
    public void addScore(int n) {  }
    public static void loadResources() {  }
    public static void prepare() {  }
    public static void beginPlay() {  }
    public static void resetProgress() {  }
    public static void updateCounter(int v) {  }
    public static int getMaxEnergy(Game g) { return 0; }
    public static void saveProgress(Game g) {  }
    public static void scheduleBonus(Game g) {  }
    public static void addBonus(Game g, int n) {  }
    public static int readFrameCount(Game g) { return 0; }
    public static boolean isPlaying(Game g) { return false; }
    public static World getStage(Game g) { return null; }
    public static void releaseResources(Game g) {  }
    public static boolean needsReset(Game g) { return false; }
    public static boolean checkFirstExit(Game g) { return false; }
    public static boolean checkSecondExit(Game g) { return false; }
    public static void prepareStage(Game g) {  }
    public static void resetInput(Game g) {  }
    public static void resetState(Game g) {  }
}
